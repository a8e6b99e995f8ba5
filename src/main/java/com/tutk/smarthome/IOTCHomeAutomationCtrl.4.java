package com.tutk.smarthome;

import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.CommandSettings;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.Function_Status;
import com.tutk.smarthome.dev.Accessory._CMD_27_N_DataInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds command packets for a device UID and queues them on that device's FIFO. Every command
 * uses stage 5. -1 is returned only when the UID has no entry in mConnectDict, which must be set
 * before any call.
 */
public class IOTCHomeAutomationCtrl {
	private static Timer timerAddAccessoryItems;
	
	public HashMap<String , SIOTCHACTRLINFO> mConnectDict = null;
	
	/**
	 * Passed to makeCmdData for every command.
	 */
	public char[] devVer;

	public int hacmd_ChatMessage(String strUid, byte  nSN, String strMessage) {
		int nRet = -1;
        SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
            byte cmdStage = 5;

            byte[] pMessage= strMessage.getBytes();
            // The body is one sequence byte followed by the message in the platform default
            // charset, with no terminator. "hi" gives 3 bytes.
            byte[] cmdBody = new byte[pMessage.length+1];
            cmdBody[0] = nSN;
            System.arraycopy(pMessage, 0, cmdBody, 1, pMessage.length);
            
            short operation = 9;
            byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);

            // Commands are queued only when nChannelID is non-negative and not 5566. Otherwise the
            // packet is built and dropped, and 0 is still returned.
            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                addCmdToFIFO(dictData, pBuff, 0);
            }
            nRet = 0;
        }
		return nRet;
	}

	public int hacmd_ReportSwitcherStatus(String strUid) {
		int nRet = -1;
        SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	byte cmdStage = 5;
        	short operation = 6;

        	// This command has no body, so length 0 and a null body are passed.
        	byte[] pBuff = makeCmdData(devVer, operation, cmdStage, 0, null);
            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
        		addCmdToFIFO(dictData, pBuff, 0);
            }
            nRet = 0;
		}
		return nRet;
	}
	
	public int hacmd_Passive(String strUid, short usPid, boolean bACK, int nDataLength, byte[] passiveData, int nSleepInMS) {
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
            byte cmdStage = 5;
            
            byte []cmdBody = new byte[1280];
            int idx = 0;
            // The pid goes out low byte first. 0x0102 is written as 0x02 0x01.
            cmdBody[idx] = (byte) ((usPid >> 0) & 0xFF);
            cmdBody[1] = (byte) ((usPid >> 8) & 0xFF);
            idx += 2;
            cmdBody[idx++] = (byte) (bACK ? 1 : 0);
            // Only the low 16 bits of nDataLength are sent, low byte first.
            cmdBody[idx++] = (byte) ((nDataLength >> 0) & 0xFF);
            cmdBody[idx++] = (byte) ((nDataLength >> 8) & 0xFF);

            // idx is 5 here, so at most 1274 data bytes fit: 1274 + 5 = 1279 passes, 1275 does
            // not. When the check fails nothing is queued, yet the method still returns 0.
            if(nDataLength + idx < 1280) {  // Avoid _PassiveData overflow
                System.arraycopy(passiveData, 0, cmdBody, idx, nDataLength);
                
                idx += nDataLength;
                short operation = 1;
                byte[] pBuff = makeCmdData(devVer, operation, cmdStage, idx, cmdBody);
                if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {

                	// The packet is logged once as raw text and once as a hex dump after it is
                	// queued.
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
	
	public int hacmd_11GetWifiList(String strUid, short sessionId) {
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	short operation = 11;
        	byte cmdStage = 5;

        	byte[] cmdBody = new byte[2];
        	// The session id goes out low byte first.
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
	
	public int hacmd_15NewSetWifi(String strUid, String strSSID, String strPassword ) {
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	byte[] pSSID = strSSID.getBytes();
        	byte[] pPassPhrase = strPassword.getBytes();
        	
        	byte cmdStage = 5;
        	// The SSID and password each start at the beginning of a fixed-width field. The
        	// password field is 32 bytes. Bytes not covered by a string stay zero, since the array
        	// starts zeroed.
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
	
	public int hacmd_16GetWiFi(String strUid ) {
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	byte cmdStage = 5;
        	short operation = 16;

            byte[] pBuff = makeCmdData(devVer, operation, cmdStage, 0, null);
            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
            	// Unlike the other commands, this one returns addCmdToFIFO's result when the
            	// packet is queued. It returns 0 only when the channel check skips queueing.
            	nRet = addCmdToFIFO(dictData, pBuff, 0);
            } else {
            	nRet = 0;
            }
        }
		return nRet;
	}
	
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
            
            // The field is static, so it holds only the timer from the most recent call across all
            // instances. It is scheduled even when the channel check skipped the command. After
            // 60000 ms it marks adding as done regardless of any reply.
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

        	// After a 3-byte header (1, 0, Amount), the body has room for Amount ids, one byte
        	// each.
        	byte[] cmdBody = new byte[3+Amount];
        	cmdBody[0] = (byte) 1;
        	cmdBody[1] = (byte) 0;
        	cmdBody[2] = (byte) Amount;
        	
            // Each AID is cut to its low byte.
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
	
	public int hacmd_24GetAccessoryItems(String strUid, int type ) {
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	byte cmdStage = 5;
        	short operation = 24;
        	
        	byte[] cmdBody = new byte[4];
        	// The type is copied into a 4-byte field exactly as Packet.intToByteArray_Little
        	// returns it.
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
	
	public int hacmd_26EditChangeMessageRecording(String strUid, int nTotalCount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pDataInfo)
	{
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	byte cmdStage = 5;
        	short operation = 26;
        	
        	// Each accessory takes 6 bytes (AID, 4-byte type, function amount) plus 10 per
        	// function, after a 3-byte header. Two accessories with one function each give 3 + 2 *
        	// 16 = 35.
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
        	// Counts are cut to one byte, so values above 255 wrap around.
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
            		nowLength += 8;
            		
            		cmdBody[nowLength] = (byte) (int) pDataInfo.get(i).pFunction_message.get(j).pLast_AlterTime;
            		++nowLength;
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
        	
        	// The body holds 3 header bytes plus 6 per accessory. With amount 2 that is 3 + 12 =
        	// 15.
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
        		// Each accessory takes 7 bytes plus 2 per function code, after the 3-byte header.
        		// One accessory with 3 codes gives 3 + 7 + 6 = 16. The write loop below must add
        		// exactly these bytes.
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
        	
        	// A null pDataInfo reaches here only when nAmount is 0, since the sizing loop reads it
        	// otherwise. The body is then just the header.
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
        				// Each function code is sent as two bytes, low byte first. 0x0102 goes out
        				// as 0x02 0x01.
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
	public int hacmd_27QueryFunction(String strUid, _CMD_27_N_DataInfo[] data )
	{
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null) {
        	byte cmdStage = 5;
        	short operation = 27;
        	// Everything is sent as a single part, so the total count is 1 and the part index is
        	// 0.
        	int totalCount = 1;
        	int countIndex = 0;
        	int amount = data.length;
        	
        	int nowLength = 0;
        	// The body holds 6 bytes per entry after the header, so each toByteArray result must
        	// be exactly 6 bytes long.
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
        		// Only the first Function_Status of each accessory is read, both for sizing and
        		// for the bytes written.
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
            			
            			// Sizing reserved 2 bytes per code, so _V_FCI must hold exactly 2 *
            			// nFunctionCodeAmount bytes for the buffer to be filled without running
            			// past its end.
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

}
