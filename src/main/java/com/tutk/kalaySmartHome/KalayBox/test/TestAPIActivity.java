/*
 * Manual test screen for a cloud storage box: each button reads two text fields, then calls a
 * CloudDeviceManagerService method for a device found by UID or starts a thread that runs a raw
 * RDT download or upload. The service is bound in onStart, registers this activity as its callback
 * once connected, and is unbound in onStop, so device tests only reach the box while the activity
 * is started. Service callbacks pack their results into a Bundle and post them to
 * CloudDeviceHandler, which formats them into the output TextView. The transfer threads skip the
 * service and report only their start and stop times through runOnUiThread.
 */
package com.tutk.kalaySmartHome.KalayBox.test;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_RDT_Status;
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
import com.tutk.kalaySmartHome.KalayBox.RDTCTRLDEFs;
import com.tutk.p2pcloud.P2PCloud;
import com.tutk.service.CloudDeviceManagerService;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.service.CloudDeviceServiceCallback;
import com.tutk.smarthome.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the click listener for every test button and as the service's result callback; only some
 * callbacks forward results to the screen, and the rest have empty bodies.
 */
public class TestAPIActivity extends Activity implements View.OnClickListener, CloudDeviceServiceCallback {
	private String TAG = "TestAPIActivity";
	/**
	 * UID that initTestData and both tunnel tests pass to restoreDeviceWithUID to find the local
	 * device record; every device test needs that lookup to return a device.
	 */
	private String TEST_UID = "YOUR_TEST_DEVICE_UID";
	
	/**
	 * Bundle keys shared by the callback methods that fill each Message and the handler cases that
	 * read it back; a key written under one name and read under another yields null.
	 */
	private static final String BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT = "cloud_device_request_result";
	private static final String BUNDLE_KEY_PROGRESS = "progress";
	private static final String BUNDLE_KEY_FILE_LIST = "file_list";
	private static final String BUNDLE_KEY_DISK_LIST = "disk_list";
	private static final String BUNDLE_KEY_FILE_OPERATIONS = "file_operations";
	private static final String BUNDLE_KEY_CAM_SETTING_LIST = "cam_setting_list";

	/**
	 * Message codes posted by the callbacks and matched in CloudDeviceHandler.handleMessage; each
	 * value must stay distinct, or two results would land in the same case.
	 */
	private static final int MSG_PING = 1;
	private static final int MSG_CHANGE_BOX_PASSWORD = 0;
	private static final int MSG_LIST_FILE = 2;
	private static final int MSG_CHECK_STORAGE = 8;
	private static final int MSG_CHECK_CAMERA = 9;
	private static final int MSG_RENAME_FILE = 6;
	private static final int MSG_COPY_FILE = 3;
	private static final int MSG_CREATE_FOLDER = 7;
	private static final int MSG_MOVE_FILE = 4;
	private static final int MSG_DELETE_FILE = 5;
	private static final int MSG_GET_CAMERA_SETTING = 10;
	private static final int MSG_ADD_CAMERA = 11;
	private static final int MSG_CONNECT_DEVICE = 100;
	private static final int MSG_DISCONNECT_DEVICE = 101;
	private static final int MSG_SET_CAMERA = 12;
	
	/**
	 * Begin and end markers passed to RDT_REQ.parseContent so that each transfer request is framed
	 * the same way.
	 */
	private static final int RDT_FRAME_BEGIN = 1410499599;
	private static final short RDT_FRAME_END = 0x4831;

	
	
	Button btnGetNetworkInfo;
	Button btnSetNetwork;
	Button btnGetAPInfo;
	Button btnGetSSID;
	Button btnSetAPMode;

	Button mCheckStorageBtn;
	Button mChangeBoxPasswordBtn;
	Button mSetBoxAddrBtn;
	Button mTunnelConnectBtn;
	Button mTunnelDisconnectBtn;
	Button mCheckCameraBtn;
	Button mAddCameraBtn;
	Button mGetCameraSettingBtn;
	Button mSetCameraBtn;
	Button mRenameBtn;
	Button mDownloadBtn;
	Button mUploadBtn;
	Button mCopyBtn;
	Button mMoveBtn;
	Button mDeleteBtn;
	Button mCreateFolderBtn;
	Button mListFileBtn;
	TextView mTextViewOutput;
	/**
	 * Free-form arguments, copied into mArg1 and mArg2 on each click; their meaning depends on the
	 * button, for example source and target paths for copy or address and port for set_ip_address.
	 */
	EditText mTestArg1;
	EditText mTestArg2;

	P2PCloudContent.Account mTestAccount;
	P2PCloudContent.Device mTestDevice;

	/**
	 * Created while the activity is constructed, so the no-argument Handler binds to the main
	 * thread's Looper and handleMessage may touch views.
	 */
	CloudDeviceHandler mHandler = new CloudDeviceHandler();
	String mArg1 = null;
	String mArg2 = null;
	/**
	 * Set in onServiceConnected and cleared in onStop or onServiceDisconnected; while it is null,
	 * only set_ip_address checks it before use.
	 */
	CloudDeviceManagerService mDeviceManagerService;

