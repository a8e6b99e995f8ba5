/*
 * Maps device class codes and accessory types to drawable and string resource ids, and builds,
 * connects and disconnects SmartDevBase objects chosen by class code. The static lookups are
 * switch tables. When no case matches, they return 0 or 5566 depending on the method.
 * onStart_NewSmartDev picks a concrete subclass and attaches the listener; for every created
 * device except IP_Camera it then calls initWithDb and connect(15000), and the Context overload
 * handles BOX before delegating. The instance methods createSmartDev, connect and disconnect first
 * test bit 0x8000 of the class code value. A flagged code is logged as a fake test-UI device: it
 * is built as a plain SmartDevBase and is never connected or disconnected.
 */
package com.tutk.smarthome.device;

import android.content.Context;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;

public class SmartDevFactory {
	public static final String TAG = "SmartDevFactory";
	/**
	 * Same value that getIconByClassCode and getTypeStringByClassCode return when no case matches,
	 * so callers can compare those results against this constant.
	 */
	public static final int NULLNUMBER = 5566;
	
	/**
	 * Returns 0 for any class code with no case here, such as BOX or Bilink4channelowerstrip, so
	 * callers must treat 0 as no icon. Several codes share one drawable. A null argument throws
	 * NullPointerException, because switching on a null enum does.
	 */
	public static int getIconResIdByClasscode(ClassCode usDevClass){
		int nIconRsId = 0;
        
        switch(usDevClass)
        {
        case SmartOutlet:
        	nIconRsId = R.drawable.icon_smart_outlet;
            break;
        
        case SmartPowerStrip:
        	nIconRsId = R.drawable.icon_power_strip;
            break;    
            
        case SmartIRRemote:
        	nIconRsId = R.drawable.icon_ir_remote;
            break;
            
        case IP_Camera:
        	nIconRsId = R.drawable.icon_ip_cam;
            break;
            
        case AbocomOutlet:
        	nIconRsId = R.drawable.icon_smart_outlet;    
            break;
            
        case SmartOutlet_STT_TypeA:
        	nIconRsId = R.drawable.icon_smart_outlet; 
            break;
        
        case SmartOutlet_STT_TypeB:
        	// TypeB maps to icon_smart_plug while TypeA above maps to icon_smart_outlet.
        	nIconRsId = R.drawable.icon_smart_plug; 
        	break;
        case TUTKGateway:
        	nIconRsId = R.drawable.icon_gateway;
        	break;
        case TUTK_Plug:
        case Plug_1_Dayang:
        case Plug_2_Dayang:
        	nIconRsId = R.drawable.icon_smart_outlet;
        	break;
        case TUTK_Light:
        case Light_1_Dayang:
        case Light_2_Dayang:
        	nIconRsId = R.drawable.icon_lighting;
        	break;
        case TUTK_PIR:
        case PIR_1_Dayang:
        	nIconRsId = R.drawable.icon_pir;
        	break;
        case TUTK_Door:
        case Door_1_Dayang:
        	nIconRsId = R.drawable.icon_door;
        	break;
        case TUTK_Water:
        	nIconRsId = R.drawable.icon_water;
        	break;
        case TUTK_Smoke:
        	nIconRsId = R.drawable.icon_smoke;
        	break;
        case TUTK_Siren:
        	nIconRsId = R.drawable.icon_siren;
        	break;
        case TUTK_Gas:
        	nIconRsId = R.drawable.icon_gas;
        	break;
        case TUTK_Vibrate:
        	nIconRsId = R.drawable.icon_vibration;
        	break;
        case Sampo_AIR_CONDITIONER:
            nIconRsId = R.drawable.icon_ir_remote;
        	break;
        default:
        	break;
        }
        
		return nIconRsId;		
	}
	
