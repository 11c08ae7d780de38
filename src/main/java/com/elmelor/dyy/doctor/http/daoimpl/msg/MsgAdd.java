/*
 * Sends a message of a given type to another user by posting the session hash, type, recipient id
 * and content. The server's msg text is then relayed as the outcome. One HttpConnectPost is
 * created in the constructor with this object as listener, and send fills the parameters and
 * starts it. decode parses the reply and handleError forwards transport errors, and both end in
 * the IHttpURLs listener.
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

public class MsgAdd implements URLs, IHttpListener {
	private String TAG = "msg_add";
	private IHttpURLs listener;

	private Activity context = null;

	private HttpConnectPost conn;

	public MsgAdd(IHttpURLs listener, Activity context) {
		super();
		this.context = context;
		this.listener = listener;
		if (conn == null)
			conn = new HttpConnectPost("https://api.clinic.example/api/doctor_msg/add", this, context);
	}

	public void send(String token, String user_id, int type, String content) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", token));
		// The numeric type is turned into text by string concatenation.
		params.add(new BasicNameValuePair("type", type + ""));
		params.add(new BasicNameValuePair("to_user_id", user_id));
		// Concatenating with "" turns a null content into the text "null" instead of throwing.
		params.add(new BasicNameValuePair("content", content + ""));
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
			if (in != null && !in.equals("")) {
				Log.d(TAG, in);
				
				JSONObject obj = new JSONObject(in);
				// optInt returns 0 for a missing code, so such a reply is despatched as a success.
				int code = obj.optInt("code");
				String err = obj.optString("msg");

				if (code == 0) {
					// On success the msg string itself is despatched; an absent msg gives an empty
					// string.
					listener.despatch(err);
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
