/*
 * Fetches user info by posting the session hash to the user info endpoint and wraps the reply's
 * data object in a MyInfoEntity for the caller's IHttpURLs listener. The constructor creates one
 * HttpConnectPost with this object as its listener. sendLogin starts the post, and decode or
 * handleError deliver the result.
 */
package com.elmelor.dyy.doctor.http.daoimpl;

import android.app.Activity;
import android.util.Log;

import com.elmelor.dyy.doctor.bean.MyInfoEntity;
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

public class Myinfo implements URLs, IHttpListener {
	private HttpConnectPost conn;
	private IHttpURLs listener;
	private String TAG = "FE_Myinfo";
	private Activity context = null;

	public Myinfo(final IHttpURLs listener, Activity context) {
		this.context = context;
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnectPost("https://clinic.example/api/doctor/user_info", Myinfo.this, context);
		}
	}

	public void sendLogin(String hash) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", hash));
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
					// optJSONObject gives null when data is missing or not an object, so the
					// entity may be built from null instead of the request failing at this line.
					MyInfoEntity myInfo = new MyInfoEntity(obj
							.optJSONObject("data"));
					listener.despatch(myInfo);
				} else {
					listener.handleErrorInfo(err);
				}
			} else {
				// A null or empty body gets the same fixed wrong-credentials message that Login
				// uses, not a parse-error text.
				listener.handleErrorInfo("用户名或密码不正确");
			}
		} catch (Exception e) {
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}
	}

}