	//call this method to get resource ID of accessory list icon
	public static int getIconResIdByAccessoryType(AccessoryType accType) {
		// Every case and the default assign nIconRsId, so this initial value never survives.
		// Unlisted types end up as 0, while AIR_CONDITIONER, LEAK_SENSOR and IPCAMERA_SENSOR get
		// icon_default explicitly.
		int nIconRsId = R.drawable.icon_default;
		switch (accType) {
		case LIGHT:
		case Light_1_Dayang:
		case Light_2_Dayang:
			nIconRsId = R.drawable.icon_lighting_list;
			break;
		case IPCAM:
			nIconRsId = R.drawable.icon_ipcam_list;
			break;
		case GATEWAY:
			nIconRsId = R.drawable.icon_gateway;
			break;
		// PLUG has no statements of its own and falls through to the two Dayang plug cases,
		// sharing icon_smartplug_list.
		case PLUG:
			
		case Plug_1_Dayang:
		case Plug_2_Dayang:	
			nIconRsId = R.drawable.icon_smartplug_list;
			break;
		
		case PIR_SENSOR:
		case PIR_1_Dayang:
			nIconRsId = R.drawable.icon_pir_list;
			break;
			
		case DOOR_SENSOR:
		case Door_1_Dayang:
			nIconRsId = R.drawable.icon_door_list;
			break;
			
		case SMOKE_SENSOR:
			nIconRsId = R.drawable.icon_smoke_list;
			break;
		case GAS_SENSOR:
			nIconRsId = R.drawable.icon_gas_list;
			break;
		case VIBRATE_SENSOR:
			nIconRsId = R.drawable.icon_vibration_list;
			break;
		case SIREN_SENSOR:
			nIconRsId = R.drawable.icon_siren;
			break;
		case WATERLEAK_SENSOR:
			nIconRsId = R.drawable.icon_water_list;
			break;
		case AIR_CONDITIONER:
		case LEAK_SENSOR:
		case IPCAMERA_SENSOR:
			nIconRsId = R.drawable.icon_default;
			break;
		default:
			nIconRsId = 0;
			break;
		}
		return nIconRsId;
	}
	
	/**
	 * Returns list-style icons for the seven sensor codes, the gateway and the camera only.
	 * Anything else, for example TUTK_Light, yields 5566 rather than the 0 that
	 * getIconResIdByClasscode returns.
	 */
	public static int getIconByClassCode(ClassCode usDevClassCode){
		int nIconRsId = 5566;
		switch(usDevClassCode)
		{
		case TUTK_PIR:
			nIconRsId = R.drawable.icon_pir_list;
			break;
		case TUTK_Door:
			nIconRsId = R.drawable.icon_door_list;
			break;
		case TUTK_Water:
			nIconRsId = R.drawable.icon_water_list;
			break;
		case TUTK_Smoke:
			nIconRsId = R.drawable.icon_smoke_list;
			break;
		case TUTK_Gas:
			nIconRsId = R.drawable.icon_gas_list;
			break;
		case TUTK_Siren:
			nIconRsId = R.drawable.icon_siren_list;
			break;
		case TUTK_Vibrate:
			nIconRsId = R.drawable.icon_vibration_list;
			break;
		case TUTKGateway:
			nIconRsId = R.drawable.icon_gateway_list;
			break;
		case IP_Camera:
			nIconRsId = R.drawable.icon_ipcam_list;
			break;
		default:
			break;
		}
		return nIconRsId;
	}
	
	/**
	 * Returns a string resource id, not a string; callers must resolve it through a Context.
	 * Example: TUTK_Gas gives R.string.title_activity_gas, while TUTK_Plug matches no case and
	 * gives 5566.
	 */
	public static int getTypeStringByClassCode(ClassCode usDevClassCode){
		int type = 5566;
		switch(usDevClassCode)
		{
		case TUTK_PIR:
			type = R.string.title_activity_pir;
			break;
		case TUTK_Door:
			type = R.string.title_activity_door;
			break;
		case TUTK_Water:
			type = R.string.title_activity_water;
			break;
		case TUTK_Smoke:
			type = R.string.title_activity_smoke;
			break;
		case TUTK_Gas:
			type = R.string.title_activity_gas;
			break;
		case TUTK_Siren:
			type = R.string.title_activity_siren;
			break;
		case TUTK_Vibrate:
			type = R.string.title_activity_vibrate;
			break;
		default:
			break;
		}
		return type;
	}
	
	
    /**
     * True only for TUTKGateway; every other class code returns false.
     */
    public static boolean getisWiFiOrGatewayByClassCode(ClassCode usDevClassCode){
    	boolean isWiFiOrGateway = false;
    	switch (usDevClassCode) {
		case TUTKGateway:
			isWiFiOrGateway = true;
			break;

		default:
			break;
		}
    	return isWiFiOrGateway;
    }
	
