/*
 * Holds the string constants used to talk to a device and an update server: relative endpoint
 * paths under "goform/", file-type values, and the status and error strings that responses carry.
 * The endpoint values have no host and no leading slash, so a caller must put a base address in
 * front of them before sending. Status and error constants are matched against fields in the
 * device's replies. DEVICE_FW_UPDATE_SUCCESS is the only int among them. The class holds no state.
 */
package com.tutk.apis;

public class Restful {
	/**
	 * File and folder operations on the device. Move and copy each come as a pair: a check
	 * endpoint and an endpoint that performs the action.
	 */
	public static final String DEVICE_LIST_FILE = "goform/listFile";
	public static final String DEVICE_CREATE_FOLDER = "goform/createFolder";
	public static final String DEVICE_CHECK_MOVE = "goform/checkMove";
	public static final String DEVICE_MOVE = "goform/move";
	public static final String DEVICE_CHECK_COPY = "goform/checkCopy";
	public static final String DEVICE_COPY = "goform/copy";
	public static final String DEVICE_DELETE = "goform/delete";
	public static final String DEVICE_RENAME = "goform/rename";
	public static final String DEVICE_POWER = "goform/getPower";
	public static final String DEVICE_HELLO = "goform/hello";
	public static final String DEVICE_PING = "goform/ping";
	public static final String DEVICE_VERSION = "goform/getVersion";
	public static final String DEVICE_DWONLOAD = "goform/download";
	public static final String DEVICE_UPLOAD = "goform/upload";
	public static final String DEVICE_CHECK_STORAGE = "goform/checkStorage";
	public static final String DEVICE_CHANGE_STORAGE = "goform/changeStorageName";
	public static final String DEVICE_CHANGE_BOX_PASSWORD = "goform/changeBoxPassword";
	public static final String DEVICE_UPDATE_PCX_FIRMWARE = "goform/updatePCXFirmware";
	
	/**
	 * Values of a listing entry's type field, which separate plain files from folders.
	 */
	public static final String FILE_TYPE_FILE = "file";
	public static final String FILE_TYPE_DIRECTORY = "directory";
	
	// Response status
	public static final String STATUS_SUCCESS = "1";
	/**
	 * Status codes are the strings "1" and "0", not numbers, so they must be compared with equals
	 * against the string status field.
	 */
	public static final String STATUS_FAIL = "0";
	/**
	 * Error strings returned when the device rejects a storage path, a storage alias name or a box
	 * password.
	 */
	public static final String INVALID_STORAGE_PATH = "INVALID_STORAGE_PATH";
	public static final String INVALID_STORAGE_ALIAL = "INVALID_STORAGE_ALIAS_NAME";
	public static final String ERROR_INVALID_BOX_PASSWORD = "INVALID_BOX_PASSWORD";
	/**
	 * The firmware update result is compared as an int, unlike the string status codes above.
	 */
	public static final int DEVICE_FW_UPDATE_SUCCESS = 1;
	// Response Status for Create folder
	public static final String INVALID_DUPLICATE_FOLDER = "INVALID_DUPLICATE_FOLDER";
	/**
	 * Errors specific to folder creation: the name is already taken, or the name is not accepted.
	 */
	public static final String INVALID_FOLDER_NAME = "INVALID_FOLDER_NAME";
	// Response error message
	public static final String ERROR_SYSTEM_BUSY = "SYSTEM_BUSY";
	
	
	//////////////////////////////////////////
	// Network //
	//////////////////////////////////////////
	public static final String NETWORK_GET_AP_ROUTER_INFO = "goform/getAPInfo";
	
	/**
	 * Network endpoints for reading router and SSID information and switching between router and
	 * client modes.
	 */
	public static final String NETWORK_GET_SSID_LIST = "goform/getSSIDList";

	public static final String NETWORK_SET_AP_ROUTER_MODE = "goform/setAPMode";

	public static final String NETWORK_SET_AP_CLIENT_MODE = "goform/setAPClientMode";
	
	public static final String NETWORK_GET_NETWORK_INFO = "goform/getNetworkInfo";
	
