/*
 * Declares the callbacks through which a device session reports the completion of each request,
 * covering connection, firmware and version queries, network and Wi-Fi settings, storage, cameras
 * and file operations. Every method takes a CloudDeviceRequestResult as its first argument. Its
 * mResultCode is 1 on success or one of the failure codes that class defines. Getters pass the
 * fetched payload alongside it. File move and copy checks each report through three callbacks: one
 * that carries a status, plus separate timeout and success callbacks.
 */
package com.tutk.service;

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

import java.util.List;

/**
 * Device session callback interfaces.
 */
public interface CloudDeviceServiceCallback {
	/**
	 * Connection and disconnection results carry only the device and account ids plus the code.
	 */
	public void onConnectWithDevice(CloudDeviceRequestResult result);

	public void onDisconnectWithDevice(CloudDeviceRequestResult result);

	public void onPinged(CloudDeviceRequestResult result);

	
	public void onPCXFirmwareUpdate(CloudDeviceRequestResult result);

	public void onWebServerOTAGetted(CloudDeviceRequestResult result, String webServerFirmwareVersion);

	public void onVersionGetted(CloudDeviceRequestResult result, String version);

	public void onPowerGetted(CloudDeviceRequestResult result, String source);

	public void onPPPOEStatusGetted(CloudDeviceRequestResult result, String pppoeStatus);

	public void onNetworkInfoGetted(CloudDeviceRequestResult result, NetworkInfo networkInfo);

	public void onNetworkInfoSetted(CloudDeviceRequestResult result);

	/**
	 * Storage checks deliver both the disk list and a FwUploadInfo in one callback.
	 */
	public void onStorageChecked(CloudDeviceRequestResult result, List<DiskInfo> diskInfoList, FwUploadInfo fwUploadInfo);
	
	public void onStorageSeted(CloudDeviceRequestResult result);

	public void onStorageNameChanged(CloudDeviceRequestResult result, FileOperations fileOperations);	
			
	/**
	 * onAdminLogined and onBoxPasswordChanged carry only the result, so a failure code such as
	 * 2002 (RESULT_CODE_DEVICE_INVALID_BOX_PASSWORD) is the only detail available to them.
	 */
	public void onAdminLogined(CloudDeviceRequestResult result);

	public void onBoxPasswordChanged(CloudDeviceRequestResult result);	
	
	public void onCameraAdded(CloudDeviceRequestResult result);
	
	public void onCameraRecordSpaceSetted(CloudDeviceRequestResult result);

	public void onCameraSettingGetted(CloudDeviceRequestResult result, List<CameraInfo> cameraInfoList);

	public void onCameraSetted(CloudDeviceRequestResult result);

	public void onCameraRemoved(CloudDeviceRequestResult result);

	public void onCameraChecked(CloudDeviceRequestResult result, CameraSupport cameraSupport);

	public void onAPRouterInfoGetted(CloudDeviceRequestResult result, WirelessNetworkInfo wirelessNetworkInfo);

	public void onAPRouterModeSetted(CloudDeviceRequestResult result);

	public void onAPClientInfoGetted(CloudDeviceRequestResult result, WirelessNetworkInfo wirelessNetworkInfo);

	public void onAPClientModeSetted(CloudDeviceRequestResult result);

	public void onSSIDListGetted(CloudDeviceRequestResult result, List<WirelessSSIDInfo> wirelessSSIDInfoList);

	public void onFileListed(CloudDeviceRequestResult result, FileOperations fileOperations, List<FileInfo> fileInfoList);

	public void onFolderCreated(CloudDeviceRequestResult result, FileOperations fileOperations);

	public void onFileDeleted(CloudDeviceRequestResult result, FileOperations fileOperations);

	public void onFileReNamed(CloudDeviceRequestResult result, FileOperations fileOperations);
	
	/**
	 * Transfers report a P2PCloudContent.FileRecord rather than a FileOperations; loadfileStatus
	 * adds an integer status for the same record type.
	 */
	public void onFileTransferred(CloudDeviceRequestResult result, P2PCloudContent.FileRecord fileRecord);

	public void loadfileStatus(CloudDeviceRequestResult result, P2PCloudContent.FileRecord fileRecord, int status);

	public void onFileCheckCopied(CloudDeviceRequestResult result, FileOperations fileOperations, int nStatus);
	
	/**
	 * The timeout and success variants take no payload; RESULT_CODE_DEVICE_CHECK_MOVE_COPY_TIMEOUT
	 * (3010) is what convertDeviceControlResultToResultCode yields for a CHECK_TIMEOUT error.
	 */
	public void onFileCheckCopiedTimeout(CloudDeviceRequestResult result);	
	
	public void onFileCheckCopiedSuccess(CloudDeviceRequestResult result);
	
	public void onFileCopied(CloudDeviceRequestResult result, FileOperations fileOperations, int nStatus);

	public void onFileCheckMoved(CloudDeviceRequestResult result, FileOperations fileOperations, int nStatus);

	/**
	 * Moves mirror the copy callbacks one for one: a check with a status, a timeout, a success,
	 * then the final move with a status.
	 */
	public void onFileCheckMovedTimeout(CloudDeviceRequestResult result);
	
	public void onFileCheckMovedSuccess(CloudDeviceRequestResult result);
	
	public void onFileMoved(CloudDeviceRequestResult result, FileOperations fileOperations, int nStatus);
}
