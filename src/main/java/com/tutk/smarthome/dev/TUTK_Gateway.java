/*
 * Represents one smart-home gateway. It passes connection lifecycle callbacks on to SmartDevBase
 * with logging, decodes the command responses and pushes that arrive on the RDT channel, and
 * offers request methods that send commands through the inherited mIotcHACtrl, tagged with
 * mstrUid. onReadFromRDTChannel cuts each received buffer into commands using the lengths from
 * checkRDTRecvData, parses each one, and dispatches on its operation to the setting, Wi-Fi or
 * sensor listener, skipping any listener that is null. Some responses arrive in pages, so wifilist
 * and accessoryItemsTotal carry state between reads until the last page. A version response
 * updates mIotcHACtrl.devVer, which every later split and parse uses.
 */
package com.tutk.smarthome.dev;

import android.util.Log;

import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.ConnectionObserver;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.cmdtype.CommandSettings;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_11_Get_Wifi_List;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_17_GetAllType;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_29_DevVersion;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_8_Change_Password;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE;
import com.tutk.smarthome.cmdtype._11_Wifilist;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * mstrUid and mIotcHACtrl are not declared here, so they come from SmartDevBase. Every outgoing
 * request and every listener callback in this class passes mstrUid as the device identifier.
 */
public class TUTK_Gateway extends SmartDevBase implements ConnectionObserver
{

    public static final String TAG      = "TUTK_Gateway";
    /**
     * Log tag for the accessory-item responses of types 19, 24 and 31.
     */
    public static final String GGTAG    = "Dev_Get";
    /**
     * Assigned to mDevPID by both init and initWithDb, so either initialization path leaves the
     * same protocol ID in place.
     */
    public static final int STT_UART_Protocol_PID = 244;

    public short		mDevPID;                // STT protocol:244
    public boolean      mbON;
    /**
     * Collects entries across the pages of a type-11 response and is cleared by cmd11GetWifiList.
     * contains() relies on _11_Wifilist.equals, so duplicate filtering depends on that method. The
     * listener receives this list instance itself, so a later clear also empties the list the
     * listener holds.
     */
    public List<_11_Wifilist> wifilist = new ArrayList<_11_Wifilist>();

    /**
     * Starts at 1 and is post-incremented on each Wi-Fi list request, so the first request sends 1
     * and leaves 2 here. Because it is a short, it wraps to -32768 after 32767.
     */
    public short cmd11SessionID = 1;
    /**
     * Holds the accessories parsed from page 0 of a paged type-19 or type-24 response, so later
     * pages can be merged into them. It is set back to null once the page whose index is total
     * minus one has been merged. Both types share this field, so a page 0 of either type replaces
     * the other's partial array.
     */
    public Accessory[] accessoryItemsTotal = null;
    public ArrayList<Accessory> pAccessory = null;
    /**
     * Rebuilt from each type-17 response that reports a positive type count.
     */
    public ArrayList<AccessoryType> pAllType = null;

    /**
     * This and the next two listeners may be null; each dispatch checks for null before calling.
     */
    public IRegisterGatewaySettingListener delegate_Gateway_Setting;
    public IRegisterGatewayWIFIListener delegate_Gateway_Wifi;
    public IRegisterGatewaySensorListener delegate_Gateway_Sensor;

    public int nType = -1;


    /**
     * Creates both lists here so that later clear and add calls never meet a null list unless a
     * caller replaces these public fields.
     */
    public TUTK_Gateway()
    {

        pAccessory = new ArrayList<>();
        pAllType = new ArrayList<>();

    }

    public void dealloc()
    {

        Glog.D(TAG, "dealloc" + mstrUid);
    }

    /**
     * mDevPID is assigned before super.init() runs, so the value is already set during base
     * initialization.
     */
    @Override
    public void init()
    {
        Glog.D(TAG, "init" + mstrUid);
        mDevPID = STT_UART_Protocol_PID;
        super.init();
    }

    @Override
    public void initWithDb (String uid, ClassCode usClassCode,
                            String strProdName, String strName,
                            String strPwd, int nSmartLocId)
    {
        super.initWithDb(uid, usClassCode, strProdName, strName, strPwd, nSmartLocId);
        Glog.D(TAG, "initWithDb" + mstrUid);
        mDevPID = STT_UART_Protocol_PID;
        // This second base call runs with mDevPID already set to the protocol ID.
        super.initWithDb(uid, usClassCode, strProdName, strName, strPwd, nSmartLocId);

    }

    @Override
    public void connect(int time_in_ms)
    {
        Glog.D(TAG, "UID:" + mstrUid + ", connect with TimeOut:" + time_in_ms);
        super.connect(time_in_ms);
    }

