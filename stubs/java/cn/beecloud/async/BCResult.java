package cn.beecloud.async;

/**
 * Stand-in for BCResult of the BeeCloud payment SDK: what a BCCallback gets (BCPayResult or
 * BCQueryBillResult).
 */
public interface BCResult {
}
