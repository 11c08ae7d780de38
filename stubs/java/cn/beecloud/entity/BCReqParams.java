package cn.beecloud.entity;

/**
 * Stand-in for BCReqParams of the BeeCloud payment SDK: only its channel types, the three app
 * channels the app pays through.
 */
public class BCReqParams {
	public enum BCChannelTypes {
		WX_APP("WX", "微信"), ALI_APP("ALI", "支付宝"), UN_APP("UN", "银联");

		private final String channel;
		private final String channelName;

		BCChannelTypes(String channel, String channelName) {
			this.channel = channel;
			this.channelName = channelName;
		}

		/** The main channel of this sub channel, e.g. "UN" for UN_APP. */
		public String getChannel() {
			return channel;
		}

		/** The readable name of a channel ("WX", "ALI", "UN") or of a sub channel ("UN_APP"). */
		public static String getTranslatedChannelName(String channel) {
			for (BCChannelTypes t : values()) {
				if (t.name().equals(channel)) return t.channelName + "手机APP支付";
				if (t.channel.equals(channel)) return t.channelName;
			}
			return "未知渠道";
		}
	}
}
