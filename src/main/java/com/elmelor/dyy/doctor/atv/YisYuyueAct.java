/*
 * Shows the yis_yuyue layout and adds no behaviour of its own.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.os.Bundle;

import com.elmelor.dyy.doctor.R;

public class YisYuyueAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yis_yuyue);
	}
}
