/*
 * Changes the signed-in user's password from the old, new and confirm fields. A press on the
 * commit button runs the checks in a fixed order, and only when all of them pass is the mask shown
 * and a Change request sent with the user's hash. Both request callbacks post to MainHandler,
 * which closes the mask, then either toasts the error or toasts success and closes the screen.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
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
import com.elmelor.dyy.doctor.http.daoimpl.Change;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

public class ChangePWDAct extends Activity implements OnClickListener {

	private ImageView img_tou, img_tou2;
	private Button btn_commit_pwd;
	private EditText edit_old_pwd;
	private EditText edit_confirm_pwd;
	private EditText edit_new_pwd;
	private LoadMask loadMask = null;
	private MainHandler mainHandler = new MainHandler();
	private TextView txt_tou;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd);
		initView();
	}

	private void initView() {
		loadMask = new LoadMask(this);
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		btn_commit_pwd = (Button) findViewById(R.id.btn_commit_pwd);

		// 输入旧密码，新密码，确认密码
		edit_old_pwd = (EditText) findViewById(R.id.a);

		edit_new_pwd = (EditText) findViewById(R.id.b);

		edit_confirm_pwd = (EditText) findViewById(R.id.c);

		btn_commit_pwd.setOnClickListener(this);
		img_tou.setOnClickListener(this);
		img_tou2.setVisibility(View.GONE);
		txt_tou.setText("修改密码");

		txt_tou.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			finish();
			break;
		case R.id.btn_commit_pwd:// 确定修改密码

			// The checks run in order, and the first one to fail toasts and breaks out of the
			// switch with no request sent. For example, old "abc", new "12345" and confirm "12345"
			// pass the empty checks but stop at the length rule.
			String oldPwd = edit_old_pwd.getText().toString().trim();
			String newPwd = edit_new_pwd.getText().toString().trim();
			String confirmPwd = edit_confirm_pwd.getText().toString().trim();

			if (oldPwd == null || oldPwd.equals("")) {
				MessageBox.paintToast(this, "原密码不能为空");
				break;
			} else if (newPwd == null || newPwd.equals("")) {
				MessageBox.paintToast(this, "新密码不能为空");
				break;
			} else if (confirmPwd == null || confirmPwd.equals("")) {
				MessageBox.paintToast(this, "确认密码不能为空");
				break;
			} else if (newPwd.length() < 6 || newPwd.length() > 18) {
				MessageBox.paintToast(this, "新密码必须在6-18位");
				break;
			} else if (!newPwd.equals(confirmPwd)) {

				MessageBox.paintToast(this, "两次输入的密码不一致");
				break;
			} else {
				// The mask is shown before the request is started; both callbacks post to the
				// handler, so the mask is stopped only when that message arrives.
				loadMask.startLoad("正在修改..");
				change();
			}
		}

	}

	private void change() {
		Change change = new Change(new IHttpURLs() {
			@Override
			public void handleErrorInfo(String err) {
				Message message = new Message();
				message.what = -1;
				message.getData().putString("err", err);
				mainHandler.sendMessage(message);

			}

			@Override
			public void despatch(Object obj0, Object obj1) {

			}

			@Override
			public void despatch(Object obj0) {
				Message message = new Message();
				message.what = 1;
				mainHandler.sendMessage(message);

			}
		}, this);
		// The match is checked again on the untrimmed text, so input that differs only by
		// surrounding spaces passes the earlier trimmed check but is stopped here, with no request
		// sent and the mask taken down again.
		if (!edit_new_pwd.getText().toString()
				.equals(edit_confirm_pwd.getText().toString())) {
			MessageBox.paintToast(this, "两次密码输入不一致");
			loadMask.stopLoad();
		} else {
			// The user's session hash goes first, followed by the three field texts as typed.
			change.sendLogin(UserManager.getInstance().getUserInfo().getHash(),
					edit_old_pwd.getText().toString(), edit_new_pwd.getText()
							.toString(), edit_confirm_pwd.getText().toString());
		}

	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The mask is closed before the switch, so it comes down for success, for error and
			// for any other code.
			loadMask.stopLoad();
			switch (msg.what) {
			case -1:
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(ChangePWDAct.this, errString);
				break;
			case 1:
				MessageBox.paintToast(ChangePWDAct.this, "修改成功");
				// The screen closes only on success; after an error it stays open with the fields
				// kept for another try.
				finish();
				break;
			}
		}
	}

}
