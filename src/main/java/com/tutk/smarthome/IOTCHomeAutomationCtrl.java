/*
 * Connects to smart-home devices by UID through the IOTC session and RDT channel libraries, frames
 * commands for them and parses their replies into typed result objects. connect() stores a per-UID
 * SIOTCHACTRLINFO in mConnectDict and starts Connection_Worker, which opens the session and RDT
 * channel 0 and then starts the reader, writer, FIFO-consumer and optional session-check threads.
 * The hacmd_ methods build frames with makeCmdData and append them to rdtCmdFIFO for Write_Worker;
 * Read_Worker reassembles incoming frames into rdtFIFO, and RdtFIFOConsumer_Worker forwards each
 * one. Every observer callback is delivered on the main looper through DispatchMsgHandler as a
 * message coded 900 to 912. disconnect() marks the entry dead, wakes the FIFO waiters, waits about
 * five seconds at most for the worker count to reach zero, then closes the channel and session.
 * The query and LAN-search paths connect with an IOTCNode observer that runs a command chain and
 * blocks until its done flag is set.
 */
package com.tutk.smarthome;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_RDT_Status;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.cmdtype.CommandSettings;
import com.tutk.smarthome.cmdtype.SCMDFIFOITEM;
import com.tutk.smarthome.cmdtype.SHACMDRESULT;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_11_Get_Wifi_List;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_17_GetAllType;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_1_Passive;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_29_DevVersion;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_2_DevClassCode;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_3_ProdName;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_4_NumOfSwitchers;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_5_SwitcherStatus;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_6_AllSwitcherStatus;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_7_Client_Authentication;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_8_Change_Password;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_9_Chat_Message;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.Function_Status;
import com.tutk.smarthome.dev.Accessory._CMD_27_N_DataInfo;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.SmartDevBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds command packets for a device UID and queues them on that device's FIFO. Every command
 * uses stage 5. -1 is returned only when the UID has no entry in mConnectDict, which must be set
 * before any call.
 *
 * Keeps one SIOTCHACTRLINFO per device UID in mConnectDict and builds command frames for it.
 * Frames are only queued while the entry's nChannelID is at least 0 and not 5566; otherwise a call
 * still returns 0 without sending anything.
 *
 * Drives the query of a single device over an RDT channel. It reads replies, stores the results
 * and sends the next command of the chain.
 */
public class IOTCHomeAutomationCtrl
{
    private final static String TAG = "IOTCHomeAutomationCtrl";
    private final static String GGTAG = "Gianni";

    private static final int RDT_WAIT_TIMEMS = 2000;

    //Framework definition
    public final static int MSK_Connection_Worker   = 1;
    /**
     * Bit values for byteWorkerIdentifyMsk. Each worker ORs its bit into the entry's mask when it
     * starts and clears it when it ends, so the mask shows which workers of a connection are still
     * running; disconnect prints it while it waits. The workers use the literals 1, 2, 4, 8 and
     * 0x10, which equal these constants.
     */
    public final static int MSK_Session_Worker      = 2;
    public final static int MSK_Write_Worker        = 4;
    public final static int MSK_Read_Worker         = 8;
    public final static int MSK_rdtFIFOConsumer_Worker         = 16;

    //Reliable definition
    private static final int Reliable_ChannelID = 0;
    private static final int Reliable_SEND_TIMEMSOUT = 10000;
    private static final int DEF_RDTChannelIdx = 0;

    public static final boolean isReliableVer = false;
    /**
     * Static, so it is shared by all controllers. hacmd_19AddAccessoryItems cancels any earlier
     * timer and schedules a new 60-second task that calls setAddAccessoryDoneFlag on the
     * controller that sent the command.
     */
    private static  Timer timerAddAccessoryItems = null;

    /**
     *	<p>
     *	Memory store of smart-device objects, each an instance of a type
     *	derived from SmartDevBase.
     *	</p>
     */
    public static List<SmartDevBase> marrIotcDevs = new ArrayList<SmartDevBase>();

    /**
     * Static 1280-byte scratch buffer that makeCmdData assembles every frame in before copying it
     * out. Its size bounds a frame: 4 marker bytes, 1 or 2 length bytes, stage, 2 operation bytes,
     * the body and 2 end bytes must fit in 1280.
     */
    private static byte[]   g_CmdBuff = new byte[1280];

    // Frame markers surrounding each RDT command
    public static final byte    g_cfrmBegin[] = new byte[]
            {'I','O','T','C'};
    public static final byte    g_cfrmEnd[] = new byte[]
            {'G','C'};

    /**
     * Static list set from the latest cmd 11 reply handled by any IOTCNode. MSG_QueryDeviceDone
     * passes it to queryDeviceWiFiListAndSetWiFiCompleted when the password response was 1; it
     * stays null until a cmd 11 reply is handled.
     */
    public static ArrayList<CMD_11_WifiInfo> c11WiFiList;

    public QueryDeviceObserver delegateQueryDevice;
    /**
     * Firmware version as three chars, set only from a cmd 29 reply in IOTCNode. One value serves
     * the whole controller, not one per UID. It decides the width of the length field in
     * makeCmdData, checkRDTRecvData, parseRDTRecvData and Read_Worker.parseHeader; while it is
     * null or not three long, each of them uses the one-byte form.
     */
    public char[] devVer;
    /**
     * Guarded by this controller's monitor: waitForAddAccessoryDoneFlag clears it and waits, and
     * setAddAccessoryDoneFlag sets it and notifies only on the first call after a clear.
     */
    public boolean mAddAccessoryDone;
    private int[] mMatchClassCodeArray;
    /**
     * Wi-Fi SSID that IOTCNode sends in cmd 15 at the end of the query chain. It is set only by
     * queryDeviceClassCodeAndProdNameAndWiFi; while it is null, the chain stops after the cmd 7
     * reply.
     */
    public String strConnectOutSSIDForQueryDevice;
    /**
     * Wi-Fi passphrase paired with the SSID above and copied into the 32-byte passphrase field of
     * cmd 15. It is read whenever the SSID is set, so both have to be set together.
     */
    public String strPasswordForQueryDevice;
    public String strUidForQueryDevice;
    public Timer timerQueryDeviceTimeOut;
    public short nCMD11SessionID = 1;
    /**
     * Per-UID connection state, created by the first connect and pruned by disconnect. Every
     * hacmd_ method looks the UID up here and returns -1 when it has no entry. The map itself is
     * null until the first connect, so no hacmd_ call can be made before one.
     */
    public HashMap<String, SIOTCHACTRLINFO> mConnectDict = null;
    /**
     * Stop request for LANSearch_Worker: 1 means stop, and beginLanSearch resets it to 0 before
     * starting a worker. It is read only through isStopLanSearchByUser.
     */
    private Integer isStopLANSearch = new Integer(0);
    /**
     * The worker threads belong to the controller, not to a UID: each field holds at most one
     * thread, and the starters create a new one only while the field is null, logging otherwise.
     * disconnect stops and clears the workers held here.
     */
    private Connection_Worker mThdConnection_Worker = null;
    private Session_Worker mThdSession_Worker = null;
    private Write_Worker mThdWrite_Worker = null;
    private Read_Worker mThdRead_Worker = null;
    private RdtFIFOConsumer_Worker mThdrdtFIFOConsumer_Worker = null;
    private Thread mThdLANSearch_Worker = null;
    private Thread mThdQuerydevice_Worker = null;
    private Handler mHandlerSession_Worker = null;

    /**
     * Milliseconds since boot from SystemClock.uptimeMillis, which leaves out deep sleep. The
     * workers cast it to int for their tick variables.
     */
    public static long getTickCount()
    {
        return SystemClock.uptimeMillis();
    }

    /**
     * Initializes the IOTC, RDT and AV libraries, in that order, once per process before any
     * connect; every result is only logged.
     */
    public static void initIOTC()
    {
        int ret = -1;
        // The UDP port comes from uptime and always falls in 10000..19999. For example, an uptime
        // of 1234567 ms gives 1234567 % 10000 = 4567, plus 10000 = 14567.
        int nUdpPort = (int) (getTickCount() % 10000 + 10000);

        ret = IOTCAPIs.IOTC_Initialize2(nUdpPort);

        // A result of -3 is handled like success, so RDT_Initialize still runs after it. Any other
        // negative result skips RDT; avInitialize(64) runs in every case.
        if (ret < 0 && ret != -3) {
            Glog.D(TAG, "IOTC_Initialize2() failed -> " + ret);
        }else {
            Glog.D(TAG, "IOTC_Initialize2 success.");

            ret = RDTAPIs.RDT_Initialize();
            if (ret < 0) {
                Glog.D(TAG, "RDT_Initialize() failed -> " + ret);
            }
            else{
                Glog.D(TAG, "RDT_Initialize success.");
            }
        }

        AVAPIs.avInitialize(64);
        Glog.D(TAG, "avInitialize");

    }

    /**
     * Tears the libraries down in the reverse order of initIOTC: AV first, then RDT, then IOTC.
     */
    public static void deinitIOTC()
    {
        AVAPIs.avDeInitialize();
        Glog.D(TAG, "avDeInitialize");

        RDTAPIs.RDT_DeInitialize();
        Glog.D(TAG, "RDT_DeInitialize...");

        IOTCAPIs.IOTC_DeInitialize();
        Glog.D(TAG, "IOTC_DeInitialize...");
    }

    public static String getIOTCAPIsVersion(){
        byte[] bytVer = new byte[4];
        int[] lVer = new int[1];
        IOTCAPIs.IOTC_Get_Version(lVer);
        int ver = lVer[0];
        StringBuffer sb = new StringBuffer();
        bytVer[3] = (byte)(ver);
        bytVer[2] = (byte)(ver >> 8);
        bytVer[1] = (byte)(ver >> 16);
        bytVer[0] = (byte)(ver >> 24);
        sb.append(bytVer[0]&0xff).append('.');
        sb.append(bytVer[1]&0xff).append('.');
        sb.append(bytVer[2]&0xff).append('.');
        sb.append(bytVer[3]&0xff);
        return sb.toString();
    }

    /**
     * Same byte split and formatting as getIOTCAPIsVersion, applied to the RDT library version.
     */
    public static String getRDTAPIsVerion(){
        byte[] bytVer = new byte[4];
        int ver = RDTAPIs.RDT_GetRDTApiVer();
        StringBuffer sb = new StringBuffer();
        bytVer[3] = (byte)(ver);
        bytVer[2] = (byte)(ver >> 8);
        bytVer[1] = (byte)(ver >> 16);
        bytVer[0] = (byte)(ver >> 24);
        sb.append(bytVer[0]&0xff).append('.');
        sb.append(bytVer[1]&0xff).append('.');
        sb.append(bytVer[2]&0xff).append('.');
        sb.append(bytVer[3]&0xff);
        return sb.toString();
    }

    /**
     * Same byte split and formatting as getIOTCAPIsVersion, applied to the AV library version.
     */
    public static String getAVAPIsVerion(){
        byte[] bytVer = new byte[4];
        int ver = AVAPIs.avGetAVApiVer();
        StringBuffer sb = new StringBuffer();
        bytVer[3] = (byte)(ver);
        bytVer[2] = (byte)(ver >> 8);
        bytVer[1] = (byte)(ver >> 16);
        bytVer[0] = (byte)(ver >> 24);
        sb.append(bytVer[0]&0xff).append('.');
        sb.append(bytVer[1]&0xff).append('.');
        sb.append(bytVer[2]&0xff).append('.');
        sb.append(bytVer[3]&0xff);
        return sb.toString();
    }

    public static final String getSmartDeviceFrameworkVersion()
    {
        return SmartDevBase.getSmartDeviceFrameworkVersion();
    }

    /**
     * Builds a per-UID entry in its disconnected state. The session, channel and connect-stop ids
     * hold 5566, which every check in this class treats as not set, alongside negative values.
     * Both FIFOs start empty and no worker is counted. connect then fills in the UID, timeout and
     * observer, and Connection_Worker later replaces the ids with real ones.
     */
    public static SIOTCHACTRLINFO newDictData()
    {
        //create dev info

        SIOTCHACTRLINFO pDictData = new SIOTCHACTRLINFO();
        pDictData.devInfo = new SIOTCDEVINFO();
        pDictData.nSessionIDConnStop = 5566;										//nSessionIDConnStop
        pDictData.nSessionID = 5566;															//nSessionID
        pDictData.nChannelID = 5566;															//nChannelID
        pDictData.nConnt_Timeout = -1;													//nConnt_Timeout
        pDictData.bWithSessionChk = false;
        pDictData.nConntTimes = 0;
        pDictData.nConntMode = 0;
        pDictData.nDevNAT = -1; 																//nDevNAT
        pDictData.nClientNAT = -1;															//nClientNAT
        pDictData.nWorkerCount	= 0;														//nWorkerCount			default : no worker started
        pDictData.byteWorkerIdentifyMsk	= 0;												//byteWorkerIdentifyMsk
        pDictData.pSessionStatus = new St_SInfo();										//pSessionStatus
        pDictData.pChannelStatus = new St_RDT_Status();											//pChannelStatus
        pDictData.delegate = null;

        pDictData.rdtFIFO = new ArrayList<>();
        pDictData.rdtCmdFIFO = new ArrayList<>();
        return pDictData;
    }


    /**
     * Called by disconnect as the last step of removing an entry from mConnectDict; it has no
     * body.
     */
    public static void deleteDictData(SIOTCHACTRLINFO dictData)
    {

    }

    // Walks the received buffer frame by frame (begin marker, length, payload, end marker)
    // and returns the size of each command found.
    public static int[] checkRDTRecvData(char devVer[], int nRead_Length, byte[] read_buffer)
    {
        final String TAG = "checkRDTRecvData";

        // Collects the end offset of each frame found in the buffer; at the end these are turned
        // into per-frame sizes. For two back-to-back frames of 12 and 20 bytes it holds 12 and 32,
        // and the method returns {12, 20}.
        List<Integer> rdtCMDNum = new ArrayList<Integer>();

        // A length of zero or less, or a null buffer, yields an empty array, and
        // onReadFromRDTChannel then parses nothing.
        if( (nRead_Length > 0) && null != read_buffer)
        {
            Glog.E(TAG,"checkRDTRecvData read_buffer:"+Glog.getGianni_byte10String(read_buffer));

            int CountCMDindex = 0;
            // Caps the scan at the array length even when the caller reports more bytes than the
            // array holds.
            int nData_Length = Math.min(nRead_Length, read_buffer.length);
            byte[]  recvFrmBegin 	= 	new byte[4];
            byte[]  recvFrmEnd 		= 	new byte[2];

            while( true )
            {
                // Ends once the cursor reaches the end of the data, so a buffer of exact frames
                // stops cleanly after the last one.
                if( nData_Length <= CountCMDindex )
                {
                    break;
                }
                try
                {
                    System.arraycopy(read_buffer, 0, recvFrmBegin, 0, 4);
                    Glog.D(TAG,"1.CountCMDindex:"+CountCMDindex);

                    CountCMDindex += g_cfrmBegin.length;
                    // A begin-marker mismatch is only logged; the length field after it is still
                    // read and the frame still counted.
                    if( !Arrays.equals(recvFrmBegin, g_cfrmBegin)  )
                    {
                        Glog.D(TAG, "checkRDTRecvData FAILED!!! -- No valid begin frame.");
                    }

                    // Read Command total length.
                    int nCommandLength = 0;
                    Glog.D(TAG,"2.CountCMDindex:"+CountCMDindex);

                    // Newer device versions use a 2-byte length, except for this one-byte form
                    if(null != devVer && 3 == devVer.length
                            && (devVer[0] > '\1' || (devVer[0] == '\1' && devVer[1] >= '\1')))
                    {
                        // Length byte 9 with 0x1D two bytes on, in the operation's low byte after
                        // the stage byte, marks a cmd 29 reply. makeCmdData always frames cmd 29
                        // with one length byte, so it is read that way here. For example bytes 09
                        // 05 1D 00 give length 9 and move the cursor on by one.
                        if((read_buffer[CountCMDindex] == (byte)0x09) && (read_buffer[CountCMDindex+1+1] == 0x1D))
                        {
                            nCommandLength = read_buffer[CountCMDindex] & 0x00FF;
                            CountCMDindex++;
                        }
                        else
                        {
                            // Little-endian 16-bit length: bytes 34 01 give 0x0134 = 308. The two
                            // post-increments run left to right, so the first byte read is the low
                            // one.
                            nCommandLength = ((read_buffer[CountCMDindex++]&0x00FF) | ((read_buffer[CountCMDindex++] << 8)&0xFF00)) & 0xFFFF;
                        }
                    }
                    else
                    {
                        // Devices without a usable version send a one-byte length, 0..255.
                        nCommandLength = read_buffer[CountCMDindex++] & 0x00FF;
                    }
                    // The body must fit before the two end-marker bytes. For example, with 30
                    // bytes of data, the cursor at 5 and a length of 24: 24 > 30 - 5 - 2 = 23, so
                    // the scan stops and the partial frame is not counted.
                    if( nCommandLength > nData_Length - CountCMDindex - g_cfrmEnd.length )
                    {
                        Glog.E(TAG, "checkRDTRecvData FAILED!!! -- Command length exceeds received data.");
                        break;
                    }
                    //Read pointer moves to the next Command.
                    CountCMDindex += nCommandLength;
                    Glog.D(TAG,"3.CountCMDindex:"+CountCMDindex);

                    System.arraycopy(read_buffer, CountCMDindex, recvFrmEnd, 0, 2);

                    CountCMDindex += g_cfrmEnd.length;
                    // As with the begin marker, a bad end marker is only logged and the frame is
                    // still counted.
                    if( !Arrays.equals(recvFrmEnd, g_cfrmEnd) )
                    {
                        Glog.D(TAG, "checkRDTRecvData FAILED!!! -- No valid end frame.");
                    }
                }
                catch (Exception e)
                {
                    // Any out-of-range read, such as a length field at the very end of the buffer,
                    // ends the scan; frames found before it are kept.
                    e.printStackTrace();
                    Glog.E(TAG,"!!!!!!CMD format Error");
                    break;
                }

                rdtCMDNum.add(CountCMDindex);
            }
        }

        int[] rdtCMDIndex = new int[rdtCMDNum.size()];
        for (int i = 0; i < rdtCMDNum.size(); i++)
        {
            // The first size is its own end offset; each later one is the difference from the
            // previous end offset.
            if(0==i){
                rdtCMDIndex[i]=rdtCMDNum.get(i);
            }else{
                rdtCMDIndex[i] = rdtCMDNum.get(i)-rdtCMDNum.get(i - 1);
            }
            Glog.D(TAG,"checkRDTRecvData rdtCMDNum["+i+"]:"+rdtCMDNum.get(i));
            Glog.D(TAG,"checkRDTRecvData rdtCMDIndex["+i+"]:"+rdtCMDIndex[i]);
        }

        return rdtCMDIndex;
    }

	/**
	 * Out-parameter for parseRDTRecvData. Callers pass a fresh instance and read data_type and
	 * data only after a true result. It is an inner class, so IOTCNode can create it through the
	 * enclosing controller.
	 */
	public class SHACMDRESULTALL
	{
		public CMDType data_type = CMDType.TYPE_UNKNOWN;
		public SHACMDRESULT data = null;
		
		public SHACMDRESULTALL()
		{
			data_type = CMDType.TYPE_UNKNOWN;
			data = null;
		}
		
		public SHACMDRESULTALL(CMDType type, SHACMDRESULT param)
		{
			this.data_type = type;
			this.data = param;
		}
	}
	
	/**
	 * True when count bytes starting at offset lie inside buffer. Writing it as offset <= length -
	 * count keeps a large count from overflowing, and a negative count or offset fails. For
	 * example, a 10-byte buffer with offset 8 and count 3 gives 8 <= 7, so false. Each failure
	 * logs the same line, so a false from parseRDTRecvData after a size error has a matching log
	 * entry.
	 */
	private static boolean hasBytes(byte[] buffer, int offset, int count)
	{
	    if (count >= 0 && offset >= 0 && offset <= buffer.length - count) return true;
	    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Data length exceeds received buffer.");
	    return false;
	}

