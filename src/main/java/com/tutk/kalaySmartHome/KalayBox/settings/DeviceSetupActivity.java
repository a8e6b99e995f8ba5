/*
 * Runs the add-box setup flow: it starts with DeviceSetupFragment, takes a UID from a LAN search
 * or a QR scan into mSetupData, registers the device with the cloud API on a background
 * DeviceAddTask, then stores it locally and returns its id to the caller. onAddDevice must run
 * first, because it fills mAddAccount and the progress dialog that DeviceAddTask's onPostExecute
 * later reads and dismisses. onAddTaskFinish then sets the setup device, which onSetStorageName,
 * onRequestTunnelConnection and UIHandler all read back through mSetupData.getDevice().
 * Device-service callbacks are not handled in place: they are posted to UIHandler, which dismisses
 * the shared connecting dialog and shows toasts.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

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
import com.tutk.kalaySmartHome.DeviceOnCloud.CloudAccountInfo;
import com.tutk.kalaySmartHome.KalayBox.P2PCloudDialogFragment;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.service.CloudDeviceServiceCallback;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.ClassCode;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSetupActivity extends DeviceSetupBaseActivity implements CloudDeviceServiceCallback, P2PCloudDialogFragment.Callback
{
    /**
     * Extra key for the saved device's row id, a long. Both the successful add in onPostExecute
     * and onSetStorageName put the id of mSetupData's device under this key.
     */
    public static final String BUNDLE_KEY_DEVICE_ID = "DeviceSetupActivity.Device_ID";

    private static final String FRAGMENT_TAG_DEVICE_CONNECTING = "FRAGMENT_TAG_DEVICE_CONNECTING";
    private static final String BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT = "cloud_device_request_result";
    /**
     * Message codes read by UIHandler.handleMessage. In that switch, MSG_DEVICE_DISCONNECTED only
     * breaks and does nothing else.
     */
    private static final int	MSG_DEVICE_CONNECTED = 0;
    private static final int	MSG_DEVICE_DISCONNECTED = 1;
    private static final int	MSG_DEVICE_LAN_SEARCHED = 2;
    /**
     * One field holds whichever loading dialog was shown last, from either
     * onRequestTunnelConnection or onRequestLanSearch. Showing a new one overwrites the reference,
     * so UIHandler can only dismiss the latest.
     */
    private P2PCloudDialogFragment mConnectDeviceDialogFragment;
    private ProgressDialog			mProgressDialog;
    /**
     * Built in a field initializer, so the Handler binds to the looper of the thread that
     * constructs the activity. That is the Android main thread, so the dialog and toast work in
     * handleMessage runs there.
     */
    private UIHandler				mHandler = new UIHandler();
    /**
     * Kept so onDestroy can cancel it. Only one task is referenced; a second onAddDevice call
     * replaces the field.
     */
    private DeviceAddTask			mAddTask = null;
    /**
     * Account given to onAddDevice and read by onPostExecute when the cloud accepts the device. A
     * null account saves the device with permission 0 and account id -1; otherwise it gets
     * permission 1 and the account's id.
     */
    private P2PCloudContent.Account	mAddAccount = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_setup);


        // Adds the fragment only on first creation. After a recreation the FragmentManager
        // restores the existing fragment, and replacing it again would discard that restored
        // state.
        if (savedInstanceState == null)
        {
            FragmentManager fm = getFragmentManager();
            fm.beginTransaction().replace(R.id.container, new DeviceSetupFragment(), "DeviceSetupFragment").commit();
        }

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        View bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setVisibility(View.GONE);
        View deleteIcon = findViewById(R.id.deleteBar);
        deleteIcon.setVisibility(View.GONE);
    }

    @Override
    protected void onStop()
    {
        // Unregisters this activity from the device service so service callbacks stop reaching it
        // while stopped. The registration itself is done in onServiceBinded.
        removeDeviceManagerServiceCallback(this);

        // The add task keeps running while stopped, so a device the cloud accepts is still
        // stored and returned; only its dialog is dismissed here.
        if(null != mProgressDialog)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // cancel(false) does not interrupt a request that is in flight, but AsyncTask will not run
        // onPostExecute after cancel.
        if(mAddTask != null){
            mAddTask.cancel(false);
            mAddTask = null;
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onServiceBinded()
    {
        addDeviceManagerServiceCallback(this);
    }

    @Override
    public void onAddDevice(P2PCloudContent.Account account, String UID, String devicePassword, String deviceName)
    {
        // Not cancelable, so the user cannot leave the wait or start a second add while the cloud
        // request runs. onPostExecute or onStop dismisses it.
        mProgressDialog = ProgressDialog.show(this,null,getString(R.string.activity_add_device_progress_loading));
        mProgressDialog.setCancelable(false);

        mAddAccount = account;
        mAddTask = new DeviceAddTask();
        // The arguments are positional, and doInBackground reads them back by index 0 to 6: UID,
        // account "admin", password, nickname, channel "0", box class code, box accessory type.
        // Reordering them here breaks that mapping.
        mAddTask.execute(UID,"admin",devicePassword,deviceName,"0",String.valueOf(ClassCode.BOX.getValue()),
                String.valueOf(AccessoryType.BOX.getTypeID()));
    }

    /**
     * Called only when the cloud answers with code "1". It writes the device through the content
     * provider, then mirrors it as accessory and smart-device-base rows. Last, it makes it the
     * setup device whose mId becomes the activity result.
     */
    private void onAddTaskFinish(P2PCloudContent.Account account,String UID, String devicePassword, String deviceName){

        P2PCloudContent.Device device = new P2PCloudContent.Device(UID);
        device.mAdminPassword = devicePassword;
        device.mDeviceName = deviceName;

        if (account == null) {
            device.mPermission = 0;
            device.mAccountId = -1;
        } else {
            device.mPermission = 1;
            device.mAccountId = account.mId;
        }

        // The provider record is written before the DatabaseManager rows. A failure in the later
        // SQL steps therefore does not undo it.
        device.save(this);

        DatabaseManager mDBManager = new DatabaseManager(this);
        // Inserts the box accessory row on channel 0 only if it is absent, so adding the same UID
        // again does not duplicate it.
        if (false == mDBManager.haveAccessory(UID, 0, AccessoryType.BOX)){
            mDBManager.addAccessory(UID, 0, AccessoryType.BOX, null);
        }

        try{
            // The first add inserts the base row; a repeat add only refreshes its name and
            // password. An SQLException is printed and swallowed, so mSetupData still receives the
            // device below.
            if(false == mDBManager.haveSmartDevBase(UID)){
                mDBManager.addSmartDevBase(UID, ClassCode.BOX, "", deviceName, devicePassword, 0, "");
            }else{
                mDBManager.updateSmartHomeDeviceInfoByUID(UID, deviceName, devicePassword);
            }
        }catch (SQLException e) {
            e.printStackTrace();
        }

        mSetupData.setDevice(device);
    }

    @Override
    public void onAddShareDevice()
    {

    }

    @Override
    public void onRequestBindDevice()
    {

    }

    @Override
    public void onRequestShareDevice()
    {

    }

    @Override
    public void onBindedDevice()
    {
    }

    @Override
    public void onSetStorageName()
    {
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        // Assumes onAddTaskFinish has already set the setup device. The caller receives that
        // device's id under BUNDLE_KEY_DEVICE_ID together with RESULT_OK.
        bundle.putLong(DeviceSetupActivity.BUNDLE_KEY_DEVICE_ID, mSetupData.getDevice().mId);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onLanSearchResult(String uid)
    {
        setResultUID(uid);
    }

    @Override
    public void onRequestQRcode()
    {
        Intent intent = new Intent();
        intent = intent.setClass(this, ScanQrCodeActivity.class);
        // Request code 0 is the value onActivityResult checks to recognize the scanner's reply.
        startActivityForResult(intent, 0);
    }

    @Override
    public void showLanSearchUI()
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        DeviceLanSearchFragment mDeviceLanSearchFragment = new DeviceLanSearchFragment();
        transaction.replace(R.id.container, mDeviceLanSearchFragment, "DeviceLanSearchFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }


    @Override
    public void  onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only a scan with request code 0 that finishes with RESULT_OK is used. A cancelled scan
        // leaves mSetupData's UID and password unchanged.
        if(requestCode == 0 && resultCode == RESULT_OK)
        {
            setResultUID(intent.getStringExtra("SCAN_RESULT"));
        }
    }

    /**
     * Parses "UID" or "UID/password" into mSetupData; a null or empty string changes nothing.
     * "ABC/123" sets uid ABC and password 123, and "ABC" sets only the uid. "A/B/C" has three
     * parts, so the uid becomes the marker string for a bad QR code. Because split drops trailing
     * empty parts, "ABC/" gives one part and keeps the old password.
     */
    private void setResultUID(String uid)
    {
        if(null != uid && !uid.isEmpty())
        {
            String mScan[] = uid.split("/");
            if(mScan.length > 2)
            {
                mSetupData.mUid = "scan_incorrect_device_qr_code";
            }
            else
            {
                mSetupData.mUid = mScan[0];
                if(mScan.length == 2)
                {
                    mSetupData.mPassword = mScan[1];
                }
            }
        }
    }

    /**
     * Implement CloudDeviceServiceCallback
     */
    @Override
    public void onConnectWithDevice(CloudDeviceRequestResult result)
    {
        // The log tag names the base activity, not this class.
        Glog.D("DeviceSetupBaseActivity", "@onConnectWithDevice");
        int msgWhat = MSG_DEVICE_CONNECTED;
        // The result travels as a Parcelable in the message Bundle. UIHandler then does the
        // dismiss and toast work on the handler's looper, not on the calling thread.
        Message msg = mHandler.obtainMessage(msgWhat);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT, result);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDisconnectWithDevice(CloudDeviceRequestResult result)
    {

    }

    @Override
    public void onBoxPasswordChanged(CloudDeviceRequestResult result)
    {

    }

    @Override
    public void onStorageChecked(CloudDeviceRequestResult result, List<DiskInfo> diskList, FwUploadInfo mFwUploadInfo)
    {

    }

    @Override
    public boolean onRequestTunnelConnection()
    {
        // The base class result decides whether the connecting dialog is shown. If the setup
        // device cannot be restored from the provider, a not-connected toast with an empty name is
        // shown and true is returned whatever the base returned.
        boolean ret = super.onRequestTunnelConnection();
        P2PCloudContent.Device device = P2PCloudContent.Device.restoreDeviceWithId(this, mSetupData.getDevice().mId);
        if(null == device)
        {
            Toast.makeText(this, getResources().getString(R.string.device_is_not_connected, ""), Toast.LENGTH_SHORT).show();
            ret = true;
        }
        else if(ret)
        {
            String message = getResources().getString(R.string.device_connecting_notify,null != device ? device.mDeviceName : "");
            // The dialog is keyed to the device id, and UIHandler dismisses it only for a connect
            // result with the same id.
            mConnectDeviceDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(device.mId, message);
            mConnectDeviceDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DEVICE_CONNECTING);
        }
        return ret;
    }

    @Override
    public void loadfileStatus(CloudDeviceRequestResult result, P2PCloudContent.FileRecord fileRecoed, int load_status)
    {

    }

    @Override
    public void onFileCopied(CloudDeviceRequestResult result, FileOperations fops, int file_percent)
    {

    }

    @Override
    public void onFileMoved(CloudDeviceRequestResult result, FileOperations fops, int file_percent)
    {

    }

    @Override
    public void onFileDeleted(CloudDeviceRequestResult result, FileOperations fops)
    {

    }

    @Override
    public void onFileReNamed(CloudDeviceRequestResult result, FileOperations fops)
    {

    }

    @Override
    public void onFolderCreated(CloudDeviceRequestResult result, FileOperations fops)
    {

    }

    @Override
    public void onFileListed(CloudDeviceRequestResult result, FileOperations fops, List<FileInfo> remoteFileList)
    {

    }

    @Override
    public void onFileTransferred(CloudDeviceRequestResult result, P2PCloudContent.FileRecord mFileRecord)
    {

    }

    @Override
    public void onStorageNameChanged(CloudDeviceRequestResult result, FileOperations fops)
    {

    }

    @Override
    public void onAdminLogined(CloudDeviceRequestResult result)
    {

    }

    @Override
    public void onPinged(CloudDeviceRequestResult result)
    {

    }

    @Override
    public void onCameraRecordSpaceSetted(CloudDeviceRequestResult result)
    {

    }

    @Override
    public void onCameraChecked(CloudDeviceRequestResult result, CameraSupport mCameraSupport)
    {

    }

    @Override
    public void onCameraSettingGetted(CloudDeviceRequestResult result, List<CameraInfo> CameraInfo)
    {

    }

    @Override
    public void onCameraAdded(CloudDeviceRequestResult result)
    {

    }

    @Override
    public void onCameraSetted(CloudDeviceRequestResult result)
    {

    }

    @Override
    public void onCameraRemoved(CloudDeviceRequestResult result)
    {

    }

    @Override
    public boolean onRequestCreateNewFolder(String Path, String folderName)
    {
        return false;
    }

    @Override
    public boolean onRequestEditName(String Path, String oldFolderName, String newFolderName)
    {
        return false;
    }

    @Override
    public boolean onRequestDeleteFile(String Path, List<FileInfo> fileInfoList)
    {
        return false;
    }

    @Override
    public boolean onCancelDeviceConnected()
    {
        return false;
    }

    @Override
    public void onRequestLanSearch()
    {
        super.onRequestLanSearch();
        // Unlike the connect dialog, this one carries id 0 and no message. MSG_DEVICE_LAN_SEARCHED
        // dismisses it without comparing any id.
        mConnectDeviceDialogFragment = P2PCloudDialogFragment.LoadingProgressDialog(0, null);
        mConnectDeviceDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DEVICE_CONNECTING);
    }

    @Override
    public void onResultLanSearch()
    {
        // Only posts a message, so the dialog is dismissed on the handler's looper.
        Glog.D("DeviceSetupBaseActivity", "@onLanSearched");
        int msgWhat = MSG_DEVICE_LAN_SEARCHED;
        Message msg = mHandler.obtainMessage(msgWhat);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onRequestUploadFromImage(String FolderPath, List<FileInfo> mRemoteFileList)
    {

    }

    @Override
    public void onRequestUploadFromVideo(String FolderPath)
    {

    }

    @Override
    public void onNetworkInfoGetted(CloudDeviceRequestResult result, NetworkInfo networkInfo)
    {

    }

    @Override
    public void onNetworkInfoSetted(CloudDeviceRequestResult result)
    {

    }

    @Override
    public void onAPRouterInfoGetted(CloudDeviceRequestResult result, WirelessNetworkInfo wirelessNetworkInfo)
    {

    }

    @Override
    public void onAPRouterModeSetted(CloudDeviceRequestResult result)
    {

    }

    @Override
    public void onAPClientInfoGetted(CloudDeviceRequestResult result, WirelessNetworkInfo wirelessNetworkInfo)
    {

    }

    @Override
    public void onAPClientModeSetted(CloudDeviceRequestResult result)
    {

    }

    @Override
    public void onSSIDListGetted(CloudDeviceRequestResult result, List<WirelessSSIDInfo> wirelessSSIDInfoList)
    {

    }

    @Override
    public void onRequestUploadFileExistReplace(int replace, String Path, List<FileInfo> fileInfoList)
    {

    }

    @Override
    public void onRequestUploadFromLocalFile(String Path, List<FileInfo> mRemoteFileList)
    {

    }

    @Override
    public void onRequestUploadFromSDCard(String Path, List<FileInfo> mRemoteFileList)
    {

    }

    @Override
    public void onRequestRepeatedCopyFile()
    {

    }

    @Override
    public void onRequestRepeatedMoveFile()
    {

    }

    @Override
    public void onStorageSeted(CloudDeviceRequestResult result)
    {

    }

    @Override
    public void onRequestDialogBackKey()
    {

    }

    @Override
    public void onVersionGetted(CloudDeviceRequestResult result, String Version)
    {
        Log.d("mylog", "[onVersionGetted]"+Version);
    }

    @Override
    public void onPowerGetted(CloudDeviceRequestResult result, String PowerLevel)
    {

    }

    @Override
    public void onPPPOEStatusGetted(CloudDeviceRequestResult result, String pppoe_status)
    {

    }

    @Override
    public void onWebServerOTAGetted(CloudDeviceRequestResult result, String path)
    {

    }

    @Override
    public void onRequestUpdatePCXFirmware(String path, String OTACRC)
    {

    }

    @Override
    public void onPCXFirmwareUpdate(CloudDeviceRequestResult result)
    {

    }

    @Override
    public void onFileCheckCopied(CloudDeviceRequestResult result, FileOperations fops, int file_percent)
    {

    }

    @Override
    public void onFileCheckMoved(CloudDeviceRequestResult result, FileOperations fops, int file_percent)
    {

    }

    @Override
    public void onFileCheckCopiedSuccess(CloudDeviceRequestResult result)
    {

    }

    @Override
    public void onFileCheckMovedSuccess(CloudDeviceRequestResult result)
    {

    }

    @Override
    public void onDialogDismiss()
    {

    }

    @Override
    public void onCancelDialogWait()
    {

    }

    @Override
    public void onCancelDialogBack()
    {

    }

    @Override
    public void onFileCheckCopiedTimeout(CloudDeviceRequestResult result) {

    }

    @Override
    public void onFileCheckMovedTimeout(CloudDeviceRequestResult result) {

    }

    class UIHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case MSG_DEVICE_CONNECTED:
                    // The dialog is dismissed only when the result's device id matches the setup
                    // device, so a result for another device leaves it open. A result code other
                    // than 1 for this device counts as a failure. In that case the device name is
                    // read back from the provider for the not-connected toast.
                    CloudDeviceRequestResult result = msg.getData().getParcelable(BUNDLE_KEY_CLOUD_DEVICE_REQUEST_RESULT);
                    if(mConnectDeviceDialogFragment != null)
                    {
                        if(mSetupData.getDevice().mId == result.mDeviceId)
                            mConnectDeviceDialogFragment.dismiss();
                    }
                    if(result.mResultCode != 1 && mSetupData.getDevice().mId == result.mDeviceId)
                    {
                        P2PCloudContent.Device device = P2PCloudContent.Device.restoreDeviceWithId(DeviceSetupActivity.this, mSetupData.getDevice().mId);
                        Toast.makeText(DeviceSetupActivity.this, getResources().getString(R.string.device_is_not_connected, device.mDeviceName), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_DEVICE_DISCONNECTED:
                    break;
                case MSG_DEVICE_LAN_SEARCHED:
                    if(mConnectDeviceDialogFragment != null)
                    {
                        mConnectDeviceDialogFragment.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * Background cloud registration. The String result is null when authentication fails, the
     * no-network marker passed through from the API, or the raw JSON reply from the add call.
     */
    private class DeviceAddTask extends AsyncTask<String,Integer,String> {

        String uid;
        String acc;
        String dev_pwd;
        String nickname;
        String channel;
        String classCode;
        String accType;

        @Override
        protected String doInBackground(String... params) {
            // Exchanges the stored cloud account email and password for a token. A null token ends
            // the task with null, and the marker string is returned unchanged so onPostExecute can
            // tell a missing network from other errors.
            String token = CloudAccountInfo.getEmail(DeviceSetupActivity.this);
            String pwd = CloudAccountInfo.getPassword(DeviceSetupActivity.this);
            token = VSaaS_JSON_API.JWT_Auth(token,pwd);
            if(token == null)
                return null;
            if(token.equals("VSaaS_API_ERR_NO_NETWORK"))
                return token;

            // Stored on the task so onPostExecute can pass uid, password and nickname to
            // onAddTaskFinish. They are set only after authentication succeeds, and the
            // early-return paths never reach the code that reads them.
            uid = params[0];
            acc = params[1];
            dev_pwd = params[2];
            nickname = params[3];
            channel = params[4];
            classCode = params[5];
            accType = params[6];

            return  VSaaS_JSON_API.DevicecAPI_Add(token,uid,acc,dev_pwd,nickname,channel,classCode,accType);
        }

        @Override
        protected void onPostExecute(String result) {

            // Skips all UI work once the activity is finishing. A task cancelled in onDestroy
            // never reaches this method.
            if(isFinishing())
                return;

            // This dismiss comes before any error toast, so the non-cancelable dialog never
            // outlives the request.
            if(mProgressDialog != null)
            {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            if(result == null){

                showErrorMsg(getString(R.string.txt_api_tips_err));
                return;
            }

            if(result.equals("VSaaS_API_ERR_NO_NETWORK")){
                showErrorMsg(getString(R.string.txt_no_network));
                return;
            }

            try{
                JSONObject jsonMsg = new JSONObject(result);

                // Code "1" saves the device, sets RESULT_OK with its id, and finishes. "-2", "-3"
                // and "-7" each show their own message. Any other code shows nothing and leaves
                // the activity open for another try. A missing "code" key throws JSONException and
                // lands in the catch.
                if(jsonMsg.getString("code").equals("1")){

                    onAddTaskFinish(mAddAccount, uid, dev_pwd, nickname);

                    Toast.makeText(DeviceSetupActivity.this,getText(R.string.adddev_ok).toString(),Toast.LENGTH_SHORT).show();

                    Intent i = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putLong(BUNDLE_KEY_DEVICE_ID, mSetupData.getDevice().mId);
                    i.putExtras(mBundle);
                    setResult(RESULT_OK, i);

                    finish();
                }
                else if(jsonMsg.getString("code").equals("-2")){
                    showErrorMsg(getString(R.string.tips_uid_invalid));
                }
                else  if(jsonMsg.getString("code").equals("-3")){
                    showErrorMsg(getString(R.string.tips_uid_be_used));
                }
                else  if(jsonMsg.getString("code").equals("-7")){
                    showErrorMsg(getString(R.string.txt_api_tips_err));
                }

                // Cleared after any reply that parsed as JSON, whatever its code. When parsing
                // fails, the return in the catch leaves the account set.
                mAddAccount = null;
            }
            catch (JSONException e){
                e.printStackTrace();
                showErrorMsg(getString(R.string.txt_api_tips_err));
                return;
            }

        }
    }

    /**
     * Short toast on the activity. Every failure branch of onPostExecute reports through here.
     */
    private void showErrorMsg(String msg){
        Toast.makeText(DeviceSetupActivity.this,msg,Toast.LENGTH_SHORT).show();
    }
}
