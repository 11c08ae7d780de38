/*
 * Checks the four tabs of the main screen, signed in as doctor 102, and the article screen, by
 * driving the real fragments against the test server. emptyLists() clears the managers that keep
 * rows across tests. main() builds a screen and records its controller, so that close() destroys
 * every screen and stops its polling. Lists are read through their adapters with rows() and row(),
 * pull() refreshes them by synthetic touch, and settle() advances the main looper until each
 * expected state appears. Several tests then edit server.data and pull again to reach the empty
 * states.
 */
package com.elmelor.dyy.doctor.atv;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.atv.msg.MeetActivity;
import com.elmelor.dyy.doctor.atv.msg.NoticeActivity;
import com.elmelor.dyy.doctor.atv.orderzj.OrderZjMainTab;
import com.elmelor.dyy.doctor.atv.order.OrderMainTab;
import com.elmelor.dyy.doctor.bean.TopNewEntity;
import com.elmelor.dyy.doctor.fragment.FragmentHome;
import com.elmelor.dyy.doctor.fragment.FragmentMsg;
import com.elmelor.dyy.doctor.fragment.FragmentMy;
import com.elmelor.dyy.doctor.fragment.FragmentNews;
import com.elmelor.dyy.doctor.manager.ADDoctorManager;
import com.elmelor.dyy.doctor.manager.AllMsgManager;
import com.elmelor.dyy.doctor.manager.NewsManager;
import com.elmelor.dyy.doctor.manager.TopNewsManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import example.clinic.ClinicServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four tabs of MainActivity (issue 5), signed in as the seed's doctor 102, and the article screen. */
public class MainTabsTest extends DoctorSteps {
	/**
	 * Every controller built by main(), in order. A test that destroys one itself removes it
	 * first, so that close() does not destroy it again.
	 */
	private final List<ActivityController<MainActivity>> opened = new ArrayList<ActivityController<MainActivity>>();

	@Before
	public void emptyLists() {
		// These managers keep loaded rows in singletons, so counts such as 5 doctors only hold if
		// they start empty.
		ADDoctorManager.getInstance().removeADDoctor();
		NewsManager.getInstance().removeNews();
		TopNewsManager.getInstance().removeNews();
		AllMsgManager.getInstance().getPeoList().clear();
		AllMsgManager.getInstance().getMsgMap().clear();
		// Resetting the toasts keeps a test that expects no toast from seeing one left over from
		// an earlier test.
		ShadowToast.reset();
	}

	/** Destroys the screens, which stops the message polling of FragmentNews. */
	@After
	public void close() {
		for (ActivityController<MainActivity> c : opened) c.pause().stop().destroy();
	}

	MainActivity main(String jpush) {
		// The JPush extra chooses the opening tab. In the tests below, "1" opens home and "20"
		// opens messages.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("JPush", jpush));
		opened.add(c);
		return c.setup().get();
	}

	/** The fragment of the tab that is shown. */
	static Object tab(MainActivity m) {
		// Returns the first visible fragment in MainActivity's fragments array, or null while none
		// is shown.
		for (android.support.v4.app.Fragment f : m.fragments) {
			if (f != null && f.isVisible()) return f;
		}
		return null;
	}

	static ListView list(MainActivity m, int id) throws InterruptedException {
		// The list view exists only once its fragment is laid out, so this waits for it first.
		settle(() -> m.findViewById(id) != null);
		return ((PullToRefreshListView) m.findViewById(id)).getRefreshableView();
	}

