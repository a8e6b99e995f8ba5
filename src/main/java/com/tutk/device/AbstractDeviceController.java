/*
 * Defines the base for controlling one device: subclasses implement the abstract connect,
 * disconnect and request methods, and the nested Callback interface declares the listener methods
 * that receive the device's answers, most of them with a DeviceControlResult. The constructor
 * looks up the device's account in the content provider when the device has an account id other
 * than -1, then builds a HostAuth from that account and the device. Subclasses read the device and
 * HostAuth through protected fields. reFlashDevice can later swap in a new Device and copy its
 * admin password into the same HostAuth, and getHttpdAddress returns the address HostAuth gives.
 */
package com.tutk.device;

import android.content.Context;

import com.tutk.common.CameraInfo;
import com.tutk.common.CameraSupport;
import com.tutk.common.DiskInfo;
import com.tutk.common.FileInfo;
import com.tutk.common.FwUploadInfo;
import com.tutk.common.HostAuth;
import com.tutk.common.NetworkInfo;
import com.tutk.common.WirelessNetworkInfo;
import com.tutk.common.WirelessSSIDInfo;
import com.tutk.common.provider.P2PCloudContent.Account;
import com.tutk.common.provider.P2PCloudContent.Device;
import com.tutk.common.provider.P2PCloudContent.FileRecord;

import java.util.List;

public abstract class AbstractDeviceController {

    /**
     * Shared result codes: 0 is success, 1 means the operation is still in progress, and negative
     * values are failures.
     */
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_PROGRESSING = 1;
    public static final int RESULT_CODE_UNKNOW_FAIL = -1;
    public static final int RESULT_CODE_COMMAND_ERROR = -1;
    public static final int RESULT_CODE_CONNECTION_ERROR = -2;
    /**
     * Protected and not final, so a subclass can assign its own log tag.
     */
    protected String TAG = "DeviceController";

    /**
     * Listener supplied at construction and kept in mCallback; every method except the two tunnel
     * ones receives a DeviceControlResult holding the device id, status code and error text.
     */
    public static interface Callback {

        public void onLogined(DeviceControlResult result);

        public void onVersionGetted(DeviceControlResult result, String version);

        public void onNetworkInfoGetted(DeviceControlResult result, NetworkInfo networkInfo);

        public void onNetworkInfoSetted(DeviceControlResult result);

        public void onSSIDListGetted(DeviceControlResult result, List<WirelessSSIDInfo> ssidList);

        public void onAPClientInfoGetted(DeviceControlResult result, WirelessNetworkInfo apClientNetworkInfo);

        public void onAPRouterInfoGetted(DeviceControlResult result, WirelessNetworkInfo apRouterNetworkInfo);

        public void onAPClientModeSetted(DeviceControlResult result);

        public void onAPRouterModeSetted(DeviceControlResult result);

        public void onDiskInfoGetted(DeviceControlResult result, List<DiskInfo> diskList, FwUploadInfo fwInfo);

        public void onDiskInfoSetted(DeviceControlResult result);

        public void onPasswordChanged(DeviceControlResult result);

        public void onCameraSettingGetted(DeviceControlResult result, List<CameraInfo> cameraList);

        public void onCameraSetted(DeviceControlResult result);

        public void onCameraRecordSpaceSetted(DeviceControlResult result);

        public void onCameraChecked(DeviceControlResult result, CameraSupport cameraSupport);

        public void onCameraAdded(DeviceControlResult result);

        public void onCameraRemoved(DeviceControlResult result);

        public void onFolderCreated(DeviceControlResult result, String path, String fileName);

        public void onFileListed(DeviceControlResult result, String path, List<FileInfo> fileInfo);

        /**
         * Carries the move arguments back with the result, including the policy for a name clash
         * at the destination.
         */
        public void onFileMoved(DeviceControlResult result, String mRemotePath, String mMoveTo, boolean checkExist,
                int violationPolicy);

        public void onFileCopied(DeviceControlResult result, String sourcePath, String targetPath, boolean overwrite);

        public void onFileRemoved(DeviceControlResult result, String path);

        public void onFileRenamed(DeviceControlResult result, String path, String newName);

        public void onFileCheckMoved(DeviceControlResult result, String mRemotePath, String mMoveTo,
                boolean checkExist, int policy);

        public void onFileCheckMovedSuccess(DeviceControlResult result);

        public void onFileCheckMovedTimeout(DeviceControlResult result);

        public void onFileCheckCopied(DeviceControlResult result, String mRemotePath, String mMoveTo,
                boolean checkExist);

        public void onFileCheckCopiedSuccess(DeviceControlResult result);

        public void onFileCheckCopiedTimeout(DeviceControlResult result);

        public void onFileTransferred(DeviceControlResult result, FileRecord fileRecord);

        public void onPinged(DeviceControlResult result);

        /**
         * Tunnel events report only the device id and a numeric error code rather than a
         * DeviceControlResult.
         */
        public void onTunnelConnected(long deviceId, int errorCode);

        public void onTunnelDisconnected(long deviceId, int errorCode);

