/*
 * Shows a list of upload file records in a window drawn over other apps and keeps each row's
 * progress bar current. The constructor inflates the given layout and attaches an
 * UploadFloatingAdapter and a scroll listener to its ListView. onInitPopupWindowsLayout adds that
 * view to the WindowManager at a given size and position. onReFlashUI takes each new record list
 * and either redraws the whole list or moves one visible row's progress bar, skipping that move
 * while a fling has the adapter marked busy. Cancel requests coming back from the adapter go to
 * the CloudDeviceManagerService if one was set.
 */
package com.tutk.kalaySmartHome.KalayBox.service;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.tutk.Logger.Glog;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.utility.UiUtilities;
import com.tutk.service.CloudDeviceManagerService;
import com.tutk.smarthome.R;

import java.util.List;

public class UploadFloatingPopupWindowsLayout implements UploadFloatingAdapter.Callback{
    private static final String TAG = "UploadFloatingPopup";
    private LinearLayout mPopupWindow;
    private WindowManager mWindowManager;
    public int WINDOWS_WIDTH = 0;
    public int WINDOWS_HEIGHT = 0;
    ListView mListView ;
    private CloudDeviceManagerService mCloudDeviceManagerService;
    UploadFloatingAdapter mAdapter;
    private Context mContext;

    public UploadFloatingPopupWindowsLayout(Context context,WindowManager mWindowManager,int layout_id, int w, int h)
    {
        LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        // Inflating with a null root drops the XML root's own layout params, so the popup's size
        // comes only from the WindowManager params built in onInitPopupWindowsLayout.
        mPopupWindow = (LinearLayout)layoutInflater.inflate(layout_id, null);
        this.mWindowManager = mWindowManager;
        WINDOWS_WIDTH = w;
        WINDOWS_HEIGHT = h;

        // The inflated layout must contain a ListView with id list, or this cast fails.
        mListView = (ListView) UiUtilities.getView(mPopupWindow, R.id.list);

        // The adapter starts with no file list; records arrive later through onReFlashUI.
        mAdapter = new UploadFloatingAdapter(mContext,null,this);
        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(mScrollListener);
    }

    public void setCloudDeviceManagerService(CloudDeviceManagerService service)
    {
        mCloudDeviceManagerService = service;
    }

    /**
     * Each call adds the same inflated view again, so the caller must remove it from the
     * WindowManager first, because addView rejects a view that is already attached.
     */
    public LinearLayout onInitPopupWindowsLayout(int w,int h,int x,int y)
    {
        WindowManager.LayoutParams mPopupWindowParams = new WindowManager.LayoutParams(
                w,
                h,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // With TOP|LEFT gravity, x and y are pixel offsets from the screen's top-left corner.
        mPopupWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        mPopupWindowParams.x = x;
        mPopupWindowParams.y = y;

        mWindowManager.addView(mPopupWindow, mPopupWindowParams);
        return mPopupWindow;
    }

    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        /**
         * Marks the adapter busy while the list is flinging and refreshes it.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mAdapter == null)
                return;
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mAdapter.setFlagBusy(false);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mAdapter.setFlagBusy(false);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mAdapter.setFlagBusy(true);
                break;
            }
            // Redraws on every state change, so rows left undrawn during a fling are filled in
            // once scrolling settles.
            mAdapter.notifyDataSetChanged();
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * UpLoadIndex is either the observer's REFLASH_ALL_UI marker, which forces a full redraw, or
     * the position of the one record whose progress changed.
     */
    public void onReFlashUI(List<P2PCloudContent.FileRecord> mFileRecordList, int UpLoadIndex)
    {
        if (mAdapter != null) {
            mAdapter.setFileList(mFileRecordList);

            if (UpLoadIndex == UploadFloatingContentObserver.REFLASH_ALL_UI) {
                mAdapter.notifyDataSetChanged();
            } else if (mFileRecordList.size() >= UpLoadIndex + 1) {
                if (!mAdapter.getFlagBusy()) {
                    // Computed in double so the ratio isn't truncated to 0; for example 512 of
                    // 2048 bytes gives 0.25 * 100 = 25.
                    int Progress = (int)((double)mFileRecordList.get(UpLoadIndex).mTransferredSize * (1.0) / (double)mFileRecordList.get(UpLoadIndex).mTotalSize * (1.0) * (100.0));
                    // Only that row's bar changes here; the new list is stored but no full redraw
                    // is triggered.
                    updateProgressPartly(Progress, UpLoadIndex);
                }
            }
        }
    }

    @Override
    public void onCheckBoxChangeRequest() {
    }

    @Override
    public void onRequestReflash(int Index, P2PCloudContent.FileRecord fileRecord) {
        // Index and record are ignored; the whole list is redrawn.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void cancelLoadingFile(P2PCloudContent.FileRecord fileRecord) {
        // Passes -1 as the index, which the two-argument version does not read.
        cancelLoadingFile(-1, fileRecord);
    }

    @Override
    public void cancelLoadingFile(int Index, P2PCloudContent.FileRecord fileRecord) {
        Glog.D(TAG, "cancel loading file localPath=" + fileRecord.mLocalPath + ", remotePath=" + fileRecord.mRemotePath);
        // If no service was set, the cancel only reaches the log.
        if (mCloudDeviceManagerService != null)
            mCloudDeviceManagerService.cancelLoadFile(fileRecord.mDeviceId, fileRecord);

    }

    public class SwipeListViewListener extends BaseSwipeListViewListener {
        @Override
        public void onClickFrontView(int position) {
        }
    }

    /**
     * Sets one row's bar in place instead of rebuilding every row, and returns early when that row
     * is scrolled out of view.
     */
    private void updateProgressPartly(int progress, int position){
        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();

        if ((position < first) || (position > last)) {
            return;
        }

        // getChildAt counts only the visible children, so the first visible position is
        // subtracted; position 7 with first 5 gives child 2.
        View view = mListView.getChildAt(position - first);

        // Only rows whose tag holds the adapter's ViewHolder have a progress bar to update.
        if (view.getTag() instanceof UploadFloatingAdapter.ViewHolder) {
            UploadFloatingAdapter.ViewHolder vh = (UploadFloatingAdapter.ViewHolder) view.getTag();
            vh.mLoadingProgressbar.setProgress(progress);
        }
    }
}
