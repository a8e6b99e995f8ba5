/*
 * Turns file-browser requests (download, delete, move, copy, new folder, directory listing, disk
 * check) into calls on the inherited mDeviceManagerService, addressed to mDevice.mId. Each remote
 * path is built by joining a directory string and a file name. Most request methods first check
 * whether the service is bound and return false without sending anything when it is not. The
 * boolean they return only says a request was sent, not that it worked. The
 * CloudDeviceServiceCallback result methods and the UI hooks are left empty here, so results and
 * screens belong to subclasses.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.tutk.Logger.Glog;
import com.tutk.common.CameraInfo;
import com.tutk.common.CameraSupport;
import com.tutk.common.DiskInfo;
import com.tutk.common.FileInfo;
import com.tutk.common.FileOperations;
import com.tutk.common.FwUploadInfo;
import com.tutk.common.NetworkInfo;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.service.CloudDeviceManagerService;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.service.CloudDeviceServiceCallback;
import com.tutk.smarthome.R;

import java.util.List;

/**
 * Base activity that uses P2PCloudBaseActivity's binding of CloudDeviceManagerService and forwards
 * file requests to it for mDevice. Callback registrations made while unbound are queued and applied on connect.
 * Interface methods it does not handle are empty or return false/null, so subclasses override only
 * what they need.
 */
public abstract class ImageViewerBaseActivity extends P2PCloudBaseActivity implements CloudDeviceServiceCallback, P2PCloudDialogFragment.Callback, P2PCloudMainBaseFragment.Callback {
    /**
     * Log tag used by the Glog.W warnings in the not-bound branches below.
     */
    protected final String TAG = "P2PCloudActivity";
    /**
     * Target device for every file request here. Its mId is read on each bound call, so it must be
     * set before such a request runs or the call throws NullPointerException.
     */
    public P2PCloudContent.Device mDevice;

    @Override
    public void onWebServerOTAGetted(CloudDeviceRequestResult cloudDeviceRequestResult, String path) {

    }

    /**
     * Only delegates to the superclass; nothing, including mDevice, is added to the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * When the service is bound the callback is registered at once. Otherwise it goes into the
     * waiting list.
     */
    @Override
    public void addDeviceManagerServiceCallback(CloudDeviceServiceCallback cloudDeviceServiceCallback) {
        if (mDeviceManagerService != null) {
            mDeviceManagerService.addCallback(cloudDeviceServiceCallback);
        } else {
            // Locks the list object so the contains check and the add happen as one step for any
            // code that synchronizes on the same list.
            synchronized (mWaitingforAddCloudDeviceServiceCallback) {
                // Adding the same callback twice while unbound queues it only once.
                if (!mWaitingforAddCloudDeviceServiceCallback.contains(cloudDeviceServiceCallback)) {
                    mWaitingforAddCloudDeviceServiceCallback.add(cloudDeviceServiceCallback);
                }
            }
        }
    }

    /**
     * Mirrors addDeviceManagerServiceCallback. While unbound the callback is queued for removal
     * once, in its own list, separate from the add queue.
     */
    @Override
    public void removeDeviceManagerServiceCallback(CloudDeviceServiceCallback cloudDeviceServiceCallback) {
        if (mDeviceManagerService != null) {
            mDeviceManagerService.removeCallback(cloudDeviceServiceCallback);
        } else {
            synchronized (mWaitingforRemoveCloudDeviceServiceCallback) {
                if (!mWaitingforRemoveCloudDeviceServiceCallback.contains(cloudDeviceServiceCallback)) {
                    mWaitingforRemoveCloudDeviceServiceCallback.add(cloudDeviceServiceCallback);
                }
            }
        }
    }

