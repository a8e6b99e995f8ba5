/*
 * Extends the RESTful API base with a fixed set of account and box operations, built from an
 * Android Context that goes straight to the superclass. Each public method is named after one of
 * the string constants.
 */
package com.tutk.cloud.apis;

import android.content.Context;

import com.tutk.apis.RestfulAPIs;

public class CloudRestFulAPIs extends RestfulAPIs {
    @SuppressWarnings("unused")
    private static String TAG = CloudRestFulAPIs.class.getSimpleName();
    
    /**
     * Each constant's value equals the name of the matching public method below;
     * forgotAccountPassword has no constant of its own.
     */
    public static final String API_ADD_BOX               = "addBox";
    public static final String API_DELETE_BOX            = "deleteBox";
    public static final String API_GET_ACCESS_TOKEN      = "getAccessToken";
    public static final String API_CHANGE_BOX_NAME       = "changeBoxName";
    public static final String API_UNREGISTER            = "unRegister";
    public static final String API_REGISTER_ACCOUNT      = "registerAccount";
    public static final String API_ACTICE_ACCOUNT        = "activeAccount";
    public static final String API_LOGIN_ACCOUNT         = "loginAccount";
    public static final String API_RESET_ACCOUNT_PASSWORD= "resetAccountPassword";
    public static final String API_CHANGE_ACCOUNT_PASSWORD= "changeAccountPassword";
    
    /**
     * The context goes to the RestfulAPIs constructor unchanged; this class keeps no instance
     * fields of its own.
     */
    public CloudRestFulAPIs(Context mContext) {
        super(mContext);
    }
    
    public void addBox() {

    }

    public void deleteBox() {

    }

    public void getAccessToken() {

    }

    public void changeBoxName() {

    }

    public void unRegister() {

    }

    public void registerAccount() {

    }

    public void activeAccount() {

    }

    public void loginAccount() {

    }

    public void resetAccountPassword() {

    }

    public void changeAccountPassword() {

    }

    public void forgotAccountPassword() {

    }

}