	/** Pulls the list down by touch and lets go. */
	static void pull(MainActivity m, int id) {
		PullToRefreshListView p = (PullToRefreshListView) m.findViewById(id);
		// All events share the down time t. The moves go from y 30 to 600 in steps of 30, then the
		// finger is lifted at 600.
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 600; y += 30) p.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** The rows of the list, without its headers and footers. */
	static int rows(ListView lv) {
		// A result of 0 means the list has no data rows, whatever pull-to-refresh headers and
		// footers it carries.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The text of a view of the list's row at position (headers counted). */
	static String row(ListView lv, int position, int id) {
		// Builds a fresh row view from the adapter at the raw position. In the lists here, the
		// first data row sits at position 2.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void theTabsSwitchAndANotificationOpensTheMessages() throws Exception {
		MainActivity m = main("1");
		assertTrue(tab(m) instanceof FragmentHome);
		int[] buttons = { R.id.btn_zixun, R.id.btn_xiaoxi, R.id.btn_wode, R.id.btn_zhaoyisheng };
		Class<?>[] tabs = { FragmentMsg.class, FragmentNews.class, FragmentMy.class, FragmentHome.class };
		// After each click the tapped button is selected and the next one round the four, (i + 1)
		// % 4, is not. The last pass therefore checks btn_zixun.
		for (int i = 0; i < buttons.length; i++) {
			click(m, buttons[i]);
			// Running the looper once lets the tab switch apply before the shown fragment is read.
			settle(() -> true);
			assertEquals(tabs[i], tab(m).getClass());
			assertTrue(m.findViewById(buttons[i]).isSelected());
			assertFalse(m.findViewById(buttons[(i + 1) % 4]).isSelected());
		}
		Object shown = tab(m);
		click(m, R.id.btn_zhaoyisheng);
		settle(() -> true);
		// Tapping the tab that is already shown keeps the same fragment instance.
		assertSame(shown, tab(m));

		// A JPush extra of "20" opens straight on the messages tab, with its button selected.
		MainActivity pushed = main("20");
		assertTrue(tab(pushed) instanceof FragmentNews);
		assertTrue(pushed.findViewById(R.id.btn_xiaoxi).isSelected());
	}

	@Test
	public void homeShowsTheRecommendedDoctorsAndThePatientsAndOpensThem() throws Exception {
		MainActivity m = main("1");
		// Home fills with 5 recommended doctors and shows the first patients in the top slots,
		// with the more link visible.
		settle(() -> ADDoctorManager.getInstance().getADDoctor().size() == 5 && "陈小红".equals(text(m, R.id.txt_name1)));
		assertEquals("王大力", text(m, R.id.txt_name2));
		assertEquals(View.VISIBLE, m.findViewById(R.id.txt_more).getVisibility());
		ListView lv = list(m, R.id.listv_home_list);
		assertEquals("李静", row(lv, 2, R.id.txt_ysmzitem));
		assertEquals("省人民医院  心血管内科", row(lv, 2, R.id.txt_ysziliao2));
		((FragmentHome) tab(m)).onLastItemVisible();
		((FragmentHome) tab(m)).onLastItemVisible();
		// After the two last-item calls and answered(), 7 doctors are held, and the seventh is 周丽.
		answered();
		assertEquals(7, ADDoctorManager.getInstance().getADDoctor().size());
		assertEquals("周丽", ADDoctorManager.getInstance().getADDoctor().get(6).getTrue_name());

		// Position 2 is the first doctor, 103, who is opened with the id1 extra.
		lv.performItemClick(null, 2, 2);
		Intent doctor = next(m);
		assertEquals(ADDoctorCenterAct.class.getName(), doctor.getComponent().getClassName());
		assertEquals("103", doctor.getStringExtra("id1"));
		// The first patient slot opens 201's page with the id3 extra.
		click(m, R.id.lin_lin1);
		Intent patient = next(m);
		assertEquals(MYDoctorCenterAct.class.getName(), patient.getComponent().getClassName());
		assertEquals("201", patient.getStringExtra("id3"));
		click(m, R.id.edit_search_doctor);
		assertEquals(SousuoYishengAct.class.getName(), next(m).getComponent().getClassName());
		click(m, R.id.txt_more);
		assertEquals(MyCenterDoctorAct.class.getName(), next(m).getComponent().getClassName());
	}

	@Test
	public void newsShowsTheHeadlinesAndPagesAndOpensAnArticle() throws Exception {
		MainActivity m = main("1");
		click(m, R.id.btn_zixun);
		// The news tab loads 5 articles and 4 headlines, and txt_top shows a headline title.
		settle(() -> NewsManager.getInstance().getNew().size() == 5 && TopNewsManager.getInstance().getNew().size() == 4);
		assertEquals("夏季高温，医生提醒注意防暑降温", text(m, R.id.txt_top));
		ListView lv = list(m, R.id.listv_news_list);
		// The view count is shown after 阅读 and three spaces.
		assertEquals("阅读   126", row(lv, 2, R.id.txt_view_num));
		((FragmentMsg) tab(m)).onLastItemVisible();
		((FragmentMsg) tab(m)).onLastItemVisible();
		answered();
		assertEquals(8, NewsManager.getInstance().getNew().size());

		ViewGroup pager = (ViewGroup) m.findViewById(R.id.viewpager);
		settle(() -> pager.getChildCount() > 0);
		// The banner may have moved on, so the expected URL is the jump_url of the headline whose
		// title is shown at this moment.
		pager.getChildAt(0).performClick();
		Intent headline = next(m);
		assertEquals(WenzhangAct.class.getName(), headline.getComponent().getClassName());
		String shown = null;
		for (TopNewEntity t : TopNewsManager.getInstance().getNew()) {
			if (t.getTitle().equals(text(m, R.id.txt_top))) shown = t.getjump_url();
		}
		assertEquals(shown, headline.getStringExtra("web"));

		// Position 3 is the second article, id 4002, and the article screen loads its page into
		// the WebView.
		lv.performItemClick(null, 3, 3);
		Intent article = next(m);
		assertEquals(WenzhangAct.class.getName(), article.getComponent().getClassName());
		assertEquals("4002", article.getStringExtra("id"));
		WenzhangAct w = Robolectric.buildActivity(WenzhangAct.class, article).setup().get();
		assertEquals("https://clinic.example/news/4002.html",
				shadowOf((android.webkit.WebView) w.findViewById(R.id.web_ad_urlpre)).getLastLoadedUrl());
		// The back image finishes the article screen.
		click(w, R.id.img_tou);
		assertTrue(w.isFinishing());
	}

	@Test
	public void messagesShowTheMeetingsNoticesAndContactsAndOpenThem() throws Exception {
		MainActivity m = main("1");
		click(m, R.id.btn_xiaoxi);
		ListView lv = list(m, R.id.lv_content);
		// The messages tab is settled once three contacts show and the meeting and notice markers
		// are both visible.
		settle(() -> rows(lv) == 3 && m.findViewById(R.id.txt_meet_news).getVisibility() == View.VISIBLE
				&& m.findViewById(R.id.txt_news).getVisibility() == View.VISIBLE);
		assertEquals("郑伟请求添加您为好友", text(m, R.id.txt_sys_content));
		assertEquals("李小梅", row(lv, 2, R.id.txt_name));
		assertEquals("好的，继续按时服药，两周后复诊。", row(lv, 2, R.id.txt_content));
		assertEquals("陈小红", row(lv, 4, R.id.txt_name));

		// Opening a contact passes its id and name as the sendid and name extras.
		lv.performItemClick(null, 2, 2);
		Intent chat = next(m);
		assertEquals(XiaoXiAct.class.getName(), chat.getComponent().getClassName());
		assertEquals("203", chat.getStringExtra("sendid"));
		assertEquals("李小梅", chat.getStringExtra("name"));
		click(m, R.id.txt_meet);
		assertEquals(MeetActivity.class.getName(), next(m).getComponent().getClassName());
		click(m, R.id.lay_sys_content);
		assertEquals(NoticeActivity.class.getName(), next(m).getComponent().getClassName());
	}

	@Test
	public void myTabShowsTheDoctorAndOpensEachEntry() throws Exception {
		MainActivity m = main("1");
		click(m, R.id.btn_wode);
		// The my tab shows 102's name, the age with 岁, and the certified label.
		settle(() -> "王明".equals(text(m, R.id.txt_name)));
		assertEquals("38岁", text(m, R.id.txt_age));
		assertEquals("已认证", text(m, R.id.txt_renzhen));
		int[] entries = { R.id.lin_my_center, R.id.lin_wodeyuyue, R.id.lin_wodeyisheng, R.id.lin_wodeqianbao,
				R.id.lin_wenzhang, R.id.lin_woderizhi, R.id.lin_shezhi, R.id.lin_zhinengdaozhen };
		Class<?>[] screens = { MyInfoAct.class, OrderMainTab.class, MyCenterDoctorAct.class, MyWalletAct.class,
				MyWenZhang.class, MyCenterRizhiAct.class, MySettingsAct.class, WebViewInfoActivity.class };
		// Each entry opens its own screen, in the order of the two arrays.
		for (int i = 0; i < entries.length; i++) {
			click(m, entries[i]);
			assertEquals(screens[i].getName(), next(m).getComponent().getClassName());
		}
		// With no user type, the appointments entry opens nothing.
		UserManager.getInstance().getUserInfo().setType(null);
		click(m, R.id.lin_wodeyuyue);
		assertEquals(null, shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void anExpertsOrdersAreTheExpertOnesAndHeHasNoDoctorsEntry() throws Exception {
		// Signs in as the expert before the screen is built, so the my tab reads that profile.
		session("13800000002");
		MainActivity m = main("1");
		click(m, R.id.btn_wode);
		settle(() -> "李静".equals(text(m, R.id.txt_name)));
		// An expert has no doctors entry, and the appointments entry opens the expert order tabs
		// with value "1".
		assertEquals(View.GONE, m.findViewById(R.id.lin_wodeyisheng).getVisibility());
		click(m, R.id.lin_wodeyuyue);
		Intent orders = next(m);
		assertEquals(OrderZjMainTab.class.getName(), orders.getComponent().getClassName());
		assertEquals("1", orders.getStringExtra("value"));
	}

	@Test
	public void listsThatBecomeEmptyShowTheirEmptyStateOnAPull() throws Exception {
		MainActivity m = main("1");
		// Waits for the first patient slot to show before emptying the server's follows and
		// doctors and setting every account's status to "0".
		settle(() -> m.findViewById(R.id.lin_lin1).getVisibility() == View.VISIBLE);
		while (server.data.list("follows").size() > 0) server.data.list("follows").remove(0);
		while (server.data.list("doctors").size() > 0) server.data.list("doctors").remove(0);
		for (JsonElement e : server.data.list("accounts")) e.getAsJsonObject().addProperty("status", "0");
		pull(m, R.id.listv_home_list);
		ListView home = list(m, R.id.listv_home_list);
		// The pull brings back nothing: the no-data view shows, no rows remain, and the patient
		// slot hides.
		settle(() -> m.findViewById(R.id.lin_no).getVisibility() == View.VISIBLE && rows(home) == 0);
		assertEquals(View.GONE, m.findViewById(R.id.lin_lin1).getVisibility());
		// The ListView's own count must match its adapter's after the rows are gone.
		assertEquals(home.getAdapter().getCount(), home.getCount());

		click(m, R.id.btn_xiaoxi);
		ListView lv = list(m, R.id.lv_content);
		settle(() -> rows(lv) == 3 && m.findViewById(R.id.txt_meet_news).getVisibility() == View.VISIBLE
				&& m.findViewById(R.id.txt_news).getVisibility() == View.VISIBLE);
		// Only type "3" messages are kept. The pull then hides both markers but keeps the three
		// contacts and shows no toast.
		for (Iterator<JsonElement> it = server.data.list("messages").iterator(); it.hasNext();) {
			if (!"3".equals(it.next().getAsJsonObject().get("type").getAsString())) it.remove();
		}
		pull(m, R.id.lv_content);
		settle(() -> m.findViewById(R.id.txt_meet_news).getVisibility() == View.INVISIBLE
				&& m.findViewById(R.id.txt_news).getVisibility() == View.INVISIBLE);
		assertEquals(3, rows(lv));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		while (server.data.list("messages").size() > 0) server.data.list("messages").remove(0);
		// With no messages left at all, the pull empties the contacts.
		pull(m, R.id.lv_content);
		settle(() -> rows(lv) == 0);
		assertEquals(lv.getAdapter().getCount(), lv.getCount());

		click(m, R.id.btn_zixun);
		ListView news = list(m, R.id.listv_news_list);
		settle(() -> rows(news) == 5);
		while (server.data.list("news").size() > 0) server.data.list("news").remove(0);
		// The same check on news: with no articles left, the pull leaves no rows.
		pull(m, R.id.listv_news_list);
		settle(() -> rows(news) == 0);
		assertEquals(news.getAdapter().getCount(), news.getCount());
	}

	@Test
	public void aStaleSessionToastsTheServersMessageOnEachTab() throws Exception {
		// The session hash is replaced before the screen starts, so its requests are refused with
		// the session-expired message.
		UserManager.getInstance().getUserInfo().setHash("stale");
		MainActivity m = main("1");
		toast("登录已失效，请重新登录");
		ShadowToast.reset();
		pull(m, R.id.listv_home_list);
		// The pull ends with a toast and the list no longer refreshing.
		settle(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(((PullToRefreshListView) m.findViewById(R.id.listv_home_list)).isRefreshing());
		// Each other tab toasts the same refusal on its first load.
		for (int b : new int[] { R.id.btn_zixun, R.id.btn_xiaoxi, R.id.btn_wode }) {
			ShadowToast.reset();
			click(m, b);
			toast("登录已失效，请重新登录");
		}
		// The answer to a screen that is gone shows nothing.
		click(m, R.id.btn_zhaoyisheng);
		settle(() -> true);
		((FragmentHome) tab(m)).onLastItemVisible();
		// The home tab has asked for another page and is then destroyed. After answered(), no
		// toast may have appeared.
		opened.remove(0).pause().stop().destroy();
		ShadowToast.reset();
		answered();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	/** One headline is stored twice: its banner keeps the page shown, and the banner stops with the screen. */
	@Test
	public void oneHeadlineKeepsTheBannerPageShownAndStopsWithTheScreen() throws Exception {
		// Only news 4001 is kept, and the headline list then holds 2 entries.
		for (Iterator<JsonElement> it = server.data.list("news").iterator(); it.hasNext();) {
			if (it.next().getAsJsonObject().get("id").getAsInt() != 4001) it.remove();
		}
		MainActivity m = main("1");
		click(m, R.id.btn_zixun);
		settle(() -> TopNewsManager.getInstance().getNew().size() == 2);
		ViewPager pager = (ViewPager) m.findViewById(R.id.viewpager);
		for (int i = 0; i < 3; i++) {
			int page = pager.getCurrentItem();
			settle(() -> pager.getCurrentItem() == page + 1);
			// Each banner step looks up a page view by the id (page + 1) % 2, so the page ids
			// alternate between 0 and 1.
			assertTrue(pager.findViewById((page + 1) % 2) != null);
		}
		ListView lv = list(m, R.id.listv_news_list);
		long t = SystemClock.uptimeMillis();
		// While a finger is on the banner the news list is disabled. A cancel enables it again,
		// and the banner keeps turning.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(lv.isEnabled());
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		assertTrue(lv.isEnabled());
		int page = pager.getCurrentItem();
		settle(() -> pager.getCurrentItem() == page + 1);

		opened.remove(0).pause().stop().destroy();
		// Seven seconds of looper time after the destroy leave the pager on the page where it
		// stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(page + 1, pager.getCurrentItem());

		// A screen made again gets the headline after its news.
		ClinicServer.Route headlines = route("/api/news/list_news_ad");
		CountDownLatch newsShown = new CountDownLatch(1);
		// The headline route waits up to 10 s for the latch, then answers as before. If the latch
		// is not released in that time, it returns null.
		server.route("/api/news/list_news_ad", r -> newsShown.await(10, TimeUnit.SECONDS) ? headlines.handle(r) : null);
		NewsManager.getInstance().removeNews();
		MainActivity again = main("1");
		click(again, R.id.btn_zixun);
		// The single news item shows first. Only then is the headline answer released, after which
		// the banner's point_group gains children.
		settle(() -> NewsManager.getInstance().getNew().size() == 1);
		newsShown.countDown();
		settle(() -> ((ViewGroup) again.findViewById(R.id.point_group)).getChildCount() > 0);
		assertEquals(2, TopNewsManager.getInstance().getNew().size());
	}
}
