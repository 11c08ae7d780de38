/*
 * Carries one appointment's fields, each read as a string from a JSON object, with a read-only
 * getter for each field.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An appointment as the add reply gives it back: the fields shown on the confirm screen.
 */
public class YuyueEntity implements Serializable {

	/**
	 * Serializable lets the object be put into an Intent extra or a Bundle.
	 */
	private static final long serialVersionUID = 1L;
	private String branch_name;
	private String branch_code;
	private String doctor_name;
	private String expert_name;
	private String condition;// 病情
	private String earnest;// 定金
	private String order_number;
	private String remark;
	private String medical_history_num;

	public YuyueEntity() {
		super();
	}

	public YuyueEntity(JSONObject json) {
		// Every field goes through optString, so a key the reply leaves out reads as "" and a
		// number such as an earnest of 50 reads as the text "50".
		super();
		this.branch_name = json.optString("branch_name");
		this.branch_code = json.optString("branch_code");
		this.doctor_name = json.optString("doctor_name");
		this.expert_name = json.optString("expert_name");
		this.condition = json.optString("condition");
		this.earnest = json.optString("earnest");
		this.order_number = json.optString("order_number");
		this.remark = json.optString("remark");
		this.medical_history_num = json.optString("medical_history_num");
	}

	public String getBranch_name() {
		return branch_name;
	}

	public String getBranch_code() {
		return branch_code;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public String getExpert_name() {
		return expert_name;
	}

	public String getCondition() {
		return condition;
	}

	public String getEarnest() {
		return earnest;
	}

	public String getOrder_number() {
		return order_number;
	}

	public String getRemark() {
		return remark;
	}

	public String getMedical_history_num() {
		return medical_history_num;
	}

}
