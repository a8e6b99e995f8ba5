/*
 * Collects a device UID, security code and nickname, optionally with the device's own access point
 * and the phone's Wi-Fi credentials, and registers that device with the user's cloud account. When
 * OK is pressed, runAddDevice validates the input and either checks the device directly (wired) or
 * waits for a Wi-Fi scan and then hands the credentials to EasyWiFiSetting (wireless). The helper
 * objects report back through the listener callbacks, which start DeviceAddTask directly or
 * through addDeviceHandler. DeviceAddTask logs in for a JWT, adds the device to the cloud and
 * retries on connection failures. On success the device is written to the local database,
 * Activity_AddDeviceSuccess is opened, and its result is passed back to this activity's caller.
 * The mAdd* request fields, the retry counter, mAddStep and the single progress dialog are shared
 * by every stage.
 */
package com.tutk.kalaySmartHome.addDevices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.SQLException;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import appteam.PicturePickerDialog;
import appteam.Utils;
import appteam.WifiAdmin;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.tutk.Logger.Glog;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.DeviceOnCloud.CloudAccountInfo;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.GiSherlockActivity;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.device.HomeAutomationCamera;
import com.tutk.smarthome.qr_codeActivity;

import general.AddStatusCallback;
import general.CheckDevListener;
import general.CheckDeviceAlive;
import general.CheckRDTDevListener;
import general.EasyWiFiSetting;
import general.ThreadTPNS;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the device-check, RDT-check and add-status callbacks so that the helpers built in
 * runDeviceCheck report back here through setCallback(this). It also implements the dialog
 * listener so that the Custom_Ok_Dialog button reaches click(), after onResume registers this
 * activity.
 */
public class Activity_AddDevice_Gi extends GiSherlockActivity implements View.OnClickListener, Custom_Ok_Dialog.DialogListener, CheckDevListener,CheckRDTDevListener, AddStatusCallback {
    /**
     * Request codes for startActivityForResult. onActivityResult handles REQUEST_CODE_SELECT_AP,
     * the two picture codes, and 0 for the success screen. REQUEST_CODE_SELECT_AP is also the
     * alert request that makes click() finish the activity.
     */
    public static final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 1;
    public static final int REQUEST_CODE_SELECT_AP = 2;
    public static final int REQUEST_CODE_CHECK_DEVICE = 3;
    public static final int REQUEST_CODE_NFC = 4;
    public static final int REQUEST_CODE_NFC_CONNECTING = 5;
    /**
     * The what values handled by addDeviceHandler; both of them start a cloud add request.
     */
    private static final int HANDLER_WHAT_PICUPLOAD_COMPLETE = 12;
    private static final int HANDLER_WHAT_JUMP_TO_SUCCESS = 13;
    /**
     * Keys of the message data sent from getRDTDeviceCompleted. The handler reads only the product
     * name and takes the class code from mDevClassCode, which is set just before the message is
     * sent.
     */
    private static final String BUNDLE_KEY_PRODNAME = "Prod_Name";
    private static final String BUNDLE_KEY_DEV_CLASSCODE = "ClassCode";
    /**
     * Prefixes of the device access point name, which checkDeviceType uses to infer the class code
     * of a scanned device.
     */
    public static final String SSID_NAME_IPCAM = "IPCAM-AP-";
    public static final String SSID_NAME_GATEWAY = "MioSMART-";
    /**
     * Cap on mVSaaSTaskRetryCount. The counter rises once per obtained JWT in doInBackground and
     * once per null result in onPostExecute, so a round that gets a JWT and then a null add result
     * counts 2.
     */
    private static final int VSAAS_TASK_RETRY_MAX = 10;
    private LinearLayout layoutSwitch, layoutWIFI, layoutAP, layoutErr;
    private TextView tvSSID, tvErr , tvWired, tvWireless;
    private EditText edtWifiPWD, edtAPpwd, edtAPSSID;
    private ImageButton btnWired, btnWireless;
    private ImageView devicePicView;
    private EditText mUIDEdtTxt;
    private EditText mSecurityEdtTxt;
    private EditText mNameEdtTxt;
    private ScrollView mScrollView;
    /**
     * Device fields filled from the scanned QR text in onCreate and overwritten from the edit
     * fields when OK is pressed. Every later stage reads them.
     */
    private String mDevUID = "";
    private String mDevPassword = "";
    private String mDevName = "";
    private String mDevAP = "";
    private String mDevAPPwd = "";
    private String mWifiPassword;
    private String mWifiSSID;
    /**
     * Device version from the RDT check. Only its first three chars are widened to ints for the
     * success screen, so it must hold at least three elements when it is not null.
     */
    private char[] devVer;
    /**
     * Row id from onDBAddDevice, where -1 means no row was added. It is returned to the caller as
     * "db_id" after the success screen closes.
     */
    private long db_id;
    /**
     * Passed to quit() of both check helpers in onPause and reset to false on every resume.
     */
    private boolean mIsItent = false;
    private CheckDeviceAlive mCheckDev;
    private EasyWiFiSetting mEasyWiFi;


    private boolean mIsWired ;
    private WifiAdmin WifiAdmin;
    /**
     * Encryption value of the current Wi-Fi: 6 when the type string contains WPA2, 4 for any other
     * type, 1 when there is no type. The SelectAPActivity result can replace it.
     */
    private int wifi_enc = 4;
    /**
     * Main-thread handler for the delayed scrolls and the 5 s retry of a failed connection. Back
     * and click() call removeCallbacksAndMessages(null) on it, which drops a pending retry.
     */
    private Handler handler = new Handler();
    private List<SearchResult> list = new ArrayList<SearchResult>();
    private IOTCHomeAutomationCtrl mIOTCHomeAutomationCtrl = new IOTCHomeAutomationCtrl();
    private IOTCProgressDialog ProgressDialog = null;
    private ClassCode mDevClassCode = ClassCode.UNKNOWN;
    private boolean getPicFileSuccess = false;
    private boolean uploadPicMediumSuccess = false;
    private boolean uploadPicSmallSuccess = false;
    private ParseFile fileMedium, fileSmall;
    private File devicePicFile;
    /**
     * Set to 0 before each fresh add request, so the VSAAS_TASK_RETRY_MAX budget applies to one
     * request at a time.
     */
    private int mVSaaSTaskRetryCount = 0;
    /**
     * The cloud add task in flight, if any. Back, click() and the return from the success screen
     * cancel it with cancel(false); that call only stops onPostExecute from running and does not
     * interrupt the network call.
     */
    private DeviceAddTask mAddTask = null;
    public static MyCamera mTempCamera = null;
    private AlertDialog mAlertDialog = null;
    /**
     * Highest progress percentage reported through updateStatus. It is reset to 0 on each OK
     * press, and while it is above 0 getErrorCode appends it to every error message.
     */
    private int mAddStep = 0;
    /**
     * Class code requested by the caller through the "classCode" extra, 0 when none was given. The
     * IP camera value hides the wired/wireless switch and is required for the IP camera success
     * path in getConnected.
     */
    private int mTargetClassCode = 0;
    private enum MyMode {WIRED, WIRELESS };
    private MyMode mMode = MyMode.WIRED ;
    final private String TAG = "Activity_AddDevice_Gi";
    public static final int REQUESTCODE_TAKEPICTURES = 10;
    public static final int REQUESTCODE_CHOOSEEXISTINGPHOTO = 11;

