/*
 * Shows a short toast whose view is the app's toast layout with the given text.
 */
package com.elmelor.dyy.doctor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelor.dyy.doctor.R;

/**
 * 提示消息：用 toast_layout 显示一条短 Toast
 */
public class MessageBox {

	public static void paintToast(Context context, String msg) {
		// makeText 记下文字，再换成自己的布局
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		View layout = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);
		// The custom view replaces the default one, so msg must be set on the layout's own text
		// view to be seen.
		toast.setView(layout);
		toast.show();
	}
}
