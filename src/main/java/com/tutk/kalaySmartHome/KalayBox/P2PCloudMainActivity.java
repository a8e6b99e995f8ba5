/*
 * Runs the main screen of the app: a navigation drawer plus one container that shows one fragment
 * at a time (device list, device info, remote file list, move/copy target picker or upload list),
 * found again later by tag, with a bottom bar that changes per tag. Device-service callbacks for
 * connect and disconnect are passed as messages to UIHandler, which does the UI work. Child
 * activities for setup, settings, image viewing and file picking report back through
 * onActivityResult, which routes each result to the visible fragment or to an upload path. Every
 * upload ends in onUploadFuntion, which saves a FileRecord and then either hands it to the bound
 * service or queues it for onServiceBinded. mFocusedDeviceId is the device every request targets,
 * and mProgressDialogFragment is the one shared loading dialog that the request methods create and
 * onLoadingFinish or onDialogDismiss release.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tutk.Logger.Glog;
import com.tutk.common.CameraInfo;
import com.tutk.common.CameraSupport;
import com.tutk.common.DiskInfo;
import com.tutk.common.FileInfo;
import com.tutk.common.FileOperations;
import com.tutk.common.FwUploadInfo;
import com.tutk.common.NetworkInfo;
import com.tutk.common.WirelessNetworkInfo;
import com.tutk.common.WirelessSSIDInfo;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.utility.Utils;
import com.tutk.device.apis.TunnelManager;
import com.tutk.kalaySmartHome.KalayBox.settings.DeviceSettingActivity;
import com.tutk.kalaySmartHome.KalayBox.test.TestActivity;
import com.tutk.kalaySmartHome.KalayBox.settings.DeviceSetupActivity;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.service.CloudDeviceServiceCallback;
import com.tutk.smarthome.R;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Serves as the drawer's callback target and as a device-service listener; of the service
 * callbacks, only the connect, disconnect and file-listed ones change state here, the storage
 * check only logs, and the rest have empty bodies.
 */