        public void onPPPOEStatusGetted(DeviceControlResult result, String pppoeStatus);

        public void onPowerGetted(DeviceControlResult result, String power);

        public void onUpdatePCXFirmwareGetted(DeviceControlResult result);

    }

    /**
     * Context and callback are final and fixed for the controller's lifetime; the device and
     * account fields below can change.
     */
    protected final Context mContext;
    protected final Callback mCallback;

    /**
     * Replaced by reFlashDevice; the constructor needs it non-null because it reads mAccountId
     * immediately.
     */
    protected Device mDevice = null;
    /**
     * Stays null when the device's account id is -1.
     */
    protected Account mAccount = null;

    /**
     * Built once in the constructor and kept afterwards; reFlashDevice updates only its device
     * password.
     */
    protected HostAuth mHostAuth;

    /**
     * The device must not be null, and the account lookup uses the given context, so the context
     * must be able to query the provider.
     */
    public AbstractDeviceController(Context context, Device device, Callback callback) {
        mContext = context;

        mDevice = device;
        // An account id of -1 means no account is looked up, so HostAuth is built with a null
        // account.
        if (mDevice.mAccountId != -1) {
            mAccount = Account.restoreAccountWithId(mContext, mDevice.mAccountId);
        }

        mCallback = callback;

        // Built after the account lookup so HostAuth receives the restored account rather than
        // null whenever one exists.
        mHostAuth = new HostAuth(mAccount, mDevice);
    }

    /**
     * Skips everything when mHostAuth is null. Otherwise only the admin password is copied into
     * HostAuth, and mAccount stays as the constructor left it. For example, after the admin
     * password changes from "a" to "b", passing the updated Device makes later requests use "b".
     */
    public void reFlashDevice(Device device) {
        if (mHostAuth != null) {
            mDevice = device;
            mHostAuth.mDevicePassword = device.mAdminPassword;
        }
    }

    public Device getDevice() {
        return mDevice;
    }

    /**
     * Returns null only when mHostAuth is null; otherwise the address comes entirely from
     * HostAuth.
     */
    public String getHttpdAddress() {
        if (mHostAuth != null) {
            return mHostAuth.getHttpdAddress();
        }
        return null;
    }

    public abstract void connectWithDevice();

    public abstract void disconnectWithDevice();

    public abstract boolean isDeviceConnected();

    /**
     * Each request returns a boolean decided by the subclass alone; the device's answers have
     * separate listener methods in Callback.
     */
    public abstract boolean requestDevicePing();

    public abstract boolean requestDeviceAdminLogin();

    public abstract boolean requestGetVersion();

    public abstract boolean requestGetNetworkInfo();

    public abstract boolean requestSetNetwork(NetworkInfo networkInfo);

    public abstract boolean requestGetSSIDList();

    public abstract boolean requestGetAPClientInfo();

    public abstract boolean requestGetAPRouterInfo();

    public abstract boolean requestSetAPClientMode(WirelessNetworkInfo netinfo);

    public abstract boolean requestSetAPRouterMode(WirelessNetworkInfo netinfo);

    public abstract boolean requestDeviceDiskInfo();

    public abstract boolean requestDeviceSetDiskInfo(DiskInfo diskInfo);

    public abstract boolean requestDeviceChangePassword(String oldPassword, String newPassword);

    public abstract boolean requestGetCameraSetting();

    public abstract boolean requestSetCamera(CameraInfo cameraInfo);

    /**
     * Unlike the other camera requests, this one also takes a session id string along with the
     * record space value.
     */
    public abstract boolean requestSetCameraRecordSpace(String sessionId, String cameraRecordspace);

    public abstract boolean requestCheckCamera(String checkCamId, String checkCamPass);

    public abstract boolean requestAddCamera(String camId, String camName);

    public abstract boolean requestRemoveCamera(String camId);

    public abstract boolean requestDeviceCreateFolder(String mParentPath, String mNewFolderName);

    public abstract boolean requestDeviceListFile(String mPath);

    public abstract boolean requestDeviceMoveFile(String mRemotePath, String mMoveTo, boolean checkExist);

    public abstract boolean requestDeviceRenameFile(String path, String newName);

    public abstract boolean requestDeviceCheckMoveFile(String remotePath, String moveTo, boolean checkExist);

    public abstract boolean requestDeviceCopyFile(String remotePath, String copyTo, boolean checkExist);

    public abstract boolean requestDeviceCheckCopyFile(String remotePath, String copyTo, boolean checkExist);

    public abstract boolean requestDeviceRemoveFile(String remotePath);

    public abstract boolean requestDeviceUploadFile(FileRecord fileRecord);

    public abstract boolean requestDeviceDownloadFile(FileRecord fileRecord);

    public abstract boolean requestCancelLoadingFile(FileRecord record);

    /**
     * Called with a flag, and the effect is defined by the subclass.
     */
    public abstract void ControlCancel(boolean cancel);

    public abstract boolean requestCheckPPPOEStatus();

    public abstract boolean requestGetPower();

    public abstract boolean requestUpdatePCXFirmware(String path, String Command);

}
