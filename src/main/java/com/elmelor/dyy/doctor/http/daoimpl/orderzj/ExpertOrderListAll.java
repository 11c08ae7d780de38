/*
 * Fetches a page of expert appointment orders. send posts limit, start, hash and status as a form
 * to a fixed endpoint through the connection built in the constructor, and that connection calls
 * decode back on its own worker thread. unmashal turns the JSON reply into a list of DingdanEntity
 * for listener.despatch, or sends the server message or a fixed error text to
 * listener.handleErrorInfo. Both listener calls therefore run off the calling thread.
 */
package com.elmelor.dyy.doctor.http.daoimpl.orderzj;

import android.app.Activity;
import android.util.Log;

import com.elmelor.dyy.doctor.bean.DingdanEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.URLs;
import com.elmelor.dyy.doctor.http.request.HttpConnectPost;
import com.elmelor.dyy.doctor.http.request.IHttpListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExpertOrderListAll implements URLs,IHttpListener{
	private String TAG="expert_list_all";
	private Activity context=null;
	private HttpConnectPost conn;
	private IHttpURLs listener;
	public ExpertOrderListAll(IHttpURLs listener,Activity context){
		this.context=context;
		this.listener=listener;
		// Each instance owns one connection, and every send reuses it, replacing its parameters
		// before starting a new request thread.
		if(conn==null)
			conn=new HttpConnectPost("https://api.clinic.example/api/appointment/expert_list_all",this,context);
	}
	/**
	 * start：开始位置
* limit: 取多少个
* hash
	 * @param start
	 * @param limit
	 */
	public void send(String start,String limit,String hash,String status){
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("limit",limit));
		params.add(new BasicNameValuePair("start",start));
		params.add(new BasicNameValuePair("hash",hash));
		params.add(new BasicNameValuePair("status",status));
		// Parameters must be set before start, because the worker thread reads them when it sends.
		conn.setParams(params,HttpConnectPost.METHOD_POST);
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
			// optInt returns 0 when "code" is missing, so a reply without a code counts as
			// success, as does 10012.
			if(code==0 || code==10012){
				JSONArray js=obj.optJSONArray("list");
				// Starts as an empty list so that despatch never receives null when "list" is
				// absent.
				List<DingdanEntity> ordersEntities=new ArrayList<DingdanEntity>();
				 if(js!=null){
					 ordersEntities=DingdanEntity.getEntityList(js);
				 }
				 listener.despatch(ordersEntities);
			 }else{
					listener.handleErrorInfo(err);

			 }
		}catch(Exception e){
			// Any JSON parse or entity conversion failure is reported with this fixed text instead
			// of the server message.
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}
		
	}

}
