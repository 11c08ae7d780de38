/*
 * Keeps one shared database helper in a static field and, when init is called, creates four
 * message tables (single, notify, meet and list) unless they already exist. Every table gets its
 * own dbID primary key beside an _id column, and some column names such as uid, msgType and msg
 * recur across tables. The notify and meet tables have the same set of columns. init has to run
 * before close does anything, and close reports any exception without passing it on.
 */
package com.elmelor.dyy.doctor.database;

public class AllMessageTable {
	/**
	 * Local primary key added to every table; _id is a plain integer column with no unique
	 * constraint, so _id values may repeat in a table.
	 */
	private static final String COLUMN_DB_ID = "dbID";

	private static String[] orderStrings = { " DESC", " ASC" };

	/**
	 * Does nothing if init has not set the helper yet; exceptions are printed and swallowed, so
	 * callers never see a close failure.
	 */
	public static void close() {
		try {
			if (mWinDbHelper != null) {
				mWinDbHelper.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Table created by the first statement in checkTableExist.
	 */
	private static final String TABLE_NAME_MSGSINGLE = "msgSingle_a";
	private static final String COLUMN_SING__id = "_id",
			COLUMN_SING_uid = "uid", COLUMN_SING_tid = "tid",
			COLUMN_SING_msgType = "msgType", COLUMN_SING_msg = "msg",
			COLUMN_SING_stime = "stime", COLUMN_SING_tname = "tname",
			COLUMN_SING_tlogo = "tlogo", COLUMN_SING_thumb = "thumb",
			COLUMN_SING_state = "state", COLUMN_SING_isme = "isme",
			COLUMN_SING_sendStatue = "sendStatue";

	/**
	 * The notify and meet tables use identical column names and types.
	 */
	private static final String TABLE_NAME_MSGNOTIFY = "msgNotify_a";
	private static final String COLUMN_NOTIFY__id = "_id",
			COLUMN_NOTIFY_uid = "uid", COLUMN_NOTIFY_tid = "tid",
			COLUMN_NOTIFY_relatedID = "relatedID",
			COLUMN_NOTIFY_msgType = "msgType", COLUMN_NOTIFY_msg = "msg",
			COLUMN_NOTIFY_stime = "stime", COLUMN_NOTIFY_fname = "fname",
			COLUMN_NOTIFY_relatePartId = "relatePartId",
			COLUMN_NOTIFY_msgFuncType = "msgFuncType",
			COLUMN_NOTIFY_msgName = "msgName",
			COLUMN_NOTIFY_jumpType = "jumpType",
			COLUMN_NOTIFY_flogo = "flogo",
			COLUMN_NOTIFY_state = "state";

	private static final String TABLE_NAME_MSGMEET = "msgMeet_a";
	private static final String COLUMN_MEET__id = "_id",
			COLUMN_MEET_uid = "uid", COLUMN_MEET_tid = "tid",
			COLUMN_MEET_relatedID = "relatedID",
			COLUMN_MEET_msgType = "msgType", COLUMN_MEET_msg = "msg",
			COLUMN_MEET_stime = "stime", COLUMN_MEET_fname = "fname",
			COLUMN_MEET_relatePartId = "relatePartId",
			COLUMN_MEET_msgFuncType = "msgFuncType",
			COLUMN_MEET_msgName = "msgName", COLUMN_MEET_jumpType = "jumpType",
			COLUMN_MEET_flogo = "flogo",
			COLUMN_MEET_state = "state";

	/**
	 * This table uses fid where the other tables use tid, and it holds an unread column plus both
	 * msgType and msg_type.
	 */
	private static final String TABLE_NAME_MSGLIST = "msgList_a";
	private static final String COLUMN_MSGLIST__id = "_id",
			COLUMN_MSGLIST_uid = "uid", COLUMN_MSGLIST_fid = "fid",
			COLUMN_MSGLIST_msgType = "msgType", COLUMN_MSGLIST_msg = "msg",
			COLUMN_MSGLIST_stime = "stime", COLUMN_MSGLIST_fname = "fname",
			COLUMN_MSGLIST_flogo = "flogo", COLUMN_MSGLIST_unread = "unread",
			COLUMN_MSGLIST_msg_type = "msg_type";
	/**
	 * Set only by init and then read by checkTableExist and close; it stays null until init runs.
	 */
	private static WinDBOpenHelper mWinDbHelper = null;

	/**
	 * WinDBManager.initialize calls this with a newly built helper, so the tables exist as soon as
	 * the manager is initialized.
	 */
	public static void init(WinDBOpenHelper winDbHelper) {
		mWinDbHelper = winDbHelper;
		checkTableExist();
	}

	/**
	 * Every statement uses IF NOT EXISTS, so repeated init calls are harmless, but a column added
	 * here will not appear in a table that already exists on the device.
	 */
	private static void checkTableExist() {
		// In SQLite, AUTOINCREMENT keeps dbID values from being reused after deletes in this
		// table; the (13,0) on stime is ignored and only gives the column NUMERIC affinity.
		mWinDbHelper
				.getWritableDatabase()
				.execSQL(
						"CREATE TABLE IF NOT EXISTS "
								+ TABLE_NAME_MSGSINGLE
								+ "("
								+ COLUMN_DB_ID
								+ " integer primary key autoincrement, "
								+ COLUMN_SING__id
								+ " integer , "
								+ COLUMN_SING_uid
								+ " integer , "
								+ COLUMN_SING_tid
								+ " integer, "
								+ COLUMN_SING_msgType
								+ " integer, "
								+ COLUMN_SING_msg
								+ " TEXT, "
								+ COLUMN_SING_stime
								+ "  NUMERIC(13,0), "
								+ COLUMN_SING_tname
								+ " varchar, "
								+ COLUMN_SING_tlogo
								+ " varchar, "
								+ COLUMN_SING_thumb
								+ " varchar, "
								+ COLUMN_SING_state
								+ " integer, "
								+ COLUMN_SING_isme
								+ " integer, "
								+ COLUMN_SING_sendStatue
								+ " integer "
								+ ")");

		// Here dbID is a plain integer primary key, so SQLite may reuse the largest dbID after
		// that row is deleted, unlike in the single-message table.
		mWinDbHelper
				.getWritableDatabase()
				.execSQL(
						"CREATE TABLE IF NOT EXISTS "
								+ TABLE_NAME_MSGNOTIFY
								+ "("
								+ COLUMN_DB_ID
								+ " integer primary key , "
								+ COLUMN_NOTIFY__id
								+ " integer, "
								+ COLUMN_NOTIFY_uid
								+ "  integer , "
								+ COLUMN_NOTIFY_tid
								+ "  integer , "
								+ COLUMN_NOTIFY_relatedID
								+ " integer, "
								+ COLUMN_NOTIFY_msgType
								+ " integer, "
								+ COLUMN_NOTIFY_msg
								+ " TEXT, "
								+ COLUMN_NOTIFY_stime
								+ " NUMERIC(13,0), "
								+ COLUMN_NOTIFY_fname
								+ " varchar, "
								+ COLUMN_NOTIFY_relatePartId
								+ " integer, "
								+ COLUMN_NOTIFY_msgFuncType
								+ " varchar, "
								+ COLUMN_NOTIFY_msgName
								+ " varchar, "
								+ COLUMN_NOTIFY_jumpType
								+ " varchar, "
								+ COLUMN_NOTIFY_flogo
								+ " varchar, "
								+ COLUMN_NOTIFY_state
								+ " integer  "
								+ ")");

		mWinDbHelper
				.getWritableDatabase()
				.execSQL(
						"CREATE TABLE IF NOT EXISTS "
								+ TABLE_NAME_MSGMEET
								+ "("
								+ COLUMN_DB_ID
								+ " integer primary key , "
								+ COLUMN_MEET__id
								+ " integer, "
								+ COLUMN_MEET_uid
								+ "  integer , "
								+ COLUMN_MEET_tid
								+ "  integer , "
								+ COLUMN_MEET_relatedID
								+ " integer, "
								+ COLUMN_MEET_msgType
								+ " integer, "
								+ COLUMN_MEET_msg
								+ " TEXT, "
								+ COLUMN_MEET_stime
								+ " NUMERIC(13,0), "
								+ COLUMN_MEET_fname
								+ " varchar, "
								+ COLUMN_MEET_relatePartId
								+ " integer, "
								+ COLUMN_MEET_msgFuncType
								+ " varchar, "
								+ COLUMN_MEET_msgName
								+ " varchar, "
								+ COLUMN_MEET_jumpType
								+ " varchar, "
								+ COLUMN_MEET_flogo
								+ " varchar, "
								+ COLUMN_MEET_state
								+ " integer  "
								+ ")");
		mWinDbHelper
				.getWritableDatabase()
				.execSQL(
						"CREATE TABLE IF NOT EXISTS "
								+ TABLE_NAME_MSGLIST
								+ "("
								+ COLUMN_DB_ID
								+ " integer primary key , "
								+ COLUMN_MSGLIST__id
								+ " integer, "
								+ COLUMN_MSGLIST_uid
								+ " integer , "
								+ COLUMN_MSGLIST_fid
								+ " integer, "
								+ COLUMN_MSGLIST_msgType
								+ " integer, "
								+ COLUMN_MSGLIST_msg
								+ " TEXT, "
								+ COLUMN_MSGLIST_stime
								+ " NUMERIC(13,0), "
								+ COLUMN_MSGLIST_fname
								+ " varchar, "
								+ COLUMN_MSGLIST_flogo
								+ " varchar, "
								+ COLUMN_MSGLIST_unread
								+ " integer, "
								+ COLUMN_MSGLIST_msg_type
								+ " integer  "
								+ ")");

	}

}
