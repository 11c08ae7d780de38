/*
 * Holds a profile keyed by a doctor id, together with an availability grid, read from JSON. The
 * constructor copies the flat profile strings, then looks for a nested work_schedule object. If
 * that object is present, it copies fourteen integer slots from it, seven named morning and seven
 * named afternoon. Slots absent from the JSON, or all of them when the schedule is missing, stay
 * at 0. getEntityList applies the constructor to each object in a JSONArray.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String doctor_id;// 医生id
	private String avatar_small;// 头像
	private String true_name;
	private String gender;
	private String hospital;// 医院
	private String major;
	private String title;// 职称
	/**
	 * Status is a String here, not the int used by the order entity, so any code it holds is
	 * compared as text.
	 */
	private String status;// 目前正在忙什么
	private String age;// 年龄

	public String getTrue_name() {
		return true_name;
	}

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * Fourteen schedule slots, each initialised to 0. An entity built without a work_schedule
	 * object, or by the no-argument constructor, therefore reports 0 for every slot.
	 */
	private int morning1 = 0;
	private int morning2 = 0;
	private int morning3 = 0;
	private int morning4 = 0;
	private int morning5 = 0;
	private int morning6 = 0;
	private int morning7 = 0;

	private int afternoon1 = 0;
	private int afternoon2 = 0;
	private int afternoon3 = 0;
	private int afternoon4 = 0;
	private int afternoon5 = 0;
	private int afternoon6 = 0;
	private int afternoon7 = 0;

	private String birthday;// 出生日期

	public String getAvatar_small() {
		return avatar_small;
	}

	public void setAvatar_small(String avatar_small) {
		this.avatar_small = avatar_small;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public MyInfoEntity() {
		super();
	}

	/**
	 * Reads the flat string keys first, then the nested schedule, and missing strings become
	 * empty. A null json throws NullPointerException on the first lookup; the catch prints it and
	 * leaves the strings null and the slots at 0.
	 */
	public MyInfoEntity(JSONObject json) {
		super();
		try {
			this.doctor_id = json.optString("doctor_id");
			this.avatar_small = json.optString("avatar_small");
			this.true_name = json.optString("true_name");
			this.hospital = json.optString("hospital");
			this.major = json.optString("major");
			this.title = json.optString("title");
			this.status = json.optString("status");
			this.age = json.optString("age");
			this.gender = json.optString("gender");
			this.birthday = json.optString("birthday");
			// optJSONObject returns null when work_schedule is absent or not an object, and the
			// check below relies on that to keep all slots at 0.
			JSONObject schedule = json.optJSONObject("work_schedule");

			if (schedule != null) {
				// Each slot is read independently with default 0. Example: a schedule of
				// {"morning3":1,"afternoon5":2} sets morning3 to 1 and afternoon5 to 2, leaving
				// the other twelve slots at 0.
				this.morning1 = schedule.optInt("morning1", 0);
				this.morning2 = schedule.optInt("morning2", 0);
				this.morning3 = schedule.optInt("morning3", 0);
				this.morning4 = schedule.optInt("morning4", 0);
				this.morning5 = schedule.optInt("morning5", 0);
				this.morning6 = schedule.optInt("morning6", 0);
				this.morning7 = schedule.optInt("morning7", 0);

				this.afternoon1 = schedule.optInt("afternoon1", 0);
				this.afternoon2 = schedule.optInt("afternoon2", 0);
				this.afternoon3 = schedule.optInt("afternoon3", 0);
				this.afternoon4 = schedule.optInt("afternoon4", 0);
				this.afternoon5 = schedule.optInt("afternoon5", 0);
				this.afternoon6 = schedule.optInt("afternoon6", 0);
				this.afternoon7 = schedule.optInt("afternoon7", 0);
			}

		} catch (Exception e) {
			// An exception after some assignments leaves the earlier fields set and the later ones
			// at their defaults.
			e.printStackTrace();
		}
	}

	public int getMorning1() {
		return morning1;
	}

	public void setMorning1(int morning1) {
		this.morning1 = morning1;
	}

	public int getMorning2() {
		return morning2;
	}

	public void setMorning2(int morning2) {
		this.morning2 = morning2;
	}

	public int getMorning3() {
		return morning3;
	}

	public void setMorning3(int morning3) {
		this.morning3 = morning3;
	}

	public int getMorning4() {
		return morning4;
	}

	public void setMorning4(int morning4) {
		this.morning4 = morning4;
	}

	public int getMorning5() {
		return morning5;
	}

	public void setMorning5(int morning5) {
		this.morning5 = morning5;
	}

	public int getMorning6() {
		return morning6;
	}

	public void setMorning6(int morning6) {
		this.morning6 = morning6;
	}

	public int getMorning7() {
		return morning7;
	}

	public void setMorning7(int morning7) {
		this.morning7 = morning7;
	}

	public int getAfternoon1() {
		return afternoon1;
	}

	public void setAfternoon1(int afternoon1) {
		this.afternoon1 = afternoon1;
	}

	public int getAfternoon2() {
		return afternoon2;
	}

	public void setAfternoon2(int afternoon2) {
		this.afternoon2 = afternoon2;
	}

	public int getAfternoon3() {
		return afternoon3;
	}

	public void setAfternoon3(int afternoon3) {
		this.afternoon3 = afternoon3;
	}

	public int getAfternoon4() {
		return afternoon4;
	}

	public void setAfternoon4(int afternoon4) {
		this.afternoon4 = afternoon4;
	}

	public int getAfternoon5() {
		return afternoon5;
	}

	public void setAfternoon5(int afternoon5) {
		this.afternoon5 = afternoon5;
	}

	public int getAfternoon6() {
		return afternoon6;
	}

	public void setAfternoon6(int afternoon6) {
		this.afternoon6 = afternoon6;
	}

	public int getAfternoon7() {
		return afternoon7;
	}

	public void setAfternoon7(int afternoon7) {
		this.afternoon7 = afternoon7;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	/**
	 * Converts elements in order and stops at the first one that is not a JSON object, returning
	 * what was built so far; an empty array gives an empty list.
	 */
	public static List<MyInfoEntity> getEntityList(JSONArray jsonArray) {
		List<MyInfoEntity> resultList = new ArrayList<MyInfoEntity>();
		for (int i = 0, len = jsonArray.length(); i < len; i++) {
			try {
				resultList.add(new MyInfoEntity(jsonArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return resultList;
	}

}
