/*
 * Shows a read-only summary of a device's DHCP network settings and lets the user switch the
 * device to DHCP. onCreateView reads a NetworkInfo from the fragment arguments under
 * BUNDLE_KEY_GET_NETWORK_INFO. When its mode is 0 it fills the five text views; otherwise every
 * field shows the no-value string. Confirm sends a new NetworkInfo with only mode 0 set through
 * mCallback.onRequestSetNetwork, and cancel goes back. The set result arrives in
 * onNetworkInfoSetted, which hands it straight back to mCallback.onResultSetNetwork.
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
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.common.NetworkInfo;
import com.tutk.common.utility.UiUtilities;
import com.tutk.common.utility.Utils;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.R;

public class DeviceSettingNetworkDHCPDetailFragment extends DeviceSettingBaseFragment implements OnClickListener {
	private static final String TAG = "DeviceSettingNetworkDHCPDetailFragment";
	
	/**
	 * Argument key under which the caller puts the NetworkInfo parcelable; the other network
	 * fragments in this package use the same string.
	 */
	public static final String		BUNDLE_KEY_GET_NETWORK_INFO = "get_network_info";
	
	// Device Setting Network DHCP Detail items
	private TextView				mNetworkSettingDHCPIPAddrTextView;			// IP Address
	private TextView				mNetworkSettingDHCPSubNetMaskTextView;		// SubNet Mask
	private TextView				mNetworkSettingDHCPDefaultGatewayTextView;	// Default Gateway
	private TextView				mNetworkSettingDHCPMacAddrTextView;			// Mac Address
	private TextView				mNetworkSettingDHCPDNSServerAddrTextView;	// DNS Server Address
	
	private Button					mConfirmButton;
	private Button					mCancelButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate( R.layout.fragment_device_setting_network_dhcp, container, false);
		
		mNetworkSettingDHCPIPAddrTextView 			= (TextView) UiUtilities.getView(view, R.id.network_setting_dhcp_ipaddr_text);
		mNetworkSettingDHCPSubNetMaskTextView 		= (TextView) UiUtilities.getView(view, R.id.network_setting_dhcp_subnet_mask_text);
		mNetworkSettingDHCPDefaultGatewayTextView 	= (TextView) UiUtilities.getView(view, R.id.network_setting_dhcp_gateway_text);
		mNetworkSettingDHCPMacAddrTextView 			= (TextView) UiUtilities.getView(view, R.id.network_setting_dhcp_mac_addr_text);
		mNetworkSettingDHCPDNSServerAddrTextView 	= (TextView) UiUtilities.getView(view, R.id.network_setting_dhcp_dns_server_text);
		
		mConfirmButton = (Button) UiUtilities.getView(view, R.id.confirm_button);
		mConfirmButton.setOnClickListener(this);
		
		mCancelButton = (Button) UiUtilities.getView(view, R.id.cancel_button);
		mCancelButton.setOnClickListener(this);
		
		// A missing arguments Bundle and a missing key both leave ni null, which falls into the
		// placeholder branch below.
		NetworkInfo ni = null;
		Bundle b = getArguments();
		ni = b == null ? null : b.getParcelable(BUNDLE_KEY_GET_NETWORK_INFO);
		
		// mode 0 = DHCP
		if(ni != null && ni.mMode == 0){
			mNetworkSettingDHCPIPAddrTextView.setText(ni.mIp);
			mNetworkSettingDHCPSubNetMaskTextView.setText(ni.mSubnetMask);
			mNetworkSettingDHCPDefaultGatewayTextView.setText(ni.mRouter);
			// Only the MAC address is reformatted, through Utils.getFormattedMacAddress; the other
			// values are shown as stored.
			mNetworkSettingDHCPMacAddrTextView.setText(Utils.getFormattedMacAddress(ni.mMac));
			mNetworkSettingDHCPDNSServerAddrTextView.setText(ni.mDns);			
		}else{
			mNetworkSettingDHCPIPAddrTextView.setText(R.string.device_setting_text_network_no_value);
			mNetworkSettingDHCPSubNetMaskTextView.setText(R.string.device_setting_text_network_no_value);
			mNetworkSettingDHCPDefaultGatewayTextView.setText(R.string.device_setting_text_network_no_value);
			mNetworkSettingDHCPMacAddrTextView.setText(R.string.device_setting_text_network_no_value);
			mNetworkSettingDHCPDNSServerAddrTextView.setText(R.string.device_setting_text_network_no_value);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Requires the host activity to have an action bar, since the result of getActionBar() is
		// used without a check.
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
		// Hides the soft keyboard for this fragment's window before pausing; getView() must still
		// return the view built in onCreateView at this point.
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
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_button:
			// Only mMode is set; IP, mask, gateway and DNS keep whatever NetworkInfo's constructor
			// gives them, so the request asks only for DHCP mode.
			NetworkInfo ni = new NetworkInfo();
			ni.mMode = 0;
			mCallback.onRequestSetNetwork(ni);
			break;

		case R.id.cancel_button:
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
		// The result is relayed unchanged; logging is the only local work.
		Glog.D(TAG, "onNetworkInfoSetted");
		mCallback.onResultSetNetwork(result);
		
	}
}
