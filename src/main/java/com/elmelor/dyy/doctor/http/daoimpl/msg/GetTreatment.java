/*
 * Posts a new appointment_status for a user's chat, along with the session hash. The server's msg
 * text is then reported to the listener. The constructor creates one HttpConnectPost that calls
 * back into this object, and send sets the three parameters and starts it. Results reach the
 * IHttpURLs listener through decode or handleError, as despatch on success or as handleErrorInfo
 * otherwise.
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

public class GetTreatment implements URLs, IHttpListener {
	private String TAG = "treatment";
	private IHttpURLs listener;

	private Activity context = null;

	private HttpConnectPost conn;

	public GetTreatment(IHttpURLs listener, Activity context) {
		super();
		this.context = context;
		this.listener = listener;
		if (conn == null)
			conn = new HttpConnectPost("https://api.clinic.example/api/doctor_msg/update_chat_status", this, context);
	}

	public void send(String token, String user_id, int appointment_status) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", token));
		params.add(new BasicNameValuePair("user_id", user_id));
		// The int status is sent as its decimal text; for example, 2 becomes "2".
		params.add(new BasicNameValuePair("appointment_status", appointment_status + ""));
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
				// A missing code reads as 0, so a reply without it is treated as success.
				int code = obj.optInt("code");
				String err = obj.optString("msg");

				if (code == 0) {
					// Only the msg text is read on success and despatched. optString yields an
					// empty string when msg is absent.
					listener.despatch(err);
				} else {
					listener.handleErrorInfo(err);
				}

			} else {
				// No parse is tried on a null or empty body; a fixed message is reported.
				listener.handleErrorInfo("数据解析异常");
			}
		} catch (Exception e) {
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}
	}
}
