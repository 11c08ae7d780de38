/*
 * Registration screen where a user enters a phone number, requests a verification code, then
 * submits the code and a password entered twice. The Fasong and Zhuce network calls report back
 * through IHttpURLs callbacks, which only post Messages to MainHandler: -1 and 1 for the code
 * request, -2 and 2 for registration. MainHandler then shows toasts and changes state on the
 * thread that created it. The code-request reply sets regStatus, which the submit branch reads to
 * choose between registering and redirecting to login. CountTimer and onTextChanged both toggle
 * whether the send-code button can be clicked.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.UserInfoEntity;
import com.elmelor.dyy.doctor.database.SettingManager;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.Fasong;
import com.elmelor.dyy.doctor.http.daoimpl.Zhuce;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.views.MessageBox;

public class YanzShoujiAct extends Activity implements  View.OnClickListener,TextWatcher {

	private Button btn_fasongyanzhengma, btn_validate;
	/**
	 * Built during field initialisation, so it binds to the looper of the thread that constructs
	 * the activity; callbacks post here instead of touching views directly.
	 */
	private MainHandler mainHandler = new MainHandler();
	private String phone, yanzhengma, pwd;
	private TextView edit_validate_phone;
	private EditText edit_yanzhengma, edit_confirm_pwd, edit_new_pwd;
	/**
	 * Starts at 0 and is overwritten by the "is_reg" value from the code-request reply; 0 allows
	 * registration, 1 redirects to login.
	 */
	private int regStatus;
	private TextView txt_agreement;
	private CountTimer timeCount;
	private ImageView img_tou,img_tou1,img_tou2;
	
	private TextView txt_tou;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validate_phone);
		initView();
	}

	private void initView() {
		btn_validate = (Button) findViewById(R.id.btn_validate);
		txt_agreement = (TextView) findViewById(R.id.txt_agreement);
		txt_agreement.setOnClickListener(this);
		btn_fasongyanzhengma = (Button) findViewById(R.id.btn_fasongyanzhengma);
		edit_validate_phone = (TextView) findViewById(R.id.edit_validate_phone);
		edit_yanzhengma = (EditText) findViewById(R.id.edit_yanzhengma);
		edit_confirm_pwd = (EditText) findViewById(R.id.edit_confirm_pwd);
		edit_new_pwd = (EditText) findViewById(R.id.edit_new_pwd);
		// 61000 ms with 1000 ms ticks makes the label count down from about 60 by integer
		// division, and the extra second keeps 60 on screen at start.
		timeCount = new CountTimer(61000, 1000);
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		img_tou2.setVisibility(View.INVISIBLE);
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou.setOnClickListener(this);
		txt_tou.setText("注册");
		btn_fasongyanzhengma.setText("发送验证码");
		btn_fasongyanzhengma.setTextColor(Color.parseColor("#ffffff"));
		btn_fasongyanzhengma.setBackgroundResource(R.drawable.yanzheng_yi);
		btn_validate.setOnClickListener(this);
		btn_fasongyanzhengma.setOnClickListener(this);
		// The button starts disabled; onTextChanged enables it only once the phone field holds at
		// least 11 characters. This comes after setOnClickListener, which makes it clickable.
		btn_fasongyanzhengma.setClickable(false);
		edit_validate_phone.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou: 
			this.finish();
			break;
		case R.id.txt_agreement:// 点击跳转到协议界面
			Intent intent = new Intent(this, AgreementAct.class);
			intent.putExtra("web", "http://portal.example/api/agreement/doctor");
			startActivity(intent);
			break;
		case R.id.btn_fasongyanzhengma:
			fasongyanzheng();
			// The countdown starts as soon as the request is issued, not when it succeeds, so the
			// button stays locked even if sending fails.
			timeCount.start();
			break;
		case R.id.btn_validate:
			String yanzheng,pwd,confirmpwd;
			pwd=edit_new_pwd.getText().toString().trim();
			confirmpwd=edit_confirm_pwd.getText().toString().trim();
			yanzheng=edit_yanzhengma.getText().toString().trim();
			// Checks run in order and the first failure shows its toast and leaves the switch, so
			// only one message appears per tap.
			if (edit_validate_phone.getText().toString().trim() == null || edit_validate_phone.getText().toString().trim().equals("")) {
				MessageBox.paintToast(this, "手机不能为空");
				break;
			}
			if (yanzheng == null || yanzheng.equals("")) {
				MessageBox.paintToast(this, "请填写验证码");
				break;
			}
			if (pwd == null || pwd.equals("")) {
				MessageBox.paintToast(this, "密码不能为空");
				break;
			}
			// Only the lower length bound is checked here.
			if (pwd.length() < 6) {
				MessageBox.paintToast(YanzShoujiAct.this, "密码必须在6-18位");
				break;
			}
			
			if (confirmpwd == null || confirmpwd.equals("")) {
				MessageBox.paintToast(this, "确认密码不能为空");
				break;
			}
			if (!pwd.equals(confirmpwd)) {
				MessageBox.paintToast(this, "两次输入的密码不一致");
				break;
			}
			// Any regStatus other than 0 or 1 does nothing on submit.
			if (regStatus == 0) {
				zhuce();
			}else if(regStatus==1)
			{
				MessageBox.paintToast(this, "此号码已经注册过，请不要重复注册");
				Intent intent2 = new Intent(this, loginActivity.class);
				startActivity(intent2);
			}
			break;
		}
	}
	/**
	 * Sends the trimmed phone, the untrimmed code and the trimmed new password; a success reply
	 * carries the token string, forwarded as message 2.
	 */
	private void zhuce() {
		new Zhuce(new IHttpURLs() {
			@Override
			public void handleErrorInfo(String errInfo) {
				Message msg = new Message();
				msg.what = -2;
				msg.getData().putString("err", errInfo);
				mainHandler.sendMessage(msg);
			}
			@Override
			public void despatch(Object obj, Object result) {
			}
			@Override
			public void despatch(Object obj) {
				Message msg = new Message();
				msg.what = 2;
				// The cast assumes Zhuce hands back a String; anything else throws
				// ClassCastException on the callback's thread.
				msg.getData().putString("hash", (String) obj);
				mainHandler.sendMessage(msg);
			}
		}, this).sendLogin(edit_validate_phone.getText().toString().trim(), edit_yanzhengma.getText().toString(), edit_new_pwd.getText().toString().trim());
	}
	
	private void fasongyanzheng()
	{
		new Fasong(new IHttpURLs() {
			@Override
			public void handleErrorInfo(String errInfo) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", errInfo);
				mainHandler.sendMessage(msg);
			}
			@Override
			public void despatch(Object obj, Object result) {
			}
			@Override
			public void despatch(Object obj) {
				Message msg = new Message();
				msg.what = 1;
				// Unboxing assumes an Integer; a null here would throw before the message is sent.
				msg.getData().putInt("is_reg", (Integer) obj);
				mainHandler.sendMessage(msg);
			}
		}, this).sendLogin(edit_validate_phone.getText().toString());
	}
	
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(YanzShoujiAct.this, errString);
				break;
			case -2:
				String errString2 = msg.getData().getString("err");
				MessageBox.paintToast(YanzShoujiAct.this, errString2);
				break;
			// 判断是否注册过
			case 1:
				// Stores the registration flag that the btn_validate branch later compares against
				// 0 and 1.
				regStatus = msg.getData().getInt("is_reg");
				System.out.println("请求验证码的手机用户类型是"+regStatus);
				MessageBox.paintToast(YanzShoujiAct.this, "发送成功，请注意查收");
				break;
			// 注册
			case 2:
				// Saves the token as the TOKEN setting and as the current user's only known field,
				// then opens the profile form; this screen stays on the back stack.
				String hash = msg.getData().getString("hash");
				SettingManager.getInstance().writeSetting(SettingManager.TOKEN,
						hash);
				UserInfoEntity userInfoEntity = new UserInfoEntity();
				userInfoEntity.setHash(hash);
				UserManager.getInstance().setUserInfo(userInfoEntity);
				MessageBox.paintToast(YanzShoujiAct.this, "注册成功，请填写个人信息");
				Intent intent = new Intent(YanzShoujiAct.this, TianxieXinxiAct.class);
				startActivity(intent);
				break;
			}
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Reads the whole field rather than the changed span, so typing the eleventh digit enables
		// the button and deleting one disables it again.
		if (edit_validate_phone.getText().toString().length() < 11) {
			btn_fasongyanzhengma.setText("发送验证码");
			btn_fasongyanzhengma.setTextColor(Color.parseColor("#ffffff"));
			btn_fasongyanzhengma.setBackgroundResource(R.drawable.yanzheng_yi);
			btn_fasongyanzhengma.setClickable(false);
		} else {
			btn_fasongyanzhengma.setBackgroundResource(R.drawable.yanzheng_wei);
			btn_fasongyanzhengma.setClickable(true);
		}
	}
	public class CountTimer extends CountDownTimer {

		public CountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the send label and the enabled background once the 61-second window ends.
			btn_fasongyanzhengma.setText("发送验证码");
			btn_fasongyanzhengma
					.setBackgroundResource(R.drawable.yanzheng_wei);
			btn_fasongyanzhengma.setClickable(true);
			btn_fasongyanzhengma.setTextSize(10);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Runs about once per second, re-locking the button and showing the remaining whole
			// seconds.
			btn_fasongyanzhengma
					.setBackgroundResource(R.drawable.yanzheng_yi);
			btn_fasongyanzhengma.setText(millisUntilFinished / 1000 + "秒后重试");
			btn_fasongyanzhengma.setTextSize(10);
			btn_fasongyanzhengma.setTextColor(Color.rgb(255, 255, 255));
			btn_fasongyanzhengma.setClickable(false);
		}
	}
}
