/*
 * Parcelable factory used as WirelessNetworkInfo.CREATOR: it rebuilds instances through the Parcel
 * constructor and allocates typed arrays.
 */
package com.tutk.common;

import android.os.Parcel;
import android.os.Parcelable;

final class WirelessNetworkInfoCreator implements Parcelable.Creator {
	@Override
    public final Object createFromParcel(Parcel source) {
        return new WirelessNetworkInfo (source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new WirelessNetworkInfo[size];
    }
}