	/**
	 * Decodes one complete frame into pDataOut and returns false on any marker, length, stage or
	 * size mismatch. The layout is begin marker, a 1- or 2-byte length, stage, a 16-bit
	 * little-endian operation, the body and the end marker; the length counts stage, operation and
	 * body. A wrong stage rejects operations 1, 3, 4, 5 and 6 but is only logged for 2 and 29. On
	 * success, cmdLength, operation and stage are also copied into the result.
	 */
	public static boolean parseRDTRecvData(char[] devVer, int nRead_Length, byte[] read_buffer, SHACMDRESULTALL pDataOut)
	{
	    int dataIndex = 0;

	    if ((nRead_Length <= 0) || (read_buffer == null) || (pDataOut == null)) {
	        Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Invalid parameter.");
	        return false;
	    }

	    // Needs the 4-byte begin marker plus three more bytes, so that both the length field and
	    // the cmd 29 probe two bytes after it can be read before any further check.
	    if (!hasBytes(read_buffer, 0, g_cfrmBegin.length + 3)) return false;

	    byte[] recvFrmBegin = new byte[4];
	    System.arraycopy(read_buffer, dataIndex, recvFrmBegin, 0, g_cfrmBegin.length);

	    if (!Arrays.equals(recvFrmBegin, g_cfrmBegin)) {
	        Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- No valid begin frame.");
	        Glog.D("DevTrace", "parseRDTRecvData FAILED!!! -- No valid begin frame. error Cmd:\n====\n" + Glog.getGianni_byte10String(read_buffer) + "\n====");
	        return false;
	    }
	    dataIndex += g_cfrmBegin.length;

	    int cmdLength = 0;
	    int index = 0;
	    // one-byte length field without a usable device version or for the cmd 29 reply, otherwise two bytes little-endian
	    if (devVer == null || devVer.length != 3) {
	        cmdLength = (int)(read_buffer[dataIndex + index] & 0xFF);
	        index += 1;
	    } else if (devVer[0] < 1 || (devVer[0] == 1 && devVer[1] < 1)) {
	        // Versions below 1.1 keep the one-byte length. For example devVer {1,0,5} takes this
	        // branch, while {1,1,0} or {2,0,0} go on to the two-byte checks.
	        cmdLength = (int)(read_buffer[dataIndex + index] & 0xFF);
	        index += 1;
	    } else if (read_buffer[dataIndex + index] == 0x09 && read_buffer[dataIndex + index + 2] == 0x1D) {
	        cmdLength = (int)(read_buffer[dataIndex + index] & 0xFF);
	        index += 1;
	    } else {
	        // Otherwise the length is two bytes, low byte first: bytes 20 00 mean 32.
	        cmdLength = (int)((read_buffer[dataIndex + index] & 0xFF) | ((read_buffer[dataIndex + index + 1] << 8) & 0xFF00));
	        index += 2;
	    }
	    // Width of the length field, 1 or 2, kept so the expected frame size can be rebuilt for
	    // the checks below.
	    int cmdLengthFieldWidth = index;
	    // Stage and both operation bytes must be present before they are read.
	    if (!hasBytes(read_buffer, dataIndex + index, 3)) return false;
	    
	    boolean isFW_Device_Version_Not_Support = false;

	    // The frame's own length must equal what remains of the read after the marker, the length
	    // field and the end marker. For example, a 14-byte read with a one-byte length leaves 14 -
	    // 1 - 4 - 2 = 7, so cmdLength must be 7: stage, operation and a 4-byte body.
	    int This_should_be_total_read_length = (nRead_Length - index - g_cfrmBegin.length - g_cfrmEnd.length);

	    if ( This_should_be_total_read_length != cmdLength )	isFW_Device_Version_Not_Support = true;

	    // Stage byte returned by the device; the cases below compare it with 3 or 5.
	    byte ackStage = (byte)(read_buffer[dataIndex + index] & 0xFF);
	    index += 1;
	    // The 16-bit little-endian code is mapped to a CMDType. A null result is rejected below,
	    // before the switch uses it.
	    CMDType operation = CMDType.map((int)(((read_buffer[dataIndex + index    ] << 0) & 0x00FF) |
	                                 		        ((read_buffer[dataIndex + index + 1] << 8) & 0xFF00))
	                                              );
	    
	    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData operation:" + operation);
	    index += 2;

	    // passive mode data is also accepted when only the low byte of the read length matches
	    if ( operation == CMDType.TYPE_1_PASSIVE_MODE )
	    {
	    	// For example, a 307-byte read whose frame claims length 44 with a one-byte field
	    	// passes, because 307 & 0xFF = 51 = 44 + 1 + 4 + 2.
	    	if ( isFW_Device_Version_Not_Support && (nRead_Length & 0xFF) == (cmdLength + cmdLengthFieldWidth + g_cfrmBegin.length + g_cfrmEnd.length)) isFW_Device_Version_Not_Support = false;
	    }
	    
	    // Reached with an unmapped operation or an unresolved length mismatch; logs the expected
	    // and actual sizes and rejects the frame.
	    if ((operation == null) || (isFW_Device_Version_Not_Support)) {
	    	Glog.E("DevTrace", "parseRDTRecvData FAILED!!! -- Read length check fail.\nsuppose len:" + (cmdLength + cmdLengthFieldWidth + g_cfrmBegin.length + g_cfrmEnd.length) + "\nread len:" + (nRead_Length));
	    	Glog.E("DevTrace", "parseRDTRecvData error Cmd:\n====\n" + Glog.getGianni_byte10String(read_buffer) + "\n====");
	    	Glog.D("wifiListDebug", "parseRDTRecvData error Cmd:\n====\n" + Glog.getGianni_byte10String(read_buffer) + "\n====");
	        return false;
	    }

	    switch (operation) {
	    case TYPE_1_PASSIVE_MODE:
	        // Passive data must carry stage 5; any other stage rejects the frame.
	        if (ackStage != 5) {
	            Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Passive mode data with WRONG stage code:" + ackStage + "L");
	            return false;
	        }
	        SHACMDRESULT_4_Cmd_1_Passive SHACMDRESULT_4_Cmd_1_Passive_data = new SHACMDRESULT_4_Cmd_1_Passive();
	        // The passive body is a 2-byte PID, a 1-byte ACK flag, a 2-byte data length and then
	        // the data; the five fixed bytes are checked before any is read.
	        if (!hasBytes(read_buffer, dataIndex + index, 5)) return false;
	        SHACMDRESULT_4_Cmd_1_Passive_data._1_passive.usPID = (short)((read_buffer[dataIndex + index    ] & 0xFF) |
	                                                                      ((read_buffer[dataIndex + index + 1] << 8) & 0xFF00));
	        index += 2;
	        SHACMDRESULT_4_Cmd_1_Passive_data._1_passive.bACK = (read_buffer[dataIndex + index++] != 0 ? true : false);
	        Glog.E("IOTCHomeAutomationCtrl", "read_buffer[" + String.valueOf(dataIndex + index) + "]:" + Integer.toHexString(read_buffer[dataIndex + index] & 0xFF));
	        // nDataLen is little-endian; bytes 10 00 give 16, and those 16 bytes must follow
	        // inside the buffer or the frame is rejected.
	        SHACMDRESULT_4_Cmd_1_Passive_data._1_passive.nDataLen = (int)((read_buffer[dataIndex + index++] & 0xFF) |
	        																((read_buffer[dataIndex + index++] << 8) & 0xFF00));
	        Glog.E("IOTCHomeAutomationCtrl", "newData._1_passive.nDataLen:" + String.valueOf(SHACMDRESULT_4_Cmd_1_Passive_data._1_passive.nDataLen));
	        if (!hasBytes(read_buffer, dataIndex + index, SHACMDRESULT_4_Cmd_1_Passive_data._1_passive.nDataLen)) return false;
	        SHACMDRESULT_4_Cmd_1_Passive_data._1_passive.pData = new byte[SHACMDRESULT_4_Cmd_1_Passive_data._1_passive.nDataLen];
	        System.arraycopy(read_buffer, dataIndex + index, SHACMDRESULT_4_Cmd_1_Passive_data._1_passive.pData, 0, SHACMDRESULT_4_Cmd_1_Passive_data._1_passive.nDataLen);
	        index += SHACMDRESULT_4_Cmd_1_Passive_data._1_passive.nDataLen;
	        pDataOut.data_type = CMDType.TYPE_1_PASSIVE_MODE;
	        pDataOut.data	   = SHACMDRESULT_4_Cmd_1_Passive_data;
	        break;

	    case TYPE_2_REPORT_DEVICE_CLASS:
	        // A wrong stage on the class-code report is only logged; the value is still parsed and
	        // returned.
	        if (ackStage != 3) {
	            Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report device class with WRONG stage code:" + ackStage + "L");
	        }
	        if (!hasBytes(read_buffer, dataIndex + index, 2)) return false;
	        SHACMDRESULT_4_Cmd_2_DevClassCode SHACMDRESULT_4_Cmd_2_DevClassCode_data = new SHACMDRESULT_4_Cmd_2_DevClassCode();
	        // The 16-bit class code is read low byte first and mapped to a ClassCode enum.
	        SHACMDRESULT_4_Cmd_2_DevClassCode_data._2_usDevClassCode = (ClassCode.map( (short)((short)(read_buffer[dataIndex + index    ] & 0xFF) |
	                                                                                (short)((read_buffer[dataIndex + index + 1] << 8) & 0xFF00) ) ) );
	        index += 2;
	        pDataOut.data_type = CMDType.TYPE_2_REPORT_DEVICE_CLASS;
	        pDataOut.data	   = SHACMDRESULT_4_Cmd_2_DevClassCode_data;
	        break;

	    case TYPE_3_REPORT_DEVICE_PRODUCT_NAME:
	        if (ackStage != 5) {
	            Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report device product name with WRONG stage code:" + ackStage + "L");
	            return false;
	        }
	        SHACMDRESULT_4_Cmd_3_ProdName SHACMDRESULT_4_Cmd_3_ProdName_data = new SHACMDRESULT_4_Cmd_3_ProdName();
	        // Name length is the frame length minus stage (1) and operation (2). For example,
	        // cmdLength 15 gives a 12-byte name.
	        SHACMDRESULT_4_Cmd_3_ProdName_data._3_prod_name.nNameLen = ((cmdLength - 1) - 2);
	        if (!hasBytes(read_buffer, dataIndex + index, SHACMDRESULT_4_Cmd_3_ProdName_data._3_prod_name.nNameLen)) return false;
	        SHACMDRESULT_4_Cmd_3_ProdName_data._3_prod_name.pName = new byte[SHACMDRESULT_4_Cmd_3_ProdName_data._3_prod_name.nNameLen];
	        System.arraycopy(read_buffer, dataIndex + index, SHACMDRESULT_4_Cmd_3_ProdName_data._3_prod_name.pName, 0, SHACMDRESULT_4_Cmd_3_ProdName_data._3_prod_name.nNameLen);
	        index += SHACMDRESULT_4_Cmd_3_ProdName_data._3_prod_name.nNameLen;
	        pDataOut.data_type = CMDType.TYPE_3_REPORT_DEVICE_PRODUCT_NAME;
	        pDataOut.data		 = SHACMDRESULT_4_Cmd_3_ProdName_data;
	        break;

	    case TYPE_4_REPORT_HOW_MANY_OUTLET_SUPPORTED_ON_DEVICE:
	        if (ackStage != 5) {
	            Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report switcher count with WRONG stage code:" + ackStage + "L");
	            return false;
	        }
	        SHACMDRESULT_4_Cmd_4_NumOfSwitchers SHACMDRESULT_4_Cmd_4_NumOfSwitchers_data = new SHACMDRESULT_4_Cmd_4_NumOfSwitchers();
	        if (!hasBytes(read_buffer, dataIndex + index, 1)) return false;
	        // The count byte is signed and widened to short, so raw values 128..255 come out
	        // negative.
	        SHACMDRESULT_4_Cmd_4_NumOfSwitchers_data._4_numOfSwitchers = (short)(read_buffer[dataIndex + index++]);
	        pDataOut.data_type = CMDType.TYPE_4_REPORT_HOW_MANY_OUTLET_SUPPORTED_ON_DEVICE;
	        pDataOut.data	   = SHACMDRESULT_4_Cmd_4_NumOfSwitchers_data;
	        break;

	    case TYPE_5_RECEIVE_TO_DO_HW_SWITCH_OF_EACH_OUTLET:
	        if (ackStage != 5) {
	            Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Active switcher with WRONG stage code:" + ackStage + "L");
	            return false;
	        }
	        SHACMDRESULT_4_Cmd_5_SwitcherStatus SHACMDRESULT_4_Cmd_5_SwitcherStatus_data = new SHACMDRESULT_4_Cmd_5_SwitcherStatus();
	        if (!hasBytes(read_buffer, dataIndex + index, 2)) return false;
	        // Two bytes: the outlet index, then the on flag, where any non-zero byte means on.
	        SHACMDRESULT_4_Cmd_5_SwitcherStatus_data._5_switcher_status.index = read_buffer[dataIndex + index++];
	        SHACMDRESULT_4_Cmd_5_SwitcherStatus_data._5_switcher_status.isON  = (read_buffer[dataIndex + index++] != 0 ? true : false);
	        pDataOut.data_type = CMDType.TYPE_5_RECEIVE_TO_DO_HW_SWITCH_OF_EACH_OUTLET;
	        pDataOut.data	   = SHACMDRESULT_4_Cmd_5_SwitcherStatus_data;
	        break;

	    case TYPE_6_RECEIVE_TO_UPDATE_CURRENT_STATUSOF_ENTIRE_OUTLET:
	        if (ackStage != 5) {
	            Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report entire switcher(s) status with WRONG stage code:" + ackStage + "L");
	            return false;
	        }
	        SHACMDRESULT_4_Cmd_6_AllSwitcherStatus SHACMDRESULT_4_Cmd_6_AllSwitcherStatus_data = new SHACMDRESULT_4_Cmd_6_AllSwitcherStatus();
	        if (!hasBytes(read_buffer, dataIndex + index, 1)) return false;
	        // One count byte, then one status byte per outlet. A count byte of 128 or more reads
	        // as negative, and hasBytes then rejects the frame before the array is built.
	        SHACMDRESULT_4_Cmd_6_AllSwitcherStatus_data._6_total_switcher_status.nNumOfTotalSwtStatus = read_buffer[dataIndex + index++];
	        if (!hasBytes(read_buffer, dataIndex + index, SHACMDRESULT_4_Cmd_6_AllSwitcherStatus_data._6_total_switcher_status.nNumOfTotalSwtStatus)) return false;
	        SHACMDRESULT_4_Cmd_6_AllSwitcherStatus_data._6_total_switcher_status.pTotalSwtStatus = new boolean[SHACMDRESULT_4_Cmd_6_AllSwitcherStatus_data._6_total_switcher_status.nNumOfTotalSwtStatus];
	        String dbg = "RDT Read(" + read_buffer.length + "): ";
	        for (byte val : read_buffer) {
	        	dbg += String.format("0x%02X ", val);
	        }
	        Glog.D("case 6: ", dbg);
	        for (int i = 0; i < SHACMDRESULT_4_Cmd_6_AllSwitcherStatus_data._6_total_switcher_status.nNumOfTotalSwtStatus; ++i) {
	        	SHACMDRESULT_4_Cmd_6_AllSwitcherStatus_data._6_total_switcher_status.pTotalSwtStatus[i] = (read_buffer[dataIndex + index++] != 0 ? true : false);
			}
	        pDataOut.data_type = CMDType.TYPE_6_RECEIVE_TO_UPDATE_CURRENT_STATUSOF_ENTIRE_OUTLET;
	        pDataOut.data	   = SHACMDRESULT_4_Cmd_6_AllSwitcherStatus_data;
	        break;	        
	        
	    case TYPE_7_CLIENT_AUTHENTICATION:
	        SHACMDRESULT_4_Cmd_7_Client_Authentication SHACMDRESULT_4_Cmd_7_Client_Authentication_data = new SHACMDRESULT_4_Cmd_7_Client_Authentication();
	        if (!hasBytes(read_buffer, dataIndex + index, 1)) return false;
	        // Single response byte read as unsigned 0..255; IOTCNode goes on to cmd 15 only when
	        // it equals 0x01.
	        SHACMDRESULT_4_Cmd_7_Client_Authentication_data._7_password.pResponse = (short)((short)(read_buffer[dataIndex + index++] & 0xFF));
	        pDataOut.data_type = CMDType.TYPE_7_CLIENT_AUTHENTICATION;
	        pDataOut.data	   = SHACMDRESULT_4_Cmd_7_Client_Authentication_data;
	        break;

	    case TYPE_8_CHANGE_PASSWORD:
	        SHACMDRESULT_4_Cmd_8_Change_Password SHACMDRESULT_4_Cmd_8_Change_Password_data = new SHACMDRESULT_4_Cmd_8_Change_Password();
	        if (!hasBytes(read_buffer, dataIndex + index, 1)) return false;
	        SHACMDRESULT_4_Cmd_8_Change_Password_data._8_change_password.pChange_Password_Response = (short)((short)(read_buffer[dataIndex + index++] & 0xFF));
	        pDataOut.data_type = CMDType.TYPE_8_CHANGE_PASSWORD;
	        pDataOut.data	   = SHACMDRESULT_4_Cmd_8_Change_Password_data;
	        break;

	    case TYPE_9_CHAT_MESSAGE:
	        SHACMDRESULT_4_Cmd_9_Chat_Message SHACMDRESULT_4_Cmd_9_Chat_Message_data = new SHACMDRESULT_4_Cmd_9_Chat_Message();
	        if (!hasBytes(read_buffer, dataIndex + index, 1)) return false;
	        // Serial-number byte first. The message is whatever remains after stage, operation and
	        // that byte; for example, cmdLength 20 gives a 16-byte message.
	        SHACMDRESULT_4_Cmd_9_Chat_Message_data._9_bySN = read_buffer[dataIndex + index++];
	        SHACMDRESULT_4_Cmd_9_Chat_Message_data._9_chat_message.nMessageLen = (cmdLength - 1) - 2 - 1;
	        if (!hasBytes(read_buffer, dataIndex + index, SHACMDRESULT_4_Cmd_9_Chat_Message_data._9_chat_message.nMessageLen)) return false;
	        SHACMDRESULT_4_Cmd_9_Chat_Message_data._9_chat_message.pMessage = new byte[SHACMDRESULT_4_Cmd_9_Chat_Message_data._9_chat_message.nMessageLen];
	        System.arraycopy(read_buffer, dataIndex + index, SHACMDRESULT_4_Cmd_9_Chat_Message_data._9_chat_message.pMessage, 0, SHACMDRESULT_4_Cmd_9_Chat_Message_data._9_chat_message.nMessageLen);
	        index += SHACMDRESULT_4_Cmd_9_Chat_Message_data._9_chat_message.nMessageLen;
	        pDataOut.data_type = CMDType.TYPE_9_CHAT_MESSAGE;
	        pDataOut.data	   = SHACMDRESULT_4_Cmd_9_Chat_Message_data;
	        break;	

	    case TYPE_11_GET_WIFI_LIST:

            SHACMDRESULT_4_Cmd_11_Get_Wifi_List SHACMDRESULT_4_Cmd_11_Get_Wifi_List_data = new SHACMDRESULT_4_Cmd_11_Get_Wifi_List();
            if (!hasBytes(read_buffer, dataIndex + index, 5)) return false;
            // Fixed five-byte header: the 16-bit session id, then part index, part total and the
            // entry count of this part.
            SHACMDRESULT_4_Cmd_11_Get_Wifi_List_data._11_get_wifi_list.nSessionId = (short)((read_buffer[dataIndex + index    ] & 0xFF) |
                                                                                             ((read_buffer[dataIndex + index + 1] << 8) & 0xFF00));
            index += 2;
            SHACMDRESULT_4_Cmd_11_Get_Wifi_List_data._11_get_wifi_list.nRespIndex = read_buffer[dataIndex + index++];
            SHACMDRESULT_4_Cmd_11_Get_Wifi_List_data._11_get_wifi_list.nRespTotal = read_buffer[dataIndex + index++];
            SHACMDRESULT_4_Cmd_11_Get_Wifi_List_data._11_get_wifi_list.nAmount    = read_buffer[dataIndex + index++];
            // Entry bytes are cmdLength minus stage, operation, session id and the three count
            // bytes, 8 in all. For example, cmdLength 200 leaves 192 bytes.
            int cmdLength_WifiDataInfo_N = (cmdLength - 1) - 2 - 2 - 1 - 1 - 1;
            if (!hasBytes(read_buffer, dataIndex + index, cmdLength_WifiDataInfo_N)) return false;
            byte[] p_N_WiFiDataInfo = new byte[cmdLength_WifiDataInfo_N];
            System.arraycopy(read_buffer, dataIndex + index, p_N_WiFiDataInfo, 0, cmdLength_WifiDataInfo_N);
            index += cmdLength_WifiDataInfo_N;
            
            byte[] wifi_info = null;
            wifi_info = p_N_WiFiDataInfo;
            
            // Each entry is an SSID field, a security field and one signal byte; both field widths
            // come from CommandSettings, so they have to match what the device sends.
            int SSID_Len = CommandSettings.getDefine().getCmd11SSIDLength();
            int Security_Len = CommandSettings.getDefine().getCmd11SecurityLength();
            int positionWifiInfo = 0;
            
            // nAmount is a signed byte, so 0 or a value read as negative adds no entries. Each
            // entry is bounds-checked against the copied entry block.
            for ( int wifiIndex = 0; wifiIndex < SHACMDRESULT_4_Cmd_11_Get_Wifi_List_data._11_get_wifi_list.nAmount; wifiIndex++ )
            {
            	if (!hasBytes(wifi_info, positionWifiInfo, SSID_Len + Security_Len + 1)) return false;
            	CMD_11_WifiInfo cMD_11_WifiInfo = new CMD_11_WifiInfo();
            	
        		// SSID
            	System.arraycopy(wifi_info, positionWifiInfo, cMD_11_WifiInfo.pSSID, 0, SSID_Len);
        		positionWifiInfo += SSID_Len;
        		// Security
            	System.arraycopy(wifi_info, positionWifiInfo, cMD_11_WifiInfo.pSecurity, 0, Security_Len);
            	positionWifiInfo += Security_Len;
        		// Signal
            	cMD_11_WifiInfo.nSignal = ((int)(wifi_info[positionWifiInfo++] & 0xFF));
            	SHACMDRESULT_4_Cmd_11_Get_Wifi_List_data._11_get_wifi_list.pCMD11WifiInfo.add(cMD_11_WifiInfo);
            }

	        pDataOut.data_type = CMDType.TYPE_11_GET_WIFI_LIST;
            pDataOut.data      = SHACMDRESULT_4_Cmd_11_Get_Wifi_List_data;
            break;

	    case TYPE_15_NEW_SET_WIFI_PARAMETER:

            SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter_data = new SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter();
            if (!hasBytes(read_buffer, dataIndex + index, 1)) return false;
            SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter_data._15_new_set_wifi_parameter.pResponse = (short)((short)(read_buffer[dataIndex + index++] & 0xFF));
	        pDataOut.data_type = CMDType.TYPE_15_NEW_SET_WIFI_PARAMETER;
            pDataOut.data      = SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter_data;
	        break;

	    case TYPE_16_GET_WIFI_PARAMETER:

            SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter_data = new SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter();
            // All four fields have fixed sizes taken from the result object's own arrays, plus the
            // two mode bytes, so the check adds up those array lengths.
            if (!hasBytes(read_buffer, dataIndex + index,
                    SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter_data._16_get_wifi_parameter.pSSID.length
                    + SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter_data._16_get_wifi_parameter.pMac_Addr.length
                    + 2
                    + SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter_data._16_get_wifi_parameter.pPass_Phrase.length)) return false;
            System.arraycopy(read_buffer, dataIndex + index, SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter_data._16_get_wifi_parameter.pSSID, 0, SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter_data._16_get_wifi_parameter.pSSID.length);
            index += SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter_data._16_get_wifi_parameter.pSSID.length;
            System.arraycopy(read_buffer, dataIndex + index, SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter_data._16_get_wifi_parameter.pMac_Addr, 0, SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter_data._16_get_wifi_parameter.pMac_Addr.length);
            index += SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter_data._16_get_wifi_parameter.pMac_Addr.length;
            SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter_data._16_get_wifi_parameter.pSecurity_Mode = (int)(read_buffer[dataIndex + index++] & 0xFF);
            SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter_data._16_get_wifi_parameter.pEncryption_Type = (int)(read_buffer[dataIndex + index++] & 0xFF);
            System.arraycopy(read_buffer, dataIndex + index, SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter_data._16_get_wifi_parameter.pPass_Phrase, 0, SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter_data._16_get_wifi_parameter.pPass_Phrase.length);
            index += SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter_data._16_get_wifi_parameter.pPass_Phrase.length;
	        pDataOut.data_type = CMDType.TYPE_16_GET_WIFI_PARAMETER;
            pDataOut.data      = SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter_data;
	        break;

	    case TYPE_17_GET_ALL_TYPE:

            SHACMDRESULT_4_Cmd_17_GetAllType SHACMDRESULT_4_Cmd_17_GetAllType_data = new SHACMDRESULT_4_Cmd_17_GetAllType();
            if (!hasBytes(read_buffer, dataIndex + index, 1)) return false;
            // Count of 4-byte little-endian type ids that follow. A count of zero, or one read as
            // negative, leaves pGetAllType null.
            SHACMDRESULT_4_Cmd_17_GetAllType_data._17_get_all_type.nNumOfGetAllType = read_buffer[dataIndex + index++];
            
            if ( SHACMDRESULT_4_Cmd_17_GetAllType_data._17_get_all_type.nNumOfGetAllType <= 0 )	SHACMDRESULT_4_Cmd_17_GetAllType_data._17_get_all_type.pGetAllType = null;
            else
            {
            	// The ids are copied without a per-id bounds check; a frame too short for the
            	// count makes arraycopy throw, which is caught and returns false.
            	try {
		            for ( int i = 0; i < SHACMDRESULT_4_Cmd_17_GetAllType_data._17_get_all_type.nNumOfGetAllType; i++ )
		            {
		            	byte[] type = new byte[4];
			        	System.arraycopy(read_buffer, dataIndex + index, type, 0, 4);
		            	SHACMDRESULT_4_Cmd_17_GetAllType_data._17_get_all_type.pGetAllType.add( Packet.byteArrayToInt_Little(type));
		            	index += 4;
		            }
            	} catch(Exception e) {
            		e.printStackTrace();
            		return false;
            	}
            }
            
	        pDataOut.data_type = CMDType.TYPE_17_GET_ALL_TYPE;
            pDataOut.data      = SHACMDRESULT_4_Cmd_17_GetAllType_data;

	        break;

	    // Operations 19 to 28 share one parser. Each label falls through to the code under
	    // TYPE_28, and data_type is finally set to the parsed operation.
	    case TYPE_19_ADD_ACCESSORY_ITEMS:	pDataOut.data_type = CMDType.TYPE_19_ADD_ACCESSORY_ITEMS;
	    case TYPE_20_DELETE_ACCESSORY_ITEMS:pDataOut.data_type = CMDType.TYPE_20_DELETE_ACCESSORY_ITEMS;
	    case TYPE_24_GET_ACCESSORY_ITEMS:	pDataOut.data_type = CMDType.TYPE_24_GET_ACCESSORY_ITEMS;
	    case TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS: pDataOut.data_type = CMDType.TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS;
		case TYPE_25_CHANGE_MESSAGE_RECORDING: pDataOut.data_type = CMDType.TYPE_25_CHANGE_MESSAGE_RECORDING;
		case TYPE_26_EDIT_CHANGE_MESSAGE_RECORDING: pDataOut.data_type = CMDType.TYPE_26_EDIT_CHANGE_MESSAGE_RECORDING;
		case TYPE_27_QUERY_FUNCTION:        pDataOut.data_type = CMDType.TYPE_27_QUERY_FUNCTION;
	    case TYPE_28_EDIT_QUERY_FUNCTION:

	        // Smallest whole frame with the accessory header: markers, the length field, stage,
	        // operation and three count bytes. With a one-byte field that is 4 + 1 + 1 + 2 + 3 + 2
	        // = 13. The check is made against the array length.
	        int minLength = g_cfrmBegin.length + cmdLengthFieldWidth + 1 + 2 + 1 + 1 + 1 + g_cfrmEnd.length;
	        if (read_buffer.length < minLength) {
	            Glog.D("IOTCHomeAutomationCtrl", String.format("parseRDTRecvData FAILED!!! -- read_buffer.length(%d) < minLength(%d)", read_buffer.length, minLength));        
	            return false;
	        }


            SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data = new SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE();
            
            // add-accessory replies carry a pairing status byte first
            int cmdLength_DataInfo_N = 0;
            if ( operation == CMDType.TYPE_19_ADD_ACCESSORY_ITEMS)
            {
            	// Data bytes are cmdLength minus stage, operation, the pairing-status byte and the
            	// three counts, 7 in all; for example, cmdLength 30 gives 23. The other accessory
            	// replies subtract 6.
            	cmdLength_DataInfo_N = (cmdLength - 1) - 2 - 1 - 1 - 1 - 1;
            	SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.nParingStatus  = read_buffer[dataIndex + index++];
            }
            else									
            {
            	cmdLength_DataInfo_N = (cmdLength - 1) - 2 - 1 - 1 - 1;
            }
            
            // common
            SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.nTotalcount   = read_buffer[dataIndex + index++];
            // Part index is zero-based, read after the total part count; the entry count of this
            // part follows.
            SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.nCountIndex   = read_buffer[dataIndex + index++];
            SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.nAmount       = read_buffer[dataIndex + index++];
            // With no entries, p_N_DataInfo stays null even if bytes remain; with entries but a
            // data size of zero or less it also stays null.
            if ( SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.nAmount <= 0 )
            	SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.p_N_DataInfo = null;
            else
            {
            	if ( cmdLength_DataInfo_N > 0 )	
            	{
            		if (!hasBytes(read_buffer, dataIndex + index, cmdLength_DataInfo_N)) return false;
            		SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.p_N_DataInfo = new byte[cmdLength_DataInfo_N];
    	            System.arraycopy(read_buffer, dataIndex + index, SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.p_N_DataInfo, 0, cmdLength_DataInfo_N);
    	            index += cmdLength_DataInfo_N;
            	}
            }
            
            // The part index is zero-based, so index 2 of a total of 3 is the last part; isLastCMD
            // tells the caller to stop collecting parts.
            if ( SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.nCountIndex + 1 == SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.nTotalcount )	SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.isLastCMD = true;
            else									SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.isLastCMD = false;

	        pDataOut.data_type = operation;
            pDataOut.data      = SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data;
            break;

		case TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION:
			SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function_data = new SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function();

			// payload length minus stage (1), operation (2), SID, nTotalcount, nCountIndex and nAmount (1 byte each)
			int cmdLength_DataInfo_N30 =
					(cmdLength - 1) - 2
							- 1 - 1 - 1 - 1;
			// SID and the three counts are read only after four bytes are checked; the data block
			// then uses the size derived above. For example, cmdLength 25 leaves 25 - 7 = 18 data
			// bytes.
			if (!hasBytes(read_buffer, dataIndex + index, 4)) return false;
			SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function_data.sid = read_buffer[dataIndex + index++];
			SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function_data.nTotalcount = read_buffer[dataIndex + index++];
			SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function_data.nCountIndex = read_buffer[dataIndex + index++];
			SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function_data.nAmount = read_buffer[dataIndex + index++];
			if (SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function_data.nAmount <= 0) {
				SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function_data.p_N_DataInfo = null;
			} else {
				if (cmdLength_DataInfo_N30 > 0) {
					if (!hasBytes(read_buffer, dataIndex + index, cmdLength_DataInfo_N30)) return false;
					SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function_data.p_N_DataInfo = new byte[cmdLength_DataInfo_N30];
					System.arraycopy(read_buffer, dataIndex + index, SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function_data.p_N_DataInfo, 0, cmdLength_DataInfo_N30);
					index += cmdLength_DataInfo_N30;
				}
			}

			// Same last-part rule as the accessory replies: the zero-based index plus one equals
			// the total.
			if (SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function_data.nCountIndex + 1 == SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function_data.nTotalcount) {
				SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function_data.isLastCMD = true;
			}
			else
				SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function_data.isLastCMD = false;

			pDataOut.data_type = CMDType.TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION;
			pDataOut.data = SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function_data;
			break;

		case TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION:
			SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function_data = new SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function();

			// payload length minus stage (1), operation (2), SID, nTotalcount, nCountIndex and nAmount (1 byte each)
			int cmdLength_DataInfo_N32 =
					(cmdLength - 1) - 2
							- 1 - 1 - 1 - 1;
			// Parsed exactly like the cmd 30 report: SID, three counts, then the derived data
			// block.
			if (!hasBytes(read_buffer, dataIndex + index, 4)) return false;
			SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function_data.sid = read_buffer[dataIndex + index++];
			SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function_data.nTotalcount = read_buffer[dataIndex + index++];
			SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function_data.nCountIndex = read_buffer[dataIndex + index++];
			SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function_data.nAmount = read_buffer[dataIndex + index++];
			if (SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function_data.nAmount <= 0) {
				SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function_data.p_N_DataInfo = null;
			} else {
				if (cmdLength_DataInfo_N32 > 0) {
					if (!hasBytes(read_buffer, dataIndex + index, cmdLength_DataInfo_N32)) return false;
					SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function_data.p_N_DataInfo = new byte[cmdLength_DataInfo_N32];
					System.arraycopy(read_buffer, dataIndex + index, SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function_data.p_N_DataInfo, 0, cmdLength_DataInfo_N32);
					index += cmdLength_DataInfo_N32;
				}
			}

			if (SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function_data.nCountIndex + 1 == SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function_data.nTotalcount) {
				SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function_data.isLastCMD = true;
			}
			else
				SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function_data.isLastCMD = false;

			pDataOut.data_type = CMDType.TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION;
			pDataOut.data = SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function_data;
			break;

			case TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION:
				SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function_data = new SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function();

				// payload length minus stage (1), operation (2), SID, nTotalcount, nCountIndex and nAmount (1 byte each)
				int cmdLength_DataInfo_N33 =
						(cmdLength - 1) - 2
								- 1 - 1 - 1 - 1;
				// Parsed exactly like the cmd 30 report: SID, three counts, then the derived data
				// block.
				if (!hasBytes(read_buffer, dataIndex + index, 4)) return false;
				SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function_data.sid = read_buffer[dataIndex + index++];
				SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function_data.nTotalcount = read_buffer[dataIndex + index++];
				SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function_data.nCountIndex = read_buffer[dataIndex + index++];
				SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function_data.nAmount = read_buffer[dataIndex + index++];
				if (SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function_data.nAmount <= 0) {
					SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function_data.p_N_DataInfo = null;
				} else {
					if (cmdLength_DataInfo_N33 > 0) {
						if (!hasBytes(read_buffer, dataIndex + index, cmdLength_DataInfo_N33)) return false;
						SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function_data.p_N_DataInfo = new byte[cmdLength_DataInfo_N33];
						System.arraycopy(read_buffer, dataIndex + index, SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function_data.p_N_DataInfo, 0, cmdLength_DataInfo_N33);
						index += cmdLength_DataInfo_N33;
					}
				}

				if (SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function_data.nCountIndex + 1 == SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function_data.nTotalcount) {
					SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function_data.isLastCMD = true;
				}
				else
					SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function_data.isLastCMD = false;

				pDataOut.data_type = CMDType.TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION;
				pDataOut.data = SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function_data;
				break;

		case TYPE_29_QUERY_DEVICE_VERSION_FUNCTION:
			// A wrong stage is only logged, as for cmd 2; the version is still parsed.
			if (ackStage != 5) {
				Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report device class with WRONG stage code:" + ackStage + "L");
			}

			// Needs 16 array bytes: 4 marker + 1 length + 1 stage + 2 operation + 6 version + 2
			// end marker. This is the one-byte-length frame this reply uses.
			if (read_buffer.length < 16) {
				Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- cmd 29 recv_data length < 16");
				return false;
			}
			else {
				SHACMDRESULT_4_Cmd_29_DevVersion SHACMDRESULT_4_Cmd_29_DevVersion_data = new SHACMDRESULT_4_Cmd_29_DevVersion();
				char firmware_version[] = new char[3];
				// Three 16-bit little-endian parts stored as chars, major first. For example,
				// bytes 01 00 01 00 00 00 give {1, 1, 0}; once stored in devVer, this switches
				// later frames to the two-byte length.
				firmware_version[0] = (char)((read_buffer[dataIndex + index++] & 0xFF)  | (read_buffer[dataIndex + index++]  << 8 & 0xFF00));
				firmware_version[1] = (char)((read_buffer[dataIndex + index++] & 0xFF)  | (read_buffer[dataIndex + index++]  << 8 & 0xFF00));
				firmware_version[2] = (char)((read_buffer[dataIndex + index++] & 0xFF)  | (read_buffer[dataIndex + index++]  << 8 & 0xFF00));
				SHACMDRESULT_4_Cmd_29_DevVersion_data._29_usDevVersion = firmware_version;

				pDataOut.data_type = CMDType.TYPE_29_QUERY_DEVICE_VERSION_FUNCTION;
				pDataOut.data = SHACMDRESULT_4_Cmd_29_DevVersion_data;
				break;
			}

	    // Operations without a case here are rejected.
	    default:
	        Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Unknow operation code:" + operation + "L");
	        return false;
	    }

	    // Reached only after a case stored a result, so pDataOut.data is set here.
	    pDataOut.data.cmdLength = cmdLength;
	    pDataOut.data.operation = operation;
	    pDataOut.data.stage     = ackStage;

	    return true;
	}

/*
 *    Build Cmd pack/frame by layer-2 protocol ...
 *
 */
    public static byte[] makeCmdData(char[] devVer, short operation, byte cmdStage, int body_length, byte[] cmdBody)
    {
        // Frames one command in g_CmdBuff and returns a copy trimmed to the frame size. The layout
        // is begin marker, length (body + 3), stage, operation low byte first, body, end marker.
        // For example, operation 3 with no body and a one-byte length gives 4 + 1 + 1 + 2 + 0 + 2
        // = 10 bytes with length byte 3. body_length must not exceed the cmdBody array or the room
        // left in the 1280-byte buffer.
        int begin_len = g_cfrmBegin.length;
        int end_len = g_cfrmEnd.length;
        int cmd_length = body_length + 3;//+3 is: 2bytes Operation + one byte CmdStage
        int idx = 0;

        System.arraycopy(g_cfrmBegin, 0, g_CmdBuff, idx, begin_len);
        idx += begin_len;

        // two-byte size field for versioned devices, one byte otherwise
        if( operation != 29 && devVer != null && devVer.length == 3 && (devVer[0] > 1 || (devVer[0] == 1 && devVer[1] >= 1)) ){
            // Operation 29 always gets one byte, matching the cmd 29 probe in the parsers.
            // Otherwise version 1.1 or later, such as {1,1,0} or {2,0,0}, gets two bytes. In the
            // one-byte branch a length over 255 keeps only its low byte.
            g_CmdBuff[idx] = (byte)(cmd_length & 0xff);
            g_CmdBuff[idx+1] = (byte)((cmd_length >> 8) & 0xff);
            idx += 2;
        }else{
            g_CmdBuff[idx] = (byte)(cmd_length & 0xff);
            idx += 1;
        }

        g_CmdBuff[idx] = cmdStage;
        idx += 1;

        g_CmdBuff[idx] = (byte)(operation & 0xff);
        g_CmdBuff[idx+1] = (byte)((operation >> 8) & 0xff);
        idx += 2;

        //add body
        if( body_length > 0 && cmdBody != null ){
            // A null body or a zero length writes only the header and markers.
            System.arraycopy(cmdBody, 0, g_CmdBuff, idx, body_length);
            idx += body_length;
        }

        System.arraycopy(g_cfrmEnd, 0, g_CmdBuff, idx, end_len);
        idx += end_len;

        // The copy lets the caller keep the frame after the next call reuses g_CmdBuff.
        byte[] result = new byte[idx];//Make new cmd package array
        System.arraycopy(g_CmdBuff, 0, result, 0, idx);//idx is total length
        return result;
    }

