package com.tutk.kalaySmartHome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.parse.Parse;
import com.parse.ParseUser;
import com.tutk.OTANotification.OTADBManager;
import com.tutk.OTANotification.OTASharedPreferences;
import com.tutk.p2pcloud.P2PCloud;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.SmartDevBase;

/**
 * Application-wide setup for the Parse client, an automatic user and the OTA database manager,
 * after the box part's own start-up (P2PCloud).
 */
public class KalayHomeApplication extends P2PCloud {
	
	public OTADBManager mOTADBManager = null; 
	
	@Override
	public void onCreate() {
		super.onCreate();
	    // The local datastore must be enabled before Parse.initialize.
	    Parse.enableLocalDatastore(this);
	    Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
	    		"YOUR_PARSE_CLIENT_KEY");
		ParseUser.enableAutomaticUser();
		
    	mOTADBManager = new OTADBManager(this);
    	
	}
	
	public String getVersion(int v)
	{
		byte[] bytVer=new byte[4];
		StringBuffer sb=new StringBuffer();
		bytVer[3] =(byte)v;
		bytVer[2]=(byte)(v>>>8);
		bytVer[1]=(byte)(v>>>16);
		bytVer[0]=(byte)(v>>>24);
		sb.append((bytVer[0]&0XFF));
		sb.append('.');
		sb.append(bytVer[1]&0XFF);
		sb.append('.');
		sb.append(bytVer[2]&0XFF);
		sb.append('.');
		sb.append(bytVer[3]&0XFF);
		
		return sb.toString();
	}
	
	/**
	 * An upgrade recorded before the app stopped is told once its device reports a firmware
	 * version again: success when it is the recorded latest one. The record is then dropped, and
	 * the upgrading flag with the last record.
	 */
	public void checkOTAStatus(final Activity act, final SmartDevBase device) {
		if (!OTASharedPreferences.isUpgrading(act) || !mOTADBManager.checkHadUID(device.mstrUid)) {
			return;
		}
		showOTAStatusDlg(act, device, mOTADBManager.queryVer(device.mstrUid).equals(device.getFWVersion()));
		mOTADBManager.removeData(device.mstrUid);
		if (mOTADBManager.getItemQty() == 0) {
			OTASharedPreferences.endUpgrading(act);
		}
	}
	
	private void showOTAStatusDlg(final Activity act, final SmartDevBase device, final boolean isUpgrading) {
		// The dialog is built on the UI thread. Its message ends in the success text when
		// isUpgrading is true, and the failure text otherwise.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dlgBuilder  = new AlertDialog.Builder(act); 
				dlgBuilder.setTitle(R.string.txt_upgrade_firmware);
				String msg = device.mstrName+" "+getString(R.string.txt_upgrade_firmware)+" ";

				if(isUpgrading) {
					msg = msg + getString(R.string.upload_file_success);
				} else {
					msg = msg +getString(R.string.upload_file_fail);
				}
				dlgBuilder.setMessage(msg);
				dlgBuilder.setCancelable(false);
				String ok = getString(R.string.ok);
				dlgBuilder.setPositiveButton(ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlgBuilder.show();
			}
		});
	}

}
