/*
 * Lets the user enter a Wi-Fi SSID and password for the device's AP client mode and submit them.
 * onCreateView wires the scan, confirm and cancel buttons. onStart fills the SSID from the
 * BUNDLE_KEY_WIFI_SSID argument, or asks mCallback for the current AP client info when both the
 * argument and the field are empty. That info comes back through onAPClientInfoGetted, which
 * passes it to mHandler so the fields are filled in handleMessage. Confirm checks the password and
 * then the SSID before handing a WirelessNetworkInfo to mCallback.onRequestSetAPCliet, and
 * onAPClientModeSetted forwards the result.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tutk.Logger.Glog;
import com.tutk.common.WirelessNetworkInfo;
import com.tutk.common.utility.UiUtilities;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.R;

public class DeviceSettingNetworkWifiSettingFragment extends DeviceSettingBaseFragment
											implements View.OnClickListener{
	private static final String TAG = "DeviceSettingNetworkWifiSettingFragment";
	
	/**
	 * Argument key for a preset SSID; any non-empty value under it overrides the SSID field in
	 * onStart.
	 */
	public static final String BUNDLE_KEY_WIFI_SSID = "bundle_key_ssid";
	
	private Button mWifiSettingSSIDScanBtn;
	private EditText mWifiSettingSSIDName;
	private EditText mWifiSettingSSIDPassword;
	
	private Button mConfirmButton;
	private Button mCancelButton;
	
/*======== Save  instance keys =========*/
	private static final String SAVE_INSTANCE_KEY_SSID_NAME = "DeviceSettingNetworkWifiSettingFragment.ssid_name";
