/*
 * Describes one camera channel: its UID, password, channel number, recording settings and a status
 * code. It moves across Android process boundaries as a Parcelable. A static helper maps a
 * device-control result onto the STATUS_* codes. The Parcel constructor and writeToParcel must
 * keep the same field order, with status written before the record path.
 */
package com.tutk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.tutk.device.DeviceControlResult;

public class CameraInfo implements Parcelable {

    public static final int STATUS_ONLINE = 1;
    public static final int STATUS_OFFLINE = 2;
    public static final int STATUS_PASSWORD_ERROR = 3;
    public static final int STATUS_UNKNOW_ERROR = 4;

    public String mUID;
    public String mCameraPassword;
    public int mChannel;

    public int mRecordMode;
    public int mRecordQuality;
    /**
     * Starts as an empty string rather than null, so a default instance writes "" for the path.
     */
    public String mRecordPath = "";
    public long mRecordingTime;

    public int mCameraStatus;

    public CameraInfo() {

    }

    /**
     * Reads in writeToParcel order: UID, password, channel, mode, quality, status, path, recording
     * time. Moving any one read shifts every later field.
     */
    public CameraInfo(Parcel jP) {
        mUID = jP.readString();
        mCameraPassword = jP.readString();
        mChannel = jP.readInt();

        mRecordMode = jP.readInt();
        mRecordQuality = jP.readInt();
        mCameraStatus = jP.readInt();
        mRecordPath = jP.readString();
        mRecordingTime = jP.readLong();
    }

    /**
     * Returns STATUS_ONLINE when mStatusCode is the string "1". Otherwise it checks mError:
     * INVALID_CAMERA_CONNECTION gives STATUS_OFFLINE, and either password error gives
     * STATUS_PASSWORD_ERROR. Any other error, including a null one, falls back to
     * STATUS_UNKNOW_ERROR. A null result throws.
     */
    public static int convertDeviceControlResultToResultCode(DeviceControlResult result) {
        int resultCode = STATUS_UNKNOW_ERROR;
        if ("1".equals(result.mStatusCode)) {
            resultCode = STATUS_ONLINE;
        } else {
            if ("INVALID_CAMERA_CONNECTION".equals(result.mError)) {
                resultCode = STATUS_OFFLINE;
            } else {
                if ("INVALID_OLD_PASSWORD".equals(result.mError) || "INVALID_CAMERA_PASSWORD".equals(result.mError)) {
                    resultCode = STATUS_PASSWORD_ERROR;
                }
            }
        }

        return resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();

        sBuilder.append("mUID=").append(mUID).append(", ");
        sBuilder.append("mPassword=").append(mCameraPassword).append(", ");
        sBuilder.append("mChannel=").append(mChannel).append(", ");
        sBuilder.append("mCameraStatus=").append(mCameraStatus).append(", ");
        sBuilder.append("mRecordPath=").append(mRecordPath).append(", ");
        sBuilder.append("mMode=").append(mRecordMode).append(", ");
        sBuilder.append("mQuality=").append(mRecordQuality).append(", ");
        sBuilder.append("mRecordingTime=").append(mRecordingTime);

        return sBuilder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString( mUID );
        dest.writeString( mCameraPassword );
        dest.writeInt(mChannel);

        dest.writeInt(mRecordMode);
        dest.writeInt(mRecordQuality);
        dest.writeInt(mCameraStatus);
        dest.writeString(mRecordPath);
        dest.writeLong(mRecordingTime);
    }

    public static final Parcelable.Creator<CameraInfo> CREATOR = new CameraInfoCreator();
}
