package cn.beecloud.entity;

/**
 * Stand-in for BCBillOrder of the BeeCloud payment SDK: a bill that BCPay made, as BCQuery
 * answers it.
 */
public class BCBillOrder {
	private final String billNum;
	private final Integer totalFee;
	private final String channel;
	private final String subChannel;
	private final Boolean payResult;
	private final String tradeNum;
	private final Long createdTime;
	private final String optional;
	private final String messageDetail;

	public BCBillOrder(String billNum, Integer totalFee, String channel, String subChannel,
			Boolean payResult, String tradeNum, Long createdTime, String optional, String messageDetail) {
		this.billNum = billNum;
		this.totalFee = totalFee;
		this.channel = channel;
		this.subChannel = subChannel;
		this.payResult = payResult;
		this.tradeNum = tradeNum;
		this.createdTime = createdTime;
		this.optional = optional;
		this.messageDetail = messageDetail;
	}

	public String getBillNum() {
		return billNum;
	}

	/** In fen. */
	public Integer getTotalFee() {
		return totalFee;
	}

	public String getChannel() {
		return channel;
	}

	public String getSubChannel() {
		return subChannel;
	}

	public Boolean getPayResult() {
		return payResult;
	}

	/** The channel's trade number; null while unpaid. */
	public String getTradeNum() {
		return tradeNum;
	}

	/** No bill here is ever revoked. */
	public Boolean getRevertResult() {
		return Boolean.FALSE;
	}

	public Long getCreatedTime() {
		return createdTime;
	}

	public String getOptional() {
		return optional;
	}

	/** No bill here is ever refunded. */
	public Boolean getRefundResult() {
		return Boolean.FALSE;
	}

	public String getMessageDetail() {
		return messageDetail;
	}
}
