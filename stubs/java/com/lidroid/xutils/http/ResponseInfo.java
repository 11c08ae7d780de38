package com.lidroid.xutils.http;

/**
 * Stand-in for the ResponseInfo of the xUtils 2 library: result is the body of the answer.
 */
public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
