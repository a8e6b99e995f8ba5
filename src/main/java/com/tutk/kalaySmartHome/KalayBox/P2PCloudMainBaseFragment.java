/*
 * Abstract base fragment that receives cloud device service events and passes UI and operation
 * requests up to its hosting activity through Callback. onAttach stores the activity as the
 * Callback, and onDetach swaps in a shared no-op Callback so late calls go nowhere.
 * onActivityCreated and onStart register the fragment with the P2PCloudBaseActivity for service
 * events, and onStop removes that registration. Every service event handler is an empty default
 * for subclasses to override. A subclass can arm a one-flag refresh that runs its
 * onRefreshUIAfterServiceConnected hook when the service connects; onStop disarms it.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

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
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.service.CloudDeviceServiceCallback;

import java.util.List;

/**
 * Subclasses extend this to get lifecycle wiring and empty service handlers, and must supply
 * onRefreshUIAfterServiceConnected.
 */
public abstract class P2PCloudMainBaseFragment extends Fragment implements CloudDeviceServiceCallback {
	/**
	 * Bundle keys for subclasses to use when passing file lists, request results, file operations
	 * and progress; nothing in this class reads or writes them.
	 */
	protected static final String BUNDLE_KEY_FILE_LIST = "file_list";
	protected static final String BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT = "cloud_device_request_result";
	protected static final String BUNDLE_KEY_FILE_OPERATIONS = "file_operations";
	protected static final String BUNDLE_KEY_PROGRESS = "progress";
	
	/**
	 * Set to the hosting activity in onActivityCreated, so it is null in any code that runs
	 * earlier.
	 */
	protected Context mContext;

	/**
	 * Armed only through setRefreshUIAfterServiceConnected and cleared in onStop, so a connect
	 * event that arrives after a stop never refreshes a stopped fragment.
	 */
	private boolean mNeedRefreshUIAfterServiceConnected = false;
	/**
	 * Holds the hosting activity from onAttach until onDetach and EmptyCallback.INSTANCE after it;
	 * it is null before the first onAttach.
	 */
	protected Callback mCallback;
	
	/**
	 * Distinct message codes 0 to 7 for subclass handlers; this class does not send or handle
	 * them.
	 */
	protected static final int MSG_CHANGE_BOX_PASSWORD = 0;
	protected static final int MSG_PING = 1;
	protected static final int MSG_LIST_FILE = 2;
	protected static final int MSG_COPY_FILE = 3;
	protected static final int MSG_MOVE_FILE = 4;
	protected static final int MSG_DELETE_FILE = 5;
	protected static final int MSG_RENAME_FILE = 6;
	protected static final int MSG_CREATE_FOLDER = 7;
	
	/**
	 * Implemented by the hosting activity: show methods ask it to present a screen or dialog, and
	 * the onRequest methods ask it to start a device or file operation and return a boolean
	 * result.
	 */
	public interface Callback {
		void showHomeAsUp(boolean show);
		void showFileList(String DiskName, String DiskNickName);
		void showOpenFileUI(int type, Uri uri);
		void showOpenFileUI(int type, String inputPath, FileInfo file);
		void showImagePlayer(int FileInfoIndex, String Path, List<FileInfo> FileInfoData, List<FileInfo> RemoteInfoData, String DiskName, FileListAdapter.ModeType mOrderModeType);
		void showNewFolderUI(String Path, List<FileInfo> Data);
		void showUpLoadUI(String Path, List<FileInfo> Data);
		void showMoveFileList(String DiskName, String Path, List<FileInfo> Data);
		void showCopyFileList(String DiskName, String Path, List<FileInfo> Data);
		void showMoveFileExistDoalog(String DiskName);
		void showCopyFileExistDoalog(String DiskName);
		void	showEditNameDoalog(String DiskName, FileInfo file, List<FileInfo> Data);
		void showOutOfMemorySpaceDoalog(String DiskName);
		void showDeleteDialog(String DiskName, List<FileInfo> List);
		void onLoadingFinish();
		void showCameraList();
		void showDeviceSetting(long DeviceID);
		void showDeviceInfo(long DeviceID);	
		void showFwUpdateSuccess(String Str);
		void showFwUpdateFail(String Str);	
		void showAddDevicePage();
		void showFloating();		
		void  	onSetDeviceInfo(List<DiskInfo> diskInfoData);
		void 	onSetDeviceOnline(boolean Online);
		void   	onDeviceListEmpty();
		String getCurrentRemoteDiskName();
		boolean onRequestListFile(String FilePath);
		boolean onRequestDownloadFile( String DiskName, FileInfo file, boolean OpenFile, int position );
		boolean onRequestCancelLoadingFile(  P2PCloudContent.FileRecord record );
		boolean onRequestCopyFile(String DiskName, String MpLra, List<FileInfo> List );
		boolean onRequestMoveFile(String DiskName, String MpLra, List<FileInfo> List);
		boolean onRequestCopyFile(String DiskName, String MpLra,  FileInfo file  );
		boolean onRequestMoveFile(String DiskName, String MpLra, FileInfo file);
		boolean onRequestFinishMove();
		void	onCancelMoveOrCopyFile();
		boolean onRequestReloadFile(P2PCloudContent.FileRecord record);
		boolean onRequestDeleteFile(String DiskName, List<FileInfo> List);
		boolean onRequestUploadFile(String DiskName);
		boolean onRequestGetCameraSetting(long DeviceID);
		String	getHttpdAddress();
		boolean onRequestStorageChecked();
		boolean onResultCheckDeviceConnection();
		boolean onRequestTunnelConnection();
		boolean onRequestReflashDeviceInfo(List<P2PCloudContent.Device> devices);
		void		onRequestDeleteCamera(long DeviceID,String CameraName);
		void	PwdInsecurity(long DeviceID);
		void	onRequestCheckTimeout();
	}
	
