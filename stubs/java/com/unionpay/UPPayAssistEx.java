package com.unionpay;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for UPPayAssistEx of the UnionPay plugin SDK (not served by any registry reachable
 * here). There is no UnionPay plugin to install here: installUPPayPlugin installs nothing and
 * answers false.
 */
public class UPPayAssistEx {
	public static boolean installUPPayPlugin(Context context) {
		Log.d("UPPayAssistEx", "no UnionPay plugin to install");
		return false;
	}
}
