/*
 * Builds payment order serial numbers from the current local time, down to the millisecond, plus a
 * random three-digit suffix.
 */
package com.elmelor.dyy.doctor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 支付订单工具
 */
public class BillUtils {

	private static final Random RANDOM = new Random();

	/**
	 * 新的订单流水号：下单时间到毫秒加三位随机数，如 20160503142000123456，每次调用重新生成
	 */
	public static String genBillNum() {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		// %03d pads the 0 to 999 draw to three digits, so 7 becomes 007 and every number is 20
		// characters long.
		return time + String.format("%03d", RANDOM.nextInt(1000));
	}
}
