/*
 * Lets the user edit motion-detection settings for one camera channel: a 3 by 5 grid of detection
 * cells drawn over the camera snapshot, a main switch that turns detection on or off, and links to
 * sub-screens for sensitivity and notification interval. onCreate finds the camera and the device
 * record by matching UID and UUID in shared lists, then copies the device's stored grid into a
 * local working array. Cell taps change only that working array, and updateView compares it with
 * the stored grid to enable Save. Save writes the working array back into the device record and
 * sends it to the camera. On back, the activity returns the current sensitivity, with RESULT_OK if
 * any setting was sent or changed.
 */
package com.tutk.kalaySmartHome.KalayCamera.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.kalaySmartHome.KalayCamera.DeviceInfo;
import com.tutk.kalaySmartHome.KalayCamera.MultiViewActivity;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.CustomCommand;
import com.tutk.smarthome.R;
import com.tutk.smarthome.device.HomeAutomationCamera;

public class GridEventSettingsActivity extends Activity implements AdapterView.OnItemClickListener , View.OnClickListener{

    private final static String TAG = "GridEventSettingsActivity";

    /**
     * These are the per-cell values kept in mGridStatus and sent to the camera; getView draws any
     * byte other than 1 as disabled.
     */
    private static final byte GRID_DETECTION_DISABLE = 0;
    private static final byte GRID_DETECTION_ENABLE  = 1;

    private static final int GRID_ROW = 3;
    private static final int GRID_COL = 5;
    /**
     * 3 rows by 5 columns gives 15 cells; the array length, the adapter count and the "n / 15"
     * label all use this value.
     */
    private static final int GRID_MAX = ( GRID_ROW * GRID_COL);
    /**
     * Limits how far the snapshot is stretched: the grid is kept to at most 3 times the snapshot's
     * pixel width.
     */
    private static final int GRID_SNAPSHOT_MAX_RATE = 3;
    private final static int REQUEST_CODE_INTERVAL              = 1;
    private final static int REQUEST_CODE_SENS                  = 2;

    private GridView mGridView;
    private GridAdapter mGridAdapter;
    private DeviceInfo mDevice;
    private MyCamera mCamera;
    /**
     * Holds -1 until it is read from the intent; 0 means detection is off and any positive value
     * turns the switch on.
     */
    private int mSensitivity = -1;
    /**
     * Working copy that taps edit; differences from mDevice.eventGridStatus count as unsaved
     * changes.
     */
    private byte[] mGridStatus = new byte[GRID_MAX];
    /**
     * Set whenever a command is sent or a new sensitivity comes back; it decides the result code
     * on back.
     */
    private boolean mSettingChange = false;
    private LinearLayout mGridLayout;
    /**
     * Edge of each square cell in pixels, recomputed in onResume before the grid is laid out.
     */
    private int mGridSize = 50;
    private Switch swMain;
    private TextView mEnableCnt , mSaveTxt;
    private LinearLayout layoutSens , layoutSensSetting , layoutNotify, mLayoutSave;
    private int mNotifyInterval = 0;
    private String[] mIntervalLst;
    private TextView tvInterval, tvSens;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar taction_bar = getActionBar();
        taction_bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        taction_bar.setCustomView(R.layout.titlebar);
        TextView tbar_text = (TextView) findViewById(R.id.bar_text);
        tbar_text.setText(getText(R.string.txtEventSetting));

