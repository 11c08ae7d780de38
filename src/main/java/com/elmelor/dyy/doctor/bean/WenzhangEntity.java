/*
 * Holds one article record, its id, title, post time, view count and detail page address, all as
 * strings read from JSON keys of the same names. getEntityList maps a JSON array to a list of
 * articles in array order.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WenzhangEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id;//文章ID
	private String title;//标题
	private String post_time;//发布时间
	private String view_num;//浏览量
	private String detail_url;//文章详情地址

	public String getdetail_url() {
		return detail_url;
	}

	public void setdetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	public WenzhangEntity() {
		super();
	}

	/**
	 * Absent keys become "" through optString. If jsonObject is null, the NullPointerException is
	 * caught and printed, and every field stays null.
	 */
	public WenzhangEntity(JSONObject jsonObject) {
		try {
			this.id = jsonObject.optString("id");
			this.title = jsonObject.optString("title");
			this.post_time = jsonObject.optString("post_time");
			this.view_num = jsonObject.optString("view_num");
			this.detail_url = jsonObject.optString("detail_url");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPost_time() {
		return post_time;
	}

	public void setPost_time(String post_time) {
		this.post_time = post_time;
	}

	public String getView_num() {
		return view_num;
	}

	public void setView_num(String view_num) {
		this.view_num = view_num;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Parsing halts at the first element that is not a JSON object and returns only the articles
	 * before it. A null array throws at length().
	 */
	public static List<WenzhangEntity> getEntityList(JSONArray jsonArray) {
		List<WenzhangEntity> list = new ArrayList<WenzhangEntity>();
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			try {
				list.add(new WenzhangEntity(jsonArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return list;
	}
}
