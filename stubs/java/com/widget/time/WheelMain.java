package com.widget.time;

import android.view.View;

import com.elmelor.dyy.doctor.R;

import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.DateObject;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.StringWheelAdapter;
import kankan.wheel.widget.WheelView;

/**
 * Stand-in for WheelMain of the wheel time picker widget (not served by any registry reachable
 * here): drives the wheels of the timepicker layout (ids year, month, day, hour, min). It sets
 * them to a date and time, keeps the day wheel to the length of the chosen month, and reads the
 * chosen date and time back. Without hasSelectTime the hour and minute wheels are hidden.
 */
public class WheelMain {
	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;
	/** Height of the screen in pixels; when set before initDateTimePicker it sizes the text. */
	public int screenheight;

	private final View view;
	private final boolean hasSelectTime;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	private final ArrayList<DateObject> days = new ArrayList<DateObject>();

	public WheelMain(View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}

	/** month is 0-based, as Calendar.MONTH. */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);

		ArrayList<DateObject> years = new ArrayList<DateObject>();
		for (int y = START_YEAR; y <= END_YEAR; y++) years.add(new DateObject(y, -1, -1, 3));
		ArrayList<DateObject> months = new ArrayList<DateObject>();
		for (int m = 1; m <= 12; m++) months.add(new DateObject(-1, m, -1, 4));
		ArrayList<DateObject> hours = new ArrayList<DateObject>();
		for (int h = 0; h < 24; h++) hours.add(new DateObject(h, -1, 1));
		ArrayList<DateObject> mins = new ArrayList<DateObject>();
		for (int m = 0; m < 60; m++) mins.add(new DateObject(-1, m, 2));

		setUp(wv_year, new StringWheelAdapter(years, years.size()), false, year - START_YEAR);
		setUp(wv_month, new StringWheelAdapter(months, 12), true, month);
		fillDays(year, month + 1);
		setUp(wv_day, new StringWheelAdapter(days, days.size()), true, day - 1);
		setUp(wv_hours, new StringWheelAdapter(hours, 24), true, hour);
		setUp(wv_mins, new StringWheelAdapter(mins, 60), true, minute);

		OnWheelChangedListener monthLength = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				fillDays(GetYear(), GetMonth());
				wv_day.setAdapter(new StringWheelAdapter(days, days.size()));
			}
		};
		wv_year.addChangingListener(monthLength);
		wv_month.addChangingListener(monthLength);

		wv_hours.setVisibility(hasSelectTime ? View.VISIBLE : View.GONE);
		wv_mins.setVisibility(hasSelectTime ? View.VISIBLE : View.GONE);
	}

	private void setUp(WheelView wheel, StringWheelAdapter adapter, boolean cyclic, int current) {
		if (screenheight > 0) wheel.setTextSize(screenheight * 3 / 100);
		wheel.setAdapter(adapter);
		wheel.setCyclic(cyclic);
		wheel.setCurrentItem(current);
	}

	/** month 1-12. */
	private void fillDays(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		int length = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		days.clear();
		for (int d = 1; d <= length; d++) days.add(new DateObject(-1, -1, d, 5));
	}

	/** "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" without hasSelectTime. */
	public String getTime() {
		String date = GetYear() + "-" + two(GetMonth()) + "-" + two(GetDay());
		return hasSelectTime ? date + " " + two(GetHours()) + ":" + two(GetMins()) : date;
	}

	private static String two(int v) {
		return v < 10 ? "0" + v : String.valueOf(v);
	}

	public int GetYear() {
		return wv_year.getCurrentItem() + START_YEAR;
	}

	/** 1-12. */
	public int GetMonth() {
		return wv_month.getCurrentItem() + 1;
	}

	public int GetDay() {
		return wv_day.getCurrentItem() + 1;
	}

	public int GetHours() {
		return wv_hours.getCurrentItem();
	}

	public int GetMins() {
		return wv_mins.getCurrentItem();
	}
}
