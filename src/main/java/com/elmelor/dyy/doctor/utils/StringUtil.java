/*
 * Turns epoch milliseconds into date-time text in the device's default time zone, with or without
 * seconds.
 */
package com.elmelor.dyy.doctor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 毫秒时间转成日期文字，如 2016-05-03 14:20；withSeconds 为 true 时带秒，如 2016-05-03 14:20:00
	 */
	public static String getDateString(long timeMillis, boolean withSeconds) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				withSeconds ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm");
		// The same millisecond value gives different text in different default time zones, because
		// SimpleDateFormat formats in the JVM's zone.
		return formatter.format(new Date(timeMillis));
	}
}
