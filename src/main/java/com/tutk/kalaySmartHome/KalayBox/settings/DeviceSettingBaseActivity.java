/*
 * Hosts device-setting fragments and passes their requests to a bound CloudDeviceManagerService.
 * Most requests are tagged with the current device's mId from mSetupData. The setup data comes
 * from the saved-instance bundle, else the launching intent's extras, else a new empty object, and
 * is saved back under the same key. onStart binds the service and onStop unbinds it; the service
 * reference is static and shared by every instance, and a static count clears it only when the
 * last binding goes. Callbacks registered before the connection arrives are queued, applied on
 * connect, and then subclasses are told through onServiceBinded.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;

import com.tutk.Logger.Glog;
import com.tutk.common.CameraInfo;
import com.tutk.common.DiskInfo;
import com.tutk.common.NetworkInfo;
import com.tutk.common.WirelessNetworkInfo;
import com.tutk.kalaySmartHome.KalayBox.P2PCloudDialogFragment;
import com.tutk.service.CloudDeviceManagerService;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.service.CloudDeviceServiceCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must implement onServiceBinded; the many empty callback methods act as no-op defaults
 * that subclasses may override.
 */
public abstract class DeviceSettingBaseActivity extends Activity implements DeviceSettingBaseFragment.Callback, P2PCloudDialogFragment.Callback
{
	private final String TAG = "DeviceSetting";
	
	/**
	 * After onCreate this is never null, because an empty DeviceSettingData is created when
	 * neither the saved state nor the intent supplies one.
	 */
	public DeviceSettingData mSetupData;
	
	public static final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	
	/**
	 * Holds callbacks registered or unregistered while no service reference exists; they are
	 * handed to the service, in queue order, when it connects. Both lists are created in onCreate,
	 * so callback registration must not happen before then.
	 */
	private List<CloudDeviceServiceCallback> mWaitingforAddCloudDeviceServiceCallback;
	private List<CloudDeviceServiceCallback> mWaitingforRemoveCloudDeviceServiceCallback;
	
