/*
 * Submits a log entry with title, content and picture URLs under the user's hash, and hands back a
 * hash read from the reply. Each instance creates one HttpConnectPost with this object as its
 * listener. sendLogin builds the form and starts the connection. decode forwards the reply text to
 * unmashal. The outcome reaches the IHttpURLs listener as either despatch or handleErrorInfo.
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
 * @describe 提交日志
 *
 */

public class RiziTijiao implements URLs, IHttpListener {
	
	private String TAG = "FE_RiziTijiao";
	private Activity context = null;
	private IHttpURLs listener = null;
	private HttpConnectPost conn = null;
    
	
	public RiziTijiao(IHttpURLs listener, Activity context) {
		this.context = context;
		this.listener = listener;
		if (this.conn == null) {
			this.conn = new HttpConnectPost("https://api.clinic.example/api/user_log/add", this, this.context);
		}
	}

	/**
	 * pic_urls travels as a single string; any joining of several URLs is left to the caller.
	 */
	public void sendLogin(String hash,String title,String content,String pic_urls) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();	
		params.add(new BasicNameValuePair("hash",hash));
		params.add(new BasicNameValuePair("title",title));
		params.add(new BasicNameValuePair("context",content));
		params.add(new BasicNameValuePair("pic_urls",pic_urls));
		
		this.conn.setParams(params, HttpConnectPost.METHOD_POST);
		Log.d(TAG, params.toString());
		this.conn.start();
	}

	// 错误处理
	@Override
	public void handleError(String error) throws IOException {
		// The connection's error text goes straight to the listener with no changes.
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
				// A missing or non-numeric code reads as 0 and is treated as success.
				int code = obj.optInt("code");
				String err = obj.optString("msg");

				if (code == 0) { 
                   // optString returns an empty string when the reply has no hash, so despatch may
                   // deliver "".
                   String hash = obj.optString("hash");
					listener.despatch(hash);
				} else {
					listener.handleErrorInfo(err);
				}

			} else {
				// A null or empty reply ends here without being parsed.
				listener.handleErrorInfo("用户名或密码不正确");
			}
		} catch (Exception e) {
			// Malformed JSON and exceptions thrown inside the listener's despatch both land here.
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}

	}

}
