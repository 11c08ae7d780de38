package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;

/**
 * Shows the page of the "web" extra under the title of the "name" extra; the header image
 * closes the screen.
 */
public class WebViewInfoActivity extends Activity implements View.OnClickListener {
	private ImageView img_tou;// 返回
	private ImageView img_tou2;
	private TextView txt_tou;// 标题
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_webview_activity);
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou.setOnClickListener(this);
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		// INVISIBLE keeps the image's space in the header, unlike GONE.
		img_tou2.setVisibility(View.INVISIBLE);
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		webview = (WebView) findViewById(R.id.webview);
		// Scripts on the loaded page run, since the page may need them.
		webview.getSettings().setJavaScriptEnabled(true);
		// Links and redirects of the page stay in this view instead of opening a browser.
		webview.setWebViewClient(new WebViewClient());
		Intent intent = getIntent();
		txt_tou.setText(intent.getStringExtra("name"));
		// The page shown is whatever URL the caller put in "web".
		webview.loadUrl(intent.getStringExtra("web"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			finish();
			break;
		default:
			break;
		}
	}
}
