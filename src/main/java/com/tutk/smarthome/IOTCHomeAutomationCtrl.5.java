package com.tutk.smarthome;
import android.os.Message;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps one SIOTCHACTRLINFO per device UID in mConnectDict and builds command frames for it.
 * Frames are only queued while the entry's nChannelID is at least 0 and not 5566; otherwise a call
 * still returns 0 without sending anything.
 */
public class IOTCHomeAutomationCtrl {

    public HashMap<String, SIOTCHACTRLINFO> mConnectDict = null;
    private Connection_Worker mThdConnection_Worker = null;
    private Session_Worker mThdSession_Worker = null;
    private Write_Worker mThdWrite_Worker = null;
    private Read_Worker mThdRead_Worker = null;
    public char[] devVer;
    private RdtFIFOConsumer_Worker mThdrdtFIFOConsumer_Worker = null;
    public boolean mAddAccessoryDone;

    private class Connection_Worker extends Thread {

        private final String TAG = "Connection_Worker";
        private DispatchMsgHandler mUIHandler;
        private SIOTCHACTRLINFO mIotcHACtrlInfo;
        private IOTCHomeAutomationCtrl mIotcHACtrl;
        private String mUid;
        private Timer timerCreateConnectionTimeOut;

        public Connection_Worker(IOTCHomeAutomationCtrl iotcHACtrl, String uid, SIOTCHACTRLINFO iotcHACtrlInfo, DispatchMsgHandler uiMessageHandler) {
            this.mIotcHACtrl = iotcHACtrl;
            this.mUid = uid;
            this.mIotcHACtrlInfo = iotcHACtrlInfo;
            this.mUIHandler = uiMessageHandler;
        }

        @Override
        public void run() {

            Glog.D(TAG, "+++connection_Worker uid:" + mUid);

            if (this.mIotcHACtrlInfo == null) {
                Glog.D(TAG, "---connection_Worker (2) uid:" + mUid);
                mIotcHACtrl.mThdConnection_Worker = null;
                return;
            }

            // Bit 0x01 marks the connection worker and 0x10 marks the FIFO consumer. The count and
            // the bit are undone together at the end of run(), and the early return above touches
            // neither.
            synchronized (mIotcHACtrlInfo.nWorkerCount) {
                mIotcHACtrlInfo.nWorkerCount++;
                mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 1;
            }

            Glog.D(TAG, "\tuid:" + mUid
                    + "\n\t\tsessionID4ConnStop:" + mIotcHACtrlInfo.nSessionIDConnStop
                    + "\n\t\ttimeout:" + mIotcHACtrlInfo.nConnt_Timeout + "ms"
                    + "\n\t\tsid" + mIotcHACtrlInfo.nSessionID
                    + "\n\t\tconnectionObserver:" + mIotcHACtrlInfo.delegate.hashCode());

            // If IOTC_Connect_ByUID_Parallel is still blocked after nConnt_Timeout ms, message 900
            // goes to the UI. The timer is cancelled once the call returns.
            int tick_start = (int) getTickCount();
            // Report a timeout to the UI if the IOTC connection takes too long.
            timerCreateConnectionTimeOut = new Timer();
            timerCreateConnectionTimeOut.schedule(new TimerTask() {

                @Override
                public void run() {
                    Message msg = mUIHandler.obtainMessage(900, mIotcHACtrlInfo);
                    msg.sendToTarget();
                    mIotcHACtrl.mThdConnection_Worker = null;
                }
            }, mIotcHACtrlInfo.nConnt_Timeout);

            mIotcHACtrlInfo.nConntTimes++;
            // The session ID is fetched before connecting so the pending connect can be referred
            // to while it blocks. It is reset to -1 once the connect returns.
            mIotcHACtrlInfo.nSessionIDConnStop = IOTCAPIs.IOTC_Get_SessionID();
            Glog.D(TAG, "invoke IOTC_Connect_ByUID_Parallel(" + mIotcHACtrlInfo.devInfo.uid + " , " + mIotcHACtrlInfo.nSessionIDConnStop + ")");
            mIotcHACtrlInfo.nSessionID = IOTCAPIs.IOTC_Connect_ByUID_Parallel(mIotcHACtrlInfo.devInfo.uid, mIotcHACtrlInfo.nSessionIDConnStop); // Can be break and be blocked.
            Glog.D(TAG, "\t\t--IOTC_Connect_ByUID_Parallel uid:" + mIotcHACtrlInfo.devInfo.uid + "--\n\t\t"
                    + "sid:" + mIotcHACtrlInfo.nSessionID);
            if (timerCreateConnectionTimeOut != null) {

                timerCreateConnectionTimeOut.cancel();
                timerCreateConnectionTimeOut = null;
            }
            mIotcHACtrlInfo.nSessionIDConnStop = -1;

            // Message 902 goes out whatever the result, success or failure, but only when a
            // delegate is set.
            if (mIotcHACtrlInfo.delegate != null) {
                Message msg = mUIHandler.obtainMessage(902, mIotcHACtrlInfo);
                msg.sendToTarget();
            }
            // A negative session ID skips all RDT setup and worker start-up, so no read, write or
            // session threads exist for this attempt.
            if (mIotcHACtrlInfo.nSessionID >= 0) { // Connect trough with - this vendor's server.

                tick_start = (int) getTickCount();
                int timeout = 15000;
                // Report a timeout to the UI if the RDT channel creation takes too long.
                Glog.D(TAG, "prepare to connect RDT in " + timeout + "(ms)");
                // Message 901 goes out if RDT_Create has not returned within 15000 ms. RDT_Create
                // itself is given a 2000 ms wait on RDT channel 0.
                timerCreateConnectionTimeOut = new Timer();
                timerCreateConnectionTimeOut.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        Message msg = mUIHandler.obtainMessage(901, mIotcHACtrlInfo);
                        msg.sendToTarget();
                        mIotcHACtrl.mThdConnection_Worker = null;
                    }
                }, timeout);

