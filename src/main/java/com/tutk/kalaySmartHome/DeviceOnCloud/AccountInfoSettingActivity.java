/*
 * Shows the signed-in cloud account and offers four actions: change password, two account web
 * pages, and log out. Change password opens ChangePWSettingActivity for a result; a RESULT_OK
 * reply closes this screen too. The two web rows open WebViewActivity with "url" and "title"
 * extras. Logout uses a Custom_OkCancle_Dialog whose buttons reach ok() and cancel() through a
 * static listener that this activity registers in onResume. ok() wipes the local device and
 * accessory records, waits three seconds, then clears the stored credentials, restarts at
 * LoginActivity in a fresh task and ends the process.
 */
package com.tutk.kalaySmartHome.DeviceOnCloud;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import appteam.Utils;

import com.tutk.common.provider.P2PCloudContent;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.kalaySmartHome.KalayCamera.Custom_OkCancle_Dialog;
import com.tutk.kalaySmartHome.WebViewActivity;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import general.ThreadTPNS;

import java.util.List;

public class AccountInfoSettingActivity extends Activity implements
		Custom_OkCancle_Dialog.OkCancelDialogListener {
	/**
	 * The request code for the change-password screen, matched in onActivityResult.
	 */
	private final int REQUEST_CHANGE_PWD = 0;
	private TextView user_email = null;
	private LinearLayout logout_area = null;
	private IOTCProgressDialog mProgressDialog = null;
	String login = null;
	private LinearLayout layoutChangePwd;
	private LinearLayout layoutCloudRecording;
	private LinearLayout layoutInvoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		TextView tv = (TextView) findViewById(R.id.bar_text);
		tv.setText(getText(R.string.title_activity_account_info_setting));

		ImageButton bar_btn = (ImageButton) findViewById(R.id.bar_btn);
		bar_btn.setImageResource(R.drawable.back_left);
		bar_btn.setBackgroundResource(0);
		// The title-bar back button is hidden. Leaving this screen goes through the hardware back
		// key in onKeyDown.
		bar_btn.setVisibility(View.INVISIBLE);
		bar_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});

		setContentView(R.layout.accountinfo_setting);
		Utils.setupAutoHideSoftKeyboard(this, findViewById(R.id.parent));
		user_email = (TextView) findViewById(R.id.user_email);
		// The email saved by CloudAccountInfo is displayed as-is. After logout it is set to null.
		login = CloudAccountInfo.getEmail(AccountInfoSettingActivity.this);
		user_email.setText(login);
		

		layoutChangePwd = (LinearLayout) findViewById(R.id.layoutChangePwd);
		layoutChangePwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(AccountInfoSettingActivity.this, ChangePWSettingActivity.class);
				startActivityForResult(mainIntent, REQUEST_CHANGE_PWD);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
		});
		
		layoutCloudRecording = (LinearLayout) findViewById(R.id.layoutCloudRecording);
		layoutCloudRecording.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AccountInfoSettingActivity.this, WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", "https://cloud.example/management/plan");
				bundle.putString("title", getString(R.string.mange_cloud_recording));
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		layoutInvoice = (LinearLayout) findViewById(R.id.layoutInvoice);
		layoutInvoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AccountInfoSettingActivity.this, WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", "https://cloud.example/management/invoices");
				bundle.putString("title", getString(R.string.view_all_invoices));
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		logout_area = (LinearLayout) findViewById(R.id.logout_area);

		logout_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showLogoutDlg();
			}
		});
	}

	/**
	 * The dialog gets no per-instance listener. Its OK and Cancel reach ok() and cancel() through
	 * the static listener registered in onResume.
	 */
	private void showLogoutDlg() {
		final Custom_OkCancle_Dialog dlg = new Custom_OkCancle_Dialog(this,
				getText(R.string.log_out_prompt).toString());
		dlg.setCanceledOnTouchOutside(false);
		dlg.getWindow();
		dlg.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering on every resume points the shared static listener back at this instance, so
		// the logout dialog's buttons arrive here.
		Custom_OkCancle_Dialog.SetDialogListener(this);
	}

	@Override
	protected void onStop() {
		hideProgressDialog();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		switch (requestCode) {
		case REQUEST_CHANGE_PWD:
			// Only a successful password change closes this screen. A cancel or failure returns
			// the user to the account info screen.
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventReturn = true;
		switch (keyCode) {
		// Back finishes with the slide-right animation and reports the key as not consumed by
		// returning false.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			eventReturn = false;
			break;
		default:
			eventReturn = super.onKeyDown(keyCode, event);
			break;
		}
		return eventReturn;
	}

	@Override
	public void ok() {
		// The progress dialog stays up while removeAllDevice runs synchronously on the UI thread
		// and through the three-second delay in doLogout.
		showProgressDialog();
		doLogout();
	}

	@Override
	public void cancel() {
	}
	
	private void doLogout(){
		//delete all account devices
		removeAllDevice();
		// The Handler is created on the UI thread, so the delayed Runnable also runs there. It
		// fires 3 * 1000 = 3000 ms after the local records are removed.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideProgressDialog();
				// Both credentials are nulled before LoginActivity starts, so the next screen
				// finds no saved account.
				CloudAccountInfo.putEmail(AccountInfoSettingActivity.this,null);
				CloudAccountInfo.putPassword(AccountInfoSettingActivity.this,null);
				Intent mainIntent = new Intent(AccountInfoSettingActivity.this,LoginActivity.class);
				// FLAG_ACTIVITY_CLEAR_TASK together with NEW_TASK discards the existing back
				// stack, leaving LoginActivity as the only screen in the task.
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mainIntent);
				stopOnGoingNotification();
				AccountInfoSettingActivity.this.setResult(RESULT_OK);
				AccountInfoSettingActivity.this.finish();
				// The process ends right after finish(), so no in-memory state from the logged-out
				// account carries over.
				System.exit(0);
			}
		}, 3 * 1000);
	}
	
	private void showProgressDialog() {
		mProgressDialog = IOTCProgressDialog.show(this, null,
				getString(R.string.txt_processing), false, false);
	}

	private void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Works in two passes over the local database, both read before anything is deleted: first the
	 * smart device UIDs, then every stored accessory. Each device deletion also starts a
	 * ThreadTPNS for that UID.
	 */
	private void removeAllDevice(){
		DatabaseManager dbmge = new DatabaseManager(this);
		List<Accessory> accList = dbmge.getAccessories();
		List<String> devList = dbmge.getSmartDevices();
		if(devList.size()>0){
			for(String dev:devList){
				// The device row is deleted by UID, then a ThreadTPNS is started for that UID.
				dbmge.deleteDeviceByDeviceUID(dev);
				ThreadTPNS t = new ThreadTPNS(this,dev,1,2);
				t.start();
				
				// If haveSmartDevBase reports a base for this UID, the accessory is kept.
				// Otherwise the accessory with AID 0 and its group link are deleted.
				if(dbmge.haveSmartDevBase(dev)){
					
				}else{
					 Accessory acc = dbmge.getAccessoryByUIDAID(dev,0);
					if (acc != null) {
						dbmge.deleteGroupAccessory((int) acc
								.getDatabasePrimaryKey());
					}
					dbmge.deleteAccessoryByUIDAID(dev, 0, false);
				}
			}
		}
		if(accList.size()>0){
			for (Accessory acc:accList) {
				// BOX accessories are also removed from the P2PCloudContent provider and from the
				// MioNas IP camera list through removeBoxDevice.
				if(acc.getType().equals(AccessoryType.BOX)){
					removeBoxDevice(acc.getUID());
				}
				// An accessory with AID 0 is treated as the device itself. Its device row is
				// deleted and a ThreadTPNS is started, as in the first pass.
				if(acc.getAID()==0){
					dbmge.deleteDeviceByDeviceUID(acc.getUID());
					ThreadTPNS t = new ThreadTPNS(this,acc.getUID(),1,2);
					t.start();
				}
				if(dbmge.haveSmartDevBase(acc.getUID())){
					
				}else{
					// The group link is deleted by the accessory's primary key before the
					// accessory row itself.
					dbmge.deleteGroupAccessory((int) acc.getDatabasePrimaryKey());
					dbmge.deleteAccessoryByUIDAID(acc.getUID(),acc.getAID(),false);
				}
			}
		}
		// Called once, after both passes have run.
		dbmge.deleteNoUsedGroup();
	}
	
	private void removeBoxDevice(String boxUid) {
		// Does nothing if no provider row exists for the UID. Otherwise it deletes the row by its
		// mId and the camera list by its mUid.
		P2PCloudContent.Device device = P2PCloudContent.Device.restoreDeviceWithUID(this, boxUid);
        if (device != null) 
		{
        	P2PCloudContent.Device.delete(this, P2PCloudContent.Device.CONTENT_URI, device.mId);
        	DatabaseManager dbmge = new DatabaseManager(this);
			dbmge.deleteMioNasIPCamList(device.mUid);
		}
	}
	
	private void stopOnGoingNotification(){
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification IDs 0 and 1 are cancelled, so no notification from the logged-out session
        // stays on screen.
        notificationManager.cancel(0);
        notificationManager.cancel(1);
	}
}