	// No-op callback used while the fragment is detached from its activity.
	private static class EmptyCallback implements Callback {
		/**
		 * One shared instance is enough because the class holds no state. Its boolean methods
		 * return false and its String methods return null.
		 */
		public static final Callback INSTANCE = new EmptyCallback();

		@Override
		public void showHomeAsUp(boolean show) {
			
		}
		@Override
		public void showFileList(String DiskName, String DiskNickName) {
			
		}
		@Override
		public void showOpenFileUI(int type, Uri uri) {
			
		}
		@Override
		public void showOpenFileUI(int type, String inputPath, FileInfo file) {
			
		}

		@Override
		public void showImagePlayer(int FileInfoIndex, String Path, List<FileInfo> FileInfoData, List<FileInfo> RemoteInfoData, String DiskName, FileListAdapter.ModeType mOrderModeType) {
			
		}
		@Override
		public void showNewFolderUI(String Path, List<FileInfo> Data) {
			
		}
		@Override
		public void showUpLoadUI(String Path, List<FileInfo> Data) {
			
		}

		@Override
		public void showMoveFileList(String DiskName, String Path, List<FileInfo> Data) {
			
		}

		@Override
		public void showCopyFileList(String DiskName, String Path, List<FileInfo> Data) {
			
		}

		@Override
		public void showMoveFileExistDoalog(String DiskName) {
			
		}

		@Override
		public void showCopyFileExistDoalog(String DiskName) {
			
		}
		
		@Override
		public void showEditNameDoalog(String DiskName, FileInfo file, List<FileInfo> Data) {
		}
		@Override
		public void showOutOfMemorySpaceDoalog(String DiskName) {
			
		}
		
		@Override
		public void showDeleteDialog(String DiskName, List<FileInfo> List) {
			
		}
		
		@Override
		public void onLoadingFinish() {
			
		}
		@Override
		public void showCameraList() {
			
		}
		@Override
		public void showDeviceSetting(long DeviceID) {
			
		}
		
		@Override
		public void showDeviceInfo(long DeviceID) {
		}
		
		@Override
		public void showFwUpdateSuccess(String Str) {
		}
		
		@Override
		public void showFwUpdateFail(String Str) {
		}
		
		@Override
		public void showAddDevicePage() {
		}
		
		@Override
		public void showFloating() {
			
		}

		@Override
		public void onSetDeviceInfo(List<DiskInfo> diskInfoData) {
		}

		@Override
		public void onSetDeviceOnline(boolean Online) {
		}

		@Override
		public void onDeviceListEmpty() {
		}

		/**
		 * Returns false without doing anything, as every onRequest method in this class does.
		 */
		@Override
		public boolean onRequestListFile(String FilePath) {
			return false;
		}
		@Override
		public boolean onRequestDownloadFile(String DiskName, FileInfo file, boolean OpenFile, int position) {
			return false;
		}
	
		@Override
		public boolean onRequestCancelLoadingFile(P2PCloudContent.FileRecord record) {
			return false;
		}
		
		@Override
		public boolean onRequestDeleteFile(String DiskName, List<FileInfo> List) {
			return false;
		}

		
		@Override
		public boolean onRequestStorageChecked() {
			return false;
		}
		@Override
		public boolean onRequestMoveFile(String FromPath, String ToPath, List<FileInfo> fileInfoList) {
			return false;
		}
		@Override
		public boolean onRequestCopyFile(String FromPath, String ToPath, List<FileInfo> fileInfoList) {
			return false;
		}
		@Override
		public boolean onRequestReloadFile(P2PCloudContent.FileRecord record) {
			return false;
		}
		@Override
		public boolean onRequestFinishMove() {
			return false;
		}
		@Override
		public boolean onRequestUploadFile( String DiskName ) {
			return false;
		}
		/**
		 * Returns null, so a caller reached after detach gets no disk name and must not
		 * dereference it.
		 */
		@Override
		public String	getCurrentRemoteDiskName() {
			return null;
		}
		
