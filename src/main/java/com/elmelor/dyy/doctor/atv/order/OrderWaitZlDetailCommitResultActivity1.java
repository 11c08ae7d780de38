/*
 * Runs a timed online consultation for one order and then submits the doctor's written summary.
 * onCreate reads the user hash and order id, hides the control buttons, checks the network, and
 * starts a daemon timer that polls the server for the remaining time every five seconds. Each poll
 * reply reaches MainHandler as message 110, which sets the countdown and can reveal the start
 * button. The start, resume, pause and end buttons send a status code through managertime; on
 * success (message 100) the handler swaps buttons and starts or stops a one-second countdown that
 * posts message 111 to redraw the hour, minute and second fields. Submitting sends the text with
 * usedsecond as the duration, and on success opens OrderMainTab.
 */
package com.elmelor.dyy.doctor.atv.order;

import android.app.Activity;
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
 * 提交最终诊断(在线)
 */
public class OrderWaitZlDetailCommitResultActivity1 extends Activity implements
		View.OnClickListener {

	/* 返回 */
	private ImageView btn_back;
	/* 标题 */
	private TextView txt_title;
	private DingdanEntity infoEntity = null;
	/* 控制 开始/暂停继续 的 单数控制*/
	private Boolean clicktoCorS = false;
	/* 用于控制开始 继续 暂停 很据按钮是否显示控制 */
	private Boolean isfirstclick = true;
	private Boolean isfirstcount = true;
	/* handler */
	private MainHandler mainHandler = new MainHandler();
	/* 倒叙计时 */
	private int second = 0;
	/* 已诊疗的秒数 */
	private int usedsecond = 0;
	/* 展示小时 */
	private Button btn_hour;
	/* 展示分钟 */
	private Button btn_min;
	/* 展示秒 */
	private Button btn_second;
	/* 开始咨询 */
	private Button btn_begin;
	/* 继续咨询 */
	private Button btn_res;
	/* 暂停咨询 */
	private Button btn_push;
	/* 结束就诊 */
	private Button btn_stop;
	/* 加载动画 */
	private LoadMask loadMask;
	/* 医生单id */
	private String orderId = "";
	/* 用户hash */
	private String hash = "";
	/* 管理的时间 0 开始/继续, 1 暂停, 2 结束 */
	private int managerstatus;
	/**
	 * Countdown timer; its task runs on the timer's own thread, where it decrements second and
	 * increments usedsecond.
	 */
	private Timer timer = null;
	/**
	 * Checked by the countdown task, so a tick that fires after stopHead does nothing.
	 */
	private boolean isCounting = true;
	
	/**
	 * Polling timer, created once in onCreate and cancelled by stopMaintimer.
	 */
	private Timer requestremaintimer = null;
	/**
	 * Cleared before the polling timer is cancelled, so a poll that is already due skips its
	 * request.
	 */
	private boolean isPolling = true;

	/* 最终诊断结果 */
	private Button btn_sure;
	private ImageView img_tou2;
	/* 诊疗小结 文字 */
	private EditText edt_description;

	/**
	 * startrequestremaintimer runs after intiView because the poll uses hash and orderId, and its
	 * replies update the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, or Android throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dyy_order_zl_detail_commit_result_atv);
		loadMask = new LoadMask(this);
		intiView();
		startrequestremaintimer();
	}

	private void intiView() {
		// Assumes a logged-in user. getStringExtra gives null if the caller passed no orderId, and
		// both values go with every request.
		hash = UserManager.getInstance().getUserInfo().getHash();
		orderId = this.getIntent().getStringExtra("orderId");
		btn_back = (ImageView) this.findViewById(R.id.img_tou);
		btn_hour = (Button) this.findViewById(R.id.btn_hour);
		btn_min = (Button) this.findViewById(R.id.btn_min);
		btn_second = (Button) this.findViewById(R.id.btn_second);
		btn_begin = (Button) this.findViewById(R.id.btn_begin);
		btn_begin.setOnClickListener(this);
		// All four control buttons start hidden. A poll reply that reports time left shows
		// btn_begin.
		btn_begin.setVisibility(View.GONE);
		btn_res = (Button) this.findViewById(R.id.btn_res);
		btn_res.setVisibility(View.GONE);
		btn_res.setOnClickListener(this);
		btn_push = (Button) this.findViewById(R.id.btn_push);
		btn_push.setVisibility(View.GONE);
		btn_push.setOnClickListener(this);
		btn_stop = (Button) this.findViewById(R.id.btn_stop);
		btn_stop.setVisibility(View.GONE);
		btn_stop.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		txt_title = (TextView) this.findViewById(R.id.txt_tou);
		txt_title.setText("提交诊疗小结");

		img_tou2 = (ImageView) this.findViewById(R.id.img_tou2);
		img_tou2.setVisibility(View.INVISIBLE);

	

		edt_description = (EditText) this.findViewById(R.id.edt_description);
		edt_description.setHint("请输入诊疗小结");
		btn_sure = (Button) this.findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		
//		创建ConnectivityManager对象
        ConnectivityManager connManager =(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
//        创建networkinfo对象
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        System.out.println("networkInfo is not null"+networkInfo);
        try {
//            判断是否有网络
            if(networkInfo!=null){
                boolean available = networkInfo.isAvailable();
                if (!available){
                	MessageBox.paintToast(OrderWaitZlDetailCommitResultActivity1.this, "无网络连接，请设置");
                }
            }
            else if(networkInfo==null){
            	MessageBox.paintToast(OrderWaitZlDetailCommitResultActivity1.this, "无网络连接，请设置");
            	btn_begin.setEnabled(false);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * 时间管理
	 */
	private void managertime(int status) {
		// MainHandler stops this mask on any message it receives, not only on the reply to this
		// request.
		loadMask.startLoad("请稍等...");
		// A success reply posts 100 and an error posts -100 with the text; the two-argument
		// despatch is ignored.
		ManagerTime managertime = new ManagerTime(new IHttpURLs() {

			@Override
			public void despatch(Object data) {
				Message msg = new Message();
				msg.what = 100;
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object data, Object other) {

			}

			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -100;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

		}, this);
		// Status goes as a string: "0" for start or resume, "1" for pause, "2" for end.
		managertime.sendLogin(hash, orderId, status + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			finish();
			break;
		case R.id.btn_begin:
			// 第一次点击
			if(second>0){
				isfirstclick = false;
				stopHead();
				// 开始
				managerstatus = 0;
				managertime(managerstatus);
			}
			break;
		case R.id.btn_res:

			// The countdown is stopped while the request is pending; the 100 reply restarts it for
			// status 0.
			stopHead();
			// 继续
			isfirstclick = false;
			managerstatus = 0;
			managertime(managerstatus);
			break;
		case R.id.btn_push:
			stopHead();
			// 暂停咨询
			managerstatus = 1;
			managertime(managerstatus);
			break;
		case R.id.btn_stop:
			stopHead();
			// Ending stops polling before the server confirms; the 100 reply then stops both
			// timers again.
			stopMaintimer();
			// 结束就诊
			managerstatus = 2;
			managertime(managerstatus);
			break;
		
		case R.id.btn_sure:
			String description = edt_description.getText().toString().trim();
			Boolean isCanCommit = true;
			// After trim, a summary of only spaces counts as empty and is rejected.
			if (description == null || description.length() <= 0) {
				isCanCommit = false;
				MessageBox.paintToast(this, "请输入诊疗小结");
			}

			if (isCanCommit) {
				// usedsecond is the number of countdown ticks over all start and resume periods,
				// so it is in seconds.
				getUnapprove(description, usedsecond);
			}
			break;

		}

	}

	/***
	 * 提交最终诊断
	 */
	private void getUnapprove(String conclusion,long duration) {
		loadMask.startLoad("正在提交，请稍等...");
		// A success reply posts 11 with the result; an error posts -1, which MainHandler has no
		// case for, so it only stops the mask.
		DoctorOrderCommitResult detail = new DoctorOrderCommitResult(
				new IHttpURLs() {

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
					public void despatch(Object up_result) {
						Message msg = new Message();
						msg.what = 11;
						// The handler reads this back with getString, so only a String result
						// shows text in the toast.
						msg.getData().putSerializable("info", (Serializable) up_result);
						mainHandler.sendMessage(msg);
					}
				}, this);
		detail.sendLogin(hash, orderId, conclusion,duration);
	}

	/**
	 * 倒计时开始
	 */
	private void startHead() {
		// A cancelled java.util.Timer cannot be rescheduled, so each start or resume builds a new
		// daemon Timer. The old one is cancelled here, or already in stopHead.
		if (timer!=null) {
			timer.cancel();
		}
		timer = new Timer(true);
		isCounting = true;
		// The first tick comes after one second, then one per second. For example, second 3661
		// becomes 3660 and 3660 is posted as 111.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isCounting) {
					second -= 1;
					usedsecond += 1;
					Message msg = new Message();
					msg.what = 111;
					msg.getData().putLong("info", second);
					mainHandler.sendMessage(msg);
				}
			}
		}, 1000, 1000);

	}

	/**
	 * 倒计时暂停
	 */
	private void stopHead() {
		// The flag is cleared before cancel so that a tick already running skips its update.
		isCounting = false;
		if (timer!=null) {
			timer.cancel();
		}	
		
	}
	
	/**
	 * 定时请求剩余时间
	 */
	private void startrequestremaintimer() {
		// Daemon timer: the first poll comes after one second, then one every five seconds.
		// getremaintime builds each request on the timer thread.
		requestremaintimer = new Timer(true);
		requestremaintimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isPolling) {
					getremaintime();
				}
			}
		}, 1000, 5000);

	}
	
	/**
	 * 停止请求剩余时间
	 */
	private void stopMaintimer() {
		isPolling = false;
		if (requestremaintimer!=null) {
			requestremaintimer.cancel();
		}	
		
	}

	/**
	 * 处理相应消息
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message stops the mask, including the one-second ticks and the poll replies.
			loadMask.stopLoad();
			switch (msg.what) {
			case 11:
				String info = msg.getData().getString("info");
				MessageBox.paintToast(OrderWaitZlDetailCommitResultActivity1.this, info);
				// Sets RESULT_OK for the caller, opens OrderMainTab with value "5", then closes
				// this screen.
				setResult(RESULT_OK);
				Intent intent = new Intent(
						OrderWaitZlDetailCommitResultActivity1.this,
						OrderMainTab.class);
				intent.putExtra("value", "5");
				startActivity(intent);
				finish();
				break;

			case 100:
				loadMask.stopLoad();
				// managerstatus is whatever the last click set, so a click made while a request is
				// pending changes which branch runs.
				if (managerstatus == 0) {
					// 开始
					btn_begin.setVisibility(View.GONE);
					btn_res.setVisibility(View.GONE);
					btn_push.setVisibility(View.VISIBLE);
					btn_stop.setVisibility(View.VISIBLE);
					startHead();
				} else if (managerstatus == 1) {
					// 继续  暂停
					btn_begin.setVisibility(View.GONE);
					btn_res.setVisibility(View.VISIBLE);
					btn_push.setVisibility(View.GONE);
					btn_stop.setVisibility(View.VISIBLE);
					stopHead();
				} else if (managerstatus == 2) {
					// 结束
					stopHead();
					stopMaintimer();
					btn_begin.setVisibility(View.GONE);
					btn_res.setVisibility(View.GONE);
					btn_push.setVisibility(View.GONE);
					btn_stop.setVisibility(View.GONE);
				}
				break;
			case 111:
				long time = msg.getData().getLong("info");
				// When a tick reaches zero, the display shows 00:00:00 and the countdown stops.
				// For example, second 1 ticks to 0 and stopHead runs.
				if (time > 0) {
					stringFromt(time);
				} 
				else {
					stringFromt(0);
					stopHead();
				}
				break;
			case -100:
				// No error text is shown; the mask is just hidden.
				loadMask.stopLoad();
				break;
			case 110:
				SurplusTimeEntity surplusTimeEntity = (SurplusTimeEntity) msg.getData().getSerializable("remaintime");
				// Each poll overwrites the local second, so every five seconds the countdown is
				// set back to the server's value.
				second = surplusTimeEntity.getSurplus_time();
				if (second>0) {//还有剩余的时间
					// managerstatus starts at 0, so before any click btn_begin appears as soon as
					// time remains.
					if (managerstatus == 0) {
						//显示开始按钮
						if (isfirstclick) {
							btn_begin.setVisibility(View.VISIBLE);
						}
					}
					
					// A status of 2 hides every control and zeroes the countdown, even when the
					// server reports time left.
					if (surplusTimeEntity.getStatue() == 2) {
						btn_begin.setVisibility(View.GONE);
						btn_push.setVisibility(View.GONE);
						btn_res.setVisibility(View.GONE);
						btn_stop.setVisibility(View.GONE);
						second = 0;
					}
					
				} else {
					second = 0;
				}
				
				stringFromt(second);
				break;
			}
		}
	}
	/**
	 * Called on the polling timer thread. A reply posts 110 with the remaining-time entity, and an
	 * error posts -1.
	 */
	private void getremaintime() {
		Remaintime remaintime = new Remaintime(new IHttpURLs() {

			@Override
			public void despatch(Object remain_time) {
				Message msg = new Message();
				msg.what = 110;
				msg.getData().putSerializable("remaintime", (Serializable) remain_time);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object data, Object other) {
			}

			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}
		}, this);
		remaintime.sendLogin(hash, orderId);
	}

	/**
	 * Splits seconds into parts and zero-pads each one below 10. For example, 3725 gives 1 hour, 2
	 * minutes and 5 seconds, shown as 01:02:05. An hour count of 100 or more shows as three
	 * digits. The local second hides the field of the same name.
	 */
	private void stringFromt(long time) {
		int hour = (int) (time / 3600);
		int min = (int) ((time - hour * 3600) / 60);
		int second = (int) (time - hour * 3600 - min * 60);

		if (hour < 10) {
			btn_hour.setText("0" + String.valueOf(hour));
		} else {
			btn_hour.setText(String.valueOf(hour));
		}
		if (min < 10) {
			btn_min.setText("0" + String.valueOf(min));
		} else {
			btn_min.setText(String.valueOf(min));
		}
		if (second < 10) {
			btn_second.setText("0" + String.valueOf(second));
		} else {
			btn_second.setText(String.valueOf(second));
		}
	}

	//置空时间，两个都置空
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels both timers so that neither keeps posting messages after the screen is
		// destroyed.
		stopHead();
		stopMaintimer();
	}
}
