package com.tutk.smarthome;

import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.cmdtype.CommandSettings;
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
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.ClassCode;
import java.util.Arrays;

public class IOTCHomeAutomationCtrl {

	public static final byte[] g_cfrmBegin = {'I', 'O', 'T', 'C'};
	public static final byte[] g_cfrmEnd = {'G', 'C'};

	public char devVer[];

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
	
	private static boolean hasBytes(byte[] buffer, int offset, int count)
	{
	    if (count >= 0 && offset >= 0 && offset <= buffer.length - count) return true;
	    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Data length exceeds received buffer.");
	    return false;
	}

	public static boolean parseRDTRecvData(char[] devVer, int nRead_Length, byte[] read_buffer, SHACMDRESULTALL pDataOut)
	{
	    int dataIndex = 0;

	    if ((nRead_Length <= 0) || (read_buffer == null) || (pDataOut == null)) {
	        Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Invalid parameter.");
	        return false;
	    }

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
	    } else if (devVer[0] < 1 || devVer[1] < 1 || devVer[2] < 0) {
	        cmdLength = (int)(read_buffer[dataIndex + index] & 0xFF);
	        index += 1;
	    } else if (read_buffer[dataIndex + index] == 0x09 && read_buffer[dataIndex + index + 2] == 0x1D) {
	        cmdLength = (int)(read_buffer[dataIndex + index] & 0xFF);
	        index += 1;
	    } else {
	        cmdLength = (int)((read_buffer[dataIndex + index] & 0xFF) | ((read_buffer[dataIndex + index + 1] << 8) & 0xFF00));
	        index += 2;
	    }
	    int cmdLengthFieldWidth = index;
	    if (!hasBytes(read_buffer, dataIndex + index, 3)) return false;
	    
	    boolean isFW_Device_Version_Not_Support = false;

	    int This_should_be_total_read_length = (nRead_Length - index - g_cfrmBegin.length - g_cfrmEnd.length);

	    if ( This_should_be_total_read_length != cmdLength )	isFW_Device_Version_Not_Support = true;

	    byte ackStage = (byte)(read_buffer[dataIndex + index] & 0xFF);
	    index += 1;
	    CMDType operation = CMDType.map((int)(((read_buffer[dataIndex + index    ] << 0) & 0x00FF) |
	                                 		        ((read_buffer[dataIndex + index + 1] << 8) & 0xFF00))
	                                              );
	    
	    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData operation:" + operation);
	    index += 2;

	    // passive mode data is also accepted when only the low byte of the read length matches
	    if ( operation == CMDType.TYPE_1_PASSIVE_MODE )
	    {
	    	if ( isFW_Device_Version_Not_Support && (nRead_Length & 0xFF) == (cmdLength + cmdLengthFieldWidth + g_cfrmBegin.length + g_cfrmEnd.length)) isFW_Device_Version_Not_Support = false;
	    }
	    
	    if ((operation == null) || (isFW_Device_Version_Not_Support)) {
	    	Glog.E("DevTrace", "parseRDTRecvData FAILED!!! -- Read length check fail.\nsuppose len:" + (cmdLength + cmdLengthFieldWidth + g_cfrmBegin.length + g_cfrmEnd.length) + "\nread len:" + (nRead_Length));
	    	Glog.E("DevTrace", "parseRDTRecvData error Cmd:\n====\n" + Glog.getGianni_byte10String(read_buffer) + "\n====");
	    	Glog.D("wifiListDebug", "parseRDTRecvData error Cmd:\n====\n" + Glog.getGianni_byte10String(read_buffer) + "\n====");
	        return false;
	    }

	    switch (operation) {
	    case TYPE_1_PASSIVE_MODE:
	        if (ackStage != 5) {
	            Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Passive mode data with WRONG stage code:" + ackStage + "L");
	            return false;
	        }
	        SHACMDRESULT_4_Cmd_1_Passive SHACMDRESULT_4_Cmd_1_Passive_data = new SHACMDRESULT_4_Cmd_1_Passive();
	        if (!hasBytes(read_buffer, dataIndex + index, 5)) return false;
	        SHACMDRESULT_4_Cmd_1_Passive_data._1_passive.usPID = (short)((read_buffer[dataIndex + index    ] & 0xFF) |
	                                                                      ((read_buffer[dataIndex + index + 1] << 8) & 0xFF00));
	        index += 2;
	        SHACMDRESULT_4_Cmd_1_Passive_data._1_passive.bACK = (read_buffer[dataIndex + index++] != 0 ? true : false);
	        Glog.E("IOTCHomeAutomationCtrl", "read_buffer[" + String.valueOf(dataIndex + index) + "]:" + Integer.toHexString(read_buffer[dataIndex + index] & 0xFF));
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
	        if (ackStage != 3) {
	            Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report device class with WRONG stage code:" + ackStage + "L");
	        }
	        if (!hasBytes(read_buffer, dataIndex + index, 2)) return false;
	        SHACMDRESULT_4_Cmd_2_DevClassCode SHACMDRESULT_4_Cmd_2_DevClassCode_data = new SHACMDRESULT_4_Cmd_2_DevClassCode();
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
            SHACMDRESULT_4_Cmd_11_Get_Wifi_List_data._11_get_wifi_list.nSessionId = (short)((read_buffer[dataIndex + index    ] & 0xFF) |
                                                                                             ((read_buffer[dataIndex + index + 1] << 8) & 0xFF00));
            index += 2;
            SHACMDRESULT_4_Cmd_11_Get_Wifi_List_data._11_get_wifi_list.nRespIndex = read_buffer[dataIndex + index++];
            SHACMDRESULT_4_Cmd_11_Get_Wifi_List_data._11_get_wifi_list.nRespTotal = read_buffer[dataIndex + index++];
            SHACMDRESULT_4_Cmd_11_Get_Wifi_List_data._11_get_wifi_list.nAmount    = read_buffer[dataIndex + index++];
            int cmdLength_WifiDataInfo_N = (cmdLength - 1) - 2 - 2 - 1 - 1 - 1;
            if (!hasBytes(read_buffer, dataIndex + index, cmdLength_WifiDataInfo_N)) return false;
            byte[] p_N_WiFiDataInfo = new byte[cmdLength_WifiDataInfo_N];
            System.arraycopy(read_buffer, dataIndex + index, p_N_WiFiDataInfo, 0, cmdLength_WifiDataInfo_N);
            index += cmdLength_WifiDataInfo_N;
            
            byte[] wifi_info = null;
            wifi_info = p_N_WiFiDataInfo;
            
            int SSID_Len = CommandSettings.getDefine().getCmd11SSIDLength();
            int Security_Len = CommandSettings.getDefine().getCmd11SecurityLength();
            int positionWifiInfo = 0;
            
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
            SHACMDRESULT_4_Cmd_17_GetAllType_data._17_get_all_type.nNumOfGetAllType = read_buffer[dataIndex + index++];
            
            if ( SHACMDRESULT_4_Cmd_17_GetAllType_data._17_get_all_type.nNumOfGetAllType <= 0 )	SHACMDRESULT_4_Cmd_17_GetAllType_data._17_get_all_type.pGetAllType = null;
            else
            {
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
            	}
            }
            
