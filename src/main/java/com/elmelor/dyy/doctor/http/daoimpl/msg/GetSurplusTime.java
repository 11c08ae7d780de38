/*
 * Asks the server for a user's surplus_time value by posting the session hash and a user id, then
 * passes the number it gets back to the listener. One HttpConnectPost is made in the constructor
 * with this object as its listener, and send fills it and starts it. Replies come back through
 * decode, or through handleError, and are forwarded to the IHttpURLs listener.
 */
package com.elmelor.dyy.doctor.http.daoimpl.msg;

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

public class GetSurplusTime implements URLs, IHttpListener {
	private String TAG = "surplus_time";
	private IHttpURLs listener;

	private Activity context = null;

	private HttpConnectPost conn;

	public GetSurplusTime(IHttpURLs listener, Activity context) {
		super();
		this.context = context;
		this.listener = listener;
		if (conn == null)
			conn = new HttpConnectPost("https://api.clinic.example/api/doctor_msg/surplus_time", this, context);
	}

	public void send(String token, String id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", token));
		params.add(new BasicNameValuePair("user_id", id));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		// the session hash is left out of the log
		Log.d(TAG, params.subList(1, params.size()).toString());
		conn.start();
	}

	@Override
	public void handleError(String errorMessage) throws IOException {
		listener.handleErrorInfo(errorMessage);
	}

	@Override
	public void decode(String in) throws IOException {
		unmashal(in);
	}

	private void unmashal(String in) {
		try {
			// A null or empty body skips parsing and yields a fixed error message.
			if (in != null && !in.equals("")) {
				Log.d(TAG, in);
				
				JSONObject obj = new JSONObject(in);
				int code = obj.optInt("code");
				String err = obj.optString("msg");
				if (code == 0) {
					// surplus_time is read from the top level of the reply, not from a data
					// object. When it is absent or not numeric, optInt gives 0, which is
					// despatched just like a real value.
					int surplus_time = obj.optInt("surplus_time");
					listener.despatch(surplus_time);
				} else {
					listener.handleErrorInfo(err);
				}

			} else {
				listener.handleErrorInfo("数据解析异常");
			}
		} catch (Exception e) {
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}
	}
}
