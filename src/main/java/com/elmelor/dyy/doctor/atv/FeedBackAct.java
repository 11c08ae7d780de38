/*
 * Screen where the doctor types feedback and submits it. A tap on the commit button checks the
 * trimmed text, shows the load mask and calls tijiao, which builds a Feedback request whose
 * IHttpURLs callbacks turn success and failure into messages 1 and -1 for mainHandler.
 * handleMessage hides the mask in both cases, shows a toast, and closes the screen on success. The
 * header's first image closes the screen and the second is hidden.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.Feedback;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

/**
 * 问题反馈
 */
public class FeedBackAct extends Activity implements View.OnClickListener {
	/**
	 * The doctor's feedback is sent with the session hash; on success the screen closes.
	 */
	private ImageView img_tou;
	private ImageView img_tou2;
	private TextView txt_tou;
	private EditText edit_feedback;
	private Button btn_commit;
	private LoadMask loadMask = null;
	/**
	 * Made with the activity on the main thread, so it is bound to the main looper and the
	 * callbacks' messages are handled there, where views can be touched.
	 */
	private MainHandler mainHandler = new MainHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		loadMask = new LoadMask(this);
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		edit_feedback = (EditText) findViewById(R.id.edit_feedback);
		btn_commit = (Button) findViewById(R.id.btn_commit);

		txt_tou.setText("问题反馈");
		img_tou.setOnClickListener(this);
		img_tou2.setVisibility(View.INVISIBLE);
		btn_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			finish();
			break;
		case R.id.btn_commit:
			String content = edit_feedback.getText().toString().trim();
			// Text of only spaces trims to "" and is refused here, so no request is sent and the
			// mask is not shown.
			if (content.equals("")) {
				MessageBox.paintToast(FeedBackAct.this, "反馈内容不能为空");
			} else {
				loadMask.startLoad("正在提交...");
				tijiao(content);
			}
			break;
		default:
			break;
		}
	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The mask is stopped before the switch, so it closes for a what of -1, 1 or any other
			// value.
			loadMask.stopLoad();
			switch (msg.what) {
			case -1:
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(FeedBackAct.this, errString);
				break;
			case 1:
				MessageBox.paintToast(FeedBackAct.this, "提交成功，感谢您的反馈");
				finish();
				break;
			}
		}
	}

	private void tijiao(String content) {
		Feedback feedback = new Feedback(new IHttpURLs() {

			@Override
			public void despatch(Object object) {
				Message msg = new Message();
				msg.what = 1;
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object object, Object listener) {

			}

			@Override
			public void handleErrorInfo(String errInfo) {
				Message msg = new Message();
				msg.what = -1;
				// The error text travels in the message's data bundle under "err", the key
				// handleMessage reads back.
				msg.getData().putString("err", errInfo);
				mainHandler.sendMessage(msg);
			}

		}, this);
		// type "3" is the doctor app, the user_type that the login sends.
		feedback.sendLogin(UserManager.getInstance().getUserInfo().getHash(),
				"3", content);
	}
}
