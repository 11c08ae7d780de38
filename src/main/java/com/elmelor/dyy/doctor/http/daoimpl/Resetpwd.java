/*
 * Sends a phone number, verification code and new password to the doctor password-reset endpoint
 * and reports only success or failure. The constructor builds one HttpConnectPost with this object
 * as its listener. sendLogin loads the three form fields and starts it, and decode hands the reply
 * text to unmashal. A zero code despatches the constant 1. Any other code passes the server's msg
 * to handleErrorInfo.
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

/**
 * @describe 修改密码 
 *
 */

public class Resetpwd implements URLs, IHttpListener {
	
	private String TAG = "FE_ResetPwd";
	private Activity context = null;
	private IHttpURLs listener = null;
	private HttpConnectPost conn = null;
    
	
	public Resetpwd(IHttpURLs listener, Activity context) {
		this.context = context;
		this.listener = listener;
		if (this.conn == null) {
			this.conn = new HttpConnectPost("https://api.clinic.example/api/password/doctor_reset", this, this.context);
		}
	}

	/**
	 * The three values are sent in the order added, each as the string given, without any checks
	 * here.
	 */
	public void sendLogin(String mobile_phone ,String verify_code ,String new_password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();	
		params.add(new BasicNameValuePair("mobile_phone",mobile_phone));
		params.add(new BasicNameValuePair("verify_code",verify_code));
		params.add(new BasicNameValuePair("new_password",new_password));
		
		this.conn.setParams(params, HttpConnectPost.METHOD_POST);
		// This method does not log the parameter list, so the new password is not written by it.
		this.conn.start();
	}

	// 错误处理
	@Override
	public void handleError(String error) throws IOException {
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
				int code = obj.optInt("code");
				// optString gives an empty string when msg is missing, so on a failure the
				// listener may receive "".
				String err = obj.optString("msg");

				if (code == 0) { 
					System.out.println("收到的code是。。。。。。"+code);
					// The value 1 carries no data; the listener learns only that the reset
					// succeeded.
					listener.despatch(1);
				} else {
					System.out.println("如果错误了  打印这条消息"+err);
					listener.handleErrorInfo(err);
				}

			} else {
				// Reached for a null or empty reply, before any JSON parsing.
				listener.handleErrorInfo("数据解析异常");
			}
		} catch (Exception e) {
			// Catches malformed JSON and any exception thrown by the listener's despatch alike.
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}

	}

}