    /**
     * Only BOX is built here. It gets a HomeAutomationBox with user "admin" and an explicit class
     * code, and it receives no listener, no initWithDb and no connect call. Every other code
     * delegates to the overload below, which does not take the Context.
     */
    public static SmartDevBase onStart_NewSmartDev(Context context,
	        String strDevUID, ClassCode usClassCode, String strPWD,
	        String strNetName,String strDevNickName,int nSmartLocId
	        ,IRegisterSmartDevListener aListener)
    {
    	SmartDevBase new_smart_dev = null;
    	switch (usClassCode) {
    	case BOX:
    			// The nickname comes before the UID in this constructor, unlike the order of this
    			// method's parameters.
    			new_smart_dev = new HomeAutomationBox(context, strDevNickName, strDevUID, "admin", strPWD);
    			new_smart_dev.musClassCode = usClassCode;
    			Glog.D(TAG, "new_smart_dev" + new_smart_dev.toString());
    			break;
    	default:
    			new_smart_dev = onStart_NewSmartDev(strDevUID, usClassCode, strPWD,
    		        	strNetName, strDevNickName, nSmartLocId, aListener);
    		    
      }
    	
    	return new_smart_dev;
    }

    /**
     * Returns null for any code without a case, including BOX, SmartOutlet and SmartIRRemote. A
     * created device always has aListener set before any initialization runs.
     */
    public static SmartDevBase onStart_NewSmartDev(String strDevUID, ClassCode usClassCode, String strPWD,
	        String strNetName,String strDevNickName,int nSmartLocId
	        ,IRegisterSmartDevListener aListener)
    {

    	Glog.E("Tobin", "onStart_NewSmartDev,strUid:"+strDevUID);
        // Set only when a case builds an object; the block below depends on it, so unknown codes
        // reach the return as null without being dereferenced.
        boolean bSuccess_Create_Smartdev = false;
    	SmartDevBase new_smart_dev = null;
    	
        switch(usClassCode)
        {
        case IP_Camera:
        		// The camera receives its credentials through its constructor and its class code
        		// directly. The condition below skips initWithDb and connect for IP_Camera, so
        		// whoever receives it must start its connection.
        		new_smart_dev = new HomeAutomationCamera(strDevNickName, strDevUID, "admin", strPWD);
        		new_smart_dev.musClassCode = usClassCode;
        		new_smart_dev.listener = aListener;
        		bSuccess_Create_Smartdev = true;
        	    break;
        case SmartOutlet_STT_TypeA:
        		new_smart_dev = new Outlet_STT_PL();
        		new_smart_dev.listener = aListener;
                bSuccess_Create_Smartdev = true;
                break;
         
        case SmartPowerStrip:
        case Bilink4channelowerstrip:
        		// Bilink4channelowerstrip shares the TUTKPowerStrip implementation with
        		// SmartPowerStrip.
        		new_smart_dev = new TUTKPowerStrip();
        		new_smart_dev.listener = aListener;
                bSuccess_Create_Smartdev = true;
                break;
        case AbocomOutlet:
                new_smart_dev = new Outlet_Abocom();
                new_smart_dev.listener = aListener;
                bSuccess_Create_Smartdev = true;
        		break;
        case Sampo_AIR_CONDITIONER:
        case TUTKGateway:
        case TUTK_Plug:
        case Plug_1_Dayang:
        case Plug_2_Dayang:
        case TUTK_Light:
        case Light_1_Dayang:
        case Light_2_Dayang:
        case TUTK_PIR:
        case PIR_1_Dayang:
        case TUTK_Door:
        case Door_1_Dayang:
        case TUTK_Water:
        case TUTK_Smoke:
        case TUTK_Siren:
        case TUTK_Gas:
        case TUTK_Vibrate:
        		// The air conditioner, gateway, plug, light and sensor codes all build a
        		// TUTK_Gateway object; the class code passed to initWithDb below is what differs
        		// between them.
        		new_smart_dev = new TUTK_Gateway();
        		new_smart_dev.listener = aListener;
        		bSuccess_Create_Smartdev = true;
                break;
        default:
                break;
        } // End of switch ///////////////////////////////////////////////////////////////////////////
        
        // initialize this what created smart device ---------------------------------------------
        if( (bSuccess_Create_Smartdev) && (usClassCode != ClassCode.IP_Camera))
        {
	        // initWithDb receives the UID, class code, network name, nickname, password and
	        // location before connect(15000) is called on the same object, so the order of these
	        // two calls must be kept.
	        new_smart_dev.initWithDb( strDevUID, usClassCode, strNetName, strDevNickName, strPWD, nSmartLocId);
	        // connect this what created smart device with IOTC resource
	        new_smart_dev.connect(15000);
        }
        
        // show info for debug
        if(new_smart_dev != null)
        {
        	// Logged only when a device exists; the null case returns silently.
        	Glog.D(TAG, "new_smart_dev" + new_smart_dev.toString());
        }
        
        return new_smart_dev;
    }

