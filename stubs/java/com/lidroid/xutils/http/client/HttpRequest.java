package com.lidroid.xutils.http.client;

/**
 * Stand-in for the HttpRequest of the xUtils 2 library (not served by any registry reachable
 * here): only its HttpMethod, which names the method of HttpUtils.send.
 */
public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}
