/*
 * Sends a doctor's profile fields and a weekly schedule of fourteen integer values to the doctor
 * edit_info endpoint, and reports only success or failure. The constructor binds one
 * HttpConnectPost to this object as its listener. sendLogin turns every argument into a name-value
 * pair and starts the request. The reply comes back through decode into unmashal. There a zero
 * code despatches that code, and any other code forwards msg.
 */
package com.elmelor.dyy.doctor.http.daoimpl;

import android.app.Activity;
import android.util.Log;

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

/**
 * @describe 医生填写、修改信息 
 *
 */

public class Tianxie implements URLs, IHttpListener {
	
	private String TAG = "FE_Tianxie";
	private Activity context = null;
	private IHttpURLs listener = null;
	private HttpConnectPost conn = null;
    
	
	public Tianxie(IHttpURLs listener, Activity context) {
		this.context = context;
		this.listener = listener;
		if (this.conn == null) {
			this.conn = new HttpConnectPost("https://api.clinic.example/api/doctor/edit_info", this, this.context);
		}
	}

	/**
	 * am1 to am7 become morning1 to morning7, and pm1 to pm7 become afternoon1 to afternoon7,
	 * keeping the same number suffix.
	 */
	public void sendLogin(String hash ,String true_name ,String gender,String birthday,
			String hospital,String major,String title,String avatar_url,
			int am1,int am2,int am3,int am4,int am5,int am6,int am7,
			int pm1,int pm2,int pm3,int pm4,int pm5,int pm6,int pm7) {
		// The form ends up with 22 pairs: the eight strings first, then the fourteen schedule
		// values.
		List<NameValuePair> params = new ArrayList<NameValuePair>();	
		params.add(new BasicNameValuePair("hash",hash));
		params.add(new BasicNameValuePair("true_name",true_name));
		params.add(new BasicNameValuePair("gender",gender));
		params.add(new BasicNameValuePair("birthday",birthday));
		params.add(new BasicNameValuePair("hospital",hospital));
		// title is added before major, the reverse of their parameter order; the form order
		// follows these add calls, not the signature.
		params.add(new BasicNameValuePair("title",title));
		params.add(new BasicNameValuePair("major",major));
		params.add(new BasicNameValuePair("avatar_url",avatar_url));
		// String concatenation turns each int into decimal text, so am1 = 1 is sent as "1" and -1
		// as "-1".
		params.add(new BasicNameValuePair("morning1",am1+""));
		params.add(new BasicNameValuePair("morning2",am2+""));
		params.add(new BasicNameValuePair("morning3",am3+""));
		params.add(new BasicNameValuePair("morning4",am4+""));
		params.add(new BasicNameValuePair("morning5",am5+""));
		params.add(new BasicNameValuePair("morning6",am6+""));
		params.add(new BasicNameValuePair("morning7",am7+""));
		params.add(new BasicNameValuePair("afternoon1",pm1+""));
		params.add(new BasicNameValuePair("afternoon2",pm2+""));
		params.add(new BasicNameValuePair("afternoon3",pm3+""));
		params.add(new BasicNameValuePair("afternoon4",pm4+""));
		params.add(new BasicNameValuePair("afternoon5",pm5+""));
		params.add(new BasicNameValuePair("afternoon6",pm6+""));
		params.add(new BasicNameValuePair("afternoon7",pm7+""));
		
		
		// The whole list, with the hash, is logged on the next line before the request starts.
		this.conn.setParams(params, HttpConnectPost.METHOD_POST);
		Log.d(TAG, params.toString());
		this.conn.start();
	}

	// 错误处理
	@Override
	public void handleError(String error) throws IOException {
		// The connection's error text reaches the listener unchanged.
		listener.handleErrorInfo(error);

	}

	/* 解析service */
	@Override
	public void decode(String in) throws IOException {
		unmashal(in);
	}

	
	@SuppressWarnings("unchecked")
	private void unmashal(String in) {
		try {
			 
			if (in != null && !in.equals("")) {
				Log.d(TAG, in);
				JSONObject obj = new JSONObject(in);
				// Because optInt returns 0 for a missing or non-numeric code, such a reply counts
				// as success.
				int code = obj.optInt("code");
				String err = obj.optString("msg");

				if (code == 0) { 
					// code is always 0 on this branch, so the listener receives Integer 0 as a
					// plain success signal.
					listener.despatch(code);
				} else {
					listener.handleErrorInfo(err);
				}

			} else {
				// Reached for a null or empty reply, before any JSON parsing.
				listener.handleErrorInfo("数据解析异常");
			}
		} catch (Exception e) {
			// Also catches exceptions thrown by the listener's despatch, which are then reported
			// as a server error.
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}

	}

}
