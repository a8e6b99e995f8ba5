/*
 * Checks one device through IOTCHomeAutomationCtrl. doCheckClassCodeAndProdName starts a query
 * with the password and this helper as the QueryDeviceObserver, and the results come back through
 * the observer callbacks. Only the password result reaches OnConnectCallback: a response of 1
 * calls OnDeviceConnected and any other value calls OnPasswordError. The other callbacks only log.
 */
package com.tutk.kalaySmartHome.Gateway;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.QueryDeviceObserver;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.dev.ClassCode;

import java.util.ArrayList;

public class GatewayConnectHelper implements QueryDeviceObserver {
	private static final String TAG = "GatewayConnectHelper";
	/**
	 * Fixed by the constructor and reported unchanged in every callback.
	 */
	private String mUID = "";
	private OnConnectCallback mCallback = null;
	private IOTCHomeAutomationCtrl mIOTCHomeAutomationCtrl = new IOTCHomeAutomationCtrl();
	
	public GatewayConnectHelper(String uid) {
		mUID = uid;
	}
	
	public void doCheckClassCodeAndProdName(String pw) {
		Glog.D(TAG, "[doCheckClassCodeAndProdName]" + mUID);
		// The value 20 is passed through unchanged; the observer callbacks carry the outcome.
		mIOTCHomeAutomationCtrl.queryDeviceClassCodeAndProdName(mUID, pw, 20, GatewayConnectHelper.this);
	}
	
	@Override
	public void queryDeviceTimeOut() {
		Glog.D(TAG, "[queryDeviceTimeOut]");
	}
	
	@Override
	public void queryDeviceCompleted(String strProdName, ClassCode usDevClassCode) {
		Glog.D(TAG, "[queryDeviceTimeOut]" + mUID);
		Glog.D(TAG, "[queryDeviceCompleted strProdName]" + strProdName);
		Glog.D(TAG, "[queryDeviceCompleted usDevClassCode]" + usDevClassCode);
	}
	
	@Override
	public void queryDeviceFailed(int nErrorCodeMain, int nErrCodeSub) {
		Glog.D(TAG, "[queryDeviceFailed ]" + mUID);
		Glog.D(TAG, "[queryDeviceFailed nErrorCodeMain]" + nErrorCodeMain);
		Glog.D(TAG, "[queryDeviceFailed nErrCodeSub]" + nErrCodeSub);
	}
	
	@Override
	public void queryDevicePasswordCompleted(String strPassword, short pPassResponse) {
		Glog.D(TAG, "[queryDevicePasswordCompleted ]" + mUID);
		Glog.D(TAG, "[queryDevicePasswordCompleted pPassResponse]" + pPassResponse);
		
		// 1 means the password was accepted
		if (pPassResponse != 1) {
			// Without a callback registered the result is dropped, so setOnConnectCallback should
			// be called before the query starts.
			if (mCallback != null) {
				mCallback.OnPasswordError(mUID);
			}
			
		} else {
			if (mCallback != null) {
				mCallback.OnDeviceConnected(mUID);
			}
		}
	}
	
	@Override
	public void queryDeviceWiFiListAndSetWiFiCompleted(ArrayList<CMD_11_WifiInfo> c11WiFiList, int c15WiFiResponse) {
		Glog.D(TAG, "[queryDeviceWiFiListAndSetWiFiCompleted]");
	}
	
	public void setOnConnectCallback(OnConnectCallback cb) {
		mCallback = cb;
	}
	
	/**
	 * Receives the single outcome of the password check, keyed by the UID given to the
	 * constructor.
	 */
	public interface OnConnectCallback {
		public void OnDeviceConnected(String uid);
		public void OnPasswordError(String uid);
	}
}
