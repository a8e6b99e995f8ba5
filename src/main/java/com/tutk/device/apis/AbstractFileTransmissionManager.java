/*
 * Runs the queued file transfers for one device on a single background thread. run() loads the
 * device's pending FileRecord ids from the content provider, oldest request first, then polls the
 * queue and hands each record to the subclass's transferFile. requestTransmission appends to the
 * queue while a run is in progress, or starts the thread when the manager is initialized, so
 * setHostAuth must be called first. mStatus, guarded by mStatusLock, goes from non-initialized to
 * initialized (setHostAuth), to wait-for-initialize (thread started), to progressing (inside run),
 * and back to initialized when the queue drains. cancelTransmission drops a queued record or sets
 * a flag that subclasses test with checkLoadingFileShouldBeCancel.
 */
package com.tutk.device.apis;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.tutk.apis.RestfulResult;
import com.tutk.common.HostAuth;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.provider.P2PCloudContent.FileRecord;
import com.tutk.common.utility.TutkDebug;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AbstractFileTransmissionManager implements Runnable {

    /**
     * Kept in mCallback for subclasses; the base class here only stores it.
     */
    public static interface Callback {

        public void onFileTransferred(RestfulResult result, FileRecord fileRecord);

    }

    protected static final int STATUS_NON_INITIALIZED = 0;
    protected static final int STATUS_INITIALIZED = 1;
    protected static final int STATUS_WAIT_FOR_INITIALIZE = 2;
    protected static final int STATUS_PROGRESSING = 3;

    protected final Context mContext;
    protected final TunnelManager mTunnelManager;
    protected final long mDeviceId;

    protected HostAuth mHostAuth;

    protected boolean mIsCancelCurrentLoadingFile = false;

    /**
     * An Integer compared with the int constants by unboxing, so it must never be set to null.
     */
    protected Integer mStatus = STATUS_NON_INITIALIZED;

    private final Object mStatusLock = new Object();

    /**
     * Reset to null under the lock when run() ends, so the next request can start a fresh thread.
     */
    protected Thread mThread;

    /**
     * Concurrent queue: the worker polls it while other threads add or remove records, and those
     * adds and removes happen under mStatusLock.
     */
    protected final Queue<FileRecord> mTransmissionQueue = new ConcurrentLinkedQueue<FileRecord>();

    /**
     * The record now inside transferFile; it is null between transfers, and the cancel check
     * compares against it.
     */
    protected FileRecord mLoadingFile;

    protected Callback mCallback;

    /**
     * Status stays non-initialized until setHostAuth, so requests made before that start nothing.
     */
    public AbstractFileTransmissionManager(Context context, long deviceId, Callback callback) {
        mContext = context;
        mDeviceId = deviceId;
        mTunnelManager = TunnelManager.getInstance(mContext);
        mCallback = callback;
    }

    /**
     * Add file to system MediaStore
     *
     * @param context context
     */
    public static final void addFileToSystemMediaStore(Context context, String mFullName) {
        // Asks the media scanner to index the file at the given full path so it shows up in media
        // apps.
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        i.setData(Uri.fromFile(new File(mFullName)));
        context.sendBroadcast(i);
    }

    /**
     * Writes only the status column of the FileRecord row with that id.
     */
    protected static void setFileRecoedStatus(Context mContext, int newStatus, long recordid) {
        ContentValues cv = new ContentValues();
        cv.put("status", newStatus);
        FileRecord.update(mContext, FileRecord.CONTENT_URI, recordid, cv);
    }

    /** Closes a transfer's stream or file, logging a failure to close instead of throwing it. */
    protected static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            Log.w("TransmissionManager", "Error occurred while closing stream.");
        }
    }

    /**
     * Writes only the transferred_size column, so progress can be saved without touching other
     * fields.
     */
    protected static void setFileRecoedTransferredSize(Context mContext, long newTransferredSize, long recordid) {
        ContentValues cv = new ContentValues();
        cv.put("transferred_size", newTransferredSize);
        FileRecord.update(mContext, FileRecord.CONTENT_URI, recordid, cv);
    }

    public void requestTransmission(FileRecord fileRecord) {
        Log.d("TransmissionManager", "requestTransmission, mStatus=" + mStatus);
        synchronized (mStatusLock) {
            // While a run is active, the record is appended unless an equal record is already
            // queued. The worker's loop checks the queue size again after each file, so it reaches
            // the new record in the same run.
            if (mStatus == STATUS_PROGRESSING) {
                Log.d("TransmissionManager",
                        "Add request to queue, type=" + fileRecord.mType + ", RemotePath="
                                + fileRecord.mRemotePath + ", LocalPath=" + fileRecord.mLocalPath);

                if (mTransmissionQueue.contains(fileRecord) == false) {
                    mTransmissionQueue.add(fileRecord);
                    Log.d("aaa", "mTransmissionQueue.add");
                }

                return;
            }
        }

        Log.d("TransmissionManager", "@kick: " + this);

        // A request arriving in the wait-for-initialize state is neither queued nor starts a
        // thread; it is handled only if run()'s provider query returns it.
        synchronized (mStatusLock) {
            // Without HostAuth, the status is forced back to non-initialized and no thread is
            // started.
            if (mHostAuth == null) {
                mStatus = STATUS_NON_INITIALIZED;
            } else if (mStatus == STATUS_INITIALIZED) {
                // run() sets initialized just before its thread exits, so a thread can still be
                // alive for a moment; a new thread is not started in that case.
                if (mThread != null && mThread.isAlive()) {
                    return;
                }
                mThread = new Thread(AbstractFileTransmissionManager.this, "AttachmentDownloadService");
                mThread.start();
                // Set while this thread still holds the lock, and the new thread takes the same
                // lock before setting progressing, so this value cannot overwrite progressing.
                mStatus = STATUS_WAIT_FOR_INITIALIZE;
            }
        }
    }

    /**
     * Does nothing unless a run is in progress.
     */
    public void cancelTransmission(FileRecord fileRecord) {
        boolean is_not_exist = true;

        Log.d("TransmissionManager", "cancelTransmission, mStatus=" + mStatus);

        synchronized (mStatusLock) {
            if (mStatus == STATUS_PROGRESSING) {
                Log.d("TransmissionManager",
                        "Try to remove request from queue, type=" + fileRecord.mType + ", RemotePath="
                                + fileRecord.mRemotePath + ", LocalPath=" + fileRecord.mLocalPath);

                // Iterates over a snapshot array, so a concurrent poll by the worker does not
                // disturb the loop.
                Object[] arrayObject = mTransmissionQueue.toArray();

                if (arrayObject.length != 0) {
                    for (Object oTmp : arrayObject) {

                        Log.d("TransmissionManager", "old FileRecord = " + ((P2PCloudContent.FileRecord) oTmp).mId
                                + " delete FileRecord =" + fileRecord.mId);

                        // Matches by mId rather than equals, and removes every queued entry that
                        // has the cancelled id.
                        if (((P2PCloudContent.FileRecord) oTmp).mId == fileRecord.mId) {
                            Log.d("TransmissionManager", "delete status = " + mTransmissionQueue.remove(oTmp));
                            is_not_exist = false;
                        }

                    }

                    // Only the file currently loading is cancelled when it was not waiting in the queue
                    if (is_not_exist) {
                        mIsCancelCurrentLoadingFile = true;
                    }
                } else {
                    // With an empty queue, the only transfer left to cancel is the one loading
                    // now.
                    mIsCancelCurrentLoadingFile = true;
                }
            }// end if (mStatus == STATUS_PROGRESSING)
        }// synchronized(mStatusLock)

    }// cancelTransmission

    /**
     * Returns true when the cancel flag is set and runningRecord has the same id as mLoadingFile;
     * it then clears both the flag and mLoadingFile. In every other case it returns false and
     * leaves the flag as it is.
     */
    protected boolean checkLoadingFileShouldBeCancel(P2PCloudContent.FileRecord runningRecord) {

        if (mIsCancelCurrentLoadingFile) {
            if (mLoadingFile != null && mLoadingFile.mId == runningRecord.mId) {
                mIsCancelCurrentLoadingFile = false;
                Log.d("TransmissionManager", "Cancel loading file, " + mLoadingFile.mRemotePath);
                mLoadingFile = null;
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Provider selection with a single placeholder, which run() fills with the device id.
     */
    protected abstract String getTransmissionSelection();

    /**
     * Called on the worker thread once per record; its boolean result is only logged.
     */
    protected abstract boolean transferFile(FileRecord fileRecord);

    @Override
    public void run() {

        final String selection = getTransmissionSelection();

        final String[] selectionArgs = { String.valueOf(mDeviceId) };

        if (TutkDebug.DEBUG_APIS) {
            Log.d("TransmissionManager",
                    "@AbstractTransmissionManager collect file record, selection:" + selection + ", selectionArgs="
                            + selectionArgs.toString());
        }

        // Marked progressing before the queue is rebuilt, so any requestTransmission calls from
        // now on append to the queue instead of starting another thread.
        synchronized (mStatusLock) {
            mStatus = STATUS_PROGRESSING;
        }

        Log.d("aaa", "mTransmissionQueue.clear()");
        // Anything queued before this line is dropped; such records are transferred only if the
        // query below returns them again.
        mTransmissionQueue.clear();

        // Only ids are projected, ordered by request_timeStamp ascending, and each full record is
        // restored separately.
        final Cursor c = mContext.getContentResolver().query(FileRecord.CONTENT_URI, FileRecord.ID_PROJECTION,
                selection, selectionArgs, "request_timeStamp asc");

        if (TutkDebug.DEBUG_APIS && c != null) {
            Log.e("TransmissionManager",
                    "@AbstractTransmissionManager Cursor is:" + c.toString() + "Count = " + c.getCount());
        }
        try {
            if (c != null && c.moveToFirst() && c.getCount() != 0) {
                do {
                    final FileRecord fileRecord = FileRecord.restoreFileTransmissionWithId(mContext, c.getLong(0));

                    if (mTransmissionQueue.contains(fileRecord) == false) {
                        mTransmissionQueue.add(fileRecord);
                        Log.d("aaa", "mTransmissionQueue.add");
                    }

                } while (c.moveToNext());

            }

        } finally {
            // Closed in finally so the cursor is released even if restoring a record throws.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        // Keeps going while the queue has entries, so records appended during transfers are
        // handled before the thread exits.
        while (mTransmissionQueue.size() != 0) {

            // Cleared for each file, so a cancel aimed at the previous transfer does not carry
            // over to the next one.
            mIsCancelCurrentLoadingFile = false;

            mLoadingFile = mTransmissionQueue.poll();
            if (mLoadingFile == null) {
                break;
            }

            Log.d("TransmissionManager",
                    "Start transfer file done, type=" + mLoadingFile.mType +
                            ", RemotePath="
                            + mLoadingFile.mRemotePath + ", LocalPath=" + mLoadingFile.mLocalPath);
            boolean flag = transferFile(mLoadingFile);

            mLoadingFile = null;

            Log.d("TransmissionManager", "Transfer file done, result=" + flag);
        }

        // Going back to initialized lets the next requestTransmission start a new thread.
        synchronized (mStatusLock) {
            mStatus = STATUS_INITIALIZED;
            mThread = null;
        }
    }// run()

    /**
     * Must be called before requestTransmission can start a thread.
     */
    public void setHostAuth(HostAuth auth) {
        mHostAuth = auth;
        mStatus = STATUS_INITIALIZED;
    }
}// AbstractFileTransmissionManager