/*======== Save instance keys =========*/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_setting_network_wifi, container, false);
		
		// Find views.
		mWifiSettingSSIDScanBtn = (Button) UiUtilities.getView(view, R.id.wifi_setting_scan_btn);
		mWifiSettingSSIDScanBtn.setOnClickListener(this);
		
		mWifiSettingSSIDName = (EditText) UiUtilities.getView(view, R.id.wifi_setting_ssid_name);
		mWifiSettingSSIDPassword = (EditText) UiUtilities.getView(view, R.id.wifi_setting_ssid_password);
		
		mConfirmButton = (Button) UiUtilities.getView(view, R.id.confirm_button);
		mConfirmButton.setOnClickListener(this);
		mCancelButton = (Button) UiUtilities.getView(view, R.id.cancel_button);
		mCancelButton.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
	    super.onStart();
	    
	    // Use the SSID passed in the arguments; otherwise request the current AP client info.
		String ssid = getArguments().getString(BUNDLE_KEY_WIFI_SSID);
		
		// onStart runs on every start, so a non-empty argument replaces any typed SSID each time
		// and blanks the password field.
		if (!TextUtils.isEmpty(ssid)) {
			mWifiSettingSSIDName.setText(ssid);
			mWifiSettingSSIDPassword.setText(""); 
		} else if(TextUtils.isEmpty(mWifiSettingSSIDName.getText().toString())){
			mCallback.onRequestGetAPClietInfo();
		}
	}

	@Override
	public void onResume() {
	    super.onResume();
	}

	@Override
	public void onPause() {
	    // getView() must still be non-null here because its window token is used to close the soft
	    // keyboard before pausing.
	    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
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
		// Only the SSID text is written to the bundle; the password is not.
		outState.putString(SAVE_INSTANCE_KEY_SSID_NAME, 
						   mWifiSettingSSIDName.getText().toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String massage;
		switch (id) {
			case R.id.wifi_setting_scan_btn : 
				mCallback.showWifiScanUI();
				break;
				
			case R.id.confirm_button :
				// Each check returns null on success or a localized error string. The password is
				// checked first, so with both fields empty the toast shows the password message
				// and the SSID is never checked.
				massage = checkWiFiPassword(mWifiSettingSSIDPassword.getText().toString());
				if (massage == null){
					massage = checkWiFiSSID(mWifiSettingSSIDName.getText().toString());
					if (massage == null){
						// Both texts are read again from the fields. Any non-empty pair passes,
						// e.g. a one-character password with a one-character SSID.
						WirelessNetworkInfo wirelessNetworkInfo = new WirelessNetworkInfo();
						wirelessNetworkInfo.mSSID = mWifiSettingSSIDName.getText().toString();
						wirelessNetworkInfo.mPassword = mWifiSettingSSIDPassword.getText().toString();
						mCallback.onRequestSetAPCliet(wirelessNetworkInfo);
					}else{
						Toast.makeText(mContext, massage, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(mContext, massage, Toast.LENGTH_SHORT).show();
				}	
				break;
			case R.id.cancel_button :
				// Cancel sends nothing to the device and only leaves the screen as Back would.
				getActivity().onBackPressed();
				break;
			default :	
				break;
		}
	}

	@Override
	protected void onRefreshUIAfterServiceConnected() {
	}
	/**
	 * Bundle key under which onAPClientInfoGetted stores the WirelessNetworkInfo parcelable for
	 * mHandler.
	 */
	private static final String BUNDLE_KEY_GET_WIRELESS_NETWORK_INFO = 
			"bundle_key_get_wireless_network_info";
	private static final int MESSAGE_KEY_ON_AP_CLIENT_INFO_GETTED = 1;
	
	@Override 
	public void onAPClientInfoGetted(CloudDeviceRequestResult result, WirelessNetworkInfo networkInfo) {
		Glog.D(TAG, "@onAPClientInfoGetted");
		Bundle bundle = new Bundle();
		// The message carries what = 1 and the info in its data bundle.
		// mCallback.onResultGetAPClientInfo is called right after sending, before handleMessage
		// has filled the fields.
		Message msg = mHandler.obtainMessage(MESSAGE_KEY_ON_AP_CLIENT_INFO_GETTED);
		bundle.putParcelable(BUNDLE_KEY_GET_WIRELESS_NETWORK_INFO, networkInfo);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		mCallback.onResultGetAPClientInfo();
	}
	
	@Override 
	public void onAPClientModeSetted(CloudDeviceRequestResult result) {
		Glog.D(TAG, "@onAPClientModeSetted");
		mCallback.onResultSetAPClient(result);
	}
	
	
	/**
	 * Created as a field initializer, so this Handler uses the looper of the thread that
	 * constructs the fragment. Only what = 1 is handled. A null bundle or null info leaves both
	 * fields unchanged; otherwise both are overwritten, including any text the user typed.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
		    case MESSAGE_KEY_ON_AP_CLIENT_INFO_GETTED :{
		    	Bundle bundle = msg.getData();
		    	if(bundle != null){	
		    		WirelessNetworkInfo info = 
		    				(WirelessNetworkInfo) bundle.getParcelable(BUNDLE_KEY_GET_WIRELESS_NETWORK_INFO);
		            if (info != null) {
		            	mWifiSettingSSIDName.setText(info.mSSID);
		            	mWifiSettingSSIDPassword.setText(info.mPassword);
		            }
		    	}
		    	
		    }break;
			}
		}
	};
	
	@SuppressLint("ShowToast") 
    private String checkWiFiPassword(String wifi_password){
	    // Only an empty password is rejected; no minimum or maximum length is enforced here.
	    int pwdLength = wifi_password.length();
	    String massage = null;
	    		
        if(pwdLength == 0){
        	massage = mContext.getString(R.string.wifi_password_error_please_input_the_password);
        }

	    return massage;
    }
	
	@SuppressLint("ShowToast") 
    private String checkWiFiSSID(String SSID){
	    String massage = null;
	    // As with the password, only an empty SSID fails, and whitespace-only text passes.
	    if(SSID.length() == 0){	        
	    	massage = mContext.getString(R.string.wifi_setting_error_SSID_cannot_be_empty);
        }   
	    return massage;
    }
	
}
