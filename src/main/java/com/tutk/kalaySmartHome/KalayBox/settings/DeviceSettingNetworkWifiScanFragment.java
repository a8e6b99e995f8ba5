/*
 * Lists the scanned networks in a ListView and asks for a scan through the host callback once the
 * activity exists. The result arrives through onSSIDListGetted(), which posts the update to
 * mHandler. The adapter reads mSSIDList directly, so clearing, refilling and notifying all happen
 * together in one posted runnable. A tap sends the picked SSID to the host and pops this screen.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.common.WirelessSSIDInfo;
import com.tutk.kalaySmartHome.KalayBox.DeviceStatusCode;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The networks the box sees, each with its signal. A pick hands the SSID to the Wi-Fi setting
 * screen and goes back to it.
 */
public class DeviceSettingNetworkWifiScanFragment extends DeviceSettingBaseFragment {

	/**
	 * This is the adapter's backing list: an ArrayAdapter built with a List uses that list itself,
	 * so changes here appear after notifyDataSetChanged().
	 */
	private final List<WirelessSSIDInfo> mSSIDList = new ArrayList<WirelessSSIDInfo>();
	/**
	 * Made without a Looper argument, so it posts to the thread that created the fragment.
	 */
	private final Handler mHandler = new Handler();
	private ArrayAdapter<WirelessSSIDInfo> mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		mAdapter = new ArrayAdapter<WirelessSSIDInfo>(getActivity(), R.layout.item_settings_wifi, R.id.txtName, mSSIDList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				WirelessSSIDInfo info = getItem(position);
				((TextView) view.findViewById(R.id.txtName)).setText(info.mSSID);
				((ImageView) view.findViewById(R.id.imgRight)).setImageResource(DeviceStatusCode.getWifiResourceBySignal(info.mSignal));
				return view;
			}
		};
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCallback.onWifiScanResult(mSSIDList.get(position).mSSID);
				getFragmentManager().popBackStack();
			}
		});
		return list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mCallback.onRequestWifiScan();
	}

	@Override
	public void onSSIDListGetted(CloudDeviceRequestResult result, final List<WirelessSSIDInfo> wirelessSSIDInfoList) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mSSIDList.clear();
				if (wirelessSSIDInfoList != null) {
					mSSIDList.addAll(wirelessSSIDInfoList);
				}
				mAdapter.notifyDataSetChanged();
				// The host is told only after the rows are refreshed, even when the scan came back
				// empty.
				mCallback.onResultWifiScan();
			}
		});
	}

	@Override
	protected void onRefreshUIAfterServiceConnected() {
	}
}
