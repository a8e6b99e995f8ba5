/*
 * Binds the activity to two services when it is created: an upload floating service and a cloud
 * device manager service. It then turns fragment and dialog callback requests into calls on the
 * manager for the focused device, mFocusedDeviceId. Callbacks registered before the manager
 * connects are queued in two lists and applied once the binder arrives. A disconnect requested
 * that early is remembered in mDisconnect and run at connection time. Most request methods return
 * false while the manager is unbound and true once the call has been handed to it. Both services
 * are unbound in onDestroy.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.tutk.Logger.Glog;
import com.tutk.common.FileInfo;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.device.apis.TunnelManager;
import com.tutk.kalaySmartHome.KalayBox.service.UploadFloatingService;
import com.tutk.service.CloudDeviceManagerService;
import com.tutk.service.CloudDeviceServiceCallback;
import com.tutk.smarthome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must implement onServiceBinded; most show* callbacks here have empty bodies, so a
 * subclass overrides the ones its screens use.
 */
public abstract class P2PCloudBaseActivity extends Activity implements P2PCloudMainBaseFragment.Callback, P2PCloudDialogFragment.Callback {

    final protected String TAG = "P2PCloudActivity";

    /**
     * Null until the binder connects, and null again after onServiceDisconnected or onDestroy;
     * every request method below checks it before use.
     */
    protected CloudDeviceManagerService mDeviceManagerService;
    protected UploadFloatingService mUploadFloatingService;
    /**
     * Holds callbacks registered while the manager service was null, replayed in insertion order
     * in onServiceConnected; each of the two lists is guarded by synchronizing on the list itself.
     */
    protected List<CloudDeviceServiceCallback> mWaitingforAddCloudDeviceServiceCallback;
    protected List<CloudDeviceServiceCallback> mWaitingforRemoveCloudDeviceServiceCallback;
    /**
     * Device id passed to the manager by every request method below that does not take its own
     * device id.
     */
    protected long mFocusedDeviceId;
    protected boolean mFocusedDeviceOnline = false;
    /**
     * Set when disconnectWithDevice runs before the manager is bound, so the disconnect is carried
     * out as soon as the service connects.
     */
    protected boolean mDisconnect = false;
    /**
     * Keeps the result of bindService so onDestroy only unbinds a connection that was actually
     * bound; unbinding an unbound connection makes Android throw IllegalArgumentException.
     */
    private boolean mUploadFloatingServiceBound = false;
    private boolean mDeviceManagerServiceBound = false;

