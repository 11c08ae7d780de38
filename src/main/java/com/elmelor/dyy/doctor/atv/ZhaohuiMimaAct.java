/*
 * Shows the doctor_center layout and adds no logic of its own.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.os.Bundle;

import com.elmelor.dyy.doctor.R;

public class ZhaohuiMimaAct extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.doctor_center);
	}
}
