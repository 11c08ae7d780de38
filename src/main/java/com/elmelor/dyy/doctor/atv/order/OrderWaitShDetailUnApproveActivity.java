/*
 * Reuses the approval layout as a rejection form: the title and hint text are changed and the file
 * and image rows are hidden, leaving only a reason field. The confirm button requires a non-empty
 * trimmed reason and passes it to getUnapprove. getUnapprove sends the reason with the stored hash
 * and orderId through DoctorOrderShUnapprove. Its callbacks post to MainHandler, which hides the
 * load mask and either shows the error or reports RESULT_OK, closing this screen and the detail
 * screen held in OrderWaitShDetailActivity.bunactivity.
 */
package com.elmelor.dyy.doctor.atv.order;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.order.DoctorOrderShUnapprove;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;

public class OrderWaitShDetailUnApproveActivity extends Activity implements View.OnClickListener{

	private ImageView btn_back;
	private TextView txt_title;
	private ImageView img_tou2;
	
	private Button btn_sure;
	private EditText edt_description;
	
	private LoadMask loadMask;
	
	private MainHandler mainHandler = new MainHandler();
	
	private TextView txt_hint;
	private LinearLayout lay_file;
	private LinearLayout lay_img_1;
	private LinearLayout lay_img_2;
	private LinearLayout lay_img_3;
	
	
	private String orderId = "";
	private String hash = "";
	
	private class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Called for every message, so the mask started by getUnapprove is always hidden.
			loadMask.stopLoad();
			switch (msg.what) {
			case -1:
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(OrderWaitShDetailUnApproveActivity.this, errString);
				break;
			// Code 11 is posted by the despatch callback in getUnapprove on success.
			case 11:
				String info = msg.getData().getString("info");
				MessageBox.paintToast(OrderWaitShDetailUnApproveActivity.this, info);
				// The result is set before finishing so that the caller receives RESULT_OK; the
				// detail screen is closed through its static reference.
				setResult(Activity.RESULT_OK);
				OrderWaitShDetailActivity.bunactivity.finish();
				finish();
				break;
			default:
				break;
			}
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Same layout as the approval screen; intiView hides the parts that do not apply.
		setContentView(R.layout.dyy_order_sh_detail_approve_atv);
		loadMask = new LoadMask(this);
		
		intiView();
	}
	
	private void intiView(){
		// Both values are read here and used later by getUnapprove.
		hash = UserManager.getInstance().getUserInfo().getHash();
		orderId = getIntent().getStringExtra("orderId");
		
		btn_back = (ImageView)findViewById(R.id.img_tou);
		btn_back.setOnClickListener(this);
		txt_title = (TextView)findViewById(R.id.txt_tou);
		txt_title.setText("拒绝申请操作");
		img_tou2 = (ImageView)findViewById(R.id.img_tou2);
		img_tou2.setVisibility(View.INVISIBLE);
		
		txt_hint = (TextView)findViewById(R.id.txt_hint);
		txt_hint.setText("填写拒绝理由");
		
		lay_file = (LinearLayout)findViewById(R.id.lay_file);
		// GONE rather than INVISIBLE, so the hidden upload rows take no space in the layout.
		lay_file.setVisibility(View.GONE);
		
		lay_img_1 = (LinearLayout)findViewById(R.id.lay_img_1);
		lay_img_1.setVisibility(View.GONE);
		
		lay_img_2 = (LinearLayout)findViewById(R.id.lay_img_2);
		lay_img_2.setVisibility(View.GONE);
		
		lay_img_3 = (LinearLayout)findViewById(R.id.lay_img_3);
		lay_img_3.setVisibility(View.GONE);
		
		edt_description = (EditText)findViewById(R.id.edt_description);
		edt_description.setHint("请输入拒绝理由");
		btn_sure = (Button)findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			this.finish();
			break;
		case R.id.btn_sure:
			String description = edt_description.getText().toString().trim();
			// An empty or whitespace-only reason blocks the request and shows a prompt instead.
			if(description!=null&&description.length()>0){
				getUnapprove(description);
			}else {
				MessageBox.paintToast(this, "请输入拒绝理由");
			}
			break;
		default:
			break;
		}
	}
	
	private void getUnapprove(String description){
		loadMask.startLoad("正在提交，请稍等...");
		// The callbacks only post messages, leaving all UI work to MainHandler.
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
		// Unlike the approval call, no picture list is sent.
		detail.sendLogin(hash, orderId,description);
	}

}
