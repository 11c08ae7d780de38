/*
 * Shows the doctor_center layout and does nothing more: it looks up no views and sets no
 * listeners.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.os.Bundle;

import com.elmelor.dyy.doctor.R;

public class GerenZXAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_center);
	}



}
