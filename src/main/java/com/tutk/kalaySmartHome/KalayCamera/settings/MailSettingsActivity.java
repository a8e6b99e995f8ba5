/*
 * Shows a camera's mail-task settings (account, password, sender, receiver and a notification
 * interval), lets the user edit them, and sends them back to the camera when Back is pressed.
 * onCreate finds the camera and its DeviceInfo in two shared static lists by matching both UUID
 * and UID, registers as an IOTC listener, and requests the current settings. The reply comes in
 * through receiveIOCtrlData, which replaces the cached settings and moves the interval check mark
 * on the UI thread. Revealing the mail password first needs the cloud account password, confirmed
 * through Custom_Pwd_Dialog's ok callback; onResume resets that confirmation. quit checks the
 * field lengths, updates the cached settings, sends the set request and closes the screen.
 */
package com.tutk.kalaySmartHome.KalayCamera.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import appteam.Utils;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.Logger.Glog;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.DeviceOnCloud.CloudAccountInfo;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Pwd_Dialog;
import com.tutk.kalaySmartHome.KalayCamera.DeviceInfo;
import com.tutk.kalaySmartHome.KalayCamera.MultiViewActivity;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.CustomCommand;
import com.tutk.smarthome.R;
import com.tutk.smarthome.device.HomeAutomationCamera;

import java.util.concurrent.TimeUnit;

public class MailSettingsActivity extends Activity implements Custom_Pwd_Dialog.PwdDialogListener, IRegisterIOTCListener {
	private static final String TAG = "MailSettingsActivity";

    private static final int MAIL_ACCOUNT_LEN_MAX = 64;
    private static final int MAIL_PASSWORD_LEN_MAX = 32;
    /**
     * Row order of the interval list: mSelect indexes this array, the value at that index is what
     * gets sent, and 0 is shown as the "off" text by getTimeFormat.
     */
    private static final int[] INTERVAL_MINUTES = { 0, 10, 30, 60 };
    private EditText etAccount;
    private EditText etPassword;
    private EditText etSender;
    private EditText etReceiver;
    private TextView tvShow;
    private ListView lstInterval;

    private MyCamera mCamera;

    private NicknameAdapter mAdapterInterval = null;

    private DeviceInfo mDevice;

    /**
     * Tracks whether etPassword is currently unmasked, so the tvShow click knows whether to reveal
     * or hide.
     */
    private boolean mShowPassword = false;
    /**
     * Set only after the account password matches in ok(); cleared again in onResume.
     */
    private boolean mIsVerified = false;
    /**
     * Index of the checked interval row; -1 checks no row until onCreate or a reply sets it from
     * the stored interval.
     */
    private int mSelect = -1;

    @Override
    protected void onDestroy() {
        // The listener is registered only when a camera was found, so unregister under the same
        // condition; otherwise the camera would keep calling back into a destroyed activity.
        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);

        TextView tv = (TextView) findViewById(R.id.bar_text);
        tv.setText(getText(R.string.txtMailSettings));

        setContentView(R.layout.mail_settings);
        Bundle bundle = this.getIntent().getExtras();
        // Defaults of "" mean that when the extras lack these keys, the loops below find no match
        // and both mCamera and mDevice stay null.
        String devUUID = bundle.getString("dev_uuid", "");
        String devUID = bundle.getString("dev_uid", "");

        // A camera counts only when both UUID and UID match, ignoring case; the first match wins
        // and is the only one this activity listens to.
        for (HomeAutomationCamera camera : ActivityDevicesMain_Gi.mCameraList) {
            if (!devUUID.equalsIgnoreCase(camera.getCamera().getUUID())) {
                continue;
            }
            if (!devUID.equalsIgnoreCase(camera.getCamera().getUID())) {
                continue;
            }
            mCamera = camera.getCamera();
            mCamera.registerIOTCListener(this);
            break;
        }

