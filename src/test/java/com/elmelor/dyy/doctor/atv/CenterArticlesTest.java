/*
 * Tests the doctor's article list against ClinicServer's seeded articles: paging on reaching the
 * last row, deleting through the row's button and a confirm dialog, adding through the add screen,
 * and opening an article's web page. MyWZManager's shared list is what the screen fills, so the
 * tests read the row count and titles from it.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.manager.MyWZManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My articles: MyWenZhang lists them page by page, deletes one, adds one (AddWZAct) and opens one (WenzhangDedialAct). */
public class CenterArticlesTest extends CenterSteps {

	/**
	 * Clears the manager's stored articles, so the row count reflects only what this test's screen
	 * loads.
	 */
	@Before
	public void signIn() throws Exception {
		session("13800000001");
		MyWZManager.getInstance().removeADDoctor();
	}

	private static ListView list(MyWenZhang a) {
		// The pull-to-refresh wrapper holds the real ListView, whose row 0 is the refresh header.
		return ((PullToRefreshListView) a.findViewById(R.id.list_my_wz)).getRefreshableView();
	}

	private static int rows() {
		return MyWZManager.getInstance().getADDoctor().size();
	}

	@Test
	public void listsPagesAndOpensAnArticle() throws Exception {
		MyWenZhang a = Robolectric.buildActivity(MyWenZhang.class).setup().get();
		// Reaching the last row before the first page arrives sends no second request, so the
		// count goes to the first page's 7 rows and not beyond.
		a.onLastItemVisible(); // the last row shows while the first page is on its way: no second request
		waitFor(() -> rows() == 7);
		assertEquals("儿童发烧的家庭护理", MyWZManager.getInstance().getADDoctor().get(0).getTitle());
		a.onLastItemVisible();
		// The second page adds the last 2 of 9 articles.
		waitFor(() -> rows() == 9);
		a.onLastItemVisible();
		// A third request finds no more rows: the loading footer hides and the count stays at 9.
		waitFor(() -> a.findViewById(R.id.lay_loading).getVisibility() == View.GONE);
		assertEquals(9, rows());

		// the pull-to-refresh header is row 0, so the first article is row 1
		list(a).performItemClick(null, 1, 1);
		Intent detail = next(a);
		WenzhangDedialAct d = Robolectric.buildActivity(WenzhangDedialAct.class, detail).setup().get();
		// The first listed article is 1009, and the detail screen loads its page URL into the web
		// view.
		assertEquals("https://clinic.example/article/1009.html",
				shadowOf((WebView) d.findViewById(R.id.web_ad_urlpre)).getLastLoadedUrl());
	}

	@Test
	public void deletesAnArticle() throws Exception {
		MyWenZhang a = Robolectric.buildActivity(MyWenZhang.class).setup().get();
		waitFor(() -> rows() == 7);
		ListView lv = list(a);
		// The adapter position 1 is the first article because the header takes position 0; its
		// delete button opens the confirm dialog.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.lin_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除成功");
		assertNull(server.data.find("articles", "id", "1009"));
		// After the delete the list reloads: 8 articles remain, the first page again holds 7, and
		// the next article is now on top.
		waitFor(() -> rows() == 7 && MyWZManager.getInstance().getADDoctor().get(0).getTitle().equals("体检报告怎么看"));
	}

	@Test
	public void addsAnArticleThatShowsOnReturn() throws Exception {
		ActivityController<MyWenZhang> c = Robolectric.buildActivity(MyWenZhang.class).setup();
		waitFor(() -> rows() == 7);
		click(c.get(), R.id.txt_tou2);
		AddWZAct add = Robolectric.buildActivity(AddWZAct.class, next(c.get())).setup().get();
		// A title of spaces only is treated as empty.
		type(add, R.id.editxt_title, "  ");
		type(add, R.id.editxt_content, "正文");
		click(add, R.id.txt_tou2);
		toast("标题不能为空");
		type(add, R.id.editxt_title, "春季过敏");
		type(add, R.id.editxt_content, "");
		click(add, R.id.txt_tou2);
		toast("内容不能为空");
		type(add, R.id.editxt_content, "花粉过敏的预防。");
		click(add, R.id.txt_tou2);
		toast("发表成功");
		// A successful post closes the add screen.
		assertEquals(true, add.isFinishing());
		// Pausing and resuming the list screen makes it reload, and the new article shows first.
		c.pause().resume();
		waitFor(() -> rows() > 0 && MyWZManager.getInstance().getADDoctor().get(0).getTitle().equals("春季过敏"));
	}
}