    /**
     * Snapshot of the arguments of the current add request. doInBackground reads these fields
     * rather than its params, so a retry that calls execute() with no arguments still sends the
     * same request; they must be set before every execute.
     */
    private String mAddDevUID = "" ;
    private String mAddDevProdName = "";
    private String mAddDevAcc = "";
    private String mAddDevPwd = "";
    private String mAddDevNickname = "";
    private String mAddDevChannel = "";
    private String mAddDevClassCode = "";
    private String mAddDevAccType = "";
    /**
     * True while wifiScanReceiver is registered. Its own onReceive, the progress dialog's cancel
     * listener and onDestroy clear it, so the receiver is unregistered at most once.
     */
    private boolean isRegisterReceiver = false ;

    public static final int ADD_DEVICE_FROM_CLOUD = 0;
    public static final int ADD_DEVICE_FROM_WIRED = 1;
    public static final int ADD_DEVICE_FROM_WIRELESS = 2;

    /**
     * Registered only by the wireless branch of runAddDevice. The first scan-results broadcast
     * after OK starts the wireless check.
     */
    private BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Step 0 only writes to the log and leaves the progress percentage unchanged.
            updateStatus(0, "WiFi scan success");
            // Unregisters before anything else so that later scan broadcasts cannot start a second
            // check for the same OK press.
            unregisterReceiver(wifiScanReceiver);
            isRegisterReceiver = false ;
            String dev_nickname = mDevName;
            String dev_uid = mDevUID;
            String view_pwd = mDevPassword;
            // The AP and Wi-Fi fields are read when the scan finishes, not when OK was pressed.
            // The UID, password and name come from the member fields that onClick captured.
            String ssid = tvSSID.getText().toString().trim();
            String wifi_pwd = edtWifiPWD.getText().toString().trim();
            String ap = edtAPSSID.getText().toString().trim();
            String ap_pwd = edtAPpwd.getText().toString().trim();
            mDevPassword = view_pwd;
            // The last argument false selects the EasyWiFiSetting path in runDeviceCheck.
            runDeviceCheck(dev_nickname, dev_uid, view_pwd, ssid, wifi_pwd, ap, ap_pwd, false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getIntent().getExtras();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (null != bundle) {
            // The scanned text is split on "/" as UID, then optionally the AP name, then the
            // security code. For example, "UID1/IPCAM-AP-9/pw" gives UID "UID1", AP "IPCAM-AP-9"
            // and code "pw". split drops trailing empty parts, so "UID1/" leaves only the UID.
            if (bundle.containsKey("SCAN_RESULT")) {
                String mScan = bundle.getString("SCAN_RESULT");
                String[] temp;
                temp = mScan.split("/");

                mDevUID = temp[0];

                if (temp.length > 2) {
                    mDevAP = temp[1];
                    mDevPassword = temp[2];
                } else if (temp.length > 1) {
                    mDevAP = temp[1];
                }
            }

            if (bundle.containsKey("classCode")) {
                // Read with getInt, so the caller must pass an int under this key.
                mTargetClassCode = bundle.getInt("classCode");
            }
        }



        title.setText(getText(R.string.title_add_dev));
        showRightImageButton(true, this, R.drawable.btn_title_ok_switch);
        setContentView(R.layout.activity_add_device);
        Utils.setupAutoHideSoftKeyboard(this,findViewById(R.id.touch_layout));

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Activity_AddDevice_Gi.class.getName());

        mScrollView = (ScrollView) findViewById(R.id.uidlayout);
        mUIDEdtTxt = (EditText) findViewById(R.id.edtUID);
        // A prefilled UID is locked against edits. When it is longer than 20 chars, only uppercase
        // letters and digits are kept: a dashed code such as "ABCD-1234-..." collapses to its
        // letters and digits, and lowercase letters are dropped too.
        if(!mDevUID.isEmpty()){
            if(mDevUID.length() > 20){
                String temp = "";
                for(int t=0;t<mDevUID.length();t++){
                    if(mDevUID.substring(t,t+1).matches("[A-Z0-9]{1}")){
                        temp += mDevUID.substring(t,t+1);
                    }
                }
                mDevUID = temp;
            }
            mUIDEdtTxt.setText(mDevUID);
            mUIDEdtTxt.setEnabled(false);
        }
        mSecurityEdtTxt = (EditText) findViewById(R.id.edtSecurityCode);
        mNameEdtTxt = (EditText) findViewById(R.id.edtNickName);
        layoutErr = (LinearLayout) findViewById(R.id.layoutErr);
        tvErr = (TextView) findViewById(R.id.tvErr);
        layoutAP = (LinearLayout) findViewById(R.id.layoutAP);
        layoutWIFI = (LinearLayout) findViewById(R.id.layoutWIFI);
        edtAPpwd = (EditText) findViewById(R.id.edtAPPWD);
        edtAPSSID = (EditText) findViewById(R.id.edtAPSSID);
        edtWifiPWD = (EditText) findViewById(R.id.edtWifiPWD);
        tvSSID = (TextView) findViewById(R.id.tvSSID);
        // Prefills the AP and security fields from the scan. Both fields are found before this
        // point, so setText cannot hit a null view.
        if(!mDevAP.isEmpty()){
            edtAPSSID.setText(mDevAP);
        }
        if(!mDevPassword.isEmpty()){
            mSecurityEdtTxt.setText(mDevPassword);
        }
        // Must run after the three edit fields and tvSSID have been looked up, because it attaches
        // listeners to them.
        setFocusOnEdit();

        layoutSwitch = (LinearLayout) findViewById(R.id.layoutSwitch);
        btnWired = (ImageButton) findViewById(R.id.btnWired);
        btnWireless = (ImageButton) findViewById(R.id.btnWireless);
        tvWired = (TextView) findViewById(R.id.tvWired);
        tvWireless = (TextView) findViewById(R.id.tvWireless);
        btnWired.setOnClickListener(this);
        btnWireless.setOnClickListener(this);
        // Starts with the wired button highlighted, which matches the WIRED default of mMode.
        btnWired.setBackgroundResource(R.drawable.btn_wire_h);
        tvWired.setTextColor(Color.WHITE);

        layoutAP.setVisibility(View.GONE);
        layoutWIFI.setVisibility(View.GONE);

        // performClick runs onClick synchronously, so an IP camera target or a scanned AP switches
        // to wireless mode before the Wi-Fi setup below. In that case the AP row stays hidden when
        // an AP was scanned.
        boolean isAddIPCam = (mTargetClassCode == ClassCode.IP_Camera.getValue());

        if (isAddIPCam) {
            layoutSwitch.setVisibility(View.GONE);
            btnWireless.performClick();
        } else if (!mDevAP.isEmpty()) {
            btnWireless.performClick();
        }

