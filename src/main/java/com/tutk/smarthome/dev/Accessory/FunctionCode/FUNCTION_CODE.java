/*
 * Integer function codes for reading (GET or QUERY) and writing (EDIT) settings of lights, plugs,
 * PIR sensors, gateways, air conditioners and general device attributes, grouped by device kind.
 * In every pair the read code is odd and the write code is the read code plus one, for example 3
 * and 4 for light brightness. Values repeat across groups, so 1 is both LIGHT_GET_ISONOFF and
 * PLUG_GET_ISONOFF, and an int alone does not say which setting it names unless the device kind is
 * known.
 */
package com.tutk.smarthome.dev.Accessory.FunctionCode;

public class FUNCTION_CODE {
	/**
	 * Light codes skip 7 and 8, so the hue pair starts at 9.
	 */
	public static final int LIGHT_GET_ISONOFF 			= 1;
	public static final int LIGHT_EDIT_ISONOFF 			= 2;
	public static final int LIGHT_GET_Brightness 		= 3;
	public static final int LIGHT_EDIT_Brightness 		= 4;
	public static final int LIGHT_GET_Color 			= 5;
	public static final int LIGHT_EDIT_Color 			= 6;
	public static final int LIGHT_GET_HUE 				= 9;
	public static final int LIGHT_EDIT_HUE 				= 10;
	public static final int LIGHT_GET_Saturation 		= 11;
	public static final int LIGHT_EDIT_Saturation 		= 12;
	public static final int LIGHT_GET_Color_Temperature = 13;
	public static final int LIGHT_EDIT_Color_Temperature = 14;
	
	
	/**
	 * Plug codes reuse the values 1 to 8 of the light group, so the device kind, not the value,
	 * picks the meaning.
	 */
	public static final int PLUG_GET_ISONOFF 			= 1;
	public static final int PLUG_EDIT_ISONOFF 			= 2;
	public static final int PLUG_GET_Watt 				= 3;
	public static final int PLUG_EDIT_Watt 				= 4;
	public static final int PLUG_GET_Ampere 			= 5;
	public static final int PLUG_EDIT_Ampere 			= 6;
	public static final int PLUG_GET_Volt 				= 7;
	public static final int PLUG_EDIT_Volt 				= 8;
	
	/**
	 * These values equal PIR.GET_TRIGGERED_TIME and PIR.EDIT_TRIGGERED_TIME, and 13 and 14 are
	 * also used by LIGHT_GET_Color_Temperature and the TIMING_STATUS pair.
	 */
	public static final int Mio_CMD_GET_TRIGGERED_TIME 			= 13;		// 查詢有線警報間格時間長度 
	public static final int Mio_CMD_EDIT_TRIGGERED_TIME 		= 14;		// 設定有線警報間格時間長度 
	public static final int Mio_CMD_GET_TRIGGERED_LOG 			= 15;		// 查詢有線觸發記錄 
	public static final int Mio_CMD_EDIT_TRIGGERED_LOG 			= 16;		// 設定有線觸發記錄 
	
	public static final int Dayang_CMD_GET_Schedule				= 151;		// 自動燈啟動定時參數查詢
	public static final int Dayang_CMD_EDIT_Schedule			= 152;		// 自動燈啟動定時參數設定
	public static final int Dayang_CMD_GET_AutoLightColor		= 153;		// 定時器提醒燈顏色查詢
	public static final int Dayang_CMD_EDIT_AutoLightColor		= 154;		// 定時器提醒燈顏色設定
	
	
	/**
	 * PIR codes as enum constants; getInt returns the number given in parentheses, running 1 to 14
	 * in declaration order, so PIR.GET_Alarm.getInt() is 7.
	 */
	public enum PIR{
		GET_ISONOFF 			(1),
		EDIT_ISONOFF 			(2),
		GET_STATUS 				(3),
		EDIT_STATUS 			(4),
		GET_Trigger 			(5),
		EDIT_Trigger 			(6),
		GET_Alarm 				(7),
		EDIT_Alarm 				(8),
		GET_SOS 				(9),
		EDIT_SOS 				(10),
		GET_Power 				(11),
		EDIT_Power 				(12),
		GET_TRIGGERED_TIME 		(13),	
		EDIT_TRIGGERED_TIME 	(14);
		
