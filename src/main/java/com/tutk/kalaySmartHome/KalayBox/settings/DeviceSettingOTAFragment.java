package com.tutk.kalaySmartHome.KalayBox.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.OTANotification.OTANotificationHelper;
import com.tutk.OTANotification.OTASharedPreferences;
import com.tutk.common.utility.UiUtilities;
import com.tutk.device.apis.TunnelManager;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.kalaySmartHome.KalayBox.DeviceStatusCode;
import com.tutk.kalaySmartHome.KalayHomeApplication;
import com.tutk.kalaySmartHome.OTA.OTAVersionResp;
import com.tutk.kalaySmartHome.OTA.OTA_CheckVersion;
import com.tutk.kalaySmartHome.OTA.OTA_HttpListener;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.SmartDevBase;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSettingOTAFragment extends DeviceSettingBaseFragment 
                                   implements View.OnClickListener{
	private static final String TAG = "DeviceSettingOTAFragment"; 
	
	public static final String BUNDLE_KEY_GET_VERSION = "DeviceSettingOTAFragment.get_Version";
	public static final String BUNDLE_KEY_GET_UID = "DeviceSettingOTAFragment.get_uid";
	public static final String BUNDLE_KEY_GET_DEV_NAME = "DeviceSettingOTAFragment.get_dev_name";
	public static final String BUNDLE_KEY_GET_DEV_ID = "DeviceSettingOTAFragment.get_dev_id";
	
	public static final String OTA_VERSION_HAS_NEW = "yes";
    public static final String OTA_VERSION_NOT_NEW = "no";
	
	private KalayHomeApplication mApp = null;
	private TextView mVersionText;
	private Button mOTAButton;
	
	private OTANotificationHelper mOTANotificationHelper = null;
	private SmartDevBase mOTADevice = new SmartDevBase();
	
	private long mDeviceID = 0;
	private boolean mNeedReconnect = false;
	private IOTCProgressDialog mProgressDialog = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_setting_ota, container, false);
		
		mVersionText = (TextView) UiUtilities.getView(view, R.id.Version_text);
		mOTAButton = (Button) UiUtilities.getView(view, R.id.OTA_button);
		mOTAButton.setOnClickListener(this);

		mApp = (KalayHomeApplication) getActivity().getApplication();
		mOTANotificationHelper = new OTANotificationHelper(getActivity());

		mOTANotificationHelper.setOnOTANtfListener(new OTANotificationHelper.OnOTANtfListener() {
			@Override
			public void OnComplete() {
				OTASharedPreferences.endUpgrading(getActivity());
				mApp.mOTADBManager.clearTable();
				mOTANotificationHelper.resultDlg();
				Log.d("mylog", "[OnComplete]");
			}

			@Override
			public void OnCheckIPCamera(String uid)
			{
			}

			@Override
			public void OnCheckGateway(String uid)
			{
				if (DeviceSettingBaseActivity.mDeviceManagerService.isDeviceConnected(mDeviceID) == true)
				{
					mCallback.onRequestGetVersion();
					Log.d("mylog", "[do onRequestGetVersion]");
				}
				else
				{
					Log.d("mylog", "[wait for connect]");
				}
			}

			@Override
			public void OnDialogOK()
			{
				mCallback.onRequestOTASuccess();

			}
		});
		
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			String ver = bundle.getString(BUNDLE_KEY_GET_VERSION);
			String uid = bundle.getString(BUNDLE_KEY_GET_UID);
			String name = bundle.getString(BUNDLE_KEY_GET_DEV_NAME);
			mDeviceID  = bundle.getLong(BUNDLE_KEY_GET_DEV_ID);
			mVersionText.setText(ver);

			mOTADevice = new SmartDevBase();
			mOTADevice.init();
			mOTADevice.mstrUid = uid;
			mOTADevice.mstrName = name;
			mOTADevice.setFWVersion(ver);
			mOTADevice.musClassCode = ClassCode.BOX;

			mApp.checkOTAStatus(getActivity(), mOTADevice);
		}

		mCallback = (Callback) getActivity();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
	    super.onStart();
	}

	@Override
	public void onResume() {
	    super.onResume();
	}

	@Override
	public void onPause() {
	    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.OTA_button:
			String ver = mVersionText.getText().toString().replace("\0", "");
			ver = ver.replace(" ", "");
			ver = ver.replace("\u0004", "");
			mCallback.onRequestGetOTAServerVersion(ver, get_language());
			break;
		default:
			break;
		}
	}
	
	private void setProgressDialogDismiss(){
		DeviceSettingOTAFragment.this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		});
	}
	
	private void setProgressDialogShow(){
		if(mProgressDialog == null || !mProgressDialog.isShowing()){
			mProgressDialog = IOTCProgressDialog.show(
					DeviceSettingOTAFragment.this.getActivity(), null, 
					getString(R.string.activity_add_device_progress_loading),
					false, true, 30000L);
			mProgressDialog.setCanceledOnTouchOutside(false);

			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mProgressDialog = null;
				}
			});
		}
	}
	
	private void requestLatestFWVersion(){
		if (mDeviceSettingData != null){
			String product = "PCG";
			String model = "S10";
			setProgressDialogShow();
					
			new OTA_CheckVersion(mOTADevice, new OTA_HttpListener() {
				@Override
				public void onLatestFWVersionResp(OTAVersionResp resp) {
					if ( resp != null ){
						mOTADevice.setLatestFWVersion(resp.version);
						
						if(mOTADevice.getFWVersion().equals(resp.version)){ 
							mCallback.showOTAVersionNotNew();
						}else{    
							String url = resp.url;
							if(url.contains("https")){
								url = url.replace("https", "http");
							}
							mCallback.showOTAVersionHasNew(url, "");
						}
					}else{  
						mCallback.showOTAVersionNotNew();
					}
					
					setProgressDialogDismiss();
				}
			}, product, model).execute();
		}
	}	

	
	@Override
	protected void onRefreshUIAfterServiceConnected() {
		mCallback.onResultCheckDeviceConnection();
	}
	
	public static String get_language() {
	    String lang = Locale.getDefault().getLanguage();
	    if (lang.indexOf("zh") == -1)
	    	return "en";
	    
	    String country = Locale.getDefault().getCountry();
	    if(country.indexOf("TW") != -1){
	    	return "zh-tw";
	    }else if(country.indexOf("CN") != -1){
	    	return "zh-cn";
	    }
	    
       return "en";
    }
	
	@Override
    public void onWebServerOTAGetted(CloudDeviceRequestResult result, String Massage){
		mCallback.onLoadingFinish();
        
        if(result.mResultCode == 1){
            try {            	
                JSONObject mJSONObject = new JSONObject(Massage);
                if(mJSONObject.getString("new").equals(OTA_VERSION_HAS_NEW)){
                    mCallback.showOTAVersionHasNew(mJSONObject.getString("download_path"),
                    							   mJSONObject.getString("crc"));
                }else{
                	mCallback.showOTAVersionNotNew();
                }
            } catch (JSONException e) {
            	e.printStackTrace();
            }  
        }else{ 
        	Massage = DeviceStatusCode.resultErrorCord(getActivity(), result.mResultCode);
        	if(Massage == null){
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.ota_error_massage_cannot_connect_to_server) + " " +
                        mContext.getResources().getString(R.string.api_error_code) + result.mResultCode,
						Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, Massage, Toast.LENGTH_SHORT).show();	
			}
        }	    
    }

	private void doReconnect(){
		if (DeviceSettingBaseActivity.mDeviceManagerService != null){
			Thread th = new Thread(){
				@Override
				public void run() {
					Log.d("mylog", "disconnectWithDevice");
					DeviceSettingBaseActivity.mDeviceManagerService.disconnectWithDevice(mDeviceID);
					TunnelManager.getInstance(getActivity()).clearDeviceTunnelInfo(mDeviceID);
					DeviceSettingBaseActivity.mDeviceManagerService.connectWithDevice(mDeviceID);
				}
			};
			
			th.start();
		}

		DeviceSettingOTAFragment.this.onCloudDeviceServiceConnected();
	}

	
	@Override
    public void onPCXFirmwareUpdate(CloudDeviceRequestResult result){	
		mCallback.onLoadingFinish();
		mNeedReconnect = true;
		
		if(result.mResultCode == 1){
			mCallback.onRequestOTASuccess();
		}else{		
			String massage = DeviceStatusCode.resultErrorCord(getActivity(), result.mResultCode);
			if(massage == null){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.ota_error_massage_download_firmware_failed) +
											" " + mContext.getResources().getString(R.string.api_error_code) + 
																					result.mResultCode, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, massage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	
	@Override
	public void onVersionGetted(CloudDeviceRequestResult result, String Version){
		if (result.mResultCode == 1){
			Log.d("mylog", "[onVersionGetted Version 222]"+Version);
			mOTADevice.setFWVersion(Version);
			mOTANotificationHelper.refreshIsUpgrading(mOTADevice);
		}
		else
		{
			Log.d("mylog", "[onVersionGetted]"+result.mResultCode);
		}
	}
	
	@Override
	public void onConnectWithDevice(CloudDeviceRequestResult result){
		if (result.mResultCode == 1){
			Log.d("mylog", "[onConnectWithDevice]");
			mNeedReconnect = false;
			mCallback.onRequestGetVersion();
			
		}
		else
		{
			Log.d("mylog", "[onConnectWithDevice]"+result.mResultCode);
		}
	}
}