		/**
		 * Returns null after detach, like getCurrentRemoteDiskName.
		 */
		@Override
		public String 	getHttpdAddress(){
			return null;
		}

		@Override
		public boolean onResultCheckDeviceConnection() {
			return false;
		}

		@Override
		public boolean onRequestTunnelConnection() {
			return false;
		}

		@Override
		public boolean onRequestReflashDeviceInfo(List<P2PCloudContent.Device> devices) {
			return false;
		}
		
		@Override
		public boolean onRequestGetCameraSetting(long DeviceID) {
			return false;
		}
		
		@Override
		public void onRequestDeleteCamera(long DeviceID,String CameraName){
			
		}

		@Override
		public void onCancelMoveOrCopyFile() {
		}

		@Override
		public void PwdInsecurity(long DeviceID) {
			
		}

		@Override
		public void onRequestCheckTimeout() {
			
		}

		/**
		 * The single-file overloads of move and copy also return false; their parameter names
		 * differ from the interface's, but the positions match.
		 */
		@Override
		public boolean onRequestMoveFile(String FromPath, String ToPath,
				FileInfo file) {
			return false;
		}

		@Override
		public boolean onRequestCopyFile(String FromPath, String ToPath,
				FileInfo file) {
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement Callback, or this cast throws ClassCastException during
		// attach.
		mCallback = (Callback) activity;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is also cast to P2PCloudBaseActivity here and in onStart and onStop, so the
        // host must extend that class as well as implement Callback.
        mContext = getActivity();
        ((P2PCloudBaseActivity)getActivity()).addDeviceManagerServiceCallback(this);
    }

