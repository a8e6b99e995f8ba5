/*
 * Parcelable factory used as WirelessSSIDInfo.CREATOR: it rebuilds instances from a Parcel and
 * allocates typed arrays.
 */
package com.tutk.common;

import android.os.Parcel;
import android.os.Parcelable;

final class WirelessSSIDInfoCreator implements Parcelable.Creator {
	@Override
    public final Object createFromParcel(Parcel source) {
        return new WirelessSSIDInfo (source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new WirelessSSIDInfo[size];
    }
}
