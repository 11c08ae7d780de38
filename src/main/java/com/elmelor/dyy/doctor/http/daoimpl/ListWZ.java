/*
 * Requests one page from the doctor article listing endpoint by posting the session hash, a doctor
 * id and the paging bounds. It converts the reply's list array into WenzhangEntity objects for the
 * caller's IHttpURLs listener. The constructor ties one HttpConnectPost to this object as its
 * listener. sendLogin starts the post, and decode or handleError carry the outcome back to the
 * listener.
 */
package com.elmelor.dyy.doctor.http.daoimpl;

import android.app.Activity;
import android.util.Log;

import com.elmelor.dyy.doctor.bean.WenzhangEntity;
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

public class ListWZ implements URLs, IHttpListener {
	private HttpConnectPost conn;
	private IHttpURLs listener;
	private String TAG = "FE_ListWZ";
	private Activity context = null;

	public ListWZ(final IHttpURLs listener, Activity context) {
		this.context = context;
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnectPost("https://clinic.example/api/doctor_article/list_all", ListWZ.this, context);
		}
	}

	/**
	 * start and limit arrive as strings and are sent unchanged, so the caller does any number
	 * formatting, for example passing "0" and "20".
	 */
	public void sendLogin(String hash, String doctor_id, String start,
			String limit) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", hash));
		params.add(new BasicNameValuePair("start", start));
		params.add(new BasicNameValuePair("limit", limit));
		params.add(new BasicNameValuePair("doctor_id", doctor_id));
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
				int code = obj.optInt("code");
				String err = obj.optString("msg");
				// Success needs code 0, which optInt also returns when code is missing. Any other
				// value forwards msg, or an empty string when msg is absent.
				if (code == 0) {
					String hash = obj.optString("hash");
					List<WenzhangEntity> wenzhangEntities = WenzhangEntity
							.getEntityList(obj.getJSONArray("list"));
					listener.despatch(wenzhangEntities);
				} else {
					listener.handleErrorInfo(err);
				}
			} else {
				listener.handleErrorInfo("数据解析异常");
			}
		} catch (Exception e) {
			listener.handleErrorInfo("服务器异常，返回数据错误");
			// Any exception from parsing, from getEntityList or from despatch itself ends here
			// with a fixed server-error message.
			e.printStackTrace();
		}
	}

}
