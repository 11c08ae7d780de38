/*
 * Checks whether a newer doctor client is available and reports the result to an IHttpURLs
 * listener. sendVersion posts the current version string and hash through an HttpConnectPost bound
 * to get_doctor_latest_apk, and this object receives the reply via decode or handleError. A code-0
 * reply is saved to settings and turned into a VersionEntity; code 10012 is signalled with the
 * two-argument despatch(null, null); other codes become error messages.
 */
package com.elmelor.dyy.doctor.http.daoimpl;

import android.app.Activity;
import android.util.Log;

import com.elmelor.dyy.doctor.bean.VersionEntity;
import com.elmelor.dyy.doctor.database.SettingManager;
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

//检查客户端新版本

public class Version implements URLs, IHttpListener {
	private String TAG = "FE_checkNewClientVersion";
	private Activity context = null;
	private IHttpURLs listener;
	private HttpConnectPost conn;

	public Version(IHttpURLs listener, Activity context) {
		this.context = context;
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnectPost(
					"https://clinic-app.example/api/client_version/get_doctor_latest_apk", this, context);
		}

	}

	public void sendVersion(String ver,String hash) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ver", ver));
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

			if (in != null && !in.equals("")) {
				Log.d(TAG, in);
				JSONObject obj = new JSONObject(in);
				// This reply is read with the capitalised keys "Code" and "Msg"; optInt gives 0
				// when "Code" is absent, which takes the success branch.
				int code = obj.optInt("Code");
				String err = obj.optString("Msg");
				if (code == 0) {
					// The whole raw reply is written under Login_string before "data" is parsed,
					// so it stays saved even when getJSONObject below throws on a missing or
					// non-object "data" and the catch reports an error.
					SettingManager.getInstance().writeSetting(SettingManager.Login_string,
							in);
					VersionEntity version = new VersionEntity(obj.getJSONObject("data"));
					listener.despatch(version);
				} else if(code == 10012){
					// Code 10012 is reported through the two-argument despatch with both values
					// null, which keeps it apart from the single-argument call used for a found
					// version.
					listener.despatch(null,null);
				}else {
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
