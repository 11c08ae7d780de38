/*
 * Signs in by posting a phone number, password and user type. On success it gives the listener a
 * combined type-and-id string plus the hash from the reply. The constructor ties one
 * HttpConnectPost to this object as its listener; sendLogin starts it, and the reply comes back
 * through decode or handleError.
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

public class Login implements URLs, IHttpListener {
	private HttpConnectPost conn;
	private IHttpURLs listener;
	private String TAG = "FE_Login";
	private Activity context = null;

	public Login(final IHttpURLs listener, Activity context) {
		this.context = context;
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnectPost("https://clinic.example/api/doctor_login", Login.this, context);
		}
	}

	public void sendLogin(String mobile_phone, String password, String user_type) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile_phone", mobile_phone));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("user_type", user_type));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		// Only the phone and user type are logged; the password in params stays out of the log
		// line.
		Log.d(TAG, "mobile_phone=" + mobile_phone + ", user_type=" + user_type);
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
					String type = obj.optString("user_type");
					String id = obj.optString("user_id");
					String hash = obj.optString("hash");
					// The type and id are joined with no separator, so user_type "2" and user_id
					// "15" give "215". A missing key contributes an empty string.
					listener.despatch(type + id, hash);
				} else {
					listener.handleErrorInfo(err);
				}
			} else {
				// An empty body here yields a fixed wrong-credentials message rather than the
				// parse-error text the list classes use.
				listener.handleErrorInfo("用户名或密码不正确");
			}
		} catch (Exception e) {
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}
	}

}
