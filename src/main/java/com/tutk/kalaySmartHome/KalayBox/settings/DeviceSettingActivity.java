/*
 * Hosts the settings screens for one stored device in a single container, swapping fragments for
 * device settings, its camera list, camera setup, password, nickname, network and Wi-Fi, LAN
 * search and firmware update pages. The launching intent picks the first page by mode and passes
 * the device row id; later pages are pushed onto the fragment back stack, and updateBottomBar then
 * shows the add bar or the delete bar and points its button at the listener for that page. Most
 * requests from fragments go to the base class and open one shared loading dialog; result
 * callbacks post messages to UIHandler, which dismisses that dialog on the main thread and may
 * finish with a result code. Once the cloud service is bound, a timer re-polls the camera list
 * fragment every five seconds until the activity pauses.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Logger.Glog;
import com.tutk.common.CameraInfo;
import com.tutk.common.DiskInfo;
import com.tutk.common.FileInfo;
import com.tutk.common.NetworkInfo;
import com.tutk.common.WirelessNetworkInfo;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.kalaySmartHome.DeviceOnCloud.VSaaSTaskListener;
import com.tutk.kalaySmartHome.DeviceOnCloud.deviceDelTask;
import com.tutk.kalaySmartHome.KalayBox.P2PCloudDialogFragment;
import com.tutk.service.CloudDeviceManagerService;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Settings activity for one device. Every page lives in R.id.container and is found again by its
 * tag, so the tags below must match between the transactions that add pages and the lookups in
 * onBackPressed, onServiceBinded and the listeners.
 */
public class DeviceSettingActivity extends DeviceSettingBaseActivity {
	
	/**
	 * Fragment tags. Each one is passed to replace() and later to findFragmentByTag();
	 * updateBottomBar also compares against them, so a page whose tag is not one of its three
	 * cases gets both bars hidden.
	 */
	private static final String FRAGMENT_TAG_DEVICE_SETTING = "com.tutk.p2pcloud.ui.settings.DeviceSettingFragment";
	private static final String FRAGMENT_TAG_CAMERA_SETTING = "com.tutk.p2pcloud.ui.settings.DeviceSettingCameraFragment";
	private static final String FRAGMENT_TAG_CAMERA_LIST = "com.tutk.p2pcloud.ui.settings.DeviceSettingCameraListFragment";
	private static final String FRAGMENT_TAG_CAMERA_SETUP = "com.tutk.p2pcloud.ui.settings.DeviceSettingCameraSetupFragment";
	private static final String FRAGMENT_TAG_LAN_SEARCH = "com.tutk.p2pcloud.ui.settings.DeviceLanSearchFragment";
/**
 * Used both when the password page is the first page (mode 19) and when it is pushed from the
 * settings page, so both paths are found by the same lookup in onBackPressed.
 */
private static final String FRAGMENT_TAG_CHANGE_PASSWORD = "DeviceSettingChangePasswordFragmen";
	private static final String FRAGMENT_TAG_CHANGE_NICKNAME = "com.tutk.p2pcloud.ui.settings.DeviceSettingChangeNickNameFragment";
	private static final String FRAGMENT_TAG_CREATE_DIALOG = "com.tutk.p2pcloud.ui.P2PCloudDialogFragment";
	/**
	 * Tag for the shared loading dialog shown while a request to the device is running.
	 */
	private static final String FRAGMENT_TAG_LOADING ="FRAGMENT_TAG_LOADING";
	private static final String FRAGMENT_TAG_OTA ="com.tutk.p2pcloud.ui.settings.DeviceSettingOTAFragment";
	/**
	 * The LAN search dialog is shown under this tag instead of the loading tag;
	 * MSG_CAMERA_LAN_SEARCHED dismisses it through hideDialog.
	 */
	private static final String FRAGMENT_TAG_DEVICE_LAN_SEARCH = "FRAGMENT_TAG_CAMERA_LAN_SEARCH";

	// for wifi connetion
	private static final String FRAGMENT_TAG_SETTING_NETWORK = "DeviceSettingNetworkFragment";
	private static final String FRAGMENT_TAG_SETTING_NETWORK_AP = "DeviceSettingNetworkApFragment";
	private static final String FRAGMENT_TAG_SETTING_NETWORK_WIFI = "DeviceSettingNetworkWifiSettingFragment";
	private static final String FRAGMENT_TAG_SETTING_NETWORK_WIFI_SCAN = "DeviceSettingNetworkWifiScanFragment";
	private static final String FRAGMENT_TAG_SETTING_NETWORK_DHCP = "DeviceSettingNetworkDHCPDetailFragment";
	private static final String FRAGMENT_TAG_SETTING_NETWORK_PPPOE = "DeviceSettingNetworkPPPOEDetailFragment";
	private static final String FRAGMENT_TAG_SETTING_NETWORK_STATIC_IP = "DeviceSettingNetworkStaticIPDetailFragment";
	
	/**
	 * Message codes handled by UIHandler. The values only need to stay distinct from each other;
	 * result callbacks post them so the dialog and fragment work run on the handler's thread.
	 */
	private static final int MSG_LOADING_FINISH = 1;
	private static final int MSG_CAMERA_LAN_SEARCHED = 0;
	private static final int MSG_DEVICE_WIFI_SCANED = 3;	
	private static final int MSG_DEVICE_AP_ROUTER_GETTED = 4;
	private static final int MSG_DEVICE_AP_ROUTER_SETTED = 5;
	private static final int MSG_DEVICE_AP_CLIENT_GETTED = 6;
	private static final int MSG_DEVICE_AP_CLIENT_SETTED = 7;
	private static final int MSG_DEVICE_NETWORK_GETTED = 8;
	private static final int MSG_DEVICE_NETWORK_SETTED = 9;
	private static final int MSG_DEVICE_OTA_SUCCESS = 10;

	/**
	 * Key under which a CloudDeviceRequestResult travels inside a handler message from the result
	 * callbacks to UIHandler.
	 */
	private static final String BUNDLE_KEY_CLOUD_DEVICE_SERVICE_RESULT = "CloudDeviceRequestResult";
	/**
	 * The one loading dialog that is tracked at a time. hideDialog dismisses it and sets it to
	 * null, and some requests check for null to decide whether to open a new one.
	 */
	private P2PCloudDialogFragment mConnectDeviceDialogFragment;	
	/**
	 * Public intent extra keys. The caller passes the device row id, the start mode (1, 2 or 19)
	 * and an online flag, which is forwarded only to the device settings page.
	 */
	public static final String BUNDLE_KEY_DEVICE_ID = "DeviceSettingActivity.Device_ID";	
	public static final String BUNDLE_KEY_MODE = "DeviceSettingActivity.MODE";
	public static final String BUNDLE_KEY_DEVICE_ONLINE = "DeviceSettingActivity.DeviceOnline";	
	protected final String TAG = "DeviceSettingActivity";	
	
