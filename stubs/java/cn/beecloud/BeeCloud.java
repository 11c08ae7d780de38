package cn.beecloud;

/**
 * Stand-in for BeeCloud of the BeeCloud payment SDK (not served by any registry reachable here):
 * keeps the app's id and secret; BCPay is the billing stand-in.
 */
public class BeeCloud {
	static String appId;
	static String appSecret;

	public static void setAppIdAndSecret(String appId, String appSecret) {
		BeeCloud.appId = appId;
		BeeCloud.appSecret = appSecret;
	}
}
