/*
 * Sends commands to a device's HTTP JSON interface through a Volley request queue inherited from
 * RestfulAPIs. Each command method builds a goform/<command> address from a HostAuth and fills a
 * JSON body with the device UID, credentials and command arguments. It then logs that body with
 * secrets masked and enqueues a command-specific request with its own success and error listener
 * objects. Calls return at once; results arrive later through those listeners, which are built
 * with this instance and, for file commands, the paths involved. The methods share only the
 * inherited mRequestQueue and the two listener fields.
 */
package com.tutk.device.apis;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tutk.apis.RestfulAPIs;
import com.tutk.common.CameraInfo;
import com.tutk.common.DiskInfo;
import com.tutk.common.HostAuth;
import com.tutk.common.NetworkInfo;
import com.tutk.common.WirelessNetworkInfo;
import com.tutk.common.utility.TutkDebug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on RestfulAPIs for mRequestQueue and for the setup done with the context. Each command
 * below follows the same sequence: build the address, build the body, log it, set an optional
 * retry policy, then enqueue.
 */
public class DeviceRestfulAPIs extends RestfulAPIs {
	/**
	 * Log tag used by logDebug for every message this class writes.
	 */
	private static String TAG = "DeviceRestfulAPIs";
	private static String defaultPort = "8888";
	private static String localHostAddress = "127.0.0.1";
	private static String fallbackPort = "8080";
	
	// Request fields whose values are masked before a request body is logged
	private static final String[] SECRET_KEYS = {"boxPassword", "accountToken", "oldPassword", "newPassword", "cameraPassword", "password"};
	
	/**
	 * Set only by addCheckMoveAndCopyResponseLsitener and kept apart from responseListener. This
	 * class assigns it but never reads it; it is package-private, so classes in this package can
	 * reach it.
	 */
	DeviceRestfulAPIsResultParser.ResponseListener checkMoveAndCopyListener;
	/**
	 * Set by the constructor. This class never reads it itself, but every request and listener it
	 * creates receives this instance.
	 */
	DeviceRestfulAPIsResultParser.ResponseListener responseListener;

	/**
	 * Passes the context to the base class and stores the listener in responseListener. Nothing is
	 * sent until a command method is called.
	 */
	public DeviceRestfulAPIs(Context context, DeviceRestfulAPIsResultParser.ResponseListener responseListener) {
		super(context);
		this.responseListener = responseListener;
	}
	
	/**
	 * Writes to Log.d only when TutkDebug.DEBUG_APIS is true, so request URLs and masked bodies
	 * reach the log only in that case.
	 */
	static void logDebug(String message){
		if (TutkDebug.DEBUG_APIS) {
			if (TutkDebug.DEBUG_OUTPUT)
				Log.d(TAG, message);
			else
				Log.d(TAG, message);
		}	
	}
	
	// Returns the request body as text with passwords and tokens masked
	static String redact(JSONObject request){
		// Works on a copy made by serialising and reparsing the body, so masking never changes the
		// object that is actually sent.
		try {
			JSONObject copy = new JSONObject(request.toString());
			// Only keys listed in SECRET_KEYS are replaced, and absent keys are not added. For
			// example, {"UID":"A1","boxPassword":"pw"} becomes {"UID":"A1","boxPassword":"***"},
			// while UID, destination or from stay as they are.
			for (String key : SECRET_KEYS) {
				if (copy.has(key)) {
					copy.put(key, "***");
				}
			}
			return copy.toString();
		} catch (JSONException e) {
			// If the copy cannot be parsed or written, an empty string is returned, so the caller
			// logs only its prefix and never the unmasked body.
			return "";
		}
	}
	
	/**
	 * Sends an empty JSON body with no UID or credentials and keeps the queue's default retry
	 * policy. Its listeners receive only this instance.
	 */
	public void ping(HostAuth auth){
		// The address comes from HostAuth joined with the command path. The same call, with a
		// different command, starts every method below.
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/ping");
		JSONObject jsonObjRequest = new JSONObject();
		PingRequest pingRequest = new PingRequest (this, restfulAddress, jsonObjRequest,
								new PingResponseListener(this), new PingErrorListener(this));
		// add returns at once; Volley performs the request on its own threads and calls the
		// success or error listener later.
		mRequestQueue.add(pingRequest);		
	}
	
