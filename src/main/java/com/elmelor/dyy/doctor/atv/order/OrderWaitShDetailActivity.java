/*
 * Shows one order that is waiting for review and lets the doctor move on to approve or reject it.
 * onCreate builds the views and the image cache, reads the order id from the intent, and then
 * starts getInfo. Request callbacks never touch views directly. Instead they post Messages to
 * MainHandler, which stops the load mask and branches on the message code: 1 fills the screen, -1
 * shows the error, and 11 or 41 show the reply and close with RESULT_OK. Tapping an image slot
 * opens ImagePagerActivity on the image URLs collected while filling the screen.
 */
package com.elmelor.dyy.doctor.atv.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.imagedemo.ImagePagerActivity;
import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.DingdanEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.order.DoctorOrderDetail;
import com.elmelor.dyy.doctor.http.daoimpl.order.DoctorOrderShApprove;
import com.elmelor.dyy.doctor.http.daoimpl.order.DoctorOrderShUnapprove;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.SystemUtil;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderWaitShDetailActivity extends Activity implements
		View.OnClickListener {

	private ImageView btn_back, img_tou2;

	private TextView txt_title, txt_expert_name, txt_earnest, txt_order_number,
			txt_user_name, txt_condition, txt_remark;

	/**
	 * Only indices 0 to 5 are assigned in intiView, and listimg holds the same six views in the
	 * same order.
	 */
	private ImageView[] img_f = new ImageView[9];

	private Button btn_jujue, btn_sure;

	private BitmapUtils bitmapUtils;
	private List<ImageView> listimg;
	/**
	 * Holds only the non-empty history URLs, in the order setData finds them, so its indices can
	 * trail the slot indices.
	 */
	private ArrayList<String> imgurls = new ArrayList<String>();
	private DingdanEntity infoEntity = null;
	private LoadMask loadMask;
	/**
	 * Created during construction on the main thread, so its messages are handled on the main
	 * looper, where views may be updated.
	 */
	private MainHandler mainHandler = new MainHandler();
	private String orderId ="",hash = "";

	/**
	 * Set in each onCreate, so it refers to the most recently created instance.
	 */
	public static Activity bunactivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bunactivity = this;
		// requestFeature must run before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dyy_order_sh_detail_atv);
		loadMask = new LoadMask(OrderWaitShDetailActivity.this);
		// intiView must run first, because getInfo sends the hash and orderId that intiView reads.
		intiView();
		getInfo();
	}

	private void intiView() {
		// Session hash sent with every request on this screen.
		hash = UserManager.getInstance().getUserInfo().getHash();
		// 创建图片缓存插件
		bitmapUtils = new BitmapUtils(
				OrderWaitShDetailActivity.this,
				// 设置缓存路径
				SystemUtil.SDPATH, 0.5f, 100);

		// 设置默认加载图片(在使用bitmapUtils.display方法时，会设置ImageView等实例的Image)
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_img_default);
		// 设置默认网络图片加载失败图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_img_default);
		// 设置默认其他网络操作参数
		bitmapUtils.configDefaultConnectTimeout(10000);
		// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, which halves the memory
		// per cached image.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		listimg = new ArrayList<ImageView>();

		// Replaces the empty default; this becomes null if the caller passed no "orderId" extra.
		orderId = getIntent().getStringExtra("orderId");

		btn_back = (ImageView) findViewById(R.id.img_tou);
		btn_back.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_tou);
		txt_title.setText("待审核详情");

		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		img_tou2.setVisibility(View.INVISIBLE);

		txt_expert_name = (TextView) findViewById(R.id.txt_expert_name);
		txt_earnest = (TextView) findViewById(R.id.txt_earnest);
		txt_order_number = (TextView) findViewById(R.id.txt_order_number);
		txt_user_name = (TextView) findViewById(R.id.txt_user_name);
		txt_condition = (TextView) findViewById(R.id.txt_condition);
		txt_remark = (TextView) findViewById(R.id.txt_remark);

		img_f[0] = (ImageView) findViewById(R.id.img_f_1);
		img_f[1] = (ImageView) findViewById(R.id.img_f_2);
		img_f[2] = (ImageView) findViewById(R.id.img_f_3);
		img_f[3] = (ImageView) findViewById(R.id.img_f_4);
		img_f[4] = (ImageView) findViewById(R.id.img_f_5);
		img_f[5] = (ImageView) findViewById(R.id.img_f_6);

		// The list position is the URL index, so URL i is shown in slot i.
		listimg.add(img_f[0]);
		listimg.add(img_f[1]);
		listimg.add(img_f[2]);
		listimg.add(img_f[3]);
		listimg.add(img_f[4]);
		listimg.add(img_f[5]);

		btn_jujue = (Button) findViewById(R.id.btn_canle);
		btn_jujue.setOnClickListener(this);

		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);

		for (int i = 0; i < listimg.size(); i++) {
			listimg.get(i).setOnClickListener(this);
		}

	}

	private void setData() {
		if (infoEntity != null) {
			txt_expert_name.setText(infoEntity.getExpert_name());
			txt_earnest.setText(infoEntity.getEarnest() + "元");
			txt_order_number.setText(infoEntity.getOrder_number());
			txt_user_name.setText(infoEntity.getSick_name());
			txt_condition.setText(infoEntity.getCondition());
			txt_remark.setText(infoEntity.getRemark());
			// The URL array must be non-null and have at most six entries, since listimg.get(i)
			// throws for i of 6 or more.
			for (int i = 0; i < infoEntity.getUser_medical_history_urls().length; i++) {
				// Null or empty entries are skipped, and their slots keep the visibility set in
				// the layout. For example, ["a","","c"] shows slots 0 and 2 and leaves imgurls as
				// ["a","c"].
				if (infoEntity.getUser_medical_history_urls()[i] != null
						&& !infoEntity.getUser_medical_history_urls()[i].equals("")) {
					listimg.get(i).setVisibility(View.VISIBLE);
					bitmapUtils.display(listimg.get(i),
							infoEntity.getUser_medical_history_urls()[i]);
					imgurls.add(infoEntity.getUser_medical_history_urls()[i]);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			finish();
			break;
		case R.id.btn_sure:
			Intent intentsure = new Intent(OrderWaitShDetailActivity.this,
					OrderWaitShDetailApproveActivity.class);
			intentsure.putExtra("orderId", orderId);
			// The approve screen replaces this one through finish(). The reject branch below does
			// not finish, so Back returns here.
			startActivity(intentsure);
			finish();
			break;

		// The clicked slot index goes to imageBrower, which finds that slot's URL in imgurls.
		case R.id.img_f_1:
			imageBrower(0, imgurls);
			break;
		case R.id.img_f_2:
			imageBrower(1, imgurls);
			break;
		case R.id.img_f_3:
			imageBrower(2, imgurls);
			break;
		case R.id.img_f_4:
			imageBrower(3, imgurls);
			break;
		case R.id.img_f_5:
			imageBrower(4, imgurls);
			break;
		case R.id.img_f_6:
			imageBrower(5, imgurls);
			break;
		case R.id.btn_canle:
			Intent intentcanel = new Intent(OrderWaitShDetailActivity.this,
					OrderWaitShDetailUnApproveActivity.class);
			intentcanel.putExtra("orderId", orderId);
			startActivity(intentcanel);

			break;
		case R.id.img_f_7:
			imageBrower(6, imgurls);
			break;
		}
	}

	/**
	 * Opens ImagePagerActivity on the URL list, starting at the URL of the given slot; urls holds
	 * only the non-empty URLs, so the slot index can be past their index in it.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(OrderWaitShDetailActivity.this,
				ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		// Maps the slot index to a position in urls by looking up that slot's URL. With
		// ["a","","c"], tapping slot 2 finds "c" at index 1.
		intent.putExtra("image_index", urls.indexOf(infoEntity.getUser_medical_history_urls()[position]));
		startActivity(intent);
	}

	/**
	 * Shows the mask, which the handler clears on either the success message (1) or the error
	 * message (-1).
	 */
	private void getInfo() {
		loadMask.startLoad("正在加载，请稍等...");
		DoctorOrderDetail detail = new DoctorOrderDetail(new IHttpURLs() {

			@Override
			public void despatch(Object data) {
				Message message = new Message();
				message.what = 1;
				// The payload must be Serializable to go into the Bundle, so any other type throws
				// ClassCastException here.
				message.getData().putSerializable("info", (Serializable) data);
				mainHandler.sendMessage(message);
			}

			@Override
			public void handleErrorInfo(String error) {
				Message errorMsg = new Message();
				errorMsg.what = -1;
				errorMsg.getData().putString("err", error);
				mainHandler.sendMessage(errorMsg);
			}

			@Override
			public void despatch(Object data, Object other) {

			}
		}, this);
		detail.sendLogin(hash, orderId);
	}

	/**
	 * Same callback pattern as getInfo, but success posts code 11 with the reply and sends the
	 * description along with the order.
	 */
	private void getUnapprove(String description) {
		loadMask.startLoad("正在提交，请稍等...");
		DoctorOrderShUnapprove detail = new DoctorOrderShUnapprove(
				new IHttpURLs() {

					@Override
					public void despatch(Object data) {
						Message message = new Message();
						message.what = 11;
						message.getData().putSerializable("info",
								(Serializable) data);
						mainHandler.sendMessage(message);
					}

					@Override
					public void handleErrorInfo(String error) {
						Message errorMsg = new Message();
						errorMsg.what = -1;
						errorMsg.getData().putString("err", error);
						mainHandler.sendMessage(errorMsg);
					}

					@Override
					public void despatch(Object data, Object other) {

					}
				}, this);
		detail.sendLogin(hash, orderId,description);
	}

	/**
	 * Success posts code 41. The request also carries the description and pic_urls.
	 */
	private void getApprove(String description, String pic_urls) {
		loadMask.startLoad("正在提交，请稍等...");
		DoctorOrderShApprove detail = new DoctorOrderShApprove(
				new IHttpURLs() {

					@Override
					public void despatch(Object data) {
						Message message = new Message();
						message.what = 41;
						message.getData().putSerializable("info",
								(Serializable) data);
						mainHandler.sendMessage(message);
					}

					@Override
					public void handleErrorInfo(String error) {
						Message errorMsg = new Message();
						errorMsg.what = -1;
						errorMsg.getData().putString("err", error);
						mainHandler.sendMessage(errorMsg);
					}

					@Override
					public void despatch(Object data, Object other) {

					}
				}, this);
		detail.sendLogin(hash, orderId,description,pic_urls);
	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch, so the mask is cleared for every code, including codes that
			// have no case.
			loadMask.stopLoad();
			switch (msg.what) {
			case -1:
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(OrderWaitShDetailActivity.this,
						errString);
				break;

			case 1:
				// Replaces any earlier entity and then redraws from it.
				infoEntity = (DingdanEntity) msg.getData().getSerializable(
						"info");
				setData();
				break;
			case 11:
				String info = msg.getData().getString("info");
				MessageBox.paintToast(OrderWaitShDetailActivity.this,
						info);
				// The result only reaches the caller if this screen was started for a result.
				setResult(RESULT_OK);
				finish();
				break;
			case 41:
				String infore = msg.getData().getString("info");
				MessageBox.paintToast(OrderWaitShDetailActivity.this,
						infore);
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}

}
