/*
 * Represents one message between two users, with sender and recipient ids, names and avatars, plus
 * text, time and type codes. Fields are public and also have getters and setters, so code may read
 * them either way. The JSON constructor copies each key directly, and getEntityList maps a
 * JSONArray to a list of messages.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 消息的实体类
 * 
 */
public class MsgEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Ids and time are longs, so optLong parses a numeric string such as "12", while non-numeric
	 * text gives 0.
	 */
	public long id;// 消息id
	public long user_id;// 用户id
	public String true_name;
	public String avatar_small;// 头像
	public long to_user_id;
	public String to_true_name;// 备注
	public String to_avatar_small;// 头像
	public String content;// 内容
	public long time;// 时间
	public int msg_type;// 消息类型 int 1=聊天消息 2=通知消息
	/**
	 * Read with optString, so a numeric msg_func in the JSON arrives as text such as "3" and must
	 * be compared as a string.
	 */
	public String msg_func;// 消息的方法 1=加好友 2=邅好友 3=同意增加好友 4=拒绝增加好友。。。。 除了3和4以外 其他的条数显示+1

	public MsgEntity() {
	}

	/**
	 * Has no try block, unlike the other entities here. A null json throws NullPointerException to
	 * the caller, and getEntityList, which catches only JSONException, does not stop it.
	 */
	public MsgEntity(JSONObject json) {
		this.id = json.optLong("id");
		this.user_id = json.optLong("user_id");
		this.true_name = json.optString("true_name");
		this.avatar_small = json.optString("avatar_small");
		this.to_user_id = json.optLong("to_user_id");
		this.to_true_name = json.optString("to_true_name");
		this.to_avatar_small = json.optString("to_avatar_small");
		this.content = json.optString("content");
		this.time = json.optLong("time");
		this.msg_type = json.optInt("msg_type");
		this.msg_func = json.optString("msg_func");
	}

	/**
	 * Returns messages in array order and stops at the first non-object element, keeping those
	 * already parsed.
	 */
	public static List<MsgEntity> getEntityList(JSONArray jsonArray) {
		List<MsgEntity> resultList = new ArrayList<MsgEntity>();
		for (int i = 0, len = jsonArray.length(); i < len; i++) {
			try {
				resultList.add(new MsgEntity(jsonArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return resultList;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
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

	public long getTo_user_id() {
		return to_user_id;
	}

	public void setTo_user_id(long to_user_id) {
		this.to_user_id = to_user_id;
	}

	public String getTo_true_name() {
		return to_true_name;
	}

	public void setTo_true_name(String to_true_name) {
		this.to_true_name = to_true_name;
	}

	public String getTo_avatar_small() {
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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}

	public String getMsg_func() {
		return msg_func;
	}

	public void setMsg_func(String msg_func) {
		this.msg_func = msg_func;
	}

}