        // The same two-key match picks the cached DeviceInfo whose mailTaskSettings fill the
        // fields and receive the saved values.
        for (DeviceInfo dev : MultiViewActivity.DeviceList) {
            if (!devUUID.equalsIgnoreCase(dev.UUID)) {
                continue;
            }
            if (!devUID.equalsIgnoreCase(dev.UID)) {
                continue;
            }
            mDevice = dev;
            break;
        }

        // Sent before the views are looked up; the reply is handled asynchronously in
        // receiveIOCtrlData.
        doGetMailSetting();

        etAccount = (EditText) findViewById(R.id.etAccount);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etSender = (EditText) findViewById(R.id.etSender);
        etReceiver = (EditText) findViewById(R.id.etReceiver);

        tvShow = (TextView) findViewById(R.id.tvShow);

        lstInterval = (ListView) findViewById(R.id.lstInterval);
        if (mDevice != null) {
            // The fields are filled from the cached byte arrays, so they show whatever was cached
            // before the camera's reply arrives.
            etAccount.setText(Utils.getString(mDevice.mailTaskSettings.mailAccount));
            etPassword.setText(Utils.getString(mDevice.mailTaskSettings.mailPassword ));
            etSender.setText(Utils.getString(mDevice.mailTaskSettings.sender ));
            etReceiver.setText(Utils.getString(mDevice.mailTaskSettings.receiver ));
        }

        mAdapterInterval = new NicknameAdapter(MailSettingsActivity.this);
        lstInterval.setAdapter(mAdapterInterval);
        lstInterval.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the local selection changes here; the chosen interval reaches the camera
                // when quit runs.
                mSelect = position;

