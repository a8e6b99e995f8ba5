/*
 * Power-strip device built on SmartDevBase: it adds switch and Wi-Fi commands and turns the
 * device's RDT replies into listener callbacks. The connection and write overrides only add a log
 * line and then call the base class. onReadFromRDTChannel logs the raw bytes as hex, then parses
 * them with IOTCHomeAutomationCtrl.parseRDTRecvData. Replies with a recognised operation are
 * handed to delegate_PowerStrip; unparsed or unrecognised data goes on to SmartDevBase. The cmd
 * methods only send requests through mIotcHACtrl for mstrUid, so any answer comes back later
 * through onReadFromRDTChannel.
 */
package com.tutk.smarthome.device;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_11_Get_Wifi_List;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_4_NumOfSwitchers;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_5_SwitcherStatus;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_6_AllSwitcherStatus;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.SmartDevBase;

import java.util.ArrayList;

public class TUTKPowerStrip extends SmartDevBase
{
	public boolean mbON;
	public static final String TAG="TUTKPowerStrip";
	/**
	 * Callbacks invoked from onReadFromRDTChannel, each given the uid passed to that call rather
	 * than mstrUid.
	 */
	public interface IRegisterPowerStripListener
	{
        void didRespone_NewSetWifi(int nResult, String strDID);
        void didResponse_SwitcherNum(int numOfSwitchers,String strDID);
    	void didResponse_SwitcherOnOff(int nSwitchingIdx, boolean isSwitchingON,String strDID);
    	void didResponse_AllStatus(boolean[] pSwtStatus,String strDID);
        void didResponse_GetWifiList(ArrayList<CMD_11_WifiInfo> wifis);
	}
	/**
	 * May be null; a parsed reply of a handled type is then dropped, since it is not forwarded to
	 * the base class either.
	 */
	public IRegisterPowerStripListener delegate_PowerStrip;
	
	
	//Values
	short mDevPID;
	boolean[] mArrSwitcher;
	//User Interfaces
	
	@Override
	public void init()
	{		
		Glog.D(TAG,"init:"+mstrUid);
		super.init();
		mDevPID = -1;
	}
	@Override
	public void initWithDb(String strUid,ClassCode usClassCode,String strProdName,String strName,String strPwd,int nSmartLocId)
	{		
		Glog.D(TAG,"initWithDb:"+strUid);
		super.initWithDb(strUid, usClassCode, strProdName, strName, strPwd, nSmartLocId);
		mDevPID = -1;
	}
	
	
	
	@Override
	public void connect(int time_in_ms) 
	{
		Glog.D(TAG,mstrUid+":connect with TimeOut:"+ time_in_ms+"(ms)");
		super.connect(time_in_ms);
	}
	@Override
	public void disconnect()
	{
		Glog.D(TAG,"disconnect:"+mstrUid);
		super.disconnect();
	}
	@Override
	public void timeoutIOTCConnect(Object theTimer)
	{
		Glog.D(TAG,"timeoutIOTCConnect:"+mstrUid);
		super.timeoutIOTCConnect(theTimer);
	}
	@Override
	public void didFinishIOTCConnect(String strUid,int sessionID)
	{
		Glog.D(TAG,mstrUid+"didFinishIOTCConnect SID:"+sessionID);
		super.didFinishIOTCConnect(strUid, sessionID);
	}
	@Override
	public void timeoutRDTConnect(Object theTimer)
	{
		Glog.D(TAG,mstrUid+"timeoutRDTConnect");
		super.timeoutRDTConnect(theTimer);
	}
	@Override
	public void didFinishRDTConnect(String strUid,int idRDT,int rollingIdx)
	{
		Glog.D(TAG,mstrUid+"didFinishRDTConnect idRDT:"+idRDT);
		super.didFinishRDTConnect(strUid,idRDT, rollingIdx);
	}
	