	        pDataOut.data_type = CMDType.TYPE_17_GET_ALL_TYPE;
            pDataOut.data      = SHACMDRESULT_4_Cmd_17_GetAllType_data;

	        break;

	    case TYPE_19_ADD_ACCESSORY_ITEMS:	pDataOut.data_type = CMDType.TYPE_19_ADD_ACCESSORY_ITEMS;
	    case TYPE_20_DELETE_ACCESSORY_ITEMS:pDataOut.data_type = CMDType.TYPE_20_DELETE_ACCESSORY_ITEMS;
	    case TYPE_24_GET_ACCESSORY_ITEMS:	pDataOut.data_type = CMDType.TYPE_24_GET_ACCESSORY_ITEMS;
	    case TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS: pDataOut.data_type = CMDType.TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS;
		case TYPE_25_CHANGE_MESSAGE_RECORDING: pDataOut.data_type = CMDType.TYPE_25_CHANGE_MESSAGE_RECORDING;
		case TYPE_26_EDIT_CHANGE_MESSAGE_RECORDING: pDataOut.data_type = CMDType.TYPE_26_EDIT_CHANGE_MESSAGE_RECORDING;
		case TYPE_27_QUERY_FUNCTION:        pDataOut.data_type = CMDType.TYPE_27_QUERY_FUNCTION;
	    case TYPE_28_EDIT_QUERY_FUNCTION:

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
            	cmdLength_DataInfo_N = (cmdLength - 1) - 2 - 1 - 1 - 1 - 1;
            	SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.nParingStatus  = read_buffer[dataIndex + index++];
            }
            else									
            {
            	cmdLength_DataInfo_N = (cmdLength - 1) - 2 - 1 - 1 - 1;
            }
            
            // common
            SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.nTotalcount   = read_buffer[dataIndex + index++];
            SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.nCountIndex   = read_buffer[dataIndex + index++];
            SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.nAmount       = read_buffer[dataIndex + index++];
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
            
            if ( SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.nCountIndex + 1 == SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.nTotalcount )	SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.isLastCMD = true;
            else									SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data.isLastCMD = false;

	        pDataOut.data_type = CMDType.TYPE_28_EDIT_QUERY_FUNCTION;
            pDataOut.data      = SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE_data;
            break;

		case TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION:
			SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function_data = new SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function();

			// payload length minus stage (1), operation (2), SID, nTotalcount, nCountIndex and nAmount (1 byte each)
			int cmdLength_DataInfo_N30 =
					(cmdLength - 1) - 2
							- 1 - 1 - 1 - 1;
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
			if (ackStage != 5) {
				Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report device class with WRONG stage code:" + ackStage + "L");
			}

			if (read_buffer.length < 16) {
				Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- cmd 29 recv_data length < 16");
				return false;
			}
			else {
				SHACMDRESULT_4_Cmd_29_DevVersion SHACMDRESULT_4_Cmd_29_DevVersion_data = new SHACMDRESULT_4_Cmd_29_DevVersion();
				char firmware_version[] = new char[3];
				firmware_version[0] = (char)((read_buffer[dataIndex + index++] & 0xFF)  | (read_buffer[dataIndex + index++]  << 8 & 0xFF00));
				firmware_version[1] = (char)((read_buffer[dataIndex + index++] & 0xFF)  | (read_buffer[dataIndex + index++]  << 8 & 0xFF00));
				firmware_version[2] = (char)((read_buffer[dataIndex + index++] & 0xFF)  | (read_buffer[dataIndex + index++]  << 8 & 0xFF00));
				SHACMDRESULT_4_Cmd_29_DevVersion_data._29_usDevVersion = firmware_version;

				pDataOut.data_type = CMDType.TYPE_29_QUERY_DEVICE_VERSION_FUNCTION;
				pDataOut.data = SHACMDRESULT_4_Cmd_29_DevVersion_data;
				break;
			}

	    default:
	        Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Unknow operation code:" + operation + "L");
	        return false;
	    }

	    pDataOut.data.cmdLength = cmdLength;
	    pDataOut.data.operation = operation;
	    pDataOut.data.stage     = ackStage;

	    return true;
	}
}
