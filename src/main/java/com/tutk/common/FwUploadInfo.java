/*
 * Holds a firmware update outcome as an int code plus an error code string, and passes both
 * through a Parcel.
 */
package com.tutk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class FwUploadInfo implements Parcelable {
    public static int TYPE_NO_UPDATE = 0;
    public static int TYPE_UPDATE_SUCCESS = 1;
    public static int TYPE_UPDATE_FAIL = -1;

    public int mUpdate;
    public String mErrorCodeFW;

    public FwUploadInfo(){

    }

    /**
     * Reads the error string before the int, the order writeToParcel uses; swapping either side
     * corrupts both fields.
     */
    public FwUploadInfo(Parcel jP){
        mErrorCodeFW = jP.readString();
        mUpdate = jP.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();

        sBuilder.append("mErrorCodeFW=").append(mErrorCodeFW).append(", ");
        sBuilder.append("mupdate=").append(mUpdate);

        return sBuilder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mErrorCodeFW);
        dest.writeInt(mUpdate);
    }

    public static final Parcelable.Creator<FwUploadInfo> CREATOR = new FwUploadInfoCreator();
}
