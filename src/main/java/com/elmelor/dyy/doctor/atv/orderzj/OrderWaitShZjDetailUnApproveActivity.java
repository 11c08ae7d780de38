/*
 * Collects a reason for rejecting an order application and submits it. onCreate loads the approve
 * layout, and intiView adapts it for a rejection: it reads the order id from the launching intent
 * and the user hash from UserManager. A tap on the confirm button checks that the reason is not
 * blank, then passes it to getUnapprove. getUnapprove shows the load mask and sends the request.
 * Its callback forwards the answer as a Message to MainHandler, which clears the mask and shows
 * the outcome; on success it also ends this screen and OrderWaitShZjDetailActivity.detail.
 */
package com.elmelor.dyy.doctor.atv.orderzj;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.orderzj.ExpertOrderShUnapprove;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;

public class OrderWaitShZjDetailUnApproveActivity extends Activity implements
		OnClickListener {
	private ImageView btn_back;
	private TextView txt_title;

	private ImageView img_tou2;
	private TextView txt_hint;

	private LinearLayout lay_file;
	private LinearLayout lay_img_1;
	private LinearLayout lay_img_2;
	private LinearLayout lay_img_3;

	private EditText edt_description;
	private Button btn_sure;

	private LoadMask loadMask;
	/**
	 * Built together with the activity, so the no-argument Handler binds to the looper of the
	 * thread that constructs the activity; the network callbacks reach the views only through it.
	 */
	private MainHandler mainHandler = new MainHandler();

	/**
	 * Set from the "orderId" intent extra in intiView and sent with the request. If the extra is
	 * absent, the field becomes null.
	 */
	private String orderId = "";
	private String hash = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dyy_order_sh_detail_approve_atv);
		this.loadMask = new LoadMask(this);
		this.intiView();
	}

	/**
	 * Sets the fields used by getUnapprove, so it must run before the confirm button can be
	 * tapped. The file and image rows and the right-hand title icon are hidden because a rejection
	 * only needs the text reason.
	 */
	private void intiView() {
		this.hash = UserManager.getInstance().getUserInfo().getHash();
		this.orderId = this.getIntent().getStringExtra("orderId");
		this.btn_back = (ImageView) this.findViewById(R.id.img_tou);
		this.btn_back.setOnClickListener(this);
		this.txt_title = (TextView) this.findViewById(R.id.txt_tou);
		this.txt_title.setText("拒绝申请操作");

		this.img_tou2 = (ImageView) this.findViewById(R.id.img_tou2);
		this.img_tou2.setVisibility(View.INVISIBLE);

		this.txt_hint = (TextView) this.findViewById(R.id.txt_hint);
		this.txt_hint.setText("填写拒绝理由");

		this.lay_file = (LinearLayout) this.findViewById(R.id.lay_file);
		this.lay_file.setVisibility(View.GONE);

		this.lay_img_1 = (LinearLayout) this.findViewById(R.id.lay_img_1);
		this.lay_img_1.setVisibility(View.GONE);
		this.lay_img_2 = (LinearLayout) this.findViewById(R.id.lay_img_2);
		this.lay_img_2.setVisibility(View.GONE);
		this.lay_img_3 = (LinearLayout) this.findViewById(R.id.lay_img_3);
		this.lay_img_3.setVisibility(View.GONE);

		this.edt_description = (EditText) this
				.findViewById(R.id.edt_description);
		this.edt_description.setHint("请输入拒绝理由");
		this.btn_sure = (Button) this.findViewById(R.id.btn_sure);
		this.btn_sure.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			this.finish();
			break;
		case R.id.btn_sure:
			// The text is trimmed, so a reason made only of spaces counts as empty and stops with
			// a toast before any request goes out.
			String description = this.edt_description.getText().toString()
					.trim();
			if (description == null || description.length() <= 0) {
				MessageBox.paintToast(this, "请输入拒绝理由");
				return;
			}

			this.getUnapprove(description);

			break;
		default:
			break;
		}
	}

	private void getUnapprove(String description) {
		// The mask stays up until MainHandler receives either answer.
		this.loadMask.startLoad("正在提交，请稍等...");
		ExpertOrderShUnapprove detail = new ExpertOrderShUnapprove(
				new IHttpURLs() {
					@Override
					public void despatch(Object result, Object other) {

					}

					@Override
					public void despatch(Object result) {
						// Code 11 marks a success and -1 an error; MainHandler switches on these
						// two values and ignores any other.
						Message msg = new Message();
						msg.what = 11;
						msg.getData().putSerializable("info", (Serializable) result);
						mainHandler.sendMessage(msg);
					}

					@Override
					public void handleErrorInfo(String err) {
						Message msg = new Message();
						msg.what = -1;
						msg.getData().putString("err", err);
						mainHandler.sendMessage(msg);
					}
				}, this);
		// Arguments go in the order hash, order id, reason.
		detail.sendLogin(hash, orderId, description);
	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch, so the mask is removed for every message, whether it reports
			// success or an error.
			loadMask.stopLoad();
			switch (msg.what) {
			case -1:
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(OrderWaitShZjDetailUnApproveActivity.this,
						errString);
				break;
			case 11:
				String info = msg.getData().getString("info");
				MessageBox.paintToast(OrderWaitShZjDetailUnApproveActivity.this,
						info);
				OrderWaitShZjDetailUnApproveActivity.this
						.setResult(Activity.RESULT_OK);
				OrderWaitShZjDetailActivity.detail.finish();
				OrderWaitShZjDetailUnApproveActivity.this.finish();
				break;
			default:
				break;
			}
		}

	}
}
