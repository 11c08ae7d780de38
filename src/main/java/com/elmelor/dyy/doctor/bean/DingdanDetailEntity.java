/*
 * Holds the detail record of one order: its id, number and status, the doctor and expert ids and
 * names, timing and earnest values, remarks and conclusion, branch and sick_name, and two
 * medical-history URL lists with their counts. The JSONObject constructor fills most fields with
 * optString and builds the URL lists from the text of two JSON arrays. The no-argument constructor
 * leaves everything null for setters to fill. getEntityList turns a JSONArray into a list of these
 * in order.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DingdanDetailEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Fields are declared between the accessors. Every scalar value, including status, duration
	 * and earnest, is kept as the String read from JSON, so nothing here checks or converts them.
	 */
	private String id;
	public	String getOrder_number() {
		return order_number;
	}
	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}
	private String order_number;
	
private String	doctor_id;
private String	expert_id;

private String	status;
private String	time;
private String	start_time;
private String	end_time;
private String	duration;
private String	earnest;
private String	condition;
private String remark;
private String doctor_remark;
private String expert_remark;
private String conclusion;
private String doctor_avatar_small;
private String branch_name;
private String branch_code;
private String doctor_name;
private String expert_name;
private String sick_name;
/**
 * Both counts are kept as strings exactly as read and are not checked against the lengths of the
 * URL arrays.
 */
private String user_medical_history_num;
private String doctor_medical_history_num;
/**
 * Both arrays stay null until the constructor's parsing reaches them or a setter runs.
 */
private String[] user_medical_history_urls;
private String[] doctor_medical_history_urls;

public String[] getUser_medical_history_urls() {
	return user_medical_history_urls;
}
public void setUser_medical_history_urls(String[] user_medical_history_urls) {
	this.user_medical_history_urls = user_medical_history_urls;
}
public String[] getDoctor_medical_history_urls() {
	return doctor_medical_history_urls;
}
public void setDoctor_medical_history_urls(String[] doctor_medical_history_urls) {
	this.doctor_medical_history_urls = doctor_medical_history_urls;
}
public	String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
public	String getDoctor_id() {
		return doctor_id;
	}
	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}
public	String getExpert_id() {
		return expert_id;
	}
	public void setExpert_id(String expert_id) {
		this.expert_id = expert_id;
	}
public	String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
public	String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
public	String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
public	String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
public	String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
public	String getEarnest() {
		return earnest;
	}
	public void setEarnest(String earnest) {
		this.earnest = earnest;
	}
public	String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
public	String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
public	String getDoctor_remark() {
		return doctor_remark;
	}
	public void setDoctor_remark(String doctor_remark) {
		this.doctor_remark = doctor_remark;
	}
public	String getExpert_remark() {
		return expert_remark;
	}
	public void setExpert_remark(String expert_remark) {
		this.expert_remark = expert_remark;
	}
public	String getConclusion() {
		return conclusion;
	}
	public void setConclusion(String conclusion) {
		this.conclusion = conclusion;
	}
	public	String getDoctor_avatar_small() {
		return doctor_avatar_small;
	}
	public void setDoctor_avatar_small(String doctor_avatar_small) {
		this.doctor_avatar_small = doctor_avatar_small;
	}
	public	String getBranch_name() {
		return branch_name;
	}
	public void setBranch_name(String branch_name) {
		this.branch_name = branch_name;
	}
public	String getBranch_code() {
		return branch_code;
	}
	public void setBranch_code(String branch_code) {
		this.branch_code = branch_code;
	}
public	String getDoctor_name() {
		return doctor_name;
	}
	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}
public	String getExpert_name() {
		return expert_name;
	}
	public void setExpert_name(String expert_name) {
		this.expert_name = expert_name;
	}
public	String getSick_name() {
		return sick_name;
	}
	public void setSick_name(String sick_name) {
		this.sick_name = sick_name;
	}
public	String getUser_medical_history_num() {
		return user_medical_history_num;
	}
	public void setUser_medical_history_num(String user_medical_history_num) {
		this.user_medical_history_num = user_medical_history_num;
	}
public	String getDoctor_medical_history_num() {
		return doctor_medical_history_num;
	}
	public void setDoctor_medical_history_num(String doctor_medical_history_num) {
		this.doctor_medical_history_num = doctor_medical_history_num;
	}
public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * Every field, including both URL arrays, starts null.
	 */
	public DingdanDetailEntity() {
		super();
	}
	/**
	 * 接受json数组---》实体集合
	 * @param jsonArray
	 * @return
	 */
	public static List<DingdanDetailEntity> getEntityList(JSONArray jsonArray){
		// Converts elements in index order and stops at the first one that isn't a JSON object,
		// returning the entities built before it. For example, object, string, object gives one
		// entity.
		List<DingdanDetailEntity> list=new ArrayList<DingdanDetailEntity>();
		for (int i = 0,c=jsonArray.length(); i < c; i++) {
			try {
				JSONObject json=jsonArray.getJSONObject(i);
				DingdanDetailEntity entity=new DingdanDetailEntity(json);
				list.add(entity);
			} catch (JSONException e) {
				e.printStackTrace();
				// break ends the loop, so valid elements after a bad one are not converted.
				break;
			}
		}
		return list;
	}
	public DingdanDetailEntity(JSONObject json){
		// A null json or any parsing exception is caught and printed. The object keeps the fields
		// assigned before the failure and null for the rest.
		try {
			this.id=json.optString("id");
			this.branch_name=json.optString("branch_name");
			this.status=json.optString("status");
			this.duration=json.optString("duration");
			this.order_number=json.optString("order_number");
			this.time=json.optString("time");
			this.start_time=json.optString("start_time");
			this.doctor_id=json.optString("doctor_id");
			this.doctor_name=json.optString("doctor_name");
			this.expert_id=json.optString("expert_id");
			this.expert_name=json.optString("expert_name");
			this.earnest=json.optString("earnest");
			this.condition=json.optString("condition");
			this.doctor_remark=json.optString("doctor_remark");
			this.expert_remark=json.optString("expert_remark");
			this.remark=json.optString("remark");
			this.conclusion=json.optString("conclusion");
			
			this.doctor_avatar_small=json.optString("doctor_avatar_small");
			this.branch_code=json.optString("branch_code");
			this.sick_name=json.optString("sick_name");
			this.user_medical_history_num=json.optString("user_medical_history_num");
			this.doctor_medical_history_num=json.optString("doctor_medical_history_num");
			
			// getJSONArray throws when user_medical_history_urls is missing or is not an array.
			// Control then jumps to the catch, and both URL arrays stay null even though the
			// scalar fields above are already set.
			user_medical_history_urls = json.getJSONArray("user_medical_history_urls").toString().split(",");
			// Turns the array's text into plain strings: brackets, quotes and backslashes are
			// removed and the remainder is split on commas. For example, the text
			// ["x\/a.png","b.png"] becomes x/a.png and b.png.
			this.user_medical_history_urls=json.optString("user_medical_history_urls").replace("[", "").replace("\"", "").replace("\\", "").replace("]", "").split(",");
			// Applies the same stripping and splitting to the doctor's list. An absent key gives
			// optString's empty result, which splits into a one-element array.
			this.doctor_medical_history_urls=json.optString("doctor_medical_history_urls").replace("[", "").replace("\"", "").replace("\\", "").replace("]", "").split(",");
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
