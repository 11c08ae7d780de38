/*
 * Holds a person's profile read from a JSONObject: id, name, gender, address, birthday, age and
 * avatar, all kept as strings, plus two history arrays that only the setters fill. getEntityList
 * converts a JSONArray into a list through the JSON constructor.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MYDoctorEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String user_id;
	private String true_name;
	private String gender;
	private String address;
	private String birthday;
	/**
	 * Neither history array is read by the JSON constructor, so both stay null unless
	 * setMedical_history or setFamily_history is called.
	 */
	private String[] medical_history;
	private String[] family_history;
	private String avatar_small;
	/**
	 * Age is kept as a string, so optString returns a numeric JSON age as its text; for example,
	 * 42 becomes "42".
	 */
	private String age;

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getAvatar_small() {
		return avatar_small;
	}

	public void setAvatar_small(String avatar_small) {
		this.avatar_small = avatar_small;
	}

	public String getTrue_name() {
		return true_name;
	}

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public MYDoctorEntity() {
		super();
	}

	/**
	 * Copies seven keys with optString, and missing keys become empty strings. A null json causes
	 * a NullPointerException that the catch prints, leaving all fields null.
	 */
	public MYDoctorEntity(JSONObject json) {
		super();
		try {
			this.user_id = json.optString("user_id");
			this.true_name = json.optString("true_name");
			this.gender = json.optString("gender");
			this.address = json.optString("address");
			this.birthday = json.optString("birthday");
			this.avatar_small = json.optString("avatar_small");
			this.age = json.optString("age");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String[] getMedical_history() {
		return medical_history;
	}

	public void setMedical_history(String[] medical_history) {
		this.medical_history = medical_history;
	}

	public String[] getFamily_history() {
		return family_history;
	}

	public void setFamily_history(String[] family_history) {
		this.family_history = family_history;
	}

	/**
	 * Stops at the first element that is not a JSON object and returns only the entities built
	 * before it; an empty array returns an empty list.
	 */
	public static List<MYDoctorEntity> getEntityList(JSONArray jsonArray) {
		List<MYDoctorEntity> resultList = new ArrayList<MYDoctorEntity>();
		for (int i = 0, len = jsonArray.length(); i < len; i++) {
			try {
				resultList.add(new MYDoctorEntity(jsonArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return resultList;
	}

}
