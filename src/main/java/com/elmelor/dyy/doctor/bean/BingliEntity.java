/*
 * Holds one record of id, title, time, content and a picture list, built from a JSON object or
 * through setters. getEntityList maps a JSONArray to a list of these in order and stops at the
 * first element that isn't an object.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BingliEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String time;
	private String content;
	/**
	 * Filled by splitting the text form of pic_list rather than by reading it as a JSON array.
	 */
	private String[] pic_list;

	public BingliEntity() {
		super();
	}
	
	
	public	String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
public	String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
public	String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
public	String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
public	String[] getPic_list() {
		return pic_list;
	}
	public void setPic_list(String[] pic_list) {
		this.pic_list = pic_list;
	}
public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	/**
	 * 接受json数组---》实体集合
	 * @param jsonArray
	 * @return
	 */
	public static List<BingliEntity> getEntityList(JSONArray jsonArray){
		List<BingliEntity> list=new ArrayList<BingliEntity>();
		for (int i = 0,c=jsonArray.length(); i < c; i++) {
			try {
				JSONObject json=jsonArray.getJSONObject(i);
				BingliEntity entity=new BingliEntity(json);
				list.add(entity);
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return list;
	}
	public BingliEntity(JSONObject json){
		try {
			this.id=json.optString("id");
			this.title=json.optString("title");
			this.time=json.optString("time");
			this.content=json.optString("content");
			String picList=json.optString("pic_list");
			System.out.println("服务器返回的数据是是事实"+picList);
			// Strips brackets, quotes and backslashes, then splits on commas. For example, the
			// text ["a.jpg","b\/c.jpg"] becomes a.jpg and b/c.jpg. A missing key still produces a
			// one-element array.
			pic_list=picList.replace("[", "").replace("\"", "").replace("\\", "").replace("]", "").split(",");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
