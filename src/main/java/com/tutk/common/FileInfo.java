/*
 * Describes one file or folder in a listing (name, URL, size, modification time, type and access
 * status) and passes it between Android components as a Parcelable. A static table, built once at
 * class load, maps lower-case extensions to FILE_TYPE_* codes for the fileTypeCheck methods. Two
 * comparators sort listings with the CameraRecord folder first. isFileHide decides which entries
 * under that folder are left out.
 */
package com.tutk.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class FileInfo implements Parcelable {
    public static final int FILE_TYPE_DOCUMENT = 0;
    public static final int FILE_TYPE_AUDIO = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    public static final int FILE_TYPE_IMAGE = 3;
    public static final int FILE_TYPE_CAMERA_RECORD = 4;
    public static final int FILE_TYPE_OTHER = 5;
    public static final int FILE_TYPE_WORD = 6;
    public static final int FILE_TYPE_EXCEL = 7;
    public static final int FILE_TYPE_POWERPOINT = 8;
    public static final int FILE_TYPE_PDF = 9;
    public static final int FILE_TYPE_SDCARD = 10;
    public static final int FILE_TYPE_USB = 11;
    public static final int FILE_TYPE_DIRECTORY = 30;
    public static final int FILE_TYPE_DISABLE_DIRECTORY = 31;

    /**
     * Distinct from FILE_TYPE_CAMERA_RECORD (4); the fileTypeCheck methods return this value,
     * 1000, for the CameraRecord folder.
     */
    public static final int FILE_TYPE_CAMERARECORD = 1000;

    public static final int FILE_STATUS_ACCESSIBLE = 0;
    public static final int FILE_STATUS_NOT_ACCESSIBLE = 1;

    public static final String CAMERA_RECORD_FOLDER_NAME = "CameraRecord";
    /**
     * Threshold of 20 * 1024 = 20480, compared by isFileHide against the size argument.
     */
    public static final int HIDE_FAIL_CAMERARECORD = 20 * 1024;
    public static final String HIDE_FAIL_CAMERARECORD_DB = ".db";

    public boolean mIsDirectory = false;
    public String mFileName = null;
    public String mFileURL = null;
    public int mFileType = FILE_TYPE_OTHER;
    public long mSize = 0;
    public long mLeastModifiedTime = 0;
    public int mStatus = FILE_STATUS_ACCESSIBLE;

    /**
     * Filled only by the static block below, so every lookup sees the full table. Keys are
     * lower-case extensions without the dot.
     */
    private final static Map<String, Integer> extensionTypes =
            new HashMap<String, Integer>();

    public final static class OrderByNameSort implements Comparator<FileInfo> {
        @Override
        public final int compare(FileInfo f1, FileInfo f2) {
            // Boolean.compare(f2, f1) reverses the usual order so an entry named CameraRecord
            // sorts before any other. For example, f1 = CameraRecord and f2 = Music gives
            // compare(false, true) = -1.
            int first = Boolean.compare(f2.mFileName.equals(CAMERA_RECORD_FOLDER_NAME), f1.mFileName.equals(CAMERA_RECORD_FOLDER_NAME));
            // Other names compare case-insensitively through toUpperCase; a null mFileName throws.
            return first != 0 ? first : f1.mFileName.toUpperCase().compareTo(f2.mFileName.toUpperCase());
        }
    }

    public final static class OrderByDateSort implements Comparator<FileInfo> {
        @Override
        public final int compare(FileInfo f1, FileInfo f2) {
            int first = Boolean.compare(f2.mFileName.equals(CAMERA_RECORD_FOLDER_NAME), f1.mFileName.equals(CAMERA_RECORD_FOLDER_NAME));
            // Arguments are swapped so larger, newer mLeastModifiedTime values come first.
            return first != 0 ? first : Long.compare(f2.mLeastModifiedTime, f1.mLeastModifiedTime);
        }
    }

    public FileInfo() {}

    /**
     * The directory flag is read as an int, 1 meaning true, to match writeToParcel; the field
     * order here must stay in step with it.
     */
    public FileInfo(Parcel jP){
        mIsDirectory = jP.readInt() == 1;
        mFileName = jP.readString();
        mFileType = jP.readInt();
        mSize = jP.readLong();
        mLeastModifiedTime = jP.readLong();
        mFileURL = jP.readString();
        mStatus = jP.readInt();
    }

    static {
        // The first type registered for a key wins. So "wma" stays FILE_TYPE_AUDIO even though it
        // is added as video below, and the second "m4a" changes nothing.
        addExtensionType(FILE_TYPE_AUDIO, "m4a");
        addExtensionType(FILE_TYPE_AUDIO, "mp3");
        addExtensionType(FILE_TYPE_AUDIO, "mid");
        addExtensionType(FILE_TYPE_AUDIO, "xmf");
        addExtensionType(FILE_TYPE_AUDIO,"ogg");
        addExtensionType(FILE_TYPE_AUDIO,"wav");
        addExtensionType(FILE_TYPE_AUDIO, "lfv");
        addExtensionType(FILE_TYPE_AUDIO, "m4b");
        addExtensionType(FILE_TYPE_AUDIO, "m4p");
        addExtensionType(FILE_TYPE_AUDIO, "aiff");
        addExtensionType(FILE_TYPE_AUDIO, "aac");
        addExtensionType(FILE_TYPE_AUDIO, "wma");
        addExtensionType(FILE_TYPE_AUDIO, "flac");
        addExtensionType(FILE_TYPE_AUDIO, "ape");
        addExtensionType(FILE_TYPE_AUDIO, "m4a");

        // video
        addExtensionType(FILE_TYPE_VIDEO,"3gp");
        addExtensionType(FILE_TYPE_VIDEO,"mp4");
        addExtensionType(FILE_TYPE_VIDEO,"avi");
        addExtensionType(FILE_TYPE_VIDEO,"mpg");
        addExtensionType(FILE_TYPE_VIDEO,"mkv");
        addExtensionType(FILE_TYPE_VIDEO,"mov");
        addExtensionType(FILE_TYPE_VIDEO,"wmv");
        addExtensionType(FILE_TYPE_VIDEO,"rmvb");
        addExtensionType(FILE_TYPE_VIDEO,"wma");
        addExtensionType(FILE_TYPE_VIDEO,"mpeg");

        // image
        addExtensionType(FILE_TYPE_IMAGE,"jpg");
        addExtensionType(FILE_TYPE_IMAGE,"gif");
        addExtensionType(FILE_TYPE_IMAGE,"png");
        addExtensionType(FILE_TYPE_IMAGE,"jpeg");
        addExtensionType(FILE_TYPE_IMAGE,"bmp");

        // document
        addExtensionType(FILE_TYPE_DOCUMENT,"txt");
        addExtensionType(FILE_TYPE_DOCUMENT,"txt0");
        addExtensionType(FILE_TYPE_DOCUMENT,"txt1");
        addExtensionType(FILE_TYPE_DOCUMENT,"txt2");
        addExtensionType(FILE_TYPE_DOCUMENT, "err");
        addExtensionType(FILE_TYPE_DOCUMENT,"cfg");
        addExtensionType(FILE_TYPE_DOCUMENT,"html");
        addExtensionType(FILE_TYPE_DOCUMENT,"rtf");
        addExtensionType(FILE_TYPE_WORD, "doc");
        addExtensionType(FILE_TYPE_WORD, "docx");
        addExtensionType(FILE_TYPE_EXCEL, "xls");
        addExtensionType(FILE_TYPE_EXCEL,"xlsx");
        addExtensionType(FILE_TYPE_POWERPOINT,"ppt");
        addExtensionType(FILE_TYPE_POWERPOINT,"pptx");
        addExtensionType(FILE_TYPE_PDF,"pdf");
    }

    private static void addExtensionType(int type, String extension) {
        if (!extensionTypes.containsKey(extension)) {
            extensionTypes.put(extension, type);
        }
    }

    /**
     * Exact, case-sensitive match on the folder name; throws if mFileName is null.
     */
    public boolean fileCameraRecordCheck() {
        return mFileName.equals(CAMERA_RECORD_FOLDER_NAME);
    }

    /**
     * Directories keep their full name; files drop the text after the last dot. For example,
     * "a.b.c" gives "a.b" and "a.txt" gives "a", a name without a dot comes back whole, and
     * ".profile" gives an empty string. A null name yields "".
     */
    public String getFileNameNotIncludeExtension() {
        if (mFileName == null) {
            return "";
        }
        if (mIsDirectory) {
            return mFileName;
        } else {
            String[] names = mFileName.split("\\.");
            // With one or two parts, the first part is the whole base name, so the join loop only
            // runs for names with two or more dots.
            if (names.length <= 2) {
                return names[0];
            }
            String name = "";
            for (int i = 0; i < names.length - 1; i++) {
                if (i == 0) {
                    name += names[i];
                } else {
                    name += "." + names[i];
                }
            }
            return name;
        }
    }

    /**
     * Returns the last dot-separated part with a leading dot; for example, "a.b.c" gives ".c". A
     * name with no dot gives "." plus the whole name, and directories give "".
     */
    public String getExtension() {
        if (mFileName == null) {
            return "";
        }

        StringBuilder sBuilder = new StringBuilder();
        String[] names = mFileName.split("\\.");

        if (!mIsDirectory)
        {
            sBuilder.append( "." ).append( names[names.length - 1] );
        }

        return sBuilder.toString();
    }

    /**
     * The extension comes from the lower-cased name, so "PHOTO.JPG" maps to FILE_TYPE_IMAGE, while
     * the CameraRecord test uses the name as given. Unknown or missing extensions give
     * FILE_TYPE_OTHER; a null name throws.
     */
    public static int fileTypeCheck(String fileName) {
        String extension = FilenameUtils.getExtension(fileName.toLowerCase());
        if (fileName.equals(CAMERA_RECORD_FOLDER_NAME)) {
            return FILE_TYPE_CAMERARECORD;
        } else if (extensionTypes.containsKey(extension)) {
            return extensionTypes.get(extension);
        } else {
            return FILE_TYPE_OTHER;
        }
    }

    /**
     * Only a directory named CameraRecord gets FILE_TYPE_CAMERARECORD. The extension check runs
     * before the directory check, so a folder named "trip.mp4" is typed FILE_TYPE_VIDEO rather
     * than FILE_TYPE_DIRECTORY.
     */
    public static int fileTypeCheck(String name, String url, boolean isDirectory) {
        String extension = FilenameUtils.getExtension(name.toLowerCase());
        if (name.equals(CAMERA_RECORD_FOLDER_NAME) && isDirectory) {
            return FILE_TYPE_CAMERARECORD;
        } else if (extensionTypes.containsKey(extension)) {
            return extensionTypes.get(extension);
        } else if (isDirectory){
            return FILE_TYPE_DIRECTORY;
        } else {
            return FILE_TYPE_OTHER;
        }
    }

    /**
     * Splits the URL on "/" and looks at the third part; "/sd/CameraRecord/x.mp4" qualifies
     * because the leading slash yields an empty first part. Inside that folder, non-directory
     * entries under 20480 and any entry whose name contains ".db" are hidden. Elsewhere nothing is
     * hidden.
     */
    public static boolean isFileHide(String name, String url, boolean isDirectory, long size) {
        String [] tmpPath = url.split("\\/");
        if (tmpPath.length > 2 && tmpPath[2].equals(CAMERA_RECORD_FOLDER_NAME)) {
            if ((!isDirectory && size < HIDE_FAIL_CAMERARECORD) || name.indexOf(HIDE_FAIL_CAMERARECORD_DB) != -1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();

        sBuilder.append("fileName=").append(mFileName).append(", ");
        sBuilder.append("isDirectory=").append(mIsDirectory).append(", ");
        sBuilder.append("Size=").append(mSize).append(", ");
        sBuilder.append("LeastModifiedTime=").append(mLeastModifiedTime).append(", ");

        sBuilder.append("fileType=").append(mFileType).append(", ");
        sBuilder.append("FileURL=").append(mFileURL).append(", ");
        sBuilder.append("mStatus=").append(mStatus);

        return sBuilder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as 1 or 0 because the constructor reads it back as an int.
        dest.writeInt(mIsDirectory ? 1 : 0);
        dest.writeString(mFileName);
        dest.writeInt(mFileType);
        dest.writeLong(mSize);
        dest.writeLong(mLeastModifiedTime);
        dest.writeString(mFileURL);
        dest.writeInt(mStatus);
    }

    public static final Parcelable.Creator<FileInfo> CREATOR = new FileInfoCreator();
}
