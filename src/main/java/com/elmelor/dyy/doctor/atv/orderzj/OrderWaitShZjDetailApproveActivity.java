/*
 * Lets the expert approve a pending order with a follow-up time and a note. Tapping the date field
 * or the alarm button opens a wheel-picker dialog; its confirm button writes the text into
 * txt_date and the epoch milliseconds into finaltime. Submitting needs both the date text and the
 * note to be non-empty, then sends them with finaltime in seconds through ExpertOrderShApprove. On
 * success MainHandler closes the detail screen through its static field, opens OrderZjMainTab and
 * finishes this screen.
 */
package com.elmelor.dyy.doctor.atv.orderzj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.orderzj.ExpertOrderShApprove;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.StringUtil;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 专家端，待审核订单，审核通过
 * 
 */
public class OrderWaitShZjDetailApproveActivity extends Activity implements View.OnClickListener {
	public static Activity oderdetail;
	/** 头部标题 */
	private TextView txt_title;
	/** 头部返回 */
	private ImageView btn_back;
	/** 头部右边 */
	private ImageView img_tou2;

	/** 可复诊日期 */
	private TextView txt_date;
	/** 可复诊时间 */
	private TextView txt_time;
	/** 医嘱备注 */
	private EditText edt_description;
	/** 提交 */
	private Button btn_sure;

	private long start_time = 0L;
	private MainHandler mainHandler = new MainHandler();
	private LoadMask loadMask;
	private String orderId = "";
	private String hash = "";

	/** 闹钟 */
	private Button btn_naozhong;
	private WheelMain wheelMain;
	private TimePicker tp_test;
	private TextView tv_ok;
	private TextView tv_cancel;
	private String selectTime;
	private PopupWindow pw;
	private LinearLayout lin_main;
	private int selectYear;
	private int selectMonth;
	private int selectDay;
	private int selectHour;
	private int selectMinute;
	private String selectDate;
	private int currentDay;
	/**
	 * Epoch milliseconds of the chosen follow-up time. intiView sets it to the current time, the
	 * dialog's confirm button replaces it, and getApprove sends it divided by 1000.
	 */
	private Long finaltime;
	private Calendar calendar;
	private int currentHour;
	private int currentMinute;

	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dyy_order_sh_detail_zj_approve_atv);
		loadMask = new LoadMask(this);
		intiView();

	}

	private void intiView() {
		lin_main = (LinearLayout) findViewById(R.id.lin_main);
		calendar = Calendar.getInstance();
		oderdetail = this;
		hash = UserManager.getInstance().getUserInfo().getHash();
		// The "orderId" extra is the one the detail screen put on the intent.
		orderId = getIntent().getStringExtra("orderId");
		// finaltime starts at the current moment, but submitting still needs txt_date to hold
		// text.
		finaltime = System.currentTimeMillis();
		btn_back = (ImageView) findViewById(R.id.img_tou);
		btn_back.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_tou);
		txt_title.setText("审核通过操作");
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		btn_naozhong = (Button) findViewById(R.id.btn_naozhong);
		btn_naozhong.setOnClickListener(this);
		img_tou2.setVisibility(View.INVISIBLE);
		txt_date = (TextView) findViewById(R.id.txt_date);
		txt_date.setOnClickListener(this);
		txt_time = (TextView) findViewById(R.id.txt_time);
		edt_description = (EditText) findViewById(R.id.edt_description);
		edt_description.setHint("请输入备注");
		btn_sure = (Button) findViewById(R.id.btn_sure);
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
			String textdate = txt_date.getText().toString().trim();
			System.out.println("选择的时间是" + textdate);
			// Both texts are trimmed, so input made only of spaces counts as empty and shows the
			// toast instead of submitting.
			if (textdate != null && textdate.length() > 0 && description != null && description.length() > 0) {
				getApprove(description, finaltime);
			} else {
				MessageBox.paintToast(this, "请输入时间和备注");
			}
			break;
		// The date field and the alarm button open the same picker.
		case R.id.txt_date:
		case R.id.btn_naozhong:
			timeDailog();
			break;
		default:
			break;
		}
	}

	/**
	 * The parameter start_time hides the field of the same name.
	 */
	private void getApprove(String description, long start_time) {
		loadMask.startLoad("正在提交，请稍等...");
		ExpertOrderShApprove detail = new ExpertOrderShApprove(new IHttpURLs() {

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
		// Milliseconds become whole seconds by integer division, e.g. 1700000000123 ms is sent as
		// 1700000000.
		detail.sendLogin(hash, orderId, description, start_time/1000);
	}

	private void timeDailog() {
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, true);

		// screenheight is assigned before initDateTimePicker runs.
		wheelMain.screenheight = screenInfo.getHeight();

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is passed to the picker unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		wheelMain.initDateTimePicker(year, month, day, hour, min);

		new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String timeDate = wheelMain.getTime();
				txt_date.setText(timeDate);
				Calendar c = Calendar.getInstance();
				// GetMonth() - 1 turns the wheel's month into Calendar's zero-based month, so 3
				// becomes Calendar month 2. set() leaves MILLISECOND at its current value, and the
				// /1000 in getApprove drops it.
				c.set(wheelMain.GetYear(), wheelMain.GetMonth() - 1, wheelMain.GetDay(), wheelMain.GetHours(), wheelMain.GetMins(), 0);
				finaltime = c.getTimeInMillis();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();

	}

	/**
	 * Unlike the dialog, passes month to Calendar.set unchanged. selectTime ends as the
	 * StringUtil-formatted date, which replaces the concatenation built first.
	 */
	TimePicker.OnChangeListener tp_onchanghelistener = new TimePicker.OnChangeListener() {

		@Override
		public void onChange(int hour, int minute, int year, int month, int day) {
			selectTime = year + "" + month + "" + day + "" + hour + "" + minute;
			Calendar c = Calendar.getInstance();
			c.set(year, month, day, hour, minute, 0);
			finaltime = c.getTimeInMillis();
			selectTime = StringUtil.getDateString(c.getTimeInMillis(), true);
		}
	};

	private class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The mask closes for every message code.
			loadMask.stopLoad();
			switch (msg.what) {
			case -1:
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(OrderWaitShZjDetailApproveActivity.this, errString);
				break;
			case 41:
				String infore = msg.getData().getString("info");
				MessageBox.paintToast(OrderWaitShZjDetailApproveActivity.this, infore);
				// Only a caller that used startActivityForResult receives this; the detail screen
				// opened this one with startActivity.
				setResult(RESULT_OK);
				// Finishes the detail screen through its static field before opening
				// OrderZjMainTab with "value" "3", so the detail screen does not remain below the
				// tab.
				OrderWaitShZjDetailActivity.detail.finish();
				Intent intent = new Intent(OrderWaitShZjDetailApproveActivity.this, OrderZjMainTab.class);
				intent.putExtra("value", "3");
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}

	}

}
