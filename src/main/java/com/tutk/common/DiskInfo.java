/*
 * Carries one disk's name, paths, size figures, capacity text and file system type between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel share one field order that
 * differs from the declaration order: name, remote path, block count, mount path, used, available,
 * capacity, file system.
 */
package com.tutk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class DiskInfo implements Parcelable {

    public String mDiskName;
    public long mUsedSizeKb;
    public long mAvailableSizeKb;
    public String mMountPath;
    public String mRemotePath;
    public String mCapacity;
    public long m1KBlocks;

    public String mFilesystem;
    public static String TYPE_FILE_SYSYTEM_NTFS = "NTFS";
    public static String TYPE_FILE_SYSYTEM_FAT32 = "FAT32";

    public static String TYPE_USB = "sd";
    public static String TYPE_SDCARD = "mmc";

    public DiskInfo()
    {

    }

    /**
     * Reads in exactly the order writeToParcel writes. m1KBlocks comes third, between the two path
     * strings, so reordering either side misassigns every later field.
     */
    public DiskInfo(Parcel jP)
    {
        mDiskName = jP.readString();
        mRemotePath = jP.readString();
        m1KBlocks = jP.readLong();
        mMountPath = jP.readString();
        mUsedSizeKb = jP.readLong();
        mAvailableSizeKb = jP.readLong();
        mCapacity = jP.readString();
        mFilesystem = jP.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();

        sBuilder.append("mDiskName=").append(mDiskName).append(", ");
        sBuilder.append("mRemotePath=").append(mRemotePath).append(", ");
        sBuilder.append("mMountPath=").append(mMountPath).append(", ");
        sBuilder.append("mUsedSizeKb=").append(mUsedSizeKb).append(", ");
        sBuilder.append("mAvailableSizeKb=").append(mAvailableSizeKb).append(", ");
        sBuilder.append("mCapacity=").append(mCapacity).append(", ");
        sBuilder.append("m1KBlocks=").append(m1KBlocks).append(", ");
        sBuilder.append("mFilesystem=").append(mFilesystem);

        return sBuilder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The used and available sizes travel as longs, while mCapacity travels as a string, so no
        // numeric capacity is carried.
        dest.writeString( mDiskName );
        dest.writeString(mRemotePath);
        dest.writeLong(m1KBlocks);
        dest.writeString(mMountPath);

        dest.writeLong(mUsedSizeKb);
        dest.writeLong(mAvailableSizeKb);
        dest.writeString(mCapacity);
        dest.writeString(mFilesystem);
    }

    public static final Parcelable.Creator<DiskInfo> CREATOR = new DiskInfoAltCreator();

}
