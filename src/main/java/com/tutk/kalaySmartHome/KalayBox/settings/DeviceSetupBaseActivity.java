package com.tutk.kalaySmartHome.KalayBox.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;

import com.tutk.Logger.Glog;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.service.CloudDeviceManagerService;
import com.tutk.service.CloudDeviceServiceCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity for device setup. It keeps the setup data, binds CloudDeviceManagerService from
 * onStart to onStop, and gives fragments a way to register service callbacks. The fragment
 * callbacks here do nothing and are meant to be overridden by subclasses.
 */
public class DeviceSetupBaseActivity extends Activity implements DeviceSetupBaseFragment.Callback {
	protected static final String TAG = "DeviceSetupBaseActivity";
	private final String EXTRA_DEVICE_SETUP_REASON = TAG + ".device_setup_reason";
	protected DeviceSetupData mSetupData;
	
	private CloudDeviceManagerService mDeviceManagerService;
	private boolean mServiceBound;
	private List<CloudDeviceServiceCallback> mWaitingforAddCloudDeviceServiceCallback;
	private List<CloudDeviceServiceCallback> mWaitingforRemoveCloudDeviceServiceCallback;

	public static final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state wins over the launch intent, so edits made in this session survive activity
		// recreation.
		if (savedInstanceState != null) {
			mSetupData = savedInstanceState.getParcelable(DeviceSetupData.EXTRA_SETUP_DATA);
		} else {
			Bundle extra = getIntent().getExtras();
			if (extra != null) {
				mSetupData = extra.getParcelable(DeviceSetupData.EXTRA_SETUP_DATA);
			}
		}

		// After onCreate mSetupData is never null, and later getDevice().mId calls rely on that.
		if (mSetupData == null) {
			mSetupData = new DeviceSetupData();
		}
		
		mWaitingforAddCloudDeviceServiceCallback = new ArrayList<CloudDeviceServiceCallback>();
		mWaitingforRemoveCloudDeviceServiceCallback = new ArrayList<CloudDeviceServiceCallback>();

		CloudDeviceManagerService.initService(getApplicationContext());
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Binds only while not bound. The field stays null until onServiceConnected runs.
		if(!mServiceBound){
			Intent intent = new Intent(this, CloudDeviceManagerService.class);
			mServiceBound = bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Clearing the field makes callback add and remove requests queue until the next
		// connection.
		if(mServiceBound){
			unbindService(mServiceConnection);
			mServiceBound = false;
		}
		mDeviceManagerService = null;
	}

	// add callback function to binded service.
	public void addDeviceManagerServiceCallback(final CloudDeviceServiceCallback callback) {
		if (mDeviceManagerService != null) {
			mDeviceManagerService.addCallback(callback);
		} else{
			synchronized (mWaitingforAddCloudDeviceServiceCallback) {
				mWaitingforAddCloudDeviceServiceCallback.add(callback);				
			}
		}
	}

	/**
	 * Removals are queued too. They are applied after the queued adds, so adding and then removing
	 * one callback while unbound leaves it removed.
	 */
	public void removeDeviceManagerServiceCallback(final CloudDeviceServiceCallback callback) {
		if (mDeviceManagerService != null) {
			mDeviceManagerService.removeCallback(callback);
		} else {
			synchronized (mWaitingforRemoveCloudDeviceServiceCallback) {
				mWaitingforRemoveCloudDeviceServiceCallback.add(callback);
			}
			
		}
	}

	// device manager service connection
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			CloudDeviceManagerService.LocalBinder binder = (CloudDeviceManagerService.LocalBinder) service;
			mDeviceManagerService = binder.getService();

			// Adds must drain before removes so the net effect matches the call order described
			// above.
			synchronized (mWaitingforAddCloudDeviceServiceCallback) {
				while (mWaitingforAddCloudDeviceServiceCallback.size() > 0) {
					CloudDeviceServiceCallback callback = mWaitingforAddCloudDeviceServiceCallback.get(0);
					mDeviceManagerService.addCallback(callback);
	
					// Removes the first occurrence, which is the item just read at index 0, so
					// duplicates are drained one at a time.
					mWaitingforAddCloudDeviceServiceCallback.remove(callback);				
				}
			}
			
			synchronized (mWaitingforRemoveCloudDeviceServiceCallback) {
				while (mWaitingforRemoveCloudDeviceServiceCallback.size() > 0) {
					CloudDeviceServiceCallback callback = mWaitingforRemoveCloudDeviceServiceCallback.get(0);
					mDeviceManagerService.removeCallback(callback);
	
					mWaitingforRemoveCloudDeviceServiceCallback.remove(callback);
				}
			}
			
			// Runs only after the queued callbacks are registered, so results of requests a
			// subclass makes here reach the fragments.
			onServiceBinded();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Later calls queue instead of reaching a disconnected service.
			mDeviceManagerService = null;
		}
	};

	/**
	 * Hook for subclasses. It is called each time the service connects.
	 */
	protected void onServiceBinded() {
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(DeviceSetupData.EXTRA_SETUP_DATA, mSetupData);
	}

	// UI callback
	@Override
	public void onAddDevice(P2PCloudContent.Account account, String UID, String devicePassword, String deviceName) {
		// device setup parent method, all call back method should be placed in
		// subclass.
	}

	// UI callback
	@Override
	public void onRequestBindDevice() {
		// device setup parent method, all call back method should be placed in
		// subclass.
	}

	// UI callback
	@Override
	public void onRequestShareDevice() {
		// device setup parent method, all call back method should be placed in
		// subclass.
	}

	// UI callback
	@Override
	public void onAddShareDevice() {
		// device setup parent method, all call back method should be placed in
		// subclass.

	}

	// UI callback
	@Override
	public void onLanSearchResult(String Uid) {
		// device setup parent method, all call back method should be placed in
		// subclass.
	}

	// UI callback
	@Override
	public void onBindedDevice() {
		// device setup parent method, all call back method should be placed in
		// subclass.
	}

	// UI callback
	@Override
	public void onSetStorageName() {
		// device setup parent method, all call back method should be placed in
		// subclass.
	}

	@Override
	public void onRequestQRcode() {

	}

	@Override
	public void showLanSearchUI() {

	}

    /**
     * Returns true only when the request was sent. No result comes back through this method.
     */
    public boolean onRequestStorageChecked(){
        boolean success = false;

        if (mDeviceManagerService != null) {
        	mDeviceManagerService.getDiskInfo(mSetupData.getDevice().mId);
        	success = true;
        } else {
            Glog.W(TAG, "can not getHttpdAddress because service not bind yet.");
        }
        
        return success;
    }

	/**
	 * Same contract as onRequestStorageChecked: false means not bound, and nothing was sent.
	 */
	@Override
	public boolean onRequestTunnelConnection() {
		boolean success = false;
		
        if (mDeviceManagerService != null) {
        	mDeviceManagerService.connectWithDevice(mSetupData.getDevice().mId);
        	success = true;
        } else {
            Glog.W(TAG, "can not getHttpdAddress because service not bind yet.");
        }
        
        return success;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			// The action bar Up button behaves like Back.
			case android.R.id.home:
				super.onBackPressed();
			break;

			default:
				handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	public void onRequestLanSearch() {
		
	}

	@Override
	public void onResultLanSearch() {
		
	}
}