	private TestFTPManager mFTPManager = new TestFTPManager();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each button below shares this activity as its listener, and onClick tells them apart by
		// view id.
		setContentView(R.layout.activity_test_api);

		mTestArg1 = (EditText) findViewById(R.id.test_arg1);
		mTestArg2 = (EditText) findViewById(R.id.test_arg2);
		mTextViewOutput = (TextView) findViewById(R.id.text_output);
		
		mSetBoxAddrBtn = (Button) findViewById(R.id.set_ip_address);
		mSetBoxAddrBtn.setOnClickListener(this);
		
		mChangeBoxPasswordBtn = (Button) findViewById(R.id.api_changeBoxPassword);
		mChangeBoxPasswordBtn.setOnClickListener(this);

		mCheckStorageBtn = (Button) findViewById(R.id.api_checkStorage);
		mCheckStorageBtn.setOnClickListener(this);
		
		mDownloadBtn = (Button) findViewById(R.id.api_download);
		mDownloadBtn.setOnClickListener(this);
		
		mCopyBtn = (Button) findViewById(R.id.api_copy);
		mCopyBtn.setOnClickListener(this);
		
		mUploadBtn = (Button) findViewById(R.id.api_upload);
		mUploadBtn.setOnClickListener(this);
		
		mMoveBtn = (Button) findViewById(R.id.api_move);
		mMoveBtn.setOnClickListener(this);
		
		mDeleteBtn = (Button) findViewById(R.id.api_delete);
		mDeleteBtn.setOnClickListener(this);
		
		mRenameBtn = (Button) findViewById(R.id.api_rename);
		mRenameBtn.setOnClickListener(this);
		
		mCreateFolderBtn = (Button) findViewById(R.id.api_createFolder);
		mCreateFolderBtn.setOnClickListener(this);

		mListFileBtn = (Button) findViewById(R.id.api_listFile);
		mListFileBtn.setOnClickListener(this);

		mTunnelConnectBtn = (Button) findViewById(R.id.api_connect_tunnel);
		mTunnelConnectBtn.setOnClickListener(this);
		
		mTunnelDisconnectBtn = (Button) findViewById(R.id.api_disconnect_tunnel);
		mTunnelDisconnectBtn.setOnClickListener(this);

		mCheckCameraBtn = (Button) findViewById(R.id.api_check_camera);
		mCheckCameraBtn.setOnClickListener(this);

		mGetCameraSettingBtn = (Button) findViewById(R.id.api_get_camera_setting);
		mGetCameraSettingBtn.setOnClickListener(this);

		mAddCameraBtn = (Button) findViewById(R.id.api_add_camera);
		mAddCameraBtn.setOnClickListener(this);

		mSetCameraBtn = (Button) findViewById(R.id.api_set_camera);
		mSetCameraBtn.setOnClickListener(this);

		btnGetNetworkInfo = (Button) findViewById(R.id.api_get_network_info);
		btnGetAPInfo = (Button) findViewById(R.id.api_get_ap_info);
		btnGetSSID = (Button) findViewById(R.id.api_get_ssid);
		btnSetAPMode = (Button) findViewById(R.id.api_set_ap_mode);
		btnSetNetwork = (Button) findViewById(R.id.api_set_network) ;

		btnGetNetworkInfo.setOnClickListener(this);
		btnGetAPInfo.setOnClickListener(this);
		btnGetSSID.setOnClickListener(this);
		btnSetAPMode.setOnClickListener(this);
		btnSetNetwork.setOnClickListener(this);

