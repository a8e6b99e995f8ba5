package com.tutk.smarthome;

import android.os.Message;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.SHACMDRESULT;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.SmartDevBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IOTCHomeAutomationCtrl
{
    private Thread mThdLANSearch_Worker = null;
    private int[] mMatchClassCodeArray;
    /**
     * Shared by all workers; consulted to skip querying devices that are already known.
     */
    public static List<SmartDevBase> marrIotcDevs = new ArrayList<>();

    /**
     * Both callbacks are empty; nodes here serve only the class and product-name query during a
     * LAN search.
     */
    private class IOTCNode implements ConnectionObserver
    {
        @Override
        public void onUpdateSessionCheck(String uid, int resend, int online_nck, int ls_nck, Object pSInfo) {
        }
        @Override
        public void onWriteToRDTChannel(int resend, String strUid, int session, int channel, byte[] cmd) {
        }
    }
    /**
     * Pairs a command result with its type. The default constructor gives TYPE_UNKNOWN with null
     * data.
     */
    public class SHACMDRESULTALL
    {
        public CMDType data_type;
        public SHACMDRESULT data;
        public SHACMDRESULTALL() {
            data_type = CMDType.TYPE_UNKNOWN;
            data = null;
        }
        public SHACMDRESULTALL(CMDType dtype, SHACMDRESULT p) {
            data_type = dtype;
            data = p;
        }
    };

    /*
     * Scans the LAN for devices, queries the class and product name of each device
     * not yet in the device list over a temporary connection, and posts the devices
     * whose class code matches to the UI handler.
     */
    private class LANSearch_Worker implements Runnable
    {
        private final String TAG="LANSearch_Worker";
        private static final int mLanSearchTimeOutForIOTCInternalCall = 3000;//(ms)
        private Timer timerLANSearchTimeOut;
        private IOTCHomeAutomationCtrl mIotcHACtrl;
        private int nTimeInMS;
        private LanSearchResultObserver mLANSearchResultObserver;
        private int[] mMatchClassCodeArray;
        private DispatchMsgHandler mUIHandler;

        public LANSearch_Worker(IOTCHomeAutomationCtrl ctlForLanSearch,
                                int lansearch_timeout,
                                LanSearchResultObserver lanSearchResultObserver,
                                int[] matchClassCodeArray,
                                DispatchMsgHandler uiMessageHandler) {
            mIotcHACtrl = ctlForLanSearch;
            nTimeInMS = lansearch_timeout;
            mLANSearchResultObserver = lanSearchResultObserver;
            mMatchClassCodeArray = matchClassCodeArray;
            mUIHandler = uiMessageHandler;
        }

        @Override
        public void run() {
            Glog.D(TAG, "+++lanSearch_Worker"+
                    "\n\tlanSearchResultObserver:" + mLANSearchResultObserver.hashCode() +
                    "\n\tlansearch_timeout:" + nTimeInMS);

            // The timer posts 910 and clears the controller's worker reference after nTimeInMS,
            // but it does not stop this thread. The scan keeps running and still posts 912 at the
            // end, so a slow scan produces both messages.
            timerLANSearchTimeOut = new Timer();
            timerLANSearchTimeOut.schedule(new TimerTask() {
                @Override
                public void run() {
                    Glog.D(TAG, "timeoutLanSearch (in "+nTimeInMS+"ms)...");
                    // 910: LAN search timed out
                    Message msg = mUIHandler.obtainMessage(910, mLANSearchResultObserver);
                    msg.sendToTarget();
                    mIotcHACtrl.mThdLANSearch_Worker = null;
                }
            }, nTimeInMS);

            // lansearch_nMaxCount default: 32
            boolean bContinue = false;
            // The stop flag is checked before the blocking search (up to 3000 ms) and checked
            // again after it. A stop requested during the search therefore skips all per-device
            // queries.
            if (!isStopLanSearchByUser()) bContinue = true;
            if (bContinue) {
                Glog.D(TAG, "\tlanSearch_Worker -> IOTC_Lan_Search... with timeout:"+mLanSearchTimeOutForIOTCInternalCall+"(ms)");
                int lansearch_nMaxCount = 32;
                int[] pnTotalCount = new int[]{lansearch_nMaxCount};
                st_LanSearchInfo[] pResult = IOTCAPIs.IOTC_Lan_Search(pnTotalCount, mLanSearchTimeOutForIOTCInternalCall);
                if (pResult != null){
                    Glog.D(TAG, "pResult:"+new String(pResult[0].UID));
                }
                bContinue = false;
                if (!isStopLanSearchByUser()) bContinue = true;
                if (bContinue) {
                    int nIdx;
                    Glog.D(TAG, "\t\t--[IOTC_Lan_Search]--");
                    Glog.D(TAG, "\t\t  total_num => " + (pResult==null?0:pResult.length));
                    nIdx=0;
                    if (pResult!=null){
                        for(st_LanSearchInfo result:pResult){
                            try {
                                Glog.D(TAG, "\t\t  [" + nIdx + "] UID:" + new String(result.UID, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            nIdx++;
                        }
                    }
                    Glog.D(TAG, "\t\t---------------------");

                    String strDevTobeAdd_Uid, strDevTobeAdd_IP;
                    IOTCNode pNode;
                    nIdx = 0;
                    if (pResult!=null){
                        for(st_LanSearchInfo general_dev:pResult){
                            bContinue = false;
                            SmartDevBase alreadyAddDev = null;
                            strDevTobeAdd_Uid = null;
                            strDevTobeAdd_IP = null;
                            try {
                                strDevTobeAdd_Uid = new String(general_dev.UID, "UTF-8");
                                strDevTobeAdd_IP = new String(general_dev.IP, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // Devices are matched by UID string against the shared static list. If
                            // decoding failed, the UID is null, equals(null) returns false, and
                            // the device is treated as new.
                            for(SmartDevBase devInList:marrIotcDevs){
                                if (devInList.mstrUid.equals(strDevTobeAdd_Uid)){
                                    bContinue = true;
                                    alreadyAddDev = devInList;
                                    break;
                                }
                            }
                            // A fresh node is built for every search result, whether or not the
                            // device is already listed, so each posted message carries its own
                            // device info.
                            pNode = new IOTCNode();
                            if (!bContinue) {
                                pNode.mDevInfo.uid = strDevTobeAdd_Uid;
                                pNode.mDevInfo.ip = strDevTobeAdd_IP;
                                pNode.mDevInfo.port = (short)general_dev.port;
                                // These placeholders stay in place until the query on the
                                // connection fills them in. Until then the class code is UNKNOWN.
                                pNode.mDevInfo.dev_class_code = ClassCode.UNKNOWN;
                                pNode.mDevInfo.dev_product_name = "(Empty)";
                                pNode.mDevInfo.dev_password = "(Empty)";
                                pNode.mDevInfo.bAlreadyInDevList = false;
                                Glog.D(TAG, "\t\t+++[" + nIdx + "] UID:" + pNode.mDevInfo.uid);
                                // The timeout is 15*1000 = 15000 ms. Each new device is connected,
                                // waited on and disconnected before the next one, so the total
                                // scan time grows with the number of new devices.
                                connect(pNode.mDevInfo.uid, 15*1000, pNode, false);
                                try {
                                    pNode.waitForQueryDoneFlag();
                                    Glog.D(TAG, "........ got it ^^");
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Disconnection runs even when the wait is interrupted, so no
                                // query connection is left open past its device.
                                disconnect(pNode.mDevInfo.uid);
                            }
                            else {
                                Glog.D(TAG, "\t\t+++["+nIdx+"] UID:"+strDevTobeAdd_Uid+" !!!Ignore to query dev class and prodname due to already in dev list!!!");
                                pNode.mDevInfo.uid = strDevTobeAdd_Uid;
                                pNode.mDevInfo.ip = strDevTobeAdd_IP;
                                pNode.mDevInfo.port = (short)general_dev.port;
                                // Known devices reuse the stored class code, product name and
                                // password instead of opening a connection.
                                pNode.mDevInfo.dev_class_code = alreadyAddDev.musClassCode;
                                pNode.mDevInfo.dev_product_name = alreadyAddDev.mstrProdName;
                                pNode.mDevInfo.dev_password = alreadyAddDev.mstrPwd;
                                pNode.mDevInfo.bAlreadyInDevList = true;
                            }

                            Glog.D(TAG, "\t\t-->["+nIdx+"] UID:"+strDevTobeAdd_Uid + " ClassCode: "+pNode.mDevInfo.dev_class_code + " Name:" + pNode.mDevInfo.dev_product_name);

                            // A device is posted once for every matching entry in the array. A
                            // code listed twice yields two 911 messages, and an empty array posts
                            // nothing.
                            for(int toMatchClassCode:mMatchClassCodeArray){
                                ClassCode value = ClassCode.map((short) toMatchClassCode);
                                if (pNode.mDevInfo.dev_class_code == value) {
                                    Glog.D(TAG, "\t\t\t" + pNode.mDevInfo.dev_class_code + "L == " + value + "L bingo!");
                                    DispatchMsgHandler.SParam4LANSearchUpdate param = mUIHandler.new SParam4LANSearchUpdate(pNode.mDevInfo, mLANSearchResultObserver);
                                    // 911: matching device found
                                    Message msg = mUIHandler.obtainMessage(911, param);
                                    msg.sendToTarget();
                                }
                                else {
                                    Glog.D(TAG, "\t\t\t" + pNode.mDevInfo.dev_class_code + "L != " + value + "L !!!");
                                }
                            }

                            Glog.D(TAG, "\t\t---[" + nIdx + "] UID:" + pNode.mDevInfo.uid);
                            nIdx++;
                        }
                    }
                }
            }

            // Cancelling the timer here means 910 is sent only if the whole scan outlasts
            // nTimeInMS.
            if (timerLANSearchTimeOut!=null) {
                timerLANSearchTimeOut.cancel();
                timerLANSearchTimeOut = null;
            }

            // 912: LAN search finished
            Message msg = mUIHandler.obtainMessage(912, mLANSearchResultObserver);
            msg.sendToTarget();
            // The controller's reference to this worker is cleared the same way the timeout task
            // clears it.
            mIotcHACtrl.mThdLANSearch_Worker = null;

            Glog.D(TAG, "---lanSearch_Worker");
        };
    };

}