	/**
	 * The three bottom-bar listeners are built here, but each one looks up its fragment only when
	 * clicked, so they act on whatever page is showing at that moment.
	 */
	public DeviceSettingActivity (){
		mCameraAddListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{	
				// The add button works only while the camera list page is visible and its own
				// check passes; otherwise a click does nothing.
				DeviceSettingCameraListFragment mCamListFragment = (DeviceSettingCameraListFragment) 
						getFragmentManager().findFragmentByTag(FRAGMENT_TAG_CAMERA_LIST);
				if(mCamListFragment != null && mCamListFragment.isVisible())
				{
					if(mCamListFragment.checkCameraList())
					{
						showCameraSetupUI();
					}
				}
			}
		};
		mDeleteDeviceListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before confirming deletion, the NAS IP camera list stored for this device's UID
				// is read. If it has any entries, a notice is shown first and its OK button leads
				// to the usual confirm dialog; with an empty list the confirm dialog opens at
				// once.
				DatabaseManager myDatabyse = new DatabaseManager(DeviceSettingActivity.this);
				ArrayList<String> ipcamlist = myDatabyse.getMioNasIPCamList(mSetupData.getDevice().mUid);
				if (ipcamlist.size() > 0)
				{
					// show msg dialog
					AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(DeviceSettingActivity.this);
    				TextView tView = new TextView(DeviceSettingActivity.this);
					// Padding is 10dp left and right and 20dp top and bottom, converted to pixels
					// for the current screen; at a density of 2.0 that gives 20px and 40px.
					tView.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,  DeviceSettingActivity.this.getResources().getDisplayMetrics()),
									 (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,  DeviceSettingActivity.this.getResources().getDisplayMetrics()),
									 (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,  DeviceSettingActivity.this.getResources().getDisplayMetrics()),
									 (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,  DeviceSettingActivity.this.getResources().getDisplayMetrics()));
    				tView.setTextSize(20);
    				tView.setText(R.string.nas_contains_camera);
    				dlgBuilder.setView(tView);
    				dlgBuilder.setNegativeButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
        				
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// show delete confim message
							showDeleteConfirmMsg();
						}
					}).show();

				}
				else
				{
					// show delete confim message
					showDeleteConfirmMsg();
				}	
				
			}
		};	
		mDeleteCameraListener = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Camera deletion uses the UID of the camera settings page that is showing. An
				// empty UID means the dialog never opens, and the camera is removed only after the
				// user confirms with OK.
				DeviceSettingCameraFragment mCamSettingFragment = (DeviceSettingCameraFragment) 
						getFragmentManager().findFragmentByTag(FRAGMENT_TAG_CAMERA_SETTING);
				
				if(mCamSettingFragment != null && mCamSettingFragment.isVisible())
				{
					final String camUID = mCamSettingFragment.getUID();
					if (!camUID.isEmpty()){
    					AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(new ContextThemeWrapper(DeviceSettingActivity.this, R.style.HoloAlertDialog));
        				TextView tView = new TextView(DeviceSettingActivity.this);
    					tView.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,  DeviceSettingActivity.this.getResources().getDisplayMetrics()),
    									 (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,  DeviceSettingActivity.this.getResources().getDisplayMetrics()),
    									 (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,  DeviceSettingActivity.this.getResources().getDisplayMetrics()),
    									 (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,  DeviceSettingActivity.this.getResources().getDisplayMetrics()));
    					tView.setTextSize(20);
    					tView.setText(getString(R.string.listView_Device_MENU_Remove));
                        builder.setView(tView);
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                			@Override
                			public void onClick(DialogInterface dialog, int which)
                			{
                				// onRequestDeleteCamera is this class's override, so confirming
                				// also opens the loading dialog.
                				onRequestDeleteCamera(camUID);   				
                			}
                		});
                		builder.setNegativeButton(getString(R.string.cancel), null);
                		builder.show();
					}
				}
			}
		};
	}

	/**
	 * One timer for the life of the activity. It is cancelled in onDestroy, and a cancelled Timer
	 * cannot schedule tasks again.
	 */
	private Timer mTimer = new Timer();
	/**
	 * The current periodic refresh task, or null when no refresh is scheduled.
	 */
	private TimerTask mRefresh = null;
	private CloudDeviceManagerService mDeviceManagerService;
	private DeviceSettingCameraListFragment mDeviceSettingCameraListFragment;
	/**
	 * Created during construction, so the Handler binds to the looper of the thread that builds
	 * the activity, and the posted messages run there.
	 */
	private UIHandler mHandler = new UIHandler();
	private RelativeLayout mDeleteBar = null;
	private LinearLayout mBottomBar = null;
	private Button mAddBtn= null;
	private ImageButton mDeleteBtn = null;
	private View.OnClickListener mDeleteDeviceListener;
	private View.OnClickListener mDeleteCameraListener;
	private View.OnClickListener mCameraAddListener;
	/**
	 * Set once a password change has been saved; onBackPressed uses it to choose result code 19
	 * over 20 when leaving from the settings page.
	 */
	public boolean isChangePCXPassword= false;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // Keeps the screen on while any settings page is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_device_setup);
        mDeleteBar = (RelativeLayout) findViewById(R.id.deleteBar);
        mDeleteBtn = (ImageButton) findViewById(R.id.bottom_bar_btn_delete);
        mBottomBar = (LinearLayout) findViewById(R.id.bottomBar);      
        // The first three bottom bar buttons are hidden, so only the fourth one, styled as an add
        // button, stays on the add bar.
        findViewById(R.id.btn_first).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_second).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_third).setVisibility(View.INVISIBLE);
        mAddBtn = (Button) findViewById(R.id.btn_fourth);
        mAddBtn.setBackgroundResource(R.drawable.btn_add_sensor_switch);
        // The device is loaded and the first page added only on first creation. After recreation
        // the fragment manager restores the pages itself, and only the bar state is rebuilt from
        // whatever fragment is in the container.
        if (savedInstanceState == null) {
            mSetupData.setDevice(P2PCloudContent.Device.restoreDeviceWithId(this, getIntent().getLongExtra(BUNDLE_KEY_DEVICE_ID, 0)));
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            Bundle bundle = new Bundle();
            String fragmentTag = "";
            // Mode 2 opens the camera list, mode 1 the device settings page and mode 19 a password
            // change marked as enforced. Any other mode adds no fragment, leaves the tag empty,
            // and updateBottomBar("") then hides both bars.
            switch(getIntent().getIntExtra(BUNDLE_KEY_MODE, 0)) {
            case 2
            	: {
            		// This local is separate from the field of the same name; the field is filled
            		// in later by onResume and the refresh task.
            		DeviceSettingCameraListFragment mDeviceSettingCameraListFragment = new DeviceSettingCameraListFragment();
            		bundle.putLong(BUNDLE_KEY_DEVICE_ID, getIntent().getLongExtra(BUNDLE_KEY_DEVICE_ID, 0));
            		mDeviceSettingCameraListFragment.setArguments(bundle);
                    transaction.replace(R.id.container, mDeviceSettingCameraListFragment, FRAGMENT_TAG_CAMERA_LIST);
                    fragmentTag = FRAGMENT_TAG_CAMERA_LIST;
            	}
            	break;
            case 1 : {
            	DeviceSettingFragment mDeviceSettingFragment = new DeviceSettingFragment();
            	bundle.putLong(BUNDLE_KEY_DEVICE_ID, getIntent().getLongExtra(BUNDLE_KEY_DEVICE_ID, 0));
            	bundle.putBoolean(BUNDLE_KEY_DEVICE_ONLINE, getIntent().getBooleanExtra(BUNDLE_KEY_DEVICE_ONLINE, false));            	
        		mDeviceSettingFragment.setArguments(bundle);            	
                transaction.replace(R.id.container, mDeviceSettingFragment, FRAGMENT_TAG_DEVICE_SETTING);
                fragmentTag = FRAGMENT_TAG_DEVICE_SETTING;
            }
            break;
            case 19 : {
            	DeviceSettingChangePasswordFragment mDeviceSettingChangePasswordFragmen = new DeviceSettingChangePasswordFragment();
            	// Mode 19 reads the UID and admin password from the device that was just restored
            	// above, so setDevice must run before this switch.
            	bundle.putString("DeviceSettingChangePasswordFragment.UID", mSetupData.getDevice().mUid);
        		bundle.putString("DeviceSettingChangePasswordFragment.DevicePassword", mSetupData.getDevice().mAdminPassword);
                bundle.putLong(BUNDLE_KEY_DEVICE_ID, getIntent().getLongExtra(BUNDLE_KEY_DEVICE_ID, 0));	
            	bundle.putLong(BUNDLE_KEY_DEVICE_ID, getIntent().getLongExtra(BUNDLE_KEY_DEVICE_ID, 0));	
            	// Enforce_ChangePwd is true only on this path; onRequestEditPassword passes false.
            	bundle.putBoolean("DeviceSettingActivity.Enforce_ChangePwd", true);
        		mDeviceSettingChangePasswordFragmen.setArguments(bundle);
                transaction.replace(R.id.container, mDeviceSettingChangePasswordFragmen, FRAGMENT_TAG_CHANGE_PASSWORD);
                fragmentTag = FRAGMENT_TAG_CHANGE_PASSWORD;
            }
            break;            
            default:
            break;
            }
            // The first page is not added to the back stack, so pressing back on it skips the
            // sub-page checks in onBackPressed.
            transaction.commit();
            updateBottomBar(fragmentTag);
        } else {
            updateBottomBarForCurrentFragment();
        }
        // The action bar keeps neither the home icon nor the title.
        final ActionBar actionBar = getActionBar();        
        actionBar.setDisplayShowHomeEnabled(false);        
		actionBar.setDisplayShowTitleEnabled(false);		
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onServiceBinded() {		
    	FragmentManager fragmentManager = getFragmentManager();
		Glog.D(TAG, "onServiceBinded");
			DeviceSettingCameraFragment mDeviceSettingCameraFragment = (DeviceSettingCameraFragment)
					fragmentManager.findFragmentByTag(FRAGMENT_TAG_CAMERA_SETTING);
			if(mDeviceSettingCameraFragment != null) {
				Glog.D(TAG, "notify DeviceSettingCameraFragment onCloudDeviceServiceConnected");
				Glog.D(TAG, "DeviceSettingCameraFragment.isVisible()" + mDeviceSettingCameraFragment.isVisible());
				mDeviceSettingCameraFragment.onCloudDeviceServiceConnected();
			}
		
			DeviceSettingCameraListFragment mDeviceSettingCameraListFragment = (DeviceSettingCameraListFragment)
					fragmentManager.findFragmentByTag(FRAGMENT_TAG_CAMERA_LIST);
			if(mDeviceSettingCameraListFragment != null) {
				Glog.D(TAG, "notify DeviceSettingCameraFragment onCloudDeviceServiceConnected");
				Glog.D(TAG, "DeviceSettingCameraFragment.isVisible()" + mDeviceSettingCameraListFragment.isVisible());
				mDeviceSettingCameraListFragment.onCloudDeviceServiceConnected();
			}
		
			DeviceSettingFragment mDeviceSettingFragment = (DeviceSettingFragment)
					fragmentManager.findFragmentByTag(FRAGMENT_TAG_DEVICE_SETTING);
			if(mDeviceSettingFragment != null) {
				Glog.D(TAG, "notify DeviceSettingFragment onCloudDeviceServiceConnected");
				Glog.D(TAG, "DeviceSettingFragment.isVisible()" + mDeviceSettingFragment.isVisible());
				mDeviceSettingFragment.onCloudDeviceServiceConnected();
			}
		
			DeviceSettingChangeNickNameFragment mDeviceSettingChangeNickNameFragment = (DeviceSettingChangeNickNameFragment)
					fragmentManager.findFragmentByTag(FRAGMENT_TAG_CHANGE_NICKNAME);
			if(mDeviceSettingChangeNickNameFragment != null) {
				Glog.D(TAG, "notify DeviceSettingChangeNickNameFragment onCloudDeviceServiceConnected");
				Glog.D(TAG, "DeviceSettingChangeNickNameFragment.isVisible()" + mDeviceSettingChangeNickNameFragment.isVisible());
				mDeviceSettingChangeNickNameFragment.onCloudDeviceServiceConnected();
			}
		startRefreshCameraList();		
	}	

	/**
	 * The only place that starts the refresh, so polling starts on service bind and not in
	 * onResume. Any older task is cancelled first, so at most one runs.
	 */
	private void startRefreshCameraList() { 	
		stopRefreshCameraList();
		// Each run looks the camera list page up again by tag and stores it in the field; while
		// another page is showing, that lookup can return null and the run does nothing.
		mRefresh = new TimerTask(){
			//MODE = 2 (CameraListMode)
			@Override
			public void run() {
				FragmentManager fragmentManager = getFragmentManager();
				mDeviceSettingCameraListFragment = (DeviceSettingCameraListFragment)
				fragmentManager.findFragmentByTag(FRAGMENT_TAG_CAMERA_LIST);
				if(mDeviceSettingCameraListFragment != null) {				
					mDeviceSettingCameraListFragment.onCloudDeviceServiceConnected();
				}
			}
		};	
		// First run after 5000 ms, then every 5000 ms until stopRefreshCameraList cancels it.
		mTimer.schedule(mRefresh, 5000, 5000);
	}
	
	private void stopRefreshCameraList() {
		// Cancelling the task and clearing the field lets startRefreshCameraList schedule a fresh
		// TimerTask, since a TimerTask instance cannot be scheduled twice.
		if (mRefresh != null) {		
			mRefresh.cancel();			
			mRefresh = null;			
		}		
	}

    @Override
	public void onResume() {
		super.onResume();

		// On every resume the camera list page is told to refresh its UI once the service connects
		// again.
		mDeviceSettingCameraListFragment = (DeviceSettingCameraListFragment)
				getFragmentManager().findFragmentByTag(FRAGMENT_TAG_CAMERA_LIST);	
		if (mDeviceSettingCameraListFragment!= null) {
			mDeviceSettingCameraListFragment.setRefreshUIAfterServiceConnected(true);			
		}
	}
	
    @Override
    public void onRequestEditDiskName(){    	
    	FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();          
		DeviceSettingChangeNickNameFragment mDeviceSetupRenameFragment = new DeviceSettingChangeNickNameFragment();
    	Bundle bundle = new Bundle();
    	bundle.putString("DeviceSetupRenameFragment.DeviceNickName", mSetupData.getDevice().mDeviceName);
        mDeviceSetupRenameFragment.setArguments(bundle);
        
        transaction.replace(R.id.container, mDeviceSetupRenameFragment, FRAGMENT_TAG_CHANGE_NICKNAME);
        transaction.addToBackStack(null);
        transaction.commit();
        updateBottomBar(FRAGMENT_TAG_CHANGE_NICKNAME);
    }
    
    @Override
    public void onRequestEditPassword() {
    	FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        DeviceSettingChangePasswordFragment mDeviceSettingChangePasswordFragmen = new DeviceSettingChangePasswordFragment();
    	Bundle bundle = new Bundle();
    	bundle.putString("DeviceSettingChangePasswordFragment.UID", mSetupData.getDevice().mUid);
		bundle.putString("DeviceSettingChangePasswordFragment.DevicePassword", mSetupData.getDevice().mAdminPassword);
    	bundle.putBoolean("DeviceSettingActivity.Enforce_ChangePwd", false);
    	bundle.putLong(BUNDLE_KEY_DEVICE_ID, mSetupData.getDevice().mId);
		mDeviceSettingChangePasswordFragmen.setArguments(bundle);        
	    transaction.replace(R.id.container, mDeviceSettingChangePasswordFragmen, FRAGMENT_TAG_CHANGE_PASSWORD);
	    transaction.addToBackStack(null);
	    transaction.commit();
	    updateBottomBar(FRAGMENT_TAG_CHANGE_PASSWORD);
    }
    
    @Override
    public void onRequestDeleteDevice() {
		// Deletion runs in order: the provider row, the NAS IP cameras, the group link of the
		// accessory with AID 0, unused groups, all accessories with this UID, and the device
		// record, followed by the cloud delete task.
		P2PCloudContent.Device.delete(this, P2PCloudContent.Device.CONTENT_URI, mSetupData.getDevice().mId);			
		// clear all nas IP camera in the database			
		String uid = mSetupData.getDevice().mUid;
		DatabaseManager myDatabyse = new DatabaseManager(this);			
		myDatabyse.deleteMioNasIPCamList(uid);
		// The accessory may be missing, in which case no group link is deleted and the cleanup
		// goes on.
		Accessory accessory = myDatabyse.getAccessoryByUIDAID(uid, 0);
		if(accessory != null)
			myDatabyse.deleteGroupAccessory((int) accessory.getDatabasePrimaryKey());
		myDatabyse.deleteNoUsedGroup();
		myDatabyse.deleteAccessoryByUID(uid);
		myDatabyse.removeDeviceByUID(uid);
		// The local rows are already gone when this task starts. Its callback shows the returned
		// message and finishes with result 10 whatever the error code is.
		deviceDelTask lanTask = new deviceDelTask(this, uid, new VSaaSTaskListener() {
			@Override
			public void onResponse(String uuid, int ErrCode, String Msg) {
				Toast.makeText(DeviceSettingActivity.this, Msg, Toast.LENGTH_SHORT).show();
				setResult(10);
				finish();	
			}
		});
		lanTask.execute();	
    }
    
    @Override
    public void onReceiveEditPasswordResult(String oldPassword, String newPassword) {
		// Updates both the in-memory device and its provider row (column admin_password), so later
		// pages and the stored record agree on the new password.
		final P2PCloudContent.Device device = mSetupData.getDevice();
		device.mAdminPassword = newPassword;
		final ContentValues contentValues = new ContentValues();
        contentValues.put("admin_password", newPassword);
        device.update(this, contentValues);
        isChangePCXPassword = true;
	}
    
    @Override
    public void onPause() {
    	super.onPause();
    	// The refresh stops on pause and restarts only on the next onServiceBinded.
    	stopRefreshCameraList();
    }

    @Override
    public void onDestroy() {      	
        // The timer is cancelled before the base class tears down, which also drops any scheduled
        // refresh.
        mTimer.cancel();
        super.onDestroy();        
    }	
	
    @Override
    public void showLanSearchUI()
    {    	
    	// show lan search UI
    	FragmentManager fragmentManager = getFragmentManager();
	    FragmentTransaction transaction = fragmentManager.beginTransaction();
	    // The LAN search page has no bottom bar, since its tag falls into the hide-both case of
	    // updateBottomBar.
	    CameraLanSearchFragment mCameraLanSearchFragment = new CameraLanSearchFragment();	    
	    transaction.replace(R.id.container, mCameraLanSearchFragment, FRAGMENT_TAG_LAN_SEARCH);
	    transaction.addToBackStack(null);
	    transaction.commit();
	    updateBottomBar(FRAGMENT_TAG_LAN_SEARCH);
    }    
    
    @Override
    public void showQRcodeUI()
    {    	
        Intent intent = new Intent();
        intent = intent.setClass(this, ScanQrCodeActivity.class);
        // Request code 0 is the one onActivityResult checks for the scan result.
        startActivityForResult(intent, 0);   	
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{			
		// Only a successful scan with request code 0 is used; its text comes from the SCAN_RESULT
		// extra.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String UID = intent.getStringExtra("SCAN_RESULT");
				setResultUID(UID);
			}
		}
	}
	
	/**
	 * Parses a scanned or LAN-found string into mSetupData. A null or empty input returns before
	 * anything is cleared; otherwise the UID and password are reset first. For "ABC/IPCAM-AP-1/pw"
	 * the UID becomes "ABC" and the password "pw"; "ABC/other" gives the marker UID
	 * "scan_incorrect_device_qr_code"; a plain "ABC" gives UID "ABC" and an empty password.
	 */
	private void setResultUID(String UID) {
		if (UID == null || UID.isEmpty()) return;		
		// String.split drops trailing empty parts, so "ABC/" yields one part and takes the
		// single-part branch.
		String[] mScan = UID.split("/");
		mSetupData.mUid = "";
		mSetupData.mPassword = "";
		
		if (mScan.length >= 2) 
		{
			if (mScan[1].startsWith("IPCAM-AP-")) 
			{
				mSetupData.mUid = mScan[0];
				// A two-part AP code such as "ABC/IPCAM-AP-1" keeps the UID and leaves the
				// password empty.
				if (mScan.length >= 3) 
				{
					mSetupData.mPassword = mScan[2];		
				}				
			} 
			else {
				mSetupData.mUid = "scan_incorrect_device_qr_code";
			}
		} 
		else {
			mSetupData.mUid = mScan[0];				
		}		
	}
	
	@Override
	public void onRequestAddCamera(CameraInfo cameraInfo)
	{
		// The base request runs first and the loading dialog opens afterwards; any earlier dialog
		// is dismissed so only one stays tracked.
		super.onRequestAddCamera(cameraInfo);
		hideDialog();
		mConnectDeviceDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(-1L, null);
		mConnectDeviceDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_LOADING);
	}
	
	@Override
	public void onLanSearchResult(String UID) {		
		// A LAN search result is parsed the same way as a QR code.
		setResultUID(UID);
	}
	
	@Override
	public void onRequestLanSearch() {   
		hideDialog();
		mConnectDeviceDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(-1L, null);
		mConnectDeviceDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DEVICE_LAN_SEARCH);		
	}

	@Override
	public void onResultLanSearch() {
		Glog.D(TAG, "@onLanSearched");
		// The result may arrive off the main thread, so dismissal is posted to UIHandler instead
		// of being done here.
		Message msg = mHandler.obtainMessage(MSG_CAMERA_LAN_SEARCHED);
		mHandler.sendMessage(msg);		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isAlreadyHandled = false;
		switch (item.getItemId()) {
		// The action bar home button behaves exactly like the back key.
		case android.R.id.home:
			// Respond to the action bar's Up/Home button
			onBackPressed();
			return isAlreadyHandled = true;
		default:
			isAlreadyHandled = super.onOptionsItemSelected(item);
			break;
		}
		return isAlreadyHandled;
	}


	@Override
	public void onLoadingFinish() {
		// Posted rather than handled directly, so the dialog is dismissed on the handler's thread.
		Message msg = mHandler.obtainMessage(MSG_LOADING_FINISH);		
		mHandler.sendMessage(msg);
	}

	@Override
	public boolean onCancelDeviceConnected() {
		// Returns false and does nothing else.
		return false;
	} 
	
	@Override
	public void onDialogDismiss() {		
	}

	@Override
	public boolean onRequestGetCameraSetting() {
		// The loading dialog is dismissed only when the base call reports success; on false it
		// stays open.
		boolean status = super.onRequestGetCameraSetting();
		if (status) {
			hideDialog();
		}
		return status;
	}

	@Override
	public void onBackPressed() {
		
		// Sub-pages are checked only while the back stack is not empty. A visible camera settings,
		// camera add or password page decides first: if its onBackPressed returns true the bar is
		// set for the page underneath and the stack pops; if it returns false the press is
		// consumed and nothing changes.
		final FragmentManager fm = getFragmentManager();
		// To check if it pop on sub-page, need to call other fragment for other messages
        if (fm.getBackStackEntryCount() != 0) {
        	// if display fragment of settingCameraFragment, it only need to onPressed back to 2nd-level device overview
    		final DeviceSettingCameraFragment mDeviceSettingCameraFragment = (DeviceSettingCameraFragment) fm.findFragmentByTag(FRAGMENT_TAG_CAMERA_SETTING);			
    		if (mDeviceSettingCameraFragment != null && mDeviceSettingCameraFragment.isVisible() ) {
    			if (mDeviceSettingCameraFragment.onBackPressed())
    			{
    				// The bar is set with a fixed tag before the pop, because the page underneath
    				// a camera settings page is the camera list.
    				updateBottomBar(FRAGMENT_TAG_CAMERA_LIST);
    				super.onBackPressed();	
    				return;
    			}  
    			// The page refused to leave, so the back press ends here without popping.
    			return;
    		}
            // if display fragment of addChildCameraFragment, it only need to onPressed back to 2nd-level device overview
    		DeviceSettingCameraAddFragment mDeviceSettingCamAddFragment = (DeviceSettingCameraAddFragment) fm.findFragmentByTag(FRAGMENT_TAG_CAMERA_SETUP);			
    		if (mDeviceSettingCamAddFragment != null && mDeviceSettingCamAddFragment.isVisible() ) {
    			if (mDeviceSettingCamAddFragment.onBackPressed())
    			{
    				updateBottomBar(FRAGMENT_TAG_CAMERA_LIST);
    				super.onBackPressed();	
    				return;
    			}  
    			return;
    		} 
    		// When the password page is the first page (mode 19) the back stack is empty, so this
    		// check is skipped and the press falls through to the default handling below, which
    		// closes the activity.
    		DeviceSettingChangePasswordFragment mDeviceSettingChgPwdFragment = (DeviceSettingChangePasswordFragment) fm.findFragmentByTag(FRAGMENT_TAG_CHANGE_PASSWORD);
    		if (mDeviceSettingChgPwdFragment != null && mDeviceSettingChgPwdFragment.isVisible()) {
    			if (mDeviceSettingChgPwdFragment.onBackPressed()) {
    				// Leaving the password page restores the device-setting bar.
    				updateBottomBar(FRAGMENT_TAG_DEVICE_SETTING);
    				super.onBackPressed();	
    				return;
    			}  
    			return;
    		}
        }
        // if DeviceSettingFragment is visible and handles the back press, return the result and close
		final DeviceSettingFragment mDeviceSettingFragment = (DeviceSettingFragment) fm.findFragmentByTag(FRAGMENT_TAG_DEVICE_SETTING);
		// Leaving from the settings page finishes with result 19 if a password change was saved in
		// this session and 20 otherwise.
		if (mDeviceSettingFragment != null && mDeviceSettingFragment.isVisible()
				&& mDeviceSettingFragment.onBackPressed()) {
				Intent resultIntent = new Intent();
				if (isChangePCXPassword)
				{
					setResult(19, resultIntent);
				} else
				{
					setResult(20, resultIntent);
				}
				finish();
		} else {
			  // otherwise go back to the previous page
			  super.onBackPressed();
			  // The bar is rebuilt from whatever fragment now sits in the container, since any
			  // page may have been popped here.
			  updateBottomBarForCurrentFragment();
		}
	}	
    
	@Override
	public void showCameraSettingUI(CameraInfo CameraInfo) {
		FragmentManager fragmentManager = getFragmentManager();
		DeviceSettingCameraFragment mDeviceSettingCameraFragment = new DeviceSettingCameraFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("DeviceSettingCameraListFragment.CameraInfo", CameraInfo);
		mDeviceSettingCameraFragment.setArguments(bundle);
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.container, mDeviceSettingCameraFragment,FRAGMENT_TAG_CAMERA_SETTING);
		transaction.addToBackStack(null);
		transaction.commit();
		updateBottomBar(FRAGMENT_TAG_CAMERA_SETTING);
	}
	
	@Override
	public void showCameraSetupUI() {
		FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
		DeviceSettingCameraAddFragment mDeviceSettingCameraSetupFragment = new DeviceSettingCameraAddFragment();
		Bundle bundle = new Bundle();
		bundle.putLong(BUNDLE_KEY_DEVICE_ID, getIntent().getLongExtra(BUNDLE_KEY_DEVICE_ID, 0));
		mDeviceSettingCameraSetupFragment.setArguments(bundle);
		
		transaction.replace(R.id.container, mDeviceSettingCameraSetupFragment,FRAGMENT_TAG_CAMERA_SETUP);
		transaction.addToBackStack(null);
		transaction.commit();
		updateBottomBar(FRAGMENT_TAG_CAMERA_SETUP);
	}
	
	@Override
	public void onCameraAddResult() {
		FragmentManager fm = getFragmentManager();
		// popBackStack is asynchronous, so the bar is set with the camera list tag directly
		// instead of reading the container.
		fm.popBackStack();
		updateBottomBar(FRAGMENT_TAG_CAMERA_LIST);
	}

	/**
	 * The file and upload callbacks below do nothing here, and the ones returning boolean always
	 * return false.
	 */
	@Override
	public void onRequestUploadFromImage(String Path, List<FileInfo> mRemoteFileList) {
		
	}

	@Override
	public void onRequestUploadFromVideo(String Path) {
		
	}

	@Override
	public void onRequestUploadFromLocalFile(String Path, List<FileInfo> mRemoteFileList) {
		
	}

	@Override
	public void onRequestUploadFromSDCard(String Path, List<FileInfo> mRemoteFileList) {
		
	}
	
	@Override
	public boolean onRequestCreateNewFolder(String Path, String folderName) {
		return false;
	}	
	
	@Override
	public boolean onRequestEditName(String Path, String oldFolderName, String newFolderName) {
		return false;
	}

	@Override
	public boolean onRequestDeleteFile(String Path, List<FileInfo> fileInfoList) {
		return false;
	}

	@Override
	public void onRequestUploadFileExistReplace(int mType, String Path, List<FileInfo> fileInfoList) {
		
	}	

	@Override
	public void onRequestRepeatedCopyFile() {
		
	}

	@Override
	public void onRequestRepeatedMoveFile() {
		
	}

	@Override
	public void onRequestSetCameraRecordingPath(CameraInfo CameraInfo) {
		// Only delegates to the base class; no loading dialog is shown for this request.
		super.onRequestSetCameraRecordingPath(CameraInfo);
	}

	// ******************************
	// ****  Wifi Connect  **********
	// ******************************
	@Override
	public void onRequestSetCamera(CameraInfo CameraInfo) {
		// Like the other set and get requests below, this calls the base class, then replaces any
		// open loading dialog with a new one that a later UIHandler message dismisses.
		super.onRequestSetCamera(CameraInfo);
		hideDialog();
		mConnectDeviceDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(-1L, null);
		mConnectDeviceDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_LOADING);
	}

	@Override
	public void onRequestDeleteCamera(String CameraUID) {
		super.onRequestDeleteCamera(CameraUID);
		hideDialog();
		mConnectDeviceDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(-1L, null);
		mConnectDeviceDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_LOADING);
	}
	
	@Override
	public void showSetNetworkDeail(){
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		DeviceSettingNetworkFragment mDeviceSettingNetworkSettingFragment = new DeviceSettingNetworkFragment ();
		
		Bundle bundle = new Bundle();
		mDeviceSettingNetworkSettingFragment.setArguments(bundle);
		
		transaction.replace(R.id.container, mDeviceSettingNetworkSettingFragment, 
				FRAGMENT_TAG_SETTING_NETWORK);
		transaction.addToBackStack(null);		
		transaction.commit();
		updateBottomBar(FRAGMENT_TAG_SETTING_NETWORK);
	}
	
	@Override
	public void showSetAPDeail(){
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		DeviceSettingNetworkApFragment mDeviceSettingNetworkApFragment = new DeviceSettingNetworkApFragment ();
		
		Bundle bundle = new Bundle();
		mDeviceSettingNetworkApFragment.setArguments(bundle);
		
		transaction.replace(R.id.container, mDeviceSettingNetworkApFragment, 
				FRAGMENT_TAG_SETTING_NETWORK_AP);
		transaction.addToBackStack(null);		
		transaction.commit();
		updateBottomBar(FRAGMENT_TAG_SETTING_NETWORK_AP);
	}
	
	@Override
	public void showSetWifiDeail(){
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		DeviceSettingNetworkWifiSettingFragment mDeviceSettingNetworkWifiSettingFragment = new DeviceSettingNetworkWifiSettingFragment ();
		
		Bundle bundle = new Bundle();
		// This empty bundle is what lets onWifiScanResult write into getArguments() later without
		// a null check.
		mDeviceSettingNetworkWifiSettingFragment.setArguments(bundle);
		
		transaction.replace(R.id.container, mDeviceSettingNetworkWifiSettingFragment, 
				FRAGMENT_TAG_SETTING_NETWORK_WIFI);
		transaction.addToBackStack(null);		
		transaction.commit();
		updateBottomBar(FRAGMENT_TAG_SETTING_NETWORK_WIFI);
	}	
	
	@Override
	public void showNetWorkDHCPDetail(NetworkInfo networkInfo) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		DeviceSettingNetworkDHCPDetailFragment mDeviceSettingNetworkDHCPDetailFragment = new DeviceSettingNetworkDHCPDetailFragment ();
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("get_network_info", networkInfo);
		mDeviceSettingNetworkDHCPDetailFragment.setArguments(bundle);
		
		transaction.replace(R.id.container, mDeviceSettingNetworkDHCPDetailFragment, 
				FRAGMENT_TAG_SETTING_NETWORK_DHCP);
		transaction.addToBackStack(null);		
		transaction.commit();
		updateBottomBar(FRAGMENT_TAG_SETTING_NETWORK_DHCP);	
	}
	
	@Override
	public void showNetWorkPPPOEDetail(NetworkInfo networkInfo) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		DeviceSettingNetworkPPPOEDetailFragment mDeviceSettingNetworkPPPOEDetailFragment = new DeviceSettingNetworkPPPOEDetailFragment ();
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("get_network_info", networkInfo);
		mDeviceSettingNetworkPPPOEDetailFragment.setArguments(bundle);
		
		transaction.replace(R.id.container, mDeviceSettingNetworkPPPOEDetailFragment, 
				FRAGMENT_TAG_SETTING_NETWORK_PPPOE);
		transaction.addToBackStack(null);		
		transaction.commit();
		updateBottomBar(FRAGMENT_TAG_SETTING_NETWORK_PPPOE);
	}

	@Override
	public void showNetWorkStaticIPDetail(NetworkInfo networkInfo) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		DeviceSettingNetworkStaticIPDetailFragment mDeviceSettingNetworkStaticIPDetailFragment = new DeviceSettingNetworkStaticIPDetailFragment ();
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("get_network_info", networkInfo);
		mDeviceSettingNetworkStaticIPDetailFragment.setArguments(bundle);
		
		transaction.replace(R.id.container, mDeviceSettingNetworkStaticIPDetailFragment, 
				FRAGMENT_TAG_SETTING_NETWORK_STATIC_IP);
		transaction.addToBackStack(null);		
		transaction.commit();
		updateBottomBar(FRAGMENT_TAG_SETTING_NETWORK_STATIC_IP);	
		
	}
		
	@Override
	public void onRequestWifiScan() {   
		super.onRequestWifiScan();
		hideDialog();
		mConnectDeviceDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(0L, null);
		mConnectDeviceDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_LOADING);
	}

	@Override
	public void onResultWifiScan() {
		Glog.D(TAG, "@onWifiScaned");
		Message msg = mHandler.obtainMessage(MSG_DEVICE_WIFI_SCANED);
		mHandler.sendMessage(msg);		
	}	
	
	@Override
	public void showWifiScanUI() {
		FragmentManager fragmentManager = getFragmentManager();
	    FragmentTransaction transaction = fragmentManager.beginTransaction();
	    DeviceSettingNetworkWifiScanFragment deviceSettingNetworkWifiScanFragment = new DeviceSettingNetworkWifiScanFragment();	    
	    transaction.replace(R.id.container, deviceSettingNetworkWifiScanFragment, FRAGMENT_TAG_SETTING_NETWORK_WIFI_SCAN);
	    transaction.addToBackStack(null);
	    transaction.commit();
	    updateBottomBar(FRAGMENT_TAG_SETTING_NETWORK_WIFI_SCAN);
	}

	@Override
	public void onWifiScanResult(String ssid) {			
		// The chosen SSID is stored in the Wi-Fi setting page's arguments under bundle_key_ssid;
		// that page stays on the back stack beneath the scan page while it is not shown.
		DeviceSettingNetworkWifiSettingFragment deviceSettingNetworkWifiSettingFragment = (DeviceSettingNetworkWifiSettingFragment)
			getFragmentManager().findFragmentByTag(FRAGMENT_TAG_SETTING_NETWORK_WIFI);
		if (deviceSettingNetworkWifiSettingFragment != null) {
			deviceSettingNetworkWifiSettingFragment.getArguments().putString("bundle_key_ssid", ssid);	
		}
	}
	
	@Override
	public void onRequestSetAPCliet(WirelessNetworkInfo wirelessNetworkInfo) {
		super.onRequestSetAPCliet(wirelessNetworkInfo);
		hideDialog();
		mConnectDeviceDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(0L, null);
		mConnectDeviceDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_LOADING);
	}	
	
	@Override
	public void onResultSetAPClient(CloudDeviceRequestResult result) {
		Glog.D(TAG, "@onResultSetAPClient");
		// The result object is carried in the message bundle; UIHandler pops the page when
		// mResultCode is 1 and shows the failure code otherwise.
		Message msg = mHandler.obtainMessage(MSG_DEVICE_AP_CLIENT_SETTED);
				
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_KEY_CLOUD_DEVICE_SERVICE_RESULT, result);			
		msg.setData(bundle);		
		
		mHandler.sendMessage(msg);
	}
	
	@Override
	public void onRequestGetAPClietInfo() {
		super.onRequestGetAPClietInfo();
		hideDialog();
		mConnectDeviceDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(0L, null);
		mConnectDeviceDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_LOADING);
	}	
	
	@Override
	public void onResultGetAPClientInfo() {
		Glog.D(TAG, "@onResultGetAPClientInfo");
		Message msg = mHandler.obtainMessage(MSG_DEVICE_AP_CLIENT_GETTED);
		mHandler.sendMessage(msg);
	}	
	
	@Override
	public void onRequestSetAPRouter(WirelessNetworkInfo wirelessNetworkInfo){
		super.onRequestSetAPRouter(wirelessNetworkInfo);
		hideDialog();
		mConnectDeviceDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(0L, null);
		mConnectDeviceDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_LOADING);
	}
	
	@Override
	public void onResultSetAPRouter(CloudDeviceRequestResult result) {
		Glog.D(TAG, "@onResultSetAPRouter");
		// UIHandler finishes with result 12 for any non-null result, without checking its code.
		Message msg = mHandler.obtainMessage(MSG_DEVICE_AP_ROUTER_SETTED);
		
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_KEY_CLOUD_DEVICE_SERVICE_RESULT, result);			
		msg.setData(bundle);		
				
		mHandler.sendMessage(msg);
	}

	@Override
	public void onRequestGetAPRouterInfo() {
		super.onRequestGetAPRouterInfo();
		hideDialog();
		mConnectDeviceDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(0L, null);
		mConnectDeviceDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_LOADING);
	}
	
	@Override
	public void onResultGetAPRouterInfo() {
		Glog.D(TAG, "@onResultGetAPRouterInfo");
		Message msg = mHandler.obtainMessage(MSG_DEVICE_AP_ROUTER_GETTED);
		mHandler.sendMessage(msg);		
	}

	@Override
	public void onRequestSetNetwork(NetworkInfo networkInfo) {
    	super.onRequestSetNetwork(networkInfo);
    	hideDialog();
    	mConnectDeviceDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(0L, null);
    	mConnectDeviceDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_LOADING);
	}
	
	@Override
	public void onResultSetNetwork(CloudDeviceRequestResult result) {
		Glog.D(TAG, "@onResultSetAPRouter");
		// UIHandler finishes with result 8 only when mResultCode is 1.
		Message msg = mHandler.obtainMessage(MSG_DEVICE_NETWORK_SETTED);
		
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_KEY_CLOUD_DEVICE_SERVICE_RESULT, result);			
		msg.setData(bundle);		
		mHandler.sendMessage(msg);			
	}

	@Override
	public void onRequestGetNetworkInfo() {
		super.onRequestGetNetworkInfo();
		hideDialog();
		mConnectDeviceDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(0L, null);
		mConnectDeviceDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_LOADING);	
	}		

	@Override
	public void onResultGetNetworkInfo() {
		Glog.D(TAG, "@onResultGetNetworkInfo");
		Message msg = mHandler.obtainMessage(MSG_DEVICE_NETWORK_GETTED);
		mHandler.sendMessage(msg);		
	}
	// ******************************
	// ******  Storage  *************
	// ******************************	

	@Override	
	public boolean onRequestStorageSet(DiskInfo DiskInfo) {
		// A storage request opens a loading dialog only if none is tracked; an open one is reused.
		// The base call's outcome is not used and false is always returned.
		if (mConnectDeviceDialogFragment == null) {
    		mConnectDeviceDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(0L, null);
        	mConnectDeviceDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_LOADING);
	    }
		
		super.onRequestStorageSet(DiskInfo);
		return false;
	}	
	
	@Override
	public boolean onRequestStorageChecked() {
		// Unlike a storage set, a check always replaces the current dialog with a new one.
		hideDialog();
		mConnectDeviceDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(0L, null);
		mConnectDeviceDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_LOADING);
		return super.onRequestStorageChecked();	
	}	
	
	@Override
	public void onSetStorageName() {  	
	}
	
	@Override
	public void onRequestDialogBackKey() {
		// The dialog back key closes the whole activity only while the camera list page is
		// visible; on any other page it is ignored.
		DeviceSettingCameraListFragment mTokenListFragment = (DeviceSettingCameraListFragment)
				getFragmentManager().findFragmentByTag(FRAGMENT_TAG_CAMERA_LIST);
		if(mTokenListFragment != null && mTokenListFragment.isVisible()){
			finish();
		}
	}

	@Override
	public void showVersionUI(String uuid, String name, long dev_id, String Version) {
    	FragmentManager fragmentManager = getFragmentManager();
	    FragmentTransaction transaction = fragmentManager.beginTransaction();

		DeviceSettingOTAFragment mDeviceSettingOTAFragment = new DeviceSettingOTAFragment();
		Bundle bundle = new Bundle();
		bundle.putString("DeviceSettingOTAFragment.get_dev_name", name);
		bundle.putString("DeviceSettingOTAFragment.get_uid", uuid);
		bundle.putLong("DeviceSettingOTAFragment.get_dev_id", dev_id);
		bundle.putString("DeviceSettingOTAFragment.get_Version", Version);
		mDeviceSettingOTAFragment.setArguments(bundle);
	    transaction.replace(R.id.container, mDeviceSettingOTAFragment, FRAGMENT_TAG_OTA);
	    transaction.addToBackStack(null);
	    transaction.commit();
	    updateBottomBar(FRAGMENT_TAG_OTA);
	}

	@Override
	public boolean onRequestCheckPPPOEStatus() {
		// The PPPOE check reuses an open loading dialog or opens one, and in both cases makes it
		// non-cancelable so it cannot be dismissed by the user while the check runs.
		if (mConnectDeviceDialogFragment == null) {
			mConnectDeviceDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(0L, null);
			mConnectDeviceDialogFragment.setCancelable(false);
			mConnectDeviceDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_LOADING);
	    } else {
	    	mConnectDeviceDialogFragment.setCancelable(false);
	    }
		return super.onRequestCheckPPPOEStatus();
	}	
	
	@Override
	public boolean onRequestGetOTAServerVersion(String Version, String Language) {
		// Any open dialog is replaced by a loading dialog before the version query starts in the
		// base class.
		hideDialog();
		mConnectDeviceDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(0L, null);
		mConnectDeviceDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_LOADING);
		return super.onRequestGetOTAServerVersion(Version, Language);
	}

	@Override
	public boolean showOTAVersionNotNew() {
		P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.OTANoNewVersionDialog();
		Bundle bundle = mP2PCloudDialogFragment.getArguments();
		mP2PCloudDialogFragment.setArguments(bundle);
		mP2PCloudDialogFragment.show(getFragmentManager(),FRAGMENT_TAG_CREATE_DIALOG);
		return super.showOTAVersionNotNew();
	}

	@Override
	public boolean showOTAVersionHasNew(String Source, String Crc) {
    	P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.OTAHasNewVersionDialog();
		Bundle bundle = mP2PCloudDialogFragment.getArguments();
		// The dialog's arguments may be null, so a new bundle is created before the OTA source and
		// CRC are added.
		if (bundle == null) bundle = new Bundle();
		bundle.putString("P2PCloudDialogFragment.OTA_SOURCE", Source);
		bundle.putString("P2PCloudDialogFragment.OTA_CRC", Crc);
		mP2PCloudDialogFragment.setArguments(bundle);
		mP2PCloudDialogFragment.show(getFragmentManager(),FRAGMENT_TAG_CREATE_DIALOG);
		return super.showOTAVersionHasNew(Source, Crc);
	}

	@Override
	public void onRequestUpdatePCXFirmware(String source, String crc) {
		// The loading dialog opens before the firmware update request is handed to the base class.
		hideDialog();
		mConnectDeviceDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(0L, null);
		mConnectDeviceDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_LOADING);	
		super.onRequestUpdatePCXFirmware(source, crc);
	}

	@Override
	public boolean onRequestOTASuccess() {
		// Both messages go to the same handler in order, so the loading dialog is dismissed before
		// the OTA message finishes the activity with result 9.
		onLoadingFinish();
		Message msg = mHandler.obtainMessage(MSG_DEVICE_OTA_SUCCESS);		
		mHandler.sendMessage(msg);
		return false;
	}

	@Override
	public void onCancelDialogWait() {
		
	}

	@Override
	public void onCancelDialogBack() {
	
	}
	
	/**
	 * Shows the bar for the given page tag. The device settings and camera settings pages show the
	 * delete bar and differ only in which delete listener the shared button gets; the camera list
	 * shows the add bar. INVISIBLE keeps the hidden bar's space in the layout, while any other
	 * tag, including "", sets both bars GONE.
	 */
	private void updateBottomBar(String fragmentTag) {
    	if (fragmentTag.equals(FRAGMENT_TAG_DEVICE_SETTING)){
    		mBottomBar.setVisibility(View.INVISIBLE);
    		mDeleteBar.setVisibility(View.VISIBLE);
    		mDeleteBtn.setOnClickListener(mDeleteDeviceListener);
    	}  else if(fragmentTag.equals(FRAGMENT_TAG_CAMERA_LIST)) {
    		mBottomBar.setVisibility(View.VISIBLE);
    		mDeleteBar.setVisibility(View.INVISIBLE);
    		mAddBtn.setOnClickListener(mCameraAddListener);
    	}else if(fragmentTag.equals(FRAGMENT_TAG_CAMERA_SETTING)) {
    		mBottomBar.setVisibility(View.INVISIBLE);
    		mDeleteBar.setVisibility(View.VISIBLE);
    		mDeleteBtn.setOnClickListener(mDeleteCameraListener);
    	} else {
    		mBottomBar.setVisibility(View.GONE);
    		mDeleteBar.setVisibility(View.GONE);
    	}
    }		
	
	/**
	 * Reads the tag of the fragment now in the container; an empty container or an untagged
	 * fragment passes "", which hides both bars.
	 */
	private void updateBottomBarForCurrentFragment() {
		Fragment current = getFragmentManager().findFragmentById(R.id.container);
		updateBottomBar(current != null && current.getTag() != null ? current.getTag() : "");
	}

	/**
	 * Final confirm step for deleting the whole device; only the OK button calls
	 * onRequestDeleteDevice, and Cancel just closes the dialog.
	 */
	private void showDeleteConfirmMsg() {
		AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
        TextView tView = new TextView(this);
		tView.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,  getResources().getDisplayMetrics()),
						 (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,  getResources().getDisplayMetrics()),
						 (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,  getResources().getDisplayMetrics()),
						 (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,  getResources().getDisplayMetrics()));
		tView.setTextSize(20);
		tView.setText(getString(R.string.listView_Device_MENU_Remove));
		builder.setView(tView);
		// Add the buttons
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// User clicked OK button				
				onRequestDeleteDevice();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), null);		
		builder.show();
	}
	
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the handler's thread. Every case except the OTA one dismisses the loading
			// dialog first; the set cases then read the result from the message bundle and may
			// finish the activity.
			switch (msg.what) {						
			// A loading finish and a LAN search result are handled the same way, by falling
			// through to one dismissal.
			case MSG_LOADING_FINISH:
			case MSG_CAMERA_LAN_SEARCHED: {
				hideDialog();
			}
			break;	
			case MSG_DEVICE_AP_ROUTER_GETTED: {
				hideDialog();
			}
			break;
			case MSG_DEVICE_AP_ROUTER_SETTED: {
				hideDialog();
				Bundle bundle = msg.getData();

				// For an AP router set, any result that arrived finishes the activity with code 12
				// after the toast; its mResultCode is not checked.
				if (bundle != null) {
					CloudDeviceRequestResult result =
						bundle.getParcelable(BUNDLE_KEY_CLOUD_DEVICE_SERVICE_RESULT);				
			
					if (result != null) {
						Toast.makeText(DeviceSettingActivity.this, R.string.wifi_setting_ap_mode_setting_up, Toast.LENGTH_LONG).show();
						setResult(12);
						finish();							
					}
				}
				
			}
			break;			
			case MSG_DEVICE_AP_CLIENT_GETTED: {
				hideDialog();
			}
			break;
			case MSG_DEVICE_AP_CLIENT_SETTED: {
				hideDialog();
				Bundle bundle = msg.getData();

				if (bundle != null) {
					CloudDeviceRequestResult result =
						bundle.getParcelable(BUNDLE_KEY_CLOUD_DEVICE_SERVICE_RESULT);				
			
					if (result != null) {
						// A result code of 1 means success and pops back to the previous page; any
						// other code is appended to the failure toast, as in "… (3)", and the page
						// stays open.
						if (result.mResultCode == 1) {
							Toast.makeText(DeviceSettingActivity.this, R.string.device_setting_network_ap_client_success, Toast.LENGTH_LONG).show();
							FragmentManager fm = getFragmentManager();
							fm.popBackStack();
						
						} else {    					
							String toastMessage = getResources().getString(R.string.device_setting_network_ap_client_fail) + " (" + result.mResultCode + ")";
							Toast.makeText(DeviceSettingActivity.this, toastMessage, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			break;
			case MSG_DEVICE_NETWORK_GETTED: {
				hideDialog();
			}
			break;
			case MSG_DEVICE_NETWORK_SETTED: {
				hideDialog();
				Bundle bundle = msg.getData();
				
				if (bundle != null) {
					CloudDeviceRequestResult result =
						bundle.getParcelable(BUNDLE_KEY_CLOUD_DEVICE_SERVICE_RESULT);				
			
					if (result != null) {
						// Code 1 finishes the activity with result 8; any other code shows the
						// failure text with the code and keeps the page open.
						if (result.mResultCode == 1) {						
							Toast.makeText(DeviceSettingActivity.this, R.string.wifi_static_Setting_Up, Toast.LENGTH_LONG).show();
							setResult(8);
							finish();
							
						} else {    					
							String toastMessage = getResources().getString(R.string.device_setting_network_fail) + " (" + result.mResultCode + ")";
							Toast.makeText(DeviceSettingActivity.this, toastMessage, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			break;			
			case MSG_DEVICE_OTA_SUCCESS:{
				// after OTA success, report the result and close
				setResult(9);
        		finish();				
			}
			break;	
			case MSG_DEVICE_WIFI_SCANED:{
				hideDialog();				
			}
			break;	
			}	
		}
	}	
	
	private void hideDialog() {
		// Clearing the field matters because onRequestStorageSet and onRequestCheckPPPOEStatus
		// test it for null to decide whether a new dialog is needed.
		if (mConnectDeviceDialogFragment != null) {
			mConnectDeviceDialogFragment.dismiss();
			mConnectDeviceDialogFragment = null;
		}
	}
}
