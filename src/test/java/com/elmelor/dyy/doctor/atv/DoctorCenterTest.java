/*
 * Opens another doctor's page with the extras the home screen sends. It checks the schedule
 * markers, the follow toggle and the article list against the server's follows and articles, and
 * checks the result the expert picker hands back. open() with two arguments passes "no" as the
 * follow flag, and settle() waits for the answers that fill the page.
 */
package com.elmelor.dyy.doctor.atv;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.manager.MyWZManager;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another doctor's page (ADDoctorCenterAct): info, schedule, articles, follow and unfollow; and the experts (ZhuanjiaListAct). */
public class DoctorCenterTest extends DoctorSteps {

	/** Opens a doctor's page with the extras FragmentHome sends. */
	static ADDoctorCenterAct open(String id, String name) {
		return open(id, name, "no");
	}

	/**
	 * Hospital, major, title, avatar and skills are fixed, so only the id, the name and the follow
	 * flag vary between tests.
	 */
	static ADDoctorCenterAct open(String id, String name, String follow) {
		Intent i = new Intent().putExtra("id1", id).putExtra("truename1", name).putExtra("hospital1", "省人民医院")
				.putExtra("avatar1", "").putExtra("follow1", follow).putExtra("major1", "心血管内科")
				.putExtra("title1", "主任医师").putExtra("be_skilled_in", "");
		return Robolectric.buildActivity(ADDoctorCenterAct.class, i).setup().get();
	}

	@Test
	public void showsADoctorAndFollowsAndUnfollows() throws Exception {
		ADDoctorCenterAct a = open("103", "李静");
		assertEquals("李静", text(a, R.id.txt_name));
		// For 103, the schedule shows the first morning slot and the third afternoon slot and
		// hides the second morning slot.
		settle(() -> a.findViewById(R.id.img_am_1).getVisibility() == View.VISIBLE
				&& MyWZManager.getInstance().getADDoctor().size() > 0);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.img_am_2).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_pm_3).getVisibility());

		assertEquals("关注", text(a, R.id.txt_tou2));
		// Each tap flips the label and adds or removes the 102 to 103 row in follows.
		click(a, R.id.txt_tou2);
		settle(() -> "取消关注".equals(text(a, R.id.txt_tou2)));
		assertEquals("关注成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(follows("102", "103"));
		click(a, R.id.txt_tou2);
		settle(() -> "关注".equals(text(a, R.id.txt_tou2)));
		assertEquals("取消关注成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(follows("102", "103"));

		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_wz)).getRefreshableView();
		// Position 2 opens the first stored article (index 0 of MyWZManager), passing its
		// detail_url as "web".
		lv.performItemClick(null, 2, 2);
		Intent web = next(a);
		assertEquals(WenzhangAct.class.getName(), web.getComponent().getClassName());
		assertEquals(MyWZManager.getInstance().getADDoctor().get(0).getdetail_url(), web.getStringExtra("web"));
	}

	@Test
	public void followingTwiceShowsTheServersMessageAndNoArticlesShowNoData() throws Exception {
		// 301 has no articles, so the no-data view shows. Following again gets the server's
		// already-followed toast, and the label stays unchanged.
		ADDoctorCenterAct a = open("301", "张华");
		settle(() -> a.findViewById(R.id.txt_no_data).getVisibility() == View.VISIBLE);
		assertEquals("没有相关数据", text(a, R.id.txt_loading));
		click(a, R.id.txt_tou2);
		settle(() -> "已经关注过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("关注", text(a, R.id.txt_tou2));
	}

	@Test
	public void aDoctorNotFollowedOpensWithTheFollowLabel() throws Exception {
		// A follow flag of "0" opens with the same follow label as "no".
		ADDoctorCenterAct a = open("103", "李静", "0");
		assertEquals("李静", text(a, R.id.txt_name));
		assertEquals("关注", text(a, R.id.txt_tou2));
	}

	@Test
	public void listsTheExpertsAndHandsBackThePick() throws Exception {
		ZhuanjiaListAct a = Robolectric.buildActivity(ZhuanjiaListAct.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.list_zhuanjia);
		// Three experts are listed. Row 1 joins hospital and major with two spaces.
		settle(() -> lv.getAdapter().getCount() == 3);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("刘洋", ((TextView) row.findViewById(R.id.txt_name2)).getText().toString());
		assertEquals("省人民医院  消化内科", ((TextView) row.findViewById(R.id.txt_ysziliao22)).getText().toString());
		// Picking position 1 finishes the screen with result code -2 and hands back 1 as the "id"
		// extra.
		lv.performItemClick(null, 1, 1);
		assertTrue(a.isFinishing());
		assertEquals(-2, shadowOf(a).getResultCode());
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("id", -1));

		// no experts any more: the list opened again empties
		for (JsonElement e : server.data.list("doctors")) e.getAsJsonObject().addProperty("expert", "0");
		// Once every doctor's expert flag is "0", a freshly built list ends with no child rows.
		ListView again = (ListView) Robolectric.buildActivity(ZhuanjiaListAct.class).setup().get().findViewById(R.id.list_zhuanjia);
		settle(() -> again.getChildCount() == 0);
	}
}
