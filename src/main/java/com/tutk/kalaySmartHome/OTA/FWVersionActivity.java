/*
 * Shows a gateway's current and latest firmware versions and starts an upgrade after the user
 * confirms. onCreate looks up the gateway by the "dev_uid" extra, registers the activity as both
 * of its listeners, sends a function query for accessory 0 when the gateway has no version data
 * yet, shows a progress dialog and starts a server lookup of the latest version. The server reply
 * and each 27/28 data reply from the gateway refresh the version area. Once accessory 0 reports
 * that an upgrade has started, the gateway is disconnected and the activity closes with
 * STARTING_FW_UPGRADE.
 */
package com.tutk.kalaySmartHome.OTA;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.kalaySmartHome.KalayHomeApplication;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;

public class FWVersionActivity extends Activity implements
		IRegisterGatewaySensorListener, IRegisterSmartDevListener {
	private static final String TAG = "FWVersionActivity";
	/**
	 * Result code given to the caller when the device reports an upgrade in progress, so it can
	 * tell this apart from a plain back.
	 */
	public static final int STARTING_FW_UPGRADE = 10001;
	/**
	 * Kept so later calls reuse or dismiss the same dialog; null when none is open.
	 */
	private IOTCProgressDialog ProgressDialog;
	private LinearLayout mLayoutUpgradeArea = null;
	private RelativeLayout mLayoutUpgrade;
	private TextView mCurrVersion, mLatestVersion;
	private String mUID = "";
	/**
	 * The gateway found by mUID; when the lookup returns null, no listener is set and no version
	 * check runs.
	 */
	private SmartDevBase mSmartDev = null;
	private KalayHomeApplication mApp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		TextView tv_title = (TextView) findViewById(R.id.bar_text);
		tv_title.setText(getText(R.string.txt_firmware_version));

		mApp = (KalayHomeApplication) getApplication();

		setContentView(R.layout.firmware_version);

		mLayoutUpgradeArea = (LinearLayout) findViewById(R.id.layout_upgrade_area);
		// Stays hidden until checkFWVersionUI finds a newer version.
		mLayoutUpgradeArea.setVisibility(LinearLayout.GONE);

		mCurrVersion = (TextView) findViewById(R.id.txtCurrVer);
		mLatestVersion = (TextView) findViewById(R.id.txtLatestVer);

		mLayoutUpgrade = (RelativeLayout) findViewById(R.id.layout_upgrade);
		// Tapping the upgrade row asks for confirmation first; confirming shows the progress
		// dialog and asks accessory 0 to start the upgrade, and the start is later seen in
		// receive_27_28_Only_N_DataInfo.
		mLayoutUpgrade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(FWVersionActivity.this);
				dlgBuilder.setTitle(R.string.txt_upgrade_firmware);
				dlgBuilder.setMessage(R.string.ota_updated_firmware_version);
				dlgBuilder.setCancelable(false);
				dlgBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setProgressDialogShow();

						doUpgrade();
					}
				});
				dlgBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlgBuilder.show();
			}
		});

		mUID = getIntent().getStringExtra("dev_uid");
		mSmartDev = AllDeviceList.getGatewayByUID(mUID);
		TUTK_Gateway gateway = (TUTK_Gateway) mSmartDev;
		if (gateway != null) {
			gateway.listener = FWVersionActivity.this;
			gateway.delegate_Gateway_Sensor = FWVersionActivity.this;

			if(!gateway.hasFWVersionData()) {
				// Get Accessory Info from Gateway
				Accessory accessory = AllDeviceList.getAccByUIDAID(
						mSmartDev.mstrUid, 0);

				if (accessory != null) {
					// The gateway's control object is attached before the query, so the accessory
					// has it when sending.
					if (mSmartDev.mIotcHACtrl != null)
						accessory.setIotcHACtrl(mSmartDev.mIotcHACtrl);

					try {
						accessory.sendCMD27QueryFunction();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}
			}

			// The dialog stays open until the server lookup answers.
			setProgressDialogShow();

			checkNewVersion();
		}
	}

	@Override
	protected void onDestroy() {
		// Listeners are cleared only if they still point here, so a later screen that registered
		// itself is left alone.
		if (mSmartDev instanceof TUTK_Gateway) {
			TUTK_Gateway gateway = (TUTK_Gateway) mSmartDev;
			if (gateway.listener == this)
				gateway.listener = null;
			if (gateway.delegate_Gateway_Sensor == this)
				gateway.delegate_Gateway_Sensor = null;
		}
		super.onDestroy();
	}

	/**
	 * The latest version is drawn in the normal text color when it is newer and in gray otherwise,
	 * and the upgrade area is shown only when it is newer.
	 */
	private void checkFWVersionUI() {
		boolean haveNewVersion = mSmartDev.checkNewFWVersion();
		mLayoutUpgradeArea.setVisibility(haveNewVersion ? View.VISIBLE
				: View.GONE);
		mLatestVersion.setTextColor(getResources().getColor(
				haveNewVersion ? R.color.text : R.color.bg_gray));
		mCurrVersion.setText(mSmartDev.getFWVersion());
		mLatestVersion.setText(mSmartDev.getLatestFWVersion());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * Targets accessory 0 under the same UID; does nothing if that accessory is absent.
	 */
	private void doUpgrade() {
		Accessory acc = AllDeviceList.getAccByUIDAID(mUID, 0);
		if (acc != null)
			acc.startFWUpgrade();
	}

	private void quit() {
		this.setResult(RESULT_OK);
		this.finish();
	}

	private void setProgressDialogDismiss() {
		if (ProgressDialog != null) {
			ProgressDialog.dismiss();
			ProgressDialog = null;
		}
	}

	private void setProgressDialogShow() {
		// A second call while the dialog is showing does nothing, so the confirm path does not
		// stack a dialog over one still open.
		if (ProgressDialog == null || !ProgressDialog.isShowing()) {
			ProgressDialog = IOTCProgressDialog.show(FWVersionActivity.this,
					null,
					getString(R.string.activity_add_device_progress_loading),
					false, true, 30000L);
			ProgressDialog.setCanceledOnTouchOutside(false);
			ProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							// Clearing the field on cancel makes the next call build a fresh
							// dialog and makes dismiss skip it.
							ProgressDialog = null;
						}
					});
		}
	}

	private void checkNewVersion() {
		(new OTA_CheckVersion(mSmartDev, new OTA_HttpListener() {
			@Override
			public void onLatestFWVersionResp(OTAVersionResp resp) {
				setProgressDialogDismiss();

				checkFWVersionUI();
			}
		}, mSmartDev.musClassCode, OTA_CheckVersion.PARAM_MODEL_GATEWAY)).execute();
	}

	@Override
	public void receiveSensorAllType(String strUID, ArrayList<Integer> sensorArraylist) {

	}

	@Override
	public void receiveAccessoryAll(String uid, int paringStatus,
			int amount, Accessory[] accessorys, boolean isLastCMD) {
		
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String strUID, int acc_type_amount,
			Accessory[] accessorys) {

	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String strUID, int amount,
			byte[] N_DataInfoAll, boolean isLastCMD) {
		// Merges the raw data into the shared accessory list and stores the merged list back
		// before accessory 0 is read from it.
		AllDeviceList.mAccessoryList = AccessoryFactory
				._N_27_28_DataInfoMergerAcc(strUID, AllDeviceList.mAccessoryList,
						amount, N_DataInfoAll);

		Accessory acc = AllDeviceList.getAccByUIDAID(strUID, 0);

		// The current version shown comes from accessory 0, not from the gateway object.
		mSmartDev.setFWVersion(acc.getFWVersion());

		checkFWVersionUI();

		// 1: firmware upgrade has started
		if (acc.getFWUpgradeStatus() == 1) {
			// The session is dropped and the caller learns of the upgrade through the result code.
			setProgressDialogDismiss();

			mSmartDev.disconnect();

			setResult(STARTING_FW_UPGRADE);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		
		// Runs on every reply, including after finish has been called above.
		mApp.checkOTAStatus(FWVersionActivity.this, mSmartDev);
	}

	@Override
	public void receive_30_Device_Report(
			ArrayList<AccessoryDataInfo> pAccessoryDataInfo) {

	}

	@Override
	public void receiveDeleteAccessory(String uid, int count, int[] aid) {

	}

	@Override
	public void receive_29_DevVer(String uid) {

	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid, 
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {

	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid, 
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {

	}

	@Override
	public void connectionStatusChanged(String strUid,
			DevConnStatus devConnStatus, int nIotcErrCode) {
		// Only copies the new status onto the device; the screen itself does not change.
		Glog.D(TAG, "connectionStatusChanged = " + devConnStatus.getValue());
		if (mSmartDev != null)
			mSmartDev.mConnStatus = devConnStatus;
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid,
			short usPassResponse) {

	}

	@Override
	public void didCompleteReadData(String strUid, int sessionID, int channelIdx,
			int read_length, Object strReadData) {

	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
			int sessionID, int channelIdx, int read_length, Object strWriteData) {
		
	}

}
