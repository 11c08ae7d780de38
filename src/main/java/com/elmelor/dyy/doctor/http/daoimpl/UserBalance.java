/*
 * Asks the server for the balance of the user identified by hash and hands the balance text to an
 * IHttpURLs listener. The constructor binds an HttpConnectPost to the user_balance endpoint and
 * passes this object as its IHttpListener, so the reply comes back through decode or handleError.
 * sendUserBalance posts the hash and starts the request. On code 0 the nested data object is
 * parsed and only its balance field is passed on; any other reply becomes an error message.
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

//查询用户余额
public class UserBalance implements URLs, IHttpListener {
	private String TAG = "UserBalance";
	private Activity context = null;
	private IHttpURLs listener;
	private HttpConnectPost conn;

	public UserBalance(IHttpURLs listener, Activity context) {
		this.context = context;
		this.listener = listener;
		if (conn == null) {
			 conn = new HttpConnectPost("https://clinic-app.example/api/user/user_balance",this, context);
		}
	}

	/**
	 * 请求查询余额
	 * 
	 * @param strHash
	 */
	public void sendUserBalance(String strHash) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", strHash));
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

					// "data" is read as a string and parsed a second time; if it is missing,
					// optString gives "" and new JSONObject("") throws, so the catch reports the
					// generic error instead of a balance.
					String data = obj.optString("data");
					JSONObject objdata = new JSONObject(data);
					String balance = objdata.optString("balance");
					// The balance stays a string, and optString returns "" when the key is absent,
					// so despatch("") can happen.
					listener.despatch(balance);
				} else {
					listener.handleErrorInfo(err);
				}
			} else {
				listener.handleErrorInfo("服务器异常，返回数据错误");
			}
		} catch (Exception e) {
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}
	}
}