                Glog.D(TAG, "invoke RDT_Create( sid:" + mIotcHACtrlInfo.nSessionID + " , wait:2000(ms) , rdt_channel_idx" + 0 + ")");
                mIotcHACtrlInfo.nChannelID = RDTAPIs.RDT_Create(mIotcHACtrlInfo.nSessionID, 2000, 0);
                Glog.D(TAG, "\t\t--RDT_Create uid:" + mIotcHACtrlInfo.devInfo.uid + "--\n\t\t"
                        + "sid:" + mIotcHACtrlInfo.nSessionID + "\tnChannelID:" + mIotcHACtrlInfo.nChannelID);

                if (timerCreateConnectionTimeOut != null) {

                    timerCreateConnectionTimeOut.cancel();
                    timerCreateConnectionTimeOut = null;
                }

                if (mIotcHACtrlInfo.delegate != null) {
                    Message msg = mUIHandler.obtainMessage(903, mIotcHACtrlInfo);
                    msg.sendToTarget();
                }

                // A connection counts as alive only when both the session and the RDT channel
                // succeeded. Each worker is started only if none exists yet, so a reconnect reuses
                // running workers.
                if (mIotcHACtrlInfo.nChannelID >= 0) {
                    // Connect trough with - this vendor's server and RDT connect is success.
                    mIotcHACtrlInfo.isConnectionAlive = 1;
                    Glog.D(TAG, "!!!!!!!! mIotcHACtrlInfo.isConnectionAlive = 1!!!!!!");

                    if (mIotcHACtrl.mThdrdtFIFOConsumer_Worker == null) {
                        mThdrdtFIFOConsumer_Worker = new RdtFIFOConsumer_Worker(mIotcHACtrl, mUid, mIotcHACtrlInfo, mUIHandler);
                        mThdrdtFIFOConsumer_Worker.start();
                    }else{
                        Glog.D(TAG, "!!!!!!!! RdtFIFOConsumer_Worker already existed!");
                    }
                    // Let's active the thread for read from RDT channel and the thread for write to RDT channel.
                    if (mThdRead_Worker == null) {
                        mThdRead_Worker = new Read_Worker(mIotcHACtrl, mUid, mIotcHACtrlInfo, mUIHandler);
                        mThdRead_Worker.start();
                    } else {
                        Glog.D(TAG, "!!!!!!!! Read_Worker already existed!");
                    }

                    if (mThdWrite_Worker == null) {
                        mThdWrite_Worker = new Write_Worker(mIotcHACtrl, mUid ,mIotcHACtrlInfo, mUIHandler);
                        mThdWrite_Worker.start();
                    } else {
                        Glog.D(TAG, "!!!!!!!! Write_Worker already existed!");
                    }
                } else { // Connect trough with - this vendor's server and RDT connect is failed.
                    // The session is closed when RDT creation fails, but the session worker below
                    // may still be started for it.
                    IOTCAPIs.IOTC_Session_Close(mIotcHACtrlInfo.nSessionID);
                }

