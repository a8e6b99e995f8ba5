package com.tutk.smarthome;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.cmdtype.CommandSettings;
import com.tutk.smarthome.cmdtype.SHACMDRESULT;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_11_Get_Wifi_List;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_29_DevVersion;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_2_DevClassCode;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_3_ProdName;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_7_Client_Authentication;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_8_Change_Password;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.dev.CMDType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives the query of a single device over an RDT channel. It reads replies, stores the results
 * and sends the next command of the chain.
 */
public class IOTCHomeAutomationCtrl {


	/**
	 * Wi-Fi scan list from the latest command 11 reply, shared by all instances.
	 */
	public static ArrayList<CMD_11_WifiInfo> c11WiFiList;

	/**
	 * Device protocol version taken from the reply to command 29. It is passed to every parse and
	 * build call.
	 */
	public char[] devVer;
	/**
	 * Network the device is asked to join with command 15. When it is null, the chain ends after
	 * authentication.
	 */
	public String strConnectOutSSIDForQueryDevice;
	/**
	 * Wi-Fi password sent with command 15. It is copied into a 32-byte field, so it must fit in 32
	 * bytes.
	 */
	public String strPasswordForQueryDevice;

	/**
	 * Pairs a parsed result with its command type. The default has TYPE_UNKNOWN and null data,
	 * which the reader treats as nothing to handle.
	 */
	public class SHACMDRESULTALL {
		public CMDType data_type;
		public SHACMDRESULT data;

		public SHACMDRESULTALL() {
			data_type = CMDType.TYPE_UNKNOWN;
			data = null;
		}

		public SHACMDRESULTALL(CMDType type, SHACMDRESULT param) {
			data_type = type;
			data = param;
		}
	}

	/**
	 * Observer for one device connection. Each reply updates mDevInfo and either sends the next
	 * request or ends the query.
	 */
	private class IOTCNode implements ConnectionObserver {
		public SIOTCDEVINFO mDevInfo;
		/**
		 * Set when any handled reply arrives. It is cleared again only when the first command 2
		 * write fails.
		 */
		public boolean mIsDevInfoReady;

		private Timer timerQueryClassCode;
		private Timer timerQueryDevName;

