/*
 * Holds one smart device's identity, password and connection state, and drives the connection
 * through an IOTCHomeAutomationCtrl that calls back into this object as its ConnectionObserver.
 * connect sets the status to connecting and starts the link. The callbacks then move it to
 * connected, error, timeout or disconnected, and each status change is reported to the listener
 * when one is set. Data read from or written to the RDT channel is forwarded to the listener. It
 * also tracks the current and latest firmware versions, with "0.0.0" meaning no data.
 */
package com.tutk.smarthome.dev;

import android.os.Handler;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.ConnectionObserver;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;


public class SmartDevBase implements ConnectionObserver
{
	public static final String TAG = "SmartDevBase";
	public String mstrUid; // unique ID
	public String mstrProdName; // Product name
	public int mnSmartLoc; // Smart location
	public String mstrPwd; // Device password
	public String mstrName = ""; // Name of Device
	public IRegisterSmartDevListener listener;
	public IOTCHomeAutomationCtrl mIotcHACtrl;
	public boolean mIsOnline;
	public DevConnStatus mConnStatus;
	public int mLastIotcErrCode;
	public ClassCode musClassCode;
	public String mstrChangeOldPwd;
	public String mstrChangeNewPwd;
	private static final int DEF_ForceDisconnectTimeInMins = 5;
	private Handler mHandlerAutoDisconnectIn5Mins = new Handler();
	private String GGTAG = "DevTrace";
	
	public final static boolean bEnableOutSourcingLimitionMechanism = false;
	
    /**
     * When run, it disconnects the device and removes any pending posts of itself from the same
     * handler.
     */
    private Runnable mRunnableAutoDisconnectIn5Mins = new Runnable() {
    	public void run() {
    		Glog.D(TAG, "==== onForceDisconnect_OutSourcing ==== UID:"+mstrUid);
    		disconnect();
    		mHandlerAutoDisconnectIn5Mins.removeCallbacks(this);	
    	}
    };
	
	private static final String built_Year = "15";
	private static final String built_Month = "7";
	private static final String built_Day = "17";
	
	public static final String SMARTDEV_BUILD_DATE = "0.17.7.15";

	public static final String getSmartDeviceFrameworkVersion()
	{
		return SMARTDEV_BUILD_DATE;
	}

	// Default F/W version
	public static final String DEFAULT_VERSION = "0.0.0";
	protected String mFWVersion = DEFAULT_VERSION;
	protected String mLatestFWVersion = DEFAULT_VERSION;

	/**
	 * Resets to an unknown, unnamed device with password "888888" and smart location -1.
	 * initWithDb also gives it a fresh controller.
	 */
	public void init()
	{
		this.initWithDb("", ClassCode.UNKNOWN, "", "", "888888", -1);	
		
		mIsOnline = false;
		mConnStatus = DevConnStatus.DevDisconnected;
		mLastIotcErrCode = 0;			
	}

	/**
	 * Each call replaces mIotcHACtrl with a new controller without disconnecting the previous one.
	 * It resets the status to disconnected and the error code to 0.
	 */
	public void initWithDb(String strUID_, ClassCode usClassCode_, String strProdName_, String strName_, String strPWD_, int nSmartLocId_)
	{
		this.mstrUid = strUID_;
		this.musClassCode = usClassCode_;
		this.mstrProdName = strProdName_;
		this.mstrName = strName_;
		this.mstrPwd = strPWD_;
		this.mnSmartLoc = nSmartLocId_;
		
		mIsOnline = false;
		mConnStatus = DevConnStatus.DevDisconnected;
		mLastIotcErrCode = 0;
		
		mIotcHACtrl = new IOTCHomeAutomationCtrl();
		Glog.D(TAG, "---SmartDevBase initWithDb - SmartDevice.framework version: "+ IOTCHomeAutomationCtrl.getSmartDeviceFrameworkVersion());
	}

