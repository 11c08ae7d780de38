/*
 * Posts a doctor's refusal of an appointment order with a description to the doctor_unapprove
 * endpoint. The outcome goes to the IHttpURLs listener. One connection per instance is created in
 * the constructor with this object as its callback. sendLogin fills and starts it, and replies
 * come back through decode, parsed by unmashal, or through handleError, passed on unchanged.
 */
package com.elmelor.dyy.doctor.http.daoimpl.order;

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
 * Follows the same request and reply shape as the approval class, but sends no pic_urls field.
 */
public class DoctorOrderShUnapprove implements URLs,IHttpListener {

	private HttpConnectPost conn;
	private String TAG = "doctor_unapprove";
	private IHttpURLs listener;
	private Activity context = null;
	public DoctorOrderShUnapprove(IHttpURLs listener,Activity context) {
		this.context = context;
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnectPost("https://api.service.example/api/appointment/doctor_unapprove",
					this, context);
		}
	}
	
	// id description
	public void sendLogin(String hash,String id,String description) {
		// Three form fields go in the order hash, id, description, and are sent as given.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", hash));
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("description", description)); 
		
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
	
	private void unmashal(String in) {
		try {
			if (in == null || in.equals("")) {
				listener.handleErrorInfo("数据解析异常");
			} else {
				Log.d(TAG, in);
				JSONObject obj = new JSONObject(in);
				int code = obj.optInt("code");
				String err = obj.optString("msg");
				// Only code 0, or an absent "code" read as 0 by optInt, despatches the msg string;
				// {"code":7,"msg":"no"} gives handleErrorInfo("no").
				if (code == 0) {
					listener.despatch(err);
				}else{
					listener.handleErrorInfo(err);
				}
			}
		} catch (Exception e) {
			// Malformed JSON and any exception from the listener's callbacks end here with one
			// fixed message.
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}
	}

}
