/*
 * Holds one expert doctor record, parsed from a JSON object that uses the same keys as
 * SearchDoctorEntity minus the follow flag. The JSON constructor fills each string field via
 * optString. getEntityList builds a list from a JSON array element by element, in order.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家实体类
 * 
 */
public class ZhuanjiaEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String doctor_id;// 医生ID
	private String avatar_small;// 都医生头像路径（小）
	private String true_name;// 真实名字
	private String qrcode_url;// 二维码下载地址
	private String hospital;// 所在医院
	private String title;
	private String major;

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

	public ZhuanjiaEntity() {
		super();
	}

	/**
	 * optString returns "" for a missing key, so a partial object still produces an entity, with
	 * its absent fields set to empty strings rather than null.
	 */
	public ZhuanjiaEntity(JSONObject jsonObject) {
		try {
			this.doctor_id = jsonObject.optString("doctor_id");
			this.true_name = jsonObject.optString("true_name");
			this.qrcode_url = jsonObject.optString("qrcode_url");
			this.hospital = jsonObject.optString("hospital");
			this.avatar_small = jsonObject.optString("avatar_small");
			this.title = jsonObject.optString("title");
			this.major = jsonObject.optString("major");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns early with the experts parsed so far when an element is not a JSON object:
	 * getJSONObject throws, the stack trace is printed and the loop breaks. For [object, object,
	 * null, object] the list has two entries, because a JSON null is not a JSONObject.
	 */
	public static List<ZhuanjiaEntity> getEntityList(JSONArray jsonArray) {
		List<ZhuanjiaEntity> list = new ArrayList<ZhuanjiaEntity>();
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			try {
				list.add(new ZhuanjiaEntity(jsonArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return list;
	}
}
