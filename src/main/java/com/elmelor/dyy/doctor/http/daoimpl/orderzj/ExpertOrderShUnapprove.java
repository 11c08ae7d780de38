/*
 * Rejects one expert appointment by posting hash, id and description as a form to a fixed
 * endpoint. The reply arrives through decode on the connection's worker thread. Code 0 hands the
 * server's msg to listener.despatch, while any other code, an empty body or a parse failure goes
 * to handleErrorInfo.
 */
package com.elmelor.dyy.doctor.http.daoimpl.orderzj;

import android.app.Activity;
import android.util.Log;

import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.URLs;
import com.elmelor.dyy.doctor.http.request.HttpConnectPost;
import com.elmelor.dyy.doctor.http.request.IHttpListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ExpertOrderShUnapprove implements URLs,IHttpListener{
	private String TAG="expert_unapprove";
	private Activity context=null;
	private HttpConnectPost conn;
	private IHttpURLs listener;
	public ExpertOrderShUnapprove(IHttpURLs listener,Activity context){
		this.context=context;
		this.listener=listener;
		if(conn==null)
			conn=new HttpConnectPost("https://api.clinic.example/api/appointment/expert_unapprove",this,context);
	}
	/**
	 * hash：验证hash
	id：预约ID
	description：描述
	 * @param hash
	 * @param id
	 * @param description
	 */
	public void sendLogin(String hash,String id,String description){
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash",hash));
		params.add(new BasicNameValuePair("id",id));
		params.add(new BasicNameValuePair("description",description));
		conn.setParams(params,HttpConnectPost.METHOD_POST);
		// Returns at once, and the result arrives later through decode or handleError on the
		// connection's thread.
		conn.start();
	}

	@Override
	public void handleError(String err) throws IOException {
		listener.handleErrorInfo(err);
		
	}

	@Override
	public void decode(String data) throws IOException {
		unmashal(data);
		
	}
	private void unmashal(String data) {
		try{
			if (data == null || data.equals(""))
			{
				listener.handleErrorInfo("数据解析异常");
				return;
			}
			Log.d(TAG, data);
			JSONObject obj=new JSONObject(data);
			int code=obj.optInt("code");
			String err=obj.optString("msg");
			// A reply lacking "code" reads as 0 and so is treated as success.
			if(code==0){
				listener.despatch(err);
			}else{
				listener.handleErrorInfo(err);
			}
						
		}catch(Exception e){
			// Errors thrown while parsing or inside the listener callbacks are all reported with
			// this same fixed text.
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}
		
	}

}
