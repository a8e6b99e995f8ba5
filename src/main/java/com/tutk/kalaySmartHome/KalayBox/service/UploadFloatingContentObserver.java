/*
 * Watches the file-record provider and keeps a snapshot of records modified since a set time. Each
 * change starts a background query, unless one is already pending, and compares the result with
 * the snapshot. The result comes back through a Handler that clears the pending thread and asks
 * the popup layout to redraw one row, all rows, or nothing. setTime sets the lower bound on
 * last_modified_time; it starts at 0, which matches every record.
 */
package com.tutk.kalaySmartHome.KalayBox.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.provider.P2PCloudContent.FileRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UploadFloatingContentObserver extends ContentObserver {
	private static String TAG = "UploadFloatingContentObserver";
    /**
     * Signals a redraw of every row; values from 0 up are single row indexes.
     */
    public static int REFLASH_ALL_UI = 10000;
    /**
     * Returned when nothing visible changed.
     */
    private static int NOT_REFLASH_UI = -1;
    
    private List<FileRecord> mFileList;
    private Context mContext;
    private UploadFloatingPopupWindowsLayout mUploadFloatingPopupWindowsLayout;
    private long mTime = 0;
    /**
     * Non-null while a query is running; change notifications that arrive meanwhile start no new
     * thread.
     */
    updateProgressThread mThread = null;
    
    Handler handler = new Handler( );
    
	public UploadFloatingContentObserver(Handler handler, Context context, 
            UploadObserverCallback mUploadObserverCallback,
            UploadFloatingPopupWindowsLayout mUploadFloatingPopupWindowsLayout
    		){
		super(handler);
		mContext = context;
		this.mUploadFloatingPopupWindowsLayout = mUploadFloatingPopupWindowsLayout;
	}
	
	public void setTime(Long mTime) {
		this.mTime = mTime;
	}
	
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if(mThread == null){
			mThread = new updateProgressThread();
			mThread.start();
		}
	}
	
	  public class updateProgressThread extends Thread {
		  public void run() {
			  // The comparison runs on the worker thread and may replace or modify mFileList
			  // there.
			  int isReflashUI = CheckUploadListReflashUI( queryUploadDb());
		      Message msg = mHandler.obtainMessage();
		      msg.obj = isReflashUI;
		      mHandler.sendMessage(msg);    
		  }
	  };
	  
    /**
     * Created without a Looper argument, so it runs on the thread that built the observer.
     * Clearing mThread here lets the next change start a fresh query.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	mThread = null;
        	// An empty snapshot means no redraw, including right after the query returned no
        	// records.
        	if(mFileList.size() == 0)
        		return;
        	
            // obj holds the boxed int from the worker thread, read back through its string form.
            int isReflashUI = Integer.parseInt(msg.obj.toString());
            if(isReflashUI != NOT_REFLASH_UI)
                mUploadFloatingPopupWindowsLayout.onReFlashUI(mFileList, isReflashUI);
            
            super.handleMessage(msg);
        }
    };
    
	private List<FileRecord> queryUploadDb(){
		List<FileRecord> mFileRecordList = new ArrayList<P2PCloudContent.FileRecord>();
		ContentResolver resolver = mContext.getContentResolver();
		// The time bound is concatenated into the selection, and rows come newest first.
		Cursor c = resolver.query(P2PCloudContent.FileRecord.CONTENT_URI,
				P2PCloudContent.FileRecord.CONTENT_PROJECTION,
				"last_modified_time >= " + mTime,
				null, "last_modified_time DESC");
		try {
			if (null != c && c.moveToFirst()) {
				do {
					FileRecord mFileRecord = new FileRecord();
					{
						String filePath = c.getString(c.getColumnIndex("remote_path"));
						
						String LocalPath = "file://";
						LocalPath += c.getString(c.getColumnIndex("local_path"));
						
						mFileRecord.mRemotePath = filePath;
						mFileRecord.mLocalPath = LocalPath;
					}
					
					
					mFileRecord.mLastModifiedTime
							= c.getLong(c.getColumnIndex("last_modified_time"));

					mFileRecord.mType = c.getLong(c.getColumnIndex("type"));
					mFileRecord.mTotalSize = c.getLong(c.getColumnIndex("total_size"));
					mFileRecord.mTransferredSize = c.getLong(c.getColumnIndex("transferred_size"));
					mFileRecord.mStatus = c.getInt(c.getColumnIndex("status"));
					mFileRecord.mId = c.getLong(c.getColumnIndex("_id"));
					mFileRecord.mDeviceId = c.getLong(c.getColumnIndex("device_id"));
					mFileRecordList.add(mFileRecord);
				} while (c.moveToNext());
			}
		} finally {
			// Runs in finally, so the cursor is closed even if reading a column throws.
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return mFileRecordList;
	}
    
    /**
     * Compares the new query result with the snapshot. An empty snapshot is replaced and gives 0.
     * A different size replaces it and gives REFLASH_ALL_UI. For equal sizes, each record is
     * matched by _id, and a status change or an unknown _id gives REFLASH_ALL_UI. Otherwise the
     * index of a row whose whole percent changed is returned. Example: snapshot A 40%, B 10% and
     * query A 40%, B 12% gives index 1, and B's transferred size is copied into the snapshot.
     */
    private int CheckUploadListReflashUI(List<FileRecord> DBFileRecordList){
    	int ReflashUI = NOT_REFLASH_UI;
    	if(mFileList == null || mFileList.size() == 0){
    		mFileList = DBFileRecordList;
    		// First fill returns 0, the same value as the first row index.
    		ReflashUI = 0;
    		
    		return ReflashUI;
    	}
    	
    	if(DBFileRecordList.size() == mFileList.size()){
    		for(FileRecord DBFile : DBFileRecordList) {
    			boolean mIsSameFile = false;
    			int mIndex = 0;
    			for(FileRecord mFile : mFileList) {
    				if(mFile.mId == DBFile.mId){
    					mIsSameFile = true;
    					int mOldProgress = (int) ((1.0 * mFile.mTransferredSize / mFile.mTotalSize) *1.0 *100);
    					int mNewProgress = (int) ((1.0 * DBFile.mTransferredSize / DBFile.mTotalSize) *1.0*100);
    					if(mOldProgress != mNewProgress){
    						// mIndex is the row's place in the snapshot; when several rows
    						// changed, the last one checked is returned.
    						ReflashUI = mIndex;
    					}
    					
    					if(DBFile.mStatus != mFile.mStatus){
    						// Only this entry is replaced, and the early return skips updating the
    						// records after it.
    						mFileList.set(mIndex, DBFile);
    						ReflashUI = REFLASH_ALL_UI;
    						
    						return ReflashUI;
    					}else{
    						// Keeps the snapshot current so the next comparison measures from the
    						// latest size.
    						mFileList.get(mIndex).mTransferredSize = DBFile.mTransferredSize;
    					}
    				}
    				mIndex++;
    			}
    			// An _id missing from the snapshot means the set of files changed, so the whole
    			// query result becomes the snapshot.
    			if(!mIsSameFile){
    				mFileList = DBFileRecordList;
    				ReflashUI = REFLASH_ALL_UI;
    				return ReflashUI;
    			}
    		}
    	}else{
    		// A count change replaces the snapshot without comparing entries.
    		mFileList = DBFileRecordList;
    		ReflashUI = REFLASH_ALL_UI;
    	}
		return ReflashUI;
    }
}
