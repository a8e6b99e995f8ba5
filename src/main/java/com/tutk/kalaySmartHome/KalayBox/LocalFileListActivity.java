/*
 * Lets the user browse local storage and pick up to five files. It returns them, with the remote
 * target path, as this activity's result so they can be uploaded to a device disk. Navigation is a
 * stack of path segments in mDirectoriesList: getFileList turns it into a directory listing, and
 * the inner adapter sorts that listing and keeps one check flag per row. onItemClick keeps
 * mUpdateFileList in step with those flags. On start the activity binds to
 * CloudDeviceManagerService, registers itself as a callback, requests disk info and shows a
 * loading dialog until onStorageChecked supplies the remote disk's free space and filesystem. The
 * upload button tests the selection against those values before finishing with RESULT_OK.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.common.CameraInfo;
import com.tutk.common.CameraSupport;
import com.tutk.common.DiskInfo;
import com.tutk.common.FileInfo;
import com.tutk.common.FileOperations;
import com.tutk.common.FwUploadInfo;
import com.tutk.common.NetworkInfo;
import com.tutk.common.WirelessNetworkInfo;
import com.tutk.common.WirelessSSIDInfo;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.utility.UiUtilities;
import com.tutk.common.utility.Utils;
import com.tutk.service.CloudDeviceManagerService;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.service.CloudDeviceServiceCallback;
import com.tutk.smarthome.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Most of the service and dialog callbacks are empty or return false. Only onStorageChecked and
 * onRequestUploadFileExistReplace do any work here.
 */
