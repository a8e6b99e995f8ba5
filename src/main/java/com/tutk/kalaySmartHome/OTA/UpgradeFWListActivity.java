/*
 * Shows which gateways and IP cameras have newer firmware, lets the user tick devices, starts
 * their upgrades and hands progress tracking to OTANotificationHelper. findView walks the static
 * device and camera lists. Devices already flagged with newer firmware are listed at once, and the
 * rest are queried for their version while a counted progress dialog is shown. The replies come
 * back through the gateway sensor and IOTC listener callbacks, which set the version and call
 * checkLatestVersion; its server response adds the device to mUpgradeList, which the adapter reads
 * directly. After startUpgrade sets mIsRequestUpgrade, those same callbacks feed OTA progress
 * refreshes instead of server checks.
 */
package com.tutk.kalaySmartHome.OTA;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appteam.PicturePickerDialog;
import appteam.Utils;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.OTANotification.OTANotificationHelper;
import com.tutk.OTANotification.OTASharedPreferences;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.kalaySmartHome.KalayHomeApplication;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.GiSherlockActivity;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.smarthome.device.HomeAutomationCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpgradeFWListActivity extends GiSherlockActivity implements View.OnClickListener, IRegisterGatewaySensorListener, IRegisterIOTCListener {
	private static final String TAG = "UpgradeFWListActivity";
	private FWListAdapter mFWListAdapter;
	private ListView listView = null;
	/**
	 * Rows shown by FWListAdapter, which reads this list live, so any change must be followed by
	 * rUIAdapter to redraw.
	 */
	private List<SmartDevBase> mUpgradeList = new ArrayList<SmartDevBase>();
	/**
	 * UIDs the user has ticked; toggled by a row click in the adapter and consumed, then cleared,
	 * by startUpgrade.
	 */
	private ArrayList<String> mDeviceWantUpgrade = new ArrayList<String>();
	/**
	 * UIDs whose upgrade was started; checkLatestVersion will not list them again, and quit
	 * disconnects them.
	 */
	private ArrayList<String> mDeviceStartUpgrade = new ArrayList<String>();
	private IOTCProgressDialog mProgressDialog = null;
	/**
	 * Outstanding version queries. Each setProgressDialogShow adds one and each
	 * setProgressDialogDismiss removes one, and the dialog closes only at zero or below. For
	 * example, two cameras queried give 2, the first reply gives 1 and the dialog stays, and the
	 * second gives 0 and it closes.
	 */
	private int mWaitAckCount = 0;
	/**
	 * False while browsing; once startUpgrade sets it, version replies refresh OTA progress
	 * instead of asking the server for the latest version.
	 */
	private boolean mIsRequestUpgrade = false;
	private KalayHomeApplication mApp = null;
	private OTANotificationHelper mOTANotification = null;
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftImageButton(true, this, R.drawable.btn_back);
		showRightImageButton(true, this, R.drawable.btn_title_ok_switch);
		title.setText(R.string.txt_title_firmware_upgrade);
		setContentView(R.layout.firmware_upgrade_activity);
		mApp = (KalayHomeApplication) getApplication();
		// findView can already open the progress dialog and send queries, so replies may arrive
		// before the OTA helper below exists; the callbacks only use the helper once
		// mIsRequestUpgrade is set.
		findView();

		mOTANotification = new OTANotificationHelper(this);
		mOTANotification.setOnOTANtfListener(new OTANotificationHelper.OnOTANtfListener(){
			@Override
			public void OnComplete() {
				// Upgrade finished: clears the persisted upgrading flag and the OTA table, shows
				// the result dialog and releases one wait count.
				OTASharedPreferences.endUpgrading(UpgradeFWListActivity.this);
				mApp.mOTADBManager.clearTable();
				mOTANotification.resultDlg();
				setProgressDialogDismiss();
			}
			
			@Override
			public void OnCheckIPCamera(String uid) {
				// Re-queries the matching camera: device info if session and channel 0 are up,
				// otherwise a connect; stops at the first UID match.
				for(HomeAutomationCamera dev : ActivityDevicesMain_Gi.mCameraList) {
					if (!dev.mstrUid.equals(uid)) {
						continue;
					}
					if (dev.getCamera().isSessionConnected() && dev.getCamera().isChannelConnected(0)) {
						dev.requestDeviceInfo();
					} else {
						dev.connect();
					}
					break;
				}
			}
			
			@Override
			public void OnCheckGateway(String uid) {
				// For a connected gateway with accessory AID 0, asks for the device version first
				// (cmd29) when it is unknown, otherwise the accessory data (cmd27); replies land
				// in receive_29_DevVer or receive_27_28_Only_N_DataInfo.
				for(SmartDevBase dev : AllDeviceList.mDeviceList) {
					if (dev.mstrUid.equals(uid)) {
						TUTK_Gateway gateway = (TUTK_Gateway) dev;
						if (gateway != null && dev.mConnStatus == DevConnStatus.DevConnected) {
	                		Accessory acc = AllDeviceList.getAccByUIDAID(dev.mstrUid, 0);
	                		if (acc != null) {
	                    		try {
	                    			if (gateway.mIotcHACtrl.devVer == null) {
	                    				gateway.cmd29QueryDeviceVersionFunction();
	                    			} else {
	                    				acc.sendCMD27QueryFunction();	
	                    			}
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
								}
	                    	}
	                	}
					}
				}
			}

			@Override
			public void OnDialogOK() {
				// Observers are removed from every camera before finishing so IOCtrl replies stop
				// reaching this activity.
				mOTANotification.release();
				for (HomeAutomationCamera dev : ActivityDevicesMain_Gi.mCameraList) {
					dev.unregisterAVobserver(UpgradeFWListActivity.this);
				}
				UpgradeFWListActivity.this.finish();
			}
		});
	}
	
	private void quit() {
		// Only after an upgrade was requested: stop the helper and disconnect started devices that
		// are still connected, gateways by mConnStatus and cameras by session and channel 0.
		if (mIsRequestUpgrade) {
			if (mOTANotification != null) {
				mOTANotification.release();
			}
			for(SmartDevBase dev : AllDeviceList.mDeviceList) {
				if (mDeviceStartUpgrade.contains(dev.mstrUid) && dev.mConnStatus == DevConnStatus.DevConnected) {
					dev.disconnect();
				}
			}
			for(HomeAutomationCamera dev : ActivityDevicesMain_Gi.mCameraList)  {
				if (mDeviceStartUpgrade.contains(dev.mstrUid) && dev.getCamera().isSessionConnected() && dev.getCamera().isChannelConnected(0)) {
					dev.disconnect();
				}
			}
		}
		mDeviceStartUpgrade.clear();
		mDeviceWantUpgrade.clear();
		mUpgradeList.clear();
		for (HomeAutomationCamera dev : ActivityDevicesMain_Gi.mCameraList) {
			dev.unregisterAVobserver(this);
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	private void findView() {
		// Replaces the list, so any previous rows are discarded before re-scanning.
		mUpgradeList = new ArrayList<SmartDevBase>();
		
		for(SmartDevBase dev : AllDeviceList.mDeviceList) {
			TUTK_Gateway gateway = (TUTK_Gateway) dev;
			if (gateway != null) {
				// Makes this activity the receiver of the gateway's 27/28/29 replies.
				gateway.delegate_Gateway_Sensor = this;
			}
			// A device without a known newer version is only queried when connected and its AID 0
			// accessory exists; each query adds one wait count.
			if (dev.checkNewFWVersion()) {
				mUpgradeList.add(dev);
			} else {
				if (dev.mConnStatus == DevConnStatus.DevConnected) {
            		Accessory acc = AllDeviceList.getAccByUIDAID(dev.mstrUid, 0);
            		if (acc != null) {
            			setProgressDialogShow();
                		// The accessory is given the device's control channel before it sends
                		// anything.
                		acc.setIotcHACtrl(dev.mIotcHACtrl);
                		try {
                			// With no device version yet, cmd29 goes first and receive_29_DevVer
                			// follows with cmd27.
                			if (gateway.mIotcHACtrl.devVer == null) {
                				gateway.cmd29QueryDeviceVersionFunction();
                			} else {
                				acc.sendCMD27QueryFunction();	
                			}
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
                	}
            	}
			}
		}
		for (HomeAutomationCamera dev : ActivityDevicesMain_Gi.mCameraList) {
			// Registered so receiveIOCtrlData gets this camera's replies; quit and OnDialogOK
			// unregister it.
			dev.registerAVobserver(this);
			if (dev.checkNewFWVersion()) {
				mUpgradeList.add(dev);
			} else {
				// Every camera without a known newer version counts as a pending query, whether it
				// is asked directly or connected first.
				setProgressDialogShow();
				if (dev.getCamera().isSessionConnected() && dev.getCamera().isChannelConnected(0)) {
					dev.requestDeviceInfo();
				} else {
					dev.connect();
				}
			}
		}

		listView = (ListView)findViewById(R.id.lstUpgradeList);
		// Built after the scan so the first draw already has the immediately known devices.
		mFWListAdapter = new FWListAdapter(this);
		listView.setAdapter(mFWListAdapter);
	}
	
	/**
	 * Runs OTA_CheckVersion asynchronously with the class code and model. Every response releases
	 * one wait count, even a null one. A non-null response adds the device only if it now reports
	 * newer firmware and is neither listed nor already started, then redraws on the UI thread.
	 */
	private void checkLatestVersion(final SmartDevBase device, String model) {
		new OTA_CheckVersion(device, 
				new OTA_HttpListener(){
					@Override
					public void onLatestFWVersionResp(OTAVersionResp resp) {
						setProgressDialogDismiss();
						if (resp != null) {
							if (device.checkNewFWVersion() && !mUpgradeList.contains(device)
									&& !mDeviceStartUpgrade.contains(device.mstrUid)) {
								mUpgradeList.add(device);
								runOnUiThread(rUIAdapter);
							}
						}
					}
		},device.musClassCode, model).execute(new String[] {});
	}
	
	private void setProgressDialogDismiss() {
		// Posted to the UI thread so the counter and the dialog are only touched there, whichever
		// thread the reply came from.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				mWaitAckCount--;
				if (mWaitAckCount <= 0 && mProgressDialog !=null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		});
	}
	
	private void setProgressDialogShow() {
		// Counted before the check, so a dialog that is already open is reused but still needs one
		// more dismiss.
		mWaitAckCount++;
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = IOTCProgressDialog.show(this,
					null,
					getString(R.string.activity_add_device_progress_loading),
					false,
					true,
					30000L);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling drops the reference so the next show creates a new dialog; the
					// counter is not reset.
					mProgressDialog = null;
				}
			});
		}
	}
	
	/**
	 * A single shared runnable used for every list redraw.
	 */
	private Runnable rUIAdapter = new Runnable(){
		public void run() {
			mFWListAdapter.notifyDataSetChanged(); 
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back runs quit, and the key is then still passed to the superclass.
			quit();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View clickView) {
		switch (clickView.getId()) {
		case R.id.imgbtn_bar_left:
			quit();
			break;
		case R.id.imgbtn_bar_right:
			// Acts only when at least one device is ticked; the dialog cannot be dismissed without
			// a choice, and cancel keeps the selection.
			if (mDeviceWantUpgrade.size() != 0) {
				AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(UpgradeFWListActivity.this);
				dlgBuilder.setTitle(R.string.txt_upgrade_firmware);
				dlgBuilder.setMessage(getString(R.string.ota_updated_firmware_version));
				dlgBuilder.setCancelable(false);
				dlgBuilder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startUpgrade();
						}
				});
				dlgBuilder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
				});
				dlgBuilder.show();
			}
			break;
		default:
			break;
		}
	}
	
	private void startUpgrade() {
		// Switches every later version reply from server checks to progress refreshes.
		mIsRequestUpgrade = true;
		// Recorded so that a restart of the app still tells the result (KalayHomeApplication.checkOTAStatus).
		OTASharedPreferences.startUpgrading(this);
		for (String uid : mDeviceWantUpgrade) {
			SmartDevBase smartDev = null;
			// A UID is looked up among cameras first and only then as a gateway.
			for (HomeAutomationCamera dev : ActivityDevicesMain_Gi.mCameraList) {
				if (dev.mstrUid.equals(uid)) {
					smartDev = dev;
					break;
				}
			}
			if (smartDev == null) {
				smartDev = AllDeviceList.getGatewayByUID(uid);
			}
			switch (smartDev.musClassCode) {
			case IP_Camera:
				HomeAutomationCamera camera = (HomeAutomationCamera) smartDev;
				camera.startFWUpgrade();
				break;

			// Non-camera devices upgrade through their AID 0 accessory, after it is given the
			// device's control channel.
			default:
				Accessory acc = AllDeviceList.getAccByUIDAID(smartDev.mstrUid, 0);
        		acc.setIotcHACtrl(smartDev.mIotcHACtrl);
        		acc.startFWUpgrade();
				break;
			}
			// Each started device leaves the visible list, is tracked by the helper and is stored
			// with its latest version in the OTA table.
			mDeviceStartUpgrade.add(uid);
			mUpgradeList.remove(smartDev);
			mOTANotification.addUpgrade(smartDev);
			mApp.mOTADBManager.addDataIntoTable(uid, smartDev.getLatestFWVersion());
		}
		mDeviceWantUpgrade.clear();
		mOTANotification.startCheckTask();
		runOnUiThread(rUIAdapter);
	}

	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {
		
	}

	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount, Accessory[] accessorys, boolean isLastCMD) {
		
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount, Accessory[] accessorys) {
		
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount, byte[] _N_DataInfo, boolean isLastCMD) {
		// Merges the reply into the accessory list and replaces the static list, then copies the
		// AID 0 accessory's firmware version onto its device.
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList, amount, _N_DataInfo);
		Accessory acc = AllDeviceList.getAccByUIDAID(uid, 0);
		SmartDevBase dev = AllDeviceList.getSmartDevBaseByUID(uid);
		dev.setFWVersion(acc.getFWVersion());
		// The server is asked only while the dialog is still waiting, the device is not yet listed
		// and no upgrade was requested; gateways pass the fixed model "G10".
		if (mProgressDialog != null && !mUpgradeList.contains(dev)) {
			if (!mIsRequestUpgrade) {
				checkLatestVersion(dev, "G10");
			}
		}
		// Status 1 disconnects the device.
		if (acc.getFWUpgradeStatus() == 1) {
			dev.disconnect();
		}
		// The report that the upgrade started still has the old version.
		if (mIsRequestUpgrade && mOTANotification != null && acc.getFWUpgradeStatus() != 1) {
			mOTANotification.refreshIsUpgrading(dev);
		}
	}

	@Override
	public void receive_30_Device_Report(ArrayList<AccessoryDataInfo> pAccessoryDataInfo) {
		
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aid) {
		
	}

	@Override
	public void receive_29_DevVer(String uid) {
		// Once the device version is known, cmd27 fetches the accessory data carrying the firmware
		// version.
		Accessory acc = AllDeviceList.getAccByUIDAID(uid, 0);
		if (acc != null) {
			try {
				acc.sendCMD27QueryFunction();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		switch(avIOCtrlMsgType) {
			case 2049:
				// A little-endian int read from the start of data; a zero result disconnects the
				// camera.
				int result = Packet.byteArrayToInt_Little(data);
				if (result == 0) {
					camera.disconnect();
				}
				break;
			// device info response: model name and firmware version
			case 817:
				for (HomeAutomationCamera dev : ActivityDevicesMain_Gi.mCameraList) {
					// Matches the reply to its camera by UID.
					if (!dev.mstrUid.equals(((MyCamera) camera).getUID()))
						continue;

					// The model comes from the first 16 bytes, and the version from a
					// little-endian int at offset 32 that the application turns into a version
					// string.
					byte[] bytModel = new byte[16];
					System.arraycopy(data, 0, bytModel, 0, bytModel.length);
					String model = Utils.getString(bytModel);
					if (!mIsRequestUpgrade) {
						checkLatestVersion(dev, model);
					}
					int version = Packet.byteArrayToInt_Little(data, 32);
					String ver = mApp.getVersion(version);
					dev.setFWVersion(ver);
					if (mIsRequestUpgrade && mOTANotification != null) {
						mOTANotification.refreshIsUpgrading(dev);
					}
				}
				break;

			default:
				break;
			}
		
	}
	
	/**
	 * Returns the drawable for IP cameras and gateways, and 0 for any other class code.
	 */
	public static int getIconByClassCode(ClassCode usDevClassCode) {
		int Icon = 0;

		switch (usDevClassCode) {
		case IP_Camera:
			Icon = R.drawable.ic_ota_ipcam_h;
			break;
		case TUTKGateway:
			Icon = R.drawable.ic_ota_gateway_h;
			break;
		default:
			break;
		}
		return Icon;
	}
	
	private class FWListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public FWListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mUpgradeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mUpgradeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids shift when mUpgradeList changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SmartDevBase mSmartDev = (SmartDevBase) getItem(position);
			if (mSmartDev == null) {
				return null;
			}

			ViewHolder temp = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.frimware_upgrade_list, null);
				temp = new ViewHolder();
				temp.root = (RelativeLayout) convertView.findViewById(R.id.itemRoot);
				temp.img = (ImageView) convertView.findViewById(R.id.img);
				temp.title = (TextView) convertView.findViewById(R.id.title);
				temp.cbxUpgrade = (CheckBox) convertView.findViewById(R.id.cbx);
				convertView.setTag(temp);
			} else {
				temp = (ViewHolder) convertView.getTag();
			}

			final ViewHolder holder = temp;
			if (holder != null) {
				holder.title.setText(mSmartDev.mstrName);
				// The checkbox keeps no listener. Selection is driven by the row click, and the
				// box only mirrors membership in mDeviceWantUpgrade, which also restores the right
				// state on recycled rows.
				holder.cbxUpgrade.setOnCheckedChangeListener(null);
				holder.cbxUpgrade.setChecked(mDeviceWantUpgrade.contains(mSmartDev.mstrUid));
				holder.root.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Flips membership: a UID already present gives false and is removed,
						// otherwise it is added.
						boolean isChecked = mDeviceWantUpgrade.contains(mSmartDev.mstrUid) ? false : true;
						holder.cbxUpgrade.setChecked(isChecked);
						if(isChecked) {
							mDeviceWantUpgrade.add(mSmartDev.mstrUid);
						}
						else {
							mDeviceWantUpgrade.remove(mSmartDev.mstrUid);
						}
					}
				});
				// The icon is chosen by class code.
				int nResId = getIconByClassCode(mSmartDev.musClassCode);
				if (nResId != NULLNUMBER) {
					holder.img.setBackgroundResource(nResId);
				}
			}
			
			// Each getView opens a DatabaseManager to look up a stored picture for the UID. If the
			// path names an existing file, that picture is loaded into the icon view.
			DatabaseManager manager = new DatabaseManager(UpgradeFWListActivity.this);
			String picPath = manager.getPicPathByDeviceUID(mSmartDev.mstrUid);
			if (picPath != null) {
				File file = new File(picPath);
				if(file != null && file.isFile() && file.exists())
				{
					PicturePickerDialog.setPicIntoImageView(holder.img, file);
				}
			}

			return convertView;
		}

		/**
		 * Cached on the row view with setTag so recycled rows skip findViewById.
		 */
		public final class ViewHolder {
			public RelativeLayout root;
			public CheckBox cbxUpgrade;
			public ImageView img;
			public TextView title;
		}
	}
}
