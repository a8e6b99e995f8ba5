/*
 * Changes a device's password in two stages. First a form check is done locally by checkPassword,
 * and the change is sent through the callback while a loading dialog shows. When
 * onBoxPasswordChanged reports success, TaskChangePwd runs in the background: it gets a token with
 * the stored cloud account, updates the device record through the VSaaS JSON API, and then closes
 * the screen. In the enforced mode the old password is pre-filled, and a successful cloud update
 * finishes the activity with result 1004 instead of going back. A failed device change shows the
 * mapped error and also finishes the activity with 1004.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import appteam.Utils;

import com.tutk.Logger.Glog;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.utility.UiUtilities;
import com.tutk.kalaySmartHome.DeviceOnCloud.CloudAccountInfo;
import com.tutk.kalaySmartHome.KalayBox.DeviceStatusCode;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast") 
public class DeviceSettingChangePasswordFragment extends DeviceSettingBaseFragment implements View.OnClickListener{
	public static final String BUNDLE_KEY_DEVICE_PASSWORD = "DeviceSettingChangePasswordFragment.DevicePassword";
	public static final String BUNDLE_KEY_DEVICE_UID = "DeviceSettingChangePasswordFragment.UID";
	/**
	 * Argument flag for the enforced mode; it decides the pre-filled old password and how the
	 * screen closes.
	 */
	public static final String BUNDLE_DEVICE_ENFORCE_CHANGE_PASSWOED = "DeviceSettingActivity.Enforce_ChangePwd";
	private EditText mOldPasswordEdit;
    private EditText mNewPasswordEdit;
    private EditText mConfirmPasswordEdit;
    private Button mCheckPasswordBtn;
    private String mOldPassword;
    private String mUID;
    private P2PCloudContent.Device mDevice;
    private Dialog mWaitDialog;
	private boolean mEnforce_ChangePwd;
	private String TAG = "DeviceSettingChangePasswordFragment";
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_device_setting_change_password, container, false);
        Utils.setupAutoHideSoftKeyboard(getActivity(), view);
    	
        // Every value comes from the arguments bundle, including the device row id under the key
        // "DeviceSettingActivity.Device_ID".
        mUID = getArguments().getString(BUNDLE_KEY_DEVICE_UID);
        mOldPassword = getArguments().getString(BUNDLE_KEY_DEVICE_PASSWORD);
        mOldPasswordEdit = (EditText)UiUtilities.getView(view, R.id.old_password_edit);
        mNewPasswordEdit = (EditText)UiUtilities.getView(view, R.id.new_password_edit);
        mConfirmPasswordEdit = (EditText)UiUtilities.getView(view, R.id.confirm_password_edit);
        mCheckPasswordBtn = (Button)UiUtilities.getView(view, R.id.check_change_password_button);
        mCheckPasswordBtn.setOnClickListener(this);
        mDevice = P2PCloudContent.Device.restoreDeviceWithId(getActivity(), getArguments().getLong("DeviceSettingActivity.Device_ID"));
        mEnforce_ChangePwd = getArguments().getBoolean(BUNDLE_DEVICE_ENFORCE_CHANGE_PASSWOED);
        // The old password field is blank unless the enforced flag is set, in which case the known
        // password is filled in.
        mOldPasswordEdit.setText("");
        if(mEnforce_ChangePwd)
			mOldPasswordEdit.setText(mOldPassword);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	Activity a = getActivity();
		a.getActionBar().setDisplayHomeAsUpEnabled(true);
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
    	// Hides the soft keyboard for this fragment's window. getView() must still be non-null
    	// when this runs.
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
    protected void onRefreshUIAfterServiceConnected() {

    }

    @Override
    public boolean onBackPressed(){
        // Always returns true and does nothing else.
        return true;
    }

    @Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_change_password_button:
			// A null message means every check passed. Otherwise the message is shown in a dialog
			// and nothing is sent.
			String massage = checkPassword(mOldPassword, mOldPasswordEdit.getText().toString(), mNewPasswordEdit.getText().toString(),
					mConfirmPasswordEdit.getText().toString());
			if (massage == null) {
				try{
				// checkPassword compares the untrimmed text, but the confirmation is trimmed
				// before it is sent. So "abc " passes validation as written and is sent as "abc".
				mCallback.onEditPasswordResult(mOldPassword, mConfirmPasswordEdit.getText().toString().trim());
				
				// The wait dialog stays up until onBoxPasswordChanged dismisses it. Any exception
				// while building or sending is only logged.
				mWaitDialog = new Dialog(getActivity(), R.style.LoadingDialog);
				if (mWaitDialog != null) {
                    View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_progress, null);
					mWaitDialog.setContentView(dialogView);
					mWaitDialog.show();
				}
				}catch( Exception ex){
					Glog.I("tpns","DeviceSettingChangePasswordFragment dialog error");
				}
			} else
				ShowDialog(massage);
			break;
		}
	}

	/**
	 * Shows the message in a themed dialog with a transparent custom layout. Tapping btn_layout is
	 * the only way this code dismisses it.
	 */
	private void ShowDialog(String massage) {
		AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(mContext, R.style.HoloAlertDialog)) ;
		final AlertDialog dlg = builder.create();
		View view = dlg.getLayoutInflater().inflate(R.layout.dialog_massage_show, null);
		view.setBackgroundResource(android.R.color.transparent);
		dlg.setView(view);
		
		TextView dialog_text = (TextView)view.findViewById(R.id.dialog_text);
		dialog_text.setText(massage);
		
		RelativeLayout btn_layout = (RelativeLayout)view.findViewById(R.id.btn_layout);
		btn_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		dlg.show();
	}

	/**
	 * The checks run in this order and the first failure wins: an empty field, an old password
	 * that does not match, a new password equal to the old one, then a new password that differs
	 * from the confirmation. The old password and the confirmation must match exactly; only the
	 * new-equals-old check ignores case, so "Abc" cannot replace "abc".
	 */
	@SuppressLint("ShowToast") private String checkPassword(String dev_password, String oldPwd, String newPwd, String confirmPwd) {
		if ((oldPwd.length() == 0) || (newPwd.length() == 0) || (confirmPwd.length() == 0))
			return mContext.getString(R.string.password_error_code_please_input_the_password);
		else if (!oldPwd.equals(dev_password))
			return mContext.getString(R.string.password_error_code_old_password_is_incorrect);
		else if (newPwd.equalsIgnoreCase(oldPwd))
			return mContext.getString(R.string.password_error_code_cannot_be_same_as_old_password);
		else if (!newPwd.equals(confirmPwd))
			return mContext.getString(R.string.password_error_code_not_match_the_confirm_password);
		else
			return null;
	}
	@Override
	public void onBoxPasswordChanged(CloudDeviceRequestResult result) {
		Glog.D(TAG, "@onBoxPasswordChanged");
		// The loading dialog from onClick is closed whether the change succeeded or failed.
		if(mWaitDialog != null){
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}

		// Code 1 means the device accepted the password. The cloud record is then updated with the
		// UID, the BOX type id as a string and the trimmed confirmation. The callback is told of
		// the change at once, without waiting for the task.
		if(result.mResultCode == 1){

			new TaskChangePwd().execute(new String[]{mUID, String.valueOf(AccessoryType.BOX.getTypeID()), mConfirmPasswordEdit.getText().toString().trim()});	
			mCallback.onReceiveEditPasswordResult(mOldPassword, mConfirmPasswordEdit.getText().toString().trim());
			
			Toast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.password_password_has_been_changed),
					Toast.LENGTH_SHORT).show();			
		} else {
			// Any other code is mapped to a message, and the activity finishes with result 1004 in
			// both modes.
			String Massage = DeviceStatusCode.resultErrorCord(getActivity(),result.mResultCode);
			
			Toast.makeText(
					mContext,
					Massage, Toast.LENGTH_SHORT).show();
			getActivity().setResult(1004);
			getActivity().finish();
		}
	}
    /**
     * Takes three parameters in order: UID, device type id and new password. It returns the raw
     * response body, null, or the no-network marker string.
     */
    private class TaskChangePwd extends AsyncTask<String, Integer, String>
	{
		private String mUID = "";
		private String mDevType = "";
	    private String mNewPassword = "";	
		@Override
		protected String doInBackground(String... params) 
		{
			// A token is requested with the saved cloud email and password. A null token returns
			// null. The no-network marker is passed through, so onPostExecute can tell the two
			// cases apart.
			String email = CloudAccountInfo.getEmail(getActivity());
			String pwd = CloudAccountInfo.getPassword(getActivity());
			String tmpToken = VSaaS_JSON_API.JWT_Auth(email, pwd);
			if(tmpToken == null){
				return null;
			}
			else if(tmpToken.equals("VSaaS_API_ERR_NO_NETWORK")){
				return tmpToken;
			}
			mUID = params[0];
			mDevType = params[1];
			mNewPassword = params[2];
			
			// The fourth argument is passed as null, and only the new password is supplied after
			// it.
			String responseBody = VSaaS_JSON_API.DeviceAPI_Update(tmpToken, mUID, mDevType, null, mNewPassword);			
			return responseBody;

		}

		@Override
		protected void onPostExecute(String result) 
		{

			// The task can finish after the screen has gone, so it stops if there is no live
			// activity.
			if(getActivity() == null || getActivity().isFinishing())
				return;
			
			if(result == null){
				// A duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(mContext, getString(R.string.txt_api_tips_err), 0).show();
			}
			else if(result.equals("VSaaS_API_ERR_NO_NETWORK")){
				Toast.makeText(mContext, getString(R.string.txt_no_network), 0).show();
			}
			else{
				try {
					JSONObject jsonObj = new JSONObject(result);
					// Success is a "code" field equal to the string "1". The enforced mode then
					// finishes with 1004, and the normal mode goes back. A missing field or
					// invalid JSON falls into the generic error toast.
					if(jsonObj.getString("code").equals("1")){
						
						if(mEnforce_ChangePwd){
							getActivity().setResult(1004);
							getActivity().finish();
						}else{
							getActivity().onBackPressed();
						}
					}
					else{
						Toast.makeText(mContext, getString(R.string.txt_api_tips_err), 0).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, getString(R.string.txt_api_tips_err), 0).show();
				}
			}
		}
		

	}	
}
