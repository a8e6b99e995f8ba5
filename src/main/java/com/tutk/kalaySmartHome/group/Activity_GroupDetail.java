/*
 * Shows one group of smart-home devices: its non-camera accessories as rows of a list, and its IP
 * cameras in a live-view panel with up to four switch buttons. onCreate reads the group ID from
 * the launching intent and loads three things from DatabaseManager: the group name, the non-camera
 * accessories into list, and the camera accessories into ipCamAccessoryList. onResume asks each
 * accessory's gateway for fresh items and then rebuilds the camera panel. Gateway replies arrive
 * through the listener callbacks, which replace entries in these lists and call updateUI; updateUI
 * redraws the rows on the UI thread. mGroupCameraList, mSelectedCamera, mCurrCameraIndex and
 * mSelectedChannel are shared by initialGroupCamera, the switch listener, startCamera and
 * onActivityResult, and the previous camera's show is stopped on its own channel before another is
 * started.
 */
package com.tutk.kalaySmartHome.group;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import appteam.PicturePickerDialog;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_Sensor_List;
import com.tutk.kalaySmartHome.Gateway.view_device_all_sensor;
import com.tutk.kalaySmartHome.Gateway.view_device_triggered_sensor;
import com.tutk.kalaySmartHome.KalayCamera.DeviceInfo;
import com.tutk.kalaySmartHome.KalayCamera.InitCamActivity;
import com.tutk.kalaySmartHome.KalayCamera.LiveViewActivity;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.kalaySmartHome.SmartPlug.view_device_abocom_outlet;
import com.tutk.kalaySmartHome.lighting.Activity_Lighting_Adjusting;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.smarthome.device.HomeAutomationCamera;
import com.tutk.smarthome.device.SmartDevFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * InitCamActivity supplies the static DeviceList, which holds each camera's UID, UUID, status
 * text, view credentials, channel and snapshot. This class also overrides InitCamActivity's
 * receiveFrameData. It registers itself on gateways as both listener and sensor delegate, so their
 * replies come back into the receive and connection callbacks below.
 */
