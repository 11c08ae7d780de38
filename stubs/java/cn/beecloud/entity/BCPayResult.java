package cn.beecloud.entity;

import cn.beecloud.async.BCResult;

/**
 * Stand-in for BCPayResult of the BeeCloud payment SDK: the answer to a payment request. result
 * is "SUCCESS" for a paid bill, else "FAIL" with an errCode, errMsg and detailInfo; id names the
 * bill for BCQuery.
 */
public class BCPayResult implements BCResult {
	public static final String RESULT_SUCCESS = "SUCCESS";
	public static final String RESULT_FAIL = "FAIL";

	private final String result;
	private final Integer errCode;
	private final String errMsg;
	private final String detailInfo;
	private final String id;

	public BCPayResult(String result, Integer errCode, String errMsg, String detailInfo, String id) {
		this.result = result;
		this.errCode = errCode;
		this.errMsg = errMsg;
		this.detailInfo = detailInfo;
		this.id = id;
	}

	public String getResult() {
		return result;
	}

	public Integer getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getDetailInfo() {
		return detailInfo;
	}

	public String getId() {
		return id;
	}
}
