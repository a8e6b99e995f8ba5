/*
 * Parcelable factory for FileInfo: createFromParcel delegates to the FileInfo Parcel constructor
 * and newArray allocates FileInfo arrays.
 */
package com.tutk.common;

import android.os.Parcel;
import android.os.Parcelable;

final class FileInfoCreator implements Parcelable.Creator {
	@Override
    public final Object createFromParcel(Parcel source) {
        return new FileInfo (source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FileInfo[size];
    }
}
