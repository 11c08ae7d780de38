/*
 * Holds one news item (title, id, post time, view count, detail URL, brief, content and cover
 * URL), all as strings. The fields are declared between the accessors, but the JSON constructor
 * sets all eight, and getEntityList builds a list from a JSONArray.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String brief;// 简介

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	private String content;

	private String cover_url;// 封面的链接地址

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public NewEntity() {
		super();
	}

	private String title;// 标题
	private String post_time;// 发表日期
	private String id;// 资讯Id
	/**
	 * A string, so a numeric view_num in the JSON is stored as its text; for example, 120 becomes
	 * "120".
	 */
	private String view_num;// 阅读量
	private String detail_url;// 资讯界面的Url 地址

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getDetail_url() {
		return detail_url;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	/**
	 * Each key is read with optString, so a missing key leaves an empty string. A null json raises
	 * NullPointerException, which the catch prints, leaving every field null.
	 */
	public NewEntity(JSONObject json) {
		super();
		try {
			this.title = json.optString("title");// 标题
			this.id = json.optString("id");// 资讯Id
			this.post_time = json.optString("post_time");// 发表日期
			this.view_num = json.optString("view_num");// 阅读量
			this.detail_url = json.optString("detail_url");// 资讯界面的Url地址
			this.brief = json.optString("brief");// 简介
			this.content = json.optString("content");
			this.cover_url = json.optString("cover_url");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops at the first non-object element and returns the items parsed before it; an empty array
	 * gives an empty list.
	 */
	public static List<NewEntity> getEntityList(JSONArray jsonArray) {
		List<NewEntity> resultList = new ArrayList<NewEntity>();
		for (int i = 0, len = jsonArray.length(); i < len; i++) {
			try {
				resultList.add(new NewEntity(jsonArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return resultList;
	}

}
