/*
 * Holds one doctor's profile strings, a follow flag and a schedule grid of seven morning and seven
 * afternoon integer slots. Instances are filled either by the no-argument constructor and setters,
 * or by the JSONObject constructor, which reads each profile key by name and reads the slots from
 * a nested work_schedule object. The static getEntityList walks a JSONArray, passes each element
 * to that constructor and collects the results in array order. The class implements Serializable
 * with a fixed serialVersionUID of 1.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADDoctorEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * When the object is built from JSON, each String field holds the optString result, so a
	 * missing key gives an empty string rather than null. After the no-argument constructor these
	 * fields stay null until a setter runs.
	 */
	private String doctor_id;
	private String true_name;
	private String qrcode_url;
	private String hospital;
	private String title;
	private String major;
	private String avatar_small;
	/**
	 * Kept as the exact text read from the JSON; nothing here converts it to a boolean, so callers
	 * must compare the string themselves.
	 */
	private String is_follow;
	/**
	 * All fourteen slots start at 0. They keep that value unless a work_schedule object is present
	 * and holds a readable int under the matching key.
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
	//擅长领域
	private String be_skilled_in;
	/**
	 * Leaves every String field null and every slot at 0, so fill the object through the setters
	 * afterwards.
	 */
	public ADDoctorEntity() {
		super();
	}

public String getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}

public	String getAvatar_small() {
		return avatar_small;
	}

	public void setAvatar_small(String avatar_small) {
		this.avatar_small = avatar_small;
	}



public	String getDoctor_id() {
		return doctor_id;
	}
	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}
public String getBe_skilled_in() {
		return be_skilled_in;
	}

	public void setBe_skilled_in(String be_skilled_in) {
		this.be_skilled_in = be_skilled_in;
	}

public	String getTrue_name() {
		return true_name;
	}
	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}
public	String getQrcode_url() {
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
	/**
	 * 接受json数组---》实体集合
	 * @param jsonArray
	 * @return
	 */
	public static List<ADDoctorEntity> getEntityList(JSONArray jsonArray){
		// Converts elements in index order. The first element that is not a JSON object makes
		// getJSONObject throw, and the loop stops there, returning only the entities built before
		// it. For example, an array of object, number, object yields a list of one. An empty array
		// yields an empty list, and a null array throws at length().
		List<ADDoctorEntity> list=new ArrayList<ADDoctorEntity>();
		for (int i = 0,c=jsonArray.length(); i < c; i++) {
			try {
				JSONObject json=jsonArray.getJSONObject(i);
				ADDoctorEntity entity=new ADDoctorEntity(json);
				list.add(entity);
			} catch (JSONException e) {
				e.printStackTrace();
				// Ends the whole loop instead of skipping the bad element, so valid elements after
				// it are dropped.
				break;
			}
		}
		return list;
	}
	public ADDoctorEntity(JSONObject json){
		// Any exception inside, including one caused by a null json argument, is caught and
		// printed. The object then keeps the fields assigned so far, and the rest stay at their
		// defaults.
		try {
			this.doctor_id=json.optString("doctor_id");
			this.true_name=json.optString("true_name");
			this.qrcode_url=json.optString("qrcode_url");
			this.hospital=json.optString("hospital");
			this.avatar_small=json.optString("avatar_small");
			this.is_follow=json.optString("is_follow");
			this.title=json.optString("title");
			this.major=json.optString("major");
			this.be_skilled_in=json.optString("be_skilled_in");
			// optJSONObject returns null when work_schedule is missing or is not an object; in
			// that case every slot keeps 0.
			JSONObject schedule = json.optJSONObject("work_schedule");
			if(schedule!=null){
			    // optInt with a fallback of 0: a missing key, or a value that can't be read as an
			    // int, sets that slot to 0.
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
			e.printStackTrace();
		}
	}

}
