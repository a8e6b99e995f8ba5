/*
 * Stores and reads the cloud login email and password as strings in one named preferences file, so
 * any screen with a Context can save credentials and read them back later. Each put writes one key
 * and commits before returning, and each get returns an empty string when nothing has been stored
 * yet.
 */
package com.tutk.kalaySmartHome.DeviceOnCloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class CloudAccountInfo {	
	public final static String PREF_LOGIN_INFO = "Login Email";
	public final static String PREF_TAG_LOGIN_EMAIL = "loginEmail";
	public final static String PREF_TAG_LOGIN_PASSWORD = "loginPwd";
	public static void putEmail(Context context, String email) {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_TAG_LOGIN_EMAIL, email);
        // commit writes to disk synchronously; its boolean result is ignored here.
        editor.commit();
    }
    public static void putPassword(Context context, String password) {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_TAG_LOGIN_PASSWORD, password);
        editor.commit();
    }
    public static String getEmail(Context context) {
    	return getSharedPreferences(context).getString(PREF_TAG_LOGIN_EMAIL, "");
    }
    public static String getPassword(Context context) {
    	return getSharedPreferences(context).getString(PREF_TAG_LOGIN_PASSWORD, "");
    }
    /**
     * Every call opens the same named file; above API level 11 the multi-process flag is added so
     * another process's writes are picked up instead of a stale cached copy.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
		/* Multi-Instance Share Preference File */
    	return context.getSharedPreferences(PREF_LOGIN_INFO,
    		android.os.Build.VERSION.SDK_INT <= 11 ? Context.MODE_PRIVATE :
    		Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
	}
}
