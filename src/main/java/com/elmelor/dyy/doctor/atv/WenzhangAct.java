/*
 * Shows an article page. It titles the header, hides the right header image, and loads the URL
 * from the launching Intent's "web" extra into a WebView with JavaScript enabled. Tapping the left
 * header image closes the screen.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;

public class WenzhangAct extends Activity implements View.OnClickListener{

	private TextView txt_tou;
	private ImageView img_tou,img_tou2;
	private WebView web_ad_urlpre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wenzhang);
		initView();

	}

	private void initView() {

		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou.setOnClickListener(this);
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		img_tou2.setVisibility(View.INVISIBLE);
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		txt_tou.setText("文章详情");

		web_ad_urlpre = (WebView) findViewById(R.id.web_ad_urlpre);
		web_ad_urlpre.getSettings().setJavaScriptEnabled(true);

		Intent intent= getIntent();
		// The launching Intent must carry extras. getExtras() returns null when there are none,
		// and getString would then throw.
		String url=intent.getExtras().getString("web");

		web_ad_urlpre.loadUrl(url);

	}

	@Override
	public void onClick(View v) {
		// Only img_tou is handled here; clicks from any other view fall through and do nothing.
		switch (v.getId()) {

		case R.id.img_tou:

			finish();
			break;

		default:
			break;
		}

	}
}
