package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.elmelor.dyy.doctor.http.request.HttpConnectPost;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in for the HttpUtils of the xUtils 2 library (not served by any registry reachable here).
 * send makes a real multipart POST of the RequestParams to HttpConnectPost.serverUrl(url) on a
 * thread of its own, and calls the callback on the main thread: onSuccess with the body for a 2xx
 * answer, else onFailure with an HttpException holding the status (0 when no answer came).
 */
public class HttpUtils {
	private static final int DEFAULT_TIMEOUT = 15000;
	private int connTimeout = DEFAULT_TIMEOUT;
	private int soTimeout = DEFAULT_TIMEOUT;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpUtils configTimeout(int timeout) {
		this.connTimeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int timeout) {
		this.soTimeout = timeout;
		return this;
	}

	public void send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		new Thread() {
			@Override
			public void run() {
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(client.getParams(), connTimeout);
					HttpConnectionParams.setSoTimeout(client.getParams(), soTimeout);
					// The method argument is ignored: this stub always POSTs, where xUtils sends
					// with the given HttpMethod.
					HttpPost post = new HttpPost(HttpConnectPost.serverUrl(url));
					post.setEntity(params.getEntity());
					HttpResponse response = client.execute(post);
					int status = response.getStatusLine().getStatusCode();
					String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
					if (status >= 200 && status < 300) {
						success(callBack, body);
					} else {
						String reason = response.getStatusLine().getReasonPhrase();
						failure(callBack, new HttpException(status, reason), reason);
					}
				} catch (Exception e) {
					failure(callBack, new HttpException(e), String.valueOf(e.getMessage()));
				}
			}
		}.start();
	}

	private void success(final RequestCallBack<String> callBack, final String body) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<String>(body));
			}
		});
	}

	private void failure(final RequestCallBack<String> callBack, final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
