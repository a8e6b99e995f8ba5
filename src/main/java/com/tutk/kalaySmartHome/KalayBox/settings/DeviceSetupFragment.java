/*
 * The device-entry screen of the setup flow: the user fills in a UID, password and device name,
 * then confirms. UID and password move from the edit fields into the shared setup data on pause
 * and back into the fields on resume. The QR scan button, the LAN search button and a validated
 * confirm are all passed to the host Callback.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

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

import com.tutk.common.utility.UiUtilities;
import com.tutk.smarthome.R;

public class DeviceSetupFragment extends DeviceSetupBaseFragment implements View.OnClickListener{
	private EditText mUIDEditText;
	private EditText mDevicePasswordEditText;
	private EditText mDeviceNameText;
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
		final View view = inflater.inflate(R.layout.fragment_device_setup, container, false);
		Utils.setupAutoHideSoftKeyboard(getActivity(), view);
		mUIDEditText = (EditText) UiUtilities.getView(view, R.id.device_uid);
		mDevicePasswordEditText = (EditText) UiUtilities.getView(view, R.id.device_password);
		mDevicePasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		mDeviceNameText = (EditText) UiUtilities.getView(view, R.id.device_name);
		mTextNotify = (TextView)UiUtilities.getView(view, R.id.text_notify);
		mScanQrcodeBtn = (Button) UiUtilities.getView(view, R.id.scan_qrcode);
		mScanQrcodeBtn.setOnClickListener(this);
		mLanSearchBtn = (Button) UiUtilities.getView(view, R.id.lan_search);
		mLanSearchBtn.setOnClickListener(this);
		mConfirmBtn = (Button)UiUtilities.getView(view, R.id.confirm_button);
		mConfirmBtn.setOnClickListener(this);

		return view;			
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// Runs before super.onResume, where mDeviceSetupData is assigned, so on the first resume
		// it is still null and the fields keep their inflated contents.
		if (mDeviceSetupData != null) {
			// A UID equal to SCAN_INCORRECT_DEVICE is a marker, not a UID. The code shows the
			// warning and clears both UID and password so the marker never appears in the field.
			if( mDeviceSetupData.mUid.equals(DeviceSetupData.SCAN_INCORRECT_DEVICE)) {
				Toast.makeText(mContext, getText(R.string.msg_please_scan_correct_device),Toast.LENGTH_LONG).show();
				mDeviceSetupData.mUid = "";
				mDeviceSetupData.mPassword = "";
			}
			mUIDEditText.setText(mDeviceSetupData.mUid);
			mDevicePasswordEditText.setText(mDeviceSetupData.mPassword);
			// Focus goes to the name field, the only one not filled from the setup data.
			mDeviceNameText.requestFocus();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (mDeviceSetupData != null) {
			// Saved before super.onPause hides the keyboard. The device name is not stored, so
			// only UID and password return on resume.
			mDeviceSetupData.mUid = mUIDEditText.getText().toString();
			mDeviceSetupData.mPassword = mDevicePasswordEditText.getText().toString();
		}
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
	};
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.scan_qrcode:			
			mCallback.onRequestQRcode();
			break;
		case R.id.lan_search:
			mCallback.showLanSearchUI();
			break;
		case R.id.confirm_button:
			String uid = mUIDEditText.getText().toString();		
			String devicePassword = mDevicePasswordEditText.getText().toString();
			String deviceName = mDeviceNameText.getText().toString();
			if( addDeviceCheck(uid, devicePassword, deviceName)) {					
				// The account is passed as null. Only input that passed addDeviceCheck reaches the
				// host.
				mCallback.onAddDevice(null, uid, devicePassword, deviceName);
			}
			break;
		}
	}
	/**
	 * Returns true only when checkUIDString gives 0 and both password and name are non-empty. The
	 * checks run in that order, so one toast names the first problem: a valid UID with empty
	 * password and empty name shows only the password notice and returns false. A result other
	 * than 0, 1 or 2 shows nothing and returns false.
	 */
	private boolean addDeviceCheck(String deviceUid, String devicePassword, String deviceName) {
		boolean success = false;
		int uidCheckResult = com.tutk.common.utility.Utils.checkUIDString(mContext, deviceUid);
		switch (uidCheckResult) {
			// UID is valid
			case 0:
				if(TextUtils.isEmpty(devicePassword)){
					Toast.makeText(mContext, getText(R.string.device_setup_notice_device_password_empty), Toast.LENGTH_SHORT).show();				
				}
				else if(TextUtils.isEmpty(deviceName)){
					Toast.makeText(mContext, getText(R.string.device_setup_notice_device_name_empty), Toast.LENGTH_SHORT).show();				
				}else{					
					success = true;
				}
				break;

			// UID format invalid
			case 1:
				Toast.makeText(mContext, getText(R.string.device_setup_notice_uid_format_invalid), Toast.LENGTH_SHORT).show();
				break;

			// UID already added
			case 2:
				Toast.makeText(mContext, getText(R.string.device_setup_notice_uid_duplicate), Toast.LENGTH_SHORT).show();
				break;
		}
	return success;	
	}
}
