/*
 * Exercises the wallet screens for the account signed in as 13800000001, whose wallet row in the
 * server's data has account_id 102. It covers the shown balance, the paged wallet history, the
 * recharge tiles and payment dialog, and paying an appointment deposit. BCPay's test switch
 * decides whether a payment reports success; it stays off unless a test turns it on, and the
 * @After turns it off again. Screens fill in after requests finish, so any check on server-fed
 * content first waits through waitFor or toast.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.ServerTestBase;
import com.elmelor.dyy.doctor.bean.ConsumeRecordEntity;
import com.elmelor.dyy.doctor.bean.UserInfoEntity;
import com.elmelor.dyy.doctor.bean.YuyueEntity;
import com.elmelor.dyy.doctor.http.UserWalletHistory;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.manager.YuyueManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.beecloud.BCPay;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet (issue 8): balance, wallet records, recharge through the billing stand-in, the appointment payment. */
public class WalletTest extends ServerTestBase {

	/**
	 * Resets the static payment switch after every test. The recharge test turns it on partway
	 * through, and a failing assertion would otherwise leave it on for later tests.
	 */
	@After
	public void unpaid() {
		BCPay.setPaidForTest(false);
	}

	/**
	 * Puts a user carrying only this hash into the UserManager singleton. The wallet screens send
	 * that hash, so passing "expired" makes the server refuse the session.
	 */
	private static void useHash(String hash) throws Exception {
		UserManager.getInstance().setUserInfo(new UserInfoEntity(new JSONObject().put("Hash", hash)));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Matches by prefix rather than the exact text, because payment failure toasts carry a reason
	 * after the fixed words.
	 */
	private static void toast(String start) throws InterruptedException {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(start));
	}

	/**
	 * Reads the stored balance straight from the server's data, to prove that an unpaid attempt
	 * left it unchanged.
	 */
	private String balance() {
		return server.data.find("wallets", "account_id", "102").get("balance").getAsString();
	}

	@Test
	public void walletShowsBalanceAndOpensRecordsAndRecharge() throws Exception {
		useHash(signIn("13800000001"));
		MyWalletAct a = Robolectric.buildActivity(MyWalletAct.class).setup().get();
		// The balance only appears after a request returns, so the text is awaited rather than
		// read at once.
		waitFor(() -> "98.50".equals(text(a.findViewById(R.id.tvUserBalance))));
		a.findViewById(R.id.txt_tou2).performClick();
		assertEquals(ConsumeRecordAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btn_recharge).performClick();
		assertEquals(RechargeAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void walletToastsTheServersMsgForAnExpiredSession() throws Exception {
		useHash("expired");
		Robolectric.buildActivity(MyWalletAct.class).setup();
		toast("登录已失效，请重新登录");
	}

	@Test
	public void recordsShowTheNewestPageAndTheNextPageHoldsTheRest() throws Exception {
		String hash = signIn("13800000001");
		useHash(hash);
		ConsumeRecordAct a = Robolectric.buildActivity(ConsumeRecordAct.class).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null);
		// The first page shows 10 records, and row 0 is expected to be the newest one.
		assertEquals(10, a.mConsumeRecords.size());
		View row = a.mConsumeRecordAdapter.getView(0, null, list);
		assertEquals("王明支付预约定金171.5元", text(row.findViewById(R.id.tv_ditail)));
		assertFalse(text(row.findViewById(R.id.tv_time)).isEmpty());

		// Calls the request class directly with its own Answer, so the next page can be checked
		// without scrolling the list. The reply's obj holds the records, and the call with 10 and
		// 10 after the hash yields the remaining 2.
		Answer next = new Answer();
		new UserWalletHistory(next, a).sendRequest(hash, 10, 10);
		@SuppressWarnings("unchecked")
		List<ConsumeRecordEntity> rest = (List<ConsumeRecordEntity>) next.await().obj;
		assertEquals(2, rest.size());
		assertTrue(rest.get(1).getMsg().startsWith("用户王明充值100元"));
	}

	@Test
	public void rechargeChoosesATileAndAnUnpaidPaymentLeavesTheBalance() throws Exception {
		useHash(signIn("13800000001"));
		RechargeAct a = Robolectric.buildActivity(RechargeAct.class).setup().get();
		View tile50 = a.findViewById(R.id.rel_50), tile100 = a.findViewById(R.id.rel_100);
		// Choosing the 100 tile shows its tick and the selected background, and puts the 50 tile
		// back to the normal background with its tick hidden.
		tile100.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_checked_100).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_checked_50).getVisibility());
		assertEquals(R.drawable.bg_rechage_item_normal, shadowOf(tile50.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bg_rechage_item_selcted, shadowOf(tile100.getBackground()).getCreatedFromResId());

		a.findViewById(R.id.btn_recharge).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		// After choosing the 100 tile the dialog shows 90, so the amount charged differs from the
		// tile's face value.
		assertEquals("金额: 90元", text(pay.findViewById(R.id.tvPayFor)));
		// Each channel is tried in turn on the same dialog. The weixin tile fails with a
		// not-installed toast, and the zhifubao tile reports NOT_PAID while the switch is off. The
		// stored balance stays at 98.50 throughout.
		pay.findViewById(R.id.rel_weixin).performClick();
		toast("您尚未安装微信");
		pay.findViewById(R.id.rel_zhifubao).performClick();
		toast("支付失败, 原因: 1 # NOT_PAID");
		assertEquals("98.50", balance());

		// With the switch on, the yinlian channel reports success. Closing the dialog then hides
		// it.
		BCPay.setPaidForTest(true);
		pay.findViewById(R.id.rel_yinlian).performClick();
		toast("用户支付成功");
		pay.findViewById(R.id.ivClose).performClick();
		assertFalse(pay.isShowing());

		a.findViewById(R.id.txt_tou2).performClick();
		RechargeRuleAct rules = Robolectric.buildActivity(RechargeRuleAct.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("兑换规则", text(rules.findViewById(R.id.txt_tou)));
	}

	@Test
	public void appointmentPaymentShowsTheOrderAndAnswersUnpaid() throws Exception {
		// The appointment screen reads its order from the YuyueManager singleton. Any entry left
		// by an earlier test is removed before this one is set.
		YuyueManager.getInstance().removeADDoctor();
		YuyueManager.getInstance().setADDoctor(new YuyueEntity(new JSONObject()
				.put("branch_name", "心血管内科").put("doctor_name", "王明").put("expert_name", "李静")
				.put("earnest", "50").put("order_number", "YY20240601001")));
		YuyueZhenduanAct a = Robolectric.buildActivity(YuyueZhenduanAct.class).setup().get();
		assertEquals("YY20240601001", text(a.findViewById(R.id.txt_order_number)));
		assertEquals("李静", text(a.findViewById(R.id.txt_expert_name)));

		a.findViewById(R.id.btn_confirm).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		pay.findViewById(R.id.rel_zhifubao).performClick();
		toast("支付失败, 原因: 1 # NOT_PAID");
		pay.findViewById(R.id.tv_cancle).performClick();
		assertFalse(pay.isShowing());
	}
}