                refreshListview();
            }
        });

        // Registers this activity with the dialog class so that its ok(password) callback reaches
        // this screen.
        Custom_Pwd_Dialog.SetDialogListener(this);

        tvShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Three cases: hidden and not yet confirmed opens the password prompt; hidden and
                // confirmed reveals at once; shown hides again.
                if (!mShowPassword) {
                    // the account password must be confirmed before the mail password is revealed
                    if (!mIsVerified) {
                        Custom_Pwd_Dialog dlg = new Custom_Pwd_Dialog(
                                MailSettingsActivity.this,
                                MailSettingsActivity.this.getText(R.string.tip_input_acc_password).toString());

                        dlg.setCanceledOnTouchOutside(true);
                        Window window = dlg.getWindow();
                        window.setWindowAnimations(R.style.setting_dailog_animstyle);
                        dlg.show();
                    } else {
                        showGmailPassword(true);
                    }
                } else {
                    showGmailPassword(false);
                }
            }
        });

        if (mDevice != null) {
            // Maps the stored minutes to a row; a value not in INTERVAL_MINUTES falls back to row
            // 0.
            mSelect = getIntervalIdx( mDevice.mailTaskSettings.interval );
        }
        refreshListview();

    }

    private void refreshListview() {
        // Posted to the UI thread so it can be called from any thread; notifyDataSetChanged
        // re-runs getView, which reads mSelect to place the check mark.
        MailSettingsActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (null != MailSettingsActivity.this.mAdapterInterval) {
                    MailSettingsActivity.this.mAdapterInterval.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Confirmation lasts only while the screen stays in front: after leaving and coming back,
        // the password is masked and the account password must be entered again.
        mIsVerified = false;
        showGmailPassword(false);

    }

    private void quit() {
        // Without both the camera and its cached settings there is nothing to send, so the method
        // returns before any check and the screen does not close.
        if (null == this.mCamera || null == this.mDevice) {
            return;
        }

        // The length counts the characters in the field, not encoded bytes; a 65-character account
        // shows the limit dialog and keeps the screen open for editing.
        if (etAccount.length() > MAIL_ACCOUNT_LEN_MAX) {
            Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(MailSettingsActivity.this,
                    getString(R.string.txtMailTask_account_len_limit),
                    MailSettingsActivity.this.getResources().getString(R.string.ok));

            dlg.setCanceledOnTouchOutside(false);
            Window window = dlg.getWindow();
            window.setWindowAnimations(R.style.setting_dailog_animstyle);
            dlg.show();
            return;
        }

        if (etPassword.length() > MAIL_PASSWORD_LEN_MAX) {
            Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(MailSettingsActivity.this,
                    getString(R.string.txtMailTask_password_len_limit),
                    MailSettingsActivity.this.getResources().getString(R.string.ok));

            dlg.setCanceledOnTouchOutside(false);
            Window window = dlg.getWindow();
            window.setWindowAnimations(R.style.setting_dailog_animstyle);
            dlg.show();
            return;
        }

        // mDevice is non-null here, so mSelect was set by getIntervalIdx or a row click and lies
        // in 0..3; for example, row 2 gives 30 minutes.
        int selectedInterval = INTERVAL_MINUTES[mSelect];
        Glog.D( TAG, "selected interval: " + selectedInterval );
        mDevice.mailTaskSettings.interval = selectedInterval;

        String strAccount = etAccount.getText().toString();
        String strPassword = etPassword.getText().toString();
        String strSender = etSender.getText().toString();
        String strReceiver = etReceiver.getText().toString();

        // The cache is updated with String.getBytes(), which uses the platform default charset,
        // while the request below is built from the Strings themselves.
        mDevice.mailTaskSettings.mailAccount = strAccount.getBytes();
        mDevice.mailTaskSettings.mailPassword = strPassword.getBytes();
        mDevice.mailTaskSettings.sender = strSender.getBytes();
        mDevice.mailTaskSettings.receiver = strReceiver.getBytes();

        // The channel index comes from the cached device; the request is sent without waiting for
        // a reply, and the activity closes right after.
        mCamera.sendIOCtrl( 0,
                24599,
                CustomCommand.SMsgAVIoctrlSetMailTaskReq.parseContent( mDevice.ChannelIndex, selectedInterval, strAccount, strPassword, strSender, strReceiver ));

        // RESULT_OK tells the caller that settings were sent; the slide-out transition must follow
        // finish() to apply to this exit.
        setResult(Activity.RESULT_OK);
        finish(); //back
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    //-- GET camera mail task settings
    private void doGetMailSetting() {
        if(mCamera != null && mDevice != null){
            mCamera.sendIOCtrl( 0,
                    24597,
                    CustomCommand.SMsgAVIoctrlGetMailTaskReq.parseContent( mDevice.ChannelIndex ) );
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always reported as consumed, even when quit returns early and the screen stays
        // open; other keys go to the default handling.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                quit();
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;

    }

    @Override
    public void ok(String password) {
        // An exact, case-sensitive comparison with the account password kept by CloudAccountInfo;
        // a mismatch only shows a toast and leaves the password masked.
        String savePwd = CloudAccountInfo.getPassword(MailSettingsActivity.this);
        if (savePwd.equals(password)) {
            mIsVerified = true;
            showGmailPassword(true);

        } else {
            Toast.makeText(MailSettingsActivity.this, R.string.tips_acc_pwd_wrong, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Switching the input type between visible-password and password is what masks or unmasks the
     * text; the tvShow label always offers the opposite action.
     */
    private void showGmailPassword( boolean show ) {
        mShowPassword = show;

        if(show) {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            tvShow.setText(R.string.txt_hide);
        } else {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            tvShow.setText(R.string.txt_show);
        }
    }

    /**
     * Caches the three child views of a row so recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView Nickname;
        public ImageView imgCheck;
        public ImageView split;
    }

    /**
     * Adapter for the interval rows: one row per INTERVAL_MINUTES entry, labelled by getTimeFormat
     * and checked when its position equals mSelect.
     */
    public class NicknameAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public NicknameAdapter(Context context) {

            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return INTERVAL_MINUTES.length;
        }

        @Override
        public Object getItem(int position) {
            return INTERVAL_MINUTES[position];
        }

        @Override
        public long getItemId(int position) {

            // Row ids are not used by the click handler, which works from the position, so a
            // constant is returned.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is given; recycled rows carry their
            // holder as the tag.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.item_settings_wifi, null);

                holder = new ViewHolder();
                holder.Nickname = (TextView) convertView.findViewById(R.id.txtName);
                holder.Nickname.setTextSize(16);
                holder.imgCheck = (ImageView) convertView.findViewById(R.id.imgRight);

                holder.split = (ImageView) convertView.findViewById(R.id.split);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder != null) {
                holder.Nickname.setText(getTimeFormat(INTERVAL_MINUTES[position]));
                // Recycled rows may still show an old check mark, so visibility is set in both
                // branches.
                if (position == mSelect) {
                    holder.imgCheck.setVisibility(View.VISIBLE);
                } else {
                    holder.imgCheck.setVisibility(View.GONE);
                }
                // The last row's divider spans the full width, while the others are indented by
                // split_margin; both cases reset the margins because rows are recycled.
                if (position == getCount() - 1) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.split.getLayoutParams();
                    lp.setMargins(0, 0, 0, 0);
                    holder.split.setLayoutParams(lp);
                } else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.split.getLayoutParams();
                    lp.setMargins((int) getResources().getDimension(R.dimen.split_margin), 0, 0, 0);
                    holder.split.setLayoutParams(lp);
                }

            }

            return convertView;
        }

        /**
         * Splits minutes into days, hours and leftover minutes and appends one formatted part for
         * each non-zero unit, each with a leading space; for example, 90 gives 0 days, 1 hour and
         * 30 minutes, and so " <1 hour> <30 min>".
         */
        private String getTimeFormat(int minutes) {
            String result = "";
            // Zero or negative minutes show the "off" text instead of a duration.
            if ( minutes <= 0 ) {
                result = getString(R.string.txt_interval_off);
            } else {
                final long lDay = TimeUnit.MINUTES.toDays(minutes);
                // Hours left after whole days: for 1500 minutes, toHours is 25 and lDay is 1, so
                // lHour is 1.
                final long lHour = TimeUnit.MINUTES.toHours( minutes ) - ( 24 * lDay ) ;
                // toMinutes on MINUTES returns the input itself, so this is the remainder after
                // whole hours; for 90, it is 90 - 60 = 30.
                final long lMins = TimeUnit.MINUTES.toMinutes(minutes) - (TimeUnit.MINUTES.toHours( minutes ) * 60) ;
                if ( lDay > 0 ) {
                    result += " " + String.format( getString(R.string.txtMailTaskInterval_day), lDay );
                }
                if ( lHour > 0 ) {
                    result += " " + String.format( getString(R.string.txtMailTaskInterval_hour), lHour );
                }
                if ( lMins > 0 ) {
                    result += " " + String.format( getString(R.string.txtMailTaskInterval_min), lMins );
                }
            }

            return result;
        }

    }

    /**
     * The listener interface requires these callbacks; frame, session and channel events are
     * ignored by this screen.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe,
                                              int codecId) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {

        // Replies from any other camera that also delivers to this listener are dropped.
        if ( !camera.equals( mCamera ) ) {
            return;
        }

        // mail task settings response
        if ( avIOCtrlMsgType == 24598 ) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Parsing runs on the UI thread and replaces the whole settings object; only
                    // the interval selection is refreshed, and the text fields keep their values
                    // from onCreate.
                    mDevice.mailTaskSettings = CustomCommand.SMsgAVIoctrlGetMailTaskResp.parseContent(data);
                    mSelect = getIntervalIdx( mDevice.mailTaskSettings.interval );
                    refreshListview();
                }
            });
        }

    }

    /**
     * Linear search for the exact minutes value; no match returns 0, so 45 gives the first row,
     * and 30 gives row 2.
     */
    private int getIntervalIdx( int mins ) {
        int idx = 0;
        for ( int i = 0; i < INTERVAL_MINUTES.length; ++i ) {
            if ( mins == INTERVAL_MINUTES[i] ) {
                idx = i;
                break;
            }
        }
        return idx;
    }

}
