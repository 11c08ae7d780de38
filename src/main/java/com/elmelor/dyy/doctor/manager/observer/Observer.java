/*
 * Callback contract for objects that refresh themselves when a subject calls update.
 */
package com.elmelor.dyy.doctor.manager.observer;

public interface Observer {
	
	public void update(); //定义抽象更新方法
}
