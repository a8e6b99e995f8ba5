/*
 * Runs the home screen: it loads stored devices from the SmartDevBase table into shared static
 * lists, shows a count per category, and routes taps and activity results to the list, add, group
 * and upgrade screens. Gateways go through a chain of callbacks. initDeviceList sends a version
 * query, receive_29_DevVer picks the accessory query, and receiveSensorAllType raises cmdCountTag.
 * receiveAccessoryAll then gathers parts in tempAcc, merges them into AllDeviceList and lowers the
 * count; once it reaches 0, a jump left pending by the add flow runs goToNext. Cameras report
 * firmware info and events through the AV callbacks, which drive upgrade prompts and
 * notifications.
 */
package com.tutk.kalaySmartHome;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import appteam.Utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.device.apis.TunnelManager;
import com.tutk.kalaySmartHome.DeviceOnCloud.AccountInfoSettingActivity;
import com.tutk.kalaySmartHome.DeviceOnCloud.LoginPageActivity;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_List;
import com.tutk.kalaySmartHome.KalayBox.P2PCloudMainActivity;
import com.tutk.kalaySmartHome.KalayCamera.DeviceInfo;
import com.tutk.kalaySmartHome.KalayCamera.MultiViewActivity;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.kalaySmartHome.OTA.OTAVersionResp;
import com.tutk.kalaySmartHome.OTA.OTA_CheckVersion;
import com.tutk.kalaySmartHome.OTA.OTA_HttpListener;
import com.tutk.kalaySmartHome.OTA.UpgradeFWListActivity;
import com.tutk.kalaySmartHome.PIR.Activity_Pir_List;
import com.tutk.kalaySmartHome.SmartPlug.Activity_SmartPlug_List;
import com.tutk.kalaySmartHome.group.Activity_GroupList;
import com.tutk.kalaySmartHome.lighting.Activity_Lighting_List;
import com.tutk.smarthome.CustomCommand;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.IOTC_GCM_IntentService;
import com.tutk.smarthome.MioCommandDefine;
import com.tutk.smarthome.R;
import com.tutk.smarthome.cmdtype.CommandSettings;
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
import com.tutk.smarthome.device.HomeAutomationBox;
import com.tutk.smarthome.device.HomeAutomationCamera;
import com.tutk.smarthome.device.SmartDevFactory;
import com.tutk.smarthome.qr_codeActivity;

import general.ThreadTPNS;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Registers itself with each device it builds. It is passed to SmartDevFactory, set as each
 * gateway's delegate_Gateway_Sensor and registered as each camera's AV observer. Gateway,
 * accessory and camera replies therefore all land in this class's callback methods, several of
 * them on worker threads.
 */
