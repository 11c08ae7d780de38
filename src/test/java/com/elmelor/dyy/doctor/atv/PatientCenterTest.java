/*
 * Checks a patient's page in MYDoctorCenterAct and the screens it opens: medical histories, logs
 * and chat. The page reads its patient from extras whose keys end in 3, while the history and log
 * screens take sendid and truename, built by the patient helper. The history and log lists share
 * the list_my_rizi id and are read through the refreshable view of the pull-to-refresh wrapper.
 * Follow state and log deletion are checked both on screen and in the server's data.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.manager.MyBingLiManager;
import com.elmelor.dyy.doctor.manager.MyRiziManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A patient's page (MYDoctorCenterAct) and what it opens: medical histories (BingrenBingLiAct) and logs (BingrenRizhiAct). */
public class PatientCenterTest extends DoctorSteps {

	static Intent patient(String id, String name) {
		// BingrenBingLiAct and BingrenRizhiAct build their titles from truename and their requests
		// from sendid.
		return new Intent().putExtra("sendid", id).putExtra("truename", name);
	}

	static ListView rows(android.app.Activity a) {
		// Both the history screen and the log screen use this id for their lists.
		return ((PullToRefreshListView) a.findViewById(R.id.list_my_rizi)).getRefreshableView();
	}

	@Test
	public void showsAPatientFollowsAndOpensHistoriesLogsAndChat() throws Exception {
		// An empty avatar is passed on purpose; the name and address are shown straight from these
		// extras.
		Intent i = new Intent().putExtra("id3", "201").putExtra("truename3", "陈小红").putExtra("avatar3", "")
				.putExtra("title3", "北京市朝阳区");
		MYDoctorCenterAct a = Robolectric.buildActivity(MYDoctorCenterAct.class, i).setup().get();
		assertEquals("陈小红", text(a, R.id.txt_name));
		assertEquals("北京市朝阳区", text(a, R.id.txt_address));

		click(a, R.id.txt_tou2);
		// Each tap toggles the follow: the label flips and follows() confirms the server relation,
		// first present and then gone.
		settle(() -> "取消关注".equals(text(a, R.id.txt_tou2)));
		assertTrue(follows("102", "201"));
		click(a, R.id.txt_tou2);
		settle(() -> "关注".equals(text(a, R.id.txt_tou2)));
		assertFalse(follows("102", "201"));

		click(a, R.id.lin_bingli);
		Intent bingli = next(a);
		assertEquals(BingrenBingLiAct.class.getName(), bingli.getComponent().getClassName());
		// The patient's id is forwarded under sendid, matching the keys that the patient helper
		// uses.
		assertEquals("201", bingli.getStringExtra("sendid"));
		click(a, R.id.lin_rizhi);
		assertEquals(BingrenRizhiAct.class.getName(), next(a).getComponent().getClassName());
		click(a, R.id.txt_msg);
		Intent chat = next(a);
		assertEquals(XiaoXiAct.class.getName(), chat.getComponent().getClassName());
		assertEquals("陈小红", chat.getStringExtra("name"));
	}

	@Test
	public void listsAPatientsMedicalHistoriesAndOpensOne() throws Exception {
		BingrenBingLiAct a = Robolectric.buildActivity(BingrenBingLiAct.class, patient("201", "陈小红")).setup().get();
		assertEquals("陈小红的病历", text(a, R.id.txt_tou));
		settle(() -> MyBingLiManager.getInstance().getADDoctor().size() == 2);
		View row = rows(a).getAdapter().getView(1, null, rows(a));
		assertEquals("高血压复诊", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
		// The click handler passes position minus one: clicking position 2 opens the history at
		// position 1, and in the log test, clicking 1 opens position 0.
		rows(a).performItemClick(null, 2, 2);
		Intent detail = next(a);
		assertEquals(BingLiDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("position", -1));
	}

	@Test
	public void aPatientWithoutHistoriesShowsNoData() throws Exception {
		BingrenBingLiAct a = Robolectric.buildActivity(BingrenBingLiAct.class, patient("203", "李小梅")).setup().get();
		// This patient has no histories, so the no-data message replaces the hidden list.
		settle(() -> "没有相关数据".equals(text(a, R.id.txt_loading)));
		assertEquals(View.GONE, a.findViewById(R.id.list_my_rizi).getVisibility());
	}

	@Test
	public void listsReadsAddsAndDeletesLogs() throws Exception {
		BingrenRizhiAct a = Robolectric.buildActivity(BingrenRizhiAct.class, patient("201", "陈小红")).setup().get();
		assertEquals("陈小红的日志", text(a, R.id.txt_tou));
		settle(() -> MyRiziManager.getInstance().getADDoctor().size() == 2);
		rows(a).performItemClick(null, 1, 1);
		Intent read = next(a);
		assertEquals(RiziDetailAct.class.getName(), read.getComponent().getClassName());
		assertEquals(0, read.getIntExtra("position", -1));
		click(a, R.id.txt_tou2);
		assertEquals(ZengjiaRiziAct.class.getName(), next(a).getComponent().getClassName());

		// The first log's id is read before the delete so the server check can look it up
		// afterwards.
		String first = MyRiziManager.getInstance().getADDoctor().get(0).getId();
		// A long click on position 1 asks for confirmation; pressing the positive button deletes
		// the first log, so the server record disappears and the list goes from 2 to 1.
		rows(a).getOnItemLongClickListener().onItemLongClick(rows(a), null, 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.data.find("user_logs", "id", first));
		settle(() -> MyRiziManager.getInstance().getADDoctor().size() == 1);
	}
}
