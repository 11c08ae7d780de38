/*
 * Runs the treatment screens for paid orders against the server. It starts, pauses and stops the
 * timer, which the server records as treatment_status 0, 1 and 2, then submits the summary that
 * moves the order to status 6 with a duration. OrderWaitZlDetailCommitResultActivity1 returns to
 * the tabs with value 5, and OrderWaitZlDetailCommitResultActivity returns with value 4. Timing
 * checks depend on real sleeps, so their bounds are kept loose.
 */
package com.elmelor.dyy.doctor.atv.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.elmelor.dyy.doctor.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.elmelor.dyy.doctor.atv.order.OrderListsTest.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The treatment of a paid order: the timer started, paused and ended on the stand-in, the time left, and the result that finishes it. */
public class OrderTreatmentTest extends OrderSteps {

	@Before
	public void signIn() throws Exception {
		session("13800000001");
	}

	@Test
	public void timerAndResultFinishTheOrder() throws Exception {
		OrderWaitZlDetailCommitResultActivity1 a = open(OrderWaitZlDetailCommitResultActivity1.class, "611");
		waitFor(() -> a.findViewById(R.id.btn_begin).getVisibility() == View.VISIBLE);
		// Order 611 shows 30 in the minutes display before the timer starts.
		assertEquals("30", text(a, R.id.btn_min));

		click(a, R.id.btn_begin);
		waitFor(() -> a.findViewById(R.id.btn_push).getVisibility() == View.VISIBLE);
		assertEquals(0, order("611").get("treatment_status").getAsInt());
		// Waits until the seconds display moves, so some time has passed before pausing.
		waitFor(() -> !text(a, R.id.btn_second).equals("00"));
		click(a, R.id.btn_push);
		waitFor(() -> a.findViewById(R.id.btn_res).getVisibility() == View.VISIBLE);
		assertEquals(1, order("611").get("treatment_status").getAsInt());
		click(a, R.id.btn_stop);
		waitFor(() -> a.findViewById(R.id.btn_stop).getVisibility() == View.GONE);
		assertEquals(2, order("611").get("treatment_status").getAsInt());

		click(a, R.id.btn_sure);
		toast("请输入诊疗小结");
		type(a, R.id.edt_description, "心率控制可，继续原方案，一月后复诊。");
		click(a, R.id.btn_sure);
		toast("诊疗小结已提交");
		assertEquals("6", status("611"));
		assertEquals("心率控制可，继续原方案，一月后复诊。", order("611").get("conclusion").getAsString());
		int used = order("611").get("duration").getAsInt();
		// The duration is checked as a range, because the seconds that pass depend on real time.
		assertTrue(used >= 1 && used < 60);
		Intent tab = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderMainTab.class.getName(), tab.getComponent().getClassName());
		assertEquals("5", tab.getStringExtra("value"));
	}

	@Test
	public void lowTimeLeftRemindsAndCountedTimeIsSent() throws Exception {
		OrderWaitZlDetailCommitResultActivity a = open(OrderWaitZlDetailCommitResultActivity.class, "612");
		// Order 612 shows a reminder dialog as soon as it opens, without any tap.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已经提醒用户续费", shadowOf(reminder).getMessage().toString());

		click(a, R.id.btn_begin);
		waitFor(() -> !text(a, R.id.btn_second).equals("00"));
		assertEquals(0, order("612").get("treatment_status").getAsInt());
		click(a, R.id.btn_stop);
		waitFor(() -> a.findViewById(R.id.btn_begin).getVisibility() == View.GONE);
		assertEquals(2, order("612").get("treatment_status").getAsInt());

		type(a, R.id.edt_description, "血压平稳。");
		click(a, R.id.btn_sure);
		toast("诊疗小结已提交");
		assertEquals("6", status("612"));
		assertTrue(order("612").get("duration").getAsInt() >= 1);
		assertEquals("4", shadowOf(a).getNextStartedActivity().getStringExtra("value"));
	}

	@Test
	public void aDoubleTappedStartCountsTheTimeUsedOnce() throws Exception {
		OrderWaitZlDetailCommitResultActivity1 a = open(OrderWaitZlDetailCommitResultActivity1.class, "611");
		waitFor(() -> a.findViewById(R.id.btn_begin).getVisibility() == View.VISIBLE);
		// Two quick starts must run a single timer. After about 4 seconds the recorded duration
		// must stay at 6 or below, where two timers would count about twice as much.
		click(a, R.id.btn_begin);
		click(a, R.id.btn_begin);
		settle();
		Thread.sleep(4000);
		click(a, R.id.btn_stop);
		type(a, R.id.edt_description, "血压平稳。");
		click(a, R.id.btn_sure);
		toast("诊疗小结已提交");
		assertTrue(order("611").get("duration").getAsInt() <= 6);
	}

	private static int shown(OrderWaitZlDetailCommitResultActivity a) {
		// Total seconds shown: for example, 1 in minutes and 5 in seconds gives 65.
		return Integer.parseInt(text(a, R.id.btn_min)) * 60 + Integer.parseInt(text(a, R.id.btn_second));
	}

	@Test
	public void quickPauseAndResumeKeepOneTimerCounting() throws Exception {
		OrderWaitZlDetailCommitResultActivity a = open(OrderWaitZlDetailCommitResultActivity.class, "613");
		// Start, pause, resume, then a quick pause and resume. Over the next 3 seconds the display
		// may advance by at most 4, which holds only if a single timer is counting.
		click(a, R.id.btn_begin);
		click(a, R.id.btn_begin);
		settle();
		click(a, R.id.btn_begin);
		waitFor(() -> shown(a) > 0);
		click(a, R.id.btn_begin);
		click(a, R.id.btn_begin);
		settle();
		int before = shown(a);
		Thread.sleep(3000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shown(a) - before <= 4);
	}
}