    private P2PCloudContent.Account mLoginedAccount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mWaitingforAddCloudDeviceServiceCallback = new ArrayList<CloudDeviceServiceCallback>();
        this.mWaitingforRemoveCloudDeviceServiceCallback = new ArrayList<CloudDeviceServiceCallback>();
        Glog.D(TAG, "@onStart() bind UploadFloatingService");
        // On a new activity instance both fields are still null, so each service is bound once per
        // creation; BIND_AUTO_CREATE starts the service if it is not already running.
        if (mUploadFloatingService == null) {
            Intent intent = new Intent(this, UploadFloatingService.class);
            mUploadFloatingServiceBound = bindService (intent, mUploadFloatingServiceConnection, Context.BIND_AUTO_CREATE);
        }
        Glog.D(TAG, "@onStart() bind DeviceManagerService");
        if (this.mDeviceManagerService == null) {
            Intent intent = new Intent(this, CloudDeviceManagerService.class);
            mDeviceManagerServiceBound = bindService (intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Glog.D(TAG, "@onDestroy() unbind DeviceManagerService");
        // unbindService does not call onServiceDisconnected, so the service field is cleared by
        // hand after unbinding.
        if (mUploadFloatingServiceBound) {
            mUploadFloatingServiceBound = false;
            unbindService(mUploadFloatingServiceConnection);
            mUploadFloatingService = null;
        }

        Glog.D(TAG, "@onDestroy() unbind DeviceManagerService");
        if (mDeviceManagerServiceBound) {
            mDeviceManagerServiceBound = false;
            unbindService(mServiceConnection);
            this.mDeviceManagerService = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service){
            Glog.D(TAG,"onServiceConnected");
            // The cast requires the service to run in this process and return its LocalBinder from
            // onBind.
            CloudDeviceManagerService.LocalBinder binder = (CloudDeviceManagerService.LocalBinder)service;
            mDeviceManagerService = binder.getService();
            // Either service may connect first; this covers the upload service connecting first,
            // and showFloating passes the manager again in the other order.
            if (mUploadFloatingService != null && mDeviceManagerService != null) {
                mUploadFloatingService.setCloudDeviceManagerService(mDeviceManagerService);
            }
            
            //check if any register under connecting
            synchronized (mWaitingforAddCloudDeviceServiceCallback) {
                while (mWaitingforAddCloudDeviceServiceCallback.size() > 0) {
                    CloudDeviceServiceCallback cb = mWaitingforAddCloudDeviceServiceCallback.get(0);
                    mDeviceManagerService.addCallback(cb);
                    mWaitingforAddCloudDeviceServiceCallback.remove(cb);
                }
            }
            synchronized (mWaitingforRemoveCloudDeviceServiceCallback) {
                while (mWaitingforRemoveCloudDeviceServiceCallback.size() > 0) {
                    CloudDeviceServiceCallback cb = mWaitingforRemoveCloudDeviceServiceCallback.get(0);
                    mDeviceManagerService.removeCallback(cb);
                    mWaitingforRemoveCloudDeviceServiceCallback.remove(cb);
                }
            }
            
            // A disconnect requested before binding runs now; with the service set,
            // disconnectWithDevice does the work on a worker thread.
            if (mDisconnect) {
                disconnectWithDevice();
            }
            mDisconnect = false;
            // Runs after the queued callbacks are registered, and again on every later
            // reconnection of the manager service.
            onServiceBinded();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Glog.D(TAG,"onServiceDisconnected");
            // Android calls this only when the service's process is lost; the binding stays, and
            // requests return false until onServiceConnected runs again.
            mDeviceManagerService = null;
        }
    };

    private ServiceConnection mUploadFloatingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service){
            Glog.D(TAG,"onUploadFloatingServiceConnected");
            UploadFloatingService.LocalBinder binder = (UploadFloatingService.LocalBinder)service;
            mUploadFloatingService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Glog.D(TAG,"onServiceDisconnected");
            mUploadFloatingService = null;
        }
    };

    /**
     * Registers at once when bound; otherwise the callback is queued, and the contains check keeps
     * a callback from being queued twice.
     */
    public void addDeviceManagerServiceCallback(CloudDeviceServiceCallback cb) {
        if (this.mDeviceManagerService != null) {
            mDeviceManagerService.addCallback(cb);
        } else {
            synchronized (mWaitingforAddCloudDeviceServiceCallback) {
                if (!mWaitingforAddCloudDeviceServiceCallback.contains(cb)) {
                    mWaitingforAddCloudDeviceServiceCallback.add(cb);
                }
            }
        }
    }

    /**
     * Mirrors addDeviceManagerServiceCallback; a callback still waiting in the add queue stays
     * there, but the drain order in onServiceConnected removes it after adding it.
     */
    public void removeDeviceManagerServiceCallback(CloudDeviceServiceCallback cb) {
        if (mDeviceManagerService != null) {
            mDeviceManagerService.removeCallback(cb);
        } else {
            synchronized (mWaitingforRemoveCloudDeviceServiceCallback) {
                if(!mWaitingforRemoveCloudDeviceServiceCallback.contains(cb)){
                    mWaitingforRemoveCloudDeviceServiceCallback.add(cb);
                }
            }
        }
    }

    protected void clearFragmentBackStack(){
        // The empty name is ignored because Clean is true.
        clearFragmentBackStack("",true);
    }

    protected void clearFragmentBackStack(String name,boolean Clean){
        FragmentManager fm = getFragmentManager();
        if(Clean){
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the pop is queued and
            // happens asynchronously, not before this method returns.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }else{
            // Pops the entry added under this name, as addToBackStack(tag) names it, and every
            // entry above it. A name that no entry has leaves the back stack as it was.
            try {
                fm.popBackStack(name,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onRequestTunnelConnection(){
        boolean result = false;
        if (mDeviceManagerService != null) {
            Glog.D(TAG, "request tunnel connectio.");
            mDeviceManagerService.connectWithDevice(mFocusedDeviceId);
            result = true;
        } else {
            Glog.W(TAG, "can not getHttpdAddress because service not bind yet.");
        }
        return result;
    }

    @Override
    public String getHttpdAddress(){
        String result = null;
        if (mDeviceManagerService != null) {
            result = mDeviceManagerService.getHttpdAddress(mFocusedDeviceId);
        }else{
            Glog.W(TAG,"can not getHttpdAddress because service not bind yet.");
        }
        return result;
    }

    @Override
    public void showHomeAsUp(boolean enable) {}

    @Override
    public boolean onRequestListFile(String path) {
        boolean result = false;
        if (mDeviceManagerService != null) {
            mDeviceManagerService.listDirectroy(mFocusedDeviceId, path);
            result = true;
        }else{
            Glog.W(TAG,"can not listDirectroy because service not bind yet.");
        }
        return result;
    }

    public void onRequestFileList(String DiskName) {
    }

    @Override
    public void showCameraList() {

    }

    @Override
    public void showDeviceSetting(long DeviceID) {

    }

    @Override
    public void showFileList(String DiskName, String DiskNickName) {
    }

    @Override
    public void showDeviceInfo(long DeviceID) {

    }

    @Override
    public void showAddDevicePage() {

    }

    @Override
    public boolean onRequestCreateNewFolder(String path, String folderName) {
        boolean result = false;
        if (mDeviceManagerService != null) {
            mDeviceManagerService.createFolder(mFocusedDeviceId, path, folderName);
            result = true;
        } else {
            Glog.W(TAG,"can not createFolder because service not bind yet.");
        }
        return result;
    }

    @Override
    public void showNewFolderUI(String path, List<FileInfo> fileInfoList) {
    }

     @Override
    public void showMoveFileList(String DiskName, String path, List<FileInfo> fileInfoList) {

    }

    @Override
    public void showCopyFileList(String DiskName, String path, List<FileInfo> fileInfoList) {
    }

    @Override
    public void showEditNameDoalog(String path, FileInfo fileInfo, List<FileInfo> fileInfoList) {
    }

    @Override
    public void showDeleteDialog(String path, List<FileInfo> fileInfoList) {
    }

    @Override
    public boolean onRequestDeleteFile(String Path,List<FileInfo> fileInfoList) {
        boolean result = false;
        if (mDeviceManagerService != null) {
            for(FileInfo DeleteFileInfo : fileInfoList){
                mDeviceManagerService.removeFile(mFocusedDeviceId, Path + DeleteFileInfo.mFileName);
            }
            result = true;
        }
        return result;
    }

    @Override
    public boolean onRequestMoveFile(String FromPath, String ToPath, List<FileInfo> fileInfoList) {
        boolean result = false;
        if (mDeviceManagerService != null) {
            for(FileInfo MoveFileInfo : fileInfoList){
                mDeviceManagerService.moveFile(mFocusedDeviceId, FromPath + MoveFileInfo.mFileName, ToPath + MoveFileInfo.mFileName, true);
            }
            result = true;
        }
        return result;
    }

    @Override
    public boolean onRequestMoveFile(String FromPath, String ToPath, FileInfo fileInfo) {
        boolean result = false;
        if (mDeviceManagerService != null) {
         mDeviceManagerService.moveFile(mFocusedDeviceId, FromPath + fileInfo.mFileName, ToPath + fileInfo.mFileName, true);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onRequestCopyFile(String FromPath, String ToPath, FileInfo fileInfo) {
        boolean result = false;
        if (mDeviceManagerService != null) {
            mDeviceManagerService.copyFile(mFocusedDeviceId, FromPath + fileInfo.mFileName, ToPath + fileInfo.mFileName, true);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onRequestCopyFile(String FromPath, String ToPath, List<FileInfo> fileInfoList) {
        boolean result = false;
        if (mDeviceManagerService != null) {
            for(FileInfo CopyFileInfo : fileInfoList){
                mDeviceManagerService.copyFile(mFocusedDeviceId, FromPath + CopyFileInfo.mFileName, ToPath + CopyFileInfo.mFileName, true);
            }
            result = true;
        }
        return result;
    }

    @Override
    public boolean onRequestEditName(String Path, String oldFolderName, String newFolderName) {
        boolean result = false;
        if (mDeviceManagerService != null) {
            mDeviceManagerService.renameFile(mFocusedDeviceId, Path + oldFolderName, Path + newFolderName);
            result = true;
        }
        return result;
    }

    @Override
    public void showImagePlayer(int FileInfoIndex, String path, List<FileInfo> FileInfoData, List<FileInfo> RemoteInfoData, String DiskName,
                                FileListAdapter.ModeType mOrderModeType) {
        if (mDeviceManagerService == null) {
            Glog.W(TAG,"can not showImagePlayer because service not bind yet.");
            return;
        }
        String IpAddress = mDeviceManagerService.getHttpdAddress(mFocusedDeviceId);
        for(FileInfo mFileInfo : FileInfoData){
            mFileInfo.mFileURL = IpAddress + path + mFileInfo.mFileName;
        }
    }

    @Override
    public boolean onRequestReloadFile(P2PCloudContent.FileRecord fileRecord) {
        boolean result = false;
        if (mDeviceManagerService != null) {
            // Calls SendCancelDowload(false) before queueing the reload, the same call
            // onRequestDownloadFile makes for index 0.
            mDeviceManagerService.SendCancelDowload(false);
            mDeviceManagerService.reLoadFileByFileRecord(fileRecord);
            result = true;
        }else{
            Glog.W(TAG,"can not reload file because service not bind yet.");
        }
        return result;
    }

    @Override
    public boolean onRequestDownloadFile(String path, final FileInfo fileInfo, boolean showToast, int index) {
        boolean result = false;
        if (mDeviceManagerService != null) {
            showFloating();
            mDeviceManagerService.downloadFile(mFocusedDeviceId, path, fileInfo);
            if(showToast)
            Toast.makeText(this, getResources().getString(R.string.file_download_notify, fileInfo.mFileName), Toast.LENGTH_SHORT).show();

            if(index == 0)
                mDeviceManagerService.SendCancelDowload(false);

            result = true;
        }else{
            Glog.W(TAG,"can not downloadFile because service not bind yet.");
        }
        return result;
    }

    @Override
    public boolean onRequestCancelLoadingFile(P2PCloudContent.FileRecord fileRecord) {
        boolean result = false;
        if (mDeviceManagerService != null) {
            mDeviceManagerService.cancelLoadFile(mFocusedDeviceId, fileRecord);
            result = true;
        }else{
            Glog.W(TAG,"can not cancel loading file because service not bind yet.");
        }
        return result;
    }

    @Override
    public boolean onRequestStorageChecked() {
        boolean result = false;
        if (mDeviceManagerService != null) {
            mDeviceManagerService.getDiskInfo(mFocusedDeviceId);
            result = true;
        } else {
            Glog.W(TAG, "can not getDiskInfo because service not bind yet.");
        }
        return result;
    }

    @Override
    public boolean onCancelDeviceConnected() {
        return false;
    }

    @Override
    public void showOpenFileUI(final int type, String path, FileInfo FileInfo) {
        if(mDeviceManagerService != null){
            Intent APPOpenIntent = new Intent(Intent.ACTION_VIEW);
            APPOpenIntent.setAction(android.content.Intent.ACTION_VIEW);
            String IpAddress = mDeviceManagerService.getHttpdAddress(mFocusedDeviceId);
            String fileName = FileInfo.mFileName.replace(" ", "%20");
            Uri uri = Uri.parse(IpAddress + path + fileName);
            switch (FileInfo.mFileType){
                case 1:
                    APPOpenIntent.setDataAndType(uri, "audio/*");
                    break;
                case 2:
                    APPOpenIntent.setDataAndType(uri, "video/*");
                    break;
            }
            try{
                startActivity(APPOpenIntent);
            }catch(ActivityNotFoundException anfex){
                Glog.D(TAG, "[showOpenFileUI] Format is not supported. type: " + FileInfo.mFileType);
            }
        }
    }

    @Override
    public void showOpenFileUI(final int type, Uri uri) {
        if(mDeviceManagerService != null){
            Intent APPOpenIntent = new Intent(Intent.ACTION_VIEW);
            APPOpenIntent.setAction(android.content.Intent.ACTION_VIEW);
            switch(type){
                case 0:
                    APPOpenIntent.setDataAndType(uri, "text/plain");
                    break;
                case 6:
                    APPOpenIntent.setDataAndType(uri, "application/msword");
                    break;
                case 7:
                    APPOpenIntent.setDataAndType(uri, "application/vnd.ms-excel");
                    break;
                case 8:
                    APPOpenIntent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                    break;
                case 9:
                    APPOpenIntent.setDataAndType(uri, "application/pdf");
                    break;
            }

            try{
                startActivity(APPOpenIntent);
            }catch(ActivityNotFoundException anfex){
                Glog.D(TAG, "[showOpenFileUI] Format is not supported. type: " + type);
                runOnUiThread(new Runnable() {
                    public void run() {
                        //TOAST Recording file format is not supported on the phone
                        Toast.makeText(P2PCloudBaseActivity.this,getResources().getString(R.string.recording_tips_format),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public void onRequestUpdatePCXFirmware(String source, String crc) {
    }

    @Override
    public String getCurrentRemoteDiskName(){
        return null;
    }

    /**
     * The service is copied into a final local so the worker thread keeps a reference even if the
     * field is nulled later. The tunnel info is cleared after the disconnect call on the same
     * thread. When unbound, only mDisconnect is set for onServiceConnected to replay.
     */
    public void disconnectWithDevice() {
        if (mDeviceManagerService != null) {
            final CloudDeviceManagerService service = mDeviceManagerService;
            Thread th = new Thread(){
                public void run() {
                    Glog.W(TAG, "disconnectWithDevice");
                    service.disconnectWithDevice(mFocusedDeviceId);
                    TunnelManager.getInstance(P2PCloudBaseActivity.this).clearDeviceTunnelInfo(mFocusedDeviceId);

                    mDisconnect = false;
                }
            };
            th.start();
        } else {
            mDisconnect = true;
        }
    }

    @Override
    public boolean onRequestReflashDeviceInfo(List<P2PCloudContent.Device> data) {
        boolean result = false;
        if (mDeviceManagerService != null) {
            result = false;
            P2PCloudContent.Device mDevice = null;
            for(P2PCloudContent.Device devices : data){
                if(devices.mId == mFocusedDeviceId)
                    mDevice = devices;
            }
            if(mDevice != null && !mDeviceManagerService.getDeviceController(mFocusedDeviceId).getDevice().mAdminPassword.equals(mDevice.mAdminPassword))
                result = true;

            mDeviceManagerService.reFlashDevice(data);
        }
        return result;
    }

    @Override
    public boolean onRequestGetCameraSetting(long deviceId) {
        boolean result = false;
        if (mDeviceManagerService != null) {
            mDeviceManagerService.getCameraSetting(deviceId);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onResultCheckDeviceConnection() {
        return mDeviceManagerService != null && mDeviceManagerService.isDeviceConnected(this.mFocusedDeviceId);
    }

    @Override
    public void showFloating() {
        if (mUploadFloatingService != null) {
            if (mDeviceManagerService != null) {
                mUploadFloatingService.setCloudDeviceManagerService(mDeviceManagerService);
            }

            mUploadFloatingService.onSetChatHeadImageResource(R.drawable.loglist_icon);
            mUploadFloatingService.onSetChatHeadDeleteAreaImageResource(R.drawable.upload_floating_delete_area);
            mUploadFloatingService.startFloating();
        }
    }

    @Override
    public void onRequestDeleteCamera(long deviceID, String CameraUID) {
        if (mDeviceManagerService != null) {
            mDeviceManagerService.removeCamera(deviceID, CameraUID);
        }
    }
    
    protected abstract void onServiceBinded();

}
