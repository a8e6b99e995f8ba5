/*
 * Keeps one "upgrade in progress" flag in a private SharedPreferences file, so it outlasts the
 * activity and the process. startUpgrading and endUpgrading set the flag, and isUpgrading reads
 * it, defaulting to false.
 */
package com.tutk.OTANotification;

import android.app.Activity;
import android.content.SharedPreferences;

public class OTASharedPreferences {
	private static final String MAIN_TAG = "ota_sp";
	private static final String IS_UPGRADING_TAG = "is_upgrading_sp";
	
	public static boolean isUpgrading(Activity act) {
		boolean res = false;
		SharedPreferences ota_obj = act.getSharedPreferences(MAIN_TAG, Activity.MODE_PRIVATE);
		if(ota_obj != null) {
			res = ota_obj.getBoolean(IS_UPGRADING_TAG, false);
		}
		return res;
	}
	
	public static void startUpgrading(Activity act) {
		SharedPreferences ota_obj = act.getSharedPreferences(MAIN_TAG, Activity.MODE_PRIVATE);
		if(ota_obj != null) {
			// commit() writes synchronously, so a later isUpgrading call sees the new value.
			ota_obj.edit().putBoolean(IS_UPGRADING_TAG, true).commit();
		}
	}
	
	public static void endUpgrading(Activity act) {
		SharedPreferences ota_obj = act.getSharedPreferences(MAIN_TAG, Activity.MODE_PRIVATE);
		if(ota_obj != null) {
			ota_obj.edit().putBoolean(IS_UPGRADING_TAG, false).commit();
		}
	}
}