        setContentView(R.layout.grid_event_settings);
        // If "sens" is missing, getInt returns 0, so the switch starts off.
        Bundle bundle = this.getIntent().getExtras();
        String dev_uuid = bundle.getString("dev_uuid");
        String dev_uid = bundle.getString("dev_uid");
        mSensitivity = bundle.getInt("sens");
        // Both UUID and UID must match, ignoring case; the first match wins, and if none matches
        // mCamera stays null.
        for(HomeAutomationCamera c : ActivityDevicesMain_Gi.mCameraList){
            if(dev_uuid.equalsIgnoreCase(c.getCamera().getUUID())
                    && dev_uid.equalsIgnoreCase(c.getCamera().getUID())) {
                mCamera =c.getCamera();
                break;
            }
        }
        // The code below reads mDevice fields directly, so a matching DeviceInfo entry is
        // expected.
        for(DeviceInfo dev: MultiViewActivity.DeviceList) {
            if(dev_uuid.equalsIgnoreCase(dev.UUID) && dev_uid.equalsIgnoreCase(dev.UID)) {
                mDevice = dev;
                break;
            }
        }
        mGridLayout = (LinearLayout)findViewById(R.id.grid_lay);
        layoutSens = (LinearLayout) findViewById(R.id.layoutSens);
        layoutSensSetting = (LinearLayout) findViewById(R.id.layoutSensitivity);
        layoutSensSetting.setOnClickListener(this);
        layoutNotify = (LinearLayout) findViewById(R.id.layoutNotifyInterval);
        layoutNotify.setOnClickListener(this);
        swMain = (Switch)findViewById(R.id.swMain);
        mGridView = (GridView)findViewById(R.id.gridView);
        mEnableCnt = (TextView)findViewById(R.id.enableCnt);
        mSaveTxt = (TextView)findViewById(R.id.saveTxt);
        tvInterval = (TextView)findViewById(R.id.tvInterval);
        tvSens = (TextView)findViewById(R.id.tvSens);
        mLayoutSave = (LinearLayout)findViewById(R.id.layoutSave);
        mLayoutSave.setOnClickListener(this);

        // Copies exactly 15 bytes, so the stored array must hold at least that many; with no
        // stored grid the grid section is hidden and updateView is skipped.
        if(mDevice.eventGridStatus != null)
            System.arraycopy(mDevice.eventGridStatus, 0, mGridStatus, 0, mGridStatus.length);
        else
            mGridLayout.setVisibility(View.GONE);