    /**
     * Builds the same subclasses as onStart_NewSmartDev and attaches the listener, but calls
     * neither initWithDb nor connect and sets no class code. IP_Camera and all unlisted codes
     * return null.
     */
    public static SmartDevBase onSetting_SmartDev(String strDevUID, ClassCode usClassCode, 
	        IRegisterSmartDevListener aListener)
    {
    	SmartDevBase new_smart_dev = null;
    	
        switch(usClassCode)
        {
	        case SmartOutlet_STT_TypeA:
	        		new_smart_dev = new Outlet_STT_PL();
	                new_smart_dev.listener = aListener;
	                break;
	         
	        case SmartPowerStrip:
	        case Bilink4channelowerstrip:
	        		new_smart_dev = new TUTKPowerStrip();
	                new_smart_dev.listener = aListener;
	                break;
	
	        case AbocomOutlet:
	                new_smart_dev = new Outlet_Abocom();
	                new_smart_dev.listener = aListener;
	                break;
	        case Sampo_AIR_CONDITIONER:
	        case TUTKGateway:
	        case TUTK_Plug:
	        case Plug_1_Dayang:
	        case Plug_2_Dayang:
	        case TUTK_Light:
	        case Light_1_Dayang:
	        case Light_2_Dayang:
	        case TUTK_PIR:
	        case PIR_1_Dayang:
	        case TUTK_Door:
	        case Door_1_Dayang:
	        case TUTK_Water:
	        case TUTK_Smoke:
	        case TUTK_Siren:
	        case TUTK_Gas:
	        case TUTK_Vibrate:
	        		
	        		new_smart_dev = new TUTK_Gateway();
	        		new_smart_dev.listener = aListener;
	        		break;
	
	        default:
	                break;
        } // End of switch ///////////////////////////////////////////////////////////////////////////

        return new_smart_dev;
    }
    