	@Override
	public void onUpdateSessionCheck(String strUid,int nSessionID,int nRDT_RDY,int nIO_Mode,Object pAvClient)
	{
		super.onUpdateSessionCheck(strUid, nSessionID, nRDT_RDY, nIO_Mode, pAvClient);
	}
	@Override
	public void onReadFromRDTChannel(String strUid,int nRDT_ReadRetVal,int idx_channel,byte[] dataReadFromSocket)
	{
		Glog.D(TAG,mstrUid+"onReadFromRDTChannel idRDT:");
		// Hex dump of every received byte; for example {0x01, 0xA0} logs "RDT Read(2): 0x01 0xA0
		// ". A null array throws NullPointerException here, before any parsing.
		String str="RDT Read("+dataReadFromSocket.length+"): ";
        for(byte b : dataReadFromSocket)
        {
        	str+= String.format("0x%02X ",b);
        }
		Glog.D(TAG,str);
		// Starts true so that data the parser rejects still reaches the base class.
		boolean bContinueForward=true;
        IOTCHomeAutomationCtrl.SHACMDRESULTALL pDataOut= mIotcHACtrl.new SHACMDRESULTALL();
        // The first argument is passed as null; only when this returns true is pDataOut.data
        // filled and its operation safe to read.
        boolean bRet=IOTCHomeAutomationCtrl.parseRDTRecvData(null,dataReadFromSocket.length, dataReadFromSocket, pDataOut);
        if(bRet==true)
        {
			// Any recognised case counts as consumed, even with no listener set; only the default
			// branch hands the data back to the base class.
			bContinueForward=false;
        	switch(pDataOut.data.operation)
        	{
				case TYPE_4_REPORT_HOW_MANY_OUTLET_SUPPORTED_ON_DEVICE:
             	{
             		// The cast relies on the parser pairing each operation value with its result
             		// class; a mismatch throws ClassCastException.
             		SHACMDRESULT_4_Cmd_4_NumOfSwitchers newData=((SHACMDRESULT_4_Cmd_4_NumOfSwitchers)pDataOut.data);
             		if(delegate_PowerStrip!=null)
             			delegate_PowerStrip.didResponse_SwitcherNum(newData._4_numOfSwitchers,strUid);
             	}
				break;
				case TYPE_5_RECEIVE_TO_DO_HW_SWITCH_OF_EACH_OUTLET:
             	{
             		SHACMDRESULT_4_Cmd_5_SwitcherStatus newData=((SHACMDRESULT_4_Cmd_5_SwitcherStatus)pDataOut.data);
             		if(delegate_PowerStrip!=null)
             			delegate_PowerStrip.didResponse_SwitcherOnOff(newData._5_switcher_status.index,newData._5_switcher_status.isON,strUid);
             	}
				break;
				case TYPE_6_RECEIVE_TO_UPDATE_CURRENT_STATUSOF_ENTIRE_OUTLET:
             	{
	                 SHACMDRESULT_4_Cmd_6_AllSwitcherStatus newData=((SHACMDRESULT_4_Cmd_6_AllSwitcherStatus)pDataOut.data);
	                 // The listener gets an array sized to the reported count, not to
	                 // pTotalSwtStatus; for example a count of 4 yields exactly 4 flags. A count
	                 // larger than pTotalSwtStatus would throw ArrayIndexOutOfBoundsException.
	                 boolean[] arrSwitcherStatus=new boolean[newData._6_total_switcher_status.nNumOfTotalSwtStatus];
	                 
                 	for(int i=0; i < newData._6_total_switcher_status.nNumOfTotalSwtStatus;i++) 
                 		arrSwitcherStatus[i] = newData._6_total_switcher_status.pTotalSwtStatus[i]; 
                 	 if(delegate_PowerStrip!=null)  
                      	delegate_PowerStrip.didResponse_AllStatus(arrSwitcherStatus,strUid);        		
             	}
				break;
				case TYPE_11_GET_WIFI_LIST:
             	{
             		SHACMDRESULT_4_Cmd_11_Get_Wifi_List data=((SHACMDRESULT_4_Cmd_11_Get_Wifi_List)pDataOut.data);
                 	
                 	if(delegate_PowerStrip!=null) {}
             	}
				break;
				case TYPE_15_NEW_SET_WIFI_PARAMETER:
				{
					// The reply's pResponse field is passed on unchanged as the nResult code.
					SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter newData=((SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter)pDataOut.data);
                    if(delegate_PowerStrip!=null) 
                    	delegate_PowerStrip.didRespone_NewSetWifi(newData._15_new_set_wifi_parameter.pResponse,strUid); 
				}
				break;
				default:
					// operations not handled here go to the base class
					bContinueForward=true;
				break;
			
        	}
        }

        // Reached for failed parses and for operations that fell into the default branch.
        if(bContinueForward)
        {
        	super.onReadFromRDTChannel(strUid,nRDT_ReadRetVal,idx_channel, dataReadFromSocket);
        }
	}
	
	@Override
	public void onWriteToRDTChannel(int nRDT_WriteRetVal,String strUid,int idRDT,int idChannel,byte[] dataWriteToSocket)
    {
		Glog.D(TAG,mstrUid+"onWriteToRDTChannel...");
		super.onWriteToRDTChannel( nRDT_WriteRetVal, strUid,  idRDT,idChannel, dataWriteToSocket);
    }

	/**
	 * Sends the request only; the count is delivered later through didResponse_SwitcherNum when a
	 * matching reply is parsed.
	 */
	public void cmdQuerySwitcherNum()
	{
		mIotcHACtrl.hacmd_ReportSwitcherNum(mstrUid);
	}
	
	/**
	 * The index and state go to the device unchecked; the confirmed state arrives through
	 * didResponse_SwitcherOnOff.
	 */
	public void cmdSwitchOnOff(int nSwitchIdx, boolean bON)
	{
		mIotcHACtrl.hacmd_ActiveSwitcher(mstrUid, nSwitchIdx, bON);
	}
	
	/**
	 * The full status arrives asynchronously through didResponse_AllStatus.
	 */
	public void cmdQueryAllStatus()
	{
		mIotcHACtrl.hacmd_ReportSwitcherStatus(mstrUid);
	}
	public void cmdQueryChatMessage(byte nSN, String strMessage)
	{
		mIotcHACtrl.hacmd_ChatMessage(mstrUid, nSN, strMessage);
	}

	public void cmd15NewSetWifi(String strUid, String ssid, String strPwd)
	{
		mIotcHACtrl.hacmd_15NewSetWifi(mstrUid, ssid, strPwd);
	}
	/**
	 * The given session id is sent along with the request.
	 */
	public void cmd11GetWifiList(short sessionId)
	{
		mIotcHACtrl.hacmd_11GetWifiList(mstrUid,sessionId);
	}
	

}
