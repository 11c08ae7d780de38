/*
 * Tests the settings screen: cache size and clearing, links to change password, about and
 * feedback, the version check with a download, and logging out. Each test signs in as 13800000001,
 * whose id on the server is 102.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.utils.SystemUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: MySettingsAct clears the cache, opens feedback, password, about, checks the version and logs out. */
public class CenterSettingsTest extends CenterSteps {

	@Before
	public void signIn() throws Exception {
		session("13800000001");
	}

	private static MySettingsAct open() {
		return Robolectric.buildActivity(MySettingsAct.class).setup().get();
	}

	@Test
	public void clearsTheCacheAndShowsItsSize() throws Exception {
		// SDPATH is the folder whose size the screen shows and clears.
		File cached = new File(SystemUtil.SDPATH, "cached.jpg");
		cached.getParentFile().mkdirs();
		// other tests' uploads leave their copies in the same folder
		for (File old : cached.getParentFile().listFiles()) old.delete();
		try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
			// 3 * 1048576 bytes is exactly 3 MB against a 1048576 divisor, so the label reads 3.0.
			f.setLength(3 * 1048576);
		}
		MySettingsAct a = open();
		assertEquals("清除缓存(3.0m)", text(a, R.id.txt_pathsize));
		click(a, R.id.rel_clearcache);
		// Advances the main looper clock by one second, so that messages posted with a delay run
		// before the label is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("清除缓存(0.0m)", text(a, R.id.txt_pathsize));
		assertFalse(cached.exists());
	}

	@Test
	public void opensFeedbackPasswordAndAbout() throws Exception {
		MySettingsAct a = open();
		click(a, R.id.rel_changepwd);
		assertEquals(ChangePWDAct.class.getName(), next(a).getComponent().getClassName());
		click(a, R.id.rel_telemedicine);
		Intent about = next(a);
		assertEquals(WebViewInfoActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("关于", about.getStringExtra("name"));

		click(a, R.id.rel_feedback);
		Activity feedback = Robolectric.buildActivity(FeedBackAct.class, next(a)).setup().get();
		type(feedback, R.id.edit_feedback, "希望增加夜间模式");
		click(feedback, R.id.btn_commit);
		toast("提交成功，感谢您的反馈");
		JsonObject stored = server.data.list("feedbacks").get(0).getAsJsonObject();
		assertEquals("希望增加夜间模式", stored.get("content").getAsString());
		// The feedback is stored with the signed-in doctor's id.
		assertEquals("102", stored.get("user_id").getAsString());
	}

	@Test
	public void downloadsANewerVersion() throws Exception {
		// With storage reported as mounted the screen goes on to download rather than stopping
		// there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MySettingsAct a = open();
		click(a, R.id.rel_update);
		// The update prompt is the app's own dialog, so the wait is for its btn_pos view and not
		// for a platform dialog button.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		// the stand-in's package is no real APK of this app: it is downloaded, fails the check and is deleted
		toast("下载文件失败");
		// The progress maximum is the body length, "package of version 2", which is 20 bytes.
		assertEquals("package of version 2".length(), MySettingsAct.pd.getMax());
		assertFalse(new File(SystemUtil.SDPATH + "/dingxin_2.apk").exists());
	}

	@Test
	public void saysLatestWhenNoNewerVersion() throws Exception {
		// With the server's newest version set to 1, there is nothing newer to offer.
		server.data.list("versions").get(0).getAsJsonObject().addProperty("version_num", 1);
		MySettingsAct a = open();
		click(a, R.id.rel_update);
		toast("当前是最新版本");

		// With no version entry at all, the screen gives the same toast.
		server.data.list("versions").remove(0);
		org.robolectric.shadows.ShadowToast.reset();
		click(a, R.id.rel_update);
		toast("当前是最新版本");
	}

	@Test
	public void logsOutThroughTheExitDialog() throws Exception {
		// The main screen is built first, so the test can check that logging out finishes it too.
		org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		MySettingsAct a = open();
		click(a, R.id.tv_logout);
		android.app.Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.tv_exit).performClick();
		assertEquals(loginActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertTrue(a.isFinishing());
		assertFalse(exit.isShowing());
		// Destroys the main screen so that it does not stay alive after the test.
		c.pause().stop().destroy();
	}
}