                // Let's active the thread for session check 
                if (mIotcHACtrlInfo.bWithSessionChk) {
                    // Depends only on a good session ID and bWithSessionChk, not on the RDT
                    // result.
                    if (mThdSession_Worker == null) {
                        mThdSession_Worker = new Session_Worker(mIotcHACtrl, mUid, mIotcHACtrlInfo, mUIHandler);
                        mThdSession_Worker.start();
                    } else {
                        Glog.D(TAG, "!!!!!!!! Session_Worker already existed!");
                    }
                }
            }

            synchronized (mIotcHACtrlInfo.nWorkerCount) {
                Glog.D(TAG, "\tchange byteWorkerIdentifyMsk from " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
                mIotcHACtrlInfo.byteWorkerIdentifyMsk &= (byte) ~(1);
                Glog.D(TAG, "\t                             to " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));

                mIotcHACtrlInfo.nWorkerCount--;
            }

            Glog.D(TAG, "\ttotal connection in dictionary:" + mConnectDict.size());

            Glog.D(TAG, "---connection_Worker (1) uid:" + mUid);
        }
    }

    /**
     * Layout: message ID, then nTotal, then nIndex, then the accessory count, one byte each. Each
     * accessory follows: AID (1), type (4, little endian), function code (1), function count (1),
     * then 2 bytes per function value. Example: 2 accessories with 1 and 3 values give 4 + (7+2) +
     * (7+6) = 26 bytes.
     */
    public int hacmd_30DeviceReporttoClientFunction(String uid, int nMessageID, int nTotal, int nIndex, int nAccessoryAmout, ArrayList<AccessoryDataInfo> nArrayAIDInfo) {
        int nRet = -1;
        SIOTCHACTRLINFO ctInfo =  mConnectDict.get(uid);
        if (ctInfo != null) {
            short cmdOperation = 0x1e;
            byte cmdStage = 0x5;
            int nLength = 0;
            
            //1 const Byte 1~99  1 message ID
            //2 const Byte 1 Total Data amount
            //3 const Byte 1 With data amount
            //4 const Byte 1 Amount of Accessory
            for (int i = 0;i< nAccessoryAmout;i++) {
                // Must match the writes below exactly, or arraycopy or an index runs past cmdData.
                nLength += 1; //1-b AID
                nLength += 4; //4-b Accessory Type
                nLength += 1; //1-b Function Code
                nLength += 1; //1-b Function code amount
                
                for (int j = 0;j< nArrayAIDInfo.get(i).nFunctionCodeAmount;j++) {
                    nLength += 2; //2-b Function data
                }
                
            }
            
            byte[] cmdData = new byte[1+1+1+1+nLength]; // 1-b Message ID + 1-b Total Data amount + 1-b With data amount + 1-b Amount of Accessory
            int curPos = 0;
            
            // Byte 1 carries nTotal and byte 2 carries nIndex, so callers must pass them in that
            // order.
            int dataIndex = nTotal;
            int dataTotal = nIndex;
            
            // The casts keep only the low 8 bits. For example, a count of 300 is sent as 44.
            cmdData[curPos] = (byte) nMessageID; // message ID
            cmdData[curPos+1] = (byte) dataIndex; // total data amount.
            cmdData[curPos+2] = (byte) dataTotal; // with data amount.
            cmdData[curPos+3] = (byte) nAccessoryAmout; // amount of byte datas for following  Function datas

            // curPos points at the last byte written and is pre-incremented before each write.
            curPos = 3;
            
            if (nArrayAIDInfo != null) {
                for (int i = 0;i < nAccessoryAmout; i++) {
                    
                    curPos++;
                    cmdData[curPos] = (byte) nArrayAIDInfo.get(i).nAID;
                    byte[] type = Packet.intToByteArray_Little(nArrayAIDInfo.get(i).nAccessoryType.getTypeID());
                    System.arraycopy(type, 0, cmdData, curPos + 1, type.length);
                    curPos = curPos + 4 + 1;
                    cmdData[curPos] = (byte) nArrayAIDInfo.get(i).nFunctionCode;
                    curPos++;
                    cmdData[curPos] = (byte) nArrayAIDInfo.get(i).nFunctionCodeAmount;
                    for (int j =0;j<nArrayAIDInfo.get(i).nFunctionCodeAmount;j++) {
                        // function data, little endian
                        curPos++;
                        // The value is split into 2 bytes with the low byte first. For example,
                        // 0x1234 is sent as 0x34, 0x12.
                        cmdData[curPos] = (byte) (nArrayAIDInfo.get(i).pFunctionCodeInfo.get(j) & 0xFF);
                        curPos++;
                        cmdData[curPos] = (byte) (nArrayAIDInfo.get(i).pFunctionCodeInfo.get(j) >> 8 & 0xFF);
                    }
                }
            }
            
            byte[] buff = makeCmdData(devVer, cmdOperation, cmdStage, cmdData.length, cmdData);
            if (ctInfo.nChannelID >= 0) {
                if (ctInfo.nChannelID != 5566) {
                    addCmdToFIFO(ctInfo, buff, 0);
                }
            }

            nRet = 0;
        }
     
        return nRet;
    }
    
    /**
     * Sends the frame with no payload: null data and a length of 0.
     */
    public int hacmd_31GetAllTypeandAccessoryItems(String uid) {
        int nRet = -1;
        SIOTCHACTRLINFO ctInfo =  mConnectDict.get(uid);
        if (ctInfo != null) {
            short cmdOperation = 0x1f;
            byte cmdStage = 0x5;
            
            
            byte[] cmdData = null;
        
            byte[] buff = makeCmdData(devVer, cmdOperation, cmdStage, 0, cmdData);
            if (ctInfo.nChannelID >= 0) {
                if (ctInfo.nChannelID != 5566) {
                    addCmdToFIFO(ctInfo, buff, 0);
                }
            }
        
            nRet = 0;
        }

        return nRet;
    }
    
    /**
     * Same per-accessory header as command 0x1e, without the function values: 4 + 7 per accessory.
     * For example, 3 accessories give 25 bytes.
     */
    public int hacmd_32DevicePushToClientFunction(String uid, int nMessageID, int nTotal, int nIndex, int nAccessoryAmout, ArrayList<AccessoryDataInfo> nArrayAIDInfo) {
        int nRet = -1;
        SIOTCHACTRLINFO ctInfo =  mConnectDict.get(uid);
        if (ctInfo != null) {
            short cmdOperation = 0x20;
            byte cmdStage = 0x5;
             

            int nLength = 0;
            
            //1 const Byte 1~99  1 message ID
            //2 const Byte 1 Total Data amount
            //3 const Byte 1 With data amount
            //4 const Byte 1 Amount of Accessory
            for (int i = 0;i< nAccessoryAmout;i++) {
                nLength += 1; //1-b AID
                nLength += 4; //4-b Accessory Type
                nLength += 1; //1-b Function Code
                nLength += 1; //1-b Function code amount
            }
            
            byte[] cmdData = new byte[1+1+1+1+nLength]; // 1-b Message ID + 1-b Total Data amount + 1-b With data amount + 1-b Amount of Accessory
            int curPos = 0;
            
            int dataIndex = nTotal;
            int dataTotal = nIndex;
            
            cmdData[curPos] = (byte) nMessageID; // message ID
            cmdData[curPos+1] = (byte) dataIndex; // total data amount.
            cmdData[curPos+2] = (byte) dataTotal; // with data amount.
            cmdData[curPos+3] = (byte) nAccessoryAmout; // amount of byte datas for following  Function datas

            curPos = 3;
            
            if (nArrayAIDInfo != null) {
                for (int i = 0;i < nAccessoryAmout; i++) {
                    
                    curPos++;
                    cmdData[curPos] = (byte) nArrayAIDInfo.get(i).nAID;
                    byte[] type = Packet.intToByteArray_Little(nArrayAIDInfo.get(i).nAccessoryType.getTypeID());
                    System.arraycopy(type, 0, cmdData, curPos + 1, type.length);
                    curPos = curPos + 4 + 1;
                    cmdData[curPos] = (byte) nArrayAIDInfo.get(i).nFunctionCode;
                    curPos++;
                    cmdData[curPos] = (byte) nArrayAIDInfo.get(i).nFunctionCodeAmount;
                }
            }
            
            byte[] buff = makeCmdData(devVer, cmdOperation, cmdStage, cmdData.length, cmdData);
            if (ctInfo.nChannelID >= 0) {
                if (ctInfo.nChannelID != 5566) {
                    addCmdToFIFO(ctInfo, buff, 0);
                }
            }

            nRet = 0;
        }
     
        return nRet;
    }
    
    /**
     * Payload size is 4 + 2 per accessory, while the loop writes 7 bytes per accessory.
     */
    public int hacmd_33evicePushToClientFunction(String uid, int nMessageID, int nTotal, int nIndex, int nAccessoryAmout, ArrayList<AccessoryDataInfo> nArrayAIDInfo) {
        int nRet = -1;
        SIOTCHACTRLINFO ctInfo =  mConnectDict.get(uid);
        if (ctInfo != null) {
            short cmdOperation = 0x21;
            byte cmdStage = 0x5;
            
            int nLength = 0;
            
            //1 const Byte 1~99  1 message ID
            //2 const Byte 1 Total Data amount
            //3 const Byte 1 With data amount
            //4 const Byte 1 Amount of Accessory
            for (int i = 0;i< nAccessoryAmout;i++) {
                nLength += 1 + 1;
            }
            
            byte[] cmdData = new byte[1+1+1+1+nLength]; // 1-b Message ID + 1-b Total Data amount + 1-b With data amount + 1-b Amount of Accessory
            int curPos = 0;
            
            int dataIndex = nTotal;
            int dataTotal = nIndex;
            
            cmdData[curPos] = (byte) nMessageID; // message ID
            cmdData[curPos+1] = (byte) dataIndex; // total data amount.
            cmdData[curPos+2] = (byte) dataTotal; // with data amount.
            cmdData[curPos+3] = (byte) nAccessoryAmout; // amount of byte datas for following  Function datas

            curPos = 3;
            
            if (nArrayAIDInfo != null) {
                for (int i = 0;i < nAccessoryAmout; i++) {
                    
                    curPos++;
                    cmdData[curPos] = (byte) nArrayAIDInfo.get(i).nAID;
                    byte[] type = Packet.intToByteArray_Little(nArrayAIDInfo.get(i).nAccessoryType.getTypeID());
                    System.arraycopy(type, 0, cmdData, curPos + 1, type.length);
                    curPos = curPos + 4 + 1;
                    cmdData[curPos] = (byte) nArrayAIDInfo.get(i).nFunctionCode;
                    curPos++;
                    cmdData[curPos] = (byte) nArrayAIDInfo.get(i).nFunctionCodeAmount;
                }
            }

            byte[] buff = makeCmdData(devVer, cmdOperation, cmdStage, cmdData.length, cmdData);
            if (ctInfo.nChannelID >= 0) {
                if (ctInfo.nChannelID != 5566) {
                    addCmdToFIFO(ctInfo, buff, 0);
                }
            }

            nRet = 0;
        }
     
        return nRet;
    }
    
    /**
     * Clears the flag before waiting, so a setAddAccessoryDoneFlag call made before this one does
     * not release it. Only a call made after the clear wakes this thread, and notify wakes one
     * waiter only.
     */
    public void waitForAddAccessoryDoneFlag() throws InterruptedException {
        synchronized (this) {
            mAddAccessoryDone = false;         
            wait();
            
        }
    }
    
    /**
     * Notifies only on the false-to-true change, so repeated calls give a single wake-up until the
     * next waitForAddAccessoryDoneFlag clears the flag.
     */
    public void setAddAccessoryDoneFlag() {
        synchronized (this) {
            if (!mAddAccessoryDone) {
                mAddAccessoryDone = true;
                Glog.D("IOTCHomeAutomationCtrl","mAddAccessoryDone set to true.");
                notify();
            } else {
                Glog.D("IOTCHomeAutomationCtrl","!!!!!!!! mAddAccessoryDone already is true.");
            }   
        }
    }
    
    /**
     * Moves each entry of rdtFIFO to the UI handler as message 904, one entry per pass, until
     * isConnectionAlive becomes 0 or stopThread is called.
     */
    private class RdtFIFOConsumer_Worker extends Thread {
        
        private IOTCHomeAutomationCtrl mIotcHACtrl;
        private String mUid; 
        private SIOTCHACTRLINFO mIotcHACtrlInfo;
        private DispatchMsgHandler mUIHandler;
        private final String TAG = "RdtFIFOConsumer_Worker";
        private boolean mIsRunning = false;
        
        public RdtFIFOConsumer_Worker(IOTCHomeAutomationCtrl iotcHACtrl, String uid, SIOTCHACTRLINFO iotcHACtrlInfo, DispatchMsgHandler uiMessageHandler) {
            this.mIotcHACtrl = iotcHACtrl;
            this.mUid = uid;
            this.mIotcHACtrlInfo = iotcHACtrlInfo;
            this.mUIHandler = uiMessageHandler;
        }
        
        /**
         * Only clears the flag. A thread blocked in rdtFIFO.wait() does not see it until it is
         * notified.
         */
        public void stopThread() {
            mIsRunning = false;
        }

        @Override
        public void run() {

            Glog.D(TAG, "\t+++rdtFIFOConsumer_Worker mUid:" + mUid);

            synchronized (mIotcHACtrlInfo.nWorkerCount) {
                mIotcHACtrlInfo.nWorkerCount++;
                mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 0x10;
            }

            int last_checkFIFO = 0,
                    cur_time = 0;
            byte[] headData = null;
            boolean bContinue = true;
            // Set here, not in the constructor, so a stopThread call made before the thread starts
            // is overwritten and has no effect.
            mIsRunning = true;
            while (bContinue && mIsRunning) {
                cur_time = (int) IOTCHomeAutomationCtrl.getTickCount();

                last_checkFIFO = cur_time;
                headData = null;
                try {
                    // The consumer blocks only while the FIFO is empty and takes one entry per
                    // pass from index 0, so entries go out in insertion order.
                    synchronized (mIotcHACtrlInfo.rdtFIFO) {
                        if (mIotcHACtrlInfo.rdtFIFO.isEmpty()) {
                            mIotcHACtrlInfo.rdtFIFO.wait();
                        }
                        
                        if(mIotcHACtrlInfo.rdtFIFO.size() >= 1){
                            headData = mIotcHACtrlInfo.rdtFIFO.remove(0);
                            
                        }
                        
                    }
                } catch (InterruptedException e) {
                    // Interruption is caught and the loop goes on, so interrupt() alone does not
                    // end this thread.
                    e.printStackTrace();
                }

                if (headData != null) {
                    DispatchMsgHandler.SParam4ReadFromRDTChannel param = mUIHandler.new SParam4ReadFromRDTChannel(mIotcHACtrlInfo, headData);
                    Message msg = mUIHandler.obtainMessage(904, param);
                    msg.sendToTarget();
                }

                // Stop once the connection has been marked as dead.
                synchronized (mIotcHACtrlInfo.isConnectionAlive) {
                    // Checked after each pass, so a dead connection is seen only once wait
                    // returns. With an empty FIFO something must notify rdtFIFO for the thread to
                    // exit.
                    if (mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
                        Glog.D(TAG, "\t\t----rdtFIFOConsumer_Worker----get condConnectionAlive signal...");
                        bContinue = false;
                        continue;
                    }
                }
            }

            // Undoes the 0x10 bit and the count taken at start, under the same lock object.
            synchronized (mIotcHACtrlInfo.nWorkerCount) {
                Glog.D(TAG, "\tchange byteWorkerIdentifyMsk from " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
                mIotcHACtrlInfo.byteWorkerIdentifyMsk &= (byte) ~(0x10);
                Glog.D(TAG, "\t                             to " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));

                mIotcHACtrlInfo.nWorkerCount--;
            }
            Glog.D(TAG, "\t---rdtFIFOConsumer_Worker uid:" + (mIotcHACtrlInfo.devInfo == null ? "(null)" : mIotcHACtrlInfo.devInfo.uid));
        }
    }    
}