	/**
	 * Returns early while connected or connecting, so repeated calls do not start parallel
	 * attempts. From a timeout, error, password-error or disconnected state a new attempt starts,
	 * and the listener hears "connecting" before the controller call.
	 */
	public void connect(int nTimeout_in_ms)
	{
		Glog.E(TAG, "UID:"+mstrUid+"connect with TimeOut:"+nTimeout_in_ms);
		if(mConnStatus.equals(DevConnStatus.DevConnected))
		{
			Glog.E(TAG, "UID:"+mstrUid+"connect------>is connected");
			return;
		}else if(mConnStatus.equals(DevConnStatus.DevConnecting))
		{
			Glog.E(TAG, "UID:"+mstrUid+"connect------>is connecting");
			return;
		}
		
		mConnStatus = DevConnStatus.DevConnecting;
		mLastIotcErrCode = 0;
		if(this.listener != null)
			this.listener.connectionStatusChanged(mstrUid, this.mConnStatus, mLastIotcErrCode);
		
		mIotcHACtrl.connect(mstrUid, nTimeout_in_ms, this, true);
	}

	/**
	 * mLastIotcErrCode is kept, so the listener still receives the last error code alongside
	 * DevDisconnected.
	 */
	public void disconnect()
	{
		Glog.D(TAG, "UID:"+mstrUid+", disconnect");
		mIsOnline = false;
		mIotcHACtrl.disconnect(mstrUid);

		mConnStatus = DevConnStatus.DevDisconnected;
		if(listener != null)
		{
			listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
		}
	}

	/**
	 * Same teardown as disconnect, but it reports DevConntPwdError so the listener can tell a
	 * password failure from a normal disconnect.
	 */
	public void disconnect_pwd_err()
	{
		Glog.D(TAG, "UID:"+mstrUid+", disconnect_pwd_err");
		mIotcHACtrl.disconnect(mstrUid);
		mIsOnline = false;
		mConnStatus = DevConnStatus.DevConntPwdError;
		if (listener != null)
		{
			listener.connectionStatusChanged(mstrUid, mConnStatus,
					mLastIotcErrCode);
		}
	}

	public void timeoutIOTCConnect(Object theTimer)
	{
		Glog.D(TAG, "UID:"+mstrUid+", timeoutIOTCConnect");
		mConnStatus = DevConnStatus.DevConntTimeout;
		if(listener != null)
			listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
	}

	/**
	 * A non-negative SID only finishes the IOTC step, and the status stays connecting until
	 * didFinishRDTConnect. A negative SID is stored as the error code; for example, SID -13 gives
	 * DevConntError with code -13.
	 */
	public void didFinishIOTCConnect(String strUid, int nSID)
	{
		Glog.D(TAG, "UID:"+mstrUid+", didFinishIOTCConnect SID:" + nSID);
		Glog.D(GGTAG, "UID:"+mstrUid+", didFinishIOTCConnect SID:" + nSID);
		if (nSID >= 0)
		{

		} else
		{
			mConnStatus = DevConnStatus.DevConntError;
			mLastIotcErrCode = nSID;
			if(listener != null)
				listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
		}
	}

	public void timeoutRDTConnect(Object theTimer)
	{
		Glog.D(TAG, "UID:"+mstrUid+", timeoutRDTConnect");
		mConnStatus = DevConnStatus.DevConntTimeout;
		if(listener != null)
			listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
	}

	public void didFinishRDTConnect(String strUid, int nIdxRDT, int nSID)
	{
		Glog.D(TAG, "UID:"+mstrUid+", didFinishRDTConnect idRDT:" + nIdxRDT);
		// Only a non-negative index other than 5566 marks the device online and connected. Any
		// other value leaves the status unchanged and notifies nobody. The listener gets the
		// callback's strUid rather than mstrUid.
		if (nIdxRDT >= 0 && nIdxRDT != 5566)
		{
			mIsOnline = true;
			mConnStatus = DevConnStatus.DevConnected;
			if(listener != null)
				listener.connectionStatusChanged(strUid, mConnStatus, mLastIotcErrCode);
		}
	}

