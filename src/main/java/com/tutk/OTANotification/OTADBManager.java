/*
 * A SQLite helper that keeps each device UID's latest firmware version string in table OTA_TB of
 * database OTA_DB. addDataIntoTable behaves as an upsert: checkHadUID decides between updateData
 * and a plain insert. queryVer reads the version back and returns an empty string when the UID has
 * no row. Each public method reopens the database through getWritableDatabase or
 * getReadableDatabase and keeps the handle in mSQLDB.
 */
package com.tutk.OTANotification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class OTADBManager extends SQLiteOpenHelper {
	/**======================== ***Constant*** ***========================*/
	//--- Database Info ---//
	private static final String DB_NAME = "OTA_DB";
	/**
	 * Raising this number makes onUpgrade drop and recreate the table, which discards every stored
	 * version.
	 */
	private static final int DB_VER = 1;
	private final int TB_CNT = 1;
	//--- Database Content ---//
	public final String OTA_TB = "OTA_TB";
	/**
	 * The order matters: index 1 is the UID column and index 2 the version column, and queryVer
	 * reads the result by index 2. SQLite column names are case-insensitive, so "id" matches the
	 * ID column.
	 */
	public final String[] OTA_ITEMS = {"id", "UID", "LatestVer"};
	
	private SQLiteDatabase mSQLDB = null;
	
	public OTADBManager(Context context) {
		super(context, DB_NAME, null, DB_VER);
	}
	public OTADBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// When the version is newer, the old table is dropped before it is rebuilt, because CREATE
		// TABLE fails if the table already exists.
		if(newVersion > oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + OTA_TB);
			createTable(db);
		}else
			onCreate(db);
	}
	
	/**
	 * Create Database Table
	 */
	private void createTable(SQLiteDatabase db){
		// The array is sized by TB_CNT; one CREATE statement is built, and each statement then
		// runs in its own transaction.
		StringBuilder strBuf[] = new StringBuilder[TB_CNT];
		int i = 0;
		strBuf[i] = new StringBuilder();
		strBuf[i].append("CREATE TABLE ");
		strBuf[i].append(OTA_TB);
		strBuf[i].append(" (");
		strBuf[i].append("ID INTEGER PRIMARY KEY AUTOINCREMENT");
		strBuf[i].append(", UID TEXT NOT NULL");
		strBuf[i].append(", LatestVer TEXT NOT NULL");
		strBuf[i].append(");");
		// The count of statements actually built, so the loop runs only over filled array slots.
		int tb_cnt = i+1;
		for(i=0; i<tb_cnt; i++){
			db.beginTransaction();
			db.execSQL(strBuf[i].toString());
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public synchronized void close() {
		super.close();
	}
	
	public void clearTable() {
		mSQLDB = this.getWritableDatabase();
		if(mSQLDB == null) {
			showLog("mSQLDB is null ");
		}else {
			mSQLDB.delete(OTA_TB, null, null);
		}
	}
	
	public void addDataIntoTable(String uid, String ver) {
		mSQLDB = this.getWritableDatabase();
		if(mSQLDB == null) showLog("mSQLDB is null ");
		
		// The schema has no UNIQUE constraint on UID, so this existence check is what keeps one
		// row per UID. insertOrThrow throws an SQLException if the insert fails.
		boolean isExist = checkHadUID(uid);
		if(isExist) updateData(uid, ver);
		else {
			ContentValues values = new ContentValues();
			values.put(OTA_ITEMS[1], uid);
			values.put(OTA_ITEMS[2], ver);
			mSQLDB.insertOrThrow(OTA_TB, null, values);
		}
	}
	
	public void updateData(String uid, String ver) {
		mSQLDB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(OTA_ITEMS[2], ver);
		// Updates every row with that UID, passing the UID as a bound argument.
		mSQLDB.update(OTA_TB, values, "UID=?", new String[]{uid});
	}
	
	public boolean checkHadUID(String uid) {
		boolean isExistUID = false;
		mSQLDB = this.getReadableDatabase();
		if(mSQLDB == null) {
			showLog("mSQLDB is null ");
		}else {
			// Only the row count is used, so any row matching the UID makes this true.
			Cursor cursor = mSQLDB.query(OTA_TB, OTA_ITEMS, "UID=?", new String[]{uid}, null, null, null, null);
			if(cursor != null) {
				isExistUID = (cursor.getCount() != 0);
				cursor.close();
			}
		}
		return isExistUID;
	}
	
	public int getItemQty() {
		// -1 means no database handle could be had; otherwise the result is the number of rows,
		// and 0 means an empty table.
		int res = -1;

		mSQLDB = this.getReadableDatabase();
		if(mSQLDB == null) {
			res = -1;
		}else {
			
			Cursor cursor = mSQLDB.query(OTA_TB, OTA_ITEMS, null, null, null, null, null, null);
			if(cursor != null) {
				res = cursor.getCount();
				cursor.close();
			}
		}
		return res;
	}
	
	public String queryVer(String uid) {
		String res = "";
		mSQLDB = this.getReadableDatabase();
		if(mSQLDB == null) {
			showLog("mSQLDB is null ");
		}
		
		Cursor cursor = mSQLDB.query(OTA_TB, OTA_ITEMS, "UID=?", new String[]{uid}, null, null, null, null);
		// If the UID has several rows, the first row returned wins.
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			res = cursor.getString(2);
		}
		if(cursor != null) cursor.close();
		return res;
	}
	
	public void removeData(String uid) {
		mSQLDB = this.getWritableDatabase();
		if(mSQLDB == null) {
			showLog("mSQLDB is null ");
		}else {
			// The filter is "UID=?", and every row with that UID is deleted.
			String strWhere = OTA_ITEMS[1] + "=?";
			mSQLDB.delete(OTA_TB, strWhere, new String[]{uid});
		}
	}
	
	private void showLog(String msg) {
		Log.d("OTADBManager", msg);
	}
	
}