		// The service is started here once, while binding waits for onStart, so a restart after
		// onStop binds again without a new init.
		CloudDeviceManagerService.initService(getApplicationContext());
	}

	/**
	 * Runs at the start of every click, so the text fields are read fresh each time, while the
	 * device and account are kept once they are found.
	 */
	private void initTestData() {
		mArg1 = mTestArg1.getText().toString();
		mArg2 = mTestArg2.getText().toString();
		// If the lookup returns null, the device stays null and is looked up again on the next
		// click, so adding the device later needs no restart.
		if (mTestDevice == null) {

			mTestDevice = P2PCloudContent.Device.restoreDeviceWithUID(this, TEST_UID);

		}
		// The account is built once with fixed values and then kept for the activity's life.
		if (mTestAccount == null) {
			mTestAccount = new P2PCloudContent.Account();

			mTestAccount.mAccountName = "testuser";
			mTestAccount.mPassword = "pass";
			mTestAccount.mAccountToken = "accountToken";
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The null check skips a second bind while a service connection is still held.
		if (mDeviceManagerService == null) {
			Intent intent = new Intent(this, CloudDeviceManagerService.class);
			bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mDeviceManagerService != null) {
			// The callback is removed before unbinding, so no result arrives for this activity
			// after it has stopped.
			mDeviceManagerService.removeCallback(this);
			unbindService(mServiceConnection);
			// Clearing the field lets onStart bind again the next time the activity starts.
			mDeviceManagerService = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public void onClick(View v) {
		initTestData();

		// Device cases check mTestDevice first and print "Can not find Device" instead of calling
		// the service; the two transfer cases skip that check.
		switch (v.getId()) {
		case R.id.set_ip_address:
			// The address is applied even when no device is found; the port and the ping run only
			// when a device exists.
			P2PCloud.setTestingBoxIpAddress(mArg1);
			if (mTestDevice == null) {
				mTextViewOutput.setText("Can not find Device");
			} else {
				// A second field that is not a number throws NumberFormatException, which is
				// swallowed, so setTestingBoxPort is not called and the ping still runs.
				try{
					P2PCloud.setTestingBoxPort(Integer.parseInt(mArg2));
				}catch(Exception e){}
				if (mDeviceManagerService != null) {
					// The reply arrives through onPinged, which posts MSG_PING for display.
					mDeviceManagerService.ping(mTestDevice.mId);
				}
			}
			break;
		case R.id.api_changeBoxPassword:
			if (mTestDevice == null) {
				mTextViewOutput.setText("Can not find Device");
			} else {
					mDeviceManagerService.changeBoxPassword(mTestDevice.mId, mArg1, mArg2);

			}
			break;
		case R.id.api_checkStorage:
			if (mTestDevice == null) {
				mTextViewOutput.setText("Can not find Device");
			} else {
					mDeviceManagerService.getDiskInfo(mTestDevice.mId);
			
			}
			break;
		case R.id.api_download:
			// Runs on its own thread because the RDT calls block, with timeouts of up to 180
			// seconds, and would freeze the UI thread.
			Thread thread_download = new Thread(new Runnable() {
				@Override
				public void run() {
						byte[] path = null;
						try {
							path = "/sda1/p2pcloud/video/test.mp4".getBytes("UTF8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// request type 1 = download
						byte[] pBuff = RDTCTRLDEFs.RDT_REQ.parseContent(RDT_FRAME_BEGIN, 5+path.length, (byte) 1, 74756879, path, RDT_FRAME_END );
						// Receive buffer for transfer reads; each RDT_Read below asks for at most
						// its 10240 bytes.
						byte[] download_buff = new byte[10240];
						Glog.I("RRR", ""+pBuff.length);
						// The request goes out on handle 1, and a positive return means it was
						// written.
						int nRet = RDTAPIs.RDT_Write(1, pBuff, pBuff.length);
						Glog.I("RRR", "REQ = "+nRet);
						if(nRet > 0){
							// The reply is read into the request buffer, which is reused, with a
							// 180000 ms (three minute) limit; only a positive count is parsed.
							nRet = RDTAPIs.RDT_Read(1, pBuff, 1024, 180000);
							Glog.I("RRR", "RESP = "+nRet);
							if(nRet > 0){
								// fillContent parses the reply into the static RDT_RESP holder,
								// from which channelId is then read to open the transfer channel.
								RDTCTRLDEFs.RDT_RESP.fillContent(pBuff);
								Glog.I("RRR", "ID = "+RDTCTRLDEFs.RDT_RESP.channelId);
								// A positive return is the handle used for every data read below
								// and passed to RDT_Destroy afterwards.
								nRet = RDTAPIs.RDT_Create(0, 20000, RDTCTRLDEFs.RDT_RESP.channelId);
								Glog.I("RRR", "RDT_Create = "+nRet);
								if(nRet > 0){
									// d_times, start and stop are local, so each download keeps
									// its own count and times.
									int d_times = 0;
									BufferedOutputStream bos = null;
									try {
										int exit = 0;
										// The download is written to the Download folder of
										// external storage under a fixed name, replacing any
										// earlier file of that name.
										bos = new BufferedOutputStream(new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/74756879.mp4"));
										Calendar mCalendar = Calendar.getInstance();
										Glog.E("RRR", "START = "+mCalendar.getTime().getMinutes()+":"+mCalendar.getTime().getSeconds());
										// Start and stop times are built as minutes:seconds
										// without zero padding, so 3 minutes 5 seconds shows as
										// "3:5".
										final String start = mCalendar.getTime().getMinutes()+":"+mCalendar.getTime().getSeconds();
										// The loop ends once the bytes received reach 74756879 or
										// after the fifth failing read, whichever comes first;
										// each read waits up to 10000 ms.
										while(d_times < 74756879){
											// The exit counter below counts failing reads over the
											// whole transfer, not in a row; good reads in between
											// do not reset it. Every non-positive result is
											// logged and counted.
											int download_result = RDTAPIs.RDT_Read(nRet, download_buff, 10240, 10000);
											if(download_result > 0){
												// Only the bytes actually read are written, so a
												// short read of 4000 bytes adds 4000 to the file and
												// to d_times.
												bos.write(download_buff,0,download_result);
												d_times = d_times + download_result;
											}else{
												// give up after five failing reads
												if(download_result == -10009){
													exit++;
													Glog.I("RRR", "RDT_Read = "+download_result);
													if(exit == 5){
														break;
													}
												}else{
													Glog.I("RRR", "RDT_Read = "+download_result);
													exit++;
													if(exit == 5){
														break;
													}
												}
											}
										}
										// Flush and close run only when the loop ends without an
										// exception; the finally block closes the stream on the
										// exception path.
										bos.flush();
										bos.close();
										Glog.I("RRR", "DONE");
										Glog.E("RRR", "times = "+d_times);
										Calendar mCalendar1 = Calendar.getInstance();
										Glog.E("RRR", "DONE = "+mCalendar1.getTime().getMinutes()+":"+mCalendar1.getTime().getSeconds());
										final String stop = mCalendar1.getTime().getMinutes()+":"+mCalendar1.getTime().getSeconds();
										// The text view may only change on the UI thread, so the
										// result string is posted there; it joins both times with
										// no separator, as in "START = 3:5STOP = 4:12".
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mTextViewOutput.setText("START = "+start+"STOP = "+stop);
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										if (bos != null) {
											try {
												bos.close();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
									// The handle is passed in before nRet is overwritten with
									// RDT_Destroy's result, which is only logged.
									nRet = RDTAPIs.RDT_Destroy(nRet);
									Glog.I("RRR", "RDT_Destroy = "+nRet);							
								}
							}else if(nRet == -10007){
								Glog.I(TAG, "RDT_Read timeout");
							}
						}
				}
			});
			thread_download.start();
			break;
		case R.id.api_copy:
			if (mTestDevice == null) {
				mTextViewOutput.setText("Can not find Device");
			} else {
					mDeviceManagerService.copyFile(mTestDevice.mId, mArg1, mArg2, true);

			}
			break;
		case R.id.api_upload:
			// Mirrors the download flow, but sends request type 2 with the local file size and
			// then writes the file in chunks on the channel it opens.
			Thread thread_upload = new Thread(new Runnable() {
				@Override
				public void run() {
						byte[] path = null;
						// Uploads the file that the download test writes; a missing file gives
						// length 0 here and then fails when opened below.
						File localFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/74756879.mp4");
						Glog.I("RRR", Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/74756879.mp4");
						// Sent as the size field with a cast to int, which keeps only the low 32
						// bits, so a file of 2^31 bytes or more sends a wrapped size.
						final long localSize = localFile.length();
						Glog.I("RRR", ""+localSize);
						// The read position starts at 0, so each upload sends the whole file from
						// the start.
						long serverSize = 0;
						try {
							path = "/sda1/p2pcloud/video/74.mp4".getBytes("UTF8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// request type 2 = upload
						byte[] pBuff = RDTCTRLDEFs.RDT_REQ.parseContent(RDT_FRAME_BEGIN, 5+path.length, (byte) 2, (int)localSize, path, RDT_FRAME_END );
						byte[] upload_buff = new byte[10240];
						Glog.I("RRR", ""+pBuff.length);
						// The request and reply go over handle 1 exactly as in the download case,
						// and the reply also supplies the channel id.
						int nRet = RDTAPIs.RDT_Write(1, pBuff, pBuff.length);
						Glog.I("RRR", "REQ = "+nRet);
						if(nRet > 0){
							nRet = RDTAPIs.RDT_Read(1, pBuff, 1024, 180000);
							Glog.I("RRR", "RESP = "+nRet);
							if(nRet > 0){
								RDTCTRLDEFs.RDT_RESP.fillContent(pBuff);
								Glog.I("RRR", "ID = "+RDTCTRLDEFs.RDT_RESP.channelId);
								nRet = RDTAPIs.RDT_Create(0, 20000, RDTCTRLDEFs.RDT_RESP.channelId);
								Glog.I("RRR", "RDT_Create = "+nRet);
								if(nRet > 0){
									// Reused for every status check in the loop, so only the
									// latest send-queue size is kept.
									St_RDT_Status checkBuff = new St_RDT_Status();
									try {
										// If opening fails, for example because the file is
										// missing, the exception is caught below and the channel
										// is still destroyed.
										RandomAccessFile randomAccessFile = new RandomAccessFile(localFile, "r");
										randomAccessFile.seek(serverSize);
										
										int upload_buff_size;
										// Each pass reads up to 10240 bytes and sends exactly the
										// count read, so the last chunk may be shorter; -1 at end
										// of file ends the loop.
										while((upload_buff_size = randomAccessFile.read(upload_buff))    != -1){
											// A failed write closes the file and ends the upload
											// through the catch below.
											int upload_result = RDTAPIs.RDT_Write(nRet, upload_buff, upload_buff_size);
											Glog.I("RRR", "upload_result = "+upload_result);
											if(upload_result < 0){
												randomAccessFile.close();
												throw new Exception("RDT_Write = "+upload_result);
											}
											// Back-pressure: when more than 100*1024 = 102400
											// bytes wait in the send queue, the thread pauses 500
											// ms before reading the next chunk.
											if(RDTAPIs.RDT_Status_Check(nRet, checkBuff) >= 0){
												long test = checkBuff.BufSizeInSendQueue;
												Glog.I("RRR", "STATUS = "+test);
												if(test > 100*1024){
													Thread.sleep(500);
												}
											}
											// A 5 ms pause after every chunk spaces out the writes
											// even when the queue is short.
											Thread.sleep(5);
										}
										randomAccessFile.close();
										Glog.I("RRR", "DONE");
													
										
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Reached after success or any caught exception, so every
									// channel opened with a positive handle is destroyed.
									nRet = RDTAPIs.RDT_Destroy(nRet);
									Glog.I("RRR", "RDT_Destroy = "+nRet);							
								}
							}else if(nRet == -10007){
								Glog.I(TAG, "RDT_Read timeout");
							}
						}
				}
			});
			thread_upload.start();
			break;
		case R.id.api_move:
			if (mTestDevice == null) {
				mTextViewOutput.setText("Can not find Device");
			} else {
					// The final argument is passed as true here and in copyFile; progress for both
					// comes back through onFileMoved and onFileCopied.
					mDeviceManagerService.moveFile(mTestDevice.mId, mArg1, mArg2, true);
			}
			break;
		case R.id.api_delete:
			if (mTestDevice == null) {
				mTextViewOutput.setText("Can not find Device");
			} else {
					mDeviceManagerService.removeFile(mTestDevice.mId, mArg1);

			}
			break;
		case R.id.api_rename:
			if (mTestDevice == null) {
				mTextViewOutput.setText("Can not find Device");
			} else {
					mDeviceManagerService.renameFile(mTestDevice.mId, mArg1, mArg2);

			}
			break;
		case R.id.api_createFolder:
			if (mTestDevice == null) {
				mTextViewOutput.setText("Can not find Device");
			} else {
					mDeviceManagerService.createFolder(mTestDevice.mId, mArg1, mArg2);
			}
			break;
		case R.id.api_listFile:
			if (mTestDevice == null) {
				mTextViewOutput.setText("Can not find Device");
			} else {
					// The listing comes back through onFileListed, which turns a null list into an
					// empty array before posting MSG_LIST_FILE.
					mDeviceManagerService.listDirectroy(mTestDevice.mId, mArg1);
			}
			break;
		case R.id.api_connect_tunnel:
			if (mTestDevice == null) {
				mTextViewOutput.setText("Can not find Device");
			} else {
				// The tunnel tests pass TEST_UID and look the device up again, rather than using
				// mTestDevice.
				testTunnelConnect(TEST_UID);
			}
			break;
		case R.id.api_disconnect_tunnel:
			if (mTestDevice == null) {
				mTextViewOutput.setText("Can not find Device");
			} else {
				testTunnelDisconnect(TEST_UID);
			}
			break;

		case R.id.api_get_network_info:
			if (mTestDevice == null) {
				mTextViewOutput.setText("Can not find Device");
			} else {
				mDeviceManagerService.getNetworkInfo(mTestDevice.mId);
			}
			break;
		// These four buttons are wired in onCreate, but their cases do nothing, so a click only
		// refreshes the test arguments.
		case R.id.api_set_network:
			
			break;
		case R.id.api_get_ap_info:
			
			break;
		case R.id.api_set_ap_mode:
			
			break;
		case R.id.api_get_ssid:
			
			break;
		// Reached by any clicked view whose id has no case above.
		default:
			Toast.makeText(this, "Comming soon...", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Looks up the device by UID on every call and asks the service to connect; the result arrives
	 * through onConnectWithDevice as MSG_CONNECT_DEVICE.
	 */
	public void testTunnelConnect(String uid) {
		P2PCloudContent.Device device = P2PCloudContent.Device.restoreDeviceWithUID(this, uid);
		mDeviceManagerService.connectWithDevice(device.mId);

	}

	/**
	 * Like testTunnelConnect but disconnects; the result arrives through onDisconnectWithDevice as
	 * MSG_DISCONNECT_DEVICE.
	 */
	public void testTunnelDisconnect(String uid) {
		P2PCloudContent.Device device = P2PCloudContent.Device.restoreDeviceWithUID(this, uid);
		mDeviceManagerService.disconnectWithDevice(device.mId);

	}

	/**
	 * Turns posted results into text for the output view; it runs on the main thread, so every
	 * case may call setText directly.
	 */
	class CloudDeviceHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Each case reads the keys its posting callback filled, so a change to a callback's
			// Bundle needs the matching change here.
			switch (msg.what) {
			case MSG_CHANGE_BOX_PASSWORD: {
				Bundle bundle = msg.getData();
				CloudDeviceRequestResult result = (CloudDeviceRequestResult) bundle.getParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT);
				StringBuilder sb = new StringBuilder(result.toString());
				mTextViewOutput.setText(sb.toString());
				break;
			}
			case MSG_CHECK_STORAGE: {
				Bundle bundle = msg.getData();
				CloudDeviceRequestResult result = (CloudDeviceRequestResult) bundle.getParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT);
				// The callback always stores an array under this key, empty when the service sent
				// no list, so the loop below runs zero times in that case.
				DiskInfo diskInfoList[] = (DiskInfo[]) bundle.getParcelableArray(BUNDLE_KEY_DISK_LIST);
				
				StringBuilder sb = new StringBuilder(result.toString());
				sb.append("\n");
				
				for(DiskInfo diskinfo: diskInfoList) {
					sb.append(diskinfo.toString());
					sb.append("\n");
				}
				
				mTextViewOutput.setText(sb.toString());
				break;
			}
			case MSG_CHECK_CAMERA: {
				StringBuilder sb = new StringBuilder("CHECK CAMERA DONE" );
				mTextViewOutput.setText(sb.toString());
				break;
			}
			case MSG_RENAME_FILE: {
				Bundle bundle = msg.getData();
				CloudDeviceRequestResult result = (CloudDeviceRequestResult) bundle.getParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT);
				// Set together with the result by onFileReNamed; the delete and create-folder
				// cases read the same key in the same way.
				FileOperations fops = (FileOperations) bundle.getParcelable(BUNDLE_KEY_FILE_OPERATIONS);
				StringBuilder sb = new StringBuilder(result.toString());
				sb.append("\n");
				sb.append(fops.toString());
				mTextViewOutput.setText(sb.toString());
				break;
			}
			case MSG_LIST_FILE: {
				Bundle bundle = msg.getData();
				CloudDeviceRequestResult result = (CloudDeviceRequestResult) bundle.getParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT);
				FileInfo fileInfoList[] = (FileInfo[]) bundle.getParcelableArray(BUNDLE_KEY_FILE_LIST);
				FileOperations fops = (FileOperations) bundle.getParcelable(BUNDLE_KEY_FILE_OPERATIONS);
				StringBuilder sb = new StringBuilder(result.toString());
    			sb.append("\n");
				for (FileInfo fileInfo : fileInfoList) {
					sb.append(fileInfo.toString());
					sb.append("\n");
				}
				sb.append(fops.toString());
				mTextViewOutput.setText(sb.toString());
				break;
			}
			case MSG_COPY_FILE: {
				Bundle bundle = msg.getData();
				CloudDeviceRequestResult result = (CloudDeviceRequestResult) bundle.getParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT);
				FileOperations fops = (FileOperations) bundle.getParcelable(BUNDLE_KEY_FILE_OPERATIONS);
				// getInt returns 0 if the key is absent, so a missing progress shows as "Progress
				// = 0".
				int progress = bundle.getInt(BUNDLE_KEY_PROGRESS);
				StringBuilder sb = new StringBuilder(result.toString());
				sb.append("\n");
				sb.append(fops.toString());
				sb.append("\n");
				sb.append("Progress = " + progress);
				mTextViewOutput.setText(sb.toString());
				break;
			}
			case MSG_MOVE_FILE: {
				Bundle bundle = msg.getData();
				CloudDeviceRequestResult result = (CloudDeviceRequestResult) bundle.getParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT);
				FileOperations fops = (FileOperations) bundle.getParcelable(BUNDLE_KEY_FILE_OPERATIONS);
				int progress = bundle.getInt(BUNDLE_KEY_PROGRESS);
				StringBuilder sb = new StringBuilder(result.toString());
				sb.append("\n");
				sb.append(fops.toString());
				sb.append("\n");
				sb.append("Progress = " + progress);
				mTextViewOutput.setText(sb.toString());
				break;
			}
			case MSG_DELETE_FILE: {
				Bundle bundle = msg.getData();
				CloudDeviceRequestResult result = (CloudDeviceRequestResult) bundle.getParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT);
				FileOperations fops = (FileOperations) bundle.getParcelable(BUNDLE_KEY_FILE_OPERATIONS);
				StringBuilder sb = new StringBuilder(result.toString());
				sb.append("\n");
				sb.append(fops.toString());
				mTextViewOutput.setText(sb.toString());
				break;
			}
			case MSG_CREATE_FOLDER: {
				Bundle bundle = msg.getData();
				CloudDeviceRequestResult result = (CloudDeviceRequestResult) bundle.getParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT);
				FileOperations fops = (FileOperations) bundle.getParcelable(BUNDLE_KEY_FILE_OPERATIONS);
				StringBuilder sb = new StringBuilder(result.toString());
				sb.append("\n");
				sb.append(fops.toString());
				mTextViewOutput.setText(sb.toString());
				break;
			}
			case MSG_GET_CAMERA_SETTING: {
				Bundle bundle = msg.getData();
				CloudDeviceRequestResult result = (CloudDeviceRequestResult) bundle.getParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT);
				CameraInfo camSettingList[] = (CameraInfo[]) bundle.getParcelableArray(BUNDLE_KEY_CAM_SETTING_LIST);
				StringBuilder sb = new StringBuilder(result.toString());
				sb.append("\n");
				for (CameraInfo camSetting : camSettingList) {
					sb.append(camSetting.toString());
					sb.append("\n");
				}
				// falls through to MSG_ADD_CAMERA
			}
			case MSG_ADD_CAMERA: {
				Bundle bundle = msg.getData();
				CloudDeviceRequestResult result = (CloudDeviceRequestResult) bundle.getParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT);
				StringBuilder sb = new StringBuilder(result.toString());
				sb.append("\n");
				mTextViewOutput.setText(sb.toString());
				break;
			}
			case MSG_SET_CAMERA: {
				Bundle bundle = msg.getData();
				CloudDeviceRequestResult result = (CloudDeviceRequestResult) bundle.getParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT);
				StringBuilder sb = new StringBuilder(result.toString());
				sb.append("\n");
				// falls through to MSG_CONNECT_DEVICE
			}
			case MSG_CONNECT_DEVICE: {
				Bundle bundle = msg.getData();
				CloudDeviceRequestResult result = (CloudDeviceRequestResult) bundle.getParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT);
				 // Prefixes the result with a fixed label before showing it.
				 StringBuilder sb = new StringBuilder("device connected"+result.toString());
				mTextViewOutput.setText(sb.toString());
				break;
			}
			case MSG_DISCONNECT_DEVICE: {
				Bundle bundle = msg.getData();
				CloudDeviceRequestResult result = (CloudDeviceRequestResult) bundle.getParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT);
				StringBuilder sb = new StringBuilder("device connected"+result.toString());
				mTextViewOutput.setText(sb.toString());
				break;
			}
			// Posted by onPinged after set_ip_address; the text is the result's own toString.
			case MSG_PING: {
				Bundle bundle = msg.getData();
				CloudDeviceRequestResult result = (CloudDeviceRequestResult) bundle.getParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT);
				StringBuilder sb = new StringBuilder(result.toString());
				mTextViewOutput.setText(sb.toString());
			
				break;
			}
			}
		}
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
	public void onWebServerOTAGetted(CloudDeviceRequestResult result, String path){
		
	}
	
	@Override
	public void onPCXFirmwareUpdate(CloudDeviceRequestResult result){
		
	}
	
	/**
	 * Connects the binding lifecycle to the activity: the service reference and the callback
	 * registration both begin here.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			// The cast relies on the service returning its LocalBinder, which holds for a local
			// service in the same process.
			CloudDeviceManagerService.LocalBinder binder = (CloudDeviceManagerService.LocalBinder) service;
			mDeviceManagerService = binder.getService();
			// Registration happens only once the binder arrives, so no callback reaches this
			// activity before binding completes.
			mDeviceManagerService.addCallback(TestAPIActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// The reference is dropped without removeCallback, because the service connection is
			// already gone when this runs.
			mDeviceManagerService = null;
		}
	};

	/**
	 * The network, AP and SSID callbacks have empty bodies, so replies to get_network_info never
	 * reach the screen.
	 */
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
	public void onSSIDListGetted(CloudDeviceRequestResult result, List<WirelessSSIDInfo> wirelessSSIDInfoList) {
		
	}
	@Override
	public void onAPClientInfoGetted(CloudDeviceRequestResult result, WirelessNetworkInfo wirelessnetworkInfo) {
		
	}
	@Override
	public void onAPClientModeSetted(CloudDeviceRequestResult result) {
		
	}
	
	/**
	 * The file-check callbacks ignore their results; only the plain copy and move callbacks post
	 * progress to the handler.
	 */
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

	/**
	 * Each forwarding callback follows one pattern: obtain a Message for its code, store the
	 * result under the shared result key, then send it to mHandler.
	 */
	@Override
	public void onBoxPasswordChanged(CloudDeviceRequestResult result) {
		Glog.D(TAG, "@onBoxPasswordChanged");
		// obtainMessage takes the message from the global pool with its target already set to
		// mHandler.
		Message msg = mHandler.obtainMessage(MSG_CHANGE_BOX_PASSWORD);
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT, result);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onStorageChecked(CloudDeviceRequestResult result, List<DiskInfo> diskList,FwUploadInfo mFwUploadInfo) {
		Glog.D(TAG, "@onStorageChecked");
		Message msg = mHandler.obtainMessage(MSG_CHECK_STORAGE);
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT, result);
		// A null list becomes a zero-length array, so the handler's loop never sees null.
		DiskInfo diskInfoList[] = new DiskInfo[diskList != null ? diskList.size() : 0];
		// List.toArray fills the passed array when it has exactly the list's size, so diskInfoList
		// holds the disks after this call.
		bundle.putParcelableArray(BUNDLE_KEY_FILE_LIST, diskList != null ? diskList.toArray(diskInfoList) : diskInfoList);
		
		// Stores the same array that toArray just filled, so the handler finds the disks under
		// this key.
		bundle.putParcelableArray(BUNDLE_KEY_DISK_LIST, diskInfoList);
		
		
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onFileListed(CloudDeviceRequestResult result, FileOperations fops, List<FileInfo> fileList) {
		Glog.D(TAG, "@onFileListed");
		Message msg = mHandler.obtainMessage(MSG_LIST_FILE);
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT, result);
		// Sized to the list so toArray fills this array instead of allocating a new one; a null
		// list yields an empty array.
		FileInfo fileInfoList[] = (FileInfo[]) new FileInfo[fileList != null ? fileList.size() : 0];
		bundle.putParcelableArray(BUNDLE_KEY_FILE_LIST, fileList != null ? fileList.toArray(fileInfoList) : fileInfoList);
		// The handler calls toString on this entry, so the service must pass a non-null value.
		bundle.putParcelable(BUNDLE_KEY_FILE_OPERATIONS, fops);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onFileCopied(CloudDeviceRequestResult result, FileOperations fops, int progress) {
		Glog.D(TAG, "@onFileCopied");
		Message msg = mHandler.obtainMessage(MSG_COPY_FILE);
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT, result);
		bundle.putParcelable(BUNDLE_KEY_FILE_OPERATIONS, fops);
		// The progress value is passed straight on and shown as a plain number by the
		// MSG_COPY_FILE case.
		bundle.putInt(BUNDLE_KEY_PROGRESS, progress);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onFileMoved(CloudDeviceRequestResult result, FileOperations fops, int progress) {
		Glog.D(TAG, "@onFileMoved");
		Message msg = mHandler.obtainMessage(MSG_MOVE_FILE);
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT, result);
		bundle.putParcelable(BUNDLE_KEY_FILE_OPERATIONS, fops);
		bundle.putInt(BUNDLE_KEY_PROGRESS, progress);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onFileDeleted(CloudDeviceRequestResult result, FileOperations fops) {
		Glog.D(TAG, "@onFileDeleted");
		Message msg = mHandler.obtainMessage(MSG_DELETE_FILE);
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT, result);
		bundle.putParcelable(BUNDLE_KEY_FILE_OPERATIONS, fops);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onFileReNamed(CloudDeviceRequestResult result, FileOperations fops) {
		Glog.D(TAG, "@onFileReNamed");
		Message msg = mHandler.obtainMessage(MSG_RENAME_FILE);
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT, result);
		bundle.putParcelable(BUNDLE_KEY_FILE_OPERATIONS, fops);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onFolderCreated(CloudDeviceRequestResult result, FileOperations fops) {
		Glog.D(TAG, "@onFolderCreated");
		Message msg = mHandler.obtainMessage(MSG_CREATE_FOLDER);
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT, result);
		bundle.putParcelable(BUNDLE_KEY_FILE_OPERATIONS, fops);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Storage rename results are ignored, as with the other empty callbacks.
	 */
	@Override
	public void onStorageNameChanged(CloudDeviceRequestResult result, FileOperations fops) {
		
	}

	@Override
	public void onPinged(CloudDeviceRequestResult result) {
		Glog.D(TAG, "@onPinged");
		Message msg = mHandler.obtainMessage(MSG_PING);
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT, result);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onConnectWithDevice(CloudDeviceRequestResult result) {
		// Reads result.mDeviceId and mResultCode for the log, so this callback expects a non-null
		// result.
		Glog.D(TAG, "@onTunnelConnected, deviceId=" + result.mDeviceId + ",  resultCode=" + result.mResultCode);
		Message msg = mHandler.obtainMessage(MSG_CONNECT_DEVICE);
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT, result);
		msg.setData(bundle);
		mHandler.sendMessage(msg);		
	}

	@Override
	public void onDisconnectWithDevice(CloudDeviceRequestResult result) {
		// Same log format as the connect callback, with the disconnect method named.
		Glog.D(TAG, "@onDisconnectWithDevice, deviceId=" + result.mDeviceId + ",  resultCode=" + result.mResultCode);
		Message msg = mHandler.obtainMessage(MSG_DISCONNECT_DEVICE);
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT, result);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Admin login and every camera callback below have empty bodies, so the handler's camera cases
	 * receive nothing from them.
	 */
	@Override
	public void onAdminLogined(CloudDeviceRequestResult result) {
		
	}

	@Override
	public void onCameraChecked(CloudDeviceRequestResult result, CameraSupport cameraSupport) {
		
	}

	@Override
	public void onCameraRecordSpaceSetted(CloudDeviceRequestResult result) {
		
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

	/**
	 * The transfer status and completion callbacks are also left empty; the RDT threads report
	 * their own results instead.
	 */
	@Override
	public void loadfileStatus(CloudDeviceRequestResult result, P2PCloudContent.FileRecord fileRecord, int progress) {
		
	}

	@Override
	public void onFileTransferred(CloudDeviceRequestResult result, P2PCloudContent.FileRecord fileRecord) {
		
	}

}