    @Override
    public void disconnect()
    {
        Glog.D(TAG, "UID:" + mstrUid + ", disconnect");
        super.disconnect();
    }

    /**
     * The timer argument is not used; only the base timeout handler runs after logging.
     */
    @Override
    public void timeoutIOTCConnect(Object aTimer)
    {
        Glog.D(TAG, "UID:" + mstrUid + ", timeoutIOTCConnect");

        super.timeoutIOTCConnect();
    }



    @Override
    public void didFinishIOTCConnect(String strUid, int sessionID)
    {
        Glog.D(TAG, "UID:" + mstrUid + ", didFinishIOTCConnect SID:" + sessionID);

        super.didFinishIOTCConnect(strUid, sessionID);
    }



    @Override
    public void timeoutRDTConnect(Object aTimer)
    {
        Glog.D(TAG, "UID:" + mstrUid + ", timeoutRDTConnect");

        super.timeoutRDTConnect();
    }



    @Override
    public void didFinishRDTConnect(String strUid, int channelID, int sessionID)
    {
        Glog.D(TAG, "UID:" + mstrUid + ", didFinishRDTConnect idRDT:" + channelID);

        super.didFinishRDTConnect(strUid, channelID, sessionID);
    }



    @Override
    public void onUpdateSessionCheck(String strUid, int channelID, int retVal1, int retVal2, Object pointer)
    {
        Glog.D(TAG, "UID:" + mstrUid + ", onUpdateSessionCheck...sessionID:" + channelID);

        super.onUpdateSessionCheck(strUid, channelID, retVal1, retVal2, pointer);
    }

    /**
     * Reads pData bytes 1 and 2 as two characters in the platform default charset and parses them
     * as a decimal integer into valResult[0]. For example, bytes '0','7' give "07", which parses
     * to 7. pData needs at least three bytes and valResult at least one slot; non-digit characters
     * throw NumberFormatException.
     */
    public void getAddress(byte[] pData,int [] valResult)
    {
        byte[] buffData = {0, 0};
        buffData[0] = pData[1];
        buffData[1] = pData[2];
        String strPrefix = new String(buffData);
        int strPostFix = Integer.valueOf(strPrefix);
        valResult[0] = strPostFix;
    }
    /**
     * Inserts two strings at positions 0 and 1 of arrResult, each decoded from pData bytes in the
     * default charset. Because the inserts use indexes, elements already in the list shift right.
     */
    public void getAddressAndChannel(byte[] pData,ArrayList arrResult)
    {
        byte[] buffData = {0, 0};
        buffData[0] = pData[1];
        buffData[1] = pData[2];
        String strPrefix = new String(buffData);
        arrResult.add(0,strPrefix);

        byte[] buffData2 = {0, 0};
        buffData2[0] = pData[1];
        buffData2[1] = pData[2];
        String strPostFix = new String(buffData2);
        arrResult.add(1, strPostFix);
    }

