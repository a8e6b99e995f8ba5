package com.tutk.kalaySmartHome.KalayBox.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The devices a LAN search finds, for adding a box. A pick hands its UID to the setup screen and
 * goes back to it.
 */
public class DeviceLanSearchFragment extends DeviceSetupBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new LanSearchList(getActivity(), new LanSearchList.Listener() {
			@Override
			public void onSearched() {
				mCallback.onResultLanSearch();
			}

			@Override
			public void onPicked(String uid) {
				mCallback.onLanSearchResult(uid);
				getFragmentManager().popBackStack();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mCallback.onRequestLanSearch();
		((LanSearchList) getView()).search();
	}
}
