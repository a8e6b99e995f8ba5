/*
 * Parcelable factory for P2PCloudContent.Camera: createFromParcel calls the Camera Parcel
 * constructor and newArray allocates Camera arrays.
 */
package com.tutk.common.provider;

import android.os.Parcel;
import android.os.Parcelable;

final class CameraCreator implements Parcelable.Creator {
	@Override
    public final Object createFromParcel(Parcel source) {
        return new P2PCloudContent.Camera (source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new P2PCloudContent.Camera[size];
    }
}
