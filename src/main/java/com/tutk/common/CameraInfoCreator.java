package com.tutk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds CameraInfo through its Parcel constructor; newArray returns typed CameraInfo arrays.
 */
final class CameraInfoCreator implements Parcelable.Creator {
	@Override
    public final Object createFromParcel(Parcel source) {
        return new CameraInfo (source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CameraInfo[size];
    }
}