public class ActivityDevicesMain_Gi extends Activity implements
        View.OnClickListener, IRegisterSmartDevListener,
        IRegisterGatewaySensorListener, IRegisterIOTCListener {
    /**
     * Extras key for the UID of the device whose push event opened this screen. showNotification
     * puts it on its tap intent. initDeviceList forwards it to the camera view or uses it to open
     * the gateway list.
     */
    public static final String PUSH_EVENT_UID = "push_event_uid";
    /**
     * Marks that no result has been recorded yet. mResultCode and mRequestCode start with it, and
     * a push-opened gateway list receives it as dev_classCode when no add flow ran before.
     */
    public static final int REQUEST_CODE_NO = -1;
    public static final int REQUEST_CODE_SMARTHOME_DEVICES_VIEW = 1;
    private static final String TAG = "ActivityDevicesMain";
    /**
     * Request code of the add-device flow. onActivityResult stores it in mRequestCode; together
     * with jumpToList it lets initDeviceList or receiveAccessoryAll open the list for the newly
     * added device.
     */
    public static final int REQUEST_CODE_SMARTHOMEDEVICE_ADD = 0;
    public static final int REQUEST_CODE_SMARTHOMEDEVICE_EDIT = 2;
    public static final int REQUEST_CODE_SMARTHOMEDEVICE_HISTORY = 3;
    public static final int REQUEST_CODE_KALAYCAM_VIEW = 4;
    public static final int REQUEST_CODE_GET_WIFI_LIST = 5;
    public static final int REQUEST_CODE_SMARTHOE_GATEWAY_VIEW = 6;
    public static final int REQUEST_CODE_SMARTHOE_LIGHTING_VIEW = 7;
    public static final int REQUEST_CODE_GROUPLIST = 8;
    public static final int REQUEST_CODE_SMARTHOMEDEVICE_CHANGEPASSWORD = 9;
    public static final int REQUEST_CODE_GATEWAY_PAIRING = 10;
    public static final int REQUEST_CODE_KALAYBOX_VIEW = 11;
    public static final int REQUEST_CODE_FW_UPGRADE = 12;
    /**
     * Appended to the ordering clause of the device query, so rows come back sorted by _id and at
     * most this many are read.
     */
    public static final int DEVICE_MAX_LIMITS = 1000;
    public static final int CAMERA_MAX_LIMITS = 6;
    public static final int GATEWAY_MAX_LIMITS = 6;
    public static final int BOX_MAX_LIMITS = 10;
    public static final int CLASS_CODE_IPCAM = 1023;

    /**
     * Static and shared with other screens. initDeviceList fills it from the database, skipping
     * repeated UIDs, and keeps MultiViewActivity.DeviceList in the same order; on a reload both
     * are cleared after the cameras are disconnected.
     */
    public static List<HomeAutomationCamera> mCameraList = new ArrayList<HomeAutomationCamera>();
    /**
     * Static list of box devices, filled and cleared together with mCameraList; its size is the
     * box count shown on screen.
     */
    public static List<HomeAutomationBox> mBoxList = new ArrayList<HomeAutomationBox>();
    private KalayHomeApplication mApp = null;

    /**
     * One dialog shared by every show call. It is null when closed or cancelled, which lets
     * setProgressDialogShow build a new one.
     */
    private IOTCProgressDialog ProgressDialog = null;
    private int mProgressDialogCnt = 0;

    /**
     * Guards changes to cmdCountTag, the tempAcc map, and the merges into
     * AllDeviceList.mAccessoryList made by worker threads and gateway callbacks.
     */
    private Object lock = new Object();
    /**
     * Number of accessory queries still awaited. receiveSensorAllType adds whatever get17CMDInfo
     * returns, and each last part in receiveAccessoryAll takes one away without going below 0. At
     * 0 the gathered parts are dropped and a pending jump runs.
     */
    public int cmdCountTag = 0;

    private ImageButton bar_left_btn;
    private ImageButton bar_right_btn;

    private ImageView button_gateway;
    private ImageView button_ipcam;
    private ImageView button_box;

    private SlidingMenu slidingMenu;

    private Button button_plus;

    private TextView textView_ipcam_count = null;
    private TextView textView_gateway_count = null;
    private TextView textView_box_count = null;
    private ImageView img_gateway_event= null;

    private static boolean testUID = true;

    /**
     * Class code of the device the add flow reported; goToNext maps it to a ClassCode to choose
     * the list screen. Example: a camera added from the camera view sets it to
     * ClassCode.IP_Camera's value.
     */
    private int mResultCode = REQUEST_CODE_NO;
    private int mRequestCode = REQUEST_CODE_NO;
    /**
     * True when the gateway list opened the add flow for a manual add. If that flow then returns a
     * negative result, the gateway list is reopened instead of reloading.
     */
    private boolean mBackGatewayList = false;
    /**
     * UID returned by the add flow; goToNext passes it to the gateway list as dev_uid.
     */
    private String mNewDeviceUID = "";
    public static final String ENTER_GATEWAY_SENSOR_PAGE = "enterGatewaySensorListPage";
    /**
     * Copied from the add flow's result and passed on to the gateway list as the sensor-page flag.
     */
    private boolean mEnterGatewaySensorListPage = false;
    /**
     * Set when a return from the add flow should open the list for the new device. goToNext, a
     * cancelled progress dialog and every navigation tap clear it. While it is set,
     * onActivityResult skips its final refresh.
     */
    private boolean jumpToList = false;
    /**
     * Static class code set by other screens during an add. It is used when the add flow returns
     * RESULT_CANCELED, or when the camera view returns with a camera added, and is reset to 0
     * after use.
     */
    public static int addDevClassCode = 0;
    /**
     * UID from the launching push event, or empty when there is none. initDeviceList matches it
     * against stored rows and clears it after opening that device's screen.
     */
    private String mPushEventUID = "";
    /**
     * Accessories gathered per gateway UID from a multi-part reply. The map is created on first
     * use and cleared only once cmdCountTag reaches 0, so later parts for the same gateway before
     * then are added to the same list.
     */
    private HashMap<String, ArrayList<Accessory>> tempAcc = null;

    /**
     * Shrinks the box label to 14 dip only when the device language is French, Slovenian or
     * Slovak; other languages keep the layout's size.
     */
    private void regulateText() {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("fr") || language.equals("sl")
                || language.equals("sk")) {
            TextView tv1 = (TextView) findViewById(R.id.textView_box_name);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    }

    /**
     * Reads the push UID first, then clears the shared device lists so initDeviceList reloads
     * accessories from the database. The network libraries are set up before any device object is
     * built. findView must run before initDeviceList, because the refresh that initDeviceList
     * triggers writes to the count views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		/* check if this activity is called by external receiver */
        Bundle dataBundle = getIntent().getExtras();
        // An intent without extras leaves mPushEventUID empty, so no device screen is opened
        // automatically.
        if (dataBundle != null) {
            if (dataBundle.containsKey(PUSH_EVENT_UID)) {
                mPushEventUID = dataBundle.getString(PUSH_EVENT_UID);
            }
        }
        mApp = (KalayHomeApplication) getApplication();
        AllDeviceList.mAccessoryList.clear();
        AllDeviceList.mDeviceList.clear();

        // A window feature can only be requested before setContentView. The system action bar is
        // then hidden, so the layout's own title bar is the only one shown.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        setContentView(R.layout.activity_devices_main);
        setupActionBar();

        regulateText();

        CommandSettings.setCustomCommand(new MioCommandDefine());

        // Tunnel and AV setup run here, before initDeviceList creates the device objects that
        // connect through them.
        TunnelManager.setMaxDeviceLimit(22);

        TunnelManager.getInstance(this);
        AVAPIs.avInitialize(96);
        Glog.W(TAG,
                "IOTCAPIsVersion:" + IOTCHomeAutomationCtrl.getIOTCAPIsVersion());
        Glog.W(TAG, "AVAPIsVerion:" + IOTCHomeAutomationCtrl.getAVAPIsVerion());
        Glog.W(TAG, "RDTAPIsVerion:" + IOTCHomeAutomationCtrl.getRDTAPIsVerion());

        Utils.verifyStoragePermissions(this);

        setupSlideMenu();
        findView();

        /* Check GCM */
        if(checkPlayServices()){
            IOTC_GCM_IntentService.runIntentInService(this,
                    new Intent("com.tutk.iotc.gcm.REGISTRATION"));
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ActivityDevicesMain_Gi.class.getName());
        IOTC_GCM_IntentService.mSupportBaidu = false;
        ThreadTPNS.mSupportBaidu = false;

        // First load: both flags are true, so devices are read from the database without first
        // disconnecting or clearing anything.
        initDeviceList(true, true);

        button_plus.setOnClickListener(this);

    }

    /**
     * Pairs a show with a refresh whose last step dismisses, so the progress count returns to
     * where it was. Dropping mUpgradeDialog lets requestLatestFWVersion and showUpgradeFWDialog
     * prompt again, since both do nothing while it is non-null.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        setProgressDialogShow();
        runOnUiThread(rUIAdapter);

        if (null != mUpgradeDialog && mUpgradeDialog.isShowing()) {
            mUpgradeDialog.dismiss();
            mUpgradeDialog = null;
        }
    }

    /**
     * Uses the layout's own title bar. The left button toggles the sliding menu through onClick.
     * The right button is hidden but keeps its space, because INVISIBLE, unlike GONE, still takes
     * part in layout.
     */
    private void setupActionBar() {
        RelativeLayout titleBar_relativeLayout = ((RelativeLayout) findViewById(R.id.title_bar_layout));
        TextView titleBar_textView = (TextView) titleBar_relativeLayout
                .findViewById(R.id.bar_text);
        titleBar_textView.setText(getText(R.string.title_activity_devices));

        bar_left_btn = (ImageButton) titleBar_relativeLayout
                .findViewById(R.id.bar_left_btn);
        bar_left_btn.setVisibility(View.VISIBLE);
        bar_left_btn.setBackgroundResource(R.drawable.btn_action_title_menu_switch);
        bar_left_btn.setOnClickListener(this);

        // hide the right button
        bar_right_btn = (ImageButton) titleBar_relativeLayout
                .findViewById(R.id.bar_right_btn);
        bar_right_btn.setVisibility(View.INVISIBLE);
    }

    private void setupSlideMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_left);
        slidingMenu.setMode(SlidingMenu.LEFT);
        // With TOUCHMODE_NONE a swipe over the content does not open the menu, so the title bar's
        // left button is what opens it.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setMenu(R.layout.slide_menu);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        // The menu's buttons are looked up after attachToActivity, once the menu layout is part of
        // the activity's view tree.
        Button btnAllDevices = (Button) findViewById(R.id.btnAllDevices);
        Button btnGroups = (Button) findViewById(R.id.btnGroups);
        Button btnAccount = (Button) findViewById(R.id.btnAccount);
        Button btnInfo = (Button) findViewById(R.id.btnInfo);
        Button btnExit = (Button) findViewById(R.id.btnExit);

        btnAllDevices.setOnClickListener(this);
        btnGroups.setOnClickListener(this);
        btnAccount.setOnClickListener(this);
        btnInfo.setOnClickListener(this);
        btnExit.setOnClickListener(this);

    }

    /**
     * The counts and the gateway event badge start hidden; refreshUI and checkTriggeredStatus show
     * them once devices are loaded.
     */
    private void findView() {
        button_gateway = ((ImageView) this.findViewById(R.id.button_gateway));
        button_gateway.setOnClickListener(this);
        button_ipcam = ((ImageView) this.findViewById(R.id.button_ipcam));
        button_ipcam.setOnClickListener(this);
        button_box = ((ImageView) this.findViewById(R.id.button_box));
        button_box.setOnClickListener(this);

        button_plus = (Button) this.findViewById(R.id.button_plus);

        textView_ipcam_count = (TextView) this
                .findViewById(R.id.textView_ipcam_count);
        textView_gateway_count = (TextView) this
                .findViewById(R.id.textView_gateway_count);
        textView_box_count = (TextView) this
                .findViewById(R.id.textView_box_count);
        textView_ipcam_count.setVisibility(View.INVISIBLE);
        textView_gateway_count.setVisibility(View.INVISIBLE);
        textView_box_count.setVisibility(View.INVISIBLE);

        img_gateway_event = (ImageView) this.findViewById(R.id.img_gateway_event);
        img_gateway_event.setVisibility(View.INVISIBLE);
    }

    /**
     * bFirstTime decides whether devices are read from the database. cFirstTime false marks a
     * reload, which first disconnects and clears the current gateways, cameras and boxes.
     * Accessories come from the database only when the shared accessory list is empty. After
     * reading, the method refreshes the counts, opens the screen of a device named by a push
     * event, and may jump to the new device's list.
     */
    @SuppressWarnings("unused")
    private void initDeviceList(boolean bFirstTime, boolean cFirstTime) {
        DatabaseManager mDatabaseManager = new DatabaseManager(this);
        if (AllDeviceList.mAccessoryList.size() == 0)
            AllDeviceList.mAccessoryList = mDatabaseManager.getAccessories();

        // On a reload, gateway and camera objects are disconnected before the lists are cleared.
        // The dropped objects are thus not left connected while new ones are built from the same
        // rows.
        if (cFirstTime == false) {
            for (int i = 0; i < AllDeviceList.mDeviceList.size(); i++) {
                AllDeviceList.mDeviceList.get(i).disconnect();
            }
            AllDeviceList.mDeviceList.clear();
            for (int i = 0; i < mCameraList.size(); i++) {
                mCameraList.get(i).getCamera().disconnect();
            }
            mCameraList.clear();
            MultiViewActivity.DeviceList.clear();
            mBoxList.clear();
        }
        if (bFirstTime) {
            //
            // show db devices
            //
            SQLiteDatabase db = mDatabaseManager.getReadableDatabase();
            // The getters below read columns by their position in this array, from 0 for _id to 10
            // for ask_format_sdcard. The array order and those indexes must change together.
            Cursor fields = db.query("SmartDevBase", new String[] { "_id",
                    "mstrUid", "musClassCode", "mstrProdName", "mstrName",
                    "mstrPwd", "mnSmartLoc", "event_notification",
                    "camera_channel", "snapshot", "ask_format_sdcard" }, null,
                    null, null, null, "_id LIMIT " + DEVICE_MAX_LIMITS);

            // A jump is only planned on a reload that follows the add flow. Any gateway row
            // cancels the immediate jump and leaves it to receiveAccessoryAll, once the gateways'
            // accessory queries finish. Example: adding a camera with no stored gateway opens the
            // camera view at the end of this method; with one stored gateway, the jump waits.
            boolean needJumpToNext = false;
            ClassCode recvPushEvent = ClassCode.UNKNOWN;
            if (cFirstTime == false && mRequestCode == REQUEST_CODE_SMARTHOMEDEVICE_ADD
                    && jumpToList) {
                needJumpToNext = true;
            }
            while (fields.moveToNext()) {
                long db_id = fields.getLong(0);

                String dev_uid = fields.getString(1);
                ClassCode usClassCode = ClassCode.map((short) fields.getInt(2));

                String strProdName = fields.getString(3);
                String strName = fields.getString(4);
                String strPwd = fields.getString(5);
                int nSmartLoc = fields.getInt(6);

                int event_notification = fields.getInt(7);
                int channel = fields.getInt(8);
                byte[] bytsSnapshot = fields.getBlob(9);
                Bitmap snapshot = null;

                // A null or empty blob leaves snapshot null instead of being decoded.
                if (bytsSnapshot != null && bytsSnapshot.length > 0)
                    snapshot = DatabaseManager
                            .getBitmapFromByteArray(bytsSnapshot);
                int ask_format_sdcard = fields.getInt(10);

                // The factory builds the object that matches the row's class code; each branch
                // below skips a null result.
                SmartDevBase new_smart_dev = SmartDevFactory.onStart_NewSmartDev(
                        this, dev_uid, usClassCode, strPwd, strProdName,
                        strName, nSmartLoc, this);
                switch (usClassCode) {
                    case IP_Camera:
                        if (new_smart_dev != null) {

                            // A UID already in mCameraList is skipped, so a repeated row registers
                            // no second observer and adds no second DeviceInfo.
                            boolean hasUID = false;
                            for (HomeAutomationCamera cam : mCameraList) {
                                if (dev_uid.equals(cam.smartHomeCamera.getUID())) {
                                    hasUID = true;
                                }
                            }
                            if (!hasUID) {
                                HomeAutomationCamera smartCam = (HomeAutomationCamera) new_smart_dev;
                                smartCam.registerAVobserver(this);
                                mCameraList.add(smartCam);
                                // The DeviceInfo uses the fixed account name admin with the stored
                                // password. It is added in the same order as the camera, which
                                // keeps the two lists aligned.
                                DeviceInfo dev = new DeviceInfo(db_id, ((HomeAutomationCamera) new_smart_dev)
                                        .getCamera().getUUID(), strName,
                                        dev_uid, "admin", strPwd, "",
                                        event_notification, channel, snapshot);
                                // Only a stored value of 1 turns the format tip on; any other
                                // value turns it off.
                                dev.ShowTipsForFormatSDCard = ask_format_sdcard == 1;
                                MultiViewActivity.DeviceList.add(dev);
                            }
                            // The push match is recorded even when the camera was skipped as a
                            // repeat, because this check sits outside the UID test.
                            if (mPushEventUID.equals(dev_uid))
                                recvPushEvent = ClassCode.IP_Camera;

                        }
                        break;
                    case BOX:
                        if (new_smart_dev != null) {
                            boolean hasUID = false;
                            for (HomeAutomationBox box : mBoxList) {
                                if (dev_uid.equals(box.getBoxDevice().mUid)) {
                                    hasUID = true;
                                }
                            }
                            // Boxes are matched on getBoxDevice().mUid, so a repeated box UID
                            // keeps the first object.
                            if (!hasUID)
                                mBoxList.add((HomeAutomationBox) new_smart_dev);
                        }
                        break;
                    // Every other class code is treated as a gateway. Each one gets this activity
                    // as its sensor delegate, a version query whose reply reaches
                    // receive_29_DevVer, and a latest-firmware lookup under model G10. It then
                    // joins AllDeviceList.mDeviceList.
                    default:
                        if (new_smart_dev != null) {
                            needJumpToNext = false;
                            TUTK_Gateway gateway = (TUTK_Gateway) new_smart_dev;
                            gateway.delegate_Gateway_Sensor = this;
                            gateway.cmd29QueryDeviceVersionFunction();
                            Glog.D("ActivityDevicesMain",
                                    String.format(
                                            "gateway[%s], Device Version: %s",
                                            gateway.mstrUid,
                                            gateway.getFWVersion()));
                            requestLatestFWVersion(gateway, "G10");
                            AllDeviceList.mDeviceList.add(gateway);
                            // A TUTKGateway also needs an AID 0 GATEWAY accessory that shares its
                            // control object. An existing one loaded from the database is reused;
                            // otherwise one is created.
                            if (gateway.musClassCode == ClassCode.TUTKGateway) {
                                Accessory acc = AllDeviceList.getAccByUIDAID(
                                        gateway.mstrUid, 0);
                                if (acc == null) {
                                    acc = AccessoryFactory.newAccessory(
                                            gateway.mstrUid, 0,
                                            AccessoryType.GATEWAY, 0);
                                    AllDeviceList.mAccessoryList.add(acc);
                                }
                                acc.setIotcHACtrl(gateway.mIotcHACtrl);
                                if (mPushEventUID.equals(dev_uid))
                                    recvPushEvent = ClassCode.TUTKGateway;
                            }
                        }
                        break;
                }
            }
            // The cursor and database are closed before the UI work and any screen change below.
            fields.close();
            db.close();

            // 先更新畫面，並再決定是否需要進行其他動作
            setProgressDialogShow();
            runOnUiThread(rUIAdapter);

            // Only a push UID that matched a camera or TUTKGateway row opens a screen. The camera
            // view receives the UID itself. The gateway list receives event true and mResultCode
            // as dev_classCode, which on first launch is still REQUEST_CODE_NO. The UID is then
            // cleared, so a later reload does not open it again.
            if (!mPushEventUID.isEmpty()
                    && recvPushEvent != ClassCode.UNKNOWN) {
                switch (recvPushEvent) {
                    case IP_Camera:
                        Intent intent = new Intent(this, MultiViewActivity.class);
                        Bundle bundle_send;
                        bundle_send = new Bundle();
                        bundle_send.putString(PUSH_EVENT_UID, mPushEventUID);
                        /* 自動執行開始訪問IPCAM */
                        intent.putExtras(bundle_send);
                        startActivityForResult(intent, REQUEST_CODE_KALAYCAM_VIEW);
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                        break;
                    case TUTKGateway:
                        intent = new Intent(this, Activity_Gateway_List.class);
                        bundle_send = new Bundle();
                        bundle_send.putBoolean(
                                ENTER_GATEWAY_SENSOR_PAGE,
                                false);
                        bundle_send.putBoolean(
                                "event",
                                true);
                        bundle_send.putString("dev_uid",
                                mPushEventUID);
                        bundle_send.putShort(
                                "dev_classCode",
                                (short) mResultCode);
                        intent.putExtras(bundle_send);
                        startActivityForResult(intent,
                                REQUEST_CODE_SMARTHOE_GATEWAY_VIEW);
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                        break;
                    default:
                        break;
                }
                mPushEventUID = "";
            }
            if (needJumpToNext)
                goToNext();
        }
    }

    /**
     * Each branch updates state for the screen that returned. Branches that reload set jumpToList
     * first, so initDeviceList can plan the jump to the new device's list. The refresh at the end
     * runs only when no such jump is pending.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Intent mainintent = new Intent();
        switch (requestCode) {
            case REQUEST_CODE_SMARTHOMEDEVICE_HISTORY:
                break;

            case REQUEST_CODE_SMARTHOMEDEVICE_EDIT:
                break;

            case REQUEST_CODE_SMARTHOMEDEVICE_ADD:
                // A negative result while mBackGatewayList is set reopens the gateway list by
                // simulating a tap. It returns before the final refresh.
                if (resultCode < 0 && mBackGatewayList) {
                    mBackGatewayList = false;
                    button_gateway.performClick();
                    return;
                } else {
                    setProgressDialogShow();
                    try {
                        // Sleeps 200 ms on the UI thread before the reload below.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mRequestCode = REQUEST_CODE_SMARTHOMEDEVICE_ADD;
                    // RESULT_CANCELED carries no class code, so the code that the add screens
                    // stored in addDevClassCode is used; any other result is itself the class
                    // code. Example: a result equal to ClassCode.TUTKGateway's value makes
                    // goToNext open the gateway list.
                    if (resultCode == RESULT_CANCELED)
                        mResultCode = addDevClassCode;
                    else
                        mResultCode = resultCode;
                    addDevClassCode = 0;
                    // Without these extras, the previous sensor-page flag and UID stay in place.
                    if (intent != null && intent.hasExtra(ENTER_GATEWAY_SENSOR_PAGE)) {
                        mEnterGatewaySensorListPage = intent
                                .getBooleanExtra(ENTER_GATEWAY_SENSOR_PAGE,
                                        false);
                        mNewDeviceUID = intent.getStringExtra("dev_uid");
                    }
                    jumpToList = true;
                    initDeviceList(true, false);
                }
                break;

            case REQUEST_CODE_SMARTHOME_DEVICES_VIEW:
                // After a delete, an empty device list or accessory list hides every count at
                // once. The final refresh still runs when no jump is pending.
                if (intent != null && intent.getExtras() != null
                        && intent.getExtras().containsKey("delete")) {
                    if (AllDeviceList.mDeviceList.size() == 0
                            || AllDeviceList.mAccessoryList.size() == 0) {
                        setProgressDialogDismiss();
                        initViewNum();
                    }
                }
                break;

            case REQUEST_CODE_KALAYCAM_VIEW:
                // A camera added from within the camera view is handled as an add: the lists are
                // reloaded and the camera view is opened again through goToNext.
                if (addDevClassCode == ClassCode.IP_Camera.getValue()) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mRequestCode = REQUEST_CODE_SMARTHOMEDEVICE_ADD;
                    mResultCode = ClassCode.IP_Camera.getValue();
                    addDevClassCode = 0;
                    jumpToList = true;
                    initDeviceList(true, false);
                }
                break;

            case REQUEST_CODE_SMARTHOE_GATEWAY_VIEW:
                switch (resultCode) {
                    // Result 1001 from the gateway list opens the add flow through the plus
                    // button. A manual add, meaning isAutoAdd is false, sets mBackGatewayList, so
                    // a negative add result returns to the gateway list.
                    case 1001: {
                        boolean isAutoAdd = intent.getBooleanExtra(
                                "isAutoAdd", false);
                        mBackGatewayList = isAutoAdd?false:true;
                        button_plus.performClick();
                    }
                    break;
                    default: {
                        // Any other result gives every GATEWAY accessory its gateway's control
                        // object again and sends a CMD27 query, with this activity set once more
                        // as sensor delegate. A NoSuchMethodException is only logged, and the loop
                        // continues with the next accessory.
                        List<Accessory> accList;
                        ArrayList<AccessoryType> type = new ArrayList<AccessoryType>();
                        type.add(AccessoryType.GATEWAY);
                        accList = AllDeviceList
                                .getAcclist(type);
                        for (int i = 0; i < accList.size(); i++) {
                            Accessory acc = accList.get(i);
                            TUTK_Gateway mDev = AllDeviceList
                                    .getGatewayByUID(acc.getUID());
                            mDev.delegate_Gateway_Sensor = this;
                            try {
                                acc.setIotcHACtrl(mDev.mIotcHACtrl);
                                acc.sendCMD27QueryFunction();
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                break;

            case REQUEST_CODE_SMARTHOE_LIGHTING_VIEW:
                break;

            case REQUEST_CODE_GROUPLIST:
                // Only RESULT_OK from the group list quits the app; any other result just
                // refreshes.
                if (resultCode == RESULT_OK) {
                    quit();
                }
                break;

            case REQUEST_CODE_SMARTHOMEDEVICE_CHANGEPASSWORD:
                break;

            case REQUEST_CODE_KALAYBOX_VIEW:
                switch (resultCode) {
                    case 31:
                        initDeviceList(true, false);
                        break;
                }
                break;

            case REQUEST_CODE_FW_UPGRADE:
                break;
        }
        // A pending jump means initDeviceList has already refreshed while one progress count is
        // still held. Refreshing again would drop that count and close the dialog before the
        // accessory replies arrive. Trace: the add branch shows (count 1), initDeviceList shows
        // (2) and refreshes (1), so the dialog stays up until receiveAccessoryAll's refresh.
        if (!jumpToList)
            runOnUiThread(rUIAdapter);

    }

    /**
     * Runs at most once per pending jump, because it clears jumpToList before choosing a screen
     * from mResultCode's ClassCode. Plugs and the power strip share the plug list, the light codes
     * share the lighting list, and the sensor codes share the PIR list. A class with no case here
     * opens nothing.
     */
    private void goToNext() {
        if (jumpToList) {
            jumpToList = false;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            switch (ClassCode.map(mResultCode)) {
                case IP_Camera:
                    Glog.D(TAG, "onActivityResult = 0x3FF");
                    intent = intent.setClass(this, MultiViewActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_KALAYCAM_VIEW);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case TUTKGateway:
                    Glog.D(TAG, "onActivityResult = 0x0F4");
                    intent = intent.setClass(this, Activity_Gateway_List.class);
                    // The gateway list receives the sensor-page flag and UID from the add result,
                    // plus the class code. The event extra is false here, unlike on the push path
                    // in initDeviceList.
                    bundle = new Bundle();
                    bundle.putBoolean(
                            ENTER_GATEWAY_SENSOR_PAGE,
                            mEnterGatewaySensorListPage);
                    bundle.putBoolean("event",
                            false);
                    bundle.putString("dev_uid",
                            mNewDeviceUID);
                    bundle.putShort("dev_classCode",
                            (short) mResultCode);
                    intent.putExtras(bundle);
                    startActivityForResult(intent,
                            REQUEST_CODE_SMARTHOE_GATEWAY_VIEW);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case SmartPowerStrip:
                    Glog.D(TAG, "onActivityResult = 0x0FF");
                    intent = intent.setClass(this, Activity_SmartPlug_List.class);
                    startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
                    break;
                case Bilink4channelowerstrip:
                    // This class only shows a toast; no screen opens.
                    Toast.makeText(this, "NO functional!", Toast.LENGTH_SHORT)
                            .show();
                    Glog.D(TAG, "onActivityResult = 0x0F9");
                    break;
                case TUTK_Plug:
                case Plug_1_Dayang:
                case Plug_2_Dayang:
                    Glog.D(TAG, "onActivityResult = " + ClassCode.TUTK_Plug);
                    intent = intent.setClass(this, Activity_SmartPlug_List.class);
                    startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
                    break;
                case TUTK_Light:
                case Light_1_Dayang:
                case Light_2_Dayang:
                    Glog.D(TAG, "onActivityResult = " + ClassCode.TUTK_Light);
                    intent = intent.setClass(this, Activity_Lighting_List.class);
                    startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
                    break;
                case TUTK_Door:
                case TUTK_Water:
                case TUTK_Smoke:
                case TUTK_Siren:
                case TUTK_Gas:
                case TUTK_Vibrate:
                case TUTK_PIR:
                case Door_1_Dayang:
                case PIR_1_Dayang:
                    // The sensor list receives the class code under the key dev_classcode, with a
                    // lower-case c, unlike the gateway extras.
                    bundle.putShort("dev_classcode", (short)mResultCode);
                    intent.putExtras(bundle);
                    Glog.D(TAG, "onActivityResult = 0x0EF");
                    intent = intent.setClass(this, Activity_Pir_List.class);
                    startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
                    break;
            }

        }
    }

    private int getCameraNumber() {
        return mCameraList.size();
    }

    private int getBoxNumber() {
        return mBoxList.size();
    }

    /**
     * Counts only entries of class TUTKGateway; other classes that initDeviceList put into
     * mDeviceList are not included.
     */
    private int getGatewayNumber() {
        int mDevNum = 0;
        for (int i = 0; i < AllDeviceList.mDeviceList.size(); i++) {
            if (AllDeviceList.mDeviceList.get(i).musClassCode == ClassCode.TUTKGateway)
                mDevNum++;
        }
        return mDevNum;
    }

    /**
     * Returns 14 per-type counters over the shared accessory list; a null list gives all zeros.
     * The numbered variants count in the slot of their base type. LEAK_SENSOR shares slot 6 with
     * WATERLEAK_SENSOR, and no case writes slot 11.
     */
    @SuppressWarnings("unused")
    private int[] getDeviceNumber() {
        int[] mDevNum = new int[14];

        if (AllDeviceList.mAccessoryList != null) {
            for (int i = 0; i < AllDeviceList.mAccessoryList.size(); i++) {
                switch (AllDeviceList.mAccessoryList.get(i).getType()) {
                    case GATEWAY:
                        mDevNum[0] = mDevNum[0] + 1;
                        break;
                    case LIGHT:
                    case Light_1_Dayang:
                    case Light_2_Dayang:
                        mDevNum[1] = mDevNum[1] + 1;
                        break;
                    case PLUG:
                    case Plug_1_Dayang:
                    case Plug_2_Dayang:
                        mDevNum[2] = mDevNum[2] + 1;
                        break;
                    case IPCAM:
                        mDevNum[3] = mDevNum[3] + 1;
                        break;
                    case DOOR_SENSOR:
                    case Door_1_Dayang:
                        mDevNum[4] = mDevNum[4] + 1;
                        break;
                    case SMOKE_SENSOR:
                        mDevNum[5] = mDevNum[5] + 1;
                        break;
                    case WATERLEAK_SENSOR:
                        mDevNum[6] = mDevNum[6] + 1;
                        break;
                    case PIR_SENSOR:
                    case PIR_1_Dayang:
                        mDevNum[7] = mDevNum[7] + 1;
                        break;
                    case GAS_SENSOR:
                        mDevNum[8] = mDevNum[8] + 1;
                        break;
                    case VIBRATE_SENSOR:
                        mDevNum[9] = mDevNum[9] + 1;
                        break;
                    case IPCAMERA_SENSOR:
                        mDevNum[10] = mDevNum[10] + 1;
                        break;
                    case LEAK_SENSOR:
                        mDevNum[6] = mDevNum[6] + 1;
                        break;
                    case AIR_CONDITIONER:
                        mDevNum[12] = mDevNum[12] + 1;
                        break;
                    case SIREN_SENSOR:
                        mDevNum[13] = mDevNum[13] + 1;
                        break;
                    default:
                        break;
                }
            }
        }
        return mDevNum;
    }

    /**
     * Work runs on a new thread, so get17CMDInfo does not block the caller; each call adds the
     * number it returns to cmdCountTag. When there are no types, or the count is still 0, the
     * counts are refreshed here, because otherwise the refresh comes from receiveAccessoryAll's
     * last part.
     */
    @Override
    public void receiveSensorAllType(final String uid,
                                     final ArrayList<Integer> allType) {
        if (allType != null) {
            new Thread(new Runnable() {
                public void run() {
                    synchronized (lock) {
                        cmdCountTag += AllDeviceList.get17CMDInfo(
                                ActivityDevicesMain_Gi.this, uid, allType, 0);
                    }
                    if (allType.size() == 0 || cmdCountTag == 0)
                        runOnUiThread(rUIAdapter);
                }
            }).start();
        } else {
            // A null type list still goes through get17CMDInfo. This gateway's stored accessories
            // are then removed from the database and the counts refreshed.
            new Thread(new Runnable() {
                public void run() {
                    synchronized (lock) {
                        cmdCountTag += AllDeviceList.get17CMDInfo(
                                ActivityDevicesMain_Gi.this, uid, allType, 0);
                    }
                    DatabaseManager db = new DatabaseManager(
                            ActivityDevicesMain_Gi.this);
                    db.deleteAccessoryByUID(uid);
                    runOnUiThread(rUIAdapter);
                }
            }).start();
        }
    }

    /**
     * Runs on a worker thread and ignores a negative paringStatus. Parts are gathered per gateway
     * in tempAcc. On the last part, the gateway's accessories in AllDeviceList are replaced by the
     * gathered list, a CMD27 query is sent and the database is brought in line. On the UI thread,
     * a pending jump runs once cmdCountTag reaches 0.
     */
    @Override
    public void receiveAccessoryAll(final String uid, final int paringStatus,
                                    final int amount, final Accessory[] accessorys,
                                    final boolean isLastCMD) {
        if (paringStatus >= 0) {
            new Thread(new Runnable() {
                public void run() {
                    ArrayList<Accessory> list;
                    synchronized (lock) {
                        if (tempAcc == null)
                            tempAcc = new HashMap<String, ArrayList<Accessory>>();

                        if (!tempAcc.containsKey(uid)) {
                            list = new ArrayList<Accessory>();
                            tempAcc.put(uid, list);
                        } else
                            list = tempAcc.get(uid);

                        if (accessorys != null) {
                            for (Accessory acc : accessorys) {
                                list.add(acc);
                            }
                        }
                        if (isLastCMD){
                            // the last part of one per-type query (command 31 adds none)
                            if (cmdCountTag > 0)
                                cmdCountTag--;
                            Glog.E("Tomas", "+++receiveAccessoryAll, cmdCountTag:"+cmdCountTag);
                            DatabaseManager db = new DatabaseManager(
                                    ActivityDevicesMain_Gi.this);

                            // Matches gateways by UID regardless of case and assigns the gathered
                            // list as the gateway's own accessory list.
                            for (int i = 0; i < AllDeviceList.mDeviceList.size(); i++) {
                                if (uid.equalsIgnoreCase(AllDeviceList.mDeviceList
                                        .get(i).mstrUid)) {
                                    TUTK_Gateway gateway =(TUTK_Gateway)AllDeviceList.mDeviceList.get(i);
                                    if (gateway!=null) {
                                        gateway.pAccessory = list;
                                        // Removes every accessory with this UID, the AID 0 entry
                                        // included, before the gathered list is added. Earlier
                                        // entries for this gateway therefore do not remain beside
                                        // the new ones.
                                        for (Iterator<Accessory> iter = AllDeviceList
                                                .mAccessoryList.iterator(); iter
                                                .hasNext(); ) {
                                            if (iter.next().getUID().equals(uid))
                                                iter.remove();
                                        }
                                        AllDeviceList.mAccessoryList.addAll(list);
                                        // If the report does not include AID 0, a GATEWAY
                                        // accessory is created again, so the gateway keeps its own
                                        // entry for the CMD27 query.
                                        if (gateway.musClassCode == ClassCode.TUTKGateway) {
                                            Accessory acc = AllDeviceList
                                                    .getAccByUIDAID(uid, 0);
                                            if (acc == null) {
                                                acc = AccessoryFactory
                                                        .newAccessory(uid, 0,
                                                                AccessoryType.GATEWAY,
                                                                0);
                                                AllDeviceList.mAccessoryList.add(acc);
                                            }
                                            acc.setIotcHACtrl(gateway.mIotcHACtrl);
                                            try {
                                                // Each last part for a TUTKGateway takes one count
                                                // off the progress dialog before the CMD27 query is
                                                // sent.
                                                setProgressDialogDismiss();
                                                acc.sendCMD27QueryFunction();
                                            } catch (NoSuchMethodException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Stored accessories of this gateway that are missing from
                                        // the report are deleted, then reported ones not yet
                                        // stored are added, so the table follows the latest
                                        // report.
                                        db.deleteDisconnectAccessoryByAccList(gateway.mstrUid, list);
                                        for (Accessory acc : list) {
                                            if (!db.haveAccessory(acc.getUID(), acc.getAID(), acc.getType())) {
                                                db.addAccessory(acc.getUID(), acc.getAID(), acc.getType(), null);
                                            }
                                        }
                                    }
                                }
                            }
                            Glog.E("Tomas", "---receiveAccessoryAll, cmdCountTag:"+cmdCountTag);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread. The gathered parts are dropped, and
                                    // the jump taken, only when no accessory query is still
                                    // awaited.
                                    if (cmdCountTag == 0) {
                                        synchronized (lock) {
                                            tempAcc.clear();
                                        }
                                        if (mRequestCode == REQUEST_CODE_SMARTHOMEDEVICE_ADD
                                                && jumpToList) {
                                            goToNext();
                                        }
                                    }
                                    runOnUiThread(rUIAdapter);
                                }
                            });
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * One shared Runnable that worker threads post through runOnUiThread; each run refreshes the
     * counts and lowers the progress count once.
     */
    Runnable rUIAdapter = new Runnable() {

        @Override
        public void run() {
            refreshUI();
        }
    };

    /**
     * Every show raises mProgressDialogCnt and every dismiss lowers it, but not below 0. The dialog closes only
     * when the count reaches 0 or less, so two shows followed by one dismiss leave it open.
     */
    private void setProgressDialogDismiss() {
        if (mProgressDialogCnt > 0)
            mProgressDialogCnt--;
        if (mProgressDialogCnt <= 0) {
            if (ProgressDialog != null) {
                mProgressDialogCnt = 0;
                ProgressDialog.dismiss();
                ProgressDialog = null;
            }
        }
    }

    private void setProgressDialogShow() {
        mProgressDialogCnt++;
        if (ProgressDialog == null || !ProgressDialog.isShowing()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ProgressDialog = IOTCProgressDialog.show(
                            ActivityDevicesMain_Gi.this, null, getString(R.string.activity_add_device_progress_loading), false, true, 30000);
                    ProgressDialog.setCanceledOnTouchOutside(false);
                    ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ProgressDialog = null;
                            jumpToList = false;
                        }
                    });
                }
            });
        }
    }

    /**
     * When all four lists are empty, every count is hidden. Otherwise each category shows its
     * number, or hides at 0, and gateways also update the event badge. The final dismiss always
     * lowers the progress count by one.
     */
    private void refreshUI() {
        if (AllDeviceList.mDeviceList.size() == 0
                && AllDeviceList.mAccessoryList.size() == 0
                && mCameraList.size() == 0 && mBoxList.size() == 0) {
            initViewNum();
        } else {
            if (getCameraNumber() > 0) {
                textView_ipcam_count.setVisibility(View.VISIBLE);
                textView_ipcam_count.setText("" + getCameraNumber());
            } else {
                textView_ipcam_count.setVisibility(View.INVISIBLE);
            }
            if (getGatewayNumber() > 0) {
                textView_gateway_count.setVisibility(View.VISIBLE);
                textView_gateway_count.setText("" + getGatewayNumber());
                checkTriggeredStatus();
            } else {
                textView_gateway_count.setVisibility(View.INVISIBLE);
            }
            if (getBoxNumber() > 0) {
                textView_box_count.setVisibility(View.VISIBLE);
                textView_box_count.setText("" + getBoxNumber());
            } else {
                textView_box_count.setVisibility(View.INVISIBLE);
            }
        }
        setProgressDialogDismiss();
    }

    /**
     * Hides only the three counts; the gateway event badge keeps its state.
     */
    private void initViewNum() {
        textView_ipcam_count.setVisibility(View.INVISIBLE);
        textView_gateway_count.setVisibility(View.INVISIBLE);
        textView_box_count.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the badge when any sensor-type accessory under any TUTKGateway reports trigger 1.
     * Other types, such as PLUG, LIGHT and GATEWAY, are skipped. The first hit leaves both loops
     * through the label. A NoSuchMethodException ends only the current gateway's scan.
     */
    private void checkTriggeredStatus(){
        img_gateway_event.setVisibility(View.INVISIBLE);
        List<SmartDevBase> smartDevBaseList = AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway);
        l1:
        for (SmartDevBase dev:smartDevBaseList){
            TUTK_Gateway gateway = (TUTK_Gateway) dev;
            List<Accessory> mainAccessoryList = gateway.pAccessory;
            try {
                for (Accessory accessory : mainAccessoryList){
                    boolean isTriggerAcc = false;
                    switch (accessory.getType()){
                        case DOOR_SENSOR:
                        case SMOKE_SENSOR:
                        case WATERLEAK_SENSOR:
                        case PIR_SENSOR:
                        case GAS_SENSOR:
                        case VIBRATE_SENSOR:
                        case LEAK_SENSOR:
                        case SIREN_SENSOR:
                            isTriggerAcc = true;
                            break;
                        default: break;
                    }
                    if (isTriggerAcc){
                        if (accessory.getTrigger() == 1) {
                            img_gateway_event.setVisibility(View.VISIBLE);
                            break l1;
                        }
                    }
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void receive_27_28_AccessoryUpdate(String uid, int amount,
            Accessory[] accessorys) {

    }

    @Override
    public void receive_27_28_Only_N_DataInfo(String uid, int amount,
            byte[] _N_Data_N_DataInfoInfo, boolean isLastCMD) {
        // Merges the CMD27/28 data into the shared accessory list. The gateway's AID 0 accessory
        // then supplies the device's firmware version. The lock keeps receiveAccessoryAll's worker
        // from replacing the list's entries meanwhile.
        Accessory acc;
        synchronized (lock) {
            AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid,
                    AllDeviceList.mAccessoryList, amount, _N_Data_N_DataInfoInfo);
            acc = AllDeviceList.getAccByUIDAID(uid, 0);
        }
        SmartDevBase dev = AllDeviceList.getSmartDevBaseByUID(uid);
        // When the device or its AID 0 accessory is missing, nothing further happens.
        if (dev == null || acc == null) return;
        dev.setFWVersion(acc.getFWVersion());

        // Without cached latest-version data, the lookup is started and its reply may prompt
        // later. With cached data, the prompt appears now if checkNewFWVersion reports newer
        // firmware.
        if (!dev.hasLatestFWVersionData()) {
            requestLatestFWVersion(dev, "G10");
        } else if (dev.checkNewFWVersion()){
            showUpgradeFWDialog();
        }
        // On either path, the application's OTA status check then runs for this device.
        if (dev != null)
            mApp.checkOTAStatus(this, dev);
    }

    /**
     * Each device report re-evaluates the gateway event badge.
     */
    @Override
    public void receive_30_Device_Report(
            ArrayList<AccessoryDataInfo> pAccessoryDataInfo) {
        checkTriggeredStatus();
    }

    @Override
    public void receiveDeleteAccessory(String uid, int amount, int[] aid) {

    }

    /**
     * Picks the accessory query by gateway firmware version. Versions 1.1.0 and newer, such as
     * 2.0.5 and 2.3.0, use the combined CMD31 query; older versions fall back to cmdGetAllType.
     */
    @Override
    public void receive_29_DevVer(String uid) {
        for (SmartDevBase dev : AllDeviceList.mDeviceList) {
            if (dev.mstrUid.equals(uid)) {
                // A null version, or one not exactly three entries long, also takes the older
                // cmdGetAllType path. Example: {1, 0, 9} fails both tests and uses cmdGetAllType.
                char[] devVer = ((TUTK_Gateway) dev).mIotcHACtrl.devVer;
                if (devVer != null && devVer.length == 3
                        && (devVer[0] > 1 || (devVer[0] == 1 && devVer[1] >= 1))) {
                    ((TUTK_Gateway) dev)
                            .cmd31GetAllTypeandAccessoryItems();
                } else {
                    ((TUTK_Gateway) dev).cmdGetAllType();
                }
                // Pauses 100 ms on the callback's thread after sending the query, and handles only
                // the first gateway with this UID.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String uid,
            ArrayList<AccessoryDevicePushDataInfo> pAccessoryDevicePushDataInfo) {

    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String uid,
            ArrayList<AccessoryDevicePushDataInfo> pAccessoryDevicePushDataInfo) {

    }

    @Override
    public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int nIotcErrCode) {
        TUTK_Gateway mDevice = AllDeviceList
                .getGatewayByUID(strUid);
        // Only gateways are looked up, so status changes for other UIDs are ignored here; the new
        // status is stored on the gateway object.
        if (mDevice != null) {
            mDevice.mConnStatus = devConnStatus;
            // The version query sent at creation is dropped before the channel is open; it is
            // sent again once connected and leads to the accessory report.
            if (devConnStatus == DevConnStatus.DevConnected)
                mDevice.cmd29QueryDeviceVersionFunction();
        }
    }

    @Override
    public void didCompleteReadData(String strUid, int sessionID, int channelIdx, int read_length, Object val) {

    }

    @Override
    public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, int read_length, Object val) {

    }

    @Override
    public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {

    }

    /**
     * Every navigation tap clears jumpToList, so a late accessory reply cannot pull the user to
     * another list. The plus button opens qr_codeActivity with the TUTKGateway class code. The
     * category buttons open their list screens with request codes that onActivityResult handles.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.bar_left_btn:
                slidingMenu.toggle();
                break;

            case R.id.button_plus:
                jumpToList = false;
                intent = intent.setClass(this, qr_codeActivity.class);
                intent.putExtra("classCode", ClassCode.TUTKGateway.getValue());
                startActivityForResult(intent,
                        REQUEST_CODE_SMARTHOMEDEVICE_ADD);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.button_gateway:
                jumpToList = false;
                intent = intent.setClass(this, Activity_Gateway_List.class);
                startActivityForResult(intent,
                        REQUEST_CODE_SMARTHOE_GATEWAY_VIEW);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.button_ipcam:
                jumpToList = false;
                intent = intent.setClass(this, MultiViewActivity.class);
                startActivityForResult(intent, REQUEST_CODE_KALAYCAM_VIEW);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.button_box:
                jumpToList = false;
                intent = intent.setClass(this, P2PCloudMainActivity.class);
                startActivityForResult(intent, REQUEST_CODE_KALAYBOX_VIEW);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.btnAllDevices:
                slidingMenu.toggle(true);
                break;
            case R.id.btnGroups: {
                jumpToList = false;
                slidingMenu.toggle(false);
                Intent intent1 = new Intent(this, Activity_GroupList.class);
                startActivityForResult(intent1, REQUEST_CODE_GROUPLIST);
            }
                break;
            case R.id.btnAccount: {
                jumpToList = false;
                slidingMenu.toggle(false);
                Intent intent1 = new Intent(this,
                        AccountInfoSettingActivity.class);
                startActivity(intent1);
            }
            break;
            case R.id.btnInfo: {
                jumpToList = false;
                slidingMenu.toggle(false);
                Intent intent1 = new Intent(this, AboutActivity.class);
                startActivity(intent1);
            }
            break;
            case R.id.btnExit:
                jumpToList = false;
                // quit finishes the activity; the case then falls into default, which does
                // nothing.
                quit();
            default:
                break;
        }
    }

    /**
     * Destroys the tunnel manager and then kills the app's own process, so the static device lists
     * and open connections do not outlive this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Glog.D("ActivityDevicesMain", "ActivityDevicesMain_Gi onDestroy");
        TunnelManager.getInstance(this).destroy();

        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    /*
     * 重寫物件事件 使主Activity於BACK KEY不結束APP
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the whole task to the background and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Disconnects on a background thread, so the caller does not wait: first the entries in
     * AllDeviceList.mDeviceList, then the cameras.
     */
    private void disconnectAllDevice() {
        new Thread() {
            public void run() {
                for (int i = 0; i < AllDeviceList.mDeviceList.size(); i++) {
                    AllDeviceList.mDeviceList.get(i).disconnect();
                }
                for (int i = 0; i < mCameraList.size(); i++)
                    mCameraList.get(i).disconnect();
            }
        }.start();
    }

    /**
     * Clears the notifications, starts the disconnects and finishes the activity; onDestroy then
     * ends the process.
     */
    private void quit() {
        stopOnGoingNotification();
        this.disconnectAllDevice();
        finish();
    }

    /**
     * Cancels notification ids 0 and 1; id 1 is the camera event notification posted by
     * showNotification.
     */
    private void stopOnGoingNotification() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
        notificationManager.cancel(1);
    }

    /**
     * Any result other than SUCCESS returns false, including one where Play services only needs an
     * update.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /* FIRMWARE UPGRADE */
    private AlertDialog mUpgradeDialog;

    /**
     * Builds the prompt once, and the back key cannot dismiss it. Upgrading opens the firmware
     * list; declining shows a second note, which also closes only through its button.
     */
    private void showUpgradeFWDialog() {
        if (mUpgradeDialog == null) {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
            dlgBuilder.setTitle(R.string.title_found_new_firmware_version);
            dlgBuilder.setMessage(R.string.tip_found_new_firmware_version);
            dlgBuilder.setCancelable(false);
            dlgBuilder.setPositiveButton(R.string.txt_upgrade,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(ActivityDevicesMain_Gi.this,
                                    UpgradeFWListActivity.class);
                            startActivityForResult(intent,
                                    REQUEST_CODE_FW_UPGRADE);
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }
                    });
            dlgBuilder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface,
                                int i) {
                            AlertDialog.Builder dlg = new AlertDialog.Builder(
                                    ActivityDevicesMain_Gi.this);
                            dlg.setMessage(R.string.tip_upgrade_firmware_later);
                            dlg.setCancelable(false);
                            dlg.setPositiveButton(R.string.close, null);
                            dlg.show();
                        }
                    });
            mUpgradeDialog = dlgBuilder.show();
        }
    }

    /**
     * Starts an OTA version lookup for the device and model, unless a prompt already exists. When
     * the reply arrives, the prompt is shown if checkNewFWVersion reports newer firmware. Gateways
     * pass model G10; cameras pass the model read from their firmware info.
     */
    private void requestLatestFWVersion(final SmartDevBase device, String model) {
        if (mUpgradeDialog == null) {

            new OTA_CheckVersion(device, new OTA_HttpListener() {
                @Override
                public void onLatestFWVersionResp(OTAVersionResp resp) {
                    if (device.checkNewFWVersion()) {
                        showUpgradeFWDialog();
                    }
                }
            }, device.musClassCode, model).execute();
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
                                              byte[] buf, int length, int pFrmNo, byte[] pFrameBuffer,
                                              boolean isIframe, int codecId) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
                                 int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    /**
     * On a connected session, finds the camera by UID and sends its stored name to the device;
     * other result codes do nothing.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        // 2: session connected
        if (resultCode == 2) {
            String camUid = ((MyCamera) camera).getUID();
            for (HomeAutomationCamera dev : mCameraList) {
                if (dev.mstrUid.equals(camUid)) {
                    MyCamera cam = dev.getCamera();
                    if (cam!=null)
                        setDeviceNameToIpCamera(cam, cam.getName());
                    break;
                }
            }
        }
    }

    /**
     * Sends the name as an IO control on channel 0, with the payload built by
     * SMsgAVIoctrlSetDeviceNameReq.parseContent.
     */
    private void setDeviceNameToIpCamera(MyCamera cam, String name) {
        cam.sendIOCtrl(
                0,
                24603,
                CustomCommand.SMsgAVIoctrlSetDeviceNameReq.parseContent(0,
                        name));
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    /**
     * Handles camera firmware info and event reports; other message types are ignored.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel,
                                  int avIOCtrlMsgType, byte[] data) {
        String camUid = ((MyCamera) camera).getUID();
        switch (avIOCtrlMsgType) {
            case 817: // firmware info
                // Only the first camera with this UID that has no latest-version data is updated.
                // The model is the first 16 bytes. The version is the little-endian int at offset
                // 32, which the application turns into text before the OTA check.
                for (HomeAutomationCamera dev : mCameraList) {
                    if (dev.mstrUid.equals(camUid)
                            && !dev.hasLatestFWVersionData()) {
                        byte[] bytModel = new byte[16];
                        System.arraycopy(data, 0, bytModel, 0, bytModel.length);
                        String model = Utils.getString(bytModel);
                        requestLatestFWVersion(dev, model);

                        int version = Packet.byteArrayToInt_Little(data, 32);
                        String ver = mApp.getVersion(version);
                        dev.setFWVersion(ver);
                        mApp.checkOTAStatus(this, dev);
                        break;
                    }
                }

                break;

            case 0x1FFF: // event report
                // The event time is bytes 0 to 7, the channel is the little-endian int at offset
                // 12, and the event type is the one at offset 16.
                byte[] t = new byte[8];
                System.arraycopy(data, 0, t, 0, 8);
                AVIOCTRLDEFs.STimeDay evtTime = new AVIOCTRLDEFs.STimeDay(t);
                int camChannel = Packet.byteArrayToInt_Little(data, 12);
                int evtType = Packet.byteArrayToInt_Little(data, 16);

                DeviceInfo device = null;
                for (int i = 0; i < MultiViewActivity.DeviceList.size(); i++) {
                    if (MultiViewActivity.DeviceList.get(i).UID
                            .equalsIgnoreCase(camUid)) {
                        device = MultiViewActivity.DeviceList.get(i);
                        break;
                    }
                }
                SharedPreferences settings = getSharedPreferences("Interval", 0);
                if (device != null) {
                    // The per-camera interval comes from the Interval preferences keyed by UID, or
                    // -1 when unset. A stored 6 drops every event for that camera.
                    int interval = settings.getInt(device.UID, -1);

                    if (interval == 6)
                        break;
                    else {
                        int sec = ThreadTPNS.getIntervalSecond(interval);
                        long currTime = System.currentTimeMillis() / 1000;
                        // An event is shown only when more seconds than the interval have passed
                        // since the last one shown. Example: interval 30 s and last event at 1000
                        // s; an event at 1031 s is shown and stored as the last, one at 1030 s is
                        // dropped. Types 4 and 6 are dropped without updating the time.
                        if (currTime - device.lastEventTime > sec) {
                            Glog.D("gcmlog", "uid: "
                                    + device.UID
                                    + " IOTYPE_USER_IPCAM_EVENT_REPORT");
                            if (evtType == 4 || evtType == 6)
                                break;
                            device.lastEventTime = currTime;
                            showNotification(device, camChannel, evtType,
                                    evtTime.getTimeInMillis());
                        }
                    }
                }
                break;

        }
    }

    /**
     * Posts the event under id 1, so each new event replaces the previous notification. Tapping
     * opens LoginPageActivity in a new or cleared task, with the camera's UID as PUSH_EVENT_UID.
     * FLAG_UPDATE_CURRENT puts the latest UID into the existing pending intent.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(final DeviceInfo dev, int camChannel,
                                  int evtType, long evtTime) {
        try {
            NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Bundle bundle_send;
            bundle_send = new Bundle();
            bundle_send.putString(PUSH_EVENT_UID, dev.UID);

            Intent swipeIntent = new Intent(this, LoginPageActivity.class);
            swipeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            swipeIntent.putExtras(bundle_send);
            PendingIntent swipePendingIntent = PendingIntent.getActivity(this,
                    0, swipeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getDefault());
            cal.setTimeInMillis(evtTime);
            cal.add(Calendar.MONTH, 0);

            Notification notification_incoming;
            Notification.Builder mBuilder = new Notification.Builder(
                    this).setContentIntent(swipePendingIntent)
                    .setSmallIcon(R.drawable.ic_push_s)
                    .setLargeIcon(
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.ic_push))
                    .setTicker(
                            String.format(getText(R.string.ntfIncomingEvent)
                                    .toString(), dev.NickName)).setAutoCancel(true)
                    .setContentTitle(String.format(getText(R.string.ntfIncomingEvent).toString(), dev.NickName))
                    .setContentText(
                            String.format(getText(R.string.ntfLastEventIs)
                                    .toString(), MultiViewActivity
                                    .getEventType(this, evtType, false)))
                    .setWhen(cal.getTimeInMillis());

            notification_incoming = mBuilder.build();

            // FLAG_NO_CLEAR keeps the notification through a clear-all, while auto-cancel still
            // removes it when tapped. DEFAULT_ALL adds the default sound, vibration and lights.
            notification_incoming.flags |= Notification.FLAG_NO_CLEAR;
            notification_incoming.defaults = Notification.DEFAULT_ALL;

            mManager.notify(1,
                    notification_incoming);

        } catch (Exception e) {
            // Any failure while building or posting is logged, and no notification is shown for
            // that event.
            e.printStackTrace();
        }
    }

    /**
     * Maps a connection status to its display string; a status without a case here gives the
     * unknown-device string.
     */
    public static String getConnectionStatusString(Context ctx, DevConnStatus status) {
        String strResult = ctx.getString(R.string.connstus_unknown_device);
        switch (status) {
            case DevConntTimeout:
                strResult = ctx.getString(R.string.connection_timeout);
                break;
            case DevConntPwdError:
                strResult = ctx.getString(R.string.connPwdError);
                break;
            case DevConntError:
                strResult = ctx.getString(R.string.connError);
                break;
            case DevDisconnected:
                strResult = ctx.getString(R.string.connDisconnect);
                break;
            case DevConnecting:
                strResult = ctx.getString(R.string.connConnecting);
                break;
            case DevConnected:
                strResult = ctx.getString(R.string.connConnected);
                break;
        }
        return strResult;
    }


}
