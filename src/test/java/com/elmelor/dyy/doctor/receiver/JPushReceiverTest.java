/*
 * Sends each JPush action to the app as a broadcast, the way the JPush client does, and checks
 * which ones start a screen: only an opened notification starts MainActivity, with "JPush" set to
 * "20" and a new task.
 */
package com.elmelor.dyy.doctor.receiver;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elmelor.dyy.doctor.atv.MainActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push broadcasts, sent as JPush sends them to the receiver of the manifest. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

	/**
	 * The package-name category lets the manifest receiver's filter match; idling the main looper
	 * runs the receiver before the caller checks anything.
	 */
	static void send(Application app, Intent i) {
		app.sendBroadcast(i.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anOpenedNotificationOpensTheMainScreenAndTheOtherActionsOpenNothing() {
		Application app = RuntimeEnvironment.getApplication();
		send(app, new Intent(JPushInterface.ACTION_REGISTRATION_ID));
		send(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "新消息")
				.putExtra(JPushInterface.EXTRA_TITLE, "标题"));
		send(app, new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_ALERT, "您有一条新通知")
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "通知"));
		assertNull(shadowOf(app).getNextStartedActivity());

		send(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("20", main.getStringExtra("JPush"));
		// A receiver is no activity, so starting one from it needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
