/*
 * Parcelable holder for account setup state: an account record, an activation code and a step
 * number. It moves between activities through intent extras and saved instance state under
 * EXTRA_SETUP_DATA. The Parcel constructor reads the fields in the same order writeToParcel writes
 * them, so both must change together. A new instance starts at the sign-in step with an empty
 * account and no code.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.tutk.common.provider.P2PCloudContent;

public class AccountSetupData implements Parcelable {

    /**
     * Extra for savedInstanceState and activity arguments.  */
    public static final String EXTRA_SETUP_DATA = 
            "com.tutk.p2pcloud.ui.settings.account_setup_data";
    
    // Account data
    private P2PCloudContent.Account mAccount;
    
    private String mActiveCode;

    /**
     * Step codes are grouped by the upper hex digit: 0x1000 and 0x1001 form one group, and 0x2000
     * through 0x2002 form another.
     */
    private static final int STATE_INPUT_SIGNIN_DATA = 0x0000;
    private static final int STATE_INPUT_SIGNUP_DATA = 0x1000;
    private static final int STATE_INPUT_SIGNUP_ACTIVE_CODE = 0x1001;
    private static final int STATE_INPUT_FORGET_PASS_DATA = 0x2000;
    private static final int STATE_INPUT_FORGET_PASS_AUTH_CODE = 0x2001;
    private static final int STATE_INPUT_FORGET_PASS_RESET_PASS = 0x2002;
    
    private int mState = STATE_INPUT_SIGNIN_DATA;
    
	// Parcelable
    public static final Parcelable.Creator<AccountSetupData> CREATOR
        = new Parcelable.Creator<AccountSetupData>() {
        public AccountSetupData createFromParcel(Parcel in) {
            return new AccountSetupData(in);
        }

        public AccountSetupData[] newArray(int size) {
            return new AccountSetupData[size];
        }
    };

    public AccountSetupData(Parcel in) {
        // The Account is read with this class's loader so its Parcelable creator can be found.
        ClassLoader loader = getClass().getClassLoader();
        mAccount = in.readParcelable(loader);
        mActiveCode = in.readString();
        mState = in.readInt();
    }
    
    public AccountSetupData() {
        mAccount = new P2PCloudContent.Account();
        mActiveCode = null;
        mState = STATE_INPUT_SIGNIN_DATA;
    }
	
	public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The account goes first, then the code, then the step; this is the order the Parcel
        // constructor reads.
        dest.writeParcelable(mAccount, 0);
        dest.writeString(mActiveCode);
        dest.writeInt(mState);
    }
}
