/*
 * Shows the details of one order awaiting payment. onCreate binds the views, then sends a detail
 * request for the order id taken from the launching intent. The request's callbacks post a Message
 * to MainHandler, which closes the load mask and applies the result on the handler's thread. On
 * success the DingdanEntity is stored and setData fills the text fields and shows thumbnails for
 * the patient and doctor image URLs, collecting the non-empty ones into imgurls and dimgurls.
 * Tapping a thumbnail opens ImagePagerActivity over one of those lists, and tapping the back image
 * finishes the activity.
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

public class OrderWaitPayDetailActivity extends Activity implements View.OnClickListener {

	private TextView txt_title,conclusion,txt_detail,duration,txt_expert_name,txt_user_name,txt_earnest,
	expert_remark,txt_start_time,txt_order_number,txt_condition,txt_remark,doctor_remark;
	private LoadMask loadMask;
	private MainHandler mainHandler = new MainHandler();
	private ImageView btn_back,img_tou2;
	/**
	 * Each array has nine slots, but only indexes 0 to 5 are looked up and added to the lists.
	 */
	private ImageView img_f[] = new ImageView[9],img_d[] = new ImageView[9];
	/**
	 * listimg holds the patient thumbnails img_f and listimgyyisheng holds the doctor thumbnails
	 * img_d. Both are indexed by slot 0 to 5, matching the URL arrays position by position.
	 */
	private List<ImageView> listimg,listimgyyisheng;
	/**
	 * These lists keep only non-empty URLs, in slot order, and are the lists handed to the image
	 * pager.
	 */
	private ArrayList<String> imgurls = new ArrayList<String>();
	private ArrayList<String> dimgurls = new ArrayList<String>();
	private LinearLayout lay_opt,lay_start,lin_jieguo;
	private Button btn_start;
	/**
	 * Stays null until a successful detail response passes through MainHandler.
	 */
	private DingdanEntity infoEntity = null;
	private BitmapUtils bitmapUtils;
	/**
	 * Filled in intiView from the "orderId" intent extra; it is sent with the detail request and
	 * passed on to the result screen.
	 */
	private String orderId = "";
	private String hash="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to come before setContentView, or the platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dyy_order_sh_detail_zj_atv);
		
		loadMask = new LoadMask(this);
		
		// intiView must run before getInfo, because getInfo sends the hash and orderId that
		// intiView sets, and setData later writes into the views intiView binds.
		intiView();
		getInfo();
		
	}
	
	private void intiView(){
		// The image loader caches on disk under SystemUtil.SDPATH. The same default drawable
		// covers both loading and failure, and RGB_565 uses two bytes per pixel instead of four.
		bitmapUtils = new BitmapUtils(this, SystemUtil.SDPATH,0.5f,100);
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultConnectTimeout(10000);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		
		hash = UserManager.getInstance().getUserInfo().getHash();
		orderId = getIntent().getStringExtra("orderId");
		
		listimg = new ArrayList<ImageView>();
		listimgyyisheng = new ArrayList<ImageView>();
		btn_back = (ImageView) findViewById(R.id.img_tou);
		lin_jieguo = (LinearLayout) findViewById(R.id.lin_jieguo);
		// The result section, operation bar and start bar are hidden here, and nothing in this
		// class shows them again.
		lin_jieguo.setVisibility(View.GONE);
		btn_back.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_tou);
		txt_title.setText("待诊疗详情");
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		img_tou2.setVisibility(View.INVISIBLE);
		duration = (TextView)findViewById(R.id.duration);
		txt_detail = (TextView)findViewById(R.id.txt_detail);
		txt_detail.setText("待缴费");
		conclusion = (TextView)findViewById(R.id.conclusion);
		txt_expert_name = (TextView)findViewById(R.id.txt_expert_name);
		expert_remark = (TextView)findViewById(R.id.expert_remark);
		txt_start_time = (TextView)findViewById(R.id.txt_start_time);
		txt_earnest = (TextView)findViewById(R.id.txt_earnest);
		txt_order_number = (TextView)findViewById(R.id.txt_order_number);
		txt_user_name = (TextView)findViewById(R.id.txt_user_name);
		txt_condition = (TextView)findViewById(R.id.txt_condition);
		txt_remark = (TextView)findViewById(R.id.txt_remark);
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
		doctor_remark = (TextView)findViewById(R.id.doctor_remark);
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
		lay_start.setVisibility(View.GONE);
		
		// Every thumbnail routes its taps to onClick, whether or not setData later makes it
		// visible.
		for (int i = 0; i < listimg.size(); i++) {
			listimg.get(i).setOnClickListener(this);
		}
		for (int i = 0; i < listimgyyisheng.size(); i++) {
			listimgyyisheng.get(i).setOnClickListener(this);
		}
		
	}
	
	/**
	 * Does nothing when the entity is null. Empty or null URLs are skipped, so a slot's index and
	 * its index in imgurls can differ: URLs [a, "", b] give imgurls [a, b], and slot 2 holds b at
	 * list index 1.
	 */
	private void setData(){
		if(infoEntity != null){
			txt_expert_name.setText(infoEntity.getExpert_name());
			duration.setText(stringFromt(infoEntity.getDuration()));
			conclusion.setText(infoEntity.getConclusion());
			// start_time is in seconds and is scaled to milliseconds.
			txt_start_time.setText("诊疗时间是："+StringUtil.getDateString(infoEntity.getStart_time()*1000L, false));
			txt_earnest.setText(infoEntity.getEarnest()+"元");
			txt_order_number.setText(infoEntity.getOrder_number());
			txt_user_name.setText(infoEntity.getSick_name());
			txt_condition.setText(infoEntity.getCondition());
			txt_remark.setText(infoEntity.getRemark());
			expert_remark.setText(infoEntity.getExpert_remark());
			doctor_remark.setText(infoEntity.getDoctor_remark());
			
			for (int i = 0; i < infoEntity.getUser_medical_history_urls().length; i++) {
				if (infoEntity.getUser_medical_history_urls()[i]== null||infoEntity.getUser_medical_history_urls()[i].equals("")) {
					
				} else {
					listimg.get(i).setVisibility(View.VISIBLE);
					bitmapUtils.display(listimg.get(i),	infoEntity.getUser_medical_history_urls()[i]);
					imgurls.add(infoEntity.getUser_medical_history_urls()[i]);
				}
			}
			for (int i = 0; i < infoEntity.getDoctor_medical_history_urls().length; i++) {
				if (infoEntity.getDoctor_medical_history_urls()[i]== null||infoEntity.getDoctor_medical_history_urls()[i].equals("")) {
					
				} else {
					listimgyyisheng.get(i).setVisibility(View.VISIBLE);
					bitmapUtils.display(listimgyyisheng.get(i), infoEntity.getDoctor_medical_history_urls()[i]);
					dimgurls.add(infoEntity.getDoctor_medical_history_urls()[i]);
				}
			}
			
			
		}
	}

	// 查看相册
	protected void imageBrower(int position, ArrayList<String> urls) {
		// position is the tapped slot; the list holds only the non-empty URLs, so the pager starts
		// at that slot's URL in it.
		String[] slots = urls == imgurls ? infoEntity.getUser_medical_history_urls() : infoEntity.getDoctor_medical_history_urls();
		Intent intent = new Intent(OrderWaitPayDetailActivity.this,ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", urls.indexOf(slots[position]));
		startActivity(intent);
	}
	
	// Formats a duration in seconds as hours, minutes and seconds
	private String stringFromt(long time){
		int hour = (int) (time / 3600);
		int min = (int) ((time - hour * 3600) / 60);
		int second = (int) (time - hour * 3600 - min * 60);
		return hour + "小时"+ min + "分钟"+ second + "秒 ";
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. The back image closes the screen and thumbnails open the pager.
		switch (v.getId()) {
		case R.id.img_tou:
			finish();
			break;
		// Each thumbnail passes its slot index; imageBrower finds that slot's URL in the list.
		case R.id.img_d_1:
			imageBrower(0,dimgurls);
			break;
		case R.id.img_d_2:
			imageBrower(1,dimgurls);
			break;
		case R.id.img_d_3:
			imageBrower(2,dimgurls);
			break;
		case R.id.img_d_4:
			imageBrower(3,dimgurls);
			break;
		case R.id.img_d_5:
			imageBrower(4,dimgurls);
			break;
		case R.id.img_d_6:
			imageBrower(5,dimgurls);
			break;
			
		case R.id.img_f_1:
			imageBrower(0,imgurls);
			break;
		case R.id.img_f_2:
			imageBrower(1,imgurls);
			break;
		case R.id.img_f_3:
			imageBrower(2,imgurls);
			break;
		case R.id.img_f_4:
			imageBrower(3,imgurls);
			break;
		case R.id.img_f_5:
			imageBrower(4,imgurls);
			break;
		case R.id.img_f_6:
			imageBrower(5,imgurls);
			break;
		// Opens the result-commit screen for the same order id.
		case R.id.btn_start:
			Intent sureIntent = new Intent(OrderWaitPayDetailActivity.this, OrderWaitZlDetailCommitResultActivity.class);
			sureIntent.putExtra("orderId", orderId);
			startActivity(sureIntent);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Shows the load mask, then sends hash and orderId. Only handleErrorInfo and the one-argument
	 * despatch post messages, and only MainHandler closes the mask, so the mask stays up until one
	 * of those messages arrives.
	 */
	private void getInfo(){
		loadMask.startLoad("正在加载，请稍等...");
		DoctorOrderDetail detail = new DoctorOrderDetail(new IHttpURLs() {

			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				// what = -1 marks an error, and the text travels in the message's data bundle
				// under "err".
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
				msg.what = 1;
				// The data is cast to Serializable to fit in the bundle, and the handler reads it
				// back as a DingdanEntity.
				msg.getData().putSerializable("info", (Serializable) data);
				mainHandler.sendMessage(msg);
			}
		}, this);
		detail.sendLogin(hash, orderId);
	}

	
	/**
	 * Created by a field initializer, so it binds to the looper of the thread that constructs the
	 * activity, and the view updates below run there.
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Every message closes the mask before the switch, including codes the switch ignores.
			loadMask.stopLoad();
			switch (msg.what) {
			case -1:
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(OrderWaitPayDetailActivity.this, errString);
				break;
			case 1:
				infoEntity = (DingdanEntity) msg.getData().getSerializable("info");
				setData();
				break;
			default:
				break;
			}
		}
	}


}