        // The current SSID is shown without its quote characters, and its encryption type sets
        // wifi_enc. For example, a type string "[WPA2-PSK-CCMP]" gives 6, "[WPA-PSK]" gives 4 and
        // an empty or null type gives 1. When the phone is not on Wi-Fi, tvSSID stays empty and
        // doCheckWireless will reject the form.
        WifiAdmin = new WifiAdmin(this);
        WifiAdmin.openWifi();
        if (WifiAdmin.isWifi()) {
            String ssid = WifiAdmin.getSSID().replace("\"", "");
            tvSSID.setText(ssid);
            String enc = WifiAdmin.getEncType(ssid);
            if ((enc != null) && (enc.length() != 0)) {
                if (enc.contains("WPA2")) {
                    wifi_enc = 6;
                } else {
                    wifi_enc = 4;
                }

            } else {
                wifi_enc = 1;
            }
        }
        // The keep-screen-on flag is set again here, in addition to the start of onCreate.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        devicePicView = (ImageView) findViewById(R.id.devicePic);
        // Runs last because it may open an alert, which needs the window and content set up.
        checkDeviceType();
    }

    /**
     * Only runs when an AP name was scanned and the caller gave a target class code. The class
     * inferred from the AP prefix must match the target, otherwise an alert with
     * REQUEST_CODE_SELECT_AP is shown and its OK finishes the activity. For example, a
     * gateway-prefixed AP with an IP camera target triggers the alert, and an AP with neither
     * prefix gives ClassCode.UNKNOWN, which triggers it unless its value equals the target.
     */
    private void checkDeviceType() {
        if (mDevAP.isEmpty() == false) {

            ClassCode classCode = ClassCode.UNKNOWN;
            if (mDevAP.startsWith(SSID_NAME_IPCAM)) {
                classCode = ClassCode.IP_Camera;
            } else if (mDevAP.startsWith(SSID_NAME_GATEWAY)) {
                classCode = ClassCode.TUTKGateway;
            }
            if (mTargetClassCode > 0) {
                if ( classCode.getValue() != mTargetClassCode ){
                    showAlert(this, getString(R.string.adddev_tips_warning), getString(R.string.msg_please_scan_correct_device), getString(R.string.ok),REQUEST_CODE_SELECT_AP);
                }
            }


        }
    }

    /**
     * Each of the three input fields below scrolls the form to the bottom 350 ms after it gains
     * focus. The screen height is used as the y offset and ScrollView clamps it to its maximum
     * scroll.
     */
    private void setFocusOnEdit(){
        edtAPSSID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DisplayMetrics metrics = new DisplayMetrics();
                            Activity_AddDevice_Gi.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            mScrollView.scrollTo(0, metrics.heightPixels);
                        }
                    }, 350);
                }
            }
        });

        edtAPpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DisplayMetrics metrics = new DisplayMetrics();
                            Activity_AddDevice_Gi.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            mScrollView.scrollTo(0, metrics.heightPixels);
                        }
                    }, 350);
                }
            }
        });

        edtWifiPWD.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DisplayMetrics metrics = new DisplayMetrics();
                            Activity_AddDevice_Gi.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            mScrollView.scrollTo(0, metrics.heightPixels);
                        }
                    }, 350);
                }
            }
        });

        // Tapping the SSID opens SelectAPActivity with the current SSID. The chosen network and
        // its encryption come back through onActivityResult under REQUEST_CODE_SELECT_AP.
        tvSSID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_AddDevice_Gi.this, SelectAPActivity.class);
                intent.putExtra("ssid", tvSSID.getText().toString());
                startActivityForResult(intent, REQUEST_CODE_SELECT_AP);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * Handles the title OK button and the two mode buttons. OK copies the form into the member
     * fields and starts a new attempt through runAddDevice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_bar_right:
                // The UID and security code are trimmed but the nickname is not, and an empty
                // nickname is replaced with the default device label.
                mDevUID = mUIDEdtTxt.getText().toString().trim();
                mDevName = mNameEdtTxt.getText().toString();
                mDevPassword = mSecurityEdtTxt.getText().toString().trim();


                if (mDevName.isEmpty()) {
                    mDevName = getString(R.string.txt_devices);
                }

                // Resetting the step keeps getErrorCode from adding a suffix to validation errors
                // from an earlier attempt.
                mAddStep = 0;
                InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                runAddDevice();
                break;
            case R.id.btnWireless:
                mMode = MyMode.WIRELESS;
                btnWireless.setBackgroundResource(R.drawable.btn_wireless_h);
                tvWireless.setTextColor(Color.WHITE);
                btnWired.setBackgroundResource(R.drawable.btn_wired);
                try{
                    tvWired.setTextColor(getResources().getColor(R.color.line));
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The AP row appears only when no AP came from the scan. A scanned AP stays in the
                // hidden edtAPSSID, which doCheckWireless and wifiScanReceiver still read.
                layoutAP.setVisibility(mDevAP.isEmpty() ? View.VISIBLE : View.GONE);
                layoutWIFI.setVisibility(View.VISIBLE);
                break;
            case R.id.btnWired:
                mMode = MyMode.WIRED;
                btnWired.setBackgroundResource(R.drawable.btn_wire_h);
                tvWired.setTextColor(Color.WHITE);
                btnWireless.setBackgroundResource(R.drawable.btn_wireless);
                try{
                    tvWireless.setTextColor(getResources().getColor(R.color.line));
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Wired mode hides the AP and Wi-Fi rows, and runAddDevice ignores their contents.
                layoutAP.setVisibility(View.GONE);
                layoutWIFI.setVisibility(View.GONE);
                break;
        }
    }

    //Add device to the cloud account
    private class DeviceAddTask extends AsyncTask<String, Integer, String> {
        /**
         * Uses the stored cloud account email and password to get a JWT, then sends the add
         * request built from the mAdd* fields; the varargs are not read. It returns null when
         * login fails, the no-network marker string unchanged, or otherwise the result of
         * DevicecAPI_Add, which onPostExecute parses as JSON.
         */
        @Override
        protected String doInBackground(String... params) {
            String token = null;
            String JWT = null;
            String email = CloudAccountInfo.getEmail(Activity_AddDevice_Gi.this);
            String pwd = CloudAccountInfo.getPassword(Activity_AddDevice_Gi.this);

            //追加帳號登入動作, 取得 JWT token
            JWT = VSaaS_JSON_API.JWT_Auth(email, pwd);

            //JWT 取的結果
            if(JWT == null) {
                token = null;

            }
            else if(JWT.equals("VSaaS_API_ERR_NO_NETWORK")){
                token = JWT;
            }
            else{
                // The retry count rises here only when a JWT was obtained, so missing network does
                // not use up the retry budget. onPostExecute counts auth failures.
                mVSaaSTaskRetryCount++;
                token = VSaaS_JSON_API.DevicecAPI_Add(JWT, mAddDevUID, mAddDevAcc, mAddDevPwd, mAddDevNickname, mAddDevChannel, mAddDevClassCode, mAddDevAccType);
            }
            return token;
        }

        @Override
        protected void onPostExecute(String result) {
            // A task can finish after the activity is gone, for example after back or a retry from
            // the timer, so nothing touches views once it is destroyed.
            if(isDestroyed())
                return ;

            // A null result retries only when the wireless helper exists. For example, a round
            // where the JWT succeeds but the add returns null raises the counter by 2, so the
            // error dialog appears once the counter passes 10. On the wired path a null result is
            // only logged.
            if(result == null){
                updateStatus(0, "Add Device to VSaaS Account Fail: result == null");
                if (mEasyWiFi != null) {
                    if (++mVSaaSTaskRetryCount > VSAAS_TASK_RETRY_MAX) {
                        showErrorMsg(getString(R.string.txt_api_tips_err));
                    } else {
                        // retryAddDevice waits until the phone reports a connected network again
                        // and then executes a new task.
                        mEasyWiFi.addWifi();
                        retryAddDevice();
                    }
                }
            }
            else if(result.equals("VSaaS_API_ERR_NO_NETWORK")){
                if (mEasyWiFi != null) {
                    mEasyWiFi.addWifi();
                    retryAddDevice();
                }
            }else {
                try {
                    JSONObject response = new JSONObject(result);
                    // Code "1" is success and the other codes handled below are errors. getString
                    // throws JSONException when "code" is missing, which the catch below reports
                    // as a generic API error.
                    if(response.getString("code").equals("1")){
                        updateStatus(0, "Add Device to VSaaS Account Success!! AddDevice Complete!!");

                        // mDevClassCode decides which success path runs. doOK sets it to IP
                        // camera, and getRDTDeviceCompleted sets it to the reported class.
                        if(mDevClassCode == ClassCode.IP_Camera) {
                            jumpToAddDeviceSuccess_IPCAM(mAddDevProdName,mDevClassCode);
                        }else {
                            jumpToAddDeviceSuccess(mAddDevProdName,mDevClassCode);
                        }
                        // Clearing the task means a later back press or success-screen return has
                        // nothing to cancel.
                        mAddTask = null;
                    }
                    else if(response.getString("code").equals("-2")){
                        updateStatus(0, "Add Device to VSaaS Account Fail: VSaaS_JSON_API.RESP_DEV_UID_INVALID");
                        showErrorMsg(getString(R.string.tips_uid_invalid));
                    }
                    else if(response.getString("code").equals("-3")){
                        updateStatus(0, "Add Device to VSaaS Account Fail: VSaaS_JSON_API.RESP_DEV_UID_DUP");
                        showErrorMsg(getString(R.string.tips_uid_be_used));
                    }
                    else if(response.getString("code").equals("-7")){
                        if (mVSaaSTaskRetryCount > VSAAS_TASK_RETRY_MAX) {
                            updateStatus(0, "Add Device to VSaaS Account Fail: VSaaS_JSON_API.RESP_DEV_CONNEC_FAILED");
                            showErrorMsg(getString(R.string.tips_uid_connect_err));
                        }
                        else {
                            updateStatus(0, "*Add Device to VSaaS Account Fail: VSaaS_JSON_API.RESP_DEV_CONNEC_FAILED, Retry: " + mVSaaSTaskRetryCount);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mAddTask = new DeviceAddTask();
                                    mAddTask.execute();
                                }
                            }, 5000);
                        }
                    }
                    else {
                        updateStatus(0, "Add Device to VSaaS Account Fail: unknow error code: " + response.getString("code"));
                        showErrorMsg(getString(R.string.txt_api_tips_err));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    updateStatus(0, "Add Device to VSaaS Account Fail: JSONException: " + result);
                    showErrorMsg(getString(R.string.txt_api_tips_err));
                }
            }
        }
    }

    //Starts the cloud add request after a picture upload or a successful device check
    private Handler addDeviceHandler = new Handler(){
        // Both messages start a fresh cloud add request with channel 0, account "admin" and the
        // class and type taken from mDevClassCode. They differ only in the picture handling and in
        // whether the product name is read.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            msg.getData();
            switch (msg.what) {
                case HANDLER_WHAT_PICUPLOAD_COMPLETE:
                    // The picture record is written only when both uploads succeeded; otherwise
                    // this message does nothing. saveInBackground is not waited on, so the cloud
                    // add starts whether or not that save later succeeds.
                    if(uploadPicMediumSuccess && uploadPicSmallSuccess){
                        //add into Parse
                        ParseObject devicePhoto = new ParseObject("devicePhoto");
                        devicePhoto.put("AID", 0);
                        devicePhoto.put("UID", mDevUID);
                        devicePhoto.put("picMedium",fileMedium);
                        devicePhoto.put("picSmall",fileSmall);
                        devicePhoto.put("userID", ParseUser.getCurrentUser());
                        devicePhoto.saveInBackground();


                        mVSaaSTaskRetryCount = 0;
                        updateStatus(90, "Request Add RDT device to VSaaS Account with picture");
                        mAddTask = new DeviceAddTask();
                        // The type id comes from AllDeviceList.classCodeToType, so mDevClassCode
                        // must be a class code that it can map.
                        String channel = Integer.toString(0);
                        String class_code = Integer.toString(mDevClassCode.getValue());
                        String type = Integer.toString(AllDeviceList.classCodeToType(mDevClassCode).getTypeID());

                        // The snapshot must be filled before execute because doInBackground and
                        // every later retry read these fields.
                        mAddDevUID        = mDevUID;
                        mAddDevAcc        = "admin";
                        mAddDevPwd        = mDevPassword;
                        mAddDevNickname   = mDevName;
                        mAddDevChannel    = channel;
                        mAddDevClassCode  = class_code;
                        mAddDevAccType    = type;
                        mAddTask.execute(mDevUID, "admin", mDevPassword, mDevName, channel, class_code,  type);

                    }
                    break;
                case HANDLER_WHAT_JUMP_TO_SUCCESS:
                    // Kept in mAddDevProdName so that onPostExecute can pass the product name to
                    // the success path after the network round trip; it defaults to "" when the
                    // key is absent.
                    mAddDevProdName = msg.getData().getString(BUNDLE_KEY_PRODNAME, "");
                    mVSaaSTaskRetryCount = 0;
                    updateStatus(90, "Request Add RDT device to VSaaS Account");
                    mAddTask = new DeviceAddTask();
                    String channel = Integer.toString(0);
                    String class_code = Integer.toString(mDevClassCode.getValue());
                    String type = Integer.toString(AllDeviceList.classCodeToType(mDevClassCode).getTypeID());

                    mAddDevUID        = mDevUID;
                    mAddDevAcc        = "admin";
                    mAddDevPwd        = mDevPassword;
                    mAddDevNickname   = mDevName;
                    mAddDevChannel    = channel;
                    mAddDevClassCode  = class_code;
                    mAddDevAccType    = type;

                    mAddTask.execute(mDevUID, "admin", mDevPassword, mDevName, channel, class_code,  type);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adds the device to the local database and returns its new row id, or -1. For an IP camera an
     * accessory row for channel 0 is added first if one is not already there. The base row is
     * added only when no row has this UID, so an existing UID also returns -1, which the callers
     * show as a duplicate. A SQLException returns -1 with a database-error toast. The picture path
     * is stored only when a picture file is set.
     */
    private long onDBAddDevice(String strProdName, ClassCode usDevClassCode) {
        long db_id = -1;
        String dev_nickname = mDevName;
        String dev_uid = mDevUID;
        String view_pwd = mDevPassword;

        DatabaseManager manager = new DatabaseManager(this);

        // If it's an IP camera, also add an accessory entry for it
        if (usDevClassCode == ClassCode.IP_Camera) {
            if (!manager.haveAccessory(dev_uid, 0, AccessoryType.IPCAM)) {
                manager.addAccessory(dev_uid, 0, AccessoryType.IPCAM, ((devicePicFile != null) ? devicePicFile.getAbsolutePath() : null));
            }
        }

        try {
            if (!manager.haveSmartDevBase(dev_uid)) {
                db_id = manager.addSmartDevBase(dev_uid, usDevClassCode, strProdName, dev_nickname, view_pwd, 0, ((devicePicFile != null) ? devicePicFile.getAbsolutePath() : null));
                Toast.makeText(Activity_AddDevice_Gi.this, getText(R.string.adddev_ok).toString(), Toast.LENGTH_SHORT).show();
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
            Toast.makeText(Activity_AddDevice_Gi.this, getText(R.string.activity_add_device_database_error), Toast.LENGTH_SHORT).show();
        }

        mDevUID = dev_uid;
        mDevName = dev_nickname;
        mDevPassword = view_pwd;

        return db_id;
    }

    /**
     * Entry point of the IP camera add after getConnected. It forces the class to IP camera, so
     * onPostExecute later takes the IP camera success path.
     */
    private void doOK() {
        mDevClassCode = ClassCode.IP_Camera;
        String dev_nickname = mDevName;
        String dev_uid = mDevUID;
        String view_pwd = mDevPassword;

        mVSaaSTaskRetryCount = 0;
        updateStatus(90, "Request Add IPCam to VSaaS Account");
        mAddTask = new DeviceAddTask();
        String channel = String.valueOf(0);
        String class_code = String.valueOf(mDevClassCode.getValue());
        String dev_type = String.valueOf(AllDeviceList.classCodeToType(mDevClassCode).getTypeID());

        mAddDevUID        = mDevUID;
        mAddDevAcc        = "admin";
        mAddDevPwd        = mDevPassword;
        mAddDevNickname   = mDevName;
        mAddDevChannel    = channel;
        mAddDevClassCode  = class_code;
        mAddDevAccType    = dev_type;

        mAddTask.execute(dev_uid, "admin", view_pwd, dev_nickname, channel, class_code, dev_type);
    }

    /**
     * Finishes an IP camera add after the cloud accepted it. It refuses when the camera list
     * already holds 6 or more entries: with 5 it proceeds, with 6 it shows the list-full alert. A
     * new database row starts ThreadTPNS and then opens the success screen with request code 0,
     * whose result is handled in onActivityResult.
     */
    private void jumpToAddDeviceSuccess_IPCAM(String strProdName, ClassCode usDevClassCode){
        mDiaDismiss();

        String mDevUID = this.mDevUID;

        if (ActivityDevicesMain_Gi.mCameraList.size() < 6) {
            db_id = onDBAddDevice(strProdName,usDevClassCode);//加入 SQL_Database
            if (db_id == -1) {
                showAlert(this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_add_camera_duplicated).toString(), getText(R.string.ok).toString());
            } else {
                Toast.makeText(this, getText(R.string.adddev_tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();
                //message notification
                ThreadTPNS threadTPNS = new ThreadTPNS(this, mDevUID, 2, 2);
                threadTPNS.start();

                Bundle bundle = new Bundle();
                bundle.putShort("DEVICE_CLASS_CODE", (short) usDevClassCode.getValue());
                bundle.putString("UID", mDevUID);
                bundle.putString("PASSWORD", mDevPassword);
                // Each version char is widened to its numeric value for the int array.
                if (devVer != null) {
                    bundle.putIntArray("DEVICEVERSION", new int[] { devVer[0], devVer[1], devVer[2] });
                }
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent = intent.setClass(this, Activity_AddDeviceSuccess.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        } else {
            showAlert(this, getText(R.string.adddev_tips_warning), getText(R.string.activity_add_device_ipcam_list_already_reached_max), getText(R.string.ok));
        }
    }

    /**
     * Validates the wireless form and copies the AP and Wi-Fi fields into the member fields; it
     * returns true only when every check passes. The checks run in order and only the first
     * failure is shown: empty UID, length other than 20, non-alphanumeric chars, empty security
     * code, empty AP, empty Wi-Fi SSID, then a UID already in the camera list, compared ignoring
     * case. For example, a 20-char "ABCDEFGHIJ0123456789" passes the UID checks, while 19 chars
     * fail on length. The Wi-Fi and AP passwords may be empty.
     */
    private boolean doCheckWireless() {
        boolean ret = false;
        mDevAP = edtAPSSID.getText().toString();
        mDevAPPwd = edtAPpwd.getText().toString();

        mWifiSSID = tvSSID.getText().toString();
        mWifiPassword = edtWifiPWD.getText().toString();

        String dev_uid = mDevUID;
        String view_pwd = mDevPassword;

        if(dev_uid.length() == 0) {
            tvErr.setText(getText(R.string.adddev_tips_dev_uid));
            layoutErr.setVisibility(View.VISIBLE);
        }
        else if(dev_uid.length() != 20){
            tvErr.setText(getText(R.string.device_setup_notice_uid_format_invalid));
            layoutErr.setVisibility(View.VISIBLE);
        }
        else if(dev_uid.matches("[a-zA-Z0-9]+") == false){
            tvErr.setText(getText(R.string.adddev_tips_dev_uid_special_characters));
            layoutErr.setVisibility(View.VISIBLE);
        }
        else if(view_pwd.length() == 0) {
            tvErr.setText(getText(R.string.adddev_tips_dev_security_code));
            layoutErr.setVisibility(View.VISIBLE);
        }
        else if(mDevAP.length() == 0){
            tvErr.setText(getText(R.string.adddev_tips_enter_AP));
            layoutErr.setVisibility(View.VISIBLE);
        }
        else if(mWifiSSID.length() == 0){
            tvErr.setText(getText(R.string.adddev_tips_enter_WIFI));
            layoutErr.setVisibility(View.VISIBLE);
        } else {
            boolean isFound = false;
            for (HomeAutomationCamera item : ActivityDevicesMain_Gi.mCameraList) {
                if (dev_uid.equalsIgnoreCase(item.smartHomeCamera.getUID())) {
                    isFound = true;
                    break;
                }
            }

            if (isFound)
            {
                tvErr.setText(getText(R.string.adddev_tips_add_camera_duplicated));
                layoutErr.setVisibility(View.VISIBLE);
            }
            else ret = true;
        }
        return ret;
    }

    /**
     * Same UID, security code and duplicate checks as doCheckWireless, without the AP and Wi-Fi
     * fields. It returns true only when all of them pass.
     */
    private boolean doCheckWired() {
        boolean ret = false;
        String dev_uid = mDevUID;
        String view_pwd = mDevPassword;

        if(dev_uid.length() == 0) {
            tvErr.setText(getText(R.string.adddev_tips_dev_uid));
            layoutErr.setVisibility(View.VISIBLE);
        }
        else if(dev_uid.length() != 20){
            tvErr.setText(getText(R.string.device_setup_notice_uid_format_invalid));
            layoutErr.setVisibility(View.VISIBLE);
        }
        else if(dev_uid.matches("[a-zA-Z0-9]+") == false){
            tvErr.setText(getText(R.string.adddev_tips_dev_uid_special_characters));
            layoutErr.setVisibility(View.VISIBLE);
        }
        else if(view_pwd.length() == 0) {
            tvErr.setText(getText(R.string.adddev_tips_dev_security_code));
            layoutErr.setVisibility(View.VISIBLE);
        }
        else {
            boolean isFound = false;
            for (HomeAutomationCamera item : ActivityDevicesMain_Gi.mCameraList) {
                if (dev_uid.equalsIgnoreCase(item.smartHomeCamera.getUID())) {
                    isFound = true;
                    break;
                }
            }

            if (isFound)
            {
                tvErr.setText(getText(R.string.adddev_tips_add_camera_duplicated));
                layoutErr.setVisibility(View.VISIBLE);
            }
            else ret = true;
        }
        return ret;
    }

    /**
     * Any returning activity dismisses the progress dialog first, including the picture pickers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mDiaDismiss();
        Glog.E(TAG, "2s dismiss by onActivityResult: request: " + requestCode + ", result: " + resultCode);

        switch (requestCode) {
            // Return from the success screen. It cancels any task still running and passes the
            // device details back to this activity's caller with result code
            // ActivityDevicesMain_Gi.addDevClassCode, then finishes. The intent's class is only
            // carried along inside the result and is not started here.
            case 0:
                if (mAddTask != null) {
                    mAddTask.cancel(false);
                    mAddTask = null;
                }

                Intent intent = new Intent();
                intent.setClass(Activity_AddDevice_Gi.this, qr_codeActivity.class);
                Bundle extras = new Bundle();
                extras.putLong("db_id", db_id);
                extras.putString("dev_nickname", mDevName);
                extras.putString("dev_uid", mDevUID);
                extras.putString("view_acc", "admin");

                // The success screen may report a changed password; otherwise the password used
                // for the add is returned.
                if ((data != null) && data.hasExtra("newPassword")) {
                    extras.putString("view_pwd", data.getStringExtra("newPassword"));
                }
                else {
                    extras.putString("view_pwd", mDevPassword);
                }

                // Pass on the gateway sensor list flag if it was returned
                if ((data != null) && (data.hasExtra("enterGatewaySensorListPage"))) {
                    extras.putBoolean("enterGatewaySensorListPage", data.getBooleanExtra("enterGatewaySensorListPage", false));
                }

                extras.putInt("camera_channel", 0);
                intent.putExtras(extras);
                setResult(ActivityDevicesMain_Gi.addDevClassCode, intent);
                finish();
                break;
            case REQUEST_CODE_SELECT_AP:
                // The encryption value defaults to 6 when the picker does not send "enc", and the
                // shown SSID changes only when one came back.
                if ((resultCode == Activity.RESULT_OK)) {
                    String WiFiSSID = data.getStringExtra("SSID");
                    wifi_enc = data.getIntExtra("enc", 6);
                    if (WiFiSSID != null){
                        tvSSID.setText(WiFiSSID);
                    }
                }
                break;
            case REQUESTCODE_TAKEPICTURES:
                // When the camera is cancelled, the file is deleted only if no earlier pick
                // succeeded, so a picture chosen before survives a cancelled retake.
                if (resultCode == Activity.RESULT_OK) {
                    if ((devicePicFile != null) && devicePicFile.exists()) {
                        PicturePickerDialog.setPicIntoImageView(devicePicView, devicePicFile);
                    }
                    getPicFileSuccess = true;
                }
                else if (getPicFileSuccess == false) {
                    if(devicePicFile != null) {
                        devicePicFile.delete();
                        devicePicFile = null;
                    }
                }
                break;
            case REQUESTCODE_CHOOSEEXISTINGPHOTO:
                // The gallery image is copied into devicePicFile. A failed copy is only logged and
                // the pick is still marked successful.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();
                    try {
                        PicturePickerDialog.copyFileContent(PicturePickerDialog.getFileFromGalley(this, selectedImage), devicePicFile);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (devicePicFile != null) {

                        PicturePickerDialog.setPicIntoImageView(devicePicView, devicePicFile);
                    }
                    getPicFileSuccess = true;
                }
                else if (getPicFileSuccess == false) {
                    if(devicePicFile != null) {
                        devicePicFile.delete();
                        devicePicFile = null;
                    }
                }
                break;
        }
    }

    private boolean isSDCardValid()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Back removes pending delayed retries, cancels the running task, returns result 0 and
     * finishes. It returns false for back, and every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handler.removeCallbacksAndMessages(null);
                if (mAddTask != null) {
                    mAddTask.cancel(false);
                    mAddTask = null;
                }
                setResult(0);
                finish();
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Creates a dialog only when none is showing, so repeated calls reuse the open one. Cancelling
     * it also unregisters a pending wifiScanReceiver, so a cancelled wireless add never starts its
     * check.
     */
    private void mDiaShow(){
        if (ProgressDialog == null || !ProgressDialog.isShowing()){
            ProgressDialog = IOTCProgressDialog.show(this, null, getString(R.string.txt_processing),false,false,480000L);
            ProgressDialog.setCanceledOnTouchOutside(false);
            ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ProgressDialog = null;
                    if(isRegisterReceiver == true) {
                        unregisterReceiver(wifiScanReceiver);
                        isRegisterReceiver = false ;
                    }
                }
            });
        }
    }

    /**
     * Skipped after destroy because a callback may arrive late. The field is cleared so that
     * mDiaShow builds a new dialog next time.
     */
    private void mDiaDismiss(){
        if(!isDestroyed() && ProgressDialog != null && ProgressDialog.isShowing()){
            ProgressDialog.dismiss();
            ProgressDialog = null;
        }
    }

    /**
     * Called from the alert buttons and the Custom_Ok_Dialog button. Request 0 sets result 80 and
     * any other request sets 0. Both cancel pending retries and the running task, but only
     * REQUEST_CODE_SELECT_AP finishes the activity, so other alerts leave the form open for
     * another try.
     */
    @Override
    public void click(int request) {
        mDiaDismiss();

        if (request == 0) {
            setResult(80);
        }
        else {
            setResult(0);
        }

        handler.removeCallbacksAndMessages(null);
        if (mAddTask != null) {
            mAddTask.cancel(false);
            mAddTask = null;
        }

        if(request == REQUEST_CODE_SELECT_AP){
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * The helper's failure codes -1 to -9 each map to a warning message. Any other code only
     * dismisses the dialog. The device AP is disabled on the phone first, so the phone can leave
     * the device's network.
     */
    @Override
    public void getCheckingErr(int result){
        if(WifiAdmin != null){WifiAdmin.disableNetwork(mDevAP);}
        Glog.D("Alex", "Activity_AddDevice_Gi,getCheckingErr!!!result:"+result);
        mDiaDismiss();
        Glog.E("Alex", "2s dismiss by getCheckingErr");
        final int fResult = result;
        switch (fResult) {
            case -8:
                showAlert(this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_failed_get_wifilist).toString(),
                        getText(R.string.ok).toString());
                break;
            case -9:
                showAlert(this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_network_unreachable).toString(),
                        getText(R.string.ok).toString());
                break;
            case -7:
                showAlert(this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_failed_create_channel).toString(),
                        getText(R.string.ok).toString());
                break;
            case -6:
                showAlert(this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_cant_connect_AP).toString(),
                        getText(R.string.ok).toString());
                break;
            case -5:
                showAlert(this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_failed_create_session).toString(),
                        getText(R.string.ok).toString());
                break;
            case -4:
                showAlert(this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_failed_set_wifi).toString(),
                        getText(R.string.ok).toString());
                break;
            case -3:
                if (mIsWired)
                    showAlert(this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_pws_not_correct).toString(),
                            getText(R.string.ok).toString());
                else
                    showAlert(this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_pws_not_correct).toString(),
                            getText(R.string.ok).toString());
                break;
            case -2:
                showAlert(this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_check_failed).toString(),
                        getText(R.string.ok).toString());
                break;
            case -1:
                showAlert(this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_check_unknown).toString(),
                        getText(R.string.ok).toString());
                break;

        }
    }

    /**
     * Called when the device check connects. Only an IP camera target continues to doOK; any other
     * target gets the unreachable warning.
     */
    @Override
    public void getConnected(MyCamera cam) {
        WifiAdmin.disableNetwork(mDevAP);
        Glog.D("Alex", "Activity_AddDevice_Gi,getConnected!!!,hasPassword: "+(mDevPassword != null));
        if (mDevPassword != null) {
            mTempCamera = null;
            if (mTargetClassCode != ClassCode.IP_Camera.getValue()) {
                showAlert(this, getString(R.string.adddev_tips_warning), getString(R.string.adddev_tips_network_unreachable), getString(R.string.ok));
            }
            else {
                doOK();
            }
        }
    }

    /**
     * Only two main/sub code pairs show a failure dialog, and the first of them only when nTimeOut
     * is 0. Any other combination is ignored here.
     */
    @Override
    public void getRDTCheckingErr(int nErrorCodeMain, int nErrCodeSub, int nTimeOut) {
        Glog.D("Alex", "Activity_AddDevice_Gi,getRDTCheckingErr!!!");
        if (nErrorCodeMain == 5566 && nErrCodeSub == 7788) {
            switch (nTimeOut) {
                case 0:
                    showAddDeviceFailDialog(this, getText(R.string.adddev_tips_failed_title).toString(),
                            getText(R.string.adddev_tips_failed_not_fund).toString(), getText(R.string.ok));
                    break;
                default:
                    break;
            }
        }
        else if (nErrorCodeMain == 5566 && nErrCodeSub == 7789) {
            showAddDeviceFailDialog(this, getText(R.string.adddev_tips_failed_title).toString(),
                    getText(R.string.adddev_tips_cant_connect_AP).toString(), getText(R.string.ok));
        }
    }

    /**
     * Result of the RDT check for targets that are not IP cameras. A pPassResponse of 1 stores the
     * class code and posts HANDLER_WHAT_JUMP_TO_SUCCESS, so the cloud add starts from the main
     * thread's message queue. A value of 0 means a wrong password, -1 means unreachable, and other
     * values do nothing. An IP camera target or a null class code shows the unreachable warning.
     */
    @Override
    public void getRDTDeviceCompleted(String strProdName, ClassCode usDevClassCode, short pPassResponse,int c15WiFiResponse,char[] devVer) {
        Glog.D("Alex", "Activity_AddDevice_Gi,getRDTDeviceCompleted!!!");
        if (mTargetClassCode != ClassCode.IP_Camera.getValue() && usDevClassCode != null) {
            this.devVer = devVer;
            switch (pPassResponse){
                case -1:
                    showAlert(this, getString(R.string.adddev_tips_warning), getString(R.string.adddev_tips_network_unreachable), getString(R.string.ok));
                    break;
                case 0:
                    showAlert(this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.tips_pws_not_correct).toString(), getText(R.string.ok).toString());
                    break;
                case 1:
                    Bundle param = new Bundle();
                    param.putString(BUNDLE_KEY_PRODNAME,strProdName);
                    param.putShort(BUNDLE_KEY_DEV_CLASSCODE, (short)usDevClassCode.getValue());
                    mDevClassCode = usDevClassCode;
                    Message msg = addDeviceHandler.obtainMessage(HANDLER_WHAT_JUMP_TO_SUCCESS);
                    msg.setData(param);
                    msg.sendToTarget();
                    break;
                default:
                    break;
            }

        }
        else {
            showAlert(this, getString(R.string.adddev_tips_warning), getString(R.string.adddev_tips_network_unreachable), getString(R.string.ok));
        }
    }

    /**
     * The parameters shadow the member fields of the same names. Wired uses CheckDeviceAlive with
     * only the device credentials. Wireless uses EasyWiFiSetting with the device AP and home Wi-Fi
     * and a 120000 ms (2 minute) check timeout. Both helpers are kept in fields so that onPause
     * can stop them and onPostExecute can reach the wireless one.
     */
    private void runDeviceCheck(String mDeviceName, String mDeviceUID,String mDevicePWD,String mWifiSSID,String mWifiPassword,String mDevAP,String mDevAPPwd,boolean mIsWired){
        if(mIsWired){
            mCheckDev = new CheckDeviceAlive(this, this,this,mDeviceName,mDeviceUID,mDevicePWD);
            mCheckDev.setCallback(this);
            mCheckDev.startCheck();
        }else{
            mEasyWiFi = new EasyWiFiSetting(this, this,this, mDeviceName, mDeviceUID, mDevicePWD, mDevAP, mDevAPPwd, mWifiSSID, mWifiPassword);
            mEasyWiFi.setCheckingTimeout(120000);
            mEasyWiFi.setCallback(this);
            mEasyWiFi.startSetWiFi();
        }
    }


    /**
     * Registering on every resume routes Custom_Ok_Dialog clicks to this activity's click().
     */
    @Override
    protected void onResume() {
        mIsItent = false;
        Custom_Ok_Dialog.registDialogListener(this);
        super.onResume();
    }

    /**
     * Any pause stops a running check, including when the success screen or a picker opens.
     */
    @Override
    protected void onPause() {
        if (mEasyWiFi != null) {mEasyWiFi.quit(mIsItent);}
        if (mCheckDev != null) {mCheckDev.quit(mIsItent);}
        super.onPause();
    }
    /**
     * Cancelling the timer stops any periodic retry tasks that retryAddDevice scheduled.
     */
    @Override
    protected void onDestroy() {
        mDiaDismiss();
        if (isRegisterReceiver) {
            unregisterReceiver(wifiScanReceiver);
            isRegisterReceiver = false ;
        }
        mRetryTimer.cancel();
        super.onDestroy();
    }

    /**
     * Wired mode clears the Wi-Fi values and starts the check at once. Wireless mode registers
     * wifiScanReceiver and starts a scan, and the check begins only when scan results arrive.
     * Nothing starts when validation fails; the error row shows the reason.
     */
    private void runAddDevice() {
        if (mMode == MyMode.WIRED){
            mWifiPassword = null;
            mWifiSSID = null;
            if (doCheckWired()){
                mDiaShow();
                String dev_nickname = mDevName;
                String dev_uid = mDevUID;
                String view_pwd = mDevPassword;
                mDevPassword = view_pwd;
                runDeviceCheck(dev_nickname, dev_uid, view_pwd, null,null,null,null,true);
            }
        }
        else {
            if (doCheckWireless()){
                mDiaShow();
                updateStatus(10, "start WiFi scan");
                //Check Net after ScanResults
                isRegisterReceiver = true ;
                registerReceiver(wifiScanReceiver,new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                WifiAdmin.startScan();
            }
        }
    }

    /**
     * Called from onPostExecute for classes other than IP camera. Each listed gateway, plug, light
     * or sensor class shares the path that falls through to the database add, which then opens the
     * success screen under request code 0. Any class not listed does nothing here.
     */
    private void jumpToAddDeviceSuccess(String strProdName, ClassCode usDevClassCode){
        Glog.D("Alex", "jumpToAddDeviceSuccess = " + usDevClassCode);
        switch (usDevClassCode) {
            case IP_Camera:
                mDiaShow();
                runAddDevice();
                break;
            case TUTKGateway:

            case Sampo_AIR_CONDITIONER:

            case TUTK_Plug:
            case TUTK_Light:
            case TUTK_PIR:
            case TUTK_Door:
            case TUTK_Water:
            case TUTK_Smoke:
            case TUTK_Siren:
            case TUTK_Gas:
            case TUTK_Vibrate:

            case Plug_1_Dayang:
            case Plug_2_Dayang:
            case Light_1_Dayang:
            case Light_2_Dayang:
            case PIR_1_Dayang:
            case Door_1_Dayang:

                mDiaDismiss();
                Glog.E("Alex", "2s dismiss by jumpToAddDeviceSuccess");

                // A duplicate UID or a database error gives -1, and both show the duplicate
                // warning.
                db_id = onDBAddDevice(strProdName,usDevClassCode);//加入 SQL_Database
                if (db_id == -1) {
                    showAlert(this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_add_camera_duplicated).toString(),
                            getText(R.string.ok).toString());
                }
                else {
                    //message notification
                    ThreadTPNS threadTPNS = new ThreadTPNS(this,mDevUID,2,2);
                    threadTPNS.start();

                    Bundle bundle = new Bundle();
                    bundle.putShort("DEVICE_CLASS_CODE", (short)usDevClassCode.getValue());
                    bundle.putString("UID", mDevUID);
                    bundle.putString("PASSWORD", mDevPassword);
                    if (devVer != null) {
                        bundle.putIntArray("DEVICEVERSION", new int[] { devVer[0], devVer[1], devVer[2] });
                    }
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent = intent.setClass(this, Activity_AddDeviceSuccess.class);
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
        }
    }

    /**
     * Builds the alert from the given context, with a message centred and suffixed by
     * getErrorCode, and its button calls click(1), which does not finish the activity. It is shown
     * with runOnUiThread so that callbacks off the main thread can use it, and it replaces any
     * alert already showing, so only one mAlertDialog is ever visible.
     */
    protected void showAddDeviceFailDialog(Context context, CharSequence title,
                                           CharSequence message, CharSequence btnTitle) {
        if(!isFinishing()){
            final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
            dlgBuilder.setTitle(title);
            dlgBuilder.setMessage(message + getErrorCode());
            dlgBuilder.setCancelable(false);
            dlgBuilder.setPositiveButton(btnTitle,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Activity_AddDevice_Gi.this.click(1);
                            Glog.E("Alex", "2s dismiss by showAddDeviceFailDialog,setPositiveButton");
                        }
                    });

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (mAlertDialog != null) {
                        if(mAlertDialog.isShowing()){
                            mAlertDialog.dismiss();
                        }
                    }
                    mAlertDialog = dlgBuilder.show();
                    TextView messageView = (TextView)mAlertDialog.findViewById(android.R.id.message);
                    if (messageView != null) {
                        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                }
            });
        }
    }
    /**
     * Uses request 1, so the OK button leaves the activity open.
     */
    private void showAlert(Context context, CharSequence title,
                           CharSequence message, CharSequence btnTitle) {
        showAlert(context, title, message, btnTitle, 1);
    }

    /**
     * The request is passed unchanged to click(); only REQUEST_CODE_SELECT_AP finishes the
     * activity, and 0 changes the result code to 80. The isFinishing check runs on the calling
     * thread, before the runnable is queued.
     */
    private void showAlert(Context context, CharSequence title,
                           CharSequence message, CharSequence btnTitle,final int request) {
        if(!isFinishing()){
            final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
            dlgBuilder.setTitle(title);
            dlgBuilder.setMessage(message + getErrorCode());
            dlgBuilder.setCancelable(false);
            dlgBuilder.setPositiveButton(btnTitle,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Activity_AddDevice_Gi.this.click(request);
                            Glog.E("Alex", "2s dismiss by showAlert,setPositiveButton");
                        }
                    });

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (mAlertDialog != null) {
                        if(mAlertDialog.isShowing()){
                            mAlertDialog.dismiss();
                        }
                    }
                    mAlertDialog = dlgBuilder.show();
                }
            });
        }
    }

    /**
     * The suffix is built on the calling thread, so it reflects mAddStep when the error happened.
     * isFinishing is checked again on the main thread just before the dialog is shown.
     */
    private void showErrorMsg(String errMsg) {
        final String fErrMsg = errMsg + getErrorCode();

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(!isFinishing()){
                    Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(Activity_AddDevice_Gi.this, fErrMsg, getResources()
                            .getString(R.string.ok), 0);
                    dlg.setCanceledOnTouchOutside(false);
                    dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dlg.show();
                }
            }
        });
    }


    /**
     * For example, with mAddStep 90 this returns a new line followed by "(<upload failure text>:
     * 90)". At step 0 it returns an empty string.
     */
    private String getErrorCode()
    {
        return (mAddStep > 0) ? ("\n(" + getString(R.string.file_upload_fail) + ": " + mAddStep + ")") : "";
    }

    /**
     * One timer serves the whole activity and is cancelled in onDestroy. Its tasks run on the
     * timer's thread, not the main thread.
     */
    private Timer mRetryTimer = new Timer();
    private TimerTask mRetryTask = null;
    /**
     * Each call schedules a new task that first runs after 5 s and then every 3 s until a network
     * is connected. At that point it executes a new add task with the stored mAdd* fields and
     * cancels itself so that it stops repeating.
     */
    private void retryAddDevice() {
        mRetryTask = new TimerTask() {

            @Override
            public void run() {
                if (isNetworkAvailable()) {
                    mAddTask = new DeviceAddTask();
                    mAddTask.execute();
                    mRetryTask.cancel();
                }
            }
        };

        mRetryTimer.schedule(mRetryTask, 5000, 3000);
    }

    /**
     * True only when an active network exists and reports both connected and available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    /**
     * Step 0 only writes the log. A nonzero step can only raise mAddStep: for example 10, then 90,
     * then 50 leaves it at 90, and the dialog shows the processing text followed by "90%". The
     * dialog text is set on the main thread because the helpers may call this from other threads.
     */
    @Override
    public void updateStatus(int step, String status) {
        if (step != 0) {
            if (step > mAddStep) {
                mAddStep = step;
            }
            final String message = getString(R.string.txt_processing) + mAddStep + "%";

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(ProgressDialog != null){
                        ProgressDialog.setProgressMessage(message);
                    }
                }
            });
        }
        // Each log line carries a timestamp, and the step when it is positive.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String now = formatter.format(new Date());

        Glog.D("EasyWiFi", now + " " + status + (step > 0 ? ("..." + step + "%") : ""));
    }

    /**
     * Holds a UID and IP pair. The constructor's port argument is not stored.
     */
    private class SearchResult {
        public String UID;
        public String IP;

        public SearchResult(String uid, String ip,int mPort) {
            UID = uid;
            IP = ip;
        }
    }
}