    protected static final String CHARSET = "UTF-16LE";
    /**
     * Processes every command packed into read_buff in order, then hands the untouched buffer to
     * the base class. A command that fails to parse or yields no data is skipped without notice,
     * and the loop moves on to the next length.
     */
    @Override
    public void onReadFromRDTChannel(String strUid, int avIndex, int channelIdx, byte[] read_buff)
    {
        int iCMDNum = 0;


        int idx = 0;
        // The returned array gives the byte length of each consecutive command in the buffer,
        // worked out for the current devVer. For example, lengths {12, 20} on a 32-byte buffer
        // mean bytes 0–11 form the first command and bytes 12–31 the second.
        int[] rdtCMDIndex = IOTCHomeAutomationCtrl.checkRDTRecvData(mIotcHACtrl.devVer, read_buff.length, read_buff);
        boolean bLoop = true;
        do
        {
            if (iCMDNum < rdtCMDIndex.length)
            {
                // This compares each length with the whole buffer, not with what remains, so a
                // length larger than read_buff ends the loop. A length that fits overall but
                // overruns the rest is caught by the copy below.
                if (read_buff.length >= rdtCMDIndex[iCMDNum])
                {
                    byte[] read_buffs = new byte[rdtCMDIndex[iCMDNum]];

                    try
                    {
                        System.arraycopy(read_buff, idx, read_buffs, 0, rdtCMDIndex[iCMDNum]);
                    }
                    catch (IndexOutOfBoundsException e)
                    {
                        // After a failed copy, read_buffs stays zero-filled, and it is still
                        // passed to the parser below.
                        Glog.E("Dev", "TUTK_Gateway IndexOutOfBoundsException:" + e);
                        Glog.E("Dev", "TUTK_Gateway error Cmd:\n====\n" + Glog.getGianni_byte10String(read_buff) + "\n====");
                    }
                    // idx advances by the claimed length even when the copy failed, so the next
                    // command starts after that span.
                    idx += rdtCMDIndex[iCMDNum];

                    // SHACMDRESULTALL is an inner class of IOTCHomeAutomationCtrl, so it must be
                    // created through an instance; the parser fills it in.
                    IOTCHomeAutomationCtrl.SHACMDRESULTALL pDataOut = mIotcHACtrl.new SHACMDRESULTALL();
                    // parseRDTRecvData reads mIotcHACtrl.devVer on every pass, so a type-29
                    // response earlier in the same buffer changes how the commands after it are
                    // parsed.
                    if (IOTCHomeAutomationCtrl.parseRDTRecvData(mIotcHACtrl.devVer, read_buffs.length, read_buffs, pDataOut))
                    {
                        if (pDataOut.data != null)
                        {

                            switch (pDataOut.data.operation)
                            {

                                //Command Setting
                                case TYPE_8_CHANGE_PASSWORD:
                                    SHACMDRESULT_4_Cmd_8_Change_Password tmp8new = (SHACMDRESULT_4_Cmd_8_Change_Password) pDataOut.data;


                                    if (delegate_Gateway_Setting != null) {
                                        // The listener receives true only when the response code
                                        // equals exactly 1; any other value reports failure.
                                        delegate_Gateway_Setting.receiveGatewaySetting(mstrUid, pDataOut.data.operation, tmp8new._8_change_password.pChange_Password_Response == 1);
                                    }


                                    break;

                                case TYPE_11_GET_WIFI_LIST:

                                    SHACMDRESULT_4_Cmd_11_Get_Wifi_List tmp11new = (SHACMDRESULT_4_Cmd_11_Get_Wifi_List) pDataOut.data;
                                    Log.d("mylog", "[TYPE_11_GET_WIFI_LIST]" + mstrUid);
                                    // The loop runs over the size of the decoded info list rather
                                    // than nAmount, so the list size decides how many entries are
                                    // read.
                                    if (tmp11new._11_get_wifi_list.nAmount > 0) {
                                        if(tmp11new._11_get_wifi_list.nAmount >= 0){
                                            for (int i = 0; i < tmp11new._11_get_wifi_list.pCMD11WifiInfo.size(); i++) {

                                                _11_Wifilist mlist = new _11_Wifilist();

                                                // byteToString cuts each field at its first zero
                                                // byte, which drops the zero padding of fixed-size
                                                // fields.
                                                mlist.mSSID = byteToString(tmp11new._11_get_wifi_list.pCMD11WifiInfo.get(i).pSSID);
                                                mlist.mSecurity = byteToString(tmp11new._11_get_wifi_list.pCMD11WifiInfo.get(i).pSecurity);
                                                mlist.nSignal = tmp11new._11_get_wifi_list.pCMD11WifiInfo.get(i).nSignal;
                                                mlist.nWhich = 0;
                                                if (!wifilist.contains(mlist)) {
                                                    wifilist.add(mlist);
                                                }
                                            }
                                        }
                                    }

                                    Glog.D("wifiListDebug",
                                            "idx: " + tmp11new._11_get_wifi_list.nRespIndex +
                                            ", t: " + tmp11new._11_get_wifi_list.nRespTotal +
                                            ", get wifi list: " + wifilist.size());
                                    // nRespIndex counts from zero, so with nRespTotal 3 the
                                    // listener fires only on the page with index 2 (3 == 2 + 1).
                                    // Pages that report no entries still count toward completion.
                                    if (tmp11new._11_get_wifi_list.nRespTotal == tmp11new._11_get_wifi_list.nRespIndex + 1) {

                                        Glog.D("wifiListDebug", "get wifi list TOTAL: " + wifilist.size());

                                        if (delegate_Gateway_Wifi != null && wifilist != null) {


                                            delegate_Gateway_Wifi.receiveWiFilist(mstrUid, wifilist);
                                        }
                                    }

                                    break;

                                case TYPE_15_NEW_SET_WIFI_PARAMETER:
                                    SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter tmp15new = (SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter) pDataOut.data;

                                    if (delegate_Gateway_Wifi != null) {
                                        delegate_Gateway_Wifi.receivesetWiFiResponse(mstrUid, tmp15new._15_new_set_wifi_parameter.pResponse);
                                    }


                                    break;

                                case TYPE_16_GET_WIFI_PARAMETER:
                                    SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter tmp16new = (SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter) pDataOut.data;

                                    if (delegate_Gateway_Wifi != null) {


                                        delegate_Gateway_Wifi.receivesetGetWiFi(mstrUid, tmp16new._16_get_wifi_parameter);
                                    }


                                    break;

                                //Get All Type
                                case TYPE_17_GET_ALL_TYPE:
                                    SHACMDRESULT_4_Cmd_17_GetAllType tmpNew = (SHACMDRESULT_4_Cmd_17_GetAllType) pDataOut.data;

                                    int i = 0;
                                    // The old type list is cleared only when the count is
                                    // positive, so a response reporting zero types leaves the
                                    // previous pAllType in place.
                                    if (tmpNew._17_get_all_type.nNumOfGetAllType > 0) {

                                        pAllType.clear();
                                        while (i < (tmpNew._17_get_all_type.pGetAllType.size())) {

                                            // map returns null for an unknown code, and codes that
                                            // map to a type not named in the inner switch are also
                                            // left out. pAllType can therefore be shorter than the
                                            // raw list.
                                            AccessoryType type = AccessoryType.map(tmpNew._17_get_all_type.pGetAllType.get(i));
                                            if (type != null)
                                            {
                                                switch (type) {
                                                    case GATEWAY:
                                                        pAllType.add(AccessoryType.GATEWAY);
                                                        break;
                                                    case LIGHT:
                                                        pAllType.add(AccessoryType.LIGHT);
                                                        break;
                                                    case PLUG:
                                                        pAllType.add(AccessoryType.PLUG);
                                                        break;
                                                    case DOOR_SENSOR:
                                                        pAllType.add(AccessoryType.DOOR_SENSOR);
                                                        break;
                                                    case SMOKE_SENSOR:
                                                        pAllType.add(AccessoryType.SMOKE_SENSOR);
                                                        break;
                                                    case WATERLEAK_SENSOR:
                                                        pAllType.add(AccessoryType.WATERLEAK_SENSOR);
                                                        break;
                                                    case PIR_SENSOR:
                                                        pAllType.add(AccessoryType.PIR_SENSOR);
                                                        break;
                                                    case GAS_SENSOR:
                                                        pAllType.add(AccessoryType.GAS_SENSOR);
                                                        break;
                                                    case VIBRATE_SENSOR:
                                                        pAllType.add(AccessoryType.VIBRATE_SENSOR);
                                                        break;

                                                    case Plug_1_Dayang:
                                                        pAllType.add(AccessoryType.Plug_1_Dayang);
                                                        break;
                                                    case Plug_2_Dayang:
                                                        pAllType.add(AccessoryType.Plug_2_Dayang);
                                                        break;

                                                    case Door_1_Dayang:
                                                        pAllType.add(AccessoryType.Door_1_Dayang);
                                                        break;

                                                }
                                            }
                                            i++;
                                        }
                                    }
                                    if (delegate_Gateway_Sensor != null) {
                                        // The listener receives the raw code list rather than
                                        // pAllType, including unmapped codes, and it is called
                                        // even when the count is zero.
                                        delegate_Gateway_Sensor.receiveSensorAllType(mstrUid, tmpNew._17_get_all_type.pGetAllType);
                                    }
                                    break;

                                //Accessory Items
                                case TYPE_19_ADD_ACCESSORY_ITEMS: {

                                    SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE tmpAddAccessory = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) pDataOut.data;

                                    Glog.E(GGTAG, "Add Accessory Items : " + tmpAddAccessory.nAmount);

                                    byte[] read_buffer;
                                    read_buffer = null;

                                    Accessory[] accessoryItems = null;

                                    if (tmpAddAccessory.nAmount > 0) {

                                        read_buffer = tmpAddAccessory.p_N_DataInfo;

                                        try {
                                            // For paged results with nTotalcount 3: index 0 parses
                                            // and stores the array, index 1 merges into it, and
                                            // index 2 merges and then clears the stored array.
                                            // With nTotalcount 1, nothing clears it, and it stays
                                            // until the next page 0 replaces it.
                                            if (tmpAddAccessory.nCountIndex == 0) {
                                                accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfo(mstrUid, tmpAddAccessory.nAmount, read_buffer);
                                                accessoryItemsTotal = accessoryItems;
                                            } else {

                                                accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfoAdd(mstrUid, tmpAddAccessory.nAmount, read_buffer, accessoryItemsTotal);
                                                if (tmpAddAccessory.nCountIndex == tmpAddAccessory.nTotalcount - 1) {
                                                    accessoryItemsTotal = null;
                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (delegate_Gateway_Sensor != null) {
                                        // This handler forwards the pairing status from the
                                        // response, while the type-31 and type-24 handlers pass
                                        // the fixed values 0 and 1.
                                        delegate_Gateway_Sensor.receiveAccessoryAll(mstrUid, tmpAddAccessory.nParingStatus, tmpAddAccessory.nAmount, accessoryItems, tmpAddAccessory.isLastCMD);
                                    }
                                    break;
                                }

                                case TYPE_20_DELETE_ACCESSORY_ITEMS: {

                                    SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE tmpNewAccessory = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) pDataOut.data;

                                    byte[] read_buffer;
                                    read_buffer = null;

                                    // Get aid
                                    int[] nAID = null;
                                    // When nAmount is zero, the listener receives a null ID array
                                    // along with the zero count.
                                    if(tmpNewAccessory.nAmount > 0){
                                        read_buffer = tmpNewAccessory.p_N_DataInfo;

                                        // The array is sized by the byte count, not nAmount, and
                                        // each byte is read unsigned, so 0xC8 becomes 200 here.
                                        nAID = new int[read_buffer.length];
                                        for(int w=0;w<read_buffer.length;w++){
                                            nAID[w] = read_buffer[w] & 0xFF;
                                        }
                                    }


                                    if (delegate_Gateway_Sensor != null) {

                                        delegate_Gateway_Sensor.receiveDeleteAccessory(mstrUid, tmpNewAccessory.nAmount, nAID);
                                    }
                                    break;
                                }
                                case TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION: {

                                    // Each record is a 1-byte AID, a 4-byte little-endian type ID,
                                    // a 1-byte function code, a 1-byte value count, and then the
                                    // values. With a per-value length of 2, the bytes 05 | 01 00
                                    // 00 00 | 04 | 02 | 01 00 | 03 00 give AID 5, type ID 1, code
                                    // 4 and values 1 and 3, leaving k at 11.
                                    SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function tmp30 = (SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function) pDataOut.data;

                                    byte[] _030_read_buffer = null;

                                    if (tmp30.nAmount > 0) {
                                        _030_read_buffer = tmp30.p_N_DataInfo;
                                    }

                                    // The merge into the shared accessory list runs before the
                                    // local parse and the listener call, and it runs even with a
                                    // null buffer when nAmount is zero.
                                    AccessoryFactory._N_27_28_DataInfoMergerAcc(mstrUid, AllDeviceList.mAccessoryList, tmp30.nAmount, _030_read_buffer);

                                    int k =0;

                                    ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<>();
                                    // A record needs its 7 header bytes before parsing starts, so
                                    // a shorter tail at the end of the buffer is ignored.
                                    while (_030_read_buffer != null && k + 7 <= _030_read_buffer.length) {
                                        AccessoryDataInfo buffData = new AccessoryDataInfo();
                                        int v = (_030_read_buffer[k] & 0xFF);
                                        buffData.nAID = v;
                                        k++;
                                        byte[] bType = new byte[4];
                                        System.arraycopy(_030_read_buffer, k, bType, 0, 4);
                                        buffData.nAccessoryType = AccessoryType.map(Packet.byteArrayToInt_Little(bType));
                                        k = k + 4;

                                        v = (_030_read_buffer[k] & 0xFF);
                                        buffData.nFunctionCode = v;
                                        k++;
                                        v = (_030_read_buffer[k] & 0xFF);
                                        buffData.nFunctionCodeAmount = v;
                                        k++;


                                        for (int j = 0; j < buffData.nFunctionCodeAmount; j++) {

                                            // If fewer than two bytes remain for a value, k jumps
                                            // to the end of the buffer. The partly filled record
                                            // is still added, and the outer loop then ends.
                                            if (k < 0 || k + 1 >= _030_read_buffer.length) {
                                                k = _030_read_buffer.length;
                                                break;
                                            }

                                            // little-endian 16-bit function code value
                                            Short b = (short) (((_030_read_buffer[k + 1] & 0xFF) << 8) | _030_read_buffer[k] & 0xFF);

                                            buffData.pFunctionCodeInfo.add(b);
                                            // The step comes from the settings table for this type
                                            // and function code, so it can differ from the two
                                            // bytes read for each value.
                                            k = k + CommandSettings.getDefine().getFunctionCodeTransferCodeLength(buffData.nAccessoryType, buffData.nFunctionCode);

                                        }
                                        pAccessoryDataInfo.add(buffData);

                                    }

                                    if (delegate_Gateway_Sensor != null) {
                                        delegate_Gateway_Sensor.receive_30_Device_Report(pAccessoryDataInfo);
                                    }
                                    //response 30
                                    mIotcHACtrl.hacmd_30DeviceReporttoClientFunction(mstrUid, tmp30.sid, tmp30.nTotalcount, tmp30.nCountIndex, tmp30.nAmount, pAccessoryDataInfo);

                                    break;
                                }

                                case TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION: {

                                    // Records here are fixed at 7 bytes: AID, 4-byte little-endian
                                    // type ID, status and operation number. A 14-byte buffer
                                    // yields two records, and any tail shorter than 7 bytes is
                                    // skipped.
                                    SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function tmp32 = (SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function) pDataOut.data;

                                    byte[] _032_read_buffer = null;

                                    if (tmp32.nAmount > 0) {
                                        _032_read_buffer = tmp32.p_N_DataInfo;
                                    }

                                    int k =0;

                                    ArrayList<AccessoryDevicePushDataInfo> pAccessoryDataInfo = new ArrayList<>();

                                    while (_032_read_buffer != null && k + 7 <= _032_read_buffer.length) {

                                        AccessoryDevicePushDataInfo buffData = new AccessoryDevicePushDataInfo();

                                        int v = (_032_read_buffer[k] & 0xFF);
                                        buffData.AID = v;
                                        k++;
                                        byte[] bType = new byte[4];
                                        System.arraycopy(_032_read_buffer, k, bType, 0, 4);
                                        buffData.type = AccessoryType.map(Packet.byteArrayToInt_Little(bType));
                                        k = k + 4;

                                        v = (_032_read_buffer[k] & 0xFF);
                                        buffData.status = v;

                                        k++;
                                        v = (_032_read_buffer[k] & 0xFF);
                                        buffData.operationNumber = v;

                                        k++;

                                        pAccessoryDataInfo.add(buffData);
                                    }

                                    if (delegate_Gateway_Sensor != null) {
                                        delegate_Gateway_Sensor.receive_32_Device_Push_To_Client_Function(mstrUid, pAccessoryDataInfo);
                                    }

                                    break;
                                }

                                case TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION:
                                {
                                    SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function tmp33 = (SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function) pDataOut.data;

                                    byte[] _033_read_buffer = null;

                                    if (tmp33.nAmount > 0) {
                                        _033_read_buffer = tmp33.p_N_DataInfo;
                                    }

                                    int k = 0;
                                    ArrayList<AccessoryDevicePushDataInfo> pAccessoryDataInfo = new ArrayList<>();

                                    // Records here are only 2 bytes, status then operation number,
                                    // so AID and type keep their defaults. An odd trailing byte is
                                    // ignored.
                                    while (_033_read_buffer != null && k + 2 <= _033_read_buffer.length) {

                                        AccessoryDevicePushDataInfo buffData = new AccessoryDevicePushDataInfo();

                                        buffData.status = (_033_read_buffer[k] & 0xFF);

                                        k++;
                                        buffData.operationNumber = (_033_read_buffer[k] & 0xFF);

                                        k++;

                                        pAccessoryDataInfo.add(buffData);
                                    }

                                    if (delegate_Gateway_Sensor != null) {
                                        delegate_Gateway_Sensor.receive_33_Device_Push_To_Client_Function(mstrUid, pAccessoryDataInfo);
                                    }
                                    break;
                                }

                                case TYPE_29_QUERY_DEVICE_VERSION_FUNCTION:
                                {
                                    SHACMDRESULT_4_Cmd_29_DevVersion tmpVer = (SHACMDRESULT_4_Cmd_29_DevVersion) pDataOut.data;
                                    // Storing the reported version here changes how every later
                                    // buffer is split and parsed, and also the rest of the current
                                    // buffer.
                                    mIotcHACtrl.devVer = tmpVer._29_usDevVersion;

                                    if (delegate_Gateway_Sensor != null) {
                                        delegate_Gateway_Sensor.receive_29_DevVer(mstrUid);
                                    }


                                    short operation = 2;
                                    byte stage = 3;
                                    byte[] cmdBody = new byte[2];
                                    cmdBody[0] = (byte) 0xFF;
                                    cmdBody[1] = 0;
                                    // The command is built with the version just received. The
                                    // bytes in pBuff are then formatted for the debug log, so 0xFF
                                    // prints as "0xFF ".
                                    byte[] pBuff = IOTCHomeAutomationCtrl.makeCmdData(mIotcHACtrl.devVer, operation, stage, 2, cmdBody);

                                    String debug = "RDT write: ";
                                    for (byte v : pBuff) {
                                        debug += String.format("0x%02X ", v);
                                    }
                                    Glog.D(TAG, debug);

                                    break;
                                }
                                case TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS: {

                                    // Unlike types 19 and 24, this response is parsed as a single
                                    // unit with no page merging, and the listener receives pairing
                                    // status 0.
                                    SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE tmpNewAccessory = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) pDataOut.data;

                                    Glog.E(GGTAG, "Get Accessory Items : " + tmpNewAccessory.nAmount);

                                    byte[] read_buffer;
                                    read_buffer = null;

                                    Accessory[] accessoryItems = null;
                                    if (tmpNewAccessory.nAmount > 0) {

                                        read_buffer = tmpNewAccessory.p_N_DataInfo;
                                        try {

                                            accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfo(mstrUid, tmpNewAccessory.nAmount, read_buffer);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    if (delegate_Gateway_Sensor != null) {

                                        delegate_Gateway_Sensor.receiveAccessoryAll(mstrUid, 0, tmpNewAccessory.nAmount, accessoryItems, tmpNewAccessory.isLastCMD);
                                    }

                                    break;
                                }

                                // Query and edit-query responses share one path. The listener
                                // receives both the raw buffer and the parsed accessories; if
                                // parsing throws, accessoryItems is null but the raw buffer is
                                // still delivered.
                                case TYPE_28_EDIT_QUERY_FUNCTION:
                                case TYPE_27_QUERY_FUNCTION: {
                                    SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE tmp2728 = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) pDataOut.data;

                                    byte[] read_buffer;
                                    read_buffer = null;

                                    Accessory[] accessoryItems = null;
                                    if (tmp2728.nAmount > 0) {
                                        read_buffer = tmp2728.p_N_DataInfo;
                                        try {
                                            accessoryItems = AccessoryFactory.parse_N_27_28_DataInfo(mstrUid, tmp2728.nAmount, read_buffer);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (delegate_Gateway_Sensor != null) {
                                        delegate_Gateway_Sensor.receive_27_28_Only_N_DataInfo(mstrUid, tmp2728.nAmount, read_buffer, tmp2728.isLastCMD);
                                        delegate_Gateway_Sensor.receive_27_28_AccessoryUpdate(mstrUid, tmp2728.nAmount, accessoryItems);
                                    }

                                    break;
                                }

                                // Follows the same paging rules as type 19 through the shared
                                // accessoryItemsTotal, but always reports pairing status 1 to the
                                // listener.
                                case TYPE_24_GET_ACCESSORY_ITEMS: {

                                    SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE tmpNewAccessory = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) pDataOut.data;

                                    Glog.E(GGTAG, "Get Accessory Items : " + tmpNewAccessory.nAmount);

                                    byte[] read_buffer;
                                    read_buffer = null;

                                    Accessory[] accessoryItems = null;

                                    if (tmpNewAccessory.nAmount > 0) {

                                        read_buffer = tmpNewAccessory.p_N_DataInfo;

                                        try {


                                            if (tmpNewAccessory.nCountIndex == 0) {
                                                accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfo(mstrUid, tmpNewAccessory.nAmount, read_buffer);
                                                accessoryItemsTotal = accessoryItems;
                                            } else {

                                                accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfoAdd(mstrUid, tmpNewAccessory.nAmount, read_buffer, accessoryItemsTotal);
                                                if (tmpNewAccessory.nCountIndex == tmpNewAccessory.nTotalcount - 1) {
                                                    accessoryItemsTotal = null;
                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (delegate_Gateway_Sensor != null) {
                                        delegate_Gateway_Sensor.receiveAccessoryAll(mstrUid, 1, tmpNewAccessory.nAmount, accessoryItems, tmpNewAccessory.isLastCMD);
                                    }

                                    break;
                                }

                                default:
                                    break;
                            }
                        }
                    }
                }
                else
                {
                    bLoop = false;
                }
                iCMDNum++;
            }
            else
            {
                bLoop = false;

            }
        } while (bLoop);

        // The base class receives the full original buffer after all the commands in it have been
        // dispatched.
        super.onReadFromRDTChannel(strUid, avIndex, channelIdx, read_buff);

    }



    @Override
    public void onWriteToRDTChannel(int nRDT_WriteRetVal, String strUid, int channelID, int sessionID, byte[] write_buff)
    {
        Glog.D(TAG, "UID:" + mstrUid + " onWriteToRDTChannel...");
        super.onWriteToRDTChannel(nRDT_WriteRetVal, strUid, channelID, sessionID, write_buff);
    }

    //Cmd request
    public void cmd11GetWifiList()
    {
        // Clearing before sending lets the pages of the new response build a fresh list. It also
        // empties the list instance handed to the listener by the previous request.
        wifilist.clear();

        Log.d("mylog", "[cmd11GetWifiList]" + mstrUid);
        Log.d("mylog", "[cmd11GetWifiList]" + cmd11SessionID);

        mIotcHACtrl.hacmd_11GetWifiList(mstrUid, cmd11SessionID++);

        Log.d("mylog", "[cmd11GetWifiList 11]" + mstrUid);
        Log.d("mylog", "[cmd11GetWifiList 11]" + cmd11SessionID);


    }

    public void cmd15NewSetWifi(String strSSID, String strPassword)
    {
        mIotcHACtrl.hacmd_15NewSetWifi(mstrUid, strSSID, strPassword);

    }

    public void cmd16GetWiFi()
    {
        mIotcHACtrl.hacmd_16GetWiFi(mstrUid);
    }

    public void cmdGetAllType()
    {
        mIotcHACtrl.hacmd_17GetAllType(mstrUid);
    }

    public void cmdAddAccessoryItems()
    {
        mIotcHACtrl.hacmd_19AddAccessoryItems(mstrUid);
    }

    /**
     * nAmount and nAID are passed through unchanged; the caller is responsible for keeping them
     * consistent.
     */
    public void cmd20DeleteAccessoryItems(int nAmount, int[] nAID)
    {
        mIotcHACtrl.hacmd_20DeleteAccessoryItems(mstrUid, nAmount, nAID);
    }

    /**
     * Sends the same type-24 request as cmd24GetAllAccessory, using the type's numeric ID.
     */
    public void cmdGetAccessoryItems(AccessoryType accessoryType)
    {
        int nGetAllAccessoryType = accessoryType.getTypeID();
        mIotcHACtrl.hacmd_24GetAccessoryItems(mstrUid, nGetAllAccessoryType);
    }

    public void cmd24GetAllAccessory(AccessoryType accessoryType)
    {
        int nGetAllAccessoryType = accessoryType.getTypeID();
        mIotcHACtrl.hacmd_24GetAccessoryItems(mstrUid, nGetAllAccessoryType);
    }



    public void cmd25ChangeMessageRecording(int nSettingMode){
        mIotcHACtrl.hacmd_25ChangeMessageRecording(mstrUid, nSettingMode);
    }


    public void cmd26EditChangeMessageRecording(int nTotalCount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pAccessoryDataInfo){
        mIotcHACtrl.hacmd_26EditChangeMessageRecording(mstrUid, nTotalCount,nCountIndex,nAmount,pAccessoryDataInfo);
    }

    public void cmd27QueryFunction(int nTotalCount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pAccessoryDataInfo){
        mIotcHACtrl.hacmd_27QueryFunction(mstrUid, nTotalCount,nCountIndex,nAmount,pAccessoryDataInfo);
    }

    public void cmd28EditQueryFunction(int nTotalCount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pAccessoryDataInfo){
        mIotcHACtrl.hacmd_28EditQueryFunction(mstrUid, nTotalCount,nCountIndex,nAmount,pAccessoryDataInfo);
    }

    public void cmd29QueryDeviceVersionFunction(){
        mIotcHACtrl.hacmd_29QueryDevVersion(mstrUid);
    }

    public void cmd31GetAllTypeandAccessoryItems(){
        mIotcHACtrl.hacmd_31GetAllTypeandAccessoryItems(mstrUid);
    }

    /**
     * The arguments are reordered on the way out: nSID is passed before nTotalCount, which differs
     * from this method's own parameter order.
     */
    public void cmd32DevicePushToClientFunction(int nTotalCount, int nSID, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pAccessoryDataInfo) {
        mIotcHACtrl.hacmd_32DevicePushToClientFunction(mstrUid, nSID, nTotalCount,nCountIndex, nAmount, pAccessoryDataInfo);
    }

    /**
     * end ends up just past the last byte before the first zero. {'a','b',0,'c'} gives end 2 and
     * "ab"; an array with no zero decodes in full; an empty array or one starting with zero gives
     * "". A null array throws NullPointerException.
     */
    public static String byteToString(byte[] data) {
        int end = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0) {
                break;
            } else {
                end = i + 1;
            }
        }
        return new String(data, 0, end, Charset.forName("UTF-8"));
    }


    /**
     * Builds one record with AID 0, type ID 1, function code 4 and the two values, then sends it
     * as a one-page type-28 edit request (total 1, index 0, amount 1). Both ints are cast to
     * short, so only their low 16 bits are sent.
     */
    public void cmd28SetArmAndmode(int isArm, int mode) {

        AccessoryDataInfo buffData = new AccessoryDataInfo();
        buffData.nAID = 0;
        buffData.nAccessoryType = AccessoryType.map(1);
        buffData.nFunctionCode = 4;
        buffData.nFunctionCodeAmount = 2;
        buffData.pFunctionCodeInfo.add((short)isArm);
        buffData.pFunctionCodeInfo.add((short)mode);


        ArrayList<AccessoryDataInfo> arrayList = new ArrayList<>();

        arrayList.add(buffData);

        mIotcHACtrl.hacmd_28EditQueryFunction(mstrUid, 1,0,1,arrayList);

    }
}
