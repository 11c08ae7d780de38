/*
 * Lays out five wheels side by side for year, month, day, hour and minute, each backed by a list
 * of DateObject entries that init builds from the current time. Changing the year or month
 * rebuilds the day list and trims it to that month's length, using getMaxDay. Every wheel change
 * ends in change(), which reads each wheel's current item from its list and passes the values to
 * the registered OnChangeListener, with the month shifted to 0-based.
 */
package com.elmelor.dyy.doctor.atv.orderzj;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.DateObject;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.StringWheelAdapter;
import kankan.wheel.widget.WheelView;

public class TimePicker extends LinearLayout {
	/**
	 * Called after every wheel change, with month in the 0-11 range.
	 */
	public interface OnChangeListener {
		public void onChange(int hoursOfDay, int minute, int year, int month,
				int day);
	}
	private int hour; // 小时
	private int minute; // 分钟
	private int year; // 年
	private int month; // 月
	private int day; // 日
	private int DAY; // 日

	private WheelView hours; // 选时
	private WheelView mins; // 选分
	private WheelView yearwv; // 选年
	private WheelView monthwv; // 选月
	private WheelView daywv; // 选日

	private ArrayList<DateObject> hourList;
	private ArrayList<DateObject> minuteList;
	private ArrayList<DateObject> yearList;
	private ArrayList<DateObject> monthList;
	private ArrayList<DateObject> dayList;
	/**
	 * Holds the time read in init; the hour, minute, year and month listeners write the wheel's
	 * new value into it, but change() reports from the lists, not from this calendar.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Scratch reference reused by every list-building loop.
	 */
	private DateObject dateObject;

