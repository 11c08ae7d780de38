/*
 * Accepts a pending friend request from a user by posting the session hash and that user's id. The
 * server's msg text is relayed back. The constructor builds one HttpConnectPost that reports into
 * this object. send sets the parameters and starts the request. decode or handleError then forward
 * the outcome to the IHttpURLs listener, as despatch on success or as handleErrorInfo on failure.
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

public class MsgAgreeFriend implements URLs, IHttpListener {
	private String TAG = "msg_agree_friend_req";
	private IHttpURLs listener;

	private Activity context = null;

	private HttpConnectPost conn;

	public MsgAgreeFriend(IHttpURLs listener, Activity context) {
		super();
		this.context = context;
		this.listener = listener;
		if (conn == null)
			conn = new HttpConnectPost("https://api.clinic.example/api/doctor_user/agree_friend_req", this, context);
	}

	public void send(String token, String user_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", token));
		params.add(new BasicNameValuePair("user_id", user_id));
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
			// A null or empty reply is reported with a fixed message without parsing.
			if (in != null && !in.equals("")) {
				Log.d(TAG, in);
				
				JSONObject obj = new JSONObject(in);
				int code = obj.optInt("code");
				String err = obj.optString("msg");

				// A missing code reads as 0 and counts as success. The msg text, or an empty
				// string, is what gets despatched.
				if (code == 0) {
					listener.despatch(err);
				} else {
					listener.handleErrorInfo(err);
				}

			} else {
				listener.handleErrorInfo("数据解析异常");
			}
		} catch (Exception e) {
			// A JSON parse failure, or an exception from the listener's own despatch, is reported
			// here with a fixed message.
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}
	}
}
