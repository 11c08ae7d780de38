/*
 * Runs a treatment timer for one order and then submits the doctor's written summary with the
 * counted seconds. The begin button cycles start, pause and continue, and stop ends timing. Each
 * change is first sent to the server through managertime, and only the reply, handled in
 * MainHandler, starts or cancels the local one-second Timer. A second Timer polls the remaining
 * order time every five seconds and warns once when it drops below five minutes. Network callbacks
 * and timer threads reach the views only by posting Messages to mainHandler, and they share the
 * second counter and managerstatus with it.
 */
package com.elmelor.dyy.doctor.atv.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.DingdanEntity;
import com.elmelor.dyy.doctor.bean.SurplusTimeEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.ManagerTime;
import com.elmelor.dyy.doctor.http.daoimpl.Remaintime;
import com.elmelor.dyy.doctor.http.daoimpl.order.DoctorOrderCommitResult;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 已确认预约后
 * （一）提交计时
 */
public class OrderWaitZlDetailCommitResultActivity extends Activity implements View.OnClickListener{
	private ImageView btn_back;
	private TextView txt_title;
	private ImageView img_tou2;
	private Button btn_second,btn_begin,btn_stop,btn_min,btn_hour;
	private DingdanEntity infoEntity=null;
	/**
	 * True while paused; after the first click, each click on the begin button flips it.
	 */
	private Boolean clicktoCorS=false;
	/**
	 * Makes the very first begin click send the one start request, before any pause or continue
	 * logic runs.
	 */
	private Boolean isfirstclick=true;
	private Boolean isfirstcount=true;
	/**
	 * Seconds counted so far, incremented on the timer thread. It is never reset, so pause and
	 * continue keep adding to the same total, and this total is submitted with the summary.
	 */
	private int second=0;
	private int min=0;
	private int hour=0;
	private EditText edt_description;
	/**
	 * Created as a field while the activity is constructed, so it uses the main thread's looper
	 * and can update views for messages posted from timer and HTTP threads.
	 */
	private MainHandler mainHandler=new MainHandler();
	private String orderId="";
	private String hash="";
	/**
	 * Keeps the low-remaining-time dialog to a single showing per activity.
	 */
	private boolean isfirstOccur=true;
	private Button btn_sure;
	private LoadMask loadMask;
	private Timer timer=null;
	private boolean isCounting=true;
	private Timer requestremaintimer=null;
	private boolean isPolling=true;
	/**
	 * Last requested timing status: 0 start or continue, 1 pause, 2 stop; MainHandler reads it
	 * again when the server replies.
	 */
	private int managerstatus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dyy_order_zl_detail_commit_result_atv);
		loadMask=new LoadMask(this);
		startrequestremaintimer();
		intiView();
	}
	private void intiView() {
		hash=UserManager.getInstance().getUserInfo().getHash();
		orderId=getIntent().getStringExtra("orderId");
		btn_back=(ImageView) this.findViewById(R.id.img_tou);
		btn_hour=(Button) this.findViewById(R.id.btn_hour);
		btn_min=(Button) this.findViewById(R.id.btn_min);
		btn_second=(Button) this.findViewById(R.id.btn_second);
		btn_begin=(Button) this.findViewById(R.id.btn_begin);
		btn_stop=(Button) this.findViewById(R.id.btn_stop);
		btn_stop.setVisibility(View.GONE);
		btn_begin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On the first click the start request goes out, and the isfirstcount branch then
				// only relabels the button, so the first click sends exactly one request, with
				// status 0.
				if(isfirstclick){//第一次提交表单
					managerstatus=0;
					managertime(managerstatus);
					isfirstclick=false;
				}
				if(isfirstcount){//第一次计时
					btn_begin.setText("暂停");
					isfirstcount=false;
				}else if(!clicktoCorS){//中途暂停
					btn_begin.setText("继续");
					clicktoCorS=true;
					managerstatus=1;
					managertime(managerstatus);
				}else if(clicktoCorS){//中途继续
					btn_begin.setText("暂停");
					clicktoCorS=false;
					managerstatus=0;
					managertime(managerstatus);
				}
				btn_stop.setVisibility(View.VISIBLE);//让结束按钮显示出来
				 
			}
		});
		btn_stop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing isCounting stops further ticks before the server answers. If no timer
				// exists yet, because stop came before any start reply, no request is sent.
				isCounting=false;
				if(timer!=null){
					//停止计时
					managerstatus=2;
					timer.cancel();
					managertime(managerstatus);
				}
			}
		});
		
		btn_back.setOnClickListener(this);
		txt_title=(TextView) this.findViewById(R.id.txt_tou);
		txt_title.setText("提交诊疗小结");
		img_tou2=(ImageView) this.findViewById(R.id.img_tou2);
		img_tou2.setVisibility(View.INVISIBLE);
		edt_description=(EditText) this.findViewById(R.id.edt_description);
		edt_description.setHint("请输入诊疗小结");
		btn_sure=(Button) this.findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		
		// Only a missing active network disables the begin button; a network that exists but is
		// unavailable just shows the toast.
		ConnectivityManager connectivity=(ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo=connectivity.getActiveNetworkInfo();
		System.out.println("networkInfo is not null"+networkInfo);
		try{
			if(networkInfo!=null){
				boolean isAvailabe=networkInfo.isAvailable();
				if(!isAvailabe){
					MessageBox.paintToast(OrderWaitZlDetailCommitResultActivity.this, "无网络连接，请设置");
				}
			}else if(networkInfo==null){//如果网络状态为空
				MessageBox.paintToast(OrderWaitZlDetailCommitResultActivity.this, "无网络连接，请设置");
				//开始计时按钮不可编辑
				btn_begin.setEnabled(false);
			}
		}catch(Exception e){
			e.printStackTrace();
			}
		}
	//管理时间
	protected void managertime(int status) {
		// The reply's data is not used. Success posts code 100; failure posts code -100, which
		// MainHandler has no case for, so its only effect is stopping the load mask.
		ManagerTime managertime=new ManagerTime(new IHttpURLs() {
			
			@Override
			public void handleErrorInfo(String errorMsg) {
				Message msg=new Message();
				msg.what=-100;
				msg.getData().putString("err", errorMsg);
				mainHandler.sendMessage(msg);
			}
			
			@Override
			public void despatch(Object data, Object other) {
			}
			
			@Override
			public void despatch(Object data) {
				Message msg=new Message();
				msg.what=100;//管理计时接口成功
				//点击开始、继续，并且在管理时间接口成功之后开始计时
				mainHandler.sendMessage(msg);
			}
		}, this);
		// The status is sent as text, e.g. 1 becomes "1".
		managertime.sendLogin(hash, orderId, status+"");
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			this.finish();
			break;
		case R.id.btn_sure://获取诊疗小结
			String conclusion=edt_description.getText().toString().trim();
			// Because of trim(), a summary of only spaces counts as empty and is refused with a
			// toast.
			if(conclusion!=null&&conclusion.length()>0){
			// Submits the count at the moment of the click, even if timing is still running.
			getUnapprove(conclusion,second);
			}else{
				MessageBox.paintToast(this, "请输入诊疗小结");
			}
			break;
		}
	}
	//提交诊疗小结
	private void getUnapprove(String conclusion, long second) {
		loadMask.startLoad("正在提交，请稍等...");
		DoctorOrderCommitResult doctorOrderCommitResult=new DoctorOrderCommitResult(new IHttpURLs() {
			
			@Override
			public void handleErrorInfo(String errorMsg) {
				Message msg=new Message();
				msg.what=-1;
				msg.getData().putString("err", errorMsg);
				mainHandler.sendMessage(msg);
			}
			
			@Override
			public void despatch(Object data, Object other) {
				
			}
			
			@Override
			public void despatch(Object data) {
				Message msg=new Message();
				msg.what=11;
				msg.getData().putSerializable("info", (Serializable)data);
				mainHandler.sendMessage(msg);
			}
		},this);
		doctorOrderCommitResult.sendLogin(hash, orderId, conclusion,second);
	}
	
	//计时
	private synchronized void startHead() {
		// Each start or continue replaces the previous timer, so at most one ticking task exists
		// at a time.
		if(timer!=null){
			timer.cancel();
		}
		// A daemon timer, so it does not keep the process alive; its task runs on the timer's own
		// thread.
		timer=new Timer(true);
		TimerTask task=new TimerTask() {
			
			@Override
			public void run() {
				// Ticks only count while isCounting is true. Stop and onDestroy clear it so that a
				// tick already queued adds nothing.
				if(isCounting){
					second=second+1;
					Message msg=new Message();
					msg.what=111;//开始转换时间格式
					msg.getData().putLong("info", second);
					mainHandler.sendMessage(msg);
				}
			}
		};
		// The first tick fires at once, so pressing continue adds one second immediately and then
		// one per second.
		timer.schedule(task, 0, 1000);
	}
	private void startrequestremaintimer() {
		requestremaintimer=new Timer(true);
		TimerTask task=new TimerTask() {
			
			@Override
			public void run() {
				if(isPolling){
					getremaintime();
				}
			}
		};
		// The first poll runs 1 s after creation, then every 5 s until onDestroy clears isPolling
		// and cancels the timer.
		requestremaintimer.schedule(task, 1000, 5000);
	}
	//获取剩余时间
		private void getremaintime() {
			// The surplus time is passed on as a string and parsed back to int in MainHandler
			// under code 110.
			Remaintime remaintime=new Remaintime(new IHttpURLs() {
				
				@Override
				public void handleErrorInfo(String errorMsg) {
					Message msg=new Message();
					msg.what=-1;
					msg.getData().putString("err", errorMsg);
					mainHandler.sendMessage(msg);
				}
				
				@Override
				public void despatch(Object data, Object other) {
				}
				
				@Override
				public void despatch(Object data) {
					Message msg=new Message();
					msg.what=110;
					msg.getData().putString("remaintime", "" + ((SurplusTimeEntity) data).getSurplus_time());
					mainHandler.sendMessage(msg);
				}
			},this);
			remaintime.sendLogin(hash, orderId);
		}
	//时分秒格式 01:07:08
	private void stringFromt(long second) {
		// Splits a count of seconds: for 4028, hour = 1, min = (4028 - 3600) / 60 = 7, s = 4028 -
		// 3600 - 420 = 8, shown as 01, 07, 08.
		int hour=(int) (second/3600);
		int min=(int) ((second-hour*3600)/60);
		int s=(int) (second-hour*3600-min*60);
		// Values below 10 get a leading zero; an hour count of 100 or more shows all its digits.
		if(hour<10){
			btn_hour.setText("0"+String.valueOf(hour));
		}else{
			btn_hour.setText(String.valueOf(hour));
		}
		if(min<10){
			btn_min.setText("0"+String.valueOf(min));
		}else{
			btn_min.setText(String.valueOf(min));
		}
		if(s<10){
			btn_second.setText("0"+String.valueOf(s));
		}else{
			btn_second.setText(String.valueOf(s));
		}
	}
	private class MainHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, ticks and polls included, stops the load mask, not only replies to
			// the submit.
			loadMask.stopLoad();
			switch (msg.what) {
			case 11://提交诊断成功
				final String info=msg.getData().getString("info");
				MessageBox.paintToast(OrderWaitZlDetailCommitResultActivity.this, info);
				OrderWaitZlDetailCommitResultActivity.this.setResult(RESULT_OK);
				Intent intent=new Intent(OrderWaitZlDetailCommitResultActivity.this,OrderMainTab.class);
				intent.putExtra("value", "4");
				startActivity(intent);
				finish();
				break;
			case 100:
				// The branch follows managerstatus when the reply is handled, not the status that
				// was sent, so a quick later click changes which branch runs.
				if(managerstatus==0){//开始计时
					startHead();
				}else if(managerstatus==1){//暂停
					// A pause answered before any start has no timer to stop.
					if(timer!=null){
						timer.cancel();
					}
				}else if(managerstatus==2){
					timer.cancel();//停止计时	
					btn_stop.setVisibility(View.GONE);
					btn_begin.setVisibility(View.GONE);
				}
				break;
			case 111://转换时间格式
				long second=msg.getData().getLong("info");
				stringFromt(second);
				break;
			case 110:
				System.err.println(msg.getData().getString("remaintime"));
				int remaintime=Integer.parseInt(msg.getData().getString("remaintime"));
				// The parsed value is compared with 5 * 60 = 300: 299 shows the dialog, 300 does
				// not, and isfirstOccur stops it from showing again.
				if(remaintime<5*60&&isfirstOccur==true){
					//弹窗
					AlertDialog.Builder builder=new AlertDialog.Builder(OrderWaitZlDetailCommitResultActivity.this);
					builder.setMessage("已经提醒用户续费");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog dialog=builder.create();
					dialog.show();
					isfirstOccur=false;
				}
				break;
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Timers are not tied to the activity's lifecycle, so both are cancelled here; clearing
		// isPolling also keeps a poll task that is already queued from sending a request.
		isCounting=false;
		if(timer!=null){
			timer.cancel();//停止计时
		}
		isPolling=false;
		if(requestremaintimer!=null){
			requestremaintimer.cancel();
		}
	}
}
