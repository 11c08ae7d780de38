/*
 * Carries one message-box entry: the message id, time, type, function tag and content, plus the
 * id, name and small avatar of both the user_id side and the to_user_id side. Entries are built
 * from JSON by the JSONObject constructor, which copies eleven keys with optString, or filled
 * through setters after the no-argument constructor. getEntityList turns a JSONArray into a list
 * in array order.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 消息盒子
 */
public class ChatEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * All fields are Strings copied as read; time and msg_type are never parsed here.
	 */
	private String id;
	private String to_user_id;
	private String to_true_name;
	private String to_avatar_small;
	private String user_id;
	private String time;
	private String msg_type;
	private String content;
	private String true_name;
	private String avatar_small;
	private String msg_func;

	public	String getTo_user_id() {
		return to_user_id;
	}

	public void setTo_user_id(String to_user_id) {
		this.to_user_id = to_user_id;
	}

public	String getTo_true_name() {
		return to_true_name;
	}

	public void setTo_true_name(String to_true_name) {
		this.to_true_name = to_true_name;
	}

public	String getTo_avatar_small() {
		return to_avatar_small;
	}

	public void setTo_avatar_small(String to_avatar_small) {
		this.to_avatar_small = to_avatar_small;
	}


	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getTrue_name() {
		return true_name;
	}

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}
	public String getAvatar_small() {
		return avatar_small;
	}

	public void setAvatar_small(String avatar_small) {
		this.avatar_small = avatar_small;
	}

	public String getMsg_func() {
		return msg_func;
	}

	public void setMsg_func(String msg_func) {
		this.msg_func = msg_func;
	}
	

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public ChatEntity() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 接受json数组---》实体集合
	 * 
	 * @param jsonArray
	 * @return
	 */
	public static List<ChatEntity> getEntityList(JSONArray jsonArray) {
		// Stops at the first element that is not a JSON object and returns what was built before
		// it. An empty array gives an empty list.
		List<ChatEntity> list = new ArrayList<ChatEntity>();
		for (int i = 0, c = jsonArray.length(); i < c; i++) {
			try {
				JSONObject json = jsonArray.getJSONObject(i);
				ChatEntity entity = new ChatEntity(json);
				list.add(entity);
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return list;
	}

	public ChatEntity(JSONObject json) {
		// optString returns an empty string for any absent key. Any exception, such as one from a
		// null json, is caught and printed, and every field not yet assigned stays null.
		try {
			this.id = json.optString("id");
			this.to_user_id = json.optString("to_user_id");
			this.to_true_name = json.optString("to_true_name");
			this.to_avatar_small = json.optString("to_avatar_small");
			this.user_id = json.optString("user_id");
			this.time = json.optString("time");
			this.msg_type = json.optString("msg_type");
			this.content = json.optString("content");
			this.true_name = json.optString("true_name");
			this.avatar_small = json.optString("avatar_small");
			this.msg_func = json.optString("msg_func");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
       

}
