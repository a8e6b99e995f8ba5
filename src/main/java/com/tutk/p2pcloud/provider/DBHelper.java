/*
 * Defines the SQLite schema behind the provider: six tables linked by account_id and device_id
 * columns, plus two triggers that delete dependent rows. DatabaseHelper, opened by the provider,
 * runs every create method in turn when the database file is first built. Deleting an account
 * removes its devices, and each removed device in turn fires the device trigger, which clears its
 * shared files, backup records, transfers and cameras.
 */
package com.tutk.p2pcloud.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper {
	
	/**
	 * Passed to SQLiteOpenHelper as the schema version; opening a database stored with a lower
	 * version makes the helper call onUpgrade.
	 */
	public static final int DATABASE_VERSION = 1;

	static void createAccountTable(SQLiteDatabase db) {
		final String columns = " (" 
				+ "_id integer primary key autoincrement, " 
				+ "account_name text, " 
				+ "password text, " 
				+ "account_token text, " 
				+ "last_login_time integer" 
				+ ");";				
		Log.d("DBHelper", "create Account Table: " + columns);
		db.execSQL("create table account" + columns);
		// Fires before each account row is deleted, where old._id is that row's id, so "delete
		// from account where _id=3" first deletes every device with account_id 3.
		db.execSQL("create trigger account_delete before delete on account"
				+ " begin"
				+ " delete from device " 
				+ " where account_id=old._id;"
				+ " end"
				);
	}

	static void createDeviceTable(SQLiteDatabase db) {
		final String columns = " (" 
				+ "_id integer primary key autoincrement, " 
				+ "device_uid text, " 
				+ "device_name text, " 
				+ "admin_password text, " 
				+ "permission integer, " 
				+ "account_id integer, " 
				+ "auto_backup integer, " 
				+ "last_connected_time integer" 
				+ ");";				
		Log.d("DBHelper", "create Device Table: " + columns);
		db.execSQL("create table device" + columns);
		// Fires before each device row is deleted and clears the rows of all four child tables
		// whose device_id equals the removed _id. The device deletes made by the account trigger
		// fire it as well, so removing an account clears everything beneath it.
		db.execSQL("create trigger device_delete before delete on device"
				+ " begin"
				+ " delete from shared_file " 
				+ " where device_id=old._id;"
				+ " delete from cloud_backup" 
				+ " where device_id=old._id;"
				+ " delete from file_transmission" 
				+ " where device_id=old._id;"
				+ " delete from camera" 
				+ " where device_id=old._id;"
				+ " end"
				);
	}
	
	static void createSharedFileTable(SQLiteDatabase db) {
		final String columns = " (" 
				+ "_id integer primary key autoincrement, " 
				+ "device_id integer, " 
				+ "path text, " 
				+ "file_token text" 
				+ ");";				
		Log.d("DBHelper", "create CloudBackUp Table: " + columns);
		db.execSQL("create table shared_file" + columns);
	}
	
	static void createCloudBackupTable(SQLiteDatabase db) {
		final String columns = " (" 
				+ "_id integer primary key autoincrement, " 
				+ "device_id integer, " 
				+ "last_back_timeStamp integer" 
				+ ");";				
		Log.d("DBHelper", "create CloudBackUp Table: " + columns);
		db.execSQL("create table cloud_backup" + columns);
	}
	
	static void createFileTransmissionTable(SQLiteDatabase db) {
		final String columns = " (" 
				+ "_id integer primary key autoincrement, " 
				+ "device_id integer, " 
				+ "type integer, " 
				+ "local_path text, " 
				+ "remote_path text, " 
				+ "status integer, " 
				+ "total_size integer, " 
				+ "transferred_size integer, " 
				+ "last_modified_time integer, " 
				+ "request_timeStamp integer" 
				+ ");";				
		Log.d("DBHelper", "create FileTransmission Table: " + columns);
		db.execSQL("create table file_transmission" + columns);
	}
	static void createCameraTable(SQLiteDatabase db) {
		
		final String columns = " (" 
				+ "_id integer primary key autoincrement, " 
				+ "device_id integer, " 
				+ "camera_uid text, " 
				+ "camera_password text, " 
				+ "recording_path text, " 
				+ "recording_type integer, " 
				+ "max_recording_time integer, " 
				+ "loop_recording integer, " 
				+ "chennel integer, " 
				+ "quality integer" 
				+ ");";				
		Log.d("DBHelper", "create Camera Table: " + columns);
		db.execSQL("create table camera" + columns);

	}
	
	/**
	 * Opens or creates the file named by dbname. SQLiteOpenHelper calls onCreate only when that
	 * file has no schema yet, not on every open.
	 */
	protected static class DatabaseHelper extends SQLiteOpenHelper {

		Context mContext;
		
		DatabaseHelper(Context context, String dbname) {
			super(context, dbname, null, DATABASE_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createAccountTable(db);
			createDeviceTable(db);
			createSharedFileTable(db);
			createCloudBackupTable(db);
			createFileTransmissionTable(db);	
			createCameraTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

}
