/*
 * Describes one advertising banner parsed from a JSON object. The banner id and default address id
 * are integers, and the title, image, link, source id and share image URL are strings.
 * getEntityList builds a list of banners from a JSON array by constructing one per element, in
 * order.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户广告实体类
 * 
 */
public class UserADEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int banner_id;
	private String title;
	private String img;
	private String href;
	private String src_id;
	private String share_img_url;
	private int default_address_id;

	public String getSrc_id() {
		return src_id;
	}

	public void setSrc_id(String src_id) {
		this.src_id = src_id;
	}

	public String getShare_img_url() {
		return share_img_url;
	}

	public void setShare_img_url(String share_img_url) {
		this.share_img_url = share_img_url;
	}

	public UserADEntity() {
		super();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
	
	

	public int getBanner_id() {
		return banner_id;
	}

	public void setBanner_id(int banner_id) {
		this.banner_id = banner_id;
	}
	
	public int getDefault_address_id() {
		return default_address_id;
	}

	public void setDefault_address_id(int default_address_id) {
		this.default_address_id = default_address_id;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public UserADEntity(JSONObject jsonObject) {
		try {
			// optInt turns a missing or non-numeric banner_id into 0, so a real id of 0 cannot be
			// told apart from an absent one. The same holds for default_address_id below.
			this.banner_id = jsonObject.optInt("banner_id");
			this.title = jsonObject.optString("title");
			this.img = jsonObject.optString("img");
			this.src_id = jsonObject.optString("src_id");
			this.share_img_url = jsonObject.optString("share_img_url");
			this.default_address_id = jsonObject.optInt("default_address_id");
			this.href = jsonObject.optString("href");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops at the first element that is not a JSON object and returns only the banners parsed
	 * before it. An empty array gives an empty list.
	 */
	public static List<UserADEntity> getEntityList(JSONArray jsonArray) {
		List<UserADEntity> list = new ArrayList<UserADEntity>();
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			try {
				list.add(new UserADEntity(jsonArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return list;
	}
}
