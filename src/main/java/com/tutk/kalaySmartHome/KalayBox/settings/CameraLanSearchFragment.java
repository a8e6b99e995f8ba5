package com.tutk.kalaySmartHome.KalayBox.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tutk.device.apis.IOTCApiUtils;
import com.tutk.device.apis.LanSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices a LAN search finds, for adding a camera to the box. A pick hands its UID to the
 * camera add screen and goes back to it.
 */
public class CameraLanSearchFragment extends DeviceSettingBaseFragment implements IOTCApiUtils.Callback {

	private final List<LanSearchInfo> mFound = new ArrayList<LanSearchInfo>();
	private ArrayAdapter<String> mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCallback.onLanSearchResult(mFound.get(position).mUID);
				getFragmentManager().popBackStack();
			}
		});
		return list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mCallback.onRequestLanSearch();
		new IOTCApiUtils(this).requestLanSearch();
	}

	@Override
	public void onLanSearched(List<LanSearchInfo> lanSearchResults) {
		mFound.clear();
		mFound.addAll(lanSearchResults);
		mAdapter.clear();
		for (LanSearchInfo info : mFound) {
			mAdapter.add(info.mUID + "\n" + info.mDeviceName + "  " + info.mIP);
		}
		mCallback.onResultLanSearch();
	}

	@Override
	protected void onRefreshUIAfterServiceConnected() {
	}
}
