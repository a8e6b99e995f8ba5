/*
 * Base for the device-setup fragments. It keeps the host activity as a Callback, the host's shared
 * setup data and a context, and implements every CloudDeviceServiceCallback method as an empty
 * hook for subclasses to override. Between onStart and onStop the fragment is registered as a
 * service callback through the host; it also registers once in onActivityCreated. On resume it
 * re-reads the host's setup data, and on pause it hides the soft keyboard.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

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

public class DeviceSetupBaseFragment extends Fragment implements CloudDeviceServiceCallback {
	/**
	 * Requests a fragment makes of its host activity. onAttach and onActivityCreated cast the
	 * activity to this type, so a host that doesn't implement it fails with ClassCastException.
	 * The two boolean methods report whether the request could be issued.
	 */
	public static interface Callback{
		public void onAddDevice(P2PCloudContent.Account account, String UID, String devicePassword, String deviceName);
		public void onRequestBindDevice();
		public void onRequestShareDevice();
		public void onAddShareDevice();
		public void onLanSearchResult(String boxId);
		public void onBindedDevice();
		public void onSetStorageName();
		public void onRequestQRcode();
		public void showLanSearchUI();
		public boolean onRequestStorageChecked();
		public boolean onRequestTunnelConnection();
		public void onRequestLanSearch();
		public void onResultLanSearch();
	};
	
	/**
	 * A do-nothing implementation that onDetach installs, so calls made through mCallback after
	 * detaching are ignored instead of reaching a detached activity. Both boolean requests return
	 * false.
	 */
	private static class EmptyCallback implements Callback{
		/**
		 * One shared instance is enough because the class holds no state.
		 */
		public static final Callback INSTANCE = new EmptyCallback();
		
		@Override
		public void onAddDevice(P2PCloudContent.Account account, String UID, String devicePassword, String deviceName) {
		}

		@Override
		public void onRequestBindDevice() {			
		}

		@Override
		public void onRequestShareDevice() {
		}

		@Override
		public void onLanSearchResult(String boxId) {

		}

		@Override
		public void onBindedDevice() {
		}

		@Override
		public void onSetStorageName() {
		}

		@Override
		public void onRequestQRcode() {
			
		}

		@Override
		public void showLanSearchUI() {
			
		}

		@Override
		public void onAddShareDevice() {
			
		}

		@Override
		public boolean onRequestStorageChecked() {
			return false;
		}

		public boolean onRequestTunnelConnection() {
			return false;
		}

		@Override
		public void onRequestLanSearch() {
			
		}

		@Override
		public void onResultLanSearch() {
			
		}
	};
	
	/**
	 * The host activity while attached and EmptyCallback.INSTANCE after detaching. It is null
	 * before the first onAttach.
	 */
	protected Callback mCallback;
	/**
	 * The same object the host activity holds, not a copy, so when subclasses write its fields
	 * they change the activity's setup data directly.
	 */
	protected DeviceSetupData mDeviceSetupData;
	/**
	 * Set in onActivityCreated. onPause relies on it, so it must not be cleared while the fragment
	 * can still pause.
	 */
	protected Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity doesn't implement Callback.
		mCallback = (Callback) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mContext = getActivity();
		mCallback = (Callback) getActivity();
		((DeviceSetupActivity) getActivity()).addDeviceManagerServiceCallback(this);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Stores nothing and doesn't call super, so a subclass that calls super.onSaveInstanceState
	 * gets only this empty body.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// From here on, callback calls do nothing and the boolean requests return false.
		mCallback = EmptyCallback.INSTANCE;
	}

	@Override
	public void onPause() {
		// Requires mContext to be set and getView() to be non-null, so onCreateView must have
		// returned a view.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Assigned before super.onResume, so subclass code that runs ahead of its own super call
		// still sees the previous value, which is null on the first resume.
		mDeviceSetupData = ((DeviceSetupActivity) getActivity()).mSetupData;
		super.onResume();
	}

	@Override
	public void onStop() {
		// Stops service events reaching this fragment while it is stopped. It pairs with the
		// registration in onStart.
		super.onStop();
		((DeviceSetupActivity)getActivity()).removeDeviceManagerServiceCallback(this);
	}

	@Override
	public void onStart() {
		// Registers again on each start, matching the removal in onStop.
		super.onStart();
		((DeviceSetupActivity)getActivity()).addDeviceManagerServiceCallback(this);
	}
	
	// CloudDeviceManagerService callback
	public void onConnectWithDevice(CloudDeviceRequestResult requestResult) {
		
	}
    
	/**
	 * This and every service callback below do nothing here, so a subclass overrides only the
	 * events it handles.
	 */
	@Override
	public void onDisconnectWithDevice(CloudDeviceRequestResult requestResult) {
		
	}
    
	@Override
	public void onBoxPasswordChanged(CloudDeviceRequestResult requestResult) {

	}
	
	@Override
	public void onStorageChecked(		
			CloudDeviceRequestResult requestResult, 
			List<DiskInfo> driverInfo,
			FwUploadInfo mFwUploadInfo) {
		
	}

	// CloudDeviceManagerService callback	
	@Override
	public void loadfileStatus(
			final CloudDeviceRequestResult requestResult,
			P2PCloudContent.FileRecord loaderRecoed,
			int errnoNo) {
	}

	@Override
	public void onFileCopied(		
			CloudDeviceRequestResult requestResult,
			FileOperations fops,
			int resultCode) {
		
	}

	@Override
	public void onFileMoved(	
			CloudDeviceRequestResult requestResult,
			FileOperations fops,
			int resultCode) {
		
	}

	@Override
	public void onFileDeleted(		
			CloudDeviceRequestResult requestResult,
			FileOperations fops) {
		
	}

	@Override
	public void onFileReNamed(		
			CloudDeviceRequestResult requestResult,
			FileOperations fops) {
		
	}

	@Override
	public void onFolderCreated(		
			final CloudDeviceRequestResult requestResult,
			final FileOperations fops) {
		
	}

	@Override
	public void onFileListed(		
			CloudDeviceRequestResult requestResult,
			FileOperations fops,
			List<FileInfo> fileList) {
		
	}

	@Override
	public void onFileTransferred(	
			CloudDeviceRequestResult requestResult,
			P2PCloudContent.FileRecord downloadRecord) {
		
	}

	@Override
	public void onStorageNameChanged(	
			CloudDeviceRequestResult requestResult, 
			FileOperations fops) {
		
	}

	@Override
	public void onAdminLogined(	
			CloudDeviceRequestResult requestResult ) {
		
	}

	@Override
	public void onPinged(CloudDeviceRequestResult requestResult) {
		
	}

	@Override
	public void onCameraRecordSpaceSetted(CloudDeviceRequestResult requestResult) {
		
	}

	@Override
	public void onCameraChecked(	
			CloudDeviceRequestResult requestResult, 
			CameraSupport cameraSupport) {
		
	}

	@Override
	public void onCameraSettingGetted(		
			CloudDeviceRequestResult requestResult,
			List<CameraInfo> cameraInfoList) {
		
	}

	@Override
	public void onCameraAdded(	
			CloudDeviceRequestResult requestResult ) {
		
	}

	@Override
	public void onCameraSetted(		
			CloudDeviceRequestResult requestResult ) {

	}

	@Override
	public void onCameraRemoved(	
			CloudDeviceRequestResult requestResult ) {
		
	}

	@Override
	public void onNetworkInfoGetted(
			final CloudDeviceRequestResult requestResult,
			NetworkInfo networkInfo) {
		
	}

	@Override
	public void onNetworkInfoSetted(		
			CloudDeviceRequestResult requestResult ) {
		
	}

	@Override
	public void onAPRouterInfoGetted(	
			CloudDeviceRequestResult requestResult,
			WirelessNetworkInfo APRouterInfo) {
		
	}

	@Override
	public void onAPRouterModeSetted(		
			CloudDeviceRequestResult requestResult ) {
		
	}

	@Override
	public void onAPClientInfoGetted(		
			CloudDeviceRequestResult requestResult,
			WirelessNetworkInfo wirelessnetworkInfo) {
		
	}

	@Override
	public void onAPClientModeSetted(		
			CloudDeviceRequestResult requestResult ) {
		
	}

	@Override
	public void onSSIDListGetted(	
			CloudDeviceRequestResult requestResult,
			List<WirelessSSIDInfo> ssidInfoList) {
		
	}

	@Override
	public void onStorageSeted(		
			CloudDeviceRequestResult requestResult) {
		
	}

    @Override
    public void onVersionGetted(CloudDeviceRequestResult requestResult, String version) {

    }

	@Override
	public void onPowerGetted(CloudDeviceRequestResult requestResult, String powerPercent){

	}

	@Override
	public void onPPPOEStatusGetted(CloudDeviceRequestResult requestResult, String jsonString){
		
	}

	@Override
	public void onWebServerOTAGetted(CloudDeviceRequestResult requestResult, String fwOTA){
	}

	@Override
	public void onPCXFirmwareUpdate(CloudDeviceRequestResult requestResult) {

	}

	@Override
	public void onFileCheckCopied(CloudDeviceRequestResult requestResult, FileOperations fops, int resultCode) {

	}

	@Override
	public void onFileCheckMoved(CloudDeviceRequestResult requestResult, FileOperations fops, int resultCode) {

	}


	/**
	 * Success and timeout for copy and move arrive as separate calls from the result-code variants
	 * above. A subclass that tracks a copy or move must override each outcome it cares about.
	 */
	@Override
	public void onFileCheckCopiedSuccess(CloudDeviceRequestResult requestResult) {

	}

	@Override
	public void onFileCheckMovedSuccess(CloudDeviceRequestResult requestResult) {

	}

	@Override
	public void onFileCheckCopiedTimeout(CloudDeviceRequestResult requestResult) {

	}

	@Override
	public void onFileCheckMovedTimeout(CloudDeviceRequestResult requestResult) {

	}

}
