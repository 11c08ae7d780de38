/*
 * Displays the doctor_center layout and nothing else: no views are bound and no listeners are set.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.os.Bundle;

import com.elmelor.dyy.doctor.R;

public class ZuanjiaCenterAct extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_center);
	}
}