	public static final String NETWORK_SET_NETWORK = "goform/setNetwork";

	public static final String NETWORK_GET_PPPOE_STATUS = "goform/getPPPOEStatus" ;

	public static final String NETWORK_GET_AP_CLIENT_INFO = "goform/getAPClientInfo";

	//////////////////////////////////////////
	// IPCam and Camera //
	//////////////////////////////////////////
	public static final String CAMERA_ADD_CAMERA = "goform/addCamera";
	/**
	 * Camera endpoints for adding, removing, checking and configuring a camera and for setting its
	 * record space.
	 */
	public static final String CAMERA_REMOVE_CAMERA = "goform/removeCamera";
	public static final String CAMERA_SET_CAMERA_RECORD_SPACE = "goform/setCameraRecordSpace";
	public static final String CAMERA_CHECK_CAMERA = "goform/checkCamera";
	public static final String CAMERA_SET_CAMERA = "goform/setCamera";
	public static final String CAMERA_GET_CAMERA_SETTING = "goform/getCameraSetting";

	//////////////////////////////////////////
	// rest api error code //
	//////////////////////////////////////////
	public static final String REEOR_RDT_CAN_NOT_OPEN_CHANNEL= "RDT_CAN_NOT_OPEN_CHANNEL";
	/**
	 * Error codes a request may report. The RDT ones cover failing to open a channel, write or
	 * read. The others name the parameter the device rejected.
	 */
	public static final String REEOR_RDT_WRITE_ERROR= "RDT_WRITE_ERROR";
	public static final String REEOR_RDT_READ_ERROR= "RDT_READ_ERROR";
	public static final String REEOR_NETWORK_FAIL = "NETWORK_FAIL";
	public static final String REEOR_CHECK_TIMEOUT = "CHECK_TIMEOUT";
	public static final String REEOR_UNKNOW_FAIL = "UNKNOW_FAIL";
	public static final String REEOR_INVALID_CAMERA_UID = "INVALID_CAMERA_UID";
	public static final String REEOR_INVALID_CAMERA_PASSWORD ="INVALID_CAMERA_PASSWORD";
	public static final String REEOR_INVALID_CAMERA_CHANNEL = "INVALID_CHANNEL";
	public static final String REEOR_INVALID_CAMERA_MODE = "INVALID_MODE";
	public static final String REEOR_INVALID_CAMERA_QUALITY = "INVALID_QUALITY";
	public static final String REEOR_INVALID_DISK_FULL = "INVALID_DISK_FULL";
	public static final String REEOR_INVALID_NETWORK_PASSWORD = "INVALID_NETWORK_PASSWORD";
	public static final String REEOR_INVALID_NETWORK_SSID = "INVALID_NETWORK_SSID";
	public static final String REEOR_INVALID_ACCOUNT = "INVALID_ACCOUNT";
	public static final String REEOR_INVALID_ACCOUNT_NAME_OR_PASSWORD = "INVALID_ACCOUNT_NAME_OR_PASSWORD";
	public static final String REEOR_INVALID_UID = "INVALID_UID";
	public static final String REEOR_INVALID_PATH = "INVALID_PATH";
	public static final String REEOR_INVALID_ACCOUNT_TOKEN = "INVALID_ACCOUNT_TOKEN";
	public static final String REEOR_INVALID_TO = "INVALID_TO";
	public static final String REEOR_INVALID_FROM = "INVALID_FROM";
	public static final String REEOR_INVALID_DESTINATION = "INVALID_DESTINATION";
	
	//////////////////////////////////////////
	// Server OTA          //
	//////////////////////////////////////////
	public static final String SERVER_OTA_GET_PATH = "http://update-server.example/cvs/sdkcv.php";
	/**
	 * Query prefixes for the update-server lookup. Each ends in "=" so that the value can follow
	 * directly, as in "v=" plus a version string.
	 */
	public static final String SERVER_VALUE_OTA_VERSION = "v=";
	public static final String SERVER_VALUE_OTA_LANGUAGE = "l=";
}
