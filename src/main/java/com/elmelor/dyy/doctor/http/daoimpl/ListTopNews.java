/*
 * Loads a page of items of a given type by posting the session hash, the type and the paging
 * bounds, then passes the parsed TopNewEntity list to the caller's IHttpURLs listener. Each
 * instance owns one HttpConnectPost, created in the constructor with this object as its listener.
 * sendLogin fills in the parameters and starts it, and the reply comes back through decode or
 * handleError.
 */
package com.elmelor.dyy.doctor.http.daoimpl;

import android.app.Activity;
import android.util.Log;

import com.elmelor.dyy.doctor.bean.TopNewEntity;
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

public class ListTopNews implements URLs, IHttpListener {
	private HttpConnectPost conn;
	private IHttpURLs listener;
	private String TAG = "FE_TopNews";
	private Activity context = null;

	public ListTopNews(final IHttpURLs listener, Activity context) {
		this.context = context;
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnectPost("https://clinic.example/api/news/list_news_ad", ListTopNews.this, context);
		}
	}

	/**
	 * Paging values are sent as decimal strings, e.g. start 0 and limit 10 become "0" and "10".
	 */
	public void sendLogin(String hash, int type, int start, int limit) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", hash));
		params.add(new BasicNameValuePair("type", type + ""));
		params.add(new BasicNameValuePair("Start", start + ""));
		params.add(new BasicNameValuePair("limit", limit + ""));

		// All four pairs, including type, are handed to the connection before start is called.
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
				// A reply without a numeric code reads as 0 and is treated as success; in that
				// case the list array is still required.
				int code = obj.optInt("code");
				String err = obj.optString("msg");
				if (code == 0) {
					List<TopNewEntity> newsEntities = TopNewEntity
							.getEntityList(obj.getJSONArray("list"));
					listener.despatch(newsEntities);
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
