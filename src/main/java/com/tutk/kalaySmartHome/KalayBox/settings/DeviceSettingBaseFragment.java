/*
 * Base for the device-setting screens hosted by DeviceSettingActivity. It binds each fragment to
 * three things on that activity: its shared setup data, the activity acting as this fragment's
 * Callback, and its list of cloud-device service listeners. The fragment adds itself as a listener
 * in onActivityCreated and again in onStart, and removes itself in onStop, so it is a listener
 * from start to stop. onResume re-reads mSetupData and the callback, and onDetach swaps in a no-op
 * callback. Every CloudDeviceServiceCallback handler defaults to an empty body, and the
 * service-connected event is routed to the abstract onRefreshUIAfterServiceConnected.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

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

public abstract class DeviceSettingBaseFragment extends Fragment implements CloudDeviceServiceCallback {
	
	/**
	 * Host activity, assigned in onActivityCreated; it is null before that, so onPause depends on
	 * onActivityCreated having run first.
	 */
	protected Context mContext;
	/**
	 * Refers to the host activity while attached and to EmptyCallback.INSTANCE after onDetach.
	 * Subclass calls made after detach therefore do nothing and boolean queries return false
	 * instead of failing on a null reference.
	 */
	protected Callback mCallback;

	/**
	 * Shared setup object read from the activity's mSetupData field in onResume; no copy is made,
	 * so field writes by a subclass land in the activity's object. It stays null until the first
	 * onResume reaches this base implementation.
	 */
	protected DeviceSettingData mDeviceSettingData;

	/**
	 * Written only through setRefreshUIAfterServiceConnected and reset to false in onStop.
	 */
	private boolean mNeedRefreshUIAfterServiceConnected = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mContext = getActivity();
		// Both casts throw ClassCastException unless the host activity is a DeviceSettingActivity
		// that also implements Callback.
		mCallback = (Callback) getActivity();
		((DeviceSettingActivity)getActivity()).addDeviceManagerServiceCallback(this);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Stores nothing in outState; the add-camera subclass keeps its form values in
	 * mDeviceSettingData on pause instead.
	 */
	@SuppressWarnings("NullableProblems")
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Assigned after super.onDetach so that any later mCallback call from a service handler
		// reaches the no-op instance rather than a detached activity.
		mCallback = EmptyCallback.INSTANCE;
	}

	public void onPause() {
		// Hides the soft keyboard for this fragment's window before pausing. This needs mContext
		// from onActivityCreated and a non-null getView(), so a subclass whose onCreateView
		// returns null would throw here.
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Read before super.onResume. A subclass that checks mDeviceSettingData before calling
		// super.onResume sees the value from the previous resume, or null on the first one.
		mDeviceSettingData = ((DeviceSettingActivity) getActivity()).mSetupData;
		super.onResume();
		// Restores the host activity as the callback on every resume.
		mCallback = (Callback) getActivity();
	}

	public void onStart() {
		super.onStart();
		((DeviceSettingActivity)getActivity()).addDeviceManagerServiceCallback(this);
	}

	public void onStop() {
		super.onStop();
		// A pending refresh request is dropped on stop, and the listener is removed so the
		// activity no longer holds this fragment in its callback list.
		mNeedRefreshUIAfterServiceConnected = false;
		((DeviceSettingActivity)getActivity()).removeDeviceManagerServiceCallback(this);
	}

	/**
	 * Final, so subclasses cannot intercept the connect event; they react in
	 * onRefreshUIAfterServiceConnected, which is called here on every connect.
	 */
	public final void onCloudDeviceServiceConnected() {
		onRefreshUIAfterServiceConnected();
	}

	/**
	 * Only stores the flag; onStop clears it again.
	 */
	protected void setRefreshUIAfterServiceConnected(boolean val) {
		mNeedRefreshUIAfterServiceConnected = val;
	}

	/**
	 * Invoked on each service connection; implementations may be empty, as in the add-camera
	 * fragment.
	 */
	protected abstract void onRefreshUIAfterServiceConnected();

	/**
	 * From here down, each CloudDeviceServiceCallback handler has an empty body. A subclass
	 * overrides only those it handles and reads the outcome from CloudDeviceRequestResult; the
	 * add-camera fragment treats mResultCode 1 as success.
	 */
	public void onConnectWithDevice(CloudDeviceRequestResult result) {

	}
	
	public void onDisconnectWithDevice(CloudDeviceRequestResult result) {
		
	}
	
	public void onBoxPasswordChanged(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onStorageChecked(CloudDeviceRequestResult result, List<DiskInfo> diskList, FwUploadInfo mFwUploadInfo) {

	}

	@Override
	public void loadfileStatus(CloudDeviceRequestResult result, P2PCloudContent.FileRecord fileRecoed, int fileSize) {
		
	}

	@Override
	public void onFileCopied(CloudDeviceRequestResult result, FileOperations fops, int fopsProcess) {
		
	}

	@Override
	public void onFileMoved(CloudDeviceRequestResult result, FileOperations fops, int fopsProcess) {
		
	}

	@Override
	public void onFileDeleted(CloudDeviceRequestResult result, FileOperations fops) {
		
	}

	@Override
	public void onFileReNamed(CloudDeviceRequestResult result, FileOperations fops) {
		
	}

	@Override
	public void onFolderCreated(CloudDeviceRequestResult result, FileOperations fops) {
		
	}

	@Override
	public void onFileListed(CloudDeviceRequestResult result, FileOperations fops, List<FileInfo> fileList) {
		
	}
	
	@Override
	public void onFileTransferred(CloudDeviceRequestResult result, P2PCloudContent.FileRecord fileRecord) {
		
	}
	
	
	@Override
	public void onStorageNameChanged(CloudDeviceRequestResult result, FileOperations fops) {
		
	}
	
	@Override
	public void onAdminLogined(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onPinged(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onCameraRecordSpaceSetted(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onCameraChecked(CloudDeviceRequestResult result, CameraSupport cameraSupport) {
		
	}

	@Override
	public void onCameraSettingGetted(CloudDeviceRequestResult result, List<CameraInfo> cameraInfo) {
		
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
	public void onNetworkInfoGetted(CloudDeviceRequestResult result, NetworkInfo networkInfo) {
		
	}

	@Override
	public void onNetworkInfoSetted(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onAPRouterInfoGetted(CloudDeviceRequestResult result, WirelessNetworkInfo wirelessnetworkInfo) {
		
	}

	@Override
	public void onAPRouterModeSetted(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onAPClientInfoGetted(CloudDeviceRequestResult result, WirelessNetworkInfo wirelessnetworkInfo) {
		
	}

	@Override
	public void onAPClientModeSetted(CloudDeviceRequestResult result) {

	}

	@Override
	public void onSSIDListGetted(CloudDeviceRequestResult result, List<WirelessSSIDInfo> wirelessSSIDInfoList) {

	}

	/**
	 * Returns false unless overridden; the add-camera fragment overrides it to return true.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onStorageSeted(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onVersionGetted(CloudDeviceRequestResult result, String Version) {
		
	}
	
	@Override
	public void onPowerGetted(CloudDeviceRequestResult result, String Level) {
		
	}
	
	@Override
	public void onPPPOEStatusGetted(CloudDeviceRequestResult result, String connection) {
		
	}

	@Override
	public void onWebServerOTAGetted(CloudDeviceRequestResult result, String Version) {

	}

	@Override
	public void onPCXFirmwareUpdate(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onFileCheckCopied(CloudDeviceRequestResult result, FileOperations fops, int fopsProcess) {
		
	}

	@Override
	public void onFileCheckMoved(CloudDeviceRequestResult result, FileOperations fops, int fopsProcess) {
		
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
	
	/**
	 * Methods the host activity implements for its setting fragments. The add-camera fragment
	 * calls showQRcodeUI, showLanSearchUI, onRequestAddCamera, onCameraAddResult and
	 * onLoadingFinish. The host must implement this interface, as the casts in onActivityCreated
	 * and onResume require.
	 */
	public static interface Callback {
		void onRequestEditDiskName();
		void onRequestEditPassword();
		void onRequestDeleteDevice();
		void onEditPasswordResult(String oldPassword, String newPassword);
		void onReceiveEditPasswordResult(String oldPassword, String newPassword);
		boolean onRequestGetCameraSetting();
		boolean onRequestCameraStatus(String CameraUID, String CameraPassword);
		void onLanSearchResult(String UID);
		void showLanSearchUI();
		void showQRcodeUI();
		void onRequestAddCamera(CameraInfo cameraInfo);
		void onRequestLanSearch();
		void onResultLanSearch();
		void showCameraSettingUI(CameraInfo CameraInfo);
		void showCameraSetupUI();
		void onLoadingFinish();
		void onCameraAddResult();
		void onRequestSetCamera(CameraInfo CameraInfo);
		void onRequestDeleteCamera(String CameraUID);
		void onRequestWifiScan();
		void onResultWifiScan();
		void onWifiScanResult(String SSID);
		void onRequestSetAPCliet(WirelessNetworkInfo wirelessNetworkInfo);
		void onResultSetAPClient(CloudDeviceRequestResult cloudDeviceRequestResult);
		void onRequestGetAPClietInfo();
		void onResultGetAPClientInfo();
		void onRequestSetAPRouter(WirelessNetworkInfo createAPRouterData);
		void onResultSetAPRouter(CloudDeviceRequestResult cloudDeviceRequestResult);
		void onRequestGetAPRouterInfo();
		void onResultGetAPRouterInfo();
		void onRequestSetNetwork(NetworkInfo createNetWorkData);
		void onResultSetNetwork(CloudDeviceRequestResult cloudDeviceRequestResult);
		void onRequestGetNetworkInfo();
		void onResultGetNetworkInfo();
		void showSetNetworkDeail();
		void showSetWifiDeail();
		void showNetWorkDHCPDetail(NetworkInfo networkInfo);
		void showNetWorkStaticIPDetail(NetworkInfo networkInfo);
		void showNetWorkPPPOEDetail(NetworkInfo networkInfo);
		boolean onResultCheckDeviceConnection();
		boolean onResultCheckServiceBinded();
		boolean onRequestGetDiskInfo();
		void onRequestSetCameraRecordingPath(CameraInfo Camerainfo);
		void showSetAPDeail();
		void showWifiScanUI();
		void onSetStorageName();
		boolean onRequestStorageChecked();
		boolean onRequestStorageSet(DiskInfo diskInfo);
		boolean onRequestGetVersion();
		void showVersionUI(String MAC, String model, long length, String Version);
		boolean onRequestCheckPPPOEStatus();
		boolean onRequestGetOTAServerVersion(String deviceModel, String Version);
		boolean showOTAVersionNotNew();
		boolean showOTAVersionHasNew(String Version, String ReleaseData);
		boolean onRequestOTASuccess();
	}
	
	/**
	 * No-op implementation assigned to mCallback in onDetach: each void method does nothing and
	 * each boolean method returns false, so a caller checking a boolean result after detach always
	 * sees false.
	 */
	private static class EmptyCallback implements Callback {
		/**
		 * Holds no state, so a single shared object serves every detached fragment.
		 */
		public static final Callback INSTANCE = new EmptyCallback();
		@Override
		public void onRequestEditDiskName() {
			
		}
		@Override
		public void onRequestEditPassword() {
			
		}
		@Override
		public void onRequestDeleteDevice() {
			
		}
		@Override
		public void onEditPasswordResult(String oldPassword, String newPassword) {
			
		}
		@Override
		public void onReceiveEditPasswordResult(String oldPassword, String newPassword) {
			
		}
		@Override
		public boolean onRequestGetCameraSetting() {
			return false;
		}
		@Override
		public boolean onRequestCameraStatus(String CameraUID, String CameraPassword) {
			return false;
		}
		
		@Override
		public void onLanSearchResult(String UID) {
		}
		@Override
		public void showLanSearchUI() {
			
		}
		@Override
		public void showQRcodeUI() {
			
		}
		@Override
		public void onRequestAddCamera(CameraInfo cameraInfo) {
			
		}
		@Override
		public void onRequestLanSearch() {
			
		}
		@Override
		public void onResultLanSearch() {
			
		}
		@Override
		public void showCameraSettingUI(CameraInfo CameraInfo) {
			
		}
		@Override
		public void showCameraSetupUI() {
			
		}
		@Override
		public void onLoadingFinish() {
			
		}
		@Override
		public void onCameraAddResult() {
			
		}
		@Override
		public void onRequestSetCamera(CameraInfo CameraInfo) {
			
		}
		@Override
		public void onRequestDeleteCamera(String CameraUID) {
			
		}
		@Override
		public void onRequestWifiScan() {
			
		}
		@Override
		public void onResultWifiScan() {
			
		}
		@Override
		public void onWifiScanResult(String SSID) {
			
		}
		@Override
		public void onRequestSetAPCliet(WirelessNetworkInfo wirelessNetworkInfo) {
			
		}
		@Override
		public void onResultSetAPClient(CloudDeviceRequestResult cloudDeviceRequestResult) {
			
		}
		@Override
		public void onRequestGetAPClietInfo() {
			
		}
		@Override
		public void onResultGetAPClientInfo() {
			
		}
		@Override
		public void onRequestSetAPRouter(WirelessNetworkInfo createAPRouterData) {
			
		}
		@Override
		public void onResultSetAPRouter(CloudDeviceRequestResult cloudDeviceRequestResult) {
			
		}
		@Override
		public void onRequestGetAPRouterInfo() {
			
		}
		@Override
		public void onResultGetAPRouterInfo() {
			
		}
		@Override
		public void onRequestSetNetwork(NetworkInfo createNetWorkData) {
			
		}
		@Override
		public void onResultSetNetwork(CloudDeviceRequestResult cloudDeviceRequestResult) {
			
		}
		@Override
		public void onRequestGetNetworkInfo() {
			
		}
		@Override
		public void onResultGetNetworkInfo() {
			
		}
		@Override
		public void showSetNetworkDeail() {
			
		}
		@Override
		public void showSetWifiDeail() {
			
		}
		@Override
		public void showNetWorkDHCPDetail(NetworkInfo networkInfo) {
			
		}
		@Override
		public void showNetWorkStaticIPDetail(NetworkInfo networkInfo) {
			
		}
		@Override
		public void showNetWorkPPPOEDetail(NetworkInfo networkInfo){
			
		}
		@Override
		public boolean onResultCheckDeviceConnection() {
			return false;
		}
		@Override
		public boolean onResultCheckServiceBinded() {
			return false;
		}
		@Override
		public boolean onRequestGetDiskInfo() {
			return false;
		}
		@Override
		public void onRequestSetCameraRecordingPath(CameraInfo Camerainfo) {
			
		}
		@Override
		public void showSetAPDeail() {
			
		}
		@Override
		public void showWifiScanUI() {
			
		}
		@Override
		public void onSetStorageName() {
			
		}
		@Override
		public boolean onRequestStorageChecked() {
			return false;
		}
		@Override
		public boolean onRequestStorageSet(DiskInfo diskInfo) {
			return false;
		}
		@Override
		public boolean onRequestGetVersion() {
			return false;
		}
		@Override
		public void showVersionUI(String MAC, String model, long length, String Version) {
			
		}
		@Override
		public boolean onRequestCheckPPPOEStatus() {
			return false;
		}
		@Override
		public boolean onRequestGetOTAServerVersion(String deviceModel, String Version){
			return false;
		}
		@Override
		public boolean showOTAVersionNotNew() {
			return false;
		}
		@Override
		public boolean showOTAVersionHasNew(String Version, String ReleaseData) {
			return false;
		}
		@Override
		public boolean onRequestOTASuccess() {
			return false;
		}
		
	}
}
