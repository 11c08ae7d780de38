/*
 * Handles JPush broadcasts by branching on the intent action. Custom messages and received
 * notifications are only printed to standard output. Registration-ID broadcasts are ignored.
 * Opening a notification launches MainActivity with an extra marking it as opened from a push. Any
 * other action is logged as unhandled.
 */
package com.elmelor.dyy.doctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.elmelor.dyy.doctor.atv.MainActivity;

/**
 * 接收推送消息广播
 *
 */
public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPushReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction());
		// Deliberately empty, so registration-ID broadcasts are neither printed nor logged as
		// unhandled.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// 注册ID广播不做处理
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			System.out.println("收到了自定义消息。消息标题是：" + bundle.getString(JPushInterface.EXTRA_TITLE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了通知");
			System.out.println("通知内容是：" + bundle.getString(JPushInterface.EXTRA_ALERT));
			System.out.println("通知标题是是：" + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			System.out.println("用户点击打开了通知");
			// The "JPush" extra with value "20" lets MainActivity tell a push-opened launch apart
			// from a normal start.
			Intent mainIntent = new Intent(context, MainActivity.class);  //自定义打开的界面
			mainIntent.putExtra("JPush", "20");
			// A BroadcastReceiver context is not an Activity, so Android requires
			// FLAG_ACTIVITY_NEW_TASK to start an activity from here.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mainIntent);

		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
}
