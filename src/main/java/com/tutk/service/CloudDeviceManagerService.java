/*
 * Keeps one controller per stored device and lets bound clients in the same process drive those
 * devices through plain method calls, with replies fanned out to a list of registered listeners.
 * Clients bind, take the service from LocalBinder, register with addCallback, then call request
 * methods. Most of these fetch the controller through getDeviceController and, when the device id
 * has no stored record, answer every listener at once with result code 1003 instead. The service
 * implements the controller callback interface and hands itself to each controller it creates;
 * those callback methods build a new CloudDeviceRequestResult per listener and relay it. The
 * controller map and the listener list are the shared state, and the list is locked for every
 * notification.
 */
package com.tutk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.tutk.common.CameraInfo;
import com.tutk.common.CameraSupport;
import com.tutk.common.DiskInfo;
import com.tutk.common.FileInfo;
import com.tutk.common.FileOperations;
import com.tutk.common.FwUploadInfo;
import com.tutk.common.NetworkInfo;
import com.tutk.common.WirelessNetworkInfo;
import com.tutk.common.WirelessSSIDInfo;
import com.tutk.common.provider.DbUtilties;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.utility.TutkDebug;
import com.tutk.device.AbstractDeviceController;
import com.tutk.device.DeviceControlResult;
import com.tutk.device.PCXDeviceController;
import com.tutk.http.ConnectionCallback;
import com.tutk.http.HttpGetTool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CloudDeviceManagerService extends Service implements
		AbstractDeviceController.Callback, ConnectionCallback {

	// Define class name for debug
	private static String TAG = CloudDeviceManagerService.class.getSimpleName();

	/**
	 * One binder instance serves every client, since onBind returns this same object each time.
	 */
	private final IBinder binder = new LocalBinder();

	/**
	 * Controller cache keyed by device id, filled lazily by getDeviceController; a concurrent map
	 * because controller callbacks and client calls may touch it from different threads.
	 */
	private ConcurrentHashMap<Long, AbstractDeviceController> deviceControllers;

	/**
	 * Registered listeners; every notification loop and both add and remove lock on this list
	 * object, so membership cannot change while a notification is being delivered.
	 */
	private List<CloudDeviceServiceCallback> callbackList;

	/**
	 * The controller most recently created by getDeviceController, not the one most recently used;
	 * SendCancelDowload acts on it alone.
	 */
	private AbstractDeviceController lastDeviceController;

	/**
	 * Starting the service, not just binding, keeps it alive after the last client unbinds, which
	 * together with the sticky return in onStartCommand keeps the controller cache in memory.
	 */
	public static void initService(Context c) {
		c.startService(new Intent(c, CloudDeviceManagerService.class));
	}

	@Override
	public void onCreate() {
		// Both collections are created here rather than at declaration, so they exist before any
		// client can bind; Android runs onCreate before onBind or onStartCommand.
		super.onCreate();
		// Display the start in the LogCat for debugging
		if (TutkDebug.DEBUG_LIFECYCLE) {
			Log.i(TAG, "@onCreate: service create");
		}
		// The service is being created
		deviceControllers = new ConcurrentHashMap<Long, AbstractDeviceController>();
		callbackList = new ArrayList<CloudDeviceServiceCallback>();
	}

	/**
	 * The intent is only logged, so a restart by the system with a null intent after a sticky
	 * return just logs null.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (TutkDebug.DEBUG_LIFECYCLE) {
			Log.i(TAG, "@onStartCommand: Received start id " + startId + ": "
					+ intent);
		}
		// Keep this service running until it is explicitly stopped, so return sticky.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		if(TutkDebug.DEBUG_LIFECYCLE){
			Log.i(TAG, "@onBind");
		}
		// A client is binding to the service with bindService()
		return binder;
	}

	/**
	 * The superclass returns false, so onRebind will not be called for later binds; a fresh onBind
	 * happens instead.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		if(TutkDebug.DEBUG_LIFECYCLE){
			Log.i(TAG, "@onUnbind");
		}
		// return true if you would like to have the service's onRebind(Intent) method 
		// later called when new clients bind to it.
		return super.onUnbind(intent);
	}

	/**
	 * Only logs; the controller cache, the listener list and the last controller reference are
	 * left as they are.
	 */
	@Override
	public void onDestroy() {
		if (TutkDebug.DEBUG_LIFECYCLE) {
			Log.i(TAG, "@onDestroy: destroy DeviceManagerService");
		}
		// The service is no longer used and is being destroyed
	}

	/**
	 * The method lock on the service serialises add against remove, and the inner lock on the list
	 * excludes running notification loops. Duplicates are dropped by contains, so adding the same
	 * listener twice still yields one notification per event.
	 */
	public synchronized void addCallback(CloudDeviceServiceCallback callback) {
		synchronized (callbackList) {
			if (!callbackList.contains(callback)) {
				callbackList.add(callback);
			}
		}
		Log.d(TAG, "@addCallback to list mCallbackList.size = "+ callbackList.size());
	}

	/**
	 * Removing a listener that was never added leaves the list unchanged and only logs the current
	 * size.
	 */
	public synchronized void removeCallback(CloudDeviceServiceCallback callback) {
		synchronized (callbackList) {
			if (callbackList.contains(callback)) {
				callbackList.remove(callback);
			}
		}
		Log.d(TAG, "@removeCallback to list mCallbackList.size = "+ callbackList.size());
	}

	/**
	 * Class for clients to access.
	 */
	public class LocalBinder extends Binder{
		/**
		 * Hands back the service object itself, so clients call its methods directly on their own
		 * thread.
		 */
		public CloudDeviceManagerService getService() {
			// return this service instance so clients can call public methods
			return CloudDeviceManagerService.this;
		}
	}
	
	/**
	 * Example: with two listeners registered and an id that has no stored device record, both
	 * listeners get onCameraAdded with mDeviceId set to that id and code 1003. Otherwise the
	 * controller carries out the request and the outcome returns later through onCameraAdded
	 * below.
	 */
	public void addCamera(long deviceId, String cameraUid, String cameraPass){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.addCamera deviceId="+deviceId);
		}
		// May create and cache a controller as a side effect if the device record exists but no
		// controller was made yet.
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			// Listeners run inside this lock on the caller's thread; a listener that adds or
			// removes listeners from inside the call would change the list during iteration.
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					// A fresh result per listener, so one listener altering its copy cannot affect
					// what the next one sees.
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onCameraAdded(result);
				}
			}		
		}else{
			// The uid and password are passed on unchanged; no check is made on them here.
			deviceController.requestAddCamera(cameraUid, cameraPass);
		}
	}
	
	/**
	 * The camera is named by the mark string as given; on failure, listeners receive only the id
	 * and code, not the mark.
	 */
	public void removeCamera(long deviceId, String cameraMark){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.removeCamera deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onCameraRemoved(result);
				}
			}		
		}else{
			deviceController.requestRemoveCamera(cameraMark);
		}
	}

	/**
	 * The failure path passes a null CameraSupport, so listeners must handle null in
	 * onCameraChecked.
	 */
	public void checkCamera(long deviceId, String cameraUid, String cameraPass){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.checkCamera deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onCameraChecked(result, null);
				}
			}		
		}else{
			deviceController.requestCheckCamera(cameraUid, cameraPass);
		}
	}
	
	/**
	 * The CameraInfo object is handed to the controller as is; the service keeps no reference to
	 * it.
	 */
	public void setCamera(long deviceId, CameraInfo cameraInfo){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.setCamera deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onCameraSetted(result);
				}
			}		
		}else{
			deviceController.requestSetCamera(cameraInfo);
		}
	}
		
	/**
	 * A failed lookup reports a null camera list, while a reply from the controller comes through
	 * onCameraSettingGetted with its list.
	 */
	public void getCameraSetting(long deviceId){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.getCameraSetting deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onCameraSettingGetted(result, null);
				}
			}		
		}else{
			deviceController.requestGetCameraSetting();
		}
	}
	
	/**
	 * Mark and space are both forwarded as raw strings; nothing here parses or range-checks the
	 * space value.
	 */
	public void setCameraRecordSpace(long deviceId, String mark, String space){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.getDiskInfo deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onCameraRecordSpaceSetted(result);
				}
			}		
		}else{
			deviceController.requestSetCameraRecordSpace(mark, space);
		}
	}
	
	/**
	 * Failures go to onStorageChecked with null disk list and null upload info; controller replies
	 * arrive through onDiskInfoGetted, which also calls onStorageChecked, so clients listen on one
	 * method for both.
	 */
	public void getDiskInfo(long deviceId){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.getDiskInfo deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onStorageChecked(result, null, null);
				}
			}		
		}else{
			deviceController.requestDeviceDiskInfo();	
		}
	}
	
	/**
	 * Needs no device: no controller is looked up, and the request goes straight over HTTP.
	 */
	public void getServerOTAVersion(String version, String language){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.getServerOTAVersion");
		}
		// The query carries the caller's version and language exactly as passed.
		// The setting update.url points the check at another server.
		String url = System.getProperty("update.url", "http://update.example") + "/cvs/sdkcv.php?v="
				+ version + "&l=" + language;
		// Example: version 1.2 and language en give the base followed by
		// /cvs/sdkcv.php?v=1.2&l=en. The service is passed as the ConnectionCallback, so the reply
		// comes back to it, and the work runs through the tool's execute call.
		new HttpGetTool(getBaseContext(), this, 0)
				.execute(new String[] { url });
	}
	
	/**
	 * Listeners also get onDisconnectWithDevice from onTunnelDisconnected, so they tell a failed
	 * lookup from a real disconnect only by the result code.
	 */
	public void disconnectWithDevice(long deviceId){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.disconnectWithDevice");
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onDisconnectWithDevice(result);
				}
			}		
		}else{
			deviceController.disconnectWithDevice();
		}
		
	}
	
	/**
	 * Like the disconnect path, onConnectWithDevice is shared with tunnel events from
	 * onTunnelConnected, where the code comes from the tunnel converter instead.
	 */
	public void connectWithDevice(long deviceId){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.connectWithDevice");
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onConnectWithDevice(result);
				}
			}		
		}else{
			deviceController.connectWithDevice();
		}
	}
	
	/**
	 * Download address and version are forwarded unchanged; the outcome comes back through
	 * onUpdatePCXFirmwareGetted as onPCXFirmwareUpdate.
	 */
	public void updatePCXFirmware(long deviceId, String url, String version){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.updatePCXFirmware deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onPCXFirmwareUpdate(result);
				}
			}		
		}else{
			deviceController.requestUpdatePCXFirmware(url, version);
		}
	}
	
	/**
	 * Failure passes null for both the operation and the file list; a controller reply wraps the
	 * path in a list operation in onFileListed.
	 */
	public void listDirectroy(long deviceId, String path){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.listDirectroy deviceId="+deviceId+", path="+path);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onFileListed(result, null, null);
				}
			}		
		}else{
			deviceController.requestDeviceListFile(path);
		}
	}

	/**
	 * Clients see the result as onFileDeleted, while the controller reports it through
	 * onFileRemoved, which adds a delete operation built from the path.
	 */
	public void removeFile(long deviceId, String path){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.removeFile deviceId="+deviceId+", path="+path);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onFileDeleted(result, null);
				}
			}		
		}else{
			deviceController.requestDeviceRemoveFile(path);
		}
	}

	/**
	 * Source and destination names are passed on unchanged; the reply is turned into a rename
	 * operation in onFileRenamed.
	 */
	public void renameFile(long deviceId, String src, String dest){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.renameFile deviceId="+deviceId+", src="+src+", dest="+dest);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onFileReNamed(result, null);
				}
			}		
		}else{
			deviceController.requestDeviceRenameFile(src, dest);
		}
	}

	/**
	 * A failed lookup reports progress 0 with a null operation; controller replies carry the
	 * controller's own progress value through onFileMoved.
	 */
	public void moveFile(long deviceId, String srcPath, String destPath, boolean override){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.moveFile deviceId="+deviceId+", from="+srcPath+", to="+destPath+", override="+override);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onFileMoved(result, null, 0);
				}
			}		
		}else{
			deviceController.requestDeviceMoveFile(srcPath, destPath, override);
		}
	}
	
	/**
	 * The check variant of a move, answered on the failure path through onFileCheckMoved with
	 * progress 0; replies from the controller also report onFileCheckMovedSuccess or
	 * onFileCheckMovedTimeout.
	 */
	public void CheckMoveFile(long deviceId, String srcPath, String destPath, boolean override){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.CheckMoveFile deviceId="+deviceId+", from="+srcPath+", to="+destPath+", override="+override);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onFileCheckMoved(result, null, 0);
				}
			}		
		}else{
			deviceController.requestDeviceCheckMoveFile(srcPath, destPath, override);
		}
	}
	
	/**
	 * A failed lookup reports progress 0, while onFileCopied below always reports 100 for
	 * controller replies.
	 */
	public void copyFile(long deviceId, String srcPath, String destPath, boolean override){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.copyFile deviceId="+deviceId+", from="+srcPath+", to="+destPath+", override="+override);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onFileCopied(result, null, 0);
				}
			}		
		}else{
			deviceController.requestDeviceCopyFile(srcPath, destPath, override);
		}
	}
	
	/**
	 * The check variant of a copy; the controller side can also report onFileCheckCopiedSuccess or
	 * onFileCheckCopiedTimeout.
	 */
	public void CheckCopyFile(long deviceId, String srcPath, String destPath, boolean override){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.CheckCopyFile deviceId="+deviceId+", from="+srcPath+", to="+destPath+", override="+override);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onFileCheckCopied(result, null, 0);
				}
			}		
		}else{
			deviceController.requestDeviceCheckCopyFile(srcPath, destPath, override);
		}		
	}
	
	/**
	 * For an unknown device nothing is written to the database and no listener is told, unlike
	 * most other requests.
	 */
	public void downloadFile(long deviceId, String srcPath, FileInfo fileInfo){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.downloadFile deviceId="+deviceId+", path="+srcPath);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController != null){
			// The record is saved before the transfer is asked for, so the controller works from a
			// row that already exists in the database.
			P2PCloudContent.FileRecord record = DbUtilties.createDownloadFileRecordAndSaveToDb(this, deviceId, srcPath, fileInfo);
			deviceController.requestDeviceDownloadFile(record);
		}
	}
	
	/**
	 * No failure notification here; for an unknown device the call does nothing.
	 */
	public void cancelLoadFile(long deviceId, P2PCloudContent.FileRecord fileRecord){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.cancelLoadFile deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController != null){
			deviceController.requestCancelLoadingFile(fileRecord);
		}
	}
	
	/**
	 * Takes everything from the record, including the device id, so callers need not pass it
	 * separately.
	 */
	public void reLoadFileByFileRecord(P2PCloudContent.FileRecord record){
		if(TutkDebug.DEBUG_SERVICE){	
			Log.d(TAG, "@CloudDeviceManagerService.reLoadFileByFileRecord" +" Id="+record.mId+", " +" deviceId="+record.mDeviceId+", " +" type="+record.mType+", " +
					" status="+record.mStatus+", "+"localPath="+record.mLocalPath+", "+"remotePath="+record.mRemotePath);
		}

		// status 4 marks a failed transfer; no other record is sent again
		if(record.mStatus != 4){
			Log.w(TAG,"This is not failed transmission file, do not reload");
			return;
		}
		
		// A failed record whose device can no longer be found is left untouched in the database.
		AbstractDeviceController deviceController = getDeviceController(record.mDeviceId);
		if(deviceController != null){
			// The reset copy, not the passed record, drives the switch and the request, so the
			// controller sees the freshly saved status.
			P2PCloudContent.FileRecord fileRecord = DbUtilties.resetFileRecordToInitStatusAndSaveToDb(this, record);
			// type 0 is a download, type 1 an upload
			switch((int)fileRecord.mType) {
				case 0: {
					deviceController.requestDeviceDownloadFile(fileRecord);
					break;
				}
				
				case 1: {
					deviceController.requestDeviceUploadFile(fileRecord);
					break;
				}

				// Any other type is still reset in the database but sent nowhere.
				default:
					break;
			}
		}
	}
	
	/**
	 * Unlike downloadFile, the caller supplies an existing record and nothing is written to the
	 * database here.
	 */
	public void uploadFile(long deviceId, P2PCloudContent.FileRecord record){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.downloadFile deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController != null){
			deviceController.requestDeviceUploadFile(record);
		}
	}
	
	/**
	 * Failure passes a null operation; on success onFolderCreated builds one from the parent path
	 * and name.
	 */
	public void createFolder(long deviceId, String folderPath, String folderName){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.moveFile createFolder="+deviceId+", path="+folderPath+", name="+folderName);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onFolderCreated(result, null);
				}
			}		
		}else{
			deviceController.requestDeviceCreateFolder(folderPath, folderName);
		}
	}
	
	/**
	 * Old and new passwords are forwarded to the controller; its reply comes back through
	 * onPasswordChanged and reaches clients as onBoxPasswordChanged.
	 */
	public void changeBoxPassword(long deviceId, String oldPassword, String newPassword){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.changeBoxPassword deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onBoxPasswordChanged(result);
				}
			}		
		}else{
			deviceController.requestDeviceChangePassword(oldPassword, newPassword);
		}
	}
	
	/**
	 * On failure listeners get a null NetworkInfo through onNetworkInfoGetted.
	 */
	public void getNetworkInfo(long deviceId){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.getNetworkInfo deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onNetworkInfoGetted(result, null);
				}
			}		
		}else{
			deviceController.requestGetNetworkInfo();
		}
	}
	
	/**
	 * The NetworkInfo object is passed on unchanged; the result reaches clients as
	 * onNetworkInfoSetted.
	 */
	public void setNetwork(long deviceId, NetworkInfo info){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.setNetwork deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onNetworkInfoSetted(result);
				}
			}		
		}else{
			deviceController.requestSetNetwork(info);
		}
	}
	
	/**
	 * Failure and success are both reported through onAPRouterModeSetted.
	 */
	public void setAPRouterMode(long deviceId, WirelessNetworkInfo info){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.setAPRouterMode deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onAPRouterModeSetted(result);
				}
			}		
		}else{
			deviceController.requestSetAPRouterMode(info);
		}
	}
	
	/**
	 * Same pattern as router mode, reported through onAPClientModeSetted.
	 */
	public void setAPClientMode(long deviceId, WirelessNetworkInfo info){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.setAPClientMode deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onAPClientModeSetted(result);
				}
			}		
		}else{
			deviceController.requestSetAPClientMode(info);
		}
	}
	
	/**
	 * On failure the WirelessNetworkInfo passed to listeners is null.
	 */
	public void getAPRouterInfo(long deviceId){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.getAPRouterInfo deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onAPRouterInfoGetted(result, null);
				}
			}		
		}else{
			deviceController.requestGetAPRouterInfo();
		}
	}
	
	/**
	 * Same as getAPRouterInfo but for client mode; null info on failure.
	 */
	public void getAPClientInfo(long deviceId){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.getAPClientInfo deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onAPClientInfoGetted(result, null);
				}
			}		
		}else{
			deviceController.requestGetAPClientInfo();
		}
	}
	
	/**
	 * On failure the SSID list is null rather than empty.
	 */
	public void getSSIDList(long deviceId){	
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.getSSIDList deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onSSIDListGetted(result, null);
				}
			}		
		}else{
			deviceController.requestGetSSIDList();
		}
	}
	
	/**
	 * On failure the version string given to listeners is null.
	 */
	public void getVersion(long deviceId){	
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.getVersion deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onVersionGetted(result, null);
				}
			}		
		}else{
			deviceController.requestGetVersion();
		}
	}
	
	/**
	 * The power value travels as a string; null on failure.
	 */
	public void getPower(long deviceId){		
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.getPower deviceId="+deviceId);
		}		
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onPowerGetted(result, null);
				}
			}		
		}else{
			deviceController.requestGetPower();
		}
	}
	
	/**
	 * The controller call is the check request, and its string status comes back through
	 * onPPPOEStatusGetted.
	 */
	public void getPPPOEStatus(long deviceId){		
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.getPPPOEStatus deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onPPPOEStatusGetted(result, null);
				}
			}		
		}else{
			deviceController.requestCheckPPPOEStatus();
		}
	}

	/**
	 * Reported to clients as onStorageSeted whether the lookup fails or the controller replies
	 * through onDiskInfoSetted.
	 */
	public void setDiskInfo(long deviceId, DiskInfo diskInfo){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.setDiskInfo deviceId="+deviceId);
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onStorageSeted(result);
				}
			}		
		}else{
			deviceController.requestDeviceSetDiskInfo(diskInfo);
		}
	}
	
	/**
	 * Returns the cached controller for the device, creating one from the
	 * stored device record if none exists yet; null if the device is unknown.
	 */
	public AbstractDeviceController getDeviceController(long deviceId){
		// Ids with no stored record are never cached, so every call for such an id reads the store
		// again.
		AbstractDeviceController deviceController = deviceControllers
				.get(deviceId);
		if (deviceController == null) {
			// Reads the device record from storage; a null here is how an unknown id ends up as
			// the 1003 failure in the request methods.
			P2PCloudContent.Device device = P2PCloudContent.Device.restoreDeviceWithId(this, deviceId);
			if (device != null) {
				// Every controller created here is a PCXDeviceController, which is what lets
				// reFlashDevice cast cached entries.
				deviceController = new PCXDeviceController(this, device, this);
				// Set only when a controller is created, so later calls that hit the cache do not
				// change it.
				this.lastDeviceController = deviceController;
				// Added only after construction, so a failed constructor leaves no entry behind.
				deviceControllers.put(deviceId, deviceController);
			}
		}
		return deviceController;
	}

	/**
	 * Failures answer through onPinged with code 1003; replies arrive through the onPinged
	 * callback below.
	 */
	public void ping(long deviceId){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.ping");
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController == null){
			synchronized(callbackList){
				for(CloudDeviceServiceCallback callback:callbackList){
					CloudDeviceRequestResult result = new CloudDeviceRequestResult();
					result.mDeviceId = deviceId;
					result.mResultCode = 1003;
					callback.onPinged(result);
				}
			}		
		}else{
			deviceController.requestDevicePing();
		}
	}

	/**
	 * Updates only controllers already in the cache; devices with no controller yet are skipped
	 * rather than created.
	 */
	public void reFlashDevice(List<P2PCloudContent.Device> deviceList){
		for(P2PCloudContent.Device device : deviceList){
			// The cast holds because getDeviceController is the only code shown that fills the
			// map, and it stores PCXDeviceController instances.
			PCXDeviceController controller = (PCXDeviceController) deviceControllers.get(device.mId);
			if(controller != null){
				controller.reFlashDevice(device);
			}
		}
	}
	
	/**
	 * Unknown devices count as not connected; for a known device with no controller yet, this call
	 * creates one.
	 */
	public boolean isDeviceConnected(long deviceId){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.isDeviceConnected");
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController != null){
			return deviceController.isDeviceConnected();
		}
		return false;
	}
	
	/**
	 * Returns null for an unknown device, so callers must check before building an address from
	 * it.
	 */
	public String getHttpdAddress(long deviceId){
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.getHttpdAddress");
		}
		AbstractDeviceController deviceController = getDeviceController(deviceId);
		if(deviceController != null){
			return deviceController.getHttpdAddress();
		}
		return null;
	}
	
	/**
	 * Tunnel codes go through the tunnel converter, not the device-result converter, before
	 * reaching onConnectWithDevice.
	 */
	@Override
	public void onTunnelConnected(long deviceId, int resultCode) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onTunnelConnected: deviceId: "+deviceId+", resultCode: "+resultCode);
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult result = new CloudDeviceRequestResult();
				result.mDeviceId = deviceId;
				result.mResultCode= CloudDeviceRequestResult.convertTunnelManagerResultToResultCode(resultCode);
				callback.onConnectWithDevice(result);
			}
		}
	}

	/**
	 * Mirrors onTunnelConnected but delivers to onDisconnectWithDevice.
	 */
	@Override
	public void onTunnelDisconnected(long deviceId, int resultCode) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onTunnelDisconnected: deviceId: "+deviceId+", resultCode: "+resultCode);
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult result = new CloudDeviceRequestResult();
				result.mDeviceId = deviceId;
				result.mResultCode= CloudDeviceRequestResult.convertTunnelManagerResultToResultCode(resultCode);
				callback.onDisconnectWithDevice(result);
			}
		}
	}

	/**
	 * Each relay method copies the device id from the controller result and converts its outcome
	 * into the client code space, one new object per listener.
	 */
	@Override
	public void onCameraAdded(DeviceControlResult result) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onCameraAdded");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onCameraAdded(cloudResult);
			}
		}
	}

	/**
	 * Relayed as onCameraRemoved with the device id and converted code.
	 */
	@Override
	public void onCameraRemoved(DeviceControlResult result) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onCameraRemoved");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onCameraRemoved(cloudResult);
			}
		}
	}

	/**
	 * This one converts with the CameraInfo converter instead of the CloudDeviceRequestResult one;
	 * the CameraSupport object is passed through unchanged.
	 */
	@Override
	public void onCameraChecked(DeviceControlResult result,CameraSupport cameraSupport) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onCameraChecked");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CameraInfo.convertDeviceControlResultToResultCode(result);
				callback.onCameraChecked(cloudResult, cameraSupport);
			}
		}
	}

	/**
	 * Relayed as onCameraSetted.
	 */
	@Override
	public void onCameraSetted(DeviceControlResult result) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onCameraSetted");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onCameraSetted(cloudResult);
			}
		}
	}

	/**
	 * The camera list from the controller is given to every listener as the same list object.
	 */
	@Override
	public void onCameraSettingGetted(DeviceControlResult result,List<CameraInfo> cameraInfoList) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onCameraSettingGetted");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onCameraSettingGetted(cloudResult, cameraInfoList);
			}
		}
	}

	/**
	 * Relayed as onCameraRecordSpaceSetted with the converted code.
	 */
	@Override
	public void onCameraRecordSpaceSetted(DeviceControlResult result) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onCameraRecordSpaceSetted");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onCameraRecordSpaceSetted(cloudResult);
			}
		}
	}

	/**
	 * Disk list and upload info go to onStorageChecked, the same client method used by the
	 * getDiskInfo failure path.
	 */
	@Override
	public void onDiskInfoGetted(DeviceControlResult result, List<DiskInfo> listDiskInfo, FwUploadInfo fwUploadInfo) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onDiskInfoGetted");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onStorageChecked(cloudResult, listDiskInfo, fwUploadInfo);
			}
		}	
	}

	/**
	 * Reaches clients as onStorageSeted.
	 */
	@Override
	public void onDiskInfoSetted(DeviceControlResult result) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onDiskInfoSetted");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onStorageSeted(cloudResult);
			}
		}
	}

	/**
	 * The version string goes to every listener as received.
	 */
	@Override
	public void onVersionGetted(DeviceControlResult result, String version) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onVersionGetted");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onVersionGetted(cloudResult, version);
			}
		}	
	}

	/**
	 * The power string goes to every listener as received.
	 */
	@Override
	public void onPowerGetted(DeviceControlResult result, String power) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onPowerGetted");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onPowerGetted(cloudResult, power);
			}
		}	
	}

	/**
	 * Login results are not forwarded to any listener.
	 */
	@Override
	public void onLogined(DeviceControlResult result) {
	}

	/**
	 * Reaches clients under the name onBoxPasswordChanged.
	 */
	@Override
	public void onPasswordChanged(DeviceControlResult result) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onPasswordChanged");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onBoxPasswordChanged(cloudResult);
			}
		}	
	}

	/**
	 * Parent and name are combined into a create-folder operation, built anew for each listener.
	 */
	@Override
	public void onFolderCreated(DeviceControlResult result, String parent, String name) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onFolderCreated");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onFolderCreated(cloudResult, FileOperations.createCreateFolderOperation(parent, name));
			}
		}
	}

	/**
	 * The NetworkInfo from the controller is passed through as is.
	 */
	@Override
	public void onNetworkInfoGetted(DeviceControlResult result, NetworkInfo networkInfo) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onNetworkInfoGetted");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onNetworkInfoGetted(cloudResult, networkInfo);
			}
		}
	}

	/**
	 * Relayed as onNetworkInfoSetted.
	 */
	@Override
	public void onNetworkInfoSetted(DeviceControlResult result) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onNetworkInfoSetted");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onNetworkInfoSetted(cloudResult);
			}
		}
	}

	/**
	 * The SSID list is shared by all listeners, not copied.
	 */
	@Override
	public void onSSIDListGetted(DeviceControlResult result, List<WirelessSSIDInfo> listSSIDInfo) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onSSIDListGetted");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onSSIDListGetted(cloudResult, listSSIDInfo);
			}
		}
	}

	/**
	 * The status string is passed through unchanged.
	 */
	@Override
	public void onPPPOEStatusGetted(DeviceControlResult result, String pppoeStatus) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onPPPOEStatusGetted");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onPPPOEStatusGetted(cloudResult, pppoeStatus);
			}
		}
	}

	/**
	 * Router-mode info from the controller goes to onAPRouterInfoGetted.
	 */
	@Override
	public void onAPRouterInfoGetted(DeviceControlResult result, WirelessNetworkInfo apInfo) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onAPRouterInfoGetted");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onAPRouterInfoGetted(cloudResult, apInfo);
			}
		}
	}

	/**
	 * Client-mode info from the controller goes to onAPClientInfoGetted.
	 */
	@Override
	public void onAPClientInfoGetted(DeviceControlResult result, WirelessNetworkInfo apInfo) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onAPClientInfoGetted");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onAPClientInfoGetted(cloudResult, apInfo);
			}
		}
	}

	/**
	 * Relayed as onAPRouterModeSetted.
	 */
	@Override
	public void onAPRouterModeSetted(DeviceControlResult result) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onAPRouterModeSetted");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onAPRouterModeSetted(cloudResult);
			}
		}
	}

	/**
	 * Relayed as onAPClientModeSetted.
	 */
	@Override
	public void onAPClientModeSetted(DeviceControlResult result) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onAPClientModeSetted");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onAPClientModeSetted(cloudResult);
			}
		}
	}

	/**
	 * The progress given to listeners is always 100 here, whatever the controller's state, and a
	 * copy operation is rebuilt from src, dest and override.
	 */
	@Override
	public void onFileCopied(DeviceControlResult result, String src, String dest, boolean override) {
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.onFileCopied deviceId="+result.mDeviceId+", from="+src+", to="+dest+", override="+override);
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onFileCopied(cloudResult, FileOperations.createCopyOperation(src, dest, override), 100);
			}
		}		
	}

	/**
	 * Also reports a fixed progress of 100 with a copy operation built from the same three values.
	 */
	@Override
	public void onFileCheckCopied(DeviceControlResult result, String src, String dest, boolean override) {
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.onFileCheckCopied deviceId="+result.mDeviceId+", from="+src+", to="+dest+", override="+override);
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode =CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onFileCheckCopied(cloudResult, FileOperations.createCopyOperation(src, dest, override), 100);
			}
		}		
	}
	
	/**
	 * Goes only to the most recently created controller; if none was ever created, the call does
	 * nothing.
	 */
	public void SendCancelDowload(boolean isCancel) {
		if(lastDeviceController != null) {
			lastDeviceController.ControlCancel(isCancel);
		}
	}

	/**
	 * The path becomes a list operation so listeners know which directory the file list belongs
	 * to.
	 */
	@Override
	public void onFileListed(DeviceControlResult result, String path, List<FileInfo> listFileInfo) {
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.onFileListed deviceId="+result.mDeviceId+", path="+path);
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onFileListed(cloudResult, FileOperations.createListFileOperation(path), listFileInfo);
			}
		}	
	}

	/**
	 * Unlike onFileCopied, the controller's own progress value is passed through, so listeners can
	 * see partial moves.
	 */
	@Override
	public void onFileMoved(DeviceControlResult result, String src, String dest, boolean override, int progress) {
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.onFileMoved deviceId="+result.mDeviceId+", src="+src+", dest="+dest+", override="+override);
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode= CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onFileMoved(cloudResult, FileOperations.createMoveOperation(src, dest, override), progress);
			}
		}	
	}
	
	/**
	 * Check variant of onFileMoved, also passing the controller's progress through.
	 */
	@Override
	public void onFileCheckMoved(DeviceControlResult result, String src, String dest, boolean override, int progress) {
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.onFileCheckMoved deviceId="+result.mDeviceId+", src="+src+", dest="+dest+", override="+override);
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode= CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onFileCheckMoved(cloudResult, FileOperations.createMoveOperation(src, dest, override), progress);
			}
		}	
	}

	/**
	 * Converted into a delete operation and sent to clients as onFileDeleted.
	 */
	@Override
	public void onFileRemoved(DeviceControlResult result, String path) {
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.onFileRemoved deviceId="+result.mDeviceId+", path="+path);
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode= CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onFileDeleted(cloudResult, FileOperations.createDeleteOperation(path));
			}
		}	
	}

	/**
	 * Sent to clients as onFileReNamed with a rename operation built from src and dest.
	 */
	@Override
	public void onFileRenamed(DeviceControlResult result, String src, String dest) {
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.onFileRenamed deviceId="+result.mDeviceId+", src="+src+", dest="+dest);
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode= CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onFileReNamed(cloudResult, FileOperations.createRenameOperation(src, dest));
			}
		}	
	}

	/**
	 * Relayed as onPinged with the converted code.
	 */
	@Override
	public void onPinged(DeviceControlResult result) {
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.onPinged");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode= CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onPinged(cloudResult);
			}
		}	
	}

	/**
	 * The record itself, with its id, type and paths, is handed to every listener.
	 */
	@Override
	public void onFileTransferred(DeviceControlResult result, P2PCloudContent.FileRecord record) {
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.onFileTransferred deviceId="+result.mDeviceId+", id="+record.mId+", " +
					"type="+record.mType+", localPath="+record.mLocalPath+", remotePath="+record.mRemotePath);
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode= CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);	
				callback.onFileTransferred(cloudResult, record);
			}
		}	
	}

	/**
	 * Only the code is set here; no device id is copied, since this reply is not tied to one
	 * device.
	 */
	@Override
	public void onWebServerOTAGetted(DeviceControlResult result, String version) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onWebServerOTAGetted");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onWebServerOTAGetted(cloudResult, version);
			}
		}	
	}

	/**
	 * Reaches clients as onPCXFirmwareUpdate, the same method the updatePCXFirmware failure path
	 * uses.
	 */
	@Override
	public void onUpdatePCXFirmwareGetted(DeviceControlResult result) {
		if(TutkDebug.DEBUG_APIS){
			Log.d(TAG, "@onUpdatePCXFirmwareGetted");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode = CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onPCXFirmwareUpdate(cloudResult);
			}
		}		
	}

	/**
	 * Relayed as onFileCheckCopiedSuccess.
	 */
	@Override
	public void onFileCheckCopiedSuccess(DeviceControlResult result) {
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.onFileCheckCopiedSuccess");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode= CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onFileCheckCopiedSuccess(cloudResult);
			}
		}	
	}

	/**
	 * Relayed as onFileCheckCopiedTimeout with the converted code.
	 */
	@Override
	public void onFileCheckCopiedTimeout(DeviceControlResult result) {
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.onFileCheckCopiedTimeout");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode= CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onFileCheckCopiedTimeout(cloudResult);
			}
		}	
	}

	/**
	 * Relayed as onFileCheckMovedSuccess.
	 */
	@Override
	public void onFileCheckMovedSuccess(DeviceControlResult result) {
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.onFileCheckMovedSuccess");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode= CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onFileCheckMovedSuccess(cloudResult);
			}
		}	
	}

	/**
	 * Relayed as onFileCheckMovedTimeout, the timeout result of a move check.
	 */
	@Override
	public void onFileCheckMovedTimeout(DeviceControlResult result) {
		if(TutkDebug.DEBUG_SERVICE){
			Log.d(TAG, "@CloudDeviceManagerService.onFileCheckMovedTimeout");
		}
		synchronized(callbackList){
			for(CloudDeviceServiceCallback callback:callbackList){
				CloudDeviceRequestResult cloudResult = new CloudDeviceRequestResult();
				cloudResult.mDeviceId = result.mDeviceId;
				cloudResult.mResultCode= CloudDeviceRequestResult.convertDeviceControlResultToResultCode(result);
				callback.onFileCheckMovedTimeout(cloudResult);
			}
		}
	}
}
