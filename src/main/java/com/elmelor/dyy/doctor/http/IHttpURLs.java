/*
 * Callback that a request class uses to hand back a parsed result or an error text.
 */
package com.elmelor.dyy.doctor.http;

/**
 * 网络请求结果回调：成功时despatch，失败时handleErrorInfo。
 */
public interface IHttpURLs {

	public abstract void despatch(Object obj);

	public abstract void despatch(Object obj, Object obj1);

	public abstract void handleErrorInfo(String errorStr);
}