	/**
	 * Only replaces the stored listener: a later call overwrites an earlier one, and passing null
	 * clears it.
	 */
	public void addCheckMoveAndCopyResponseLsitener(DeviceRestfulAPIsResultParser.ResponseListener listener){
		checkMoveAndCopyListener = listener;
	}
	
	/**
	 * Unlike the file commands, this always sends boxPassword and has no account fallback.
	 * org.json removes a key whose value is put as null, so a null device password leaves
	 * boxPassword out of the body.
	 */
	public void getVersion(HostAuth auth) {
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/getVersion");
		logDebug("@getVersion, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			jsonObjRequest.put("boxPassword", auth.mDevicePassword);	
			// Logging runs inside the try, so if a put throws, the body is not logged. The request
			// is still built and enqueued with whatever fields were put before the exception.
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// No retry policy is set here, so the queue's default timeout and retry count apply.
		VersionRequest versionRequest = new VersionRequest(this, restfulAddress, jsonObjRequest,
							new VersionResponseListener(this), new VersionErrorListener(this));
		mRequestQueue.add(versionRequest);
	}

	public void checkStorage(HostAuth auth) {
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/checkStorage");
		logDebug("@checkStorage, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			// A non-null device password selects password authentication; otherwise the account
			// name and token are sent, never both. Every file command from listFile through copy
			// repeats this choice.
			if(auth.mDevicePassword!=null){
				jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			}else{
				jsonObjRequest.put("account", auth.mAccountName);	
				jsonObjRequest.put("accountToken", auth.mAccountToken);	
			}
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CheckStorageRequest setStorageRequest = new CheckStorageRequest(this, restfulAddress, jsonObjRequest, new CheckStorageSuccessListener(this), new DiskInfoErrorListener(this));
		// DefaultRetryPolicy(20000, 1, 1.0f) allows one retry. On a retry Volley adds timeout
		// times multiplier to the timeout, so the attempts wait 20 s and then 40 s, about 60 s in
		// the worst case.
		setStorageRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));					
		mRequestQueue.add(setStorageRequest);
	}	
	
