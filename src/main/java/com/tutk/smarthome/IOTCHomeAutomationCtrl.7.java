package com.tutk.smarthome;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class IOTCHomeAutomationCtrl {

private static final String TAG = "IOTCHomeAutomationCtrl";
// For Querydevice
private Thread mThdQuerydevice_Worker = null;
public char devVer[];
/**
 * Static, so all controller instances share one list, and it is what
 * queryDeviceWiFiListAndSetWiFiCompleted receives.
 */
public static ArrayList<CMD_11_WifiInfo>	c11WiFiList = null;

	private class IOTCNode implements ConnectionObserver {
		private final String TAG = "IOTCNode";
		public SIOTCDEVINFO	mDevInfo;
		public boolean        mQueryProcessDone;
		public boolean		    mIsIOTCConnected;
		public boolean		    mIsRDTConnected;
		public boolean           mIsDevInfoReady;
		public int nErrCodeMain;
		public int nErrCodeSub;
		public QueryDeviceObserver mObserver;
		private Timer timerQueryDevName;

		private IOTCNode() {
			mDevInfo = new SIOTCDEVINFO();
		}

		/**
		 * The flag is cleared before waiting so that only a setQueryDoneFlag call made after this
		 * point releases the caller; nothing else ends the wait.
		 */
		public void waitForQueryDoneFlag() throws InterruptedException {
			synchronized (this) {
				mQueryProcessDone = false;
				wait();
			}
		}

		/**
		 * Several paths can report the end of one query: connect timeouts, a failed connect, the 5
		 * s reply timer and a failed write. Only the first call after the flag is cleared sets it
		 * and wakes the waiter. Later calls only log.
		 */
		public void setQueryDoneFlag() {
			synchronized (this) {
				if (!mQueryProcessDone) {
					mQueryProcessDone = true;
					Glog.D(TAG, "mQueryProcessDone set to true.");
					notify();
				}
				else {
					Glog.D(TAG, "!!!!!!!! mQueryProcessDone already is true.");
				}
			}
		}

		@Override
		public void timeoutIOTCConnect() {
			// Clears all three readiness flags because the later stages cannot have run without an
			// IOTC connection.
			Glog.D(TAG, ">>>> timeoutIOTCConnect" + "\n\tuid:" + mDevInfo.uid);
			mIsIOTCConnected = false;
			mIsRDTConnected = false;
			mIsDevInfoReady = false;
			setQueryDoneFlag();
		}

		@Override
		public void didFinishIOTCConnect(String sUid, int nSID) {
			Glog.D(TAG, ">>>> didFinishIOTCConnect" + "\n\tuid:" + sUid + "\n\tsessionID:" + nSID);
			// A non-negative session ID only marks the IOTC stage as connected. The query stays
			// pending until the RDT stage reports, so the done flag is not set here.
			if (nSID >= 0) {
				mIsIOTCConnected = true;
			}
			else {
				// Main code -1 marks an IOTC connect failure, and the sub code carries the
				// negative session ID. queryDeviceFailed receives both.
				nErrCodeMain = -1;
				nErrCodeSub = nSID;
				setQueryDoneFlag();
			}
			Glog.D(TAG, "---- didFinishIOTCConnect --------------------------------------------");
		}

		@Override
		public void timeoutRDTConnect() {
			Glog.D(TAG, ">>>> timeoutRDTConnect" + "\n\tuid:" + mDevInfo.uid);
			mIsRDTConnected = false;
			mIsDevInfoReady = false;
			setQueryDoneFlag();
		}

		private Timer timerQueryClassCode;
		@Override
		public void didFinishRDTConnect(String sUid, int nChannelIdx, int nRefSID) {
			Glog.D(TAG, ">>>> didFinishRDTConnect" + "\n\tuid:" + sUid + "\n\tchannelID:" + nChannelIdx);
			if (nChannelIdx < 0) {
				// Main code -2 marks an RDT channel failure, and the sub code carries the negative
				// channel index.
				nErrCodeMain = -2;
				nErrCodeSub = nChannelIdx;
				Glog.D(TAG, "!!!RDT channelID:"+nChannelIdx + "L");
				mIsRDTConnected = false;
				setQueryDoneFlag();
			}
			else {
				mIsRDTConnected = true;

				timerQueryClassCode = new Timer();
				// Fires once, 5000 ms after the channel opens. It releases the waiting query if no
				// reply has ended it first. A later firing then only hits the already-true flag.
				timerQueryClassCode.schedule(new TimerTask() {
					@Override
					public void run() {
						Glog.D(TAG, "IOTCNode - timeout_QueryClassCode!!! <raise at IOTCNode.didFinishRDTConnect>");
						setQueryDoneFlag();
					}
				}, 5*1000);

				// request the device class code
				short operation = 29;
				byte cmdStage = 5;
				byte[] pBuff = makeCmdData(devVer,operation, cmdStage, 0, null);
				String strMsgWrite = "RDT write: ";
				for(byte val : pBuff){
					strMsgWrite += String.format("0x%02X ", val);
				}
				Glog.D(TAG, strMsgWrite);
				int nRet = RDTAPIs.RDT_Write(nChannelIdx, pBuff, pBuff.length);
				Glog.D(TAG, "---- RDT_Write ------didFinishRDTConnect---------nRet = "+ nRet + "-----------------------------");
				// A negative write result means no reply will arrive, so the waiter is released
				// now rather than after the 5 s timer.
				if (nRet < 0) {
					mIsDevInfoReady = false;
					setQueryDoneFlag();
				}

			}
			Glog.D(TAG, "---- didFinishRDTConnect --------------------------------------------");
		}
	}


	private class Querydevice_Worker implements Runnable {
		private final String TAG = "Querydevice_Worker";
		private String strUidForQueryDevice;
		private String strPasswordForQueryDevice;
		private QueryDeviceObserver mObserver;
		private Timer timerQueryDeviceTimeOut;
		private int mTimeoutInSec;
		private DispatchMsgHandler mUIHandler;
		private IOTCHomeAutomationCtrl mIotcHACtrl;

		public Querydevice_Worker(IOTCHomeAutomationCtrl ctl, String strUid, String strPassword, int timeoutInSec, QueryDeviceObserver observer, DispatchMsgHandler uiMessageHandler){
			mIotcHACtrl = ctl;
			mUIHandler = uiMessageHandler;
			strUidForQueryDevice = strUid;
			strPasswordForQueryDevice = strPassword;
			mObserver = observer;
			mTimeoutInSec = timeoutInSec;

			// The overall timeout starts when the worker is built, not when run() begins. Thread
			// start-up time counts against it. For example, timeoutInSec = 10 schedules the timer
			// at 10 000 ms.
			timerQueryDeviceTimeOut = new Timer();
			timerQueryDeviceTimeOut.schedule(new TimerTask() {
				@Override
				public void run() {
					Glog.D(TAG, "timeoutQueryDevice (in " + mTimeoutInSec + "sec)...");
					// Timeout is reported through the main-looper handler, so the observer is
					// called on the UI thread and not on the timer thread.
					Message msg = mUIHandler.obtainMessage(DispatchMsgHandler.MSG_QueryDeviceClassCodeAndProdNameTimeOut, mObserver);
					msg.sendToTarget();
					mIotcHACtrl.mThdQuerydevice_Worker = null;
				}
			},timeoutInSec*1000);
		}

		@Override
		public void run(){
			queryDeviceClassCode(strUidForQueryDevice, strPasswordForQueryDevice, mTimeoutInSec, mObserver, timerQueryDeviceTimeOut, mUIHandler);

			// Clears the controller's worker reference once the query returns. The timeout task
			// also clears it, so either one ending makes the slot free.
			mIotcHACtrl.mThdQuerydevice_Worker = null;
		}
	}
	/**
	 * Bound to the main looper, so every observer and delegate callback dispatched here runs on
	 * the UI thread, whatever thread posted the message. Message codes run from 900 to 912.
	 */
	private static class DispatchMsgHandler extends Handler{
		static public final int MSG_IOTCConnTimeOut = 900;
		static public final int MSG_RDTConnTimeOut = 901;
		static public final int MSG_IOTCConnectionReady = 902;
		static public final int MSG_RDTConnectionReady = 903;
		static public final int MSG_ReadFromRDTChannel = 904;
		static public final int MSG_WriteToRDTChannel = 905;
		static public final int MSG_OnUpdateSessionCheck = 906;
		static public final int MSG_QueryDeviceClassCodeAndProdNameTimeOut = 907;
		static public final int MSG_QueryDeviceDone = 908;
		static public final int MSG_QueryDeviceFail = 909;
		static public final int MSG_LANSearchTimeOut = 910;
		static public final int MSG_LANSearchUpdate = 911;
		static public final int MSG_LANSearchCompleted = 912;

		public DispatchMsgHandler(){
			super(Looper.getMainLooper());
		}

		public class SParam4ReadFromRDTChannel{
			public SIOTCHACTRLINFO iotcHaCtrlInfo;
			public byte[] read_buff;
			public SParam4ReadFromRDTChannel(SIOTCHACTRLINFO ctrlInfo, byte[] buff){
				iotcHaCtrlInfo = ctrlInfo;
				read_buff = buff;
			}
		}
		public class SParam4WriteToRDTChannel{
			public int nRDTWriteRetValue;
			public SIOTCHACTRLINFO iotcHaCtrlInfo;
			public byte[] write_buff;
			public SParam4WriteToRDTChannel(int nAPIRetValue, SIOTCHACTRLINFO ctrlInfo, byte[] buff){
				nRDTWriteRetValue = nAPIRetValue;
				iotcHaCtrlInfo = ctrlInfo;
				write_buff = buff;
			}
		}
		public class SParam4OnUpdateSessionCheck{
			public int nRet_IOTCSessionCheck;
			public int nRet_RDTStatusCheck;
			public SIOTCHACTRLINFO iotcHaCtrlInfo;
			public SParam4OnUpdateSessionCheck(SIOTCHACTRLINFO ctrlInfo, int aRet_IOTCSessionCheck, int aRet_RDTStatusCheck){
				nRet_IOTCSessionCheck = aRet_IOTCSessionCheck;
				nRet_RDTStatusCheck = aRet_RDTStatusCheck;
				iotcHaCtrlInfo = ctrlInfo;
			}
		}
		public class SParam4LANSearchUpdate{
			public SIOTCDEVINFO mIotcDevInfo;
			public LanSearchResultObserver mObserver;
			public SParam4LANSearchUpdate(SIOTCDEVINFO iotcDevInfo,LanSearchResultObserver observer){
				mIotcDevInfo = iotcDevInfo;
				mObserver = observer;
			}
		}

		@Override
		public void handleMessage(Message inMsg){
			switch (inMsg.what) { 
			case MSG_IOTCConnTimeOut:
				SIOTCHACTRLINFO iotcHACtrlInfo = (SIOTCHACTRLINFO) inMsg.obj;
				// A message with no info object or no delegate is dropped silently. The other
				// cases apply the same check.
				if( iotcHACtrlInfo!=null  && iotcHACtrlInfo.delegate != null){
					iotcHACtrlInfo.delegate.timeoutIOTCConnect();
				}
				break;
			case MSG_RDTConnTimeOut:
				iotcHACtrlInfo = (SIOTCHACTRLINFO) inMsg.obj;
				if( iotcHACtrlInfo!=null  && iotcHACtrlInfo.delegate != null){
					iotcHACtrlInfo.delegate.timeoutRDTConnect();
				}
				break;
			case MSG_IOTCConnectionReady:
				iotcHACtrlInfo = (SIOTCHACTRLINFO) inMsg.obj;
				if( iotcHACtrlInfo!=null  && iotcHACtrlInfo.delegate != null){
					iotcHACtrlInfo.delegate.didFinishIOTCConnect(iotcHACtrlInfo.devInfo.uid, iotcHACtrlInfo.nSessionID);
				}
				break;
			case MSG_RDTConnectionReady:
				iotcHACtrlInfo = (SIOTCHACTRLINFO) inMsg.obj;
				if( iotcHACtrlInfo!=null  && iotcHACtrlInfo.delegate != null){
					iotcHACtrlInfo.delegate.didFinishRDTConnect(iotcHACtrlInfo.devInfo.uid, iotcHACtrlInfo.nChannelID, iotcHACtrlInfo.nSessionID);
				}
				break;
			case MSG_ReadFromRDTChannel:
				SParam4ReadFromRDTChannel param4ReadFromRDTChannel = (SParam4ReadFromRDTChannel)inMsg.obj;
				if( param4ReadFromRDTChannel.iotcHaCtrlInfo!=null  && param4ReadFromRDTChannel.iotcHaCtrlInfo.delegate != null  && param4ReadFromRDTChannel.read_buff != null){
					param4ReadFromRDTChannel.iotcHaCtrlInfo.delegate.onReadFromRDTChannel(param4ReadFromRDTChannel.iotcHaCtrlInfo.devInfo.uid,  param4ReadFromRDTChannel.iotcHaCtrlInfo.nSessionID, param4ReadFromRDTChannel.iotcHaCtrlInfo.nChannelID, param4ReadFromRDTChannel.read_buff);
				}
				break;
			case MSG_WriteToRDTChannel:
				SParam4WriteToRDTChannel param4WriteToRDTChannel = (SParam4WriteToRDTChannel) inMsg.obj;
				if( param4WriteToRDTChannel.iotcHaCtrlInfo!=null  && param4WriteToRDTChannel.iotcHaCtrlInfo.delegate != null  && param4WriteToRDTChannel.write_buff != null){
					param4WriteToRDTChannel.iotcHaCtrlInfo.delegate.onWriteToRDTChannel(param4WriteToRDTChannel.nRDTWriteRetValue, param4WriteToRDTChannel.iotcHaCtrlInfo.devInfo.uid,  param4WriteToRDTChannel.iotcHaCtrlInfo.nSessionID,  param4WriteToRDTChannel.iotcHaCtrlInfo.nChannelID, param4WriteToRDTChannel.write_buff);
				}
				break;
			case MSG_OnUpdateSessionCheck:
				SParam4OnUpdateSessionCheck param4OnUpdateSessionCheck = (SParam4OnUpdateSessionCheck) inMsg.obj;
				if( param4OnUpdateSessionCheck.iotcHaCtrlInfo!=null  && param4OnUpdateSessionCheck.iotcHaCtrlInfo.delegate != null){
					param4OnUpdateSessionCheck.iotcHaCtrlInfo.delegate.onUpdateSessionCheck(param4OnUpdateSessionCheck.iotcHaCtrlInfo.devInfo.uid, param4OnUpdateSessionCheck.iotcHaCtrlInfo.nSessionID, param4OnUpdateSessionCheck.nRet_IOTCSessionCheck, param4OnUpdateSessionCheck.nRet_RDTStatusCheck, param4OnUpdateSessionCheck.iotcHaCtrlInfo);
				}
				break;
			case MSG_QueryDeviceClassCodeAndProdNameTimeOut:
				QueryDeviceObserver observer = (QueryDeviceObserver) inMsg.obj;
				if (observer != null) {
					observer.queryDeviceTimeOut();
				}
				break;
			case MSG_QueryDeviceDone:
				IOTCNode iotcNode = (IOTCNode) inMsg.obj;
				if (iotcNode != null && iotcNode.mObserver != null) {
					iotcNode.mObserver.queryDeviceCompleted(iotcNode.mDevInfo.dev_product_name, iotcNode.mDevInfo.dev_class_code);
					// The password result is reported only when the device info holds a password.
					if (iotcNode.mDevInfo.dev_password != null) {
						iotcNode.mObserver.queryDevicePasswordCompleted(iotcNode.mDevInfo.dev_password, iotcNode.mDevInfo.dev_pass_response);
					}
					// The Wi-Fi list result is reported only when dev_pass_response equals 1.
					if( iotcNode.mDevInfo.dev_pass_response == 1 ){
						iotcNode.mObserver.queryDeviceWiFiListAndSetWiFiCompleted(c11WiFiList,iotcNode.mDevInfo.dev_new_set_wifi_response);
					}

				}
				break;
			case MSG_QueryDeviceFail:
				iotcNode = (IOTCNode) inMsg.obj;
				if (iotcNode != null && iotcNode.mObserver != null) {
					iotcNode.mObserver.queryDeviceFailed(iotcNode.nErrCodeMain, iotcNode.nErrCodeSub);
				}
				break;
			case MSG_LANSearchTimeOut:
				LanSearchResultObserver observer2 = (LanSearchResultObserver) inMsg.obj;
				if (observer2 != null) {
					observer2.timeoutLanSearch();
				}
				break;
			case MSG_LANSearchUpdate:
				SParam4LANSearchUpdate param4LANSearchUpdate = (SParam4LANSearchUpdate) inMsg.obj;
				if(param4LANSearchUpdate != null && param4LANSearchUpdate.mObserver != null){
					param4LANSearchUpdate.mObserver.lanSearchUpdate(param4LANSearchUpdate.mIotcDevInfo);
				}
				break;
			case MSG_LANSearchCompleted:
				LanSearchResultObserver observer3 = (LanSearchResultObserver) inMsg.obj;
				if (observer3 != null) {
					observer3.lanSearchCompleted();
				}
				break;
			default:
				break;
			}
		}
	}
}
