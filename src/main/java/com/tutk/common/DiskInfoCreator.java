/*
 * Parcelable factory for DiskInfo: createFromParcel calls the DiskInfo Parcel constructor and
 * newArray returns DiskInfo arrays of the requested size.
 */
package com.tutk.common;

import android.os.Parcel;
import android.os.Parcelable;

final class DiskInfoCreator implements Parcelable.Creator {
	@Override
    public final Object createFromParcel(Parcel source) {
        return new DiskInfo (source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DiskInfo[size];
    }
}