public class LocalFileListActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
P2PCloudDialogFragment.Callback, CloudDeviceServiceCallback 
{

/**
 * Null until onServiceConnected, and null again after onServiceDisconnected or onStop. The add and
 * remove callback methods check it to decide between calling the service directly and queuing the
 * request.
 */
protected CloudDeviceManagerService mDeviceManagerService;
/**
 * Registrations asked for while no service is bound. Each list is guarded by synchronizing on
 * itself, and both are drained in onServiceConnected.
 */
private List<CloudDeviceServiceCallback> mWaitingforAddCloudDeviceServiceCallback;
private List<CloudDeviceServiceCallback> mWaitingforRemoveCloudDeviceServiceCallback;

private final String TAG = LocalFileListActivity.class.getSimpleName();
	
private LocalFileAdapter mLocalFileAdapter;
ListView fileLisView = null;
private File mCurrentFolder;
/**
 * Stack of path segments. Element 0 is ROOT_PATH and each later element is a folder name pushed
 * when a folder is tapped, so a size of 1 means the user is at the root.
 */
private List<String> mDirectoriesList;
/**
 * Defaults to primary external storage; onCreate may replace it with a secondary storage path.
 */
private String ROOT_PATH =  Environment.getExternalStorageDirectory().getPath();
/**
 * Extra keys. PATH, disk name, device id and remote file list are read in onCreate; PATH and the
 * local file list are written back into the result.
 */
public static final String BUNDLE_KEY_PATH = "LocalFileListActivity.PATH";
public static final String BUNDLE_KEY_REMOTE_DISK_NAME = "LocalFileListActivity.Remote_Disk_Name";
public static final String BUNDLE_KEY_DEVICE_ID = "LocalFileListActivity.DeviceID";
public static final String BUNDLE_KEY_UPLOAD_LOCAL_FILE_LIST = "LocalFileListActivity.Local_File_List";
public static final String BUNDLE_KEY_UPLOAD_REMOTE_FILE_LIST = "LocalFileListActivity.Remote_File_List";
public static final String BUNDLE_KEY_IS_SDCARD = "is_sdcard";
/**
 * Files chosen for upload, in tap order. Entries are matched by mFileURL, and the list is handed
 * to the adapter on every relist so checks survive folder changes.
 */
private List<FileInfo> mUpdateFileList = new ArrayList<FileInfo>();
Button mCannelBtn;
Button mUploadBtn;
private String mRemotePath;
private long mDeviceId;
private String mRemoteDiskName;
/**
 * Filled by onStorageChecked; until then it keeps the field default of 0, and the filesystem
 * string stays null.
 */
private long mRemoteDiskAvailableSize;
private String mRemoteDiskFilesystem;
TextView mFileListSelectText;

private List<FileInfo> mRemoteFileList = new ArrayList<FileInfo>();

/**
 * One fragment tag is shared by the loading dialog and every error dialog.
 */
private static final String FRAGMENT_TAG_CREATE_DIALOG = "com.tutk.p2pcloud.ui.P2PCloudDialogFragment";

/**
 * Shown when the service connects and dismissed by onLoadingFinish.
 */
private P2PCloudDialogFragment mProgressDialogFragment;
/**
 * When true, the next auto-dismiss timer leaves its dialog open and clears this flag instead.
 */
private boolean btn_dismiss = false;
/**
 * True once bindService has succeeded, until onStop unbinds.
 */
private boolean mServiceBound = false;
/**
 * LimitNumber caps how many files can be checked. CountNumber counts checks made through
 * setCheckBoxStatus; checks restored by setFileList do not change it.
 */
private int LimitNumber = 5;
private int CountNumber = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_file_list);

		mRemotePath = getIntent().getStringExtra(BUNDLE_KEY_PATH);
		mDeviceId = getIntent().getLongExtra(BUNDLE_KEY_DEVICE_ID,0);
		mRemoteDiskName = getIntent().getStringExtra(BUNDLE_KEY_REMOTE_DISK_NAME);
		mRemoteFileList = getIntent().getParcelableArrayListExtra(BUNDLE_KEY_UPLOAD_REMOTE_FILE_LIST);
		mDirectoriesList = new ArrayList<String>();
		CountNumber = 0;

		boolean isSDCard = 	getIntent().getBooleanExtra(BUNDLE_KEY_IS_SDCARD, false);

		if(isSDCard)
		{
	    	// When the caller asks for the SD card, browsing starts from the first path in the
	    	// SECONDARY_STORAGE environment value, when it is set, instead of external storage.
	    	String secondaryStorage = System.getenv("SECONDARY_STORAGE");
	    	if (secondaryStorage != null) {
	    		ROOT_PATH = secondaryStorage.split(":")[0];
	    	}
		}
		// The root becomes the first segment, so back navigation can never pop past it.
		mDirectoriesList.add(ROOT_PATH);
		mCurrentFolder = new File(ROOT_PATH);

		fileLisView = (ListView) findViewById(R.id.list);
		fileLisView.setOnItemClickListener(this);
		
		mCannelBtn = (Button) findViewById(R.id.button_cancel);
		mCannelBtn.setOnClickListener(this);
		

		mUploadBtn = (Button) findViewById(R.id.button_upload);
		mUploadBtn.setOnClickListener(this);
		
		mFileListSelectText = (TextView) findViewById(R.id.file_list_select_text);

		
		mLocalFileAdapter = new LocalFileAdapter(this);
		// The selection label starts at zero because nothing is selected yet.
		mFileListSelectText.setText(String.format(this.getResources().getString(R.string.local_file_list_item_selected),0));  
		fileLisView.setAdapter(mLocalFileAdapter);
		// First listing of the root, with an empty selection, so every check flag starts false.
		mLocalFileAdapter.setFileList(getFileList(mDirectoriesList),mUpdateFileList);
		// The home arrow is handled in onOptionsItemSelected as a step up one folder.
		getActionBar().setDisplayHomeAsUpEnabled(true);

        mWaitingforAddCloudDeviceServiceCallback = new ArrayList<CloudDeviceServiceCallback>();
        mWaitingforRemoveCloudDeviceServiceCallback = new ArrayList<CloudDeviceServiceCallback>();
        // The service is not bound yet, so this queues the activity. onStart calls this again, but
        // the contains check keeps the queue free of duplicates.
        addDeviceManagerServiceCallback(this);
        	
	}
	
    /**
     * If the service is bound, the callback is registered at once. Otherwise it is queued once. A
     * queued add does not cancel a queued remove of the same callback, and onServiceConnected
     * replays adds before removes, so a callback in both queues ends up removed.
     */
    public void addDeviceManagerServiceCallback(CloudDeviceServiceCallback callback)
    {
        if (mDeviceManagerService != null) {
            mDeviceManagerService.addCallback(callback);
        } else {
            synchronized (mWaitingforAddCloudDeviceServiceCallback) {
                if (!mWaitingforAddCloudDeviceServiceCallback.contains(callback)) {
                    mWaitingforAddCloudDeviceServiceCallback.add(callback);
                }
            }
        }
    }

    /**
     * Mirror of addDeviceManagerServiceCallback. It removes the callback directly when the service
     * is bound, and otherwise queues the removal once.
     */
    public void removeDeviceManagerServiceCallback(CloudDeviceServiceCallback callback)
    {
        if (mDeviceManagerService != null) {
            mDeviceManagerService.removeCallback(callback);
        } else {
            synchronized (mWaitingforRemoveCloudDeviceServiceCallback) {
                if (!mWaitingforRemoveCloudDeviceServiceCallback.contains(callback)) {
                    mWaitingforRemoveCloudDeviceServiceCallback.add(callback);
                }
            }
        }
    }
    
    /**
     * Returns this activity; onClick uses it to read a string resource.
     */
    private Activity getActivity()
    {
        return this;
    }
    
    /**
     * Empty hook, run after both callback queues have been drained.
     */
    protected void onServiceBinded() 
    {

    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            Glog.D(TAG, "onServiceConnected");
            // The cast only succeeds when the service runs in this process and hands back its
            // LocalBinder.
            CloudDeviceManagerService.LocalBinder binder = (CloudDeviceManagerService.LocalBinder) service;
            mDeviceManagerService = binder.getService();
            // The answer comes back through onStorageChecked, which dismisses the loading dialog
            // shown next and stores the disk's free size and filesystem.
            mDeviceManagerService.getDiskInfo(mDeviceId);
            mProgressDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(mDeviceId,null);
            mProgressDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_CREATE_DIALOG);
        	// Takes index 0 until the queue is empty. The lock is held so a concurrent add cannot
        	// slip in between draining and the field being used directly.
        	synchronized (mWaitingforAddCloudDeviceServiceCallback) {
        		while (mWaitingforAddCloudDeviceServiceCallback.size() > 0) {
        			CloudDeviceServiceCallback callback = mWaitingforAddCloudDeviceServiceCallback.get(0);
        			mDeviceManagerService.addCallback(callback);
        			mWaitingforAddCloudDeviceServiceCallback.remove(callback);
        		}
        	}
            synchronized (mWaitingforRemoveCloudDeviceServiceCallback) {
                while (mWaitingforRemoveCloudDeviceServiceCallback.size() > 0) {
                    CloudDeviceServiceCallback callback = mWaitingforRemoveCloudDeviceServiceCallback.get(0);
                    mDeviceManagerService.removeCallback(callback);
                    mWaitingforRemoveCloudDeviceServiceCallback.remove(callback);
                }
            }

            onServiceBinded();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

            Glog.D(TAG, "onServiceDisconnected");
            // Only the reference is cleared, so later add and remove calls queue until the next
            // connection.
            mDeviceManagerService = null;
        }
    };

	@Override
	protected void onStart() {
		super.onStart();
		// Binds only once. onStop clears the reference so the next onStart binds again, with this
		// activity queued again as a callback, since onStop removed it.
		if (mDeviceManagerService == null) {
			// Re-queues the activity, since onStop removed it. The queue is replayed once the new
			// connection arrives.
			addDeviceManagerServiceCallback(this);
			Intent intent = new Intent(this, CloudDeviceManagerService.class);
			// bindService returns false when binding fails; the flag records whether onStop must
			// unbind.
			mServiceBound = bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// While still bound, this removes the callback from the service directly.
		removeDeviceManagerServiceCallback(this);
		if (mServiceBound) {
			// unbindService does not trigger onServiceDisconnected, so the reference is cleared by
			// hand, which lets the next onStart bind again.
			unbindService(mServiceConnection);
			mServiceBound = false;
			mDeviceManagerService = null;
			// Drops this activity from both queues, so a stale add or remove is not replayed on
			// the next connection.
			synchronized (mWaitingforAddCloudDeviceServiceCallback) {
				mWaitingforAddCloudDeviceServiceCallback.remove(this);
			}
			synchronized (mWaitingforRemoveCloudDeviceServiceCallback) {
				mWaitingforRemoveCloudDeviceServiceCallback.remove(this);
			}
		}
	}


	/**
	 * Joins the segments into a path through Utils, creates the directory if it is missing, and
	 * wraps each non-hidden entry in a FileInfo. The result is unsorted, because the adapter sorts
	 * it. An empty list comes back when the directory does not exist or cannot be read.
	 */
	private List<FileInfo> getFileList(List<String> directoriesList) 
	{
		String dirPath = Utils.getLocalFilePathFromDirectoryList(directoriesList);

		List<FileInfo> fileList = new ArrayList<FileInfo>();

		Glog.D(TAG, "List directory : "+dirPath);
		File directory = new File(dirPath);
		
        try
        {
        	// mkdirs only reports failure through its ignored return value, or through
        	// SecurityException. The exists check below decides whether a listing is attempted.
        	directory.mkdirs(); //creates all directory including nonexistent parent folder
        } catch( SecurityException e){
        	Glog.E(TAG, "Unable to write on the sd card " );
        }
		if (directory.exists())
		{
			FilenameFilter fileFilter = new FilenameFilter()
			{
				public boolean accept(File dir, String filename) 				
				{

					File sel = new File(dir, filename);					
					
					// Keeps regular files and directories, and drops hidden entries.
					return (sel.isFile() || sel.isDirectory()) && !sel.isHidden();

				}
			};
			String[] fileListString = directory.list(fileFilter);

			// list() returns null when the directory cannot be read
			if (fileListString != null)
			{
				for( int i = 0; i < fileListString.length; i++ )
				{
					File file = new File(directory, fileListString[i]);
					FileInfo fileInfo = new FileInfo();
					fileInfo.mFileName = file.getName();
					fileInfo.mFileType = FileInfo.fileTypeCheck(fileInfo.mFileName);
					fileInfo.mIsDirectory = file.isDirectory();
					fileInfo.mLeastModifiedTime = file.lastModified();
					fileInfo.mSize = file.length();
					// This string identifies a file everywhere selections are compared. For a
					// dirPath of /sdcard/DCIM and a file a.jpg it is /sdcard/DCIM/a.jpg.
					fileInfo.mFileURL = dirPath + "/" + fileInfo.mFileName;
					Glog.D(TAG,"file is "+fileInfo.toString());
					fileList.add(fileInfo);

				}
			}
		}
		
		return fileList;
	}
	/**
	 * Holds the sorted entries for one folder, plus a parallel list of check flags where flag i
	 * belongs to row i.
	 */
	private class LocalFileAdapter extends BaseAdapter 
	{

		private List<FileInfo> mFileList = new ArrayList<FileInfo>();
		private List<Boolean> mCheckBoxStatus = new ArrayList<Boolean>();
		private Context mContext;

		public LocalFileAdapter(Context context) 
		{
			mContext = context;
		}

		@Override
		public int getCount() 
		{
			return mFileList.size();
		}
		
		/**
		 * Toggles the flag of one row. Turning a file on while CountNumber is already at
		 * LimitNumber leaves it off and shows the limit dialog. For example, with CountNumber 5 an
		 * unchecked file stays unchecked, while unchecking a checked file drops the count to 4.
		 * The entry is returned either way; onItemClick then decides the list change itself.
		 */
		public FileInfo setCheckBoxStatus(int index)
		{
			boolean status;
			if(!mCheckBoxStatus.get(index))
			{
				status = true;
			}else{

				status = false;
			}
			
			if((CountNumber >=LimitNumber) && status )
			{
				mCheckBoxStatus.set(index, false);
				show_Dialog(true);
			}else{
				mCheckBoxStatus.set(index, status);
				if(status)
					CountNumber++;
				else
					CountNumber--;
			}

			Glog.D("xyz", "index = "+ index);
			notifyDataSetChanged();
		
			return mFileList.get(index);
		}

		/**
		 * Replaces the rows, sorts them by name, resets every flag to false, then sets the flag of
		 * each row whose URL matches an entry in uploadfileList. fileList may be null, but
		 * uploadfileList must not be.
		 */
		public void setFileList(List<FileInfo> fileList, List<FileInfo> uploadfileList) 
		{
			mFileList.clear();
			if (fileList != null) 
			{
				mFileList.addAll(fileList);
			}
			
		    final Comparator<? super FileInfo> comparator = new FileInfo.OrderByNameSort();

		    // Sorting has to happen before the flags are built, because flags are tied to row
		    // positions.
		    Collections.sort(mFileList, comparator);			
			
			
			mCheckBoxStatus.clear();
			for( int i = 0; i < mFileList.size(); i++ )
			{
				mCheckBoxStatus.add(false);
			}
			for(FileInfo mUploadFile: uploadfileList )
			{

				for( int i = 0; i < mFileList.size(); i++ )
				{
					if( mFileList.get(i).mFileURL.equals(mUploadFile.mFileURL ))
							mCheckBoxStatus.set(i, true);
				}

			}			
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return mFileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{

			View view = null;
			// Reuses the row holder and the file_move_item layout from the move screen.
			FileMoveFragment.ViewHolder holder;
			if (mFileList != null) 
			{
			    final FileInfo fileInfo = mFileList.get(position);
			    
				if (fileInfo != null) 
				{
					if (convertView == null)
					{
						holder = new FileMoveFragment.ViewHolder();
						convertView = LayoutInflater.from(mContext).inflate(R.layout.file_move_item, null);
						View mView = UiUtilities.getView(convertView, R.id.item_layout);
						holder.mFileCheckBox = (CheckBox) UiUtilities.getView(mView, R.id.select);
						// The checkbox takes no focus or clicks, so taps reach the list's item
						// click handler, which does the toggling.
						holder.mFileCheckBox.setFocusable(false);
						holder.mFileCheckBox.setFocusableInTouchMode(false);
						holder.mFileCheckBox.setClickable(false);
						holder.mFileIcon = (ImageView) UiUtilities.getView(mView, R.id.file_icon);
						holder.mFileName = (TextView) UiUtilities.getView(mView, R.id.file_name);
						holder.mFileLastUpdate = (TextView) UiUtilities.getView(mView, R.id.file_last_update);
						holder.mFileSize = (TextView) UiUtilities.getView(mView, R.id.file_size);
						convertView.setTag(holder);
					} else {
						holder = (FileMoveFragment.ViewHolder) convertView.getTag();
					}

					// Folders get no checkbox and cannot be selected; tapping one opens it
					// instead.
					if (fileInfo.mIsDirectory) {
						holder.mFileCheckBox.setVisibility(View.GONE);
					} else {
						holder.mFileCheckBox.setVisibility(View.VISIBLE);						
						if(mCheckBoxStatus.get(position))
						{
							holder.mFileCheckBox.setChecked(true);
						}else{
							holder.mFileCheckBox.setChecked(false);						
						}
					}
					holder.mFileName.setText(fileInfo.mFileName);

					holder.mFileLastUpdate.setText(Utils.getFormatedTimeByMillis(fileInfo.mLeastModifiedTime));
					holder.mFileSize.setText(Utils.getFormattedFileSize(fileInfo.mSize, true, 1));
                    
					if (fileInfo.mIsDirectory) 
					{
						holder.mFileIcon.setImageDrawable(FileListAdapter.sFileIconFolderDrawable);
						// INVISIBLE, not GONE, so the size column keeps its space and rows stay
						// aligned.
						holder.mFileSize.setVisibility(View.INVISIBLE);
					} else {
						FileListAdapter.onChangeIcon(holder.mFileIcon, fileInfo.mFileType);
						holder.mFileSize.setVisibility(View.VISIBLE);
					}       

					view = convertView;
				}
			}
			return view;
		}
	}

	@Override
	public void onClick(View v) 
	{

		// Cancel finishes without calling setResult, so the caller gets RESULT_CANCELED. Upload
		// runs three checks in order: free space, the FAT32 size limit, then name clashes. The
		// first that fails shows its dialog and breaks out of the switch.
		switch (v.getId()) 
		{

		case R.id.button_cancel:
			finish();
			break;
		case R.id.button_upload:
			if( mUpdateFileList.size() > 0 )
			{	
				// Compares against the free size stored by onStorageChecked, which is still 0 if
				// the disk info has not arrived.
				if(Utils.isOutOfSpace(mUpdateFileList,mRemoteDiskAvailableSize))
				{
		            P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.OutOfMemorySpaceDialog();
		            Bundle bundle = mP2PCloudDialogFragment.getArguments();
		            // The factory dialog may carry no arguments yet, so a fresh bundle is made
		            // before the title is added.
		            if (bundle == null) {
		                bundle = new Bundle();
		            }
		            String title = getActivity().getString(R.string.copy_error_code_out_of_memory);
		            bundle.putString("P2PCloudDialogFragment.OUT_OF_MEMORY_SPACE_TITLE", title);
		            mP2PCloudDialogFragment.setArguments(bundle);
		         
		            mP2PCloudDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_CREATE_DIALOG);
		            break;  
				}
				if(Utils.isFAT32DiskUploadLimit(mUpdateFileList, mRemoteDiskFilesystem))
				{
					P2PCloudDialogFragment  mP2PCloudDialogFragment = P2PCloudDialogFragment.FAT32UpdateSizeLimitDialog();
					Bundle bundle = mP2PCloudDialogFragment.getArguments();
		            if (bundle == null) {
		                bundle = new Bundle();
		            }
		            String title = getString(R.string.upload_error_code_file_size_must_be_less_than_4G);
		            bundle.putString("P2PCloudDialogFragment.FAT32_UPDATE_SIZE_LIMIT_TITLE", title);
		            mP2PCloudDialogFragment.setArguments(bundle);

		            mP2PCloudDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_CREATE_DIALOG);
		            break;   
				}
				// A count above zero opens the exist dialog with the remote path and the remote
				// list. More than one clash switches its title to the folder-exist text. Choosing
				// replace comes back through onRequestUploadFileExistReplace.
				int RepeatedCount = Utils.isRemoteNameRepeated(mRemoteFileList,mUpdateFileList);
				if(RepeatedCount > 0)
				{
		            P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.UploadFileExistDialog();
		            Bundle bundle = mP2PCloudDialogFragment.getArguments();
		            if (bundle == null) {
		                bundle = new Bundle();
		            }
		            bundle.putString("P2PCloudDialogFragment.PATH",mRemotePath);
		            if(RepeatedCount > 1)
		            {
		            	bundle.putString("P2PCloudDialogFragment.UPLOAD_FILE_EXIST_TITLE", getText(R.string.upload_error_code_folder_exist).toString());
		            }
		            bundle.putParcelableArrayList("P2PCloudDialogFragment.FILELISE",(ArrayList<? extends Parcelable>) mRemoteFileList);
		            mP2PCloudDialogFragment.setArguments(bundle);
		            mP2PCloudDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_CREATE_DIALOG);
		            break;
				}

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString(BUNDLE_KEY_PATH,mRemotePath);
				// The cast holds because mUpdateFileList is always the ArrayList created with the
				// field.
				bundle.putParcelableArrayList(BUNDLE_KEY_UPLOAD_LOCAL_FILE_LIST, (ArrayList<? extends Parcelable>) mUpdateFileList);
				intent.putExtras(bundle);
				setResult(RESULT_OK,intent);
				finish();
				
			}else if (mUpdateFileList.size() == 0)
			{
				// Nothing is selected, so a "please select a file" notice is shown instead.
				show_Dialog(false);
			}

			break;

		}		
	}
	
 
    /**
     * CheckBox true shows the selection-limit message, and false shows the nothing-selected
     * message. The dialog closes on a tap or after 3000 ms.
     */
    private void show_Dialog(boolean CheckBox)
    {
  	 
    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
        final AlertDialog dlg = builder.create();

        View view = dlg.getLayoutInflater().inflate(R.layout.dialog_signin, null);
        view.setBackgroundResource(android.R.color.transparent);
        dlg.setView(view);
		TextView dialog_text= (TextView) view.findViewById(R.id.dialog_text);
		if(!CheckBox)
		{
			dialog_text.setText(R.string.please_select_file);
		}else{
			dialog_text.setText(R.string.can_not_select_more);
		}

		LinearLayout dialog_layout = (LinearLayout) view.findViewById(R.id.dialog_layout);
		dialog_layout.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) {
				dlg.dismiss();
			}			
		});
		
		
       	dlg.show();
       	
       	// auto-dismiss the dialog after 3 seconds
    	Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			public void run() {
				if(btn_dismiss == false)
				{
					dlg.dismiss();
				}else{
					btn_dismiss = false;
				}
			}			
		}, 3000);
 
        
    }
    

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		// Position maps straight to the sorted adapter list, which has the same order as the rows.
		FileInfo fileInfo = (FileInfo) mLocalFileAdapter.getItem(position);

		if ((fileInfo != null) && (fileInfo.mFileName != null)) 
		{
			if (fileInfo.mIsDirectory) 
			{	
				// Pushes the folder name and relists. Passing the selection restores checks on
				// files chosen earlier in that folder.
				mDirectoriesList.add(fileInfo.mFileName);
				mLocalFileAdapter.setFileList(getFileList(mDirectoriesList),mUpdateFileList);
			}else{
				// Toggles the row first, then brings mUpdateFileList into line by URL: an entry
				// already present is removed, otherwise it is added while below LimitNumber. For
				// example, with five selected, tapping a sixth file is refused by the adapter and
				// skipped here, because 5 is not below 5, so the label stays at 5.
				FileInfo mFileInfo =  mLocalFileAdapter.setCheckBoxStatus(position);
				if(mUpdateFileList.size() == 0 )
				{
					mUpdateFileList.add(mFileInfo);
				}else{
					boolean isAdd = false;
					int mDeleteIndex = 0;
					for(int i = 0 ; i <mUpdateFileList.size() ;i++ )
					{
						// Scans the whole list; URLs are unique there because an entry is only
						// added when absent.
						if(mUpdateFileList.get(i).mFileURL.equals( mFileInfo.mFileURL))
						{
							isAdd = true;
							mDeleteIndex = i;
						}
					}
					if(isAdd)
					{
						mUpdateFileList.remove(mDeleteIndex);
					}else{
						if(mUpdateFileList.size() < LimitNumber)
						{
							mUpdateFileList.add(mFileInfo);
						}
					}
				}
				mFileListSelectText.setText(String.format(this.getResources().getString(R.string.local_file_list_item_selected),mUpdateFileList.size()));
			}
		}		
	}
    
    
    @Override
	public void onBackPressed() {
		// Closes the screen only when already at the root.
		if (!backToPreviousFolder()) {
			super.onBackPressed();
		}
	}

	/**
	 * Pops the last segment unless only the root is left, then relists with the current selection.
	 * It returns true when a folder was popped, so back navigation stays inside the activity.
	 */
	private boolean backToPreviousFolder() {
		boolean result = false;
		if (mDirectoriesList.size() > 1) {
			mDirectoriesList.remove(mDirectoriesList.size() - 1);
			mLocalFileAdapter.setFileList(getFileList(mDirectoriesList),mUpdateFileList);
			result = true;
		}
		return result;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow steps up one folder, just as back does, and at the root it closes the
            // screen.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item); 
}

	/**
	 * These dialog requests have no meaning for this screen, so they report false.
	 */
	@Override
	public boolean onRequestCreateNewFolder(String Path, String folderName) {
		return false;
	}

	@Override
	public boolean onRequestEditName(String Path, String oldFolderName,
			String newFolderName) {
		return false;
	}

	@Override
	public boolean onRequestDeleteFile(String Path, List<FileInfo> fileInfoList) {
		return false;
	}

	@Override
	public boolean onCancelDeviceConnected()
	{
		return false;
	}

	@Override
	public void onConnectWithDevice(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onDisconnectWithDevice(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onBoxPasswordChanged(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onStorageChecked(CloudDeviceRequestResult result, List<DiskInfo> info,FwUploadInfo fwinfo) 
	{
		// Disk info has arrived, so the loading dialog opened at connect time can close.
		onLoadingFinish();
		// Picks the free size and filesystem of the disk named in the intent; the upload checks
		// depend on both values.
		mRemoteDiskAvailableSize = Utils.getDiskAvailableSize(info,mRemoteDiskName);
		mRemoteDiskFilesystem = Utils.getDiskFileSystem(info,mRemoteDiskName);
	}

	@Override
	public void onCameraChecked(CloudDeviceRequestResult result,
			CameraSupport camera) {
		
	}

	@Override
	public void onCameraSettingGetted(CloudDeviceRequestResult result,
			List<CameraInfo> info) {
		
	}

	@Override
	public void onFileCopied(CloudDeviceRequestResult result,
			FileOperations fops, int progress) {
		
	}
	
	@Override
	public void onFileCheckCopied(CloudDeviceRequestResult result,
			FileOperations fops, int progress) {
		
	}
	
	@Override
	public void onFileCheckMoved(CloudDeviceRequestResult result,
			FileOperations fops, int progress) {
		
	}
	
	@Override
	public void onFileCheckCopiedSuccess(CloudDeviceRequestResult result) {
	}
	
	@Override
	public void onFileCheckMovedSuccess(CloudDeviceRequestResult result) {
	}
	
	@Override
	public void onFileCheckCopiedTimeout(CloudDeviceRequestResult result) {
	}
	
	@Override
	public void onFileCheckMovedTimeout(CloudDeviceRequestResult result) {
	}
	
	@Override
	public void onFileMoved(CloudDeviceRequestResult result,
			FileOperations fops, int progress) {
		
	}

	@Override
	public void onFileDeleted(CloudDeviceRequestResult result,
			FileOperations fops) {
		
	}

	@Override
	public void onFileReNamed(CloudDeviceRequestResult result,
			FileOperations fops) {
		
	}

	@Override
	public void onFolderCreated(CloudDeviceRequestResult result,
			FileOperations fops) {
		
	}

	@Override
	public void onFileListed(CloudDeviceRequestResult result,
			FileOperations fops, List<FileInfo> info) {
		
	}

	@Override
	public void onFileTransferred(CloudDeviceRequestResult result, P2PCloudContent.FileRecord fileRecord) 
	{
		
	}

	@Override
	public void loadfileStatus(CloudDeviceRequestResult result, P2PCloudContent.FileRecord fileRecord, int progress) 
	{
		
	}

	@Override
	public void onStorageNameChanged(CloudDeviceRequestResult result,
			FileOperations fops) {
		
	}
	
	@Override
	public void onRequestUploadFromLocalFile(String Path,List<FileInfo> mRemoteFileList)
	{
		
	}

	@Override
	public void onRequestUploadFromVideo(String Path) 
	{		
	}
	@Override
	public void onRequestUploadFromImage(String Path,List<FileInfo> mRemoteFileList) 
	{

	}
	@Override
	public void onRequestUploadFromSDCard(String Path,List<FileInfo> mRemoteFileList) {
	}
	
	/**
	 * Called after the user confirms replacing clashing files. It returns the same result as the
	 * normal upload path, built from this activity's own fields rather than the arguments passed
	 * in.
	 */
	@Override
	public void onRequestUploadFileExistReplace(int mType, String Path,List<FileInfo> fileInfoList) 
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_KEY_PATH,mRemotePath);
		bundle.putParcelableArrayList(BUNDLE_KEY_UPLOAD_LOCAL_FILE_LIST, (ArrayList<? extends Parcelable>) mUpdateFileList);
		intent.putExtras(bundle);
		setResult(RESULT_OK,intent);
		finish();
	}

	
	@Override
	public void onRequestRepeatedCopyFile()
	{

	}

	
	@Override
	public void onRequestRepeatedMoveFile()
	{

	}
	@Override
	public void onAdminLogined(CloudDeviceRequestResult result) 
	{
		
	}

	@Override
	public void onStorageSeted(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onCameraRecordSpaceSetted(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onCameraAdded(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onCameraSetted(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onCameraRemoved(CloudDeviceRequestResult result) {
		
	}
	
	@Override
	public void onPinged(CloudDeviceRequestResult result) 
	{
		
	}
	@Override
	public void onNetworkInfoGetted(CloudDeviceRequestResult result,NetworkInfo info) {
		
	}
	@Override
	public void onNetworkInfoSetted(CloudDeviceRequestResult result) {
		
	}
	@Override
	public void onAPRouterInfoGetted(CloudDeviceRequestResult result,
			WirelessNetworkInfo info) {
		
	}
	@Override
	public void onAPRouterModeSetted(CloudDeviceRequestResult result) {
		
	}
	@Override
	public void onAPClientInfoGetted(CloudDeviceRequestResult result,
			WirelessNetworkInfo info) {
		
	}
	@Override
	public void onAPClientModeSetted(CloudDeviceRequestResult result) {
		
	}
	@Override
	public void onSSIDListGetted(CloudDeviceRequestResult result,List<WirelessSSIDInfo> wifiList)
	{
		
	}
	@Override
	public void onRequestDialogBackKey()
	{
		
	}
	
	@Override
	public void onCancelDialogWait()
	{
		

	}
	
	@Override
	public void onCancelDialogBack()
	{
		
	}

	
	/**
	 * Nulls the field after dismissing, so a second call does nothing.
	 */
	public void onLoadingFinish() {
		Glog.D(TAG, "onLoadingFinish, mProgressDialogFragment=" + mProgressDialogFragment);
		if (mProgressDialogFragment != null) {
			mProgressDialogFragment.dismiss();
		}
		mProgressDialogFragment = null;
	}

	@Override
	public void onVersionGetted(CloudDeviceRequestResult result, String Version) {
		
	}

	@Override
	public void onPowerGetted(CloudDeviceRequestResult result, String Level) {
		
	}

	@Override
	public void onPPPOEStatusGetted(CloudDeviceRequestResult result, String connection) 
	{
		
	}
	
	@Override
	public void onWebServerOTAGetted(CloudDeviceRequestResult result, String path) 
	{
		
	}

	@Override
	public void onRequestUpdatePCXFirmware(String source, String crc)
	{
		
	}

	@Override
	public void onDialogDismiss()
	{
		
	}

	@Override
	public void onPCXFirmwareUpdate(CloudDeviceRequestResult result)
	{
		
	}



	
}
