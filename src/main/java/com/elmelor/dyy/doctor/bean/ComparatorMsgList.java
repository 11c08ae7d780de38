/*
 * Orders MsgEntity items by getTime, largest first. If getTime throws NumberFormatException, any
 * value not yet read stays 0.
 */
package com.elmelor.dyy.doctor.bean;

import java.util.Comparator;

/**
 * 消息盒子 中的 聊天消息的排序
 */
public class ComparatorMsgList implements Comparator<MsgEntity> {

	@Override
	public int compare(MsgEntity msg1, MsgEntity msg2) {
		Long time1 = new Long(0);
		Long time2 = new Long(0);
		try {
			time1 = msg1.getTime();
			time2 = msg2.getTime();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return time2.compareTo(time1);
	}

}
