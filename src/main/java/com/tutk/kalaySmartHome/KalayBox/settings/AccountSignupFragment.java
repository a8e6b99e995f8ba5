/*
 * Collects an email and a password typed twice, rejects a mismatch locally, and then runs the
 * sign-up in an AccountTask. On success only the email is stored, and the verify screen reads it
 * there to resend the activation mail. The host callback is then told to confirm. Cancel tells the
 * host and pops just this screen.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tutk.kalaySmartHome.DeviceOnCloud.CloudAccountInfo;
import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;

/**
 * Signs up a new cloud account; the server then mails its activation link.
 */
public class AccountSignupFragment extends AccountSetupBaseFragment {

	private EditText mEmail;
	private EditText mPassword;
	private EditText mConfirm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout form = new LinearLayout(getActivity());
		form.setOrientation(LinearLayout.VERTICAL);
		mEmail = addField(form, R.string.account_email, false);
		mPassword = addField(form, R.string.hint_new_password, true);
		mConfirm = addField(form, R.string.hint_confirm_password, true);
		addButton(form, R.string.account_signup, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String email = mEmail.getText().toString();
				final String password = mPassword.getText().toString();
				// A mismatch ends the click with a toast, so nothing is sent and nothing is
				// stored.
				if (!password.equals(mConfirm.getText().toString())) {
					Toast.makeText(mContext, R.string.tips_pwd_not_match, Toast.LENGTH_SHORT).show();
					return;
				}
				new AccountTask() {
					@Override
					protected String call() {
						return VSaaS_JSON_API.UserAPI_Signup(email, password);
					}

					@Override
					protected void onSuccess() {
						CloudAccountInfo.putEmail(mContext, email);
						// The password is not kept here; of these screens, only the login stores
						// one.
						mCallback.onConfirmSignupAccount();
					}
				}.execute();
			}
		});
		addButton(form, R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onCancelSignupAccount();
				// Plain popBackStack() removes only the top entry, unlike the inclusive pop used
				// after verification.
				getFragmentManager().popBackStack();
			}
		});
		return form;
	}
}
