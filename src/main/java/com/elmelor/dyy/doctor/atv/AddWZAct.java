/*
 * Screen where the signed-in user writes and submits a new article. Tapping the header's "提交" text
 * shows a loading mask and sends the trimmed title and content through TijiaoWZ, whose callback
 * posts code 1 on success or -1 with the error text. MainHandler then hides the mask and either
 * closes the screen or shows the error, leaving the inputs in place for another try.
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
import com.elmelor.dyy.doctor.http.daoimpl.TijiaoWZ;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

/**
 * 增加文章
 * 
 */
public class AddWZAct extends Activity implements View.OnClickListener {
	private TextView txt_tou;
	private TextView txt_tou2;
	private ImageView img_tou;
	private ImageView img_tou2;
	private EditText edit_title, edit_content;
	private LoadMask loadMask = null;
	private MainHandler mainHandler = new MainHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zengjia_wz);
		loadMask = new LoadMask(this);
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		txt_tou2 = (TextView) findViewById(R.id.txt_tou2);
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		edit_title = (EditText) findViewById(R.id.editxt_title);
		edit_content = (EditText) findViewById(R.id.editxt_content);

		txt_tou.setText("我的文章");
		img_tou.setOnClickListener(this);

		// The right-hand icon is removed and the text view in its place becomes the submit button.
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
			loadMask.startLoad("正在提交...");
			tijiao();
			break;

		}
	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The mask comes down before the code is checked, so any response, success or error,
			// clears it.
			loadMask.stopLoad();
			switch (msg.what) {
			case -1:
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(AddWZAct.this, errString);
				break;
			case 1:
				MessageBox.paintToast(AddWZAct.this, "发表成功");
				finish();
				break;

			}
		}

	}

	private void tijiao() {
		TijiaoWZ tijiaoWZ = new TijiaoWZ(new IHttpURLs() {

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
				msg.getData().putString("err", errInfo);
				mainHandler.sendMessage(msg);
			}

		}, this);
		// Sends the user's hash and id with the title and content trimmed of surrounding
		// whitespace; an input of only spaces is sent as an empty string.
		tijiaoWZ.sendLogin(UserManager.getInstance().getUserInfo().getHash(),
				UserManager.getInstance().getUserInfo().getId(), edit_title
						.getText().toString().trim(), edit_content.getText()
						.toString().trim());
	}
}
