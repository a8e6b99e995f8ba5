/*
 * Connects one cloud-registered device to the AbstractDeviceController contract by turning each
 * request into a call on a DeviceRestfulAPIs client or a file transmission manager, and turning
 * each reply into a DeviceControlResult for the upper callback. Requests carry mHostAuth, whose
 * address and ports are filled in from the tunnel once onTunnelConnected reports success, so the
 * tunnel must be up before requests can reach the device. Replies come back through the
 * ResponseListener methods, because this object registers itself with restfulApis. Each of those
 * methods wraps the RestfulResult status and error together with this device's id. Tunnel events
 * come from TunnelManager and are forwarded only when their device id matches this device.
 */
package com.tutk.device;

import android.content.Context;
import android.util.Log;

import com.tutk.apis.RestfulResult;
import com.tutk.common.CameraInfo;
import com.tutk.common.CameraSupport;
import com.tutk.common.DiskInfo;
import com.tutk.common.FileInfo;
import com.tutk.common.FwUploadInfo;
import com.tutk.common.NetworkInfo;
import com.tutk.common.WirelessNetworkInfo;
import com.tutk.common.WirelessSSIDInfo;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.utility.TutkDebug;
import com.tutk.device.apis.AbstractFileTransmissionManager;
import com.tutk.device.apis.CheckCopyMoveManager;
import com.tutk.device.apis.DeviceRestfulAPIs;
import com.tutk.device.apis.DeviceRestfulAPIsResultParser;
import com.tutk.device.apis.DeviceTunnelInfo;
import com.tutk.device.apis.FTPFileTransmissionManager;
import com.tutk.device.apis.RDTFileTransmissionManager;
import com.tutk.device.apis.TunnelManager;
import com.tutk.device.apis.TunnelManagerCallback;
import com.tutk.p2pcloud.P2PCloud;

import java.util.List;

/**
 * PCX device controller
 */