	private OnChangeListener onChangeListener;
	private final int MARGIN_RIGHT = 15;
	public TimePicker(Context context) {
		super(context);
		init(context);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so month is kept in the 1-12 range here.
		month = calendar.get(Calendar.MONTH) + 1;
		day = 1;
		hourList = new ArrayList<DateObject>();
		minuteList = new ArrayList<DateObject>();
		yearList = new ArrayList<DateObject>();
		monthList = new ArrayList<DateObject>();
		dayList = new ArrayList<DateObject>();

		for (int i = 0; i < 24; i++) {
			dateObject = new DateObject(hour + i, -1, 1);
			hourList.add(dateObject);
		}
		for (int a = 0; a < 5; a++) {
			dateObject = new DateObject(year + a, -1, -1, 3);
			yearList.add(dateObject);
		}
		// Months start at the current one and wrap past 12, so for November the list runs 11, 12,
		// 1, ... 10.
		for (int b = 0; b < 12; b++) {
			int monthNew = month + b;
			if (monthNew > 12) {
				monthNew -= 12;
			}
			dateObject = new DateObject(-1, monthNew, -1, 4);
			monthList.add(dateObject);
		}
		// 31 entries, the most any month has; the year and month listeners rebuild this list and
		// trim it.
		for (int c = 0; c < 31; c++) {
			dateObject = new DateObject(-1, -1, day + c + 3, 5);
			dayList.add(dateObject);
		}

		for (int j = 0; j < 60; j++) {
			dateObject = new DateObject(-1, minute + j, 2);
			minuteList.add(dateObject);
		}

		// The year and month wheels are created before the day wheel because the day wheel's
		// adapter size comes from their current items.
		yearwv = new WheelView(context);
		LayoutParams lparams_hours1 = new LayoutParams(160,
				LayoutParams.WRAP_CONTENT);
		lparams_hours1.setMargins(0, 0, 10, 0);
		yearwv.setLayoutParams(lparams_hours1);
		yearwv.setAdapter(new StringWheelAdapter(yearList, 6));
		yearwv.setVisibleItems(3);
		yearwv.setCyclic(true);
		yearwv.addChangingListener(onYearsChangedListener);
		addView(yearwv);

		monthwv = new WheelView(context);
		LayoutParams lparams_hours2 = new LayoutParams(80,
				LayoutParams.WRAP_CONTENT);
		lparams_hours2.setMargins(0, 0, 10, 0);
		monthwv.setLayoutParams(lparams_hours2);
		monthwv.setAdapter(new StringWheelAdapter(monthList, 12));
		monthwv.setVisibleItems(3);
		monthwv.setCyclic(true);
		monthwv.addChangingListener(onMonthsChangedListener);
		addView(monthwv);

		daywv = new WheelView(context);
		LayoutParams lparams_hours3 = new LayoutParams(160,
				LayoutParams.WRAP_CONTENT);
		lparams_hours3.setMargins(0, 0, MARGIN_RIGHT, 0);
		daywv.setLayoutParams(lparams_hours3);
		// With both wheels still at item 0, this is the length of the current month in the current
		// year.
		daywv.setAdapter(new StringWheelAdapter(dayList, getMaxDay(yearList.get(yearwv.getCurrentItem()).getYear(), monthList.get(monthwv.getCurrentItem()).getMonth())));
		daywv.setVisibleItems(3);
		daywv.setCyclic(true);
		daywv.addChangingListener(onDaysChangedListener);
		addView(daywv);

		hours = new WheelView(context);
		LayoutParams lparams_hours = new LayoutParams(80,
				LayoutParams.WRAP_CONTENT);
		lparams_hours.setMargins(0, 0, MARGIN_RIGHT, 0);
		hours.setLayoutParams(lparams_hours);
		hours.setAdapter(new StringWheelAdapter(hourList, 24));
		hours.setVisibleItems(3);
		hours.setCyclic(true);
		hours.addChangingListener(onHoursChangedListener);
		addView(hours);

		mins = new WheelView(context);
		mins.setLayoutParams(new LayoutParams(80, LayoutParams.WRAP_CONTENT));
		mins.setAdapter(new StringWheelAdapter(minuteList, 60));
		mins.setVisibleItems(3);
		mins.setCyclic(true);
		mins.addChangingListener(onMinsChangedListener);
		addView(mins);
		
	}
	// month 为 1-12：取下个月 1 号再减一天，即该月的天数
	private int getMaxDay(int year, int month){
		// Because the month argument is 1-12 but set treats it as 0-based, it lands on the first
		// of the next month. For month 12 it rolls over to January 1 of the next year, and
		// stepping back a day gives 31. For month 2 in a leap year, March 1 minus a day gives 29.
		Calendar c = Calendar.getInstance();
		c.set(year, month, 1);
		c.add(Calendar.DAY_OF_YEAR, -1);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	private OnWheelChangedListener onHoursChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView hours, int oldValue, int newValue) {
			calendar.set(Calendar.HOUR_OF_DAY, newValue);
			change();
		}

	};
	
	
	private OnWheelChangedListener onYearsChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			calendar.set(Calendar.YEAR, newValue);
			
			// Rebuild the full 31-entry list, then drop 31 minus the month's length from the end:
			// February in a leap year keeps 29 entries after 2 are removed.
			dayList.clear();
			for (int c = 0; c < 31; c++) {
				dateObject = new DateObject(-1, -1, day + c + 3, 5);
				dayList.add(dateObject);
			}
			int daynum = 31 - getMaxDay(yearList.get(yearwv.getCurrentItem()).getYear(), monthList.get(monthwv.getCurrentItem()).getMonth());
			System.out.println("天数差：  " + daynum);
			for (int i = 0; i < daynum; i++) {
				dayList.remove(dayList.size()-1); //从末尾移除一个元素
			}
			// The day wheel gets a new adapter over the trimmed list, so it offers only days the
			// selected month has.
			daywv.setAdapter(new StringWheelAdapter(dayList, getMaxDay(yearList.get(yearwv.getCurrentItem()).getYear(), monthList.get(monthwv.getCurrentItem()).getMonth())));
			change();
		}

	};
	
	private OnWheelChangedListener onMonthsChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			calendar.set(Calendar.MONTH, newValue);
			// Same rebuild and trim as the year listener, driven by the newly selected month.
			dayList.clear();
			for (int c = 0; c < 31; c++) {
				dateObject = new DateObject(-1, -1, day + c + 3, 5);
				dayList.add(dateObject);
			}
			int daynum = 31 - getMaxDay(yearList.get(yearwv.getCurrentItem()).getYear(), monthList.get(monthwv.getCurrentItem()).getMonth());
			System.out.println("天数差：  " + daynum);
			for (int i = 0; i < daynum; i++) {
				dayList.remove(dayList.size()-1); //从末尾移除一个元素
			}
			daywv.setAdapter(new StringWheelAdapter(dayList, getMaxDay(yearList.get(yearwv.getCurrentItem()).getYear(), monthList.get(monthwv.getCurrentItem()).getMonth())));
			change();
		}

	};
	
	private OnWheelChangedListener onDaysChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView daywv, int oldValue, int newValue) {
			// Only rebinds the adapter over the current list; nothing is written to the calendar.
			daywv.setAdapter(new StringWheelAdapter(dayList, getMaxDay(yearList.get(yearwv.getCurrentItem()).getYear(), monthList.get(monthwv.getCurrentItem()).getMonth())));
			change();
		}

	};

	private OnWheelChangedListener onMinsChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView mins, int oldValue, int newValue) {
			calendar.set(Calendar.MINUTE, newValue);
			change();
		}

	};

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	private void change() {
		// Does nothing until setOnChangeListener is called. The list month is 1-12, so subtracting
		// 1 gives Calendar's 0-11 range, e.g. 12 becomes 11.
		if (onChangeListener != null) {
			onChangeListener.onChange(getHourOfDay(), getMinute(),yearList.get(yearwv.getCurrentItem()).getYear(), monthList.get(monthwv.getCurrentItem()).getMonth() - 1,dayList.get(daywv.getCurrentItem()).getDay());
		}
	}

	public int getHourOfDay() {
		// Reads the entry under the hour wheel's current item rather than the calendar.
		return hourList.get(hours.getCurrentItem()).getHour();
	}

	public int getMinute() {
		return minuteList.get(mins.getCurrentItem()).getMinute();
	}

	/**
	 * Defers measuring entirely to LinearLayout.
	 */
	@Override
	protected void onMeasure(int w, int h) {
		super.onMeasure(w, h);
	}
}
