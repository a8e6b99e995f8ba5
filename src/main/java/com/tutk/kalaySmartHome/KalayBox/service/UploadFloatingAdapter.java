/*
 * Turns a list of file transfer records into list rows that show each file's name, icon, time,
 * size, direction and transfer status. setFileList copies new records into the adapter's own list
 * and redraws. getView binds each row through a cached ViewHolder and stores the row position on
 * its cancel button. onClick reads that position back to find the record. A cancel tells the
 * Callback first and then deletes the record's row from the content provider by its _id.
 */
package com.tutk.kalaySmartHome.KalayBox.service;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.common.FileInfo;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.provider.P2PCloudContent.FileRecord;
import com.tutk.common.utility.UiUtilities;
import com.tutk.common.utility.Utils;
import com.tutk.kalaySmartHome.KalayBox.FileListAdapter;
import com.tutk.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class UploadFloatingAdapter extends BaseAdapter
        implements View.OnClickListener {
    private static final String TAG = "FileUpdatesAdapter";

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Only stored and returned by the two accessors below; getView does not read it.
     */
    private boolean mBusy = false;

    /**
     * Assigned only in the constructor and afterwards refilled in place, so rows always read from
     * the adapter's own copy of the records.
     */
    private List<P2PCloudContent.FileRecord> mFileRecordArray;

    /**
     * Of these callbacks, onClick calls only cancelLoadingFile(int, FileRecord) and
     * onRequestReflash.
     */
    public interface Callback {
        void onCheckBoxChangeRequest() ;
        void onRequestReflash(int itemPosition, P2PCloudContent.FileRecord mFileRecord) ;
        void cancelLoadingFile(P2PCloudContent.FileRecord mFileRecord);
        void cancelLoadingFile(int position, P2PCloudContent.FileRecord mFileRecord);
    }

    private final Callback mCallback;

    /**
     * Starts with an empty list, so nothing is drawn until setFileList is called. The shared
     * file-type icons are initialised before any row is bound.
     */
    public UploadFloatingAdapter(Context context, Cursor c, Callback callback) {
        mCallback = callback;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        FileListAdapter.onInitBasicIcon(mContext);
        mFileRecordArray = new ArrayList<P2PCloudContent.FileRecord>();
    }

    public void setFlagBusy(boolean enabled) {
        mBusy = enabled;
    }

    public boolean getFlagBusy() {
        return mBusy;
    }
    
    /**
     * A null argument leaves the current rows unchanged but still triggers a redraw. Copying the
     * elements means later structural changes to the caller's list do not reach the adapter,
     * although the FileRecord objects are shared.
     */
    public void setFileList(List<P2PCloudContent.FileRecord> FileRecordList){
    	if(FileRecordList != null){
    		mFileRecordArray.clear();
    		mFileRecordArray.addAll(FileRecordList);
    	}
    	
    	UploadFloatingAdapter.this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return mFileRecordArray == null ? 0 : mFileRecordArray.size();
    }

    @Override
    public Object getItem(int position) {
        return mFileRecordArray == null ? null : mFileRecordArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list is replaced.
        return position;
    }

    /**
     * Caches the child views of an inflated row so recycled rows skip the view lookups.
     */
    static class ViewHolder {
        ImageView mFileIcon;
        TextView mFileName;
        TextView mFileLastUpdate;
        TextView mFileSize;
        TextView mFileStatusText;
        ProgressBar mLoadingProgressbar;
        ImageView mStatusIcon;
        ImageButton mCancelButton;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null list or a null record yields a null row view.
        if (mFileRecordArray == null){
            return null;
        }

        FileRecord mFileRecord = mFileRecordArray.get(position);

        if (mFileRecord == null) {
            return null;
        }

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.upload_floating_item, parent, false);

            holder.mFileIcon = (ImageView) UiUtilities.getView(convertView, R.id.file_icon);
            holder.mFileName = (TextView) UiUtilities.getView(convertView, R.id.file_name);
            holder.mFileLastUpdate = (TextView) UiUtilities.getView(convertView, R.id.file_last_update);
            holder.mFileSize = (TextView) UiUtilities.getView(convertView, R.id.file_size);
            holder.mLoadingProgressbar = (ProgressBar) UiUtilities.getView(convertView, R.id.loading_progressbar);
            holder.mStatusIcon = (ImageView) UiUtilities.getView(convertView, R.id.status_icon);
            holder.mFileStatusText = (TextView) UiUtilities.getView(convertView, R.id.file_status_text);
            holder.mCancelButton = (ImageButton) UiUtilities.getView(convertView, R.id.cancel_button);
            // The listener is attached once per inflated row; onClick tells the rows apart by the
            // position tag, not by the view instance.
            holder.mCancelButton.setOnClickListener(this);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset on every bind because a recycled row can move to another position. Without this,
        // cancel would act on the row's old record.
        holder.mCancelButton.setTag(Integer.valueOf(position));
        
        String filePath = mFileRecord.mRemotePath;
        String LocalPath = mFileRecord.mLocalPath;

        holder.mFileName.setText(Utils.getFileNameFromPath(filePath));
        // The icon type comes from the remote file name, while the local path is passed along for
        // the icon itself.
        FileListAdapter.onChangeIcon(LocalPath, holder.mFileIcon, FileInfo.fileTypeCheck(Utils.getFileNameFromPath(filePath)));
        holder.mFileLastUpdate.setText(Utils.getFormatedTimeByMillis(mFileRecord.mLastModifiedTime));
        holder.mFileSize.setText(Utils.getFormattedFileSize(mFileRecord.mTotalSize, true, 1));

        // type 0: download, 1: upload
        switch ((int) mFileRecord.mType) {
            // The type sets the progress bar drawable and the status icon. A type other than 0 or
            // 1 leaves whatever a recycled row last showed.
            case 0:
                holder.mLoadingProgressbar.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.file_downloads_progressbar));
                holder.mStatusIcon.setImageResource(R.drawable.list_download_icon);
                break;
            case 1:
                holder.mLoadingProgressbar.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.file_uploads_progressbar));
                holder.mStatusIcon.setImageResource(R.drawable.list_upload_icon);
                break;
            default:
                break;
        }

        // Status 0 shows the waiting text and a cancel button, 3 shows the progress bar, 2 hides
        // the text, button and bar, and 4 shows the failure text. Any other value keeps the
        // recycled row's previous visibility.
        switch (mFileRecord.mStatus) {
            case 0:
                holder.mCancelButton.setVisibility(View.VISIBLE);
                holder.mFileStatusText.setVisibility(View.VISIBLE);
                holder.mLoadingProgressbar.setVisibility(View.INVISIBLE);
                holder.mLoadingProgressbar.setProgress(0);
                if ((int) mFileRecord.mType == 0) {
                    holder.mStatusIcon.setImageResource(R.drawable.list_downloadfail_icon);
                    holder.mFileStatusText.setText(R.string.file_download_wait);
                } else {
                    holder.mStatusIcon.setImageResource(R.drawable.list_uploadfail_icon);
                    holder.mFileStatusText.setText(R.string.file_upload_wait);
                }
                break;
            case 3:
                holder.mCancelButton.setVisibility(View.GONE);
                holder.mFileStatusText.setVisibility(View.INVISIBLE);
                holder.mStatusIcon.setVisibility(View.VISIBLE);
                holder.mLoadingProgressbar.setVisibility(View.VISIBLE);
                // Percent done: 512 of 2048 bytes gives 0.25 * 100 = 25. With a total size of 0
                // the double division yields NaN (for 0/0) or infinity, which the int cast turns
                // into 0 or Integer.MAX_VALUE.
                holder.mLoadingProgressbar.setProgress((int) ((1.0 * mFileRecord.mTransferredSize / mFileRecord.mTotalSize) * 1.0 * 100));
                break;
            case 2:
                holder.mCancelButton.setVisibility(View.GONE);
                holder.mFileStatusText.setVisibility(View.INVISIBLE);
                holder.mLoadingProgressbar.setVisibility(View.INVISIBLE);
                holder.mLoadingProgressbar.setProgress(0);
                break;
            case 4:
                holder.mCancelButton.setVisibility(View.GONE);
                holder.mFileStatusText.setVisibility(View.VISIBLE);
                holder.mFileStatusText.setText(R.string.file_upload_fail);
                holder.mLoadingProgressbar.setVisibility(View.INVISIBLE);
                holder.mLoadingProgressbar.setProgress(0);
                if ((int) mFileRecord.mType == 0) {
                    holder.mStatusIcon.setImageResource(R.drawable.list_downloadfail_icon);
                } else {
                    holder.mStatusIcon.setImageResource(R.drawable.list_uploadfail_icon);
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer stored in getView, so its string form parses back to the row
        // position.
        int position = Integer.parseInt(v.getTag().toString());

        if (mFileRecordArray != null) {
            FileRecord fileRecord = (FileRecord) mFileRecordArray.get(position);
            if (fileRecord != null) {
                switch (v.getId()) {
                    // The callback receives the record before its database row is deleted by _id.
                    case R.id.cancel_button:
                        Glog.D(TAG, "Cancel loading file:" + fileRecord.mLocalPath);
                        mCallback.cancelLoadingFile(position, fileRecord);
                        mContext.getContentResolver().delete(
                                P2PCloudContent.FileRecord.CONTENT_URI, "_id=?",
                                new String[] { Long.toString(fileRecord.mId) });
                        break;
                    // Forwards the row position and record to the callback and changes nothing
                    // here.
                    case R.id.reflash_button:
                        Glog.D(TAG, "Reflash loading file:" + fileRecord.mLocalPath);
                        mCallback.onRequestReflash(position, fileRecord);
                        break;
                }
            }
        }
    }
}
