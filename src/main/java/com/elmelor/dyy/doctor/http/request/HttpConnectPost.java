/*
 * Runs one HTTP request per start call on a fresh thread and reports the outcome to an
 * IHttpListener. setParams stores the parameter list and mode, start launches HttpThread, and the
 * thread's loop calls send. send builds a GET, a JSON POST or a form POST, passes a 200 body to
 * decode, and otherwise calls handleError with a fixed message. The fields params, method, bRun,
 * client and errStr are shared by the caller and the worker thread.
 */
package com.elmelor.dyy.doctor.http.request;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 服务连接类
 * 
 */
public class HttpConnectPost {
	/**
	 * Milliseconds, applied only as the connect timeout on each new client.
	 */
	private static final int CONNECTION_TIMEOUT = 30000;
	private HttpClient client;
	public static final int METHOD_POST_JSON = 3;
	public static final int METHOD_GET = 2;
	public static final int METHOD_POST = 1;
	private int responsecode;
	private String url;
	/**
	 * Volatile because start writes it on the caller's thread while HttpThread reads and clears
	 * it.
	 */
	private volatile boolean bRun = true;
	private String errStr = null;
	private List<NameValuePair> params = null;// 参数List
	private int method = METHOD_POST;// 模式
	private IHttpListener processor;
	private HttpThread httpthread;
	
	/** 服务器设置：设了它，请求URL的协议和主机换成它的值（如 http://127.0.0.1:8080） */
	public static final String SERVER = "clinic.server";

	public static String serverUrl(String url) {
		String server = System.getProperty(SERVER);
		if (server == null || server.equals("") || url == null) return url;
		return url.replaceFirst("^[a-zA-Z]+://[^/]+", server);
	}

