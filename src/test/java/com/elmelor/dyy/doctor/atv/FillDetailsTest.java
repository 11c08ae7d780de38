/*
 * Fills in the details screen for the seed doctor whose user_type is "0", uploading photos through
 * the file chooser and checking what the server stores. upload() answers the chooser with a small
 * PNG written to a temp file, then waits for the success toast; sex() picks an item from the
 * gender dialog. Submitting sends the user to login, after which the stored account is compared
 * field by field. Listsick is called directly, once with a signed-in hash and once with an unknown
 * one.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.SickEntity;
import com.elmelor.dyy.doctor.http.daoimpl.Listsick;
import com.example.imagedemo.ImagePagerActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Filling in the details: TianxieXinxiAct (photos by HttpUtils, Commit, Tianxie) and Listsick. */
public class FillDetailsTest extends AccountSteps {
	/** The seed's doctor whose details are still to be filled (user_type "0"). */
	private static final String PHONE = "13800000000";

	/**
	 * Signs the account in before the screen is built, since the screen works on the stored
	 * session.
	 */
	private TianxieXinxiAct open() throws Exception {
		session(PHONE);
		return Robolectric.buildActivity(TianxieXinxiAct.class).setup().get();
	}

	/** Picks a photo for the tile as the file chooser would, and waits for its upload. */
	private void upload(TianxieXinxiAct act, int tile) throws Exception {
		// Clears earlier toasts, so the wait below sees only this upload's success.
		ShadowToast.reset();
		click(act, tile);
		Intent chooser = shadowOf(act).getNextStartedActivityForResult().intent;
		// Also takes the next plain started intent off the queue, so that a later
		// getNextStartedActivity() reads what the screen starts after this.
		shadowOf(act).getNextStartedActivity();
		File photo = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 4 by 4 bitmap compressed to PNG is enough to make a real image file.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		toast("上传成功");
	}

	@Test
	public void aShortFileAddressUploadsAndAFileWithoutAPathIsIgnored() throws Exception {
		TianxieXinxiAct act = open();
		click(act, R.id.img_a);
		Intent chooser = shadowOf(act).getNextStartedActivityForResult().intent;
		// A downloads content URI gives no file path, so nothing is uploaded: no dialog stays open
		// and the delete badge img_a1 stays hidden.
		shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/12")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, act.findViewById(R.id.img_a1).getVisibility());

		// nanoTime % 100 keeps the name to at most two digits, which gives a short path directly
		// under /tmp.
		File photo = new File("/tmp/" + System.nanoTime() % 100 + ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		click(act, R.id.img_a);
		chooser = shadowOf(act).getNextStartedActivityForResult().intent;
		shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		toast("上传成功");
		photo.delete();
	}

	private void sex(TianxieXinxiAct act, int item) {
		click(act, R.id.lin_sex);
		// Item 0 is the choice that the final check expects stored as gender "1".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void fillDetailsUploadsPhotosSavesThemThenLogin() throws Exception {
		TianxieXinxiAct act = open();
		type(act, R.id.edit_truename, "张三");
		sex(act, 0);
		click(act, R.id.lin_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so 1980, 2, 5 is stored as the birthday 1980-3-5.
		date.updateDate(1980, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		type(act, R.id.edit_hospital, "市第一人民医院");
		type(act, R.id.edit_major, "内科");
		type(act, R.id.edit_title, "主治医师");
		upload(act, R.id.img_a);
		upload(act, R.id.img_b);
		// With both photos uploaded, tapping the first tile opens ImagePagerActivity with the two
		// image URLs instead of the chooser.
		click(act, R.id.img_a);
		Intent viewer = shadowOf(act).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
		ImagePagerActivity pages = Robolectric.buildActivity(ImagePagerActivity.class, viewer).setup().get();
		assertEquals(2, ((ViewPager) pages.findViewById(R.id.pager)).getAdapter().getCount());
		click(act, R.id.btn_commit_information);
		assertEquals(loginActivity.class.getName(), next(act));
		assertEquals("提交成功，请登陆", ShadowToast.getTextOfLatestToast());
		JsonObject a = server.data.find("accounts", "mobile_phone", PHONE);
		// Name, gender, birthday, hospital, major and title must be stored as entered, and
		// user_type must now be "1", all joined with spaces.
		assertEquals("张三 1 1980-3-5 市第一人民医院 内科 主治医师 1", String.join(" ", a.get("true_name").getAsString(),
				a.get("gender").getAsString(), a.get("birthday").getAsString(), a.get("hospital").getAsString(),
				a.get("major").getAsString(), a.get("title").getAsString(), a.get("user_type").getAsString()));
		// The second URL the viewer got must equal the second stored pic_urls entry.
		assertEquals(viewer.getStringArrayListExtra("image_urls").get(1), a.get("pic_urls").getAsJsonArray().get(1).getAsString());
	}

	@Test
	public void fillDetailsAsksForNameSexAndBothPhotos() throws Exception {
		TianxieXinxiAct act = open();
		// The required fields are checked in order: name, then sex, then the identity card photo,
		// then the practising certificate photo.
		click(act, R.id.btn_commit_information);
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(act, R.id.edit_truename, "张三");
		click(act, R.id.btn_commit_information);
		assertEquals("请输入性别", ShadowToast.getTextOfLatestToast());
		sex(act, 1);
		click(act, R.id.btn_commit_information);
		assertEquals("请上传上传身份证", ShadowToast.getTextOfLatestToast());
		upload(act, R.id.img_a);
		click(act, R.id.btn_commit_information);
		assertEquals("请上传上传医师职业注册证", ShadowToast.getTextOfLatestToast());
		// Tapping the badge removes the first photo, so the identity card prompt comes back.
		click(act, R.id.img_a1);
		assertEquals(View.GONE, act.findViewById(R.id.img_a1).getVisibility());
		click(act, R.id.btn_commit_information);
		assertEquals("请上传上传身份证", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The answer's obj is cast unchecked to a list of SickEntity.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void listsickGivesTheMedicalHistoriesToASignedInDoctor() throws Exception {
		Answer a = new Answer();
		new Listsick(a, activity()).sendLogin(signIn(PHONE));
		List<SickEntity> list = (List<SickEntity>) a.await().obj;
		// Every seeded sick record is returned, and the first is named 高血压.
		assertEquals(server.data.list("sicks").size(), list.size());
		assertEquals("高血压", list.get(0).getName());
		Answer refused = new Answer();
		// An unknown hash gets the session-expired error in err.
		new Listsick(refused, activity()).sendLogin("no-such-hash");
		assertEquals("登录已失效，请重新登录", refused.await().err);
	}
}
