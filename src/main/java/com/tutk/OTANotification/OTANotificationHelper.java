/*
 * Tracks a batch of devices that are being firmware-upgraded and polls them until all report done
 * or a timeout expires. Callers register a listener, add devices, then call startCheckTask. A
 * one-second main timer counts ticks and, every 30 ticks once a per-type countdown has passed,
 * asks the listener to check each unfinished device of that type. A separate timer fires
 * OnComplete after the longest timeout that applies to the batch. refreshIsUpgrading marks a
 * device finished and records whether its firmware matches the latest version, and resultDlg then
 * reports success or failure for each device.
 */
package com.tutk.OTANotification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.kalaySmartHome.KalayHomeApplication;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.SmartDevBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OTANotificationHelper {
	/**
	 * Usage
	 * 1. create helper object by constructor and register callback.
	 * 2. add smart device base object and start each check timer.
	 * 		helper.addUpgrade(device);
	 * 		helper.startCheckTask();
	 * 3. call OTANotificationHelper.refreshIsUpgrading when every result which device is upgraded.
	 * 		helper.refreshIsUpgrading(device);
	 */
	/**======================== ***Constant*** ***========================*/
	private final int MINS = 60;
	/**
	 * Ticks are seconds because the main task runs every 1000 ms, so checks come every 30 s, and
	 * the timeouts are 600, 300 and 300 s.
	 */
	private final int CHECK_STAMP = (MINS / 2);
	private final int IP_CAM_TOUT = (MINS * 10);
	private final int GATEWAY_TOUT = (MINS * 5);
	private final int NAS_TOUT = (MINS * 5);
	
	/**
	 * Combined with the 30-tick step, the first camera check falls at tick 30, the first NAS (BOX)
	 * check at tick 90, and the first gateway check at tick 210.
	 */
	private final int IP_CAM_CNTDOWN = 1;
	private final int GATEWAY_CNTDOWN = (MINS * 3);
	private final int NAS_CNTDOWN = MINS;
	/**======================== ***GUI Unit*** ***========================*/
	private Activity mActivity = null;
	/**======================== ***Processing Unit*** ***========================*/
	private KalayHomeApplication mApp = null;
	private IOTCProgressDialog mUpdatingDlg = null;
	/**
	 * Each Timer runs its tasks on its own background thread, so listener callbacks and list reads
	 * happen off the UI thread, while dialogs go through runOnUiThread.
	 */
	private Timer	mMainTimer = new Timer();
	private TimerTask mMainTask = null;
	private Timer	mTimeoutTimer = new Timer();
	private TimerTask mTimeoutTask = null;
	/**
	 * Stops the main path from firing OnComplete more than once. It starts out true and is cleared
	 * by startCheckTask.
	 */
	private boolean	 mIsComplete = true;
	private int		mCurTime = 0;
	private List<OTASmartDevBase> mUpgradeList = new ArrayList<OTASmartDevBase>();
	/**======================== ***Callback Unit*** ***========================*/
	private OnOTANtfListener mOnOTANtf = null;
	/**
	 * OnCheckGateway is also used for BOX devices.
	 */
	public static interface OnOTANtfListener {
	    public abstract void OnCheckIPCamera(String uid);
	    public abstract void OnCheckGateway(String uid);
	    public abstract void OnDialogOK();
	    public abstract void OnComplete();
	}
	/**======================== ***OTA SmartDevice Base*** ***========================*/
	private class OTASmartDevBase {
		SmartDevBase Device = null;
		boolean IsUpgrading = false;					// Upgraded to the latest firmware or not
		boolean IsComplete 	= false;					// Check Upgrading Completion
	}
	/**======================== ***Method*** ***========================*/
	public void clearUpgradeList() {
		mUpgradeList.clear();
	}
	public List<OTASmartDevBase> getUpgradingList() {
		return mUpgradeList;
	}
	public OTANotificationHelper(Activity act) {
		mActivity = act;
	}
	public void addUpgrade(SmartDevBase smartDev) {
		OTASmartDevBase obj = new OTASmartDevBase();
		obj.Device = smartDev;
		obj.IsComplete = false;
		obj.IsUpgrading = true;
		mUpgradeList.add(obj);
	}
	public void startCheckTask() {
		// --- MainTimer --- //
		mIsComplete = false;								// Set complete flag false
		mCurTime = 0;										// Clear each timer
		mMainTask = new TimerTask() {
			@Override
			public void run() {
				mCurTime++;
				// The three type checks are evaluated on their own, so one tick can start checks
				// for several types. The all-complete test sits inside doCheckOTAStatus, so
				// completion is noticed at a check tick at the earliest.
				if(mCurTime > IP_CAM_CNTDOWN && (mCurTime % CHECK_STAMP) == 0) 
					doCheckOTAStatus(ClassCode.IP_Camera);
				if(mCurTime > GATEWAY_CNTDOWN && (mCurTime % CHECK_STAMP) == 0) 
					doCheckOTAStatus(ClassCode.TUTKGateway);
				if(mCurTime > NAS_CNTDOWN && (mCurTime % CHECK_STAMP) == 0) 
					doCheckOTAStatus(ClassCode.BOX);
			}
		};
		// The first tick comes after 100 ms, then one tick every second.
		mMainTimer.schedule(mMainTask, 100, 1000);
		
		// --- TimeoutTimer --- //
		int max_tout = checkMaxTimeout(mUpgradeList);
		// The timeout also sets how long the progress dialog is shown.
		startTimeoutTask(max_tout);
	}
	
	private boolean isAllComplete() {
		int qty = 0;
		for(OTASmartDevBase obj : mUpgradeList) {
			if(obj.IsComplete) qty++;
		}
		// An empty list counts as all complete.
		return (qty == mUpgradeList.size());
	}
	
	private void doCheckOTAStatus(ClassCode type) {
		// The first time every device is complete, both tasks are stopped and OnComplete fires
		// once. Until then, each unfinished device of the given type triggers a check callback.
		if(isAllComplete() && mIsComplete == false) {
			mIsComplete = true;
			// This also cancels the timeout task, so its own OnComplete does not fire a second
			// time.
			release();									// Stop checking timer
			
			if(mOnOTANtf != null){
				showLog("OnComplete 1111");
				mOnOTANtf.OnComplete();
				hideUpdatingDlg();
			}
		}else {
			for(OTASmartDevBase dev : mUpgradeList) {
				if(dev.IsComplete == false && dev.Device.musClassCode == type) {
					if(type == ClassCode.IP_Camera) {
						if(mOnOTANtf != null) {
							showLog("OnCheckIPCamera" + dev.Device.mstrUid);
							mOnOTANtf.OnCheckIPCamera(dev.Device.mstrUid);
						}
					}else if(type == ClassCode.TUTKGateway) {
						if(mOnOTANtf != null) {
							showLog("OnCheckGateway");
							mOnOTANtf.OnCheckGateway(dev.Device.mstrUid);
						}
					}else if(type == ClassCode.BOX) {
						if(mOnOTANtf != null) {
							showLog("OnCheckGateway");
							mOnOTANtf.OnCheckGateway(dev.Device.mstrUid);
						}
					}else{
						showLog("no match type");
					}
				}
			}
		}
	}
	
	public void startTimeoutTask(int timeout) {
		mTimeoutTask = new TimerTask() {
			@Override
			public void run() {
				if(mMainTask != null){
					mMainTask.cancel();
					mMainTask = null;
				}
				hideUpdatingDlg();
				
				if(mOnOTANtf != null) {
					showLog("OnComplete 2222");
					mOnOTANtf.OnComplete();
				}
			}
		};
		// Runs once after timeout seconds; when it fires it cancels the main task, hides the
		// dialog and reports OnComplete.
		mTimeoutTimer.schedule(mTimeoutTask, timeout * 1000);
		showLog("check timeout is" + timeout);
		showUpdatingDlg(timeout);
	}
	
	public void resultDlg() {
		final String success = mActivity.getString(R.string.upload_file_success);
		final String fail = mActivity.getString(R.string.upload_file_fail);
		String msg = "";
		// A device counts as a success only if it completed and its firmware matched the latest
		// version. A mismatch or a device that never completed is shown as a failure.
		for(int i=0; i<mUpgradeList.size(); i++) {
			OTASmartDevBase obj = mUpgradeList.get(i);
			msg += obj.Device.mstrName + " " + mActivity.getString(R.string.txt_upgrade_firmware) + " ";
			if(obj.IsComplete) {
				if(obj.IsUpgrading)msg += success + "\n";
				else msg += fail + "\n";
			}else 
				msg += fail + "\n";
		}
		
		final String dlg_msg = msg;
		// Posted to the UI thread, since this may be called from a timer thread. The OK button
		// only closes the dialog.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mActivity);
				dlgBuilder.setTitle(R.string.txt_upgrade_firmware);
				dlgBuilder.setMessage(dlg_msg);
				dlgBuilder.setCancelable(false);
				String ok = mActivity.getString(R.string.ok);
				dlgBuilder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlgBuilder.show();
			}
		});
	}
	
	public void release() {
		if(mMainTask != null)mMainTask.cancel();
		if(mTimeoutTask != null)mTimeoutTask.cancel();
	}
	
	/**
	 * A camera wins at once with 600 and stops the scan, a gateway sets 300, and a BOX sets 300
	 * only if nothing was set yet. For example, [Gateway, IP_Camera] gives 600. An empty list
	 * gives 0, so the timeout task fires almost at once.
	 */
	private int checkMaxTimeout(List<OTASmartDevBase> list) {
		int timeout = 0;
		for(OTASmartDevBase dev : list) {
			if(dev.Device.musClassCode == ClassCode.IP_Camera) {
				timeout = IP_CAM_TOUT;
				break;
			}else if(dev.Device.musClassCode == ClassCode.TUTKGateway) {
				timeout = GATEWAY_TOUT;
			}else if(dev.Device.musClassCode == ClassCode.BOX) {
				if(timeout == 0) timeout = NAS_TOUT;
			}			
		}
		return timeout;
	}
	
	public void showUpdatingDlg(final int timeout){
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new dialog is made only when none is showing, so repeated calls don't stack
				// dialogs. Its cancel listener clears the reference so the next call can show a
				// fresh one.
				if(mUpdatingDlg == null || mUpdatingDlg.isShowing() == false) {
					mUpdatingDlg = IOTCProgressDialog.show(mActivity, null, mActivity.getString(R.string.txt_upgrading) + "...", false, true, timeout*1000);
					mUpdatingDlg.setCanceledOnTouchOutside(false);
					mUpdatingDlg.setCancelable(false);
					mUpdatingDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							mUpdatingDlg = null;
						}
					});
				}
			}
		});
	}

	public void hideUpdatingDlg(){
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mUpdatingDlg != null) {
					mUpdatingDlg.dismiss();
					mUpdatingDlg = null;
				}
			}
		});
	}
	
	/**
	 * Finds the first entry whose UID equals the device's UID, then compares the given device's
	 * current firmware with that entry's stored latest version. Entries with other UIDs are
	 * skipped and logged.
	 */
	public void refreshIsUpgrading(SmartDevBase device) {
		for(int i=0; i<mUpgradeList.size(); i++) {
			SmartDevBase  upgrade_dev = mUpgradeList.get(i).Device;
			if(device.mstrUid.equals(upgrade_dev.mstrUid) == false) {
				showLog("no match uid" + device.mstrUid);
				continue;
			}else {
				OTASmartDevBase obj = mUpgradeList.get(i);
				obj.IsComplete = true;											// set it to complete flag
				if(device.getFWVersion().equals(upgrade_dev.getLatestFWVersion())){
					obj.IsUpgrading = true;										// check if firmware version is same as latest version.
				}else {
					obj.IsUpgrading = false;
				}
				showLog("check upgrading complete" + device.mstrUid);
				mUpgradeList.set(i, obj);
				break;
			}
		}
	}
	
	private void showLog(String msg) {
		Log.d("OTANotificationHelper", "[showLog]" + msg);
	}

	public void setOnOTANtfListener(OnOTANtfListener cb) {
		this.mOnOTANtf = cb;
	}

}
