/*
 * Lets the user enter a static IP address, subnet mask, gateway and DNS server and send them to
 * the device as mode 1. The EditTexts are prefilled from the NetworkInfo argument when its mode is
 * 0 or 1, so the device's current values become the starting point. Confirm reads all four fields
 * into a new NetworkInfo and hands it to mCallback.onRequestSetNetwork. The result returns through
 * onNetworkInfoSetted to mCallback.onResultSetNetwork.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.tutk.Logger.Glog;
import com.tutk.common.NetworkInfo;
import com.tutk.common.utility.UiUtilities;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.R;

public class DeviceSettingNetworkStaticIPDetailFragment extends DeviceSettingBaseFragment implements OnClickListener {
private static final String TAG = "DeviceSettingNetworkDHCPDetailFragment";
	
	/**
	 * Argument key for the current NetworkInfo parcelable, the same string the sibling network
	 * fragments read.
	 */
	public static final String		BUNDLE_KEY_GET_NETWORK_INFO = "get_network_info";
	
	// Device Setting Network Static IP Detail items
	private EditText				mNetworkSettingStaticIPAddrEditText;			// IP Address
	private EditText				mNetworkSettingStaticIPSubNetMaskEditText;		// SubNet Mask
	private EditText				mNetworkSettingStaticIPGatewayEditText;			// Default Gateway
	private EditText				mNetworkSettingStaticIPDNSServerAddrEditText;	// DNS Server Address
	
	private Button					mConfirmButton;
	private Button					mCancelButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate( R.layout.fragment_device_setting_network_static_ip, container, false);
		
		mNetworkSettingStaticIPAddrEditText 		= (EditText) UiUtilities.getView(view, R.id.network_setting_static_ip_ipaddr_text);
		mNetworkSettingStaticIPSubNetMaskEditText 	= (EditText) UiUtilities.getView(view, R.id.network_setting_static_ip_subnet_mask_text);
		mNetworkSettingStaticIPGatewayEditText 		= (EditText) UiUtilities.getView(view, R.id.network_setting_static_ip_gateway_text);
		mNetworkSettingStaticIPDNSServerAddrEditText 	= (EditText) UiUtilities.getView(view, R.id.network_setting_static_ip_dns_server_text);
		
		mConfirmButton = (Button) UiUtilities.getView(view, R.id.confirm_button);
		mConfirmButton.setOnClickListener(this);
		
		mCancelButton = (Button) UiUtilities.getView(view, R.id.cancel_button);
		mCancelButton.setOnClickListener(this);		
		
		NetworkInfo ni = null;
		Bundle b = getArguments();
		// A missing Bundle or key gives a null ni, which skips the prefill below.
		ni = b == null ? null : b.getParcelable(BUNDLE_KEY_GET_NETWORK_INFO);
		
		// mode 0 = DHCP, 1 = static IP
		if(ni != null &&(ni.mMode == 0 || ni.mMode == 1)){
			// For mode 2, a null ni or missing arguments, the fields keep their layout defaults
			// instead of showing a placeholder.
			mNetworkSettingStaticIPAddrEditText.setText(ni.mIp);
			mNetworkSettingStaticIPSubNetMaskEditText.setText(ni.mSubnetMask);
			mNetworkSettingStaticIPGatewayEditText.setText(ni.mRouter);
			mNetworkSettingStaticIPDNSServerAddrEditText.setText(ni.mDns);			
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		this.getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		super.onActivityCreated(savedInstanceState);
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
		// Hides the keyboard these edit fields may have opened; getView() must still be non-null
		// here.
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
		super.onSaveInstanceState(outState);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_button:
			NetworkInfo ni = new NetworkInfo();
			// Mode 1 marks static IP; the MAC and PPPOE fields keep whatever NetworkInfo's
			// constructor gives them.
			ni.mMode = 1;
			// Values are sent as typed; this method checks neither the address format nor empty
			// fields.
			ni.mIp = mNetworkSettingStaticIPAddrEditText.getText().toString();
			ni.mSubnetMask = mNetworkSettingStaticIPSubNetMaskEditText.getText().toString();
			ni.mRouter = mNetworkSettingStaticIPGatewayEditText.getText().toString();
			ni.mDns = mNetworkSettingStaticIPDNSServerAddrEditText.getText().toString();
			mCallback.onRequestSetNetwork(ni);
			break;

		case R.id.cancel_button:
			// Cancel only goes back; nothing typed is kept or sent.
			getActivity().onBackPressed();
			break;
			
		default:
			break;
		}		
	}
	
	@Override
	protected void onRefreshUIAfterServiceConnected() {
		
	}

	@Override
	public void onNetworkInfoSetted(CloudDeviceRequestResult result) {
		Glog.D(TAG, "onNetworkInfoSetted");
		// Passes the device's answer on unchanged.
		mCallback.onResultSetNetwork(result);
		
	}

}