    /**
     * Reads the stop flag under its lock; true only after stopLanSearch set it to 1.
     */
    private boolean isStopLanSearchByUser(){
        boolean bRet = false;
        synchronized(isStopLANSearch){
            if( isStopLANSearch.intValue() == 1 ){
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Only asks the search to stop. LANSearch_Worker reads the flag before and after
     * IOTC_Lan_Search, so once results are being handled, every found device is still processed.
     */
    public void stopLanSearch(){
        synchronized(isStopLANSearch){
            isStopLANSearch = 1;
        }
    }

    /**
     * Starts one LANSearch_Worker thread; a call while one is recorded only logs. A non-null
     * DeviceList replaces the static marrIotcDevs, which the worker uses to skip UIDs it already
     * knows. Results arrive on the main looper as messages 910, 911 and 912.
     */
    public void beginLanSearch( int time_in_ms, LanSearchResultObserver lanSearchResultObserver
            , int[] matchClassCodeArray, List<SmartDevBase> DeviceList)
    {
        Glog.D("IOTCHomeAutomationCtrl", "+beginLanSearch");
        if(DeviceList != null) {
            marrIotcDevs = DeviceList;
        }

        if( mThdLANSearch_Worker == null ){
            synchronized(isStopLANSearch){
                isStopLANSearch = 0;
            }
            // Each search gets its own DispatchMsgHandler bound to the main looper.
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
			// Stored on the controller, not on the worker, so IOTCNode reads them when the chain
			// reaches cmd 7 or cmd 11; they stay set for later queries on this controller.
			strConnectOutSSIDForQueryDevice = SSID;
			strPasswordForQueryDevice = SSID_PWD;
			queryDeviceClassCodeAndProdName(strUid,strPassword,timeoutInSec,observer);
		}

		public void queryDeviceClassCodeAndProdName(String strUid,String strPassword, int timeoutInSec, QueryDeviceObserver observer)
		{
			// One query at a time per controller: while a Querydevice_Worker thread is recorded,
			// the call only logs. The field is cleared when the worker returns or when its overall
			// timer fires.
			if( mThdQuerydevice_Worker == null ){
				mThdQuerydevice_Worker = new Thread( new Querydevice_Worker(this, strUid, strPassword, timeoutInSec, observer, new DispatchMsgHandler()));
				mThdQuerydevice_Worker.start();
			}else{
				Glog.D("IOTCHomeAutomationCtrl", "!!!!!!!! Querydevice_Worker already existed!");
			}
		}

		/**
		 * Runs on the query thread and blocks until the IOTCNode chain ends. IOTC, RDT and device
		 * info all ready means a smart device. Only an IOTC connection means an IP camera, whose
		 * class code becomes IP_Camera while still UNKNOWN. Otherwise message 909 reports failure
		 * with the node's error codes. The connection is always closed before the result is
		 * posted.
		 */
		private void queryDeviceClassCode(String strUid, String strPassword, int timeoutInSec, QueryDeviceObserver observer, Timer timer, DispatchMsgHandler uiHandler)
		{
			IOTCNode aIotcNode = new IOTCNode();
			aIotcNode.mObserver = observer;
			aIotcNode.mDevInfo.uid = strUid;
			aIotcNode.mDevInfo.dev_class_code = ClassCode.UNKNOWN;
			aIotcNode.mDevInfo.dev_product_name = "(Empty)";
			aIotcNode.mDevInfo.dev_password = strPassword;

			// connect stores aIotcNode as the delegate, so every connection event and reply for
			// this UID reaches the node's callbacks on the main thread.
			connect(strUid, timeoutInSec*1000, aIotcNode,false);

			Glog.D("IOTCHomeAutomationCtrl", "wait for IOTCNode.mQueryProcessDone become 1 [in queryDeviceClassCode] ...");

			try{
				// Blocks until a callback or a step timer calls setQueryDoneFlag; the connect
				// timers and the node's 5 s step timers are what end a stalled query.
				aIotcNode.waitForQueryDoneFlag();
				Glog.D("IOTCHomeAutomationCtrl", "........ got it ^^ [in queryDeviceClassCode]");
			}catch( InterruptedException e){
				e.printStackTrace();
			}

			// Cancels the overall query timer so that message 907 does not follow a finished
			// query.
			if (timer != null) {
				timer.cancel();
			}

			boolean bIsSmartDev = false;
			boolean bIsIPCamera = false;
			if( aIotcNode.mIsIOTCConnected && aIotcNode.mIsRDTConnected && aIotcNode.mIsDevInfoReady ){
				bIsSmartDev = true;
			}else if( aIotcNode.mIsIOTCConnected ){
				bIsIPCamera = true;
			}

			// Runs before 908 or 909 is posted, so the observer gets the result after the
			// connection and its workers are gone.
			disconnect(strUid);

			if( (bIsSmartDev == false) && (bIsIPCamera == false) ){
				if( (observer != null) && (uiHandler != null) ){
					// 909 carries the node so the handler can pass nErrCodeMain and nErrCodeSub to
					// queryDeviceFailed.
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
			// One entry per UID: an existing one is reused, keeping its ids and FIFOs, and a new
			// one starts from newDictData. The entry is put in the map before any worker starts,
			// so hacmd_ calls find it at once but queue nothing until nChannelID is valid.
			if( mConnectDict == null ){
				mConnectDict = new HashMap<String, SIOTCHACTRLINFO>();
			}
			SIOTCHACTRLINFO dictData = (SIOTCHACTRLINFO)mConnectDict.get(strUid);

			if( dictData == null ){
				dictData = newDictData();
			}

			dictData.devInfo.uid = strUid;
			// -1 means no parallel connect is pending. Connection_Worker replaces it with the id
			// from IOTC_Get_SessionID during the connect call, and disconnect can cancel that id
			// with IOTC_Connect_Stop_BySID.
			dictData.nSessionIDConnStop = -1;
			dictData.nConnt_Timeout = timeoutInMS;
			// Every later event for this UID goes to this observer through DispatchMsgHandler.
			dictData.delegate = connectionObserver;
			dictData.bWithSessionChk = bWithIOTCSessionCheck;
			Glog.D("IOTCHomeAutomationCtrl", "==== SmartDev connect to UID:" + strUid + " ===");
			Glog.D("IOTCHomeAutomationCtrl", "\t\tnSessionID = " + dictData.nSessionID);
			Glog.D("IOTCHomeAutomationCtrl", "\t\tnChannelID = " + dictData.nChannelID);

			mConnectDict.put(strUid, dictData);

			Glog.D("IOTCHomeAutomationCtrl", "!!!!!!!! mConnectDict:" + mConnectDict.toString());
			// A worker starts only when none is recorded. The field is cleared by disconnect, a
			// connect timer or a null entry, not when the sequence ends normally, so a later
			// connect logs and starts nothing until then.
			if( mThdConnection_Worker == null ){
				mThdConnection_Worker = new Connection_Worker(this, strUid, dictData, new DispatchMsgHandler());
				mThdConnection_Worker.start();
			}else{
				Glog.D("IOTCHomeAutomationCtrl", "!!!!!!!! Connection_Worker already existed!");
			}
			Glog.D("IOTCHomeAutomationCtrl", "\n\ttotal connection in dictionary:" + mConnectDict.size() + "\n-connect uid:" + strUid);
		}

    /**
     * Synchronized on the controller, so disconnects run one at a time. The worker threads belong
     * to the controller, so they are stopped whatever UID they serve; only the named UID's entry
     * is then closed and removed. Order: stop and join the workers, mark the entry dead, wake both
     * FIFOs, wait for the worker count, abort the channel, close the session, cancel a pending
     * connect, reset the ids and drop the entry.
     */
    public synchronized void disconnect( String strUid ){
        Glog.D("IOTCHomeAutomationCtrl", "+++disconnect uid:" + strUid);

        // Nothing has been connected on this controller yet.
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

        // stopThread only clears mIsRunning. interrupt wakes a worker from a FIFO wait or a sleep,
        // and join waits for it to exit; a Read_Worker inside RDT_Read is joined only after that
        // call returns.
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

            // From here on the entry itself is marked dead; every worker tests isConnectionAlive
            // after each loop pass.
            synchronized( dictData.isConnectionAlive ){
                dictData.isConnectionAlive = 0;
            }

            // notify wakes the consumer or writer if it is still waiting on an empty FIFO, so it
            // reaches its alive check.
            synchronized( dictData.rdtFIFO ){
                dictData.rdtFIFO.notify();
            }

            synchronized( dictData.rdtCmdFIFO ){
                dictData.rdtCmdFIFO.notify();
            }

            // Waits in 100 ms steps on the entry's monitor for each worker to decrement
            // nWorkerCount. After 51 steps, about five seconds, it stops waiting and closes the
            // channel anyway.
            while( bContinueWait == true ){
                nSignalTimes++;

                synchronized(dictData){
                    // nWorkerCount is a boxed Integer, hence equals(0).
                    if( dictData.nWorkerCount.equals(0) ){
                        bContinueWait = false;
                    }

                    if(bContinueWait == true) {
                        try {
                            dictData.wait(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Logs progress every 20 steps, about every two seconds.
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
                // Runs only for a valid channel: an id of 0 or more that is not the 5566 sentinel.
                // The session is closed together with the channel abort.
                int nRet = RDTAPIs.RDT_Abort(dictData.nChannelID);
				IOTCAPIs.IOTC_Session_Close(dictData.nSessionID);
                Glog.D("IOTCHomeAutomationCtrl", "\tRDT_Abort(" + dictData.nChannelID + ") ... " + nRet + "L");
            }

            //close connection
            if( dictData.nSessionIDConnStop >= 0 && dictData.nSessionIDConnStop != 5566 ){
                Glog.D("IOTCHomeAutomationCtrl", "\t1. invoke IOTC_Connect_Stop_BySID(" + dictData.nSessionIDConnStop + ")");

                // Cancels a parallel connect still in progress by the id it was started with.
                // Connection_Worker sets this back to -1 once the connect call returns, so this
                // branch covers a disconnect during that call.
                int nRet = IOTCAPIs.IOTC_Connect_Stop_BySID(dictData.nSessionIDConnStop);

                Glog.D("IOTCHomeAutomationCtrl", "\t   IOTC_Connect_Stop_BySID(" + dictData.nSessionIDConnStop + ") ... " + nRet + "L");

                // When the first stop returns -14, the session id itself is tried, and if that
                // does not also return -14, the process-wide IOTC_Connect_Stop is called.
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

            // Ids go back to the sentinel so any code still holding this entry sees it as
            // disconnected; queued commands are dropped, while the received-data FIFO is left as
            // it is.
            dictData.nConntTimes = 0;
            dictData.nSessionIDConnStop = 5566;
            dictData.nSessionID = 5566;
            dictData.nChannelID = 5566;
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
        // Appends a frame for Write_Worker and wakes it. nSleepInMS is how long Write_Worker
        // sleeps after sending this frame before it takes the next one. Returns the FIFO size
        // after adding: 3 if two frames were already waiting.
        int nRetVal = 0;
        SCMDFIFOITEM pNewCmdRecord = new SCMDFIFOITEM(cmd_body, nSleepInMS);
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
        // Cmd 2 with stage 3 and body FF 00, the same frame IOTCNode sends after the version
        // reply. Like most hacmd_ methods, it returns -1 only for an unknown UID and 0 otherwise,
        // even when nothing was queued because the channel is not open.
        short operation = 2, wCmdBodyLen = 2;
        byte stage = 3;
        byte[] cmdBody = {-1, 0};
        int nRet = -1;

        SIOTCHACTRLINFO pDictData = (SIOTCHACTRLINFO)mConnectDict.get(strUid);
        if( pDictData != null ){
            // Uses the controller-wide devVer, so the length width follows the last version reply
            // seen, whichever UID sent it.
            byte[] pBuff = makeCmdData(devVer, operation, stage, wCmdBodyLen, cmdBody);
            if( (pDictData.nChannelID >= 0) && (pDictData.nChannelID != 5566) )
                addCmdToFIFO(pDictData, pBuff, 0); //addCmdToFIFO return (int)rdtCmdFIFO.size() means the item-count in cmd-fifo
            nRet = 0;
        }
        return nRet;
    }


    /**
     * Cmd 3 with no body: a 10-byte frame with a one-byte length, or 11 bytes with two.
     */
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


    /**
     * Cmd 4 with no body; the reply carries a single count byte.
     */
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

    /**
     * Body is the outlet index and 1 or 0. Only the low 8 bits of the index are sent, so 257 goes
     * out as 1.
     */
    public int hacmd_ActiveSwitcher(String strUid, int nSwitchIdx, boolean bON){
        byte[] cmdBody = new byte[2];
        short operation = 5, wCmdBodyLen = 2;
        byte stage = 5;
        int nRet = -1;


        SIOTCHACTRLINFO dictData = (SIOTCHACTRLINFO)mConnectDict.get(strUid);
        if( dictData != null ){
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
            // getBytes uses the platform default charset. Each password has to encode to at most
            // 32 bytes to fit its half of the body; shorter ones are padded with zeros.
            byte[] pOldPassword = strOldPassword.getBytes();
            byte[] pNewPassword = strNewPassword.getBytes();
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
            // The password is zero-padded to 32 bytes and has to encode to no more than that.
            byte[] pPassword = strPassword.getBytes();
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

	/**
	 * Body is the serial byte followed by the message bytes, with no padding; the parser recovers
	 * the message length from the frame length.
	 */
	public int hacmd_ChatMessage(String strUid, byte  nSN, String strMessage) {
		int nRet = -1;
        SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
            byte cmdStage = 5;

            byte[] pMessage= strMessage.getBytes();
            byte[] cmdBody = new byte[pMessage.length+1];
            cmdBody[0] = nSN;
            System.arraycopy(pMessage, 0, cmdBody, 1, pMessage.length);
            
            short operation = 9;
            byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);

            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                addCmdToFIFO(dictData, pBuff, 0);
            }
            nRet = 0;
        }
		return nRet;
	}

	/**
	 * Cmd 6 with no body; the reply lists one on/off byte per outlet.
	 */
	public int hacmd_ReportSwitcherStatus(String strUid) {
		int nRet = -1;
        SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	byte cmdStage = 5;
        	short operation = 6;

        	byte[] pBuff = makeCmdData(devVer, operation, cmdStage, 0, null);
            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
        		addCmdToFIFO(dictData, pBuff, 0);
            }
            nRet = 0;
		}
		return nRet;
	}
	
	/**
	 * Body: PID low byte first, an ACK byte, the data length low byte first, then the data.
	 * nSleepInMS is stored with the frame so Write_Worker pauses after sending it. passiveData
	 * must hold at least nDataLength bytes.
	 */
	public int hacmd_Passive(String strUid, short usPid, boolean bACK, int nDataLength, byte[] passiveData, int nSleepInMS) {
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
            byte cmdStage = 5;
            
            // Sized like the frame buffer; only the first idx bytes are passed on to makeCmdData.
            byte []cmdBody = new byte[1280];
            int idx = 0;
            // PID low byte first; the high byte goes straight to index 1, then idx skips both.
            cmdBody[idx] = (byte) ((usPid >> 0) & 0xFF);
            cmdBody[1] = (byte) ((usPid >> 8) & 0xFF);
            idx += 2;
            cmdBody[idx++] = (byte) (bACK ? 1 : 0);
            cmdBody[idx++] = (byte) ((nDataLength >> 0) & 0xFF);
            cmdBody[idx++] = (byte) ((nDataLength >> 8) & 0xFF);

            // idx is 5 here. The frame buffer also holds up to 11 header and end bytes, so at
            // most 1264 data bytes fit. When the check fails nothing is queued, yet the method
            // still returns 0.
            if(nDataLength + idx <= g_CmdBuff.length - g_cfrmBegin.length - 2 - 1 - 2 - g_cfrmEnd.length) {  // Avoid _PassiveData overflow
                System.arraycopy(passiveData, 0, cmdBody, idx, nDataLength);
                
                idx += nDataLength;
                short operation = 1;
                byte[] pBuff = makeCmdData(devVer, operation, cmdStage, idx, cmdBody);
                if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {

                	Glog.E("IOTCHomeAutomationCtrl", new String(pBuff));
                	addCmdToFIFO(dictData, pBuff, nSleepInMS);
                	
                	String info = "FIFO write: ";
                	for(byte b : pBuff) {
                		info += String.format("0x%02X ", b);
                	}
                	Glog.E("IOTCHomeAutomationCtrl", info);
                }
            }
            nRet = 0;
        }
		return nRet;
	}
	
	/**
	 * Body is the 16-bit session id, low byte first; the reply echoes it in nSessionId.
	 */
	public int hacmd_11GetWifiList(String strUid, short sessionId) {
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	short operation = 11;
        	byte cmdStage = 5;

        	byte[] cmdBody = new byte[2];
        	cmdBody[0] = (byte) ((sessionId >> 0) & 0xFF);
        	cmdBody[1] = (byte) ((sessionId >> 8) & 0xFF);
            byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);
        	
            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
        		addCmdToFIFO(dictData, pBuff, 0);
            }
            nRet = 0;
        }
		return nRet;
	}
	
	/**
	 * Body: the SSID zero-padded to the CommandSettings SSID width, then a 32-byte passphrase
	 * field; each value has to fit its field.
	 */
	public int hacmd_15NewSetWifi(String strUid, String strSSID, String strPassword ) {
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	byte[] pSSID = strSSID.getBytes();
        	byte[] pPassPhrase = strPassword.getBytes();
        	
        	byte cmdStage = 5;
        	byte[] cmdBody = new byte[CommandSettings.getDefine().getCmd15SSIDLength() + 32];
        	System.arraycopy(pSSID, 0, cmdBody, 0, pSSID.length);
        	System.arraycopy(pPassPhrase, 0, cmdBody, CommandSettings.getDefine().getCmd15SSIDLength(), pPassPhrase.length);
        	
        	short operation = 15;
            byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);
            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
        		addCmdToFIFO(dictData, pBuff, 0);
            }
            nRet = 0;
        }
		return nRet;
	}
	
	/**
	 * Returns the FIFO size after queuing (1 or more) when the frame is queued, 0 when the channel
	 * is not open, and -1 for an unknown UID.
	 */
	public int hacmd_16GetWiFi(String strUid ) {
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	byte cmdStage = 5;
        	short operation = 16;

            byte[] pBuff = makeCmdData(devVer, operation, cmdStage, 0, null);
            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
            	nRet = addCmdToFIFO(dictData, pBuff, 0);
            } else {
            	nRet = 0;
            }
        }
		return nRet;
	}
	
	/**
	 * Cmd 17 with no body; the reply lists 4-byte type ids.
	 */
	public int hacmd_17GetAllType(String strUid ) {
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	byte cmdStage = 5;
        	short operation = 17;
        	
            byte[] pBuff = makeCmdData(devVer, operation, cmdStage, 0, null);
            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
            	addCmdToFIFO(dictData, pBuff, 0);
            }
            nRet = 0;
        }
		return nRet;
	}
	
	/**
	 * Besides queuing cmd 19, restarts the shared 60-second timer that calls
	 * setAddAccessoryDoneFlag, so a caller blocked in waitForAddAccessoryDoneFlag is released
	 * after a minute unless the flag is set earlier. The timer is restarted even when the channel
	 * is not open.
	 */
	public int hacmd_19AddAccessoryItems(String strUid ) {
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	byte cmdStage = 5;
        	short operation = 19;
        	
        	byte[] pBuff = makeCmdData(devVer, operation, cmdStage, 0, null);
            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
            	addCmdToFIFO(dictData, pBuff, 0);
            }
            
            if (timerAddAccessoryItems != null) {
                timerAddAccessoryItems.cancel();
            }
            timerAddAccessoryItems = new Timer();
    		timerAddAccessoryItems.schedule(new TimerTask() {
    			@Override
    			public void run() {
    				Glog.D("IOTCHomeAutomationCtrl", "IOTCNode - timeout_AddAccessoryItems!!!");
    				setAddAccessoryDoneFlag();
    			}
    		}, 60000);
            nRet = 0;
		}
        return nRet;
	}
	
	public int hacmd_20DeleteAccessoryItems(String strUid, int Amount, int[] AIDs ) {
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	byte cmdStage = 5;
        	short operation = 20;

        	// After a 3-byte header (1, 0, Amount), the body holds the given ids, one byte each.
        	byte[] cmdBody = new byte[3+AIDs.length];
        	// Amount is sent as given and is not compared with AIDs.length; each id keeps only its
        	// low 8 bits. AIDs must not be null.
        	cmdBody[0] = (byte) 1;
        	cmdBody[1] = (byte) 0;
        	cmdBody[2] = (byte) Amount;
        	
            for(int i = 0; i < AIDs.length; ++i)
                cmdBody[i+3]  = (byte) AIDs[i];
        	
            byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);
            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
            	addCmdToFIFO(dictData, pBuff, 0);
            }
            nRet = 0;
        }
		return nRet;
	}
	
	/**
	 * Body is the accessory type as a 4-byte little-endian int from Packet.intToByteArray_Little.
	 */
	public int hacmd_24GetAccessoryItems(String strUid, int type ) {
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	byte cmdStage = 5;
        	short operation = 24;
        	
        	byte[] cmdBody = new byte[4];
        	byte[] bytes = Packet.intToByteArray_Little(type);
        	System.arraycopy(bytes, 0, cmdBody, 0, bytes.length);
            byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);
            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
            	addCmdToFIFO(dictData, pBuff, 0);
            }
            nRet = 0;
        }
		return nRet;
	}
	
	/**
	 * Same 4-byte little-endian type body as cmd 24, sent as operation 25.
	 */
	public int hacmd_25ChangeMessageRecording(String strUid, int type) {
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	byte cmdStage = 5;
        	short operation = 25;
        	
        	byte[] cmdBody = new byte[4];
        	byte[] bytes = Packet.intToByteArray_Little(type);
        	System.arraycopy(bytes, 0, cmdBody, 0, bytes.length);
            byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);
            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
            	addCmdToFIFO(dictData, pBuff, 0);
            }
            nRet = 0;
        }
		return nRet;
	}
	
	/**
	 * Body: total, index and amount bytes, then per accessory its AID, 4-byte type and function
	 * count, and per function its code, a message byte and an 8-byte time. Size is 3 plus, per
	 * accessory, 6 + 10 × functions; for example, two accessories with 1 and 2 functions give 3 +
	 * 16 + 26 = 45 bytes. pDataInfo must hold at least nAmount entries.
	 */
	public int hacmd_26EditChangeMessageRecording(String strUid, int nTotalCount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pDataInfo)
	{
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	byte cmdStage = 5;
        	short operation = 26;
        	
        	int cmdBodyTotalLength = 0;
        	for(int i = 0; i < nAmount; ++i)
        	{
        		for(int j = 0; j <pDataInfo.get(i).nFunctionAmount; ++j){
        			cmdBodyTotalLength += (1 + 1 + 8); // F_Code + message + pLast_AlterTime;
        		}
        		cmdBodyTotalLength += (1 + 4 + 1); // AID + AccessoryType + FunctionAmount
        	}
        	cmdBodyTotalLength += 3;
        	
        	byte[] cmdBody = new byte[cmdBodyTotalLength];

        	int nowLength = 0;
        	cmdBody[nowLength] = (byte) nTotalCount;
        	++nowLength;

        	cmdBody[nowLength] = (byte) nCountIndex;
        	++nowLength;
        	
        	cmdBody[nowLength] = (byte) nAmount;
        	++nowLength;
        	
        	for(int i = 0; i < nAmount; ++i)
        	{
        		// AID
        		cmdBody[nowLength] = (byte) pDataInfo.get(i).nAID;
        		++nowLength;
        		
        		// AccessoryType
        		byte[] bytes = Packet.intToByteArray_Little(pDataInfo.get(i).nAccessoryType.getTypeID());
            	System.arraycopy(bytes, 0, cmdBody, nowLength, bytes.length);  
            	nowLength += 4;
            	
            	// FunctionAmount
            	cmdBody[nowLength] = (byte) pDataInfo.get(i).nFunctionAmount;
            	++nowLength;
                	
            	// Status
            	for(int j = 0; j < pDataInfo.get(i).nFunctionAmount; ++j)
            	{
            		cmdBody[nowLength] = (byte) pDataInfo.get(i).pFunction_message.get(j).nFunctionCode;
            		++nowLength;
            		
            		cmdBody[nowLength] = (byte) pDataInfo.get(i).pFunction_message.get(j).nMessage;
            		++nowLength;
            		
            		// The 64-bit time is written low byte first: byte k is time >>> (8 × k), for k
            		// from 0 to 7.
            		long time = pDataInfo.get(i).pFunction_message.get(j).pLast_AlterTime;
            		for (int k = 0; k < 8; ++k)
            			cmdBody[nowLength + k] = (byte) (time >>> (8 * k));
            		nowLength += 8;
            	}        		
        	}
        	
        	byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);
        	
            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
            	addCmdToFIFO(dictData, pBuff, 0);
            }
            nRet = 0;
        }
		return nRet;
	}
	
	/**
	 * Body: three header bytes, then 6 bytes per accessory (AID, 4-byte type, function code). For
	 * example, amount 3 gives 3 + 18 = 21 bytes; pDataInfo must hold at least amount entries.
	 */
	public int hacmd_27QueryFunction(String strUid, int totalCount, int countIndex, int amount, ArrayList<AccessoryDataInfo> pDataInfo ){
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	byte cmdStage = 5;
        	short operation = 27;
        	int nowLength = 0;
        	
        	int length = 0;
        	for(int i = 0; i < amount; ++i)
        		length += (1 + 4 + 1);   // (AID + AccessoryType + FunctionCode)
        	
        	byte[] cmdBody = new byte[1 + 1 + 1 + length];
        	
        	cmdBody[nowLength] = (byte) totalCount;
        	++nowLength;
        	
        	cmdBody[nowLength] = (byte) countIndex;
        	++nowLength;
        	
        	cmdBody[nowLength] = (byte) amount;
        	++nowLength;
        	
        	for(int i = 0; i < amount; ++i)
        	{
        		cmdBody[nowLength] = (byte) pDataInfo.get(i).nAID;
        		++nowLength;
        		
        		byte[] bytes = Packet.intToByteArray_Little(pDataInfo.get(i).nAccessoryType.getTypeID());  // AccessoryType
            	System.arraycopy(bytes, 0, cmdBody, nowLength, bytes.length);  
            	nowLength += 4;
        		
        		cmdBody[nowLength] = (byte) pDataInfo.get(i).nFunctionCode;
        		++nowLength;
        	}
        	
            byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);
            
            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
            	addCmdToFIFO(dictData, pBuff, 0);
            }
            nRet = 0;
        }
		return nRet;
	}
	
	/**
	 * Body: three header bytes, then per accessory its AID, 4-byte type, function code, value
	 * count and one little-endian 16-bit value per count. For example, one accessory with 2 values
	 * gives 3 + 7 + 4 = 14 bytes.
	 */
	public int hacmd_28EditQueryFunction(String strUid, int nTotalCount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pDataInfo )
	{
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	byte cmdStage = 5;
        	short operation = 28;
        	int nowLength = 0;
        	
        	int length = 0;
        	for(int i = 0; i < nAmount; ++i)
        	{
        		length += (1 + 4 + 1 + 1); // (AID + AccessoryType + FunctionCode + FunctionCodeAmount)
        		for(int j = 0; j < pDataInfo.get(i).nFunctionCodeAmount; ++j)
        			length += 2;
        	}
        	
        	byte[] cmdBody = new byte[1 + 1 + 1 + length];
        	
        	cmdBody[nowLength] = (byte) nTotalCount;
        	++nowLength;
        	
        	cmdBody[nowLength] = (byte) nCountIndex;
        	++nowLength;
        	
        	cmdBody[nowLength] = (byte) nAmount;
        	++nowLength;
        	
        	if(pDataInfo != null) {
        		for(int i = 0; i < nAmount; ++i)
        		{
        			// AID
        			cmdBody[nowLength] = (byte) pDataInfo.get(i).nAID;
        			++nowLength;
        			
        			// AccessoryType
        			byte[] bytes = Packet.intToByteArray_Little(pDataInfo.get(i).nAccessoryType.getTypeID());  
                	System.arraycopy(bytes, 0, cmdBody, nowLength, bytes.length);  
                	nowLength += 4;
        			
                	// FunctionCode
        			cmdBody[nowLength] = (byte) pDataInfo.get(i).nFunctionCode;
        			++nowLength;
                	
        			// FunctionCodeAmount
        			cmdBody[nowLength] = (byte) pDataInfo.get(i).nFunctionCodeAmount;
        			++nowLength;
        			
        			// V_FCI
        			for(int j = 0; j < pDataInfo.get(i).nFunctionCodeAmount; ++j)
        			{
        				cmdBody[nowLength] = (byte) (pDataInfo.get(i).pFunctionCodeInfo.get(j) & 0xFF);
            			++nowLength;
        				
        				cmdBody[nowLength] =  (byte)((pDataInfo.get(i).pFunctionCodeInfo.get(j) >> 8) & 0xFF);
            			++nowLength;      
        			}
        			
        		}
        	}
			
            byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);
            
            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
            	addCmdToFIFO(dictData, pBuff, 0);
            }
            nRet = 0;
        }
		return nRet;
	}

	public int hacmd_28EditQueryFunctionForOneFunctionCodeAmount(String strUid, int nAID, int nType, int nFunctionCode, short nTransfer_Code)
	{
		return 0;
	}
	/**
	 * Single-part form of cmd 27: total 1, index 0, amount data.length, then each entry's
	 * toByteArray copied in order. The body allows 6 bytes per entry, so each toByteArray result
	 * has to be 6 bytes long, and data must not be null.
	 */
	public int hacmd_27QueryFunction(String strUid, _CMD_27_N_DataInfo[] data )
	{
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	byte cmdStage = 5;
        	short operation = 27;
        	int totalCount = 1;
        	int countIndex = 0;
        	int amount = data.length;
        	
        	int nowLength = 0;
        	byte[] cmdBody = new byte[1 + 1 + 1 + 6 * amount];
        	
        	cmdBody[nowLength] = (byte) totalCount;
        	++nowLength;
        	
        	cmdBody[nowLength] = (byte) countIndex;
        	++nowLength;
        	
        	cmdBody[nowLength] = (byte) amount;
        	++nowLength;
        	
        	if(data != null) {
        		for(int i = 0; i < amount; ++i)
        		{
        			byte[] buff = data[i].toByteArray();
                	System.arraycopy(buff, 0, cmdBody, nowLength, buff.length);     
                	nowLength += buff.length;
        		}
        	}
        	
            byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);
            
            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
            	addCmdToFIFO(dictData, pBuff, 0);
            }
            nRet = 0;
        }
		return nRet;
	}
	/**
	 * Single-part cmd 28 built from Accessory objects using the first Function_Status of each:
	 * AID, 4-byte type, function code, value count and the stored _V_FCI bytes. The size allows 2
	 * bytes per value, so each _V_FCI has to be 2 × nFunctionCodeAmount bytes long.
	 */
	public int hacmd_28EditQueryFunction(String strUid, ArrayList<Accessory>  pN_Accessory)
	{
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	int totalCount = 1;
        	int countIndex = 0;
        	int amount = pN_Accessory.size();
        	byte cmdStage = 5;
        	short operation = 28;
        	int nowLength = 0;
        	
        	int pN_length = 0;
        	for(int i = 0; i < amount; ++i)
        	{
        		pN_length += (1 + 4 + 1 + 1); // (AID + AccessoryType + FunctionCode + FunctionCodeAmount)
        		for(int j = 0; j < ((Function_Status) pN_Accessory.get(i).getFunctionStatus().get(0)).nFunctionCodeAmount; ++j)
        			pN_length += 2;
        	}
        	
        	byte[] cmdBody = new byte[1 + 1 + 1 + pN_length];
        	
        	cmdBody[nowLength] = (byte) totalCount;
        	++nowLength;
        	
        	cmdBody[nowLength] = (byte) countIndex;
        	++nowLength;
        	
        	cmdBody[nowLength] = (byte) amount;
        	++nowLength;
        	
        	if(pN_Accessory != null) {
        		for(int i = 0; i < amount; ++i)
        		{
        			if(nowLength <= (1 + 1 + 1 + pN_length))
                    {
        				cmdBody[nowLength] = (byte) pN_Accessory.get(i).getAID();
            			++nowLength;
            			
            			// AccessoryType
            			byte[] bytes = Packet.intToByteArray_Little(pN_Accessory.get(i).getType().getTypeID());  
                    	System.arraycopy(bytes, 0, cmdBody, nowLength, bytes.length);  
                    	nowLength += 4;
            			
                    	// FunctionCode
            			cmdBody[nowLength] = (byte) ((Function_Status) pN_Accessory.get(i).getFunctionStatus().get(0)).nFunctionCode;
            			++nowLength;
                    	
            			// FunctionCodeAmount
            			cmdBody[nowLength] = (byte) ((Function_Status) pN_Accessory.get(i).getFunctionStatus().get(0)).nFunctionCodeAmount;
            			++nowLength;
            			
            			byte[] buff = ((Function_Status) pN_Accessory.get(i).getFunctionStatus().get(0))._V_FCI;
                    	System.arraycopy(buff, 0, cmdBody, nowLength, buff.length);     
                    	nowLength += buff.length;
                    }
        		}
        	}
        	
            byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);
            
            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
            	addCmdToFIFO(dictData, pBuff, 0);
            }
            nRet = 0;
        }
		return nRet;
	}
	
	
	/**
	 * Version query with no body. makeCmdData always gives operation 29 a one-byte length, so the
	 * frame is 10 bytes whatever devVer holds.
	 */
	public int hacmd_29QueryDevVersion(String strUid ) {
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	byte[] cmdBody = null;
        	byte cmdStage = 5;
        	short operation = 29;
            
            byte[] pBuff = makeCmdData(devVer, operation, cmdStage, 0, cmdBody);
            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
				addCmdToFIFO(dictData, pBuff, 0);
            }
            nRet = 0;
        }
		return nRet;
	}

    /**
     * Runs the connect sequence for one entry on its own thread: an IOTC session by UID, then RDT
     * channel 0. It posts 902 and 903 with each result, or 900 or 901 when a step overruns its
     * timer. With a channel it marks the entry alive and starts the consumer, reader and writer;
     * with bWithSessionChk and a session it also starts the session checker. It counts itself in
     * nWorkerCount under mask bit 1 while running.
     */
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

            // A null entry ends at once and frees the worker slot for the next connect.
            if (this.mIotcHACtrlInfo == null) {
                Glog.D(TAG, "---connection_Worker (2) uid:" + mUid);
                mIotcHACtrl.mThdConnection_Worker = null;
                return;
            }

            synchronized (mIotcHACtrlInfo) {
                mIotcHACtrlInfo.nWorkerCount++;
                mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 1;
            }

            Glog.D(TAG, "\tuid:" + mUid
                    + "\n\t\tsessionID4ConnStop:" + mIotcHACtrlInfo.nSessionIDConnStop
                    + "\n\t\ttimeout:" + mIotcHACtrlInfo.nConnt_Timeout + "ms"
                    + "\n\t\tsid" + mIotcHACtrlInfo.nSessionID
                    + "\n\t\tconnectionObserver:" + mIotcHACtrlInfo.delegate.hashCode());

            int tick_start = (int) getTickCount();
            // Report a timeout to the UI if the IOTC connection takes too long.
            timerCreateConnectionTimeOut = new Timer();
            // The timer runs on its own thread. If it fires first, 900 reaches the observer and
            // the worker slot is freed, while the connect call itself may still return later and
            // post 902.
            timerCreateConnectionTimeOut.schedule(new TimerTask() {

                @Override
                public void run() {
                    Message msg = mUIHandler.obtainMessage(900, mIotcHACtrlInfo);
                    msg.sendToTarget();
                    mIotcHACtrl.mThdConnection_Worker = null;
                }
            }, mIotcHACtrlInfo.nConnt_Timeout);

            mIotcHACtrlInfo.nConntTimes++;
            // The id from IOTC_Get_SessionID stays in nSessionIDConnStop while the parallel
            // connect runs, so disconnect can cancel it; afterwards it goes back to -1.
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

            // 902 is posted whatever the result; didFinishIOTCConnect receives the session id,
            // which is negative on failure.
            if (mIotcHACtrlInfo.delegate != null) {
                Message msg = mUIHandler.obtainMessage(902, mIotcHACtrlInfo);
                msg.sendToTarget();
            }
            if (mIotcHACtrlInfo.nSessionID >= 0) { // Connect trough with - this vendor's server.

                tick_start = (int) getTickCount();
                // The RDT step has a fixed 15-second budget, independent of nConnt_Timeout.
                int timeout = 15000;
                // Report a timeout to the UI if the RDT channel creation takes too long.
                Glog.D(TAG, "prepare to connect RDT in " + timeout + "(ms)");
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
                // Channel index 0 with a 2000 ms wait, matching the channel id the workers later
                // read and write.
                mIotcHACtrlInfo.nChannelID = RDTAPIs.RDT_Create(mIotcHACtrlInfo.nSessionID, 2000, 0);
                Glog.D(TAG, "\t\t--RDT_Create uid:" + mIotcHACtrlInfo.devInfo.uid + "--\n\t\t"
                        + "sid:" + mIotcHACtrlInfo.nSessionID + "\tnChannelID:" + mIotcHACtrlInfo.nChannelID);

                if (timerCreateConnectionTimeOut != null) {

                    timerCreateConnectionTimeOut.cancel();
                    timerCreateConnectionTimeOut = null;
                }

                // 903 carries the channel id even when it is negative; IOTCNode treats a negative
                // id as an RDT failure.
                if (mIotcHACtrlInfo.delegate != null) {
                    Message msg = mUIHandler.obtainMessage(903, mIotcHACtrlInfo);
                    msg.sendToTarget();
                }

                // isConnectionAlive is set to 1 before the workers start, so their first alive
                // check does not end them at once.
                if (mIotcHACtrlInfo.nChannelID >= 0) {
                    // Connect trough with - this vendor's server and RDT connect is success.
                    mIotcHACtrlInfo.isConnectionAlive = 1;
                    Glog.D(TAG, "!!!!!!!! mIotcHACtrlInfo.isConnectionAlive = 1!!!!!!");

                    // The consumer starts first, so frames the reader queues always have a taker.
                    // An existing worker of any UID is kept and only logged.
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
                    // On channel failure the session is closed here, while nSessionID keeps its
                    // value.
                    IOTCAPIs.IOTC_Session_Close(mIotcHACtrlInfo.nSessionID);
                }

                // Let's active the thread for session check 
                if (mIotcHACtrlInfo.bWithSessionChk) {
                    // The checker starts whenever a session exists, even if the channel failed.
                    if (mThdSession_Worker == null) {
                        mThdSession_Worker = new Session_Worker(mIotcHACtrl, mUid, mIotcHACtrlInfo, mUIHandler);
                        mThdSession_Worker.start();
                    } else {
                        Glog.D(TAG, "!!!!!!!! Session_Worker already existed!");
                    }
                }
            }

            synchronized (mIotcHACtrlInfo) {
                Glog.D(TAG, "\tchange byteWorkerIdentifyMsk from " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
                // Clears bit 1 and decrements under the entry's lock, the same monitor disconnect
                // waits on.
                mIotcHACtrlInfo.byteWorkerIdentifyMsk &= (byte) ~(1);
                Glog.D(TAG, "\t                             to " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));

                mIotcHACtrlInfo.nWorkerCount--;
            }

            Glog.D(TAG, "\ttotal connection in dictionary:" + mConnectDict.size());

            Glog.D(TAG, "---connection_Worker (1) uid:" + mUid);
        }
    }

    /**
     * Cmd 30 (0x1e): message id, nTotal, nIndex and the accessory count, one byte each, then per
     * accessory its AID, 4-byte type, function code, value count and each value as 16 bits low
     * byte first. For example, one accessory with 2 values gives 4 + 7 + 4 = 15 bytes.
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
            
            // Byte 1 of the body carries nTotal and byte 2 carries nIndex.
            int dataIndex = nTotal;
            int dataTotal = nIndex;
            
            cmdData[curPos] = (byte) nMessageID; // message ID
            cmdData[curPos+1] = (byte) dataIndex; // total data amount.
            cmdData[curPos+2] = (byte) dataTotal; // with data amount.
            cmdData[curPos+3] = (byte) nAccessoryAmout; // amount of byte datas for following  Function datas

            // curPos points at the last byte written; each field step advances it before writing.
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
     * Cmd 31 (0x1f) with no body; the reply is decoded by the shared accessory parser.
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
     * Cmd 32 (0x20): the same four header bytes as cmd 30, then per accessory its AID, 4-byte
     * type, function code and count, with no value bytes, so the body is 4 + 7 per accessory.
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
     * Payload size is 4 + 7 per accessory: AID, 4-byte type, function code and amount.
     */
    public int hacmd_33evicePushToClientFunction(String uid, int nMessageID, int nTotal, int nIndex, int nAccessoryAmout, ArrayList<AccessoryDataInfo> nArrayAIDInfo) {
        // Same layout as cmd 32, sent as operation 0x21; when nArrayAIDInfo is not null it must
        // hold at least nAccessoryAmout entries.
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
                nLength += 1 + 4 + 1 + 1;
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
     * Clears the flag, then waits on this controller's monitor with no loop or timeout, so it
     * returns on the first notify, including one from the 60-second timer, or on an interrupt.
     * Because the flag is cleared first, the matching set has to come after this call starts
     * waiting.
     */
    public void waitForAddAccessoryDoneFlag() throws InterruptedException {
        synchronized (this) {
            mAddAccessoryDone = false;         
            wait();
            
        }
    }
    
    /**
     * Sets the flag and wakes one waiter only on the first call after a clear; repeated calls only
     * log.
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
     * Moves received frames to the main thread: takes the oldest rdtFIFO entry and posts it with
     * the entry as message 904, until stopThread is called or the entry is marked dead. It waits
     * on rdtFIFO while the list is empty; Read_Worker and disconnect notify it.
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
        
        public void stopThread() {
            mIsRunning = false;
        }

        @Override
        public void run() {

            Glog.D(TAG, "\t+++rdtFIFOConsumer_Worker mUid:" + mUid);

            synchronized (mIotcHACtrlInfo) {
                mIotcHACtrlInfo.nWorkerCount++;
                mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 0x10;
            }

            int last_checkFIFO = 0,
                    cur_time = 0;
            byte[] headData = null;
            boolean bContinue = true;
            mIsRunning = true;
            while (bContinue && mIsRunning) {
                cur_time = (int) IOTCHomeAutomationCtrl.getTickCount();

                last_checkFIFO = cur_time;
                headData = null;
                try {
                    synchronized (mIotcHACtrlInfo.rdtFIFO) {
                        // A single if, not a loop: after a wakeup with nothing queued, such as a
                        // disconnect notify, headData stays null and the loop goes on to the alive
                        // check.
                        if (mIotcHACtrlInfo.rdtFIFO.isEmpty()) {
                            mIotcHACtrlInfo.rdtFIFO.wait();
                        }
                        
                        if(mIotcHACtrlInfo.rdtFIFO.size() >= 1){
                            headData = mIotcHACtrlInfo.rdtFIFO.remove(0);
                            
                        }
                        
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Each read frame is posted on its own; onReadFromRDTChannel splits it again if it
                // holds several commands.
                if (headData != null) {
                    DispatchMsgHandler.SParam4ReadFromRDTChannel param = mUIHandler.new SParam4ReadFromRDTChannel(mIotcHACtrlInfo, headData);
                    Message msg = mUIHandler.obtainMessage(904, param);
                    msg.sendToTarget();
                }

                // Stop once the connection has been marked as dead.
                synchronized (mIotcHACtrlInfo.isConnectionAlive) {
                    if (mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
                        Glog.D(TAG, "\t\t----rdtFIFOConsumer_Worker----get condConnectionAlive signal...");
                        bContinue = false;
                        // continue only re-tests the loop condition, which is now false.
                        continue;
                    }
                }
            }

            synchronized (mIotcHACtrlInfo) {
                Glog.D(TAG, "\tchange byteWorkerIdentifyMsk from " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
                // Clears bit 0x10 and decrements the count disconnect waits on.
                mIotcHACtrlInfo.byteWorkerIdentifyMsk &= (byte) ~(0x10);
                Glog.D(TAG, "\t                             to " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));

                mIotcHACtrlInfo.nWorkerCount--;
            }
            Glog.D(TAG, "\t---rdtFIFOConsumer_Worker uid:" + (mIotcHACtrlInfo.devInfo == null ? "(null)" : mIotcHACtrlInfo.devInfo.uid));
        }
    }
	
	/**
	 * Reads whole frames from the RDT channel. It first reads a header of the marker plus five
	 * bytes, gets the full frame size from parseHeader, then reads the rest, possibly over several
	 * reads, and queues the complete frame on rdtFIFO. -10007 is retried quietly, while -10006,
	 * -23 and -22 post 900 and stop the thread.
	 */
	private class Read_Worker extends Thread {
		private final String TAG = "Read_Worker";
		/**
		 * Nine bytes covers the marker, either length width, stage and operation. The smallest
		 * frame is 10 bytes, so a header read never takes bytes of the next frame.
		 */
		private final int HEADER_SIZE = (g_cfrmBegin.length + 5);
		
		private boolean mIsRunning = false;
		
		private IOTCHomeAutomationCtrl mIotcHACtrl = null;
		private String mUid = null;
		private SIOTCHACTRLINFO mIotcHACtrlInfo = null;
		private DispatchMsgHandler mUIHandler = null;
		
		public Read_Worker(IOTCHomeAutomationCtrl ctl, String strUid, SIOTCHACTRLINFO dictData, DispatchMsgHandler uiMessageHandler) {
			mIotcHACtrl = ctl;
			mUid = strUid;
			mIotcHACtrlInfo = dictData;
			mUIHandler = uiMessageHandler;
		}
		
		public void stopThread() {
			mIsRunning = false;
		}
		
		@Override
		public void run() {
			
			Glog.D(TAG, "\t+++read_Worker mUid:" + mUid);
			
			synchronized (mIotcHACtrlInfo) {
				mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 8;
				++mIotcHACtrlInfo.nWorkerCount;
			}
			
			mIsRunning = true;
			
			int last_readRDT = 0;
			
			int totalLen = 0;
			boolean bContinue = true;
			
			boolean recvWait = false;
			int readIdx = 0;
			byte[] rdt_read_buff = null;
			byte[] rdt_read_result = new byte[1280];
			while (bContinue && mIsRunning) {
			
				// Reads only while session and channel ids are valid; otherwise the pass only
				// tests the alive flag.
				if (mIotcHACtrlInfo.nSessionID >= 0 && mIotcHACtrlInfo.nSessionID != 5566) {
					if (mIotcHACtrlInfo.nChannelID >= 0 && mIotcHACtrlInfo.nChannelID != 5566) {
						int nReadLen;
						last_readRDT = (int) getTickCount();
						
						// recvWait is true while a frame is only partly received; the header is
						// then not read again and the next read continues at readIdx.
						if(!recvWait) {
							byte[] rdt_header = new byte[HEADER_SIZE];
							readIdx = 0;
							nReadLen = readRDTData(rdt_header);
							
							if(nReadLen <= 0)
							{
								// -10007 is passed over without a log and the read is tried again
								// on the next pass; the three listed codes post 900, so the
								// observer sees timeoutIOTCConnect, and end the worker.
								if (nReadLen != -10007) {
									Glog.D(TAG, "==!!!!!!!!!===================================================================================");
									Glog.D(TAG, "\t\t!!!Uid:" + mIotcHACtrlInfo.devInfo.uid + " RDT_Read errcode:" + nReadLen + "L");
									Glog.D(TAG, "==!!!!!!!!!===================================================================================");
									
									switch(nReadLen) {
										case -10006:
										case -23:
										case -22:
											// Notify the UI handler of the failure
											Message msg = mUIHandler.obtainMessage(900, mIotcHACtrlInfo);
											msg.sendToTarget();
										
											Read_Worker.this.stopThread();
											break;
									}
								}
								continue;
							}
							
							totalLen = parseHeader(rdt_header);
							// parseHeader returns -1 on a bad marker, which is below the header
							// size, so those header bytes are dropped and reading starts over.
							if (totalLen < rdt_header.length) {
								Glog.D(TAG, "RDT_Read Header len error: "+ Glog.getGianni_byte10String(rdt_header));
								continue;
							}
							
							// Sized to the whole frame; for example, a two-byte length of 0x0010
							// gives 16 + 4 + 2 + 2 = 24 bytes.
							rdt_read_result = new byte[totalLen];
							System.arraycopy(rdt_header, 0, rdt_read_result, readIdx, rdt_header.length);
							readIdx += rdt_header.length;
						}
						
						// Asks only for what the frame still lacks, so bytes of the following
						// frame stay in the channel.
						rdt_read_buff = new byte[totalLen - readIdx];
						nReadLen = readRDTData(rdt_read_buff);
						
						if (nReadLen > 0) {
							System.arraycopy(rdt_read_buff, 0, rdt_read_result, readIdx, nReadLen);
							readIdx += nReadLen;
							
							if(readIdx < totalLen) {
								recvWait = true;
								Glog.E("Alden", "RDT_Read RECV wait ... ");
								continue;
							}
							
							Glog.E("Alden", "RDT_Read RECV ALL");
							recvWait = false;
							
							Glog.E(	"Alden", "==!!!!!!!!!=RDT_Read===S UID:" + mIotcHACtrlInfo.devInfo.uid + ", \nFIFO read: (" + Glog.getGianni_byte10String(rdt_read_result) + ")\n==!!!!!!!!!=RDT_Read===E");
							
							// Hands the finished frame to RdtFIFOConsumer_Worker. A new result
							// array is made for every header, so a queued frame is not overwritten
							// by the next one.
							synchronized(mIotcHACtrlInfo.rdtFIFO) {
								mIotcHACtrlInfo.rdtFIFO.add(rdt_read_result);
								mIotcHACtrlInfo.rdtFIFO.notify();
							}
						}
						else if (nReadLen != -10007) {
							Glog.D(TAG, "==!!!!!!!!!===================================================================================");
							Glog.D(TAG, "\t\t!!!Uid:" + mIotcHACtrlInfo.devInfo.uid + " RDT_Read errcode:" + nReadLen + "L");
							Glog.D(TAG, "==!!!!!!!!!===================================================================================");
						
							switch(nReadLen) {
								case -10006:
								case -23:
								case -22:
									// Notify the UI handler of the failure
									Message msg = mUIHandler.obtainMessage(900, mIotcHACtrlInfo);
									msg.sendToTarget();
									
									Read_Worker.this.stopThread();
									break;
							}
						}	
					}
				}
				
				// Stop once the parent marks the connection as no longer alive
				synchronized(mIotcHACtrlInfo.isConnectionAlive) {
					if(mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
						Glog.D(TAG, "\t\t----read_Worker----get condConnectionAlive signal...");
						bContinue = false;
					}
				}
			}
			
			synchronized (mIotcHACtrlInfo) {
				Glog.D(TAG, "\tchange byteWorkerIdentifyMsk from " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				mIotcHACtrlInfo.byteWorkerIdentifyMsk &= (~8);
				Glog.D(TAG, "\t                             to " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				--mIotcHACtrlInfo.nWorkerCount;
			}
			
			Glog.D(TAG, "\t---read_Worker uid:" + ((mIotcHACtrlInfo.devInfo != null) ? mIotcHACtrlInfo.devInfo.uid : "(null)"));
		}
		
		/**
		 * Every read uses the entry's channel and a 2000 ms wait; the callers treat a positive
		 * result as the byte count and anything else as a code.
		 */
		private int readRDTData(byte[] rdt_read_buff) {
			return RDTAPIs.RDT_Read(mIotcHACtrlInfo.nChannelID, rdt_read_buff, rdt_read_buff.length, 2000);
		}
		
		// Returns the total frame length, or -1 when the frame begin mark does not match
		private int parseHeader(byte[] read_buffer) {
			
			int totalLen = 0;
			
			byte[] recvFrmBegin = new byte[g_cfrmBegin.length];
			int idx = 0;
			
			System.arraycopy(read_buffer, idx, recvFrmBegin, 0, g_cfrmBegin.length);
			if(!Arrays.equals(recvFrmBegin, g_cfrmBegin)) {
				totalLen = -1;
			}
			else {
				idx += g_cfrmBegin.length;
				
				// Same cmd 29 probe as the parsers. The size is the one-byte length plus marker,
				// length byte and end marker; a length of 9 gives 9 + 4 + 1 + 2 = 16.
				if(read_buffer[idx] == 9 && read_buffer[idx + 1 + 1] == (byte)(29)) {
					totalLen = (read_buffer[idx] & 0xFF);
					totalLen += g_cfrmBegin.length + 1 + g_cfrmEnd.length;
				}
				else {
					if(devVer != null && devVer.length == 3 && devVer[0] >= 0x01 && devVer[1] >= 0x01 && devVer[2] >= 0x00) {		// FW:1.1.0
						// Two-byte length: for example, bytes 20 00 give 32 + 4 + 2 + 2 = 40 bytes
						// in all.
						totalLen = (read_buffer[idx++] & 0xFF);
						totalLen |= ((read_buffer[idx++] << 8) & 0xFF00);
						totalLen &= 0xFFFF;
						totalLen += g_cfrmBegin.length + 2 + g_cfrmEnd.length;
					}
					else {
						totalLen = (read_buffer[idx] & 0xFF);
						totalLen += g_cfrmBegin.length + 1 + g_cfrmEnd.length;
					}
				}
			}
			
			return totalLen;
		}
	}
	
	/**
	 * Sends queued frames in order: takes the oldest SCMDFIFOITEM, writes it with RDT_Write, posts
	 * 905 with the result, then sleeps for the item's nSleepInMS before the next one. It waits on
	 * rdtCmdFIFO while the list is empty, woken by addCmdToFIFO or disconnect. A failed write is
	 * logged and reported, and the frame is not sent again.
	 */
	private class Write_Worker extends Thread {
		private final String TAG = "Write_Worker";
		
		private boolean mIsRunning = false;
		
		private IOTCHomeAutomationCtrl mIotcHACtrl = null;
		private String mUid = null;
		private SIOTCHACTRLINFO mIotcHACtrlInfo = null;
		private DispatchMsgHandler mUIHandler = null;
		
		public Write_Worker(IOTCHomeAutomationCtrl ctl, String strUid, SIOTCHACTRLINFO dictData, DispatchMsgHandler uiMessageHandler) {
			mIotcHACtrl = ctl;
			mUid = strUid;
			mIotcHACtrlInfo = dictData;
			mUIHandler = uiMessageHandler;
		}
		
		public void stopThread() {
			mIsRunning = false;
		}
		
		@Override
		public void run() {
			Glog.D(TAG, "\t+++write_Worker mUid:" + mUid);
			
			synchronized (mIotcHACtrlInfo) {
				++mIotcHACtrlInfo.nWorkerCount;
				mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 4;
			}
			
			int now;
			int last_checkCmdFIFO = 0;
			
			boolean bContinue_checkCmdFIFO = true;
			SCMDFIFOITEM rdtWriteData = null;
			
			mIsRunning = true;
			
			while (bContinue_checkCmdFIFO && mIsRunning) {
				now = (int) getTickCount();
				last_checkCmdFIFO = now;
				
				try {
					rdtWriteData = null;
					
					synchronized(mIotcHACtrlInfo.rdtCmdFIFO) {
						if(mIotcHACtrlInfo.rdtCmdFIFO.isEmpty()) {
							// A single if, not a loop: a wakeup with nothing queued leaves
							// rdtWriteData null and falls through to the alive check.
							mIotcHACtrlInfo.rdtCmdFIFO.wait();
						}
						
						if(mIotcHACtrlInfo.rdtCmdFIFO.size() >= 1) {
							rdtWriteData = mIotcHACtrlInfo.rdtCmdFIFO.remove(0);
						}
					}
					
					if(rdtWriteData != null) {
						String debug = "RDT write: ";
						for(byte v : rdtWriteData.data) {
							debug += String.format("0x%02X ",v);
						}
						debug += String.format("\n ---- with sleep %d(ms)", rdtWriteData.nSleepInMS);
						Glog.D(TAG, "IOTC " + debug);
						
						// Frames are written exactly as built; replies are not awaited here but
						// come back through Read_Worker.
						int nRet = RDTAPIs.RDT_Write(mIotcHACtrlInfo.nChannelID, rdtWriteData.data, rdtWriteData.data.length);
						
						Glog.D(TAG, "---- RDT_Write ------Write_Worker  nRet = " + nRet + "--------------------------------------");
						
						if(nRet < 0) {
							Glog.E(	"Alden", "==!!!!!!!!!=RDT_Write_ERROR==S\n  Uid: " + mIotcHACtrlInfo.devInfo.uid + " IOTC_Session_Write ret:" + new Integer(nRet) +"\n  data: "+ Glog.getGianni_byte10String(rdtWriteData.data) + "\n==!!!!!!!!!=RDT_Write_ERROR==E");
						}
						else {
							Glog.E(	"Alden", "==!!!!!!!!!=RDT_Write==S UID:" + mIotcHACtrlInfo.devInfo.uid + ", \nFIFO write: (" + Glog.getGianni_byte10String(rdtWriteData.data) + ")\n==!!!!!!!!!=RDT_Write==E");
						}
						
						// update UI
						DispatchMsgHandler.SParam4WriteToRDTChannel param = mUIHandler.new SParam4WriteToRDTChannel(nRet, mIotcHACtrlInfo, rdtWriteData.data);
						Message msg = mUIHandler.obtainMessage(905, param);
						msg.sendToTarget();
					
						// Pacing delay set by the caller. An interrupt during it, as disconnect
						// sends, is caught, and the loop goes on to its checks.
						Thread.sleep(rdtWriteData.nSleepInMS);
					}
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				synchronized(mIotcHACtrlInfo.isConnectionAlive) {
					if(mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
						Glog.D(TAG, "\t\t----write_Worker----get condConnectionAlive signal...");
						bContinue_checkCmdFIFO = false;
					}
				}
			}
			
			synchronized (mIotcHACtrlInfo) {
				Glog.D(TAG, "\tchange byteWorkerIdentifyMsk from " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				mIotcHACtrlInfo.byteWorkerIdentifyMsk &= (~4);
				Glog.D(TAG, "\t                             to " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				--mIotcHACtrlInfo.nWorkerCount;
			}
			
			Glog.D(TAG, "\t---write_Worker uid:" + ((mIotcHACtrlInfo.devInfo != null) ? mIotcHACtrlInfo.devInfo.uid : "(null)"));
		}
	}
	
	/**
	 * While bWithSessionChk is set, polls the session and channel every 5 s, copies the remote
	 * address, mode and NAT types into the entry when the session check succeeds, and posts 906
	 * with both results. Without the flag it only registers and unregisters itself.
	 */
	private class Session_Worker extends Thread {
		private final String TAG = "Session_Worker";
		
		private boolean mIsRunning = false;
		
		private IOTCHomeAutomationCtrl mIotcHACtrl;
		private String mUid;
		private SIOTCHACTRLINFO mIotcHACtrlInfo;
		private DispatchMsgHandler mUIHandler;
		
		private Timer timerSessionWorker = new Timer();
		
		public Session_Worker(IOTCHomeAutomationCtrl ctl, String strUid, SIOTCHACTRLINFO dictData, DispatchMsgHandler uiMessageHandler) {
			mIotcHACtrl = ctl;
			mUid = strUid;
			mIotcHACtrlInfo = dictData;
			mUIHandler = uiMessageHandler;
		}
		
		public void stopThread() {
			mIsRunning = false;
		}
		
		@Override
		public void run() {
			Glog.D(TAG, "\t+++session_Worker mUid:" + mUid);
			
			synchronized (mIotcHACtrlInfo) {
				mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 2;
				++mIotcHACtrlInfo.nWorkerCount;
			}
			
			if(mIotcHACtrlInfo.bWithSessionChk) {
				mIsRunning = true;
				
				int nRet1 = 268435455;
				int nRet2 = 268435455;
				
				boolean bContinue = true;
				while (bContinue && mIsRunning) {
					try {
						// The first check runs 5 s after start; an interrupt from disconnect cuts
						// the sleep short.
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// Both results are reset on every pass; a check that was skipped because its
					// id is unset is reported with this initial value in 906.
					nRet1 = 268435455;
					nRet2 = 268435455;
					if (mIotcHACtrlInfo.nSessionID >= 0 && mIotcHACtrlInfo.nSessionID != 5566) {
						synchronized(mUIHandler) {
							nRet1 = IOTCAPIs.IOTC_Session_Check(mIotcHACtrlInfo.nSessionID, mIotcHACtrlInfo.pSessionStatus);
						}
						
						if (nRet1 >= 0) {
							// RemoteIP bytes become a String in the default charset. The port is
							// cast to short, so ports above 32767 read as negative.
							mIotcHACtrlInfo.devInfo.ip = new String(mIotcHACtrlInfo.pSessionStatus.RemoteIP);
							mIotcHACtrlInfo.devInfo.port = (short)mIotcHACtrlInfo.pSessionStatus.RemotePort;
							mIotcHACtrlInfo.nConntMode = mIotcHACtrlInfo.pSessionStatus.Mode;
							mIotcHACtrlInfo.nDevNAT = mIotcHACtrlInfo.pSessionStatus.NatType;
							mIotcHACtrlInfo.nClientNAT = IOTCAPIs.IOTC_Get_Nat_Type();
						}
						else {
							Glog.D(TAG, ">>>Uid:" + mIotcHACtrlInfo.devInfo.uid + " IOTC_Session_Check ..." + nRet1);
						}
					}
					
					if (mIotcHACtrlInfo.nChannelID >= 0 && mIotcHACtrlInfo.nChannelID != 5566) {
						synchronized(mUIHandler) {
							nRet2 = RDTAPIs.RDT_Status_Check(mIotcHACtrlInfo.nChannelID, mIotcHACtrlInfo.pChannelStatus);
						}
						
						if (nRet2 < 0) {
							Glog.D(TAG, ">>>Uid:" + mIotcHACtrlInfo.devInfo.uid + " RDT_Status_Check ..." + nRet2);
						}
					}
					
					DispatchMsgHandler.SParam4OnUpdateSessionCheck param = mUIHandler.new SParam4OnUpdateSessionCheck(mIotcHACtrlInfo, nRet1, nRet2);
					Message msg = mUIHandler.obtainMessage(906, param);
					msg.sendToTarget();
					
					// Stop once the parent marks the connection as no longer alive
					synchronized(mIotcHACtrlInfo.isConnectionAlive) {
						if (mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
							Glog.D(TAG, "\t\t----session_Worker----get condConnectionAlive signal...");
							bContinue = false;
						}
					}
				}
			
				Glog.D(TAG, "bContinue:" + String.valueOf(bContinue));
			}
			
			synchronized (mIotcHACtrlInfo) {
				Glog.D(TAG, "\tchange byteWorkerIdentifyMsk from " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				mIotcHACtrlInfo.byteWorkerIdentifyMsk &= (~2);
				Glog.D(TAG, "\t                             to " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				--mIotcHACtrlInfo.nWorkerCount;
			}
			
			timerSessionWorker.cancel();
			Glog.D(TAG, "\t---session_Worker uid:" + ((mIotcHACtrlInfo.devInfo != null) ? mIotcHACtrlInfo.devInfo.uid : "(null)"));
		}
		
	}

	/**
	 * Observer for the query and LAN-search paths that drives one device through a chain of
	 * commands written straight to the channel. On a channel it sends cmd 29; the replies lead on
	 * to cmd 2, 3, 7 and then 15. Any failed step, 5 s timeout or final reply calls
	 * setQueryDoneFlag. Results collect in mDevInfo and the flags; the callbacks run on the main
	 * thread while the query thread waits.
	 */
	private class IOTCNode implements ConnectionObserver {
		private final String TAG = "IOTCNode";
		public SIOTCDEVINFO	mDevInfo;
		public boolean        mQueryProcessDone;
		public boolean		    mIsIOTCConnected;
		public boolean		    mIsRDTConnected;
		public boolean           mIsDevInfoReady;
		/**
		 * -1 when the IOTC connect failed, -2 when the RDT channel failed; nErrCodeSub then holds
		 * the negative id that was returned.
		 */
		public int nErrCodeMain;
		public int nErrCodeSub;
		public QueryDeviceObserver mObserver;
		/**
		 * Step timer shared by the reply steps; each reply cancels the running one, and
		 * setQueryDoneFlag cancels it too.
		 */
		private Timer timerQueryDevName;

		private IOTCNode() {
			mDevInfo = new SIOTCDEVINFO();
			mQueryProcessDone = false;
		}

		/**
		 * The flag is cleared when the node is built, so a setQueryDoneFlag call made before or
		 * during this wait releases the caller; nothing else ends the wait.
		 */
		public void waitForQueryDoneFlag() throws InterruptedException {
			synchronized (this) {
				while (!mQueryProcessDone) {
					wait();
				}
			}
		}

		/**
		 * Several paths can report the end of one query: connect timeouts, a failed connect, the 5
		 * s reply timer and a failed write. Only the first call after the flag is cleared sets it
		 * and wakes the waiter. Every call cancels the pending step timer; later calls otherwise
		 * only log.
		 */
		public void setQueryDoneFlag() {
			synchronized (this) {
				if (timerQueryDevName != null) {
					timerQueryDevName.cancel();
					timerQueryDevName = null;
				}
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

		/**
		 * Reached through message 900, from the connect timer or a Read_Worker error. Clears all
		 * readiness flags and ends the query.
		 */
		@Override
		public void timeoutIOTCConnect() {
			Glog.D(TAG, ">>>> timeoutIOTCConnect" + "\n\tuid:" + mDevInfo.uid);
			mIsIOTCConnected = false;
			mIsRDTConnected = false;
			mIsDevInfoReady = false;
			setQueryDoneFlag();
		}

		@Override
		public void didFinishIOTCConnect(String sUid, int nSID) {
			Glog.D(TAG, ">>>> didFinishIOTCConnect" + "\n\tuid:" + sUid + "\n\tsessionID:" + nSID);
			// A negative session id records -1 and the id as error codes and ends the query;
			// success only sets the flag and waits for 903.
			if (nSID >= 0) {
				mIsIOTCConnected = true;
			}
			else {
				nErrCodeMain = -1;
				nErrCodeSub = nSID;
				setQueryDoneFlag();
			}
			Glog.D(TAG, "---- didFinishIOTCConnect --------------------------------------------");
		}

		/**
		 * Keeps mIsIOTCConnected, so a device that reached IOTC but not RDT is later classed as an
		 * IP camera.
		 */
		@Override
		public void timeoutRDTConnect() {
			Glog.D(TAG, ">>>> timeoutRDTConnect" + "\n\tuid:" + mDevInfo.uid);
			mIsRDTConnected = false;
			mIsDevInfoReady = false;
			setQueryDoneFlag();
		}

		/**
		 * Covers the version and class-code replies; cancelled when the cmd 2 reply arrives.
		 */
		private Timer timerQueryClassCode;
		@Override
		public void didFinishRDTConnect(String sUid, int nChannelIdx, int nRefSID) {
			Glog.D(TAG, ">>>> didFinishRDTConnect" + "\n\tuid:" + sUid + "\n\tchannelID:" + nChannelIdx);
			// A negative channel records -2 and the id and ends the query; the IOTC flag stays
			// set, so the device counts as an IP camera.
			if (nChannelIdx < 0) {
				nErrCodeMain = -2;
				nErrCodeSub = nChannelIdx;
				Glog.D(TAG, "!!!RDT channelID:"+nChannelIdx + "L");
				mIsRDTConnected = false;
				setQueryDoneFlag();
			}
			else {
				mIsRDTConnected = true;

				timerQueryClassCode = new Timer();
				// Five seconds for the version reply and the class-code reply that follows it.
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
				// The chain opens with cmd 29, the version query. devVer may still be null here,
				// and operation 29 always gets a one-byte length anyway. The frame goes straight
				// to RDT_Write, not through rdtCmdFIFO.
				byte[] pBuff = makeCmdData(devVer,operation, cmdStage, 0, null);
				String strMsgWrite = "RDT write: ";
				for(byte val : pBuff){
					strMsgWrite += String.format("0x%02X ", val);
				}
				Glog.D(TAG, strMsgWrite);
				int nRet = RDTAPIs.RDT_Write(nChannelIdx, pBuff, pBuff.length);
				Glog.D(TAG, "---- RDT_Write ------didFinishRDTConnect---------nRet = "+ nRet + "-----------------------------");
				// A failed first write ends the query with the device info marked not ready.
				if (nRet < 0) {
					mIsDevInfoReady = false;
					setQueryDoneFlag();
				}

			}
			Glog.D(TAG, "---- didFinishRDTConnect --------------------------------------------");
		}

		@Override
		public void onReadFromRDTChannel(String strUid, int sessionID,
										 int channelIdx, byte[] read_buff) {
			// Handles each frame read for this query on the main thread. It splits the buffer with
			// checkRDTRecvData and parses each command; chain steps send the next command, and
			// most other replies mark the device info ready and end the query. Commands that fail
			// to parse are skipped.
			int nCMDNum = 0, idx = 0;
			int[] rdtCMDIndex = checkRDTRecvData(devVer, read_buff.length, read_buff);

			// the buffer may hold several commands; split it by the reported lengths
			while (nCMDNum < rdtCMDIndex.length) {
				// Stops at a size that would run past the buffer. For example, sizes {12, 20} on a
				// 30-byte buffer copy the first 12 bytes, then 12 + 20 > 30 ends the loop.
				if (read_buff.length < rdtCMDIndex[nCMDNum] || rdtCMDIndex[nCMDNum] + idx > read_buff.length)
					break;
				byte[] read_buffs = new byte[rdtCMDIndex[nCMDNum]];
				System.arraycopy(read_buff, idx, read_buffs, 0, rdtCMDIndex[nCMDNum]);
				idx += rdtCMDIndex[nCMDNum];

				SHACMDRESULTALL pDataOut = new SHACMDRESULTALL();
				if (parseRDTRecvData(devVer, read_buffs.length, read_buffs, pDataOut) && pDataOut.data != null) {
					switch (pDataOut.data.operation) {
						// Class-code reply: stores the code, then asks for the product name under
						// a new 5 s timer.
						case TYPE_2_REPORT_DEVICE_CLASS:
						{
							Glog.D("IOTCNode", "+++IOTCNode.onReadFromRDTChannel operation:2 responsed.");
							if (timerQueryClassCode != null) {
								timerQueryClassCode.cancel();
								timerQueryClassCode = null;
							}
							SHACMDRESULT_4_Cmd_2_DevClassCode result = (SHACMDRESULT_4_Cmd_2_DevClassCode) pDataOut.data;
							mIsDevInfoReady = true;
							mDevInfo.dev_class_code = result._2_usDevClassCode;
							Glog.D("IOTCNode", "==================================================");
							Glog.D("IOTCNode", "^^ Device mDevInfo.uid --> " + mDevInfo.uid);
							Glog.D("IOTCNode", "^^ Device class code --> " + mDevInfo.dev_class_code);
							Glog.D("IOTCNode", "==================================================");

							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask() {

								@Override
								public void run() {
									Glog.D("IOTCNode", "IOTCNode - timeout_QueryDevName!!! <raise at IOTCNode.onReadFromRDTChannel with operation:2 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000L);

							// request the product name
							short operation = 3;
							byte stage = 5;
							byte[] pBuff = makeCmdData(devVer, operation, stage, 0, null);
							String debug1 = "RDT write: ";
							for (byte v : pBuff) {
								debug1 += (String.format("0x%02X ", v));
							}
							Glog.D("IOTCNode", debug1);
							Glog.E("Orlando", "Query read CMD 2 send CMD 3");
							int nRet = RDTAPIs.RDT_Write(channelIdx, pBuff, pBuff.length);
							Glog.D("IOTCNode", "---- RDT_Write ------onReadFromRDTChannel 3---------nRet=" + nRet + "-----------------------------");
							if (nRet < 0) {
								setQueryDoneFlag();
							}

							Glog.D("IOTCNode", "---IOTCNode.onReadFromRDTChannel operation:2 ---------------------------------------");
							break;
						}
						case TYPE_3_REPORT_DEVICE_PRODUCT_NAME:
						{
							Glog.D("IOTCNode", "+++IOTCNode.onReadFromRDTChannel operation:3 responsed.");
							if (timerQueryDevName != null) {
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							SHACMDRESULT_4_Cmd_3_ProdName result = (SHACMDRESULT_4_Cmd_3_ProdName) pDataOut.data;
							if (result._3_prod_name.nNameLen > 0) {
								try {
									// Name bytes are decoded as UTF-8. The pattern replaces a line
									// break with a space when the character before it is not a dot
									// and no digit follows it: "Smart\nPlug" becomes "Smart Plug",
									// while "Rev.\nB" and "Plug\n2" are left unchanged.
									String strTmp = new String(result._3_prod_name.pName, "UTF-8");
									mDevInfo.dev_product_name = strTmp.replaceAll("(.+)(?<!\\.)\n(?!\\d)", "$1 ");
								} catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}
							}
							Glog.D("IOTCNode", "==================================================");
							Glog.D("IOTCNode", "^^ Device name --> " + mDevInfo.dev_product_name);
							Glog.D("IOTCNode", "==================================================");

							// A new 5 s timer covers the cmd 7 reply; when no password is stored,
							// the query ends just below instead.
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask() {

								@Override
								public void run() {
									Glog.D("IOTCNode", "IOTCNode - timeout_QueryDevName!!! <raise at IOTCNode.onReadFromRDTChannel with operation:3 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000L);


							// Without a stored device password the chain ends after the product
							// name.
							if (mDevInfo.dev_password != null) {
								Glog.E("Orlando", "Query read CMD 3 send CMD 7");
								// The password is zero-padded to 32 bytes, as in
								// hacmd_ClientAuthentication; only the frame size is logged.
								byte[] pPassword = mDevInfo.dev_password.getBytes();
								byte[] cmdBody = new byte[32];
								System.arraycopy(pPassword, 0, cmdBody, 0, pPassword.length);

								// client authentication
								short operation = 7;
								byte stage = 5;
								byte[] pBuff = makeCmdData(devVer, operation, stage, cmdBody.length, cmdBody);
								Glog.D("IOTCNode", "RDT write: ******** (" + pBuff.length + " bytes)");
								int nRet = RDTAPIs.RDT_Write(channelIdx, pBuff, pBuff.length);
								Glog.D("IOTCNode", "---- RDT_Write ------onReadFromRDTChannel 7--------------------------------------" + nRet);
								if (nRet < 0) {
									setQueryDoneFlag();
								}
							} else {
								setQueryDoneFlag();
							}
							Glog.D("IOTCNode", "---IOTCNode.onReadFromRDTChannel operation:3 ---------------------------------------");
							break;
						}
						case TYPE_7_CLIENT_AUTHENTICATION:
						{
							Glog.D("IOTCNode", "+++IOTCNode.onReadFromRDTChannel operation:7 responsed.");
							if (timerQueryDevName != null) {
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							SHACMDRESULT_4_Cmd_7_Client_Authentication result = (SHACMDRESULT_4_Cmd_7_Client_Authentication) pDataOut.data;
							// The authentication reply marks the device info ready whatever the
							// response value is.
							mIsDevInfoReady = true;
							mDevInfo.dev_pass_response = result._7_password.pResponse;
							Glog.D("IOTCNode", "==================================================");
							Glog.D("IOTCNode", "^^ Device mDevInfo.uid --> " + mDevInfo.uid);
							Glog.D("IOTCNode", "^^ Input Device Password --> ********");
							Glog.D("IOTCNode", "^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode", "==================================================");

							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask() {

								@Override
								public void run() {
									Glog.D("IOTCNode", "IOTCNode - timeout_QueryDevPassword!!! <raise at IOTCNode.onReadFromRDTChannel with operation:7 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000L);

							// Only response 0x01 with a Wi-Fi SSID set goes on to cmd 15; any
							// other outcome ends the query here. This path sends cmd 15 without
							// comparing the SSID against a scan list.
							if (mDevInfo.dev_pass_response == 0x01 && strConnectOutSSIDForQueryDevice != null) {
								Glog.E("Orlando", "Query read CMD 7 Done And send CMD 15");
								boolean hasTheSSID = true;
								// The SSID is padded to the CommandSettings width and the
								// passphrase to 32 bytes; each has to fit its field.
								byte[] bSSID = new byte[CommandSettings.getDefine().getCmd15SSIDLength()];	//CMD 15
								System.arraycopy(strConnectOutSSIDForQueryDevice.getBytes(), 0, bSSID, 0, strConnectOutSSIDForQueryDevice.getBytes().length);	//wifiSSID
								byte[] bSSID_PWD = new byte[32];
								System.arraycopy(strPasswordForQueryDevice.getBytes(), 0, bSSID_PWD, 0, strPasswordForQueryDevice.getBytes().length);	//wifiPWD

								if (hasTheSSID) {
									//try to set device on new wifi
									byte[] cmdBody = new byte[CommandSettings.getDefine().getCmd15SSIDLength() + 32];
									System.arraycopy(bSSID, 0, cmdBody, 0, bSSID.length);
									System.arraycopy(bSSID_PWD, 0, cmdBody, bSSID.length, bSSID_PWD.length);
									short operation = 15;
									byte stage = 5;
									byte[] pBuff = makeCmdData(devVer, operation, stage, cmdBody.length, cmdBody);
									Glog.D("IOTCNode", "RDT write: ******** (" + pBuff.length + " bytes)");
									int nRet = RDTAPIs.RDT_Write(channelIdx, pBuff, pBuff.length);
									if (nRet < 0) {
										setQueryDoneFlag();
									}
								} else {
									setQueryDoneFlag();
								}
							} else {
								Glog.E("Orlando", "Query read CMD 7 Done");
								setQueryDoneFlag();
							}
							Glog.D("IOTCNode", "---IOTCNode.onReadFromRDTChannel operation:7 ---------------------------------------");
							break;
						}
						case TYPE_8_CHANGE_PASSWORD:
						{
							Glog.D("IOTCNode", "+++IOTCNode.onReadFromRDTChannel operation:8 responsed.");
							SHACMDRESULT_4_Cmd_8_Change_Password result = (SHACMDRESULT_4_Cmd_8_Change_Password) pDataOut.data;
							// Stores the change-password response without ending the query or
							// touching the step timer.
							mIsDevInfoReady = true;
							mDevInfo.dev_change_pass_response = result._8_change_password.pChange_Password_Response;
							Glog.D("IOTCNode", "==================================================");
							Glog.D("IOTCNode", "^^ Device mDevInfo.uid --> " + mDevInfo.uid);
							Glog.D("IOTCNode", "^^ Input Device Old Password --> ********");
							Glog.D("IOTCNode", "^^ Input Device New Password --> ********");
							Glog.D("IOTCNode", "^^ Device Change Password Response --> " + String.format("0x%04X", mDevInfo.dev_change_pass_response));
							Glog.D("IOTCNode", "==================================================");
							Glog.D("IOTCNode", "---IOTCNode.onReadFromRDTChannel operation:8 ---------------------------------------");
							break;
						}
						case TYPE_11_GET_WIFI_LIST:
						{
							Glog.D("Orlando", "+++IOTCNode.onReadFromRDTChannel operation:11 responsed.");
							Glog.D("IOTCNode", "+++IOTCNode.onReadFromRDTChannel operation:11 responsed.");
							if (timerQueryDevName != null) {
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							SHACMDRESULT_4_Cmd_11_Get_Wifi_List result = (SHACMDRESULT_4_Cmd_11_Get_Wifi_List) pDataOut.data;
							mIsDevInfoReady = true;
							// Stored in the static c11WiFiList; each part of the list replaces it
							// rather than adding to it.
							c11WiFiList = result._11_get_wifi_list.pCMD11WifiInfo;
							Glog.D("IOTCNode", "==================================================");
							Glog.D("IOTCNode", "^^ Device mDevInfo.uid --> " + mDevInfo.uid);
							Glog.D("IOTCNode", "^^ Device Get WiFi Info Amount --> " + result._11_get_wifi_list.nAmount);
							Glog.D("IOTCNode", "==================================================");

							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask() {
								@Override
								public void run() {
									Glog.D("IOTCNode", "IOTCNode - timeout_GetWiFiList!!! <raise at IOTCNode.onReadFromRDTChannel with operation:11 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000L);

							Glog.E("Orlando", "Query read CMD 11 ,nRespTotal:" + result._11_get_wifi_list.nRespTotal + ",nRespIndex:" + result._11_get_wifi_list.nRespIndex);
							// the last part of the list has arrived
							if (result._11_get_wifi_list.nRespTotal == result._11_get_wifi_list.nRespIndex + 1) {
								Glog.E("Orlando", "Query read CMD 11 Done And send CMD 15");
								boolean hasTheSSID = false;
								// A fixed 128-byte SSID buffer is used for the comparison below
								// and for the cmd 15 body.
								byte[] bSSID = new byte[128];	//CMD 15
								System.arraycopy(strConnectOutSSIDForQueryDevice.getBytes(), 0, bSSID, 0, strConnectOutSSIDForQueryDevice.getBytes().length);
								byte[] bSSID_PWD = new byte[32];
								System.arraycopy(strPasswordForQueryDevice.getBytes(), 0, bSSID_PWD, 0, strPasswordForQueryDevice.getBytes().length);

								//check is the SSID in the device's scan list
								for (int i = 0; i < result._11_get_wifi_list.pCMD11WifiInfo.size(); i++) {
									//compare the socket SSID with the SSID in the list
									byte[] listSSID = result._11_get_wifi_list.pCMD11WifiInfo.get(i).pSSID;
									// Both SSIDs are zero-padded to the longer length before
									// comparing. For example, a 32-byte scanned "Home" matches the
									// 128-byte "Home", since every extra byte is zero.
									int nCmpLen = Math.max(listSSID.length, bSSID.length);
									if (Arrays.equals(Arrays.copyOf(listSSID, nCmpLen), Arrays.copyOf(bSSID, nCmpLen))) {
										//the socket SSID is found in the SSID list
										hasTheSSID = true;
									}
								}

								if (hasTheSSID) {
									//try to set device on new wifi
									byte[] cmdBody = new byte[CommandSettings.getDefine().getCmd15SSIDLength() + 32];
									System.arraycopy(bSSID, 0, cmdBody, 0, bSSID.length);
									System.arraycopy(bSSID_PWD, 0, cmdBody, bSSID.length, bSSID_PWD.length);
									short operation = 15;
									byte stage = 5;
									byte[] pBuff = makeCmdData(devVer, operation, stage, cmdBody.length, cmdBody);
									Glog.D("IOTCNode", "RDT write: ******** (" + pBuff.length + " bytes)");
									int nRet = RDTAPIs.RDT_Write(channelIdx, pBuff, pBuff.length);
									if (nRet < 0) {
										setQueryDoneFlag();
									}
								} else {
									//the new Inserted WIFI is not found
									setQueryDoneFlag();
								}
							}
							Glog.D("IOTCNode", "---IOTCNode.onReadFromRDTChannel operation:11 ---------------------------------------");
							break;
						}
						case TYPE_15_NEW_SET_WIFI_PARAMETER:
						{
							Glog.D("IOTCNode", "+++IOTCNode.onReadFromRDTChannel operation:15 responsed.");
							if (timerQueryDevName != null) {
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							Glog.E("Orlando", "Query read CMD 15 Done");
							SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter result = (SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter) pDataOut.data;
							mIsDevInfoReady = true;
							mDevInfo.dev_new_set_wifi_response = result._15_new_set_wifi_parameter.pResponse;
							Glog.D("IOTCNode", "==================================================");
							Glog.D("IOTCNode", "^^ Device mDevInfo.uid --> " + mDevInfo.uid);
							Glog.D("IOTCNode", "^^ Device Set CMD_11_WifiInfo Response --> " + String.format("0x%04X", mDevInfo.dev_new_set_wifi_response));
							Glog.D("IOTCNode", "==================================================");

							// setQueryDoneFlag cancels timerQueryDevName, so a timer started just
							// before it never fires; the same holds in the cases below.
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask() {

								@Override
								public void run() {
									Glog.D("IOTCNode", "IOTCNode - timeout_SetWifi!!! <raise at IOTCNode.onReadFromRDTChannel with operation:15 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000L);

							setQueryDoneFlag();
							Glog.D("IOTCNode", "---IOTCNode.onReadFromRDTChannel operation:15 ---------------------------------------");
							break;
						}
						case TYPE_17_GET_ALL_TYPE:
						{
							Glog.D("IOTCNode", "+++IOTCNode.onReadFromRDTChannel operation:17 responsed.");
							if (timerQueryDevName != null) {
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							// This reply, like the ones in the following cases, is outside the
							// chain: it marks the device info ready and ends the query.
							mIsDevInfoReady = true;
							Glog.D("IOTCNode", "==================================================");
							Glog.D("IOTCNode", "^^ Device mDevInfo.uid --> " + mDevInfo.uid);
							Glog.D("IOTCNode", "==================================================");

							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask() {

								@Override
								public void run() {
									Glog.D("IOTCNode", "IOTCNode - timeout_GetAllType!!! <raise at IOTCNode.onReadFromRDTChannel with operation:17 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000L);

							setQueryDoneFlag();
							Glog.D("IOTCNode", "---IOTCNode.onReadFromRDTChannel operation:17 ---------------------------------------");
							break;
						}
						case TYPE_19_ADD_ACCESSORY_ITEMS:
						{
							Glog.D("IOTCNode", "+++IOTCNode.onReadFromRDTChannel operation:19 responsed.");
							if (timerQueryDevName != null) {
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode", "==================================================");
							Glog.D("IOTCNode", "^^ Device mDevInfo.uid --> " + mDevInfo.uid);
							Glog.D("IOTCNode", "==================================================");

							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask() {

								@Override
								public void run() {
									Glog.D("IOTCNode", "IOTCNode - timeout_AddAccessoryItems!!! <raise at IOTCNode.onReadFromRDTChannel with operation:19 responsed.>");
									setQueryDoneFlag();
								}
							}, 60000L);

							setQueryDoneFlag();
							Glog.D("IOTCNode", "---IOTCNode.onReadFromRDTChannel operation:19 ---------------------------------------");
							break;
						}
						case TYPE_24_GET_ACCESSORY_ITEMS:
						{
							Glog.D("IOTCNode", "+++IOTCNode.onReadFromRDTChannel operation:24 responsed.");
							if (timerQueryDevName != null) {
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode", "==================================================");
							Glog.D("IOTCNode", "^^ Device mDevInfo.uid --> " + mDevInfo.uid);
							Glog.D("IOTCNode", "^^ Input Device Password --> ********");
							Glog.D("IOTCNode", "^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode", "==================================================");

							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask() {

								@Override
								public void run() {
									Glog.D("IOTCNode", "IOTCNode - timeout_GetAccessoryItem_AirConditioner!!! <raise at IOTCNode.onReadFromRDTChannel with operation:24 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000L);

							setQueryDoneFlag();
							Glog.D("IOTCNode", "---IOTCNode.onReadFromRDTChannel operation:24 ---------------------------------------");
							break;
						}
						case TYPE_25_CHANGE_MESSAGE_RECORDING:
						{
							Glog.D("IOTCNode", "+++IOTCNode.onReadFromRDTChannel operation:25 responsed.");
							if (timerQueryDevName != null) {
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode", "==================================================");
							Glog.D("IOTCNode", "^^ Device mDevInfo.uid --> " + mDevInfo.uid);
							Glog.D("IOTCNode", "^^ Input Device Password --> ********");
							Glog.D("IOTCNode", "^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode", "==================================================");

							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask() {

								@Override
								public void run() {
									Glog.D("IOTCNode", "IOTCNode - timeout_AirConditionerFunctionChangeMessage!!! <raise at IOTCNode.onReadFromRDTChannel with operation:25 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000L);

							setQueryDoneFlag();
							Glog.D("IOTCNode", "---IOTCNode.onReadFromRDTChannel operation:25 ---------------------------------------");
							break;
						}
						case TYPE_26_EDIT_CHANGE_MESSAGE_RECORDING:
						{
							Glog.D("IOTCNode", "+++IOTCNode.onReadFromRDTChannel operation:26 responsed.");
							if (timerQueryDevName != null) {
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode", "==================================================");
							Glog.D("IOTCNode", "^^ Device mDevInfo.uid --> " + mDevInfo.uid);
							Glog.D("IOTCNode", "^^ Input Device Password --> ********");
							Glog.D("IOTCNode", "^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode", "==================================================");

							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask() {

								@Override
								public void run() {
									Glog.D("IOTCNode", "IOTCNode - timeout_Edit Air Conditioner Function Change Message Recording!!! <raise at IOTCNode.onReadFromRDTChannel with operation:26 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000L);
							setQueryDoneFlag();
							Glog.D("IOTCNode", "---IOTCNode.onReadFromRDTChannel operation:26 ---------------------------------------");
							break;
						}
						case TYPE_27_QUERY_FUNCTION:
						{
							Glog.D("IOTCNode", "+++IOTCNode.onReadFromRDTChannel operation:27 responsed.");
							if (timerQueryDevName != null) {
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode", "==================================================");
							Glog.D("IOTCNode", "^^ Device mDevInfo.uid --> " + mDevInfo.uid);
							Glog.D("IOTCNode", "^^ Input Device Password --> ********");
							Glog.D("IOTCNode", "^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode", "==================================================");

							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask() {

								@Override
								public void run() {
									Glog.D("IOTCNode", "IOTCNode - timeout Air Conditioner Query Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:27 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000L);
							setQueryDoneFlag();
							Glog.D("IOTCNode", "---IOTCNode.onReadFromRDTChannel operation:27 ---------------------------------------");
							break;
						}
						case TYPE_28_EDIT_QUERY_FUNCTION:
						{
							Glog.D("IOTCNode", "+++IOTCNode.onReadFromRDTChannel operation:28 responsed.");
							if (timerQueryDevName != null) {
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode", "==================================================");
							Glog.D("IOTCNode", "^^ Device mDevInfo.uid --> " + mDevInfo.uid);
							Glog.D("IOTCNode", "^^ Input Device Password --> ********");
							Glog.D("IOTCNode", "^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode", "==================================================");

							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask() {
								@Override
								public void run() {
									Glog.D("IOTCNode", "IOTCNode - timeout Edit Air Conditioner Control Setting Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:28 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000L);

							setQueryDoneFlag();
							Glog.D("IOTCNode", "---IOTCNode.onReadFromRDTChannel operation:28 ---------------------------------------");
							break;
						}
						case TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION:
						{
							Glog.D("IOTCNode", "+++IOTCNode.onReadFromRDTChannel operation:32 responsed.");
							if (timerQueryDevName != null) {
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode", "==================================================");
							Glog.D("IOTCNode", "^^ Device mDevInfo.uid --> " + mDevInfo.uid);
							Glog.D("IOTCNode", "^^ Input Device Password --> ********");
							Glog.D("IOTCNode", "^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode", "==================================================");

							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask() {
								@Override
								public void run() {
									Glog.D("IOTCNode", "IOTCNode - timeout Device Push To Client Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:32 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000L);

							setQueryDoneFlag();
							Glog.D("IOTCNode", "---IOTCNode.onReadFromRDTChannel operation:32 ---------------------------------------");
							break;
						}
						case TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION:
						{
							Glog.D("IOTCNode", "+++IOTCNode.onReadFromRDTChannel operation:33 responsed.");
							if (timerQueryDevName != null) {
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode", "==================================================");
							Glog.D("IOTCNode", "^^ Device mDevInfo.uid --> " + mDevInfo.uid);
							Glog.D("IOTCNode", "^^ Input Device Password --> ********");
							Glog.D("IOTCNode", "^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode", "==================================================");

							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask() {
								@Override
								public void run() {
									Glog.D("IOTCNode", "IOTCNode - timeout Device Push To Client Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:33 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000L);
							setQueryDoneFlag();
							Glog.D("IOTCNode", "---IOTCNode.onReadFromRDTChannel operation:33 ---------------------------------------");
							break;
						}
						case TYPE_29_QUERY_DEVICE_VERSION_FUNCTION:
						{
							// Version reply: stored in the controller-wide devVer, which from now
							// on sets the length width of every frame this controller builds or
							// parses. Then cmd 2 is sent with stage 3 and body FF 00. The 5 s
							// timer from didFinishRDTConnect keeps running until the cmd 2 reply.
							SHACMDRESULT_4_Cmd_29_DevVersion temp = (SHACMDRESULT_4_Cmd_29_DevVersion) pDataOut.data;
							devVer = temp._29_usDevVersion;

							short operation = 2;
							byte stage = 3;
							byte[] pBuff = makeCmdData(devVer, operation, stage, 2, new byte[]{(byte) 0xFF, 00});
							String debug1 = "RDT write: ";
							for (byte v : pBuff) {
								debug1 += (String.format("0x%02X ", v));
							}
							Glog.D("IOTCNode", debug1);
							int nRet = RDTAPIs.RDT_Write(channelIdx, pBuff, pBuff.length);
							Glog.D("IOTCNode", "---- RDT_Write ------didFinishRDTConnect---------nRet = " + nRet + "-----------------------------");
							if (nRet < 0) {
								mIsDevInfoReady = false;
								setQueryDoneFlag();
							}
							break;
						}
						// Other replies are ignored, and the query keeps waiting for its step
						// timer.
						default:
							break;
					}
				}
				nCMDNum++;
			}
		}
        /**
         * The query uses neither session-check results nor write reports, so both callbacks have
         * empty bodies.
         */
        @Override
        public void onUpdateSessionCheck(String uid, int resend, int online_nck, int ls_nck, Object pSInfo) {
        }
        @Override
        public void onWriteToRDTChannel(int resend, String strUid, int session, int channel, byte[] cmd) {
        }
	}


	/**
	 * One query as a Runnable. Its constructor already starts the overall timer, which posts 907
	 * to the observer and frees the worker slot when time runs out, independent of the per-step
	 * timers. run does the blocking query and frees the slot when it returns.
	 */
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

			timerQueryDeviceTimeOut = new Timer();
			timerQueryDeviceTimeOut.schedule(new TimerTask() {
				@Override
				public void run() {
					Glog.D(TAG, "timeoutQueryDevice (in " + mTimeoutInSec + "sec)...");
					Message msg = mUIHandler.obtainMessage(DispatchMsgHandler.MSG_QueryDeviceClassCodeAndProdNameTimeOut, mObserver);
					msg.sendToTarget();
					mIotcHACtrl.mThdQuerydevice_Worker = null;
				}
			},timeoutInSec*1000);
		}

		@Override
		public void run(){
			queryDeviceClassCode(strUidForQueryDevice, strPasswordForQueryDevice, mTimeoutInSec, mObserver, timerQueryDeviceTimeOut, mUIHandler);

			mIotcHACtrl.mThdQuerydevice_Worker = null;
		}
	}
	/**
	 * Bound to the main looper, so every observer callback runs on the main thread in posting
	 * order. Codes 900 to 912 carry a connection entry, a parameter holder, an observer or an
	 * IOTCNode; the workers post the literal numbers, which equal these constants. The parameter
	 * holders are inner classes, created as handler.new SParam4...(...).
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

		/**
		 * Pairs a received frame with its entry. The handler reads the UID and ids from the entry
		 * at dispatch time, not when the frame arrived.
		 */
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
			// Each case casts inMsg.obj to the type its sender posts and calls the delegate only
			// after null checks on the object it needs.
			switch (inMsg.what) { 
			case MSG_IOTCConnTimeOut:
				SIOTCHACTRLINFO iotcHACtrlInfo = (SIOTCHACTRLINFO) inMsg.obj;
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
					// Passes the UID, the session id, the IOTC and RDT check results and the
					// entry, in that order.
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
				// A finished query reports product name and class code first; the password result
				// follows only when a password was set, and the Wi-Fi result only when
				// authentication answered 1.
				IOTCNode iotcNode = (IOTCNode) inMsg.obj;
				if (iotcNode != null && iotcNode.mObserver != null) {
					iotcNode.mObserver.queryDeviceCompleted(iotcNode.mDevInfo.dev_product_name, iotcNode.mDevInfo.dev_class_code);
					if (iotcNode.mDevInfo.dev_password != null) {
						iotcNode.mObserver.queryDevicePasswordCompleted(iotcNode.mDevInfo.dev_password, iotcNode.mDevInfo.dev_pass_response);
					}
					if( iotcNode.mDevInfo.dev_pass_response == 1 ){
						// c11WiFiList is the static list from the latest cmd 11 reply, and null if
						// none was handled.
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
				// The holder carries its observer, so each update reaches the search that produced
				// it.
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

    /*
     * Scans the LAN for devices, queries the class and product name of each device
     * not yet in the device list over a temporary connection, and posts the devices
     * whose class code matches to the UI handler.
     */
    private class LANSearch_Worker implements Runnable
    {
        private final String TAG="LANSearch_Worker";
        /**
         * Fixed 3 s passed to IOTC_Lan_Search itself; nTimeInMS governs only the timeout message
         * 910.
         */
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

            // The overall timer posts 910 and frees the worker slot but does not stop this run;
            // 912 still follows when the run ends.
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
            if (!isStopLanSearchByUser()) bContinue = true;
            if (bContinue) {
                Glog.D(TAG, "\tlanSearch_Worker -> IOTC_Lan_Search... with timeout:"+mLanSearchTimeOutForIOTCInternalCall+"(ms)");
                int lansearch_nMaxCount = 32;
                // One-element array that passes the cap of 32 results into IOTC_Lan_Search.
                int[] pnTotalCount = new int[]{lansearch_nMaxCount};
                st_LanSearchInfo[] pResult = IOTCAPIs.IOTC_Lan_Search(pnTotalCount, mLanSearchTimeOutForIOTCInternalCall);
                if (pResult != null){
                    Glog.D(TAG, "pResult:"+new String(pResult[0].UID));
                }
                bContinue = false;
                // The stop flag is read again after the search, so a stopLanSearch made during it
                // skips all result handling; 912 is still posted.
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
                            // Devices already in marrIotcDevs are matched by UID and reuse their
                            // stored class, name and password without connecting.
                            for(SmartDevBase devInList:marrIotcDevs){
                                if (devInList.mstrUid.equals(strDevTobeAdd_Uid)){
                                    bContinue = true;
                                    alreadyAddDev = devInList;
                                    break;
                                }
                            }
                            pNode = new IOTCNode();
                            if (!bContinue) {
                                pNode.mDevInfo.uid = strDevTobeAdd_Uid;
                                pNode.mDevInfo.ip = strDevTobeAdd_IP;
                                pNode.mDevInfo.port = (short)general_dev.port;
                                pNode.mDevInfo.dev_class_code = ClassCode.UNKNOWN;
                                pNode.mDevInfo.dev_product_name = "(Empty)";
                                pNode.mDevInfo.dev_password = "(Empty)";
                                pNode.mDevInfo.bAlreadyInDevList = false;
                                Glog.D(TAG, "\t\t+++[" + nIdx + "] UID:" + pNode.mDevInfo.uid);
                                // Each unknown device is queried in turn with a 15-second connect
                                // budget, and connect, wait and disconnect all run on this thread.
                                // dev_password is the text "(Empty)", not null, so the chain also
                                // sends cmd 7 with that text.
                                connect(pNode.mDevInfo.uid, 15*1000, pNode, false);
                                try {
                                    // Blocks until the chain ends; an interrupt is only logged and
                                    // disconnect still runs.
                                    pNode.waitForQueryDoneFlag();
                                    Glog.D(TAG, "........ got it ^^");
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                disconnect(pNode.mDevInfo.uid);
                            }
                            else {
                                Glog.D(TAG, "\t\t+++["+nIdx+"] UID:"+strDevTobeAdd_Uid+" !!!Ignore to query dev class and prodname due to already in dev list!!!");
                                pNode.mDevInfo.uid = strDevTobeAdd_Uid;
                                pNode.mDevInfo.ip = strDevTobeAdd_IP;
                                pNode.mDevInfo.port = (short)general_dev.port;
                                pNode.mDevInfo.dev_class_code = alreadyAddDev.musClassCode;
                                pNode.mDevInfo.dev_product_name = alreadyAddDev.mstrProdName;
                                pNode.mDevInfo.dev_password = alreadyAddDev.mstrPwd;
                                pNode.mDevInfo.bAlreadyInDevList = true;
                            }

                            Glog.D(TAG, "\t\t-->["+nIdx+"] UID:"+strDevTobeAdd_Uid + " ClassCode: "+pNode.mDevInfo.dev_class_code + " Name:" + pNode.mDevInfo.dev_product_name);

                            // The device is posted once for each array entry equal to its class
                            // code, so a code listed twice posts it twice. The array must not be
                            // null.
                            for(int toMatchClassCode:mMatchClassCodeArray){
                                ClassCode value = ClassCode.map((short) toMatchClassCode);
                                if (pNode.mDevInfo.dev_class_code == value) {
                                    Glog.D(TAG, "\t\t\t" + pNode.mDevInfo.dev_class_code + "L == " + value + "L bingo!");
                                    // Each result gets its own IOTCNode, so the posted mDevInfo is
                                    // not reused by later iterations.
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

            // Cancelling here keeps a late 910 from following a search that has finished.
            if (timerLANSearchTimeOut!=null) {
                timerLANSearchTimeOut.cancel();
                timerLANSearchTimeOut = null;
            }

            // 912: LAN search finished
            Message msg = mUIHandler.obtainMessage(912, mLANSearchResultObserver);
            msg.sendToTarget();
            // The slot is freed only after 912 is posted; from then on beginLanSearch can start a
            // new search.
            mIotcHACtrl.mThdLANSearch_Worker = null;

            Glog.D(TAG, "---lanSearch_Worker");
        };
    };
}
