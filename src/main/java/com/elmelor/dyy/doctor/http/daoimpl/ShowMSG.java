/*
 * Fetches message records for a given to_user_id and type from the doctor_msg list_all endpoint
 * and delivers them as a list of ChatEntity. The constructor creates one HttpConnectPost with this
 * object as its listener. sendLogin posts hash, to_user_id, type, start_time and limit, then
 * starts it. decode routes the reply into unmashal. There a zero code with a list array despatches
 * the parsed list, and every other case calls handleErrorInfo.
 */
package com.elmelor.dyy.doctor.http.daoimpl;

import android.app.Activity;
import android.util.Log;

import com.elmelor.dyy.doctor.bean.ChatEntity;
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

/**
 * @describe 获取消息列表 
 *
 */

public class ShowMSG implements URLs, IHttpListener {
	
	private String TAG = "FE_ShowMSG";
	private Activity context = null;
	private IHttpURLs listener = null;
	private HttpConnectPost conn = null;
    
	
	public ShowMSG(IHttpURLs listener, Activity context) {
		this.context = context;
		this.listener = listener;
		if (this.conn == null) {
			this.conn = new HttpConnectPost("https://api.clinic.example/api/doctor_msg/list_all", this, this.context);
		}
	}

	/**
	 * The five fields are added in this order; start_time and limit are strings passed through
	 * unchecked.
	 */
	public void sendLogin(String hash ,String to_user_id,String type,String start_time,String limit) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();	
		params.add(new BasicNameValuePair("hash",hash));
		params.add(new BasicNameValuePair("to_user_id",to_user_id));
		params.add(new BasicNameValuePair("type",type));
		params.add(new BasicNameValuePair("start_time",start_time));
		params.add(new BasicNameValuePair("limit",limit));
		
		this.conn.setParams(params, HttpConnectPost.METHOD_POST);
		Log.d(TAG, params.toString());
		this.conn.start();
	}

	// 错误处理
	@Override
	public void handleError(String error) throws IOException {
		// The connection's error text is forwarded to the listener without changes.
		listener.handleErrorInfo(error);

	}

	/* 解析service */
	@Override
	public void decode(String in) throws IOException {
		unmashal(in);
	}

	
	@SuppressWarnings("unchecked")
	private void unmashal(String in) {
		try {
			 
			if (in != null && !in.equals("")) {
				Log.d(TAG, in);
				JSONObject obj = new JSONObject(in);
				// optInt returns 0 when code is missing, so such a reply is handled as success.
				int code = obj.optInt("code");
				String err = obj.optString("msg");

				if (code == 0) { 
				      // getJSONArray throws if list is absent; if getEntityList returns null, the
				      // size call below throws instead, and in both cases the catch reports the
				      // error.
				      List<ChatEntity> ordersEntities = ChatEntity.getEntityList(obj.getJSONArray("list")); 
				      // Prints the count to standard output, for example 3 for a three-element
				      // list.
				      System.out.println("收到消息的个数是"+ordersEntities.size());
					listener.despatch(ordersEntities);
				} else {
					listener.handleErrorInfo(err);
				}

			} else {
				// Null or empty reply text is reported without parsing.
				listener.handleErrorInfo("数据解析异常");
			}
		} catch (Exception e) {
			// Covers JSON errors, entity-parsing errors and exceptions from the listener's
			// despatch.
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}

	}

}