public class Activity_GroupDetail extends InitCamActivity implements
		IRegisterSmartDevListener, IRegisterGatewaySensorListener {

	/**
	 * Extra key for the int group ID. onCreate reads it, and it is passed on to the group settings
	 * screen.
	 */
	public final static String BUNDLE_KEY_GROUPID = "groupID";
	/**
	 * Request code for the group settings screen. A RESULT_OK carrying a true "delete" boolean
	 * closes this screen as well.
	 */
	public final static int REQUESTCODE_EDITGROUP = 3;

	/**
	 * Result of LiveViewActivity. It may carry the camera's channel index and a snapshot as a byte
	 * array.
	 */
	private static final int REQUEST_CODE_CAMERA_VIEW = 1;
	/**
	 * Shared by every device detail screen opened from a row. Its results are told apart by a
	 * "delete" extra or by result code 2.
	 */
	private static final int REQUEST_CODE_SMARTHOMEDEVICE_VIEW = 2;

	/**
	 * Holds the four switch views in order, filled by setupCamSwitch. The switch at index i
	 * selects mGroupCameraList.get(i), which is why mCurrCameraIndex indexes both lists.
	 */
	private ArrayList<ImageView> mCameraSwitchList = new ArrayList<ImageView>();

	/**
	 * Backing data of the adapter, which reads this field on every call. It is replaced as a whole
	 * on reload, and single entries are replaced in receiveAccessoryAll.
	 */
	private List<Accessory> list; // accessory list for display
	private AccessoryListAdapter adapter;
	private DatabaseManager manager;
	private String groupName;
	/**
	 * Stays -1 until onCreate reads the extra.
	 */
	private int groupID = -1;
	private ArrayList<Integer> accessoryInGroup = new ArrayList<Integer>();

	private ImageButton btnAddAccessory;
	private Button btnSettings;
	private TextView title;

	private TextView txtActionBarRight;

	/**
	 * Camera accessories of the group. syncCamera matches their UIDs against the app's camera
	 * list.
	 */
	private List<Accessory> ipCamAccessoryList = new ArrayList<Accessory>();

	/**
	 * Cameras of the group, in the order of ipCamAccessoryList. syncCamera rebuilds it.
	 */
	private ArrayList<MyCamera> mGroupCameraList = new ArrayList<MyCamera>();
	/**
	 * Camera whose video is shown. It is kept across syncCamera when it is still in the group,
	 * otherwise the first camera replaces it.
	 */
	private MyCamera mSelectedCamera = null;

	private RelativeLayout mLiveViewLayout;

	/**
	 * The spinner layout and bar are looked up in startCamera and hidden when the first frame
	 * arrives.
	 */
	private RelativeLayout progressLayout;
	private ProgressBar progress;

	private IMonitor mSoftMonitor = null;
	private RelativeLayout mSoftMonitorLayout;

	private TextView txtLiveviewCamName;
	private TextView txtLiveviewCamStatus;
	private ImageView imgStatus;
	/**
	 * Set by startCamera and cleared by the first frame from the selected camera, so the monitor
	 * is resized only once per start.
	 */
	private boolean mIsProgressShow = false;
	/**
	 * Channel of the selected camera, copied from the DeviceList entry whose UID and UUID both
	 * match, ignoring case.
	 */
	private int mSelectedChannel = 0;

	private int mCurrCameraIndex = 0;

	/**
	 * Set by the switch listener and cleared at the end of startCamera. While it is set, further
	 * switch taps are ignored, so only one switch runs at a time.
	 */
	private boolean mIsCamSwitching = false;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent must carry extras with the group ID, and the group must exist, because both
		// results are dereferenced without a check.
		groupID = this.getIntent().getExtras().getInt(BUNDLE_KEY_GROUPID);
		manager = new DatabaseManager(this);
		groupName = manager.getGroupByGroupID(groupID).getGroupName();
		accessoryInGroup = manager.getAccessoryIDByGroupID(groupID);

		// The accessories are split into two lists: this one feeds the adapter rows, the camera
		// list feeds the live-view panel.
		list = manager.getAccessoriesByGroupIDNotIncludeIPCam(groupID);
		ipCamAccessoryList = manager.getIPCamAccessoriesByGroupID(groupID);

		// The custom title bar is installed before the content view, so bar_text can be found
		// through the window and set to the group name.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this,
				R.drawable.navigationbar));
		actionBar.setCustomView(R.layout.view_titlebar);

		title = (TextView) findViewById(R.id.bar_text);
		title.setText(groupName);

		setContentView(R.layout.activity_groupdetail);
		// Only the first bar button is used, as the settings button. The other three are hidden.
		findViewById(R.id.btn_second).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_third).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_fourth).setVisibility(View.INVISIBLE);

		btnSettings = (Button) findViewById(R.id.btn_first);
		btnSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Activity_GroupDetail.this,
						Activity_GroupSetting.class);
				Bundle bundle = new Bundle();
				// Opens the settings screen in mode 1 for this group. Its answer comes back under
				// REQUESTCODE_EDITGROUP.
				bundle.putInt("mode", 1);
				bundle.putInt(Activity_GroupDetail.BUNDLE_KEY_GROUPID, groupID);
				intent.putExtras(bundle);
				startActivityForResult(intent,
						Activity_GroupDetail.REQUESTCODE_EDITGROUP);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		// accessory list related declare
		ListView listView = (ListView) findViewById(R.id.accessoryListView);

		// The adapter reads the list field on each call, so assigning a new list and notifying the
		// adapter is enough to redraw.
		adapter = new AccessoryListAdapter(Activity_GroupDetail.this);
		listView.setAdapter(adapter);
		// Status mark of the live-view panel, set by updateCameraStatus.
		imgStatus = (ImageView) findViewById(R.id.imgStatus);
	}

	/**
	 * Runs each time the screen comes to the front. syncAccessorys sends one request per accessory
	 * and sleeps 100 ms after each, so this call blocks about 100 ms per row before the camera
	 * panel is rebuilt.
	 */
	protected void onResume() {
		super.onResume();
		syncAccessorys();
		syncCamera();
	}

	/**
	 * Hides the panel when the group has no camera. Otherwise it keeps the earlier selection if
	 * that camera is still present, or falls back to the first camera. It then builds the
	 * switches, shows the name and status, looks up the channel and starts the show with software
	 * decoding. Example: with cameras [A, B, C] and B selected, the index becomes 1; if B has left
	 * the group, the index becomes 0 and A is selected.
	 */
	private void initialGroupCamera() {
		this.mLiveViewLayout = (RelativeLayout) findViewById(R.id.groupLiveViewPart);
		// Made visible first and hidden again just below when there are no cameras.
		mLiveViewLayout.setVisibility(View.VISIBLE);

		if (mGroupCameraList.size() == 0) {
			this.mLiveViewLayout.setVisibility(View.GONE);
		} else {
			mSoftMonitorLayout = (RelativeLayout) findViewById(R.id.softMonitorLayout);
			txtLiveviewCamName = (TextView) findViewById(R.id.camNameText);
			txtLiveviewCamStatus = (TextView) findViewById(R.id.camStatusText);

			if (mSelectedCamera != null
					&& mGroupCameraList.contains(mSelectedCamera)) {
				mCurrCameraIndex = mGroupCameraList.indexOf(mSelectedCamera);
			} else {
				mCurrCameraIndex = 0;
				mSelectedCamera = mGroupCameraList.get(mCurrCameraIndex);
			}
			setupCamSwitch();
			txtLiveviewCamName.setText(mSelectedCamera.getName());
			// startCamera reads devInfo.Status. The selected camera must therefore have an entry
			// with the same UID in DeviceList, because updateCameraStatus returns null otherwise.
			DeviceInfo devInfo = updateCameraStatus();

			if (mSelectedCamera != null) {
				// Take the channel index of the selected camera
				for (int i = 0; i < InitCamActivity.DeviceList.size(); i++) {
					if (mSelectedCamera.getUUID().equalsIgnoreCase(
							InitCamActivity.DeviceList.get(i).UUID)
							&& mSelectedCamera
									.getUID()
									.equalsIgnoreCase(
											InitCamActivity.DeviceList.get(i).UID)) {
						mSelectedChannel = InitCamActivity.DeviceList.get(i).ChannelIndex;
					}
				}
				// Passing true selects software decoding. That path also attaches the soft monitor
				// and shows the spinner until the first frame.
				startCamera(devInfo, true);
			}
		}
	}

	/**
	 * Re-reads the four switch views on every call. It shows one switch per camera, up to four,
	 * and disables the switch of the current camera so it cannot be picked again. Example: with
	 * two cameras and index 0, switch 1 is visible and disabled, switch 2 is visible and enabled,
	 * and switches 3 and 4 are gone.
	 */
	private void setupCamSwitch() {
		mCameraSwitchList.clear();
		mCameraSwitchList.add((ImageView) findViewById(R.id.camSwitch1));
		mCameraSwitchList.add((ImageView) findViewById(R.id.camSwitch2));
		mCameraSwitchList.add((ImageView) findViewById(R.id.camSwitch3));
		mCameraSwitchList.add((ImageView) findViewById(R.id.camSwitch4));

		for (int i = 0; i < mCameraSwitchList.size(); i++) {
			ImageView btnSwitch = mCameraSwitchList.get(i);
			if (i < mGroupCameraList.size()) {
				btnSwitch.setOnClickListener(switchListener);
				btnSwitch.setVisibility(View.VISIBLE);
				btnSwitch.setEnabled(mCurrCameraIndex == i ? false : true);
			} else {
				btnSwitch.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Switches the live view to the tapped camera. The old index and channel are captured first,
	 * because a background thread stops the old camera on its old channel; startCamera is then
	 * posted back to the UI thread. mIsCamSwitching stays set until startCamera ends, so a second
	 * tap during the switch does nothing.
	 */
	private View.OnClickListener switchListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!mIsCamSwitching) {
				// 1. check which index is selected.
				final int lastSelectId = mCurrCameraIndex;

				int selectId = v.getId();
				mIsCamSwitching = true;
				// Re-enables the switch of the camera being left, before the new one is disabled
				// below.
				ImageView currSwitch = mCameraSwitchList.get(mCurrCameraIndex);
				currSwitch.setEnabled(true);
				// Maps the tapped view's ID to an index. Switches beyond the camera count are
				// gone, so only indices of existing cameras can be chosen.
				switch (selectId) {
				case R.id.camSwitch1: {
					mCurrCameraIndex = 0;
				}
					break;
				case R.id.camSwitch2: {
					mCurrCameraIndex = 1;
				}
					break;
				case R.id.camSwitch3: {
					mCurrCameraIndex = 2;
				}
					break;
				case R.id.camSwitch4: {
					mCurrCameraIndex = 3;
				}
					break;
				}

				// 2. save the current selected monitor
				final int lastChannel = mSelectedChannel;
				// Looks up the new camera's channel the same way initialGroupCamera does: on a UID
				// and UUID match, the last match wins.
				mSelectedCamera = mGroupCameraList.get(mCurrCameraIndex);
				for (DeviceInfo info : InitCamActivity.DeviceList) {
					if (mSelectedCamera.getUUID().equalsIgnoreCase(info.UUID)
							&& mSelectedCamera.getUID().equalsIgnoreCase(info.UID)) {
						mSelectedChannel = info.ChannelIndex;
					}
				}

				// 3. show the selected index to user.
				ImageView currSwitch1 = mCameraSwitchList.get(mCurrCameraIndex);
				currSwitch1.setEnabled(false);
				txtLiveviewCamName.setText(mSelectedCamera.getName());

				// 4. Start
				final DeviceInfo devInfo = updateCameraStatus();
				Thread th = new Thread() {
					public void run() {
						// The old index is checked against the current size, since the camera list
						// may have been rebuilt by syncCamera meanwhile.
						if (lastSelectId < mGroupCameraList.size()) {
							mGroupCameraList.get(lastSelectId).stopShow(
									lastChannel);
						}
						runOnUiThread(new Runnable() {
							public void run() {
								startCamera(devInfo, true);
							}
						});
					}
				};
				th.start();
			}
		}
	};

	/**
	 * Uses the first DeviceList entry whose UID equals the selected camera's UID, case-sensitive
	 * unlike the channel lookups. It shows that entry's Status text and picks the mark from it:
	 * connected gives ic_name_g, unknown device or wrong password gives ic_name_r, and any other
	 * text gives ic_name_gr. Returns null when no entry matches, leaving the text and mark
	 * unchanged.
	 */
	private DeviceInfo updateCameraStatus() {
		DeviceInfo info = null;
		for (DeviceInfo deviceInfo : InitCamActivity.DeviceList) {
			if (!mSelectedCamera.getUID().equals(deviceInfo.UID))
				continue;

			txtLiveviewCamStatus.setText(deviceInfo.Status);

			if (deviceInfo.Status.equals(getText(R.string.connstus_connected)
					.toString())) {
				imgStatus.setBackgroundResource(R.drawable.ic_name_g);
			} else if (deviceInfo.Status.equals(getText(
					R.string.connstus_unknown_device).toString())
					|| deviceInfo.Status.equals(getText(
							R.string.connstus_wrong_password).toString())) {
				imgStatus.setBackgroundResource(R.drawable.ic_name_r);
			} else {
				imgStatus.setBackgroundResource(R.drawable.ic_name_gr);
			}
			info = deviceInfo;
			break;
		}
		return info;
	}

	/**
	 * Status is compared with the localized connected string. Any other status makes the camera
	 * disconnect, reconnect by UID and start channel 0 with the view account and password. Four IO
	 * control requests, each with its request payload, follow on channel 0. The show then starts
	 * on mSelectedChannel in either case.
	 */
	private void startCamera(DeviceInfo devInfo, boolean runSoftwareDecode) {

		if (!devInfo.Status.equals(getText(R.string.connstus_connected).toString())) {
			mSelectedCamera.disconnect();
			mSelectedCamera.connect(mSelectedCamera.getUID());
			mSelectedCamera.start(0, devInfo.View_Account,
					devInfo.View_Password);
			mSelectedCamera.sendIOCtrl(0, 808,
					AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
			mSelectedCamera.sendIOCtrl(0, 816,
					AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			mSelectedCamera.sendIOCtrl(0, 810,
					AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
			mSelectedCamera.sendIOCtrl(0, 928,
					AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
		}
		mSelectedCamera.startShow(mSelectedChannel, true, runSoftwareDecode);

		// With software decoding, the spinner is shown and mIsProgressShow is set so
		// receiveFrameData can hide it. Tapping the monitor opens the full live view. The monitor
		// is attached to the selected camera's channel with zoom limited to 3 and the camera's
		// dither setting.
		if (runSoftwareDecode) {
			progressLayout = (RelativeLayout) findViewById(R.id.layoutSoftProgress);
			progress = (ProgressBar) findViewById(R.id.progressBar);
			progress.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.VISIBLE);
			mIsProgressShow = true;

			mSoftMonitor = (IMonitor) findViewById(R.id.softMonitor);
			mSoftMonitor.SetOnMonitorClickListener(new MonitorClickListener() {
				public void OnClick() {
					onMonitorClick();
				}
			});
			mSoftMonitor.setMaxZoom(3);
			mSoftMonitor.enableDither(mSelectedCamera.mEnableDither);

			mSoftMonitor.attachCamera(mSelectedCamera, mSelectedChannel);

			mSoftMonitorLayout.setVisibility(View.VISIBLE);
		}
		// Ends a switch started by the switch listener, and is also reached from the first start
		// in initialGroupCamera.
		mIsCamSwitching = false;
	}

	/**
	 * Passes the fields of the last DeviceList entry with the camera's UID to LiveViewActivity.
	 * The keys dev_uid, dev_uuid and camera_channel are the ones read back in onActivityResult
	 * under REQUEST_CODE_CAMERA_VIEW.
	 */
	private void onMonitorClick() {
		MyCamera camera = mSelectedCamera;
		DeviceInfo selectedHomeAutomationCameraDeviceInfo = null;
		for (DeviceInfo deviceInfo : InitCamActivity.DeviceList) {
			if (mSelectedCamera.getUID().equals(deviceInfo.UID))
				selectedHomeAutomationCameraDeviceInfo = deviceInfo;
		}
		Bundle extras = new Bundle();
		extras.putString("dev_uid",
				selectedHomeAutomationCameraDeviceInfo.UID);
		extras.putString("dev_uuid",
				selectedHomeAutomationCameraDeviceInfo.UUID);
		extras.putString("dev_nickname",
				selectedHomeAutomationCameraDeviceInfo.NickName);
		extras.putString("conn_status",
				selectedHomeAutomationCameraDeviceInfo.Status);
		extras.putString("view_acc",
				selectedHomeAutomationCameraDeviceInfo.View_Account);
		extras.putString("view_pwd",
				selectedHomeAutomationCameraDeviceInfo.View_Password);
		extras.putInt("camera_channel",
				selectedHomeAutomationCameraDeviceInfo.ChannelIndex);
		Intent intent = new Intent();
		intent.putExtras(extras);
		intent.setClass(Activity_GroupDetail.this, LiveViewActivity.class);
		startActivityForResult(intent, REQUEST_CODE_CAMERA_VIEW);
	}

	/**
	 * Indexes ipCamAccessoryList with the same switch index that selects from mGroupCameraList.
	 */
	public Accessory getCurrentDisplayIPCam() {
		return ipCamAccessoryList.get(mCurrCameraIndex);
	}

	/**
	 * Writes the group's name and accessory IDs through DatabaseManager.updateGroup, passing null
	 * as its third argument.
	 */
	public void updateGroupToDB(int group_id, String groupName,
			List<Integer> list) {
		manager.updateGroup(group_id, groupName, null, list);
	}

	/**
	 * Every path reloads list and redraws the rows at the end, unless a branch returns first.
	 * Camera-view results store the channel and snapshot and restart the show. Device-view results
	 * handle deletion, a new device (code 2) or a reload. Group-settings results either close this
	 * screen or reload the title, both lists and the camera panel.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_CAMERA_VIEW: {
			switch (resultCode) {
			case RESULT_OK: {
				Bundle extras = data.getExtras();
				String dev_uuid = extras.getString("dev_uuid");
				String dev_uid = extras.getString("dev_uid");
				byte[] byts = extras.getByteArray("snapshot");
				int channelIndex = extras.getInt("camera_channel");

				Bitmap snapshot = null;

				// An absent or empty snapshot leaves the stored snapshot as it was.
				if (byts != null && byts.length > 0) {
					snapshot = DatabaseManager.getBitmapFromByteArray(byts);
				}

				// Store the returned channel index and snapshot of the camera
				for (int i = 0; i < InitCamActivity.DeviceList.size(); i++) {
					if (dev_uuid
							.equalsIgnoreCase(InitCamActivity.DeviceList.get(i).UUID)
							&& dev_uid
									.equalsIgnoreCase(InitCamActivity.DeviceList
											.get(i).UID)) {
						InitCamActivity.DeviceList.get(i).ChannelIndex = channelIndex;
						mSelectedChannel = channelIndex;
						if (snapshot != null) {
							InitCamActivity.DeviceList.get(i).Snapshot = snapshot;
						}
						break;
					}
				}
			}
				break;
			}
			// This runs for any result code, since the break only leaves the inner switch. It
			// restarts the selected camera on mSelectedChannel with software decoding.
			runOnUiThread(new Runnable() {
				public void run() {
					mSelectedCamera.startShow(mSelectedChannel, true, true);
				}
			});
		}
			break;
		case REQUEST_CODE_SMARTHOMEDEVICE_VIEW: {
			switch (resultCode) {
			case RESULT_OK: {
				// A "delete" key means a device detail screen removed something, so both lists are
				// read again from the database.
				if (data != null && data.getExtras() != null
						&& data.getExtras().containsKey("delete")) {
					// list should have been updated.
					list = manager
							.getAccessoriesByGroupIDNotIncludeIPCam(groupID);
					ipCamAccessoryList = manager
							.getIPCamAccessoriesByGroupID(groupID);
					// When the group has no accessory left, RESULT_OK is returned to the caller
					// and this screen closes as well.
					if (list.size() == 0 && ipCamAccessoryList.size() == 0) {
						this.setResult(RESULT_OK);
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
					mCurrCameraIndex = 0;
					updateUI();
					return;
				}
			}
				break;
			// Result code 2 describes a new smart device in its extras. It is built through
			// SmartDevFactory with this activity as listener and asked for all its types. It is
			// added to the gateway list only while that list holds fewer than six entries.
			case 2: {
				Bundle extras = data.getExtras();
				int mnSmartLoc = 0;

				String mstrUid = extras.getString("mstrUid");
				short musClassCode = (short) extras.getInt("musClassCode");
				String mstrProdName = extras.getString("mstrProdName");
				String mstrName = extras.getString("mstrName");
				String mstrPwd = extras.getString("mstrPwd");
				mnSmartLoc = extras.getInt("mnSmartLoc");

				SmartDevBase new_smart_dev = SmartDevFactory
						.onStart_NewSmartDev(Activity_GroupDetail.this, mstrUid,
								ClassCode.map(musClassCode), mstrPwd,
								mstrProdName, mstrName, mnSmartLoc,
								Activity_GroupDetail.this);

				TUTK_Gateway mGateway = (TUTK_Gateway) new_smart_dev;
				if (mGateway != null)
					mGateway.cmdGetAllType();

				if (new_smart_dev != null
						&& AllDeviceList
								.getSDBlistByClassCode(ClassCode.TUTKGateway)
								.size() < 6) {
					AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway)
							.add(new_smart_dev);
				}
			}
				break;
			default: {
				// For any other result code only the non-camera list is reloaded before the rows
				// are redrawn.
				list = manager.getAccessoriesByGroupIDNotIncludeIPCam(groupID);
				updateUI();
			}
				return;
			}
		}
			break;
		case REQUESTCODE_EDITGROUP: {
			if (resultCode == RESULT_OK) {
				// Settings reported the group deleted, so this screen closes with RESULT_OK too.
				if (data != null && data.getExtras() != null
						&& data.getExtras().getBoolean("delete")) {
					this.setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
					return;
				}
				// Group Name might be changed
				title.setText(manager.getGroupByGroupID(groupID).getGroupName());
				list = manager.getAccessoriesByGroupIDNotIncludeIPCam(groupID);
				ipCamAccessoryList = manager.getIPCamAccessoriesByGroupID(groupID);
				mCurrCameraIndex = 0;
				// The membership may have changed, so requests go out for the reloaded accessories
				// and the camera panel is rebuilt from the reloaded camera list.
				syncAccessorys();
				syncCamera();
			}
		}
			break;
		}
		// Reached after camera-view results, result code 2, group-settings results that did not
		// close the screen, and unknown request codes.
		list = manager.getAccessoriesByGroupIDNotIncludeIPCam(groupID);
		updateUI();
	}

	public void onBackPressed() {
		// Stops the selected camera's show on its channel before the screen leaves.
		if (mSelectedCamera != null)
			mSelectedCamera.stopShow(mSelectedChannel);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onBackPressed();
	}

	/**
	 * Registers this activity on each accessory's gateway and asks it for that accessory type's
	 * items. The gateway is looked up again only when the UID differs from the previous row's, or
	 * when the previous lookup found nothing. The thread sleeps 100 ms after each row. Example:
	 * [g1 PIR, g1 door, g2 plug] makes two lookups and three requests and takes about 300 ms.
	 * Replies come back in receiveAccessoryAll.
	 */
	private void syncAccessorys() {
		SmartDevBase temp = null;
		for (Accessory accessory : list) {
			if (temp == null || !temp.mstrUid.equals(accessory.getUID())) {
				temp = AllDeviceList.getGatewayByUID(accessory.getUID());
			}
			TUTK_Gateway tutkGateway = (TUTK_Gateway) temp;
			if (tutkGateway != null) {
				// Both delegate fields point here, so sensor and device replies from this gateway
				// reach the callbacks of this screen.
				tutkGateway.delegate_Gateway_Sensor = this;
				tutkGateway.listener = this;
				tutkGateway.cmdGetAccessoryItems(accessory.getType());
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds mGroupCameraList by matching each camera accessory's UID, case-sensitive, against
	 * ActivityDevicesMain_Gi.mCameraList. The order follows ipCamAccessoryList, and a UID shared
	 * by several cameras adds each of them. The running show is stopped first, because
	 * initialGroupCamera starts one again.
	 */
	private void syncCamera() {
		mGroupCameraList.clear();
		for (Accessory accessory : ipCamAccessoryList) {
			String cadidateUID = accessory.getUID();
			for (HomeAutomationCamera homeAutoCamera : ActivityDevicesMain_Gi.mCameraList) {
				if (cadidateUID.equals(homeAutoCamera.getCamera().getUID())) {
					mGroupCameraList.add(homeAutoCamera.getCamera());
				}
			}
		}
		if (mSelectedCamera != null)
			mSelectedCamera.stopShow(mSelectedChannel);
		initialGroupCamera();
	}

	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {
	}

	/**
	 * Acts only when paringStatus is 1 and accessories were sent. Each incoming accessory replaces
	 * the equal entry in the camera list or the row list, depending on its type. Accessories not
	 * already in a list are ignored, so group membership never changes here. updateUI posts the
	 * redraw to the UI thread.
	 */
	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount,
			Accessory[] accessorys, boolean isLastCMD) {
		if (paringStatus == 1 && accessorys != null) {
			// 1. check accessory type
			// 1.1 If it's IPCam, update ipCamAccessoyList
			// 1.2 Other normal accessory, update list
			for (Accessory accessory : accessorys) {
				if (accessory
						.getType() == AccessoryType.IPCAM
						|| accessory
								.getType() == AccessoryType.IPCAMERA_SENSOR) {
					for (int i = 0; i < ipCamAccessoryList.size(); i++) {
						Accessory accessoryDB = ipCamAccessoryList.get(i);
						if (accessoryDB.equals(accessory)) {
							// The database key and avatar path are carried over from the stored
							// entry, because the incoming object does not take them from the
							// database.
							accessory.setDatabasePrimaryKey(accessoryDB
									.getDatabasePrimaryKey());
							accessory.setAvatorPath(accessoryDB
									.getAvatorPath());
							ipCamAccessoryList.set(i, accessory);
							break;
						}
					}
				} else {
					for (int i = 0; i < list.size(); i++) {
						Accessory accessoryDB = list.get(i);
						if (accessoryDB.equals(accessory)) {
							accessory.setDatabasePrimaryKey(accessoryDB
									.getDatabasePrimaryKey());
							accessory.setAvatorPath(accessoryDB
									.getAvatorPath());
							list.set(i, accessory);
							break;
						}
					}
				}
			}

			// 2. Update UI
			updateUI();
		}
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount,
			Accessory[] pDevice) {
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount,
			byte[] _N_DataInfo, boolean isLastCMD) {
		// Merges the received data into the global accessory list, then sends item requests for
		// every row again.
		AllDeviceList.mAccessoryList = AccessoryFactory
				._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList,
						amount, _N_DataInfo);
		syncAccessorys();
	}

	@Override
	public void receive_30_Device_Report(
			ArrayList<AccessoryDataInfo> pAccessoryDataInfo) {
		// A device report also triggers a new round of item requests.
		syncAccessorys();
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aid) {
	}

	@Override
	public void receive_29_DevVer(String uid) {
		// After the version reply, the functions of accessory AID 0 of that UID are queried. This
		// is the second step of the chain started in connectionStatusChanged.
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
	public void receive_32_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> DataInfo) {
		if (DataInfo.get(0).status == 1) {

		}

	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> DataInfo) {
		if (DataInfo.get(0).status == 1) {

		}

	}

	@Override
	public void connectionStatusChanged(String strUid,
			DevConnStatus devConnStatus, int nIotcErrCode) {
		// Stores the new status on the gateway. On connect, a gateway with an AID 0 accessory is
		// re-registered here and its control channel is given to that accessory. The device
		// version is then queried if still unknown, with receive_29_DevVer continuing the chain;
		// otherwise the functions are queried directly. Rows are redrawn in every case, because
		// their marks depend on mConnStatus.
		TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
		if (mDevice != null) {
			mDevice.mConnStatus = devConnStatus;
			if (devConnStatus == DevConnStatus.DevConnected) {
				Accessory acc = AllDeviceList.getAccByUIDAID(strUid, 0);
				if (acc != null) {
					TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(strUid);
					gateway.listener = this;
					gateway.delegate_Gateway_Sensor = this;
					acc.setIotcHACtrl(gateway.mIotcHACtrl);
					if (gateway.mIotcHACtrl.devVer == null) {
						gateway.cmd29QueryDeviceVersionFunction();
					} else {
						try {
							acc.sendCMD27QueryFunction();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		updateUI();

	}

	@Override
	public void didCompleteReadData(String strUid, int sessionID,
			int channelIdx, int nRDT_DATA_TYPE, Object val) {
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
			int sessionID, int channelIdx, int nRDT_DATA_TYPE, Object val) {
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid,
			short musResponseResult) {
	}

	/**
	 * Handles only the first frame from the selected camera after startCamera; camera identity is
	 * compared with ==. The monitor height is scaled to keep the frame's aspect ratio at full
	 * screen width. Example: on a 1080-pixel-wide screen a 1280x720 frame gives a rate of 0.84375
	 * and a height of 607.5, cut to 607. Every frame is still passed to the parent.
	 */
	@Override
	public void receiveFrameData(final Camera camera, int sessionChannel,
			Bitmap bmp) {
		if (mIsProgressShow && mSelectedCamera == camera) {
			mIsProgressShow = false;

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			double widthRate = ((double) metrics.widthPixels / bmp.getWidth());
			double newHeight = (double) bmp.getHeight() * widthRate;

			View v = (View) mSoftMonitor;
			v.getLayoutParams().height = (int) newHeight;

			// The Thread object is only used as a Runnable. Its run executes on the UI thread and
			// no new thread is started.
			runOnUiThread(new Thread() {
				public void run() {
					if (progress != null)
						progress.setVisibility(View.GONE);
					if (progressLayout != null)
						progressLayout.setVisibility(View.GONE);
					updateCameraStatus();
				}
			});
		}
		super.receiveFrameData(camera, sessionChannel, bmp);
	}

	/**
	 * Binds rows from the outer list field. Each of four accessory type groups (sensors, lights,
	 * plugs, gateways) has its own layout and ViewHolder. A recycled view is reused only when its
	 * tag holds the holder type of the same group; otherwise a new view is inflated.
	 */
	class AccessoryListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public AccessoryListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item ID.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Accessory accessory = (Accessory) getItem(position);
			// A row whose accessory is null, or whose gateway is not in AllDeviceList, gets a
			// blank View with no holder tag, so it is never reused as a device row.
			final TUTK_Gateway smartDev = accessory == null ? null : AllDeviceList.getGatewayByUID(accessory
					.getUID());

			if (accessory == null || smartDev == null)
				return new View(parent.getContext());

			// Sensor group: this layout has a next arrow, and the row opens a sensor screen.
			if ((accessory.getType() == AccessoryType.PIR_SENSOR)
					|| (accessory.getType() == AccessoryType.PIR_1_Dayang)
					|| (accessory.getType() == AccessoryType.GAS_SENSOR)
					|| (accessory.getType() == AccessoryType.DOOR_SENSOR)
					|| (accessory.getType() == AccessoryType.Door_1_Dayang)
					|| (accessory.getType() == AccessoryType.VIBRATE_SENSOR)
					|| (accessory.getType() == AccessoryType.WATERLEAK_SENSOR)
					|| (accessory.getType() == AccessoryType.SIREN_SENSOR)
					|| (accessory.getType() == AccessoryType.SMOKE_SENSOR)) {

				PIRAccessoryViewHolder holder = null;
				// Reuses the view only when its tag is a sensor holder, since the layouts of the
				// groups differ.
				if (convertView != null
						&& convertView.getTag() instanceof PIRAccessoryViewHolder) {
					holder = (PIRAccessoryViewHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(
							R.layout.group_pir_sensor_device_list, null);

					holder = new PIRAccessoryViewHolder();

					holder.root = (RelativeLayout) convertView
							.findViewById(R.id.itemRoot);
					holder.pic = (ImageView) convertView.findViewById(R.id.img);
					holder.reconnect = (ImageButton) convertView
							.findViewById(R.id.reconnect);
					holder.title = (TextView) convertView
							.findViewById(R.id.title);
					holder.info = (TextView) convertView.findViewById(R.id.info);
					holder.status = (TextView) convertView
							.findViewById(R.id.status);
					holder.img_connectionStatus = (ImageView) convertView
							.findViewById(R.id.img_connectionStatus);
					holder.btn_next = (ImageView) convertView
							.findViewById(R.id.btn_next);
					holder.img_status = (ImageView) convertView
							.findViewById(R.id.img_status);

					convertView.setTag(holder);
				}

				if (holder != null) {
					// The type icon is set first. A stored picture replaces it only when the path
					// names an existing regular file.
					int nResId = SmartDevFactory
							.getIconResIdByAccessoryType(accessory.getType());
					holder.pic.setImageResource(nResId);

					// A stored picture replaces the default icon
					DatabaseManager manager = new DatabaseManager(Activity_GroupDetail.this);
					String picPath = manager.getAccessoryPicPathByUIDAID(
							accessory.getUID(), accessory.getAID());
					if (picPath != null) {
						File file = new File(picPath);
						if (file != null && file.isFile() && file.exists()) {
							PicturePickerDialog.setPicIntoImageView(holder.pic,
									file);
						}
					}

					holder.title.setText(accessory.getName());

					// The UID line is hidden when SmartDevFactory reports the class code as WiFi
					// or gateway.
					boolean isGateway = SmartDevFactory
							.getisWiFiOrGatewayByClassCode(smartDev.musClassCode);
					holder.info.setVisibility(isGateway ? View.INVISIBLE
							: View.VISIBLE);
					holder.info.setText(accessory.getUID());

					// Under a TUTKGateway the text shows the sensor's own status. Other class
					// codes show the device's connection status.
					if (smartDev.musClassCode == ClassCode.TUTKGateway) {
						holder.status
								.setText(Activity_Gateway_Sensor_List.getSensorConnectionStatusString(
										Activity_GroupDetail.this, accessory.getStatus()));
					} else {
						holder.status.setText(ActivityDevicesMain_Gi
								.getConnectionStatusString(Activity_GroupDetail.this,
										smartDev.mConnStatus));
					}

					try {
						// The trigger mark shows when getTrigger returns 1. If getTrigger throws,
						// the mark keeps whatever visibility the recycled view had.
						if (accessory.getTrigger() == 1) {
							holder.img_status.setVisibility(View.VISIBLE);
						} else {
							holder.img_status.setVisibility(View.INVISIBLE);
						}
					} catch (NoSuchMethodException e1) {
						e1.printStackTrace();
					}

					// The default mark and hidden arrow reset a recycled row before the checks
					// below set them.
					holder.img_connectionStatus
							.setBackgroundResource(R.drawable.icon_name_gr);
					holder.btn_next.setVisibility(View.INVISIBLE);

					// Under a TUTKGateway, a sensor counts as reachable only if the gateway is
					// connected and the sensor's status is 1. Other class codes depend on the
					// connection alone.
					if (smartDev.musClassCode == ClassCode.TUTKGateway) {
						if (smartDev.mConnStatus == DevConnStatus.DevConnected
								&& accessory.getStatus() == 1) {
							holder.img_connectionStatus
									.setBackgroundResource(R.drawable.icon_name_g);
							holder.btn_next.setVisibility(View.VISIBLE);
						} else {
							holder.img_connectionStatus
									.setBackgroundResource(R.drawable.icon_name_r);
							holder.btn_next.setVisibility(View.INVISIBLE);
						}
					} else {
						if (smartDev.mConnStatus == DevConnStatus.DevConnected) {
							holder.img_connectionStatus
									.setBackgroundResource(R.drawable.icon_name_g);
							holder.btn_next.setVisibility(View.VISIBLE);
						} else {
							holder.img_connectionStatus
									.setBackgroundResource(R.drawable.icon_name_r);
							holder.btn_next.setVisibility(View.INVISIBLE);
						}
					}

					// Listeners are set again on every bind, because rows are reused. A reachable
					// row opens the detail screen and hides the reconnect button; an unreachable
					// row drops the row click and offers reconnect.
					if (smartDev.musClassCode == ClassCode.TUTKGateway) {
						if (smartDev.mConnStatus == DevConnStatus.DevConnected
								&& accessory.getStatus() == 1) {
							holder.root
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											Bundle extras = new Bundle();
											Intent intent = new Intent();

											extras.putShort(
													"dev_classcode",
													(short) smartDev.musClassCode
															.getValue());

											extras.putString("dev_uid",
													accessory.getUID());
											extras.putInt("accessoryType",
													accessory.getType()
															.getTypeID());
											extras.putInt("accessoryAID",
													accessory.getAID());
											intent.putExtras(extras);

											// Door and PIR sensors open the triggered-sensor
											// screen, and every other sensor type opens the
											// all-sensors screen.
											if ((accessory.getType() == AccessoryType.DOOR_SENSOR)
													|| (accessory.getType() == AccessoryType.PIR_SENSOR)) {
												intent.setClass(
														Activity_GroupDetail.this,
														view_device_triggered_sensor.class);
											} else {
												intent.setClass(
														Activity_GroupDetail.this,
														view_device_all_sensor.class);
											}

											startActivityForResult(intent,
													REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
											overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);

										}
									});
							holder.reconnect.setVisibility(View.INVISIBLE);
							holder.reconnect.setOnClickListener(null);
						} else {
							holder.root.setOnClickListener(null);
							holder.reconnect.setVisibility(View.VISIBLE);
							holder.reconnect
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											smartDevReconnect(smartDev);
										}
									});
						}
					} else {
						if (smartDev.mConnStatus == DevConnStatus.DevConnected) {
							holder.root
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											Bundle extras = new Bundle();
											Intent intent = new Intent();

											extras.putShort(
													"dev_classcode",
													(short) smartDev.musClassCode
															.getValue());

											extras.putString("dev_uid",
													accessory.getUID());
											extras.putInt("accessoryType",
													accessory.getType()
															.getTypeID());
											extras.putInt("accessoryAID",
													accessory.getAID());
											intent.putExtras(extras);

											if ((accessory.getType() == AccessoryType.DOOR_SENSOR)
													|| (accessory.getType() == AccessoryType.PIR_SENSOR)) {
												intent.setClass(
														Activity_GroupDetail.this,
														view_device_triggered_sensor.class);
											} else {
												intent.setClass(
														Activity_GroupDetail.this,
														view_device_all_sensor.class);
											}

											startActivityForResult(intent,
													REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
											overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);

										}
									});
							holder.reconnect.setVisibility(View.INVISIBLE);
							holder.reconnect.setOnClickListener(null);
						} else {
							holder.root.setOnClickListener(null);
							holder.reconnect.setVisibility(View.VISIBLE);
							holder.reconnect
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											smartDevReconnect(smartDev);
										}
									});
						}
					}
				}

			} else if ((accessory.getType() == AccessoryType.LIGHT)
					|| (accessory.getType() == AccessoryType.Light_1_Dayang)
					|| (accessory.getType() == AccessoryType.Light_2_Dayang)) {
				// The light accessory gets the gateway's control channel before its state is read
				// or changed.
				if (smartDev.mIotcHACtrl != null) {
					accessory.setIotcHACtrl(smartDev.mIotcHACtrl);
				}

				LightingAccessoryViewHolder holder = null;
				if (convertView != null
						&& convertView.getTag() instanceof LightingAccessoryViewHolder) {
					holder = (LightingAccessoryViewHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(
							R.layout.group_lighting_device_list, null);

					holder = new LightingAccessoryViewHolder();

					holder.root = (RelativeLayout) convertView
							.findViewById(R.id.itemRoot);
					holder.img = (ImageView) convertView.findViewById(R.id.img);
					holder.reconnect = (ImageButton) convertView
							.findViewById(R.id.reconnect);
					holder.img_connectionStatus = (ImageView) convertView
							.findViewById(R.id.img_connectionStatus);
					holder.title = (TextView) convertView
							.findViewById(R.id.title);
					holder.info = (TextView) convertView.findViewById(R.id.info);
					holder.status = (TextView) convertView
							.findViewById(R.id.status);
					holder.img_status = (ImageView) convertView
							.findViewById(R.id.power_button_list);

					holder.seekBar = (SeekBar) convertView
							.findViewById(R.id.seekbar);

					convertView.setTag(holder);
				}

				if (holder != null) {
					int nResId = SmartDevFactory
							.getIconResIdByAccessoryType(accessory.getType());
					if (nResId != 0) {
						holder.img.setImageResource(nResId);
					}

					// A stored picture replaces the default icon
					DatabaseManager manager = new DatabaseManager(Activity_GroupDetail.this);
					String picPath = manager.getAccessoryPicPathByUIDAID(
							accessory.getUID(), accessory.getAID());
					if (picPath != null) {
						File file = new File(picPath);
						if (file != null && file.isFile() && file.exists()) {
							PicturePickerDialog.setPicIntoImageView(holder.img,
									file);
						}
					}

					holder.title.setText(smartDev.mstrName);

					boolean isGateway = SmartDevFactory
							.getisWiFiOrGatewayByClassCode(smartDev.musClassCode);
					holder.info.setVisibility(isGateway ? View.INVISIBLE
							: View.VISIBLE);
					holder.info.setText(accessory.getUID());

					holder.status.setText(ActivityDevicesMain_Gi
							.getConnectionStatusString(Activity_GroupDetail.this,
									smartDev.mConnStatus));

					// Disconnected lights show the btn_poweron_d drawable and the gr mark.
					// Connected ones show the g mark, and their power icon follows the open status
					// under the four class codes listed.
					if (smartDev.mConnStatus != DevConnStatus.DevConnected) {
						holder.img_status
								.setBackgroundResource(R.drawable.btn_poweron_d);
						holder.img_connectionStatus
								.setBackgroundResource(R.drawable.icon_name_gr);
					} else if (smartDev.mConnStatus == DevConnStatus.DevConnected) {
						holder.img_connectionStatus
								.setBackgroundResource(R.drawable.icon_name_g);
						switch (smartDev.musClassCode) {
						case TUTKGateway:
						case TUTK_Light:
						case Light_1_Dayang:
						case Light_2_Dayang: {
							if ((accessory.getType() == AccessoryType.LIGHT)
									|| (accessory.getType() == AccessoryType.Light_1_Dayang)
									|| (accessory.getType() == AccessoryType.Light_2_Dayang)) {

								try {
									// An open status of 1 shows the on icon. Any other value is
									// set to 0 on the accessory and shows the off icon.
									if (accessory.getLightingOpenStatus() == 1) {
										holder.img_status
												.setBackgroundResource(R.drawable.btn_poweron_n);
									} else {
										accessory.setLightingOpenStatus(0);
										holder.img_status
												.setBackgroundResource(R.drawable.btn_poweroff_n);
									}
								} catch (NoSuchMethodException e1) {
									e1.printStackTrace();
								}
							}
						}
							break;
						default:
							break;
						}
					} else {
						holder.img_connectionStatus
								.setBackgroundResource(R.drawable.icon_name_r);
					}

					// Connected: the row opens the lighting screen with the device credentials,
					// the power icon toggles the light, and the seek bar shows and sends
					// brightness.
					if (smartDev.mConnStatus == DevConnStatus.DevConnected) {
						holder.root.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle extras = new Bundle();
								extras.putString("dev_uid", smartDev.mstrUid);
								extras.putString("dev_name", smartDev.mstrName);
								extras.putString("dev_password",
										smartDev.mstrPwd);
								extras.putShort("dev_classcode",
										(short) smartDev.musClassCode
												.getValue());
								extras.putInt("accessoryAID",
										accessory.getAID());
								extras.putInt("accessoryType", accessory
										.getType().getTypeID());

								Intent intent = new Intent();
								intent.setClass(Activity_GroupDetail.this,
										Activity_Lighting_Adjusting.class);
								intent.putExtras(extras);

								startActivityForResult(intent,
										REQUEST_CODE_SMARTHOMEDEVICE_VIEW);

								overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
							}
						});

						holder.img_status.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (smartDev.musClassCode) {
								case TUTKGateway:
								case TUTK_Light:
								case Light_1_Dayang:
								case Light_2_Dayang:
									if ((accessory.getType() == AccessoryType.LIGHT)
											|| (accessory.getType() == AccessoryType.Light_1_Dayang)
											|| (accessory.getType() == AccessoryType.Light_2_Dayang)) {

										accessory.setIotcHACtrl(smartDev.mIotcHACtrl);

										try {
											// Sends the opposite of the current open status
											// without changing the stored status here, so the icon
											// only changes on a later redraw.
											accessory.sendChangeLightingOpenStatus(accessory
													.getLightingOpenStatus() == 1 ? 0
													: 1);
										} catch (NoSuchMethodException e) {
											e.printStackTrace();
										}
									}
									break;
								default:
									break;
								}
							}
						});

						try {
							holder.seekBar.setProgress(accessory
									.getBrightness());
						} catch (NoSuchMethodException e1) {
							e1.printStackTrace();
						}

						holder.seekBar
								.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
									@Override
									public void onStopTrackingTouch(
											SeekBar seekBar) {
										// Brightness is sent once, when the touch ends, and only
										// if a control channel is set. onProgressChanged is empty,
										// so dragging alone sends nothing.
										if (accessory.getIotcHACtrl() != null) {
											try {
												accessory.sendChangeBrightness(seekBar
														.getProgress());
											} catch (NoSuchMethodException e) {
												e.printStackTrace();
											}
										}
									}

									@Override
									public void onStartTrackingTouch(
											SeekBar seekBar) {
									}

									@Override
									public void onProgressChanged(
											SeekBar seekBar, int progress,
											boolean fromUser) {

									}
								});

						holder.reconnect.setVisibility(View.INVISIBLE);
						holder.reconnect.setOnClickListener(null);
					} else {
						holder.root.setOnClickListener(null);
						holder.img_status.setOnClickListener(null);

						// Disconnected: the bar is reset to 0, and the power icon, row click and
						// bar no longer react. Only reconnect is offered.
						holder.seekBar.setProgress(0);
						holder.seekBar.setOnSeekBarChangeListener(null);

						holder.reconnect.setVisibility(View.VISIBLE);
						holder.reconnect
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										smartDevReconnect(smartDev);
									}
								});
					}
				}

			} else if ((accessory.getType() == AccessoryType.PLUG)
					|| (accessory.getType() == AccessoryType.Plug_1_Dayang)
					|| (accessory.getType() == AccessoryType.Plug_2_Dayang)) {

				// Plug group: same layout pattern as lights but without a seek bar, and the row
				// opens the outlet screen.
				SmartPlugViewHolder holder = null;
				if (convertView != null
						&& convertView.getTag() instanceof SmartPlugViewHolder) {
					holder = (SmartPlugViewHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(
							R.layout.group_smartplug_device_list, null);

					holder = new SmartPlugViewHolder();

					holder.root = (RelativeLayout) convertView
							.findViewById(R.id.itemRoot);
					holder.img = (ImageView) convertView.findViewById(R.id.img);
					holder.reconnect = (ImageButton) convertView
							.findViewById(R.id.reconnect);
					holder.title = (TextView) convertView
							.findViewById(R.id.title);
					holder.info = (TextView) convertView.findViewById(R.id.info);
					holder.status = (TextView) convertView
							.findViewById(R.id.status);
					holder.img_connectionStatus = (ImageView) convertView
							.findViewById(R.id.img_connectionStatus);

					holder.img_status = (ImageView) convertView
							.findViewById(R.id.power_button_list);

					convertView.setTag(holder);
				}

				if (holder != null) {
					int nResId = SmartDevFactory
							.getIconResIdByAccessoryType(accessory.getType());
					if (nResId != 0) {
						holder.img.setImageResource(nResId);
					}

					// A stored picture replaces the default icon
					DatabaseManager manager = new DatabaseManager(Activity_GroupDetail.this);
					String picPath = manager.getAccessoryPicPathByUIDAID(
							accessory.getUID(), accessory.getAID());
					if (picPath != null) {
						File file = new File(picPath);
						if (file != null && file.isFile() && file.exists()) {
							PicturePickerDialog.setPicIntoImageView(holder.img,
									file);
						}
					}

					holder.title.setText(accessory.getName());

					boolean isGateway = SmartDevFactory
							.getisWiFiOrGatewayByClassCode(smartDev.musClassCode);
					holder.info.setVisibility(isGateway ? View.INVISIBLE
							: View.VISIBLE);
					holder.info.setText(accessory.getUID());

					holder.status.setText(ActivityDevicesMain_Gi
							.getConnectionStatusString(Activity_GroupDetail.this,
									smartDev.mConnStatus));

					if (smartDev.mConnStatus != DevConnStatus.DevConnected) {
						holder.img_status
								.setBackgroundResource(R.drawable.btn_poweron_d);
						holder.img_connectionStatus
								.setBackgroundResource(R.drawable.icon_name_gr);
					} else if (smartDev.mConnStatus == DevConnStatus.DevConnected) {
						holder.img_connectionStatus
								.setBackgroundResource(R.drawable.icon_name_g);
						switch (smartDev.musClassCode) {
						case TUTKGateway:
						case TUTK_Plug:
						case Plug_1_Dayang:
						case Plug_2_Dayang: {
							if ((accessory.getType() == AccessoryType.PLUG)
									|| (accessory.getType() == AccessoryType.Plug_1_Dayang)
									|| (accessory.getType() == AccessoryType.Plug_2_Dayang)) {
								try {
									// An open status of 1 shows the on icon. Any other value is
									// set to 0 and shows the off icon.
									if (accessory.getSmartPlugOpenStatus() == 1) {
										holder.img_status
												.setBackgroundResource(R.drawable.btn_poweron_n);
									} else {
										accessory.setSmartPlugOpenStatus(0);
										holder.img_status
												.setBackgroundResource(R.drawable.btn_poweroff_n);
									}
								} catch (NoSuchMethodException e1) {
									e1.printStackTrace();
								}
							}
						}
							break;
						default:
							break;
						}
					} else {
						holder.img_connectionStatus
								.setBackgroundResource(R.drawable.icon_name_r);
					}

					if (smartDev.mConnStatus == DevConnStatus.DevConnected) {
						holder.img_status.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (smartDev.musClassCode) {
								case TUTKGateway:
								case TUTK_Plug:
								case Plug_1_Dayang:
								case Plug_2_Dayang:
									if ((accessory.getType() == AccessoryType.PLUG)
											|| (accessory.getType() == AccessoryType.Plug_1_Dayang)
											|| (accessory.getType() == AccessoryType.Plug_2_Dayang)) {
										accessory.setIotcHACtrl(smartDev.mIotcHACtrl);

										try {
											// Unlike the light toggle, this flips the stored
											// status first and then sends it. Example: stored 1
											// becomes 0, and 0 is sent.
											accessory.setSmartPlugOpenStatus((accessory
													.getSmartPlugOpenStatus() == 1) ? 0
													: 1);
											accessory.sendChangeSmartPlugOpenStatus(accessory
													.getSmartPlugOpenStatus());
										} catch (NoSuchMethodException e) {
											e.printStackTrace();
										}
									}
									break;
								default:
									break;
								}

							}
						});

						holder.root.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle extras = new Bundle();
								extras.putString("dev_uid", smartDev.mstrUid);
								extras.putShort("dev_classcode",
										(short) smartDev.musClassCode
												.getValue());
								extras.putInt("accessoryType", accessory
										.getType().getTypeID());
								extras.putInt("accessoryAID",
										accessory.getAID());

								Intent intent = new Intent();
								intent.setClass(
										Activity_GroupDetail.this,
										view_device_abocom_outlet.class);
								intent.putExtras(extras);

								startActivityForResult(intent,
										REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);

							}
						});

						holder.reconnect.setVisibility(View.INVISIBLE);
						holder.reconnect.setOnClickListener(null);
					} else {
						holder.img_status.setOnClickListener(null);
						holder.root.setOnClickListener(null);

						holder.reconnect.setVisibility(View.VISIBLE);
						holder.reconnect
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										smartDevReconnect(smartDev);
									}
								});
					}

					// Overwrites the title, UID and status set above with the gateway's name and
					// UID and its connection status.
					holder.title.setText(smartDev.mstrName);
					holder.info.setText(smartDev.mstrUid);
					holder.status.setText(ActivityDevicesMain_Gi
							.getConnectionStatusString(Activity_GroupDetail.this,
									smartDev.mConnStatus));
				}
			} else if (accessory.getType() == AccessoryType.GATEWAY) {

				// Gateway group: the row always opens the gateway's sensor list, whatever the
				// connection state, and its layout has no reconnect button.
				GatewayAccessoryViewHolder holder = null;
				if (convertView != null
						&& convertView.getTag() instanceof GatewayAccessoryViewHolder) {
					holder = (GatewayAccessoryViewHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(
							R.layout.group_gateway_device_list, null);

					holder = new GatewayAccessoryViewHolder();

					holder.root = (RelativeLayout) convertView
							.findViewById(R.id.itemRoot);
					holder.img = (ImageView) convertView.findViewById(R.id.img);
					holder.title = (TextView) convertView
							.findViewById(R.id.title);
					holder.info = (TextView) convertView.findViewById(R.id.info);
					holder.status = (TextView) convertView
							.findViewById(R.id.status);
					holder.img_connectionStatus = (ImageView) convertView
							.findViewById(R.id.img_connectionStatus);

					holder.img_status = (ImageView) convertView
							.findViewById(R.id.img_status);

					convertView.setTag(holder);

				}

				if (holder != null) {
					int nResId = SmartDevFactory
							.getIconResIdByAccessoryType(accessory.getType());
					if (nResId != 0) {
						holder.img.setImageResource(nResId);
					}

					// Show the trigger mark while a PIR sensor of the gateway is triggered
					for (int i = 0; i < smartDev.pAccessory.size(); i++) {
						if (smartDev.pAccessory.get(i).getType() == AccessoryType.PIR_SENSOR) {
							Accessory accessory1 = smartDev.pAccessory.get(i);

							try {
								if (accessory1.getTrigger() == 1) {
									holder.img_status
											.setVisibility(View.VISIBLE);
									break;
								} else {
									holder.img_status
											.setVisibility(View.INVISIBLE);
								}
							} catch (NoSuchMethodException e1) {
								e1.printStackTrace();
							}
						}
					}

					// A stored picture replaces the default icon
					DatabaseManager manager = new DatabaseManager(Activity_GroupDetail.this);
					String picPath = manager.getAccessoryPicPathByUIDAID(
							accessory.getUID(), accessory.getAID());
					if (picPath != null) {
						File file = new File(picPath);
						if (file != null && file.isFile() && file.exists()) {
							PicturePickerDialog.setPicIntoImageView(holder.img,
									file);
						}
					}

					holder.title.setText(smartDev.mstrName);
					holder.info.setText(smartDev.mstrUid);
					holder.status.setText(ActivityDevicesMain_Gi
							.getConnectionStatusString(Activity_GroupDetail.this,
									smartDev.mConnStatus));

					if (smartDev.mConnStatus != DevConnStatus.DevConnected) {
						holder.img_connectionStatus
								.setBackgroundResource(R.drawable.icon_name_gr);

					} else if (smartDev.mConnStatus == DevConnStatus.DevConnected) {
						holder.img_connectionStatus
								.setBackgroundResource(R.drawable.icon_name_g);

						// When connected, the mark is decided again over PIR and GAS sensors
						// without stopping early, so the last such sensor in pAccessory wins.
						// Example: [PIR triggered, GAS not triggered] ends with the mark hidden.
						switch (smartDev.musClassCode) {
						case TUTKGateway: {
							for (int i = 0; i < smartDev.pAccessory.size(); i++) {
								switch (smartDev.pAccessory.get(i).getType()) {
								case PIR_SENSOR:
								case GAS_SENSOR: {
									Accessory accessory1 = smartDev.pAccessory
											.get(i);

									try {
										if (accessory1.getTrigger() == 1) {
											holder.img_status
													.setVisibility(View.VISIBLE);
										} else {
											holder.img_status
													.setVisibility(View.INVISIBLE);
										}
									} catch (NoSuchMethodException e1) {
										e1.printStackTrace();
									}
								}
									break;
								}
							}
						}
							break;
						default:
							break;
						}
					}

					holder.root.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle extras = new Bundle();

							extras.putString("dev_uid", smartDev.mstrUid);
							extras.putShort("dev_classcode",
									(short) smartDev.musClassCode
											.getValue());

							Intent intent = new Intent();
							intent.setClass(
									Activity_GroupDetail.this,
									Activity_Gateway_Sensor_List.class);
							intent.putExtras(extras);
							startActivityForResult(
									intent,
									REQUEST_CODE_SMARTHOMEDEVICE_VIEW);

							overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
						}
					});

					holder.title.setText(smartDev.mstrName);
					holder.info.setText(smartDev.mstrUid);
					holder.status.setText(ActivityDevicesMain_Gi
							.getConnectionStatusString(Activity_GroupDetail.this,
									smartDev.mConnStatus));
				}

			}

			return convertView;
		}

		/**
		 * Caches a sensor row's views. The holder type in the tag tells getView which layout a
		 * recycled view came from.
		 */
		public final class PIRAccessoryViewHolder { // sensor accessories

			public TextView info;
			public ImageView pic;
			public ImageButton reconnect;
			public RelativeLayout root;
			public TextView status;
			public TextView title;

			public ImageView img_connectionStatus;
			public ImageView btn_next;

			public ImageView img_status;
		}

		public final class LightingAccessoryViewHolder { // lighting accessories
			public ImageView img;
			public ImageButton reconnect;
			public RelativeLayout root;
			public TextView title;
			public TextView info;
			public TextView status;
			public ImageView img_status;
			public ImageView img_connectionStatus;

			public SeekBar seekBar;
		}

		public final class SmartPlugViewHolder { // plug accessories
			public ImageView img;
			public ImageButton reconnect;
			public RelativeLayout root;
			public TextView title;
			public TextView info;
			public TextView status;
			public ImageView img_status;
			public ImageView img_connectionStatus;
		}

		public final class GatewayAccessoryViewHolder { // AccessoryType.GATEWAY
			public ImageView img;
			public ImageButton reconnect;
			public RelativeLayout root;
			public TextView title;
			public TextView info;
			public TextView status;
			public ImageView img_status;
			public ImageView img_connectionStatus;
		}
	}

	// smartDev reconnect
	private void smartDevReconnect(final SmartDevBase smartDev) {
		// Disconnect and connect run on a new thread, one per tap, so the UI thread is not held
		// while the device reconnects.
		Thread td1 = new Thread(new Runnable() {
			public void run() {
				smartDev.disconnect();
				smartDev.connect(12000);
			}
		});
		td1.start();
	}

	/**
	 * Only the rows are redrawn. The call is posted to the UI thread, so the gateway callbacks can
	 * use it from any thread.
	 */
	private void updateUI() {
		runOnUiThread(new Runnable() {
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}
}
