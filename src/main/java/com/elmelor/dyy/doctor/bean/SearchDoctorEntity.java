/*
 * Holds one doctor record from a search result, parsed from a JSON object whose keys match the
 * field names exactly. getEntityList turns a JSON array into a list by calling the JSON
 * constructor once per element, in array order. Every field is a string, including is_follow, so
 * callers compare text rather than booleans or numbers.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索医生实体类
 * 
 */
public class SearchDoctorEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String doctor_id;
	private String is_follow;
	private String true_name;
	private String title;
	private String major;
	private String qrcode_url;
	private String hospital;
	private String avatar_small;

	public String getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}

	public String getAvatar_small() {
		return avatar_small;
	}

	public void setAvatar_small(String avatar_small) {
		this.avatar_small = avatar_small;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public String getTrue_name() {
		return true_name;
	}

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}

	public String getQrcode_url() {
		return qrcode_url;
	}

	public void setQrcode_url(String qrcode_url) {
		this.qrcode_url = qrcode_url;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public SearchDoctorEntity() {
		super();
	}

	/**
	 * Walks the array by index and stops at the first element that is not a JSON object. When that
	 * happens, getJSONObject throws, the trace is printed and the loop breaks, so the caller gets
	 * only the entries before that element. For an array like [object, 5, object] the result holds
	 * one entity. An empty array yields an empty list, and a null array fails at length().
	 */
	public static List<SearchDoctorEntity> getEntityList(JSONArray jsonArray) {
		List<SearchDoctorEntity> list = new ArrayList<SearchDoctorEntity>();
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			try {
				list.add(new SearchDoctorEntity(jsonArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return list;
	}

	public SearchDoctorEntity(JSONObject jsonObject) {
		try {
			// optString gives an empty string for an absent key, so a missing field becomes ""
			// rather than null.
			this.doctor_id = jsonObject.optString("doctor_id");
			this.true_name = jsonObject.optString("true_name");
			this.qrcode_url = jsonObject.optString("qrcode_url");
			this.hospital = jsonObject.optString("hospital");
			this.avatar_small = jsonObject.optString("avatar_small");
			this.is_follow = jsonObject.optString("is_follow");
			this.title = jsonObject.optString("title");
			this.major = jsonObject.optString("major");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