    /**
    * 根据设备的classcode创建新的设备
    * @param strDevUID 设备UID
    * @param usClassCode 设备类型，32768位判断设备是真实设备还是伪造设备
    * @param strProdName 产品名称
    * @param strDevNickName 设备昵称
    * @param strDevPWD 设备密码
    * @return  返回SmartDevbsaeObj，若是返回null则说明当前创建失败
     */
    public SmartDevBase createSmartDev(
    		String strDevUID,
            ClassCode usClassCode,
            String strProdName,
            String strDevNickName,
            String strDevPWD, 
            int nSmartLocId)
    {
        // Stays null for IP_Camera, SmartOutlet, SmartIRRemote and unknown codes, which the
        // Javadoc above describes as creation failure.
        SmartDevBase smartdev = null;
    	ClassCode usClassCodeIn = usClassCode;
        // Example: a value of 0x8003 ANDed with 0x8000 is non-zero, so that code takes the fake
        // branch; a value of 0x0003 gives 0 and goes to the switch.
        if( (usClassCodeIn.getValue() & 0x8000) != 0)
        {
        	// Clearing the flag with 0x7FFF turns 0x8003 into 0x0003 before map. The result is
        	// used only in the log line; initWithDb below still receives the flagged
        	// usClassCodeIn.
        	ClassCode usClassCodeUnFlag = ClassCode.map((short)(usClassCode.getValue() & 0x7FFF));
        // create fake device for test UI ---------
        Glog.D(TAG, "--[createSmartDev]--------------");
        Glog.D(TAG, "- Fake device for test UI: %04X" + usClassCodeUnFlag);
        Glog.D(TAG, "------------------------------------");

        // A bare SmartDevBase with no listener. connect() and disconnect() in this class only log
        // for flagged codes, so this object is never connected through them.
        smartdev = new SmartDevBase();
        smartdev.initWithDb( strDevUID, usClassCodeIn, strProdName, strDevNickName, strDevPWD, nSmartLocId);
        }
        else
        {
	        switch(usClassCode)
	        {
	        // These three codes are recognised but produce no object, so the method returns null
	        // for them without the unknown-code log.
	        case IP_Camera:
	        case SmartOutlet:
	        case SmartIRRemote:
	                break;

	        case SmartOutlet_STT_TypeA:
	        		smartdev = new Outlet_STT_PL();
	        		smartdev.initWithDb( strDevUID, usClassCode, strProdName, strDevNickName, strDevPWD, nSmartLocId);
	                break;
	       //////////////////////////////////////////////////////////////////////////////////////
	        case SmartPowerStrip:
	        // Here SmartOutlet_STT_TypeB is built as a TUTKPowerStrip, whereas onStart_NewSmartDev
	        // has no TypeB case and returns null for it.
	        case SmartOutlet_STT_TypeB:
	                smartdev = new TUTKPowerStrip();
	        		smartdev.initWithDb( strDevUID, usClassCode, strProdName, strDevNickName, strDevPWD, nSmartLocId);
	                break;
	
	        case AbocomOutlet:
	                smartdev = new Outlet_Abocom();
	        		smartdev.initWithDb( strDevUID, usClassCode, strProdName, strDevNickName, strDevPWD, nSmartLocId);
	                break;
	
	        case TUTKGateway:
	        case Sampo_AIR_CONDITIONER:
	        case TUTK_Plug:
	        case Plug_1_Dayang:
	        case Plug_2_Dayang:
	        case TUTK_Light:
	        case Light_1_Dayang:
	        case Light_2_Dayang:
	        case TUTK_PIR:
	        case PIR_1_Dayang:
	        case TUTK_Door:
	        case Door_1_Dayang:
	        case TUTK_Water:
	        case TUTK_Smoke:
	        case TUTK_Siren:
	        case TUTK_Gas:
	        case TUTK_Vibrate:
	        		
	        		// Unlike onStart_NewSmartDev, nothing here assigns a listener or calls
	        		// connect; the caller uses connect(smartdev) afterwards.
	        		smartdev = new TUTK_Gateway();
	        		smartdev.initWithDb( strDevUID, usClassCode, strProdName, strDevNickName, strDevPWD, nSmartLocId);
	        		break;
	
	        default:
	        	  // Unknown codes are logged and the method returns null.
	        	  Glog.D(TAG, "--[createSmartDev]--------------");
	              Glog.D(TAG, "- UNKNOWN DEVICE CLASS CODE: %04X" + usClassCode);
	              Glog.D(TAG, "------------------------------------");
	                break;
	        } // End of switch ///////////////////////////////////////////////////////////////////////////
        }
        
        return smartdev;
    }
    
    public void connect(SmartDevBase smartdev)
    {
    	// smartdev and its musClassCode must be non-null, or this line throws
    	// NullPointerException; a device built without initWithDb or an explicit class code may
    	// not meet this.
    	ClassCode usClassCodeIn = smartdev.musClassCode;
        if( (usClassCodeIn.getValue() & 0x8000) != 0)
        {
        	// The unflagged code is computed only to be logged; a flagged device is never
        	// connected.
        	ClassCode usClassCodeUnFlag = ClassCode.map((short)(smartdev.musClassCode.getValue() & 0x7FFF));
        // create fake device for test UI ---------
        Glog.D(TAG, "--[connect]--------------");
        Glog.D(TAG, "- Fake device for test UI: " + usClassCodeUnFlag);
        Glog.D(TAG, "------------------------------------");
        }
        else
        {
        
	        switch(smartdev.musClassCode)
	        {
		        // These codes return without calling connect.
		        case IP_Camera:
		        case SmartOutlet:
		        case SmartIRRemote:
		            break;
		        case AbocomOutlet:
		        case TUTKGateway:
		        	// Every real code handled in this switch passes the same 15000 to connect.
		        	// Bilink4channelowerstrip has no case, so it reaches the default and is only
		        	// logged, even though onStart_NewSmartDev creates a TUTKPowerStrip for it.
		        	smartdev.connect(15000);
		            break;
		        case SmartOutlet_STT_TypeA:
		        case SmartOutlet_STT_TypeB:
		        	smartdev.connect(15000);
		            break;
		        case SmartPowerStrip:
		        	smartdev.connect(15000);
		                break;
		        case Sampo_AIR_CONDITIONER:
		        case TUTK_Plug:
		        case Plug_1_Dayang:
		        case Plug_2_Dayang:
		        case TUTK_Light:
		        case Light_1_Dayang:
		        case Light_2_Dayang:
		        case TUTK_PIR:
		        case PIR_1_Dayang:
		        case TUTK_Door:
		        case Door_1_Dayang:
		        case TUTK_Water:
		        case TUTK_Smoke:
		        case TUTK_Siren:
		        case TUTK_Gas:
		        case TUTK_Vibrate:
		        	smartdev.connect(15000);
		            		break;
		        
		        default:
		        	Glog.D(TAG, "--[connect]--------------");
		            Glog.D(TAG, "- UNKNOWN DEVICE CLASS CODE: %04X" + usClassCodeIn);
		            Glog.D(TAG, "------------------------------------");
		                break;
	        }
        
        } 
    }
    
