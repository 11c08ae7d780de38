/*
 * Shows one article from the list kept by the MyWZManager singleton, picked by the "position"
 * extra of the launching Intent. It reuses the wenzhang layout, loads the article's detail URL
 * into a WebView with JavaScript enabled, and finishes when the left header image is tapped.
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
import com.elmelor.dyy.doctor.bean.WenzhangEntity;
import com.elmelor.dyy.doctor.manager.MyWZManager;

public class WenzhangDedialAct extends Activity {

	private TextView txt_tou,txt_tou2;
	private ImageView img_tou,img_tou2;

	private WebView web_ad_urlpre;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wenzhang);

		txt_tou=(TextView) findViewById(R.id.txt_tou);
		txt_tou2=(TextView) findViewById(R.id.txt_tou2);
		img_tou=(ImageView) findViewById(R.id.img_tou);
		img_tou2=(ImageView) findViewById(R.id.img_tou2);

		web_ad_urlpre = (WebView) findViewById(R.id.web_ad_urlpre);
		web_ad_urlpre.getSettings().setJavaScriptEnabled(true);

		Intent intent=getIntent();

		// Bundle.getInt returns 0 when the key is absent, so a missing extra selects the first
		// article.
		int position = intent.getExtras().getInt("position");
		// The position must fall inside the list returned by getADDoctor(), otherwise get throws.
		WenzhangEntity article = MyWZManager.getInstance().getADDoctor().get(position);
		String url=article.getdetail_url();
		web_ad_urlpre.loadUrl(url);
		txt_tou.setText("文章详情");

		img_tou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		// The right header image is hidden, leaving only the back control next to the title.
		img_tou2.setVisibility(View.INVISIBLE);
	}



}
