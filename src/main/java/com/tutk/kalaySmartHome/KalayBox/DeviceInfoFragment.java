/*
 * Shows one device's details: its name, the disks found on it, a camera-list button, a refresh
 * button and a hidden tunnel-mode label. On start it asks the host activity for a tunnel
 * connection. A successful connect leads to a storage check, whose reply fills the disk list and
 * requests camera settings. The camera reply is reconciled against the local database, and removal
 * replies trigger a fresh settings request. A loader watches the device table, and when the host
 * reports a change the embedded handler asks for the tunnel connection again. Every request and UI
 * change goes through the shared mCallback.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Logger.Glog;
import com.tutk.common.CameraInfo;
import com.tutk.common.CameraSupport;
import com.tutk.common.DiskInfo;
import com.tutk.common.FwUploadInfo;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.utility.UiUtilities;
import com.tutk.common.utility.Utils;
import com.tutk.device.apis.DeviceTunnelInfo;
import com.tutk.device.apis.TunnelManager;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoFragment extends P2PCloudMainBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Fixed ID for the single loader started in startLoadDevice; initLoader reuses an existing
     * loader with the same ID instead of creating another.
     */
    private static final int DEVICE_LOADER = 0;
    /**
     * Only message code the handler acts on; posted from onLoadFinished when the host reports that
     * the reloaded device data needs a reconnect.
     */
    private static final int MSG_DEVICE_PASSWORD_IS_CHANGE = 0;

    private String TAG = "DeviceInfoFragment";
    private P2PCloudContent.Device mDevice;
    private TextView disk_message;

    private ImageButton mCameraInfoListBtn;
    private TextView mDeviceNameText;

    private View mCloudIcon;

    private TextView mDebugSessionModeText;
    private ListView mDiskList;
    private DiskListAdapter mDiskListAdapter;
    private List<DiskInfo> mDiskArray = new ArrayList<DiskInfo>();
    private DeviceLoaderCallbacks mDeviceLoaderCallback;
    /**
     * Counts cloud-icon taps; it climbs from 0 to 5 and is reset to 0 on the tap that reveals the
     * session mode.
     */
    private int mDebugSessionModeClickTimes = 0;
    private ImageButton btn_device_refresh;
    /**
     * One-shot flag: set through isReflash() and cleared in onRefreshUIAfterServiceConnected just
     * before it triggers a storage check, so each set causes at most one check.
     */
    public boolean isReflash = false;

    /**
     * Created without a Looper argument, so messages run on the looper of the thread that built
     * the fragment. Each message re-requests the tunnel and passes the negated outcome to
     * setRefreshUIAfterServiceConnected, as onStart does.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DEVICE_PASSWORD_IS_CHANGE) {
                boolean result = mCallback.onRequestTunnelConnection();
                setRefreshUIAfterServiceConnected(!result);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so the callbacks exist before onActivityCreated calls startLoadDevice.
        mDeviceLoaderCallback = new DeviceLoaderCallbacks(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_device_info, container, false);
        // The device row is looked up by the ID stored under this argument key; its mId is reused
        // later, in onStart and by getDeviceId.
        mDevice = P2PCloudContent.Device.restoreDeviceWithId(getActivity(), getArguments().getLong(
                "P2PCloudMainActivity.Device_ID"));

        mDiskList = (ListView) UiUtilities.getView(view, R.id.disk_list);
        mDiskList.setOnItemClickListener(this);
        mCameraInfoListBtn = (ImageButton) UiUtilities.getView(view, R.id.camera_info_list_button);
        // Stays disabled until a storage check returns code 1; any other code disables it again.
        mCameraInfoListBtn.setEnabled(false);

        disk_message = (TextView) UiUtilities.getView(view, R.id.disk_message);
        disk_message.setVisibility(View.GONE);
        mCameraInfoListBtn.setOnClickListener(this);
        btn_device_refresh = (ImageButton) UiUtilities.getView(view, R.id.btn_device_refresh);
        btn_device_refresh.setOnClickListener(this);

        mDeviceNameText = (TextView) UiUtilities.getView(view, R.id.device_name_text);
        mDeviceNameText.setText(mDevice.mDeviceName);

        mDebugSessionModeText = (TextView) UiUtilities.getView(view, R.id.session_mode);
        mDebugSessionModeText.setVisibility(View.GONE);

        mCloudIcon = UiUtilities.getView(view, R.id.cloud_icon);
        mCloudIcon.setOnClickListener(this);

        setHasOptionsMenu(true);
        // The device is reported offline until onStorageChecked sees result code 1.
        mCallback.onSetDeviceOnline(false);
        isReflash = false;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must implement Callback, otherwise this cast throws
        // ClassCastException.
        mCallback = (Callback) getActivity();

        // The adapter keeps the same list object as mDiskArray, so changing mDiskArray and calling
        // notifyDataSetChanged is enough to refresh the rows.
        mDiskListAdapter = new DiskListAdapter(getActivity(), mDiskArray);
        mDiskList.setAdapter(mDiskListAdapter);
        ActionBar mActionBar = getActivity().getActionBar();

        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setIcon(R.drawable.back_left);
        mCallback.showHomeAsUp(true);

        startLoadDevice();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reads the row by its stored ID so a name changed on another screen shows when the
        // fragment returns.
        mDevice = P2PCloudContent.Device.restoreDeviceWithId(getActivity(), mDevice.mId);
        mDeviceNameText.setText(mDevice.mDeviceName);
        boolean result = mCallback.onRequestTunnelConnection();
        setRefreshUIAfterServiceConnected(!result);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard for this fragment's window before pausing.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cloud_icon:
                // Every sixth tap on the cloud icon reveals the current tunnel session mode
                if (mDebugSessionModeClickTimes >= 5) {
                    mDebugSessionModeClickTimes = 0;
                    int tunnelSessionMode = TunnelManager.getInstance(mContext).getTunnelSessionMode(mDevice.mId);

                    // A mode matching none of the four constants leaves the previous text in
                    // place, but the label is still made visible.
                    if (tunnelSessionMode == DeviceTunnelInfo.SESSION_MODE_NONE) {
                        mDebugSessionModeText.setText(R.string.tunnel_session_mode_none);
                    } else if (tunnelSessionMode == DeviceTunnelInfo.SESSION_MODE_LAN) {
                        mDebugSessionModeText.setText(R.string.tunnel_session_mode_lan);
                    } else if (tunnelSessionMode == DeviceTunnelInfo.SESSION_MODE_P2P) {
                        mDebugSessionModeText.setText(R.string.tunnel_session_mode_p2p);
                    } else if (tunnelSessionMode == DeviceTunnelInfo.SESSION_MODE_RELAY) {
                        mDebugSessionModeText.setText(R.string.tunnel_session_mode_relay);
                    }
                    mDebugSessionModeText.setVisibility(View.VISIBLE);
                } else {
                    // Any tap that doesn't reveal the mode hides the label, so the tap after a
                    // reveal hides it again and starts a new count.
                    mDebugSessionModeClickTimes++;
                    mDebugSessionModeText.setVisibility(View.GONE);
                }
                break;

            case R.id.camera_info_list_button:
                mCallback.showCameraList();
                break;

            case R.id.btn_device_refresh:
                // Refresh hands the same device ID back to the host, which decides how to
                // redisplay it.
                mCallback.showDeviceInfo(mDevice.mId);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.device_info, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The action-bar icon set in onActivityCreated works as a back button.
                getActivity().onBackPressed();
                return true;
            case R.id.action_device_info_setting:
                mCallback.showDeviceSetting(mDevice.mId);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onBackPressed() {
        mCallback.showHomeAsUp(false);

        return true;
    }

    @Override
    public void onStorageChecked(CloudDeviceRequestResult result, List<DiskInfo> diskList, FwUploadInfo mFwUploadInfo) {
        Glog.D(TAG, "@onStorageChecked");
        mCallback.onLoadingFinish();
        // Code 1 is treated as success here and in the other result handlers.
        if (result.mResultCode == 1) {
            // Camera settings are requested on every successful check; the reply arrives in
            // onCameraSettingGetted.
            mCallback.onRequestGetCameraSetting(mDevice.mId);
            if (checkPassword(mDevice.mAdminPassword)) {
                mDiskList.setVisibility(View.VISIBLE);
                onCheckFWUpdate(mFwUploadInfo);
                mCameraInfoListBtn.setEnabled(true);

                // Cleared before refilling so repeated checks don't stack duplicates. If diskList
                // is null the list stays empty and the message view keeps its previous state.
                mDiskArray.clear();
                if (diskList != null) {
                    if (diskList.isEmpty()) {
                        disk_message.setText(R.string.no_storage_device_detected);
                        disk_message.setVisibility(View.VISIBLE);
                    } else {
                        mDiskArray.addAll(diskList);
                        disk_message.setText("");
                        disk_message.setVisibility(View.GONE);
                    }
                }
                // The raw diskList, possibly null, is handed to the host as received.
                mCallback.onSetDeviceInfo(diskList);
                mCallback.onSetDeviceOnline(true);
                mDiskListAdapter.notifyDataSetChanged();
            } else {
                mDiskList.setVisibility(View.GONE);
                mCallback.onSetDeviceInfo(diskList);
                mCallback.onSetDeviceOnline(true);
                mCallback.PwdInsecurity(mDevice.mId);
            }
        } else {

            mCameraInfoListBtn.setEnabled(false);
            mCallback.onSetDeviceOnline(false);
            // On failure, stale disks from an earlier check are removed so the list never shows an
            // unreachable device's storage.
            if (mDiskArray != null) {
                mDiskArray.clear();
                mDiskListAdapter.notifyDataSetChanged();
            }
            // Map the result code to an error message
            String ResultString = DeviceStatusCode
                    .resultErrorCord(mContext, result.mResultCode);
            // Fallback when DeviceStatusCode has no message. Code 1004 gets a fixed text. Any
            // other code appends the number, so 1007 shows the api_error_code text followed by
            // "1007".
            if (ResultString == null) {

                switch (result.mResultCode) {
                    case 1004:
                        ResultString = mContext.getResources().getString(R.string.device_is_not_connected);
                        break;
                    default:
                        ResultString = mContext.getResources().getString(R.string.api_error_code)
                                + result.mResultCode;
                        break;
                }
            }
            Toast.makeText(mContext, ResultString, Toast.LENGTH_SHORT).show();
        }

    }


    private boolean checkPassword(String Password) {
        return true;
    }


    /**
     * A null info or TYPE_NO_UPDATE shows nothing. Success and failure are both shown through
     * showFwUpdateSuccess, each with its own string. Any other value also shows nothing.
     */
    private void onCheckFWUpdate(FwUploadInfo mFwUploadInfo) {
        if (mFwUploadInfo == null)
            return;
        if (mFwUploadInfo.mUpdate == FwUploadInfo.TYPE_NO_UPDATE)
            return;
        else {
            if (mFwUploadInfo.mUpdate == FwUploadInfo.TYPE_UPDATE_SUCCESS)
                mCallback.showFwUpdateSuccess(getText(R.string.ota_error_massage_upgrade_firmware_success).toString());
            if (mFwUploadInfo.mUpdate == FwUploadInfo.TYPE_UPDATE_FAIL)
                mCallback.showFwUpdateSuccess(getText(R.string.ota_error_massage_upgrade_firmware_failed).toString());
            return;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mDiskArray directly, which matches the rows because the adapter
        // displays that same list.
        mCallback.showFileList(mDiskArray.get(position).mRemotePath, mDiskArray.get(position).mDiskName);

    }

    @Override
    public void onConnectWithDevice(CloudDeviceRequestResult result) {
        Glog.D(TAG, "@onConnectWithDevice, result=" + result.toString());

        // Only a successful connect leads to a storage check; other results are just logged.
        if (result.mResultCode == 1) {
            mCallback.onRequestStorageChecked();
        }
    }

    @Override
    protected void onRefreshUIAfterServiceConnected() {
        Glog.D(TAG, "@onRefreshUIAfterServiceConnected, onRequestStorageChecked");
        // When no connection exists, a tunnel is requested and its result comes back through
        // onConnectWithDevice. When connected, a storage check runs only if the one-shot isReflash
        // flag is set.
        if (!mCallback.onResultCheckDeviceConnection()) {
            mCallback.onRequestTunnelConnection();
        } else {
            if (isReflash) {
                isReflash = false;
                mCallback.onRequestStorageChecked();
            }
        }

    }

    @Override
    public void onCameraRecordSpaceSetted(CloudDeviceRequestResult result) {

    }

    @Override
    public void onCameraChecked(CloudDeviceRequestResult result, CameraSupport cameraSupport) {

    }

    @Override
    public void onCameraSettingGetted(CloudDeviceRequestResult result, List<CameraInfo> cameraInfo) {
        Glog.D(TAG, "[onCameraSettingGetted] nas[" + mDevice.mUid + "] result: " + result.mResultCode);
        // Reconciles the cameras the device reports with the local camera list.
        if (result.mResultCode == 1) {
            if (cameraInfo != null) {
                DatabaseManager manager = new DatabaseManager(getActivity());
                ArrayList<String> ipcamList = manager.getIPCamDevices();
                ArrayList<String> nasIPCam = new ArrayList<String>();
                // Example: the device reports A and B while the local list holds only A. A delete
                // is requested for B, and [A, B] is still stored, because every reported UID is
                // kept whether or not its delete was requested.
                for (int i = 0; i < cameraInfo.size(); i++) {
                    CameraInfo info = cameraInfo.get(i);
                    nasIPCam.add(info.mUID);
                    if (!ipcamList.contains(info.mUID)) {
                        mCallback.onRequestDeleteCamera(mDevice.mId, info.mUID);
                        Glog.D(TAG, "nas[" + mDevice.mUid + "] ipcam uid not found at ipcam list, Request DELETE: " + info.mUID);
                    } else {
                        Glog.D(TAG, "nas[" + mDevice.mUid + "] ipcam uid found at ipcam list: " + info.mUID);
                    }
                }
                // Stores the UIDs exactly as the device reported them in this reply, keyed by the
                // device UID.
                manager.updateMioNasIPCamList(mDevice.mUid, nasIPCam);

            }
        }
    }

    @Override
    public void onCameraAdded(CloudDeviceRequestResult result) {

    }

    @Override
    public void onCameraSetted(CloudDeviceRequestResult result) {

    }

    @Override
    public void onCameraRemoved(CloudDeviceRequestResult result) {
        Glog.D(TAG, "[onCameraRemoved] nas[" + mDevice.mUid + "] remove ipcam result: " + result.mResultCode);
        if (result.mResultCode == 1) {
            // After a successful removal the settings are fetched again, which reruns the
            // reconciliation in onCameraSettingGetted against the updated list.
            mCallback.onRequestGetCameraSetting(mDevice.mId);
        }
    }

    /**
     * Row adapter over the fragment's disk list. It holds the list passed in rather than a copy.
     */
    private class DiskListAdapter extends BaseAdapter {

        private Context mContext;
        private List<DiskInfo> mDiskArray;

        public DiskListAdapter(Context context, List<DiskInfo> DiskArray) {
            mContext = context;
            mDiskArray = DiskArray;
        }

        @Override
        public int getCount() {
            return mDiskArray.size();
        }

        @Override
        public Object getItem(int position) {
            return mDiskArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflates only when there is no recycled row to reuse.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.disk_info_item, null);
            }
            TextView mDiskText = Utils.get(convertView, R.id.disk_text);
            try {
                // Show only the last path segment of the disk name
                String[] diskNameArr = new String(mDiskArray.get(position).mDiskName.getBytes("UTF-8"), "UTF-8").split("/");
                // Example: "/mnt/sda1" splits into ["", "mnt", "sda1"], so the row shows "sda1".
                mDiskText.setText(diskNameArr[diskNameArr.length - 1]);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            TextView mDiskSpaceText = Utils.get(convertView, R.id.disk_space_text);
            // The row shows the disk's available size, given in KB, as formatted by
            // Utils.getFormattedFileSize.
            mDiskSpaceText.setText(Utils.getFormattedFileSize(mDiskArray.get(position).mAvailableSizeKb, true));

            return convertView;
        }
    }

    private class DeviceLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<P2PCloudContent.Device>> {
        private Context mContext;

        public DeviceLoaderCallbacks(Context context) {
            mContext = context;
        }

        @Override
        public Loader<List<P2PCloudContent.Device>> onCreateLoader(int id, Bundle args) {
            return new DeviceLoader(mContext);
        }

        @Override
        public void onLoadFinished(Loader<List<P2PCloudContent.Device>> loader, List<P2PCloudContent.Device> data) {

            // The host compares the freshly loaded devices and returns true when a reconnect is
            // needed. Sending a message runs that reconnect from the handler after this callback
            // returns.
            if (mCallback.onRequestReflashDeviceInfo(data)) {
                handler.sendEmptyMessage(MSG_DEVICE_PASSWORD_IS_CHANGE);
            }
            Log.d("mylog", "[onLoadFinished]");
        }

        @Override
        public void onLoaderReset(Loader<List<P2PCloudContent.Device>> loader) {
        }

    }

    private void startLoadDevice() {
        LoaderManager manager = getLoaderManager();
        manager.initLoader(DEVICE_LOADER, null, mDeviceLoaderCallback);

    }

    /**
     * Arms the one-shot flag, so the next onRefreshUIAfterServiceConnected with a live connection
     * runs one storage check.
     */
    public void isReflash() {
        isReflash = true;
    }

    public void InitDiskItem() {
        // Any exception is swallowed, including the NullPointerException thrown if this runs
        // before onActivityCreated has created the adapter.
        try {
            mDiskArray.clear();
            mDiskListAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    @Override
    public void onPPPOEStatusGetted(CloudDeviceRequestResult result, String connection) {
    }

    public long getDeviceId() {
        // Returns -1 when no device row has been restored.
        return mDevice != null ? mDevice.mId : -1L;
    }

}
