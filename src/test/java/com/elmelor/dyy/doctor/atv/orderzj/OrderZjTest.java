/*
 * Checks the expert's order screens against the test server: lists and paging, details and photo
 * links, approve and decline. Each test opens activities with open, waits for their asynchronous
 * loads with waitFor, then checks both the screen and the server's order records read through
 * order. next takes the intent a screen just started and checks its target, so a test can open
 * that intent as the following screen, walking the path a user takes. signInExpert runs before
 * every test, so all requests go out as that account.
 */
package com.elmelor.dyy.doctor.atv.orderzj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.ServerTestBase;
import com.example.imagedemo.ImagePagerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The expert's orders (account 103) under OrderZjMainTab: the four lists, the details, approve with a chosen time, decline. */
public class OrderZjTest extends ServerTestBase {

	@Before
	public void signInExpert() throws Exception {
		session("13800000002");
	}

	/**
	 * Gives the server's record for this id; tests edit the returned object and expect screens
	 * opened later to see the change, so deepCopy it when a separate record is wanted.
	 */
	JsonObject order(String id) {
		return server.data.find("orders", "id", id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Waits rather than reading once because the toast follows the server's answer; text is
	 * compared first, so no toast yet (null) just fails the check.
	 */
	static void toast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * setup() takes the activity through create, start and resume and makes it visible, so its
	 * views exist and its first load has started.
	 */
	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * getNextStartedActivity takes the intent off the queue, so each started screen is checked
	 * once; if none was started it is null and getComponent throws.
	 */
	static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void tabsListTheExpertsOrdersByStateAndPage() throws Exception {
		// A "value" of "3" is expected to open on 待缴费; the approve test sees the same value sent
		// back here.
		OrderZjMainTab tab = open(OrderZjMainTab.class, new Intent().putExtra("value", "3"));
		ShadowTabHost host = Shadow.extract(tab.getTabHost());
		assertEquals("待缴费", host.getCurrentTabSpec().getTag());
		String[] tags = { "待审核", "待缴费", "待诊疗", "已完成" };
		Class<?>[] lists = { OrderWaitShZjActivity.class, OrderWaitZJPayActivity.class, OrderWaitZlZjActivity.class, OrderFinishZjActivity.class };
		for (int i = 0; i < tags.length; i++) {
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag(tags[i]));
			assertEquals(lists[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
		}
		OrderWaitZJPayActivity pay = open(OrderWaitZJPayActivity.class, new Intent());
		waitFor(() -> pay.getOrderEntities().size() == 2);

		OrderWaitShZjActivity sh = open(OrderWaitShZjActivity.class, new Intent());
		waitFor(() -> sh.getOrderEntities().size() == 3);
		ListView lv = ((PullToRefreshListView) sh.findViewById(R.id.lv_content)).getRefreshableView();
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("医生：王明", text(row, R.id.txt_doctor));
		assertEquals("病人：周建国", text(row, R.id.txt_expert));
		lv.performItemClick(row, 2, 2);
		assertEquals("606", next(sh, OrderWaitShZjDetailActivity.class).getStringExtra("orderId"));

		OrderWaitZlZjActivity zl = open(OrderWaitZlZjActivity.class, new Intent());
		waitFor(() -> zl.getOrderEntities().size() == 2);
		OrderFinishZjActivity fin = open(OrderFinishZjActivity.class, new Intent());
		waitFor(() -> fin.getOrderEntities().size() == 20);
		// The finished list has 22 orders but its first page stops at 20; reaching the last row
		// appends the other 2, so index 21, the last, is order 614.
		fin.onLastItemVisible();
		waitFor(() -> fin.getOrderEntities().size() == 22);
		assertEquals("614", fin.getOrderEntities().get(21).getId());
		fin.onRefresh((PullToRefreshListView) fin.findViewById(R.id.lv_content));
		waitFor(() -> fin.getOrderEntities().size() == 20);
	}

	@Test
	public void listsAskForEachPageOnceAndARefreshWaitsForThePageOut() throws Exception {
		// Adds 80 copies of order 605 with ids 700 to 779 and status 3 + i / 20, one status per
		// block of 20: i = 45 gives id 745 and status 5.
		for (int i = 0; i < 4 * 20; i++) {
			JsonObject o = order("605").deepCopy();
			o.addProperty("id", 700 + i);
			o.addProperty("status", 3 + i / 20);
			server.data.list("orders").add(o);
		}
		Class<?>[] lists = { OrderWaitShZjActivity.class, OrderWaitZJPayActivity.class, OrderWaitZlZjActivity.class, OrderFinishZjActivity.class };
		// Each block lands in one list, which then holds its seeded count plus 20: 3+20, 2+20 and
		// 2+20 fit in two pages, while the finished list's 22+20 = 42 stops at two pages, 40.
		int[] held = { 23, 22, 22, 40 };
		for (int i = 0; i < lists.length; i++) {
			Activity a = open(lists[i].asSubclass(Activity.class), new Intent());
			PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.lv_content);
			// Unwraps the HeaderViewListAdapter so getCount counts only order rows, not any header
			// or footer views.
			ListAdapter rows = ((HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter();
			waitFor(() -> rows.getCount() == 20);
			((PullToRefreshBase.OnLastItemVisibleListener) a).onLastItemVisible();
			((PullToRefreshBase.OnRefreshListener<ListView>) a).onRefresh(ptr);
			// A refresh started while the next page is pending must end with exactly the first
			// page, 20 rows, once the answers are in.
			answered();
			assertEquals(20, rows.getCount());
			((PullToRefreshBase.OnLastItemVisibleListener) a).onLastItemVisible();
			((PullToRefreshBase.OnLastItemVisibleListener) a).onLastItemVisible();
			// Two last-item calls in a row must ask for one page only: if each fetched a further
			// page, the finished list would reach 42, not 40.
			answered();
			assertEquals(held[i], rows.getCount());
		}
	}

	@Test
	public void detailsShowTheOrderAndOpenItsPhotos() throws Exception {
		OrderWaitShZjDetailActivity sh = open(OrderWaitShZjDetailActivity.class, new Intent().putExtra("orderId", "605"));
		waitFor(() -> text(sh.getWindow().getDecorView(), R.id.txt_order_number).equals("YY20240607605"));
		assertEquals("建议专家复核降压方案，附近期血压记录。", text(sh.getWindow().getDecorView(), R.id.doctor_remark));
		assertEquals(View.VISIBLE, sh.findViewById(R.id.img_d_1).getVisibility());
		sh.findViewById(R.id.img_d_1).performClick();
		Intent pager = next(sh, ImagePagerActivity.class);
		assertEquals(0, pager.getIntExtra("image_index", -1));
		assertTrue(pager.getStringArrayListExtra("image_urls").get(0).endsWith("/files/order-605-d1.png"));

		OrderWaitZlZjDetailActivity zl = open(OrderWaitZlZjDetailActivity.class, new Intent().putExtra("orderId", "611"));
		View v = zl.getWindow().getDecorView();
		waitFor(() -> text(v, R.id.txt_user_name).equals("李小梅"));
		assertEquals("待诊疗", text(v, R.id.txt_detail));
		assertTrue(text(v, R.id.txt_start_time).length() > 0);
		zl.findViewById(R.id.img_f_2).performClick();
		assertEquals(1, next(zl, ImagePagerActivity.class).getIntExtra("image_index", -1));

		// A blank address before a photo: the photo's slot opens the pager at that photo.
		JsonArray urls = new JsonArray();
		urls.add("");
		urls.add("http://clinic.example/files/order-611-2.png");
		// Both photo lists get the same blank-then-photo pair, so both rows of slots are checked.
		order("611").add("user_medical_history_urls", urls);
		order("611").add("doctor_medical_history_urls", urls);
		for (Class<?> c : Arrays.asList(OrderWaitShZjDetailActivity.class, OrderWaitZlZjDetailActivity.class)) {
			Activity a = open(c.asSubclass(Activity.class), new Intent().putExtra("orderId", "611"));
			waitFor(() -> a.findViewById(R.id.img_d_2).getVisibility() == View.VISIBLE);
			a.findViewById(R.id.img_f_2).performClick();
			// Index 0, not the slot's position 1: the blank address before the photo is not
			// counted.
			assertEquals(0, next(a, ImagePagerActivity.class).getIntExtra("image_index", -1));
			a.findViewById(R.id.img_d_2).performClick();
			assertEquals(0, next(a, ImagePagerActivity.class).getIntExtra("image_index", -1));
		}

		// Order 602 is expected to give the server's not-found toast instead of details for this
		// expert.
		open(OrderWaitShZjDetailActivity.class, new Intent().putExtra("orderId", "602"));
		toast("订单不存在");
	}

	@Test
	public void approveSendsTheChosenTimeAndTheOrderMovesOn() throws Exception {
		OrderWaitShZjDetailActivity detail = open(OrderWaitShZjDetailActivity.class, new Intent().putExtra("orderId", "605"));
		detail.findViewById(R.id.btn_sure).performClick();
		OrderWaitShZjDetailApproveActivity approve = open(OrderWaitShZjDetailApproveActivity.class, next(detail, OrderWaitShZjDetailApproveActivity.class));
		approve.findViewById(R.id.btn_sure).performClick();
		// Read without waiting: empty time and remark are refused on the screen before any request
		// goes out.
		assertEquals("请输入时间和备注", ShadowToast.getTextOfLatestToast());

		approve.findViewById(R.id.txt_date).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		int[] wheels = { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min };
		// The year wheel counts from 1900 (2031 - 1900 = 131), month and day items start at 0 for
		// 1 (3 - 1 = 2, 15 - 1 = 14), and hour and minute items are the values themselves.
		int[] items = { 2031 - 1900, 3 - 1, 15 - 1, 9, 30 };
		for (int i = 0; i < wheels.length; i++) ((WheelView) dialog.findViewById(wheels[i])).setCurrentItem(items[i]);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !dialog.isShowing());
		assertEquals("2031-03-15 09:30", text(approve.getWindow().getDecorView(), R.id.txt_date));

		((TextView) approve.findViewById(R.id.edt_description)).setText("请空腹就诊");
		approve.findViewById(R.id.btn_sure).performClick();
		toast("审核通过，等待患者缴费");
		// The expected time uses the default time zone; clear() zeroes the other fields, month 2
		// is March, and the server keeps seconds, hence / 1000.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2031, 2, 15, 9, 30, 0);
		assertEquals(c.getTimeInMillis() / 1000, order("605").get("start_time").getAsLong());
		assertEquals("请空腹就诊", order("605").get("expert_remark").getAsString());
		// Approval is expected to leave the order in status 4, finish both screens and hand back
		// to the main tab with value "3".
		assertEquals(4, order("605").get("status").getAsInt());
		assertTrue(detail.isFinishing() && approve.isFinishing());
		assertEquals("3", next(approve, OrderZjMainTab.class).getStringExtra("value"));

		// Submitting again for the same order, no longer awaiting approval, is expected to be
		// refused with the status-changed toast; the date is typed in directly, skipping the
		// dialog.
		OrderWaitShZjDetailApproveActivity again = open(OrderWaitShZjDetailApproveActivity.class, new Intent().putExtra("orderId", "605"));
		((TextView) again.findViewById(R.id.txt_date)).setText("2031-03-15 09:30");
		((TextView) again.findViewById(R.id.edt_description)).setText("再次提交");
		again.findViewById(R.id.btn_sure).performClick();
		toast("订单状态已改变，请刷新");
	}

	@Test
	public void declineSendsTheReasonAndGivesTheOrderBack() throws Exception {
		OrderWaitShZjDetailActivity detail = open(OrderWaitShZjDetailActivity.class, new Intent().putExtra("orderId", "606"));
		detail.findViewById(R.id.btn_canle).performClick();
		OrderWaitShZjDetailUnApproveActivity decline = open(OrderWaitShZjDetailUnApproveActivity.class, next(detail, OrderWaitShZjDetailUnApproveActivity.class));
		assertEquals("填写拒绝理由", text(decline.getWindow().getDecorView(), R.id.txt_hint));
		decline.findViewById(R.id.btn_sure).performClick();
		assertEquals("请输入拒绝理由", ShadowToast.getTextOfLatestToast());

		((TextView) decline.findViewById(R.id.edt_description)).setText("病情需线下面诊");
		decline.findViewById(R.id.btn_sure).performClick();
		toast("已拒绝该申请");
		// Declining is expected to leave status 2 with the reason stored as the expert's remark.
		assertEquals(2, order("606").get("status").getAsInt());
		assertEquals("病情需线下面诊", order("606").get("expert_remark").getAsString());
		assertTrue(detail.isFinishing() && decline.isFinishing());
	}
}
