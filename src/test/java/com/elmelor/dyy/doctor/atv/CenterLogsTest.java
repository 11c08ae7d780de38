/*
 * Tests the doctor's own logs against ClinicServer's seed data: listing, adding through
 * ZengjiaRiziAct, opening one in RiziDetailAct, and deleting by long press. MyRiziManager's shared
 * list is what the screen fills, so firstTitle reads the newest entry from it.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.manager.MyRiziManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My logs: MyCenterRizhiAct lists the doctor's own logs, deletes one, adds one (ZengjiaRiziAct) and opens one (RiziDetailAct). */
public class CenterLogsTest extends CenterSteps {

	@Before
	public void signIn() throws Exception {
		session("13800000001");
	}

	private static String firstTitle() {
		// An empty list gives null, so the waits below keep polling instead of failing on get(0).
		return MyRiziManager.getInstance().getADDoctor().isEmpty() ? null
				: MyRiziManager.getInstance().getADDoctor().get(0).getTitle();
	}

	private static ListView list(MyCenterRizhiAct a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list_my_rizi)).getRefreshableView();
	}

	@Test
	public void listsAddsAndOpensLogs() throws Exception {
		ActivityController<MyCenterRizhiAct> c = Robolectric.buildActivity(MyCenterRizhiAct.class).setup();
		MyCenterRizhiAct a = c.get();
		waitFor(() -> "随访".equals(firstTitle()));
		assertEquals(3, MyRiziManager.getInstance().getADDoctor().size());
		TextView time = (TextView) list(a).getAdapter().getView(1, null, list(a)).findViewById(R.id.txt_time);
		// The time column must show minutes and no seconds, in the yyyy-MM-dd HH:mm form.
		assertTrue(time.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		click(a, R.id.txt_tou2);
		ZengjiaRiziAct add = Robolectric.buildActivity(ZengjiaRiziAct.class, next(a)).setup().get();
		type(add, R.id.editxt_title, "夜班");
		type(add, R.id.editxt_context, "夜班收治两位急诊患者。");
		click(add, R.id.txt_tou2);
		toast("提交成功");
		// Pausing and resuming reloads the list, so the new log shows on top and the count goes
		// from 3 to 4.
		c.pause().resume();
		waitFor(() -> "夜班".equals(firstTitle()));
		assertEquals(4, MyRiziManager.getInstance().getADDoctor().size());

		// Row 1 is the newest log (row 0 is the refresh header), so the detail screen shows the
		// text just added.
		list(a).performItemClick(null, 1, 1);
		RiziDetailAct d = Robolectric.buildActivity(RiziDetailAct.class, next(a)).setup().get();
		assertEquals("夜班收治两位急诊患者。", text(d, R.id.txt_context));
	}

	@Test
	public void deletesALogOnLongPress() throws Exception {
		MyCenterRizhiAct a = Robolectric.buildActivity(MyCenterRizhiAct.class).setup().get();
		waitFor(() -> "随访".equals(firstTitle()));
		ListView lv = list(a);
		// The long-press listener is called directly on row 1, the newest log (1103), which opens
		// the confirm dialog.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除成功");
		assertNull(server.data.find("user_logs", "id", "1103"));
		waitFor(() -> "学术会议".equals(firstTitle()));

		// a log already gone from the server: the failed delete says so and lets the screen go
		server.data.list("user_logs").remove(server.data.find("user_logs", "id", "1102"));
		// The log at row 1 is now 1102, which was removed from the server data, so the delete
		// request fails.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("记录不存在");
		// The failed delete still closes the confirm dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
