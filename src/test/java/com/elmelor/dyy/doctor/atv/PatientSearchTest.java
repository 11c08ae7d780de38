/*
 * Exercises MyCenterDoctorAct, which pages through the doctor's own patients and filters them by
 * keyword, and the two search screens, one over all patients and one over the doctor's own. The
 * list screen and the tests share MYDoctorManager's list, so sizes and names are read from it
 * rather than from the views. The tests cover paging while a page is still loading, a search that
 * disables paging, a patient-less account, reuse of a row view, and the empty keyword.
 */
package com.elmelor.dyy.doctor.atv;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.manager.MYDoctorManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The doctor's patients (MyCenterDoctorAct) and the patient searches (SousuoYishengAct, SousuoMyYishengAct). */
public class PatientSearchTest extends DoctorSteps {

	static String name(int i) {
		// Reads from the shared manager list that the activity fills, so it reflects the latest
		// page or search.
		return MYDoctorManager.getInstance().getMYDoctor().get(i).getTrue_name();
	}

	@Test
	public void pagesThroughMyPatientsSearchesAndOpensOne() throws Exception {
		MyCenterDoctorAct a = Robolectric.buildActivity(MyCenterDoctorAct.class).setup().get();
		a.onLastItemVisible(); // the last row shows while the first page is on its way: no second request
		settle(() -> MYDoctorManager.getInstance().getMYDoctor().size() == 6);
		// A second bottom reach once the first page is in asks for the next page, taking the list
		// from 6 to 7.
		a.onLastItemVisible();
		settle(() -> MYDoctorManager.getInstance().getMYDoctor().size() == 7);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.list_my_doctor)).getRefreshableView();
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("陈小红", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
		// The message icon on a row starts a chat with that patient's id under sendid.
		row.findViewById(R.id.img_sixin).performClick();
		assertEquals("201", next(a).getStringExtra("sendid"));

		type(a, R.id.edit_search_doctor2, "小");
		// Typing a keyword replaces the list with its matches instead of adding to it, leaving 2
		// entries.
		settle(() -> MYDoctorManager.getInstance().getMYDoctor().size() == 2);
		assertEquals("李小梅", name(1));
		// Position 2 opens the second match, index 1, under the id3 key that MYDoctorCenterAct
		// reads.
		lv.performItemClick(null, 2, 2);
		Intent open = next(a);
		assertEquals(MYDoctorCenterAct.class.getName(), open.getComponent().getClassName());
		assertEquals("203", open.getStringExtra("id3"));
	}

	@Test
	public void searchResultsGetNoPageOfMyPatients() throws Exception {
		MyCenterDoctorAct a = Robolectric.buildActivity(MyCenterDoctorAct.class).setup().get();
		settle(() -> MYDoctorManager.getInstance().getMYDoctor().size() == 6);
		type(a, R.id.edit_search_doctor2, "小");
		settle(() -> MYDoctorManager.getInstance().getMYDoctor().size() == 2);
		a.onLastItemVisible();
		answered();
		// While search results are shown, reaching the bottom fetches no page, so the list stays
		// at 2.
		assertEquals(2, MYDoctorManager.getInstance().getMYDoctor().size());
	}

	@Test
	public void aDoctorWithoutPatientsIsToldSo() throws Exception {
		session("13800000000");
		MyCenterDoctorAct a = Robolectric.buildActivity(MyCenterDoctorAct.class).setup().get();
		settle(() -> "还没有关注您的病人".equals(text(a, R.id.txt_loading)));
		// This account has no patients, so the loading text explains why and the list is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.list_my_doctor).getVisibility());
	}

	@Test
	public void searchesAllPatientsAndAnEmptyKeywordFindsNothing() throws Exception {
		SousuoYishengAct a = Robolectric.buildActivity(SousuoYishengAct.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.list_sousuo);
		type(a, R.id.edit_search_doctor2, "上海");
		settle(() -> lv.getAdapter().getCount() == 1);
		assertEquals("郑伟", name(0));
		lv.performItemClick(null, 0, 0);
		// Here position 0 opens the only match, with no header offset in this list.
		assertEquals("208", next(a).getStringExtra("id3"));

		// a row that showed a woman, used again for a man, shows the man's icon
		type(a, R.id.edit_search_doctor2, "北京");
		settle(() -> lv.getAdapter().getCount() == 4);
		// Row 0's view is handed back as convertView for row 1, and getCreatedFromResId tells
		// which drawable the icon ended with.
		View row = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
		assertEquals(R.drawable.man, shadowOf(((ImageView) row.findViewById(R.id.img_gender3)).getDrawable()).getCreatedFromResId());

		type(a, R.id.edit_search_doctor2, "");
		// An empty keyword shows lin_wu and leaves no items, rather than listing everyone.
		settle(() -> a.findViewById(R.id.lin_wu).getVisibility() == View.VISIBLE);
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void searchesOnlyMyPatients() throws Exception {
		SousuoMyYishengAct a = Robolectric.buildActivity(SousuoMyYishengAct.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.list_sousuo);
		type(a, R.id.edit_search_doctor2, "上海");
		// The same keyword that found one patient in the all-patients search finds none of the
		// doctor's own, so this screen shows lin_wu.
		settle(() -> a.findViewById(R.id.lin_wu).getVisibility() == View.VISIBLE);
		type(a, R.id.edit_search_doctor2, "海淀");
		settle(() -> lv.getAdapter().getCount() == 1);
		// A match hides lin_wu again, so it does not stay visible from the earlier empty result.
		assertEquals(View.GONE, a.findViewById(R.id.lin_wu).getVisibility());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("王大力", ((TextView) row.findViewById(R.id.txt_ysmzitem)).getText().toString());
	}
}