public class PCXDeviceController extends AbstractDeviceController
        implements AbstractFileTransmissionManager.Callback, DeviceRestfulAPIsResultParser.ResponseListener,
        TunnelManagerCallback {

    /**
     * Sends every REST request made here and delivers the replies to this object as its
     * ResponseListener; the same client is also given to CheckCopyMoveManager and to the cancel
     * path in ControlCancel.
     */
    private final DeviceRestfulAPIs restfulApis;
    /**
     * Either the RDT or the FTP transfer manager, picked once in the constructor from
     * P2PCloud.useRDTFileTransferMode(); both uploads and downloads go through it.
     */
    private AbstractFileTransmissionManager fileTransmissionManager;
    /**
     * Points to the same object as fileTransmissionManager, seen through the
     * CancelDownloadCallback type so ControlCancel can reach it.
     */
    private CancelDownloadCallback cancelDownloadCallback;
    /**
     * Source of tunnel connect, disconnect and error events; this controller registers as a
     * listener in the constructor and ignores events whose deviceId does not match its own.
     */
    private TunnelManager mTunnelManager;
    /**
     * Registered as an extra listener on restfulApis for check-copy and check-move replies, and
     * built with the upper callback so it can report to that callback directly.
     */
    private CheckCopyMoveManager checkCopyMoveManager;

    /**
     * Order matters here: restfulApis must exist before CheckCopyMoveManager, which takes it as an
     * argument, and both managers receive mHostAuth before any request can run. At this point
     * mHostAuth holds whatever the base class set; the tunnel address and ports are written into
     * it later by onTunnelConnected.
     */
    public PCXDeviceController(Context context, P2PCloudContent.Device device,
            AbstractDeviceController.Callback callback) {
        super(context, device, callback);
        restfulApis = new DeviceRestfulAPIs(context, this);
        // The transfer mode is read only here, so changing it afterwards does not swap the manager
        // of a controller that already exists.
        if (P2PCloud.useRDTFileTransferMode()) {
            fileTransmissionManager = new RDTFileTransmissionManager(context, mDevice.mId, this);
        } else {
            fileTransmissionManager = new FTPFileTransmissionManager(context, mDevice.mId, this);
        }
        // Both manager classes must also implement CancelDownloadCallback; if either does not,
        // this cast throws ClassCastException and the constructor fails.
        cancelDownloadCallback = (CancelDownloadCallback) fileTransmissionManager;
        checkCopyMoveManager = new CheckCopyMoveManager(context, mDevice.mId, restfulApis, callback);
        // Without this registration, check-copy and check-move replies from restfulApis would not
        // reach checkCopyMoveManager.
        restfulApis.addCheckMoveAndCopyResponseLsitener(checkCopyMoveManager);
        fileTransmissionManager.setHostAuth(mHostAuth);
        checkCopyMoveManager.setHostAuth(mHostAuth);
        // Listening starts at construction, not at connectWithDevice; the tunnel callbacks below
        // compare deviceId because the listener is not tied to a single device.
        mTunnelManager = TunnelManager.getInstance(mContext);
        mTunnelManager.addListener(this);
    }

    @Override
    public void ControlCancel(boolean iSCancel) {
        // Forwards the cancel flag to the transfer manager together with restfulApis; no field of
        // this controller changes.
        cancelDownloadCallback.onCancelDownloadFile(iSCancel, restfulApis);
    }

    @Override
    public void connectWithDevice() {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.connectWithDevice");
        }
        // Only asks TunnelManager to connect; the result arrives through onTunnelConnected, which
        // also fills in the address and ports in mHostAuth when it succeeds.
        mTunnelManager.connectWithDevice(mDevice.mId);
    }

    @Override
    public void disconnectWithDevice() {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.disconnectWithDevice");
        }
        // The outcome is reported through onTunnelDisconnected for this device's id.
        mTunnelManager.disconnectWithDevice(mDevice.mId);
    }

    @Override
    public boolean isDeviceConnected() {
        // Asks TunnelManager about this device's tunnel only; no REST call is made.
        return mTunnelManager.isTunnelConnected(mDevice.mId);
    }

    @Override
    public boolean requestAddCamera(String cameraMacAddr, String cameraName) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestAddCamera");
        }
        // Like the other request methods, this returns true as soon as the request is handed to
        // restfulApis. The device's answer comes back through onCameraAdded, not through the
        // return value.
        restfulApis.addCamera(mHostAuth, cameraMacAddr, cameraName);
        return true;
    }

    @Override
    public boolean requestCancelLoadingFile(P2PCloudContent.FileRecord fr) {
        if (TutkDebug.DEBUG_SERVICE) {
            // fr must be non-null when service debugging is on, because toString() is called on it
            // for the log; cancelling goes to the transfer manager, not to restfulApis.
            Log.d(TAG, "@PCXDeviceController.requestCancelLoadingFile fileRecord=" + fr.toString());
        }
        fileTransmissionManager.cancelTransmission(fr);
        return true;
    }

    @Override
    public boolean requestCheckCamera(String cameraMacAddr, String cameraName) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestCheckCamera");
        }
        // The answer, together with the CameraSupport details, comes back through onCameraChecked.
        restfulApis.checkCamera(mHostAuth, cameraMacAddr, cameraName);
        return true;
    }

    @Override
    public boolean requestCheckPPPOEStatus() {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestCheckPPPOEStatus");
        }
        // The status string is delivered later by onPPPOEStatusGetted.
        restfulApis.getPPPOEStatus(mHostAuth);
        return true;
    }

    @Override
    public boolean requestDeviceAdminLogin() {
        // Sends nothing and returns false, so a caller can tell that this controller does not
        // perform an admin login.
        return false;
    }

    @Override
    public boolean requestDeviceChangePassword(String oldPassword, String newPassword) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.changeBoxPassword");
        }
        // Both passwords are sent to the device; onPasswordChanged reports only the result, not
        // the passwords.
        restfulApis.changeBoxPassword(mHostAuth, oldPassword, newPassword);
        return true;
    }

    @Override
    public boolean requestDeviceCheckCopyFile(String src, String dest, boolean isCover) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestDeviceCheckCopyFile from=" + src + ", to=" + dest
                    + ", override=" + isCover);
        }
        // isCover is passed through unchanged, and onFileCheckCopied passes src, dest and isCover
        // back to the upper callback.
        restfulApis.checkcopy(mHostAuth, src, dest, isCover);
        return true;
    }

    @Override
    public boolean requestDeviceCheckMoveFile(String src, String dest, boolean isCover) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestDeviceCheckMoveFile src=" + src + ", dest=" + dest
                    + ", override=" + isCover);
        }
        // The reply handled in onFileCheckMoved also passes quantityOfExist up to the upper
        // callback.
        restfulApis.checkmove(mHostAuth, src, dest, isCover);
        return true;
    }

    @Override
    public boolean requestDeviceCopyFile(String src, String dest, boolean isCover) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestDeviceCopyFile from=" + src + ", to=" + dest
                    + ", override=" + isCover);
        }
        // Unlike requestDeviceCheckCopyFile, this calls copy directly; onFileCopied reports the
        // result.
        restfulApis.copy(mHostAuth, src, dest, isCover);
        return true;
    }

    @Override
    public boolean requestDeviceCreateFolder(String path, String folderName) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestDeviceCreateFolder path=" + path + ", name=" + folderName);
        }
        restfulApis.createFolder(mHostAuth, path, folderName);
        return true;
    }

    @Override
    public boolean requestDeviceDiskInfo() {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestDeviceDiskInfo");
        }
        // Disk details come back in onDiskInfoGetted, together with an FwUploadInfo from the same
        // reply.
        restfulApis.checkStorage(mHostAuth);
        return true;
    }

    @Override
    public boolean requestDeviceDownloadFile(P2PCloudContent.FileRecord fileRecord) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestDeviceDownloadFile fileRecord=" + fileRecord.toString());
        }
        // requestDeviceUploadFile calls the same requestTransmission with its record, so within
        // this class the two methods differ only in their log line. fileRecord must be non-null
        // when service debugging is on, because of the toString() call above.
        fileTransmissionManager.requestTransmission(fileRecord);
        return true;
    }

    @Override
    public boolean requestDeviceListFile(String path) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestDeviceListFile path=" + path);
        }
        // onFileListed passes the listed path back with the results, so replies for different
        // folders can be told apart.
        restfulApis.listFile(mHostAuth, path);
        return true;
    }

    @Override
    public boolean requestDeviceMoveFile(String src, String dest, boolean isCover) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestDeviceMoveFile src=" + src + ", dest=" + dest
                    + ", override=" + isCover);
        }
        // onFileMoved later passes src, dest, isCover and the reported size to the upper callback.
        restfulApis.move(mHostAuth, src, dest, isCover);
        return true;
    }

    @Override
    public boolean requestDevicePing() {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestDevicePing");
        }
        // The reply arrives in onPinged and carries only a status code and an error.
        restfulApis.ping(mHostAuth);
        return true;
    }

    @Override
    public boolean requestDeviceRemoveFile(String path) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestDeviceRemoveFile path=" + path);
        }
        // onFileRemoved reports the result together with the removed path.
        restfulApis.delete(mHostAuth, path);
        return true;
    }

    @Override
    public boolean requestDeviceRenameFile(String from, String to) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestDeviceRenameFile src=" + from + ", dest=" + to);
        }
        // onFileRenamed carries both the old name and the new name back up.
        restfulApis.rename(mHostAuth, from, to);
        return true;
    }

    @Override
    public boolean requestDeviceSetDiskInfo(DiskInfo diskInfo) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestDeviceSetDiskInfo");
        }
        // The outcome is reported by onDiskInfoSetted, with no payload.
        restfulApis.setStorage(mHostAuth, diskInfo);
        return true;
    }

    @Override
    public boolean requestDeviceUploadFile(P2PCloudContent.FileRecord fileRecord) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestDeviceDownloadFile fileRecord=" + fileRecord.toString());
        }
        fileTransmissionManager.requestTransmission(fileRecord);
        return true;
    }

    @Override
    public boolean requestRemoveCamera(String cameraMacAddr) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestRemoveCamera");
        }
        // Only the MAC address identifies the camera to remove; onCameraRemoved reports the
        // result.
        restfulApis.removeCamera(mHostAuth, cameraMacAddr);
        return true;
    }

    @Override
    public boolean requestSetCamera(CameraInfo cameraInfo) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestSetCamera");
        }
        // The whole CameraInfo is handed over as given; onCameraSetted reports only the status.
        restfulApis.setCamera(mHostAuth, cameraInfo);
        return true;
    }

    @Override
    public boolean requestSetCameraRecordSpace(String cameraMacAddr, String type) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestSetCameraRecordSpace");
        }
        // type is passed to the device as a plain string without being checked here.
        restfulApis.setCameraRecordSpace(mHostAuth, cameraMacAddr, type);
        return true;
    }

    @Override
    public boolean requestSetNetwork(NetworkInfo networkInfo) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestSetNetwork");
        }
        // onNetworkInfoSetted reports the result; the current settings can be read back with
        // requestGetNetworkInfo.
        restfulApis.setNetwork(mHostAuth, networkInfo);
        return true;
    }

    @Override
    public boolean requestGetCameraSetting() {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestGetCameraSetting");
        }
        // The camera list is delivered later by onCameraSettingGetted.
        restfulApis.getCameraSetting(mHostAuth);
        return true;
    }

    @Override
    public boolean requestGetAPClientInfo() {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestGetAPClientInfo");
        }
        restfulApis.getAPClientInfo(mHostAuth);
        return true;
    }

    @Override
    public boolean requestGetAPRouterInfo() {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestGetAPRouterInfo");
        }
        restfulApis.getAPRouterInfo(mHostAuth);
        return true;
    }

    @Override
    public boolean requestGetNetworkInfo() {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestGetNetworkInfo");
        }
        restfulApis.getNetworkInfo(mHostAuth);
        return true;
    }

    @Override
    public boolean requestGetPower() {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestGetPower");
        }
        // The power value comes back as a string in onPowerGetted.
        restfulApis.getPower(mHostAuth);
        return true;
    }

    @Override
    public boolean requestGetSSIDList() {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestGetSSIDList");
        }
        // The list arrives as WirelessSSIDInfo entries in onSSIDListGetted.
        restfulApis.getSSIDList(mHostAuth);
        return true;
    }

    @Override
    public boolean requestGetVersion() {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestGetVersion");
        }
        restfulApis.getVersion(mHostAuth);
        return true;
    }

    @Override
    public boolean requestSetAPClientMode(WirelessNetworkInfo wirelessNetworkInfo) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestSetAPClientMode");
        }
        // The client-mode and router-mode setters take the same WirelessNetworkInfo type, but each
        // has its own reply: onAPClientModeSetted here and onAPRouterModeSetted for the router.
        restfulApis.setAPClientMode(mHostAuth, wirelessNetworkInfo);
        return true;
    }

    @Override
    public boolean requestSetAPRouterMode(WirelessNetworkInfo wirelessNetworkInfo) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestSetAPRouterMode");
        }
        restfulApis.setAPRouterMode(mHostAuth, wirelessNetworkInfo);
        return true;
    }

    @Override
    public boolean requestUpdatePCXFirmware(String UpdateFirmwareUrl, String md5) {
        if (TutkDebug.DEBUG_SERVICE) {
            Log.d(TAG, "@PCXDeviceController.requestUpdatePCXFirmware");
        }
        // The URL and the md5 string are passed on as given; only a status comes back, through
        // onUpdatePCXFirmwareGetted.
        restfulApis.UpdatePCXFirmware(mHostAuth, UpdateFirmwareUrl, md5);
        return true;
    }

    // DeviceRestfulAPIsResultParser.ResponseListener

    @Override
    public void onAPClientInfoGetted(RestfulResult result, WirelessNetworkInfo apClientInfo) {
        // Every ResponseListener method below follows this pattern: copy the status code and error
        // from result into a new DeviceControlResult tagged with mDevice.mId, then pass it and any
        // payload to mCallback. result must be non-null, because its fields are read without a
        // check.
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onAPClientInfoGetted: resultCode=" + result);
        }
        // The device id is attached here so the upper callback knows which device replied; the
        // RestfulResult itself is not passed up.
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onAPClientInfoGetted(dcrLocalCopy, apClientInfo);
    }

    @Override
    public void onAPClientModeSetted(RestfulResult result) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onAPClientModeSetted: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onAPClientModeSetted(dcrLocalCopy);

    }

    @Override
    public void onAPRouterInfoGetted(RestfulResult result, WirelessNetworkInfo apRouterInfo) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onAPRouterInfoGetted: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onAPRouterInfoGetted(dcrLocalCopy, apRouterInfo);
    }

    @Override
    public void onAPRouterModeSetted(RestfulResult result) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onAPRouterModeSetted: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onAPRouterModeSetted(dcrLocalCopy);
    }

    @Override
    public void onCameraAdded(RestfulResult result) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onCameraAdded: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onCameraAdded(dcrLocalCopy);
    }

    @Override
    public void onCameraChecked(RestfulResult result, CameraSupport cameraSupport) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onCameraChecked: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        // cameraSupport is passed up as received, even when the status code reports a failure.
        mCallback.onCameraChecked(dcrLocalCopy, cameraSupport);
    }

    @Override
    public void onCameraRecordSpaceSetted(RestfulResult result) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onSetCamGetted: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onCameraRecordSpaceSetted(dcrLocalCopy);
    }

    @Override
    public void onCameraRemoved(RestfulResult result) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onCameraRemoved: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onCameraRemoved(dcrLocalCopy);
    }

    @Override
    public void onCameraSetted(RestfulResult result) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onCameraSetted: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onCameraSetted(dcrLocalCopy);
    }

    @Override
    public void onCameraSettingGetted(RestfulResult result, List<CameraInfo> cameraSettingsList) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onCameraSettingGetted: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        // The camera list is handed up exactly as received; it is not copied or filtered here.
        mCallback.onCameraSettingGetted(dcrLocalCopy, cameraSettingsList);
    }

    @Override
    public void onDiskInfoGetted(RestfulResult result, List<DiskInfo> diskInfo, FwUploadInfo uploadInfo) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onDiskInfoGetted: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        // The disk list and the FwUploadInfo from the same reply go up together in one call.
        mCallback.onDiskInfoGetted(dcrLocalCopy, diskInfo, uploadInfo);
    }

    @Override
    public void onDiskInfoSetted(RestfulResult result) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onDiskInfoSetted: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onDiskInfoSetted(dcrLocalCopy);
    }

    @Override
    public void onFileCheckCopied(RestfulResult result, String src, String dest,
                                  boolean isCover, int quantityOfExist) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onFileCheckCopied: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        // Only the result and src, dest and isCover are passed on; quantityOfExist stays here,
        // whereas onFileCheckMoved forwards it.
        mCallback.onFileCheckCopied(dcrLocalCopy, src, dest, isCover);
    }

    @Override
    public void onFileCheckMoved(RestfulResult result, String src, String dest,
                                 boolean isCover, int quantityOfExist) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onFileCheckMoved: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onFileCheckMoved(dcrLocalCopy, src, dest, isCover, quantityOfExist);
    }

    @Override
    public void onFileCopied(RestfulResult result, String from, String to, boolean isCover, int size) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onFileCopied: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        // size stays here; the upper callback receives the result, from, to and isCover.
        mCallback.onFileCopied(dcrLocalCopy, from, to, isCover);
    }

    @Override
    public void onFileListed(RestfulResult result, String pathToList, List<FileInfo> fileList) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onFileListed: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onFileListed(dcrLocalCopy, pathToList, fileList);
    }

    @Override
    public void onFileMoved(RestfulResult result, String src, String dest, boolean isCover, int size) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onFileMoved: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        // Here size is forwarded, unlike in onFileCopied.
        mCallback.onFileMoved(dcrLocalCopy, src, dest, isCover, size);
    }

    @Override
    public void onFileRemoved(RestfulResult result, String fileRemoved) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onFileRemoved: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onFileRemoved(dcrLocalCopy, fileRemoved);
    }

    @Override
    public void onFileRenamed(RestfulResult result, String oldFileName, String newFileName) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onFileRenamed: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onFileRenamed(dcrLocalCopy, oldFileName, newFileName);
    }

    @Override
    public void onFileTransferred(RestfulResult result, P2PCloudContent.FileRecord fileRecord) {
        // A null fileRecord makes this method do nothing, so the upper callback never receives a
        // transfer event without a record.
        if (fileRecord != null) {
            if (TutkDebug.DEBUG_APIS) {
                Log.d(TAG, "@onFileTransferred:fileRecord.mId=" + fileRecord.mId +
                        "fileRecord.status=" + fileRecord.mStatus);
            }
            int httpStatus = fileRecord.mStatus;
            DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                    result.mStatusCode, result.mError);
            mCallback.onFileTransferred(dcrLocalCopy, fileRecord);
        }
    }

    @Override
    public void onFolderCreated(RestfulResult result, String path, String name) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onFolderCreated: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onFolderCreated(dcrLocalCopy, path, name);
    }

    @Override
    public void onLogined(RestfulResult result) {

    }

    @Override
    public void onNetworkInfoGetted(RestfulResult result, NetworkInfo NetworkInfo) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onAddCamGetted: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        // The NetworkInfo payload is forwarded unchanged alongside the result.
        mCallback.onNetworkInfoGetted(dcrLocalCopy, NetworkInfo);
    }

    @Override
    public void onNetworkInfoSetted(RestfulResult result) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onNetworkInfoSetted: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onNetworkInfoSetted(dcrLocalCopy);
    }

    @Override
    public void onPPPOEStatusGetted(RestfulResult result, String pppoeStatus) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onPPPOEStatusGetted: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onPPPOEStatusGetted(dcrLocalCopy, pppoeStatus);
    }

    @Override
    public void onPasswordChanged(RestfulResult result, String oldPassword, String newPassword) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onPasswordChanged: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        // The passwords from the reply are not forwarded; only the status and error go up.
        mCallback.onPasswordChanged(dcrLocalCopy);
    }

    @Override
    public void onPinged(RestfulResult result) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onPinged: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onPinged(dcrLocalCopy);
    }

    @Override
    public void onPowerGetted(RestfulResult result, String power) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onPowerGetted: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onPowerGetted(dcrLocalCopy, power);
    }

    @Override
    public void onSSIDListGetted(RestfulResult result, List<WirelessSSIDInfo> ssidList) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onSSIDListGetted: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onSSIDListGetted(dcrLocalCopy, ssidList);
    }

    @Override
    public void onUpdatePCXFirmwareGetted(RestfulResult requestResult) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onUpdatePCXFirmwareGetted: resultCode=" + requestResult);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                requestResult.mStatusCode, requestResult.mError);
        // Only the status and error reach the upper callback; there is no payload.
        mCallback.onUpdatePCXFirmwareGetted(dcrLocalCopy);
    }

    @Override
    public void onVersionGetted(RestfulResult result, String version) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onVersionGetted: resultCode=" + result);
        }
        DeviceControlResult dcrLocalCopy = new DeviceControlResult(mDevice.mId,
                result.mStatusCode, result.mError);
        mCallback.onVersionGetted(dcrLocalCopy, version);
    }

    // TunnelManagerCallback

    @Override
    public void onTunnelConnected(long deviceId, DeviceTunnelInfo info, int errorCode) {
        // On success, the tunnel's address and mapped local ports are written into mHostAuth
        // before the upper callback is told, so requests made from that callback already use them.
        // Example: errorCode 0 with non-null info copies four fields and then calls
        // onTunnelConnected(id, 0); a non-zero errorCode or a null info leaves mHostAuth
        // unchanged, but the callback still fires with that code.
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onTunnelConnected: deviceId=" + deviceId + ", resultCode=" + errorCode);
        }
        // Events for other device ids are dropped here without being forwarded.
        if (deviceId == mDevice.mId) {
            if (errorCode == 0 && info != null) {
                // Every later restfulApis call reads these values, because each request method
                // passes mHostAuth as an argument.
                mHostAuth.mDeviceAddress = info.mDeviceAddress;
                mHostAuth.mHttpdPort = info.mLocalHttpdMappingPort;
                mHostAuth.mRestfulPort = info.mLocalRestfulMappingPort;
                mHostAuth.mFTPPort = info.mLocalFTPMappingPort;
            }
            mCallback.onTunnelConnected(deviceId, errorCode);
        }
    }

    @Override
    public void onTunnelDisconnected(long deviceId, int errorCode) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onTunnelDisconnected: deviceId=" + deviceId + ", resultCode=" + errorCode);
        }
        // As with connect, only events for this device's id are forwarded.
        if (deviceId == mDevice.mId) {
            mCallback.onTunnelDisconnected(deviceId, errorCode);
        }
    }

    @Override
    public void onTunnelError(long deviceId, int errorCode) {
        if (TutkDebug.DEBUG_APIS) {
            Log.d(TAG, "@onTunnelError: deviceId=" + deviceId + ", errorCode=" + errorCode);
        }
        if (deviceId == mDevice.mId) {
            // A tunnel error reaches the upper callback as onTunnelDisconnected with the same
            // code, so from the call alone it cannot be told apart from a normal disconnect.
            mCallback.onTunnelDisconnected(deviceId, errorCode);
        }
    }

    @Override
    public void reFlashDevice(P2PCloudContent.Device device) {
        // The base refresh runs first, and then mHostAuth is handed to both managers again, so
        // they receive whatever mHostAuth holds after the refresh; calling setHostAuth before
        // super could give them the earlier value.
        super.reFlashDevice(device);

        fileTransmissionManager.setHostAuth(mHostAuth);
        checkCopyMoveManager.setHostAuth(mHostAuth);
    }
}
