/*
 * Shows a fixed text and two buttons. Resend runs an AccountTask whose call() reads the stored
 * email, the one sign-up saved, and only shows a toast on success. OK tells the host callback and
 * empties the back stack.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.kalaySmartHome.DeviceOnCloud.CloudAccountInfo;
import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;

/**
 * After sign-up: the account is active once the mailed link is followed. The mail can be sent
 * again; OK goes back to the login.
 */
public class AccountVerifySignupFragment extends AccountSetupBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout form = new LinearLayout(getActivity());
		form.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(getActivity());
		text.setText(R.string.account_created_text);
		form.addView(text);
		addButton(form, R.string.resend_activation, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AccountTask() {
					@Override
					protected String call() {
						// The email is read inside call() from the stored account, since this
						// screen has no input field.
						return VSaaS_JSON_API.UserAPI_SendActiveEmail(CloudAccountInfo.getEmail(mContext));
					}

					@Override
					protected void onSuccess() {
						Toast.makeText(mContext, R.string.send_another, Toast.LENGTH_SHORT).show();
					}
				}.execute();
			}
		});
		addButton(form, R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onVerifySignupAccount();
				// Null with POP_BACK_STACK_INCLUSIVE pops every entry, so the sign-up screens
				// below this one go as well.
				getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});
		return form;
	}
}
