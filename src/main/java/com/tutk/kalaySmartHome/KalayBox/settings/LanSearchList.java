/*
 * A ListView that starts a LAN search on search() and serves as that search's callback.
 * onLanSearched() rebuilds mFound and the adapter's rows in the same order, so a tapped row's
 * position indexes mFound to get the UID. It then tells the listener that results arrived.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tutk.device.apis.IOTCApiUtils;
import com.tutk.device.apis.LanSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices a LAN search finds, one row each (UID, name, address), for the LAN search screens;
 * a tap picks one.
 */
class LanSearchList extends ListView implements IOTCApiUtils.Callback {

	interface Listener {
		void onSearched();

		void onPicked(String uid);
	}

	/**
	 * Kept parallel to the adapter's strings, since the adapter holds only display text and no
	 * UID.
	 */
	private final List<LanSearchInfo> mFound = new ArrayList<LanSearchInfo>();
	private final ArrayAdapter<String> mAdapter;
	private final Listener mListener;

	LanSearchList(Context context, Listener listener) {
		super(context);
		mListener = listener;
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		setAdapter(mAdapter);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mListener.onPicked(mFound.get(position).mUID);
			}
		});
	}

	void search() {
		new IOTCApiUtils(this).requestLanSearch();
	}

	@Override
	public void onLanSearched(List<LanSearchInfo> lanSearchResults) {
		mFound.clear();
		mFound.addAll(lanSearchResults);
		mAdapter.clear();
		for (LanSearchInfo info : mFound) {
			// Row text is the UID, a newline, then the name and IP separated by two spaces.
			mAdapter.add(info.mUID + "\n" + info.mDeviceName + "  " + info.mIP);
		}
		mListener.onSearched();
	}
}
