/*
 * Lists the JSON key names used in device request bodies and in the objects that come back.
 * Several constants share one string value, such as "mode", "channel", "security", "password",
 * "account", "crc", "fileList", "Status" and "size". A single JSON object can therefore hold only
 * one of each such pair. Keys are case-sensitive and must match the device's spelling and capitals
 * exactly, as in "Status", "Used" and "Mounted on".
 */
package com.tutk.apis;

/**
 *
 * Restful api parameters
 */
public class RestfulJasonName {	
	//  Common 
	public static final  String DEVICE_RESPONSE_STATUS = "Status";
	/**
	 * Holds an error string that callers can compare against the error constants in Restful. The
	 * firmware-specific code uses a separate key.
	 */
	public static final String DEVICE_RESPONSE_ERROR_CODE = "errorCode";
	public static final  String ERRORCODEFW = "errorCodeFW"; 
	public static final String VERSION = "version";
	
	//  Hello
	public static final  String DEVICE_REQUEST_UID = "UID";
	/**
	 * Keys for the hello request and for changing the device password.
	 */
	public static final  String DEVICE_REQUEST_OLD_PASSWORD = "oldPassword";
	public static final String DEVICE_REQUEST_NEW_PASSWORD = "newPassword";
	public static final String ACCOUNT = "account";
	public static final String ACCOUNT_TOKEN = "accountToken";
	
	// Data transfer 
	public static final String TO = "to";
	/**
	 * Keys for copy, move, upload and download requests.
	 */
	public static final String FROM ="from";
	public static final  String SIZE = "size";
	public static final String OVERRIDE = "override";
	public static final String DESTINATION = "destination"; 
	
	// OTA
	public static final String DEVICE_OTA_SOURCE = "source";
	/**
	 * Keys sent to the device for an update. "crc" is also the value of SERVER_OTA_CRC, which
	 * reads the server's reply.
	 */
	public static final String DEVICE_OTA_CRC = "crc";
	public static final String DEVICE_RESPONSE_API = "api";
	public static final String UPDATE = "update";
	
	/**
	 * Keys read from the update server's reply: whether a new build exists, where to download it
	 * and its checksum.
	 */
	public static final String SERVER_OTA_NEW = "new";
	public static final String  SERVER_OTA_PATH= "download_path";
	public static final String  SERVER_OTA_CRC = "crc";
	
	////////////////////////////////////////////////
	//  Networks
	////////////////////////////////////////////////
	public static final String WIRELESS_NETWORK_SSID_LIST = "ssidlist";
	/**
	 * Wireless keys. WIRELESS_NETWORK_SECURITY and WIRELESS_NETWORK_SECURITY_TYPE are both
	 * "security", and WIRELESS_NETWORK_MODE equals NETWORK_MODE.
	 */
	public static final String WIRELESS_NETWORK_SSID = "ssid";
	public static final String WIRELESS_NETWORK_CHANNEL = "channel"; 

	public static final String WIRELESS_NETWORK_MODE = "mode";
	public static final String WIRELESS_NETWORK_SIGNAL = "signal";
	public static final String WIRELESS_NETWORK_SECURITY = "security";
	public static final String WIRELESS_NETWORK_CONNECTED = "connected";

	public static final String WIRELESS_NETWORK_SECURITY_TYPE = "security";

	public static final String WIRELESS_NETWORK_PASSWORD = "password"; 

	/**
	 * Keys for wired network settings and status. Each value must match the device text exactly.
	 */
	public static final String NETWORK_IP = "ip";
	public static final String NETWORK_MODE = "mode";
	public static final String NETWORK_ROUTE = "rout";
	public static final String NETWORK_DNS = "dns";
	public static final String NETWORK_MAC = "mac";
	public static final String NETWORK_MASK = "mask";

	// PPPoE
	public static final String PPPOE_RESPONSE_CONNECTION = "connection";
	
	/**
	 * The PPPoE credential keys carry the same strings as ACCOUNT and WIRELESS_NETWORK_PASSWORD.
	 */
	public static final String NETWORK_PPPOE_ACCOUNT = "account";
	public static final String NETWORK_PPPOE_PASSWORD = "password";
	
	////////////////////////////////////////////////
	//  Storage and box
	////////////////////////////////////////////////
	public static final String STORAGE_PATH = "storagePath";
	/**
	 * Keys for the storage path, its alias and the box password. The strings are sent exactly as
	 * written here.
	 */
	public static final String STORAGE_NAME = "stroageAliasName";
	public static final String BOX_PASSWORD = "boxPassword";
	
	////////////////////////////////////////////////
	//  Disk information
	////////////////////////////////////////////////
	public static final String DEVICE_RESPONSE_DISK_LIST = "fileList";
	/**
	 * Per-disk fields, whose keys begin with capitals and include a hyphen or space.
	 * DEVICE_RESPONSE_DISK_LIST is "fileList", the same as DEVICE_RESPONSE_FILE_LIST.
	 */
	public static final String DEVICE_RESPONSE_DISK_FILESYSTEM = "Filesystem";
	public static final String DEVICE_RESPONSE_DISK_USED = "Used";
	public static final String DEVICE_RESPONSE_DISK_AVAILABLE = "Available";
	public static final String DEVICE_RESPONSE_DISK_1K_BLOCKS = "1K-blocks";
	public static final String DEVICE_RESPONSE_DISK_CAPACITY = "Capacity";
	public static final String DEVICE_RESPONSE_DISK_MOUNT_ON = "Mounted on";
	public static final String DEVICE_RESPONSE_DISK_ALIAS_NAME = "AliasName";
	////////////////////////////////////////////////
	// IPCam and Camera
	////////////////////////////////////////////////
	public static final String CAMERAS = "cameras";
	/**
	 * Camera keys. CAMERA_MODE and CAMERA_RESPONSE_MODE are both "mode", and the channel keys are
	 * both "channel".
	 */
	public static final String CAMERA_UID = "cameraUID"; 
	public static final String CAMERA_CHANNEL = "channel";
	public static final String CAMERA_MODE = "mode";
	public static final String CAMERA_RESPONSE_MODE = "mode";
	public static final String CAMERA_PASSWORD = "cameraPassword";
	public static final String CAMERA_QUALITY = "quality";
	public static final String CAMERA_RECORDING_TIME = "recordingTime";
	public static final String CAMERA_RECORDING_PATH = "recordPath";

	// CHECK CAMERA RESPONSE 
	public static final String CAMERA_RESPONSE_CHANNEL = "channel";
	/**
	 * Plural keys that hold the lists of channels and modes returned by a camera check.
	 */
	public static final String CAMERA_RESPONSE_CHANNEL_LIST = "channels";
	public static final String CAMERA_RESPONSE_MODE_LIST = "modes";
	public static final String CAMERA_STATUS = "cameraStatus";
	

	////////////////////////////////////////////////
	//	common
	////////////////////////////////////////////////
	public static final String PATH = "path";
	/**
	 * Keys for the entries of a file listing and for folder requests.
	 */
	public static final String LEVEL = "level";
	public static final String FOLDER_NAME = "folderName";
	public static final String DEVICE_RESPONSE_FILE_LIST = "fileList";
	public static final String DEVICE_RESPONSE_FILE_NAME = "name";
	public static final String DEVICE_RESPONSE_FILE_TYPE = "type";
	public static final String DEVICE_RESPONSE_FILE_SIZE = "size";
	public static final String DEVICE_RESPONSE_FILE_STATUS = "Status";
	public static final String DEVICE_RESPONSE_FILE_LAST_MODIFIED = "lastModifiedTime";
}
