/*
 * Edits the PPPOE account and password, then polls the device until the PPPOE link comes up, fails
 * or reaches the retry limit. The fields are prefilled from the NetworkInfo argument. Confirm
 * resets mCheckPPPOECount and sends mode 2 with the typed credentials through
 * mCallback.onRequestSetNetwork. Each status reply in onPPPOEStatusGetted either finishes, shows a
 * toast, or schedules mCallback.onRequestCheckPPPOEStatus after CHECK_PPPOE_TIMER ms. The counter
 * is the only state shared between the click handler and that polling loop.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Logger.Glog;
import com.tutk.common.NetworkInfo;
import com.tutk.common.utility.UiUtilities;
import com.tutk.kalaySmartHome.KalayBox.DeviceStatusCode;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.R;

public class DeviceSettingNetworkPPPOEDetailFragment extends
		DeviceSettingBaseFragment implements OnClickListener {
	private static final String TAG = "DeviceSettingNetworkPPPOEDetailFragment";

	/**
	 * The count is checked before it is incremented, so replies at counts 0, 1 and 2 each schedule
	 * a re-check and the fourth reply ends polling: three waits of 5000 ms, about 15 seconds.
	 */
	private static final int MAX_CHECK_PPPOE_COUNT = 3;
	/**
	 * Delay in milliseconds between a non-final status reply and the next check request.
	 */
	private static final int CHECK_PPPOE_TIMER = 5000;

	public static final String BUNDLE_KEY_GET_NETWORK_INFO = "get_network_info";
	/**
	 * Reset to 0 on confirm and on every final outcome, so each attempt starts with a full set of
	 * retries.
	 */
	private int mCheckPPPOECount = 0;

	// Device Setting Network PPPOE items
	private TextView mNetworkSettingPPOEAccountTextView; // PPPOE Account
	private TextView mNetworkSettingPPOEPasswordTextView; // PPPOE Password

	private Button mNetworkSettingPPPOEConfirmBtn;

	private Button mNetworkSettingPPPOECancelBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_device_setting_network_pppoe, container,
				false);

		mNetworkSettingPPOEAccountTextView = (TextView) UiUtilities.getView(
				view, R.id.network_setting_pppoe_account_text);
		mNetworkSettingPPOEPasswordTextView = (TextView) UiUtilities.getView(
				view, R.id.network_setting_pppeo_password_text);
		mNetworkSettingPPPOEConfirmBtn = (Button) UiUtilities.getView(view,
				R.id.confirm_button);
		mNetworkSettingPPPOECancelBtn = (Button) UiUtilities.getView(view,
				R.id.cancel_button);

		mNetworkSettingPPPOEConfirmBtn.setOnClickListener(this);
		mNetworkSettingPPPOECancelBtn.setOnClickListener(this);
		NetworkInfo ni = null;
		Bundle b = getArguments();
		ni = b == null ? null : b.getParcelable(BUNDLE_KEY_GET_NETWORK_INFO);

		// Without argument info, both fields keep their layout defaults.
		if (ni != null) {
			mNetworkSettingPPOEAccountTextView.setText(ni.mPPPOEAccount);
			mNetworkSettingPPOEPasswordTextView.setText(ni.mPPPOEPassword);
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
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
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
			// Clears the retry counter so that polling left over from an earlier attempt does not
			// shorten this one.
			mCheckPPPOECount = 0;
			NetworkInfo ni = new NetworkInfo();
			// mode 2 = PPPOE
			ni.mMode = 2;
			// Account and password are sent exactly as typed, with no trimming or empty check.
			ni.mPPPOEAccount = mNetworkSettingPPOEAccountTextView.getText()
					.toString();
			ni.mPPPOEPassword = mNetworkSettingPPOEPasswordTextView.getText()
					.toString();
			mCallback.onRequestSetNetwork(ni);
			break;

		case R.id.cancel_button:
			getActivity().onBackPressed();
			break;
		}
	}

	@Override
	protected void onRefreshUIAfterServiceConnected() {

	}

	@Override
	public void onNetworkInfoSetted(CloudDeviceRequestResult result) {
		Glog.D(TAG, "onNetworkInfoSetted");
		// The set result is passed on unchanged; status polling is driven by onPPPOEStatusGetted,
		// not from here.
		mCallback.onResultSetNetwork(result);
	}

	// connection: 0 = still connecting, 1 = connected, 2 = wrong password;
	// otherwise the status is polled again until MAX_CHECK_PPPOE_COUNT is reached
	@Override
	public void onPPPOEStatusGetted(CloudDeviceRequestResult result, String msg) {
		// Result code 1 means the status request succeeded and msg carries the connection state;
		// any other code is a request error, retried on the same counter.
		String Massage = null;
		if (result.mResultCode == 1) {
			// msg is parsed as a decimal integer in each of the checks below.
			if (Integer.parseInt(msg) == 1) {
				mCheckPPPOECount = 0;
				mCallback.onResultSetNetwork(result);
			} else {
				// State 0 means still connecting; it and any other unknown state end with the
				// connection-fails message once the retry limit is reached.
				if (Integer.parseInt(msg) != 2) {
					// Example: state 0 arriving with the count already at 3 ends polling with the
					// connection-fails toast; at count 2 it falls through, the count becomes 3 and
					// one more check is scheduled.
					if (mCheckPPPOECount >= MAX_CHECK_PPPOE_COUNT) {
						mCallback.onLoadingFinish();
						Toast.makeText(
								mContext,
								getActivity()
										.getText(
												R.string.PPPoE_error_password_connection_fails),
								Toast.LENGTH_SHORT).show();
						mCheckPPPOECount = 0;
						return;
					}
				} else if (Integer.parseInt(msg) == 2) {
					// A wrong password ends polling at once, whatever the count.
					mCallback.onLoadingFinish();
					Toast.makeText(
							mContext,
							getActivity().getText(
									R.string.PPPoE_error_password_incorrect),
							Toast.LENGTH_SHORT).show();
					mCheckPPPOECount = 0;
					return;
				}
				// Reached only for state 0 or an unknown state while still below the limit.
				mCheckPPPOECount++;

				// new Handler() binds to the calling thread's looper, so that thread must have
				// one, and the delayed request runs there.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mCallback.onRequestCheckPPPOEStatus();

					}
				}, CHECK_PPPOE_TIMER);

			}
		} else {
			mCallback.onLoadingFinish();
			// Maps the result code to a message; null means the code has no mapping and is handled
			// by the fallback below.
			Massage = DeviceStatusCode.resultErrorCord(getActivity(),
					result.mResultCode);
			// Request errors share the counter with state polls, so a mix of errors and state-0
			// replies still stops once the limit is reached.
			if (mCheckPPPOECount >= MAX_CHECK_PPPOE_COUNT) {
				mCallback.onLoadingFinish();
				// The fallback toast appends the raw numeric result code to the api_error_code
				// string.
				if (Massage == null)
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.api_error_code)
									+ result.mResultCode, Toast.LENGTH_SHORT)
							.show();
				else
					Toast.makeText(mContext, Massage, Toast.LENGTH_SHORT)
							.show();
				mCheckPPPOECount = 0;
			} else {
				mCheckPPPOECount++;

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mCallback.onRequestCheckPPPOEStatus();

					}
				}, CHECK_PPPOE_TIMER);
			}
		}

	}
}
