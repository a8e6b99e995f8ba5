/*
 * Lists the three connection modes (DHCP, static IP, PPPOE), marks the device's current mode and
 * opens the detail screen for whichever row the user taps. After the activity is created, it asks
 * mCallback for the network info. The reply lands in onNetworkInfoGetted, which stores it in
 * mNetworkInfo and posts it through mHandler, so the checkbox images change on the thread that
 * created mHandler. Each row tap passes the stored mNetworkInfo, which stays null until the reply
 * comes, to the matching mCallback.showNetWork...Detail method.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.tutk.common.NetworkInfo;
import com.tutk.common.utility.UiUtilities;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.R;

public class DeviceSettingNetworkFragment extends DeviceSettingBaseFragment implements
		OnClickListener {
	/**
	 * The only message code mHandler acts on; any other code is ignored.
	 */
	private static final int NETWORK_INFO_GETTED = 0;
	/**
	 * Key for the NetworkInfo inside the message's data Bundle; it is written and read only within
	 * this class.
	 */
	private static final String BUNDLE_KEY_GET_NETWORK_INFO = "get_network_info";
	
	/**
	 * Last info reported by the device; it is null until onNetworkInfoGetted runs and is passed as
	 * is to the detail screens.
	 */
	private NetworkInfo	mNetworkInfo = null;
	
	// Device Setting Network items
	private View							mDHCPLayout;				// DHCP
	private ImageView						mDHCPSelectImageView;
	
	private View							mStaticIPLayout;			// Static IP
	private ImageView						mStaticIPSelectImageView;
	
	private View							mPPPOELayout;				// PPPOE
	private ImageView						mPPOESelectImageView;
	
	/**
	 * One pair of images is shared by all three rows: the selected image goes on the current
	 * mode's row and the normal image on the others.
	 */
	private Drawable 						DrawableCancelSelect;
	private Drawable 						DrawableSelect;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate( R.layout.fragment_device_setting_network_setting, container, false);
		
		mDHCPSelectImageView = (ImageView) UiUtilities.getView(view, R.id.network_setting_dhcp_select_image_view);
		mDHCPLayout = UiUtilities.getView(view, R.id.network_setting_dhcp_layout);
		mDHCPLayout.setOnClickListener(this);
		
		mStaticIPSelectImageView = (ImageView) UiUtilities.getView(view, R.id.network_setting_static_ip_select_image_view);
		mStaticIPLayout = UiUtilities.getView(view, R.id.network_setting_static_ip_layout);
		mStaticIPLayout.setOnClickListener(this);
		
		mPPOESelectImageView = (ImageView) UiUtilities.getView(view, R.id.network_setting_ppoe_select_image_view);
		mPPPOELayout = UiUtilities.getView(view, R.id.network_setting_pppoe_layout);
		mPPPOELayout.setOnClickListener(this);
		// Both drawables are loaded again each time the view is created, before any mode update
		// can use them.
		DrawableSelect = getResources().getDrawable(R.drawable.checkbox_selected);
		DrawableCancelSelect = getResources().getDrawable(R.drawable.checkbox_normal);
		
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		this.getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		super.onActivityCreated(savedInstanceState);
		// The fetch starts only here, after onCreateView, because its reply updates the image
		// views that onCreateView looked up.
		mCallback.onRequestGetNetworkInfo();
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
		case R.id.network_setting_dhcp_layout:
			// mNetworkInfo may still be null if the user taps before the device's reply has
			// arrived.
			mCallback.showNetWorkDHCPDetail(mNetworkInfo);
			break;
		case R.id.network_setting_static_ip_layout:
			mCallback.showNetWorkStaticIPDetail(mNetworkInfo);
			break;
		case R.id.network_setting_pppoe_layout:
			mCallback.showNetWorkPPPOEDetail(mNetworkInfo);
			
			break;
		default:
			break;
		}
	}
	
	// mode: 0 = DHCP, 1 = static IP, 2 = PPPOE
	private void changeNetworkConnectMode(int mode){
		mDHCPSelectImageView.setImageDrawable(	(mode == 0)?DrawableSelect:DrawableCancelSelect);
		mStaticIPSelectImageView.setImageDrawable((mode == 1)?DrawableSelect:DrawableCancelSelect);
		mPPOESelectImageView.setImageDrawable(	(mode == 2)?DrawableSelect:DrawableCancelSelect);
	}
	
	@Override
	protected void onRefreshUIAfterServiceConnected() {
		
	}
	
	@Override
	public void onNetworkInfoGetted(CloudDeviceRequestResult result, NetworkInfo ni) {
		// The field is stored before posting, so a row tap from this point on forwards the new
		// info even before the checkboxes change.
		mNetworkInfo = ni;

		// The info travels as a parcelable in the message's data Bundle instead of being read back
		// from the field.
		Message msg = mHandler.obtainMessage(NETWORK_INFO_GETTED);

		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_KEY_GET_NETWORK_INFO, ni);
		msg.setData(bundle);

		mHandler.sendMessage(msg);
		// This runs right after posting, so it can complete before handleMessage has changed the
		// images.
		mCallback.onResultGetNetworkInfo();
	}

	/**
	 * This Handler is created during field initialisation with no looper argument, so it delivers
	 * messages on the looper of the thread that built the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NETWORK_INFO_GETTED:
				Bundle b = msg.getData();
				// An empty message or a null info skips the update and leaves the previous
				// selection shown.
				if (b != null) {
					NetworkInfo ni = b.getParcelable(BUNDLE_KEY_GET_NETWORK_INFO);
					if(ni != null){
						changeNetworkConnectMode(ni.mMode);
					}
				}

				break;

			default:
				break;
			}
		}
	};
}
