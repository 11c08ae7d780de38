/*
 * Holds a user's id, type and hash, with the hash kept in step with the SettingManager TOKEN
 * setting through its getter and setter.
 */
package com.elmelor.dyy.doctor.bean;

import com.elmelor.dyy.doctor.database.SettingManager;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户UserInfo
 * 
 * 
 */
public class UserInfoEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String Hash;
	private String Id;
	private String Type;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	/**
	 * When the in-memory hash is null or empty, falls back to the value stored under
	 * SettingManager.TOKEN and caches it in the field for later calls.
	 */
	public String getHash() {
		if (Hash == null || Hash.equals("")){
			Hash = SettingManager.getInstance().readSetting(SettingManager.TOKEN, "","").toString();
		}
		return Hash;
	}

	public void setHash(String hash) {
		Hash = hash;
		SettingManager.getInstance().writeSetting(SettingManager.TOKEN, hash);
	}

	public UserInfoEntity() {

	}


	public UserInfoEntity(JSONObject jsonObject) {
		try {
			// Assigns the field directly instead of calling setHash, so a hash parsed here is not
			// written to the TOKEN setting.
			this.Hash = jsonObject.optString("Hash");
			this.Type = jsonObject.optString("Type");
			this.Id = jsonObject.optString("Id");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
