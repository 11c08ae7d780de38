/*
 * Shows the recharge rules layout under the shared title bar, with the right icon hidden and the
 * back icon closing the screen.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;

public class RechargeRuleAct extends Activity implements View.OnClickListener {
	private ImageView img_back;
	private ImageView img_share;
	private TextView txt_comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_rule);
		
		img_back = (ImageView) findViewById(R.id.img_tou);
		img_share = (ImageView) findViewById(R.id.img_tou2);
		txt_comment = (TextView) findViewById(R.id.txt_tou);
		
		img_back.setVisibility(View.VISIBLE);
		txt_comment.setText("兑换规则");
		img_share.setVisibility(View.INVISIBLE);
		
		img_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back icon registers this listener, so img_tou is the only id that acts; any
		// other id falls to the empty default.
		switch (v.getId()) {
		case R.id.img_tou:
			this.finish();
			break;

		default:
			break;
		}
	}
}
