/*
 * Parcelable factory that rebuilds DiskInfo objects through the DiskInfo Parcel constructor and
 * allocates typed DiskInfo arrays.
 */
package com.tutk.common;

import android.os.Parcel;
import android.os.Parcelable;

final class DiskInfoAltCreator implements Parcelable.Creator {
	@Override
    public final Object createFromParcel(Parcel source) {
        return new DiskInfo (source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DiskInfo[size];
    }
}
