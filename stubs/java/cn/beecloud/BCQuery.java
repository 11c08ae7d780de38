package cn.beecloud;

import android.os.Handler;
import android.os.Looper;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCBillOrder;
import cn.beecloud.entity.BCQueryBillResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for BCQuery of the BeeCloud payment SDK: looks up the bills that BCPay made in this
 * process and answers on the main thread.
 */
public class BCQuery {
	private static final BCQuery INSTANCE = new BCQuery();
	/** The bills BCPay made, by bill id. */
	static final Map<String, BCBillOrder> BILLS = new ConcurrentHashMap<String, BCBillOrder>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static BCQuery getInstance() {
		return INSTANCE;
	}

	public void queryBillByIDAsync(final String id, final BCCallback callback) {
		final BCBillOrder bill = id == null ? null : BILLS.get(id);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (bill != null) {
					callback.done(new BCQueryBillResult(0, "OK", "", bill));
				} else {
					callback.done(new BCQueryBillResult(14, "BILL_NOT_FOUND", "没有这个订单: " + id, null));
				}
			}
		});
	}
}
