/*
 * Shows file-transfer records from a cursor as list rows, each with a name, an icon, a time, a
 * size, a direction and a set of controls that depends on the record's status. In multi-select
 * mode a parallel list of booleans holds each row's checked state, indexed by cursor position.
 * setSelectModeType rebuilds that list, getView grows it, and changeCheckBoxStatus and
 * setAllSelect flip its entries. getSelectList turns the checked positions into records by looking
 * up each row's _id. Each button's tag holds its row position, so onClick can reload the record
 * and pass it to Callback; cancel and delete also remove the row from the provider.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.common.FileInfo;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.utility.UiUtilities;
import com.tutk.common.utility.Utils;
import com.tutk.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class FileUpdatesAdapter extends CursorAdapter implements View.OnClickListener
{

	/**
	 * Receives the button clicks and the select-all event; it must be non-null, because onClick
	 * and setAllSelect call it without a null check.
	 */
	private final Callback mCallback;
	private final LayoutInflater mInflater;
	private final Context mContext;
	private static final String TAG = "FileUpdatesAdapter";
	/**
	 * Entry i is the checked state of cursor row i, so the list only stays meaningful while the
	 * cursor's row order stays the same.
	 */
	private List<Boolean> mCheckBoxStatusArray = new ArrayList<Boolean>();
	public FileListAdapter.ModeType mSelectModeType = FileListAdapter.ModeType.MODE_NORMAL;
	/**
	 * True only while setAllSelect is applying its bulk change; it is false again before the
	 * callback fires.
	 */
	private boolean mAllSelect = false;
	private int mFileUpdateMode = 0;
	private boolean mBusy = false;

    public FileUpdatesAdapter(Context context, Cursor c, Callback listener)
    {
        // Passing true turns on CursorAdapter's auto-requery, so the provider deletes in onClick
        // can refresh the attached cursor.
        super(context, c, true);
        mCallback = listener;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        FileListAdapter.onInitBasicIcon(mContext);		
    }


    /**
     * While busy is true, getView returns every row without binding it to the cursor.
     */
    public void setFlagBusy(boolean busy) {
    	mBusy = busy;
    }
    
    //0:成果 1:失敗
    public void seSetFileUpdatesAdapter(int mode)
    {
    	mFileUpdateMode = mode;
    }

	/**
	 * Resets the list to one false entry per cursor row, so a 4-row cursor gives [false, false,
	 * false, false]. With no cursor the list stays empty until getView grows it.
	 */
	private void seSetCheckBoxStatus()
	{
		mCheckBoxStatusArray.clear();
		if (mCursor == null)
			return;
		else
		{
			for (int i = 0; i < mCursor.getCount(); i++)
				mCheckBoxStatusArray.add(false);
		}
	}


	/**
	 * The index must already exist in the list, or set throws. That holds after setSelectModeType,
	 * or once getView has bound the row in select mode. The notify call redraws the row so its
	 * checkbox matches.
	 */
	public void changeCheckBoxStatus(int index)
	{
		mCheckBoxStatusArray.set(index, !mCheckBoxStatusArray.get(index));
		notifyDataSetChanged();
	}

	/**
	 * Each mode change throws away the earlier checks, even when switching to the mode already in
	 * use.
	 */
	public void setSelectModeType(FileListAdapter.ModeType mModeType)
	{
		mAllSelect = false;
		this.mSelectModeType = mModeType;
		seSetCheckBoxStatus();
		notifyDataSetChanged();
	}

	public FileListAdapter.ModeType getSelectModeType()
	{
		return mSelectModeType;
	}

	/**
	 * Moves the shared cursor to each position as a side effect and reloads only the checked rows
	 * by _id. For example, [false, true, true] yields the records for rows 1 and 2, in position
	 * order.
	 */
	public ArrayList<P2PCloudContent.FileRecord> getSelectList()
	{
		ArrayList<P2PCloudContent.FileRecord> mCheckList = new ArrayList<P2PCloudContent.FileRecord>();
		for (int i = 0; i < mCheckBoxStatusArray.size(); i++)
		{
			mCursor.moveToPosition(i);
			if (mCheckBoxStatusArray.get(i))
			{
				String id = mCursor.getString(mCursor.getColumnIndex("_id"));
				Glog.D(TAG, "Cancel loading id:" + id);
				P2PCloudContent.FileRecord fileRecord = P2PCloudContent.FileRecord.restoreFileTransmissionWithId(mContext, Long.parseLong(id));
				mCheckList.add(fileRecord);
			}
		}
		return mCheckList;
	}

	/**
	 * Works as a toggle: if every entry is checked, all are cleared; otherwise all are set. So
	 * [true, false] becomes [true, true], and [true, true] becomes [false, false]. Outside
	 * multi-select mode nothing changes and the callback is not called.
	 */
	public void setAllSelect()
	{
		if (mSelectModeType == FileListAdapter.ModeType.MODE_MULTI_SELECT)
		{
			mAllSelect = true;
			if (checkAllSelect())
			{
				for (int i = 0; i < mCheckBoxStatusArray.size(); i++)
					mCheckBoxStatusArray.set(i, false);
			} else
			{
				for (int i = 0; i < mCheckBoxStatusArray.size(); i++)
					mCheckBoxStatusArray.set(i, true);
			}
			notifyDataSetChanged();
			mAllSelect = false;
			mCallback.onCheckBoxChangeRequest();
		}
	}


	/**
	 * Returns true for an empty list, so setAllSelect on an empty list just reports the change.
	 */
	private boolean checkAllSelect()
	{
		for (int i = 0; i < mCheckBoxStatusArray.size(); i++)
		{
			if (!mCheckBoxStatusArray.get(i))
				return false;
		}
		return true;
	}

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }
    
    
    /**
     * Zero while no cursor is attached; getView's skip check relies on the same test.
     */
    @Override
    public int getCount() {
    	return mCursor == null ? 0 : mCursor.getCount();
    }
    
	/**
	 * Column 0 of the cursor is taken as the record id used to restore the full FileRecord.
	 */
	@Override
	public Object getItem(int position) {
		mCursor.moveToPosition(position);
		return P2PCloudContent.FileRecord.restoreFileTransmissionWithId(mContext, mCursor.getLong(0));
	}

	/**
	 * Uses the position as the id, so ids refer to a place in the list, not to a record, and
	 * change when the cursor changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

		// When there is no cursor, the position is past the end, or the adapter is busy, the row
		// is returned unbound. A recycled view keeps whatever it showed last.
		boolean skipBind = (mCursor == null || mCursor.getCount() <= position) || mBusy;
		if (!skipBind)
			mCursor.moveToPosition(position);

		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.updata_file_item, parent, false);
			holder.mFileCheckBox = (CheckBox) UiUtilities.getView(convertView, R.id.select);
			// The checkbox cannot be clicked or focused, so taps go to the list row; checks change
			// only through this adapter's methods.
			holder.mFileCheckBox.setClickable(false);
			holder.mFileCheckBox.setFocusable(false);
			holder.mFileCheckBox.setFocusableInTouchMode(false);
			holder.mFileIcon = (ImageView) UiUtilities.getView(convertView, R.id.file_icon);
			holder.mFileName = (TextView) UiUtilities.getView(convertView, R.id.file_name);
			holder.mFileLastUpdate = (TextView) UiUtilities.getView(convertView, R.id.file_last_update);
			holder.mFileSize = (TextView) UiUtilities.getView(convertView, R.id.file_size);
			holder.mLoadingProgressbar = (ProgressBar) UiUtilities.getView(convertView, R.id.loading_progressbar);
			holder.mDeleteButton = (ImageButton) UiUtilities.getView(convertView, R.id.delete_button);
			// All three buttons share this adapter as their listener, and onClick tells them apart
			// by view id.
			holder.mDeleteButton.setOnClickListener(this);
			holder.mStatusIcon = (ImageView) UiUtilities.getView(convertView, R.id.status_icon);
			holder.mFileStatusText = (TextView) UiUtilities.getView(convertView, R.id.file_status_text);

			holder.mReflashButton = (ImageButton) UiUtilities.getView(convertView, R.id.reflash_button);
			holder.mReflashButton.setEnabled(false);
			holder.mReflashButton.setOnClickListener(this);

			holder.mCancelButton = (ImageButton) UiUtilities.getView(convertView, R.id.cancel_button);
			holder.mCancelButton.setOnClickListener(this);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		if (skipBind)
			return convertView;

		// The tags are reset on every bind because views are recycled, and onClick reads them to
		// find the cursor row.
		holder.mReflashButton.setTag(position);
		holder.mDeleteButton.setTag(position);
		holder.mFileCheckBox.setTag(position);
		holder.mCancelButton.setTag(position);

		if (mSelectModeType == FileListAdapter.ModeType.MODE_NORMAL)
			holder.mFileCheckBox.setVisibility(View.GONE);
		else
		{
			// Adds false entries when the cursor has more rows than the list, for example when
			// records arrived after setSelectModeType sized it.
			while (mCheckBoxStatusArray.size() <= position)
				mCheckBoxStatusArray.add(false);
			holder.mFileCheckBox.setChecked(mCheckBoxStatusArray.get(position));
			holder.mFileCheckBox.setVisibility(View.VISIBLE);
		}

		String filePath = mCursor.getString(mCursor.getColumnIndex("remote_path"));
		String LocalPath = "file://" + mCursor.getString(mCursor.getColumnIndex("local_path"));

		holder.mFileName.setText(Utils.getFileNameFromPath(filePath));	//設定檔案名稱
		FileListAdapter.onChangeIcon(LocalPath, holder.mFileIcon, FileInfo.fileTypeCheck(Utils.getFileNameFromPath(filePath)));

		holder.mFileLastUpdate.setText(Utils.getFormatedTimeByMillis(mCursor.getLong(mCursor.getColumnIndex("last_modified_time"))));	//設定時間
		holder.mFileSize.setText(Utils.getFormattedFileSize(mCursor.getLong(mCursor.getColumnIndex("total_size")), true, 1));

		switch (mCursor.getInt(mCursor.getColumnIndex("type")))
		{
			case 0: //Download
				holder.mLoadingProgressbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.file_downloads_progressbar));
				holder.mStatusIcon.setImageResource(R.drawable.list_download_icon);
				break;

			case 1: //Upload
				holder.mLoadingProgressbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.file_uploads_progressbar));
				holder.mStatusIcon.setImageResource(R.drawable.list_upload_icon);
				break;
		}

		// Each status case sets every control's visibility itself, because a recycled view still
		// carries the previous row's state.
		switch (mCursor.getInt(mCursor.getColumnIndex("status")))
		{
			case 0: //FILE_PENDDING_STATUS
				holder.mCancelButton.setVisibility(View.VISIBLE);
				holder.mReflashButton.setVisibility(View.GONE);

				holder.mFileStatusText.setVisibility(View.VISIBLE);
				holder.mLoadingProgressbar.setVisibility(View.INVISIBLE);

				holder.mLoadingProgressbar.setProgress(0);

				if (mCursor.getInt(mCursor.getColumnIndex("type")) == 0) {
					holder.mStatusIcon.setImageResource(R.drawable.list_downloadfail_icon);
					holder.mFileStatusText.setText(R.string.file_download_wait);
				}
				else {
					holder.mStatusIcon.setImageResource(R.drawable.list_uploadfail_icon);
					holder.mFileStatusText.setText(R.string.file_upload_wait);
				}
				break;

			case 2: //FILE_SUCCESS_STATUS
				holder.mCancelButton.setVisibility(View.GONE);
				holder.mReflashButton.setVisibility(View.INVISIBLE);

				holder.mFileStatusText.setVisibility(View.INVISIBLE);

				holder.mLoadingProgressbar.setVisibility(View.INVISIBLE);
				holder.mLoadingProgressbar.setProgress(0);
				break;

			case 3: //FILE_LOADING_STATUS
				holder.mCancelButton.setVisibility(View.GONE);
				holder.mReflashButton.setVisibility(View.INVISIBLE);

				holder.mFileStatusText.setVisibility(View.INVISIBLE);
				holder.mStatusIcon.setVisibility(View.VISIBLE);
				holder.mLoadingProgressbar.setVisibility(View.VISIBLE);
				long progress = mCursor.getLong(mCursor.getColumnIndex("transferred_size"));
				long total = mCursor.getLong(mCursor.getColumnIndex("total_size"));
				// Converts the transferred byte count to a whole percentage; 512 of 2048 bytes
				// gives 0.25 × 100 = 25.
				holder.mLoadingProgressbar.setProgress((int) ((((double) progress * 1.0) / ((double) total * 1.0)) * 100));
				break;

			case 4: //FILE_FAIL_STATUS

				holder.mCancelButton.setVisibility(View.GONE);
				holder.mReflashButton.setVisibility(View.INVISIBLE);

				holder.mFileStatusText.setVisibility(View.VISIBLE);
				holder.mFileStatusText.setText(R.string.file_upload_fail);

				holder.mLoadingProgressbar.setVisibility(View.INVISIBLE);
				holder.mLoadingProgressbar.setProgress(0);
				if (mCursor.getInt(mCursor.getColumnIndex("type")) == 0)
					holder.mStatusIcon.setImageResource(R.drawable.list_downloadfail_icon);
				else
					holder.mStatusIcon.setImageResource(R.drawable.list_uploadfail_icon);
				break;
		}

		return convertView;
    }
    
    @Override
	public void onClick(View v) {
		// The position comes from the tag set in getView.
		int position = Integer.parseInt(v.getTag().toString());
		mCursor.moveToPosition(position);
        String id;
        P2PCloudContent.FileRecord fileRecord;
        
        // If the lookup throws or the record is missing, the click is dropped without telling the
        // callback.
        try {
			id = mCursor.getString(mCursor.getColumnIndex("_id"));

			Glog.D(TAG, "Cancel loading id:" + id);
			fileRecord = P2PCloudContent.FileRecord.restoreFileTransmissionWithId(mContext, Long.parseLong(id));
			if (fileRecord == null){
				return ;
			}
		}
		catch(Exception e)
		{
			return;
		}

		switch (v.getId()) {
			case R.id.cancel_button: {
				Glog.D(TAG, "Cancel loading file:" + fileRecord.mLocalPath);
				mCursor.moveToPosition(position);
                // The callback gets the record before its provider row is deleted.
                mCallback.cancelLoadingFile(position, fileRecord);
				mContext.getContentResolver().delete(P2PCloudContent.FileRecord.CONTENT_URI,
						"_id=?",
						new String[]{id});
			}
			break;
			case R.id.delete_button: {
				Glog.D(TAG, "Cancel loading file:" + fileRecord.mLocalPath);
				mCursor.moveToPosition(position);
                mCallback.cancelLoadingFile(position, fileRecord);
				mContext.getContentResolver().delete(P2PCloudContent.FileRecord.CONTENT_URI,
						"_id=?",
						new String[]{id});
			}
			break;
			// Unlike cancel and delete, reflash only notifies the callback and leaves the provider
			// row in place.
			case R.id.reflash_button:
				Glog.D(TAG, "Reflash loading file:" + fileRecord.mLocalPath);
                mCallback.onRequestReflash(position, fileRecord);
			break;
		}
		
	}
	
	
	
    /**
     * The Interface that this Adapter requires its container to implement in
     * order to receive callbacks at appropriate times.
     */
	public interface Callback
	{

        public void cancelLoadingFile(P2PCloudContent.FileRecord fileRecord);


        /**
         * Called when the cancel or delete button for the specified file
         * record is clicked.
         */
		public void cancelLoadingFile(int position, P2PCloudContent.FileRecord fileRecord);

        /**
         * Called after all check boxes have been selected or cleared at once.
         */
        public void onCheckBoxChangeRequest();

        /**
         * Called when the reflash button for the specified file record is clicked.
         */
        public void onRequestReflash(int position, P2PCloudContent.FileRecord fileRecord);

	}
	
	
	
	/**
	 * Caches each row's child views; it is stored as the row view's tag so recycled rows skip the
	 * lookups.
	 */
	static class ViewHolder {
		CheckBox mFileCheckBox;
		ImageView mFileIcon;
		TextView mFileName;
		TextView mFileLastUpdate;
		TextView mFileSize;
		
	    ImageView mStatusIcon;
	    TextView mFileStatusText;
	    ImageButton mReflashButton;
	    ImageButton mCancelButton;
	    ImageButton mDeleteButton;
	    
	    ProgressBar mLoadingProgressbar;
	}

}
