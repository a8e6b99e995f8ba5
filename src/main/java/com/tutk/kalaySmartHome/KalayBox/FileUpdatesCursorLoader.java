/*
 * Loads file-transfer records in the background, keeping those with status 2 when mode is 0 and
 * status 4 for any other mode, newest first.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import com.tutk.common.provider.P2PCloudContent;

public class FileUpdatesCursorLoader extends CursorLoader {

	public static final int MODE_FILE_UPDATE_SUCCESS	= 0;
	public static final int MODE_FILE_UPDATE_FAIL	= 1;
	private int mFileUpdateMode = 0;
	public FileUpdatesCursorLoader(Context context,int mode) {
		super(context);
		mFileUpdateMode = mode;
	}

	@Override
	protected Cursor onLoadInBackground() {
		// The query is set up again on each load, right before CursorLoader runs it.
		setProjection(P2PCloudContent.FileRecord.CONTENT_PROJECTION);
		setUri(P2PCloudContent.FileRecord.CONTENT_URI);
		if(mFileUpdateMode == MODE_FILE_UPDATE_SUCCESS)
			setSelection("status=2");
		else
			setSelection("status=4");

		setSortOrder("last_modified_time DESC");
		return super.loadInBackground();
	}

}