	/**
	 * Static, so all instances of every subclass share it; it is set by whichever connection fires
	 * and cleared by onServiceDisconnected or when sBoundActivityCount reaches zero.
	 */
	public static CloudDeviceManagerService mDeviceManagerService;
	private boolean mServiceBound;
	/**
	 * Counts instances holding a successful binding; it is incremented only when bindService
	 * returns true, which keeps the decrement in onStop balanced.
	 */
	private static int sBoundActivityCount;
	private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) 
        {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
        	CloudDeviceManagerService.LocalBinder binder = (CloudDeviceManagerService.LocalBinder)service;
            mDeviceManagerService = binder.getService();
            
            // Each queue is drained by taking the head and removing it, so callbacks reach the
            // service in the order they were queued: queuing A then B yields addCallback(A) then
            // addCallback(B).
            synchronized (mWaitingforAddCloudDeviceServiceCallback)
            {
            	while(mWaitingforAddCloudDeviceServiceCallback.size() > 0)
            	{
            		CloudDeviceServiceCallback callback = mWaitingforAddCloudDeviceServiceCallback.get(0);
            		mDeviceManagerService.addCallback(callback);
            		mWaitingforAddCloudDeviceServiceCallback.remove(callback);
            	}
            }
            
            synchronized (mWaitingforAddCloudDeviceServiceCallback)
            {
            	while(mWaitingforRemoveCloudDeviceServiceCallback.size() > 0)
            	{
            		CloudDeviceServiceCallback callback = mWaitingforRemoveCloudDeviceServiceCallback.get(0);
            		mDeviceManagerService.removeCallback(callback);
            		mWaitingforRemoveCloudDeviceServiceCallback.remove(callback);
            	}
            }
            
            // Runs only after both queues are empty, so a subclass sees every earlier registration
            // already applied to the service.
            onServiceBinded();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) 
        {
        	// Only the static reference is cleared; mServiceBound stays true, so onStop still
        	// unbinds and decrements the count.
        	mDeviceManagerService = null;
        }
    };
    
    /**
     * Subclass hook, called from onServiceConnected on the main thread once pending callbacks have
     * been applied.
     */
    protected abstract void onServiceBinded();
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state takes priority over the intent, so a recreated activity keeps the edits made
		// to mSetupData instead of reloading the launch values.
		if(savedInstanceState != null)
		{
			// load data as the app had been killed.
			mSetupData = savedInstanceState.getParcelable("com.tutk.p2pcloud.ui.settings.device_setup_data");
		}
		else
		{
			// get data from intent
			Bundle bundle = getIntent().getExtras();
			if(bundle != null)
			{
				mSetupData = bundle.getParcelable("com.tutk.p2pcloud.ui.settings.device_setup_data");
			}
		}
		
		// Covers a missing extras bundle, a bundle without the key, and saved state without the
		// key.
		if(mSetupData == null)
		{
			// prepare data storage
			mSetupData 	= new DeviceSettingData();		
		}

		// Fresh, empty queues on each creation; nothing queued by a previous instance carries
		// over.
		mWaitingforAddCloudDeviceServiceCallback = new ArrayList<CloudDeviceServiceCallback>();
		mWaitingforRemoveCloudDeviceServiceCallback = new ArrayList<CloudDeviceServiceCallback>();
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		// Each activity binds its own connection, even when another activity already obtained
		// the service reference.
		if(!mServiceBound)
		{
			Intent intent = new Intent(this, CloudDeviceManagerService.class);		
			// BIND_AUTO_CREATE starts the service if it is not running; if bindService returns
			// false, mServiceBound stays false and the next onStart tries again.
			mServiceBound = bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
			if(mServiceBound)
			{
				sBoundActivityCount++;
			}
		}
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		// Worked example: with two instances bound the count is 2; the first onStop leaves 1 and
		// keeps the reference, and the second leaves 0 and clears it.
		if(mServiceBound)
		{
			unbindService(mServiceConnection);
			mServiceBound = false;
			// The shared reference is cleared once no activity holds a binding.
			if(--sBoundActivityCount == 0)
			{
				mDeviceManagerService = null;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Uses the same key that onCreate reads; if the two keys differ, a restored activity falls
		// back to intent or empty data.
		outState.putParcelable("com.tutk.p2pcloud.ui.settings.device_setup_data", mSetupData); 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId())
		{
			// The Up button pops a fragment if any are stacked; otherwise it finishes with result
			// code 19 when isChangePCXPassword is set, or 20 when it is not.
			case android.R.id.home:
				FragmentManager fm = getFragmentManager();
				if(fm.getBackStackEntryCount() != 0)
				{
					// back to previous fragment
					fm.popBackStack();
				}
				else
				{
					// fragment stack is empty. It's could be back to previous activity
					if (((DeviceSettingActivity) this).isChangePCXPassword)
					{
						setResult(19);
					}
					else
					{
						setResult(20);
					}
					
					finish();
				}
				// Returns false even after handling Up, so the item is not reported as consumed.
				return false;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onRequestEditDiskName() 
	{
	}

	@Override
	public void onRequestDeleteDevice() 
	{
	}

	@Override
	public void onRequestDeleteCamera(String cameraUID) 
	{
		// Like most requests below, the call is silently dropped when no service reference exists.
		if(mDeviceManagerService != null)
		{
			mDeviceManagerService.removeCamera(mSetupData.getDevice().mId, cameraUID);
		}
	}

	@Override
	public void onRequestEditPassword() 
	{
	}

	/**
	 * Edit password complete.
	 */
	@Override
	public void onEditPasswordResult(String oldPassword, String newPassword) 
	{
		// send the new box password to service.
		if(mDeviceManagerService != null)
		{
			mDeviceManagerService.changeBoxPassword(mSetupData.getDevice().mId, oldPassword, newPassword);
		}
	}
	
	@Override
	public void onReceiveEditPasswordResult(String oldPassword, String newPassword) 
	{
	}

	/**
	 * Registers at once if connected; otherwise it defers to the add queue, so the callback still
	 * reaches the service once it connects.
	 */
	public void addDeviceManagerServiceCallback(CloudDeviceServiceCallback callback) 
	{
		if(mDeviceManagerService != null)
		{
			mDeviceManagerService.addCallback(callback);
		}
		else
		{
			synchronized (mWaitingforAddCloudDeviceServiceCallback)
			{
				mWaitingforAddCloudDeviceServiceCallback.add(callback);
			}
		}
	}
	
	/**
	 * Removal while unbound is deferred too. On connect the add queue is drained first, so a
	 * callback queued in both lists is added and then removed.
	 */
	public void removeDeviceManagerServiceCallback(CloudDeviceServiceCallback callback) 
	{
		if(mDeviceManagerService != null)
		{
			mDeviceManagerService.removeCallback(callback);
		}
		else
		{
			{
				synchronized (mWaitingforRemoveCloudDeviceServiceCallback)
				{
					mWaitingforRemoveCloudDeviceServiceCallback.add(callback);
				}
			}
		}
	}

	@Override
	public boolean onRequestGetCameraSetting() 
	{
		boolean rc = false;
		// Returns true only if the request was sent; it returns false when unbound or when no
		// device is set.
		if(mDeviceManagerService != null && mSetupData.getDevice() != null)
		{
			mDeviceManagerService.getCameraSetting(mSetupData.getDevice().mId);
			rc = true;
		}
		return rc;
	}	
	
	@Override
	public boolean onResultCheckDeviceConnection() 
	{
		// Precondition: the service must be bound and mSetupData must hold a device, since both
		// are used without checks; onResultCheckServiceBinded reports the first.
		return mDeviceManagerService.isDeviceConnected(mSetupData.getDevice().mId);
	}

	@Override
	public boolean onRequestCameraStatus(String cameraUID, String cameraPassword) 
	{
		boolean rc = false;
		// The return value tells the caller whether the check was dispatched, not whether the
		// camera is reachable.
		if(mDeviceManagerService != null)
		{
			mDeviceManagerService.checkCamera(mSetupData.getDevice().mId, cameraUID, cameraPassword);
			rc = true;
		}
		return rc;
	}

	@Override
	public void onRequestAddCamera(CameraInfo cameraInfo) 
	{
		if(mDeviceManagerService != null)
		{
			// Only the UID and password from cameraInfo are sent; the rest of the object is
			// ignored here.
			mDeviceManagerService.addCamera(mSetupData.getDevice().mId, cameraInfo.mUID, cameraInfo.mCameraPassword);
		}		
	}

	@Override
	public void onRequestSetCameraRecordingPath(CameraInfo cameraInfo) 
	{
		if(mDeviceManagerService != null)
		{
			// Sends the camera's mRecordPath as its recording space.
			mDeviceManagerService.setCameraRecordSpace(mSetupData.getDevice().mId, cameraInfo.mUID, cameraInfo.mRecordPath);
		}		
	}	
	
	@Override
	public void onRequestSetCamera(CameraInfo cameraInfo) 
	{
		if(mDeviceManagerService != null)
		{
			mDeviceManagerService.setCamera(mSetupData.getDevice().mId, cameraInfo);
		}		
	}
	
	@Override
	public boolean onRequestGetDiskInfo() 
	{
		boolean rc = false;
		// Sends the same getDiskInfo request as onRequestStorageChecked, but without logging a
		// warning when unbound.
		if(mDeviceManagerService != null)
		{
			mDeviceManagerService.getDiskInfo(mSetupData.getDevice().mId);
			rc = true;
		}
		return rc;
	}

	@Override
	public void onRequestWifiScan() 
	{
		// Unlike the boolean requests, this gives no sign of failure beyond the warning log.
		if(mDeviceManagerService != null)
		{
			mDeviceManagerService.getSSIDList(mSetupData.getDevice().mId);
		}
		else
		{
			Glog.W(TAG, "can not get SSID list because service not bind yet.");
		}
	}

	@Override 
	public void onResultWifiScan()
	{
	}
	
	@Override
	public void showWifiScanUI()
	{
	}
	
	@Override
	public void onWifiScanResult(String ssid)
	{
	}
	
	@Override
	public void onRequestSetAPCliet(WirelessNetworkInfo wirelessNetworkInfo)
	{
		if(mDeviceManagerService != null)
		{
			mDeviceManagerService.setAPClientMode(mSetupData.getDevice().mId, wirelessNetworkInfo);
		}
		else
		{
			Glog.W(TAG, "can not set ap client info because service not bind yet.");
		}
	}
	
	@Override
	public void onResultSetAPClient(CloudDeviceRequestResult result) 
	{
	}
	
	@Override 
	public void onRequestGetAPClietInfo() 
	{
		if(mDeviceManagerService != null)
		{
			mDeviceManagerService.getAPClientInfo(mSetupData.getDevice().mId);
		}
		else
		{
			Glog.W(TAG, "can not get ap client info because service not bind yet.");
		}
	}
	
	@Override
	public void onResultGetAPClientInfo() 
	{
	}
	
	@Override
	public void onRequestSetAPRouter(WirelessNetworkInfo wirelessNetworkInfo)
	{
		if(mDeviceManagerService != null)
		{
			mDeviceManagerService.setAPRouterMode(mSetupData.getDevice().mId, wirelessNetworkInfo);
		}
		else
		{
			Glog.W(TAG, "can not set ap router because service not bind yet.");
		}
	}
	
	@Override
	public void onResultSetAPRouter(CloudDeviceRequestResult result) 
	{
	}

	@Override 
	public void onRequestGetAPRouterInfo() 
	{
		if(mDeviceManagerService != null)
		{
			mDeviceManagerService.getAPRouterInfo(mSetupData.getDevice().mId);
		}
		else
		{
			Glog.W(TAG, "can not get ap router info because service not bind yet.");
		}
	}
	
	
	@Override
	public void showSetAPDeail()
	{
	}
	
	@Override
	public void showSetWifiDeail()
	{
	}
	
	@Override
	public void showSetNetworkDeail()
	{
	}
	
	
	@Override
	public void showNetWorkDHCPDetail(NetworkInfo networkInfo)
	{
	}
	
	@Override
	public void showNetWorkStaticIPDetail(NetworkInfo networkInfo)
	{
	}
	
	@Override
	public void showNetWorkPPPOEDetail(NetworkInfo networkInfo)
	{
	}
	
	@Override
	public void onResultGetAPRouterInfo() 
	{
	}
	
	@Override
	public void onRequestSetNetwork(NetworkInfo networkInfo)
	{
		if(mDeviceManagerService != null)
		{
			mDeviceManagerService.setNetwork(mSetupData.getDevice().mId, networkInfo);
		}
		else
		{
			Glog.W(TAG, "can not set network info because service not bind yet.");
		}
	}
	
	@Override
	public void onResultSetNetwork(CloudDeviceRequestResult cloudDeviceRequestResult) 
	{
	}
	
	@Override 
	public void onRequestGetNetworkInfo() 
	{
		if(mDeviceManagerService != null)
		{
			mDeviceManagerService.getNetworkInfo(mSetupData.getDevice().mId);
		}
		else
		{
			Glog.W(TAG, "can not get network info info because service not bind yet.");
		}
	}
	
	@Override
	public void onResultGetNetworkInfo() 
	{			
	}
	
	/**
	 * The binding check that fragments can use before calling methods that assume a service.
	 */
	@Override
	public boolean onResultCheckServiceBinded()
	{
		return mDeviceManagerService != null;
	}
	
	@Override
	public boolean onRequestStorageChecked()
	{
		// Returns true when the disk-info request was dispatched; false, with a warning logged,
		// when unbound.
		boolean rc = false;
		if(mDeviceManagerService != null)
		{
			mDeviceManagerService.getDiskInfo(mSetupData.getDevice().mId);
			rc = true;
		}
		else
		{
			Glog.W(TAG, "can not getHttpdAddress because service not bind yet.");
		}
		return rc;
	}	
	
	

	@Override
	public boolean onRequestStorageSet(DiskInfo diskInfo)
	{
		boolean rc = false;
		if(mDeviceManagerService != null)
		{
			// Sends diskInfo to the device and returns whether the request was dispatched.
			mDeviceManagerService.setDiskInfo(mSetupData.getDevice().mId, diskInfo);
			rc = true;
		}
		else
		{
			Glog.W(TAG, "can not getHttpdAddress because service not bind yet.");
		}
		return rc;
	}	
	
	@Override
	public boolean onRequestGetVersion()
	{
		boolean rc = false;
		if(mDeviceManagerService != null)
		{
			mDeviceManagerService.getVersion(mSetupData.getDevice().mId);
			rc = true;
		}
		else
		{
			Glog.W(TAG, "can not getHttpdAddress because service not bind yet.");
		}
		return rc;
	}
	
	@Override
	public boolean onRequestCheckPPPOEStatus()
	{
		boolean rc = false;
		if(mDeviceManagerService != null)
		{
			mDeviceManagerService.getPPPOEStatus(mSetupData.getDevice().mId);
			rc = true;
		}
		else
		{
			Glog.W(TAG, "can not getHttpdAddress because service not bind yet.");
		}
		return rc;
	}
	
	
	@Override
	public boolean onRequestGetOTAServerVersion(String gmapid, String firmwarechannel)
	{
		boolean rc = false;
		if(mDeviceManagerService != null)
		{
			// Unlike most requests, this uses no device id; the server version is looked up by the
			// given gmapid and firmware channel.
			mDeviceManagerService.getServerOTAVersion(gmapid, firmwarechannel);
			rc = true;
		}
		else
		{
			Glog.W(TAG, "can not getHttpdAddress because service not bind yet.");
		}
		return rc;
	}
	
	
	@Override
	public void onRequestUpdatePCXFirmware(String fwUrl, String fwCRC32)
	{
		if(mDeviceManagerService != null)
		{
			// Passes the firmware URL and CRC32 string through unchanged; no status is returned.
			mDeviceManagerService.updatePCXFirmware(mSetupData.getDevice().mId, fwUrl, fwCRC32);
		}
	}
	
	
	@Override
	public boolean showOTAVersionNotNew()
	{		
		// Sends nothing; the result only reports whether the service is bound.
		boolean rc = false;
		if(mDeviceManagerService != null)
		{
			
			rc = true;
		}
		else
		{
			Glog.W(TAG, "can not getHttpdAddress because service not bind yet.");
		}
		return rc;
	}

	@Override
	public boolean showOTAVersionHasNew(String fwUrl, String fwCRC32)
	{
		// fwUrl and fwCRC32 are unused here; the result again reflects only whether the service is
		// bound.
		boolean rc = false;
		if(mDeviceManagerService != null)
		{
			rc = true;
		}
		else
		{
			Glog.W(TAG, "can not getHttpdAddress because service not bind yet.");
		}
		return rc;
	}
	
	@Override
	public boolean onRequestOTASuccess()
	{
		// Always returns false.
		return false;
	}
}
