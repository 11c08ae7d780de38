/*
 * Holds one entry with id, title, time, content and a list of picture URLs read from JSON;
 * getEntityList converts a JSONArray into a list of entries.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiziEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String time;

	private String content;// 主要内容
	private String[] pic_list;// 图片的链接地址集合

	public RiziEntity() {
		super();
	}

	public RiziEntity(JSONObject json) {
		super();
		try {
			this.id = json.optString("id");
			this.title = json.optString("title");
			this.time = json.optString("time");
			this.content = json.optString("content");
			// optString returns the text of pic_list whether it arrives as a JSON array or as a
			// string.
			String picList = json.optString("pic_list");

			// Prints the raw picture list to standard output on every parse.
			System.out.println("服务器返回的数据是是事实" + picList);

			// Strips brackets, quotes and backslashes, then splits on commas. For example,
			// ["p1.jpg","p2.jpg"] becomes two entries, while a missing key yields one empty-string
			// entry.
			this.pic_list = picList.replace("[", "").replace("\"", "").replace("\\", "").replace("]", "").split(",");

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String[] getPic_list() {
		return pic_list;
	}

	public void setPic_list(String[] pic_list) {
		this.pic_list = pic_list;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Stops at the first non-object element, keeping the entries already parsed.
	 */
	public static List<RiziEntity> getEntityList(JSONArray jsonArray) {
		List<RiziEntity> resultList = new ArrayList<RiziEntity>();
		for (int i = 0, len = jsonArray.length(); i < len; i++) {
			try {
				resultList.add(new RiziEntity(jsonArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return resultList;
	}

}
