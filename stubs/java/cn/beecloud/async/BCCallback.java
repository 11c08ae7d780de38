package cn.beecloud.async;

/**
 * Stand-in for BCCallback of the BeeCloud payment SDK: called on the main thread with the result
 * of a BCPay or BCQuery request.
 */
public interface BCCallback {
	void done(BCResult result);
}
