package com.tutk.smarthome;

import android.os.Message;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.SCMDFIFOITEM;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.SmartDevBase;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class IOTCHomeAutomationCtrl {
    public char[] devVer;

/*
 *	frame format: { 'I', 'O', 'T', 'C', Size(1 or 2 bytes), CmdStage, Operation(2bytes),  CmdBody, End ID ( 'G', 'C' ) }
 *
 */
    public static List<SmartDevBase> marrIotcDevs = new ArrayList<SmartDevBase>();

    public String strConnectOutSSIDForQueryDevice;
    public String strPasswordForQueryDevice;
    public HashMap<String, SIOTCHACTRLINFO> mConnectDict = null;
    private static byte[] g_CmdBuff = new byte[1280];
    public static final byte[] g_cfrmBegin = { 'I', 'O', 'T', 'C' };
    public static final byte[] g_cfrmEnd = { 'G', 'C' };

    private Integer isStopLANSearch = new Integer(0);
    private Connection_Worker mThdConnection_Worker = null;
    private Session_Worker mThdSession_Worker = null;
    private Write_Worker mThdWrite_Worker = null;
    private Read_Worker mThdRead_Worker = null;
    private RdtFIFOConsumer_Worker mThdrdtFIFOConsumer_Worker = null;

    private Thread mThdLANSearch_Worker = null;
    private Thread mThdQuerydevice_Worker = null;

/*
 *    Build Cmd pack/frame by layer-2 protocol ...
 *
 */
    public static byte[] makeCmdData(char[] devVer, short operation, byte cmdStage, int body_length, byte[] cmdBody)
    {
        int begin_len = g_cfrmBegin.length;
        int end_len = g_cfrmEnd.length;
        int cmd_length = body_length + 3;//+3 is: 2bytes Operation + one byte CmdStage
        int idx = 0;

        // Frames are assembled in one static 1280-byte buffer shared by all calls. With 4 start
        // bytes, up to 2 size bytes, 1 stage byte, 2 operation bytes and 2 end bytes, the body may
        // be at most 1269 bytes.
        System.arraycopy(g_cfrmBegin, 0, g_CmdBuff, idx, begin_len);
        idx += begin_len;

        // two-byte size field for versioned devices, one byte otherwise
        if( operation != 29 && devVer != null && devVer.length == 3 && devVer[0] >= 1 && devVer[1] >= 1 && devVer[2] >= 0 ){
            // Size is little-endian and counts CmdStage, Operation and body, not the header or end
            // marks. A 64-byte body gives 67, written as 0x43 0x00. The one-byte form keeps only
            // the low 8 bits, so it holds lengths up to 255. Operation 29 always uses the one-byte
            // form, whatever devVer says.
            g_CmdBuff[idx] = (byte)(cmd_length & 0xff);
            g_CmdBuff[idx+1] = (byte)((cmd_length >> 8) & 0xff);
            idx += 2;
        }else{
            g_CmdBuff[idx] = (byte)(cmd_length & 0xff);
            idx += 1;
        }

        g_CmdBuff[idx] = cmdStage;
        idx += 1;

        // Operation is little-endian too: operation 8 is sent as 0x08 0x00.
        g_CmdBuff[idx] = (byte)(operation & 0xff);
        g_CmdBuff[idx+1] = (byte)((operation >> 8) & 0xff);
        idx += 2;

        //add body
        if( body_length > 0 && cmdBody != null ){
            System.arraycopy(cmdBody, 0, g_CmdBuff, idx, body_length);
            idx += body_length;
        }

        System.arraycopy(g_cfrmEnd, 0, g_CmdBuff, idx, end_len);
        idx += end_len;

        // The frame is copied out so the caller owns an array of exact length. Operation 3 with no
        // body on a versioned device gives 'I','O','T','C',3,0,5,3,0,'G','C', which is 11 bytes;
        // without versioning it is 10.
        byte[] result = new byte[idx];//Make new cmd package array
        System.arraycopy(g_CmdBuff, 0, result, 0, idx);//idx is total length
        return result;
    }

    private boolean isStopLanSearchByUser(){
        boolean bRet = false;
        synchronized(isStopLANSearch){
            if( isStopLANSearch.intValue() == 1 ){
                bRet = true;
            }
        }
        return bRet;
    }

    public void stopLanSearch(){
        synchronized(isStopLANSearch){
            isStopLANSearch = 1;
        }
    }

    public void beginLanSearch( int time_in_ms, LanSearchResultObserver lanSearchResultObserver
            , int[] matchClassCodeArray, List<SmartDevBase> DeviceList)
    {
        Glog.D("IOTCHomeAutomationCtrl", "+beginLanSearch");
        // The given list replaces the static device list shared by all instances. Null keeps the
        // current one.
        if(DeviceList != null) {
            marrIotcDevs = DeviceList;
        }

        // While mThdLANSearch_Worker is non-null, further calls only log and start nothing.
        if( mThdLANSearch_Worker == null ){
            mThdLANSearch_Worker = new Thread( new LANSearch_Worker(this, time_in_ms, lanSearchResultObserver, matchClassCodeArray, new DispatchMsgHandler()));
            mThdLANSearch_Worker.start();
        }else{
            Glog.D("IOTCHomeAutomationCtrl", "!!!!!!!! LANSearch_Worker already existed!");
        }
        Glog.D("IOTCHomeAutomationCtrl", "-beginLanSearch");
    }

		// *******************************************************
		//  the Querydevice mechanism ...
		//
		public void queryDeviceClassCodeAndProdNameAndWiFi(String strUid,String strPassword, int timeoutInSec, QueryDeviceObserver observer, String SSID, String SSID_PWD)
		{
			// Both WiFi fields are set before the query worker is started, so they already hold
			// these values when it runs.
			strConnectOutSSIDForQueryDevice = SSID;
			strPasswordForQueryDevice = SSID_PWD;
			queryDeviceClassCodeAndProdName(strUid,strPassword,timeoutInSec,observer);
		}

		public void queryDeviceClassCodeAndProdName(String strUid,String strPassword, int timeoutInSec, QueryDeviceObserver observer)
		{
			// One query runs at a time. While mThdQuerydevice_Worker is non-null, further calls
			// only log.
			if( mThdQuerydevice_Worker == null ){
				mThdQuerydevice_Worker = new Thread( new Querydevice_Worker(this, strUid, strPassword, timeoutInSec, observer, new DispatchMsgHandler()));
				mThdQuerydevice_Worker.start();
			}else{
				Glog.D("IOTCHomeAutomationCtrl", "!!!!!!!! Querydevice_Worker already existed!");
			}
		}

		private void queryDeviceClassCode(String strUid, String strPassword, int timeoutInSec, QueryDeviceObserver observer, Timer timer, DispatchMsgHandler uiHandler)
		{
			IOTCNode aIotcNode = new IOTCNode();
			aIotcNode.mObserver = observer;
			aIotcNode.mDevInfo.uid = strUid;
			aIotcNode.mDevInfo.dev_class_code = ClassCode.UNKNOWN;
			aIotcNode.mDevInfo.dev_product_name = "(Empty)";
			aIotcNode.mDevInfo.dev_password = strPassword;

			// The timeout is given in seconds and converted to ms, so 10 becomes 10000. The node
			// itself receives the connection callbacks.
			connect(strUid, timeoutInSec*1000, aIotcNode,false);

			Glog.D("IOTCHomeAutomationCtrl", "wait for IOTCNode.mQueryProcessDone become 1 [in queryDeviceClassCode] ...");

			try{
				// This blocks the calling worker thread until the node reports the query done. If
				// interrupted, it goes on and classifies with whatever flags are set.
				aIotcNode.waitForQueryDoneFlag();
				Glog.D("IOTCHomeAutomationCtrl", "........ got it ^^ [in queryDeviceClassCode]");
			}catch( InterruptedException e){
				e.printStackTrace();
			}

			if (timer != null) {
				timer.cancel();
			}

			boolean bIsSmartDev = false;
			boolean bIsIPCamera = false;
			// A smart device needs the IOTC session, the RDT channel and the device info. An IOTC
			// session alone is treated as an IP camera, and anything less as a failure.
			if( aIotcNode.mIsIOTCConnected && aIotcNode.mIsRDTConnected && aIotcNode.mIsDevInfoReady ){
				bIsSmartDev = true;
			}else if( aIotcNode.mIsIOTCConnected ){
				bIsIPCamera = true;
			}

			// The session is closed before any result is posted, on success and on failure alike.
			disconnect(strUid);

			if( (bIsSmartDev == false) && (bIsIPCamera == false) ){
				if( (observer != null) && (uiHandler != null) ){
					// 909 reports failure and 908 reports success. Both carry the node as the
					// message object and are posted only when both an observer and a handler
					// exist.
					Message msg = uiHandler.obtainMessage(909, aIotcNode);
					msg.sendToTarget();
				}
			}else{
				Glog.D("IOTCHomeAutomationCtrl", "queryDeviceClassCode -->UID:" + aIotcNode.mDevInfo.uid + " ClassCode: " + aIotcNode.mDevInfo.dev_class_code
						+ " Name:" + aIotcNode.mDevInfo.dev_product_name + " Password:***");
				ClassCode  usDevClassCode   = aIotcNode.mDevInfo.dev_class_code;
				if( (bIsIPCamera == true) && (usDevClassCode == ClassCode.UNKNOWN) ){
					usDevClassCode = ClassCode.IP_Camera;
					aIotcNode.mDevInfo.dev_class_code = usDevClassCode;
					Glog.D("IOTCHomeAutomationCtrl", "queryDeviceClassCode = usDevClassCode = 0x3FF");
				}

				if( (observer != null) && (uiHandler != null) ){
					Message msg = uiHandler.obtainMessage(908, aIotcNode);
					msg.sendToTarget();
				}
			}
		}

// *******************************************************
//  the connection mechanism ...
//

    public void connect( String strUid, int timeoutInMS, ConnectionObserver connectionObserver,boolean bWithIOTCSessionCheck )
		{
			Glog.D("IOTCHomeAutomationCtrl", "+connect uid:" + strUid + "\n\ttimeout:" + timeoutInMS + "ms\n\twithIOTCSessionCheck:"+(bWithIOTCSessionCheck?"TRUE":"FALSE"));
			Glog.E("DevTrace", "+connect uid:" + strUid + "\n\ttimeout:" + timeoutInMS + "ms\n\twithIOTCSessionCheck:"+(bWithIOTCSessionCheck?"TRUE":"FALSE"));
			if( mConnectDict == null ){
				mConnectDict = new HashMap<String, SIOTCHACTRLINFO>();
			}
			// An existing entry for the uid is reused, and only the fields set below are reset.
			SIOTCHACTRLINFO dictData = (SIOTCHACTRLINFO)mConnectDict.get(strUid);

			if( dictData == null ){
				dictData = newDictData();
			}

			dictData.devInfo.uid = strUid;
			// -1 keeps disconnect from calling IOTC_Connect_Stop_BySID until a worker stores a
			// real session id here.
			dictData.nSessionIDConnStop = -1;
			dictData.nConnt_Timeout = timeoutInMS;
			dictData.delegate = connectionObserver;
			dictData.bWithSessionChk = bWithIOTCSessionCheck;
			Glog.D("IOTCHomeAutomationCtrl", "==== SmartDev connect to UID:" + strUid + " ===");
			Glog.D("IOTCHomeAutomationCtrl", "\t\tnSessionID = " + dictData.nSessionID);
			Glog.D("IOTCHomeAutomationCtrl", "\t\tnChannelID = " + dictData.nChannelID);

			mConnectDict.put(strUid, dictData);

			Glog.D("IOTCHomeAutomationCtrl", "!!!!!!!! mConnectDict:" + mConnectDict.toString());
			// Only one Connection_Worker runs. If one already exists, this uid's entry is still
			// stored but no worker is started for it here.
			if( mThdConnection_Worker == null ){
				mThdConnection_Worker = new Connection_Worker(this, strUid, dictData, new DispatchMsgHandler());
				mThdConnection_Worker.start();
			}else{
				Glog.D("IOTCHomeAutomationCtrl", "!!!!!!!! Connection_Worker already existed!");
			}
			Glog.D("IOTCHomeAutomationCtrl", "\n\ttotal connection in dictionary:" + mConnectDict.size() + "\n-connect uid:" + strUid);
		}

    public synchronized void disconnect( String strUid ){
        Glog.D("IOTCHomeAutomationCtrl", "+++disconnect uid:" + strUid);

        if( mConnectDict == null ){
            Glog.D("IOTCHomeAutomationCtrl", "---disconnect uid:" + strUid);
            return;
        }

        //force to stop worker threads
        if( mThdRead_Worker != null )
            mThdRead_Worker.stopThread();
        if ( mThdWrite_Worker != null )
            mThdWrite_Worker.stopThread();
        if ( mThdSession_Worker != null )
            mThdSession_Worker.stopThread();
        if ( mThdrdtFIFOConsumer_Worker != null )
            mThdrdtFIFOConsumer_Worker.stopThread();

        if ( mThdRead_Worker != null ){
            try {
                mThdRead_Worker.interrupt();
                mThdRead_Worker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mThdRead_Worker = null;
        }

        if ( mThdWrite_Worker != null ){
            try {
                mThdWrite_Worker.interrupt();
                mThdWrite_Worker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mThdWrite_Worker = null;
        }

        if ( mThdSession_Worker != null ){
            try {
                mThdSession_Worker.interrupt();
                mThdSession_Worker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mThdSession_Worker = null;
        }

        if ( mThdrdtFIFOConsumer_Worker != null ){
            try {
                mThdrdtFIFOConsumer_Worker.interrupt();
                mThdrdtFIFOConsumer_Worker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mThdrdtFIFOConsumer_Worker = null;
        }

        if ( mThdConnection_Worker != null ){
            try {
                mThdConnection_Worker.interrupt();
                mThdConnection_Worker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mThdConnection_Worker = null;
        }

        SIOTCHACTRLINFO dictData = (SIOTCHACTRLINFO)mConnectDict.get(strUid);
        if( dictData != null ){
            Glog.D("IOTCHomeAutomationCtrl", "\twait for worker thread all done...");
            int nSignalTimes = 0;
            boolean bContinueWait = true;

            // Clearing the alive flag and then notifying both FIFOs wakes workers blocked in
            // wait(), so they can see the flag and exit and the count below can reach zero.
            synchronized( dictData.isConnectionAlive ){
                dictData.isConnectionAlive = 0;
            }

            synchronized( dictData.rdtFIFO ){
                dictData.rdtFIFO.notify();
            }

            synchronized( dictData.rdtCmdFIFO ){
                dictData.rdtCmdFIFO.notify();
            }

            // Polls the live worker count every 100 ms and logs every 20 polls, about every 2 s.
            // After 51 polls, about 5.1 s, it stops waiting and cleans up with workers possibly
            // still running.
            while( bContinueWait == true ){
                nSignalTimes++;

                synchronized(dictData.nWorkerCount){
                    if( dictData.nWorkerCount.equals(0) ){
                        bContinueWait = false;
                    }

                    if(bContinueWait == true) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (nSignalTimes % 20 == 0)
                            Glog.D("IOTCHomeAutomationCtrl", "\tUid:" + dictData.devInfo.uid + " nSignalTimes:" + nSignalTimes + " msk:0x" + String.format("%02X", dictData.byteWorkerIdentifyMsk)
                                    + " pDictData->nWorkerCount:" + dictData.nWorkerCount);

                        if (nSignalTimes > 50) {
                            Glog.D("IOTCHomeAutomationCtrl", "==============================================================================================");
                            Glog.D("IOTCHomeAutomationCtrl", "Uid:" + dictData.devInfo.uid + " FORCE all worker thread stop !!! msk:0x" + String.format("%02X", dictData.byteWorkerIdentifyMsk)
                                    + " hashCode:" + dictData.hashCode());
                            Glog.D("IOTCHomeAutomationCtrl", "==============================================================================================");
                            break;
                        }
                    }
                }//synchronized
            }//while( bContinueWait == true )
            Glog.D("IOTCHomeAutomationCtrl", "\tall worker thread done. signal times:" + nSignalTimes);

            //abort rdt channel
            if( (dictData.nChannelID >= 0) && (dictData.nChannelID != 5566) ){
                Glog.D("IOTCHomeAutomationCtrl", "\tinvoke RDT_Abort(" + dictData.nChannelID + ")");
                int nRet = RDTAPIs.RDT_Abort(dictData.nChannelID);
				IOTCAPIs.IOTC_Session_Close(dictData.nSessionID);
                Glog.D("IOTCHomeAutomationCtrl", "\tRDT_Abort(" + dictData.nChannelID + ") ... " + nRet + "L");
            }

            //close connection
            if( dictData.nSessionIDConnStop >= 0 && dictData.nSessionIDConnStop != 5566 ){
                Glog.D("IOTCHomeAutomationCtrl", "\t1. invoke IOTC_Connect_Stop_BySID(" + dictData.nSessionIDConnStop + ")");

                int nRet = IOTCAPIs.IOTC_Connect_Stop_BySID(dictData.nSessionIDConnStop);

                Glog.D("IOTCHomeAutomationCtrl", "\t   IOTC_Connect_Stop_BySID(" + dictData.nSessionIDConnStop + ") ... " + nRet + "L");

                if( nRet == -14 && dictData.nSessionID != 5566 ){
                    Glog.D("IOTCHomeAutomationCtrl", "\t2. invkoe IOTC_Connect_Stop_BySID(" + dictData.nSessionID + ")");
					nRet = IOTCAPIs.IOTC_Connect_Stop_BySID(dictData.nSessionID);

                    Glog.D("IOTCHomeAutomationCtrl", "\t   IOTC_Connect_Stop_BySID(" + dictData.nSessionID + ") ... " + nRet + "L");

                    if( nRet != -14 ){
                        Glog.D("IOTCHomeAutomationCtrl", "\t3. invoke IOTC_Connect_Stop()");
                        IOTCAPIs.IOTC_Connect_Stop();
                    }
                }
            }

            dictData.nConntTimes = 0;
            dictData.nSessionIDConnStop = 5566;
            // 5566 is the value left in the session fields after cleanup, and the checks above
            // skip it. A second disconnect for the same uid finds no entry and only logs.
            dictData.nSessionID = 5566;
            dictData.nChannelID = 7788;
            dictData.rdtCmdFIFO.clear();
            mConnectDict.remove(strUid);
            deleteDictData(dictData);
            Glog.D("IOTCHomeAutomationCtrl", "---disconnect uid" + strUid);
            Glog.D("DevTrace", "---disconnect uid" + strUid);
        }
        else{
            Glog.D("IOTCHomeAutomationCtrl", "---disconnect ui:" + strUid);
        }
    }
//end, the connection mechanism ...


    public int addCmdToFIFO( SIOTCHACTRLINFO dictData, byte[] cmd_body, int nSleepInMS ){
        int nRetVal = 0;
        SCMDFIFOITEM pNewCmdRecord = new SCMDFIFOITEM(cmd_body, nSleepInMS);
        // The add and the notify happen under the FIFO's lock, so a consumer waiting on it wakes
        // to a non-empty queue. The return value is the queue size after the add.
        synchronized( dictData.rdtCmdFIFO ){
            int nFIFOTobeCount = dictData.rdtCmdFIFO.size()+1;
            Glog.D("IOTCHomeAutomationCtrl", "\t\tFIFO malloc pBodyData...hashCode:" + cmd_body.hashCode() + " FIFO count:" + nFIFOTobeCount);

            dictData.rdtCmdFIFO.add(pNewCmdRecord);
            dictData.rdtCmdFIFO.notify();

            nRetVal = dictData.rdtCmdFIFO.size();
        }

        return nRetVal;
    }


    // The hacmd APIs queue a command frame for the device and return directly.
    public int hacmd_ReportDevClass( String strUid ) {
        short operation = 2, wCmdBodyLen = 2;
        byte stage = 3;
        // The body is the two bytes 0xFF 0x00.
        byte[] cmdBody = {-1, 0};
        int nRet = -1;

        // mConnectDict is created in connect, so connect must have run once before any hacmd call.
        // The frame is queued only while the channel id is non-negative and not 5566. The method
        // returns 0 whenever the uid has an entry, even when nothing was queued.
        SIOTCHACTRLINFO pDictData = (SIOTCHACTRLINFO)mConnectDict.get(strUid);
        if( pDictData != null ){
            byte[] pBuff = makeCmdData(devVer, operation, stage, wCmdBodyLen, cmdBody);
            if( (pDictData.nChannelID >= 0) && (pDictData.nChannelID != 5566) )
                addCmdToFIFO(pDictData, pBuff, 0); //addCmdToFIFO return (int)rdtCmdFIFO.size() means the item-count in cmd-fifo
            nRet = 0;
        }
        return nRet;
    }


    public int hacmd_ReportProductName(String strUid){
        short operation = 3, wCmdBodyLen = 0;
        byte stage = 5;
        byte[] cmdBody = null;
        int nRet = -1;

        SIOTCHACTRLINFO dictData = (SIOTCHACTRLINFO)mConnectDict.get(strUid);
        if( dictData != null ){
            byte[] pBuff = makeCmdData(devVer, operation, stage, wCmdBodyLen, cmdBody);
            if( (dictData.nChannelID >= 0) && (dictData.nChannelID != 5566) )
                addCmdToFIFO(dictData, pBuff, 0);
            nRet = 0;
        }

        return nRet;
    }


    public int hacmd_ReportSwitcherNum(String strUid){
        short operation = 4, wCmdBodyLen = 0;
        byte stage = 5;
        byte[] cmdBody = null;
        int nRet = -1;

        SIOTCHACTRLINFO dictData = (SIOTCHACTRLINFO)mConnectDict.get(strUid);
        if( dictData != null ){
            byte[] pBuff = makeCmdData(devVer, operation, stage, wCmdBodyLen, cmdBody);
            if( (dictData.nChannelID >= 0) && (dictData.nChannelID != 5566) )
                addCmdToFIFO(dictData, pBuff, 0);
            nRet = 0;
        }

        return nRet;
    }

    public int hacmd_ActiveSwitcher(String strUid, int nSwitchIdx, boolean bON){
        byte[] cmdBody = new byte[2];
        short operation = 5, wCmdBodyLen = 2;
        byte stage = 5;
        int nRet = -1;


        SIOTCHACTRLINFO dictData = (SIOTCHACTRLINFO)mConnectDict.get(strUid);
        if( dictData != null ){
            // Only the low 8 bits of the switch index are sent. The second byte is 1 for on and 0
            // for off.
            cmdBody[0] = (byte)nSwitchIdx;
            cmdBody[1] = (byte)(bON ? 1:0);

            byte[] pBuff = makeCmdData(devVer, operation, stage, wCmdBodyLen, cmdBody);
            if( (dictData.nChannelID >= 0) && (dictData.nChannelID != 5566) )
                addCmdToFIFO(dictData, pBuff, 0);
            nRet = 0;
        }
        return nRet;
    }

    public int hacmd_ChangePassword(String strUid, String strOldPassword, String strNewPassword) {
        int nRet = -1;

        SIOTCHACTRLINFO dictData = (SIOTCHACTRLINFO) mConnectDict.get(strUid);
        if (dictData != null) {
            byte[] pOldPassword = strOldPassword.getBytes();
            byte[] pNewPassword = strNewPassword.getBytes();
            // Unused bytes stay zero, which pads each password. getBytes uses the platform default
            // charset. Each password must be at most 32 bytes: a longer old password spills into
            // the new one's area, and a longer new one overruns the array.
            byte[] cmdBody = new byte[64];

            // old password in bytes 0..31, new password in bytes 32..63
            System.arraycopy(pOldPassword, 0, cmdBody, 0, pOldPassword.length);
            System.arraycopy(pNewPassword, 0, cmdBody, 32, pNewPassword.length);
            Glog.E("IOTCHomeAutomationCtrl", "hacmd_ChangePassword");

            short operation = 8, wCmdBodyLen = 64;
            byte stage = 5;
            byte[] pBuff = makeCmdData(devVer, operation, stage, wCmdBodyLen, cmdBody);
            if ((dictData.nChannelID >= 0) && (dictData.nChannelID != 5566))
                addCmdToFIFO(dictData, pBuff, 0);
            nRet = 0;
        }
        return nRet;
    }

    public int hacmd_ClientAuthentication(String strUid, String strPassword) {
        int nRet = -1;

        SIOTCHACTRLINFO dictData = (SIOTCHACTRLINFO) mConnectDict.get(strUid);
        if (dictData != null) {
            byte[] pPassword = strPassword.getBytes();
            // Zero-padded to 32 bytes, so the password must encode to at most 32 bytes.
            byte[] cmdBody = new byte[32];

            System.arraycopy(pPassword, 0, cmdBody, 0, pPassword.length);

            short operation = 7, wCmdBodyLen = 32;
            byte stage = 5;
            byte[] pBuff = makeCmdData(devVer, operation, stage, wCmdBodyLen, cmdBody);
            if ((dictData.nChannelID >= 0) && (dictData.nChannelID != 5566))
                addCmdToFIFO(dictData, pBuff, 0);
            nRet = 0;
        }
        return nRet;
    }
}
