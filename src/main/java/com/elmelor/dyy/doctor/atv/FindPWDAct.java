/*
 * Resets a password using a code sent to the phone: the user types a phone number, asks for a
 * code, then submits the code with a new password typed twice. A text watcher on the phone field
 * enables the send button once the number has at least 11 characters, and a 61-second CountTimer
 * locks the button while it counts down. Both network requests report through IHttpURLs callbacks
 * that post Messages to MainHandler. MainHandler shows toasts, stops the load mask for reset
 * results, and opens loginActivity after a successful reset. The phone and validate fields must be
 * filled by the reset branch of onClick before resetPwd reads them.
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
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.Fasong2;
import com.elmelor.dyy.doctor.http.daoimpl.Resetpwd;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

public class FindPWDAct extends Activity implements View.OnClickListener,//
		TextWatcher  {

	private EditText edit_findpwd_phone, edit_findpwd_validate, edit_new_pwd,
			edit_confirm_pwd;//手机号，验证码，新密码，再次输入新密码
	private Button btn_findpwd_fasongyanzhengma, btn_findpwd;// 获取验证码/确认重置按钮
	private TextView txt_tou;// 标题栏的标题
	private ImageView img_tou, img_tou1, img_tou2;// 后退，主标题栏的返回键
	/**
	 * Set only in the btn_findpwd branch of onClick and read by resetPwd, so resetPwd sends
	 * whatever that branch last stored.
	 */
	private String phone, validate;//手机号，验证码
	private CountTimer timeCount;
	private LoadMask loadMask = null;// 等待框
	/**
	 * Built with the no-argument Handler constructor while the activity is constructed, so it is
	 * bound to that thread's Looper and handleMessage runs there, whatever thread the HTTP
	 * callbacks use.
	 */
	private MainHandler mainHandler = new MainHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd);
		initView();

	}

	/**
	 * Binds views and listeners; the send-code button starts locked with the yanzheng_yi
	 * background until onTextChanged sees a long enough phone number.
	 */
	private void initView() {
		// 等待框
		loadMask = new LoadMask(FindPWDAct.this);
		//找回密码输入框，都是EDITTEXT
		edit_new_pwd = (EditText) findViewById(R.id.edit_new_pwd);
		edit_confirm_pwd = (EditText) findViewById(R.id.edit_confirm_pwd);
		
		//重置密码按钮，发送验证码按钮
		btn_findpwd = (Button) findViewById(R.id.btn_findpwd);
		btn_findpwd_fasongyanzhengma = (Button) findViewById(R.id.btn_findpwd_fasongyanzhengma);
				
		//验证码重发倒计时，61秒，每秒一跳
				timeCount = new CountTimer(61000, 1000);
		
		txt_tou = (TextView) findViewById(R.id.txt_tou);// 标题栏的标题
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);// 标题栏右侧的图标，隐藏
		img_tou = (ImageView) findViewById(R.id.img_tou);// 这里是后退按钮
		img_tou.setOnClickListener(FindPWDAct.this);
		edit_findpwd_phone = (EditText) findViewById(R.id.edit_findpwd_phone);
		edit_findpwd_validate = (EditText) findViewById(R.id.edit_findpwd_validate);
		img_tou2.setVisibility(View.INVISIBLE);
		txt_tou.setText("\u91cd\u7f6e\u5bc6\u7801");
		btn_findpwd.setOnClickListener(FindPWDAct.this);
		btn_findpwd_fasongyanzhengma
				.setOnClickListener(FindPWDAct.this);

		btn_findpwd_fasongyanzhengma
				.setText("\u53d1\u9001\u9a8c\u8bc1\u7801");
		btn_findpwd_fasongyanzhengma
				.setTextColor(Color.parseColor("#ffffff"));
		btn_findpwd_fasongyanzhengma
				.setBackgroundResource(R.drawable.yanzheng_yi);
		// Stays unclickable until onTextChanged counts 11 or more characters in the phone field.
		btn_findpwd_fasongyanzhengma
				.setClickable(false);
		edit_findpwd_phone.addTextChangedListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_tou://后退
			finish();
			break;
			//发送验证码
		case R.id.btn_findpwd_fasongyanzhengma:
			// The phone is trimmed, so input made only of spaces counts as empty and is rejected
			// before the timer starts.
			String phoneInput = edit_findpwd_phone.getText().toString()
					.trim();
			if (phoneInput == null || phoneInput.equals("")) {
				MessageBox.paintToast(FindPWDAct.this, "\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a");
				return;
			} else {
				// The timer starts before the request is sent, so the button stays locked for the
				// full countdown even if the send fails; handler case -1 does not stop the timer.
				timeCount.start();// 开始计时
				fasongyanzheng();

			}

			break;
			
			//重置密码
		case R.id.btn_findpwd:

			 // Stored in fields rather than locals because resetPwd reads phone and validate
			 // later.
			 phone = edit_findpwd_phone.getText().toString()
					.trim();//获取输入框的电话号码
			 validate = edit_findpwd_validate.getText().toString()
					.trim();//验证码
			String new_pwd = edit_new_pwd.getText().toString()
					.trim();//新密码
			String confirm_pwd = edit_confirm_pwd.getText()
					.toString().trim();//再次输入的新密码
			
			// Checks run in this order and stop at the first failure: phone, code, empty password,
			// length, empty confirmation, match. For example, "abc12" (5 characters) fails the
			// length check before the confirmation is looked at.
			if (phone == null || phone.equals("")) {//号码
				MessageBox.paintToast(FindPWDAct.this, "\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a");
				return;
			}
			if (validate == null || validate.equals("")) {//验证码
				MessageBox.paintToast(FindPWDAct.this, "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
				return;
			}
			if (new_pwd == null || new_pwd.equals("")) {//密码
				MessageBox.paintToast(FindPWDAct.this, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
				return;
			}
			
			// The toast's bounds of 6 and 18 are both checked here.
			if(new_pwd.length() < 6 || new_pwd.length() > 18)
			{
				MessageBox.paintToast(FindPWDAct.this, "\u65b0\u5bc6\u7801\u5fc5\u987b\u57286-18\u4f4d");
				return;
			}
			
			//confirm_pwd是再次输入的新密码
			if (confirm_pwd == null || confirm_pwd.equals("")) {
				MessageBox.paintToast(FindPWDAct.this, "\u786e\u8ba4\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
				return;
			} 
			
			// Both values were trimmed, so "abcdef " and "abcdef" count as equal here.
			if (!new_pwd.equals(confirm_pwd)) 
			{
				MessageBox.paintToast(FindPWDAct.this, "\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4");
				return;
			}
			
			// Reached only when every check above has passed.
			resetPwd();

			break;

		default:
			break;
		}

	}
//	重置密码
	private void resetPwd() {
		// Reads the password box again instead of taking the validated local, and trims it the
		// same way, so it matches the checked value unless the text changed in between.
		String pwd = edit_new_pwd.getText().toString().trim();
		
		
		// The mask shown here is stopped by handler case -2 on error or case 2 on success.
		loadMask.startLoad("\u6b63\u5728\u4fee\u6539\uff0c\u8bf7\u7a0d\u540e...");
		// Errors become what -2 with the text under "err", and the one-argument despatch becomes
		// what 2. The two-argument despatch does nothing.
		Resetpwd resetpwd = new Resetpwd(new IHttpURLs() {
			@Override
			public void handleErrorInfo(String errorInfo) {
				Message msg = new Message();
				msg.what = -2;
				msg.getData().putString("err", errorInfo);
				// 调用handler给它传递信息
				mainHandler.sendMessage(msg);

			}

			@Override
			public void despatch(Object data, Object data2) {
			}

			@Override
			public void despatch(Object data) {
				Message msg = new Message();
				msg.what = 2;
				//调用handler给它传参数
				mainHandler.sendMessage(msg);
				
			}

		}, FindPWDAct.this);

		resetpwd.sendLogin(phone, validate, pwd);

	}


	//发送验证码
	private void fasongyanzheng() {
		
		// This local shadows the phone field, so the field is left unchanged here.
		String phone = edit_findpwd_phone.getText().toString().trim();
		// Errors become what -1 with the text under "err", and success becomes what 1.
		Fasong2 fasong2 = new Fasong2(new IHttpURLs() {
			@Override
			public void handleErrorInfo(String errorInfo) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", errorInfo);
				// 调用handler给它传递信息
				mainHandler.sendMessage(msg);

			}

			@Override
			public void despatch(Object data, Object data2) {
			}

			@Override
			public void despatch(Object data) {
				Message msg = new Message();
				msg.what = 1;
				//调用handler给它传参数
				mainHandler.sendMessage(msg);
				
			}

		}, FindPWDAct.this);

		fasong2.sendLogin(phone);

	}



	/**
	 * An inner class so its callbacks can change the outer activity's send button.
	 */
	public class CountTimer extends CountDownTimer {

		public CountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the send label, the unlocked background and clickability when the countdown
			// ends.
			btn_findpwd_fasongyanzhengma.setText("\u53d1\u9001\u9a8c\u8bc1\u7801");
			btn_findpwd_fasongyanzhengma
					.setBackgroundResource(R.drawable.yanzheng_wei);
			btn_findpwd_fasongyanzhengma.setClickable(true);
			btn_findpwd_fasongyanzhengma.setTextSize(10);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_findpwd_fasongyanzhengma
					.setBackgroundResource(R.drawable.yanzheng_yi);
			btn_findpwd_fasongyanzhengma.setText(millisUntilFinished / 1000
					+ "\u79d2\u540e\u91cd\u8bd5");
			// setTextSize with a single float uses scaled pixels, so this is 10 sp.
			btn_findpwd_fasongyanzhengma.setTextSize(10);
			btn_findpwd_fasongyanzhengma.setTextColor(Color.rgb(255, 255, 255));
			// Locks the button again on every tick, so if onTextChanged unlocks it during the
			// countdown, the next tick locks it within a second.
			btn_findpwd_fasongyanzhengma.setClickable(false);
		}
	}

