/*
 * Shows one order's details, fetched by the orderId extra with the user's hash, lets the user open
 * its attached images full-screen, and starts a follow-up screen from the start button. onCreate
 * binds the views in intiView and then calls getInfo, whose callbacks post Messages to
 * MainHandler; the handler hides the load mask and, on success, stores infoEntity and calls
 * setData. setData fills the texts, shows a thumbnail for each non-empty URL and builds the URL
 * lists that thumbnail taps pass to imageBrower. When the follow-up screen returns RESULT_OK, this
 * screen passes RESULT_OK back and closes.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.imagedemo.ImagePagerActivity;
import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.DingdanEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.order.DoctorOrderDetail;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.StringUtil;
import com.elmelor.dyy.doctor.utils.SystemUtil;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderWaitZlDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Shown when getInfo starts and hidden when MainHandler receives any message.
	 */
	private LoadMask loadMask;
	private BitmapUtils bitmapUtils;
	private TextView txt_expert_name, txt_detail, expert_remark, txt_start_time, txt_earnest, txt_order_number, txt_user_name, txt_condition, txt_remark, doctor_remark, txt_title;
	private ImageView img_tou2;
	/**
	 * Non-empty patient-side image URLs in their original order, filled only by setData; dimgurls
	 * holds the doctor-side ones the same way.
	 */
	private ArrayList<String> imgurls = new ArrayList<String>();
	private ArrayList<String> dimgurls = new ArrayList<String>();
	/**
	 * Both arrays have nine entries; intiView looks up seven img_f views and six img_d views, and
	 * puts the first six of each into the click-wired lists.
	 */
	private ImageView[] img_f = new ImageView[9];
	private ImageView[] img_d = new ImageView[9];
	private LinearLayout lay_opt;
	private ImageView btn_back;
	private Button btn_start;
	private LinearLayout lay_start;
	private LinearLayout lin_jieguo;
	private LinearLayout lin_txt_time;

	/**
	 * Thumbnail views whose index matches the index in the entity's URL arrays.
	 */
	private List<ImageView> listimg;
	private List<ImageView> listimgyyisheng;

	/**
	 * Stays null until a successful answer reaches MainHandler.
	 */
	private DingdanEntity infoEntity = null;
	private MainHandler mainHandler = new MainHandler();
	private String orderId = "";
	private String hash = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dyy_order_sh_detail_zj_atv);
		loadMask = new LoadMask(this);
		intiView();
		getInfo();
	}

	private void intiView() {
		bitmapUtils = new BitmapUtils(this, SystemUtil.SDPATH, 0.5f, 100);
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_img_default);
		// A ten-second connect timeout per image; RGB_565 stores two bytes per pixel without
		// alpha, half of ARGB_8888.
		bitmapUtils.configDefaultConnectTimeout(10 * 1000);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		hash = UserManager.getInstance().getUserInfo().getHash();
		// The same order id is sent by getInfo and forwarded to the follow-up screen.
		orderId = getIntent().getStringExtra("orderId");
		listimg = new ArrayList<ImageView>();
		listimgyyisheng = new ArrayList<ImageView>();
		btn_back = (ImageView) findViewById(R.id.img_tou);
		lin_jieguo = (LinearLayout) findViewById(R.id.lin_jieguo);
		lin_jieguo.setVisibility(View.GONE);
		lin_txt_time = (LinearLayout) findViewById(R.id.lin_txt_time);
		lin_txt_time.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_tou);
		txt_title.setText("待诊疗详情");
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		img_tou2.setVisibility(View.INVISIBLE);

		txt_expert_name = (TextView) findViewById(R.id.txt_expert_name);
		txt_detail = (TextView) findViewById(R.id.txt_detail);

		txt_detail.setText("待诊疗");

		expert_remark = (TextView) findViewById(R.id.expert_remark);
		txt_start_time = (TextView) findViewById(R.id.txt_start_time);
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
		img_f[6] = (ImageView) findViewById(R.id.img_f_7);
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
		lay_opt = (LinearLayout) findViewById(R.id.lay_opt);
		lay_opt.setVisibility(View.GONE);
		lay_start = (LinearLayout) findViewById(R.id.lay_start);
		lay_start.setVisibility(View.VISIBLE);
		// The start panel is hidden only when the "zj" extra equals "zj"; the list screen sends
		// "ys", so it stays visible when opened from there.
		if (getIntent().getExtras().get("zj").equals("zj")) {
			lay_start.setVisibility(View.GONE);
		}
		btn_start = (Button) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(this);
		// Both thumbnail sets send their taps to onClick, which maps each view id to a slot index.
		for (int i = 0; i < listimg.size(); i++) {
			listimg.get(i).setOnClickListener(this);
		}
		for (int i = 0; i < listimgyyisheng.size(); i++) {
			listimgyyisheng.get(i).setOnClickListener(this);
		}
	}

	private void setData() {
		if (infoEntity != null) {
			txt_expert_name.setText(infoEntity.getExpert_name());
			// The start time is multiplied by 1000 before formatting; unlike the list row, a zero
			// is still formatted.
			txt_start_time.setText(new StringBuilder("诊疗时间 ：   ").append(StringUtil.getDateString(infoEntity.getStart_time() * 1000, false)));
			txt_earnest.setText(new StringBuilder().append(infoEntity.getEarnest()).append("元"));
			txt_order_number.setText(infoEntity.getOrder_number());
			txt_user_name.setText(infoEntity.getSick_name());
			txt_condition.setText(infoEntity.getCondition());
			txt_remark.setText(infoEntity.getRemark());

			expert_remark.setText(infoEntity.getExpert_remark());
			doctor_remark.setText(infoEntity.getDoctor_remark());

			// URL index i shows thumbnail slot i. With URLs "", "a", "b", slots 1 and 2 are shown
			// and imgurls becomes "a", "b".
			for (int i = 0; i < infoEntity.getUser_medical_history_urls().length; i++) {
				if (infoEntity.getUser_medical_history_urls()[i] != null && !infoEntity.getUser_medical_history_urls()[i].equals("")) {
					listimg.get(i).setVisibility(View.VISIBLE);
					bitmapUtils.display(listimg.get(i), infoEntity.getUser_medical_history_urls()[i]);
					// imgurls keeps only the non-empty URLs. If an earlier entry was skipped, the
					// slot index and the position in imgurls no longer match, so imageBrower
					// looks the tapped slot's URL up in it.
					imgurls.add(infoEntity.getUser_medical_history_urls()[i]);
				}
			}

			// The doctor-side URLs follow the same slot rule into listimgyyisheng and dimgurls.
			for (int i = 0; i < infoEntity.getDoctor_medical_history_urls().length; i++) {
				if (infoEntity.getDoctor_medical_history_urls()[i] != null && !infoEntity.getDoctor_medical_history_urls()[i].equals("")) {
					listimgyyisheng.get(i).setVisibility(View.VISIBLE);
					bitmapUtils.display(listimgyyisheng.get(i), infoEntity.getDoctor_medical_history_urls()[i]);
					dimgurls.add(infoEntity.getDoctor_medical_history_urls()[i]);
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

		// Each thumbnail passes its slot index; imageBrower finds that slot's URL in the list.
		case R.id.img_d_1:
			imageBrower(0, dimgurls);
			break;
		case R.id.img_d_2:
			imageBrower(1, dimgurls);
			break;
		case R.id.img_d_3:
			imageBrower(2, dimgurls);
			break;
		case R.id.img_d_4:
			imageBrower(3, dimgurls);
			break;
		case R.id.img_d_5:
			imageBrower(4, dimgurls);
			break;
		case R.id.img_d_6:
			imageBrower(5, dimgurls);
			break;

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
		case R.id.btn_start:
			// Request code 100 is checked in onActivityResult to close this screen on success.
			Intent sureIntent = new Intent(OrderWaitZlDetailActivity.this, OrderWaitZlDetailCommitResultActivity1.class);
			sureIntent.putExtra("orderId", orderId);
			startActivityForResult(sureIntent, 100);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the full-screen pager over the whole URL list, at the URL of the given slot.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		// urls holds only the non-empty URLs, so the slot's URL is looked up in it.
		String[] slots = urls == imgurls ? infoEntity.getUser_medical_history_urls() : infoEntity.getDoctor_medical_history_urls();

		Intent intent = new Intent(OrderWaitZlDetailActivity.this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		// indexOf gives the first equal entry: with slots "", "a", "b", tapping slot 2 finds "b"
		// at index 1 of "a", "b". A URL listed twice always opens at its first copy.
		intent.putExtra("image_index", urls.indexOf(slots[position]));
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing RESULT_OK back lets the list screen, which checks for it, close as well.
		if (requestCode == 100 && RESULT_OK == resultCode) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void getInfo() {
		// The mask stays up until MainHandler receives a message.
		loadMask.startLoad("正在加载，请稍等...");

		DoctorOrderDetail detail = new DoctorOrderDetail(new IHttpURLs() {

			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object data, Object error) {

			}

			@Override
			public void despatch(Object data) {
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putSerializable("info", (Serializable) data);
				mainHandler.sendMessage(msg);
			}
		}, this);

		// Sends the user hash and the order id taken from the intent.
		detail.sendLogin(hash, orderId);

	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch, so the mask closes on errors as well as on success.
			loadMask.stopLoad();

			switch (msg.what) {
			case -1:
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(OrderWaitZlDetailActivity.this, errString);
				break;
			case 1:
				// The entity must be stored first, because setData reads the field instead of
				// taking a parameter.
				infoEntity = (DingdanEntity) msg.getData().getSerializable("info");

				setData();
				break;

			}
		}
	}
}
