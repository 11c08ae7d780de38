/*
 * Wraps the app's default SharedPreferences in a lazily created singleton and declares the key
 * names used to store login and user data. initialize must be given a Context before writeSetting,
 * deleteSetting or readSetting are called, because until then the preferences field is null. Reads
 * and writes pick the typed getter or setter from the runtime type of the value.
 */
package com.elmelor.dyy.doctor.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingManager {

	/**
	 * Holds the same key string as SAVE_PASSWORD, so both constants name one stored value.
	 */
	public static String IS_SAVE_PASS = "is_save_pass";

	public static String USERNAME = "user_name";
	public static String USERNAME1 = "user_name1";
	public static String PASSWORD = "password";
	public static String HASH = "hash";
	public static String SAVE_NAME = "is_save_name";
	public static String SAVE_PASSWORD = "is_save_pass";
	public static String SAVE_MD5_PASSWORD = "is_save_md5_pass";
	public static String Login_string = "Login_string";
	public static String TOKEN = "token";
	public static String USER_ID = "user_id";
	public static String time_line = "time_line";
	public static String INIT_DATA = "initdata";

	private static SettingManager instance;

	private SharedPreferences settings = null;

	public static SettingManager getInstance() {
		if (null == instance) {
			instance = new SettingManager();
		}
		return instance;
	}

	/**
	 * Becomes true after the first initialize call.
	 */
	public boolean isInitialized() {
		return (settings != null);
	}

	public void initialize(Context activity) {

		// Any Context of the app yields the same default preferences file.
		settings = PreferenceManager.getDefaultSharedPreferences(activity);

	}

	/**
	 * A value of any type other than the five checked ones, for example a Double, writes nothing,
	 * though commit still runs.
	 */
	public void writeSetting(String key, Object value) {

		SharedPreferences.Editor editor = settings.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		}

		// commit writes synchronously, so the value is stored before this method returns.
		editor.commit();

	}

	public void deleteSetting(String key) {

		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.commit();
	}

	// The type of res selects which getter is used; defaultValue must be of that type.
	public Object readSetting(String key, Object res, Object defaultValue) {

		// If res is null or of another type, nothing is read and res comes back unchanged;
		// readSetting(USER_ID, 0, -1) returns the stored int, or -1 when the key is absent.
		if (res instanceof Boolean) {
			res = settings.getBoolean(key, (Boolean) defaultValue);
		} else if (res instanceof Integer) {
			res = settings.getInt(key, (Integer) defaultValue);
		} else if (res instanceof Float) {
			res = settings.getFloat(key, (Float) defaultValue);
		} else if (res instanceof Long) {
			res = settings.getLong(key, (Long) defaultValue);
		} else if (res instanceof String) {
			res = settings.getString(key, (String) defaultValue);
		}

		return res;
	}
}
