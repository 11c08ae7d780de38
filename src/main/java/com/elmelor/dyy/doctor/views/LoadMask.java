/*
 * A modal waiting overlay built once per instance from the loading layout. startLoad sets the text
 * and shows the dialog, and stopLoad hides it. Both check isShowing, so repeated starts do not
 * stack windows and a stop without a start does nothing.
 */
package com.elmelor.dyy.doctor.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;

/**
 * 加载蒙板：等待服务器时盖在界面上，显示转圈和提示文字（loading_layout）
 */
public class LoadMask {
	private Dialog dialog;
	private TextView load_title;

	public LoadMask(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_layout, null);
		load_title = (TextView) view.findViewById(R.id.load_title);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 返回键可关掉蒙板，点外面不关
		dialog.setCanceledOnTouchOutside(false);
	}

	/** 显示蒙板，text 为提示文字 */
	public void startLoad(String text) {
		// The text is updated even when the mask is already up, so a second startLoad only changes
		// the message.
		load_title.setText(text);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/** 关掉蒙板 */
	public void stopLoad() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
