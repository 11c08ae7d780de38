/*
 * Loads a doctor's appointment orders from the doctor_list_all endpoint and hands them to the
 * listener as a List of DingdanEntity. send posts start, limit, hash and status through the
 * connection built in the constructor. The connection replies through decode or handleError.
 * unmashal reads "code" and "list" from the top-level JSON object, not from a nested "data"
 * object.
 */
package com.elmelor.dyy.doctor.http.daoimpl.order;

import android.app.Activity;
import android.util.Log;

import com.elmelor.dyy.doctor.bean.DingdanEntity;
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

//医生预约订单列表
public class DoctorOrderListAll implements URLs,IHttpListener {

	private HttpConnectPost conn;
	private String TAG = "FE_ADDoctor";
	private IHttpURLs listener;
	private Activity context = null;

	public DoctorOrderListAll(IHttpURLs listener, Activity context) {
		this.context = context;
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnectPost("https://api.service.example/api/appointment/doctor_list_all",
					this, context);
		}
	}

	// hash 接入鉴权
	public void send(String start, String limit, String hash, String status) {

		// All four values are passed through as given, with no checks. They are added in the order
		// limit, start, hash, status.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("limit", limit));
		params.add(new BasicNameValuePair("start", start));
		params.add(new BasicNameValuePair("hash", hash));
		params.add(new BasicNameValuePair("status", status));

		conn.setParams(params, HttpConnectPost.METHOD_POST);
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
			if (in == null || in.equals("")) {
				listener.handleErrorInfo("数据解析异常");
			} else {
				Log.d(TAG, in);
				JSONObject obj = new JSONObject(in);
				int code = obj.optInt("code");
				String err = obj.optString("msg");
				// Both 0 and 10012 take the success path, and a missing "code" reads as 0 through
				// optInt. In each of these cases the listener gets a list and never sees "msg".
				if (code == 0 || code == 10012) {
					JSONArray js = obj.optJSONArray("list");
					// Starts empty, so a reply without a "list" array, such as {"code":10012},
					// still despatches an empty list rather than an error.
					List<DingdanEntity> ordersEntities = new ArrayList<DingdanEntity>();
					if (js != null) {
						ordersEntities = DingdanEntity.getEntityList(js);
					}
					// The list is despatched as a whole object.
					listener.despatch(ordersEntities);
				} else {
					listener.handleErrorInfo(err);
				}
			}
		} catch (Exception e) {
			// Covers malformed JSON and failures inside getEntityList or the listener, all
			// reported with the same message.
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}
	}

}
