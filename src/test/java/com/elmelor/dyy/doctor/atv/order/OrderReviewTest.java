/*
 * Walks the doctor's review screens for pending orders. It covers approving with an opinion and
 * one uploaded photo, ignoring a picked file that is not a readable local image, and declining
 * with a reason. Each flow starts the approve or decline screen from the intent the detail
 * screen's button started. It then checks the toasts, the order's status and remarks in the
 * server's data, and the screen the flow lands on. Approving order 601 sets status 3, and
 * declining order 602 sets status 1.
 */
package com.elmelor.dyy.doctor.atv.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.elmelor.dyy.doctor.R;
import com.google.gson.JsonArray;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doctor's review of an order: approve with the opinion and an uploaded photo, decline with the reason. */
public class OrderReviewTest extends OrderSteps {

	@Before
	public void signIn() throws Exception {
		session("13800000001");
	}

	@Test
	public void approveUploadsAPhotoAndSubmitsToTheExpert() throws Exception {
		Robolectric.buildActivity(OrderMainTab.class, new Intent().putExtra("value", "1")).setup();
		OrderWaitShDetailActivity detail = open(OrderWaitShDetailActivity.class, "601");
		click(detail, R.id.btn_sure);
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals("601", next.getStringExtra("orderId"));
		OrderWaitShDetailApproveActivity a = Robolectric.buildActivity(OrderWaitShDetailApproveActivity.class, next).setup().get();

		// Submitting without an opinion is refused with a toast.
		click(a, R.id.btn_sure);
		toast("请输入意见");
		click(a, R.id.img_d_1);
		// The photo slot starts a picker for a result, and the test answers that request with a
		// real file written to the cache directory.
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		File photo = new File(a.getCacheDir(), "picked-photo-of-the-ecg.png");
		FileOutputStream out = new FileOutputStream(photo);
		// A real 40x30 PNG is written so that decoding succeeds and the upload goes ahead.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		toast("上传成功");
		// After the upload, slot 2 appears and slot 1 no longer takes taps.
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_d_2).getVisibility());
		assertTrue(!a.findViewById(R.id.img_d_1).isClickable());

		type(a, R.id.edt_description, "心电图提示ST段改变，请专家会诊。");
		click(a, R.id.btn_sure);
		toast("审核通过，已提交专家");
		assertEquals("3", status("601"));
		assertEquals("心电图提示ST段改变，请专家会诊。", order("601").get("doctor_remark").getAsString());
		JsonArray pics = order("601").getAsJsonArray("doctor_medical_history_urls");
		assertEquals(1, pics.size());
		// The stored photo address lies under the server's files path, showing that the submit
		// saved the uploaded photo with the remark.
		assertTrue(pics.get(0).getAsString().startsWith(server.url() + "/files/"));
		Intent tab = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderMainTab.class.getName(), tab.getComponent().getClassName());
		// Approval reopens the tabs on value 2 and finishes the approve screen. The submitted list
		// then holds 4 orders with 601 first.
		assertEquals("2", tab.getStringExtra("value"));
		assertTrue(a.isFinishing());
		OrderWaitTjActivity submitted = Robolectric.buildActivity(OrderWaitTjActivity.class).setup().get();
		waitFor(() -> submitted.getOrderEntities().size() == 4);
		assertEquals("601", submitted.getOrderEntities().get(0).getId());
	}

	@Test
	public void aPickedDownloadOrNonImageFileIsIgnored() throws Exception {
		// Makes Robolectric's bitmap decoding fail on data that is not an image, so the text file
		// is not treated as a picture.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		OrderWaitShDetailApproveActivity a = Robolectric.buildActivity(OrderWaitShDetailApproveActivity.class, new Intent().putExtra("orderId", "601")).setup().get();
		File notes = new File(a.getCacheDir(), "notes.txt");
		FileOutputStream out = new FileOutputStream(notes);
		out.write("血压记录".getBytes("UTF-8"));
		out.close();
		// A downloads-provider document and a plain text file are picked in turn. Neither may
		// leave a dialog showing or stop the slot from taking taps.
		for (Uri picked : new Uri[] { Uri.parse("content://com.android.providers.downloads.documents/document/42"), Uri.fromFile(notes) }) {
			click(a, R.id.img_d_1);
			Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
			shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
			assertTrue(!ShadowDialog.getLatestDialog().isShowing());
			assertTrue(a.findViewById(R.id.img_d_1).isClickable());
		}
	}

	@Test
	public void declineNeedsAReasonAndSendsTheOrderBack() throws Exception {
		OrderWaitShDetailActivity detail = open(OrderWaitShDetailActivity.class, "602");
		click(detail, R.id.btn_canle);
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(OrderWaitShDetailUnApproveActivity.class.getName(), next.getComponent().getClassName());
		OrderWaitShDetailUnApproveActivity a = Robolectric.buildActivity(OrderWaitShDetailUnApproveActivity.class, next).setup().get();
		// The decline screen hides the photo area.
		assertEquals(View.GONE, a.findViewById(R.id.lay_img_1).getVisibility());

		// A reason made only of spaces is refused like an empty one.
		type(a, R.id.edt_description, "   ");
		click(a, R.id.btn_sure);
		toast("请输入拒绝理由");
		type(a, R.id.edt_description, "请先到门诊面诊。");
		click(a, R.id.btn_sure);
		toast("已拒绝该申请");
		assertEquals("1", status("602"));
		assertEquals("请先到门诊面诊。", order("602").get("doctor_remark").getAsString());
		// Declining finishes both the decline screen and the detail screen behind it.
		assertTrue(a.isFinishing() && detail.isFinishing());

		// Reuses the same intent after the order has already changed. The server refuses the
		// second decline, and the screen stays open.
		OrderWaitShDetailUnApproveActivity again = Robolectric.buildActivity(OrderWaitShDetailUnApproveActivity.class, next).setup().get();
		type(again, R.id.edt_description, "重复提交");
		click(again, R.id.btn_sure);
		toast("订单状态已改变，请刷新");
		assertTrue(!again.isFinishing());
	}
}
