/*
 * Shows one pending order to an expert. onCreate builds the views and getInfo asks
 * DoctorOrderDetail for the order. The callback posts a message to MainHandler, which stores the
 * DingdanEntity and fills the screen through setData. setData loads the patient and doctor image
 * slots with BitmapUtils and collects the non-empty URLs into two compacted lists, which onClick
 * hands to ImagePagerActivity. The approve and reject buttons only open follow-up screens carrying
 * the orderId; the approve screen later finishes this one through the static detail field.
 */
package com.elmelor.dyy.doctor.atv.orderzj;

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
import android.widget.LinearLayout;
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

/**
 * 专家端，待审核订单
 * 
 */
public class OrderWaitShZjDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Set to the current instance in intiView, so OrderWaitShZjDetailApproveActivity can finish
	 * this screen after a successful approval; a newer instance overwrites it.
	 */
	public static Activity detail;
	private BitmapUtils bitmapUtils;
	/** 主内容 */
	private LinearLayout lin_Expert;
	/** 查看结果内容 */
	private LinearLayout lin_jieguo;

	/** 头部标题 */
	private TextView txt_title;
	/** 头部返回 */
	private ImageView btn_back;
	/** 头部右边 */
	private ImageView img_tou2;

	/** 专家名字 */
	private TextView txt_expert_name;
	/** 保证金 */
	private TextView txt_earnest;
	/** 订单编号 */
	private TextView txt_order_number;
	/** 患者姓名 */
	private TextView txt_user_name;
	/** 患者病情 */
	private TextView txt_condition;
	/** 患者备注 */
	private TextView txt_remark;
	/** 图片 */
	private ImageView img_f[] = new ImageView[9];
	/**
	 * Slot views indexed by position in the order's URL arrays; setData picks slot i for array
	 * entry i, and intiView registers the click listener through it.
	 */
	private List<ImageView> listimg;// 患者上传
	private List<ImageView> listimgyyisheng;// 医生上传

	/** 医生备注 */
	private TextView doctor_remark;
	/** 图片 */
	private ImageView img_d[] = new ImageView[9];
	/** 拒绝 */
	private Button btn_jujue;
	/** 提交订单 */
	private Button btn_sure;
	/**
	 * Patient image URLs, in display order, holding only the non-empty entries from the order.
	 * This list is passed whole to the image pager, and the index of the tapped slot's URL in it
	 * becomes the start index.
	 */
	private ArrayList<String> imgurls = new ArrayList<String>();
	/**
	 * Doctor-image counterpart of imgurls: only the non-empty doctor URLs, in order, passed to the
	 * pager together with the index of the tapped slot's URL.
	 */
	private ArrayList<String> dimgurls = new ArrayList<String>();

	/**
	 * Null until the detail reply (message 1) arrives; setData does nothing while it is null, and
	 * the image cases in onClick read its URL arrays.
	 */
	private DingdanEntity infoEntity = null;
	/**
	 * Created during field initialisation, so it binds to the looper of the thread building the
	 * activity, and handleMessage runs there whichever thread the network callbacks send from.
	 */
	private MainHandler mainHandler = new MainHandler();
	private LoadMask loadMask;
	/**
	 * Replaced in intiView by the "orderId" extra, which is null when the launching intent has
	 * none; it is forwarded unchanged to the detail request and to both follow-up screens.
	 */
	private String orderId = "";
	/**
	 * User hash read from UserManager in intiView and sent with every request.
	 */
	private String hash = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to be called before setContentView, otherwise Android throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dyy_order_sh_detail_zj_atv);
		loadMask = new LoadMask(this);
		// intiView must run before getInfo, because it reads the hash and orderId the request
		// sends and binds the views that setData later writes.
		intiView();
		getInfo();

	}

	private void intiView() {
		detail = this;
		// Images are cached under SystemUtil.SDPATH with the disk cache on. They show
		// fe_img_default while loading and on failure, stop connecting after 10 * 1000 = 10000 ms,
		// and decode as RGB_565, which takes 2 bytes per pixel instead of 4 for ARGB_8888.
		bitmapUtils = new BitmapUtils(this, SystemUtil.SDPATH, 0.5f, 100);
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultConnectTimeout(10 * 1000);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);

		hash = UserManager.getInstance().getUserInfo().getHash();
		orderId = getIntent().getStringExtra("orderId");
		btn_back = (ImageView) findViewById(R.id.img_tou);
		lin_Expert = (LinearLayout) findViewById(R.id.lin_Expert);
		lin_jieguo = (LinearLayout) findViewById(R.id.lin_jieguo);
		// Both sections start hidden, and nothing in this class makes them visible again.
		lin_Expert.setVisibility(View.GONE);
		lin_jieguo.setVisibility(View.GONE);
		btn_back.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_tou);
		txt_title.setText("待审核详情");
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		img_tou2.setVisibility(View.INVISIBLE);
		listimg = new ArrayList<ImageView>();
		listimgyyisheng = new ArrayList<ImageView>();

		txt_expert_name = (TextView) findViewById(R.id.txt_expert_name);
		txt_earnest = (TextView) findViewById(R.id.txt_earnest);
		txt_order_number = (TextView) findViewById(R.id.txt_order_number);
		txt_user_name = (TextView) findViewById(R.id.txt_user_name);
		txt_condition = (TextView) findViewById(R.id.txt_condition);
		txt_remark = (TextView) findViewById(R.id.txt_remark);

		// Indices 0 to 5 of each nine-element array are bound to the six layout slots.
		img_f[0] = (ImageView) findViewById(R.id.img_f_1);
		img_f[1] = (ImageView) findViewById(R.id.img_f_2);
		img_f[2] = (ImageView) findViewById(R.id.img_f_3);
		img_f[3] = (ImageView) findViewById(R.id.img_f_4);
		img_f[4] = (ImageView) findViewById(R.id.img_f_5);
		img_f[5] = (ImageView) findViewById(R.id.img_f_6);

		listimg.add(img_f[0]);
		listimg.add(img_f[1]);
		listimg.add(img_f[2]);
		listimg.add(img_f[3]);
		listimg.add(img_f[4]);
		listimg.add(img_f[5]);
		doctor_remark = (TextView) findViewById(R.id.doctor_remark);
		img_d[0] = (ImageView) findViewById(R.id.img_d_1);
		img_d[1] = (ImageView) findViewById(R.id.img_d_2);
		img_d[2] = (ImageView) findViewById(R.id.img_d_3);
		img_d[3] = (ImageView) findViewById(R.id.img_d_4);
		img_d[4] = (ImageView) findViewById(R.id.img_d_5);
		img_d[5] = (ImageView) findViewById(R.id.img_d_6);

		listimgyyisheng.add(img_d[0]);
		listimgyyisheng.add(img_d[1]);
		listimgyyisheng.add(img_d[2]);
		listimgyyisheng.add(img_d[3]);
		listimgyyisheng.add(img_d[4]);
		listimgyyisheng.add(img_d[5]);

		btn_jujue = (Button) findViewById(R.id.btn_canle);
		btn_jujue.setOnClickListener(this);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);

		listimg.add(img_f[0]);
		listimg.add(img_f[1]);
		listimg.add(img_f[2]);
		listimg.add(img_f[3]);
		listimg.add(img_f[4]);
		listimg.add(img_f[5]);

		listimgyyisheng.add(img_d[0]);
		listimgyyisheng.add(img_d[1]);
		listimgyyisheng.add(img_d[2]);
		listimgyyisheng.add(img_d[3]);
		listimgyyisheng.add(img_d[4]);
		listimgyyisheng.add(img_d[5]);
		// Every entry gets this activity as listener; onClick tells the slots apart by view id,
		// not by list position.
		for (int i = 0; i < listimg.size(); i++) {
			listimg.get(i).setOnClickListener(this);
		}
		for (int i = 0; i < listimgyyisheng.size(); i++) {
			listimgyyisheng.get(i).setOnClickListener(this);
		}
	}

	/**
	 * Fills the text fields from infoEntity and loads the images.
	 */
	private void setData() {

		if (infoEntity != null) {
			txt_expert_name.setText(infoEntity.getExpert_name());
			// The amount gets the 元 suffix, e.g. 200 shows as "200元".
			txt_earnest.setText(infoEntity.getEarnest() + "元");
			txt_order_number.setText(infoEntity.getOrder_number());
			txt_user_name.setText(infoEntity.getSick_name());
			txt_condition.setText(infoEntity.getCondition());
			txt_remark.setText(infoEntity.getRemark());
			doctor_remark.setText(infoEntity.getDoctor_remark());
			// Array position i selects slot i. Null or empty entries leave their slot untouched
			// and are left out of imgurls, so the list is compacted. Example: URLs {"a", "", "c"}
			// show slots 0 and 2 and give imgurls [a, c].
			for (int i = 0; i < infoEntity.getUser_medical_history_urls().length; i++) {
				if (infoEntity.getUser_medical_history_urls()[i] != null
						&& !(infoEntity.getUser_medical_history_urls()[i].equals(""))) {
					listimg.get(i).setVisibility(View.VISIBLE);
					bitmapUtils.display(listimg.get(i), infoEntity.getUser_medical_history_urls()[i]);
					imgurls.add(infoEntity.getUser_medical_history_urls()[i]);
				}
			}
			// Same walk for the doctor images, filling listimgyyisheng slots and dimgurls.
			for (int i = 0; i < infoEntity.getDoctor_medical_history_urls().length; i++) {
				if (infoEntity.getDoctor_medical_history_urls()[i] != null
						&& !(infoEntity.getDoctor_medical_history_urls()[i].equals(""))) {
					listimgyyisheng.get(i).setVisibility(View.VISIBLE);
					bitmapUtils.display(listimgyyisheng.get(i), infoEntity.getDoctor_medical_history_urls()[i]);
					dimgurls.add(infoEntity.getDoctor_medical_history_urls()[i]);

				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Image slots open the pager at the index of their URL in the compacted list. The two buttons
	 * open the approve or reject screen and forward the orderId.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			this.finish();
			break;
		// Each slot maps its array position into the compacted list with indexOf. With URLs {"a",
		// "", "c"}, tapping the third slot looks up "c" in [a, c] and opens the pager at 1. A URL
		// listed twice resolves to its first occurrence.
		case R.id.img_d_1:
			imageBrower(dimgurls.indexOf(infoEntity.getDoctor_medical_history_urls()[0]), dimgurls);
			break;
		case R.id.img_d_2:
			imageBrower(dimgurls.indexOf(infoEntity.getDoctor_medical_history_urls()[1]), dimgurls);
			break;
		case R.id.img_d_3:
			imageBrower(dimgurls.indexOf(infoEntity.getDoctor_medical_history_urls()[2]), dimgurls);
			break;
		case R.id.img_d_4:
			imageBrower(dimgurls.indexOf(infoEntity.getDoctor_medical_history_urls()[3]), dimgurls);
			break;
		case R.id.img_d_5:
			imageBrower(dimgurls.indexOf(infoEntity.getDoctor_medical_history_urls()[4]), dimgurls);
			break;
		case R.id.img_d_6:
			imageBrower(dimgurls.indexOf(infoEntity.getDoctor_medical_history_urls()[5]), dimgurls);
			break;
		// Opens the approve screen; this screen stays open until that screen finishes it through
		// detail.
		case R.id.btn_sure:
			Intent sureIntent = new Intent(OrderWaitShZjDetailActivity.this, OrderWaitShZjDetailApproveActivity.class);
			sureIntent.putExtra("orderId", orderId);
			startActivity(sureIntent);
			break;
		case R.id.img_f_1:
			imageBrower(imgurls.indexOf(infoEntity.getUser_medical_history_urls()[0]), imgurls);
			break;
		case R.id.img_f_2:
			imageBrower(imgurls.indexOf(infoEntity.getUser_medical_history_urls()[1]), imgurls);
			break;
		case R.id.img_f_3:
			imageBrower(imgurls.indexOf(infoEntity.getUser_medical_history_urls()[2]), imgurls);
			break;
		case R.id.img_f_4:
			imageBrower(imgurls.indexOf(infoEntity.getUser_medical_history_urls()[3]), imgurls);
			break;
		case R.id.img_f_5:
			imageBrower(imgurls.indexOf(infoEntity.getUser_medical_history_urls()[4]), imgurls);
			break;
		case R.id.img_f_6:
			imageBrower(imgurls.indexOf(infoEntity.getUser_medical_history_urls()[5]), imgurls);
			break;
		// Opens the reject screen the same way, with the orderId as its only extra.
		case R.id.btn_canle:
			Intent canleIntent = new Intent(OrderWaitShZjDetailActivity.this, OrderWaitShZjDetailUnApproveActivity.class);
			canleIntent.putExtra("orderId", orderId);
			startActivity(canleIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the whole URL list under "image_urls" and the start position under "image_index".
	 * position is -1 when the tapped slot's URL was null or empty, because setData never added it.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(OrderWaitShZjDetailActivity.this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	private void getInfo() {
		// The mask stays up until MainHandler handles the reply.
		loadMask.startLoad("正在加载，请稍等...");
		// This local named detail hides the static field of the same name inside this method.
		DoctorOrderDetail detail = new DoctorOrderDetail(new IHttpURLs() {

			@Override
			public void handleErrorInfo(String err) {
				// Errors reach MainHandler as what -1, with the text under "err".
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			// The two-argument callback is ignored; only the single-argument one delivers data.
			@Override
			public void despatch(Object data, Object other) {
			}

			@Override
			public void despatch(Object data) {
				Message msg = new Message();
				msg.what = 1;
				// Success is what 1; the cast throws ClassCastException if the returned data is
				// not Serializable.
				msg.getData().putSerializable("info", (Serializable) data);
				mainHandler.sendMessage(msg);
			}
		}, this);
		// hash and orderId are the values intiView stored.
		detail.sendLogin(hash, orderId);
	}

	/**
	 * Sends a rejection with a description; a successful reply is posted as what 11.
	 */
	private void getUnapprove(String description) {
		loadMask.startLoad("正在提交，请稍等...");
		DoctorOrderShUnapprove detail = new DoctorOrderShUnapprove(new IHttpURLs() {

			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object data, Object other) {
			}

			@Override
			public void despatch(Object data) {
				Message msg = new Message();
				msg.what = 11;
				msg.getData().putSerializable("info", (Serializable) data);
				mainHandler.sendMessage(msg);
			}
		}, this);
		detail.sendLogin(hash, orderId, description);
	}

	/**
	 * Sends an approval with a description and picture URLs; a successful reply is posted as what
	 * 41.
	 */
	private void getApprove(String description, String pic_urls) {
		loadMask.startLoad("正在提交，请稍等...");
		DoctorOrderShApprove detail = new DoctorOrderShApprove(new IHttpURLs() {

			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object data, Object other) {
			}

			@Override
			public void despatch(Object data) {
				Message msg = new Message();
				msg.what = 41;
				msg.getData().putSerializable("info", (Serializable) data);
				mainHandler.sendMessage(msg);
			}
		}, this);
		detail.sendLogin(hash, orderId, description, pic_urls);
	}

	/**
	 * Handles every network result on the activity's thread. -1 shows the error, 1 stores the
	 * entity and fills the screen, and 11 and 41 show the reply, set RESULT_OK and finish. Unknown
	 * codes only hide the mask.
	 */
	private class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Called before the switch, so the mask closes for every code, unknown ones included.
			loadMask.stopLoad();
			switch (msg.what) {
			case -1:
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(OrderWaitShZjDetailActivity.this, errString);
				break;
			case 1:
				infoEntity = (DingdanEntity) msg.getData().getSerializable("info");
				 setData();
				break;
			case 11:
				String info = msg.getData().getString("info");
				MessageBox.paintToast(OrderWaitShZjDetailActivity.this, info);
				// A result reaches only a caller that used startActivityForResult.
				setResult(RESULT_OK);
				finish();
				break;
			case 41:
				String infore = msg.getData().getString("info");
				MessageBox.paintToast(OrderWaitShZjDetailActivity.this, infore);
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}

	}

}
