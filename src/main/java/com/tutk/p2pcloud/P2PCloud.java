/*
 * Application subclass that, when the process starts, initialises the cloud device service, the
 * upload service and the content layer with the application context, then prepares the download
 * directory. It also holds process-wide static settings, such as a testing box address and port,
 * which any code can read or replace through the static accessors.
 */
package com.tutk.p2pcloud;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.utility.TutkDebug;
import com.tutk.common.utility.Utils;
import com.tutk.service.CloudDeviceManagerService;
import com.tutk.service.UploadService;

public class P2PCloud extends Application{

	private static String TAG = "P2PCloud";
	
	public static final int MAX_CAMERA_SUPPORT = 2;
	public static final int Inside_MAX_CAMERA_SUPPORT = 1;
	public static final int DEBUG_CLICK_TRIGGER_TIMES = 5;
	
	public static final String DEFAULT_CAERA_RECORD_PATH = "sda1/CameraRecord";
	public static final String DEFAULT_CAERA_RECORD_SUB_PATH = "/CameraRecord";
	/**
	 * Built once when the class loads, from the external storage root plus "/Download/", so it
	 * ends in a slash ready for a file name to be appended.
	 */
	public static final String DEFAULT_DOWNLOAD_EXTERNAL_DIRECTORY = Environment.getExternalStorageDirectory().getPath() + "/Download/";
	
	/**
	 * Nothing in this class assigns it after this initialiser, so useRDTFileTransferMode reports
	 * false.
	 */
	private static boolean rdtFileTransferMode = false;
	
	private static String testingBoxIpAddress = "127.0.0.1";

	private static int testingBoxPort = 80;
	
	public static void createDefaultDownloadDirectory() {
    	Utils.createDirIfNotExists(Environment.DIRECTORY_DOWNLOADS);
    }
	public static String getTestingBoxIpAddress() {
		return testingBoxIpAddress;
	}

	public static int getTestingBoxPort() {
		return testingBoxPort;
	}
	
	/**
	 * Static, so the new value applies to every later caller in the process; it is stored as
	 * given, with no check.
	 */
	public static void setTestingBoxIpAddress(String testingBoxIpAddress) {
		P2PCloud.testingBoxIpAddress = testingBoxIpAddress;
	}

	public static void setTestingBoxPort(int testingBoxPort) {
		P2PCloud.testingBoxPort = testingBoxPort;
	}

	public static boolean useRDTFileTransferMode() {
		return rdtFileTransferMode;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (TutkDebug.DEBUG_LIFECYCLE) Log.i(TAG, "P2PCloud.onCreate()");

		// Each step is given the application context rather than this instance, so what it keeps
		// is tied to the process and not to a component.
		CloudDeviceManagerService.initService(getApplicationContext());
		UploadService.initService(getApplicationContext());
		P2PCloudContent.init(getApplicationContext());
		P2PCloud.createDefaultDownloadDirectory();
	}
	
}
