/*
 * Holds version information, a numeric version plus title, description text and download URL,
 * filled from snake_case JSON keys by the class's only constructor.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 版本信息
 * 
 * 
 */
public class VersionEntity implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 2L;
	private int VersionNum;
	private String VersionTitle;
	private String VersionInfo;
	private String DownloadUrl;

	public int getVersionNum() {
		return VersionNum;
	}

	public void setVersionNum(int versionNum) {
		VersionNum = versionNum;
	}

	public String getVersionTitle() {
		return VersionTitle;
	}

	public void setVersionTitle(String versionTitle) {
		VersionTitle = versionTitle;
	}

	public String getVersionInfo() {
		return VersionInfo;
	}

	public void setVersionInfo(String versionInfo) {
		VersionInfo = versionInfo;
	}

	public String getDownloadUrl() {
		return DownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		DownloadUrl = downloadUrl;
	}


	public VersionEntity(JSONObject jsonObject) {
		try {
			// optInt yields 0 when version_num is missing or not numeric, so a failed read looks
			// the same as version 0.
			this.VersionNum = jsonObject.optInt("version_num");
			this.VersionTitle = jsonObject.optString("version_title");
			this.VersionInfo = jsonObject.optString("version_info");
			this.DownloadUrl = jsonObject.optString("download_url");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
