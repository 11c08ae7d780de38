package cn.beecloud;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCBillOrder;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCReqParams;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for BCPay of the BeeCloud payment SDK (not served by any registry reachable here): a
 * billing stand-in that takes no money. Each payment request makes a bill (kept for BCQuery) and
 * answers on the main thread with result "FAIL", errMsg "NOT_PAID": the bill stays unpaid. Only a
 * test's own call of setPaidForTest(true) makes the requests answer "SUCCESS" with a paid bill.
 * WeChat pay counts as installed only when its app's package is on the device.
 */
public class BCPay {
	private static final String TAG = "BCPay";
	private static final String WECHAT_PACKAGE = "com.tencent.mm";
	private static BCPay instance;
	private static Context context;
	private static String wechatAppId;
	private static volatile boolean paid = false;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public enum PAYPAL_PAY_TYPE {
		SANDBOX
	}

	public static class PayParams {
		public BCReqParams.BCChannelTypes channelType;
		public String billTitle;
		/** In fen. */
		public Integer billTotalFee;
		public String billNum;
	}

	/** For tests only: from now on payments answer paid (true) or unpaid (false, the default). */
	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}

	public static synchronized BCPay getInstance(Context ctx) {
		context = ctx.getApplicationContext();
		if (instance == null) instance = new BCPay();
		return instance;
	}

	/** Returns null when registered, else why not. */
	public static String initWechatPay(Context ctx, String appId) {
		if (appId == null || appId.length() == 0) return "缺少微信APP ID";
		context = ctx.getApplicationContext();
		wechatAppId = appId;
		return null;
	}

	public static void initPayPal(String clientId, String secret, PAYPAL_PAY_TYPE type, Boolean retrieveShippingAddresses) {
		Log.d(TAG, "PayPal " + type + " set; PayPal is not used by the app");
	}

	public static boolean isWXAppInstalledAndSupported() {
		if (context == null || wechatAppId == null) return false;
		try {
			context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isWXPaySupported() {
		return isWXAppInstalledAndSupported();
	}

	public void reqWXPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
			Map<String, String> optional, BCCallback callback) {
		pay(BCReqParams.BCChannelTypes.WX_APP, billTitle, billTotalFee, billNum, optional, callback);
	}

	public void reqAliPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
			Map<String, String> optional, BCCallback callback) {
		pay(BCReqParams.BCChannelTypes.ALI_APP, billTitle, billTotalFee, billNum, optional, callback);
	}

	public void reqPaymentAsync(PayParams params, BCCallback callback) {
		pay(params.channelType, params.billTitle, params.billTotalFee, params.billNum, null, callback);
	}

	private void pay(BCReqParams.BCChannelTypes channel, String billTitle, Integer billTotalFee,
			String billNum, Map<String, String> optional, final BCCallback callback) {
		final boolean isPaid = paid;
		final String id = UUID.randomUUID().toString();
		String detail = isPaid ? "" : "计费替身不收款，订单未支付";
		BCQuery.BILLS.put(id, new BCBillOrder(billNum, billTotalFee, channel.getChannel(), channel.name(),
				isPaid, isPaid ? "T" + System.currentTimeMillis() : null, System.currentTimeMillis(),
				optional == null ? "{}" : optional.toString(), billTitle + (isPaid ? "" : ": " + detail)));
		final BCPayResult result = isPaid
				? new BCPayResult(BCPayResult.RESULT_SUCCESS, 0, "PAY_SUCCESS", "", id)
				: new BCPayResult(BCPayResult.RESULT_FAIL, 1, "NOT_PAID", detail, id);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.done(result);
			}
		});
	}

	public static void clear() {
		instance = null;
	}

	public static void detachWechat() {
		wechatAppId = null;
	}

	public static void detachBaiduPay() {
		Log.d(TAG, "no Baidu Pay to detach");
	}
}
