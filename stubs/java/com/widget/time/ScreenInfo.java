package com.widget.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Stand-in for ScreenInfo of the wheel time picker widget (not served by any registry reachable
 * here): the size of the screen of an activity.
 */
public class ScreenInfo {
	private final int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels;
	}

	/** In pixels. */
	public int getHeight() {
		return height;
	}
}
