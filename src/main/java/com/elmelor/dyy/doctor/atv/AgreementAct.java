/*
 * Shows a web page with the header title "用户协议", loading the address passed in the launching
 * intent's "web" extra with JavaScript turned on; tapping the left header image closes the screen.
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

public class AgreementAct extends Activity implements View.OnClickListener{
	private ImageView img_tou;// 头部图像
	private ImageView img_tou2;
	private TextView txt_tou;
	private WebView web_ad_urlpre;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wenzhang);
		 initView();
	}
	private void initView(){
		img_tou=(ImageView) findViewById(R.id.img_tou);
		img_tou.setOnClickListener(this);
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		// The right header image is made INVISIBLE rather than GONE, so it still takes up its
		// space in the header.
		img_tou2.setVisibility(View.INVISIBLE);
		txt_tou=(TextView) findViewById(R.id.txt_tou);
		txt_tou.setText("用户协议");
		web_ad_urlpre=(WebView) findViewById(R.id.web_ad_urlpre);
		web_ad_urlpre.getSettings().setJavaScriptEnabled(true);
		// The launching intent must carry extras; if getExtras() returned null, initView would
		// stop with an exception.
		Intent intent=getIntent();
		System.out.println("iiiiiiiiiiiiiiiiiiiiiiiiiiii"+intent.getExtras().getString("id"));
		web_ad_urlpre.loadUrl(intent.getExtras().getString("web"));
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
