/*
 * Screen for writing a log entry with a title and content. The header's text button, labelled 提交,
 * checks both fields in order, shows the load mask and calls tijiao, which sends them through
 * RiziTijiao. Its IHttpURLs callbacks post 1 on success or -1 with the error text to mainHandler,
 * which stops the mask, shows a toast, and finishes the screen on success. The header image closes
 * the screen without sending anything.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.RiziTijiao;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

/**
 * 增加日志
 */
public class ZengjiaRiziAct extends Activity implements View.OnClickListener {
	/**
	 * Screen for writing a new log entry. The title and content are sent with the current user's
	 * hash. On success the screen closes and the calling list reloads in its onResume.
	 */
	private TextView txt_tou;
	private TextView txt_tou2;
	private ImageView img_tou;
	private ImageView img_tou2;
	private EditText editxt_title, editxt_context;
	private LoadMask loadMask = null;
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the main looper
	 * whichever thread posts the message.
	 */
	private MainHandler mainHandler = new MainHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zengjia_rizi);
		loadMask = new LoadMask(this);
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		txt_tou2 = (TextView) findViewById(R.id.txt_tou2);
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		editxt_title = (EditText) findViewById(R.id.editxt_title);
		editxt_context = (EditText) findViewById(R.id.editxt_context);

		txt_tou.setText("增加日志");
		img_tou.setOnClickListener(this);

		// The header's right image slot gives way to the text button, which takes the submit
		// clicks.
		img_tou2.setVisibility(View.GONE);
		txt_tou2.setText("提交");
		txt_tou2.setVisibility(View.VISIBLE);
		txt_tou2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			finish();
			break;
		case R.id.txt_tou2:
			String title = editxt_title.getText().toString().trim();
			String content = editxt_context.getText().toString().trim();
			// The title is checked first: with both fields empty only the title toast shows.
			if (title.equals("")) {
				MessageBox.paintToast(ZengjiaRiziAct.this, "标题不能为空");
			} else if (content.equals("")) {
				MessageBox.paintToast(ZengjiaRiziAct.this, "内容不能为空");
			} else {
				loadMask.startLoad("正在提交...");
				tijiao(title, content);
			}
			break;
		}
	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stopped before the switch, so the mask closes on both outcomes.
			loadMask.stopLoad();
			switch (msg.what) {
			case -1:
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(ZengjiaRiziAct.this, errString);
				break;
			case 1:
				MessageBox.paintToast(ZengjiaRiziAct.this, "提交成功");
				finish();
				break;
			}
		}
	}

	private void tijiao(String title, String content) {
		RiziTijiao riziTijiao = new RiziTijiao(new IHttpURLs() {

			@Override
			public void despatch(Object obj) {
				Message msg = new Message();
				msg.what = 1;
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object obj, Object result) {

			}

			@Override
			public void handleErrorInfo(String errInfo) {
				Message msg = new Message();
				msg.what = -1;
				// The error text rides in the message's data bundle under "err", the key
				// handleMessage reads.
				msg.getData().putString("err", errInfo);
				mainHandler.sendMessage(msg);
			}

		}, this);
		// pic_urls is the JSON array of the log's picture URLs; this screen adds none, so "[]".
		riziTijiao.sendLogin(UserManager.getInstance().getUserInfo().getHash(),
				title, content, "[]");
	}
}
