/*
 * Submits a new appointment for a patient with a doctor and an expert, then hands the server's
 * result to an IHttpURLs listener. The constructor binds an HttpConnectPost to appointment/add and
 * passes this object as its IHttpListener, so the reply comes back through decode or handleError.
 * sendLogin posts six form fields and starts the request. On code 0 the data object is wrapped in
 * a YuyueEntity and despatched; otherwise the server's msg, or a fixed message, goes to
 * handleErrorInfo.
 */
package com.elmelor.dyy.doctor.http.daoimpl;

import android.app.Activity;
import android.util.Log;

import com.elmelor.dyy.doctor.bean.YuyueEntity;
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

//确认预约-->预约
public class Yuyue implements URLs, IHttpListener {
	private String TAG = "FE_Yuyue";
	private Activity context = null;
	private IHttpURLs listener;
	private HttpConnectPost conn;

	public Yuyue(IHttpURLs listener, Activity context) {
		this.context = context;
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnectPost("https://clinic-app.example/api/appointment/add", this, context);
		}
	}

	//添加预约
	public void sendLogin(String hash, String doctor_id,String expert_id,String condition,String medical_history_urls ,String remark ) {
		// Entries are added in a fixed order because the log call below picks them by position:
		// subList(1, 3) covers indices 1 and 2, which are doctor_id and expert_id, so inserting a
		// field ahead of them changes what gets logged.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", hash));
		params.add(new BasicNameValuePair("doctor_id", doctor_id));
		params.add(new BasicNameValuePair("expert_id", expert_id));
		params.add(new BasicNameValuePair("condition", condition));
		params.add(new BasicNameValuePair("medical_history_urls", medical_history_urls));
		params.add(new BasicNameValuePair("remark", remark));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		// the session hash and the patient's condition, records and remark are left out of the log
		Log.d(TAG, params.subList(1, 3).toString());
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

	/**
	 * A null or "" body is reported with a fixed message without parsing. optInt gives 0 for a
	 * missing "code", so a reply without that key takes the success branch.
	 */
	private void unmashal(String in) {

		try {
			if (in != null && !in.equals("")) {
				Log.d(TAG, in);
				JSONObject obj = new JSONObject(in);
				int code = obj.optInt("code");
				String err = obj.optString("msg");
				if (code == 0) {
					// optJSONObject returns null when "data" is absent or is not an object, and
					// that null is passed to YuyueEntity unchanged.
					YuyueEntity orders = new YuyueEntity(
							obj.optJSONObject("data"));
					listener.despatch(orders);

				} else {
					listener.handleErrorInfo(err);
				}
			} else {
				listener.handleErrorInfo("用户名或密码不正确");
			}
		} catch (Exception e) {
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}
	}
}
