/*
 * Lets the user pick a destination folder on a remote device and then moves or copies a list of
 * files there, one request at a time. Browsing starts at a list of storage disks and goes down a
 * directory stack. The path built from that stack is passed to the host callback for every list,
 * move and copy request. Results come back asynchronously through the on...() callbacks, which
 * refresh the adapter, update the action bar and point text, and start the next file's request.
 * The adapter marks entries that match a file being moved, and those entries cannot be chosen.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tutk.Logger.Glog;
import com.tutk.common.DiskInfo;
import com.tutk.common.FileInfo;
import com.tutk.common.FileOperations;
import com.tutk.common.FwUploadInfo;
import com.tutk.common.utility.UiUtilities;
import com.tutk.common.utility.Utils;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileMoveFragment extends P2PCloudMainBaseFragment implements View.OnClickListener ,AdapterView.OnItemClickListener{
	private String TAG = "FileMoveFragment";
	public static final String BUNDLE_KEY_TYPE = "FileMoveFragment.TYPE";
	public static final String BUNDLE_KEY_FROMPATH = "FileMoveFragment.FROMPATH";
	public static final String BUNDLE_KEY_FILELIST = "FileMoveFragment.FILELISE";
	public static final String BUNDLE_KEY_FROM_IMAGE = "FileMoveFragment.FROM.IMAGE.VIEWER";
	public static final String BUNDLE_KEY_UPLOAD_REMOTE_FILE_LIST = "FileMoveFragment.Remote_File_List";
	
	/**
	 * Values of mType, read from BUNDLE_KEY_TYPE; any value other than TYPE_MOVE is handled as a
	 * copy.
	 */
	public static int TYPE_MOVE = 0;
	public static int TYPE_COPY = 1;
	
	
	private ActionBar mActionBar;
	
	ListView     mListView;
	Button       mCannelBtn;
	Button       mMoveBtn;
	TextView     mPointText;
	
	MoveFileAdapter mAdapter;
	
	/**
	 * Directory stack for the folder on screen: the first entry is a storage disk's remote path
	 * (mFileURL), later entries are folder names. Empty means the storage list is showing.
	 */
	private List<String> mDirectoriesList;
	 
	private int mType = 0;
	private boolean mFromImageViewer = false;
	String mFromPath;
	/**
	 * True when the listed folder holds an entry that has the same full path as one of the files
	 * being moved, so the move button is disabled.
	 */
	private boolean mFileRepeat = false;
	
	/**
	 * Files to move or copy, taken from the arguments; they are sent to the device one at a time
	 * in list order.
	 */
	private List<FileInfo> mMoveList = new ArrayList<FileInfo>();
	/**
	 * Index into mMoveList of the file whose move or copy request is in progress; it is reset to 0
	 * each time the move button is pressed.
	 */
	private int mListMoveCount = 0;
	/**
	 * Display name of the disk last entered, used for the title and point text when the stack has
	 * one entry.
	 */
	private String mDiskName;
	private MenuItem mCreateFolder = null;
	/**
	 * True when an entry was pushed onto mDirectoriesList just before the pending list request, so
	 * onFileListed knows to pop it if the request fails.
	 */
	private boolean mPushedBeforeList = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mDirectoriesList = new ArrayList<String>();
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_file_move, container, false);		
		 
		// The image-viewer flag is optional and keeps its false default when absent; the type,
		// source path and file list are read without such a check.
		if (getArguments().containsKey(BUNDLE_KEY_FROM_IMAGE)) {
			mFromImageViewer = getArguments().getBoolean(BUNDLE_KEY_FROM_IMAGE);
    	}
		mType = getArguments().getInt(BUNDLE_KEY_TYPE);
		mFromPath = getArguments().getString(BUNDLE_KEY_FROMPATH);
		mMoveList = getArguments().getParcelableArrayList(BUNDLE_KEY_FILELIST);
		
		mListView = (ListView)UiUtilities.getView(view, R.id.list);
		mListView.setOnItemClickListener(this);
		
		mCannelBtn = (Button)UiUtilities.getView(view, R.id.button_cancel);
		mCannelBtn.setOnClickListener(this);
		
		mMoveBtn   = (Button)UiUtilities.getView(view, R.id.button_move);
		
		mPointText = (TextView)UiUtilities.getView(view, R.id.point_text);
		
		if(mType == TYPE_MOVE){
			mMoveBtn.setText(R.string.file_move_move);
		}else{
			mMoveBtn.setText(R.string.file_move_copy);
		}
		mMoveBtn.setOnClickListener(this);
		
			// Asks for the disk list at once, so the screen always opens on the storage level with
			// an empty directory stack; the answer arrives in onStorageChecked.
			mCallback.onRequestStorageChecked();
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		mContext = getActivity();
		mAdapter = new MoveFileAdapter(mContext);
		mListView.setAdapter(mAdapter);
		 
		mActionBar=this.getActivity().getActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setTitle(R.string.file_move_storage);
		// The up arrow shows only when opened from the image viewer; otherwise the home icon is
		// shown in its place.
		mActionBar.setDisplayHomeAsUpEnabled(mFromImageViewer);
		mActionBar.setDisplayShowHomeEnabled(!mFromImageViewer);
		mCallback.showHomeAsUp(true);
		setHasOptionsMenu(true);
		// mCreateFolder is usually still null here because the options menu is built later, so
		// this relies on the null guard in enableCreateFolder.
		enableCreateFolder(false);
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onDetach(){
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}
	@Override
	public void onDestroy(){
		 // Tells the host the move screen has ended, whether the operation finished or was
		 // cancelled.
		 mCallback.onRequestFinishMove();
		super.onDestroy();
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		inflater.inflate(R.menu.file_move, menu);
		// The first item of the inflated menu is taken as the create-folder action; it stays
		// disabled until a folder listing succeeds, because folders cannot be created at the
		// storage level.
		mCreateFolder = menu.getItem(0);
		enableCreateFolder(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handleEvent = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
		default:
			handleEvent = super.onOptionsItemSelected(item);
			break;
		case R.id.action_create_new_folder: {

			// Passes the current folder path and the entries already listed to the host's
			// new-folder UI; the result comes back through onFolderCreated.
			mCallback.showNewFolderUI(Utils.getFilePathFromDirectoryList(mDirectoriesList),mAdapter.mFileList);
			break;
		}
		}
		return handleEvent;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu){
		if (mAdapter == null) {
		}
	}
	
	
	@Override
	public boolean onBackPressed() {
		return backToPreviousFolder();
	}
	
	/**
	 * Goes up one level and returns true, or leaves the screen and returns false at the top. With
	 * more than one stack entry it pops the last folder and lists the parent. With exactly one (a
	 * disk root) it clears the stack and shows the disk list again. With none it pops the fragment
	 * and cancels.
	 */
	private boolean backToPreviousFolder(){
		boolean handleEvent = true;
    	if (mDirectoriesList.size() > 1) {
    		mDirectoriesList.remove(mDirectoriesList.size() - 1);
    		// No entry was pushed for this request, so a failed listing must not pop the stack
    		// again.
    		mPushedBeforeList = false;
    	    mCallback.onRequestListFile(Utils.getFilePathFromDirectoryList(mDirectoriesList));
    	} else if(mDirectoriesList.size() == 1){
    		// Back at the storage level the title and create-folder state are reset here, because
    		// onStorageChecked is only reached once the disk list arrives.
    		mActionBar.setTitle(R.string.file_move_storage);
    		enableCreateFolder(false);
    		mDirectoriesList.remove(mDirectoriesList.get(0));
    	    mCallback.onRequestStorageChecked();
    	}else {
    	    getActivity().getFragmentManager().popBackStack();
    	    mCallback.onCancelMoveOrCopyFile();
    	    handleEvent = false;
    	}
    	return handleEvent;
	}
	
	@Override
	public void onFolderCreated(CloudDeviceRequestResult result,FileOperations fops) {
		if (result.mResultCode == 1) {
    	    // Re-lists the current folder so the new folder appears; no push took place, so the
    	    // flag is cleared to keep a failed refresh from popping the folder on screen.
    	    mPushedBeforeList = false;
    	    mCallback.onRequestListFile(Utils.getFilePathFromDirectoryList(mDirectoriesList));
    	} else {
    	    mCallback.onLoadingFinish();
    	    // An unknown result code gives a null message, and the raw code is then shown after a
    	    // generic error text.
    	    String Massage = DeviceStatusCode.resultErrorCord(getActivity(), result.mResultCode);
    	    if(Massage == null){
    	    	Toast.makeText(mContext, mContext.getResources().getString(R.string.api_error_code) + result.mResultCode, Toast.LENGTH_SHORT).show();
    	    }else{
    	    	Toast.makeText(mContext, Massage, Toast.LENGTH_SHORT).show();
    	    }
    	}
	} 
	@Override
	public void onFileListed(CloudDeviceRequestResult result,FileOperations fops, List<FileInfo> fileList) {
		mCallback.onLoadingFinish();
		Glog.D(TAG, "@onFileListed");
		if (result.mResultCode == 1) {
			// Fills each entry's mFileURL before the adapter sorts the entries and checks whether
			// they can be chosen.
			onAddFileURL(fileList , fops.mPath);
    	    mAdapter.setFileList(fileList, mMoveList);
    	    enableCreateFolder(true);
    	    /*Set point text*/
		    if(mDirectoriesList.size() == 1){
		    	mActionBar.setTitle(mDiskName);
		    	mPointText.setText(getActivity().getText(mType == TYPE_MOVE ? R.string.file_move_to:R.string.file_copy_to)+" "+mDiskName);
		    }else if(mDirectoriesList.size() == 0){
		    	
		    }else{
		    	mActionBar.setTitle(mDirectoriesList.get(mDirectoriesList.size()-1));
		    	mPointText.setText( (mType == TYPE_MOVE ? getActivity().getText(R.string.file_move_to):getActivity().getText(R.string.file_copy_to)) + " "+mDirectoriesList.get(mDirectoriesList.size()-1));
		    }

    	} else {
    		String Massage = DeviceStatusCode.resultErrorCord(getActivity(), result.mResultCode);
    	    if(Massage == null){
    	    	Toast.makeText(mContext, mContext.getResources().getString(R.string.api_error_code) + result.mResultCode, Toast.LENGTH_SHORT).show();
    	    }else{
    	    	Toast.makeText(mContext, Massage, Toast.LENGTH_SHORT).show();
    	    }
    	    // When an entry was pushed before the list request, dropping it on failure keeps the stack
    	    // matching the folder still on screen.
    	    if (mPushedBeforeList && mDirectoriesList.size() > 0) {
    	        mDirectoriesList.remove(mDirectoriesList.size() - 1);
    	    }
    	}
	}
	
	/**
	 * Builds each entry's URL as the HTTP server address plus the listed folder path plus the file
	 * name; for example, address "A", path "/d/" and name "x.jpg" give "A/d/x.jpg". The FileInfo
	 * objects are changed in place.
	 */
	private void onAddFileURL(List<FileInfo> fileList ,String mPath){
		 String IpAddress =  mCallback.getHttpdAddress();
		 for(FileInfo mFileInfo : fileList){
			 mFileInfo.mFileURL = IpAddress+mPath+mFileInfo.mFileName;
		 }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.button_cancel:
			getActivity().getFragmentManager().popBackStack();
			mCallback.onCancelMoveOrCopyFile();
			break;
		case R.id.button_move:
			// Each press starts the sequence again from the first selected file.
			mListMoveCount = 0;
			
			if(mFileRepeat){
				Toast.makeText(mContext, getString(R.string.move_error_code_cannot_select_current_location), Toast.LENGTH_SHORT).show();
			}
			else {
				// A non-null result is a name that clashes in the destination, and the user gets a
				// replace dialog instead of a request; onReplaseCopyORMove can later send the
				// pending file.
				String mRepeatName = DeviceStatusCode.isRemoteNameRepeatedName(getActivity(), mAdapter.mFileList,mMoveList);
				if(mRepeatName != null){
					if(mType == TYPE_MOVE){
						mCallback.showMoveFileExistDoalog(mRepeatName);
					}else{
						mCallback.showCopyFileExistDoalog(mRepeatName);
					}
				}else{
					if(mType == TYPE_MOVE){
						// Only the first file is sent here; onFileMoved or onFileCopied sends each
						// later file after the previous one succeeds.
						mCallback.onRequestMoveFile(mFromPath, Utils.getFilePathFromDirectoryList(mDirectoriesList), mMoveList.get(mListMoveCount));
					}else{
						mCallback.onRequestCopyFile(mFromPath, Utils.getFilePathFromDirectoryList(mDirectoriesList), mMoveList.get(mListMoveCount));
					}
				}	
			}
			
			break;
		}
		
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileInfo fileInfo = (FileInfo) mAdapter.getItem(position);
		if (fileInfo == null || fileInfo.mFileName == null) {
	        return;
	    }
		// Types 10 and 11 mark storage-disk rows built by onDiskInfoToFileInfo, where mSize holds
		// the disk's free space in KB.
		if (fileInfo.mFileType == 11 || fileInfo.mFileType==10) {
			// A disk is entered when the move stays on the same disk, since no extra space is
			// needed, or when the selected files fit in its free space. Otherwise the out-of-space
			// dialog is shown and the whole operation is cancelled.
			if((Utils.isCopySameDisk(mMoveList.get(0), fileInfo.mFileURL) && mType == TYPE_MOVE) ||  !Utils.isOutOfSpace(mMoveList, fileInfo.mSize)){
				mDirectoriesList.add(fileInfo.mFileURL);
				mDiskName = fileInfo.mFileName;
				mPushedBeforeList = true;
				mCallback.onRequestListFile(Utils.getFilePathFromDirectoryList(mDirectoriesList));
			}else{
				String title = getActivity().getString(R.string.copy_error_code_out_of_memory);
				mCallback.showOutOfMemorySpaceDoalog(title);
				getActivity().getFragmentManager().popBackStack();
				mCallback.onCancelMoveOrCopyFile();
			}
		}else if (fileInfo.mIsDirectory && mAdapter.canMove(position)) {
	        // A folder is pushed by name, unlike a disk, which is pushed by its remote path.
	        mDirectoriesList.add(fileInfo.mFileName);
	        mPushedBeforeList = true;
	        mCallback.onRequestListFile(Utils.getFilePathFromDirectoryList(mDirectoriesList));
	    }
	}
	
	@Override
    protected void onRefreshUIAfterServiceConnected() {
    }
	/**
	 * Sends the request again for the file at mListMoveCount with the current source and
	 * destination paths, so the sequence carries on from the file that stopped it.
	 */
	public void onReplaseCopyORMove(){
		  
	        if(mType == TYPE_MOVE){
				mCallback.onRequestMoveFile(mFromPath, Utils.getFilePathFromDirectoryList(mDirectoriesList), mMoveList.get(mListMoveCount));
			}else{
				mCallback.onRequestCopyFile(mFromPath, Utils.getFilePathFromDirectoryList(mDirectoriesList), mMoveList.get(mListMoveCount));
			}
	}
	
	/**
	 * Backs the list with a sorted copy of the entries and a parallel list of can-choose flags at
	 * the same indices; setFileList must rebuild both together, or canMove and getView would read
	 * the wrong flag.
	 */
	private class MoveFileAdapter extends BaseAdapter {
	    
	    private List<FileInfo> mFileList = new ArrayList<FileInfo>();
	    private List<Boolean> mCanMoveList = new ArrayList<Boolean>();
	    private Context mContext;
	    
	    public MoveFileAdapter(Context context) {
	        mContext = context;
	    }
	    @Override
	    public int getCount() {
	       
	        return mFileList.size();
	    }
	    /**
	     * A null fileList gives an empty list. The sort has to come before CreateNotMoveList,
	     * because the flags are added in the sorted order. The move button is enabled only when no
	     * entry matches a file being moved.
	     */
	    public void setFileList(List<FileInfo> fileList, List<FileInfo> fromList) {
	        mFileList.clear();
	        mCanMoveList.clear();
	        if (fileList != null) {
	            mFileList.addAll(fileList);
	        }
	       	
	        Comparator<FileInfo> comparator = new FileInfo.OrderByNameSort();
	        Collections.sort(mFileList, comparator);
	        mFileRepeat = CreateNotMoveList(fromList);
	        if(!mFileRepeat){
	        	mMoveBtn.setEnabled(true);
	        }else{
	        	mMoveBtn.setEnabled(false);
	        }
	        notifyDataSetChanged();
	    }
	    
	    /**
	     * Marks an entry as not choosable when the current folder path plus its name equals
	     * mFromPath plus the name of any file being moved. For example, with current path
	     * "/d/docs/" and a moved file "a" from "/d/docs/", the entry "a" is blocked and true is
	     * returned. An empty fromList, as used for the storage list, blocks nothing.
	     */
	    public boolean CreateNotMoveList(List<FileInfo> fromList){
	    	 boolean mFileRepeat = false;
	    	 for (int i = 0; i < mFileList.size(); i++) {
		        	boolean CanMove = true;
		        	String path ;
		        	for(int j = 0; j < fromList.size(); j++){
		        		// The path depends only on the outer entry; it is built again on each
		        		// inner pass, and every matching file is checked.
		        		path = Utils.getFilePathFromDirectoryList(mDirectoriesList)+mFileList.get(i).mFileName;
		        		if(path.equals(mFromPath+fromList.get(j).mFileName)){
		        			mFileRepeat = true;
		        			CanMove = false;
		        		}
		            }
		        	mCanMoveList.add(CanMove);
		      }
	    	 return mFileRepeat;
	    }
	    /**
	     * Valid only for positions in the latest setFileList result; the flag list has the same
	     * size as mFileList.
	     */
	    public boolean canMove(int position) {
	        return mCanMoveList.get(position);
	    }
	    
	    @Override
	    public Object getItem(int position) {
	        
	        return mFileList.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    /**
	     * Rows are recycled through ViewHolder, so every visible attribute is set again on each
	     * call. Otherwise a reused row would keep the colours, alpha or visibility of the entry it
	     * showed before.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        if (mFileList == null) {
	            return null;
	        }
	        FileInfo fileInfo = mFileList.get(position);
	        if (fileInfo == null) {
	            return null;
	        }
	        
	        ViewHolder holder;
	        if (convertView == null) {
	            
	            holder = new ViewHolder();
	            convertView = LayoutInflater.from(mContext)
	                    .inflate(R.layout.file_move_item, null);
	            
	            View mView = UiUtilities.getView(convertView, R.id.item_layout);
	            holder.mFileCheckBox = (CheckBox) UiUtilities.getView(mView, R.id.select);
	            holder.mFileCheckBox.setVisibility(View.GONE);
	            holder.mFileIcon = (ImageView) UiUtilities.getView(mView, R.id.file_icon);
	            holder.mArrowIcon = (ImageView) UiUtilities.getView(mView, R.id.arrow_icon);
	            holder.mFileName = (TextView) UiUtilities.getView(mView, R.id.file_name);
	            holder.mFileLastUpdate = (TextView) UiUtilities.getView(mView, R.id.file_last_update);
	            holder.mFileSize = (TextView) UiUtilities.getView(mView, R.id.file_size);  
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        holder.mArrowIcon.setVisibility(View.GONE);
	        
	        holder.mFileName.setText(fileInfo.mFileName);
	        holder.mFileLastUpdate.setText(Utils.getFormatedTimeByMillis(fileInfo.mLeastModifiedTime));
	        holder.mFileLastUpdate.setVisibility(View.VISIBLE);
	        holder.mFileSize.setText(Utils.getFormattedFileSize(fileInfo.mSize, true, 1));
	        holder.mFileName.setTextColor(getResources().getColor(R.color.white));
	        holder.mFileLastUpdate.setTextColor(getResources().getColor(R.color.white));
	        holder.mFileSize.setTextColor(getResources().getColor(R.color.white));
	        // Sets the defaults for a choosable row; the branches below dim entries that cannot be
	        // chosen as a destination.
	        holder.mFileIcon.setAlpha(1.0f);
	        if (fileInfo.mIsDirectory) {	        
	        	// Type 1000 directories get the camera icon and none of the can-choose styling.
	        	if (fileInfo.mFileType == 1000) {
	        		holder.mFileIcon.setImageResource(R.drawable.list_camera);
	        	} else if(mCanMoveList.get(position)){
	        		holder.mFileName.setTextColor(getResources().getColor(R.color.white));
	        		holder.mFileLastUpdate.setTextColor(getResources().getColor(R.color.white));
	        		holder.mFileIcon.setImageDrawable(FileListAdapter.sFileIconFolderDrawable);
	        		holder.mFileSize.setVisibility(View.INVISIBLE);
	        		// Writes type 30 (choosable) or 31 (blocked) back into the shared FileInfo and
	        		// into the icon tag; later code that reads mFileType sees this value, not the
	        		// one from the listing.
	        		fileInfo.mFileType = 30;
	        	}else{
	        		holder.mFileName.setTextColor(getResources().getColor(R.color.transparent_white));
	        		holder.mFileLastUpdate.setTextColor(getResources().getColor(R.color.transparent_white));
	        		holder.mFileIcon.setImageDrawable(getResources().getDrawable(R.drawable.list_folder_disable));
	        		holder.mFileSize.setVisibility(View.INVISIBLE);
	        		fileInfo.mFileType = 31;
	        	}
	        	holder.mFileIcon.setTag(fileInfo.mFileType);
	        } else {
	        	// Disk rows show a drill-down arrow and hide the date and size fields, because
	        	// those fields hold no file date and their size is free space.
	        	if (fileInfo.mFileType == 11 || fileInfo.mFileType==10) {
	        		mFileRepeat = true;
	        		holder.mArrowIcon.setVisibility(View.VISIBLE);
	            	mMoveBtn.setEnabled(true);
	            	holder.mFileLastUpdate.setTextColor(getResources().getColor(R.color.white));
	                holder.mFileLastUpdate.setVisibility(View.GONE);
	                holder.mFileSize.setVisibility(View.GONE);
	             
	            }else {
	            	holder.mFileName.setTextColor(getResources().getColor(R.color.transparent_white));
	            	 holder.mFileLastUpdate.setTextColor(getResources().getColor(R.color.transparent_white));
	            	 holder.mFileSize.setTextColor(getResources().getColor(R.color.transparent_white));
	                 holder.mFileLastUpdate.setVisibility(View.VISIBLE);
	                 holder.mFileSize.setVisibility(View.VISIBLE);
	                 // Ordinary files cannot be destinations, so they are drawn dimmed at half
	                 // opacity.
	                 holder.mFileIcon.setAlpha(0.5f);
	            }
	        	// Lets the shared file-list adapter choose the icon from the URL and type.
	        	FileListAdapter.onChangeIcon(fileInfo.mFileURL,holder.mFileIcon,fileInfo.mFileType);

	        }
	        return convertView;
	    }
	    
	}
	private void onCheckActivityType(){
		if(getActivity() instanceof P2PCloudMainActivity){
			setHasOptionsMenu(false);
		}
	}
	/**
	 * On success advances to the next file and sends its move request. After the last file it
	 * closes the screen. In both cases it evicts the cached images for the source and destination
	 * URLs. On failure the sequence stops at the current index and an error toast is shown.
	 */
	@Override
	public void onFileMoved(CloudDeviceRequestResult result,FileOperations fops, int fileSize) {
		if (result.mResultCode == 1) {
        
		 	mListMoveCount++;
		 	// With 3 files the count reaches 1 and 2, sending files 1 and 2; when it reaches 3 the
		 	// screen pops.
		 	if(mListMoveCount >= mMoveList.size()){
		 		getActivity().getFragmentManager().popBackStack();
		 		clearCache(mCallback.getHttpdAddress()+fops.mDestination);
		 		clearCache(mCallback.getHttpdAddress()+fops.mSource);
		    }else{
		    	mCallback.onRequestMoveFile(mFromPath, Utils.getFilePathFromDirectoryList(mDirectoriesList), mMoveList.get(mListMoveCount));
		    	clearCache(mCallback.getHttpdAddress()+fops.mDestination);
		 		clearCache(mCallback.getHttpdAddress()+fops.mSource);
		    }
	    } else {
	    	mCallback.onLoadingFinish();
		    String Massage = DeviceStatusCode.resultErrorCord(getActivity(), result.mResultCode);
		    if(Massage == null){
		    	Toast.makeText(mContext, mContext.getResources().getString(R.string.api_error_code) + result.mResultCode, Toast.LENGTH_SHORT).show();
		    }else{
		    	Toast.makeText(mContext, Massage, Toast.LENGTH_SHORT).show();
		    }
		}

	}
	
	/**
	 * Same sequencing as onFileMoved, but the next file goes out as a copy request.
	 */
	@Override
	public void onFileCopied(CloudDeviceRequestResult result,FileOperations fops, int fileSize) {
		if (result.mResultCode == 1) {
        
		 	mListMoveCount++;
		 	if(mListMoveCount >= mMoveList.size()){
		 		getActivity().getFragmentManager().popBackStack();
		 		clearCache(mCallback.getHttpdAddress()+fops.mDestination);
		 		clearCache(mCallback.getHttpdAddress()+fops.mSource);
		    }else{
		    	mCallback.onRequestCopyFile(mFromPath, Utils.getFilePathFromDirectoryList(mDirectoriesList), mMoveList.get(mListMoveCount));
		    	clearCache(mCallback.getHttpdAddress()+fops.mDestination);
		 		clearCache(mCallback.getHttpdAddress()+fops.mSource);
		    }
	    } else {
	    	mCallback.onLoadingFinish();
		    String Massage = DeviceStatusCode.resultErrorCord(getActivity(), result.mResultCode);
		    if(Massage == null){
		    	Toast.makeText(mContext, mContext.getResources().getString(R.string.api_error_code) + result.mResultCode, Toast.LENGTH_SHORT).show();
		    }else{
		    	Toast.makeText(mContext, Massage, Toast.LENGTH_SHORT).show();
		    }
		}

	}
	/*Picture URL is cached, it clean up to get the latest images*/
	public void clearCache(String url){
		// Evicts the URL from both the memory and disk caches of the shared image loader, so the
		// next load of that path fetches the current image and not a cached thumbnail of the old
		// file.
		MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
		DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiscCache());
	}
	/**
	 * Shows the disk list with an empty exclusion list, so every disk row can be chosen; the
	 * result code is not checked, and a null diskList shows an empty list.
	 */
	@Override
	public void onStorageChecked(CloudDeviceRequestResult result,List<DiskInfo> diskList,FwUploadInfo mFwUploadInfo) {
		enableCreateFolder(false);
		mActionBar.setTitle(R.string.file_move_storage);
		mPointText.setText(R.string.file_move_choose_destination);
		mAdapter.setFileList(onDiskInfoToFileInfo(diskList), new ArrayList<FileInfo>());
		mCallback.onLoadingFinish();
		
	}
	
	/**
	 * Turns each disk into a list entry, with mFileURL set to the disk's remote path and mSize set
	 * to its free space in KB, so the adapter and onItemClick can handle disks as rows.
	 */
	private List<FileInfo> onDiskInfoToFileInfo(List<DiskInfo> diskList){
		List<FileInfo> mFileList;
		if(diskList == null){
			mFileList = new ArrayList<FileInfo>();
		}else{
			mFileList = new ArrayList<FileInfo>();
			for(DiskInfo mDiskInfo : diskList){
				FileInfo mFileInfo = new FileInfo();
				 mFileInfo.mFileName = mDiskInfo.mDiskName;
				 mFileInfo.mFileURL = mDiskInfo.mRemotePath;
				 mFileInfo.mSize = mDiskInfo.mAvailableSizeKb ;
				 // A mount path that contains DiskInfo.TYPE_USB gives type 11; any other disk
				 // gives type 10.
				 if(mDiskInfo.mMountPath.indexOf(DiskInfo.TYPE_USB) != -1)
				 {
					 mFileInfo.mFileType =11;
				 }
				 else
				 {
					 mFileInfo.mFileType =10;
				 }
				 mFileList.add(mFileInfo);
			}
		}
		return mFileList;
	}
	@Override
	public void onPPPOEStatusGetted(CloudDeviceRequestResult result,String mPPPOEStatus){
		
	}
	
	/**
	 * Null-safe because it is called before onCreateOptionsMenu has set mCreateFolder.
	 */
	private void enableCreateFolder(boolean isEnable) {
	    if (mCreateFolder != null) {
	        mCreateFolder.setEnabled(isEnable);
	    }
	}
	
	/**
	 * Caches the row's child views in the row's tag, so that recycled rows skip the view lookups.
	 */
	static class ViewHolder {
	    CheckBox mFileCheckBox;
	    ImageView mFileIcon;
	    ImageView mArrowIcon;
	    TextView mFileName;
	    TextView mFileLastUpdate;
	    TextView mFileSize;
	}
}
