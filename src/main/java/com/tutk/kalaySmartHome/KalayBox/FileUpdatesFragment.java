/*
 * Shows a swipeable list of file transfer records, fed by a cursor loader, under two tabs for
 * successful and failed transfers. The loader is built from mFileUpdateMode, so the tab buttons
 * change that field, restyle the tabs and restart the loader. An options menu item starts an
 * action mode for multi-select. While it is active, tapping a row toggles its checkbox, and a
 * toolbar with a delete button shows whenever anything is selected. Delete cancels each selected
 * transfer through the host callback and removes its provider row. Outside multi-select, tapping a
 * finished row opens the local file with an ACTION_VIEW intent whose MIME type comes from the file
 * name.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.tutk.Logger.Glog;
import com.tutk.common.FileInfo;
import com.tutk.common.provider.P2PCloudContent.FileRecord;
import com.tutk.common.utility.UiUtilities;
import com.tutk.kalaySmartHome.KalayBox.FileListAdapter.ModeType;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUpdatesFragment extends P2PCloudMainBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        FileUpdatesAdapter.Callback, View.OnClickListener {

    private static final String TAG = "FileUpdatesFragment";
    public static final int MODE_FILE_UPDATE_SUCCESS = 0;
    public static final int MODE_FILE_UPDATE_FAIL = 1;
    /**
     * Read by onCreateLoader, so it must hold the new tab value before the loader is restarted.
     */
    private int mFileUpdateMode = MODE_FILE_UPDATE_SUCCESS;

    SwipeListView mListView;
    ImageButton mDeleteBtn;
    Button mSuccessBtn;
    Button mFailBtn;
    FileUpdatesAdapter mAdapter;
    View mFileListToolbarView;
    protected Context mContext;

    private static final int CURSOR_LOADER_ID = 0;

    private ActionMode mActionMode;
    View mDeleteView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this fragment as the loader callbacks under id 0. The first loader is built
        // with the initial success mode.
        getLoaderManager().initLoader(CURSOR_LOADER_ID, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_file, container, false);

        mListView = (SwipeListView) UiUtilities.getView(view, R.id.list);

        mFileListToolbarView = UiUtilities.getView(view, R.id.file_list_toolbar);

        mDeleteBtn = (ImageButton) UiUtilities.getView(view, R.id.button_delete);
        mDeleteBtn.setOnClickListener(this);

        mDeleteView = UiUtilities.getView(view, R.id.layout_delete);

        mSuccessBtn = (Button) UiUtilities.getView(view, R.id.Success_button);
        mSuccessBtn.setOnClickListener(this);

        mFailBtn = (Button) UiUtilities.getView(view, R.id.Fail_button);
        mFailBtn.setOnClickListener(this);

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mContext = getActivity();
        // The adapter starts with no cursor; onLoadFinished supplies one.
        mAdapter = new FileUpdatesAdapter(mContext, null, this);
        mListView.setAdapter(mAdapter);

        mListView.setSwipeOpenOnLongPress(false);
        mListView.setSwipeMode(3);
        mListView.setSwipeActionLeft(0);
        mListView.setRadio_open(true);
        // The left offset is the screen width minus the delete item width. For example, a 1080 px
        // screen and a 200 px dimension give an offset of 880.
        mListView
                .setOffsetLeft(getDeviceWidth()
                        - getResources().getDimension(
                                R.dimen.file_uploads_delete_item_width));
        mListView.setSwipeListViewListener(new SwipeListViewListener());

        // Applies tab styling for the current mode. This must come after mAdapter is created,
        // because onChangeFileUpdateMode reads its select mode.
        onChangeFileUpdateMode(mFileUpdateMode);

        super.onActivityCreated(savedInstanceState);
    }

    private int getDeviceWidth() {
        int deviceWidth = getResources().getDisplayMetrics().widthPixels;

        return deviceWidth;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Restyles the tabs for the given mode but does not reload data; callers restart the loader
     * themselves. It first leaves multi-select if active, and that step relies on mActionMode
     * having been set when multi-select was entered.
     */
    private void onChangeFileUpdateMode(int mMode) {

        if ( mAdapter.getSelectModeType() == ModeType.MODE_MULTI_SELECT ) {

            mAdapter.setSelectModeType(ModeType.MODE_NORMAL);
            mListView.setSwipeMode(3);
            mFileListToolbarView.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            // Finishing the action mode calls onDestroyActionMode, which finds the adapter already
            // in normal mode and skips its own reset.
            mActionMode.finish();
        }

        // The chosen tab gets the load_tab_c background and the tab text color; the other gets
        // load_tab_n and white text. A value other than the two constants changes only the select
        // mode.
        if ( mMode == MODE_FILE_UPDATE_SUCCESS ) {
            mSuccessBtn.setBackgroundResource(R.drawable.load_tab_c);
            mSuccessBtn.setTextColor(getActivity().getResources().getColor(R.color.file_uploads_text_tab_color));
            mFailBtn.setBackgroundResource(R.drawable.load_tab_n);
            mFailBtn.setTextColor(getActivity().getResources().getColor(R.color.white));

        } else if ( mMode == MODE_FILE_UPDATE_FAIL ) {
            mSuccessBtn.setBackgroundResource(R.drawable.load_tab_n);
            mSuccessBtn.setTextColor(getActivity().getResources().getColor(R.color.white));
            mFailBtn.setBackgroundResource(R.drawable.load_tab_c);
            mFailBtn.setTextColor(getActivity().getResources().getColor(R.color.file_uploads_text_tab_color));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        mCallback.showHomeAsUp(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRefreshUIAfterServiceConnected() {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Picks up the current tab, so restartLoader after a tab change queries the other set of
        // records.
        return new FileUpdatesCursorLoader(getActivity(), mFileUpdateMode);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hands the new cursor to the adapter and redraws the list.
        mAdapter.swapCursor(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader is reset.
        mAdapter.swapCursor(null);
        mAdapter.notifyDataSetChanged();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.file_update, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.action_select_item:

            // Entering multi-select closes any swiped-open rows, changes the swipe mode and
            // switches the adapter. It keeps the action mode handle so delete and tab changes can
            // finish it later.
            mListView.closeOpenedItemsNotAnimate();
            mListView.setSwipeMode(0);
            mAdapter.setSelectModeType(ModeType.MODE_MULTI_SELECT);
            mActionMode = getActivity().startActionMode(new ActionBarCallBack());

            handled = true;
            break;

        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

    /**
     * Controls the multi-select action mode. Its menu offers select-all, and its teardown returns
     * the list to normal mode.
     */
    class ActionBarCallBack implements android.view.ActionMode.Callback {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
            case R.id.action_all_select:
                mAdapter.setAllSelect();
                break;

            default:
                break;
            }
            // Returns false whichever item was clicked.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getActivity().getMenuInflater().inflate(R.menu.multi_select, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The guard skips the reset when delete or a tab change has already put the adapter
            // back in normal mode before finishing. This path runs when the user closes the action
            // mode directly.
            if ( mAdapter.getSelectModeType() == ModeType.MODE_MULTI_SELECT ) {
                mAdapter.setSelectModeType(ModeType.MODE_NORMAL);
                mListView.setSwipeMode(3);
                mFileListToolbarView.setVisibility(View.GONE);

            }

        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    }

    /**
     * Handles row taps: toggling selection in multi-select mode, otherwise closing a swiped row or
     * opening the file.
     */
    class SwipeListViewListener extends BaseSwipeListViewListener {

        @Override
        public void onClickFrontView(int position) {

            // In multi-select a tap only toggles the row's checkbox and then re-evaluates the
            // toolbar from the new selection.
            if ( mAdapter.getSelectModeType() == ModeType.MODE_MULTI_SELECT ) {
                mAdapter.changeCheckBoxStatus(position);

                upDateToolBar(mAdapter.getSelectList());

            } else {

                // A tap on a swiped-open row just closes it. Otherwise other open rows are closed
                // and the file is opened.
                if ( mListView.isOpen(position) ) {
                    mListView.closeAnimate(position);

                } else {

                    mListView.closeOpenedItems();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    FileRecord mFileRecord = (FileRecord) mAdapter.getItem(position);

                    // Used only in the log message when no app can open the file.
                    int type = (int) mFileRecord.mType;

                    // status 2: the file has been loaded to local storage
                    if ( mFileRecord.mStatus == 2 ) {
                        String path = mFileRecord.mLocalPath;
                        File mFile = new File(path);

                        // Maps the file type code from the file name to a MIME type. A code not
                        // listed here leaves the intent with no data or type set.
                        int fileType = FileInfo.fileTypeCheck(mFile.getName());
                        switch (fileType) {
                        case 6:
                            intent.setDataAndType(Uri.fromFile(mFile), "application/msword");

                            break;
                        case 7:
                            intent.setDataAndType(Uri.fromFile(mFile), "application/vnd.ms-excel");

                            break;
                        case 8:
                            intent.setDataAndType(Uri.fromFile(mFile),
                                    "application/vnd.ms-powerpoint");

                            break;
                        case 9:
                            intent.setDataAndType(Uri.fromFile(mFile), "application/pdf");

                            break;
                        case 0:
                            intent.setDataAndType(Uri.fromFile(mFile), "text/plain");

                            break;
                        case 3:
                            intent.setDataAndType(Uri.fromFile(mFile), "image/*");

                            break;
                        case 2:
                            intent.setDataAndType(Uri.fromFile(mFile), "video/*");

                            break;
                        case 1:
                            intent.setDataAndType(Uri.fromFile(mFile), "audio/*");

                            break;
                        }

                        // If no installed app handles the intent, the failure is logged and a
                        // short toast tells the user the format is not supported.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Glog.D(TAG, "[onClickFrontView] Format is not supported. type: " + type);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(
                                            getActivity(),
                                            getResources().getString(
                                                    R.string.recording_tips_format),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });

                        }

                    }
                }

            }
        }
    }

    /**
     * Uses -1 as the index, so no list row is closed after the cancel request.
     */
    @Override
    public void cancelLoadingFile(FileRecord fileRecord) {
        cancelLoadingFile(-1, fileRecord);
    }

    @Override
    public void cancelLoadingFile(int Index, FileRecord fileRecord) {

        Glog.D(TAG, "cancel loading file localPath=" + fileRecord.mLocalPath + ", remotePath="
                + fileRecord.mRemotePath);

        mCallback.onRequestCancelLoadingFile(fileRecord);
        // -1 is the sentinel for a cancel not tied to a visible row. Any other index closes that
        // row without animation.
        if ( Index != -1 ) {
            mListView.CloseItemNotAnimate(Index);
        }
    }

    @Override
    public void onRequestReflash(int Index, FileRecord fileRecord) {

        // Asks the host to reload the file and redraws the list.
        mCallback.onRequestReloadFile(fileRecord);

        mAdapter.notifyDataSetChanged();

    }

    /**
     * Shows the toolbar and delete view only while at least one record is selected. For example, a
     * selection of 0 hides both and a selection of 2 shows both.
     */
    private void upDateToolBar(List<FileRecord> mFileRecordList) {

        if ( mFileRecordList.size() == 0 ) {

            mFileListToolbarView.setVisibility(View.GONE);
            mDeleteView.setVisibility(View.GONE);

        } else {
            mFileListToolbarView.setVisibility(View.VISIBLE);
            mDeleteView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        case R.id.button_delete:
       
            // Each selected transfer is cancelled first, then its provider row is deleted by _id.
            // This keeps a record from being removed while its transfer is still requested.
            ArrayList<FileRecord> mSelectListArray = mAdapter.getSelectList();

            for (FileRecord mFileRecord : mSelectListArray) {
                cancelLoadingFile(mFileRecord);
                mContext.getContentResolver().delete(FileRecord.CONTENT_URI,
                        "_id=?", new String[] {
                            String.valueOf(mFileRecord.mId)
                        });

            }

            // Returns to normal mode before finishing, so onDestroyActionMode skips its own reset.
            mAdapter.setSelectModeType(ModeType.MODE_NORMAL);
            mListView.setSwipeMode(3);
            mFileListToolbarView.setVisibility(View.GONE);
            mActionMode.finish();

            break;
            
        case R.id.Success_button:    

        // Acts only when the tab actually changes. Restyling also exits multi-select, and the
        // loader restarts with the new mode. The toolbar is then recomputed from the adapter's
        // selection.
        if ( mFileUpdateMode != MODE_FILE_UPDATE_SUCCESS ) {
            mFileUpdateMode = MODE_FILE_UPDATE_SUCCESS;

            onChangeFileUpdateMode(mFileUpdateMode);

            getLoaderManager().restartLoader(CURSOR_LOADER_ID, null, this);

            upDateToolBar(mAdapter.getSelectList());

        }
        break;

        case R.id.Fail_button:
        // Same sequence as the success tab, for failed records.
        if ( mFileUpdateMode != MODE_FILE_UPDATE_FAIL ) {
            mFileUpdateMode = MODE_FILE_UPDATE_FAIL;
    
            onChangeFileUpdateMode(mFileUpdateMode);
    
            getLoaderManager().restartLoader(CURSOR_LOADER_ID, null, this);
            upDateToolBar(mAdapter.getSelectList());

        }
        break;

        default:
            break;
        }

    }

    @Override
    public void onCheckBoxChangeRequest() {
        // Called by the adapter when a checkbox changes, so the toolbar tracks the current
        // selection count.
        upDateToolBar(mAdapter.getSelectList());
        
    }

    @Override
    public void onPPPOEStatusGetted(CloudDeviceRequestResult result, String connection) {
    }
}
