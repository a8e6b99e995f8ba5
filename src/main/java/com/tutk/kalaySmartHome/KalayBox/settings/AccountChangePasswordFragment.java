/*
 * Builds a three-field form in code and checks the new password against its confirmation before
 * anything is sent. The request then runs in an AccountTask. Its call() first gets a token from
 * the stored email and the typed current password, and asks the server for the change only when a
 * token comes back. onSuccess() shows a toast, tells the host callback and clears the back stack.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.app.FragmentManager;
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
 * Changes the account's password, the current one being the password the reset mail gave; then
 * goes back to the login.
 */
public class AccountChangePasswordFragment extends AccountSetupBaseFragment {

	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mConfirm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout form = new LinearLayout(getActivity());
		form.setOrientation(LinearLayout.VERTICAL);
		mOldPassword = addField(form, R.string.hint_old_password, true);
		mNewPassword = addField(form, R.string.hint_new_password, true);
		mConfirm = addField(form, R.string.hint_confirm_password, true);
		addButton(form, R.string.change_password, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String email = CloudAccountInfo.getEmail(mContext);
				final String oldPassword = mOldPassword.getText().toString();
				final String newPassword = mNewPassword.getText().toString();
				// A mismatch ends the click here with a toast, so no token is requested and
				// nothing is sent.
				if (!newPassword.equals(mConfirm.getText().toString())) {
					Toast.makeText(mContext, R.string.tips_pwd_not_match, Toast.LENGTH_SHORT).show();
					return;
				}
				new AccountTask() {
					@Override
					protected String call() {
						// A null token means the current password was refused. call() then returns
						// a JSON-style string with code "-2" and the wrong-password message in
						// place of the server's change reply.
						String token = VSaaS_JSON_API.JWT_Auth(email, oldPassword);
						return token == null ? "{\"code\":\"-2\",\"message\":\"" + getString(R.string.tips_acc_pwd_wrong) + "\"}"
								: VSaaS_JSON_API.UserAPI_ChangePassword(token, oldPassword, newPassword);
					}

					@Override
					protected void onSuccess() {
						Toast.makeText(mContext, R.string.change_updated, Toast.LENGTH_SHORT).show();
						mCallback.onVerifyChangePassword();
						// Popping with null and POP_BACK_STACK_INCLUSIVE removes every back stack
						// entry, not just this screen.
						getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
				}.execute();
			}
		});
		return form;
	}
}
