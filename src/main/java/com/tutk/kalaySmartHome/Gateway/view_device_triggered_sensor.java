/*
 * Shows the state of one triggered-type sensor accessory on a gateway: its title, its icon or
 * custom picture, whether it is currently triggered, a low-battery warning and a log list of
 * trigger entries. onCreate reads the gateway UID, class code, accessory type and AID from the
 * intent extras and registers this activity as the gateway's sensor delegate. It then shows a
 * loading dialog and sends a query to the accessory. The gateway's reply arrives in
 * receive_27_28_Only_N_DataInfo, which merges the data into the shared AllDeviceList, refreshes
 * the UI and dismisses the dialog. The inner adapter reads mTriggeredList and mIsTriggered
 * straight from the activity, so updateUI must replace them before notifying it.
 */
package com.tutk.kalaySmartHome.Gateway;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import appteam.PicturePickerDialog;

import com.tutk.Logger.Glog;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.GiSherlockActivity;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.Accessory.TriggeredTypeAccessory;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.smarthome.device.SmartDevFactory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;

public class view_device_triggered_sensor extends GiSherlockActivity implements
                                                                       IRegisterSmartDevListener,
                                                                       View.OnClickListener,
                                                                       Serializable,
                                                                       IRegisterGatewaySensorListener {
    private static final String TAG = "view_device_triggered_sensor";
    private static final int REQUEST_CODE_SMARTHOMEDEVICE_VIEW = 1;

    // Device Resource
    private ImageView view_device_abocom_outlet_0_imageView = null;
    private AnimationDrawable anim = null;

    /**
     * Only btn_first and btn_fourth get click listeners here, and findView hides btn_fourth.
     */
    private Button btn_first = null;
    private Button btn_second = null;
    private Button btn_third = null;
    private Button btn_fourth = null;

    /**
     * strUid and nAID together key the accessory in AllDeviceList and in the picture-path
     * database.
     */
    private String strUid = null;
    /**
     * Stays UNKNOWN until onCreate maps the extra, and findView's icon switch depends on it.
     */
    private ClassCode mClassCode = ClassCode.UNKNOWN;

    /**
     * The gateway whose delegate_Gateway_Sensor is pointed at this activity so that the receive_*
     * callbacks arrive here; onDestroy releases it.
     */
    private TUTK_Gateway mDevice;

    /**
     * Null when the looked-up accessory is not a TriggeredTypeAccessory, in which case
     * updateAccessory sends nothing.
     */
    private TriggeredTypeAccessory triggeredAccessory;
    private AccessoryType nAccessoryType;
    private int nAID = 0;

    /**
     * back() cancels and clears this if it is set.
     */
    private Timer timer = null;

    /**
     * Null whenever no dialog is tracked; it is cleared on cancel and on dismiss.
     */
    private IOTCProgressDialog mProgressDialog;

    // Indicates low battery
    private LinearLayout layoutLowBattery = null;

    // Log list view
    private ListView mListView = null;
    private TriggeredLogAdapter mLogAdapter = null;

    /**
     * Shared with TriggeredLogAdapter; replaced by updateUI from the accessory's state.
     */
    private boolean mIsTriggered = false;
    private ArrayList<String> mTriggeredList = new ArrayList<String>();
    private LinearLayout lin_triggered;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras must be present; the same bundle is later forwarded unchanged to the settings
        // screen.
        Bundle bundle = getIntent().getExtras();
        mClassCode = ClassCode.map(bundle.getShort("dev_classcode"));
        strUid = bundle.getString("dev_uid");
        this.nAccessoryType = AccessoryType.map(bundle.getInt("accessoryType"));
        nAID = bundle.getInt("accessoryAID");

        ActionBar ab2 = getActionBar();
        ab2.hide();

        // The gateway must already be in AllDeviceList for this UID, since its fields are written
        // straight away.
        mDevice = AllDeviceList.getGatewayByUID(strUid);
        mDevice.delegate_Gateway_Sensor = this;

        Accessory acc = AllDeviceList.getAccByUIDAID(strUid, nAID);
        // Gives the accessory the gateway's control object, so the accessory's commands go out
        // through this gateway.
        acc.setIotcHACtrl(mDevice.mIotcHACtrl);
        if (acc instanceof TriggeredTypeAccessory) {
            triggeredAccessory = (TriggeredTypeAccessory)acc;
        }

        // The dialog is shown and the query sent before the layout is inflated. The reply handler
        // dismisses the dialog; the last argument passed to show is 30 * 1000 = 30000 ms.
        setProgressDialogShow();
        updateAccessory();

        setContentView(R.layout.kalay_view_device_triggered_sensor);

        lin_triggered = (LinearLayout)findViewById(R.id.lin_triggered);
        // Both indicators start hidden until updateUI has real data.
        lin_triggered.setVisibility(View.INVISIBLE);
        layoutLowBattery = (LinearLayout)findViewById(R.id.layoutLowBattery);
        layoutLowBattery.setVisibility(View.INVISIBLE);

        Glog.E("Live", "onCreate:view_device_triggered_sensor");

        TextView tv = (TextView)findViewById(R.id.bar_text);

        // Accessory types not listed here keep the layout's default title text.
        switch (nAccessoryType) {
            case LIGHT:
                tv.setText(getText(R.string.title_activity_lighting));
                break;
            case PLUG:
                tv.setText(getText(R.string.title_activity_plug));
                break;
            case IPCAM:
                tv.setText(getText(R.string.title_activity_ipcamera));
                break;
            case DOOR_SENSOR:
                tv.setText(getText(R.string.title_activity_door));
                break;
            case SMOKE_SENSOR:
                tv.setText(getText(R.string.title_activity_smoke));
                break;
            case WATERLEAK_SENSOR:
                tv.setText(getText(R.string.title_activity_water));
                break;
            case PIR_SENSOR:
                tv.setText(getText(R.string.title_activity_PIR));
                break;
            case GAS_SENSOR:
                tv.setText(getText(R.string.title_activity_GAS));
                break;
            case VIBRATE_SENSOR:
                tv.setText(getText(R.string.title_activity_vibrate));
                break;
        }

        mListView = (ListView)findViewById(R.id.listView);
        mLogAdapter = new TriggeredLogAdapter(this);
        // The adapter starts out bound to the empty initial list.
        mListView.setAdapter(mLogAdapter);

        // findView ends by calling updateUI, so the first render uses whatever AllDeviceList
        // already holds.
        findView();
    }

    /**
     * Runs on every focus change, gaining or losing, and reloads any custom picture stored for
     * this UID and AID. A picture chosen on the settings screen therefore shows up on return.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        @SuppressWarnings("deprecation")
        DatabaseManager db = new DatabaseManager(this);
        String pathUri = db.getAccessoryPicPathByUIDAID(strUid, nAID);
        if (pathUri != null)
        {
            File _file = new File(pathUri);
            if ((_file != null) && (_file.isFile()) && (_file.exists())) {
                PicturePickerDialog.setPicIntoImageView(view_device_abocom_outlet_0_imageView, _file);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A "delete" key in the result means the accessory was removed. The result is passed up to
        // this screen's caller and the screen closes instead of refreshing.
        if ((data != null) && (data.getExtras() != null) && (data.getExtras().containsKey("delete"))) {

            setResult(Activity.RESULT_OK, data);
            finish();

            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            // Otherwise the accessory is queried again and the views are rebound and refreshed.
            updateAccessory();
            findView();
            updateUI();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fetches the accessory from AllDeviceList again each time, so it reflects whatever object the
     * latest merge left in the shared list.
     */
    private void updateUI() {

        triggeredAccessory = (TriggeredTypeAccessory)AllDeviceList.getAccByUIDAID(strUid, nAID);

        if (triggeredAccessory == null) {
            return;
        }

        try {
            // Only a trigger value of exactly 1 counts as triggered; any other value hides the
            // triggered banner.
            mIsTriggered = triggeredAccessory.getTrigger() == 1;
            mTriggeredList = triggeredAccessory.getTriggeredList();
            lin_triggered.setVisibility(mIsTriggered ? View.VISIBLE : View.INVISIBLE);

            // The warning appears at or below the threshold: power 20 shows it, power 21 hides it.
            if (triggeredAccessory.getPower() <= LOW_BATTERY) {
                layoutLowBattery.setVisibility(View.VISIBLE);

            } else {
                layoutLowBattery.setVisibility(View.INVISIBLE);
            }

            // Must come after the two fields are reassigned, because the adapter reads them
            // directly.
            mLogAdapter.notifyDataSetChanged();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views and sets the icon by class code. It is called from onCreate and again
     * after returning from settings.
     */
    private void findView() {

        view_device_abocom_outlet_0_imageView = (ImageView)findViewById(R.id.view_device_abocom_outlet_0_imageView);

        switch (mClassCode)
        {
            case TUTK_PIR:
                view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.icon_pir);
                break;

            case TUTK_Door:
                view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.icon_door);
                break;

            case TUTK_Water:
                view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.icon_water);
                break;

            case TUTK_Smoke:
                view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.icon_smoke);
                break;

            case TUTK_Siren:
                view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.icon_siren);
                break;
            case TUTK_Gas:
                view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.icon_gas);
                break;

            case TUTK_Vibrate:
                view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.icon_vibration);
                break;

            // For a gateway class code the icon comes from the accessory type instead; class codes
            // not listed keep the layout's background.
            case TUTKGateway:
                int nResId = SmartDevFactory.getIconResIdByAccessoryType(nAccessoryType);
                view_device_abocom_outlet_0_imageView.setBackgroundResource(nResId);
                break;
        }

        btn_first = (Button)findViewById(R.id.btn_first);
        btn_second = (Button)findViewById(R.id.btn_second);
        btn_third = (Button)findViewById(R.id.btn_third);
        btn_fourth = (Button)findViewById(R.id.btn_fourth);

        btn_first.setOnClickListener(this);
        btn_fourth.setOnClickListener(this);

        btn_fourth.setVisibility(View.INVISIBLE);

        // Resource id 0 removes these two buttons' backgrounds.
        btn_second.setBackgroundResource(0);
        btn_third.setBackgroundResource(0);

        updateUI();
    }

    @Override
    protected void onDestroy() {
        // The delegate is cleared only if it still points here, so another screen that has since
        // taken over the gateway delegate stays attached.
        if (mDevice != null && mDevice.delegate_Gateway_Sensor == this) {
            mDevice.delegate_Gateway_Sensor = null;
        }
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void back() {
        // Stops any pending timer before leaving, so it cannot fire after the screen closes.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the key runs back(); auto-repeated key events are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.bar_left_btn:
                back();
                break;

            // Forwards the same extras (UID, class code, type, AID) to the settings screen with
            // request code 2; onActivityResult handles the outcome.
            case R.id.btn_first: {
                Bundle bundle = getIntent().getExtras();

                intent.putExtras(bundle);

                intent = intent.setClass(this, Activity_Gateway_Sensor_Setting.class);
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
                break;
        }
    }

    /**
     * Low-battery threshold, compared with getPower() using <=.
     */
    private static final int LOW_BATTERY = 20;


    /**
     * Logs only; connection changes do not update this screen.
     */
    @Override
    public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int nIotcErrCode) {
        Glog.E("view_device_triggered_sensor", "connectionStatusChanged");
    }

    @Override
    public void didCompleteReadData(String strUid, int sessionID, int channelIdx, int read_length, Object val) {
        Glog.E("view_device_triggered_sensor", "didCompleteReadData");
    }

    @Override
    public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, int read_length, Object val) {
        Glog.E("view_device_triggered_sensor", "didCompleteWriteData");
    }

    @Override
    public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {
        Glog.E("view_device_triggered_sensor", "didResponse_queryDevicePassword");
    }

    @Override
    public void receiveAccessoryAll(String uid, int paringStatus, int amount,
                                    Accessory[] accessorys, boolean isLastCMD) {}

    @Override
    public void receive_27_28_AccessoryUpdate(String uid, int amount, Accessory[] accessorys) {}

    /**
     * Merges the raw payload into the global accessory list and reassigns it, then redraws from
     * the result and dismisses the loading dialog. isLastCMD is not consulted.
     */
    @Override
    public void receive_27_28_Only_N_DataInfo(String uid, int amount, byte[] _N_DataInfo, boolean isLastCMD) {

        AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList, amount, _N_DataInfo);

        this.updateUI();
        this.setProgressDialogDismiss();
    }

    /**
     * The report data itself is not read here; a new query is sent instead, and the reply comes
     * back through receive_27_28_Only_N_DataInfo.
     */
    @Override
    public void receive_30_Device_Report(ArrayList<AccessoryDataInfo> pAccessoryDataInfo) {
        updateAccessory();
    }

    @Override
    public void receiveDeleteAccessory(String uid, int amount, int[] aid) {}

    @Override
    public void receive_29_DevVer(String uid) {}

    @Override
    public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
        // Only the first entry's status is checked; status 1 shows the report-info dialog.
        if (pushDataInfo.get(0).status == 1) {
            showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
        }
    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
        // Same handling as the 32 push: a first-entry status of 1 shows the same dialog.
        if (pushDataInfo.get(0).status == 1) {
            showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
        }
    }

    @Override
    public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {
        Glog.E("view_device_triggered_sensor", "receiveSensorAllType" + uid);
    }

    /**
     *  Progress dialog functions
     */
    private void setProgressDialogShow() {
        // A new dialog is created only when none is tracked or the tracked one is no longer
        // showing, so dialogs do not stack.
        if (mProgressDialog == null ||
                !mProgressDialog.isShowing()) {
            mProgressDialog = IOTCProgressDialog.show(this, null,
                    this.getString(R.string.activity_add_device_progress_loading),
                    false, true, 30 * 1000L);
            mProgressDialog.setCanceledOnTouchOutside(false);

            // Clearing the reference on cancel lets the next call create a fresh dialog.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mProgressDialog = null;
                }
            });
        }
    }

    private void setProgressDialogDismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Sends query command 27; the reply is handled by receive_27_28_Only_N_DataInfo.
     */
    private void updateAccessory() {
        if (triggeredAccessory != null) {
            triggeredAccessory.sendCMD27QueryFunction();
        }
    }

    /**
     * List adapter over the activity's mTriggeredList, showing one text row per log entry.
     */
    public class TriggeredLogAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public TriggeredLogAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mTriggeredList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTriggeredList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used, so every row reports -1.
            return -1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are display-only and cannot be selected.
            return false;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in their tag, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_sensor_triggered_log, null);
                holder = new ViewHolder();
                holder.txtView = (TextView) convertView.findViewById(R.id.tvName);
                holder.img_lastTriggered = (ImageView)convertView.findViewById(R.id.img_lastTriggered);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder != null) {
                holder.txtView.setText(mTriggeredList.get(position));
                // The marker appears only on row 0 and only while the sensor is not triggered.
                // With mIsTriggered false, row 0 shows it and rows 1 onward hide it; with
                // mIsTriggered true, every row hides it.
                holder.img_lastTriggered.setVisibility(!mIsTriggered && position == 0 ? View.VISIBLE : View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Caches a row's text and marker views so that getView can reuse them.
         */
        public class ViewHolder {
            public TextView txtView;
            public ImageView img_lastTriggered;
        }
    }
}
