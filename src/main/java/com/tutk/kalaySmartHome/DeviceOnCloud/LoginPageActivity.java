/*
 * Runs the cloud login screen: it fills in saved credentials, signs in through VSaaS_JSON_API, and
 * then matches the local device database against the account's cloud device list before opening
 * the main device screen. A login click validates the fields, shows pbar and starts LoginTask. On
 * code "1", LoginTask stores the credentials and starts deviceGetList, which gets a token, fetches
 * the list, adds or updates matching local records, deletes the leftovers and then calls
 * toMainActivity. processDismiss closes pbar before each error dialog, before navigating, and in
 * onStop. A push event uid from the launching intent is passed on to the main screen.
 */
package com.tutk.kalaySmartHome.DeviceOnCloud;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import appteam.Utils;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.Logger.Glog;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.IOTC_GCM_IntentService;
import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.ClassCode;

import general.ThreadTPNS;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPageActivity extends SherlockActivity implements
		Custom_Ok_Dialog.DialogListener {
	private static final String TAG = "LoginPageActivity";
	/**
	 * Progress dialog shown when a login request starts. It stays up through both tasks on
	 * success, and processDismiss sets it back to null.
	 */
	private ProgressDialog pbar;
	private EditText edit_email = null;

	private EditText edit_password = null;
	/**
	 * Values captured at the moment of the login click; they are written to CloudAccountInfo only
	 * after the server answers code "1".
	 */
	private String email = null;
	private String password = null;
	private Context context;
	/**
	 * An empty string means no push event; toMainActivity adds the extra only when this is
	 * non-empty.
	 */
	private String mPushEventUID = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// use for hide title bar
		final ActionBar actionBar = getActionBar();
		actionBar.hide();
		setContentView(R.layout.login_page);
		Utils.setupAutoHideSoftKeyboard(this, findViewById(R.id.parent));

		context = this;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageButton bar_left_btn = (ImageButton) ((RelativeLayout) findViewById(R.id.title_bar_layout))
				.findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setBackgroundResource(R.drawable.back_left);
		bar_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		edit_email = (EditText) findViewById(R.id.edit_email);
		edit_password = (EditText) findViewById(R.id.edit_password);
		Button login_btn = (Button) findViewById(R.id.login_btn);
		Button forgot_btn = (Button) findViewById(R.id.forgot_btn);
		Button create_btn = (Button) findViewById(R.id.create_btn);

		// The saved values serve twice: they fill the fields and, further down, decide whether to
		// log in automatically.
		String saveEmail = CloudAccountInfo.getEmail(this);
		String savePwd = CloudAccountInfo.getPassword(this);

		edit_email.setText(saveEmail);
		edit_password.setText(savePwd);
		login_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				email = edit_email.getText().toString();
				password = edit_password.getText().toString();

				// Both fields must be non-empty; otherwise only a dialog is shown and no network
				// call is made.
				if (edit_email.getText().toString().isEmpty()
						|| edit_password.getText().toString().isEmpty()) {// account
																			// password
																			// can
																			// not
																			// empty
					Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
							LoginPageActivity.this,
							getString(R.string.txt_account_password_can_not_empty),
							getResources().getString(R.string.ok));
					dlg.show();
				} else {
					// The progress dialog is shown before the task starts so the user sees
					// feedback while UserAPI_login runs off the UI thread.
					pbar = ProgressDialog.show(LoginPageActivity.this, null,
							getString(R.string.logging_in));
					new LoginTask().execute(edit_email.getText().toString(),
							edit_password.getText().toString());
				}
			}
		});
		// Registers this activity for dialog callbacks; click below ignores every request code.
		Custom_Ok_Dialog.registDialogListener(this);

		forgot_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent mainIntent = new Intent(LoginPageActivity.this,
						ResetPageActivity.class);
				LoginPageActivity.this.startActivity(mainIntent);
			}
		});

		create_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				Intent mainIntent = new Intent(LoginPageActivity.this,
						CreateAccountActivity.class);
				LoginPageActivity.this.startActivity(mainIntent);
				// Finishing removes the login screen from the back stack while account creation is
				// open.
				finish();
			}
		});

		IOTC_GCM_IntentService.mSupportBaidu = false;
		ThreadTPNS.mSupportBaidu = false;

		// record push event uid for later processing.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("push_event_uid")) {
			mPushEventUID = bundle.getString("push_event_uid");
		}
		
		// login automatically
		if (!saveEmail.isEmpty() && !savePwd.isEmpty()) {
			login_btn.performClick();
		}
	}

	@Override
	protected void onStop() {
		// Only the dialog is closed here; the running tasks keep going and may still deliver
		// results.
		processDismiss();
		super.onStop();
	}

	@Override
	public void click(int request) {
	}

	/**
	 * Safe to call repeatedly: the null check and the reset to null make a second call do nothing.
	 */
	private void processDismiss() {
		if ((pbar != null) && pbar.isShowing()) {
			pbar.dismiss();
			pbar = null;
		}
	}

	/**
	 * First step of the login chain: the background call returns the raw response string, and
	 * onPostExecute interprets it on the UI thread.
	 */
	class LoginTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String str = VSaaS_JSON_API.UserAPI_login(String.valueOf(params[0]), String.valueOf(params[1]));
			return str;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// nothing to do so far.
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonResponse;
				Glog.D("Log----", "" + result);
				// Once the activity is finishing, the response is ignored and no dialog or
				// follow-up task is started.
				if (!LoginPageActivity.this.isFinishing()) {
					// A null result and the "VSaaS_API_ERR_NO_NETWORK" sentinel both lead to the
					// Wi-Fi failure dialog.
					if (result != null && !result.equals("VSaaS_API_ERR_NO_NETWORK")) {
						// VSaaS API may return a string starting with a
						// UTF-8 BOM (FEFF); drop it so JSON parsing does not fail
						if (result.startsWith("\uFEFF")) {
							result = result.substring(1);
						}
						jsonResponse = new JSONObject(result);
						Glog.D("JSON Response", result);
						// Success keeps pbar showing and hands the same credentials to
						// deviceGetList for the second stage.
						if (jsonResponse.getString("code").equals("1")) {
							CloudAccountInfo.putEmail(LoginPageActivity.this,email);
							CloudAccountInfo.putPassword(LoginPageActivity.this, password);
							new deviceGetList().execute(
									edit_email.getText().toString(),
									edit_password.getText().toString());
						} else {
							// Failure codes: "-2" shows the wrong-password dialog, "-5" opens
							// NotVerificationActivity with the email and closes this screen, and
							// any other code shows the server's "message".
							if (jsonResponse.getString("code")
									.equals("-2")) {// passwd and account are
													// not match
								processDismiss();
								Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
										LoginPageActivity.this,
										getString(R.string.txt_account_password_wrong),
										getResources()
												.getString(R.string.ok));
								dlg.show();
							} else if (jsonResponse.getString("code")
									.equals("-5")) {// not verification
								processDismiss();
								Intent mainIntent = new Intent(
										LoginPageActivity.this,
										NotVerificationActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("email", email);
								mainIntent.putExtras(bundle);
								LoginPageActivity.this
										.startActivity(mainIntent);
								finish();
							} else {
								processDismiss();
								Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
										LoginPageActivity.this,
										jsonResponse.getString("message"),
										getResources()
												.getString(R.string.ok));
								dlg.show();
							}
							// Runs after every non-"1" code, including "-5", so a failed attempt
							// always leaves the password field empty.
							edit_password.setText("");
						}

					} else {
						processDismiss();
						Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
								context,
								getResources()
										.getString(
												R.string.tips_wifi_connect_failed),
								getResources().getString(R.string.ok));
						dlg.show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				processDismiss();
				Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
						context,
						getResources().getString(R.string.txt_api_tips_err),
						getResources().getString(R.string.ok));
				dlg.show();
			}
		}
	}

	/**
	 * Second login stage: exchanges the credentials for a token, fetches the account's device
	 * list, and then matches the local database against it.
	 */
	class deviceGetList extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {

			// authenticate
			String loginRet = VSaaS_JSON_API.JWT_Auth(params[0], params[1]);
			// A null result or the no-network sentinel from authentication is returned unchanged,
			// so onPostExecute handles both like failures of the list call.
			if (loginRet == null) {
				return null;
			} else if (loginRet.equals("VSaaS_API_ERR_NO_NETWORK")) {
				return loginRet;
			}
			// get device list
			String result = VSaaS_JSON_API.DevicecAPI_GetList(loginRet);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// nothing to do so far.
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonResponse;
			try {
				if (!LoginPageActivity.this.isFinishing()) {
					if (result != null) {
						if (result.equals("VSaaS_API_ERR_NO_NETWORK")) {
							processDismiss();
							Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
									context,
									getResources()
											.getString(R.string.txt_no_network),
									getResources().getString(R.string.ok));
							dlg.show();
						} else {

							jsonResponse = new JSONObject(result);
							Glog.D("JSON Response GetList", result);

							if (jsonResponse != null
									&& jsonResponse.getString("code").equals(
											"1")) {
								// Matching works by elimination. Both local lists are loaded, and
								// each cloud entry that is found in them is removed from them.
								// Whatever remains afterwards is gone from the cloud and gets
								// deleted. Example: local accessories {A, B} and cloud list {A, C}
								// give: A is updated, C is added, and B is left over and removed.
								JSONArray jarray = jsonResponse.getJSONArray("result");

								DatabaseManager mDatabasemanager = new DatabaseManager(LoginPageActivity.this);
								List<Accessory> mDBAccessoryList = mDatabasemanager.getAccessories();
								List<String> mDBSmartHomeDevice = mDatabasemanager.getSmartDevices();
								if (jarray != null && jarray.length() != 0) {
                                    // Overwritten for each array entry, so it always holds the
                                    // class of the entry being processed.
                                    ClassCode usDevClassCode = ClassCode.UNKNOWN;
									for (int i = 0; i < jarray.length(); i++) {
										boolean foundDBData = false;
										JSONObject jsonCameraObject = jarray
												.getJSONObject(i);

										// Missing text keys come back as "" through getJSONValue,
										// but channel, type and dev_class use getInt. If one of
										// those is missing, the exception stops the whole loop and
										// lands in the catch below, so no navigation happens.
										String account = getJSONValue(jsonCameraObject,
                                                "account");
										String password = getJSONValue(jsonCameraObject,
                                                "password");
										String nickname = getJSONValue(jsonCameraObject,
                                                "nickname");

										String uid = getJSONValue(jsonCameraObject,
                                                "uid");

                                        int channel = jsonCameraObject.getInt("channel");
										int type = jsonCameraObject.getInt("type");
                                        usDevClassCode = ClassCode.map(jsonCameraObject.getInt("dev_class"));

										// Breaking right after remove means the for-each iterator
										// is never advanced after the list changes, which avoids a
										// ConcurrentModificationException.
										for (Accessory accessory : mDBAccessoryList) {
											if (accessory.getUID().equals(uid)) {
												mDBAccessoryList.remove(accessory);
												foundDBData = true;
												break;
											}
										}

										for(String smartHomeDeviceUID: mDBSmartHomeDevice){
											if(smartHomeDeviceUID.equals(uid)){
												mDBSmartHomeDevice.remove(smartHomeDeviceUID);
												foundDBData = true;
												break;
											}
										}

										// A device that already exists in either local list only
										// gets its nickname and password refreshed.
										if (foundDBData) { // have device
											mDatabasemanager.updateSmartHomeDeviceInfoByUID(uid, nickname, password);
										} else {
											Glog.D(TAG, String.format("recv device: %s[%s]", nickname, uid));
											// new camera
											// add to smarthomedb
											if(usDevClassCode == ClassCode.IP_Camera){
												if(!mDatabasemanager.haveAccessory(uid,0, AccessoryType.IPCAM)){
													mDatabasemanager.addAccessory(uid,0, AccessoryType.IPCAM,null);
												}
											}else {
												if(!mDatabasemanager.haveAccessory(uid,0, AccessoryType.map(type))){
													mDatabasemanager.addAccessory(uid,0, AccessoryType.map(type),null);
												}
											}

											// A BOX device also gets a record in the
											// P2PCloudContent provider, holding its name, account
											// and admin password.
											if(usDevClassCode == ClassCode.BOX){
												LoginPageActivity.this.addBoxDevice(uid, nickname, account, password);
											}

                                            // new an device
                                            try {
                                                // The base record and its ThreadTPNS(uid, 2, 2) are
                                                // created only when no base record exists yet. A
                                                // SQLException is caught here so that one failed
                                                // insert does not abort the rest of the list.
                                                if(!mDatabasemanager.haveSmartDevBase(uid)){
                                                    Glog.D(TAG, String.format("add new device uid: %s, name: %s", uid, nickname));
                                                    mDatabasemanager.addSmartDevBase(uid, usDevClassCode, "", nickname, password, channel, "");
                                                    ThreadTPNS mThreadTPNS = new ThreadTPNS(LoginPageActivity.this,
                                                            uid, 2, 2);
                                                    mThreadTPNS.start();
                                                }
                                            }catch (SQLException e){
                                                e.printStackTrace();
                                            }
										}
									}
								}

								// Leftover smart device UIDs are no longer in the cloud. Each one
								// is deleted and its ThreadTPNS(uid, 1, 2) is started. If no base
								// record remains afterwards, the aid 0 accessory's group and the
								// accessory itself are removed too.
								if (mDBSmartHomeDevice.size() > 0) {
									for (String smartHomeDeviceUID : mDBSmartHomeDevice) {
										//for smart home device
										mDatabasemanager.deleteDeviceByDeviceUID(smartHomeDeviceUID);

										ThreadTPNS mThreadTPNS = new ThreadTPNS(LoginPageActivity.this, smartHomeDeviceUID,
												1, 2);
										mThreadTPNS.start();

                                        //deal with account
                                        if(!mDatabasemanager.haveSmartDevBase(smartHomeDeviceUID)){
                                            Accessory master = null;
                                            if((master = mDatabasemanager.getAccessoryByUIDAID(smartHomeDeviceUID, 0)) != null){
                                                //delete group for camera list
                                                mDatabasemanager.deleteGroupAccessory((int)master.getDatabasePrimaryKey());
                                            }
                                            mDatabasemanager.deleteAccessoryByUIDAID(smartHomeDeviceUID, 0, false);
                                        }
									}
								}

								// Leftover accessories get the same treatment. A BOX also loses
								// its provider record and its NAS camera list, and only aid 0
								// entries trigger the device delete and ThreadTPNS. The group and
								// accessory rows go only when no base record remains for the uid.
								if (mDBAccessoryList.size() > 0) {
									for (Accessory accessory : mDBAccessoryList) {
										if(accessory.getType().equals(AccessoryType.BOX)){
											LoginPageActivity.this.removeBoxDevice(accessory.getUID());
											mDatabasemanager.deleteMioNasIPCamList(accessory.getUID());
										}

										// for IP camera
										if (accessory.getAID() == 0) {
											// delete from smart home database
											mDatabasemanager.deleteDeviceByDeviceUID(accessory.getUID());

											ThreadTPNS mThreadTPNS = new ThreadTPNS(LoginPageActivity.this, accessory.getUID(),
													1, 2);
											mThreadTPNS.start();
										}

                                        if(!mDatabasemanager.haveSmartDevBase(accessory.getUID())){
                                            mDatabasemanager.deleteGroupAccessory((int)accessory.getDatabasePrimaryKey());
                                            mDatabasemanager.deleteAccessoryByUIDAID(accessory.getUID(), accessory.getAID(), false);
                                        }
									}
								}
								// delete no use groups
								mDatabasemanager.deleteNoUsedGroup();

								processDismiss();
								toMainActivity();

							} else if (jsonResponse != null) {
								processDismiss();
								Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
										LoginPageActivity.this,
										jsonResponse.getString("message"),
										getResources().getString(R.string.ok));
								dlg.show();

							} else {
								processDismiss();
								Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
										LoginPageActivity.this,
										getString(R.string.txt_no_connection),
										getResources().getString(R.string.ok));
								dlg.show();

							}
						}
					} else {
						// Reached when authentication or the list call returned null; a generic
						// API error dialog is shown.
						processDismiss();
						Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
								context,
								getResources().getString(
										R.string.txt_api_tips_err),
								getResources().getString(R.string.ok));
						dlg.show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();

				processDismiss();
				Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
						context,
						getResources().getString(R.string.txt_api_tips_err),
						getResources().getString(R.string.ok));
				dlg.show();
			}
		}
	}

	/**
	 * Finds the provider record for the uid, or creates and saves a new one so that a row exists,
	 * then writes the three account columns into it.
	 */
	private void addBoxDevice(String uid, String nickname, String account, String password){
		P2PCloudContent.Device device = P2PCloudContent.Device.restoreDeviceWithUID(context, uid);
		if(device == null){
			device = new P2PCloudContent.Device(uid);
			device.save(context);
		}

		ContentValues values = new ContentValues();
		values.put("device_name", nickname);
		values.put("account_id", account);
		values.put("admin_password", password);
		device.update(context, values);
	}

	/**
	 * Does nothing if the provider has no record for the uid.
	 */
	private void removeBoxDevice(String uid){
		P2PCloudContent.Device device = P2PCloudContent.Device.restoreDeviceWithUID(context, uid);
		if(device != null){
			P2PCloudContent.Device.delete(context, P2PCloudContent.Device.CONTENT_URI, device.mId);
		}
	}

	/**
	 * Returns "" when the key is absent or getString throws, so callers never receive null.
	 */
	private String getJSONValue(JSONObject json, String key) {
		if (json.has(key)) {
			try {
				return json.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	/**
	 * NEW_TASK together with CLEAR_TASK empties the task, so Back from the main screen cannot
	 * return to this login screen.
	 */
	private void toMainActivity() {
		Intent mainIntent = new Intent(LoginPageActivity.this,
				ActivityDevicesMain_Gi.class);
		// add push event uid to this intent
		if (!mPushEventUID.isEmpty()) {
			Bundle bundle = new Bundle();
			bundle.putString("push_event_uid", mPushEventUID);
			mainIntent.putExtras(bundle);
		}
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		LoginPageActivity.this.startActivity(mainIntent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
