/*
 * Parcelable creator that rebuilds CloudDeviceRequestResult objects through its Parcel constructor
 * and allocates typed arrays of the requested size.
 */
package com.tutk.service;

import android.os.Parcel;
import android.os.Parcelable;

final class CloudDeviceRequestResultCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new CloudDeviceRequestResult(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new CloudDeviceRequestResult[size];
	}
}