public class P2PCloudMainActivity extends P2PCloudBaseActivity
        implements MainNavigationDrawerFragment.NavigationDrawerCallbacks, CloudDeviceServiceCallback {

    /**
     * Argument keys read by the fragments this activity creates: the device id goes to
     * DeviceInfoFragment, and the disk name and nickname go to FileListFragment, while
     * FileMoveFragment gets only the disk name.
     */
    public static final String BUNDLE_KEY_DEVICE_ID = "P2PCloudMainActivity.Device_ID";
    public static final String BUNDLE_KEY_DISK_NAME = "P2PCloudMainActivity.Disk_Name";
    public static final String BUNDLE_KEY_DISK_NICKNAME = "P2PCloudMainActivity.Disk_NickName";

    /**
     * Fragments are looked up again only through these tags with findFragmentByTag, usually
     * together with isVisible(), to decide which fragment a back press, activity result or dialog
     * callback applies to; updateBottomBar also compares its argument against them, so a tag
     * change must be made everywhere at once.
     */
    private static final String FRAGMENT_TAG_DEVICE_LIST = "com.tutk.p2pcloud.ui.DeviceListFragment";
    private static final String FRAGMENT_TAG_DEVICE_INFO = "com.tutk.p2pcloud.ui.DeviceInfoFragment";
    /**
     * Tag under which the shared loading dialog mProgressDialogFragment is shown by the copy,
     * move, delete, list, rename and storage-check requests.
     */
    private static final String FRAGMENT_TAG_DEVICE_PROGRESSING = "FRAGMENT_TAG_DEVICE_CONNECTING";
    private static final String FRAGMENT_TAG_FILE_LIST = "com.tutk.p2pcloud.ui.FileListFragment";
    private static final String FRAGMENT_TAG_MOVE_LIST = "com.tutk.p2pcloud.ui.FileMoveFragment";
    private static final String FRAGMENT_TAG_UPLOADES_LIST = "com.tutk.p2pcloud.ui.FileUpdatesFragment";
    private static final String FRAGMENT_TAG_FILE_TRANSMISSION_LIST = "com.tutk.p2pcloud.ui.FileTransmissionListFragment";
    private static final String FRAGMENT_TAG_CREATE_DIALOG = "com.tutk.p2pcloud.ui.P2PCloudDialogFragment";
    /**
     * Tag for the "connecting" dialog that onRequestTunnelConnection shows and UIHandler dismisses
     * when the connect result for the focused device arrives.
     */
    private static final String FRAGMENT_TAG_DEVICE_CONNECTING = "FRAGMENT_TAG_DEVICE_PROGRESSING";
    /**
     * Key that carries the connect result Parcelable inside the Message data Bundle, from
     * onConnectWithDevice to UIHandler.
     */
    private static final String BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT = "cloud_device_request_result";
    /**
     * Key used to save mFocusedDeviceId in onSaveInstanceState and to read it back in onCreate
     * when the activity is recreated.
     */
    private static final String BUNDLE_KEY_FOCUS_DEVICE_ID = "cloud_device_request_result";

    /**
     * Message codes for UIHandler; only these two values are handled there, and any other value is
     * ignored.
     */
    private static final int MSG_DEVICE_CONNECTED = 0;
    private static final int MSG_DEVICE_DISCONNECTED = 1;


    /**
     * Codes passed to startActivityForResult and switched on in onActivityResult; several values
     * (RESULTCODE_DELETE_DEVICE, REQUEST_STATIC_IP, REQUEST_AP_MODE, REQUEST_OTA_SUCCESS and the
     * password codes) are compared as result codes returned from the settings screen, not as
     * request codes.
     */
    public static final int REQUEST_SETUP_DEVICE = 0;
    public static final int REQUEST_DEVICE_SETTING = 1;
    public static final int REQUEST_CAMERA_LIST = 2;
    public static final int REQUEST_FILE_SELECTOR = 3;
    public static final int REQUEST_UPDATA_LOCAL_FILE = 4;
    public static final int REQUEST_UPDATA_PHOTO = 5;
    public static final int REQUEST_UPDATA_VIDEO = 6;
    public static final int REQUEST_IMAGE_VIEWER = 7;
    public static final int REQUEST_STATIC_IP = 8;
    public static final int REQUEST_OTA_SUCCESS = 9;
    public static final int RESULTCODE_DELETE_DEVICE = 10;
    public static final int RESULTCODE_SETTING_DEVICE = 11;
    public static final int REQUEST_AP_MODE = 12;

    /**
     * Result codes from the image viewer meaning it started a move or a copy; onActivityResult
     * then shows the matching non-cancelable loading dialog over the visible file list.
     */
    public static final int RESULTCODE_IMAGE_VIEWER_MOVE = 22;
    public static final int RESULTCODE_IMAGE_VIEWER_COPY = 23;
    public static final int REQUEST_DEVICE_CHANGE_PASSWORD = 19;
    /**
     * Result code from the settings screen after a failed password change; it only sets
     * DevDisconnect so the next tunnel request re-reads the disk items.
     */
    public static final int REQUEST_DEVICE_CHANGE_PASSWORD_ERROR = 1004;
    public static final int REQUEST_DEVICE_NOT_CHANGE_PASSWORD = 20;
    /**
     * Passed to setResult after a device is added or deleted, so whatever started this activity
     * can see that the device list changed.
     */
    public static final int RESULT_CODE_DEVICE_LIST_UPDATE = 31;

    private MainNavigationDrawerFragment mDrawerFragment;
    private CharSequence mTitle;
    /**
     * Created with the activity, so it is bound to the Looper of the thread that builds the
     * activity, and its messages are handled on that thread.
     */
    private UIHandler mHandler = new UIHandler();
    /**
     * The single loading dialog shared by all file requests; most callers create it only when it
     * is null, and onLoadingFinish and onDialogDismiss set it back to null so the next request can
     * show a new one.
     */
    private P2PCloudDialogFragment mProgressDialogFragment;
    /**
     * Set only when a tunnel connection is requested, and cleared by UIHandler once a connect
     * result for the focused device arrives.
     */
    private P2PCloudDialogFragment mConnectDeviceDialogFragment;
    /**
     * Disk list of the focused device, set by onSetDeviceInfo; together with mRemoteDiskName it
     * gives the free space and file-system limits checked before photo and video uploads.
     */
    private List<DiskInfo> mDiskList;
    /**
     * Name of the disk whose files are shown, set in showFileList and passed on to the local file
     * picker and the space checks.
     */
    private String mRemoteDiskName;
    public static final boolean TEST_MODE_ENABLE = false;
    /**
     * The last record built for upload. onServiceBinded uploads the pending records with the
     * focused device id and then sets the field to null.
     */
    private P2PCloudContent.FileRecord mWaitingForUploadFileRecord;
    /**
     * Every record built while the service was not bound, in order, for onServiceBinded to upload.
     */
    private List<P2PCloudContent.FileRecord> mPendingUploadFileRecords = new ArrayList<P2PCloudContent.FileRecord>();
    /**
     * Remote folder listing captured by showUpLoadUI; the video result uses it to detect a name
     * clash, and onActivityResult empties it after every result.
     */
    private List<FileInfo> mRemoteFileList = new ArrayList<FileInfo>();

    // default passwords
    public final static String TUTK_DefPassword = "888888";
    public final static String YODO_DefPassword = "admin";
    /**
     * Set when the settings screen reports a password change; while true, the next
     * onRequestTunnelConnection re-initialises the device info disk items instead of connecting,
     * then resets this flag.
     */
    private boolean DevDisconnect = false;
    /**
     * Last value returned by super.onRequestTunnelConnection, returned again unchanged when the
     * DevDisconnect path runs.
     */
    private boolean result = false;

    /**
     * Static logger, set each time configLog runs in onCreate.
     */
    public static Logger gLogger;
    /**
     * Becomes true the first time the device list reports empty; it stops the setup page from
     * opening twice, and a cancelled setup then closes this activity.
     */
    private boolean mDevListEmpty = false;
    private ImageButton bar_left_btn = null;
    private ImageButton bar_right_btn = null;
    private Button mBtnSettings = null;
    private Button mBtnAddDev = null;
    private LinearLayout mBottomBar = null;

    /**
     * True from onRequestListFile until onFileListed; onCancelDialogWait re-shows the loading
     * dialog only while a listing is still outstanding.
     */
    private boolean mWaitListFileAck = false;
    /**
     * Id of a device just returned by the setup activity, or 0; UIHandler uses it on a failed
     * first connect to open that device's info page, and clears it on success or after use.
     */
    private long mSetupNewDeviceId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2p_pcloud_main);

        // Logging and the image loader are configured before any fragment is created, and again on
        // each onCreate, including recreation.
        configLog();
        ImageLoaderInit();
        DrawerLayout dlayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // A transparent scrim keeps the content behind an open drawer from being darkened.
        dlayout.setScrimColor(Color.TRANSPARENT);
        mDrawerFragment = (MainNavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = "";

        // Set up the drawer.
        mDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        // Bottom bar slots: the first button becomes Settings, the second and third stay hidden,
        // and the fourth becomes Add Device; updateBottomBar later decides which of the two is
        // shown.
        mBottomBar = (LinearLayout)findViewById(R.id.bottomBar);
        mBtnSettings = (Button)findViewById(R.id.btn_first);
        mBtnSettings.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_second).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_third).setVisibility(View.INVISIBLE);
        mBtnAddDev = (Button)findViewById(R.id.btn_fourth);
        mBtnAddDev.setBackgroundResource(R.drawable.btn_add_sensor_switch);

        // On a fresh start the device list is installed as the root fragment; on recreation the
        // FragmentManager restores the previous fragments and back stack itself, so only the
        // focused device id is read back.
        if (savedInstanceState == null) {
            switchToHomeUI();
        }
        else {
            //onServiceBinded event may be fired before view.onResume() in Activity flow, must store data to avoid null reference problem.
            mFocusedDeviceId = savedInstanceState.getLong(BUNDLE_KEY_FOCUS_DEVICE_ID);
        }
    }
    /**
     * Image loader settings: worker priority Thread.NORM_PRIORITY - 2 (5 - 2 = 3), one cached size
     * per image in memory, decoded images capped at 100x100 in the memory cache, MD5-hashed disc
     * cache names, a 50 MB disc cache (50 * 1024 * 1024 = 52428800 bytes), and LIFO ordering so
     * the most recently requested image loads first.
     */
    private void ImageLoaderInit() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheExtraOptions(100, 100)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCacheSize(50 * 1024 * 1024)  // 50M
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }
    /**
     * Sends log4j output to a debug log file at the root of external storage, with everything at
     * DEBUG except org.apache loggers, which are raised to ERROR.
     */
    public void configLog() {
        final LogConfigurator logConfigurator = new LogConfigurator();
        logConfigurator.setFileName(Environment.getExternalStorageDirectory() + File.separator + "P2PCloudV3Debug.log");
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setLevel("org.apache", Level.ERROR);
        logConfigurator.configure();
        gLogger = Logger.getLogger("P2PCloudV3Debug");
    }

    /**
     * The callback removed in onStop is registered again here; in this class, the first
     * registration happens in onServiceBinded, because the service is not bound yet when onCreate
     * runs.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        addDeviceManagerServiceCallback(this);

    }

    @Override
    protected void onStop() {
        removeDeviceManagerServiceCallback(this);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(BUNDLE_KEY_FOCUS_DEVICE_ID, mFocusedDeviceId);
    }

    @Override
    protected void onServiceBinded() {
        addDeviceManagerServiceCallback(this);

        FragmentManager fragmentManager = getFragmentManager();
        Glog.D("P2PCloudActivity", "onServiceBinded");

        // The fragments are found by tag and may be hidden; they are notified whether visible or
        // not, and the visibility is only logged.
        DeviceInfoFragment deviceInfoFragment = (DeviceInfoFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_DEVICE_INFO);
        if (null != deviceInfoFragment) {
            Glog.D("P2PCloudActivity", "notify deviceInfoFragment onCloudDeviceServiceConnected");
            Glog.D("P2PCloudActivity", "deviceInfoFragment.isVisible()" + deviceInfoFragment.isVisible());
            deviceInfoFragment.isReflash();
            deviceInfoFragment.onCloudDeviceServiceConnected();
        }

        FileListFragment fileListFragment = (FileListFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_FILE_LIST);
        if (null != fileListFragment) {
            Glog.D("P2PCloudActivity", "notify fileListFragment onCloudDeviceServiceConnected");
            Glog.D("P2PCloudActivity", "fileListFragment.isVisible()" + fileListFragment.isVisible());
            fileListFragment.onCloudDeviceServiceConnected();
        }

        // Sends uploads that were prepared before the service was bound. Each record's device id
        // was taken from mFocusedDeviceId when it was built.
        for (P2PCloudContent.FileRecord pendingRecord : mPendingUploadFileRecords) {
            Glog.D("P2PCloudActivity", "Upload file after sercvice bind, " + pendingRecord.mLocalPath);
            mDeviceManagerService.uploadFile(mFocusedDeviceId, pendingRecord);
            String uploadText = getResources().getString(R.string.file_upload_notify, pendingRecord.mLocalPath);
            Toast.makeText(this, uploadText, Toast.LENGTH_SHORT).show();
        }
        // Both the queue and the single pending record are reset, so a later bind does not send
        // the same records again.
        mPendingUploadFileRecords.clear();
        mWaitingForUploadFileRecord = null;

    }

    @Override
    public void onNavigationDrawerGroupItemSelected(int groupItemType) {
        Glog.D("P2PCloudActivity", "onNavigationDrawerGroupItemSelected" + groupItemType);
        FragmentManager fragmentManager = getFragmentManager();
        switch (groupItemType) {
            case 0:
                // focus on device list
                clearFragmentBackStack();
                fragmentManager.beginTransaction().replace(R.id.container, new DeviceListFragment(), FRAGMENT_TAG_DEVICE_LIST).commit();
                updateBottomBar(FRAGMENT_TAG_DEVICE_LIST);
                break;

            case 4:
                FileListFragment mFileListFragment = (FileListFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_FILE_LIST);
                // A visible file list is flagged with setRemainList(true) before it is replaced by
                // the upload list.
                if (mFileListFragment != null && mFileListFragment.isVisible()) {
                    mFileListFragment.setRemainList(true);
                }
                // focus on upload list
                fragmentManager.beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.container, new FileUpdatesFragment(), FRAGMENT_TAG_UPLOADES_LIST)
                        .commit();
                updateBottomBar(FRAGMENT_TAG_UPLOADES_LIST);
                break;

            default:
                // invalid group type
                break;
        }
    }

    @Override
    public void onNavigationDrawerChildDeviceSelected(long deviceId) {
        // show device (deviceId) as the child of group 0
        clearFragmentBackStack();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.container, new DeviceListFragment(), FRAGMENT_TAG_DEVICE_LIST).commit();
        updateBottomBar(FRAGMENT_TAG_DEVICE_LIST);

        mFocusedDeviceId = deviceId;
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_KEY_DEVICE_ID, deviceId);

        DeviceInfoFragment argumentedFragment = new DeviceInfoFragment();
        argumentedFragment.setArguments(bundle);
        fragmentManager.beginTransaction().addToBackStack(FRAGMENT_TAG_DEVICE_INFO).replace(R.id.container, argumentedFragment, FRAGMENT_TAG_DEVICE_INFO).commit();
        updateBottomBar(FRAGMENT_TAG_DEVICE_INFO);
    }

    @Override
    public void enterTestActivity() {
        startActivity(new Intent(this, TestActivity.class));
    }

    @Override
    public void quit() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Standard navigation, with icon and title hidden and the Up affordance shown;
     * onCreateOptionsMenu and onBackPressed call this to reset the bar after a fragment has
     * changed it.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isRet = false;
        if (!mDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.

            super.onCreateOptionsMenu(menu);
            FragmentManager fragmentManager = getFragmentManager();
            FileListFragment fileListFragment = (FileListFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_FILE_LIST);
            FileMoveFragment fileMoveFragment = (FileMoveFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_MOVE_LIST);
            DeviceInfoFragment deviceInfoFragment = (DeviceInfoFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_DEVICE_INFO);

            if (fileListFragment != null && fileListFragment.isVisible()) {
                getActionBar().setTitle("");
            } else if ((fileMoveFragment != null && fileMoveFragment.isVisible()) || (deviceInfoFragment != null && deviceInfoFragment.isVisible())) {
                // do nothing
            } else {
                restoreActionBar();
            }
            isRet = true;
        } else {
            isRet = super.onCreateOptionsMenu(menu);
        }
        return isRet;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showHomeAsUp(boolean show) {
        mDrawerFragment.getDrawerToggle().setDrawerIndicatorEnabled(!show);
    }

    @Override
    public void onBackPressed() {
        //do the fragment default behavior, if activity is on task bottom, quit, other wise popbackStack
        // if drawer is open, close it, elseif stack count == 0 quit, else activity.onBackPressed
        if (mDrawerFragment.isDrawerOpen()) {
            mDrawerFragment.CloseDrawer();
        } else {
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() != 0) {
                FileMoveFragment fileMoveFragment = (FileMoveFragment) fm.findFragmentByTag(FRAGMENT_TAG_MOVE_LIST);
                if (fileMoveFragment != null && fileMoveFragment.isVisible()) {
                    if (fileMoveFragment.onBackPressed()) {
                        return;
                    }
                }
                DeviceInfoFragment deviceInfoFragment = (DeviceInfoFragment) fm.findFragmentByTag(FRAGMENT_TAG_DEVICE_INFO);
                if (deviceInfoFragment != null && deviceInfoFragment.isVisible()) {
                    if (deviceInfoFragment.onBackPressed()) {
                        updateBottomBar(FRAGMENT_TAG_DEVICE_LIST);
                        super.onBackPressed();
                        return;
                    }
                }
                FileListFragment fileListFragment = (FileListFragment) fm.findFragmentByTag(FRAGMENT_TAG_FILE_LIST);
                if (fileListFragment != null && fileListFragment.isVisible()) {
                    if (fileListFragment.onBackPressed()) {
                        return;
                    }
                    updateBottomBar(FRAGMENT_TAG_DEVICE_INFO);
                    super.onBackPressed();
                    return;
                }
                restoreActionBar();
            } else {
                quit();
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isRet = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                isRet = false;
                break;
            default:
                isRet = super.onKeyDown(keyCode, event);
                break;
        }
        return isRet;
    }

    // open device setting activity with the camera list page
    @Override
    public void showCameraList() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("DeviceSettingActivity.Device_ID", mFocusedDeviceId);
        bundle.putInt("DeviceSettingActivity.MODE", 2);
        intent.putExtras(bundle);
        intent.setClass(this, DeviceSettingActivity.class);
        startActivityForResult(intent, REQUEST_CAMERA_LIST);
    }
    @Override
    public void PwdInsecurity(final long DeviceID) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
            final AlertDialog dlg = builder.create();
            LayoutInflater inflater = dlg.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_massage_show, null);
            view.setBackgroundResource(android.R.color.transparent);
            RelativeLayout btn_layout = (RelativeLayout) view.findViewById(R.id.btn_layout);
            TextView dialog_text = (TextView) view.findViewById(R.id.dialog_text);
            dialog_text.setText(R.string.please_change_password);

            dlg.setView(view);
            btn_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Forcible_ChangePwd(DeviceID);
                    dlg.dismiss();
                }
            });
            dlg.show();
        } catch (Exception e) {
        }
    }
    private void Forcible_ChangePwd(long DeviceID) {
        // Mode 19 opens the settings activity straight on password change; it uses the
        // REQUEST_DEVICE_SETTING code, so its result is handled by that branch of
        // onActivityResult, with the focused device's online state passed along.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("DeviceSettingActivity.DeviceOnline", mFocusedDeviceOnline);
        bundle.putLong("DeviceSettingActivity.Device_ID", DeviceID);
        bundle.putInt("DeviceSettingActivity.MODE", 19);
        intent.putExtras(bundle);
        intent.setClass(this, DeviceSettingActivity.class);
        startActivityForResult(intent, REQUEST_DEVICE_SETTING);
    }
    @Override
    public void showDeviceSetting(long DeviceID) {
        // show setting page here
        Log.d("mylog","[showDeviceSetting]" + DeviceID);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("DeviceSettingActivity.DeviceOnline", mFocusedDeviceOnline);
        bundle.putLong("DeviceSettingActivity.Device_ID", DeviceID);
        bundle.putInt("DeviceSettingActivity.MODE", 1);
        intent.putExtras(bundle);
        intent.setClass(this, DeviceSettingActivity.class);
        startActivityForResult(intent, REQUEST_DEVICE_SETTING);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_SETUP_DEVICE:
                // A new device id comes back under the setup activity's key, or 0 if it is
                // missing; it is kept in mSetupNewDeviceId so a failed first connect can still
                // open its page.
                if (resultCode == Activity.RESULT_OK) {
                    long devId = intent.getLongExtra("DeviceSetupActivity.Device_ID", 0);
                    mSetupNewDeviceId = devId;
                    onIntentDeviceInfoFragment(devId);
                    setResult(RESULT_CODE_DEVICE_LIST_UPDATE);
                } else {
                    // Cancelling setup that was opened because the list was empty leaves nothing
                    // to show, so the activity closes.
                    if (mDevListEmpty)
                        quit();
                }
                break;

            case REQUEST_DEVICE_SETTING:
                if (resultCode == RESULTCODE_DELETE_DEVICE) {
                    // After a device is deleted, the stack is rebuilt with the device list as
                    // root, the drawer indicator comes back, and the caller is told the list
                    // changed.
                    clearFragmentBackStack();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.container, new DeviceListFragment(), FRAGMENT_TAG_DEVICE_LIST).commit();
                    restoreActionBar();
                    showHomeAsUp(false);
                    updateBottomBar(FRAGMENT_TAG_DEVICE_LIST);
                    setResult(RESULT_CODE_DEVICE_LIST_UPDATE);
                } else if (resultCode == REQUEST_STATIC_IP) {
                    //DHCP to Static OR Static to DHCP, reconnect
                    disconnectWithDevice();
                    clearFragmentBackStack();
                } else if (resultCode == REQUEST_AP_MODE) {
                    disconnectWithDevice();
                    clearFragmentBackStack();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    //do nothing
                } else if (resultCode == REQUEST_DEVICE_CHANGE_PASSWORD) {
                    //refresh device info
                    DevDisconnect = true;
                    DeviceInfoFragment mDeviceInfoFragment = (DeviceInfoFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_DEVICE_INFO);
                    if (null != mDeviceInfoFragment) {
                        Glog.D("P2PCloudActivity", "DeviceInfoFragment.isVisible()" + mDeviceInfoFragment.isVisible());
                        mDeviceInfoFragment.isReflash();
                    }
                } else if (resultCode == REQUEST_DEVICE_NOT_CHANGE_PASSWORD) {
                    //refresh device info
                    DeviceInfoFragment mDeviceInfoFragment = (DeviceInfoFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_DEVICE_INFO);
                    if (null != mDeviceInfoFragment) {
                        Glog.D("P2PCloudActivity", "DeviceInfoFragment.isVisible()" + mDeviceInfoFragment.isVisible());
                        mDeviceInfoFragment.isReflash();
                    }
                } else if (resultCode == REQUEST_DEVICE_CHANGE_PASSWORD_ERROR) {
                    DevDisconnect = true;
                } else if (resultCode == REQUEST_OTA_SUCCESS) {
                    disconnectWithDevice();
                    clearFragmentBackStack();
                }
                // fall through: the visible file list is handled as after the image viewer

            case REQUEST_IMAGE_VIEWER:
                // Only a visible file list is updated: a move or copy result shows the matching
                // loading dialog, and any other result refreshes the listing; if no file list is
                // visible, an exception is thrown only so its stack trace is printed.
                try {
                    FileListFragment fileListFragment = (FileListFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_FILE_LIST);
                    if (fileListFragment != null && fileListFragment.isVisible()) {
                        if (resultCode == RESULTCODE_IMAGE_VIEWER_MOVE) {
                            onRequestShowMoveFileLoading();
                        } else if (resultCode == RESULTCODE_IMAGE_VIEWER_COPY) {
                            onRequestShowCopyFileLoading();
                        } else {
                            fileListFragment.onReflashListFile();
                        }
                    } else {
                        throw new Exception();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            // Camera list and file selector results need no handling here.
            case REQUEST_CAMERA_LIST:
                break;

            case REQUEST_FILE_SELECTOR:
                break;

            case REQUEST_UPDATA_LOCAL_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    // The local file picker returns FileInfo entries whose mFileURL holds the
                    // local path.
                    List<FileInfo> mUpdateFileList = intent.getParcelableArrayListExtra("LocalFileListActivity.Local_File_List");
                    onUpLoadLocalFile(mUpdateFileList);

                }
                break;

            case REQUEST_UPDATA_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The photo picker returns its selection as a String array under
                        // "all_path"; onUploadPhoto handles its own errors, so this catch only
                        // reports what escapes it.
                        onUploadPhoto(intent.getStringArrayExtra("all_path"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case REQUEST_UPDATA_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = intent.getData();
                    try {
                        // The picked video is turned into a file path; a result of 0 from
                        // isRemoteNameRepeated against mRemoteFileList means no clash and the
                        // upload starts, and any other value shows the replace dialog with a
                        // one-entry list tagged REQUEST_UPDATA_VIDEO.
                        String mPath = getPath(this, uri);
                        if (Utils.isRemoteNameRepeated(mRemoteFileList, mPath) == 0) {
                            onUpLoadMovie(mPath);
                        } else {
                            List<FileInfo> mUpdateFileList = new ArrayList<FileInfo>();
                            FileInfo mFileInfo = new FileInfo();
                            mFileInfo.mFileName = Utils.getFileNameFromPath(mPath);
                            mFileInfo.mFileURL = mPath;
                            mUpdateFileList.add(mFileInfo);
                            showUploadFileExistUI(REQUEST_UPDATA_VIDEO, getText(R.string.upload_error_code_one_folder_exist).toString(), mUpdateFileList);
                        }

                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        String uploadText = getResources().getString(R.string.file_cannot_upload_notify);
                        Toast.makeText(this, uploadText, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                break;
        }
        // The remote listing is used only by the result that follows showUpLoadUI, so it is
        // emptied here and refilled the next time the upload dialog opens.
        mRemoteFileList.clear();
    }

    /**
     * Overload used by the replace-existing path: it turns FileInfo entries into their mFileURL
     * paths and uploads them as a photo batch.
     */
    private void onUploadPhoto(List<FileInfo> mUpdateFileList) throws Exception {

        String[] pathArray = new String[mUpdateFileList.size()];
        for (int i = 0; i < mUpdateFileList.size(); i++) {
            pathArray[i] = mUpdateFileList.get(i).mFileURL;
        }
        onUploadPhoto(pathArray);
    }

    /**
     * Checks the whole batch at once against the free space of mRemoteDiskName, and shows the
     * out-of-space dialog and uploads nothing if it fails; otherwise each file goes to the file
     * list's current folder under its own name, e.g. "/sdcard/DCIM/a.jpg" into "/Photos/" becomes
     * "/Photos/a.jpg".
     */
    private void onUploadPhoto(String[] pathArray) throws Exception {
        try {
            FileListFragment fileListFragment = (FileListFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_FILE_LIST);
            if (fileListFragment != null && fileListFragment.isVisible()) {
                List<File> mFileArray = new ArrayList<File>();
                for (String local_path : pathArray) {
                    mFileArray.add(new File(local_path));
                }
                if (Utils.isOutOfSpaceArray(mFileArray, Utils.getDiskAvailableSize(mDiskList, mRemoteDiskName))) {
                    //out of memory space
                    P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.OutOfMemorySpaceDialog();
                    Bundle bundle = mP2PCloudDialogFragment.getArguments();
                    if (bundle == null)
                        bundle = new Bundle();
                    String title = getString(R.string.copy_error_code_out_of_memory);
                    bundle.putString("P2PCloudDialogFragment.OUT_OF_MEMORY_SPACE_TITLE", title);
                    mP2PCloudDialogFragment.setArguments(bundle);
                    mP2PCloudDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_CREATE_DIALOG);
                } else {
                    for (File mFile : mFileArray) {
                        String remotePath = fileListFragment.getCurrentPath() + mFile.getName();
                        onUploadFuntion(mFile.getPath(), remotePath, fileListFragment);
                    }
                }
            } else {
                // With no visible file list there is no destination folder, so the same "cannot
                // upload" toast as for other failures is shown.
                throw new Exception();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            String uploadText = getResources().getString(R.string.file_cannot_upload_notify);
            Toast.makeText(this, uploadText, Toast.LENGTH_SHORT).show();
        }
        //show floating icon to transfer list
        showFloating();
    }

    /**
     * A single video passes two checks in order, free space on the current disk and then the FAT32
     * 4 GB file size limit; only when neither applies is it uploaded, and a failure of either
     * shows its own dialog.
     */
    private void onUpLoadMovie(String local_path) {
        try {
            FileListFragment fileListFragment = (FileListFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_FILE_LIST);
            if (fileListFragment != null && fileListFragment.isVisible()) {
                File file = new File(local_path);
                String remote_path = fileListFragment.getCurrentPath() + file.getName();
                if (Utils.isOutOfSpace(file, Utils.getDiskAvailableSize(mDiskList, mRemoteDiskName))) {
                    //out of memory space
                    P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.OutOfMemorySpaceDialog();
                    Bundle bundle = mP2PCloudDialogFragment.getArguments();
                    if (bundle == null)
                        bundle = new Bundle();
                    String title = getString(R.string.copy_error_code_out_of_memory);
                    bundle.putString("P2PCloudDialogFragment.OUT_OF_MEMORY_SPACE_TITLE", title);
                    mP2PCloudDialogFragment.setArguments(bundle);
                    mP2PCloudDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_CREATE_DIALOG);
                } else {
                    if (Utils.isFAT32DiskUploadLimit(file, mDiskList, mRemoteDiskName)) {
                        //Fat32 limit 4G
                        P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.FAT32UpdateSizeLimitDialog();
                        Bundle bundle = mP2PCloudDialogFragment.getArguments();
                        if (bundle == null)
                            bundle = new Bundle();
                        String title = getString(R.string.upload_error_code_file_size_must_be_less_than_4G);
                        bundle.putString("P2PCloudDialogFragment.FAT32_UPDATE_SIZE_LIMIT_TITLE", title);
                        mP2PCloudDialogFragment.setArguments(bundle);
                        mP2PCloudDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_CREATE_DIALOG);
                    } else {
                        onUploadFuntion(local_path, remote_path, fileListFragment);
                    }
                }
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            e.printStackTrace();
            String uploadText = getResources().getString(R.string.file_cannot_upload_notify);
            Toast.makeText(this, uploadText, Toast.LENGTH_SHORT).show();
        }
        showFloating();
    }

    /**
     * Uploads every chosen local file into the file list's current folder with no space or size
     * check on this path; if the file list is not visible, only the toast is shown.
     */
    private void onUpLoadLocalFile(List<FileInfo> mUpdateFileList) {
        try {
            FileListFragment fileListFragment = (FileListFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_FILE_LIST);
            if (fileListFragment != null && fileListFragment.isVisible()) {
                for (int i = 0; i < mUpdateFileList.size(); i++) {
                    String local_path = mUpdateFileList.get(i).mFileURL;
                    File file = new File(local_path);
                    String remote_path = fileListFragment.getCurrentPath() + file.getName();
                    onUploadFuntion(local_path, remote_path, fileListFragment);
                }
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            e.printStackTrace();
            String uploadText = getResources().getString(R.string.file_cannot_upload_notify);
            Toast.makeText(this, uploadText, Toast.LENGTH_SHORT).show();
        }
        showFloating();
    }

    /**
     * Saves the record first, with status 0, nothing transferred and type 1, and only then hands
     * it to the service. If the service is not bound yet, the saved record is kept in
     * mPendingUploadFileRecords and onServiceBinded sends it later.
     */
    private void onUploadFuntion(String local_path, String remote_path, FileListFragment fileListFragment) {
        File file = new File(local_path);
        // The stored remote path is the file list's current folder plus the local file name, e.g.
        // "/Movies/" and "/sdcard/a.mp4" give "/Movies/a.mp4".
        String s = fileListFragment.getCurrentPath() + file.getName();
        mWaitingForUploadFileRecord = new P2PCloudContent.FileRecord();
        mWaitingForUploadFileRecord.mDeviceId = mFocusedDeviceId;
        mWaitingForUploadFileRecord.mType = 1L;
        mWaitingForUploadFileRecord.mLocalPath = local_path;
        mWaitingForUploadFileRecord.mRemotePath = s;
        mWaitingForUploadFileRecord.mStatus = 0;
        // File.length() returns 0 for a path that does not exist, so such a record starts with a
        // total size of 0.
        mWaitingForUploadFileRecord.mTotalSize = file.length();
        mWaitingForUploadFileRecord.mTransferredSize = 0;
        // The record is saved before the service or the queue gets it.
        mWaitingForUploadFileRecord.save(this);

        if (mDeviceManagerService != null) {
            mDeviceManagerService.uploadFile(mFocusedDeviceId, mWaitingForUploadFileRecord);
            String uploadText = getResources().getString(R.string.file_upload_notify, local_path);
            Toast.makeText(this, uploadText, Toast.LENGTH_SHORT).show();
            // Cleared once handed to the service, so onServiceBinded does not see this record as
            // pending.
            mWaitingForUploadFileRecord = null;
        } else {
            Glog.D("P2PCloudActivity", "Can not upload file because service not bind yet, " + local_path);
            mPendingUploadFileRecords.add(mWaitingForUploadFileRecord);
        }
        showFloating();
    }


    @Override
    public void showDeviceInfo(long DeviceID) {
        onIntentDeviceInfoFragment(DeviceID);
    }

    @Override
    public void showAddDevicePage() {
        Intent i = new Intent(this, DeviceSetupActivity.class);
        startActivityForResult(i, REQUEST_SETUP_DEVICE);
    }

    @Override
    public void onDeviceListEmpty() {
        if (!mDevListEmpty) {
            showAddDevicePage();
            mDevListEmpty = true;
        }
    }

    private void onIntentDeviceInfoFragment(long DevcieID) {
        // Empties the back stack, makes the device focused, then pushes its info page with an
        // unnamed back-stack entry over whatever root fragment remains in the container.
        clearFragmentBackStack();
        mFocusedDeviceId = DevcieID;
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_KEY_DEVICE_ID, DevcieID);
        DeviceInfoFragment argumentedFragment = new DeviceInfoFragment();
        argumentedFragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.container, argumentedFragment, FRAGMENT_TAG_DEVICE_INFO).commit();
        updateBottomBar(FRAGMENT_TAG_DEVICE_INFO);
    }

    @Override
    public void onConnectWithDevice(CloudDeviceRequestResult result) {
        Glog.D("P2PCloudActivity", "@onConnectWithDevice");
        Message msg = mHandler.obtainMessage(MSG_DEVICE_CONNECTED);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT, result);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDisconnectWithDevice(CloudDeviceRequestResult result) {
        // Disconnects of devices other than the focused one are ignored; for the focused one,
        // UIHandler shows a toast and returns to the device list.
        Glog.D("P2PCloudActivity", "@onDisconnectWithDevice, deviceId:" + result.mDeviceId);
        if (mFocusedDeviceId == result.mDeviceId) {
            Glog.D("P2PCloudActivity", "@onConnectWithDevice");
            Message msg = mHandler.obtainMessage(MSG_DEVICE_DISCONNECTED);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onBoxPasswordChanged(CloudDeviceRequestResult result) {
    }

    @Override
    public void onStorageChecked(CloudDeviceRequestResult result, List<DiskInfo> diskList, FwUploadInfo mFwUploadInfo) {
        Glog.D("P2PCloudActivity", "@onStorageChecked");
    }

    @Override
    public void loadfileStatus(CloudDeviceRequestResult result, P2PCloudContent.FileRecord fileRecoed, int progress) {
    }

    @Override
    public void onFileCopied(CloudDeviceRequestResult result, FileOperations fops, int progress) {
    }

    @Override
    public void onFileMoved(CloudDeviceRequestResult result, FileOperations fops, int progress) {
    }

    @Override
    public void onFileDeleted(CloudDeviceRequestResult result, FileOperations fops) {
    }

    @Override
    public void onFileReNamed(CloudDeviceRequestResult result, FileOperations fops) {
    }

    @Override
    public void onFolderCreated(CloudDeviceRequestResult result, FileOperations fops) {
    }

    @Override
    public void onFileListed(CloudDeviceRequestResult result, FileOperations fops, List<FileInfo> fileList) {
        mWaitListFileAck = false;
    }

    @Override
    public void onFileTransferred(CloudDeviceRequestResult result, P2PCloudContent.FileRecord fileRecord) {
    }

    @Override
    public void onStorageNameChanged(CloudDeviceRequestResult result, FileOperations fops) {
    }

    @Override
    public void onAdminLogined(CloudDeviceRequestResult result) {
    }

    @Override
    public void onPinged(CloudDeviceRequestResult result) {
    }

    private void switchToHomeUI() {
        // Empties the back stack and shows the device list as the root fragment with its bottom
        // bar.
        clearFragmentBackStack();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.container, new DeviceListFragment(), FRAGMENT_TAG_DEVICE_LIST).commit();
        updateBottomBar(FRAGMENT_TAG_DEVICE_LIST);
    }

    @Override
    public void showNewFolderUI(String path, List<FileInfo> fileInfoList) {
        P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.newCreateFolderDialog();
        Bundle bundle = mP2PCloudDialogFragment.getArguments();
        bundle.putString("P2PCloudDialogFragment.PATH", path);
        bundle.putParcelableArrayList("P2PCloudDialogFragment.REMOTE_FILELISE", (ArrayList<? extends Parcelable>) fileInfoList);
        mP2PCloudDialogFragment.setArguments(bundle);
        mP2PCloudDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_CREATE_DIALOG);
    }

    @Override
    public void showImagePlayer(int FileInfoIndex, String path, List<FileInfo> FileInfoData, List<FileInfo> RemoteInfoData, String DiskName, FileListAdapter.ModeType mOrderModeType) {
        showHomeAsUp(true);
        Intent i = new Intent(this, ImageViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ImageViewerActivity.ImageIndex", FileInfoIndex);
        bundle.putParcelableArrayList("ImageViewerActivity.ImageData", (ArrayList<? extends Parcelable>) FileInfoData);
        bundle.putParcelableArrayList("ImageViewerActivity.Remote_File_List", (ArrayList<? extends Parcelable>) RemoteInfoData);
        bundle.putString("ImageViewerActivity.path", path);
        bundle.putString("ImageViewerActivity.DiskName", DiskName);
        bundle.putSerializable("ImageViewerActivity.OrderMode", mOrderModeType);
        bundle.putLong("ImageViewerActivity.DeviceId", mFocusedDeviceId);
        i.putExtras(bundle);
        startActivityForResult(i, REQUEST_IMAGE_VIEWER);
    }

    @Override
    public void showFileList(String DiskName, String DiskNickName) {
        mRemoteDiskName = DiskName;
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_DISK_NAME, DiskName);
        bundle.putString(BUNDLE_KEY_DISK_NICKNAME, DiskNickName);
        FileListFragment mFileListFragment = new FileListFragment();
        mFileListFragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.container, mFileListFragment, FRAGMENT_TAG_FILE_LIST).commit();
        updateBottomBar(FRAGMENT_TAG_FILE_LIST);
    }

    @Override
    public void showDeleteDialog(String path, List<FileInfo> fileInfoList) {
        //show Doalog
        P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.newDeleteDialog();
        Bundle bundle = mP2PCloudDialogFragment.getArguments();
        if(bundle == null)
            bundle = new Bundle();
        bundle.putString("P2PCloudDialogFragment.PATH", path);
        bundle.putParcelableArrayList("P2PCloudDialogFragment.FILELISE", (ArrayList<? extends Parcelable>) fileInfoList);
        mP2PCloudDialogFragment.setArguments(bundle);
        mP2PCloudDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_CREATE_DIALOG);
    }

    @Override
    public void showMoveFileList(String DiskName, String path, List<FileInfo> fileInfoList) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_DISK_NAME, DiskName);
        bundle.putInt("FileMoveFragment.TYPE", FileMoveFragment.TYPE_MOVE);
        bundle.putString("FileMoveFragment.FROMPATH", path);
        bundle.putParcelableArrayList("FileMoveFragment.FILELISE", (ArrayList<? extends Parcelable>) fileInfoList);
        FileMoveFragment mFileMoveFragment = new FileMoveFragment();
        mFileMoveFragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.container, mFileMoveFragment, FRAGMENT_TAG_MOVE_LIST).commit();
        updateBottomBar(FRAGMENT_TAG_MOVE_LIST);
    }

    @Override
    public void showCopyFileList(String DiskName, String path, List<FileInfo> fileInfoList) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_DISK_NAME, DiskName);
        bundle.putInt("FileMoveFragment.TYPE", FileMoveFragment.TYPE_COPY);
        bundle.putString("FileMoveFragment.FROMPATH", path);
        bundle.putParcelableArrayList("FileMoveFragment.FILELISE", (ArrayList<? extends Parcelable>) fileInfoList);
        FileMoveFragment mFileMoveFragment = new FileMoveFragment();
        mFileMoveFragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.container, mFileMoveFragment, FRAGMENT_TAG_MOVE_LIST).commit();
        updateBottomBar(FRAGMENT_TAG_MOVE_LIST);
    }

    @Override
    public void showEditNameDoalog(String path, FileInfo fileInfo , List<FileInfo> fileInfoList) {
        //show Doalog
        P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.newEditDialog();
        Bundle bundle = mP2PCloudDialogFragment.getArguments();
        if(bundle == null)
            bundle = new Bundle();
        bundle.putString("P2PCloudDialogFragment.PATH", path);
        bundle.putParcelableArrayList("P2PCloudDialogFragment.REMOTE_FILELISE", (ArrayList<? extends Parcelable>) fileInfoList);
        bundle.putParcelable("P2PCloudDialogFragment.FILE", fileInfo);
        mP2PCloudDialogFragment.setArguments(bundle);
        mP2PCloudDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_CREATE_DIALOG);
    }

    @Override
    public boolean onRequestUploadFile(String path) {
        return false;
    }

    //Convert Uri to path, method interface receive uri, return string
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {"_data"};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    @Override
    public void onCameraRecordSpaceSetted(CloudDeviceRequestResult result) {
    }

    @Override
    public void onCameraChecked(CloudDeviceRequestResult result, CameraSupport cameraSupport) {
    }

    @Override
    public void onCameraSettingGetted(CloudDeviceRequestResult result, List<CameraInfo> cameraInfo) {
    }

    @Override
    public void onCameraAdded(CloudDeviceRequestResult result) {
    }

    @Override
    public void onCameraSetted(CloudDeviceRequestResult result) {
    }

    @Override
    public void onCameraRemoved(CloudDeviceRequestResult result) {
    }

    @Override
    public void onNetworkInfoGetted(CloudDeviceRequestResult result, NetworkInfo networkInfo) {
    }

    @Override
    public void onNetworkInfoSetted(CloudDeviceRequestResult result) {
    }

    @Override
    public void onAPRouterInfoGetted(CloudDeviceRequestResult result, WirelessNetworkInfo wirelessnetworkInfo) {
    }

    @Override
    public void onAPRouterModeSetted(CloudDeviceRequestResult result) {
    }

    @Override
    public void onAPClientInfoGetted(CloudDeviceRequestResult result, WirelessNetworkInfo wirelessnetworkInfo) {
    }

    @Override
    public void onAPClientModeSetted(CloudDeviceRequestResult result) {
    }

    @Override
    public void onSSIDListGetted(CloudDeviceRequestResult result, List<WirelessSSIDInfo> wirelessSSIDInfoList) {
    }

    @Override
    public boolean onRequestTunnelConnection() {
        if(DevDisconnect == false) {
            result = super.onRequestTunnelConnection();
            P2PCloudContent.Device device = P2PCloudContent.Device.restoreDeviceWithId(this, mFocusedDeviceId);
            if(device == null) {
                //device info error
                TunnelManager.getInstance(this).clearDeviceTunnelInfo(mFocusedDeviceId);
                Toast.makeText(this, getString(R.string.device_is_not_connected), Toast.LENGTH_SHORT).show();
                return true;
            }
            if(result) {
                String loadingInfo = getResources().getString(R.string.device_connecting_notify, device != null ? device.mDeviceName : "");

                mConnectDeviceDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(mFocusedDeviceId, loadingInfo);
                mConnectDeviceDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DEVICE_CONNECTING);
            }
            return result;
        }
        else if(DevDisconnect == true) {
            try {
                DeviceInfoFragment mFragments = (DeviceInfoFragment)getFragmentManager().findFragmentByTag(FRAGMENT_TAG_DEVICE_INFO);
                if (mFragments != null)
                    mFragments.InitDiskItem();
            }catch (Exception e) {

            }
            DevDisconnect = false;
        }
        return result;
    }

    /**
     * Called after the image viewer starts a move: unlike the per-file requests, it always
     * replaces mProgressDialogFragment with a new non-cancelable dialog.
     */
    public void onRequestShowMoveFileLoading() {
        mProgressDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(mFocusedDeviceId, null);
        Bundle bundle = mProgressDialogFragment.getArguments();
        if (bundle == null)
            bundle = new Bundle();
        mProgressDialogFragment.setCancelable(false);
        bundle.putString("P2PCloudDialogFragment.LOADING_INFO_TEXT"
                , getText(R.string.loading_dialog_moveing_files_please_wait).toString());
        mProgressDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DEVICE_PROGRESSING);
    }

    /**
     * Copy counterpart of onRequestShowMoveFileLoading, with the copying text and the same
     * replace-always behavior.
     */
    public void onRequestShowCopyFileLoading() {
        mProgressDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(mFocusedDeviceId, null);
        Bundle bundle = mProgressDialogFragment.getArguments();
        if (bundle == null)
            bundle = new Bundle();
        mProgressDialogFragment.setCancelable(false);
        bundle.putString("P2PCloudDialogFragment.LOADING_INFO_TEXT"
                , getText(R.string.loading_dialog_copying_files_please_wait).toString());
        mProgressDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DEVICE_PROGRESSING);
    }

    @Override
    public boolean onRequestCopyFile(String FromPath, String ToPath, List<FileInfo> fileInfoList) {
        // show loading dialog here
        mProgressDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(mFocusedDeviceId, null);
        Bundle bundle = mProgressDialogFragment.getArguments();
        if (bundle == null)
            bundle = new Bundle();
        mProgressDialogFragment.setCancelable(false);
        bundle.putString("P2PCloudDialogFragment.LOADING_INFO_TEXT"
                , getText(R.string.loading_dialog_copying_files_please_wait).toString());
        mProgressDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DEVICE_PROGRESSING);
        return super.onRequestCopyFile(FromPath, ToPath, fileInfoList);
    }

    @Override
    public boolean onRequestMoveFile(String FromPath, String ToPath, List<FileInfo> fileInfoList) {
        // show loading dialog here
        mProgressDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(mFocusedDeviceId, null);
        Bundle bundle = mProgressDialogFragment.getArguments();
        if (bundle == null)
            bundle = new Bundle();
        bundle.putString("P2PCloudDialogFragment.LOADING_INFO_TEXT"
                , getText(R.string.loading_dialog_moveing_files_please_wait).toString());
        mProgressDialogFragment.setCancelable(false);
        mProgressDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DEVICE_PROGRESSING);
        return super.onRequestMoveFile(FromPath, ToPath, fileInfoList);
    }

    @Override
    public boolean onRequestEditName(String Path, String oldFolderName, String newFolderName) {
        // show loading dialog here
        mProgressDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(mFocusedDeviceId, null);
        mProgressDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DEVICE_PROGRESSING);
        return super.onRequestEditName(Path, oldFolderName, newFolderName);
    }

    @Override
    public boolean onRequestDeleteFile(String Path, List<FileInfo> fileInfoList) {
        // show loading dialog here
        mProgressDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(mFocusedDeviceId, null);
        Bundle bundle = mProgressDialogFragment.getArguments();
        if (bundle == null)
            bundle = new Bundle();
        bundle.putString("P2PCloudDialogFragment.LOADING_INFO_TEXT"
                , getText(R.string.loading_dialog_deleteing_files_please_wait).toString());
        mProgressDialogFragment.setCancelable(false);
        mProgressDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DEVICE_PROGRESSING);
        return super.onRequestDeleteFile(Path, fileInfoList);
    }

    @Override
    public boolean onRequestListFile(String path) {
        // show loading dialog here
        //show only first time listfile, avoid double pop-up

        if (mProgressDialogFragment == null) {
            // The dialog is added with commitAllowingStateLoss, so a listing requested after the
            // state was saved does not throw; the wait flag is set on every call, even when the
            // dialog already exists.
            mProgressDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(mFocusedDeviceId, null, true);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(mProgressDialogFragment, FRAGMENT_TAG_DEVICE_PROGRESSING);
            ft.commitAllowingStateLoss();
        }
        mWaitListFileAck = true;
        return super.onRequestListFile(path);
    }


    @Override
    public boolean onRequestStorageChecked() {
        if (mProgressDialogFragment == null) {
            try {
                mProgressDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(mFocusedDeviceId, null);
                mProgressDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DEVICE_PROGRESSING);
            }
            catch (IllegalStateException e) {

            }
        }
        return super.onRequestStorageChecked();
    }

    @Override
    public void onLoadingFinish() {
        // close loading dialog
        Glog.D("P2PCloudActivity", "onLoadingFinish, mProgressDialogFragment=" + mProgressDialogFragment);
        if (mProgressDialogFragment != null)
            mProgressDialogFragment.dismissAllowingStateLoss();
        mProgressDialogFragment = null;
    }

    @Override
    public void showUpLoadUI(String path, List<FileInfo> RemoteFileList) {
        mRemoteFileList.clear();
        mRemoteFileList.addAll(RemoteFileList);
        P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.newSelectUploadItemDialog();
        Bundle bundle = mP2PCloudDialogFragment.getArguments();
        bundle.putParcelableArrayList("P2PCloudDialogFragment.REMOTE_FILELISE", (ArrayList<? extends Parcelable>) mRemoteFileList);
        bundle.putString("P2PCloudDialogFragment.PATH", path);
        mP2PCloudDialogFragment.setArguments(bundle);
        mP2PCloudDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_CREATE_DIALOG);
    }

    @Override
    public void onRequestUploadFromImage(String Path, List<FileInfo> mRemoteFileList) {
        mDeviceManagerService.SendCancelDowload(false);
        //show gallery UI here
        Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("CustomGalleryActivity.Remote_File_List"
                , (ArrayList<? extends Parcelable>) mRemoteFileList);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_UPDATA_PHOTO);
    }

    @Override
    public void onRequestUploadFromVideo(String Path) {
        mDeviceManagerService.SendCancelDowload(false);
        //show video UI here
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        Intent destIntent = Intent.createChooser(intent, getText(R.string.device_list_select_file));
        startActivityForResult(destIntent, REQUEST_UPDATA_VIDEO);
    }

    @Override
    public boolean onRequestCreateNewFolder(String path, String folderName) {
        if(mProgressDialogFragment == null) {
            mProgressDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(mFocusedDeviceId, null);
            mProgressDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DEVICE_PROGRESSING);
        }
        return super.onRequestCreateNewFolder(path, folderName);
    }

    @Override
    public void onRequestUploadFromLocalFile(String Path, List<FileInfo> mRemoteFileList) {
        mDeviceManagerService.SendCancelDowload(false);

        Intent intent = new Intent(this, LocalFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("LocalFileListActivity.Remote_File_List"
                , (ArrayList<? extends Parcelable>) mRemoteFileList);
        bundle.putString("LocalFileListActivity.PATH", Path);
        bundle.putString("LocalFileListActivity.Remote_Disk_Name", mRemoteDiskName);
        bundle.putBoolean("is_sdcard", false);
        bundle.putLong("LocalFileListActivity.DeviceID", mFocusedDeviceId);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_UPDATA_LOCAL_FILE);
    }

    @Override
    public void onRequestUploadFromSDCard(String Path, List<FileInfo> mRemoteFileList) {
        Intent intent = new Intent(this, LocalFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("LocalFileListActivity.Remote_File_List"
                , (ArrayList<? extends Parcelable>) mRemoteFileList);
        bundle.putString("LocalFileListActivity.PATH", Path);
        bundle.putString("LocalFileListActivity.Remote_Disk_Name", mRemoteDiskName);
        bundle.putBoolean("is_sdcard", true);
        bundle.putLong("LocalFileListActivity.DeviceID", mFocusedDeviceId);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_UPDATA_LOCAL_FILE);
    }

    @Override
    public void onRequestUploadFileExistReplace(int mType, String Path, List<FileInfo> fileInfoList) {
        switch(mType) {
            case REQUEST_UPDATA_PHOTO:
                try {
                    onUploadPhoto(fileInfoList);
                } catch (Exception e) {
                    e.printStackTrace();
                    String uploadText = getResources().getString(R.string.file_cannot_upload_notify);
                    Toast.makeText(this, uploadText, Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_UPDATA_VIDEO:
                onUpLoadMovie(fileInfoList.get(0).mFileURL);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onRequestDownloadFile(String path, FileInfo fileInfo, boolean showToast, int index) {
        boolean mDownloadOk = super.onRequestDownloadFile(path, fileInfo, showToast, index);
        if(mDownloadOk) {
            if(!showToast) {
                if(mProgressDialogFragment == null) {
                    mProgressDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(mFocusedDeviceId, null);
                    mProgressDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DEVICE_PROGRESSING);
                }
            }
        }
        return mDownloadOk;
    }

    public void showUploadFileExistUI(int mType, String title, List<FileInfo> fileInfoList) {
        // The dialog gets the request type, an empty path, the title and the clashing entries;
        // onRequestUploadFileExistReplace switches on the same REQUEST_UPDATA_* codes.
        P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.UploadFileExistDialog();
        Bundle bundle = mP2PCloudDialogFragment.getArguments();
        if (bundle == null)
            bundle = new Bundle();
        bundle.putInt("P2PCloudDialogFragment.UPLOAD_FILE_EXIST_TYPE", mType);
        bundle.putString("P2PCloudDialogFragment.PATH", "");
        bundle.putString("P2PCloudDialogFragment.UPLOAD_FILE_EXIST_TITLE", title);
        bundle.putParcelableArrayList("P2PCloudDialogFragment.FILELISE", (ArrayList<? extends Parcelable>) fileInfoList);
        mP2PCloudDialogFragment.setArguments(bundle);
        mP2PCloudDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_CREATE_DIALOG);
    }

    @Override
    public void showMoveFileExistDoalog(String title) {
        P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.MoveFileExistDialog();
        Bundle bundle = mP2PCloudDialogFragment.getArguments();
        if (bundle == null)
            bundle = new Bundle();
        bundle.putString("P2PCloudDialogFragment.MOVE_FILE_EXIST_TITLE", title);
        mP2PCloudDialogFragment.setArguments(bundle);
        mP2PCloudDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_CREATE_DIALOG);
    }

    @Override
    public void showCopyFileExistDoalog(String title) {
        P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.CopyFileExistDialog();
        Bundle bundle = mP2PCloudDialogFragment.getArguments();
        if (bundle == null)
            bundle = new Bundle();
        bundle.putString("P2PCloudDialogFragment.COPY_FILE_EXIST_TITLE", title);
        mP2PCloudDialogFragment.setArguments(bundle);
        mP2PCloudDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_CREATE_DIALOG);
    }

    @Override
    public void showOutOfMemorySpaceDoalog(String title) {
        P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.OutOfMemorySpaceDialog();
        Bundle bundle = mP2PCloudDialogFragment.getArguments();
        if (bundle == null)
            bundle = new Bundle();
        bundle.putString("P2PCloudDialogFragment.OUT_OF_MEMORY_SPACE_TITLE", title);
        mP2PCloudDialogFragment.setArguments(bundle);
        mP2PCloudDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_CREATE_DIALOG);

    }

    @Override
    public void onRequestRepeatedCopyFile() {
        try {
            FileMoveFragment fileMoveFragment = (FileMoveFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_MOVE_LIST);
            if( fileMoveFragment != null && fileMoveFragment.isVisible()) {
                fileMoveFragment.onReplaseCopyORMove();
            }
            else {
                throw new Exception();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestRepeatedMoveFile() {
        try {
            FileMoveFragment fileMoveFragment = (FileMoveFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_MOVE_LIST);
            if( fileMoveFragment != null && fileMoveFragment.isVisible()) {
                fileMoveFragment.onReplaseCopyORMove();
            }
            else {
                throw new Exception();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStorageSeted(CloudDeviceRequestResult result) {
    }

    @Override
    public String getCurrentRemoteDiskName() {
        return mRemoteDiskName;
    }

    @Override
    public boolean onRequestFinishMove() {
        return false;
    }
    @Override
    public void onSetDeviceInfo(List<DiskInfo> diskList) {
        mDiskList = diskList;
    }


    @Override
    public void onSetDeviceOnline(boolean isOnline) {
        mFocusedDeviceOnline = isOnline;
    }

    @Override
    public void onRequestDialogBackKey() {
        FileListFragment fileListFragment = (FileListFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_FILE_LIST);
        if( fileListFragment != null && fileListFragment.isVisible()) {
            fileListFragment.onCheckFinishFragment();
        }
    }

    @Override
    public void onVersionGetted(CloudDeviceRequestResult result, String Version) {
    }

    @Override
    public void onPowerGetted(CloudDeviceRequestResult result, String Level) {
    }

    @Override
    public void onPPPOEStatusGetted(CloudDeviceRequestResult result, String connection) {
    }

    @Override
    public void onWebServerOTAGetted(CloudDeviceRequestResult result, String path) {
    }

    @Override
    public void onPCXFirmwareUpdate(CloudDeviceRequestResult result) {
    }

    @Override
    public void onCancelMoveOrCopyFile() {
        FileListFragment fileListFragment = (FileListFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_FILE_LIST);
        if (fileListFragment == null || !fileListFragment.isVisible()) {
            try {
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fileListFragment != null) {
            fileListFragment.onCancelMoveOrCopy();
        }
    }

    @Override
    public void showFwUpdateSuccess(String title) {
        P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.OTAFWStatusDialog();
        Bundle bundle = mP2PCloudDialogFragment.getArguments();
        if (bundle == null)
            bundle = new Bundle();
        bundle.putString("P2PCloudDialogFragment.BUNDLE_KEY_GET_FW_UPLOAD_TITLE", title);
        mP2PCloudDialogFragment.setArguments(bundle);
        mP2PCloudDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_CREATE_DIALOG);

    }

    @Override
    public void showFwUpdateFail(String title) {
        P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.OTAFWStatusDialog();
        Bundle bundle = mP2PCloudDialogFragment.getArguments();
        if (bundle == null)
            bundle = new Bundle();
        bundle.putString("P2PCloudDialogFragment.BUNDLE_KEY_GET_FW_UPLOAD_TITLE", title);
        mP2PCloudDialogFragment.setArguments(bundle);
        mP2PCloudDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_CREATE_DIALOG);

    }

    @Override
    public void onFileCheckCopied(CloudDeviceRequestResult result, FileOperations fops, int progress) {
    }

    @Override
    public void onFileCheckMoved(CloudDeviceRequestResult result, FileOperations fops, int progress) {
    }

    @Override
    public void onFileCheckCopiedSuccess(CloudDeviceRequestResult result) {
    }

    @Override
    public void onFileCheckMovedSuccess(CloudDeviceRequestResult result) {
    }
    @Override
    public void onDialogDismiss() {
        Glog.D("P2PCloudActivity", "onDialogDismiss");
        if(mProgressDialogFragment != null) {
            // the loading dialog was dismissed, drop the reference
            mProgressDialogFragment = null;

            FileListFragment fileListFragment = (FileListFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_FILE_LIST);
            if( fileListFragment != null && fileListFragment.isVisible()) {
                // show cancel dialog here
                P2PCloudDialogFragment mP2PCloudDialogFragment = P2PCloudDialogFragment.CancelLoadingDialog();
                mP2PCloudDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_CREATE_DIALOG);
            }

        }
    }

    @Override
    public void onCancelDialogWait() {
        //show loading dialog here
        if (mWaitListFileAck) {
            //need show loading on listfile
            if(mProgressDialogFragment == null) {
                mProgressDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(mFocusedDeviceId, null);
                mProgressDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DEVICE_PROGRESSING);
            }
        }
    }
    @Override
    public void onCancelDialogBack() {
        onBackPressed();
    }

    @Override
    public void onFileCheckCopiedTimeout(CloudDeviceRequestResult result) {
    }

    @Override
    public void onFileCheckMovedTimeout(CloudDeviceRequestResult result) {
    }

    @Override
    public void onRequestCheckTimeout() {
        Toast.makeText(this, getText(R.string.result_error_code_System_is_busy), Toast.LENGTH_SHORT).show();

        clearFragmentBackStack();
    }

    @Override
    public boolean onRequestCopyFile(String FromPath, String ToPath, FileInfo fileInfo) {
        // show loading dialog here
        if(mProgressDialogFragment == null) {
            mProgressDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(mFocusedDeviceId, null);
            Bundle bundle = mProgressDialogFragment.getArguments();
            if (bundle == null)
                bundle = new Bundle();
            mProgressDialogFragment.setCancelable(false);
            bundle.putString("P2PCloudDialogFragment.LOADING_INFO_TEXT"
                    , getText(R.string.loading_dialog_copying_files_please_wait).toString());
            mProgressDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DEVICE_PROGRESSING);
        }
        return super.onRequestCopyFile(FromPath, ToPath, fileInfo);
    }

    @Override
    public boolean onRequestMoveFile(String FromPath, String ToPath, FileInfo fileInfo) {
        // show loading dialog here
        if(mProgressDialogFragment == null) {
            mProgressDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(mFocusedDeviceId, null);
            Bundle bundle = mProgressDialogFragment.getArguments();
            if (bundle == null)
                bundle = new Bundle();
            bundle.putString("P2PCloudDialogFragment.LOADING_INFO_TEXT"
                    , getText(R.string.loading_dialog_moveing_files_please_wait).toString());
            mProgressDialogFragment.setCancelable(false);
            mProgressDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DEVICE_PROGRESSING);
        }
        return super.onRequestMoveFile(FromPath, ToPath, fileInfo);
    }

    private void updateBottomBar(String fragmentTag) {
        // Device list: bar shown with only Add; device info: bar shown with only Settings; any
        // other tag, such as file list or move picker, hides the whole bar. The listener is set
        // again on each call.
        if (fragmentTag.equals(FRAGMENT_TAG_DEVICE_LIST)) {
            mBottomBar.setVisibility(View.VISIBLE);
            mBtnSettings.setVisibility(View.INVISIBLE);
            mBtnAddDev.setVisibility(View.VISIBLE);
            mBtnAddDev.setOnClickListener(mAddBtnListener);
        } else if (fragmentTag.equals(FRAGMENT_TAG_DEVICE_INFO)) {
            mBottomBar.setVisibility(View.VISIBLE);
            mBtnSettings.setVisibility(View.VISIBLE);
            mBtnSettings.setOnClickListener(mSettingsBtnListener);
            mBtnAddDev.setVisibility(View.INVISIBLE);
        } else {
            mBottomBar.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener mAddBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showAddDevicePage();
        }
    };

    private View.OnClickListener mSettingsBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Settings act on the device of the visible info page; nothing happens if the page is
            // hidden or reports -1 as its device id.
            DeviceInfoFragment mDeviceInfoFragment = (DeviceInfoFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_DEVICE_INFO);
            if (mDeviceInfoFragment != null && mDeviceInfoFragment.isVisible()) {
                long deviceId = mDeviceInfoFragment.getDeviceId();
                if (deviceId != -1) {
                    showDeviceSetting(deviceId);
                }
            }
        }
    };

    class UIHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DEVICE_CONNECTED:
                    CloudDeviceRequestResult result = (CloudDeviceRequestResult) msg.getData()
                            .getParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT);
                    if (mConnectDeviceDialogFragment != null && mFocusedDeviceId == result.mDeviceId) {
                        mConnectDeviceDialogFragment.dismiss();
                        mConnectDeviceDialogFragment = null;
                    }
                    if (mFocusedDeviceId == result.mDeviceId) {
                        if (result.mResultCode == 1) {
                            mSetupNewDeviceId = 0;
                        } else {
                            P2PCloudContent.Device device = P2PCloudContent.Device.restoreDeviceWithId(P2PCloudMainActivity.this, mFocusedDeviceId);
                            try {
                                if (device.mDeviceName != null) {
                                    TunnelManager.getInstance(P2PCloudMainActivity.this).clearDeviceTunnelInfo(device.mId);
                                    if (mSetupNewDeviceId != 0) {
                                        showDeviceInfo(mSetupNewDeviceId);
                                        mSetupNewDeviceId = 0;
                                    }
                                    else {
                                        Toast.makeText(P2PCloudMainActivity.this, getString(R.string.device_is_not_connected) + " (" + device.mDeviceName + ")", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;

                case MSG_DEVICE_DISCONNECTED:
                    // Disconnected: the toast names the focused device, or uses an empty name if
                    // its record is gone, and the UI returns to the device list.
                    P2PCloudContent.Device device = P2PCloudContent.Device.restoreDeviceWithId(P2PCloudMainActivity.this, mFocusedDeviceId);
                    String disconnectMsg = getResources().getString(R.string.device_disconnected_notify, device != null ? device.mDeviceName : "");
                    Toast.makeText(P2PCloudMainActivity.this, disconnectMsg, Toast.LENGTH_LONG).show();

                    switchToHomeUI();
                    break;

                default:
                    break;
            }
        }

    }

}
