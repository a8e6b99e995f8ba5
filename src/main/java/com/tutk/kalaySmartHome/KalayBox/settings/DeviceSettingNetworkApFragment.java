/*
 * Edits the AP router's SSID, security type and password. onActivityCreated fills the security
 * spinner from a string array and asks the callback for the current settings. The reply reaches
 * onAPRouterInfoGetted, which posts it through mHandler as a Bundle so the fields are filled on
 * the thread that created the fragment. Confirm validates the password length for the selected
 * security position and sends a new WirelessNetworkInfo through onRequestSetAPRouter, and the set
 * result is passed on to the callback unchanged.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.tutk.common.WirelessNetworkInfo;
import com.tutk.common.utility.UiUtilities;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.R;

public class DeviceSettingNetworkApFragment extends DeviceSettingBaseFragment implements View.OnClickListener{	
	
	private static final String BUNDLE_KEY_GET_WIRELESS_NETWORK_INFO = "get_wireless_network_info";
	private static final int MSG_AP_ROUTER_GETTED = 1;
	private static final int MSG_AP_ROUTER_SETTED = 0;
    //wifi_content 
	private EditText mSSIDEditText;
	private Spinner mSecuritySpinner;
    private EditText mPasswordEditText;
	//confirm or cancel button
	private Button mConfirmButton;
	private Button mCancelButton;

	/**
	 * A Handler created without a looper binds to the creating thread, so handleMessage touches
	 * the views on that thread.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_AP_ROUTER_GETTED:
            	Bundle data = msg.getData();
            	if (data != null) {
            		WirelessNetworkInfo networkInfo = data.getParcelable(BUNDLE_KEY_GET_WIRELESS_NETWORK_INFO);
            		if (networkInfo != null) {
            			mSSIDEditText.setText( networkInfo.mSSID);
                    	// The security type is used directly as a spinner position, so its
                    	// numbering must follow the order of the security-mode string array.
                    	mSecuritySpinner.setSelection(networkInfo.mSecurityType);
                    	mPasswordEditText.setText(networkInfo.mPassword);
            		}
            	}
            	break;
            }
        }
	};
	//***LifeCycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.fragment_device_setting_network_ap_setting, container, false);
		
		mSSIDEditText = (EditText) (UiUtilities.getView(rootView, R.id.wifi_setting_ssid));
    	mSecuritySpinner = (Spinner) (UiUtilities.getView(rootView, R.id.wifi_setting_security_spinner));
    	mPasswordEditText = (EditText)(UiUtilities.getView(rootView, R.id.wifi_setting_password));
    	mConfirmButton = (Button) (UiUtilities.getView(rootView, R.id.confirm_button));
    	mConfirmButton.setOnClickListener(this);
    	mCancelButton = (Button) (UiUtilities.getView(rootView, R.id.cancel_button));
    	mCancelButton.setOnClickListener(this);
    	
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		super.onActivityCreated(savedInstanceState);
		// Built after super.onActivityCreated, using mContext from the base class.
		ArrayAdapter<CharSequence> adapterSecurityModeFlip = ArrayAdapter.createFromResource(
				mContext, R.array.device_network_setting_ssid_security_mode, R.layout.spinner);
    	adapterSecurityModeFlip.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	mSecuritySpinner.setAdapter(adapterSecurityModeFlip);
    	// Requested after the adapter is attached, so setSelection in the reply finds the items
    	// already loaded.
    	mCallback.onRequestGetAPRouterInfo();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(),0);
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
		switch(v.getId()){
		case R.id.confirm_button:
			// Validation uses the spinner position, the same numbering that is sent as
			// mSecurityType.
			String massage = checkPassword(mPasswordEditText.getText().toString(), mSecuritySpinner.getSelectedItemPosition());
			
			if(massage == null){
				//***send to device
				WirelessNetworkInfo networkInfo = new WirelessNetworkInfo();
				networkInfo.mPassword = mPasswordEditText.getText().toString();
				networkInfo.mSSID = mSSIDEditText.getText().toString();
				networkInfo.mSecurityType = mSecuritySpinner.getSelectedItemPosition();
				mCallback.onRequestSetAPRouter(networkInfo);
			}else{
				Toast.makeText(mContext, massage, Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		case R.id.cancel_button:
			getActivity().onBackPressed();
			break;
		}
	}
	
	@SuppressLint("ShowToast")
	private String checkPassword(String ap_password, int mSecurityType){
		// Position 0 skips the password check. Position 1 needs exactly 5 characters: "abcde"
		// passes and "abcdef" fails. Position 2 needs at least 8. Any other position passes.
		switch (mSecurityType) {
			case 0:
				break;
			case 1:
				if (ap_password.length() != 5) return mContext.getString(R.string.wifi_setting_wep_error_password_must_be_5_characters);
				break;
			case 2:
				if (ap_password.length() < 8) return mContext.getString(R.string.wifi_setting_wap_error_password_must_be_8_characters);
				break;
		}
		return null;
	}

	//*** ETC
	
	@Override
	protected void onRefreshUIAfterServiceConnected() {
		
	}
	
	@Override
	public void onAPRouterInfoGetted(CloudDeviceRequestResult result, WirelessNetworkInfo networkInfo) {
		// The result code is not checked here. A null networkInfo is still bundled, and the
		// handler then leaves the fields unchanged.
		Message msg = mHandler.obtainMessage(MSG_AP_ROUTER_GETTED);
		Bundle data = new Bundle();
		data.putParcelable(BUNDLE_KEY_GET_WIRELESS_NETWORK_INFO, networkInfo);
		msg.setData(data);
		mHandler.sendMessage(msg);
		// The callback is told right after the message is posted, possibly before the handler has
		// filled the fields.
		mCallback.onResultGetAPRouterInfo();
	}
	@Override
	public void onAPRouterModeSetted(CloudDeviceRequestResult result) {
		// The set result is forwarded unchanged; this fragment does not change its own UI for it.
		mCallback.onResultSetAPRouter(result);
	}
}
