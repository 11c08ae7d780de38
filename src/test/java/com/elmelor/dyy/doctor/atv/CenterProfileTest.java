/*
 * Tests the profile screen and the certification screen against ClinicServer. pick answers a
 * screen's pending file chooser with a fresh PNG, which drives the avatar and certificate uploads.
 * The tests then check the server's stored account, and the screen's toasts, checkboxes and
 * images.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.http.request.HttpConnectPost;
import com.elmelor.dyy.doctor.manager.MYInfoManager;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile and certification: MyInfoAct shows, edits and saves the details and avatar; RenZhengAct uploads and sends the photos. */
public class CenterProfileTest extends CenterSteps {

	/** Answers the screen's file chooser with a picture file, as a file manager would. */
	private static void pick(Activity a) throws Exception {
		// Takes the intent the screen started for a result, so a click that opens the chooser must
		// come before each call.
		ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
		// The nanosecond stamp gives each pick its own file name, so repeated picks in one test
		// never overwrite each other.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked-" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	@Test
	public void editsAndSavesTheProfileWithANewAvatar() throws Exception {
		session("13800000001");
		MyInfoAct a = Robolectric.buildActivity(MyInfoAct.class).setup().get();
		// The seeded account 13800000001 is certified, and its morning slot 1 is on.
		assertEquals("市第一人民医院", text(a, R.id.hospital));
		assertEquals("已认证", text(a, R.id.txt_renzheng));
		assertTrue(((CheckBox) a.findViewById(R.id.ck_am_1)).isChecked());

		click(a, R.id.img_my_info);
		pick(a);
		toast("上传成功");
		type(a, R.id.hospital, "省人民医院");
		((CheckBox) a.findViewById(R.id.ck_am_1)).setChecked(false);
		((CheckBox) a.findViewById(R.id.ck_pm_7)).setChecked(true);
		click(a, R.id.txt_tou2);
		toast("提交成功");
		// ck_am_1 and ck_pm_7 end up as morning1 and afternoon7 in the stored work_schedule;
		// gender, which was not touched, keeps its value 1.
		JsonObject account = account("13800000001");
		assertEquals("省人民医院", account.get("hospital").getAsString());
		assertEquals("1", account.get("gender").getAsString());
		// The uploaded avatar is stored as a URL under the server's /files/ path.
		assertTrue(account.get("avatar_small").getAsString().startsWith(server.url() + "/files/"));
		JsonObject schedule = account.getAsJsonObject("work_schedule");
		assertEquals(0, schedule.get("morning1").getAsInt());
		assertEquals(1, schedule.get("afternoon7").getAsInt());

		click(a, R.id.lin_zige);
		assertEquals(RenZhengAct.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void failedUploadSaysSo() throws Exception {
		session("13800000001");
		MyInfoAct a = Robolectric.buildActivity(MyInfoAct.class).setup().get();
		click(a, R.id.img_my_info);
		// Set after the chooser opens, so the click worked against the real server and only the
		// upload goes to port 1, where nothing answers. The base class clears the property after
		// the test.
		System.setProperty(HttpConnectPost.SERVER, "http://127.0.0.1:1");
		pick(a);
		toast("上传失败错误信息0");
	}

	@Test
	public void aPickedDocumentWithoutAFilePathIsIgnored() throws Exception {
		session("13800000001");
		MyInfoAct a = Robolectric.buildActivity(MyInfoAct.class).setup().get();
		click(a, R.id.img_my_info);
		ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
		// A downloads-provider document Uri has no file path, so the screen starts no upload and
		// no loading dialog is left up.
		Uri download = Uri.parse("content://com.android.providers.downloads.documents/document/42");
		shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(download));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void uploadsAndSendsTheCertificatePhotos() throws Exception {
		// Account 13800000000 has no certificate photos yet, which gives the first toast and the
		// unreviewed status.
		session("13800000000");
		RenZhengAct a = Robolectric.buildActivity(RenZhengAct.class).setup().get();
		toast("尚未上传认证照片");
		assertEquals("未审核", text(a, R.id.txt_status));
		click(a, R.id.img_upload);
		pick(a);
		toast("上传成功");
		// the first photo again: it takes the place of the one before
		ShadowToast.reset();
		click(a, R.id.img_upload);
		pick(a);
		toast("上传成功");
		click(a, R.id.img_upload2);
		pick(a);
		// The second slot's image is shown once its upload has finished, which is waited for
		// before submitting.
		waitFor(() -> a.findViewById(R.id.img_show1) != null && ((ImageView) a.findViewById(R.id.img_show1)).getDrawable() instanceof BitmapDrawable);
		click(a, R.id.txt_tou2);
		toast("提交成功,请等候验证");
		assertTrue(a.isFinishing());
		// Two URLs, not three: the repeated first photo replaced the earlier one.
		assertEquals(2, account("13800000000").getAsJsonArray("pic_urls").size());
		String first = account("13800000000").getAsJsonArray("pic_urls").get(0).getAsString();
		assertTrue(first.startsWith(server.url() + "/files/"));

		// the photos on record come back through work_card_url
		RenZhengAct again = Robolectric.buildActivity(RenZhengAct.class).setup().get();
		// Opening the screen again loads the submitted photos into the first image view.
		waitFor(() -> ((ImageView) again.findViewById(R.id.img_show)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void certificationOpensWithoutAStoredProfileAndIgnoresAFileWithoutAPath() throws Exception {
		session("13800000000");
		// With the stored profile removed, the screen must still open and ask for photos.
		MYInfoManager.getInstance().removeMYDoctor();
		RenZhengAct a = Robolectric.buildActivity(RenZhengAct.class).setup().get();
		toast("尚未上传认证照片");
		click(a, R.id.img_upload);
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/12")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