	@Override
	public void  onStart(){
		// Registers again on every start because onStop removes the registration, so a restarted
		// fragment keeps receiving service events.
		super.onStart();
		((P2PCloudBaseActivity)getActivity()).addDeviceManagerServiceCallback(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cleared before unregistering; a subclass that wants a refresh after the next connect
		// must arm the flag again once it restarts.
		mNeedRefreshUIAfterServiceConnected = false;
        ((P2PCloudBaseActivity)getActivity()).removeDeviceManagerServiceCallback(this);
    }

	/**
	 * Saves nothing and does not call super; subclasses that need saved state must override this.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After detach, calls through mCallback reach the no-op instance instead of the departed
		// activity.
		mCallback = EmptyCallback.INSTANCE;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Returns false unless a subclass overrides it with its own back-press handling.
	 */
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Final, so subclasses cannot skip the flag check. With the flag true, every connect event
	 * runs the hook; with it false, nothing happens. The flag is not cleared here, so repeated
	 * connects keep refreshing until it is set to false or onStop runs.
	 */
	public final void onCloudDeviceServiceConnected() {
		if (mNeedRefreshUIAfterServiceConnected) {
			onRefreshUIAfterServiceConnected();
		}
	}
	
	/**
	 * Runs only from onCloudDeviceServiceConnected, and only while the refresh flag is armed.
	 */
	protected abstract void onRefreshUIAfterServiceConnected();

	/**
	 * Passing true arms the refresh for each later connect event until false is passed or the
	 * fragment stops.
	 */
	protected void setRefreshUIAfterServiceConnected(boolean val) {
		mNeedRefreshUIAfterServiceConnected = val;
	}
	
	/**
	 * All service event handlers from here down are empty, so a subclass overrides only the events
	 * it consumes; unhandled events are dropped.
	 */
	@Override
	public void onConnectWithDevice(CloudDeviceRequestResult requestResult) {}

	@Override
	public void onDisconnectWithDevice(CloudDeviceRequestResult requestResult) {}

	@Override
	public void onBoxPasswordChanged(CloudDeviceRequestResult requestResult) {}

	@Override
	public void onStorageChecked(CloudDeviceRequestResult requestResult,	List<DiskInfo> diskInfoData,  FwUploadInfo mFwUploadInfo) {
	}
	
	/**
	 * Copy and move each have check, success and timeout handlers. The check variants also carry
	 * the FileOperations and a position.
	 */
	@Override
	public void onFileCheckCopied(CloudDeviceRequestResult requestResult, FileOperations fileOperation, int position) {}
	@Override
	public void onFileCheckMoved(CloudDeviceRequestResult requestResult, FileOperations fileOperation, int position) {}
	@Override
	public void onFileCheckCopiedSuccess(CloudDeviceRequestResult requestResult) {}
	@Override
	public void onFileCheckMovedSuccess(CloudDeviceRequestResult requestResult) {}
	@Override
	public void onFileCheckCopiedTimeout(CloudDeviceRequestResult requestResult) {}
	@Override
	public void onFileCheckMovedTimeout(CloudDeviceRequestResult requestResult) {}
	
	/**
	 * Reports a status code for a file record during loading; the meaning of the code is left to
	 * overriding subclasses.
	 */
	@Override
	public void loadfileStatus(CloudDeviceRequestResult requestResult, P2PCloudContent.FileRecord record, int Status) {
	}

	@Override
	public void onFileCopied(CloudDeviceRequestResult requestResult, FileOperations fops, int Status) {
	}

	@Override
	public void onFileMoved(CloudDeviceRequestResult requestResult, FileOperations fops, int Status) {	
	}

	@Override
	public void onFileDeleted(CloudDeviceRequestResult requestResult, FileOperations fops) {
	}

	@Override
	public void	onFileReNamed(CloudDeviceRequestResult requestResult, FileOperations fops){		
	}
	
	@Override
	public void onFileTransferred(CloudDeviceRequestResult requestResult, P2PCloudContent.FileRecord record) {	
	}

	@Override
	public void onFolderCreated(CloudDeviceRequestResult requestResult, FileOperations fops) {	
	}

	/**
	 * Delivers listed entries with the FileOperations that requested them. A subclass that issues
	 * list requests must override this, or the entries are dropped.
	 */
	@Override
	public void onFileListed(CloudDeviceRequestResult requestResult, FileOperations fops, List<FileInfo> FileInfoData) {	
	}

	@Override
	public void onStorageNameChanged(CloudDeviceRequestResult requestResult, FileOperations fops){		
	}
	
	@Override
	public void onAdminLogined(CloudDeviceRequestResult requestResult) {		
	}

	@Override
	public void onPinged(CloudDeviceRequestResult requestResult) {	
	}
	
	@Override
	public void	onCameraRecordSpaceSetted(CloudDeviceRequestResult requestResult){		
	}

	/**
	 * Camera support, settings, add, set and remove results all arrive through these empty
	 * handlers.
	 */
	@Override
	public void onCameraChecked(CloudDeviceRequestResult requestResult, CameraSupport cameraSupport) {	
	}

	@Override
	public void onCameraSettingGetted(CloudDeviceRequestResult requestResult,	List<CameraInfo> cameraInfoData) {	
	}
	
	@Override
	public void onCameraAdded(CloudDeviceRequestResult requestResult) {
	}

	@Override
	public void onCameraSetted(CloudDeviceRequestResult requestResult) {	
	}

	@Override
	public void onCameraRemoved(CloudDeviceRequestResult requestResult) {	
	}

	/**
	 * Network, access-point router and client, and SSID list results follow the same pattern:
	 * empty here, overridden where a screen needs them.
	 */
	@Override
	public void onNetworkInfoGetted(CloudDeviceRequestResult requestResult,	NetworkInfo networkInfo) {	
	}
	
	@Override
	public void	onNetworkInfoSetted(CloudDeviceRequestResult requestResult){
		
	}
	
	@Override
	public void onAPRouterInfoGetted(CloudDeviceRequestResult requestResult, WirelessNetworkInfo wirelessnetworkInfo) {
	}

	@Override
	public void onAPRouterModeSetted(CloudDeviceRequestResult requestResult) {
		
	}

	@Override
	public void onAPClientInfoGetted(CloudDeviceRequestResult requestResult, WirelessNetworkInfo wirelessnetworkInfo) {
		
	}
	
	@Override
	public void onAPClientModeSetted(CloudDeviceRequestResult requestResult) {
		
	}
	
	@Override
	public void onSSIDListGetted(CloudDeviceRequestResult requestResult, List<WirelessSSIDInfo> wirelessSSIDInfoList) {
	}
	
	@Override
	public void	onStorageSeted(CloudDeviceRequestResult requestResult){	
	}
	
	/**
	 * Version and power level arrive as strings and the web server OTA address as a URL string;
	 * none is stored by this class.
	 */
	@Override
	public void 	onVersionGetted(CloudDeviceRequestResult requestResult, String Version){
	}

	@Override
	public void		onPowerGetted(CloudDeviceRequestResult requestResult, String Level){
	}
	
	@Override
	public void	onWebServerOTAGetted(CloudDeviceRequestResult requestResult, String HttpUrl){
	}

	/**
	 * The firmware update result is the last event handler and is also empty by default.
	 */
	@Override
	public void	onPCXFirmwareUpdate(CloudDeviceRequestResult requestResult){		
	}

}