		@Override
		public void onReadFromRDTChannel(String strUid, int sessionID,
										 int channelIdx, byte[] read_buff) {
			int nCMDNum = 0, idx = 0;
			// Returns the length of each command packed into the buffer, in order. The loop uses
			// them to cut the buffer into single commands.
			int[] rdtCMDIndex = checkRDTRecvData(devVer, read_buff.length, read_buff);

			// the buffer may hold several commands; split it by the reported lengths
			while (nCMDNum < rdtCMDIndex.length) {
				// Stops at the first reported length that does not fit in the bytes left, and
				// drops it and every command after it. For a 20-byte buffer with lengths 12 and
				// 12, the first command is bytes 0 to 11 and idx becomes 12. The second would need
				// 12 + 12 = 24 bytes, so the loop ends.
				if (read_buff.length < rdtCMDIndex[nCMDNum] || rdtCMDIndex[nCMDNum] + idx > read_buff.length)
					break;
				// Each command is copied into its own array, so the parser sees exactly one
				// command.
				byte[] read_buffs = new byte[rdtCMDIndex[nCMDNum]];
				System.arraycopy(read_buff, idx, read_buffs, 0, rdtCMDIndex[nCMDNum]);
				// idx is the offset of the next command inside read_buff.
				idx += rdtCMDIndex[nCMDNum];

				SHACMDRESULTALL pDataOut = new SHACMDRESULTALL();
				// Only a successfully parsed command with result data is dispatched. Anything else
				// is skipped, and the loop moves on to the next length.
				if (parseRDTRecvData(devVer, read_buffs.length, read_buffs, pDataOut) && pDataOut.data != null) {
					switch (pDataOut.data.operation) {
						case TYPE_2_REPORT_DEVICE_CLASS:
						{
							Glog.D("IOTCNode", "+++IOTCNode.onReadFromRDTChannel operation:2 responsed.");
							// Cancels the pending timeout so that it cannot end the query after
							// the reply has arrived.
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

							// A single timer field is reused for each step of the chain. Each
							// reply cancels the pending timer and arms a new 5 s timeout. If the
							// next reply does not come in time, the timeout ends the query through
							// setQueryDoneFlag.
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
							// Hex dump of the outgoing frame for the log. The bytes 0x01 and 0xAB
							// give "0x01 0xAB ".
							for (byte v : pBuff) {
								debug1 += (String.format("0x%02X ", v));
							}
							Glog.D("IOTCNode", debug1);
							Glog.E("Orlando", "Query read CMD 2 send CMD 3");
							int nRet = RDTAPIs.RDT_Write(channelIdx, pBuff, pBuff.length);
							Glog.D("IOTCNode", "---- RDT_Write ------onReadFromRDTChannel 3---------nRet=" + nRet + "-----------------------------");
							// A failed write ends the query at once instead of waiting for the 5 s
							// timeout.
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
							// With an empty name the previous dev_product_name is kept and only
							// logged.
							if (result._3_prod_name.nNameLen > 0) {
								try {
									String strTmp = new String(result._3_prod_name.pName, "UTF-8");
									// Joins wrapped lines. A newline is replaced by a space only
									// when a character that is not '.' comes before it and no
									// digit follows it. "Smart\nPlug" becomes "Smart Plug", but
									// "Ver.\nA" and "Plug\n2" keep their newlines.
									mDevInfo.dev_product_name = strTmp.replaceAll("(.+)(?<!\\.)\n(?!\\d)", "$1 ");
								} catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}
							}
							Glog.D("IOTCNode", "==================================================");
							Glog.D("IOTCNode", "^^ Device name --> " + mDevInfo.dev_product_name);
							Glog.D("IOTCNode", "==================================================");

							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask() {

								@Override
								public void run() {
									Glog.D("IOTCNode", "IOTCNode - timeout_QueryDevName!!! <raise at IOTCNode.onReadFromRDTChannel with operation:3 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000L);


							// Without a stored device password the chain ends after the product
							// name, and the timeout armed just above still stays scheduled.
							if (mDevInfo.dev_password != null) {
								Glog.E("Orlando", "Query read CMD 3 send CMD 7");
								byte[] pPassword = mDevInfo.dev_password.getBytes();
								// The password goes into a fixed 32-byte field, zero-padded, using
								// the platform default charset. A password longer than 32 bytes
								// makes arraycopy throw ArrayIndexOutOfBoundsException.
								byte[] cmdBody = new byte[32];
								System.arraycopy(pPassword, 0, cmdBody, 0, pPassword.length);

								// client authentication
								short operation = 7;
								byte stage = 5;
								byte[] pBuff = makeCmdData(devVer, operation, stage, cmdBody.length, cmdBody);
								String debug1 = "RDT write: ";
								for (byte v : pBuff) {
									debug1 += (String.format("0x%02X ", v));
								}
								Glog.D("IOTCNode", debug1);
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
							mIsDevInfoReady = true;
							// Only a response of 0x01 lets the chain go on to setting Wi-Fi.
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

							// Goes on to set Wi-Fi only when the authentication response is 0x01
							// and a target SSID was given. In that case strPasswordForQueryDevice
							// must also be non-null, because getBytes is called on it.
							if (mDevInfo.dev_pass_response == 0x01 && strConnectOutSSIDForQueryDevice != null) {
								Glog.E("Orlando", "Query read CMD 7 Done And send CMD 15");
								boolean hasTheSSID = true;
								// The SSID field length comes from CommandSettings and the
								// password field is a fixed 32 bytes. The body is the two fields
								// back to back, so an SSID length of 32 gives a 64-byte body.
								// Values longer than their field throw
								// ArrayIndexOutOfBoundsException.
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
									String debug1 = "RDT write: ";
									for (byte v : pBuff) {
										debug1 += (String.format("0x%02X ", v));
									}
									Glog.D("IOTCNode", debug1);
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
							// A change-password reply records the response but neither cancels nor
							// arms a timeout, and it does not end the query.
							SHACMDRESULT_4_Cmd_8_Change_Password result = (SHACMDRESULT_4_Cmd_8_Change_Password) pDataOut.data;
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
							// This static list is shared by every instance and is replaced by the
							// list of each part as it arrives.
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
								boolean hasTheSSID = true;
								byte[] bSSID = new byte[128];	//CMD 15
								System.arraycopy(strConnectOutSSIDForQueryDevice.getBytes(), 0, bSSID, 0, strConnectOutSSIDForQueryDevice.getBytes().length);
								byte[] bSSID_PWD = new byte[32];
								System.arraycopy(strPasswordForQueryDevice.getBytes(), 0, bSSID_PWD, 0, strPasswordForQueryDevice.getBytes().length);

								//check is the SSID in the device's scan list
								for (int i = 0; i < result._11_get_wifi_list.pCMD11WifiInfo.size(); i++) {
									//compare the socket SSID with the SSID in the list
									if (result._11_get_wifi_list.pCMD11WifiInfo.get(i).pSSID.equals(bSSID)) {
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
									String debug1 = "RDT write: ";
									for (byte v : pBuff) {
										debug1 += (String.format("0x%02X ", v));
									}
									Glog.D("IOTCNode", debug1);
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

							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask() {

								@Override
								public void run() {
									Glog.D("IOTCNode", "IOTCNode - timeout_SetWifi!!! <raise at IOTCNode.onReadFromRDTChannel with operation:15 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000L);

							// The Wi-Fi set reply ends the query straight away, and the chain has
							// no further step.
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

							// Replies 17 through 33 carry no data that is stored. Each one marks
							// the device ready and ends the query.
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
							// dev_pass_response is the value stored by the last authentication
							// reply, not something carried by this command.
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
							SHACMDRESULT_4_Cmd_29_DevVersion temp = (SHACMDRESULT_4_Cmd_29_DevVersion) pDataOut.data;
							// Every later parse and every makeCmdData call uses this version, so
							// the reply to command 29 has to arrive before any other command is
							// built. The chain is: 29 reply, send 2; 2 reply, send 3; 3 reply,
							// send 7; 7 reply, send 15; 15 reply, query done.
							devVer = temp._29_usDevVersion;

							short operation = 2;
							byte stage = 3;
							// Command 2 is the first request built with the version just received.
							// It uses stage 3 and a two-byte body, while the later requests use
							// stage 5.
							byte[] pBuff = makeCmdData(devVer, operation, stage, 2, new byte[]{(byte) 0xFF, 00});
							String debug1 = "RDT write: ";
							for (byte v : pBuff) {
								debug1 += (String.format("0x%02X ", v));
							}
							Glog.D("IOTCNode", debug1);
							int nRet = RDTAPIs.RDT_Write(channelIdx, pBuff, pBuff.length);
							Glog.D("IOTCNode", "---- RDT_Write ------didFinishRDTConnect---------nRet = " + nRet + "-----------------------------");
							if (nRet < 0) {
								// A failed write here also clears mIsDevInfoReady, so the device
								// is not reported as ready when the chain never got past the
								// version.
								mIsDevInfoReady = false;
								setQueryDoneFlag();
							}
							break;
						}
						default:
							break;
					}
				}
				nCMDNum++;
			}
		}
	}
}
