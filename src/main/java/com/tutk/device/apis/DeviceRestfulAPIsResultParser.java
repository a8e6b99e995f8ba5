/*
 * Turns JSON replies from a device's REST-style API into typed results and hands each one to a
 * single callback on a ResponseListener. Every public parse method first runs parseGeneralElement,
 * which stores the reply's Status, api and errorCode in instance fields, then wraps status and
 * errorCode in a RestfulResult. Methods with a payload read their extra keys only when Status
 * equals "1", building model objects such as DiskInfo, FileInfo or CameraInfo. A JSONException
 * during that step is printed and the callback still fires with whatever was built, such as a null
 * or partial list or an empty string. Because the header fields are shared per instance, each
 * parse call relies on its own parseGeneralElement setting them just before it reads them.
 */
package com.tutk.device.apis;

import android.util.Log;

import com.tutk.apis.RestfulResult;
import com.tutk.common.CameraInfo;
import com.tutk.common.CameraSupport;
import com.tutk.common.DiskInfo;
import com.tutk.common.FileInfo;
import com.tutk.common.FwUploadInfo;
import com.tutk.common.NetworkInfo;
import com.tutk.common.WirelessNetworkInfo;
import com.tutk.common.WirelessSSIDInfo;
import com.tutk.common.utility.TutkDebug;
import com.tutk.common.utility.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the listener plus the header values of the most recent reply; no other state survives
 * between calls.
 */
public class DeviceRestfulAPIsResultParser {

	/**
	 * Must be non-null, because every parse method calls it without a check and synchronously, so
	 * callbacks run on the thread that called the parse method.
	 */
	private final ResponseListener listener;

	private String apiName = null;
	/**
	 * Set from the reply's "Status"; the parse methods treat only the exact string "1" as success.
	 */
	private String status = null;
	/**
	 * Null after a successful reply and non-null after a failed one, as set in
	 * parseGeneralElement.
	 */
	private String errorCode = null;
	private String defaultErrorCode = "INVALID_CAMERA_CAN_NOT_ADD_2ED";

	public DeviceRestfulAPIsResultParser(ResponseListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns defaultValue instead of throwing when getString raises JSONException, for example
	 * when the key is absent; the default is evaluated by the caller even when the key exists.
	 */
	private static String getStringOrDefault(JSONObject jsonObj, String key, String defaultValue) {
		try {
			return jsonObj.getString(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	public void parseAddCameraResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseAddCamResponse");

		// Reads only the reply header, so the result carries just Status and errorCode.
		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);

		listener.onCameraAdded(result);

	}

	public void parseChangePasswordResponse(JSONObject jsonObj, String oldPassword, String newPassword) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseChangePasswordResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);

		// The passwords come from the caller, not from the reply, and are echoed back so the
		// listener can match the result to its request.
		listener.onPasswordChanged(result, oldPassword, newPassword);

	}