        private int nFunctionCode;
        /**
         * Each enum constant is one shared instance, so calling this changes what getInt returns
         * for every holder of that constant until it is set again.
         */
        public void setFunctionCode( int nFC )
        {
        	this.nFunctionCode = nFC;
        }        	
        public int getInt()
        {
        	return this.nFunctionCode;
        }    
        /**
         * No constant uses this constructor; it would leave the code at 0.
         */
        private PIR(){}
        private PIR(int functioncode) {
        	nFunctionCode = functioncode;
        }
	}
	
	/**
	 * Gateway codes start at 3; 1 and 2 are not defined in this group.
	 */
	public static final int GATEWAY_GET_ALARM_MODE 				= 3;
	public static final int GATEWAY_EDIT_ALARM_MODE 			= 4;
	public static final int GATEWAY_GET_QUERYALERT			 	= 5;
	public static final int GATEWAY_EDIT_MODIFYALERT		 	= 6;
	
	
	/**
	 * Air conditioner codes run in query/edit pairs from 1 to 28, then jump to 31 and 32, leaving
	 * 29 and 30 undefined.
	 */
	public static final int AIRCONDITIONING_SWITCH_STATUS_QUERY = 1;
	public static final int AIRCONDITIONING_SWITCH_STATUS_EDIT 	= 2;
	public static final int SLEEPING_SWITCH_STATUS_QUERY 		= 3;
	public static final int SLEEPING_SWITCH_STATUS_EDIT 		= 4;	
	public static final int PICO_SWITCH_STATUS_QUERY 			= 5;
	public static final int PICO_SWITCH_STATUS_EDIT 			= 6;
	public static final int DOUBLENET_SWITCH_STATUS_QUERY 		= 7;
	public static final int DOUBLENET_SWITCH_STATUS_EDIT 		= 8;
	public static final int STATUSTONE_SWITCH_STATUS_QUERY 		= 9;
	public static final int STATUSTONE_SWITCH_STATUS_EDIT 		= 10;
	public static final int ERROR_STATUS_QUERY 					= 11;
	public static final int ERROR_STATUS_EDIT 					= 12;
	public static final int TIMING_STATUS_QUERY 				= 13;
	public static final int TIMING_STATUS_EDIT 					= 14;
	public static final int MODE_CHOOSE_STATUS_QUERY 			= 15;
	public static final int MODE_CHOOSE_STATUS_EDIT 			= 16;
	public static final int AIRVOLUME_MODE_STATUS_QUERY 		= 17;
	public static final int AIRVOLUME_MODE_STATUS_EDIT 			= 18;
	public static final int WAND_MODE_STATUS_QUERY 				= 19;
	public static final int WAND_MODE_STATUS_EDIT 				= 20;
	public static final int DEVICE_MODE_STATUS_QUERY 			= 21;
	public static final int DEVICE_MODE_STATUS_EDIT 			= 22;
	public static final int OTHER_OPERATE_MODE_STATUS_QUERY 	= 23;
	public static final int OTHER_OPERATE_STATUS_EDIT 			= 24;
	public static final int AIRCONDITIONING_SET_TEMPERATURE_QUERY = 25;
	public static final int AIRCONDITIONING_SET_TEMPERATURE_EDIT = 26;
	public static final int TIMING_SWITCH_TIME_QUERY 			= 27;
	public static final int TIMING_SWITCH_TIME_EDIT 			= 28;
	public static final int OUTSIDE_TEMPERATURE_QUERY 			= 31;
	public static final int OUTSIDE_TEMPERATURE_EDIT 			= 32;	
	
	/**
	 * Name, firmware version and firmware upgrade codes sit at 249 to 254, above every
	 * group-specific code in this class, so they do not clash with them.
	 */
	public static final int TUTK_CMD_GET_Name 						= 253;
	public static final int TUTK_CMD_EDIT_Name 						= 254;
	
	public static final int TUTK_CMD_GET_FW_VERSION 				= 249;
	public static final int TUTK_CMD_EDIT_FW_VERSION 				= 250;
	
	public static final int TUTK_CMD_GET_FW_UPGRADE 				= 251;
	public static final int TUTK_CMD_EDIT_FW_UPGRADE 				= 252;
}
