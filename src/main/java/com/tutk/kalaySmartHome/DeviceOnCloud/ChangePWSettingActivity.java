/*
 * Changes the cloud account password in two stages: local checks, then two server calls. The
 * update button first checks the network, then compares the typed old password with the one
 * CloudAccountInfo stores. Next it checks the new password's length and characters, and that the
 * confirmation matches. Only then does it show a mask, set mWaitServer and start ChangePWTask. The
 * task gets a JWT with the stored email and old password, and sends it with both passwords to the
 * change-password API. On code "1" the new password is stored locally and a success dialog sets
 * RESULT_OK and finishes. AccountInfoSettingActivity closes itself on that result.
 */
package com.tutk.kalaySmartHome.DeviceOnCloud;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import appteam.Utils;

import com.tutk.Logger.Glog;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePWSettingActivity extends Activity implements Custom_Ok_Dialog.DialogListener{
	private static final String TAG = "ChangePWSettingActivity";
	private EditText RUI_email = null;
	private EditText RUI_pwd = null;
	private EditText RUI_cpwd = null;
	private LinearLayout update_area = null;
	private String login = null;
	/**
	 * The request id given to the success dialog. click() finishes the activity only for this
	 * value.
	 */
	private final int CHANGE_SUCCESS = 0;
	private SharedPreferences settings = null;
	private RelativeLayout layoutMask;
	private Switch swPush;
	private boolean orgSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		TextView tv = (TextView) findViewById(R.id.bar_text);
		tv.setText(R.string.change_password);

		ImageButton bar_btn = (ImageButton) findViewById(R.id.bar_btn);
		bar_btn.setImageResource(R.drawable.back_left);
		bar_btn.setBackgroundResource(0);
		bar_btn.setVisibility(View.INVISIBLE);
		bar_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		setContentView(R.layout.changepw_setting);
		Utils.setupAutoHideSoftKeyboard(this, findViewById(R.id.parent));

		layoutMask = (RelativeLayout) findViewById(R.id.layoutMask);

		RUI_pwd = (EditText) findViewById(R.id.old_pw);
		// RUI_email is bound to the new-password field, and clickUpdate reads it as the new
		// password.
		RUI_email = (EditText) findViewById(R.id.new_pw);
		RUI_cpwd = (EditText) findViewById(R.id.confirm_new_pw);

		login = CloudAccountInfo.getEmail(ChangePWSettingActivity.this);

		update_area = (LinearLayout) findViewById(R.id.layoutUpdate);
		update_area.setOnClickListener(clickUpdate);

	}

	private void hideKeyboard() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private View.OnClickListener clickUpdate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The old password is checked against the locally stored copy before any server call.
			// A mismatch shows tips_acc_pwd_wrong.
			String tmp_pwd = CloudAccountInfo.getPassword(ChangePWSettingActivity.this);
			String old_pwd = RUI_pwd.getText().toString();
			String new_pwd = RUI_email.getText().toString();
			String confirm_pwd = RUI_cpwd.getText().toString();
			hideKeyboard();
			if (!Utils.isNetworkAvailable(ChangePWSettingActivity.this)) {
				showDialog(getString(R.string.txt_no_network));
			} else {
				/* check old pwd */
				if (old_pwd.equals(tmp_pwd)) {
					/* new pwd: 8-20 chars, letters and digits only, at least one of each */
					int alphaCount = 0;
					// Example: "Abc12345" counts 3 letters and 5 digits.
					int digitCount = 0;
					for (int i = 0; i < new_pwd.length(); ++i) {
						String currChar = String.valueOf(new_pwd.charAt(i));
						if (currChar.matches("[a-zA-Z]")) 
							alphaCount++;
						else if(currChar.matches("[0-9]"))
							digitCount++;
						else{
							// Any character other than a letter or digit resets both counts to 0
							// and stops the loop. That forces the rule dialog below: "abc_1234"
							// fails at '_'.
							alphaCount = 0;
							digitCount = 0;
							break;
						}
							
					}
					// Length must be 8 to 20, and both counts must be non-zero. "abcdefgh" is 8
					// long but has no digit, so it fails.
					if ((new_pwd.length() < 8) || (new_pwd.length() > 20)
							|| ((alphaCount==0) || (digitCount==0))) {
						showDialog(getString(R.string.txt_create_pwd_by_rules));
					} else {
						if (!new_pwd.equals(confirm_pwd)) {
							showDialog(getString(R.string.tips_pwd_not_match));
						} else {
							//change password on the server
							mWaitServer = true;
							// The mask stays visible until onPostExecute calls hideMask. While
							// mWaitServer is true, the back key falls through to default handling.
							layoutMask.setVisibility(View.VISIBLE);
							new ChangePWTask().execute(old_pwd, new_pwd);
						}
					}
				} else {
					showDialog(getString(R.string.tips_acc_pwd_wrong));
				}
			}
		}
	};

	private boolean mWaitServer = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventReturn = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(!mWaitServer) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				eventReturn = false;
				break;
			}
			// while waiting for the server, fall through to the default handling
		default:
			eventReturn = super.onKeyDown(keyCode, event);
			break;
		}
		return eventReturn;
	}

	@Override
	public void click(int request) {
		// Only the CHANGE_SUCCESS request closes the screen. Error dialogs close without leaving
		// it.
		if (request == CHANGE_SUCCESS) {
			finish();
		}
	}

	private class ChangePWTask extends AsyncTask<String, Integer, String> {
		String mOldPwd = null;
		String mNewPwd = null;
		@Override
		protected String doInBackground(String... params) {
			String ret = null;
			mOldPwd = params[0];
			mNewPwd = params[1];
			// Authenticates with the stored email and the old password. The returned string is
			// used as the token for the change call.
			ret = VSaaS_JSON_API.JWT_Auth(CloudAccountInfo.getEmail(ChangePWSettingActivity.this), mOldPwd);
			//Check Network
			if(ret == null) return null;
			// A null or no-network result is returned unchanged, so onPostExecute handles an auth
			// failure the same way as a failed change request.
			if(ret.equals("VSaaS_API_ERR_NO_NETWORK")) return ret;
			return VSaaS_JSON_API.UserAPI_ChangePassword(ret, mOldPwd, mNewPwd);
		}
		
		protected void onProgressUpdate(Integer... progress) {
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The flag is cleared before the isFinishing check, so back-key handling returns to
			// normal even when no dialog is shown.
			mWaitServer = false;
			if(!ChangePWSettingActivity.this.isFinishing()) {
				hideMask();
				if(result == null) {
					showDialog(getString(R.string.txt_api_tips_err));
				} else if(result.equals("VSaaS_API_ERR_NO_NETWORK") ) {
					showDialog(getString(R.string.txt_no_network));
				} else {
					try {
						JSONObject jsonObj = new JSONObject(result);
						Glog.D(TAG, "JSON Response = " + result);
						if(jsonObj.getString("code").equals("1")){
							// The new password is saved locally only on code "1". Later
							// old-password checks on this screen compare against it.
							CloudAccountInfo.putPassword(ChangePWSettingActivity.this,mNewPwd);
							showSuccessDlg();	
						}else{
							showDialog(getString(R.string.txt_api_tips_err));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showDialog(getString(R.string.txt_api_tips_err));
					}
				}
			}
		}
	}
	
	/**
	 * Posting through runOnUiThread lets this be called from any thread. From onPostExecute,
	 * already on the UI thread, it runs immediately.
	 */
	private void showDialog(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(ChangePWSettingActivity.this, msg, getString(R.string.ok));
				dlg.setCanceledOnTouchOutside(false);
				dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				dlg.show();
			}
		});
	}
	
	private void hideMask()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layoutMask.setVisibility(View.GONE);
			}
		});
	}
		
	private void showSuccessDlg() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// All three fields are cleared before the success dialog appears.
				RUI_pwd.setText("");
				RUI_email.setText("");
				RUI_cpwd.setText("");
				final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(ChangePWSettingActivity.this, getString(R.string.change_updated), getString(R.string.ok),CHANGE_SUCCESS);
				dlg.setCancelable(false);
				dlg.setCanceledOnTouchOutside(false);
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				// The listener registered here sets RESULT_OK before finishing. That result makes
				// AccountInfoSettingActivity's onActivityResult close that screen as well.
				Custom_Ok_Dialog.registDialogListener(new Custom_Ok_Dialog.DialogListener() {
					@Override
					public void click(int request) {
						setResult(RESULT_OK);
						finish();
					}
				});
				dlg.show();
			}
		});
		
	}
	
	
}
