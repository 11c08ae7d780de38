/*
 * Exercises the patient chat screen, opened with "sendid" and "name" extras, and ChatAct, against
 * the server's stored messages and bought chat times. open() keeps the controller in chat so that
 * closeChat() can tear the screen down after each test. Rows are read through the list adapter,
 * offset by the pull-to-refresh headers. ChatManager's rows and the server's messages are polled
 * with settle() until the screen catches up.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.ChatEntity;
import com.elmelor.dyy.doctor.http.request.HttpConnectPost;
import com.elmelor.dyy.doctor.manager.ChatManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The chat with a patient (XiaoXiAct) and the chat screen FragmentNews opens (ChatAct), issue 10. */
public class ChatTest extends DoctorSteps {
	/**
	 * Null until open() runs, so a test that never calls open() leaves nothing for closeChat() to
	 * destroy.
	 */
	private ActivityController<XiaoXiAct> chat;

	@After
	public void closeChat() {
		// XiaoXiAct polls every 5 s until it is destroyed
		if (chat != null) chat.pause().stop().destroy();
	}

	XiaoXiAct open(String id, String name) {
		chat = Robolectric.buildActivity(XiaoXiAct.class, new Intent().putExtra("sendid", id).putExtra("name", name)).setup();
		return chat.get();
	}

	/**
	 * Index i counts message rows only; the header count is added so that row(a, 0) is the first
	 * message. A fresh row view is built from the adapter each time rather than read from the
	 * screen.
	 */
	static View row(Activity a, int i) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.list_chat)).getRefreshableView();
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static String said(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Compares the exact content against ChatManager's in-memory rows, not against what the list
	 * draws.
	 */
	static boolean shows(String content) {
		for (ChatEntity c : ChatManager.getInstance().getADDoctor()) {
			if (content.equals(c.getContent())) return true;
		}
		return false;
	}

	/**
	 * Returns the first stored message with this sender, receiver and exact content, or null.
	 * Content is compared as stored, so padded text must be passed already trimmed.
	 */
	JsonObject stored(String from, String to, String content) {
		for (JsonElement e : server.data.list("messages")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("user_id").getAsString().equals(from) && m.get("to_user_id").getAsString().equals(to)
					&& m.get("content").getAsString().equals(content)) return m;
		}
		return null;
	}

	@Test
	public void showsTheHistoryAndSendsAMessage() throws Exception {
		XiaoXiAct a = open("201", "陈小红");
		assertEquals("陈小红", text(a, R.id.txt_tou));
		// Patient 201 has two seeded messages: the patient's shows on the left (re_l visible) and
		// the doctor's on the right (re_l gone).
		settle(() -> ChatManager.getInstance().getADDoctor().size() == 2);
		View patient = row(a, 0), doctor = row(a, 1);
		assertEquals(View.VISIBLE, patient.findViewById(R.id.re_l).getVisibility());
		assertEquals("王医生，我最近血压有点高，需要调整用药吗？", said(patient, R.id.txt_l));
		assertEquals(View.GONE, doctor.findViewById(R.id.re_l).getVisibility());
		assertEquals("请把最近一周的血压记录发给我看看。", said(doctor, R.id.txt_r));

		// The padded text is stored trimmed, and the input is cleared once it is sent.
		type(a, R.id.txt_send, " 收到，血压控制得不错。 ");
		click(a, R.id.btn_sendMsg);
		assertEquals("", text(a, R.id.txt_send));
		settle(() -> ChatManager.getInstance().getADDoctor().size() == 3);
		assertNotNull(stored("102", "201", "收到，血压控制得不错。"));
		View sent = row(a, 2);
		assertEquals(View.VISIBLE, sent.findViewById(R.id.re_r).getVisibility());
		assertEquals("收到，血压控制得不错。", said(sent, R.id.txt_r));

		// back on the screen while the server can't be reached: the list is told its rows are gone
		System.setProperty(HttpConnectPost.SERVER, "http://127.0.0.1:1");
		// Pausing and resuming reloads the chat while port 1 refuses the request. The ListView's
		// count must still match its adapter's.
		chat.pause().resume();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.list_chat)).getRefreshableView();
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

	@Test
	public void anEmptyMessageIsNotSentAndTheServersRefusalIsShown() throws Exception {
		// 999 is not a user on the server. The blank message is refused by the screen, and the
		// real one by the server's answer.
		XiaoXiAct a = open("999", "无此人");
		int before = server.data.list("messages").size();
		type(a, R.id.txt_send, "   ");
		click(a, R.id.btn_sendMsg);
		toast("不能发送空消息");
		type(a, R.id.txt_send, "你好");
		click(a, R.id.btn_sendMsg);
		toast("没有这个用户");
		// Neither refusal adds a stored message.
		assertEquals(before, server.data.list("messages").size());
	}

	@Test
	public void showsTheBoughtTimeAndStartsTheBilling() throws Exception {
		XiaoXiAct a = open("201", "陈小红");
		// The time bought for 201 shows as 01, 02 and 05 in the hour, minute and second boxes, and
		// the charge button stays hidden.
		settle(() -> "01".equals(text(a, R.id.btn_hour)) && "02".equals(text(a, R.id.btn_min)) && "05".equals(text(a, R.id.btn_second)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lay_time).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btn_shoufei).getVisibility());

		click(a, R.id.btn_begin);
		// Starting the billing asks for confirmation. Accepting it hides the start button and
		// records a positive start time in chat_times for 201.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(() -> a.findViewById(R.id.btn_begin).getVisibility() == View.INVISIBLE);
		JsonObject time = server.data.find("chat_times", "user_id", "201");
		assertTrue(time.get("started").getAsLong() > 0);
		// the screen counts the time down each second
		settle(() -> !"05".equals(text(a, R.id.btn_second)));
	}

	@Test
	public void withoutBoughtTimeTheBillingWaitsAndThePaidChatIsAnnounced() throws Exception {
		// 202 has no bought time, so the charge button shows and starting is refused with a toast
		// and no dialog.
		XiaoXiAct a = open("202", "王大力");
		settle(() -> shows("复查结果出来了，麻烦您帮我看一下。"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_shoufei).getVisibility());
		click(a, R.id.btn_begin);
		toast("病人还没有购买时间，请提示病人充值");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The charge button sends a fixed system notice as an ordinary message from 102 to 202.
		click(a, R.id.btn_shoufei);
		String notice = "[系统通知]：医生开启付费聊天模式，请进行充值！";
		settle(() -> shows(notice));
		assertNotNull(stored("102", "202", notice));
	}

	@Test
	public void chatActShowsItsRowsOnTheLeftAndItsSendButtonSendsNothing() throws Exception {
		ChatAct a = Robolectric.buildActivity(ChatAct.class).setup().get();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.list_chat)).getRefreshableView();
		// The list holds 20 rows besides its headers and footers, and the first sits on the left
		// only.
		assertEquals(20, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		View r = row(a, 0);
		assertEquals(View.VISIBLE, r.findViewById(R.id.re_l).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.re_r).getVisibility());
		int before = server.data.list("messages").size();
		type(a, R.id.txt_send, "你好");
		click(a, R.id.btn_sendMsg);
		// Its send button leaves the typed text in place and stores nothing.
		assertEquals("你好", text(a, R.id.txt_send));
		assertEquals(before, server.data.list("messages").size());
	}
}
