/*
 * Verifies a doctor's phone code during registration and passes on the session hash the server
 * issues. sendLogin posts mobile_phone, verify_code and password through an HttpConnectPost bound
 * to verify_doctor_phone_code, and this object receives the reply via decode or handleError. A
 * code-0 reply yields despatch(hash). Other codes, an empty body and unparseable JSON each end in
 * handleErrorInfo.
 */
package com.elmelor.dyy.doctor.http.daoimpl;

import android.app.Activity;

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

//验证手机码
public class Zhuce implements URLs, IHttpListener {
	private String TAG = "FE_Zhuce";
	private Activity context = null;
	private IHttpURLs listener;
	private HttpConnectPost conn;

	public Zhuce(IHttpURLs listener, Activity context) {
		this.context = context;
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnectPost("https://clinic-app.example/api/common/verify_doctor_phone_code", this, context);
		}
	}
	/*
	 * 医生注册参数
	 * 验证医生手机号 mobile_phone
	 * 验证码 verify_code
	 * 	密码 string password
	 * */
	public void sendLogin(String mobile_phone, String verify_code, String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile_phone", mobile_phone));
		params.add(new BasicNameValuePair("verify_code", verify_code));
		params.add(new BasicNameValuePair("password", password));
		// Nothing is logged before start, so the password field does not reach the log from this
		// method.
		conn.setParams(params, HttpConnectPost.METHOD_POST);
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

	/**
	 * A null or "" body skips parsing and reports a fixed message. JSON errors, and anything
	 * thrown from within despatch, are caught and mapped to the generic server-error text.
	 */
	private void unmashal(String in) {

		try {
			if (in != null && !in.equals("")) {
				JSONObject obj = new JSONObject(in);
				int code = obj.optInt("code");
				String err = obj.optString("msg");
				if (code == 0) {
					// The hash is read from the top level of the reply, not from a nested data
					// object; optString gives "" when it is absent, and despatch("") still
					// follows.
					String hash = obj.optString("hash");
					listener.despatch(hash);
					
				}  else {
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
