/*
 * Posts the session hash and a user id, turns the reply's list array into RiziEntity objects, and
 * passes them to the caller's IHttpURLs listener. Callers create it with a listener and then call
 * sendLogin. The connection built in the constructor receives this object as its IHttpListener, so
 * results arrive through decode, which parses the body, or through handleError, which forwards the
 * error text unchanged.
 */
package com.elmelor.dyy.doctor.http.daoimpl;

import android.app.Activity;
import android.util.Log;

import com.elmelor.dyy.doctor.bean.RiziEntity;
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

public class ListRizi implements URLs, IHttpListener {
	private HttpConnectPost conn;
	private IHttpURLs listener;
	private String TAG = "FE_ListRizi";
	private Activity context = null;

	public ListRizi(final IHttpURLs listener, Activity context) {
		this.context = context;
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnectPost("https://clinic.example/api/doctor_user/list_user_log",
					ListRizi.this, context);
		}
	}

	public void sendLogin(String hash, String user_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", hash));
		params.add(new BasicNameValuePair("user_id", user_id));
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
			// A null or empty body is reported with a fixed parse-error message instead of being
			// handed to JSONObject.
			if (in != null && !in.equals("")) {
				Log.d(TAG, in);
				JSONObject obj = new JSONObject(in);
				int code = obj.optInt("code");
				String err = obj.optString("msg");
				if (code == 0) {
					String hash = obj.optString("hash");
					// getJSONArray throws when list is absent or not an array. The catch below
					// then reports a fixed server-error message rather than dispatching an empty
					// list.
					List<RiziEntity> riziEntity = RiziEntity.getEntityList(obj
							.getJSONArray("list"));
					listener.despatch(riziEntity);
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
