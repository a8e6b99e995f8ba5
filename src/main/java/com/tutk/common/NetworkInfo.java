/*
 * Carries a device network configuration as a Parcelable: DHCP, static IP or PPPoE mode,
 * addresses, DNS, MAC and PPPoE credentials. The mode int is written first, followed by seven
 * strings in a fixed order that the Parcel constructor reads back the same way.
 */
package com.tutk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkInfo implements Parcelable {
    public static final int NETWORK_MODE_DHCP = 0;
    public static final int NETWORK_MODE_STATCI_IP = 1;
    public static final int NETWORK_MODE_PPPOE = 2;

    /**
     * Result codes for a PPPoE connection, separate from the mode values; 0 means failure here,
     * while mode 0 is DHCP.
     */
    public static final int NETWORK_PPPOE_CONNECCTION_FAIL = 0;
    public static final int NETWORK_PPPOE_CONNECCTION_SUCCESS = 1;
    public static final int NETWORK_PPPOE_CONNECCTION_ERROR_PASSWORD = 2;

    public int mMode;
    public String mIp;
    public String mSubnetMask;
    public String mRouter;
    public String mDns;
    public String mMac;
    public String mPPPOEAccount;
    public String mPPPOEPassword;

    public NetworkInfo() {

    }

    /**
     * The seven string reads follow the mode in writeToParcel order; adding a field on only one
     * side shifts every later value.
     */
    public NetworkInfo(Parcel jP) {
        mMode = jP.readInt();
        mIp = jP.readString();
        mSubnetMask = jP.readString();
        mRouter = jP.readString();
        mDns = jP.readString();
        mMac = jP.readString();
        mPPPOEAccount = jP.readString();
        mPPPOEPassword = jP.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();

        sBuilder.append("mMode=").append(mMode).append(", ");
        sBuilder.append("mIp=").append(mIp).append(", ");
        sBuilder.append("mSubnetMask=").append(mSubnetMask).append(", ");
        sBuilder.append("mRouter=").append(mRouter).append(", ");

        sBuilder.append("mDns=").append(mDns).append(", ");
        sBuilder.append("mMac=").append(mMac).append(", ");
        sBuilder.append("mPPPOEAccount=").append(mPPPOEAccount).append(", ");
        sBuilder.append("mPPPOEPassword=").append(mPPPOEPassword);

        return sBuilder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMode);
        dest.writeString(mIp);
        dest.writeString(mSubnetMask);
        dest.writeString(mRouter);

        dest.writeString(mDns);
        dest.writeString(mMac);
        dest.writeString(mPPPOEAccount);
        dest.writeString(mPPPOEPassword);
    }

    public static final Parcelable.Creator<NetworkInfo> CREATOR = new NetworkInfoCreator();

}
