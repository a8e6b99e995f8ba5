/*
 * Prefills the email field from the stored account and, on send, runs the reset request in an
 * AccountTask with the email as it read at the click. Only onSuccess() stores that email, so the
 * next screen works with the address the reset went to. It then tells the host callback to move
 * on.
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
 * Asks the server to mail a password reset, then leads to changing the mailed password.
 */
public class AccountForgotPasswordFragment extends AccountSetupBaseFragment {

	private EditText mEmail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout form = new LinearLayout(getActivity());
		form.setOrientation(LinearLayout.VERTICAL);
		mEmail = addField(form, R.string.account_email, false);
		mEmail.setText(CloudAccountInfo.getEmail(getActivity()));
		addButton(form, R.string.account_send, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// call() uses this copy of the text, so edits after the click do not change the
				// request.
				final String email = mEmail.getText().toString();
				new AccountTask() {
					@Override
					protected String call() {
						return VSaaS_JSON_API.UserAPI_ForgotPassword(email);
					}

					@Override
					protected void onSuccess() {
						CloudAccountInfo.putEmail(mContext, email);
						mCallback.onSendChangePasswordRequest();
					}
				}.execute();
			}
		});
		return form;
	}
}