	public void parseCheckCameraStatusResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseCheckStorageResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);
		CameraSupport camera = new CameraSupport();
		// On failure the listener still gets a non-null CameraSupport, with nothing put into it.
		if ("1".equals(status)) {
			try {
				JSONArray array = jsonObj.getJSONArray("channels");
				for (int i = 0; i < array.length(); ++i) {
					JSONObject obj = array.getJSONObject(i);
					int channel = obj.getInt("channel");
					List<Integer> modelList = new ArrayList<Integer>();
					JSONArray modes = obj.getJSONArray("modes");
					for (int j = 0; j < modes.length(); ++j) {
						// Reuses obj for each mode entry; this is harmless because the outer
						// entry's "channel" and "modes" were already read.
						obj = modes.getJSONObject(j);
						int mode = obj.getInt("mode");
						modelList.add(mode);
					}
					camera.mSupportCahnnel.put(channel, modelList);
				}
			} catch (JSONException e) {
				// A missing key stops parsing at that point; channels already put stay in camera.
				e.printStackTrace();
			}
		}

		listener.onCameraChecked(result, camera);
	}

	public void parseCheckCopyResponse(JSONObject jsonObj, String srcPath, String dstPath, boolean bStatus) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseCheckCopyResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);

		// The reply carries no progress value, so this parser always reports 100; bStatus and the
		// paths are passed through from the caller unchanged.
		int progress = 100;

		listener.onFileCheckCopied(result, srcPath, dstPath, bStatus, progress);
	}

	public void parseCheckMoveResponse(JSONObject jsonObj, String srcPath, String dstPath, boolean bStatus) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseMoveResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);

		int progress = 100;

		listener.onFileCheckMoved(result, srcPath, dstPath, bStatus, progress);
	}

	public void parseCheckStorageResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseCheckStorageResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);
		// Stays null unless Status is "1" and "fileList" exists; uploadInfo, by contrast, is never
		// null.
		List<DiskInfo> diskList = null;
		FwUploadInfo uploadInfo = new FwUploadInfo();
		if ("1".equals(status)) {
			JSONArray fileList;
			try {
				fileList = jsonObj.getJSONArray("fileList");

				// Catches any Exception so that a missing "update" or "errorCodeFW" keeps
				// FwUploadInfo defaults and the disk loop still runs; if "update" is missing,
				// "errorCodeFW" is not read.
				try {
					uploadInfo.mUpdate = jsonObj.getInt("update");
					uploadInfo.mErrorCodeFW = new String(jsonObj.getString("errorCodeFW"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				diskList = new ArrayList<DiskInfo>(fileList.length());
				for (int i = 0; i < fileList.length(); i++) {
					JSONObject obj = fileList.getJSONObject(i);
					DiskInfo disk = new DiskInfo();
					// The device sends UTF-8 text that arrives decoded as ISO-8859-1
					try {
						// getBytes with ISO-8859-1 turns each char back into its single original
						// byte, and the UTF-8 decode then rebuilds multi-byte characters, so a
						// two-byte UTF-8 letter shown as two Latin-1 chars becomes one char again.
						disk.mDiskName = new String(obj.getString("AliasName").getBytes("ISO-8859-1"), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						// Java requires every platform to support both ISO-8859-1 and UTF-8, so
						// this fallback to the undecoded name is reached only if that requirement
						// is broken.
						disk.mDiskName = obj.getString("AliasName");
						e.printStackTrace();
					}

					// The three sizes are longs read as-is, and the Used and Available names map
					// to fields named in KB.
					disk.m1KBlocks = obj.getLong("1K-blocks");
					disk.mUsedSizeKb = obj.getLong("Used");
					disk.mAvailableSizeKb = obj.getLong("Available");
					disk.mCapacity = obj.getString("Capacity");
					disk.mMountPath = obj.getString("Mounted on");
					// When "remote path" is absent, the value comes from Utils.getFileNameFromPath
					// applied to the mount path read on the line above, so "Mounted on" must be
					// read first.
					disk.mRemotePath = getStringOrDefault(obj, "remote path", Utils.getFileNameFromPath(disk.mMountPath));
					disk.mFilesystem = obj.getString("Filesystem");

					diskList.add(disk);
				}
			} catch (JSONException e) {
				// Any missing required key aborts the loop, so the listener can receive a partial
				// diskList holding the disks parsed before the bad entry.
				e.printStackTrace();
			}
		}

		listener.onDiskInfoGetted(result, diskList, uploadInfo);
	}

	public void parseCopyResponse(JSONObject jsonObj, String srcPath, String dstPath, boolean bStatus) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseCopyResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);

		int progress = 100;

		listener.onFileCopied(result, srcPath, dstPath, bStatus, progress);
	}

	public void parseCreateFolderResponse(JSONObject jsonObj, String path, String name) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseCreateFolderResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);

		// path and name are the caller's arguments echoed back, not values from the reply.
		listener.onFolderCreated(result, path, name);
	}

	public void parseDeleteResponse(JSONObject jsonObj, String path) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseDeleteResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);

		listener.onFileRemoved(result, path);
	}

	public void parseGeneralElement(JSONObject jsonObj) {
		try {
			// If "Status" is missing the exception fires before any field changes, so status and
			// errorCode keep the previous reply's values and the caller builds its result from
			// them.
			status = jsonObj.getString("Status");
			// If "api" is missing, status is already updated, but errorCode still holds the
			// previous reply's value.
			apiName = jsonObj.getString("api");

			// errorCode is cleared when status is "1". A failed reply without "errorCode" gets
			// "UNKNOW_FAIL".
			if (!"1".equals(status)) {
				// Example: {"Status":"0","api":"x"} gives errorCode "UNKNOW_FAIL", while
				// {"Status":"0","api":"x","errorCode":"E1"} gives "E1".
				if (jsonObj.has("errorCode"))
					errorCode = jsonObj.getString("errorCode");
				else
					errorCode = "UNKNOW_FAIL";
			} else {
				errorCode = null;
			}

			if (TutkDebug.DEBUG_PARSER)
				Log.d("RestfulAPIsResultParser", "@parseGeneralElement, api=" + apiName + " ,status=" + status + " , errorCode="
						+ errorCode);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void parseGetAPClientInfoResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseGetAPClientInfoResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);
		WirelessNetworkInfo info = null;

		if ("1".equals(status)) {
			try {
				// info is created before any key is read, so a missing key leaves the listener
				// with a partly filled object rather than null.
				info = new WirelessNetworkInfo();
				info.mSSID = jsonObj.getString("ssid");
				info.mPassword = jsonObj.getString("password");
				// Any value other than 1 counts as not connected.
				info.mConnected = jsonObj.getInt("connected") == 1;
				info.mMode = WirelessNetworkInfo.WIRELESS_CLIENT_MODE;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		listener.onAPClientInfoGetted(result, info);
	}

	public void parseGetAPRouterInfoResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseGetAPRouterInfoResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);
		WirelessNetworkInfo info = null;

		if ("1".equals(status)) {
			try {
				info = new WirelessNetworkInfo();
				// The mode is set first, so it is present even when a later key is missing.
				info.mMode = WirelessNetworkInfo.WIRELESS_ROUTER_MODE;
				info.mSSID = jsonObj.getString("ssid");
				info.mPassword = jsonObj.getString("password");
				info.mSecurityType = jsonObj.getInt("security");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		listener.onAPRouterInfoGetted(result, info);
	}

	public void parseGetCameraSettingResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseGetCameraSettingResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);
		List<CameraInfo> cameraList = null;
		if ("1".equals(status)) {
			try {
				// The list is created before "cameras" is fetched, so a successful reply without
				// that array yields an empty list, not null.
				cameraList = new ArrayList<CameraInfo>();

				JSONArray list = jsonObj.getJSONArray("cameras");

				for (int i = 0; i < list.length(); i++) {
					CameraInfo camera = new CameraInfo();
					JSONObject cameraObj = list.getJSONObject(i);
					camera.mUID = cameraObj.getString("cameraUID");
					camera.mCameraPassword = cameraObj.getString("cameraPassword");
					camera.mChannel = cameraObj.getInt("channel");
					// A channel of -1 is reported as channel 0.
					if (camera.mChannel == -1) {
						camera.mChannel = 0;
					}
					camera.mRecordMode = cameraObj.getInt("mode");
					camera.mCameraStatus = cameraObj.getInt("cameraStatus");
					camera.mRecordingTime = cameraObj.getLong("recordingTime");
					try {
						// Same ISO-8859-1 to UTF-8 repair as for disk names; unlike the other
						// keys, a missing "recordPath" only sets an empty path and the camera is
						// still added.
						camera.mRecordPath = new String(cameraObj.getString("recordPath").getBytes("ISO-8859-1"), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						camera.mRecordPath = cameraObj.getString("recordPath");
					} catch (JSONException e) {
						e.printStackTrace();
						camera.mRecordPath = "";
					}

					cameraList.add(camera);
				}

			} catch (JSONException e) {
				// A missing key in any other camera field ends the loop, leaving the cameras added
				// so far.
				e.printStackTrace();
			}
		}

		listener.onCameraSettingGetted(result, cameraList);
	}

	public void parseGetNetworkInfoResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseCheckStorageResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);
		NetworkInfo info = null;
		if ("1".equals(status)) {
			try {
				List<NetworkInfo> networkList = new ArrayList<NetworkInfo>();
				// Like the wireless readers, info exists before the reads, so a missing key passes
				// a partly filled NetworkInfo to the listener.
				info = new NetworkInfo();
				info.mIp = jsonObj.getString("ip");
				info.mMode = jsonObj.getInt("mode");
				info.mSubnetMask = jsonObj.getString("mask");
				info.mRouter = jsonObj.getString("rout");
				info.mDns = jsonObj.getString("dns");
				info.mMac = jsonObj.getString("mac");
				info.mPPPOEAccount = jsonObj.getString("account");
				info.mPPPOEPassword = jsonObj.getString("password");

				networkList.add(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		listener.onNetworkInfoGetted(result, info);
	}

	public void parseGetPPPOEStatusResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseGetPPPOEStatusResponse");

		// Stays "" when Status is not "1" or "connection" is missing, so the listener gets an
		// empty string rather than null.
		String connection = "";
		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);
		if ("1".equals(status)) {
			try {
				connection = jsonObj.getString("connection");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		listener.onPPPOEStatusGetted(result, connection);
	}

	public void parseGetPowerResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseGetPowerResponse");

		// Same pattern as the PPPoE reader: "" unless a successful reply has "level".
		String power = "";
		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);
		if ("1".equals(status)) {
			try {
				power = jsonObj.getString("level");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		listener.onPowerGetted(result, power);
	}

	public void parseGetSSIDListResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseGetSSIDListResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);
		List<WirelessSSIDInfo> ssidList = null;
		if ("1".equals(status)) {
			JSONArray list;
			try {
				list = jsonObj.getJSONArray("ssidlist");
				// Sized to the array length, although the list can end up shorter if a missing key
				// stops the loop.
				ssidList = new ArrayList<WirelessSSIDInfo>(list.length());
				for (int i = 0; i < list.length(); i++) {
					JSONObject obj = list.getJSONObject(i);
					WirelessSSIDInfo ssid = new WirelessSSIDInfo();
					ssid.mSSID = obj.getString("ssid");
					ssid.mChannel = obj.getInt("channel");
					ssid.mSignal = obj.getInt("signal");
					ssid.mSecurity = obj.getString("security");

					ssidList.add(ssid);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		listener.onSSIDListGetted(result, ssidList);
	}

	public void parseGetVersionResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseGetVersionResponse");

		// Stays "" when Status is not "1" or "version" is missing.
		String version = "";
		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);
		if ("1".equals(status)) {
			try {
				version = jsonObj.getString("version");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		listener.onVersionGetted(result, version);
	}

	public void parseListFileResponse(JSONObject jsonObj, String path) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseListFileResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);
		List<FileInfo> fileList = null;
		// Declared outside the loop but reassigned for every entry before use.
		boolean isDirectory = false;
		if ("1".equals(status)) {
			JSONArray list;
			try {
				list = jsonObj.getJSONArray("fileList");
				fileList = new ArrayList<FileInfo>(list.length());
				for (int i = 0; i < list.length(); i++) {
					JSONObject obj = list.getJSONObject(i);

					FileInfo item = new FileInfo();
					try {
						// Repairs the name encoding like the other readers, then drops
						// dot-prefixed names before any other key of that entry is read.
						item.mFileName = new String(obj.getString("name").getBytes("ISO-8859-1"), "UTF-8");
						// Skip hidden entries
						if (item.mFileName.startsWith("."))
							continue;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					isDirectory = "directory".equals(obj.getString("type"));
					item.mIsDirectory = isDirectory;
					// The type check depends on the name, the requested directory path and the
					// directory flag, so the flag must be set first.
					item.mFileType = FileInfo.fileTypeCheck(item.mFileName, path, isDirectory);
					item.mSize = obj.getLong("size");
					Long l = obj.getLong("lastModifiedTime");
					// The reply gives seconds; multiplying by 1000 gives milliseconds, for example
					// 1500 becomes 1500000. The unboxed Long keeps the product in long range for
					// normal times.
					item.mLeastModifiedTime = l * 1000;
					// Each entry carries its own "Status", separate from the reply header's
					// Status.
					item.mStatus = obj.getInt("Status");
					// Entries that FileInfo.isFileHide reports for this name, path, directory flag
					// and size are left out of the list.
					if (!FileInfo.isFileHide(item.mFileName, path, item.mIsDirectory, item.mSize))
						fileList.add(item);
				}
			} catch (JSONException e) {
				// A missing key ends the loop, so the listener may get a partial list.
				e.printStackTrace();
			}
		}

		listener.onFileListed(result, path, fileList);
	}

	public void parseMoveResponse(JSONObject jsonObj, String srcPath, String dstPath, boolean bStatus) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseMoveResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);

		int progress = 100;

		// As with copy, the reported progress is always 100, and the paths and bStatus come from
		// the caller.
		listener.onFileMoved(result, srcPath, dstPath, bStatus, progress);
	}

	public void parsePingResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parsePingResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);

		listener.onPinged(result);
	}

	public void parseReNameResponse(JSONObject jsonObj, String srcFile, String newFile) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseReNameResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);

		// srcFile and newFile are the caller's values, passed on as srcPath and dstPath.
		listener.onFileRenamed(result, srcFile, newFile);
	}

	public void parseRemoveCameraResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseRemoveCamResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);

		listener.onCameraRemoved(result);

	}

	public void parseSetAPClientInfoResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseSetAPClientInfoResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);

		listener.onAPClientModeSetted(result);
	}

	public void parseSetAPRouterInfoResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseSetAPRouterInfoResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);

		listener.onAPRouterModeSetted(result);
	}

	public void parseSetCameraRecordSpaceResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseSetCamRecordSpaceResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);

		listener.onCameraRecordSpaceSetted(result);

	}

	public void parseSetCameraResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseCheckStorageResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);

		// Status-only reply: the result carries just Status and errorCode.
		listener.onCameraSetted(result);
	}

	public void parseSetNetworkResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseSetNetworkResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);

		listener.onNetworkInfoSetted(result);
	}

	public void parseSetStorageResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseSetStorageResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);

		listener.onDiskInfoSetted(result);
	}

	public void parseUpdatePCXFirmwareResponse(JSONObject jsonObj) {
		if (TutkDebug.DEBUG_PARSER)
			Log.d("RestfulAPIsResultParser", "@parseUpdatePCXFirmwareResponse");

		parseGeneralElement(jsonObj);

		RestfulResult result = new RestfulResult(status, errorCode);

		// Status-only reply as well; nothing beyond the header is read.
		listener.onUpdatePCXFirmwareGetted(result);
	}

	/**
	 * Callbacks receive a RestfulResult built from the reply header; payload arguments may be
	 * null, empty or partly filled when Status is not "1" or a key is missing.
	 */
	public interface ResponseListener {
		void onLogined(RestfulResult result);

		void onCameraChecked(RestfulResult result, CameraSupport camera);

		void onCameraSettingGetted(RestfulResult result, List<CameraInfo> cameraList);

		void onCameraSetted(RestfulResult result);

		void onCameraAdded(RestfulResult result);

		void onCameraRemoved(RestfulResult result);

		void onCameraRecordSpaceSetted(RestfulResult result);

		void onNetworkInfoGetted(RestfulResult result, NetworkInfo networkInfo);

		void onNetworkInfoSetted(RestfulResult result);

		void onPPPOEStatusGetted(RestfulResult result, String connection);

		void onAPRouterModeSetted(RestfulResult result);

		void onAPClientModeSetted(RestfulResult result);

		void onAPRouterInfoGetted(RestfulResult result, WirelessNetworkInfo network);

		void onAPClientInfoGetted(RestfulResult result, WirelessNetworkInfo network);

		void onSSIDListGetted(RestfulResult result, List<WirelessSSIDInfo> ssidList);

		/**
		 * diskList is null unless the reply succeeded, while info is always a non-null
		 * FwUploadInfo.
		 */
		void onDiskInfoGetted(RestfulResult result, List<DiskInfo> diskList, FwUploadInfo info);

		void onDiskInfoSetted(RestfulResult result);

		void onUpdatePCXFirmwareGetted(RestfulResult result);

		/**
		 * path is the caller's requested directory echoed back; fileList is null when Status is
		 * not "1".
		 */
		void onFileListed(RestfulResult result, String path, List<FileInfo> fileList);

		/**
		 * From this parser, progress always arrives as 100.
		 */
		void onFileCheckCopied(RestfulResult result, String srcPath, String dstPath, boolean bStatus, int progress);

		void onFileCheckMoved(RestfulResult result, String srcPath, String dstPath, boolean bStatus, int progress);

		void onFileCopied(RestfulResult result, String srcPath, String dstPath, boolean bStatus, int progress);

		void onFileMoved(RestfulResult result, String srcPath, String dstPath, boolean bStatus, int progress);

		void onFileRenamed(RestfulResult result, String srcPath, String dstPath);

		void onFileRemoved(RestfulResult result, String path);

		void onFolderCreated(RestfulResult result, String path, String name);

		void onVersionGetted(RestfulResult result, String version);

		void onPowerGetted(RestfulResult result, String power);

		void onPasswordChanged(RestfulResult result, String oldPassword, String newPassword);

		void onPinged(RestfulResult result);
	}
}
