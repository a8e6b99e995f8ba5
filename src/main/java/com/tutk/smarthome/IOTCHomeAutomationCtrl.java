package com.tutk.smarthome;

import android.os.Handler;
import android.os.SystemClock;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_RDT_Status;
import com.tutk.IOTC.St_SInfo;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import com.tutk.smarthome.dev.SmartDevBase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class IOTCHomeAutomationCtrl
{
    private final static String TAG = "IOTCHomeAutomationCtrl";
    private final static String GGTAG = "Gianni";

    private static final int RDT_WAIT_TIMEMS = 2000;

    //Framework definition
    public final static int MSK_Connection_Worker   = 1;
    /**
     * Each worker flag is a distinct bit, so several can be combined in one mask.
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
    private static  Timer timerAddAccessoryItems = null;

    /**
     *	<p>
     *	Memory store of smart-device objects, each an instance of a type
     *	derived from SmartDevBase.
     *	</p>
     */
    public static List<SmartDevBase> marrIotcDevs = new ArrayList<SmartDevBase>();

    private static byte[]   g_CmdBuff = new byte[1280];

    // Frame markers surrounding each RDT command
    public static final byte    g_cfrmBegin[] = new byte[]
            {'I','O','T','C'};
    public static final byte    g_cfrmEnd[] = new byte[]
            {'G','C'};

    public static ArrayList<CMD_11_WifiInfo> c11WiFiList;

    public QueryDeviceObserver delegateQueryDevice;
    public char[] devVer;
    public boolean mAddAccessoryDone;
    private int[] mMatchClassCodeArray;
    public String strConnectOutSSIDForQueryDevice;
    public String strPasswordForQueryDevice;
    public String strUidForQueryDevice;
    public Timer timerQueryDeviceTimeOut;
    public short nCMD11SessionID = 1;
    public HashMap<String, SIOTCHACTRLINFO> mConnectDict = null;
    private Integer isStopLANSearch = new Integer(0);
    private Connection_Worker mThdConnection_Worker = null;
    private Session_Worker mThdSession_Worker = null;
    private Write_Worker mThdWrite_Worker = null;
    private Read_Worker mThdRead_Worker = null;
    private RdtFIFOConsumer_Worker mThdrdtFIFOConsumer_Worker = null;
    private Thread mThdLANSearch_Worker = null;
    private Thread mThdQuerydevice_Worker = null;
    private Handler mHandlerSession_Worker = null;

    public static long getTickCount()
    {
        return SystemClock.uptimeMillis();
    }

    public static void initIOTC()
    {
        int ret = -1;
        // Local UDP port taken from uptime, always in 10000–19999. An uptime of 123456 ms gives
        // 3456 + 10000 = 13456.
        int nUdpPort = (int) (getTickCount() % 10000 + 10000);

        ret = IOTCAPIs.IOTC_Initialize2(nUdpPort);

        // A return of -3 is let through like success, so RDT is still initialized.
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

        // Runs whatever the IOTC and RDT results were.
        AVAPIs.avInitialize(64);
        Glog.D(TAG, "avInitialize");

    }

    /**
     * Shuts down in the reverse order of initIOTC: AV, then RDT, then IOTC.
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
     * Same byte layout and output as getIOTCAPIsVersion.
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
     * Same byte layout and output as getIOTCAPIsVersion.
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
     * Each call allocates its own device info, status objects and FIFO lists, so no two records
     * share them. The worker count and mask start at zero.
     */
    public static SIOTCHACTRLINFO newDictData()
    {
        //create dev info

        SIOTCHACTRLINFO pDictData = new SIOTCHACTRLINFO();
        pDictData.devInfo = new SIOTCDEVINFO();
        pDictData.nSessionIDConnStop = 5566;										//nSessionIDConnStop
        pDictData.nSessionID = 5566;															//nSessionID
        pDictData.nChannelID = 7788;															//nChannelID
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


    public static void deleteDictData(SIOTCHACTRLINFO dictData)
    {

    }

    // Walks the received buffer frame by frame (begin marker, length, payload, end marker)
    // and returns the size of each command found.
    public static int[] checkRDTRecvData(char devVer[], int nRead_Length, byte[] read_buffer)
    {
        final String TAG = "checkRDTRecvData";

        List<Integer> rdtCMDNum = new ArrayList<Integer>();

        // A non-positive length or a null buffer yields an empty array.
        if( (nRead_Length > 0) && null != read_buffer)
        {
            Glog.E(TAG,"checkRDTRecvData read_buffer:"+Glog.getGianni_byte10String(read_buffer));

            int CountCMDindex = 0;
            // Never scans beyond the array, even when nRead_Length is larger.
            int nData_Length = Math.min(nRead_Length, read_buffer.length);
            byte[]  recvFrmBegin 	= 	new byte[4];
            byte[]  recvFrmEnd 		= 	new byte[2];

            while( true )
            {
                if( nData_Length <= CountCMDindex )
                {
                    break;
                }
                try
                {
                    System.arraycopy(read_buffer, 0, recvFrmBegin, 0, 4);
                    Glog.D(TAG,"1.CountCMDindex:"+CountCMDindex);

                    CountCMDindex += g_cfrmBegin.length;
                    if( !Arrays.equals(recvFrmBegin, g_cfrmBegin)  )
                    {
                        Glog.D(TAG, "checkRDTRecvData FAILED!!! -- No valid begin frame.");
                    }

                    // Read Command total length.
                    int nCommandLength = 0;
                    Glog.D(TAG,"2.CountCMDindex:"+CountCMDindex);

                    // Newer device versions use a 2-byte length, except for this one-byte form
                    if(null != devVer && 3 == devVer.length
                            && devVer[0] >= '\1' && devVer[1] >= '\1' && devVer[2] >= '\0')
                    {
                        if((read_buffer[CountCMDindex] == (byte)0x09) && (read_buffer[CountCMDindex+1+1] == 0x1D))
                        {
                            // In this form the length is the 0x09 byte itself, and only one byte
                            // is consumed.
                            nCommandLength = read_buffer[CountCMDindex] & 0x00FF;
                            CountCMDindex++;
                        }
                        else
                        {
                            // The two-byte length is little-endian: bytes 0x10 0x01 give 0x0110 =
                            // 272. Each frame here is 4 begin + 2 length + payload + 2 end bytes,
                            // so a 10-byte payload ends 18 bytes on.
                            nCommandLength = ((read_buffer[CountCMDindex++]&0x00FF) | ((read_buffer[CountCMDindex++] << 8)&0xFF00)) & 0xFFFF;
                        }
                    }
                    else
                    {
                        nCommandLength = read_buffer[CountCMDindex++] & 0x00FF;
                    }
                    // Room for the end marker is reserved too. A frame that would run past the
                    // data stops the scan, but frames already found are still returned.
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
                    if( !Arrays.equals(recvFrmEnd, g_cfrmEnd) )
                    {
                        Glog.D(TAG, "checkRDTRecvData FAILED!!! -- No valid end frame.");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Glog.E(TAG,"!!!!!!CMD format Error");
                    break;
                }

                // Stores the cumulative offset just past the end marker. The caller gets sizes
                // from the differences worked out below.
                rdtCMDNum.add(CountCMDindex);
            }
        }

        int[] rdtCMDIndex = new int[rdtCMDNum.size()];
        for (int i = 0; i < rdtCMDNum.size(); i++)
        {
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
}
