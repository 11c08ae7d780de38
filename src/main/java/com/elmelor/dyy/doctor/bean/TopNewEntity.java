/*
 * Holds one item of the top latest list, mixing question data such as title and view count with
 * news data such as brief, content and cover image, all kept as strings. The JSON constructor
 * fills each field from the key of the same name. getEntityList maps a JSON array onto a list of
 * these items, keeping array order.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 顶部最新问题实体类
 * 
 */
public class TopNewEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;// 问题标题
	private String id;// 问题ID
	private String post_time;// 提问时间
	private String view_num;// 浏览次数
	private String jump_url;//web端页面跳转链接
	private String brief;//新闻摘要
	private String content;//新闻内容
	private String cover_url;//新闻半张icon
	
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

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public TopNewEntity() {
		super();
	}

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

	public String getjump_url() {
		return jump_url;
	}

	public void setjump_url(String jump_url) {
		this.jump_url = jump_url;
	}

	/**
	 * Each key is read with optString, which returns "" for an absent key, so a non-null object
	 * never leaves a field null. A null object raises a NullPointerException that the catch prints
	 * and swallows, leaving every field null.
	 */
	public TopNewEntity(JSONObject jsonObject) {
		try {
			this.title = jsonObject.optString("title");
			this.id = jsonObject.optString("id");
			this.post_time = jsonObject.optString("post_time");
			this.view_num = jsonObject.optString("view_num");
			this.jump_url = jsonObject.optString("jump_url");
			this.brief = jsonObject.optString("brief");
			this.content = jsonObject.optString("content");
			this.cover_url = jsonObject.optString("cover_url");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops at the first element that is not a JSON object: getJSONObject throws, the loop breaks,
	 * and only the items before it are returned. For example, an array of four whose third element
	 * is a string gives two items.
	 */
	public static List<TopNewEntity> getEntityList(JSONArray jsonArray) {
		List<TopNewEntity> list = new ArrayList<TopNewEntity>();
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			try {
				list.add(new TopNewEntity(jsonArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return list;
	}
}
