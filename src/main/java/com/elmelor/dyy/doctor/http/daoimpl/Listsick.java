/*
 * Posts the session hash to the medical history listing endpoint and hands the reply's list array,
 * converted to SickEntity objects, to the caller's IHttpURLs listener. The constructor builds the
 * connection with this object as its listener. sendLogin starts a post, and the reply returns
 * through decode, which parses it, or through handleError, which passes the text straight on.
 */
package com.elmelor.dyy.doctor.http.daoimpl;

import android.app.Activity;
import android.util.Log;

import com.elmelor.dyy.doctor.bean.SickEntity;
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

public class Listsick implements URLs, IHttpListener {
	private HttpConnectPost conn;
	private IHttpURLs listener;
	private String TAG = "FE_sick";
	private Activity context = null;

	public Listsick(final IHttpURLs listener, Activity context) {
		this.context = context;
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnectPost("https://clinic.example/api/medical_history/list_all",
					Listsick.this, context);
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
				// A missing code counts as 0 and so as success; msg defaults to an empty string
				// when absent.
				int code = obj.optInt("code");
				String err = obj.optString("msg");
				if (code == 0) {
					String hash = obj.optString("hash");
					List<SickEntity> sicksEntities = SickEntity
							.getEntityList(obj.getJSONArray("list"));
					listener.despatch(sicksEntities);
				} else {
					listener.handleErrorInfo(err);
				}
			} else {
				listener.handleErrorInfo("数据解析异常");
			}
		} catch (Exception e) {
			// Any exception from parsing, from getEntityList or from the listener's despatch ends
			// here with a fixed server-error message and a printed stack trace.
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}
	}

}
