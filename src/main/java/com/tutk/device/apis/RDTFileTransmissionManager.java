/*
 * Moves files between the phone and a remote device over RDT, working on file records of type 0
 * (download) or type 1 (upload). Each transfer first writes a request on channel 1 and reads back
 * a reply that names a data channel. Data then streams in chunks on that channel while the
 * record's transferred size and status are updated: 3 when started, 2 on success and 4 on failure.
 * One static cancel flag, set through onCancelDownloadFile, is checked by every running transfer
 * alongside a per-record cancel check.
 */
package com.tutk.device.apis;

import android.content.Context;
import android.util.Log;

import com.tutk.IOTC.RDTAPIs;
import com.tutk.kalaySmartHome.KalayBox.RDTCTRLDEFs;
import com.tutk.IOTC.St_RDT_Status;
import com.tutk.apis.RestfulResult;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.utility.TutkDebug;
import com.tutk.device.CancelDownloadCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public class RDTFileTransmissionManager extends AbstractFileTransmissionManager implements CancelDownloadCallback{
	
	private static final String TAG = "RDTFileTransmissionManager";
	// request header bytes that precede the remote path
	private static final int FILE_HEAD_LENGTH = 5;
	/**
	 * Size of each chunk read from or written to the data channel; ten times this, 120400 bytes,
	 * is the send-queue level at which uploads pause for 500 ms.
	 */
	private static final int IOTRAFF_BUFFER_LENGTH = 12040;
	/**
	 * Divisor for the progress step: the size divided by 100, but never less than 1204 bytes, so a
	 * record gets roughly 100 progress writes or fewer.
	 */
	private static final int UPDATE_PORGRESS_RATE = 100;
	/**
	 * Most consecutive failed reads (download) or writes (upload) that are retried; the counter
	 * resets after any success, so the eleventh failure in a row ends the transfer.
	 */
	private static final int READ_LOOP_TIME = 10;
	
	/**
	 * Static and volatile, so one flag is shared by every instance and a change made on another
	 * thread is seen by the transfer loops; it stays set until onCancelDownloadFile is called
	 * again with false.
	 */
	private static volatile boolean cancelDownload = false;
	private DeviceRestfulAPIs restfulApis;
	
	public RDTFileTransmissionManager(Context c, long device_id, AbstractFileTransmissionManager.Callback callback) {
		super(c, device_id, callback);
	}

	@Override
	protected String getTransmissionSelection() {
		// Matches records of type 0 or 1 with status 0, 1 or 3, for the device id bound to the
		// single placeholder.
		return new StringBuilder()
				.append("(type=0 or type=1)  and status in(0,1,3) and device_id=?")
				.toString();
	}
	
	@Override
	protected boolean transferFile(P2PCloudContent.FileRecord record) {
		boolean result = false;
		// Type 0 downloads and type 1 uploads; any other type returns false without touching the
		// record. The media-store step runs after every download attempt, whatever its result.
		switch ((int) record.mType) {
		case 0:
			result = downloadFile(record);			
			addFileToSystemMediaStore(mContext, record.mLocalPath);
			break;
		case 1:
			result = uploadFile(record);
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * Returns true only after all mTotalSize bytes are written to mLocalPath and status 2 is set;
	 * no callback is made for downloads.
	 */
	private boolean downloadFile(P2PCloudContent.FileRecord record){		
		if (TutkDebug.DEBUG_APIS) {
			Log.d(TAG, "Download file:"+record.mRemotePath);
		}
		
		// Status 3 is set before any channel work; the failure paths below replace it with 4 and
		// success with 2.
		setFileRecoedStatus(mContext, 3, record.mId);

		int rdtChannel = -1;		
		try {
			// ask remote device send file.
			byte[] storaagePath = record.mRemotePath.getBytes("UTF8");
			// The request holds a fixed leading value, the header length plus the UTF-8 path
			// length (an 11 for a 6-byte path), byte 1 (uploadFile sends 2), the size cast to int
			// so only its low 32 bits are sent, the path and a fixed trailing value.
			byte[] cmdData =  RDTCTRLDEFs.RDT_REQ.parseContent(
					1410499599,
					FILE_HEAD_LENGTH + storaagePath.length,
					(byte)1,
					(int)record.mTotalSize,
					storaagePath,
					(short)18481);
			// Channel 1 carries both the request and its reply; a negative result from the write
			// or the read ends the download with status 4.
			int result = RDTAPIs.RDT_Write(1, cmdData, cmdData.length);
					
			if(result < 0){
				Log.w(TAG, "RDT_Write command error :"+result);
				setFileRecoedStatus(mContext, 4, record.mId);
				return false;	
			}			
			
			result = RDTAPIs.RDT_Read(1, cmdData, 1204, 10000);		
			if (result < 0) {
				Log.w(TAG, "RDT_Read command channel respond error :"+result);
				setFileRecoedStatus(mContext, 4, record.mId);
				return false;	
			}
			// The parsed reply is held in RDTCTRLDEFs.RDT_RESP, which every transfer shares, so
			// channelId is read straight after fillContent.
			RDTCTRLDEFs.RDT_RESP.fillContent(cmdData);

			// the reply names the data channel
			rdtChannel = RDTCTRLDEFs.RDT_RESP.channelId;
			if (rdtChannel < 0) {
				Log.w(TAG, "connectRDTWithTargetChannel error :"+rdtChannel);
				setFileRecoedStatus(mContext, 4, record.mId);
				return false;	
			} else {
				BufferedOutputStream bos = null;
				try {
					int retry;
					int readSize;
					long transfered = 0;
					byte[] readBuffer = new byte[IOTRAFF_BUFFER_LENGTH];
					// Example: 1,000,000 bytes gives a step of 10000, so progress is stored each
					// time another 10000 bytes arrive; 50,000 bytes gives 500, which is raised to
					// 1204.
					long notifyTransferedSize = record.mTotalSize/UPDATE_PORGRESS_RATE>1204?(record.mTotalSize/UPDATE_PORGRESS_RATE):1204;
					long lastTransferredSize = 0;			
					bos = new BufferedOutputStream(new FileOutputStream(record.mLocalPath));
					retry = 0;
					// With mTotalSize 0 the loop never runs, and the record ends at status 2 with
					// 0 bytes. The shared cancel flag ends the loop, which leads to status 4 below
					// unless all bytes already arrived.
					while (transfered<record.mTotalSize && cancelDownload == false) {
						
						// A per-record cancel returns false without changing the status and
						// deletes the partial file.
						if(checkLoadingFileShouldBeCancel(record)){
							bos.close();
							new File(record.mLocalPath).delete();
							return false;
						}
						
						// Each read asks for up to 12040 bytes with a 10000 timeout; a failed read
						// sleeps 200 ms and tries again.
						readSize = RDTAPIs.RDT_Read(rdtChannel, readBuffer, readBuffer.length, 10000);
						if (readSize < 0) {
							if (retry < READ_LOOP_TIME) {						
								Log.d(TAG, "RDT_Read, download fail:"+readSize+", retry times="+retry);
								retry++;
								Thread.sleep(200);
								continue;
							} else {
								Log.w(TAG, "RDT_Read, download fail:"+readSize);
								bos.flush();
								bos.close();
								// After the last retry the partial file is only scheduled for
								// deletion when the JVM exits, and the method sleeps 500 ms before
								// returning.
								new File(record.mLocalPath).deleteOnExit();
								setFileRecoedStatus(mContext, 4, record.mId);
								Thread.sleep(500);
								return false;
							}
						} else {         
							retry = 0;
							bos.write(readBuffer, 0, (int)readSize);
							transfered = transfered+readSize;
							// Progress is stored only when the step count rises, e.g. from 2 to 3
							// as the total passes 30000 bytes with a 10000 step.
							if(transfered/notifyTransferedSize > lastTransferredSize){
								lastTransferredSize = transfered/notifyTransferedSize;
								Log.d(TAG, "RDT_Read, update progress "+lastTransferredSize);
								setFileRecoedTransferredSize(mContext, transfered, record.mId);
							}
						}
					}
					bos.flush();
					bos.close();
					// The final count is written even when the loop ended early, so the record
					// shows how far a cancelled download got.
					setFileRecoedTransferredSize(mContext, transfered, record.mId);
					if (transfered < record.mTotalSize) {
						setFileRecoedStatus(mContext, 4, record.mId);
						return false;
					}
					setFileRecoedStatus(mContext, 2, record.mId);
					
				} catch (Exception e) {
					// An exception here closes the file, sets status 4 and returns false.
					e.printStackTrace();
					closeQuietly(bos);
					setFileRecoedStatus(mContext, 4, record.mId);
					return false;
				}		
			}		
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, "Can not parse remote path.");
			e.printStackTrace();
			setFileRecoedStatus(mContext, 4, record.mId);
			return false;
		}
		
		try {
			// A 500 ms pause follows every completed download before it returns true; an
			// interruption here is only logged.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
		if(rdtChannel>=0){
			Log.d(TAG, "Download success !!! file is "+record.mLocalPath);
		} else {
			Log.w(TAG, "Download success !!! file is "+record.mLocalPath + ", but RDT channel close fail.");
		}		
		return true;
	}

	/**
	 * Sends mLocalPath to mRemotePath over the data channel and reports success through
	 * mCallback.onFileTransferred. A per-record cancel returns true with the status left at 3.
	 */
	private boolean uploadFile(P2PCloudContent.FileRecord record){

		if (TutkDebug.DEBUG_APIS) {
			Log.d(TAG, "Upload file:"+record.mLocalPath);
		}
		
		setFileRecoedStatus(mContext, 3, record.mId);

		int rdtChannel = -1;		
		File file = new File(record.mLocalPath);
		// File.length() gives 0 for a missing file, so the request announces 0 bytes; opening the
		// file later then throws and ends with status 4.
		long fileLength = file.length();
		byte[] path;
		try {
			path = record.mRemotePath.getBytes("UTF8");
		} catch (Exception e) {
			Log.w(TAG, "Can not parse remote path.");
			e.printStackTrace();
			setFileRecoedStatus(mContext, 4, record.mId);
			return false;
		}

		// ask remote device receive file.
		byte[] cmdData =  RDTCTRLDEFs.RDT_REQ.parseContent(
				1410499599, 
				FILE_HEAD_LENGTH + path.length,
				(byte)2,
				(int)fileLength,
				path,
				(short)18481);

		// The request uses the same layout as downloadFile, with byte 2 instead of 1 and the local
		// file length as the size; channel 1 carries it and the reply.
		int result = RDTAPIs.RDT_Write(1, cmdData, cmdData.length);		
		if (result < 0) {
			Log.w(TAG, "RDT_Write command error :"+result);
			setFileRecoedStatus(mContext, 4, record.mId);
			return false;	
		}

		result = RDTAPIs.RDT_Read(1, cmdData, 1204, 10000);    	
		if (result < 0) {
			Log.w(TAG, "RDT_Read command channel respond error :"+result);
			setFileRecoedStatus(mContext, 4, record.mId);
			return false;	
		}
		RDTCTRLDEFs.RDT_RESP.fillContent(cmdData);

		// the reply names the data channel
		rdtChannel = RDTCTRLDEFs.RDT_RESP.channelId;
		if (rdtChannel < 0) {
			Log.w(TAG, "connectRDTWithTargetChannel error :"+rdtChannel);
			setFileRecoedStatus(mContext, 4, record.mId);
			return false;	
		} else {		

			int readSize;
			int retry;
			byte[] writeBuffer;
			RandomAccessFile rdf = null;

			try {
				writeBuffer = new byte[IOTRAFF_BUFFER_LENGTH];
				St_RDT_Status rdtStatus = new St_RDT_Status();

				long transfered = 0;
				long queuedSize = 0;
				long notifyTransferredSize = fileLength/UPDATE_PORGRESS_RATE>1204?(fileLength/UPDATE_PORGRESS_RATE):1204;
				long lastTransferredSize = 0;
				
				// Reading starts at the file's first byte, in chunks of up to 12040 bytes.
				rdf = new RandomAccessFile(file, "r");
				rdf.seek(0);
				
				retry = 0;
				while (true) {
					readSize = rdf.read(writeBuffer);
					// End of file ends streaming and goes on to the drain loop and status 2; the
					// shared cancel flag ends it with status 4.
					if (readSize == -1 || cancelDownload == true) {
						rdf.close();
						if (cancelDownload == true) {
							setFileRecoedStatus(mContext, 4, record.mId);
							return false;
						}
						break;
					}
					
					if(checkLoadingFileShouldBeCancel(record)){
						rdf.close();
						return true;
					}
					
					// A non-negative return is taken as the number of bytes sent and added to
					// transfered; a negative one triggers a retry.
					int errorCode = RDTAPIs.RDT_Write(rdtChannel, writeBuffer, readSize);		
					if (errorCode < 0) {
						if (retry < READ_LOOP_TIME) {
							Log.d(TAG, "RDT_Read, upload fail:"+errorCode+", retry times="+retry);
							retry ++;
							// Seeking back by readSize makes the retry resend the same chunk;
							// these retries do not sleep.
							rdf.seek(rdf.getFilePointer() - readSize);
							continue;
						} else {
							Log.w(TAG, "RDT_Write, upload fail:"+errorCode);
							setFileRecoedStatus(mContext, 4, record.mId);
							rdf.close();
							return false;
						}
					} else {
						retry = 0;
						// When 120400 or more bytes are still queued on the channel, the loop
						// pauses 500 ms before reading the next chunk.
						if (RDTAPIs.RDT_Status_Check(rdtChannel, rdtStatus) >= 0) {
							queuedSize = rdtStatus.BufSizeInSendQueue;
							if (queuedSize >= IOTRAFF_BUFFER_LENGTH*10) {
								Thread.sleep(500);
							}
						}

						transfered = transfered+errorCode;
						// Progress steps count bytes that have left the send queue, e.g. 60200
						// sent with 24080 queued counts as 36120, but the stored size is
						// transfered itself.
						if((transfered-queuedSize)/notifyTransferredSize > lastTransferredSize){
							lastTransferredSize = (transfered-queuedSize)/notifyTransferredSize;
							Log.d(TAG, "RDT_Write, update progress "+lastTransferredSize);
							setFileRecoedTransferredSize(mContext, transfered, record.mId);
						}
						// A 5 ms pause after each chunk paces the stream.
						Thread.sleep(5);
					}
				}

				// Drains the send queue: remainBytes becomes fileLength minus the queued bytes,
				// and the loop ends once the queue is empty or a status check fails. Example:
				// 500000 bytes with 24080 queued gives 475920.
				long remainBytes = transfered - queuedSize;
				while (remainBytes != fileLength) {
					if(checkLoadingFileShouldBeCancel(record)){
						return true;
					}
					if (RDTAPIs.RDT_Status_Check(rdtChannel, rdtStatus) < 0) {
						break;
					} else {
						remainBytes = fileLength - rdtStatus.BufSizeInSendQueue;
						if (remainBytes/notifyTransferredSize > lastTransferredSize) {
							lastTransferredSize = remainBytes/notifyTransferredSize;
							Log.d(TAG, "RDT_Write finished, update progress "+lastTransferredSize);
							
							setFileRecoedTransferredSize(mContext, remainBytes, record.mId);
						}
					}
				}
				// The last drained count and status 2 are written even when the drain loop stopped
				// on a failed status check.
				setFileRecoedTransferredSize(mContext, remainBytes, record.mId);
				setFileRecoedStatus(mContext, 2, record.mId);
				
			} catch (Exception e) {
				e.printStackTrace();				
				closeQuietly(rdf);
				setFileRecoedStatus(mContext, 4, record.mId);
				return false;
			}
		}
		
		if(rdtChannel>=0){
			Log.d(TAG, "Upload success !!! file is "+record.mLocalPath);
		} else {
			Log.w(TAG, "Upload success !!! file is "+record.mLocalPath + ", but RDT channel close fail.");
		}
			
		// The record fetched again by its id is passed to mCallback together with result code "1".
		P2PCloudContent.FileRecord fileRecord = P2PCloudContent.FileRecord.restoreFileTransmissionWithId(mContext, record.mId);
		RestfulResult restfulResult = new RestfulResult("1", null);
		mCallback.onFileTransferred(restfulResult, fileRecord);
		return true;
	}	

	@Override
	public void onCancelDownloadFile(boolean cancel, DeviceRestfulAPIs api) {
		if (api != null) {
			restfulApis = api;
		}
		cancelDownload = cancel;	
	}

}
