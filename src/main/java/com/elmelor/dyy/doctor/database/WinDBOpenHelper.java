/*
 * Opens or creates the local message database file at schema version 1.
 */
package com.elmelor.dyy.doctor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local message database. Its tables are made by AllMessageTable.init.
 */
public class WinDBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "doctor_msg.db";
	private static final int DB_VERSION = 1;

	public WinDBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Empty: a new file starts with no tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Called only when DB_VERSION exceeds the file's stored version; while both are 1 it never
	 * runs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
