/*
 * Moves file records between this side and a device over FTP, one record per call, for the base
 * transmission manager. transferFile chooses download or upload from the record type. Each path
 * connects and logs in, then streams the data in chunks while writing the byte count and status
 * back to the record store. On success it rereads the record and reports it to the callback. A
 * static cancelled flag, set through onCancelDownloadFile, is shared by every instance and ends
 * the copy loops. That method also supplies the REST API object that a failed upload uses.
 */
package com.tutk.device.apis;

import android.content.Context;
import android.util.Log;

import com.tutk.apis.RestfulResult;
import com.tutk.common.provider.P2PCloudContent.FileRecord;
import com.tutk.common.utility.TutkDebug;
import com.tutk.device.CancelDownloadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPFileTransmissionManager extends AbstractFileTransmissionManager implements CancelDownloadCallback {
	private static final String TAG = "FTPFileTransmissionManager";
	/**
	 * Because the flag is static, a cancel through any instance stops transfers in all instances
	 * until it is set back to false. It is volatile so the transfer thread sees the change.
	 */
	private static volatile boolean cancelled = false;
	/**
	 * Set only by onCancelDownloadFile; uploadFile calls delete on it when the final completion
	 * check fails.
	 */
	private DeviceRestfulAPIs restfulApis;
	
	public FTPFileTransmissionManager(Context context, long deviceId, Callback callback) {
		super(context, deviceId, callback);
	}

	@Override
	protected String getTransmissionSelection() {
		// Selects rows of type 0 or 1 with status 0, 1 or 3 for this device. Status 3 is the value
		// written when a transfer starts, so a record left at 3 is selected again.
		return "(type=0 or type=1)  and status in(0,1,3) and device_id=?";
	}

	@Override
	protected boolean transferFile(FileRecord fileInfo) {
		boolean result = false;
		// Type 0 downloads and type 1 uploads; any other type returns false without doing
		// anything.
		switch((int)fileInfo.mType){
		case 0:
			result = downloadFile(fileInfo);
			// This runs whatever the download returned, including after a failure or a cancel.
			addFileToSystemMediaStore(mContext, fileInfo.mLocalPath);
			break;
		case 1:
			result = uploadFile(fileInfo);
			break;
		}
		return result;
	}
	
	private boolean downloadFile(FileRecord fileRecord) {
		if(TutkDebug.DEBUG_APIS)Log.d(TAG, "Download file:" + fileRecord.mRemotePath);
		FTPClient ftp = null;		
		// Marks the record 3 before connecting. Every failure below sets 4, and success sets 2.
		setFileRecoedStatus(mContext, 3, fileRecord.mId);
		try {
			if(cancelled == false){
				ftp = new FTPClient();
				ftp.setControlEncoding("utf-8");
				ftp.connect(mHostAuth.mDeviceAddress, mHostAuth.mFTPPort);
				// A non-positive reply after connect counts as failure. The socket is already
				// open, so it is disconnected before returning.
				if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) { 
					Log.w(TAG, "setPositive mode fail");
					setFileRecoedStatus(mContext, 4, fileRecord.mId);
					disconnectQuietly(ftp);
					return false; 
				}
				if(ftp.login("admin", "admin") == false){
					Log.w(TAG, "Can not login FTP");
					setFileRecoedStatus(mContext, 4, fileRecord.mId);
					disconnectQuietly(ftp);
					return false;
				}			
				ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
				// In passive mode the client opens each data connection to the server.
				ftp.enterLocalPassiveMode();
				Log.d(TAG, "Connected with FTP!!");
			}
		} catch (Exception e) {
			setFileRecoedStatus(mContext, 4, fileRecord.mId);
			Log.w(TAG, "Error: could not connect to host " + mHostAuth.mDeviceAddress);
			disconnectQuietly(ftp);
			return false;
		}
		
		FileOutputStream writer = null;
		InputStream reader = null;
		try {
			long totalSize = fileRecord.mTotalSize;
			long bytesWritten = 0;
			long oldProgress = 0;
			// One progress step is 1% of the total size, but at least 1204 bytes. For example,
			// 500000 bytes gives a 5000-byte step, while 50000 bytes gives 1204 because 500 is
			// below the floor. The floor also keeps the divisor above zero when the total size is
			// 0.
			long progressStepInBytes = (totalSize / 100 > 1204)? (totalSize / 100) : 1204; 		
			int bufferSize = 10*1204; 
			byte[] buffer = new byte[bufferSize];
			int bytesRead = 0;
			writer = new FileOutputStream(fileRecord.mLocalPath);
			reader = ftp.retrieveFileStream(fileRecord.mRemotePath);
			
			// The shared flag is tested after each read, so a chunk read just as cancel is set is
			// dropped rather than written.
			while ((bytesRead = reader.read(buffer)) != -1 && cancelled == false) {
				// A per-record cancel deletes the partial local file and returns false. This
				// method writes no failure status on that path.
				if(checkLoadingFileShouldBeCancel(fileRecord)){
					File unfinishFile = new File(fileRecord.mLocalPath);
					Log.e(TAG, "FTP download, Cancel Download" + fileRecord.mRemotePath);
					writer.close();
					unfinishFile.delete();
					disconnectQuietly(ftp);
					return false;
				}
				writer.write(buffer, 0, bytesRead);
				bytesWritten += bytesRead;
				// Progress is stored only when the count enters a new step. With a 5000-byte step,
				// the first 12040-byte chunk gives 12040/5000 = 2 > 0, so the size is stored and
				// oldProgress becomes 2. The next chunk, at 24080, gives 4.
				if (bytesWritten / progressStepInBytes > oldProgress) {
					oldProgress = (bytesWritten / progressStepInBytes);
					Log.d(TAG, "FTP download, update progress " + (bytesWritten / progressStepInBytes));
					setFileRecoedTransferredSize(mContext, bytesWritten, fileRecord.mId);
				}
			}      
			// Stores the final count, since the last partial step is not recorded inside the loop.
			setFileRecoedTransferredSize(mContext, bytesWritten, fileRecord.mId);
			writer.flush();
			writer.close();
			reader.close();
			// completePendingCommand reads the server's final reply for the transfer, so the
			// streams must be closed before it. A cancel that ended the loop also lands in the
			// failure branch.
			if(ftp.completePendingCommand() && cancelled == false){
				setFileRecoedStatus(mContext, 2, fileRecord.mId);
				Log.d(TAG, "Download Success");
			}else{
				setFileRecoedStatus(mContext, 4, fileRecord.mId);
				Log.w(TAG, "Download failed");
				disconnectQuietly(ftp);
				return false;
			}
		}catch (Exception e) {
			setFileRecoedStatus(mContext, 4, fileRecord.mId);
			e.printStackTrace();
			Log.w(TAG, "Download failed");
			disconnectQuietly(ftp);
			return false;
		} finally {
			// Covers the exception path, where the streams may still be open.
			closeQuietly(writer);
			closeQuietly(reader);
		}
		
		// Logout and disconnect errors are only logged; the transfer still counts as done.
		try {
			ftp.logout();
			ftp.disconnect();
			Log.d(TAG, "disconnect ftp done!");
		} catch (Exception e) {
			Log.w(TAG, "Error occurred while disconnecting from ftp server.");
		}
		
		// Rereads the record so the callback gets the stored status and size, not the values held
		// in fileRecord.
		FileRecord latestFileRecord = FileRecord.restoreFileTransmissionWithId(mContext, fileRecord.mId);
		RestfulResult result = new RestfulResult("1", null);
		mCallback.onFileTransferred(result, latestFileRecord);
		return true;
	}

	/**
	 * Same steps as downloadFile, but data flows from the local file into the server's store
	 * stream. A cancel or a failed completion also removes the remote file.
	 */
	private boolean uploadFile(FileRecord fileRecord) {
		if(TutkDebug.DEBUG_APIS)Log.d(TAG, "Upload file:" + fileRecord.mLocalPath);
		FTPClient ftp = null;		
		setFileRecoedStatus(mContext, 3, fileRecord.mId);
		try {
			if(cancelled == false){
				ftp = new FTPClient();
				ftp.setControlEncoding("utf-8");
				ftp.connect(mHostAuth.mDeviceAddress, mHostAuth.mFTPPort);
				if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) { 
					Log.w(TAG, "setPositive mode fail");
					setFileRecoedStatus(mContext, 4, fileRecord.mId);
					disconnectQuietly(ftp);
					return false; 
				}
				if(ftp.login("admin", "admin") == false){
					Log.w(TAG, "Can not login FTP");
					setFileRecoedStatus(mContext, 4, fileRecord.mId);
					disconnectQuietly(ftp);
					return false;
				}			
				Log.w(TAG, "Login FTP OK");
				ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
				ftp.enterLocalPassiveMode();
				Log.d(TAG, "Connected with FTP!!");
			}
		} catch (Exception e) {
			setFileRecoedStatus(mContext, 4, fileRecord.mId);
			Log.w(TAG, "Error: could not connect to host " + mHostAuth.mDeviceAddress);
			disconnectQuietly(ftp);
			return false;
		}
		
		OutputStream writer = null;
		FileInputStream reader = null;
		try {
			long totalSize = fileRecord.mTotalSize;
			long bytesWritten = 0;
			long oldProgress = 0;
			long progressStepInBytes = (totalSize / 100 > 1204)? (totalSize / 100) : 1204; 		
			int bufferSize = 10*1204; 
			byte[] buffer = new byte[bufferSize];
			int bytesRead = 0;
			writer = ftp.storeFileStream(fileRecord.mRemotePath);
			reader = new FileInputStream(fileRecord.mLocalPath);
			while ((bytesRead = reader.read(buffer)) != -1 && cancelled == false) {
				if(checkLoadingFileShouldBeCancel(fileRecord)){
					writer.close();
					reader.close();
					// The store must be finished with completePendingCommand before deleteFile can
					// be sent on the control connection.
					ftp.completePendingCommand();
					ftp.deleteFile(fileRecord.mRemotePath);
					disconnectQuietly(ftp);
					return false;
				}
				Log.d(TAG, "FTP upload, writeStart");
				writer.write(buffer, 0, bytesRead);
				Log.d(TAG, "FTP upload, writeOk");
				bytesWritten += bytesRead;
				if (bytesWritten / progressStepInBytes > oldProgress) {
					oldProgress = (bytesWritten / progressStepInBytes);
					Log.d(TAG, "FTP upload, update progress " + (bytesWritten / progressStepInBytes));
					setFileRecoedTransferredSize(mContext, bytesWritten, fileRecord.mId);
				}
			}      
			setFileRecoedTransferredSize(mContext, bytesWritten, fileRecord.mId);
			writer.flush();
			writer.close();
			reader.close();
			if(ftp.completePendingCommand() && cancelled == false){
				setFileRecoedStatus(mContext, 2, fileRecord.mId);
				Log.d(TAG, "Upload Success");
			}else{
				// A failed or cancelled upload deletes the remote path through the API object set
				// by onCancelDownloadFile.
				restfulApis.delete(mHostAuth, fileRecord.mRemotePath);
				setFileRecoedStatus(mContext, 4, fileRecord.mId);
				Log.w(TAG, "Upload failed");
				disconnectQuietly(ftp);
				return false;
			}
		}catch (Exception e) {
			setFileRecoedStatus(mContext, 4, fileRecord.mId);
			e.printStackTrace();
			Log.w(TAG, "Upload failed");
			disconnectQuietly(ftp);
			return false;
		} finally {
			closeQuietly(writer);
			closeQuietly(reader);
		}
		
		try {
			ftp.logout();
			ftp.disconnect();
			Log.d(TAG, "disconnect ftp done!");
		} catch (Exception e) {
			Log.w(TAG, "Error occurred while disconnecting from ftp server.");
		}
		
		FileRecord latestFileRecord = FileRecord.restoreFileTransmissionWithId(mContext, fileRecord.mId);
		RestfulResult result = new RestfulResult("1", null);
		mCallback.onFileTransferred(result, latestFileRecord);
		return true;
	}

	/**
	 * Skips a null or unconnected client, so any failure path can call it, even one reached before
	 * the client was created.
	 */
	private static void disconnectQuietly(FTPClient ftp) {
		if (ftp == null || !ftp.isConnected()) return;
		try {
			ftp.disconnect();
		} catch (IOException e) {
			Log.w(TAG, "Error occurred while disconnecting from ftp server.");
		}
	}

	@Override
	public void onCancelDownloadFile(boolean cancel, DeviceRestfulAPIs restfulCMDs) {
		if(restfulCMDs != null)
			restfulApis = restfulCMDs;
		FTPFileTransmissionManager.cancelled = cancel;
	}
}
