/*
 * Synchronized lazy singleton whose initialize builds the database helper and hands it to
 * AllMessageTable.init, which creates the message tables. Until then getDbHelper returns null and
 * checkInitialized throws an Error.
 */
package com.elmelor.dyy.doctor.database;

import android.content.Context;

public class WinDBManager {

	private static WinDBManager _instance;

	public static synchronized WinDBManager getInstance() {
		if (_instance == null) {
			_instance = new WinDBManager();
		}
		return _instance;
	}

	private static WinDBOpenHelper winDbHelper;

	public WinDBOpenHelper getDbHelper() {
		return winDbHelper;
	}

	public void initialize(Context context) {

		winDbHelper = new WinDBOpenHelper(context);
		AllMessageTable.init(winDbHelper);
	}

	public void checkInitialized() {
		if (null == winDbHelper) {
			throw new Error("DBManager is not initialized.");
		}
	}

	public void clearDb(){
	
	}
}
