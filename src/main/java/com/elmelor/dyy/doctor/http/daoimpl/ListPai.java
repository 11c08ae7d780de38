/*
 * Posts the session hash to a fixed endpoint and hands two picture entries from the reply to the
 * caller's IHttpURLs listener. The caller builds an instance with a listener and then calls
 * sendLogin. The HttpConnectPost receives this object as its IHttpListener, so the reply comes
 * back through decode or handleError.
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

public class ListPai implements URLs, IHttpListener {
	private HttpConnectPost conn;
	private IHttpURLs listener;
	private String TAG = "FE_ListPai";
	private Activity context = null;

	public ListPai(final IHttpURLs listener, Activity context) {
		this.context = context;
		this.listener = listener;
		// A new instance still has conn null at this point, so each ListPai builds its own
		// connection bound to this endpoint.
		if (conn == null) {
			conn = new HttpConnectPost("https://clinic.example/api/doctor/work_card_url", ListPai.this,
					context);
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
				// optInt gives 0 when code is missing or not a number, so such a reply takes the
				// success branch; msg falls back to an empty string.
				int code = obj.optInt("code");
				String err = obj.optString("msg");
				if (code == 0) {
					String list = obj.optString("list");
					// strip the JSON array syntax and split into the two picture entries
					String[] pic_list = list.replace("[", "").replace("\"", "")
							.replace("\\", "").replace("]", "").split(",");
					// Example: list ["a.jpg","b.jpg"] becomes a.jpg,b.jpg and splits into two
					// entries. An empty or one-item list leaves no index 1, and the catch below
					// reports the resulting exception as a server error.
					listener.despatch(pic_list[0], pic_list[1]);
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
