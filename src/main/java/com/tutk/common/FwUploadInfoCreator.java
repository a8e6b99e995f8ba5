/*
 * Parcelable factory for FwUploadInfo: createFromParcel delegates to the FwUploadInfo Parcel
 * constructor and newArray allocates FwUploadInfo arrays.
 */
package com.tutk.common;

import android.os.Parcel;
import android.os.Parcelable;

final class FwUploadInfoCreator implements Parcelable.Creator {
	@Override
    public final Object createFromParcel(Parcel source) {
        return new FwUploadInfo (source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FwUploadInfo[size];
    }
}