	/**
	 * The path is sent as destination in the body and also handed to both listeners, so each
	 * callback has the folder its result belongs to.
	 */
	public void listFile(HostAuth auth, String path) {
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/listFile");
		logDebug("@listFile, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			if(auth.mDevicePassword!=null){
				jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			}else{
				jsonObjRequest.put("account", auth.mAccountName);	
				jsonObjRequest.put("accountToken", auth.mAccountToken);	
			}
			jsonObjRequest.put("destination", path);
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both listeners are created per call; none of them is reused between requests.
		ListFileRequest listFileRequest = new ListFileRequest(this, restfulAddress, jsonObjRequest,
											new ListFileSuccessListener(this, path), new ListFileErrorListener(this, path));
		listFileRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));				
		mRequestQueue.add(listFileRequest);		
	}

	/**
	 * from and to go into the body and to both listeners unchanged. Nothing here checks them, so
	 * empty names reach the device as given, and a null one drops its key.
	 */
	public void rename(HostAuth auth, String from, String to) {
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/rename");
		logDebug("@rename, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			if(auth.mDevicePassword!=null){
				jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			}else{
				jsonObjRequest.put("account", auth.mAccountName);	
				jsonObjRequest.put("accountToken", auth.mAccountToken);	
			}
			jsonObjRequest.put("from", from);
			jsonObjRequest.put("to", to);
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RenameRequest renameRequest = new RenameRequest(this, restfulAddress, jsonObjRequest,
											new RenameSuccessListener(this, from, to), new RenameErrorListener(this, from, to));
		// Same 20 s, one-retry policy as listFile, so up to about 60 s pass before Volley gives
		// up.
		int timeoutInMs = 20000;
		renameRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutInMs, 1, 1.0f));				
		mRequestQueue.add(renameRequest);	
	}
 
	/**
	 * The destination, unchecked, names what the device should delete; the listeners receive it
	 * too.
	 */
	public void delete(HostAuth auth, String destination) {
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/delete");
		logDebug("@delete, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			if(auth.mDevicePassword!=null){
				jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			}else{
				jsonObjRequest.put("account", auth.mAccountName);	
				jsonObjRequest.put("accountToken", auth.mAccountToken);	
			}
			jsonObjRequest.put("destination", destination);
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DeleteRequest deleteRequest = new DeleteRequest(this, restfulAddress, jsonObjRequest,
									new DeleteResponseListener(this, destination), new DeleteErrorListener(this, destination));
		// Deletion allows 60 s for the first attempt. With one retry at multiplier 1.0 the second
		// waits 120 s, so up to about 180 s in total.
		int timeoutInMs = 60000;
		deleteRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutInMs, 1, 1.0f));				
		mRequestQueue.add(deleteRequest);	
	}

	public void createFolder(HostAuth auth, String path, String folderName){
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/createFolder");
		logDebug("@createFolder, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			if(auth.mDevicePassword!=null){
				jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			}else{
				jsonObjRequest.put("account", auth.mAccountName);	
				jsonObjRequest.put("accountToken", auth.mAccountToken);	
			}
			// path is the parent folder, sent as destination, and folderName the new entry. Both
			// are also given to the listeners.
			jsonObjRequest.put("destination", path);
			jsonObjRequest.put("folderName", folderName);
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CreateFolderRequest createFolderRequest = new CreateFolderRequest(this, restfulAddress, jsonObjRequest, 
															new CreateFolderSuccessListener(this, path, folderName), 
															new CreateFolderErrorListener(this, path, folderName));
		createFolderRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));				
		mRequestQueue.add(createFolderRequest);			
	}
	
	/**
	 * Sends the same body shape as move, including override, to the checkMove command. The
	 * listeners get from, to and override, so a caller can follow the check with move using the
	 * same arguments.
	 */
	public void checkmove(HostAuth auth, String from, String to, boolean override){
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/checkMove");
		logDebug("@checkmove, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			if(auth.mDevicePassword!=null){
				jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			}else{
				jsonObjRequest.put("account", auth.mAccountName);	
				jsonObjRequest.put("accountToken", auth.mAccountToken);	
			}
			jsonObjRequest.put("from", from);
			jsonObjRequest.put("to", to);
			// The boolean is encoded as the number 1 or 0, not as a JSON boolean.
			jsonObjRequest.put("override", override ? 1 : 0);
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CheckMoveRequest checkMoveRequest = new CheckMoveRequest(this, restfulAddress, jsonObjRequest, 
																new CheckMoveResponseListener(this, from, to, override),
																new CheckMoveErrorListener(this, from, to, override));
		int timeoutInMs = 20000;
		// Zero retries: the check is tried once with a 20 s timeout, while move itself gets one
		// retry.
		checkMoveRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutInMs, 0, 1.0f));				
		mRequestQueue.add(checkMoveRequest);		
	}
	
	/**
	 * Copy counterpart of checkmove, sent to the checkCopy command with an identical body.
	 */
	public void checkcopy(HostAuth auth, String from, String to, boolean override){
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/checkCopy");
		logDebug("@checkcopy, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);

			if(auth.mDevicePassword!=null){
				jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			}else{
				jsonObjRequest.put("account", auth.mAccountName);	
				jsonObjRequest.put("accountToken", auth.mAccountToken);	
			}
			
			jsonObjRequest.put("from", from);
			jsonObjRequest.put("to", to);
			jsonObjRequest.put("override", override ? 1 : 0);
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CheckCopyRequest checkCopyRequest = new CheckCopyRequest(this, restfulAddress, jsonObjRequest,
														new CheckCopyResponseListener(this, from, to, override),
														new CheckCopyErrorListener(this, from, to, override));
		int timeoutInMs = 20000;
		// As in checkmove, there is no retry, only one 20 s attempt.
		checkCopyRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutInMs, 0, 1.0f));				
		mRequestQueue.add(checkCopyRequest);				
	}
	
	/**
	 * Performs the move itself. Neither move nor checkmove calls the other, so running a check
	 * first is up to the caller.
	 */
	public void move(HostAuth auth, String from, String to, boolean override){
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/move");
		logDebug("@move, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);

			if(auth.mDevicePassword!=null){
				jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			}else{
				jsonObjRequest.put("account", auth.mAccountName);	
				jsonObjRequest.put("accountToken", auth.mAccountToken);	
			}
			
			jsonObjRequest.put("from", from);
			jsonObjRequest.put("to", to);
			jsonObjRequest.put("override", override ? 1 : 0);
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MoveRequest moveRequest = new MoveRequest(this, restfulAddress, jsonObjRequest,
														new MoveResponseListener(this, from, to, override),
														new MoveErrorListener(this, from, to, override));
		// Same 60 s, one-retry policy as delete, for up to about 180 s.
		int timeoutInMs = 60000;
		moveRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutInMs, 1, 1.0f));				
		mRequestQueue.add(moveRequest);		
	}	
	
	/**
	 * Copy counterpart of move: identical body and the 60 s, one-retry policy, ending in
	 * CopyRequest and its listeners.
	 */
	public void copy(HostAuth auth, String from, String to, boolean override){
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/copy");
		logDebug("@copy, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);

			if(auth.mDevicePassword!=null){
				jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			}else{
				jsonObjRequest.put("account", auth.mAccountName);	
				jsonObjRequest.put("accountToken", auth.mAccountToken);	
			}
			
			jsonObjRequest.put("from", from);
			jsonObjRequest.put("to", to);
			jsonObjRequest.put("override", override ? 1 : 0);
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CopyRequest copyRequest = new CopyRequest (this, restfulAddress, jsonObjRequest,
														new CopyResponseListener(this, from, to, override),
														new CopyErrorListener(this, from, to, override));
		int timeoutInMs = 60000;
		copyRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutInMs, 1, 1.0f));				
		mRequestQueue.add(copyRequest);			
	}	
	
	public void upload(String from, String to){
		
	}
	
	public void download(String from, String to){
		
	}

	/**
	 * Authenticates with oldPassword instead of boxPassword or an account token. redact masks both
	 * passwords, and both are passed to the listeners as well.
	 */
	public void changeBoxPassword(HostAuth auth, String oldPassword, String newPassword){
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/changeBoxPassword");
		logDebug("@DeviceRestfulAPIs.changeBoxPassword, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			jsonObjRequest.put("oldPassword", oldPassword);		
			jsonObjRequest.put("newPassword", newPassword);
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ChangePasswordRequest changePasswordReuqest = new ChangePasswordRequest(this, restfulAddress, jsonObjRequest, 
											new ChangePasswordResponseListener(this, oldPassword, newPassword), new ChangePasswordErrorListener(this, oldPassword, newPassword));
		// 20 s with one retry, as for the other settings calls.
		changePasswordReuqest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(changePasswordReuqest);	
	}	
	
	/**
	 * Uses password-only authentication like getVersion but, unlike it, sets the 20 s, one-retry
	 * policy.
	 */
	public void getPower(HostAuth auth){
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/getPower");
		logDebug("@getPower, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		PowerRequest powerRequest = new PowerRequest(this, restfulAddress, jsonObjRequest,
				new PowerResponseListener(this), new PowerErrorListener(this));
		powerRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(powerRequest);		
	}
	
	/**
	 * The body carries two identities: UID and boxPassword for the device, and the cameraUID and
	 * cameraPassword passed in. cameraPassword is masked in the log.
	 */
	public void checkCamera(HostAuth auth, String uid, String password) {
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/checkCamera");
		logDebug("@checkCamera, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			jsonObjRequest.put("cameraUID", uid);
			jsonObjRequest.put("cameraPassword", password);			
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CameraCheckRequest cameraCheckRequest = new CameraCheckRequest(this, restfulAddress, jsonObjRequest,
																new CameraCheckResponseListener(this), new CameraCheckErrorListener(this));
		// Camera commands use a 10 s timeout with one retry, so the second attempt waits 20 s and
		// the worst case is about 30 s.
		cameraCheckRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));				
		mRequestQueue.add(cameraCheckRequest);		
	}
	
	/**
	 * Builds the same body as checkCamera but sends it to addCamera; nothing here requires
	 * checkCamera to run first.
	 */
	public void addCamera(HostAuth auth, String uid, String password) {
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/addCamera");
		logDebug("@addCamera, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			jsonObjRequest.put("cameraUID", uid);
			jsonObjRequest.put("cameraPassword", password);			
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AddCameraRequest addCameraRequest = new AddCameraRequest(this, restfulAddress, jsonObjRequest,
																new AddCameraResponseListener(this), new AddCameraErrorListener(this));
		addCameraRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));				
		mRequestQueue.add(addCameraRequest);		
	}

	/**
	 * Needs only the camera UID, with no camera password, beside the device credentials.
	 */
	public void removeCamera(HostAuth auth, String uid) {
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/removeCamera");
		logDebug("@removeCamera, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			jsonObjRequest.put("cameraUID", uid);
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RemoveCameraRequest removeCameraRequest = new RemoveCameraRequest(this, restfulAddress, jsonObjRequest,
																	new RemoveCameraResponseListener(this), new RemoveCameraErrorListener(this));
		removeCameraRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));				
		mRequestQueue.add(removeCameraRequest);		
	}


	/**
	 * The body carries the device credentials only, with no camera UID.
	 */
	public void getCameraSetting(HostAuth auth) {
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/getCameraSetting");
		logDebug("@getCameraSetting, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CameraSettingRequest cameraSettingRequest = new CameraSettingRequest(this, restfulAddress, jsonObjRequest,
																	new CameraSettingResponseListener(this), new CameraSettingErrorListener(this));
		cameraSettingRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));				
		mRequestQueue.add(cameraSettingRequest);		
	}
 
	/**
	 * Copies channel, recordingTime and mode from cameraInfo as they are. No ranges are checked
	 * here, so the device receives whatever values the CameraInfo holds.
	 */
	public void setCamera(HostAuth auth, CameraInfo cameraInfo) {
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/setCamera");
		logDebug("@setCamera, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			jsonObjRequest.put("cameraUID", cameraInfo.mUID);
			jsonObjRequest.put("cameraPassword", cameraInfo.mCameraPassword);	
			jsonObjRequest.put("channel", cameraInfo.mChannel);	
			jsonObjRequest.put("recordingTime", cameraInfo.mRecordingTime);	
			jsonObjRequest.put("mode", cameraInfo.mRecordMode);	
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SetCameraRequest setCameraRequest = new SetCameraRequest(this, restfulAddress, jsonObjRequest,
															new SetCameraResponseListener(this), new SetCameraErrorListener(this));
		setCameraRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));				
		mRequestQueue.add(setCameraRequest);		
	}

	/**
	 * Sends device credentials only and uses the 20 s, one-retry policy.
	 */
	public void getNetworkInfo(HostAuth auth) {
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/getNetworkInfo");
		logDebug("@getNetworkInfo, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetNetworkInfoRequest networkInfoRequest = new GetNetworkInfoRequest(this, restfulAddress, jsonObjRequest,
																		new GetNetworkInfoSuccessListener(this), new GetNetworkInfoErrorListener(this));
		networkInfoRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));				
		mRequestQueue.add(networkInfoRequest);		
	}
	
	public void getSSIDList(HostAuth auth) {
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/getSSIDList");
		logDebug("@getSSIDList, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SsidListRequest ssidListRequest = new SsidListRequest(this, restfulAddress, jsonObjRequest, 
															new SsidListResponseListener(this), new SsidListErrorListener(this));
		// 10 s with one retry, the same as the camera commands.
		int timeoutInMs = 10000;
		ssidListRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutInMs, 1, 1.0f));
		mRequestQueue.add(ssidListRequest);
	}	

	/**
	 * Reads PPPoE status with device credentials only.
	 */
	public void getPPPOEStatus(HostAuth auth) {
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/getPPPOEStatus");
		logDebug("@getPPPOEStatus, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetPPPOEStatusRequest pppoeStatusReqeust = new GetPPPOEStatusRequest(this, restfulAddress, jsonObjRequest,
																		new GetPPPOEStatusSuccessListener(this), new GetPPPOEStatusErrorListener(this));
		// The shortest timeout in this class: 5 s with one retry, so the second attempt waits 10 s
		// and the worst case is about 15 s.
		int timeoutInMs = 5000;
		pppoeStatusReqeust.setRetryPolicy(new DefaultRetryPolicy(timeoutInMs, 1, 1.0f));
		mRequestQueue.add(pppoeStatusReqeust);	
	}
	
	public void getAPRouterInfo(HostAuth auth) {
		// The command path is goform/getAPInfo, which differs from the method name.
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/getAPInfo");
		logDebug("@getAPRouterInfo, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetAPRouterInfoRequest authRouterRequest = new GetAPRouterInfoRequest(this, restfulAddress, jsonObjRequest,
																		new GetAPRouterInfoSuccessListener(this), new GetAPRouterInfoErrorListener(this));
		int timeoutInMs = 20000;
		authRouterRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutInMs, 1, 1.0f));				
		mRequestQueue.add(authRouterRequest);		
	}
	
	/**
	 * recordPath is sent unmodified, unlike setStorage, which prefixes a slash to its path.
	 */
	public void setCameraRecordSpace(HostAuth auth, String uid, String recordPath) {
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/setCameraRecordSpace");
		logDebug("@setCameraRecordSpace, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();
		try {
			jsonObjRequest.put("UID", auth.mUid);
			jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			jsonObjRequest.put("cameraUID", uid);
			jsonObjRequest.put("recordPath", recordPath);			
			logDebug("jason request: "+redact(jsonObjRequest));			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CameraRecordSpaceRequest cameraRecordSpaceRequest = new CameraRecordSpaceRequest(this, restfulAddress, jsonObjRequest,
																	new CameraRecordSpaceResponseListener(this), new CameraRecordSpaceErrorListener(this));
		// No retry policy is set here, so the queue defaults apply.
		mRequestQueue.add(cameraRecordSpaceRequest);		
	}
	
	/**
	 * Sends ssid, password and security from networkInfo. Only password is in SECRET_KEYS, so ssid
	 * and security appear in the log as they are.
	 */
	public void setAPRouterMode(HostAuth auth, WirelessNetworkInfo networkInfo) {
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/setAPMode");
		logDebug("@setAPRouterMode, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {	
			jsonObjRequest.put("UID", auth.mUid);
			jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			jsonObjRequest.put("ssid", networkInfo.mSSID);
			jsonObjRequest.put("password", networkInfo.mPassword);
			jsonObjRequest.put("security", networkInfo.mSecurityType);			
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SetAPRouterModeRequest setAPRouterRequest = new SetAPRouterModeRequest(this, restfulAddress, jsonObjRequest,
																		new SetAPRouterInfoSuccessListener(this), new SetAPRouterModeErrorListener(this));
		int timeoutInMs = 20000;
		setAPRouterRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutInMs, 1, 1.0f));				
		mRequestQueue.add(setAPRouterRequest);	
	}
	
	public void getAPClientInfo(HostAuth auth) {
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/getAPClientInfo");
		logDebug("@getAPClientInfo, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetAPClientInfoRequest authClientRequest = new GetAPClientInfoRequest(this, restfulAddress, jsonObjRequest,
																		new GetAPClientInfoSuccessListener(this), new GetAPClientInfoErrorListener(this));
		int timeoutInMs = 20000;
		authClientRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutInMs, 1, 1.0f));				
		mRequestQueue.add(authClientRequest);		
	}
	
	/**
	 * Like setAPRouterMode but without the security field.
	 */
	public void setAPClientMode(HostAuth auth, WirelessNetworkInfo networkInfo) {
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/setAPClientMode");
		// The log text names setAPRouterMode, so log lines from both methods read alike; the URL
		// tells them apart.
		logDebug("@setAPRouterMode, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();	
		try {	
			jsonObjRequest.put("UID", auth.mUid);
			jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			jsonObjRequest.put("ssid", networkInfo.mSSID);
			jsonObjRequest.put("password", networkInfo.mPassword);					
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SetAPClientModeRequest setAPClientRequest = new SetAPClientModeRequest(this, restfulAddress, jsonObjRequest,
																		new SetAPClientInfoSuccessListener(this), new SetAPClientModeErrorListener(this));
		int timeoutInMs = 20000;
		setAPClientRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutInMs, 1, 1.0f));				
		mRequestQueue.add(setAPClientRequest);
	}
		
	public void setNetwork(HostAuth auth, NetworkInfo networkInfo) {
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/setNetwork");
		logDebug("@setNetwork, url: "+restfulAddress);
		JSONObject jsonObjRequest = new JSONObject();
		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			jsonObjRequest.put("mode", networkInfo.mMode);
			
			// mode decides the extra fields. Mode 1 adds ip, mask, rout and dns; mode 2 adds the
			// PPPoE account and password; any other value sends only UID, boxPassword and mode.
			// For example, mode 2 with account a and password p is logged with account a and
			// password ***.
			switch(networkInfo.mMode){
			case 1:
				jsonObjRequest.put("ip", networkInfo.mIp);
				jsonObjRequest.put("mask", networkInfo.mSubnetMask);
				jsonObjRequest.put("rout", networkInfo.mRouter);
				jsonObjRequest.put("dns", networkInfo.mDns);
				break;
				
			case 2:
				jsonObjRequest.put("account", networkInfo.mPPPOEAccount);
				jsonObjRequest.put("password", networkInfo.mPPPOEPassword);
				break;
			}
			
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SetNetworkRequest setNetworkRequest = new SetNetworkRequest(this, restfulAddress, jsonObjRequest,
																		new SetNetworkSuccessListener(this), new SetNetworkErrorListener(this));
		int timeoutInMs = 20000;
		setNetworkRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutInMs, 1, 1.0f));				
		mRequestQueue.add(setNetworkRequest);		
	}	

	public void setStorage(HostAuth auth, DiskInfo diskInfo) {
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/changeStorageName");
		logDebug("@setStorage, url: "+restfulAddress);		
		JSONObject jsonObjRequest = new JSONObject();
		try {
			jsonObjRequest.put("UID", auth.mUid);
			// Only the device password is sent, and only when it is non-null. There is no
			// account-token fallback as in the file commands, so a null password sends no
			// credential at all.
			if(auth.mDevicePassword!=null){
				jsonObjRequest.put("boxPassword", auth.mDevicePassword);			
			}
			// A slash is prefixed to the remote path, so an mRemotePath of sda1 is sent as /sda1.
			// The alias name goes under the key exactly as spelled on the next line.
			jsonObjRequest.put("storagePath", "/"+diskInfo.mRemotePath);
			jsonObjRequest.put("stroageAliasName", diskInfo.mDiskName);
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// No retry policy is set, so the queue defaults apply.
		SetStorageRequest setStorageRequest = new SetStorageRequest (this, restfulAddress, jsonObjRequest,
															new SetStorageSuccessListener(this), new SetStorageErrorListener(this));

		mRequestQueue.add(setStorageRequest);
	}
	
	/**
	 * Asks the device to fetch firmware from remoteURL and passes checksum along as crc; neither
	 * value is checked here.
	 */
	public void UpdatePCXFirmware(HostAuth auth, String remoteURL, String checksum){
		String restfulAddress = auth.getRestfulAddressWithCommand("goform/updatePCXFirmware");
		logDebug("@UpdatePCXFirmware, url: "+restfulAddress);		
		JSONObject jsonObjRequest = new JSONObject();		
		try {
			jsonObjRequest.put("UID", auth.mUid);
			jsonObjRequest.put("boxPassword", auth.mDevicePassword);
			jsonObjRequest.put("source", remoteURL);
			jsonObjRequest.put("crc", checksum);
			logDebug("jason request: "+redact(jsonObjRequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PcxFirmwareRequest pcxFirmwareRequest = new PcxFirmwareRequest(this, restfulAddress, jsonObjRequest,
									new PcxFirmwareResponseListener(this), new PcxFirmwareErrorListener(this));
		// The longest timeout here: 120 s with one retry at multiplier 1.0. The second attempt
		// waits 240 s, so the worst case is about 6 minutes before the error listener runs.
		int timeoutInMs = 120000;
		pcxFirmwareRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutInMs, 1, 1.0f));				
		mRequestQueue.add(pcxFirmwareRequest);			
	}
}
