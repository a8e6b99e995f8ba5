/*
 * Describes one file-system request (copy, move, delete, rename, create folder, list or storage
 * rename) as an operation code plus the string arguments that request uses, and sends it through a
 * Parcel. Instances come from the static factories because the int constructor is private. Each
 * factory fills a different subset of fields and leaves the rest null or false.
 */
package com.tutk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class FileOperations implements Parcelable {

    public static int OPERATION_NONE = 0;
    public static int OPERATION_COPY = 1;
    public static int OPERATION_MOVE = 2;
    public static int OPERATION_DELETE = 3;
    public static int OPERATION_RENAME = 4;
    public static int OPERATION_CREATE_FOLDER = 5;
    public static int OPERATION_LIST_FILE = 6;
    public static int OPERATION_CHANGE_STORAGE_NAME = 7;

    /**
     * Final, so the code set by a factory or read from a Parcel cannot change afterwards.
     */
    public final int mOperation;
    public String mSource;
    public String mPath;
    public String mDestination;
    public String mFolderName;
    public boolean mOverride;

    private FileOperations(int operation) {
        mOperation = operation;
    }

    /**
     * Reads the operation first, then the four strings and the override flag in writeToParcel
     * order.
     */
    public FileOperations(Parcel jP) {
        mOperation = jP.readInt();

        mSource  = jP.readString();
        mPath = jP.readString();
        mDestination = jP.readString();
        mFolderName = jP.readString();
        mOverride = jP.readInt() == 1;
    }

    /**
     * Stores the first argument in mSource and the second in mDestination, the same fields a move
     * uses; mPath stays null.
     */
    public static FileOperations createRenameOperation(String destination, String key) {
        FileOperations operations = new FileOperations(OPERATION_RENAME);
        operations.mSource = destination;
        operations.mDestination = key;
        return  operations;
    }

    /**
     * Sets mSource, mDestination and mOverride; createCopyOperation fills the same three fields
     * and differs only in the operation code.
     */
    public static FileOperations createMoveOperation(String source, String destination, boolean override) {
        FileOperations operations = new FileOperations(OPERATION_MOVE);
        operations.mSource = source;
        operations.mDestination = destination;
        operations.mOverride = override;
        return  operations;
    }

    /**
     * Delete and list requests carry just mPath; source and destination stay null.
     */
    public static FileOperations createDeleteOperation(String path) {
        FileOperations operations = new FileOperations(OPERATION_DELETE);
        operations.mPath = path;
        return  operations;
    }

    public static FileOperations createCopyOperation(String source, String destination, boolean override) {
        FileOperations operations = new FileOperations(OPERATION_COPY);
        operations.mSource = source;
        operations.mDestination = destination;
        operations.mOverride = override;
        return  operations;
    }

    /**
     * Sets mPath and mFolderName; this is the only factory that sets mFolderName.
     */
    public static FileOperations createCreateFolderOperation(String path, String newFolderName) {
        FileOperations operations = new FileOperations(OPERATION_CREATE_FOLDER);
        operations.mPath = path;
        operations.mFolderName = newFolderName;
        return  operations;
    }

    public static FileOperations createListFileOperation(String path) {
        FileOperations operations = new FileOperations(OPERATION_LIST_FILE);
        operations.mPath = path;
        return  operations;
    }

    /**
     * Reuses mSource for the storage and mDestination for the new name, so a consumer must check
     * mOperation before reading these fields.
     */
    public static FileOperations createChangeStorageNameOperation(String storage, String name) {
        FileOperations operations = new FileOperations(OPERATION_CHANGE_STORAGE_NAME);
        operations.mSource = storage;
        operations.mDestination = name;
        return  operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();

        // mOverride is left out of this text.
        sBuilder.append("Operation=").append(mOperation).append(", ");
        sBuilder.append("Source=").append(mSource).append(", ");
        sBuilder.append("Path=").append(mPath).append(", ");
        sBuilder.append("Destination=").append(mDestination).append(", ");
        sBuilder.append("FolderName=").append(mFolderName);

        return sBuilder.toString();
    }

    /**
     * The order must match the Parcel constructor: int first, then source, path, destination,
     * folder name and the override flag.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt( mOperation );

        dest.writeString( mSource );
        dest.writeString( mPath );
        dest.writeString( mDestination );
        dest.writeString( mFolderName );
        dest.writeInt( mOverride ? 1 : 0 );
    }

    public static final Parcelable.Creator<FileOperations> CREATOR = new FileOperationsCreator();
}
