/*
 * Parcelable factory for this package's NetworkInfo, not Android's: it rebuilds instances from a
 * Parcel and allocates typed arrays.
 */
package com.tutk.common;

import android.os.Parcel;
import android.os.Parcelable;

final class NetworkInfoCreator implements Parcelable.Creator {
	@Override
    public final Object createFromParcel(Parcel source) {
        return new NetworkInfo (source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new NetworkInfo[size];
    }
}
