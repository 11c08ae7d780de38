/*
 * Drives MeetActivity and NoticeActivity under Robolectric against the test server's message data,
 * and checks each list through the adapter of its pull-to-refresh view. The small helpers turn a
 * data-row index into an adapter position by adding the header count, and back again.
 * AllMsgManager is one shared instance whose option map keeps handled friend requests across
 * activities and tests. The friend-request tests change the server's messages and then read both
 * the notice list and the doctor's patient list to see the result.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.atv.msg.MeetActivity;
import com.elmelor.dyy.doctor.atv.msg.NoticeActivity;
import com.elmelor.dyy.doctor.atv.order.OrderMainTab;
import com.elmelor.dyy.doctor.atv.orderzj.OrderZjMainTab;
import com.elmelor.dyy.doctor.manager.AllMsgManager;
import com.elmelor.dyy.doctor.manager.MYDoctorManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The meeting messages (MeetActivity) and the notices with their friend requests (NoticeActivity), issue 10. */
public class MsgNoticeTest extends DoctorSteps {

	@Before
	public void forgetHandledRequests() {
		// Without this, a request agreed or ignored in an earlier test would still hide its
		// buttons here, because the map outlives each activity.
		AllMsgManager.getInstance().getOptMap().clear();
	}

	/**
	 * The wrapper is not the ListView itself; its refreshable view carries the adapter and any
	 * header or footer rows it adds.
	 */
	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_content)).getRefreshableView();
	}

	static int rows(Activity a) {
		ListView lv = list(a);
		// A null adapter counts as zero, so a settle condition can be polled before the first
		// answer arrives. For example, an adapter count of 3 with one header and no footer gives 2
		// data rows.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static View row(Activity a, int i) {
		ListView lv = list(a);
		// Passing null as convertView builds a fresh view, so its visibility and text reflect the
		// adapter's current data and not a recycled row.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static String shown(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A refresh, and the bottom reached while it is on its way; then every answer in. */
	static void refreshAndScrollDown(Activity a) throws InterruptedException {
		((OnRefreshListener<ListView>) a).onRefresh((PullToRefreshListView) a.findViewById(R.id.lv_content));
		((OnLastItemVisibleListener) a).onLastItemVisible();
		// Both calls fire before any answer is in, so the assertions that follow show whether the
		// bottom request doubles or appends rows while the refresh is still pending.
		answered();
	}

	static void tap(Activity a, int i) {
		// The view argument is null and the id is the data index; only the position is shifted by
		// the header count.
		list(a).performItemClick(null, i + list(a).getHeaderViewsCount(), i);
	}

	@Test
	public void listsTheMeetingsFetchesOnlyNewerOnesAtTheBottomAndOpensTheOrders() throws Exception {
		MeetActivity a = Robolectric.buildActivity(MeetActivity.class).setup().get();
		settle(() -> rows(a) == 2);
		assertEquals("会诊消息", text(a, R.id.txt_tou));
		assertEquals("张华", shown(row(a, 0), R.id.txt_name));
		refreshAndScrollDown(a);
		// Still 2 after a refresh plus a bottom fetch, so neither one duplicated the meetings
		// already shown.
		assertEquals(2, rows(a));
		assertEquals("邀请您参加周五下午的心内科会诊。", shown(row(a, 1), R.id.txt_sys_content));

		// The copy of an existing meeting gets a new id and the current time in seconds, so the
		// next bottom fetch has exactly one newer message to bring: 2 rows become 3, and the new
		// one is row 2.
		JsonObject m = server.data.find("messages", "id", "4111").deepCopy();
		m.addProperty("id", 4199);
		m.addProperty("time", Long.toString(System.currentTimeMillis() / 1000));
		m.addProperty("content", "明天上午加开一场会诊。");
		server.data.list("messages").add(m);
		a.onLastItemVisible();
		settle(() -> rows(a) == 3);
		assertEquals("明天上午加开一场会诊。", shown(row(a, 2), R.id.txt_sys_content));

		tap(a, 0);
		Intent order = next(a);
		assertEquals(OrderMainTab.class.getName(), order.getComponent().getClassName());
		assertEquals("1", order.getStringExtra("value"));
		// Opening the orders also finishes the meeting list.
		assertTrue(a.isFinishing());
	}

	@Test
	public void anExpertOpensTheExpertOrders() throws Exception {
		// With this session the same tap opens OrderZjMainTab rather than OrderMainTab.
		session("13800000002");
		MeetActivity a = Robolectric.buildActivity(MeetActivity.class).setup().get();
		settle(() -> rows(a) == 1);
		tap(a, 0);
		assertEquals(OrderZjMainTab.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void noMeetingsShowNoDataAndAnExpiredSessionIsToldSo() throws Exception {
		session("13800000000");
		MeetActivity a = Robolectric.buildActivity(MeetActivity.class).setup().get();
		settle(() -> "没有相关数据".equals(text(a, R.id.txt_loading)));
		// With no meetings, the loading text carries the no-data message and the list itself is
		// hidden.
		assertEquals(View.GONE, a.findViewById(R.id.lv_content).getVisibility());

		// Once the hash is changed, merely building NoticeActivity is enough to lead to the
		// login-expired toast checked next.
		UserManager.getInstance().getUserInfo().setHash("expired");
		Robolectric.buildActivity(NoticeActivity.class).setup();
		toast("登录已失效，请重新登录");
	}

	@Test
	public void agreesToAFriendRequestWhichThenShowsAsAgreed() throws Exception {
		NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		settle(() -> rows(a) == 2);
		assertEquals("系统服务", text(a, R.id.txt_tou));
		refreshAndScrollDown(a);
		assertEquals(2, rows(a));
		// Row 0 is a plain notice with no buttons; row 1 is a friend request, and only it shows
		// the agree and ignore bar.
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.lay_opt).getVisibility());
		View request = row(a, 1);
		assertEquals("郑伟请求添加您为好友", shown(request, R.id.txt_sys_content));
		assertEquals(View.VISIBLE, request.findViewById(R.id.lay_opt).getVisibility());

		request.findViewById(R.id.txt_sure).performClick();
		toast("添加成功");
		// Agreeing changes the server record itself: message 4121 moves from add_friend to
		// agree_friend.
		assertEquals("agree_friend", server.data.find("messages", "id", "4121").get("msg_func").getAsString());
		MyCenterDoctorAct patients = Robolectric.buildActivity(MyCenterDoctorAct.class).setup().get();
		// Six patients come on the first page and eight after one bottom fetch, and the requester
		// is the last of them, so agreeing added them as a patient.
		settle(() -> MYDoctorManager.getInstance().getMYDoctor().size() == 6);
		patients.onLastItemVisible();
		settle(() -> MYDoctorManager.getInstance().getMYDoctor().size() == 8);
		assertEquals("郑伟", MYDoctorManager.getInstance().getMYDoctor().get(7).getTrue_name());
		assertEquals(View.GONE, row(a, 1).findViewById(R.id.lay_opt).getVisibility());

		// With the map cleared, a fresh NoticeActivity still hides the buttons, so the hidden
		// state also follows the server's agree_friend and not only the local map.
		AllMsgManager.getInstance().getOptMap().clear();
		NoticeActivity again = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		settle(() -> rows(again) == 2);
		assertEquals(View.GONE, row(again, 1).findViewById(R.id.lay_opt).getVisibility());
	}

	@Test
	public void ignoringSendsNothingAndARequestGoneFromTheServerFails() throws Exception {
		NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		settle(() -> rows(a) == 2);
		View request = row(a, 1);
		// Ignoring only hides the bar locally; the server record keeps add_friend.
		request.findViewById(R.id.txt_canle).performClick();
		assertEquals(View.GONE, request.findViewById(R.id.lay_opt).getVisibility());
		assertEquals("add_friend", server.data.find("messages", "id", "4121").get("msg_func").getAsString());

		// The server now says agreed while the open activity still holds the old add_friend data.
		// Clearing the map brings the buttons back on a fresh view, and agreeing again ends in the
		// failure toast.
		AllMsgManager.getInstance().getOptMap().clear();
		server.data.find("messages", "id", "4121").addProperty("msg_func", "agree_friend");
		View stale = row(a, 1);
		stale.findViewById(R.id.txt_sure).performClick();
		toast("添加失败");
	}
}
