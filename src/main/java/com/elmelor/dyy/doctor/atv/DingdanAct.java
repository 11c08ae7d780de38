/*
 * Activity that only sets the doctor_center layout when created and has no other behaviour.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.os.Bundle;

import com.elmelor.dyy.doctor.R;

public class DingdanAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_center);
	}

}
