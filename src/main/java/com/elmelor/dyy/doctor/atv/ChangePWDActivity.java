/*
 * Sets a new password for a phone number, using the phone and validate values that the launching
 * screen passes as extras. It reuses the change_pwd layout with only the new and confirm fields
 * visible. A commit press checks those values and that the two trimmed fields match, then sends
 * Resetpwd with the mask shown. MainHandler closes the mask and then toasts the error or opens the
 * login screen.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.Resetpwd;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

public class ChangePWDActivity extends Activity implements OnClickListener {
	private ImageView img_tou2;
	private Button btn_commit_pwd;
	private EditText edit_confirm_pwd;
	private EditText edit_new_pwd;
	private LoadMask loadMask = null;
	private MainHandler mainHandler = new MainHandler();
	private ImageView img_tou, img_tou1;
	private TextView txt_tou;
	/**
	 * Neither value is typed on this screen; both are read once from the intent in initView.
	 */
	private String validate;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd);
		initView();
	}

	private void initView() {
		loadMask = new LoadMask(this);
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);

		btn_commit_pwd = (Button) findViewById(R.id.btn_commit_pwd);

		// 输入新密码，确认密码
		edit_new_pwd = (EditText) findViewById(R.id.edit_new_pwd);

		edit_confirm_pwd = (EditText) findViewById(R.id.edit_confirm_pwd);
		// change_pwd is shared with ChangePWDAct: show this screen's two fields in place of its three
		((View) findViewById(R.id.a).getParent()).setVisibility(View.GONE);
		((View) edit_new_pwd.getParent()).setVisibility(View.VISIBLE);
		img_tou2.setVisibility(View.INVISIBLE);
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou.setOnClickListener(this);
		txt_tou.setText("修改密码密码");
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// The intent must carry extras, because getExtras would otherwise return null and this
		// line would throw.
		phone = extras.getString("phone");
		validate = extras.getString("validate");
		System.out.println("传来的手机是" + phone);

		btn_commit_pwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			finish();
			break;
		case R.id.btn_commit_pwd:// 确定修改密码

			// Unlike ChangePWDAct, no length rule is applied; any non-empty pair that matches
			// after trimming is accepted.
			String new_pwd = edit_new_pwd.getText().toString().trim();
			String confirm_pwd = edit_confirm_pwd.getText().toString().trim();
			// phone and validate come from the launching intent rather than user input, so these
			// messages tell the user about empty fields they never filled in; the first one also
			// stops an empty new password.
			if (phone == null || phone.equals("") || new_pwd.equals("")) {
				MessageBox.paintToast(this, "密码不能为空");
				break;
			}
			if (validate == null || validate.equals("")) {
				MessageBox.paintToast(this, "确认密码不能为空");
				break;
			}

			// The comparison uses trimmed text, so "abc123 " and "abc123" count as equal, and
			// "abc123" is what gets sent.
			if (!new_pwd.equals(confirm_pwd)) {
				MessageBox.paintToast(this, "密码不一致，请重新输入");

				break;
			} else {
				resetPwd();
			}
		}
	}

	private void resetPwd() {
		// The field is read and trimmed again, which gives the same value as the new_pwd checked
		// in onClick.
		String pwd = edit_new_pwd.getText().toString().trim();

		loadMask.startLoad("正在修改，请稍后...");
		Resetpwd reset = new Resetpwd(new IHttpURLs() {
			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object obj0, Object obj1) {
			}

			@Override
			public void despatch(Object obj0) {
				Message msg = new Message();
				msg.what = 1;
				mainHandler.sendMessage(msg);
			}
		}, this);
		// No session hash is sent; the request carries only phone, validate and the new password.
		reset.sendLogin(phone, validate, pwd);

	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The mask is closed for every code before the switch picks the outcome.
			loadMask.stopLoad();
			switch (msg.what) {
			case -1:
				String errString = msg.getData().getString("err");
				System.out.println("如果mag.what=-1打印这条    err为" + errString);
				MessageBox.paintToast(ChangePWDActivity.this, errString);
				break;
			case 1:
				MessageBox.paintToast(ChangePWDActivity.this, "修改成功,请登录");
				// finish is not called, so this screen stays in the back stack beneath the login
				// screen.
				Intent intent = new Intent(ChangePWDActivity.this,
						loginActivity.class);
				startActivity(intent);
			}
		}
	}
}
