/*
 * Creates the local SQLite database with two tables: CHAT for individual message rows, and RECENT
 * for per-conversation summary rows with an unread count. The framework calls onCreate the first
 * time the database is opened, and onUpgrade when the stored version is below the version
 * constant. Both methods run the same statements: they drop the tables and rebuild them. So any
 * version change discards all stored rows instead of carrying them over.
 */
package com.landario.ouba.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landario.ouba.util.MyLog;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
	private static final String name = "ouba";

	private static final String TAG = "DatabaseOpenHelper";

	/**
	 * version抬升自动会添加数据表
	 */
	private static final int version = 2;

	private static final SQLiteDatabase.CursorFactory factory = null;

	/**
	 * Passing the application context means the helper holds the application context, not whatever
	 * Activity the caller passed in.
	 */
	public DatabaseOpenHelper(Context context) {
		super(context.getApplicationContext(), name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Dropping first means the CREATE statements below always build the current column set,
		// even if tables with the same names already exist.
		database.execSQL("DROP TABLE IF EXISTS CHAT;");
		database.execSQL("DROP TABLE IF EXISTS RECENT;");
		database.execSQL("CREATE TABLE IF NOT EXISTS CHAT "
				+ "(ID VARCHAR(50) PRIMARY KEY,USERID VARCHAR(10),"
				+ "FRIENDID VARCHAR(10),SENDERID VARCHAR(10),"
				+ "MTYPE INT,PID VARCHAR(10),PTYPE INT,PVALUE INT,"
				+ "PGIFT VARCHAR(10),MFILENAME VARCHAR(200),MFILESIZE VARCHAR(10),"
				+ "MCONTENT TEXT,ADDTIME VARCHAR(50),MSTATE INT);");
		database.execSQL("CREATE TABLE IF NOT EXISTS RECENT "
				+ "(ID VARCHAR(50) PRIMARY KEY, USERID VARCHAR(10),"
				+ "FRIENDID VARCHAR(10),MCONTENT TEXT,ADDTIME VARCHAR(50),"
				+ "ORDERLEVEL VARCHAR(50),UNREADCOUNT INT" + ");");
		MyLog.d(TAG, "onCreate sqlite tables");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// oldVersion and newVersion are ignored. Every upgrade, for example from 1 to 2, deletes
		// all chat and recent rows and leaves empty tables.
		database.execSQL("DROP TABLE IF EXISTS CHAT;");
		database.execSQL("DROP TABLE IF EXISTS RECENT;");
		database.execSQL("CREATE TABLE IF NOT EXISTS CHAT "
				+ "(ID VARCHAR(50) PRIMARY KEY,USERID VARCHAR(10),"
				+ "FRIENDID VARCHAR(10),SENDERID VARCHAR(10),"
				+ "MTYPE INT,PID VARCHAR(10),PTYPE INT,PVALUE INT,"
				+ "PGIFT VARCHAR(10),MFILENAME VARCHAR(200),MFILESIZE VARCHAR(10),"
				+ "MCONTENT TEXT,ADDTIME VARCHAR(50),MSTATE INT);");
		database.execSQL("CREATE TABLE IF NOT EXISTS RECENT "
				+ "(ID VARCHAR(50) PRIMARY KEY, USERID VARCHAR(10),"
				+ "FRIENDID VARCHAR(10),MCONTENT TEXT,ADDTIME VARCHAR(50),"
				+ "ORDERLEVEL VARCHAR(50),UNREADCOUNT INT" + ");");
		MyLog.d(TAG, "onUpgrade sqlite tables");
	}

}
