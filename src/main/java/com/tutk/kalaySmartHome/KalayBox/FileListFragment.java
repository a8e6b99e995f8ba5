/*
 * Shows the folder contents of one remote disk in a swipeable list and turns taps, long presses,
 * menu items and toolbar buttons into requests on the host callback, such as list, download,
 * delete, rename, move, copy and upload. The current folder is kept as a breadcrumb list of names
 * that backs the action-bar spinner; every request path is rebuilt from that list and the disk
 * name. Results come back through the onFile… callbacks, which refill the adapter, evict cached
 * images, show error toasts or post a notification. A tap on a folder pushes its name before the
 * listing is requested, and a failed listing pops it again. Two flags keep the breadcrumb and skip
 * the automatic listing while a move or copy picker is open.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tutk.Logger.Glog;
import com.tutk.common.FileInfo;
import com.tutk.common.FileOperations;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.utility.UiUtilities;
import com.tutk.common.utility.Utils;
import com.tutk.kalaySmartHome.KalayBox.FileListAdapter.ModeType;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class FileListFragment extends  P2PCloudMainBaseFragment implements
		View.OnClickListener,
		TextWatcher,
		FileListAdapter.Callback,
		OnRefreshListener
{
	/**
	 * Log tag for the Glog calls in this fragment.
	 */
	private final String TAG = FileListFragment.class.getSimpleName();
	
	private static final int ENABLED_FILE_CONTROL_FUNCTION = 1;
	private static final int MAX_FILE_CONTROL_FUNCTION = 4;
	/**
	 * Back-stack tag given to the device list fragment when switchToHomeUI replaces this fragment.
	 */
	private static final String FRAGMENT_TAG_DEVICE_LIST = "com.tutk.p2pcloud.ui.DeviceListFragment";
	static DisplayImageOptions options = null;
	/**
	 * Both move and copy notifications are posted under this one ID, so a later notification
	 * replaces an earlier one that is still showing.
	 */
	private int mNotificationID = 999;
	/**
	 * Values passed to ShowNotification to choose between the move and the copy message.
	 */
	protected static final int TYPE_MOVE = 0;
	protected static final int TYPE_COPY = 1;
	/**
	 * Menu IDs copied into constants so the switch in onOptionsItemSelected and the overflow
	 * submenu built in onCreateOptionsMenu use the same values.
	 */
	private static final int upload = R.id.action_upload;
	private static final int create_new_folder = R.id.action_create_new_folder;
	private static final int sort_by_name = R.id.action_sort_by_name;
	private static final int sort_by_time = R.id.action_sort_by_time;
	private static final int select_item = R.id.action_select_item;
	private ActionMode mActionMode;
	private ActionBar mActionBar;
	/**
	 * Breadcrumb of the current location. Index 0 holds the disk nickname from the arguments, and
	 * each later entry is a folder name. It is also the data of the spinner adapter, so each
	 * change to it is followed by notifyDataSetChanged.
	 */
	private List<String> mDirectoriesList;
	/**
	 * Disk name from the arguments, passed with mDirectoriesList to Utils to build every request
	 * path.
	 */
	private String mDiskName;
	FileListAdapter mAdapter;
	SwipeListView mListView;
	EditText mSearchInput;
	View mSearchClear;
	ImageButton mDeleteBtn;
	ImageButton mEditNameBtn;
	ImageButton mFavoriteBtn;
	ImageButton mDownloadBtn;
	ImageButton mShareBtn;
	ImageButton mMoveBtn;
	ImageButton mPastBtn;
	View mFileListToolbarView;
	View mDeleteView;
	View mEditNameView;
	View mFavoriteView;
	View mDownloadView;
	View mShareView;
	View mMoveView;
	View mPastView;
	private PullToRefreshLayout mPullToRefreshLayout;
	private ArrayAdapter<String> spinnerArrayAdapter;
	/**
	 * Its handleMessage switch has no cases, so any message sent to it has no effect.
	 */
	CloudDeviceHandler  mHandler = new CloudDeviceHandler();
	/**
	 * Set to true when a move or copy starts, so that onCreateView does not push the disk nickname
	 * a second time when the view is rebuilt.
	 */
	private boolean mRemainList = false;
	/**
	 * Stays true from the start of a move or copy until onCancelMoveOrCopy or a move or copy
	 * success callback clears it.
	 */
	private boolean mBecauseCopyMoveRemainList = false;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The breadcrumb list is created here, before any view exists, so it outlives view
		// rebuilds while the fragment instance is kept.
		super.onCreate(savedInstanceState);
		mDirectoriesList = new ArrayList<String>();
		mActionBar = getActivity().getActionBar();
		// The action bar is switched to list navigation, with the spinner showing the breadcrumb;
		// selecting an entry is handled by DropDownListenser.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setIcon(R.drawable.back_left);
		spinnerArrayAdapter = new ArrayAdapter<String>( getActivity(), R.layout.spinner, mDirectoriesList);
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mActionBar.setListNavigationCallbacks(spinnerArrayAdapter, new DropDownListenser());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mView = inflater.inflate(R.layout.fragment_file_list, container, false);

		// The root entry is pushed only on a fresh view; when a move or copy is pending the
		// existing breadcrumb is reused as is.
		if (!mRemainList)
		{
			mDirectoriesList.add(getArguments().getString("P2PCloudMainActivity.Disk_NickName"));
			mDiskName = getArguments().getString("P2PCloudMainActivity.Disk_Name");
			mRemainList = false;
		}

		mFileListToolbarView = (View) UiUtilities.getView(mView, R.id.file_list_toolbar);
		
		mDeleteBtn = (ImageButton) UiUtilities.getView(mView, R.id.button_delete);
		mDeleteBtn.setOnClickListener(this);
		mEditNameBtn = (ImageButton) UiUtilities.getView(mView, R.id.button_edit_name);
		mEditNameBtn.setOnClickListener(this);
		mFavoriteBtn = (ImageButton) UiUtilities.getView(mView, R.id.button_favorite);
		mFavoriteBtn.setOnClickListener(this);
		mDownloadBtn = (ImageButton) UiUtilities.getView(mView, R.id.button_download);
		mDownloadBtn.setOnClickListener(this);
		mShareBtn = (ImageButton) UiUtilities.getView(mView, R.id.button_share);
		mShareBtn.setOnClickListener(this);
		mMoveBtn = (ImageButton) UiUtilities.getView(mView, R.id.button_move);
		mMoveBtn.setOnClickListener(this);
		mPastBtn = (ImageButton) UiUtilities.getView(mView, R.id.button_past);
		mPastBtn.setOnClickListener(this);
		
		// The list, search field and toolbar views have to be bound here, before onActivityCreated
		// sets up the adapter and listeners on them.
		mListView = (SwipeListView) UiUtilities.getView(mView, R.id.list);
		mSearchInput = (EditText) UiUtilities.getView(mView, R.id.search_input);
		mSearchInput.addTextChangedListener(this);
		mSearchClear = (View) UiUtilities.getView(mView, R.id.search_clear);
		mSearchClear.setOnClickListener(this);
		
		mDeleteView = (View) UiUtilities.getView(mView, R.id.layout_delete);
		mEditNameView = (View) UiUtilities.getView(mView, R.id.layout_edit_name);
		mFavoriteView = (View) UiUtilities.getView(mView, R.id.layout_favorite);
		mDownloadView = (View) UiUtilities.getView(mView, R.id.layout_download);
		mShareView = (View) UiUtilities.getView(mView, R.id.layout_share);
		mMoveView = (View) UiUtilities.getView(mView, R.id.layout_move);
		mPastView = (View) UiUtilities.getView(mView, R.id.layout_past);

		// Reset for each new view, so sort toggling touches the submenu only after
		// onCreateOptionsMenu has built it again.
		bar_subMenu = false ;
		setHasOptionsMenu(true);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		ViewGroup viewGroup = (ViewGroup) view;
		// The pull-to-refresh layout is wrapped around the existing view group, and only the list
		// and the empty view start a pull; half the layout's height is used as the scroll
		// distance.
		mPullToRefreshLayout = new PullToRefreshLayout(viewGroup.getContext());
		ActionBarPullToRefresh.from(getActivity()).options(Options.create().scrollDistance(.5f).build())
				.insertLayoutInto(viewGroup).theseChildrenArePullable(R.id.list, android.R.id.empty)
				.listener(this).setup(mPullToRefreshLayout);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The adapter is created here and not in onCreateView, because it needs the context and
		// the callback from the base class.
		mAdapter = new FileListAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setSwipeOpenOnLongPress(true);
		mListView.setRadio_open(true);
		mListView.setSwipeMode(3);
		mListView.setSwipeListViewListener(new SwipeListViewListener());
		// Swiped rows stop one quarter of the screen width from the left; on a 1080-pixel-wide
		// device the offset is 270.
		mListView.setOffsetLeft(Utils.getDeviceWidth(mContext) * 1 / 4);
		// Image loading pauses while the list is flung but not while it is scrolled slowly.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		mAdapter.setCallback(this);
		// The arguments are read on the assumption that the host set them up; swipe mode 3 is the
		// normal mode and is restored after multi-select ends.
		mCallback.showHomeAsUp(true);
		// This is skipped while a move or copy is pending, so returning from the picker does not
		// trigger a listing. onCancelMoveOrCopy and the move or copy success handlers clear the flag.
		if (!mBecauseCopyMoveRemainList)
			mCallback.onRequestListFile(Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName));
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onResume()
	{
		// Navigation mode and title are set again before each resume, so the breadcrumb spinner is
		// shown again when the fragment comes back to the foreground.
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onDestroyView()
	{
		// Cleared so that a transfer that finishes after the view is gone does not open a file.
		mPlayText = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// The callback is dropped after super.onDestroy so the adapter no longer calls back into
		// this fragment.
		mAdapter.setCallback(null);
	}

	/**
	 * Requests the current folder again. When the request returns false, the negated result is
	 * passed to the base-class setter; onRefreshUIAfterServiceConnected re-requests the same path.
	 */
	public void onReflashListFile()
	{
		if (mCallback != null)
		{
			boolean result = mCallback.onRequestListFile(Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName));
			setRefreshUIAfterServiceConnected(!result);
		}
	}

	/*
	 * The toolbar menu
	 */
	private SubMenu subMenu;
	private boolean bar_subMenu ;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.file_list, menu);
		// On API 11 and later with a hardware menu key, or on any level below 11, the inflated
		// menu is replaced by one overflow submenu holding the five actions, and bar_subMenu
		// records that the sort items live in that submenu.
		if ((Build.VERSION.SDK_INT > 10 && ViewConfiguration.get(getActivity()).hasPermanentMenuKey()) || (Build.VERSION.SDK_INT < 11) )
		{
			menu.clear();
			subMenu = menu.addSubMenu("");
			subMenu.add(0, create_new_folder, 1, getText(R.string.action_create_new_folder).toString());
			subMenu.add(0, sort_by_name, 2, getText(R.string.action_sort_by_name).toString());
			// Both sort items share order 2; only one of them is visible at a time.
			subMenu.add(0, sort_by_time, 2, getText(R.string.action_sort_by_time).toString());
			subMenu.add(0, select_item, 4, getText(R.string.action_select_item).toString());
			subMenu.add(0, upload, 5, getText(R.string.action_upload).toString());
			MenuItem imo = subMenu.getItem();
			imo.setIcon(R.drawable.ic_action_overflow);
			imo.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			bar_subMenu = true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every handled item returns true; unknown IDs go to the superclass.
		boolean isItemSelected = true;
		switch (item.getItemId())
		{
		case android.R.id.home:
			getActivity().onBackPressed();
			break;
		case create_new_folder:
			// Passes the current listing as well, which lets the new-folder screen check the name
			// against existing entries.
			mCallback.showNewFolderUI(Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName), mAdapter.getFileList());
			break;
		case sort_by_name:
			Toast.makeText(getActivity(), R.string.action_sort_by_name, Toast.LENGTH_SHORT).show();
			mAdapter.setOrderModeType(ModeType.ORDER_BY_NAME);
			// In submenu mode the visible sort item is switched by hand here; otherwise
			// onPrepareOptionsMenu does it from the adapter's order mode.
			if (bar_subMenu)
			{
				subMenu.findItem(sort_by_time).setVisible(true);
				subMenu.findItem(sort_by_name).setVisible(false);
			}
			break;
		case sort_by_time:
			Toast.makeText(getActivity(), R.string.action_sort_by_time, Toast.LENGTH_SHORT).show();
			mAdapter.setOrderModeType(ModeType.ORDER_BY_TIME);
			if (bar_subMenu)
			{
				subMenu.findItem(sort_by_time).setVisible(false);
				subMenu.findItem(sort_by_name).setVisible(true);
			}
			break;
		case select_item:
			// Swipes are turned off while items are selected so a swipe does not fight the check
			// boxes.
			mListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
			mAdapter.setSelectModeType(ModeType.MODE_MULTI_SELECT);
			mActionMode = getActivity().startActionMode(new ActionBarCallBack());
			break;
		case upload:
			mCallback.showUpLoadUI(Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName), mAdapter.getFileList());
			break;
		default:
			isItemSelected = super.onOptionsItemSelected(item);
			break;
		}
		return isItemSelected;
	}

	/*
	 * The toolbar menu button status adjust
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		if (mAdapter != null)
		{
			// Only the sort item for the other order is shown, for example ordering by name shows
			// only "sort by time".
			switch (mAdapter.getOrderModeType())
			{
			case ORDER_BY_NAME:
				menu.findItem(sort_by_time).setVisible(true);
				menu.findItem(sort_by_name).setVisible(false);
				break;
			case ORDER_BY_TIME:
				menu.findItem(sort_by_time).setVisible(false);
				menu.findItem(sort_by_name).setVisible(true);
				break;
			}
		}
	}

	@Override
	public boolean onBackPressed()
	{
		// Back is consumed in this order: clear a non-empty search, then leave multi-select, then
		// go up one folder. It returns false only at the disk root.
		boolean isBackProcessed = true;
		if (!TextUtils.isEmpty(mSearchInput.getText().toString()))
		{
			clearSearchView();
		} else if (mAdapter.getSelectModeType() == ModeType.MODE_MULTI_SELECT)
		{
			mAdapter.setSelectModeType(ModeType.MODE_NORMAL);
			mListView.setSwipeMode(3);
			mFileListToolbarView.setVisibility(View.GONE);
		} else
		{
			isBackProcessed = backToPreviousFolder();
		}
		return isBackProcessed;
	}

	/**
	 * Pops the last folder and lists its parent. For ["Disk","a","b"] it removes "b", selects
	 * spinner entry 1 and requests the path built from ["Disk","a"]. With only the root entry left
	 * it does nothing and returns false.
	 */
	private boolean backToPreviousFolder()
	{
		boolean isBackProcessed = true;
		if (mDirectoriesList.size() > 1)
		{
			mDirectoriesList.remove(mDirectoriesList.size() - 1);
			spinnerArrayAdapter.notifyDataSetChanged();
			mActionBar.setSelectedNavigationItem(mDirectoriesList.size() - 1);
			mCallback.onRequestListFile(Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName));
		} else
		{
			isBackProcessed = false;
		}
		return isBackProcessed;
	}

	@Override
	public void onFolderCreated(CloudDeviceRequestResult result, FileOperations fops)
	{
		// A result code of 1 is treated as success throughout this fragment; any other code is
		// mapped to a message by DeviceStatusCode, with the generic error text plus the raw code
		// as the fallback.
		if (result.mResultCode == 1)
			mCallback.onRequestListFile(Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName));
		else
		{
			String Massage = DeviceStatusCode.resultErrorCord(getActivity(), result.mResultCode);
			if (Massage == null)
				Toast.makeText(mContext, mContext.getResources().getString(R.string.api_error_code) + result.mResultCode,
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(mContext, Massage, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * True while a tapped file is being downloaded to be opened; onFileTransferred opens it only
	 * while this is set.
	 */
	private boolean mPlayText = false;
	@Override
	public void onFileListed(CloudDeviceRequestResult result, FileOperations fops, List<FileInfo> fileList)
	{
		mPlayText = false;
		Glog.D(TAG, "@onFileListed");
		mCallback.onLoadingFinish();
		// Any swiped-open row is closed first, because the row positions change when the adapter
		// gets the new list.
		mListView.closeOpenedItemsNotAnimate();
		if (result.mResultCode == 1)
		{
			String HttpAddress = mCallback.getHttpdAddress();
			for (FileInfo mFileInfo : fileList)
				mFileInfo.mFileURL = Utils.encodeUrl(HttpAddress + fops.mPath + mFileInfo.mFileName);
			mAdapter.setFileList(fileList);
			// The adapter's select list is applied to the toolbar again, which keeps the toolbar
			// in step with the new listing while multi-select is active.
			if (mAdapter.getSelectModeType() == ModeType.MODE_MULTI_SELECT)
				upDateToolBar(mAdapter.getSelectList());
		} else
		{
			String Massage = DeviceStatusCode.resultErrorCord(getActivity(), result.mResultCode);
			if (Massage == null)
				Toast.makeText(mContext, mContext.getResources().getString(R.string.api_error_code) + result.mResultCode,Toast.LENGTH_SHORT).show();
			else
			{
				Toast.makeText(mContext, Massage, Toast.LENGTH_SHORT).show();
				// Only a failure with a known message leaves for the device list; an unknown code
				// just toasts and stays.
				switchToHomeUI();
			}
			// The folder name pushed before the request is popped again, so the breadcrumb goes
			// back to the last folder that listed successfully. If the root listing fails, the
			// list becomes empty, which onCheckFinishFragment checks for.
			if (mDirectoriesList.size() > 0)
				mDirectoriesList.remove(mDirectoriesList.size() - 1);
		}
		spinnerArrayAdapter.notifyDataSetChanged();
	}

	private void switchToHomeUI()
	{
		// The back stack is emptied before the replace, so back from the device list does not
		// return to this fragment.
		clearFragmentBackStack();
		
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager
				.beginTransaction()
				.replace(R.id.container, new DeviceListFragment(),
						FRAGMENT_TAG_DEVICE_LIST).commit();
	}
	
	protected void clearFragmentBackStack()
	{
		// With Clean true the name is ignored and the whole stack is popped.
		clearFragmentBackStack("", true);
	}
	
	/**
	 * With Clean true, every back stack entry is popped. Otherwise the entry added under name
	 * (addToBackStack(tag)) and every entry above it are popped. Exceptions are swallowed.
	 */
	protected void clearFragmentBackStack(String name, boolean Clean)
	{
		FragmentManager fm = getFragmentManager();
		if (Clean)
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		else
		{
			try
			{
				fm.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} catch (Exception e)
			{
			}
		}
	}

	@Override
	public void onDownloadRequest(FileInfo fileInfo)
	{
		// A plain download must not open the file when it finishes, so the open-after-download
		// flag is cleared.
		mPlayText = false;
		mListView.closeOpenedItemsNotAnimate();
		// The fourth argument is the item index within a batch; a single download always uses 0.
		mCallback.onRequestDownloadFile(Utils.getFilePathFromDirectoryListWithAppendedPath(mDirectoriesList, fileInfo.mFileName, mDiskName), fileInfo, true, 0);
	}

	@Override
	public void onDeleteRequest(FileInfo fileInfo)
	{
		mListView.closeOpenedItemsNotAnimate();
		// The single item is wrapped in a list so the delete dialog receives the same shape as
		// from the multi-select toolbar.
		List<FileInfo> mfileInfoList = new ArrayList<FileInfo>();
		mfileInfoList.add(fileInfo);
		mCallback.showDeleteDialog(Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName), mfileInfoList);
	}

	@Override
	protected void onRefreshUIAfterServiceConnected()
	{
		if (mCallback != null)
		{
			mCallback.onRequestListFile(Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName));
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_delete:
			// Each toolbar action passes the selection and then calls resetToolBar, which ends
			// multi-select and the action mode.
			mCallback.showDeleteDialog(Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName), mAdapter.getSelectList());
			resetToolBar();
			break;
		case R.id.button_edit_name:
			// Rename acts only on the first selected item; the toolbar shows the rename button
			// only when exactly one item is selected.
			if (mAdapter.getSelectList().size() > 0)
			{
				mCallback.showEditNameDoalog(Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName),
						mAdapter.getSelectList().get(0), mAdapter.getFileList());
				resetToolBar();
			}
			break;
		case R.id.button_favorite:
			resetToolBar();
			break;
		case R.id.button_download:
			List<FileInfo> fileList = mAdapter.getSelectList();
			// The size check guards the do-while, which would otherwise call get(0) on an empty
			// list. With three items selected, downloads are requested with indices 0, 1 and 2.
			if(fileList.size() > 0)
			{
				FileInfo fileInfo;
				int index = 0;
				do{
					fileInfo = fileList.get(index);
					mCallback.onRequestDownloadFile(Utils.getFilePathFromDirectoryListWithAppendedPath(mDirectoriesList, fileInfo.mFileName, mDiskName), fileInfo, true, index);
					index++;
				}while(fileList.size() > index);
				resetToolBar();
			}
			break;
		case R.id.button_share:
			resetToolBar();
			break;
		case R.id.button_move:
			// Both flags are set before the picker is shown, so the breadcrumb survives the view
			// rebuild and the automatic listing is skipped on return.
			mRemainList = true;
			mBecauseCopyMoveRemainList = true;
			mCallback.showMoveFileList(mDiskName, Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName), mAdapter.getSelectList());
			resetToolBar();
			break;
		case R.id.button_past:
			mRemainList = true;
			mBecauseCopyMoveRemainList = true;
			mCallback.showCopyFileList(mDiskName, Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName), mAdapter.getSelectList());
			resetToolBar();
			break;
		case R.id.search_clear:
			clearSearchView();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Lets the host set the keep-breadcrumb flag used by onCreateView.
	 */
	public void setRemainList(boolean RemainList)
	{
		mRemainList = RemainList;
	}

	@Override
	public void onCheckBoxChangeRequest()
	{
		upDateToolBar(mAdapter.getSelectList());
	}
	
	/**
	 * Starts from the default button set and hides buttons by the selection. Zero items hide the
	 * toolbar. One folder leaves delete, rename and move. One file leaves delete, rename,
	 * download, move and paste. Several items with any folder leave delete and move; several files
	 * leave delete, download, move and paste.
	 */
	private void upDateToolBar(List<FileInfo> mFileInfoList)
	{
		reSetToolBar();
		if (mFileInfoList.size() == 0)
			mFileListToolbarView.setVisibility(View.GONE);
		else
			mFileListToolbarView.setVisibility(View.VISIBLE);

		if (mFileInfoList.size() == 1)
		{
			if (mFileInfoList.get(0).mIsDirectory)
			{
				mFavoriteView.setVisibility(View.GONE);
				mDownloadView.setVisibility(View.GONE);
				mShareView.setVisibility(View.GONE);
				mPastView.setVisibility(View.GONE);
			}
		} else
		{
			boolean mIsDirectory = false;
			for (FileInfo mFileInfo : mFileInfoList)
			{
				if (mFileInfo.mIsDirectory)
					mIsDirectory = true;
			}
			if (mIsDirectory)
			{
				mEditNameView.setVisibility(View.GONE);
				mFavoriteView.setVisibility(View.GONE);
				mDownloadView.setVisibility(View.GONE);
				mShareView.setVisibility(View.GONE);
				mPastView.setVisibility(View.GONE);
			} else
			{
				mEditNameView.setVisibility(View.GONE);
				mFavoriteView.setVisibility(View.GONE);
				mShareView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Default button set: favorite and share are always hidden, all other buttons are shown.
	 */
	private void reSetToolBar()
	{
		mDeleteView.setVisibility(View.VISIBLE);
		mEditNameView.setVisibility(View.VISIBLE);
		mFavoriteView.setVisibility(View.GONE);
		mDownloadView.setVisibility(View.VISIBLE);
		mShareView.setVisibility(View.GONE);
		mMoveView.setVisibility(View.VISIBLE);
		mPastView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFileDeleted(CloudDeviceRequestResult result, FileOperations fops)
	{
		// On success the folder is listed again, and both the source and destination URLs are
		// evicted from the image caches so that stale thumbnails are not shown.
		if (result.mResultCode == 1)
		{
			mCallback.onRequestListFile(Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName));
			clearCache(mCallback.getHttpdAddress() + fops.mSource);
			clearCache(mCallback.getHttpdAddress() + fops.mDestination);
		} else
		{
			mCallback.onLoadingFinish();
			String Massage = DeviceStatusCode.resultErrorCord(getActivity(), result.mResultCode);
			if (Massage == null)
				Toast.makeText(mContext, mContext.getResources().getString(R.string.api_error_code) + result.mResultCode,Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(mContext, Massage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFileMoved(CloudDeviceRequestResult result, FileOperations fops,int progress)
	{
		// A move result only evicts cached images; the list is refreshed later, from
		// onFileCheckMovedSuccess.
		if (result.mResultCode == 1)
		{
			clearCache(mCallback.getHttpdAddress() + fops.mDestination);
			clearCache(mCallback.getHttpdAddress() + fops.mSource);
		} else
		{
			mCallback.onLoadingFinish();
			String Massage = DeviceStatusCode.resultErrorCord(getActivity(), result.mResultCode);
			if (Massage == null)
				Toast.makeText(mContext, mContext.getResources().getString(R.string.api_error_code) + result.mResultCode,Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(mContext, Massage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFileCopied(CloudDeviceRequestResult result, FileOperations fops,int progress)
	{
		// As with move, a copy result only evicts cached images; the list is refreshed from
		// onFileCheckCopiedSuccess.
		if (result.mResultCode == 1)
		{
			clearCache(mCallback.getHttpdAddress()+fops.mDestination);
			clearCache(mCallback.getHttpdAddress() + fops.mSource);
		} else
		{
			mCallback.onLoadingFinish();
			String Massage = DeviceStatusCode.resultErrorCord(getActivity(), result.mResultCode);
			if (Massage == null)
				Toast.makeText(mContext, mContext.getResources().getString(R.string.api_error_code) + result.mResultCode,Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(mContext, Massage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onMoveRequest(FileInfo fileInfo)
	{
		// Same flag handling as the toolbar move button, but the loading indicator is stopped
		// first, and multi-select is not reset because the request comes from a single swiped row.
		mRemainList = true;
		mBecauseCopyMoveRemainList = true;
		List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
		fileInfoList.add(fileInfo);
		mCallback.onLoadingFinish();
		mCallback.showMoveFileList(mDiskName, Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName), fileInfoList);
	}

	/**
	 * Jumping to an earlier breadcrumb drops every deeper entry. With four entries and position 1
	 * selected, indices 3 and 2 are removed, leaving two, and that path is listed. Choosing the
	 * last entry does nothing.
	 */
	class DropDownListenser implements ActionBar.OnNavigationListener
	{
		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId)
		{
			if ((mDirectoriesList.size() - 1) != itemPosition)
			{
				for (int index = mDirectoriesList.size()-1; index > itemPosition; index--)
					mDirectoriesList.remove(index);
				spinnerArrayAdapter.notifyDataSetChanged();
				mCallback.onRequestListFile(Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName));
			}
			return true;
		}
	}

	@Override
	public void onFileReNamed(CloudDeviceRequestResult result, FileOperations fops)
	{
		if (result.mResultCode == 1)
		{
			// Renames relist the folder and evict both the old and the new URL from the image
			// caches.
			mCallback.onRequestListFile(Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName));
			clearCache(mCallback.getHttpdAddress() + fops.mSource);
			clearCache(mCallback.getHttpdAddress() + fops.mDestination);
		} else
		{
			mCallback.onLoadingFinish();
			String Massage = DeviceStatusCode.resultErrorCord(getActivity(), result.mResultCode);
			if (Massage == null)
				Toast.makeText(mContext, mContext.getResources().getString(R.string.api_error_code) + result.mResultCode,Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(mContext, Massage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFileTransferred(CloudDeviceRequestResult result,P2PCloudContent.FileRecord fileRecord)
	{
		
		if (result.mResultCode == 1)
		{
			// A status 2 record of type 1 evicts that remote path from the caches and relists the
			// current folder; the directory of the record's path is computed only for the log
			// line.
			if (fileRecord.mStatus == 2 &&
				fileRecord.mType == 1L)
			{
				clearCache(mCallback.getHttpdAddress() + fileRecord.mRemotePath);
				String currentPath = getCurrentPath();
				String fileRecordPath = Utils.getFileDirectoryFromPath(fileRecord.mRemotePath);
				
				Glog.D(TAG, "File uploaded and request refresh list, currentPath=" + currentPath + ", fileRecordPath=" + fileRecordPath);
				mCallback.onRequestListFile(Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName));
			}		
			
			// A status 2 record of type 0 is opened only if it came from a tap in
			// onClickFrontView; its database row is then deleted and the flag cleared, so a second
			// callback for the same file does not open it again.
			if (fileRecord.mStatus == 2 &&
				fileRecord.mType == 0L &&
				mPlayText == true)
			{
				File mFile = new File(fileRecord.mLocalPath);
				int fileType = FileInfo.fileTypeCheck(mFile.getName());
				mCallback.showOpenFileUI(fileType, Uri.fromFile(mFile));
				mCallback.onLoadingFinish();
				mContext.getContentResolver().delete(
						P2PCloudContent.FileRecord.CONTENT_URI, "_id=?",
			new String[] { String.valueOf(fileRecord.mId) });
				mPlayText = false ;
			}
			// A status 4 record of type 0 with a pending open just stops the loading indicator and
			// drops the pending open.
			if (fileRecord.mStatus == 4 &&
				fileRecord.mType == 0L &&
				mPlayText == true)
			{
				mCallback.onLoadingFinish();
				mPlayText = false ;
			}
		}

	}

	public String getCurrentPath()
	{
		String result = Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName);
		return result;
	}

	@Override
	public void onRefreshStarted(View view)
	{
		// The pull indicator is dismissed at once; the relist request then runs under the
		// callback's own loading UI.
		mPullToRefreshLayout.setRefreshComplete();
		if (mCallback != null)
		{
			mCallback.onRequestListFile(Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName));
		}
	}

	class ActionBarCallBack implements ActionMode.Callback
	{
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			switch (item.getItemId())
			{
			case R.id.action_all_select:
				mAdapter.setAllSelect();
				break;
			}
			// Returning false leaves the action mode open after select-all.
			return false;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			// Search is disabled while the action mode is shown, because filtering would change
			// which rows the selection refers to.
			setSearchViewEnabled(false);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			// Normal mode is restored only if multi-select is still on; when resetToolBar has
			// finished the mode, it has already done so and only search is re-enabled here.
			if (mAdapter.getSelectModeType() == ModeType.MODE_MULTI_SELECT)
			{
				mAdapter.setSelectModeType(ModeType.MODE_NORMAL);
				mListView.setSwipeMode(3);
				mFileListToolbarView.setVisibility(View.GONE);
			}
			setSearchViewEnabled(true);
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			return false;
		}
	}
	
	/**
	 * Leaves multi-select: normal mode, swipe mode 3, toolbar hidden. Finishing the action mode
	 * then runs onDestroyActionMode, which re-enables search.
	 */
	private void resetToolBar()
	{
		mAdapter.setSelectModeType(ModeType.MODE_NORMAL);
		mListView.setSwipeMode(3);
		mFileListToolbarView.setVisibility(View.GONE);
		if(mActionMode != null)
			mActionMode.finish();
	}

	private void clearSearchView()
	{
		// Setting the text fires onTextChanged, which filters the adapter again before the
		// keyboard is hidden.
		mSearchInput.setText("");
		mSearchInput.clearFocus();
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
	}
	
	private void setSearchViewEnabled(boolean enabled)
	{
		mSearchInput.setEnabled(enabled);
		mSearchClear.setEnabled(enabled);
	}
	
	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// The adapter is filtered on every keystroke with the full current text.
		mAdapter.filterByName(s.toString());
	}

	@Override
	public void onEditNameRequest(FileInfo fileInfo)
	{
		mCallback.showEditNameDoalog(Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName), fileInfo, mAdapter.getFileList());
		// Calls resetToolBar as well, so a rename started from a swiped row also leaves
		// multi-select if it was on.
		resetToolBar();
	}

	@Override
	public void onCopyRequest(FileInfo fileInfo)
	{
		mRemainList = true;
		mBecauseCopyMoveRemainList = true;
		ArrayList<FileInfo> mFileInfoArray = new ArrayList<FileInfo>();
		mFileInfoArray.add(fileInfo);
		// Unlike onMoveRequest, this also calls resetToolBar after showing the picker.
		mCallback.showCopyFileList(mDiskName, Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName), mFileInfoArray);
		resetToolBar();
	}
	
	public void onCheckFinishFragment()
	{
		// Closes this fragment once the breadcrumb is empty, which happens after the root listing
		// fails.
		if(mDirectoriesList.size() == 0)
			getActivity().getFragmentManager().popBackStack();
	}
	
	public void clearCache(String url)
	{
		// The URL is removed from both the memory and the disk cache of the shared ImageLoader, so
		// the next display loads it again.
		MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
		DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiscCache());
	}

	@Override
	public void onPPPOEStatusGetted(CloudDeviceRequestResult result, String connection)
	{	
	}
	
	public void onCancelMoveOrCopy()
	{
		// Only the skip-listing flag is cleared; mRemainList stays true, so the breadcrumb is
		// still kept on the next view rebuild.
		mBecauseCopyMoveRemainList = false;
	}

	class CloudDeviceHandler extends Handler 
	{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
			}
        }
    };

	@Override
	public void onFileCheckCopiedSuccess(CloudDeviceRequestResult result)
	{
		// The flag is cleared before the relist, so later onActivityCreated calls list the folder
		// as usual.
		mBecauseCopyMoveRemainList = false;
		ShowNotification(TYPE_COPY);
		mCallback.onRequestListFile(Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName));
	}

	@Override
	public void onFileCheckMovedSuccess(CloudDeviceRequestResult result)
	{
		mBecauseCopyMoveRemainList = false;
		ShowNotification(TYPE_MOVE);	
		mCallback.onRequestListFile(Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName));
	}

	@Override
	public void onFileCheckCopiedTimeout(CloudDeviceRequestResult result)
	{
		/*Timeout*/
		mCallback.onLoadingFinish();
		// A timeout leaves the skip-listing flag set and delegates its handling to the host.
		mCallback.onRequestCheckTimeout();
	}

	@Override
	public void onFileCheckMovedTimeout(CloudDeviceRequestResult result)
	{
		/*Timeout*/
		mCallback.onLoadingFinish();
		mCallback.onRequestCheckTimeout();
	}
	
    private void ShowNotification(int mType)
    {	
    	// With no context, no notification is posted.
    	if(mContext != null)
		{
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
			mBuilder.setAutoCancel(true);
			mBuilder.setSmallIcon(R.drawable.ic_push)
					.setDefaults(Notification.DEFAULT_VIBRATE)
					.setWhen(System.currentTimeMillis());
			if(mType == TYPE_MOVE){
				mBuilder.setTicker(mContext.getString(R.string.check_move_succeeded))
						.setContentTitle(mContext.getString(R.string.check_move_succeeded))
						.setContentText(mContext.getString(R.string.check_move_succeeded));
			}else{
				mBuilder.setTicker(mContext.getString(R.string.check_copy_succeeded))
						.setContentTitle(mContext.getString(R.string.check_copy_succeeded))
						.setContentText(mContext.getString(R.string.check_copy_succeeded));
			}
			
			
			Notification notification = mBuilder.build();
			// Replaces every flag set by the builder, so the built notification carries only
			// auto-cancel.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
	
			NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(mNotificationID, notification);
		}
    }
	
	class SwipeListViewListener extends BaseSwipeListViewListener
	{
		@Override
		public void onClickFrontView(int position)
		{
			// Taps are ignored in multi-select, where check boxes handle selection. A tap on an
			// open row closes it instead of opening the item.
			if (mAdapter.getSelectModeType() != ModeType.MODE_MULTI_SELECT)
			{
				if (mListView.isOpen(position))
				{
					mListView.closeAnimate(position);
				} 
				else
				{
					FileInfo fileInfo = (FileInfo) mAdapter.getItem(position);
					// Rows with status 0 or without a name cannot be opened.
					if (fileInfo != null && fileInfo.mStatus != 0 && fileInfo.mFileName != null)
					{
						if (fileInfo.mIsDirectory)
						{
							// The folder name is pushed before the listing request; onFileListed
							// pops it again if that listing fails.
							mDirectoriesList.add(fileInfo.mFileName);
							spinnerArrayAdapter.notifyDataSetChanged();
							mActionBar.setSelectedNavigationItem(mDirectoriesList.size() - 1);
							clearSearchView();
							mCallback.onRequestListFile(Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName));
						} 
						else
						{
							mPlayText = false;
							switch (fileInfo.mFileType)
							{
							// These file types are downloaded first and opened when
							// onFileTransferred reports completion; mPlayText marks the download
							// as an open request.
							case 0:
							case 6:
							case 7:
							case 8:
							case 9:
								mPlayText = true ;
								mCallback.onRequestDownloadFile(Utils.getFilePathFromDirectoryListWithAppendedPath(
										mDirectoriesList, fileInfo.mFileName, mDiskName), fileInfo, false, 0);
								break;
							case 1:
							case 2:
								// These file types are opened directly from their folder path,
								// without a download here.
								mCallback.showOpenFileUI(fileInfo.mFileType, Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName), fileInfo);
								break;
							case 3:
								// The image player gets the tapped file's index within the
								// adapter's image-only list, together with the full listing and
								// the current sort order.
								ArrayList<FileInfo> mFileArray = mAdapter.getImageList();
								mCallback.showImagePlayer(mFileArray.indexOf(fileInfo),
														Utils.getFilePathFromDirectoryList(mDirectoriesList, mDiskName), mFileArray,
														mAdapter.getFileList(), mDiskName, mAdapter.getOrderModeType());
								break;
							default:
								break;
							}
						}
					}
				}
			}
		}

		@Override
		public void onLongPressFrontView(int position)
		{
			// A long press enters multi-select with the pressed row already checked, then shows
			// the toolbar for that one item.
			if (mAdapter.getSelectModeType() != ModeType.MODE_MULTI_SELECT)
			{
				mListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
				mAdapter.setSelectModeType(ModeType.MODE_MULTI_SELECT);
				mActionMode = getActivity().startActionMode(new ActionBarCallBack());
				mAdapter.changeCheckBoxStatus(position);
				onCheckBoxChangeRequest();
			}
		}
	}

}
