/*
 * Carries the remaining reply time and answer status of a question, both read as integers from a
 * JSON object.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 问题剩余回复时间entity
 * 
 */
public class SurplusTimeEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int surplus_time;//剩余回复时间
	private int statue;//回答状态
	public SurplusTimeEntity() {
		super();
	}

	public SurplusTimeEntity(JSONObject jsonObject) {
		this.surplus_time = jsonObject.optInt("surplus_time");
		// The statue field is read from the key "status"; optInt yields 0 when the key is absent
		// or not numeric.
		this.statue = jsonObject.optInt("status");
	}

	public int getSurplus_time() {
		return surplus_time;
	}

	public void setSurplus_time(int surplus_time) {
		this.surplus_time = surplus_time;
	}

	public int getStatue() {
		return statue;
	}

	public void setStatue(int statue) {
		this.statue = statue;
	}

	
}
