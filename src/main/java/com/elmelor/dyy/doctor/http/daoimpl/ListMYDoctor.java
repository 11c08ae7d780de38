/*
 * Requests a list of MYDoctorEntity records from a fixed patients endpoint, using a hash plus
 * start and limit values, and hands them to an IHttpURLs listener. One HttpConnectPost is created
 * in the constructor with this object as its IHttpListener. sendLogin fills in the three fields
 * and starts the connection. decode parses the reply and converts its "list" array with
 * MYDoctorEntity.getEntityList, then calls despatch. Any connection error, non-zero code or parse
 * failure is routed to handleErrorInfo.
 */
package com.elmelor.dyy.doctor.http.daoimpl;

import android.app.Activity;
import android.util.Log;

import com.elmelor.dyy.doctor.bean.MYDoctorEntity;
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

public class ListMYDoctor implements URLs, IHttpListener {

	/**
	 * Shared by every sendLogin call on this instance; its parameters are replaced before each
	 * start.
	 */
	private HttpConnectPost conn;
	private String TAG = "FE_MYoctor";
	private IHttpURLs listener;

	private Activity context = null;

	public ListMYDoctor(IHttpURLs listener, Activity context) {
		super();
		this.context = context;
		this.listener = listener;

		if (conn == null) {
			conn = new HttpConnectPost("https://api.clinic.example/api/doctor_user/my_patients", this, context);
		}
	}

	/**
	 * start and limit go out as the strings given, with no validation here.
	 */
	public void sendLogin(String hash, String start, String limit) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", hash));
		params.add(new BasicNameValuePair("start", start));
		params.add(new BasicNameValuePair("limit", limit));

		conn.setParams(params, HttpConnectPost.METHOD_POST);
		conn.start();
	}

	@Override
	public void handleError(String err) throws IOException {

		// Error text from the IHttpListener callback is passed along unchanged.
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

				// A reply without a numeric "code" yields 0 from optInt and is handled as success.
				int code = obj.optInt("code");

				String err = obj.optString("msg");

				if (code == 0) {
					String last_hash = obj.optString("hash");
					// If "list" is missing or not a JSON array, getJSONArray throws and the catch
					// block reports the error.
					List<MYDoctorEntity> ordersEntities = MYDoctorEntity
							.getEntityList(obj.getJSONArray("list"));
					listener.despatch(ordersEntities);
				} else {
					listener.handleErrorInfo(err);
				}

			} else {
				// Fixed message for a null or empty body, which is never parsed.
				listener.handleErrorInfo("数据解析异常");
			}
		} catch (Exception e) {
			// Reached on bad JSON, a missing "list", or any other exception in the block.
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}
	}

}
