/*
 * Form for adding a camera to the device by UID and password. Confirm validates the input in
 * addDeviceCheck and, when it passes, hands a CameraInfo to the host through onRequestAddCamera;
 * the QR-code and LAN-search buttons ask the host to show those screens. Field values are written
 * into the shared mDeviceSettingData on pause and put back on resume. onResume is also where a
 * marker UID triggers a warning toast. The outcome comes back through onCameraAdded or
 * onCameraSetted, where result code 1 means success.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import appteam.Utils;

import com.tutk.common.CameraInfo;
import com.tutk.common.utility.UiUtilities;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.R;

import java.util.ArrayList;

public class DeviceSettingCameraAddFragment extends DeviceSettingBaseFragment implements View.OnClickListener  {
	
	private EditText mUIDEditText;
	private EditText mDevicePasswordEditText;
	private TextView mTextNotify;
	private Button mScanQrcodeBtn;
	private Button mLanSearchBtn;
	private Button mConfirmBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_setting_camera_setup, container, false);
		Utils.setupAutoHideSoftKeyboard(getActivity(),view);
		mUIDEditText = (EditText)UiUtilities.getView(view, R.id.device_uid);
		mDevicePasswordEditText = (EditText)UiUtilities.getView(view, R.id.device_password);
		// Masks the typed password.
		mDevicePasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		mTextNotify = (TextView)UiUtilities.getView(view, R.id.text_notify);
		mScanQrcodeBtn = (Button)UiUtilities.getView(view, R.id.scan_qrcode);
		mScanQrcodeBtn.setOnClickListener(this);
		mLanSearchBtn = (Button)UiUtilities.getView(view, R.id.lan_search);
		mLanSearchBtn.setOnClickListener(this);
		mConfirmBtn = (Button)UiUtilities.getView(view, R.id.confirm_button);
		mConfirmBtn.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		activity.getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		 
	}
	
	@Override
	public void onResume() {
		// Runs before super.onResume, which is what assigns mDeviceSettingData. On the first
		// resume it is still null and the fields keep their inflated contents; later resumes use
		// the object fetched at the previous one.
		if (mDeviceSettingData != null) {
			// When the UID holds this literal, the user is told to scan a correct device code and
			// both values are cleared before being copied into the fields. mUid must be non-null
			// here or equals throws.
			if (mDeviceSettingData.mUid.equals("scan_incorrect_device_qr_code")) {
				Toast.makeText(mContext, getText(R.string.msg_please_scan_correct_device), Toast.LENGTH_LONG).show();
				mDeviceSettingData.mUid = "";
				mDeviceSettingData.mPassword = "";
			}
			
			mUIDEditText.setText(mDeviceSettingData.mUid);
			mDevicePasswordEditText.setText(mDeviceSettingData.mPassword);
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		if (mDeviceSettingData != null) {
			// Saved so the next onResume restores what was typed; mTextNotify is emptied so an old
			// validation message is gone on return.
			mDeviceSettingData.mUid = mUIDEditText.getText().toString();
			mDeviceSettingData.mPassword = mDevicePasswordEditText.getText().toString();
		}
		mTextNotify.setText("");
		super.onPause();
	}
	
	@Override
	public void onStop() {
		 super.onStop();
	} 
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.scan_qrcode:
				mCallback.showQRcodeUI();
				break;
			case R.id.confirm_button:
				String UID = mUIDEditText.getText().toString();
				String DevicePassword = mDevicePasswordEditText.getText().toString();
				// On failure addDeviceCheck has already written the reason into mTextNotify; this
				// branch only switches its visibility.
				if (addDeviceCheck(UID, DevicePassword)) {
					mTextNotify.setVisibility(View.INVISIBLE);
					CameraInfo mCameraInfo = new CameraInfo();
					mCameraInfo.mUID = UID;
					mCameraInfo.mCameraPassword = DevicePassword;
					mCallback.onRequestAddCamera(mCameraInfo);
				} else {
					mTextNotify.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.lan_search:
				mCallback.showLanSearchUI();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onCameraSetted(CloudDeviceRequestResult result) {
		// Code 1 is success; any other code ends loading and shows the api_error_code text with
		// the number appended, so code 5 gives that text followed by "5". Unlike onCameraAdded,
		// onLoadingFinish is not called here on success.
		if (result.mResultCode == 1) {
			mCallback.onCameraAddResult();
        } else {
        	mCallback.onLoadingFinish();
			Toast.makeText(mContext, mContext.getResources().getString(R.string.api_error_code) + result.mResultCode, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onCameraAdded(CloudDeviceRequestResult result) {
		// Loading is ended before the code is checked, so it ends for both outcomes.
		mCallback.onLoadingFinish();
		if (result.mResultCode == 1) {
			mCallback.onCameraAddResult();
        } else {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.api_error_code) + result.mResultCode, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onBackPressed() {
		return true;
	}
	
	private boolean addDeviceCheck(String UID, String Password) {
		boolean result = false;
		// Codes 0, 1 and 2 are handled; any other value leaves result false without touching
		// mTextNotify, so the previous message, or the empty one set in onPause, stays.
		int checkUIDResult = com.tutk.common.utility.Utils.checkUIDString(mContext, UID);
		switch (checkUIDResult) {
			// UID format accepted
			case 0:
				if (TextUtils.isEmpty(Password)) {
					mTextNotify.setText(R.string.device_setup_notice_device_password_empty);
				}
				else {
					// A new DatabaseManager is built on every check. The UID must already be in
					// getIPCamDevices, matched with String.equals, so a typed "abc" does not match
					// a stored "ABC".
					DatabaseManager manager = new DatabaseManager(getActivity());
					ArrayList<String> ipcamList = manager.getIPCamDevices();
					if (ipcamList.contains(UID)) {
						result = true;
					}else {
						mTextNotify.setText(R.string.camera_not_exist_in_ipcam_list);
					}
				}
					break;
			// invalid UID format
			case 1:
				mTextNotify.setText(R.string.device_setup_notice_uid_format_invalid);
				break;
			// UID already in use
			case 2:
				mTextNotify.setText(R.string.device_setup_notice_uid_duplicate);
				break;
		}
		return result;
	}
	
	@Override
	protected void onRefreshUIAfterServiceConnected() {
		
	}
}
