/*
 * Posts only the session hash to the expert listing endpoint and passes the reply's list array, as
 * ZhuanjiaEntity objects, to the caller's IHttpURLs listener. The constructor makes one
 * HttpConnectPost per instance, with this object as its listener. sendLogin sets the single hash
 * parameter and starts it, and decode or handleError return the outcome.
 */
package com.elmelor.dyy.doctor.http.daoimpl;

import android.app.Activity;
import android.util.Log;

import com.elmelor.dyy.doctor.bean.ZhuanjiaEntity;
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

public class ListZhuanjia implements URLs, IHttpListener {
	private HttpConnectPost conn;
	private IHttpURLs listener;
	private String TAG = "FE_ListZhuanjia";
	private Activity context = null;

	public ListZhuanjia(final IHttpURLs listener, Activity context) {
		this.context = context;
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnectPost("https://clinic.example/api/doctor/list_expert", ListZhuanjia.this, context);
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
			// Null and empty bodies stop here with a fixed parse-error message, so JSONObject
			// never sees them.
			if (in != null && !in.equals("")) {
				Log.d(TAG, in);
				JSONObject obj = new JSONObject(in);
				int code = obj.optInt("code");
				String err = obj.optString("msg");
				if (code == 0) {
					String hash = obj.optString("hash");
					List<ZhuanjiaEntity> zhuanjiaEntities = ZhuanjiaEntity
							.getEntityList(obj.getJSONArray("list"));
					listener.despatch(zhuanjiaEntities);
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