//	检测按钮的状态
	
	@Override
	public void afterTextChanged(Editable s) {
	
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
		
	}

	/**
	 * Counts raw characters without trimming, so ten characters keep the button locked and an
	 * eleventh unlocks it.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (edit_findpwd_phone.getText().toString().length() < 11) {
			btn_findpwd_fasongyanzhengma
					.setText("\u53d1\u9001\u9a8c\u8bc1\u7801");
			btn_findpwd_fasongyanzhengma
					.setTextColor(Color.parseColor("#ffffff"));
			btn_findpwd_fasongyanzhengma
					.setBackgroundResource(R.drawable.yanzheng_yi);
			btn_findpwd_fasongyanzhengma
					.setClickable(false);
		} else {
			// Only the background and clickability change here; the label and color keep their
			// last values.
			btn_findpwd_fasongyanzhengma
					.setBackgroundResource(R.drawable.yanzheng_wei);
			btn_findpwd_fasongyanzhengma
					.setClickable(true);
		}
		
	}
	
	
	
	/**
	 * 获取handlermessage类的消息sendmessages  继而在这里进行处理
	 *
	 */
	private class MainHandler extends Handler {

		/**
		 * Handles messages from both requests: negative codes are failures (-2 reset, -1 code
		 * send) and positive codes are successes (2 reset, 1 code send).
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case -2:
				loadMask.stopLoad();
				String errString2 = msg.getData().getString("err");
				// Also writes the reset error to standard output.
				System.out.println("\u5982\u679cmag.what=-1\u6253\u5370\u8fd9\u6761" + "    err\u4e3a" + errString2);
				MessageBox.paintToast(FindPWDAct.this, errString2);

				break;
			// Failure to send the code: shows the server's error text and leaves the countdown
			// running.
			case -1:
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(FindPWDAct.this, errString);

				break;
			case 1://发送验证码成功
				MessageBox.paintToast(FindPWDAct.this, "\u53d1\u9001\u6210\u529f\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536");
				
				break;
				
			// Opens loginActivity without calling finish, so this screen stays on the back stack.
			case 2:
				loadMask.stopLoad();
				MessageBox.paintToast(FindPWDAct.this, "\u4fee\u6539\u6210\u529f,\u8bf7\u767b\u5f55");
				Intent intent = new Intent(FindPWDAct.this,loginActivity.class);
				startActivity(intent);
				break;


			default:
				break;
			}
		}

	}
	
	
}
