/*
 * Fetches NewEntity records from a fixed news endpoint, sending a hash, type, start and limit, and
 * passes the list to an IHttpURLs listener. The constructor creates one HttpConnectPost with this
 * object as its IHttpListener. sendLogin loads the four form fields and starts it. decode parses
 * the reply and builds entities from its "list" array with NewEntity.getEntityList before calling
 * despatch. Connection errors, non-zero codes and parse failures are all delivered through
 * handleErrorInfo.
 */
package com.elmelor.dyy.doctor.http.daoimpl;

import android.app.Activity;
import android.util.Log;

import com.elmelor.dyy.doctor.bean.NewEntity;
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

public class ListNews implements URLs, IHttpListener {

	/**
	 * One connection per instance, reused by each sendLogin call after its parameters are
	 * replaced.
	 */
	private HttpConnectPost conn;
	private String TAG = "FE_News";
	private IHttpURLs listener;

	private Activity context = null;

	public ListNews(IHttpURLs listener, Activity context) {
		super();
		this.context = context;
		this.listener = listener;

		if (conn == null) {
			conn = new HttpConnectPost("https://api.clinic.example/api/news/list_all", this, context);
		}
	}

	/**
	 * All four values are sent as the strings given; none is checked here.
	 */
	public void sendLogin(String hash, String type, String start, String limit) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", hash));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("start", start));
		params.add(new BasicNameValuePair("limit", limit));

		conn.setParams(params, HttpConnectPost.METHOD_POST);
		conn.start();
	}

	@Override
	public void handleError(String err) throws IOException {

		// Callback error text goes to the listener unchanged.
		listener.handleErrorInfo(err);

	}

	@Override
	public void decode(String in) throws IOException {
		unmashal(in);
	}

	private void unmashal(String in) {
		try {
			if ((in != null) && (!in.equals(""))) {
				Log.d(TAG, in);
				JSONObject obj = new JSONObject(in);

				// optInt returns 0 for a missing or non-numeric "code", and 0 selects the success
				// branch.
				int code = obj.optInt("code");

				String err = obj.optString("msg");

				if (code == 0) {
					String last_hash = obj.optString("hash");
					// getJSONArray throws when "list" is absent or not an array, so that reply
					// ends in the catch block.
					List<NewEntity> newsEntities = NewEntity
							.getEntityList(obj.getJSONArray("list"));
					listener.despatch(newsEntities);
				} else {
					listener.handleErrorInfo(err);
				}

			} else {
				// A null or empty body is reported with a fixed message instead of being parsed.
				listener.handleErrorInfo("数据解析异常");
			}
		} catch (Exception e) {
			// Catches malformed JSON, a missing "list", and any other exception raised while
			// handling the reply.
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}
	}

}