        mGridAdapter = new GridAdapter(this);
        mGridView.setNumColumns(GRID_COL);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consume move events so the grid view does not scroll.
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    return true;
                return false;
            }
        });


        // The switch state is set before its listener is attached below, so this initial
        // setChecked sends no command.
        if(mSensitivity > 0) {
            swMain.setChecked(true);
            tvSens.setText(getSensString(mSensitivity));
            layoutSens.setVisibility(View.VISIBLE);
        }
        else {
            layoutSens.setVisibility(View.GONE);
        }

        // checked change listener
        swMain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    layoutSens.setVisibility(View.VISIBLE);
                    // set all grid to enable as default
                    if(checkGridSetting() == false) {
                        for (int i=0 ; i<mGridStatus.length; i++) {
                            mGridStatus[i] = (byte) 1;

                        }
                        mGridAdapter.notifyDataSetChanged();
                    }
                    // Re-enabling from 0 falls back to 50, which getSensString shows as medium.
                    mSensitivity = (mSensitivity == 0 ? 50 : mSensitivity);
                    tvSens.setText(getSensString(mSensitivity));
                }
                else {
                    layoutSens.setVisibility(View.GONE);
                    mSensitivity = 0;
                }

                // Every toggle sends the sensitivity to the channel at once; 0 turns detection
                // off.
                mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ,
                        AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(mDevice.ChannelIndex , mSensitivity));
                mSettingChange = true;
            }
        });

        mIntervalLst = getResources().getStringArray(R.array.event_interval);

        // The interval index is stored per device UID in the "Interval" preferences, with a
        // default of 0, and is used directly as an index into mIntervalLst.
        SharedPreferences settings = getSharedPreferences("Interval", 0);
        if(mDevice != null) {
            mNotifyInterval = settings.getInt(mDevice.UID , 0);
            tvInterval.setText(mIntervalLst[mNotifyInterval]);
        }

        if(mDevice.eventGridStatus != null)
            updateView();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // setup snapshot & row/col for grid view.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: for a width of 1080 px, screenWith is 980 and cells are 196 px. A 320 px
        // snapshot gives a ratio of about 3.06, which is at least 3, so cells shrink to 320*3/5 =
        // 192 px.
        int screenWith = dm.widthPixels - 100;
        Drawable snapshot = null;
        mGridSize = screenWith / GRID_COL;
        if(mDevice.Snapshot != null) {
            snapshot = new BitmapDrawable(getResources(), mDevice.Snapshot);
            if((1.0*screenWith / mDevice.Snapshot.getWidth()) >= GRID_SNAPSHOT_MAX_RATE)
                mGridSize = (mDevice.Snapshot.getWidth() * GRID_SNAPSHOT_MAX_RATE) / GRID_COL ;
        } else {
            snapshot = getResources().getDrawable(R.drawable.ic_videoimage);
        }
        mGridView.setBackground(snapshot);
        mGridView.setColumnWidth(mGridSize);
        // The grid view is sized to exactly 5 by 3 cells so the background snapshot covers only
        // the cell area.
        mGridView.getLayoutParams().width = (mGridSize * GRID_COL);
        mGridView.getLayoutParams().height = (mGridSize * GRID_ROW);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With detection off, back sends sensitivity 0 again before returning.
                if(!swMain.isChecked()) {
                    mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ,
                            AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(mDevice.ChannelIndex,0));
                    mSettingChange = true;
                }
                // The current sensitivity goes back with either result code; the caller tells them
                // apart by RESULT_OK.
                this.setResult(mSettingChange ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().putExtra("sens", mSensitivity));
                GridEventSettingsActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in , R.anim.push_right_out);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_INTERVAL:
                if(resultCode == Activity.RESULT_OK) {
                    // The returned index is used directly into mIntervalLst and must be within the
                    // array's range.
                    mNotifyInterval = data.getIntExtra("interval" , 0);
                    tvInterval.setText(mIntervalLst[mNotifyInterval]);
                }
                break;
            case REQUEST_CODE_SENS:
                if(resultCode == Activity.RESULT_OK) {
                    // The new sensitivity is only shown and returned here; this method sends no
                    // command for it.
                    mSensitivity = data.getIntExtra("sens", 0);
                    tvSens.setText(getSensString(mSensitivity));
                    mSettingChange = true;
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the tapped cell: 1 becomes 0, and any other value becomes 1. The grid is then
        // redrawn and the Save state refreshed.
        mGridStatus[position] = (mGridStatus[position] == GRID_DETECTION_ENABLE ? GRID_DETECTION_DISABLE : GRID_DETECTION_ENABLE);
        mGridAdapter.notifyDataSetChanged();
        updateView();
    }

    /**
     * Returns true when detection is off or at least one cell is enabled; Save and the switch
     * listener both rely on this rule.
     */
    private boolean checkGridSetting() {

        if(swMain.isChecked()) {

            for(byte bit : mGridStatus) {
                if (bit == GRID_DETECTION_ENABLE )
                    return true;
            }
            return false;
        }
        else
            return true;        // event disable
    }

    /**
     * Stops at the first cell that differs from the stored grid; the stored array must be non-null
     * and hold at least 15 bytes.
     */
    private boolean checkGridChange(){
        boolean activeChangeFlag = false;
        for(int index = 0; index < mGridStatus.length ; ++index){
            if(mGridStatus[index] != mDevice.eventGridStatus[index]) {
                activeChangeFlag = true;
                break;
            }
        }
        return activeChangeFlag;
    }

    /**
     * Maps sensitivity to a label: up to 35 is low, 36 to 65 is medium, 66 to 95 is high, and
     * above 95 is highest.
     */
    private String getSensString(int sens) {
        int id = R.string.txt_low;
        if(sens <= 35)
            id = R.string.txt_low;
        else if(sens > 35 && sens <= 65)
            id = R.string.txt_medium;
        else if(sens > 65 && sens <= 95)
            id = R.string.txt_high;
        else if(sens > 95)
            id = R.string.txt_highest;
        return getString(id);
    }
    /**
     * In one pass, counts enabled cells and checks whether any cell differs from the stored grid.
     * For example, 4 enabled cells shows "4 / 15", and with no differences Save is greyed out and
     * disabled.
     */
    private void updateView() {
        boolean activeChangeFlag = false;
        int enableCnt = 0;
        for(int index = 0; index < mGridStatus.length ; ++index){
            if(mGridStatus[index] != mDevice.eventGridStatus[index])
                activeChangeFlag = true;
            if(mGridStatus[index] == GRID_DETECTION_ENABLE)
                enableCnt++;
        }
        mEnableCnt.setText(String.format("%d / %d" ,enableCnt, GRID_MAX));
        mSaveTxt.setTextColor(getResources().getColor(activeChangeFlag ? R.color.white : R.color.bg_gray));
        mLayoutSave.setEnabled(activeChangeFlag);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layoutSensitivity:
                intent.setClass(this, SetSensitivityActivity.class);
                // Each sub-screen gets the device ids and the current value, and its result comes
                // back through onActivityResult under the matching request code.
                intent.putExtra("dev_uid" , mDevice.UID);
                intent.putExtra("dev_uuid" , mDevice.UUID);
                intent.putExtra("sens", mSensitivity);
                startActivityForResult(intent , REQUEST_CODE_SENS);
                overridePendingTransition(R.anim.push_left_in , R.anim.push_left_out);
                break;
            case R.id.layoutNotifyInterval:
                intent.setClass(this, SetIntervalActivity.class);
                intent.putExtra("dev_uid" , mDevice.UID);
                intent.putExtra("interval" , mNotifyInterval);
                startActivityForResult(intent , REQUEST_CODE_INTERVAL);
                overridePendingTransition(R.anim.push_left_in , R.anim.push_left_out);
                break;
            case R.id.layoutSave:
                // If no camera was matched, Save only refreshes the view.
                if(mCamera != null) {

                    // Blocks saving a grid with no enabled cells while detection is on, and shows
                    // a dialog instead.
                    if(checkGridSetting() == false) {
                        Custom_Ok_Dialog customDialog = new Custom_Ok_Dialog(
                                this,
                                getString(R.string.txtMotionGrid_no_area_selected),
                                getResources().getString(R.string.ok));
                        customDialog.setCanceledOnTouchOutside(false);
                        customDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                        customDialog.show();
                        break;
                    }
                    else {
                        if(checkGridChange()){
                            // Copying into the device record first means the updateView call after
                            // the switch sees no difference and disables Save again.
                            System.arraycopy(mGridStatus, 0, mDevice.eventGridStatus, 0, mDevice.eventGridStatus.length);
                            // Sends all 15 bytes of the working array, with the channel index, as
                            // a single command.
                            mCamera.sendIOCtrl(0 ,
                                    24595 ,
                                    CustomCommand.SMsgAVIoctrlSetGridDetectionReq.parseContent(mDevice.ChannelIndex, mGridStatus));
                            mSettingChange = true;
                        }

                    }
                }
                updateView();
                break;
        }
    }


    /**
     * Reads the outer mGridStatus directly, so notifyDataSetChanged after any edit is enough to
     * redraw; there is one view per cell, each sized to mGridSize.
     */
    private class GridAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public GridAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mGridStatus.length;
        }

        @Override
        public Object getItem(int position) {
            return mGridStatus[position];
        }

        @Override
        public long getItemId(int position) {
            // Items have no stable ids; clicks are handled by position.
            return -1L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int enableStatus = (int) mGridStatus[position];
            ViewHolder holder = null;
            // Recycled cell views keep their ImageView in a ViewHolder tag, which avoids another
            // findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_grid_event, null);
                holder = new ViewHolder();
                holder.imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            if(holder != null) {
                // The size is set again on every bind because mGridSize can change in onResume
                // after views were created.
                holder.imgStatus.getLayoutParams().width = mGridSize;
                holder.imgStatus.getLayoutParams().height = mGridSize;

                if(enableStatus == GRID_DETECTION_ENABLE)
                    holder.imgStatus.setBackgroundResource(R.drawable.btn_event_grid_item_enable);
                else
                    holder.imgStatus.setBackgroundResource(R.drawable.btn_event_grid_item_disable);

            }


            return convertView;
        }

        public class ViewHolder {
            public ImageView imgStatus;
        }
    }
}
