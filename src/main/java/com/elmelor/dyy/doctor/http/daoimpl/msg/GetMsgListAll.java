/*
 * Loads a page of doctor messages by posting the session hash, a type, an optional peer user id, a
 * start time and a limit. The reply's list array is converted with MsgEntity.getEntityList. The
 * constructor makes one HttpConnectPost with this object as its listener, and send sets the
 * parameters and starts it. decode and handleError hand the result to the IHttpURLs listener as a
 * list through despatch, or as an error text.
 */
package com.elmelor.dyy.doctor.http.daoimpl.msg;

import android.app.Activity;
import android.util.Log;

import com.elmelor.dyy.doctor.bean.MsgEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.URLs;
import com.elmelor.dyy.doctor.http.request.HttpConnectPost;
import com.elmelor.dyy.doctor.http.request.IHttpListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetMsgListAll implements URLs, IHttpListener {
	private String TAG = "list_all";
	private IHttpURLs listener;

	private Activity context = null;

	private HttpConnectPost conn;

	public GetMsgListAll(IHttpURLs listener, Activity context) {
		super();
		this.context = context;
		this.listener = listener;
		if (conn == null)
			conn = new HttpConnectPost("https://api.clinic.example/api/doctor_msg/list_all", this, context);
	}

	public void send(String token, int type, long to_user_id, long start_time,
			int limit) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", token));
		params.add(new BasicNameValuePair("type", type + ""));
		// A zero or negative to_user_id leaves the field out. With 0, the request carries only
		// hash, type, start_time and limit, and the log shows the last three.
		if (to_user_id>0){
			params.add(new BasicNameValuePair("to_user_id", to_user_id + ""));
		}
		params.add(new BasicNameValuePair("start_time", start_time + ""));
		params.add(new BasicNameValuePair("limit", limit + ""));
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
				int code = obj.optInt("code");
				String err = obj.optString("msg");
				// Both codes take the success path. optInt returns 0 when code is absent, so a
				// reply with no code counts as success too.
				if (code == 0 || code == 10012) {
					JSONArray js = obj.optJSONArray("list");
					List<MsgEntity> ordersEntities = new ArrayList<MsgEntity>();
					// Without a list array the listener still gets despatch, with an empty list
					// rather than an error.
					if (js != null) {
						ordersEntities = MsgEntity.getEntityList(js);
					}
					listener.despatch(ordersEntities);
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
