/*
 * Shows a swipeable gallery of images stored on a remote device, with a toolbar that appears on
 * tap and offers delete, rename, download, move and copy for the image on screen. onCreate reads
 * the image list, start index, folder path, device and disk name from the launching intent. The
 * inner pager adapter then loads each page's image through ImageLoader, which reports back to this
 * activity. File actions go out through the base class request methods. The device manager service
 * answers through callbacks that are registered in onServiceBinded and removed in onStop; a rename
 * triggers a relisting that rebuilds, sorts and re-addresses the list, while a successful delete,
 * move or copy closes the screen.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Logger.Glog;
import com.tutk.common.DiskInfo;
import com.tutk.common.FileInfo;
import com.tutk.common.FileOperations;
import com.tutk.common.NetworkInfo;
import com.tutk.common.WirelessNetworkInfo;
import com.tutk.common.WirelessSSIDInfo;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.utility.Utils;
import com.tutk.kalaySmartHome.KalayBox.imageload.cache.ImageLoader;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewerActivity extends ImageViewerBaseActivity implements
		ViewPager.OnPageChangeListener, ImageLoader.Callback, View.OnClickListener {
	/**
	 * Keys for the intent extras that onCreate reads; the device id extra is a row id resolved
	 * through P2PCloudContent.Device, and it defaults to 0 when absent.
	 */
	public static final String BUNDLE_KEY_IMAGE_DATA = "ImageViewerActivity.ImageData";
	public static final String BUNDLE_KEY_IMAGE_INDEX = "ImageViewerActivity.ImageIndex";
	public static final String BUNDLE_KEY_DEVICE_ID = "ImageViewerActivity.DeviceId";
	public static final String BUNDLE_KEY_DISK_NAME = "ImageViewerActivity.DiskName";
	public static final String BUNDLE_KEY_REMOTE_FILE_LIST = "ImageViewerActivity.Remote_File_List";
	public static final String BUNDLE_KEY_PATH = "ImageViewerActivity.path";
	public static final String BUNDLE_KEY_ORDERMODE = "ImageViewerActivity.OrderMode";

	/**
	 * Images shown by the pager, one page per entry; onFileListed replaces the whole list and then
	 * notifies the adapter.
	 */
	private List<FileInfo> mImageList = null;
	/**
	 * Listing of the current folder as passed by the caller, handed on to the rename dialog.
	 */
	private List<FileInfo> mRemoteFileList = new ArrayList<FileInfo>();
	/**
	 * Index of the page on screen: taken from the intent, updated in onPageSelected and used to
	 * read the title from mImageList, so it has to stay below the list size.
	 */
	private int clickindex = 0;
	private ViewPager Photo_viewpager;
	private Pager_View_adapter Pager_View_adapter;
	private ActionBar mActionBar;
	private static final String FRAGMENT_TAG_CREATE_DIALOG = "com.tutk.p2pcloud.ui.P2PCloudDialogFragment";
	private static final String FRAGMENT_TAG_MOVE_LIST= "com.tutk.p2pcloud.ui.FileMoveFragment";
	private static final String FRAGMENT_TAG_DEVICE_PROGRESSING = "FRAGMENT_TAG_DEVICE_CONNECTING";
	private ImageLoader mImageLoader;
	private P2PCloudDialogFragment mProgressDialogFragment;
	/**Path*/
	private String mPath = "";
	/**
	 * Disk name from the intent, passed to the move and copy picker and returned by
	 * getCurrentRemoteDiskName.
	 */
	private String mDiskName;
	/**
	 * Sort order that onFileListed applies when it rebuilds the list; onCreate replaces this
	 * default with the intent extra.
	 */
	private FileListAdapter.ModeType mOrderModeType = FileListAdapter.ModeType.ORDER_BY_TIME;
	/**
	 * True while the toolbar is hidden, matching the INVISIBLE state set in onCreate; each tap on
	 * an image flips both the toolbar and this flag.
	 */
	private boolean mHideToolBar = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageviewer);
		
		if (getIntent() != null) {
			// The start index defaults to 0 when the extra is missing, and it also picks the title
			// shown below.
			clickindex = getIntent().getIntExtra(BUNDLE_KEY_IMAGE_INDEX, 0);
			mImageList = getIntent().getParcelableArrayListExtra(
					BUNDLE_KEY_IMAGE_DATA);
			mPath = getIntent().getStringExtra(BUNDLE_KEY_PATH);
			mDevice = P2PCloudContent.Device.restoreDeviceWithId(this,getIntent().getLongExtra(BUNDLE_KEY_DEVICE_ID, 0));
			mDiskName = getIntent().getStringExtra(BUNDLE_KEY_DISK_NAME);
			mRemoteFileList = getIntent().getParcelableArrayListExtra(BUNDLE_KEY_REMOTE_FILE_LIST);
			mOrderModeType = (FileListAdapter.ModeType)getIntent().getSerializableExtra(BUNDLE_KEY_ORDERMODE);
		} else {
			clickindex = 0;
			mImageList = new ArrayList<FileInfo>();
		}
		
		// The toolbar starts hidden; the tap listener attached to every page in instantiateItem
		// shows it or hides it again.
		mToolbar = findViewById(R.id.file_list_toolbar);
		mToolbar.setVisibility(View.INVISIBLE);
		mDeleteBtn = (ImageButton) findViewById(R.id.button_delete);
		mDeleteBtn.setOnClickListener(this);
		mEditNameBtn = (ImageButton) findViewById(R.id.button_edit_name);
		mEditNameBtn.setOnClickListener(this);
		mFavoriteBtn = (ImageButton) findViewById(R.id.button_favorite);
		mFavoriteBtn.setOnClickListener(this);		
		mDownloadBtn = (ImageButton) findViewById(R.id.button_download);
		mDownloadBtn.setOnClickListener(this);
		mShareBtn = (ImageButton) findViewById(R.id.button_share);
		mShareBtn.setOnClickListener(this);
		mMoveBtn = (ImageButton) findViewById(R.id.button_move);
		mMoveBtn.setOnClickListener(this);
		mCopyBtn = (ImageButton) findViewById(R.id.button_past);
		mCopyBtn.setOnClickListener(this);
		
		// Delete, rename, download, move and paste containers are forced visible, while favourite
		// and share keep whatever visibility the layout gives them.
		mDeleteView = findViewById(R.id.layout_delete);
		mDeleteView.setVisibility(View.VISIBLE);
		mEditNameView = findViewById(R.id.layout_edit_name);
		mEditNameView.setVisibility(View.VISIBLE);
		mFavoriteView= findViewById(R.id.layout_favorite);
		mDownloadView = findViewById(R.id.layout_download);
		mDownloadView.setVisibility(View.VISIBLE);
		mShareView = findViewById(R.id.layout_share);
		mMoveView = findViewById(R.id.layout_move);
		mMoveView.setVisibility(View.VISIBLE);
		mPastView = findViewById(R.id.layout_past);
		mPastView.setVisibility(View.VISIBLE);
		
		// The activity is passed as both context and callback, so the loader's results arrive in
		// onLoadImageViewOk or onLoadImageViewError.
		mImageLoader = new ImageLoader(this, this);

		Photo_viewpager = (ViewPager) findViewById(R.id.photo_viewpager);
		Pager_View_adapter = new Pager_View_adapter(this);
		Photo_viewpager.setAdapter(Pager_View_adapter);
		Photo_viewpager.setOnPageChangeListener(this);
		// Called after the adapter is attached so the pager can open directly on the image the
		// user picked.
		Photo_viewpager.setCurrentItem(clickindex);

		ActionBar actionBar = getActionBar();
		mActionBar = actionBar;
		// The title is drawn through the custom view_titlebar layout, and its bar_text gets the
		// current file name, so mImageList must hold an entry at clickindex at this point.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_titlebar);
		TextView text = (TextView)findViewById(R.id.bar_text);  
        text.setText(mImageList.get(clickindex).mFileName);  
        text.setTextSize(18);  
	}

	/**
	 * Builds one inflated page per entry of the activity's mImageList, reading the list directly,
	 * so notifyDataSetChanged is needed whenever that list is replaced.
	 */
	public class Pager_View_adapter extends PagerAdapter {
		private Context mContext;

		public Pager_View_adapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Each page's bitmap is recycled as the page leaves the pager, which frees its memory
			// early; the drawable is then cleared so the view never draws the recycled bitmap.
			final View mView = (View) object;
			if(mView != null){
				final PhotoView mImageview = (PhotoView) Utils.get(mView, R.id.imageView);
				if(mImageview.getDrawable() != null && ((BitmapDrawable)mImageview.getDrawable()).getBitmap() != null){
					final Bitmap bitmap = ((BitmapDrawable)mImageview.getDrawable()).getBitmap();
					if(bitmap != null && !bitmap.isRecycled()){
						bitmap.recycle();
					}
				}
				mImageview.setImageDrawable(null);
				((ProgressBar) Utils.get(mView, R.id.loading_progress_bar)).setVisibility(View.GONE);
				((ViewPager) container).removeView(mView);
			} 
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Inflated without a parent, added to the pager below and returned as the key that
			// isViewFromObject compares against.
			final View view = LayoutInflater.from(mContext).inflate(R.layout.image_view_item, null);
			final PhotoView imageview = (PhotoView) Utils.get(view,R.id.imageView);
			imageview.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {				
				@Override
				public void onViewTap(View view, float x, float y) {
					// Tapping the image toggles the toolbar
					if(mHideToolBar == true){
						mToolbar.setVisibility(View.VISIBLE);
					} else {
						mToolbar.setVisibility(View.INVISIBLE);
					}
					mHideToolBar = !mHideToolBar;
				}				
			});
			imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// The file URL is encoded before loading; the loader later calls onLoadImageViewOk or
			// onLoadImageViewError, and both hide this page's progress bar.
			String urlEncoded = Utils.encodeUrl(mImageList.get(position).mFileURL.toString());
			mImageLoader.DisplayImage(urlEncoded, imageview, false, false);
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own root view, so an identity check is enough.
			return view == object;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps clickindex in step with swipes so the title follows the visible image.
		clickindex = arg0;
		onReSetActionBar();
	}

	@Override
	protected void onStop() {
		// Undoes the registration made in onServiceBinded, so service results stop reaching this
		// activity once it is stopped.
		removeDeviceManagerServiceCallback(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the loader's cache when the viewer is destroyed.
		mImageLoader.clearCache();
	}

	@Override
	public void onLoadImageViewOk(String URL, ImageView mImageView) {
		if (mImageView != null) {
			// The progress bar is looked up in the image view's parent, so image_view_item has to
			// keep both views under that same parent.
			onDismissProgressBar((View) (mImageView.getParent()));
		}
	}

	@Override
	public void onLoadImageViewError(String ErrorCode, ImageView mImageView) {
		if (mImageView != null) {
			try {
				// Shows the error drawable; any exception from setting it is swallowed so the
				// progress bar below still gets hidden.
				mImageView.setImageResource(R.drawable.mistake);
			} catch (Exception e) {
				e.getMessage();
			}
			onDismissProgressBar((View) (mImageView.getParent()));
		}
	}

	private void onDismissProgressBar(final View mView) {
		((ProgressBar) Utils.get(mView, R.id.loading_progress_bar)).setVisibility(View.GONE);
	}
	
	private View mToolbar;
	ImageButton mDeleteBtn;
	ImageButton mEditNameBtn;
	ImageButton mFavoriteBtn;
	ImageButton mDownloadBtn;
	ImageButton mShareBtn;
	ImageButton mMoveBtn;
	ImageButton mCopyBtn;
	
	View mDeleteView;
	View mEditNameView;
	View mFavoriteView;
	View mDownloadView;
	View mShareView;
	View mMoveView;
	View mPastView;

	@Override
	public void onClick(View v) {
		// Every action acts on the page the pager shows at click time, read through
		// getCurrentItem.
		switch (v.getId()) {
		case R.id.button_delete:
			onRequestDeleteFile(mPath, mImageList.get(Photo_viewpager.getCurrentItem()));
			break;
		case R.id.button_edit_name:
			showEditDoalog(mPath, mImageList.get(Photo_viewpager.getCurrentItem()), mRemoteFileList);
			break;
		case R.id.button_download:
			onRequestDownloadFile(mPath, mImageList.get(Photo_viewpager.getCurrentItem()),0);
			break;
		case R.id.button_move:
			// Move and copy open the destination picker fragment; the single current file is
			// wrapped in a list because the picker takes a list.
			getActionBar().setDisplayHomeAsUpEnabled(true);
			List<FileInfo> mFileInfoList = new ArrayList<FileInfo>();
			mFileInfoList.add(mImageList.get(Photo_viewpager.getCurrentItem()));
			showMoveFileList(mDiskName, mPath, mFileInfoList);
			break;
		case R.id.button_past:
			getActionBar().setDisplayHomeAsUpEnabled(true);
			List<FileInfo> mCopyFileInfoList = new ArrayList<FileInfo>();
			mCopyFileInfoList.add(mImageList.get(Photo_viewpager.getCurrentItem()));
			showCopyFileList(mDiskName, mPath, mCopyFileInfoList);
			break;
		default:
			break;
		}
	}
	
	private void showEditDoalog(String path, FileInfo fileInfo,List<FileInfo> fileInfoList) {
		P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.newEditDialog();
		// Keeps any arguments the factory set and adds the folder path, the folder listing and the
		// chosen file under the dialog's keys.
		Bundle bundle = mP2PCloudDialogFragment.getArguments();
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("P2PCloudDialogFragment.PATH", path);
		bundle.putParcelableArrayList("P2PCloudDialogFragment.REMOTE_FILELISE",(ArrayList<? extends Parcelable>) fileInfoList);
		bundle.putParcelable("P2PCloudDialogFragment.FILE", fileInfo);
		mP2PCloudDialogFragment.setArguments(bundle);
		mP2PCloudDialogFragment.show(getFragmentManager(),FRAGMENT_TAG_CREATE_DIALOG);
	}

	@Override
	protected void onServiceBinded() {
		addDeviceManagerServiceCallback(this);
	}

	@Override
	public void onFileDeleted(CloudDeviceRequestResult result, FileOperations fops) {
		// Result code 1 counts as success in all of these service callbacks; once the image is
		// deleted, the viewer closes.
		if(result.mResultCode == 1){
			finish();
		}else {
			// Failure text comes from DeviceStatusCode; when it has no text for the code, the
			// api_error_code string is shown with the numeric code appended to it.
			final String Massage = DeviceStatusCode.resultErrorCord(this,result.mResultCode);
			if(Massage == null){
				Toast.makeText(this, getResources().getString(R.string.api_error_code) + result.mResultCode, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, Massage, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onFileListed(CloudDeviceRequestResult result,FileOperations fops, List<FileInfo> fileList) {
		// The loading dialog is dismissed before the result is checked, so it closes on both
		// success and failure.
		onLoadingFinish();
		if(result.mResultCode == 1){
			// A listing for any other folder is ignored, so it cannot replace this gallery.
			if(mPath.equals(fops.mPath)){
				mImageList = com.tutk.common.utility.Utils.getImageList(fileList);
				// Picks the comparator from the order mode the caller passed; name order and time
				// order are the two modes handled.
				Comparator<FileInfo> comparator = null;
				switch(mOrderModeType){
				case ORDER_BY_NAME:
					comparator = new FileInfo.OrderByNameSort();
					break;
				case ORDER_BY_TIME:
					comparator = new FileInfo.OrderByDateSort();
					break;
				default:
					break;
				}
				Collections.sort(mImageList, comparator);
				// Each URL is the httpd address, then the folder path, then the file name, joined
				// with no separator added: path "/DCIM/" and name "a.jpg" give an address ending
				// in "/DCIM/a.jpg".
				final String IpAddress = mDeviceManagerService.getHttpdAddress(mDevice.mId);
				for(FileInfo mFileInfo:mImageList){
					mFileInfo.mFileURL = IpAddress + mPath + mFileInfo.mFileName;
				}
				Pager_View_adapter.notifyDataSetChanged();
			}
		} else {
			final String Massage = DeviceStatusCode.resultErrorCord(this,result.mResultCode);
			if(Massage == null){
				Toast.makeText(this, getResources().getString(R.string.api_error_code) + result.mResultCode, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, Massage, Toast.LENGTH_SHORT).show();
			}
		}
		// The title is refreshed only when clickindex still falls inside the new list; for
		// example, a new list of 3 entries with clickindex 4 keeps the old title.
		if(mActionBar!=null && mImageList.size()>clickindex){
			mActionBar.setTitle(mImageList.get(clickindex).mFileName);
			((TextView)findViewById(R.id.bar_text)).setText(mImageList.get(clickindex).mFileName);
		}
	}
	
	@Override
	public void onFileMoved(CloudDeviceRequestResult result,FileOperations fops, int progress) {
		if(result.mResultCode == 1){
			// Cached images for both the old and the new location are dropped so no stale bitmap
			// is shown later; the activity then finishes with result code 22, distinct from the 23
			// used after a copy.
			mImageLoader.DeleteFileCache(getHttpdAddress() + fops.mSource);
			mImageLoader.DeleteFileCache(getHttpdAddress() +fops.mDestination);
			setResult(22);
			finish();
		} else {
			// On failure the screen stays open, so the progress dialog is dismissed here before
			// the error toast.
			onLoadingFinish();
			final String Massage = DeviceStatusCode.resultErrorCord(this,result.mResultCode);
			if(Massage == null){
				Toast.makeText(this, getResources().getString(R.string.api_error_code) + result.mResultCode, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, Massage, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onFileCopied(CloudDeviceRequestResult result,FileOperations fops, int progress) {
		if(result.mResultCode == 1){
			// Same cache eviction as a move, but the activity finishes with result code 23.
			mImageLoader.DeleteFileCache(getHttpdAddress() + fops.mSource);
			mImageLoader.DeleteFileCache(getHttpdAddress() +fops.mDestination);
			setResult(23);
			finish();
		} else {
			onLoadingFinish();
			final String Massage = DeviceStatusCode.resultErrorCord(this,result.mResultCode);
			if(Massage == null){
				Toast.makeText(this, getResources().getString(R.string.api_error_code) + result.mResultCode, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, Massage, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onLoadingFinish() {
		Glog.D("P2PCloudActivity", "onLoadingFinish, mProgressDialogFragment=" + mProgressDialogFragment);
		if (mProgressDialogFragment != null) {
			mProgressDialogFragment.dismiss();
		}
		// Set to null even when nothing was showing, so the next onRequestListFile or
		// onRequestStorageChecked creates a fresh dialog.
		mProgressDialogFragment = null;
	}
	
	@Override
	public void onFileReNamed(CloudDeviceRequestResult result,FileOperations fops) {
		onLoadingFinish();
		if(result.mResultCode == 1){
			mImageLoader.DeleteFileCache(getHttpdAddress() + fops.mSource);
			mImageLoader.DeleteFileCache(getHttpdAddress() +fops.mDestination);
			// The renamed file has a new URL, so the folder is listed again and onFileListed
			// rebuilds names and addresses.
			onRequestListFile(mPath);
		} else {
			final String Massage = DeviceStatusCode.resultErrorCord(this,result.mResultCode);
			if(Massage == null){
				Toast.makeText(this, getResources().getString(R.string.api_error_code) + result.mResultCode, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, Massage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void showMoveFileList(String DiskName,String path, List<FileInfo> fileInfoList) {
		Bundle bundle = new Bundle();
		// Flags the picker as opened from the image viewer and passes the disk, the operation
		// type, the source folder and the files.
		bundle.putBoolean("FileMoveFragment.FROM.IMAGE.VIEWER", true);
		bundle.putString("P2PCloudMainActivity.Disk_Name", DiskName);
		bundle.putInt("FileMoveFragment.TYPE", FileMoveFragment.TYPE_MOVE);
		bundle.putString("FileMoveFragment.FROMPATH", path);
		bundle.putParcelableArrayList("FileMoveFragment.FILELISE", (ArrayList<? extends Parcelable>) fileInfoList);
		FileMoveFragment mFileMoveFragment = new FileMoveFragment();
		mFileMoveFragment.setArguments(bundle);
		FragmentManager fragmentManager = getFragmentManager();
		// The picker replaces the content of Imagecontainer and goes on the back stack so Back
		// removes it; move and copy share FRAGMENT_TAG_MOVE_LIST, so later lookups by that tag
		// find either one.
		fragmentManager
		.beginTransaction()
		.addToBackStack(null)
		.replace(R.id.Imagecontainer, mFileMoveFragment,FRAGMENT_TAG_MOVE_LIST)
		.commit();
	}
	
	@Override
	public void showCopyFileList(String DiskName,String path, List<FileInfo> fileInfoList) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("FileMoveFragment.FROM.IMAGE.VIEWER", true);
		bundle.putString("P2PCloudMainActivity.Disk_Name", DiskName);
		// Differs from showMoveFileList only in the TYPE_COPY operation type.
		bundle.putInt("FileMoveFragment.TYPE", FileMoveFragment.TYPE_COPY);
		bundle.putString("FileMoveFragment.FROMPATH", path);
		bundle.putParcelableArrayList("FileMoveFragment.FILELISE", (ArrayList<? extends Parcelable>) fileInfoList);
		FileMoveFragment mFileMoveFragment = new FileMoveFragment();
		mFileMoveFragment.setArguments(bundle);
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager
		.beginTransaction()
		.addToBackStack(null)
		.replace(R.id.Imagecontainer, mFileMoveFragment,FRAGMENT_TAG_MOVE_LIST)
		.commit();
	}

	@Override
	public void onRequestDialogBackKey() {
	}

	/**
	 * The callbacks from here to the end that have empty bodies leave those service results
	 * without effect on this screen.
	 */
	@Override
	public void onSetDeviceInfo(List<DiskInfo> diskList) {
	}

	@Override
	public void onSetDeviceOnline(boolean isOnline) {
		
	}
	
	@Override
	public void onNetworkInfoGetted(CloudDeviceRequestResult result,NetworkInfo networkInfo) {
		
	}

	@Override
	public void onNetworkInfoSetted(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onAPRouterInfoGetted(CloudDeviceRequestResult result,WirelessNetworkInfo wirelessnetworkInfo) {
		
	}

	@Override
	public void onAPRouterModeSetted(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onSSIDListGetted(CloudDeviceRequestResult result,List<WirelessSSIDInfo> wirelessSSIDInfoList) {
		
	}

	@Override
	public void onAPClientInfoGetted(CloudDeviceRequestResult result,WirelessNetworkInfo wirelessnetworkInfo) {
		
	}

	@Override
	public void onAPClientModeSetted(CloudDeviceRequestResult result) {
		
	}
	
	@Override
	public void onFileCheckCopied(CloudDeviceRequestResult result,FileOperations fops, int progress) {
		
	}

	@Override
	public void onFileCheckMoved(CloudDeviceRequestResult result,FileOperations fops, int progress) {
		
	}
	
	@Override
	public boolean onRequestEditName(String Path, String oldFolderName,String newFolderName) {
		// The progress dialog is shown before the rename request, and onFileReNamed dismisses it;
		// old and new names are each appended to Path, e.g. "/DCIM/" + "old.jpg".
		mProgressDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(mDevice.mId, null);
		mProgressDialogFragment.show(getFragmentManager(),FRAGMENT_TAG_DEVICE_PROGRESSING);
		mDeviceManagerService.renameFile(mDevice.mId, Path + oldFolderName,Path + newFolderName);
		return false;
	}
	
	@Override
	public boolean onRequestStorageChecked() {
		// Only one progress dialog exists at a time. An IllegalStateException from show, which a
		// FragmentManager raises once the activity state has been saved, is swallowed, and the
		// storage check still proceeds.
		if (mProgressDialogFragment == null) {
			try {
				mProgressDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(mFocusedDeviceId, null);
				mProgressDialogFragment.show(getFragmentManager(),FRAGMENT_TAG_DEVICE_PROGRESSING);
			} catch (IllegalStateException e) {
			}
		}
		return super.onRequestStorageChecked();
	}
	
	@Override
	public boolean onRequestListFile(String path) {
		// Same single-dialog rule as the storage check, but without catching an exception from
		// show.
		if (mProgressDialogFragment == null) {
			mProgressDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(mFocusedDeviceId, null);
			mProgressDialogFragment.show(getFragmentManager(),FRAGMENT_TAG_DEVICE_PROGRESSING);
		}
		return super.onRequestListFile(path);
	}

	@Override
	public boolean onRequestFinishMove() {
		return false;
	}

	@Override
	public void showNewFolderUI(String path, List<FileInfo> fileInfoList) {
		P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.newCreateFolderDialog();
		Bundle bundle = mP2PCloudDialogFragment.getArguments();
		// Writes into the bundle the factory created, so it relies on newCreateFolderDialog
		// setting arguments.
		bundle.putString("P2PCloudDialogFragment.PATH", path);
		bundle.putParcelableArrayList("P2PCloudDialogFragment.REMOTE_FILELISE",(ArrayList<? extends Parcelable>) fileInfoList);
		mP2PCloudDialogFragment.setArguments(bundle);
		mP2PCloudDialogFragment.show(getFragmentManager(),FRAGMENT_TAG_CREATE_DIALOG);
	}

	@Override
	public boolean onRequestMoveFile(String FromPath, String ToPath,List<FileInfo> fileInfoList) {
		return super.onRequestMoveFile(FromPath, ToPath, fileInfoList);
	}

	@Override
	public boolean onRequestCopyFile(String FromPath, String ToPath,List<FileInfo> fileInfoList) {
		return super.onRequestCopyFile(FromPath, ToPath, fileInfoList);
	}

	@Override
	public String getCurrentRemoteDiskName() {
		return mDiskName;
	}

	@Override
	public void showMoveFileExistDoalog(String title) {
		P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.MoveFileExistDialog();
		Bundle bundle = mP2PCloudDialogFragment.getArguments();
		if (bundle == null) {
			bundle = new Bundle();
		}
		// The title goes under the key the dialog reads for its text; all these dialogs share
		// FRAGMENT_TAG_CREATE_DIALOG.
		bundle.putString("P2PCloudDialogFragment.MOVE_FILE_EXIST_TITLE",title);
		mP2PCloudDialogFragment.setArguments(bundle);
		mP2PCloudDialogFragment.show(getFragmentManager(),FRAGMENT_TAG_CREATE_DIALOG);		
	}

	@Override
	public void showCopyFileExistDoalog(String title) {
		P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.CopyFileExistDialog();
		Bundle bundle = mP2PCloudDialogFragment.getArguments();
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("P2PCloudDialogFragment.COPY_FILE_EXIST_TITLE",title);
		mP2PCloudDialogFragment.setArguments(bundle);
		mP2PCloudDialogFragment.show(getFragmentManager(),FRAGMENT_TAG_CREATE_DIALOG);		
	}

	@Override
	public void onRequestRepeatedCopyFile() {
		try {
			// Finds the picker by its shared tag, and only a visible picker is told to replace the
			// existing file; in every other case the thrown exception just prints a stack trace.
			FileMoveFragment fileMoveFragment = (FileMoveFragment)getFragmentManager().findFragmentByTag(FRAGMENT_TAG_MOVE_LIST);
				if (fileMoveFragment != null && fileMoveFragment.isVisible()) {
					fileMoveFragment.onReplaseCopyORMove();
				} else {
					throw new Exception();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestRepeatedMoveFile() {
		try {
			// Same path as the repeated copy, because the picker's onReplaseCopyORMove serves both
			// operations.
			FileMoveFragment fileMoveFragment = (FileMoveFragment)getFragmentManager().findFragmentByTag(FRAGMENT_TAG_MOVE_LIST);
				if (fileMoveFragment != null && fileMoveFragment.isVisible()) {
					fileMoveFragment.onReplaseCopyORMove();
				} else {
					throw new Exception();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onVersionGetted(CloudDeviceRequestResult result, String Version) {
		
	}

	@Override
	public void onPowerGetted(CloudDeviceRequestResult result, String Level) {
		
	}

	@Override
	public void onPPPOEStatusGetted(CloudDeviceRequestResult result,String connection) {
		
	}

	@Override
	public void onPCXFirmwareUpdate(CloudDeviceRequestResult result) {
		
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
        }
    }

	@Override
	public void showFwUpdateSuccess(String title) {
		// The success and failure variants build the same OTA status dialog and differ only in the
		// title passed in.
		P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.OTAFWStatusDialog();
		Bundle bundle = mP2PCloudDialogFragment.getArguments();
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("P2PCloudDialogFragment.BUNDLE_KEY_GET_FW_UPLOAD_TITLE",title);
		mP2PCloudDialogFragment.setArguments(bundle);
		mP2PCloudDialogFragment.show(getFragmentManager(),FRAGMENT_TAG_CREATE_DIALOG);				
	}

	@Override
	public void showFwUpdateFail(String title) {
		P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.OTAFWStatusDialog();
		Bundle bundle = mP2PCloudDialogFragment.getArguments();
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("P2PCloudDialogFragment.BUNDLE_KEY_GET_FW_UPLOAD_TITLE",title);
		mP2PCloudDialogFragment.setArguments(bundle);
		mP2PCloudDialogFragment.show(getFragmentManager(),FRAGMENT_TAG_CREATE_DIALOG);		
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getFragmentManager();
		// A press of Back first goes to a visible picker, and a true return means the picker used
		// it. Otherwise the title bar is restored and default handling pops the back stack or
		// closes the viewer.
		if(fm.getBackStackEntryCount() != 0){
			FileMoveFragment fileMoveFragment = (FileMoveFragment)fm.findFragmentByTag(FRAGMENT_TAG_MOVE_LIST);
			if(fileMoveFragment != null && fileMoveFragment.isVisible() && fileMoveFragment.onBackPressed()){
					return;
			}
		}
		onReSetActionBar();
		super.onBackPressed();
	}

	@Override
	public void onCancelMoveOrCopyFile() {
		// After a cancelled move or copy, the title bar the picker changed is put back.
		onReSetActionBar();
	}
	
	private void onReSetActionBar() {
		// Restores the standard bar with the custom title view showing the current file name; it
		// runs after page changes, Back and a cancelled move or copy, and needs an entry at
		// clickindex.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(mImageList.get(clickindex).mFileName);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.view_titlebar);
			TextView text = (TextView)findViewById(R.id.bar_text);  
	        text.setText(mImageList.get(clickindex).mFileName);  
	        text.setTextSize(18);  
		}
	}

	@Override
	public void onFileCheckCopiedTimeout(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onFileCheckMovedTimeout(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onRequestCheckTimeout() {
		
	}

	@Override
	public void onDialogDismiss() {
		
	}

	@Override
	public void PwdInsecurity(long mId) {
		
	}

	@Override
	public void onDeviceListEmpty() {
		
	}

	@Override
	public void onCancelDialogWait() {
		
	}

	@Override
	public void onCancelDialogBack() {
		
	}
}
