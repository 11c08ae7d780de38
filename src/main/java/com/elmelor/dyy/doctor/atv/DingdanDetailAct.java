/*
 * Shows the details of one appointment order. initView finds the views, reads the order id and
 * status from the Intent extras, sets the status label, shows or hides the doctor, result and time
 * sections, and then calls showDetails. showDetails requests the order detail for the current
 * user's hash and that id, and the callbacks pass the result or the error to MainHandler as a
 * Message. On success the handler stores the entity in the DingdanDetailManager singleton, fills
 * every text view from its first entry, and loads each medical-history image URL into the image
 * slot with the same index.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.DingdanEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.order.DoctorOrderDetail;
import com.elmelor.dyy.doctor.manager.DingdanDetailManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.StringUtil;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 预约订单详情
 *
 */

public class DingdanDetailAct extends Activity implements OnClickListener{
	private ImageView img_tou;
	private TextView txt_tou;
	private LinearLayout lin_jieguo;
	/**
	 * Loads the remote medical-history images into the image slots.
	 */
	private BitmapUtils bitmapUtils;
	private LinearLayout lin_time,lin_doctor;
	private TextView time,txt_detail;
	private TextView expert_name,earnest,order_number,doctor_name;
	private TextView branch_name,branch_code,condition,remark,doctor_remark,duration;
	private TextView conclusion;
	private ImageView img_id1,img_id2,img_id3,img_id4,img_id5,img_id6,img_tou2;
	/**
	 * The six image slots in fixed order, so URL index i goes to slot i.
	 */
	private List<ImageView> listimg;
	private MainHandler mainHandler = new MainHandler();
	private DingdanEntity dingdanDetailEntity;
	private String status;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingdandetail);
		
		initView();
	}
	private void initView(){
		
		bitmapUtils = new BitmapUtils(this);
		txt_detail = (TextView) findViewById(R.id.txt_detail);
		lin_time = (LinearLayout) findViewById(R.id.lin_time);
		time = (TextView) findViewById(R.id.time);
		expert_name = (TextView) findViewById(R.id.expert_name);
		earnest = (TextView) findViewById(R.id.earnest);
		order_number = (TextView) findViewById(R.id.order_number);
		doctor_name = (TextView) findViewById(R.id.doctor_name);
		branch_name = (TextView) findViewById(R.id.branch_name);
		branch_code = (TextView) findViewById(R.id.branch_code);
		condition = (TextView) findViewById(R.id.condition);
		remark = (TextView) findViewById(R.id.remark);
		doctor_remark = (TextView) findViewById(R.id.doctor_remark);
		duration = (TextView) findViewById(R.id.duration);
		conclusion = (TextView) findViewById(R.id.conclusion);
		
		img_id1 = (ImageView) findViewById(R.id.img_id1);
		img_id2 = (ImageView) findViewById(R.id.img_id2);
		img_id3 = (ImageView) findViewById(R.id.img_id3);
		img_id4 = (ImageView) findViewById(R.id.img_id4);
		img_id5 = (ImageView) findViewById(R.id.img_id5);
		img_id6 = (ImageView) findViewById(R.id.img_id6);
		listimg = new ArrayList<ImageView>();
		listimg.add(img_id1);
		listimg.add(img_id2);
		listimg.add(img_id3);
		listimg.add(img_id4);
		listimg.add(img_id5);
		listimg.add(img_id6);
		
		lin_jieguo = (LinearLayout) findViewById(R.id.lin_jieguo);
		lin_doctor = (LinearLayout) findViewById(R.id.lin_Doctor);
		img_tou = (ImageView) findViewById(R.id.img_tou);	
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);	
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		txt_tou.setText("预约订单详情");
		img_tou.setOnClickListener(this);
		img_tou2.setVisibility(View.INVISIBLE);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		// The extras must carry the strings id and status; equals is called on the status extra,
		// so a missing status throws.
		id = bundle.getString("id");
		
		// Status 5 (completed) shows the result and doctor sections; 3 (awaiting payment) and 4
		// (awaiting treatment) show the doctor section. Status 2 (awaiting review) and 1 (awaiting
		// submission) hide the doctor section and the time row. Any other value keeps the layout's
		// default visibility and label.
		if(bundle.getString("status").equals("5")){
			lin_jieguo.setVisibility(View.VISIBLE);
			lin_doctor.setVisibility(View.VISIBLE);
			txt_detail.setText("已完成");
			
		}else if(bundle.getString("status").equals("3")){
			lin_doctor.setVisibility(View.VISIBLE);
			txt_detail.setText("待缴费");
			
		}else if(bundle.getString("status").equals("4")){
			lin_doctor.setVisibility(View.VISIBLE);
			txt_detail.setText("待诊疗");
			
		}else if(bundle.getString("status").equals("2")){
			lin_doctor.setVisibility(View.GONE);
			txt_detail.setText("待审核");
			lin_time.setVisibility(View.GONE);
			
		}else if(bundle.getString("status").equals("1")){
			lin_doctor.setVisibility(View.GONE);
			lin_time.setVisibility(View.GONE);
			txt_detail.setText("待提交");
		}
		showDetails();
	}
	private void showDetails() {

		DoctorOrderDetail dingdanDetail = new DoctorOrderDetail(new IHttpURLs() {

			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object currentTableProvider, Object result) {

			}

			@Override
			public void despatch(Object resultObj) {
					Message msg = new Message();
					msg.what = 1;
					msg.getData().putSerializable("dingdandetail", (Serializable) resultObj);
					mainHandler.sendMessage(msg);

			}
		}, this);
		// Sends the current user's hash and the order id from the extras; the reply comes back
		// through the callbacks above.
		dingdanDetail.sendLogin(UserManager.getInstance().getUserInfo().getHash(),id);
		
	}
	
	
	

	/**
	 * The back arrow finishes the activity, and any other click is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_tou:
			finish();
			break;
		}
	}
	
	private class MainHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				String err = msg.getData().getString("err");
				MessageBox.paintToast(DingdanDetailAct.this, err);
				break;
			case 1:
				// Cast back from the bundle key that despatch wrote.
				dingdanDetailEntity = (DingdanEntity) msg.getData().getSerializable("dingdandetail");
				// The manager's stored entry is cleared and then set to this entity, and every
				// field below is read back from its first entry with get(0).
				DingdanDetailManager.getInstance().removeADDoctor();
				DingdanDetailManager.getInstance().setADDoctor(dingdanDetailEntity);
				System.out.println(DingdanDetailManager.getInstance().getADDoctor().isEmpty());
				// The order time is in seconds, and multiplying by 1000L gives milliseconds as a
				// long before formatting: 1500000000 becomes 1500000000000.
				time.setText(StringUtil.getDateString(DingdanDetailManager.getInstance().getADDoctor().get(0).getTime() * 1000L, false));
				expert_name.setText(DingdanDetailManager.getInstance().getADDoctor().get(0).getExpert_name());
				// The empty string turns the number into text, so setText shows the value instead
				// of treating an int as a string resource id.
				earnest.setText(DingdanDetailManager.getInstance().getADDoctor().get(0).getEarnest() + "");
				order_number.setText(DingdanDetailManager.getInstance().getADDoctor().get(0).getOrder_number());
				doctor_name.setText(DingdanDetailManager.getInstance().getADDoctor().get(0).getDoctor_name());
				
				branch_name.setText(DingdanDetailManager.getInstance().getADDoctor().get(0).getBranch_name());
				branch_code.setText(DingdanDetailManager.getInstance().getADDoctor().get(0).getBranch_code());
				condition.setText(DingdanDetailManager.getInstance().getADDoctor().get(0).getCondition());
				remark.setText(DingdanDetailManager.getInstance().getADDoctor().get(0).getRemark());
				doctor_remark.setText(DingdanDetailManager.getInstance().getADDoctor().get(0).getDoctor_remark());
				duration.setText(DingdanDetailManager.getInstance().getADDoctor().get(0).getDuration() + "");
				conclusion.setText(DingdanDetailManager.getInstance().getADDoctor().get(0).getConclusion());
				
				
				// Each URL is made visible in, and loaded into, the image slot with the same
				// index. The slots run out at six.
				if(DingdanDetailManager.getInstance().getADDoctor().size()>0){
					for (int i = 0; i < DingdanDetailManager.getInstance().getADDoctor().get(0).getUser_medical_history_urls().length; i++) {
						listimg.get(i).setVisibility(View.VISIBLE);
						bitmapUtils.display(listimg.get(i),DingdanDetailManager.getInstance().getADDoctor().get(0).getUser_medical_history_urls()[i]);
					}
				}
				System.out.println("图片链接是【【【【"+DingdanDetailManager.getInstance().getADDoctor().get(0).getUser_medical_history_urls()[0]);
				
				break;

			}
		}

	}

}
