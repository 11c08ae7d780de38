/*
 * Shows one order's details, loaded once at creation through DoctorOrderDetail with the session
 * hash and the orderId intent extra, behind a loading mask. The loader's callbacks post a Message
 * to MainHandler on the main thread, which stops the mask and then either stores the entity and
 * fills the screen through setData or shows the error as a toast. setData also shows a thumbnail
 * for each non-blank patient or doctor image URL and collects those URLs into two lists. Tapping a
 * thumbnail opens the image pager over the matching list, and the back icon closes the screen.
 */
package com.elmelor.dyy.doctor.atv.orderzj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.imagedemo.ImagePagerActivity;
import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.atv.order.OrderWaitZlDetailCommitResultActivity;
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

public class OrderWaitZlZjDetailActivity extends Activity implements
		OnClickListener {

	private ImageView btn_back;
	private LoadMask loadMask;// 加载蒙板
	private TextView txt_user_name;
	private TextView txt_expert_name;
	private TextView txt_branch_name;
	private TextView txt_branch_code;
	private TextView txt_doctor_name;
	private TextView txt_start_time;
	private TextView txt_condition;
	private TextView txt_remark;
	private TextView txt_earnest;
	private TextView txt_order_number;
	private TextView txt_detail;
	private ImageView img_tou2;
	private TextView doctor_remark;

	private BitmapUtils bitmapUtils;

	private TextView txt_title;
	private LinearLayout lin_txt_time;

	/**
	 * Non-blank patient image URLs in array order, filled by setData and passed whole to the
	 * pager.
	 */
	private ArrayList<String> imgurls = new ArrayList<String>();
	/**
	 * Non-blank doctor image URLs in array order, filled by setData and passed whole to the pager.
	 */
	private ArrayList<String> dimgurls = new ArrayList<String>();

	/**
	 * Nine slots each, of which seven are looked up and six are added to listimg and
	 * listimgyyisheng.
	 */
	private ImageView img_f[] = new ImageView[9];
	private ImageView img_d[] = new ImageView[9];
	/**
	 * Null until a successful answer arrives; the thumbnail cases in onClick read its URL arrays.
	 */
	private DingdanEntity infoEntity = null;
	private MainHandler mainHandler = new MainHandler();
	private Button btn_start;
	/**
	 * Order id from the "orderId" extra, null if the intent lacks it; it is sent with the detail
	 * request and passed on by the start case in onClick.
	 */
	private String orderId = "";
	private String hash = "";
	private LinearLayout lin_jieguo;
	private LinearLayout lay_opt;
	private LinearLayout lay_start;

	private List<ImageView> listimg;
	private List<ImageView> listimgyyisheng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dyy_order_sh_detail_zj_atv);
		// The mask must exist before getInfo runs, because getInfo starts it.
		loadMask = new LoadMask(this);// 蒙板
		intiView();
		getInfo();
	}

	private void intiView() {
		bitmapUtils = new BitmapUtils(this, SystemUtil.SDPATH, 0.5f, 100);
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultConnectTimeout(10000);
		// RGB_565 uses two bytes per pixel instead of four for ARGB_8888, halving the memory of
		// decoded images at the cost of the alpha channel.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		hash = UserManager.getInstance().getUserInfo().getHash();
		orderId = getIntent().getStringExtra("orderId");
		btn_back = (ImageView) findViewById(R.id.img_tou);
		btn_back.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_tou);
		txt_title.setText("待诊疗详情");
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		img_tou2.setVisibility(View.INVISIBLE);
		txt_expert_name = (TextView) findViewById(R.id.txt_expert_name);
		txt_start_time = (TextView) findViewById(R.id.txt_start_time);
		txt_earnest = (TextView) findViewById(R.id.txt_earnest);
		txt_order_number = (TextView) findViewById(R.id.txt_order_number);
		txt_detail = (TextView) findViewById(R.id.txt_detail);
		txt_detail.setText("待诊疗");
		lin_txt_time = (LinearLayout) findViewById(R.id.lin_txt_time);
		lin_txt_time.setVisibility(View.VISIBLE);
		txt_doctor_name = (TextView) findViewById(R.id.txt_doctor_name);
		txt_branch_name = (TextView) findViewById(R.id.txt_branch_name);
		txt_branch_code = (TextView) findViewById(R.id.txt_branch_code);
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

		listimg = new ArrayList<ImageView>();
		listimgyyisheng = new ArrayList<ImageView>();

		// Index i in listimg pairs with entry i of the user URL array, so that entry is drawn into
		// this thumbnail.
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
		img_d[6] = (ImageView) findViewById(R.id.img_d_7);

		listimgyyisheng.add(img_d[0]);
		listimgyyisheng.add(img_d[1]);
		listimgyyisheng.add(img_d[2]);
		listimgyyisheng.add(img_d[3]);
		listimgyyisheng.add(img_d[4]);
		listimgyyisheng.add(img_d[5]);

		lin_jieguo = (LinearLayout) findViewById(R.id.lin_jieguo);
		// The result, option and start sections are hidden here, and nothing in this class makes
		// them visible again.
		lin_jieguo.setVisibility(View.GONE);
		lay_opt = (LinearLayout) findViewById(R.id.lay_opt);
		lay_opt.setVisibility(View.GONE);
		lay_start = (LinearLayout) findViewById(R.id.lay_start);
		lay_start.setVisibility(View.GONE);

		// All wired thumbnails share this activity's onClick, which tells them apart by view id.
		for (int i = 0; i < listimg.size(); i++) {
			listimg.get(i).setOnClickListener(this);
		}
		for (int i = 0; i < listimgyyisheng.size(); i++) {
			listimgyyisheng.get(i).setOnClickListener(this);
		}
	}

	/**
	 * Opens the pager at the given index of urls. The index is not checked against the list size.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every answer, success or error, removes the mask first.
			loadMask.stopLoad();
			switch (msg.what) {
			case 1:
				// setData appends to the URL lists, so a second success would add the same URLs
				// again.
				infoEntity = (DingdanEntity) msg.getData().getSerializable(
						"info");
				setData();
				break;
			case -1:
				String errString = msg.getData().getString("err");
				MessageBox
						.paintToast(OrderWaitZlZjDetailActivity.this, errString);
				break;
			}
		}
	}

	/**
	 * Does nothing while infoEntity is null; otherwise copies the entity's fields into the text
	 * views and builds both image lists.
	 */
	private void setData() {
		// 设置信息
		if (infoEntity != null) {
			txt_expert_name.setText(infoEntity.getExpert_name());
			// The start time is multiplied by 1000 before formatting, e.g. 1500000000 becomes
			// 1500000000000.
			txt_start_time.setText(StringUtil.getDateString(infoEntity
					.getStart_time() * 1000L, false));

			// The amount is shown with the 元 suffix, e.g. 50 becomes "50元".
			txt_earnest.setText(infoEntity.getEarnest() + "元");
			txt_order_number.setText(infoEntity.getOrder_number());
			// 详细信息
			txt_doctor_name.setText((infoEntity.getDoctor_name()));
			txt_branch_name.setText((infoEntity.getBranch_name()));
			txt_branch_code.setText(infoEntity.getBranch_code());
			txt_user_name.setText(infoEntity.getSick_name());
			txt_condition.setText(infoEntity.getCondition());
			txt_remark.setText(infoEntity.getRemark());
			doctor_remark.setText(infoEntity.getDoctor_remark());
			// The index i follows the position in the array, including skipped blank entries.
			// imgurls, however, gets only the non-blank ones, so onClick looks a thumbnail's URL
			// up in imgurls for the pager index.
			for (int i = 0; i < infoEntity.getUser_medical_history_urls().length; i++) {
				// Example: URLs {"a", "", "c"} show thumbnails 0 and 2 and give imgurls ["a",
				// "c"]; tapping thumbnail 2 looks up "c" and opens the pager at index 1. Each
				// array can hold at most six entries, since index i also picks listimg entry i.
				if (infoEntity.getUser_medical_history_urls()[i] != null
						&& !infoEntity.getUser_medical_history_urls()[i].equals("")) {
					listimg.get(i).setVisibility(View.VISIBLE);
					bitmapUtils.display(listimg.get(i), infoEntity
							.getUser_medical_history_urls()[i]);
					imgurls.add(infoEntity.getUser_medical_history_urls()[i]);
				}
			}

			for (int i = 0; i < infoEntity.getDoctor_medical_history_urls().length; i++) {
				if (infoEntity.getDoctor_medical_history_urls()[i] != null
						&& !infoEntity.getDoctor_medical_history_urls()[i].equals("")) {
					// Same mapping as the loop above, applied to listimgyyisheng and dimgurls.
					listimgyyisheng.get(i).setVisibility(View.VISIBLE);
					bitmapUtils.display(listimgyyisheng.get(i), infoEntity
							.getDoctor_medical_history_urls()[i]);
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
		// Thumbnail n shows URL n of the entity; the pager starts at that URL's index in the
		// compacted list.
		case R.id.img_d_1:
			// indexOf returns the first match, so two thumbnails with the same URL both open the
			// pager at that first position.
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
		case R.id.img_f_1:
			// Patient thumbnails use the same lookup, applied to imgurls.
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
		case R.id.btn_start: {
			// 开始诊断
			Intent sureIntent = new Intent(this,
					OrderWaitZlDetailCommitResultActivity.class);
			sureIntent.putExtra("orderId", orderId);
			startActivity(sureIntent);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the mask, then sends one detail request; success posts 1 with the entity, an error
	 * posts -1 with its text, and the two-argument callback posts nothing, so that outcome never
	 * reaches MainHandler.
	 */
	private void getInfo() {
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
			public void despatch(Object data, Object errorInfo) {
			}

			@Override
			public void despatch(Object data) {
				Message msg = new Message();
				msg.what = 1;
				// The cast requires the loader to hand over a serializable entity; MainHandler
				// casts it back to DingdanEntity.
				msg.getData().putSerializable("info", (Serializable) data);
				mainHandler.sendMessage(msg);
			}
		}, this);
		// Arguments are passed in the order hash, then order id.
		detail.sendLogin(this.hash, orderId);
	}
}
