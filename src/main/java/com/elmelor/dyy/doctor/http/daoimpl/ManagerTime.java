/*
 * Posts the session hash, a record id and an appointment_status value to the treatment endpoint,
 * then reports the result code to the listener on success. Only code and msg are read from the
 * reply; no payload is parsed. The connection is made in the constructor with this object as its
 * listener, and sendLogin starts each post.
 */
package com.elmelor.dyy.doctor.http.daoimpl;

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

public class ManagerTime implements URLs, IHttpListener {
	private HttpConnectPost conn;
	private IHttpURLs listener;
	private String TAG = "FE_ManagerTime";
	private Activity context = null;

	public ManagerTime(final IHttpURLs listener, Activity context) {
		this.context = context;
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnectPost("https://clinic.example/api/diagnosis/treatment",
					ManagerTime.this, context);
		}
	}

	public void sendLogin(String hash, String id, String appointment_status) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", hash));
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("appointment_status",
				appointment_status));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		Log.d(TAG, params.toString());
		conn.start();
	}

	@Override
	public void handleError(String err) throws IOException {
		listener.handleErrorInfo(err);
	}

	@Override
	public void decode(String in) throws IOException {
		unmashal(in);
	}

	private void unmashal(String in) {
		try {
			if (in != null && !in.equals("")) {
				Log.d(TAG, in);
				JSONObject obj = new JSONObject(in);
				int code = obj.optInt("code");
				String err = obj.optString("msg");
				if (code == 0) {
					// despatch runs only when code is 0, so the value passed is always 0; a
					// missing code also reads as 0.
					listener.despatch(code);
				} else {
					listener.handleErrorInfo(err);
				}
			} else {
				// A null or empty body is reported with an empty message, unlike the fixed texts
				// the other classes use here.
				listener.handleErrorInfo("");
			}
		} catch (Exception e) {
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}
	}

}
