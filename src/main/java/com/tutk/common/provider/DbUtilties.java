/*
 * Creates and resets file-transfer rows in the FileRecord table. Creating builds a record in its
 * initial state, with status 0, type 0 and nothing transferred. The local path is the default
 * external download directory plus the last name segment only, and the record is then saved.
 * Resetting writes status 0, zero progress and fresh timestamps to the row with the record's id.
 */
package com.tutk.common.provider;

import android.content.ContentValues;
import android.content.Context;
import android.text.format.Time;

import java.io.File;

import com.tutk.common.FileInfo;
import com.tutk.common.provider.P2PCloudContent.FileRecord;
import com.tutk.p2pcloud.P2PCloud;

public class DbUtilties {
	public static FileRecord createDownloadFileRecordAndSaveToDb(Context context, long deviceID, String remoteFilePath, FileInfo mFileInfo) {
		FileRecord mFileRecord = new FileRecord();
		mFileRecord.mDeviceId = deviceID;
		mFileRecord.mType = 0L;
		mFileRecord.mLocalPath = P2PCloud.DEFAULT_DOWNLOAD_EXTERNAL_DIRECTORY + localFileName(mFileInfo.mFileName);
		mFileRecord.mRemotePath = remoteFilePath;
		mFileRecord.mStatus = 0;
		mFileRecord.mTotalSize = mFileInfo.mSize;
		mFileRecord.mTransferredSize = 0L;
		
		mFileRecord.save(context);
		
		return mFileRecord;
	}

	/**
	 * Strips directories with File.getName, so "sub/photo.jpg" becomes "photo.jpg". A name that
	 * resolves to empty, "." or ".." throws IllegalArgumentException.
	 */
	private static String localFileName(String fileName) {
		String name = new File(fileName).getName();
		if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
			throw new IllegalArgumentException("Invalid file name: " + fileName);
		}
		return name;
	}

	/**
	 * Only the database row changes: the returned object keeps its old status, size and times in
	 * memory.
	 */
	public static FileRecord resetFileRecordToInitStatusAndSaveToDb(Context context, FileRecord mFileRecord) {
		ContentValues contentValues = new ContentValues();
		Time now = new Time();
		now.setToNow();
		contentValues.put("status", 0);
		contentValues.put("transferred_size", 0);
		contentValues.put("request_timeStamp", now.toMillis(false));
		contentValues.put("last_modified_time", now.toMillis(false));
		
		FileRecord.update(context, FileRecord.CONTENT_URI, mFileRecord.mId, contentValues);
		
		return mFileRecord;
	}
}
