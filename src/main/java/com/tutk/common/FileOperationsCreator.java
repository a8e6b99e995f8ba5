/*
 * Parcelable factory for FileOperations: createFromParcel delegates to the FileOperations Parcel
 * constructor and newArray allocates FileOperations arrays.
 */
package com.tutk.common;

import android.os.Parcel;
import android.os.Parcelable;

final class FileOperationsCreator implements Parcelable.Creator {
	@Override
    public final Object createFromParcel(Parcel source) {
        return new FileOperations (source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FileOperations[size];
    }
}
