/*
 * Shows the details of one submitted order: it reads the order id from the launching Intent and
 * the current user's hash, requests the order, and fills text fields and up to six patient and six
 * doctor image thumbnails from the reply. Each request callback posts a Message with a code to
 * MainHandler instead of touching views: -1 for an error, 1 for the detail, and 11 and 41 for
 * submit results. MainHandler clears the loading mask and acts on the code. setData builds imgurls
 * and dimgurls from the non-empty image URLs, and imageBrower maps a tapped thumbnail's slot back
 * into those lists to open ImagePagerActivity.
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
import com.elmelor.dyy.doctor.atv.orderzj.OrderWaitShZjDetailApproveActivity;
import com.elmelor.dyy.doctor.atv.orderzj.OrderWaitShZjDetailUnApproveActivity;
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
 * 
 * 已提交订单详情页面，隐藏了两个按钮以及专家和结果区域。
 * */

public class OrderWaitTjDetailActivity extends Activity implements
		View.OnClickListener {

	private TextView txt_expert_name;// 专家姓名
	private TextView txt_earnest;// 担保金
	private TextView txt_order_number;// 订单号
	private TextView txt_user_name;// 患者姓名
	private TextView txt_condition;// 病情描述
	private TextView txt_remark;// 备注
	private ImageView img_tou2;
	/**
	 * Nine-slot arrays, but intiView binds only indices 0 to 5; slots 6 to 8 stay null and are not
	 * put in the click lists.
	 */
	private ImageView[] img_f = new ImageView[9];// 患者上传的病理图片
	private ImageView[] img_d = new ImageView[9];// 医生上传的病理图片
	/**
	 * Non-empty patient image URLs in slot order, appended by setData and passed whole to the
	 * pager; imageBrower tells it apart from dimgurls by reference, so it must stay the same list
	 * object.
	 */
	private ArrayList<String> imgurls = new ArrayList<String>();
	private ArrayList<String> dimgurls = new ArrayList<String>();
	/**
	 * Stays null until MainHandler receives code 1; setData and imageBrower read it.
	 */
	private DingdanEntity infoEntity = null;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's Looper and
	 * runs handleMessage there whichever thread a request callback uses.
	 */
	private MainHandler mainHandler = new MainHandler();
	/**
	 * Read from the "orderId" extra in intiView and sent with every request and to the approve and
	 * unapprove screens.
	 */
	private String orderId = "";
	/**
	 * Taken from the logged-in user in intiView and sent with every request; intiView expects
	 * UserManager to already hold user info.
	 */
	private String hash = "";
	private TextView txt_title;
	private ImageView btn_back;// 返回键
	private TextView txt_detail;
	private TextView doctor_remark;// 医生备注
	private LinearLayout lin_Expert;
	private LinearLayout lin_jieguo;
	private BitmapUtils bitmapUtils;
	private Button btn_jujue;
	private Button btn_sure;
	private LoadMask loadMask;
	/**
	 * Thumbnail views in slot order: entry i shows URL i of the matching array in setData.
	 */
	private List<ImageView> listimg;
	private List<ImageView> listimgyyisheng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, otherwise the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dyy_order_sh_detail_zj_atv);
		loadMask = new LoadMask(this);

		// Views, hash and orderId must be set before getInfo, which sends the ids and whose reply
		// fills those views.
		intiView();
		getInfo();
	}

	private void intiView() {
		// Images are cached on disk under SystemUtil.SDPATH, pending or failed loads show
		// fe_img_default, and RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		bitmapUtils = new BitmapUtils(this, SystemUtil.SDPATH, 0.5f, 100);
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultConnectTimeout(10000);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);// 启用磁盘缓存
		listimg = new ArrayList<ImageView>();
		listimgyyisheng = new ArrayList<ImageView>();
		hash = UserManager.getInstance().getUserInfo().getHash();
		orderId = getIntent().getStringExtra("orderId");
		btn_back = (ImageView) findViewById(R.id.img_tou);
		lin_Expert = (LinearLayout) findViewById(R.id.lin_Expert);
		lin_Expert.setVisibility(View.GONE);
		lin_jieguo = (LinearLayout) findViewById(R.id.lin_jieguo);
		lin_jieguo.setVisibility(View.GONE);
		btn_back.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_tou);

		txt_title.setText("已提交详情");

		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		img_tou2.setVisibility(View.INVISIBLE);

		txt_detail = (TextView) findViewById(R.id.txt_detail);

		txt_detail.setText("已提交");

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

		// btn_canle is held as btn_jujue; both buttons get the listener but are set GONE, so their
		// onClick branches run only if they are shown again.
		btn_jujue = (Button) findViewById(R.id.btn_canle);
		btn_jujue.setOnClickListener(this);
		btn_jujue.setVisibility(View.GONE);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		btn_sure.setVisibility(View.GONE);

		// Only the six bound thumbnails get the listener; onClick tells them apart by view id.
		for (int i = 0; i < listimg.size(); i++) {
			listimg.get(i).setOnClickListener(this);
		}

		for (int j = 0; j < listimgyyisheng.size(); j++) {
			listimgyyisheng.get(j).setOnClickListener(this);
		}

		System.out.println("listimgyyisheng的大小是" + listimgyyisheng.size());

	}

	/**
	 * For each image array, shows and loads every non-empty URL in its own slot and collects it
	 * into the URL list. Example: user URLs {"a", "", "c"} show slots 0 and 2, leave slot 1
	 * untouched, and make imgurls ["a", "c"]. The lists are appended to, not cleared, so this
	 * assumes one detail reply per screen.
	 */
	private void setData() {

		if (infoEntity != null) {
			txt_expert_name.setText(infoEntity.getExpert_name());
			// The earnest value is shown with 元 appended, so 200 becomes "200元".
			txt_earnest.setText(infoEntity.getEarnest() + "元");
			txt_order_number.setText(infoEntity.getOrder_number());
			txt_user_name.setText(infoEntity.getSick_name());
			txt_condition.setText(infoEntity.getCondition());
			txt_remark.setText(infoEntity.getRemark());
			doctor_remark.setText(infoEntity.getDoctor_remark());
			// Index i addresses both the URL array and listimg, so a URL at position i lands in
			// thumbnail i.
			for (int i = 0; i < infoEntity.getUser_medical_history_urls().length; i++) {
				// 跳过空地址
				if (infoEntity.getUser_medical_history_urls()[i] != null
						&& !infoEntity.getUser_medical_history_urls()[i].equals("")) {
					listimg.get(i).setVisibility(View.VISIBLE);
					bitmapUtils.display(listimg.get(i),
							infoEntity.getUser_medical_history_urls()[i]);
					imgurls.add(infoEntity.getUser_medical_history_urls()[i]);
				}
			}

			// Same slot mapping for the doctor's images, into listimgyyisheng and dimgurls.
			for (int j = 0; j < infoEntity.getDoctor_medical_history_urls().length; j++) {
				if (infoEntity.getDoctor_medical_history_urls()[j] != null
						&& !infoEntity.getDoctor_medical_history_urls()[j].equals("")) {
					listimgyyisheng.get(j).setVisibility(View.VISIBLE);
					bitmapUtils.display(listimgyyisheng.get(j),
							infoEntity.getDoctor_medical_history_urls()[j]);
					dimgurls.add(infoEntity.getDoctor_medical_history_urls()[j]);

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

			// 点击已批准跳转到专家已批准页面
			Intent sureIntent = new Intent(this,
					OrderWaitShZjDetailApproveActivity.class);
			// Forwards this order's id under the same "orderId" key this screen reads.
			sureIntent.putExtra("orderId", orderId);
			startActivity(sureIntent);
			break;
		// Each patient thumbnail passes its slot index; imageBrower finds that slot's URL within
		// imgurls. For example, img_f_3 passes slot 2.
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
		// Doctor thumbnails use the same slot numbering, resolved against dimgurls.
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
		case R.id.btn_canle:
			// 点击已拒绝跳转到专家拒绝页面
			Intent canleIntent = new Intent(this,
					OrderWaitShZjDetailUnApproveActivity.class);
			canleIntent.putExtra("orderId", orderId);
			startActivity(canleIntent);
			break;
		}
	}

	/**
	 * 点击图片浏览
	 * 
	 * @param position
	 * @param urls
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		// position is the tapped slot; the list holds only the non-empty URLs, so the pager starts
		// at that slot's URL in it.
		String[] slots = urls == imgurls ? infoEntity.getUser_medical_history_urls() : infoEntity.getDoctor_medical_history_urls();
		// Passes the whole list plus a start index; if the same URL appears more than once,
		// indexOf picks its first occurrence.
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", urls.indexOf(slots[position]));
		startActivity(intent);

	}

	private void getInfo() {
		// The mask stays up until MainHandler handles a reply, success or error.
		loadMask.startLoad("正在加载，请稍等...");
		DoctorOrderDetail detail = new DoctorOrderDetail(new IHttpURLs() {

			@Override
			public void handleErrorInfo(String errString) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", errString);
				mainHandler.sendMessage(msg);
			}

			// The two-argument form is left empty, so only single-result replies reach the
			// handler.
			@Override
			public void despatch(Object result, Object extra) {

			}

			@Override
			public void despatch(Object result) {
				Message msg = new Message();
				msg.what = 1;
				// The result is cast to Serializable to fit in the Bundle; MainHandler casts it
				// back to DingdanEntity under code 1.
				msg.getData().putSerializable("info", (Serializable) result);
				mainHandler.sendMessage(msg);
			}
		}, this);

		detail.sendLogin(hash, orderId);
	}

	/**
	 * Sends the order id with a description; a successful reply is posted as code 11.
	 */
	private void getUnapprove(String description) {
		loadMask.startLoad("正在提交，请稍等...");
		DoctorOrderShUnapprove detail = new DoctorOrderShUnapprove(
				new IHttpURLs() {

					@Override
					public void handleErrorInfo(String errString) {
						Message msg = new Message();
						msg.what = -1;
						msg.getData().putString("err", errString);
						mainHandler.sendMessage(msg);
					}

					@Override
					public void despatch(Object result, Object extra) {

					}

					@Override
					public void despatch(Object result) {
						Message msg = new Message();
						msg.what = 11;
						msg.getData().putSerializable("info", (Serializable) result);
						mainHandler.sendMessage(msg);
					}
				}, this);

		detail.sendLogin(hash, orderId, description);
	}

	/**
	 * Like getUnapprove but also sends pic_urls; success is posted as code 41.
	 */
	private void getApprove(String description, String pic_urls) {
		loadMask.startLoad("正在提交，请稍等...");
		DoctorOrderShApprove detail = new DoctorOrderShApprove(new IHttpURLs() {

			@Override
			public void handleErrorInfo(String errString) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", errString);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object result, Object extra) {
			}

			@Override
			public void despatch(Object result) {
				Message msg = new Message();
				msg.what = 41;
				msg.getData().putSerializable("info", (Serializable) result);
				mainHandler.sendMessage(msg);

			}
		}, this);
		detail.sendLogin(hash, orderId, description, pic_urls);
	}

	private class MainHandler extends Handler {
		/**
		 * stopLoad runs before the switch, so the mask clears for every code, including ones with
		 * no case.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadMask.stopLoad();
			switch (msg.what) {
			case -1: {
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(OrderWaitTjDetailActivity.this,
						errString);
			}
				break;
			// The detail arrives here: it is stored and then rendered by setData.
			case 1:
				infoEntity = (DingdanEntity) msg.getData().getSerializable(
						"info");
				setData();
				break;
			// Codes 11 and 41 read the result back as a String for the toast, then report
			// RESULT_OK to the caller and close the screen.
			case 11: {
				String info = msg.getData().getString("info");
				MessageBox.paintToast(OrderWaitTjDetailActivity.this, info);
				setResult(RESULT_OK);
				finish();
			}
				break;
			case 41: {
				String infore = msg.getData().getString("info");
				MessageBox.paintToast(OrderWaitTjDetailActivity.this, infore);
				setResult(RESULT_OK);
				finish();
			}
				break;
			default:
				break;
			}
		}
	}
}
