package com.lidroid.xutils.exception;

/**
 * Stand-in for the HttpException of the xUtils 2 library: the failure of an HttpUtils.send.
 * getExceptionCode is the HTTP status of a refused request, 0 when no answer came.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	private int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
