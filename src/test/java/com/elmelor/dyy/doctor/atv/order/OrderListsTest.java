/*
 * Checks the five order lists hosted by OrderMainTab and the detail screens they open, all against
 * orders in the server's data for the session set up by @Before. The list tests call
 * onLastItemVisible and onRefresh directly, then wait for the list or settle the main looper. They
 * assert the sizes that correct paging yields: a first page of 20, each offset fetched once, and a
 * refresh replacing everything. The detail tests open screens through OrderSteps.open and check
 * fields and the photo pager's intent, including orders whose photo list starts with an empty
 * address.
 */
package com.elmelor.dyy.doctor.atv.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.os.Looper;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.example.imagedemo.ImagePagerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The five order lists under OrderMainTab, their paging, and the detail screens they open. */
public class OrderListsTest extends OrderSteps {

	/**
	 * Runs before each test, so every list and detail screen loads this account's orders.
	 */
	@Before
	public void signIn() throws Exception {
		session("13800000001");
	}

	@Test
	public void tabsShowTheDoctorsOrdersByState() throws Exception {
		OrderMainTab tab = Robolectric.buildActivity(OrderMainTab.class, new Intent().putExtra("value", "2")).setup().get();
		ShadowTabHost host = Shadow.extract(tab.getTabHost());
		assertEquals(OrderMainTab.TAB_TWO, tab.getTabHost().getCurrentTab());
		assertEquals("已提交", host.getCurrentTabSpec().getTag());
		// Tags in tab order. The lists and rows arrays below are read by the same index, so the
		// three arrays must stay aligned.
		String[] tags = { "待审核", "已提交", "待缴费", "待诊疗", "已完成" };

		Class<?>[] lists = { OrderWaitShActivity.class, OrderWaitTjActivity.class, OrderWaitPayActivity.class, OrderWaitZlActivity.class, OrderFinishActivity.class };
		// Expected order counts per list. The finished list stops at 20 because that is one page;
		// finishedListPagesToItsEnd fetches the remaining 2.
		int[] rows = { 4, 3, 3, 3, 20 };
		for (int i = 0; i < lists.length; i++) {
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag(tags[i]));
			assertEquals(lists[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
			Activity a = Robolectric.buildActivity(lists[i].asSubclass(Activity.class)).setup().get();
			ListView lv = list(a);
			// The adapter count includes the list's header and footer views, so they are added to
			// the expected rows. For example, 4 rows with one header and one footer must give a
			// count of 6.
			int want = rows[i] + lv.getHeaderViewsCount() + lv.getFooterViewsCount();
			waitFor(() -> lv.getAdapter().getCount() == want);
		}
		OrderWaitShActivity sh = Robolectric.buildActivity(OrderWaitShActivity.class).setup().get();
		waitFor(() -> sh.getOrderEntities().size() == 4);
		// The same position 1 is passed to getView and performItemClick, so the row checked is the
		// row tapped. Its order id 604 is sent as orderId.
		View row = list(sh).getAdapter().getView(1, null, list(sh));
		assertEquals("病人：赵刚", text(row, R.id.txt_doctor));
		assertEquals("专家：刘洋", text(row, R.id.txt_expert));
		list(sh).performItemClick(row, 1, 1);
		Intent next = shadowOf(sh).getNextStartedActivity();
		assertEquals(OrderWaitShDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("604", next.getStringExtra("orderId"));
	}

	/**
	 * Package-level, so other tests in this package can read a text view from a row.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void finishedListPagesToItsEnd() throws Exception {
		OrderFinishActivity a = Robolectric.buildActivity(OrderFinishActivity.class).setup().get();
		waitFor(() -> a.getOrderEntities().size() == 20);
		// Asks for the next page as if scrolled to the end. Two more orders arrive, and the last
		// of them is 614.
		a.onLastItemVisible();
		waitFor(() -> a.getOrderEntities().size() == 22);
		assertEquals("614", a.getOrderEntities().get(21).getId());
		// The third page is empty. Because waitFor cannot wait for something that must not happen,
		// the test pauses, drains the main looper and checks that the size is still 22.
		a.onLastItemVisible();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(22, a.getOrderEntities().size());
		// A refresh reloads only the first page, so the size drops back to 20.
		a.onRefresh((PullToRefreshListView) a.findViewById(R.id.lv_content));
		waitFor(() -> a.getOrderEntities().size() == 20);
	}

	/**
	 * Gives background requests half a second, then runs the main looper's pending work. It is
	 * used for checks that something did not change, here and in OrderTreatmentTest.
	 */
	static void settle() throws InterruptedException {
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachOffsetIsAskedOnceAndARefreshWinsOverAPendingPage() throws Exception {
		// Adds 20 copies of order 608 with ids 700 to 719, so the pay list spans more than one
		// page: the 3 existing orders plus 20 make 23.
		for (int i = 0; i < 20; i++) {
			JsonObject o = order("608").deepCopy();
			o.addProperty("id", 700 + i);
			server.data.list("orders").add(o);
		}
		OrderWaitPayActivity pay = Robolectric.buildActivity(OrderWaitPayActivity.class).setup().get();
		PullToRefreshListView lv = (PullToRefreshListView) pay.findViewById(R.id.lv_content);
		waitFor(() -> pay.getOrderEntities().size() == 20);
		// Two scroll-end calls back to back must fetch offset 20 only once. A second fetch of the
		// same offset would push the size past 23, and the settle below gives such a fetch time to
		// land.
		pay.onLastItemVisible();
		pay.onLastItemVisible();
		waitFor(() -> pay.getOrderEntities().size() >= 23);
		settle();
		assertEquals(23, pay.getOrderEntities().size());
		pay.onRefresh(lv);
		waitFor(() -> pay.getOrderEntities().size() == 20);
		// A page request still in flight when a refresh starts must not be appended after the
		// refresh, so the size has to stay at 20.
		pay.onLastItemVisible();
		Thread.sleep(500);
		pay.onRefresh(lv);
		settle();
		assertEquals(20, pay.getOrderEntities().size());
	}

	@Test
	public void scrollingDuringARefreshAndAnEmptyRefreshKeepTheListRight() throws Exception {
		OrderWaitZlActivity zl = Robolectric.buildActivity(OrderWaitZlActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) zl.findViewById(R.id.lv_content);
		waitFor(() -> zl.getOrderEntities().size() == 3);
		// A scroll-end during a refresh must not add rows, so the list still holds 3.
		zl.onRefresh(ptr);
		zl.onLastItemVisible();
		settle();
		assertEquals(3, zl.getOrderEntities().size());
		// Moving every status-5 order to status 6 leaves this list empty on the server, so the
		// next refresh returns no orders.
		for (JsonElement e : server.data.list("orders")) {
			if (e.getAsJsonObject().get("status").getAsInt() == 5) e.getAsJsonObject().addProperty("status", 6);
		}
		zl.onRefresh(ptr);
		waitFor(() -> zl.getOrderEntities().isEmpty());
		ListView lv = list(zl);
		// An empty refresh must clear the adapter, leaving only the header and footer views.
		assertEquals(lv.getHeaderViewsCount() + lv.getFooterViewsCount(), lv.getCount());
	}

	@Test
	public void detailsShowTheOrderAndOpenItsPhotos() throws Exception {
		OrderWaitShDetailActivity sh = open(OrderWaitShDetailActivity.class, "601");
		waitFor(() -> text(sh, R.id.txt_order_number).equals("YY20240609601"));
		assertEquals("李静", text(sh, R.id.txt_expert_name));
		assertEquals("陈小红", text(sh, R.id.txt_user_name));
		assertEquals("30元", text(sh, R.id.txt_earnest));
		// Order 601 has two patient photos, so slot 2 is shown and slot 3 is hidden.
		assertEquals(View.VISIBLE, sh.findViewById(R.id.img_f_2).getVisibility());
		assertEquals(View.GONE, sh.findViewById(R.id.img_f_3).getVisibility());
		click(sh, R.id.img_f_2);
		Intent pager = shadowOf(sh).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		// Tapping slot 2 opens the pager at index 1 of the full address list, so slot n maps to
		// index n-1.
		assertEquals(1, pager.getIntExtra("image_index", -1));
		assertEquals(2, pager.getStringArrayListExtra("image_urls").size());
		assertTrue(pager.getStringArrayListExtra("image_urls").get(1).endsWith("/files/order-601-2.png"));

		OrderWaitTjDetailActivity tj = open(OrderWaitTjDetailActivity.class, "605");
		waitFor(() -> text(tj, R.id.doctor_remark).startsWith("建议专家复核"));
		assertEquals(View.VISIBLE, tj.findViewById(R.id.img_d_1).getVisibility());
		assertEquals(View.GONE, tj.findViewById(R.id.lay_start).getVisibility());
		OrderWaitPayDetailActivity pay = open(OrderWaitPayDetailActivity.class, "608");
		waitFor(() -> text(pay, R.id.expert_remark).equals("请准备近三个月的血压记录。"));
		assertEquals("就诊前空腹，带上近期检查报告。", text(pay, R.id.txt_condition));
		OrderWaitZlDetailActivity zl = open(OrderWaitZlDetailActivity.class, "611");
		waitFor(() -> text(zl, R.id.txt_user_name).equals("李小梅"));
		click(zl, R.id.btn_start);
		assertEquals(OrderWaitZlDetailCommitResultActivity1.class.getName(), shadowOf(zl).getNextStartedActivity().getComponent().getClassName());
		OrderFinishDetailActivity fin = open(OrderFinishDetailActivity.class, "614");
		waitFor(() -> text(fin, R.id.conclusion).equals("血压控制平稳，继续原方案。"));
		// Ten minutes must be shown in exactly this form, trailing space included.
		assertEquals("0小时10分钟0秒 ", text(fin, R.id.duration));

		// The screen for order 637 toasts that the order does not exist and leaves its fields
		// empty.
		OrderWaitShDetailActivity other = open(OrderWaitShDetailActivity.class, "637");
		toast("订单不存在");
		assertEquals("", text(other, R.id.txt_order_number));
	}

	/** Puts an empty address before the order's photos, so its first photo shows in slot 2. */
	private void emptyFirst(String id, String key) {
		// Builds a new array so the empty address comes first, then writes it back over the
		// order's key.
		JsonArray urls = new JsonArray();
		urls.add("");
		urls.addAll(order(id).getAsJsonArray(key));
		order(id).add(key, urls);
	}

	/** The photo that the pager opens at when this slot is tapped. */
	private static String photo(Activity a, int slot) {
		// Returns the address at the pager's start index, so the result is the photo actually
		// opened, not just the slot that was tapped.
		click(a, slot);
		Intent pager = shadowOf(a).getNextStartedActivity();
		return pager.getStringArrayListExtra("image_urls").get(pager.getIntExtra("image_index", -1));
	}

	@Test
	public void aTappedPhotoOpensItselfAfterAnEmptyAddress() throws Exception {
		// Only orders 605 and 611 also get an empty address in front of their doctor photos.
		for (String id : new String[] { "604", "605", "608", "611", "614" }) emptyFirst(id, "user_medical_history_urls");
		for (String id : new String[] { "605", "611" }) emptyFirst(id, "doctor_medical_history_urls");
		OrderWaitShDetailActivity sh = open(OrderWaitShDetailActivity.class, "604");
		waitFor(() -> sh.findViewById(R.id.img_f_4).getVisibility() == View.VISIBLE);
		// The empty first address keeps slot 1 hidden while the real photos fill the slots after
		// it. For order 604, tapping slot 3 must open its second photo.
		assertEquals(View.GONE, sh.findViewById(R.id.img_f_1).getVisibility());
		assertTrue(photo(sh, R.id.img_f_3).endsWith("/files/order-604-2.png"));
		OrderWaitTjDetailActivity tj = open(OrderWaitTjDetailActivity.class, "605");
		waitFor(() -> tj.findViewById(R.id.img_d_2).getVisibility() == View.VISIBLE);
		assertTrue(photo(tj, R.id.img_d_2).endsWith("/files/order-605-d1.png"));
		assertTrue(photo(tj, R.id.img_f_2).endsWith("/files/order-605-1.png"));
		OrderWaitPayDetailActivity pay = open(OrderWaitPayDetailActivity.class, "608");
		waitFor(() -> pay.findViewById(R.id.img_f_3).getVisibility() == View.VISIBLE);
		assertTrue(photo(pay, R.id.img_f_3).endsWith("/files/order-608-2.png"));
		OrderWaitZlDetailActivity zl = open(OrderWaitZlDetailActivity.class, "611");
		waitFor(() -> zl.findViewById(R.id.img_d_2).getVisibility() == View.VISIBLE);
		assertTrue(photo(zl, R.id.img_d_2).endsWith("/files/order-611-d1.png"));
		OrderFinishDetailActivity fin = open(OrderFinishDetailActivity.class, "614");
		waitFor(() -> fin.findViewById(R.id.img_f_2).getVisibility() == View.VISIBLE);
		assertTrue(photo(fin, R.id.img_f_2).endsWith("/files/order-614-1.png"));
	}
}