    @Override
    protected void clearFragmentBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry.
        // FragmentManager.popBackStack is asynchronous, so the pop is queued rather than done
        // before this returns.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onAdminLogined(CloudDeviceRequestResult cloudDeviceRequestResult) {

    }

    @Override
    public void onPinged(CloudDeviceRequestResult cloudDeviceRequestResult) {

    }

    @Override
    public void onBoxPasswordChanged(CloudDeviceRequestResult cloudDeviceRequestResult) {

    }

    @Override
    public void onStorageChecked(CloudDeviceRequestResult cloudDeviceRequestResult, List<DiskInfo> diskList, FwUploadInfo fwUploadInfo) {

    }

    @Override
    public void onCameraRecordSpaceSetted(CloudDeviceRequestResult cloudDeviceRequestResult) {

    }

    @Override
    public void onCameraChecked(CloudDeviceRequestResult cloudDeviceRequestResult, CameraSupport cameraSupport) {

    }

    @Override
    public void onCameraSettingGetted(CloudDeviceRequestResult cloudDeviceRequestResult, List<CameraInfo> cameraInfoList) {

    }

    @Override
    public void onCameraAdded(CloudDeviceRequestResult cloudDeviceRequestResult) {

    }

    @Override
    public void onCameraSetted(CloudDeviceRequestResult cloudDeviceRequestResult) {

    }

    @Override
    public void onCameraRemoved(CloudDeviceRequestResult cloudDeviceRequestResult) {

    }

    @Override
    public void onNetworkInfoGetted(CloudDeviceRequestResult cloudDeviceRequestResult, NetworkInfo networkInfo) {

    }

    @Override
    public void onConnectWithDevice(CloudDeviceRequestResult cloudDeviceRequestResult) {

    }

    @Override
    public void onDisconnectWithDevice(CloudDeviceRequestResult cloudDeviceRequestResult) {

    }

    @Override
    public void loadfileStatus(CloudDeviceRequestResult cloudDeviceRequestResult, P2PCloudContent.FileRecord fileRecord, int progress) {

    }

    @Override
    public void onFileCopied(CloudDeviceRequestResult cloudDeviceRequestResult, FileOperations fileOperations, int progress) {

    }

    @Override
    public void onFileMoved(CloudDeviceRequestResult cloudDeviceRequestResult, FileOperations fileOperations, int progress) {

    }

    @Override
    public void onFileDeleted(CloudDeviceRequestResult cloudDeviceRequestResult, FileOperations fileOperations) {

    }

    @Override
    public void onFileReNamed(CloudDeviceRequestResult cloudDeviceRequestResult, FileOperations fileOperations) {

    }

    @Override
    public void onFolderCreated(CloudDeviceRequestResult cloudDeviceRequestResult, FileOperations fileOperations) {

    }

    @Override
    public void onFileListed(CloudDeviceRequestResult cloudDeviceRequestResult, FileOperations fileOperations, List<FileInfo> fileList) {

    }

    @Override
    public void onFileTransferred(CloudDeviceRequestResult cloudDeviceRequestResult, P2PCloudContent.FileRecord fileRecord) {

    }

    @Override
    public void onStorageNameChanged(CloudDeviceRequestResult cloudDeviceRequestResult, FileOperations fileOperations) {

    }

    @Override
    public void onStorageSeted(CloudDeviceRequestResult cloudDeviceRequestResult) {

    }

    /**
     * Returns true once the download is handed to the service, or false with a warning when
     * unbound. The file name is appended to Path with no separator, so "/disk1/photos/" plus
     * "a.jpg" gives "/disk1/photos/a.jpg". The toast is shown before the service reports any
     * progress.
     */
    public boolean onRequestDownloadFile(String Path, FileInfo mFileInfo, int Index) {
        boolean Return = true;

        if (mDeviceManagerService != null) {
            showFloating();
            mDeviceManagerService.downloadFile(mDevice.mId, Path + mFileInfo.mFileName, mFileInfo);
            Toast.makeText(this, getResources().getString(R.string.file_download_notify, mFileInfo.mFileName), Toast.LENGTH_SHORT).show();

            // Only a request with Index 0 also calls SendCancelDowload(false), after the download
            // has been queued. Any other index skips this call.
            if(Index == 0) {
                mDeviceManagerService.SendCancelDowload(false);
            }
        }
        else {
            Glog.W(TAG, "can not downloadFile because service not bind yet.");
            Return = false;
        }

        return Return;
    }

    public boolean onRequestDeleteFile(String Path, FileInfo mFileInfo) {
        boolean Return = false;

        if (mDeviceManagerService != null) {
            Return = true;

            mDeviceManagerService.removeFile(mDevice.mId, Path + mFileInfo.mFileName);
        }

        return Return;
    }

    /**
     * Sends no delete and returns false whatever the binding state, so the list form of delete has
     * no effect unless a subclass overrides it.
     */
    @Override
    public boolean onRequestDeleteFile(String Path, List<FileInfo> mFileInfoList) {
        boolean Return = false;


        return Return;
    }

    /**
     * The same file name is used on both sides, so the file keeps its name. "/a/" to "/b/" for
     * "x.jpg" moves "/a/x.jpg" to "/b/x.jpg".
     */
    @Override
    public boolean onRequestMoveFile(String FromPath, String ToPath, FileInfo mFileInfo) {
        boolean Return = true;

        if (mDeviceManagerService != null) {
            mDeviceManagerService.moveFile(mDevice.mId, FromPath + mFileInfo.mFileName, ToPath + mFileInfo.mFileName, true);
        }
        else {
            Return = false;
        }

        return Return;
    }

    /**
     * Issues one moveFile per entry, in list order, with no per-file result. An empty list sends
     * nothing yet still returns true while bound. A null list throws when bound.
     */
    @Override
    public boolean onRequestMoveFile(String FromPath, String ToPath, List<FileInfo> mFileInfoList) {
        boolean Return = true;

        if (mDeviceManagerService != null) {
            for (FileInfo mFileInfo : mFileInfoList) {
                mDeviceManagerService.moveFile(mDevice.mId, FromPath + mFileInfo.mFileName, ToPath + mFileInfo.mFileName, true);
            }
        }
        else {
            Return = false;
        }

        return Return;
    }

    /**
     * Same path building as the single move, but calls copyFile. It returns false only when the
     * service is unbound.
     */
    @Override
    public boolean onRequestCopyFile(String FromPath, String ToPath, FileInfo mFileInfo) {
        boolean Return = true;

        if (mDeviceManagerService != null) {
            mDeviceManagerService.copyFile(mDevice.mId, FromPath + mFileInfo.mFileName, ToPath + mFileInfo.mFileName, true);
        }
        else {
            Return = false;
        }

        return Return;
    }

    /**
     * One copyFile per entry, in list order. As with the batch move, true means every request was
     * sent, including the case of an empty list.
     */
    @Override
    public boolean onRequestCopyFile(String FromPath, String ToPath, List<FileInfo> mFileInfoList) {
        boolean Return = true;

        if (mDeviceManagerService != null) {
            for (FileInfo mFileInfo : mFileInfoList) {
                mDeviceManagerService.copyFile(mDevice.mId, FromPath + mFileInfo.mFileName, ToPath + mFileInfo.mFileName, true);
            }
        }
        else {
            Return = false;
        }

        return Return;
    }

    @Override
    public void onFileCheckCopiedSuccess(CloudDeviceRequestResult cloudDeviceRequestResult) {

    }

    @Override
    public void onFileCheckMovedSuccess(CloudDeviceRequestResult cloudDeviceRequestResult) {

    }

    /**
     * Upload is not handled here and always reports false.
     */
    @Override
    public boolean onRequestUploadFile(String destination) {
        return false;
    }

    /**
     * Unlike the other requests, the folder name is passed separately instead of being appended to
     * Path.
     */
    @Override
    public boolean onRequestCreateNewFolder(String Path, String FolderName) {
        boolean Return = true;

        if (mDeviceManagerService != null) {
            mDeviceManagerService.createFolder(mDevice.mId, Path, FolderName);
        }
        else {
            Glog.W(TAG, "can not createFolder because service not bind yet.");
            Return = false;
        }

        return Return;
    }

    /**
     * Cancelling a transfer is not supported at this level and always returns false.
     */
    @Override
    public boolean onRequestCancelLoadingFile(P2PCloudContent.FileRecord fileRecoed) {
        return false;
    }

    /**
     * Only asks the service for disk information for mDevice. Nothing comes back here, and the
     * boolean just reflects binding.
     */
    @Override
    public boolean onRequestStorageChecked() {
        boolean Return = true;

        if (mDeviceManagerService != null) {
            mDeviceManagerService.getDiskInfo(mDevice.mId);
        }
        else {
            Glog.W(TAG, "can not getDiskInfo because service not bind yet.");
            Return = false;
        }

        return Return;
    }

    /**
     * destination is passed to listDirectroy unchanged, with no file name appended.
     */
    @Override
    public boolean onRequestListFile(String destination) {
        boolean Return = true;

        if (mDeviceManagerService != null) {
            mDeviceManagerService.listDirectroy(mDevice.mId, destination);
        }
        else {
            Glog.W(TAG, "can not listDirectroy because service not bind yet.");
            Return = false;
        }

        return Return;
    }

    /**
     * Reloading a file record always reports false here.
     */
    @Override
    public boolean onRequestReloadFile(P2PCloudContent.FileRecord fileRecord) {
        return false;
    }

    /**
     * This overload, with a showToast flag, sends nothing and returns false. Only the (String,
     * FileInfo, int) form above actually downloads.
     */
    @Override
    public boolean onRequestDownloadFile(String path, FileInfo fileInfo, boolean showToast, int index) {
        return false;
    }

    @Override
    public void onRequestUploadFromVideo(String path) {

    }

    @Override
    public void onRequestUploadFromSDCard(String path, List<FileInfo> mBackFileRecordList) {

    }

    @Override
    public void onRequestUploadFromImage(String path, List<FileInfo> mBackFileRecordList) {

    }

    @Override
    public void onRequestUploadFromLocalFile(String path, List<FileInfo> mBackFileRecordList) {

    }

    @Override
    public void onRequestUploadFileExistReplace(int mType, String Path, List<FileInfo> mBackFileRecordList) {

    }

    @Override
    public void onRequestRepeatedCopyFile() {

    }

    @Override
    public void onRequestRepeatedMoveFile() {

    }

    /**
     * Declared abstract again so that every concrete subclass must supply its own reaction to the
     * service binding.
     */
    @Override
    protected abstract void onServiceBinded();

    /**
     * Default says no connection, so callers relying on it see false until a subclass overrides
     * it.
     */
    @Override
    public boolean onResultCheckDeviceConnection() {
        return false;
    }

    /**
     * The CameraList argument is ignored and false is returned.
     */
    @Override
    public boolean onRequestReflashDeviceInfo(List<P2PCloudContent.Device> CameraList) {
        return false;
    }

    @Override
    public void showEditNameDoalog(String Path, FileInfo mFileInfo, List<FileInfo> mFileInfoList) {

    }

    @Override
    public void showHomeAsUp(boolean hasBack) {

    }

    @Override
    public void showMoveFileExistDoalog(String DiskName) {

    }

    @Override
    public void showCopyFileExistDoalog(String DiskName) {

    }

    @Override
    public void showOutOfMemorySpaceDoalog(String DiskName) {

    }

    /**
     * Empty navigation hook; the file list screen appears only if a subclass overrides this.
     */
    @Override
    public void showFileList(String DiskID, String DiskName) {

    }


    @Override
    public void showUpLoadUI(String Path, List<FileInfo> mFileInfo) {

    }


    @Override
    public void showCameraList() {

    }

    @Override
    public void showDeviceSetting(long DeviceID) {

    }

    @Override
    public void showDeviceInfo(long DeviceID) {

    }

    /**
     * Tunnel connection requests are not made here and always return false.
     */
    @Override
    public boolean onRequestTunnelConnection() {
        return false;
    }

    @Override
    public boolean onCancelDeviceConnected() {
        return false;
    }

    /**
     * Returns null, so callers must allow for no current disk name unless a subclass overrides
     * this.
     */
    @Override
    public String getCurrentRemoteDiskName() {
        return null;
    }

    @Override
    public void showAddDevicePage() {

    }

    @Override
    public void showNewFolderUI(String Path, List<FileInfo> mFileInfoList) {
    }

    /**
     * Empty. Opening the image player from a file list is left entirely to subclasses.
     */
    @Override
    public void showImagePlayer(int index, String DiskName, List<FileInfo> mFileInfoList, List<FileInfo> mFileInfoList1, String diskID, FileListAdapter.ModeType ModeType) {
    }

    @Override
    public void showOpenFileUI(int OpenFileID, Uri path) {

    }

    /**
     * Both showOpenFileUI overloads are no-ops, whether given a Uri or a storage name with a
     * FileInfo.
     */
    @Override
    public void showOpenFileUI(int OpenFileID, String storageName, FileInfo fileInfo) {

    }

    @Override
    public void showDeleteDialog(String path, List<FileInfo> fileInfoList) {

    }

    /**
     * No cancel is sent to the service here, so a running move or copy continues unless a subclass
     * overrides this.
     */
    @Override
    public void onCancelMoveOrCopyFile() {

    }

}
