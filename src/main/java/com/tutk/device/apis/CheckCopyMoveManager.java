/*
 * Tracks copy and move operations the device has accepted, and polls the device until each one is
 * reported done. onFileCopied and onFileMoved queue an operation when the status is success. kick
 * then starts a one-shot worker thread whose run waits a delay and sends a single checkcopy or
 * checkmove for the head of a queue, copies first. The reply arrives through onFileCheckCopied or
 * onFileCheckMoved, which drop the matching entry on success, report to the callback when a type's
 * count reaches zero, and reset the status so kick can schedule the next poll. mStatus, guarded in
 * most places by mStatusLock, decides whether a new thread may start and which delay run uses;
 * setHostAuth must be called first, since kick starts nothing without credentials.
 */
package com.tutk.device.apis;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.tutk.apis.RestfulResult;
import com.tutk.common.CameraInfo;
import com.tutk.common.CameraSupport;
import com.tutk.common.DiskInfo;
import com.tutk.common.FileInfo;
import com.tutk.common.FileOperations;
import com.tutk.common.FwUploadInfo;
import com.tutk.common.HostAuth;
import com.tutk.common.NetworkInfo;
import com.tutk.common.WirelessNetworkInfo;
import com.tutk.common.WirelessSSIDInfo;
import com.tutk.common.utility.TutkDebug;
import com.tutk.device.AbstractDeviceController;
import com.tutk.device.DeviceControlResult;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CheckCopyMoveManager implements DeviceRestfulAPIsResultParser.ResponseListener, Runnable {
	DeviceRestfulAPIs restfulApis;

	protected final Context mContext;
	protected final long mDeviceId;

	protected final TunnelManager mTunnelManager;
	
	/**
	 * Each non-duplicate add raises its count by one and each matched success lowers it, so a
	 * count mirrors the size of its queue; reaching zero triggers that type's success callback.
	 */
	private int checkMoveFileCount = 0;
	private int checkCopyFileCount = 0;

	private int checkWaitLimit = 999;

	/**
	 * Delays in milliseconds before run sends a check: waitForTimeDelay when kicked with
	 * needsWaitForTime, firstCheckDelay for the first check of a batch, checkDelay for later ones.
	 */
	private int waitForTimeDelay = 5000;
	private int firstCheckDelay = 5000;
	private int checkDelay = 500;
	
	private AbstractDeviceController.Callback mCallback;
	
	private final int checkTimeout = 30 * 60 *1000; // 30 minutes
	/**
	 * Set to the current time by each addCheck* call, and cleared to 0 when both counts drain or
	 * on timeout.
	 */
	private long lastOperationTime = 0;
	/**
	 * Stays true until run takes the first-check delay; it is set back once a batch completes or
	 * times out, so the next batch starts with the longer wait.
	 */
	private boolean firstCheckPending = true;

	protected static final int TYPE_MOVE = 0;
	protected static final int TYPE_COPY = 1;
	
	// Thread status
	protected static final int STATUS_NON_INITIALIZED = 0;
	protected static final int STATUS_INITIALIZED = 1;
	protected static final int STATUS_WAIT_FOR_INITIALIZE = 2;
	protected static final int STATUS_CHECK_MOVINING = 3;
	protected static final int STATUS_WAIT_FOR_TIME = 4;
	
	/**
	 * Read by kick and run to decide whether a worker thread may start and which delay it uses;
	 * the writes in kick, run and the check callbacks' reset hold mStatusLock.
	 */
	protected Integer mStatus = STATUS_NON_INITIALIZED;
	private final Object mStatusLock = new Object();

	protected HostAuth mHostAuth;
	protected FileOperations mCheckingFile;
	/**
	 * Entries stay queued until a check reports success for the same source and destination; run
	 * only peeks at the head.
	 */
	protected final Queue<FileOperations> mCheckCopyQueue = new ConcurrentLinkedQueue<FileOperations>();
	protected final Queue<FileOperations> mCheckMoveQueue = new ConcurrentLinkedQueue<FileOperations>();

	protected Thread mThread;
	
	/**
	 * Abandons all pending checks of both types, not only the type that timed out, and returns the
	 * counters and firstCheckPending to their start values. STATUS_WAIT_FOR_INITIALIZE is not a
	 * state kick starts from, so polling stops until something sets STATUS_INITIALIZED again, as
	 * the check callbacks do right after.
	 */
	private void handleTimeout(int type){
		lastOperationTime = 0;
		checkCopyFileCount = 0;
		checkMoveFileCount = 0;
		mStatus = STATUS_WAIT_FOR_INITIALIZE;
		mCheckCopyQueue.clear();
		mCheckMoveQueue.clear();
		firstCheckPending = true;
		if (type == TYPE_MOVE){
			mCallback.onFileCheckMovedTimeout(createTimeoutResult());
		}else{
			mCallback.onFileCheckCopiedTimeout(createTimeoutResult());
		}
	}
	
	/**
	 * Starts at most one worker thread, and only when credentials are set, the status is
	 * STATUS_INITIALIZED or STATUS_WAIT_FOR_TIME, and no earlier thread is alive. The status set
	 * before start tells run which delay to take; while a check is in flight the status is
	 * STATUS_CHECK_MOVINING, so calls made then start nothing.
	 */
	private void kick(boolean needsWaitForTime) {
		Log.d("CheckCopyMoveManager", "@kick: " + this);
		
		Log.e("CheckCopyMoveManager","kick");
		synchronized (mStatusLock) {

			// With no credentials no check can be sent; the status drops back to uninitialized and
			// no thread starts.
			if(mHostAuth == null){
				mStatus = STATUS_NON_INITIALIZED;
				return;
			}
			if((mStatus == STATUS_INITIALIZED || mStatus == STATUS_WAIT_FOR_TIME)
					&& (mThread == null || !mThread.isAlive())) {
				Log.e("CheckCopyMoveManager","kick start");
				mThread = new Thread(this, "CheckCopyMove");
				if(needsWaitForTime){
					mStatus = STATUS_WAIT_FOR_TIME;
				}
				else{
					mStatus = STATUS_WAIT_FOR_INITIALIZE;
				}
				mThread.start();
			}
		}
	}
	
	/**
	 * Marks the manager ready but starts nothing itself; the next kick does.
	 */
	public void setHostAuth(HostAuth hostAuth) {
		mHostAuth = hostAuth;
		mStatus = STATUS_INITIALIZED;		
	}
	
	private DeviceControlResult createSuccessResult(){
		// Status code "1" is the value the check handlers treat as success.
		RestfulResult result = new RestfulResult("1","1");
		return new DeviceControlResult(mDeviceId, result.mStatusCode, result.mError);
	}
	
	private DeviceControlResult createTimeoutResult(){
		RestfulResult result = new RestfulResult("CHECK_TIMEOUT","CHECK_TIMEOUT");
		return new DeviceControlResult(mDeviceId, result.mStatusCode, result.mError);
	}
	
	/**
	 * A failed check either retries after waitForTimeDelay or, past the timeout window, gives up.
	 * For example, an add at time T and an error at T plus 10 minutes gives 600,000 ms, under
	 * 1,800,000, so it retries; an error at T plus 31 minutes gives 1,860,000 and times out.
	 */
	public void CheckCopyFileError(FileOperations operation){
		Time currTime = new Time();
		currTime.setToNow();
		// The 30 minute window counts from the last addCheck* call. Once both counts reach zero,
		// lastOperationTime is 0, so any later error counts as a timeout.
		if (currTime.toMillis(false) - lastOperationTime > checkTimeout){
			handleTimeout(TYPE_COPY);
		}else{
			kick(true);
		}
		
	}
	
	/**
	 * Matches on source and destination only, ignoring the override flag; addCheckCopyFile keeps
	 * those pairs unique, so at most one entry is removed. Removing while iterating is allowed
	 * because the concurrent queue's iterator does not fail on changes. A success with nothing
	 * pending is ignored.
	 */
	public void CheckCopyFileSuccess(FileOperations operation){
		Log.e("CheckCopyMoveManager","CheckCopyFileSuccess mCheckCopyFileCount = "+checkCopyFileCount);
		Log.e("CheckCopyMoveManager","CheckCopyFileSuccess mCheckCopyQueue = "+mCheckCopyQueue.size());
		if (checkCopyFileCount > 0){
			for (FileOperations op : mCheckCopyQueue){
				if (op.mDestination.equals(operation.mDestination) && op.mSource.equals(operation.mSource)){
					checkCopyFileCount--;
					mCheckCopyQueue.remove(op);
					
					Log.e("CheckCopyMoveManager","CheckCopyFileSuccess remove mCheckCopyQueue = "+mCheckCopyQueue.size()+"mCheckCopyFileCount = "+checkCopyFileCount);
					// Last pending copy is done: report success and make the next batch start with
					// firstCheckDelay; the time stamp is cleared only if no moves remain, because
					// they still use the window.
					if (checkCopyFileCount == 0){
						if (checkMoveFileCount == 0){
							lastOperationTime = 0;
						}
						mCallback.onFileCheckCopiedSuccess(createSuccessResult());
						firstCheckPending = true;
					}
				}
			}
			kick(false);
		}
	}

	/**
	 * Same timeout rule as CheckCopyFileError, applied to moves.
	 */
	public void CheckMoveFileError(FileOperations operation){
		Time currTime = new Time();
		currTime.setToNow();
		if (currTime.toMillis(false) - lastOperationTime > checkTimeout){
			handleTimeout(TYPE_MOVE);
		}else{
			kick(true);
		}

	}
	
	/**
	 * Mirrors CheckCopyFileSuccess for the move queue and count.
	 */
	public void CheckMoveFileSuccess(FileOperations operation){
		Log.e("CheckCopyMoveManager","CheckMoveFileSuccess mCheckMoveFileCount = "+checkMoveFileCount);
		Log.e("CheckCopyMoveManager","CheckMoveFileSuccess mCheckMoveQueue = "+mCheckMoveQueue.size());

		if (checkMoveFileCount > 0){
			
			for (FileOperations op : mCheckMoveQueue){
				if (op.mDestination.equals(operation.mDestination) && op.mSource.equals(operation.mSource)){
					checkMoveFileCount--;
					mCheckMoveQueue.remove(op);

					Log.e("CheckCopyMoveManager","CheckMoveFileSuccess remove mCheckMoveQueue = "+mCheckMoveQueue.size()+"mCheckMoveFileCount = "+checkMoveFileCount);
					if (checkMoveFileCount == 0){
						if (checkCopyFileCount == 0){
							lastOperationTime = 0;
						}
						mCallback.onFileCheckMovedSuccess(createSuccessResult());
						firstCheckPending = true;
					}
				}
			}
			kick(false);
		}
	}

	/**
	 * Each call restarts the timeout window, even for a duplicate; a pair already queued is not
	 * added or counted twice, so count and queue size stay equal.
	 */
	public void addCheckCopyFile(FileOperations operation){
		boolean existance = false;
		Time currTime = new Time();
		currTime.setToNow();
		lastOperationTime = currTime.toMillis(false);
		
		for (FileOperations op : mCheckCopyQueue){
			if (op.mDestination.equals(operation.mDestination) && op.mSource.equals(operation.mSource)){
				existance = true;
			}
		}
		if (!existance){
			Log.e("CheckCopyMoveManager","addCheckCopyFile source = "+operation.mSource+" destination = "+operation.mDestination);

			checkCopyFileCount ++;
			mCheckCopyQueue.add(operation);
		}
		kick(false);
	}
	
	public void addCheckMoveFile(FileOperations operation){
		boolean existance = false;
		Time currTime = new Time();
		currTime.setToNow();
		lastOperationTime = currTime.toMillis(false);
		
		for (FileOperations op : mCheckMoveQueue){
			if (op.mDestination.equals(operation.mDestination) && op.mSource.equals(operation.mSource)){
				existance = true;
			}
		}
		if (!existance){
			Log.e("CheckCopyMoveManager","addCheckMoveFile source = "+operation.mSource+" destination = "+operation.mDestination);

			checkMoveFileCount ++;
			mCheckMoveQueue.add(operation);
		}
		kick(false);
		
	}
	
	/**
	 * The callback receives the success and timeout results; restfulApis sends the check requests
	 * from run.
	 */
	public CheckCopyMoveManager(Context context, long deviceId, DeviceRestfulAPIs restfulApis, AbstractDeviceController.Callback callback) {
		mContext = context;
		mDeviceId = deviceId;
		mCallback = callback;
		mTunnelManager = TunnelManager.getInstance(mContext);
		
		this.restfulApis = restfulApis;
	}

	@Override
	public void onLogined(RestfulResult result) {
		return;
	}

	@Override
	public void onPinged(RestfulResult result) {
		return;
	}

	@Override
	public void onCameraAdded(RestfulResult result) {
		return;
	}

	@Override
	public void onCameraRemoved(RestfulResult result) {
		return;
	}

	@Override
	public void onCameraSettingGetted(RestfulResult result, List<CameraInfo> cameraInfo) {
		return;
	}

	@Override
	public void onCameraChecked(RestfulResult result, CameraSupport support) {
		return;
	}

	@Override
	public void onCameraSetted(RestfulResult result) {
		return;
	}

	@Override
	public void onVersionGetted(RestfulResult result, String version) {
		return;
	}

	@Override
	public void onPasswordChanged(RestfulResult result, String oldPassword, String newPassword) {
		return;
	}

	@Override
	public void onCameraRecordSpaceSetted(RestfulResult result) {
		return;
	}

	@Override
	public void onNetworkInfoGetted(RestfulResult result, NetworkInfo networkInfo) {
		return;
	}

	@Override
	public void onNetworkInfoSetted(RestfulResult result) {
		return;
	}

	@Override
	public void onPPPOEStatusGetted(RestfulResult result, String status) {
		return;
	}

	@Override
	public void onDiskInfoGetted(RestfulResult result, List<DiskInfo> diskInfo, FwUploadInfo fwUploadInfo) {
		return;
	}

	@Override
	public void onDiskInfoSetted(RestfulResult result) {
		return;
	}

	@Override
	public void onPowerGetted(RestfulResult result, String status) {
		return;
	}

	@Override
	public void onAPClientInfoGetted(RestfulResult result, WirelessNetworkInfo networkInfo) {
		return;
	}

	@Override
	public void onAPClientModeSetted(RestfulResult result) {
		return;
	}

	@Override
	public void onAPRouterInfoGetted(RestfulResult result, WirelessNetworkInfo networkInfo) {
		return;
	}

	@Override
	public void onAPRouterModeSetted(RestfulResult result) {
		return;
	}

	@Override
	public void onSSIDListGetted(RestfulResult result, List<WirelessSSIDInfo> ssidInfo) {
		return;
	}

	@Override
	public void onFileListed(RestfulResult result, String path, List<FileInfo> fileInfo) {
		return;
	}

	@Override
	public void onFileCopied(RestfulResult result, String srcPath, String dstPath, boolean isOverride,int resultCode) {
		// Only a copy the device accepted with status "1" is queued for polling; other statuses
		// are not tracked.
		FileOperations op = FileOperations.createCopyOperation(srcPath, dstPath, isOverride);
		if (result.mStatusCode.equals("1")){
			addCheckCopyFile(op);
		}
	}
	
	/**
	 * Reply to a checkcopy sent by run. After the success or error handling, the status is reset
	 * and the thread reference cleared, so the closing kick(true) can start the next poll after
	 * waitForTimeDelay; the kicks inside the handlers run while the status is still
	 * STATUS_CHECK_MOVINING or STATUS_WAIT_FOR_INITIALIZE and start nothing.
	 */
	@Override
	public void onFileCheckCopied(RestfulResult result,
			String srcPath, String dstPath, boolean isOverride,int resultCode)
	{
		FileOperations op = FileOperations.createCopyOperation(srcPath, dstPath, isOverride);
		if (result.mStatusCode.equals("1")){
			CheckCopyFileSuccess(op);
		}else{
			CheckCopyFileError(op);
		}
		
		synchronized (mStatusLock) {
			mStatus = STATUS_INITIALIZED;
			mThread = null;
		}
		kick(true);
	}

	@Override
	public void onFileRenamed(RestfulResult result, String oldPath, String newPath) {
		return;
	}

	@Override
	public void onFileMoved(RestfulResult result,String srcPath, String dstPath, boolean isOverride,int  resultCode)
	{
		FileOperations op = FileOperations.createMoveOperation(srcPath, dstPath, isOverride);
		if (result.mStatusCode.equals("1")){
			addCheckMoveFile(op);
		}
	}
	
	/**
	 * Same flow as onFileCheckCopied, for moves.
	 */
	@Override
	public void onFileCheckMoved(RestfulResult result,
			String srcPath, String dstPath, boolean isOverride,int  resultCode)
	{
		FileOperations op = FileOperations.createMoveOperation(srcPath, dstPath, isOverride);
		if (result.mStatusCode.equals("1")){
			CheckMoveFileSuccess(op);
		}else{
			CheckMoveFileError(op);
		}
		synchronized (mStatusLock) {
			mStatus = STATUS_INITIALIZED;
			mThread = null;
		}
		kick(true);
	}

	@Override
	public void onFileRemoved(RestfulResult result, String path) {
		return;
	}

	@Override
	public void onFolderCreated(RestfulResult result, String path, String name) {
		return;
	}

	@Override
	public void onUpdatePCXFirmwareGetted(RestfulResult result) {
		return;
	}

	@Override
	public void run() {
		Log.e("CheckCopyMoveManager","run start");
		String[] selectionArgs = {String.valueOf(mDeviceId)};
		if (TutkDebug.DEBUG_APIS) {
			final String TAG = "CheckCopyMoveManager";

			Log.d(TAG, "@CheckCopyMoveManager collect check file" + ", selection:" + ", selectionArgs=" + selectionArgs.toString());
		}
		// A timed wait on this object serves as the delay, and a notify on it would end the wait
		// early. Kicked with needsWaitForTime, run waits 5000 ms; otherwise it waits 5000 ms for
		// the first check of a batch and 500 ms after that.
		if (mStatus == STATUS_WAIT_FOR_TIME){
			synchronized(this){
				try {
					wait(waitForTimeDelay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			synchronized(this){
				notify();
			}
		}
		else{
			synchronized(this){
				try {
					if ( firstCheckPending ){
						firstCheckPending = false;
						wait(firstCheckDelay);
					}
					else{
						wait(checkDelay);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			synchronized(this){
				notify();
			}
		}
		Log.e("CheckCopyMoveManager","run ing");
		synchronized(mStatusLock){
			// Marks a check as in flight, so kick starts no second thread until a reply handler
			// resets the status.
			mStatus = STATUS_CHECK_MOVINING;
		}
		
		
		//checkcopy or check move
        if (mCheckCopyQueue.size() == 0 && mCheckMoveQueue.size() == 0){
        	synchronized (mStatusLock) {
        		mStatus = STATUS_INITIALIZED;
				mThread = null;
			}
        }else{
        	Log.e("CheckCopyMoveManager","copyqueue size = "+mCheckCopyQueue.size()+" movequeue size = "+mCheckMoveQueue.size()+" mCheckMoveFileCount = "+checkMoveFileCount+" mCheckCopyFileCount = "+checkCopyFileCount);

        	// Copies take priority, and moves are checked only when no copy is pending. element
        	// peeks without removing, so the same head is checked again on each run until it
        	// succeeds or times out.
        	if (mCheckCopyQueue.size() != 0){
        		FileOperations operation = mCheckCopyQueue.element();
        		if(mHostAuth != null && operation!=null){
        			Log.e("CheckCopyMoveManager","run check copy source = "+operation.mSource+" destination = "+operation.mDestination);

        			restfulApis.checkcopy(mHostAuth, operation.mSource, operation.mDestination,operation.mOverride);
        		}
        	} 
        	else if (mCheckMoveQueue.size() != 0){
        		FileOperations operation = mCheckMoveQueue.element();
        		if(mHostAuth != null && operation!=null){
        			Log.e("CheckCopyMoveManager","run check move source = "+operation.mSource+" destination = "+operation.mDestination);
        			
        			restfulApis.checkmove(mHostAuth, operation.mSource, operation.mDestination,operation.mOverride);
        		}
        	}

        }
		
        Log.e("CheckCopyMoveManager","run end");

	}


}
