/*
 * Static About screen: it reuses the shared header bar, titles it "关于", hides the right-hand icon,
 * and closes when the back icon is tapped.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;

/**
 * 关于
 * 
 */
public class AboutAct extends Activity implements View.OnClickListener {
	private ImageView img_back;
	private ImageView img_share;
	private TextView txt_comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		img_back = (ImageView) findViewById(R.id.img_tou);
		img_share = (ImageView) findViewById(R.id.img_tou2);
		txt_comment = (TextView) findViewById(R.id.txt_tou);
		img_back.setVisibility(View.VISIBLE);
		txt_comment.setText("关于");
		img_share.setVisibility(View.INVISIBLE);

		img_back.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back icon has this listener, so this is the one case reached.
		case R.id.img_tou:
			finish();
			break;

		}
	}
}
