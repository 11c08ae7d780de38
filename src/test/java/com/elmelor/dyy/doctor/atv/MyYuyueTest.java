/*
 * Checks MyYuyueAct, which lists the doctor's appointments for the state chosen by its buttons,
 * and DingdanDetailAct, which shows one of them. The first test moves from the list to a detail by
 * the started intent and also opens a detail directly. The second wraps the server's list route so
 * that one state's answer is held on a latch, then checks that a late answer for a state already
 * left does not replace the list.
 */
package com.elmelor.dyy.doctor.atv;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.atv.order.OrderSteps;

import example.clinic.ClinicServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyYuyueAct: the doctor's appointments by state, and one of them opened in DingdanDetailAct. */
public class MyYuyueTest extends OrderSteps {

	@Test
	public void appointmentsByStateOpenTheirDetail() throws Exception {
		session("13800000001");
		MyYuyueAct a = Robolectric.buildActivity(MyYuyueAct.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_dingdan);
		// Three orders in the first state; btn_3 switches to a state with four.
		waitFor(() -> list.getAdapter().getCount() == 3);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("医生：王明   专家 ：刘洋", text(first, R.id.txt_1));
		assertEquals("带上胃镜报告。", text(first, R.id.txt_2));
		click(a, R.id.btn_3);
		waitFor(() -> list.getAdapter().getCount() == 4);
		View row = list.getAdapter().getView(3, null, list);

		// The list has no header offset here, so position 3 is the fourth row, and its detail
		// receives id "601".
		list.performItemClick(row, 3, 3);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DingdanDetailAct.class.getName(), next.getComponent().getClassName());
		assertEquals("601", next.getStringExtra("id"));
		DingdanDetailAct d = Robolectric.buildActivity(DingdanDetailAct.class, next).setup().get();
		waitFor(() -> text(d, R.id.order_number).equals("YY20240609601"));
		assertEquals("待审核", text(d, R.id.txt_detail));
		// Only the shape of the time is checked: a date and hours:minutes.
		assertTrue(text(d, R.id.time).matches("2024-06-\\d\\d \\d\\d:\\d\\d"));
		assertEquals(View.GONE, d.findViewById(R.id.lin_Doctor).getVisibility());
		assertEquals("心血管内科", text(d, R.id.branch_name));

		// Opened directly with status "5", the detail shows the lin_jieguo block that the earlier
		// order left hidden.
		DingdanDetailAct other = Robolectric.buildActivity(DingdanDetailAct.class, new Intent().putExtra("id", "611").putExtra("status", "5")).setup().get();
		waitFor(() -> text(other, R.id.order_number).equals("YY20240605611"));
		assertEquals(View.VISIBLE, other.findViewById(R.id.lin_jieguo).getVisibility());
	}

	/** An order state without orders empties the list; the late answer of a state left behind is dropped. */
	@Test
	public void theListShowsTheCheckedStateOnly() throws Exception {
		session("13800000001");
		// no order in state 5 (btn_5), and the answer for state 3 (btn_2) comes only when the test lets it
		server.data.list("orders").asList().removeIf(o -> o.getAsJsonObject().get("status").getAsInt() == 5);
		// The original handler is kept so the wrapper can delegate to it after any wait.
		ClinicServer.Route orders = route("/api/appointment/doctor_list_all");
		CountDownLatch late = new CountDownLatch(1);
		server.route("/api/appointment/doctor_list_all", req -> {
			// Only requests for status "3" wait, and at most ten seconds, so the test cannot hang
			// if the latch is never released.
			if ("3".equals(req.param("status"))) late.await(10, TimeUnit.SECONDS);
			return orders.handle(req);
		});
		MyYuyueAct a = Robolectric.buildActivity(MyYuyueAct.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_dingdan);
		waitFor(() -> list.getCount() == 3);
		click(a, R.id.btn_5);
		waitFor(() -> list.getCount() == 0);

		// btn_2's request is held while btn_1 is answered and shows three rows. Releasing the
		// latch then lets the status-3 answer arrive, and the first row still shows btn_1's
		// content, so the late answer was dropped.
		click(a, R.id.btn_2);
		click(a, R.id.btn_1);
		waitFor(() -> list.getCount() == 3);
		late.countDown();
		answered();
		assertEquals("带上胃镜报告。", text(list.getAdapter().getView(0, null, list), R.id.txt_2));
	}

	/**
	 * Reads a TextView inside a row view, not an activity.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