    public void disconnect(SmartDevBase smartdev)
    {
    	// The same non-null requirement as connect() applies, and the same 0x8000 test decides the
    	// branch.
    	ClassCode usClassCodeIn = smartdev.musClassCode;
        if( (usClassCodeIn.getValue() & 0x8000) != 0)
        {
        	// For flagged devices this branch only logs, so disconnect is never called on them.
        	ClassCode usClassCodeUnFlag = ClassCode.map((short)(smartdev.musClassCode.getValue() & 0x7FFF));
        // create fake device for test UI ---------
        Glog.D(TAG, "--[disconnect]--------------");
        Glog.D(TAG, "- Fake device for test UI: " + usClassCodeUnFlag);
        Glog.D(TAG, "------------------------------------");
        }
        else
        {
	        switch(smartdev.musClassCode)
	        {
	        // Like connect(), this also handles AbocomOutlet and TUTKGateway, calling disconnect().
	        case IP_Camera:
	        case SmartOutlet:
	        case SmartIRRemote:
	            break;
	        case SmartOutlet_STT_TypeA:
	        case SmartOutlet_STT_TypeB:
	        	// Each handled code calls disconnect() with no arguments. The codes skipped here
	        	// are the same as in connect(), and Bilink4channelowerstrip again falls to the
	        	// default log.
	        	smartdev.disconnect();
	            break;
	        case SmartPowerStrip:
	        	smartdev.disconnect();
	                break;
	        
	        case AbocomOutlet:
	        case TUTKGateway:
	        case Sampo_AIR_CONDITIONER:
	        case TUTK_Plug:
	        case Plug_1_Dayang:
	        case Plug_2_Dayang:
	        case TUTK_Light:
	        case Light_1_Dayang:
	        case Light_2_Dayang:
	        case TUTK_PIR:
	        case PIR_1_Dayang:
	        case TUTK_Door:
	        case Door_1_Dayang:
	        case TUTK_Water:
	        case TUTK_Smoke:
	        case TUTK_Siren:
	        case TUTK_Gas:
	        case TUTK_Vibrate:
	        	smartdev.disconnect();
	            		break;
	        
	        default:
	        	Glog.D(TAG, "--[disconnect]--------------");
	            Glog.D(TAG, "- UNKNOWN DEVICE CLASS CODE: %04X" + usClassCodeIn);
	            Glog.D(TAG, "------------------------------------");
	                break;
	        }
        }
    }
	
	/**
	 * Builds a debug text by concatenating a short label, a fixed phrase and the label again.
	 * Example: DevConnected yields "ConnectedDevice connection status string - Connected". A null
	 * mConnStatus throws NullPointerException in the switch.
	 */
	public String deviceConnStatusString(SmartDevBase sd) {
		
		String strStatus;
		
		switch(sd.mConnStatus) {
        case DevDisconnected:
        		strStatus = "Disconnected" + "Device connection status string" + " - " + "Disconnected";
        		break;
        case DevConnecting:
        		strStatus = "Connecting" + "Device connection status string" + " - " + "Connecting";
        		break;
        case DevConnected:
        		strStatus = "Connected" + "Device connection status string" + " - " + "Connected";
        		break;
        case DevConntError:
        		// Only the error case includes mLastIotcErrCode, placed directly after the label,
        		// as in "Connect failed...-12Device connection status string - Connect failed" for
        		// a code of -12.
        		strStatus = "Connect failed..." + sd.mLastIotcErrCode + "Device connection status string" + " - " + "Connect failed";
        		break;
        default:
        		// Any other status value yields the four-character text "null", not a null
        		// reference, so callers can always use the result.
        		strStatus = "null";
        		break;
		}
		
		return strStatus;
	}
	
}
