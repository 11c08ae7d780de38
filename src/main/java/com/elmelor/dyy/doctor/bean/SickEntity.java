/*
 * Holds one record's name parsed from JSON and converts a JSON array into a list of such records.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One medical history record of the list_all reply; only its name is shown.
 */
public class SickEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;

	public SickEntity() {
		super();
	}

	public SickEntity(JSONObject json) {
		super();
		// A missing "name" key gives "" rather than null.
		this.name = json.optString("name");
	}

	public String getName() {
		return name;
	}

	/**
	 * 接受json数组---》实体集合
	 */
	public static List<SickEntity> getEntityList(JSONArray jsonArray) {
		List<SickEntity> list = new ArrayList<SickEntity>();
		for (int i = 0, c = jsonArray.length(); i < c; i++) {
			try {
				list.add(new SickEntity(jsonArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
				// The first element that is not an object ends parsing; the list keeps only the
				// entries before it.
				break;
			}
		}
		return list;
	}

}
