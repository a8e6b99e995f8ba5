/*
 * Shows email and password fields and three buttons. Only the login button talks to the server;
 * the other two just hand control to the host callback. The login runs in an AccountTask with the
 * values read at the click. Email and password are stored only in onSuccess(), so a refused login
 * leaves the stored account as it was.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tutk.kalaySmartHome.DeviceOnCloud.CloudAccountInfo;
import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;

/**
 * Logs in to the cloud account, keeping the email and password for the box screens; also leads to
 * sign-up and to a forgotten password.
 */
public class AccountLoginFragment extends AccountSetupBaseFragment {

	private EditText mEmail;
	private EditText mPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout form = new LinearLayout(getActivity());
		form.setOrientation(LinearLayout.VERTICAL);
		mEmail = addField(form, R.string.account_email, false);
		// The field starts with the stored email, which the sign-up and reset screens also save on
		// success.
		mEmail.setText(CloudAccountInfo.getEmail(getActivity()));
		mPassword = addField(form, R.string.box_password, true);
		addButton(form, R.string.account_login, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String email = mEmail.getText().toString();
				final String password = mPassword.getText().toString();
				new AccountTask() {
					@Override
					protected String call() {
						return VSaaS_JSON_API.UserAPI_login(email, password);
					}

					@Override
					protected void onSuccess() {
						CloudAccountInfo.putEmail(mContext, email);
						// The password is kept exactly as typed, together with the email, before
						// the host is told of the login.
						CloudAccountInfo.putPassword(mContext, password);
						mCallback.onLogin();
					}
				}.execute();
			}
		});
		addButton(form, R.string.account_signup, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onSignupAccount();
			}
		});
		addButton(form, R.string.account_forgot_password, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onForgotPassword();
			}
		});
		return form;
	}
}
