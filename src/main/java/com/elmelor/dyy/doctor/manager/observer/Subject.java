/*
 * Contract for a subject that registers observers and notifies them through notice.
 */
package com.elmelor.dyy.doctor.manager.observer;

public interface Subject {
	
	public void attach(Observer observer);//定义新增的观察者
	public void detach(Observer observer); //定义删除的观察者
	public void notice();
}
