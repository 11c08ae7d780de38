/*
 * Requests one page of the user's wallet history by POST and parses the reply into
 * ConsumeRecordEntity objects. sendRequest sets the hash, start and limit on the connection and
 * starts it. decode and handleError are the IHttpListener entry points of the object passed to the
 * connection as this; unmashal turns the reply into a despatch of the record list or a
 * handleErrorInfo call.
 */
package com.elmelor.dyy.doctor.http;

import android.app.Activity;
import android.util.Log;

import com.elmelor.dyy.doctor.bean.ConsumeRecordEntity;
import com.elmelor.dyy.doctor.http.request.HttpConnectPost;
import com.elmelor.dyy.doctor.http.request.IHttpListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

//查询用户钱包消费记录
public class UserWalletHistory implements URLs, IHttpListener {
	private String TAG = "UserWalletHistory";
	private Activity context = null;
	private IHttpURLs listener;
	private HttpConnectPost conn;

	public UserWalletHistory(IHttpURLs listener, Activity context) {
		this.context = context;
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnectPost("https://clinic-app.example/api/user/user_wallet_history", this, context);
		}
	}

	/**
	 * 请求一页消费记录
	 * 
	 * @param start 起始位置
	 * @param limit 条数
	 */
	public void sendRequest(String strHash, int start, int limit) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", strHash));
		// Paging is by offset: start 20 with limit 10 asks for the 21st to 30th records.
		params.add(new BasicNameValuePair("start", start + ""));
		params.add(new BasicNameValuePair("limit", limit + ""));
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
				// A missing or non-numeric code reads as 0 through optInt and is taken as success;
				// any other code passes the server's msg on as the error.
				if (code == 0) {
					List<ConsumeRecordEntity> records = ConsumeRecordEntity
							.getEntityList(obj.getJSONArray("list"));
					listener.despatch(records);
				} else {
					listener.handleErrorInfo(err);
				}
			} else {
				listener.handleErrorInfo("服务器异常，返回数据错误");
			}
		} catch (Exception e) {
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}
	}
}