	public HttpConnectPost(String url,IHttpListener processor,Context context) {
		// The URL is rewritten once here, so a property set later does not affect existing
		// connections.
		this.url =serverUrl(url);
		this.processor = processor;
		
	}
	private void send() throws Throwable {
		boolean bErr = false;
		try {
			client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECTION_TIMEOUT);
			HttpResponse httpResponse = null;
			if (method == METHOD_GET) { // get
				// GET values are joined without URL encoding, so [a=1, b=2] gives url?a=1&b=2.
				StringBuffer paramStr = new StringBuffer();
				for (int i = 0; i < this.params.size(); i++) {
					NameValuePair entity = this.params.get(i);
					paramStr.append(entity.getName()).append("=").append(entity.getValue());
					if (i < this.params.size() - 1) {
						paramStr.append("&");
					}
				}
				HttpGet httpRequest = new HttpGet(url + (paramStr.length() > 0 ? "?" + paramStr.toString() : ""));
				httpResponse = client.execute(httpRequest);
			} else if (method==METHOD_POST_JSON) {  //post json
				String jsonString = "";// 待转的json数据
				StringBuffer paramStr = new StringBuffer();
				// Only token, timestamp and sign go into the query string, json becomes the body,
				// and other names are dropped.
				for (int i = 0; i < this.params.size(); i++) {
					NameValuePair entity = this.params.get(i);
					if (entity.getName().equals("token")) {
						paramStr.append(entity.getName()).append("=").append(entity.getValue());
						// The separator is added only while i < size-2. With [token, timestamp,
						// sign, json] this gives "token=..&timestamp=..&sign=..", with no trailing
						// "&".
						if (i < this.params.size() - 2) {
							paramStr.append("&");
						}
					} else if (entity.getName().equals("timestamp")) {
						paramStr.append(entity.getName()).append("=").append(entity.getValue());
						if (i < this.params.size() - 2) {
							paramStr.append("&");
						}
					} else if (entity.getName().equals("sign")) {
						paramStr.append(entity.getName()).append("=").append(entity.getValue());
						if (i < this.params.size() - 2) {
							paramStr.append("&");
						}
					} else if (entity.getName().equals("json")) {
						jsonString = entity.getValue();
					}
				}
				HttpPost httpRequest = new HttpPost(url + (paramStr.length() > 0 ? "?" + paramStr.toString() : ""));
				// Without a json pair the body is an empty string.
				StringEntity jsonEntity = new StringEntity(jsonString, HTTP.UTF_8);
				jsonEntity.setContentType("application/json");
				httpRequest.setEntity(jsonEntity);
				httpResponse = client.execute(httpRequest);
			} else {
				HttpPost httpRequest = new HttpPost(url);
				httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
				httpRequest.setHeader("Charset", "UTF-8");
				// The form body is URL-encoded as UTF-8 from the stored list.
				UrlEncodedFormEntity stringEntity = new UrlEncodedFormEntity(this.params, HTTP.UTF_8);
				httpRequest.setEntity(stringEntity);
				httpResponse = client.execute(httpRequest);
			}
			System.out.println(url);
			responsecode = httpResponse.getStatusLine().getStatusCode();
			switch (responsecode) {
			case HttpStatus.SC_OK:
				String strResult = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
				try{
					// If decode throws, it is called once more with the same body. A second throw
					// reaches the outer catches and ends in handleError.
					processor.decode(strResult);
				}catch(Exception e){
					e.printStackTrace();
					processor.decode(strResult);
				}
				break;
			// Timeouts report directly and leave bErr false, so the finally block does not report
			// again.
			case HttpStatus.SC_REQUEST_TIMEOUT:
			case HttpStatus.SC_GATEWAY_TIMEOUT:
				processor.handleError("服务器异常，返回数据错误");
				break;
			default:
				// Any other status, such as 500, is reported through the finally block, and errStr
				// keeps whatever an earlier failure left.
				bErr = true;
				break;
			}
			// The finally block still runs after this return, but with bErr false it does nothing.
			if (!bErr) return;
		} catch (ConnectTimeoutException e) {
			bErr = true;
			errStr = "ConnectTimeoutException" + e.getMessage();
		} catch (IllegalArgumentException e) {
			bErr = true;
			errStr = "IllegalArgumentException: " + e.getMessage();
		} catch (ClassCastException e) {
			bErr = true;
			errStr = "ClassCastException" + e.getMessage();
		} catch (IOException e) {
			bErr = true;
			errStr = "IOException" + e.getMessage();
		} catch (Exception e) {
			bErr = true;
			errStr = "Exception" + e.getMessage();
		} catch (Throwable e) {
			bErr = true;
			errStr = "Throwable: " + e.getMessage();
		} finally {
			// Every failure path reaches the listener through this one call with the same text,
			// and errStr only goes to standard output.
			if (bErr){
				System.out.println("errStr -- " + errStr);
				processor.handleError("服务器异常，返回数据错误");
			}
		}
	}
	/**POST请求的参数集合*/
	public List<NameValuePair> getParams() {
		return params;
	}
	/**设置POST请求的参数集合*/
	public void setParams(List<NameValuePair> params, int method) {
		// Stores the list reference itself. The worker thread reads it during send, so changing
		// the list after start changes what is sent.
		this.params = params;
		this.method = method;
	}
	/**启动连接线程*/
	public void start()
			throws IllegalStateException {
		// Setting the flag makes the new thread's loop run one pass.
		bRun = true;
		httpthread = new HttpThread();
		httpthread.start();
	}
	class HttpThread extends Thread {
		@Override
		public void run() {
			// Clearing bRun before send makes each start produce one request. That holds only if
			// start is not called again while this thread runs, because both threads share the
			// flag.
			while (bRun) {
				try {
					// Waits 100 ms before each request.
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				bRun = false;
				try {
					send();
				} catch (Throwable e) {
					// send catches its own failures, so only exceptions thrown from handleError in
					// its finally block arrive here.
					e.printStackTrace();
				}
			}
		}
	}
}