	/**
	 * Acts only for a valid session where either check result is negative, and only an IOTC result
	 * of -23 reconnects. For example, IOTC -23 with RDT 0 reconnects, while IOTC 0 with RDT -5 is
	 * only logged.
	 */
	public void onUpdateSessionCheck(String strUid, int nSID,
			int IOTC_SessionCheckResult, int RDT_SessionCheckResult,
			Object theObj)
	{
		if (nSID >= 0)
		{
			if (IOTC_SessionCheckResult < 0 || RDT_SessionCheckResult < 0)
			{
				Glog.D(TAG, "IOTCSessionCheck-->" + IOTC_SessionCheckResult
						+ ", " + "RDTSessionCheck-->" + RDT_SessionCheckResult);
				Glog.D(GGTAG, "IOTCSessionCheck-->" + IOTC_SessionCheckResult
						+ ", " + "RDTSessionCheck-->" + RDT_SessionCheckResult);
				switch (IOTC_SessionCheckResult)
				{
					case -23: // reconnect on this session error
					{
						// The reconnect runs on a new thread. disconnect sets the status to
						// disconnected first, so connect's early-return guard does not block the
						// 12000 ms retry.
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								disconnect();
								connect(12000);
							}
						}).start();
					}
					break;
					default:
						break;
				}
			}
		}
	}

	public void onReadFromRDTChannel(String strUid, int nIOTCSessionID,
			int nChIdx, byte[] byteReadBuff)
	{
		Glog.D(TAG, "UID:"+mstrUid+", onReadFromRDTChannel...");
		// Only a buffer of at least 7 bytes is checked for the version response.
		if (byteReadBuff.length > 6 && byteReadBuff[6] == 29) // GetDeviceVersion response
        	Glog.E(GGTAG, "UID:"+mstrUid+", GetDeviceVersion,onReadFromRDTChannel...read_buff:"+Glog.getGianni_byte10String(byteReadBuff));
		
		// The listener receives the buffer together with its length as a separate argument.
		if (listener != null)
			listener.didCompleteReadData(strUid, nIOTCSessionID, nChIdx,
					byteReadBuff.length, byteReadBuff);
	}

	public void onWriteToRDTChannel(int nRDT_WriteRetVal, String strUid,
			int nIOTCSessionID, int nChIdx, byte[] byteWriteBuff)
	{
		Glog.D(TAG, "UID:"+mstrUid+", onWriteToRDTChannel...");
		if (listener != null)
			listener.didCompleteWriteData(nRDT_WriteRetVal, strUid,
					nIOTCSessionID, nChIdx, byteWriteBuff.length,
					byteWriteBuff);
	}

	public void cmd7ClientAuthentication(String strPwd)
	{
		mIotcHACtrl.hacmd_ClientAuthentication(mstrUid, strPwd);
	}

	/**
	 * Sends the change through the controller for this UID only. mstrChangeOldPwd and
	 * mstrChangeNewPwd are not updated here.
	 */
	public void cmd8ChangePassword(String strOldPwd, String strNewPwd)
	{
		mIotcHACtrl.hacmd_ChangePassword(mstrUid, strOldPwd, strNewPwd);
	}

	/**
	 * These no-argument observer callbacks set the same timeout status as the Object-argument
	 * versions above.
	 */
	@Override
	public void timeoutIOTCConnect() {

		Glog.D(TAG, "UID:"+mstrUid+", SmartDevBase.timeoutIOTCConnect()");
		mConnStatus = DevConnStatus.DevConntTimeout;
		if(listener != null)
			listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
	}

	@Override
	public void timeoutRDTConnect() {
		mConnStatus = DevConnStatus.DevConntTimeout;
		if(listener != null)
			listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
	}

	public String getFWVersion()
	{
		return mFWVersion;
	}

	/**
	 * A null or empty version is stored as DEFAULT_VERSION. As long as only this setter writes the
	 * field, getFWVersion never returns null.
	 */
	public void setFWVersion(String strVer)
	{
		this.mFWVersion =  (strVer == null || strVer.isEmpty()) ? DEFAULT_VERSION : strVer;
	}

	public String getLatestFWVersion()
	{
		return mLatestFWVersion;
	}

	public void setLatestFWVersion(String strVer)
	{
		mLatestFWVersion =  (strVer == null || strVer.isEmpty()) ? DEFAULT_VERSION : strVer;
	}

	/**
	 * Returns false when the version is "0.0.0", including after a null or empty set.
	 */
	public boolean hasFWVersionData()
	{
		boolean bRet = true;
		if (this.getFWVersion().equals((DEFAULT_VERSION)))
		{
			bRet = false;
		}
		return bRet;
	}

	public boolean hasLatestFWVersionData()
	{
		boolean bRet = true;
		if (this.getLatestFWVersion().equals((DEFAULT_VERSION)))
		{
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Compares the strings for inequality only, not for order. Current "1.2.0" with latest "1.1.0"
	 * still returns true, while either version at "0.0.0" returns false.
	 */
	public boolean checkNewFWVersion()
	{
		boolean bRet = false;
		if (hasFWVersionData() && hasLatestFWVersionData() && !getFWVersion().equals(getLatestFWVersion()))
		{
			bRet = true;
		}
		return bRet;
	}
}
