/*
 * Holds one wallet record parsed from a JSON object and turns a JSON array into a list of such
 * records.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One wallet record: its text and its time in seconds, both as the server sends them.
 */
public class ConsumeRecordEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String msg;
	private String time;

	public ConsumeRecordEntity() {
		super();
	}

	public ConsumeRecordEntity(JSONObject json) {
		super();
		// optString gives "" for a missing key, so neither field is null after this constructor.
		this.msg = json.optString("msg");
		this.time = json.optString("time");
	}

	public String getMsg() {
		return msg;
	}

	public String getTime() {
		return time;
	}

	/**
	 * 接受json数组---》实体集合
	 */
	public static List<ConsumeRecordEntity> getEntityList(JSONArray jsonArray) {
		List<ConsumeRecordEntity> list = new ArrayList<ConsumeRecordEntity>();
		for (int i = 0, c = jsonArray.length(); i < c; i++) {
			try {
				list.add(new ConsumeRecordEntity(jsonArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
				// An element that is not an object stops the loop: records before it are kept and
				// later ones dropped, e.g. [a, 5, b] yields one record.
				break;
			}
		}
		return list;
	}

}
