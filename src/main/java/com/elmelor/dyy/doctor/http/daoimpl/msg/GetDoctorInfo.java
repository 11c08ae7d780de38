/*
 * Fetches one doctor's record by posting a session hash and doctor id, then turns the JSON reply
 * into an ADDoctorEntity. The constructor builds one HttpConnectPost and registers this object as
 * its listener. send fills in the parameters and starts the request. decode and handleError are
 * the IHttpListener hooks that pass the outcome on to the IHttpURLs listener, either as despatch
 * or as handleErrorInfo.
 */
package com.elmelor.dyy.doctor.http.daoimpl.msg;

import android.app.Activity;
import android.util.Log;

import com.elmelor.dyy.doctor.bean.ADDoctorEntity;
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

public class GetDoctorInfo implements URLs, IHttpListener {
	private String TAG = "getDoctorInfo";
	private IHttpURLs listener;

	private Activity context = null;

	private HttpConnectPost conn;

	public GetDoctorInfo(IHttpURLs listener, Activity context) {
		super();
		this.context = context;
		this.listener = listener;
		if (conn == null)
			conn = new HttpConnectPost("https://api.clinic.example/api/doctor/get_doctor_info", this, context);
	}

	public void send(String token, String id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", token));
		params.add(new BasicNameValuePair("doctor_id", id));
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
			// A null or empty reply is never parsed and is reported with a fixed message instead.
			if (in != null && !in.equals("")) {
				Log.d(TAG, in);
				
				JSONObject obj = new JSONObject(in);
				// optInt gives 0 when code is missing or not numeric, so such a reply takes the
				// success branch.
				int code = obj.optInt("code");
				String err = obj.optString("msg");
				
				if (code == 0) {
					JSONObject jsondata = obj.optJSONObject("data");
					// The data object is passed as is; optJSONObject returns null when data is
					// absent.
					ADDoctorEntity adDoctorEntity = new ADDoctorEntity(jsondata);
					listener.despatch(adDoctorEntity);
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
