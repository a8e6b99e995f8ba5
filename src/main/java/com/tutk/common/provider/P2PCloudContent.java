/*
 * Maps rows of six content-provider tables (accounts, devices, shared files, file transfers,
 * cameras and cloud backups) to plain Java objects and back. The static init(Context) sets the
 * provider authority and root URI, then each nested class builds its own table URI from that root.
 * A record is read through a restore...WithId or restore...WithUID query: the cursor's first row
 * becomes an instance via getContent and the subclass's restore(Cursor), and the cursor is then
 * closed. A new record is written with save, which inserts toContentValues() and takes the new row
 * id from the returned URI. Account, Device and Camera also go through Parcels; the order of their
 * parcel reads must match the order of their parcel writes.
 */
package com.tutk.common.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.format.Time;

/**
 *<p>
 * Definition of Abstract P2P Cloud Content.
 * This class cannot be instantiated.
 * Offer some function and constants so child class can use.
 *</p>
 *
 *<p>
 * Child class should init at <code>init()</code> in this <code>P2PCloudContent</code> class.
 * Each child class has a [ChildContentName]Columns interface which offers the table column names,
 * and offers the [insert][query][update][delete] functions for its table.
 *</p>
 */
public abstract class P2PCloudContent {
	/**
	 * Index of the _id column in ID_PROJECTION. getContent also reads the id from this index, so
	 * any cursor passed to it must have _id as its first column.
	 */
	public static final int ID_PROJECTION_COLUMN = 0;
	
	public static final String RECORD_ID = BaseColumns._ID;
	
	/**
	 * One-column projection for queries that only need row ids; its single entry sits at index
	 * ID_PROJECTION_COLUMN.
	 */
	public static final String[] ID_PROJECTION = new String[] {
		RECORD_ID
	};
	
	/**
	 * Name of a URI query parameter; nothing in this class reads or appends it.
	 */
	public static final String PARAMETER_LIMIT = "limit";

	/**
	 * Generic content protocol
	 */
	public static final String CONTENT_SCHEME = "content://";

	/**
	 * Value of mId while an object has no row in the provider; isSaved compares against it, and
	 * Device.mAccountId uses it to mean that no account is linked.
	 */
	public static final int NOT_SAVED = -1;
	
	/**
	 * Defines a generic timestamp that refers to an uninitialized time
	 */
	public static final long ZERO_TIMESTAMP = 0;
	
	/**
	 * Stays null until init runs and then holds the application's package name, which also serves
	 * as the guard that makes init run its body only once.
	 */
	public static String AUTHORITY = null;
	
	public static Uri CONTENT_URI = null;

	/**
	 * Table URI of the object's class, copied from the subclass's static CONTENT_URI when the
	 * constructor runs. An object built before init therefore keeps a null base URI, which makes
	 * save and getUri fail.
	 */
	public Uri mBaseUri;
	
    /**
     * Set the first time getUri runs and reused after that, so it reflects mBaseUri and mId as
     * they stood at that first call.
     */
    private Uri cachedUri = null;
	
	/**
	 * Provider row id, or NOT_SAVED. save and getContent set it; save refuses to run and update
	 * requires a saved row, based on this value.
	 */
	public long mId = NOT_SAVED;
	
	/**
	 * Appends id to the table URI and deletes through the content resolver with no extra
	 * selection; the result is the number of rows the provider reports as deleted.
	 */
	public static int delete(Context context, Uri uri, long id) {
		Uri withId = ContentUris.withAppendedId(uri, id);
		return context.getContentResolver().delete(withId, null, null);
	}
	
	/**
	 * Builds an object of klass from the cursor's current row by reflection, so klass needs a
	 * no-argument constructor that this class can reach. When creation fails it prints the stack
	 * trace and returns null, which the getFirst... helpers pass on to their callers.
	 */
	public static <T extends P2PCloudContent> T getContent(Cursor cursor, Class <T> klass) {
		try {
			T content = klass.newInstance();
			// Sets the id before restore runs; each restore shown reads column 0 again, so this
			// line only matters for a subclass whose restore skips the id.
			content.mId = cursor.getLong(ID_PROJECTION_COLUMN);
			content.restore(cursor);
			return content;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Must run before any table URI is used or any record object is built, because the child URIs
	 * are built from CONTENT_URI here and constructors copy them. The method is synchronized and
	 * guarded by AUTHORITY, so concurrent or repeated calls only do the setup once.
	 */
	public static synchronized void init(Context context) {
		if (AUTHORITY == null) {
			// The application context gives the package name, so every caller ends up with the
			// same authority whichever Context it passes in.
			AUTHORITY = context.getApplicationContext().getPackageName();
			CONTENT_URI = Uri.parse(CONTENT_SCHEME + AUTHORITY);
			
			Account.initAccount();
			Device.initDevice();
			SharedFile.initSharedFile();
			CloudBackup.initCloudBackup();
			FileRecord.initFileTransmission();
			Camera.initCamera();
		}
	}
	
	/**
	 * Static counterpart of the instance update: it builds the row URI from any table URI and id,
	 * so a row can be changed without loading it first.
	 */
	public static int update(Context context, Uri uri, long id, ContentValues cv) {
		Uri appending = ContentUris.withAppendedId(uri, id);
		return context.getContentResolver().update(appending, cv, null, null);
	}

	/**
	 * Row URI for this object, for example a base of ".../device" and an mId of 7 give
	 * ".../device/7". Because of the cache, later changes to mId or mBaseUri are not seen here.
	 */
	public Uri getUri() {
		if (cachedUri == null) {
			cachedUri = ContentUris.withAppendedId(mBaseUri, mId);
		}
		return cachedUri;
	}
	
	public boolean isSaved() {
		return mId != NOT_SAVED;
	}

	public abstract void restore(Cursor cursor);
	
	/**
	 * Inserts the object as a new row and records the id the provider assigns. A second call on
	 * the same object throws, because the id is already set.
	 */
	public Uri save(Context context) {
		if (isSaved()) {
			throw new UnsupportedOperationException();
		}
		Uri uri = context.getContentResolver().insert(mBaseUri, toContentValues());
		mId = Long.parseLong(uri.getPathSegments().get(1));
		
		return uri;
	}

	/**
	 * For all subclasses this method should create a properly formatted ContentValues object to be
	 * used for an insert or update into the underlying provider.
	 * 
	 * @return the generated ContentValues object
	 */
	public abstract ContentValues toContentValues();

	/**
	 * Writes only the columns in cv to this object's own row through getUri(); it throws when the
	 * object was never saved, because there would be no row id to address.
	 */
	public int update(Context context, ContentValues cv) {
		if (!isSaved()) {
			throw new UnsupportedOperationException();
		}
		return context.getContentResolver().update(getUri(), cv, null, null);
	}
	
	/**
	 * Column names of the account table; ID is the standard _id column.
	 */
	public interface AccountColumns {
		public static final String ID = BaseColumns._ID;
		
		public static final String ACCOUNT_NAME = "account_name";

		public static final String PASSWORD = "password";

		public static final String ACCOUNT_TOKEN = "account_token";

		public static final String LAST_LOGIN_TIME = "last_login_time";
	}

	/**
	 * Account row: name, password, token and last login time, which can be passed through a Parcel
	 * as well as stored in the provider.
	 */
	public static final class Account extends P2PCloudContent implements Parcelable, AccountColumns {
		public static final String TABLE_NAME = "account";

		public static Uri CONTENT_URI = null;
		
		public static final int	CONTENT_ID_COLUMN = 0;
		
		public static final int CONTENT_ACCOUNT_NAME_COLUMN = 1;
		
		public static final int CONTENT_PASSWORD_COLUMN = 2;
		
		public static final int CONTENT_ACCOUNT_TOKEN_COLUMN = 3;
		
		public static final int CONTENT_LAST_LOGIN_TIME_COLUMN = 4;

		/**
		 * Order of these entries must match the CONTENT_..._COLUMN indices above, because restore
		 * reads the cursor by position.
		 */
		public static final String[] CONTENT_PROJECTION = {
			ID,
			ACCOUNT_NAME, 
			PASSWORD,
			ACCOUNT_TOKEN,
			LAST_LOGIN_TIME
		};

		/**
		 * AccountCreator is expected to rebuild objects through the Account(Parcel) constructor.
		 */
		public static final Parcelable.Creator<Account> CREATOR = new AccountCreator();

		public String mAccountName;
		public String mPassword;
		public String mAccountToken;
		public long mLastLoginTime = ZERO_TIMESTAMP;
		/**
		 * Public no-argument constructor; getContent needs it when it builds accounts by
		 * reflection.
		 */
		public Account() {
			super();
			mBaseUri = CONTENT_URI;
		}
		
		/**
		 * Reads the fields in the exact order writeToParcel writes them: id, name, password,
		 * token, login time.
		 */
		public Account(Parcel parcel) {
			super();
			mBaseUri = CONTENT_URI;
			
			mId = parcel.readLong();
			mAccountName = parcel.readString();
			mPassword = parcel.readString();
			mAccountToken = parcel.readString();
			mLastLoginTime = parcel.readLong();
		}
		
		/**
		 * Returns the first row of the cursor as an Account, or null when the cursor is empty. The
		 * cursor is closed in every case, including when restore throws.
		 */
		private static P2PCloudContent.Account getFirstAccount(Cursor cursor) {
			try {
				if (cursor.moveToFirst()) {
					return getContent(cursor, P2PCloudContent.Account.class);
				}
			} finally {
				cursor.close();
			}
			
			return null;
		}
		
		/**
		 * Called from init after the root URI is set; Account's own CONTENT_URI hides the outer
		 * one, so the outer one is named explicitly here.
		 */
		public static void initAccount() {
			CONTENT_URI = Uri.parse(P2PCloudContent.CONTENT_URI + "/" + TABLE_NAME);
		}
		
		/**
		 * Queries the single row with this id using the full projection. Null comes back when the
		 * resolver returns no cursor, when there is no such row, or when getContent fails.
		 */
		public static P2PCloudContent.Account restoreAccountWithId(Context context, long accountId) {
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, accountId);
			Cursor cursor = context.getContentResolver().query(uri, CONTENT_PROJECTION, null, null, null);
			if (cursor != null) {
				return getFirstAccount(cursor);
			}
			return null;
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final boolean equals(Object object) {
			// When the argument is null or is this very object, the result is object == this: true
			// for the same object, false for null.
			if (object == null || object == this) {
				return object == this;
			} else if (object instanceof Account) {
				Account account = (Account)object;
				// Two accounts are equal only when the name and the password both match; the
				// token, login time and id are ignored. An account whose own name or password is
				// null is equal to no other account, and is equal to itself only through the
				// identity check.
				boolean checkForFields = mAccountName != null && mPassword != null;
				if (checkForFields) {
					return mAccountName.equals(account.mAccountName) 
							&& mPassword.equals(account.mPassword);
				} else {
					return false;
				}
			}
			return false;
		}
		
		/**
		 * Reads every column by its fixed position in CONTENT_PROJECTION, so the cursor has to
		 * come from a query that used that projection.
		 */
		@Override
		public final void restore(Cursor cursor) {
			mId = cursor.getLong(CONTENT_ID_COLUMN);
			mAccountName = cursor.getString(CONTENT_ACCOUNT_NAME_COLUMN);
			mPassword = cursor.getString(CONTENT_PASSWORD_COLUMN);
			mAccountToken = cursor.getString(CONTENT_ACCOUNT_TOKEN_COLUMN);
			mLastLoginTime = cursor.getLong(CONTENT_LAST_LOGIN_TIME_COLUMN);
		}

		/**
		 * The id is left out, so the same values serve both for insert and for update.
		 */
		@Override
		public final ContentValues toContentValues() {
			ContentValues contentValues = new ContentValues();
			contentValues.put(ACCOUNT_NAME, mAccountName);
			contentValues.put(PASSWORD, mPassword);
			contentValues.put(ACCOUNT_TOKEN, mAccountToken);
			contentValues.put(LAST_LOGIN_TIME, mLastLoginTime);
			
			return contentValues;
		}

		/**
		 * Writes the id first, then the fields in the order the Parcel constructor reads them;
		 * changing either side alone breaks unparceling.
		 */
		@Override
		public final void writeToParcel(Parcel parcel, int flags) {
			parcel.writeLong(mId);
			parcel.writeString(mAccountName);
			parcel.writeString(mPassword);
			parcel.writeString(mAccountToken);
			parcel.writeLong(mLastLoginTime);
		}
	}
	
	public interface DeviceColumns {
		public static final String ID = BaseColumns._ID;
		
		public static final String DEVICE_UID = "device_uid";

		public static final String DEVICE_NAME = "device_name";

		public static final String ADMIN_PASSWORD = "admin_password";

		public static final String PERMISSION = "permission";
		
		public static final String ACCOUNT_ID = "account_id";
		
		public static final String AUTO_BACKUP = "auto_backup";
		
		public static final String LAST_CONNECTED_TIME = "last_connected_time";
	}

	/**
	 * Device row keyed by a UID string, holding a name, admin password, a permission level, a
	 * linked account id, an auto-backup flag and the last connection time.
	 */
	public static final class Device extends P2PCloudContent implements Parcelable, DeviceColumns {
		public static final String TABLE_NAME = "device";
		
		public static final int DEVICE_PERMISSION_ADMIN = 0;
		public static final int DEVICE_PERMISSION_SHARED_DEVICE = 1;
		public static final int DEVICE_PERMISSION_SHARED_FILE = 2;
		
		public static Uri CONTENT_URI = null;
		
		/**
		 * Selection for a lookup by UID; the UID is bound as an argument rather than pasted into
		 * the SQL.
		 */
		public static final String UID_SELECTION = DEVICE_UID + "=?";
		
		public static final int	CONTENT_ID_COLUMN = 0;
		
		public static final int CONTENT_DEVICE_UID_COLUMN = 1;
		
		public static final int CONTENT_DEVICE_NAME_COLUMN = 2;
		
		public static final int CONTENT_ADMIN_PASSWORD_COLUMN = 3;
		
		public static final int CONTENT_PERMISSION_COLUMN = 4;
		
		public static final int CONTENT_ACCOUNT_ID_COLUMN = 5;
		
		public static final int CONTENT_AUTO_BACKUP_COLUMN = 6;
		
		public static final int CONTENT_LAST_CONNECTED_TIME_COLUMN = 7;
		
		/**
		 * Positions here match the CONTENT_..._COLUMN constants 0 to 7 that restore uses.
		 */
		public static final String[] CONTENT_PROJECTION = {
			ID,
			DEVICE_UID, 
			DEVICE_NAME,
			ADMIN_PASSWORD,
			PERMISSION, 
			ACCOUNT_ID,
			AUTO_BACKUP,
			LAST_CONNECTED_TIME
		};

		public static final Parcelable.Creator<Device> CREATOR = new DeviceCreator();

		public String mUid;
		public String mDeviceName;
		public String mAdminPassword;
		/**
		 * New devices start at the shared-file permission level and with no linked account
		 * (NOT_SAVED).
		 */
		public int mPermission = DEVICE_PERMISSION_SHARED_FILE;
		public long mAccountId = NOT_SAVED;
		public boolean mAutoBackup = false;
		public long mLastConnectedTime = ZERO_TIMESTAMP;
		
		/**
		 * Kept only in memory: toContentValues, restore and the Parcel methods all leave it
		 * untouched, so it is lost on save, reload and parceling.
		 */
		public String mVersion;
		
		protected Device() {
			super();
			mBaseUri = CONTENT_URI;
		}

		/**
		 * Reads the fields in the order writeToParcel writes them; the auto-backup flag arrives as
		 * an int and is true only when it equals 1.
		 */
		public Device(Parcel parcel) {
			super();
			mBaseUri = CONTENT_URI;
			
			mId = parcel.readLong();
			mUid = parcel.readString();
			mDeviceName = parcel.readString();
			mAdminPassword = parcel.readString();
			mPermission = parcel.readInt();
			mAccountId = parcel.readLong();
			mAutoBackup = parcel.readInt() == 1;
			mLastConnectedTime = parcel.readLong();
		}
		
		/**
		 * Creates an unsaved device for a UID; the other fields keep their defaults until they are
		 * set or restored.
		 */
		public Device(String uid) {
			super();
			mBaseUri = CONTENT_URI;
			mUid = uid;					
		}
		
		/**
		 * Returns the first row as a Device or null when the cursor is empty, closing the cursor
		 * in a finally block.
		 */
		private static P2PCloudContent.Device getFirstDevice(Cursor cursor) {
			try {
				if (cursor.moveToFirst()) {
					return getContent(cursor, P2PCloudContent.Device.class);
				}
			} finally {
				cursor.close();
			}
							
			return null;
		}
		
		public static void initDevice() {
			CONTENT_URI = Uri.parse(P2PCloudContent.CONTENT_URI + "/" + TABLE_NAME);
		}
		
		public static P2PCloudContent.Device restoreDeviceWithId(Context context, long deviceId) {
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, deviceId);
			Cursor cursor = context.getContentResolver().query(uri, CONTENT_PROJECTION, null, null, null);
			if (cursor != null) {
				return getFirstDevice(cursor);
			}
			return null;
		}
		
		/**
		 * When several rows share the UID, only the first row the provider returns is used, since
		 * no sort order is given.
		 */
		public static P2PCloudContent.Device restoreDeviceWithUID(Context context, String uid) {
			Cursor cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, UID_SELECTION, new String[] {uid}, null);
			if (cursor != null) {
				return getFirstDevice(cursor);
			}
			return null;
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final boolean equals(Object object) {
			if (object == null || object == this) {
				return object == this;
			} else if (object instanceof Device) {
				Device device = (Device)object;

				// Devices are equal when their UIDs match, whatever their ids or other fields; a
				// device with a null UID equals only itself.
				return mUid != null && mUid.equals(device.mUid);
			}
			return false;
		}
		
		@Override
		public final void restore(Cursor cursor) {
			mId = cursor.getLong(CONTENT_ID_COLUMN);
			mUid = cursor.getString(CONTENT_DEVICE_UID_COLUMN);
			mDeviceName = cursor.getString(CONTENT_DEVICE_NAME_COLUMN);
			mAdminPassword = cursor.getString(CONTENT_ADMIN_PASSWORD_COLUMN);
			mPermission = cursor.getInt(CONTENT_PERMISSION_COLUMN);
			mAccountId = cursor.getLong(CONTENT_ACCOUNT_ID_COLUMN);
			// The flag is stored as an integer; only 1 reads back as true, so any other stored
			// value, such as 2, reads as false.
			mAutoBackup = cursor.getInt(CONTENT_AUTO_BACKUP_COLUMN) == 1;
			mLastConnectedTime = cursor.getLong(CONTENT_LAST_CONNECTED_TIME_COLUMN);
		}

		@Override
		public final ContentValues toContentValues() {
			ContentValues contentValues = new ContentValues();
			contentValues.put(DEVICE_UID, mUid);
			contentValues.put(DEVICE_NAME, mDeviceName);
			contentValues.put(ADMIN_PASSWORD, mAdminPassword);
			contentValues.put(PERMISSION, mPermission);
			contentValues.put(ACCOUNT_ID, mAccountId);
			// Stored as 1 or 0 so that the read in restore, which tests for 1, gets the same flag
			// back.
			contentValues.put(AUTO_BACKUP, mAutoBackup ? 1 : 0);
			contentValues.put(LAST_CONNECTED_TIME, mLastConnectedTime);
			
			return contentValues;
		}

		@Override
		public final void writeToParcel(Parcel parcel, int flags) {
			parcel.writeLong(mId);
			parcel.writeString(mUid);
			parcel.writeString(mDeviceName);
			parcel.writeString(mAdminPassword);
			parcel.writeInt(mPermission);
			parcel.writeLong(mAccountId);
			parcel.writeInt(mAutoBackup ? 1 : 0);
			parcel.writeLong(mLastConnectedTime);
		}
	}
	
	public interface SharedFileColumns {
		public static final String ID = BaseColumns._ID;
		
		public static final String DEVICE_ID = "device_id";

		public static final String PATH = "path";

		public static final String FILE_TOKEN = "file_token";
	}

	/**
	 * Row that links a path on a device (by device row id) to a file token; unlike the classes
	 * above it is not Parcelable.
	 */
	public static final class SharedFile extends P2PCloudContent implements SharedFileColumns {
		public static final String TABLE_NAME = "shared_file";
		
		public static Uri CONTENT_URI = null;
		
		public static final int	CONTENT_ID_COLUMN = 0;
		
		public static final int CONTENT_DEVICE_ID_COLUMN = 1;
		
		public static final int CONTENT_PATH_COLUMN = 2;
		
		public static final int CONTENT_FILE_TOKEN_COLUMN = 3;
		
		public static final String[] CONTENT_PROJECTION = {
			ID,
			DEVICE_ID, 
			PATH, 
			FILE_TOKEN
		};

		/**
		 * Row id of the owning device, as opposed to its UID.
		 */
		public long mDeviceId;
		public String mPath;
		public String mFileToken;
		
		protected SharedFile() {
			super();
			mBaseUri = CONTENT_URI;
		}

		/**
		 * Creates an unsaved record; it gets an id only after save.
		 */
		public SharedFile(long deviceId, String path, String fileToken) {
			super();
			mBaseUri = CONTENT_URI;
			mDeviceId = deviceId;
			mPath = path;
			mFileToken = fileToken;
		}
		
		private static P2PCloudContent.SharedFile getFirstSharedFile(Cursor cursor) {
			try {
				if (cursor.moveToFirst()) {
					return getContent(cursor, P2PCloudContent.SharedFile.class);
				}
			} finally {
				cursor.close();
			}
			
			return null;
		}
		
		public static void initSharedFile() {
			CONTENT_URI = Uri.parse(P2PCloudContent.CONTENT_URI + "/" + TABLE_NAME);
		}
		
		public static P2PCloudContent.SharedFile restoreSharedFileWithId(Context context, long sharedFileId) {
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, sharedFileId);
			Cursor cursor = context.getContentResolver().query(uri, CONTENT_PROJECTION, null, null, null);
			if (cursor != null) {
				return getFirstSharedFile(cursor);
			}
			return null;
		}
		
		@Override
		public final boolean equals(Object object) {
			if (object == null || object == this) {
				return object == this;
			} else if (object instanceof SharedFile) {
				SharedFile sharedFile = (SharedFile)object;

				// Two shared files are equal when the path and the device id both match; the token
				// is ignored, and a null path equals only the same object.
				return mPath != null && mPath.equals(sharedFile.mPath) && mDeviceId == sharedFile.mDeviceId;
			}
			return false;
		}

		@Override
		public final void restore(Cursor cursor) {
			mId = cursor.getLong(CONTENT_ID_COLUMN);
			mDeviceId = cursor.getLong(CONTENT_DEVICE_ID_COLUMN);
			mPath = cursor.getString(CONTENT_PATH_COLUMN);
			mFileToken = cursor.getString(CONTENT_FILE_TOKEN_COLUMN);
		}

		@Override
		public final ContentValues toContentValues() {
			ContentValues contentValues = new ContentValues();
			contentValues.put(DEVICE_ID, mDeviceId);
			contentValues.put(PATH, mPath);
			contentValues.put(FILE_TOKEN, mFileToken);
			
			return contentValues;
		}
	}
	
	public interface FileRecordColumns {
		public static final String ID = BaseColumns._ID;
		
		public static final String DEVICE_ID = "device_id";
		
		public static final String TYPE = "type";

		public static final String LOCAL_PATH = "local_path";

		public static final String REMOTE_PATH = "remote_path";
		
		public static final String STATUS = "status";
		
		public static final String TOTAL_SIZE = "total_size";
		
		public static final String TRANSFERRED_SIZE = "transferred_size";
		
		public static final String LAST_MODIFIED_TIME = "last_modified_time";
		
		public static final String REQUEST_TIMESTAMP = "request_timeStamp";
	}

	/**
	 * One file-transfer entry (download, upload or backup) with its paths, status, sizes and two
	 * timestamps, stored in the "file_transmission" table.
	 */
	public static final class FileRecord extends P2PCloudContent implements FileRecordColumns {
		public static final String TABLE_NAME = "file_transmission";
		
		/**
		 * download record type<br />
		 */
		public static final int TYPE_DOWNLOAD = 0;
		/**
		 * upload record type<br />
		 */
		public static final int TYPE_UPLOAD = 1;
		
		/**
		 * backup record type<br />
		 */
		public static final int TYPE_BACKUP = 2;
		
		/**
		 * Values of mStatus; STATUS_FINISHED and STATUS_FAIL are the ones the selection below
		 * leaves out.
		 */
		public static final int STATUS_WAITING = 0;
		public static final int STATUS_PAUSING = 1;
		public static final int STATUS_FINISHED = 2;
		public static final int STATUS_PROGRESSING = 3;
		public static final int STATUS_FAIL = 4;
		
		/**
		 * Expands to "status in(0,1,3)", which matches waiting, pausing and progressing transfers.
		 */
		public static final String FIRST_REQUEST_TRANSMISSION_TYPE_SELECTION = STATUS + " in(" + STATUS_WAITING + "," + STATUS_PAUSING + "," + STATUS_PROGRESSING + ")";

		/**
		 * Suffix to add to a column name for a descending sort, for example REQUEST_TIMESTAMP +
		 * DESC gives "request_timeStamp DESC".
		 */
		public static final String DESC = " DESC";
		public static final String REQUEST_TIMESTAMP_ORDER_ASC = REQUEST_TIMESTAMP + " asc";
		
		
		/**
		 * Type filters that expand to "type=0", "type=1" and "type=2"; they can be joined with
		 * DEVICE_ID_SELECTION in a larger where clause.
		 */
		public static final String DEVICE_ID_SELECTION = DEVICE_ID + "=?";
		public static final String DOWNLOAD_SELECTION = TYPE + "=" + TYPE_DOWNLOAD;
		public static final String UPLOAD_SELECTION = TYPE + "=" + TYPE_UPLOAD;
		public static final String BACKUP_SELECTION = TYPE + "=" + TYPE_BACKUP;
		
		public static Uri CONTENT_URI = null;
		
		public static final int	CONTENT_ID_COLUMN = 0;
		
		public static final int CONTENT_ACCOUNT_ID_COLUMN = 1;
		
		public static final int CONTENT_TYPE_COLUMN = 2;
		
		public static final int CONTENT_LOCAL_PATH_COLUMN = 3;
		
		public static final int CONTENT_REMOTE_PATH_COLUMN = 4;
		
		public static final int CONTENT_STATUS_COLUMN = 5;
		
		public static final int CONTENT_TOTAL_SIZE_COLUMN = 6;
		
		public static final int CONTENT_TRANSFERRED_SIZE_COLUMN = 7;

		public static final int CONTENT_LAST_MODIFIED_TIME_COLUMN = 8;
		
		public static final int CONTENT_REQUEST_TIMESTAMP_COLUMN = 9;

		/**
		 * Index 1 here is DEVICE_ID, which is the position restore reads the device id from.
		 */
		public static final String[] CONTENT_PROJECTION = {
				ID,
				DEVICE_ID,
				TYPE, 
				LOCAL_PATH, 
				REMOTE_PATH,
				STATUS,
				TOTAL_SIZE,
				TRANSFERRED_SIZE,
				LAST_MODIFIED_TIME,
				REQUEST_TIMESTAMP
		};

		public long mDeviceId;
		/**
		 * Held as a long but read back in restore with getInt, so only int-sized type values
		 * survive a round trip through the provider.
		 */
		public long mType;
		public String mLocalPath;
		public String mRemotePath;
		public int mStatus;
		public long mTotalSize;
		public long mTransferredSize;
		public long mLastModifiedTime;
		public long mRequestTimeStamp;
		
		/**
		 * Used by getContent. Both timestamps are set to the current time here, and restore
		 * overwrites them right after when a row is loaded.
		 */
		public FileRecord() {
			super();
			mBaseUri = CONTENT_URI;
			
			// A single Time object gives both timestamps, so a new record starts with the
			// last-modified time equal to the request time.
			Time now = new Time();
			now.setToNow();
			
			mLastModifiedTime = now.toMillis(false);
			mRequestTimeStamp = now.toMillis(false);
		}

		/**
		 * New transfers start as STATUS_WAITING with zero sizes, so
		 * FIRST_REQUEST_TRANSMISSION_TYPE_SELECTION matches them until their status changes.
		 */
		public FileRecord(long deviceId, long type, String localPath, String remotePath) {
			super();
			mBaseUri = CONTENT_URI;
			
			mDeviceId = deviceId;
			mType = type;
			mLocalPath = localPath;
			mRemotePath = remotePath;
			mStatus = STATUS_WAITING;
			
			Time now = new Time();
			now.setToNow();
			
			mLastModifiedTime = now.toMillis(false);
			mRequestTimeStamp = now.toMillis(false);
			
		}
		
		/**
		 * Returns the first row as a FileRecord or null when the cursor is empty; the cursor is
		 * always closed.
		 */
		private static P2PCloudContent.FileRecord getFirstFileRecord(Cursor cursor) {
			try {
				if (cursor.moveToFirst()) {
					return getContent(cursor, P2PCloudContent.FileRecord.class);
				}
			} finally {
				cursor.close();
			}
			
			return null;
		}
		
		public static void initFileTransmission() {
			CONTENT_URI = Uri.parse(P2PCloudContent.CONTENT_URI + "/" + TABLE_NAME);
		}
		
		public static P2PCloudContent.FileRecord restoreFileTransmissionWithId(Context context, long fileTransmissionId) {
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, fileTransmissionId);
			Cursor cursor = context.getContentResolver().query(uri, CONTENT_PROJECTION, null, null, null);
			if (cursor != null) {
				return getFirstFileRecord(cursor);
			}
			return null;
		}
		
		@Override
		public final boolean equals(Object object) {
			if (object == null || object == this) {
				return object == this;
			} else if (object instanceof FileRecord) {
				FileRecord fileTransmission = (FileRecord)object;

				// Equality needs the device, type, both paths, total size and status to match; the
				// transferred size, timestamps and id are ignored, so one transfer compares
				// unequal to itself once its status moves on.
				return mDeviceId == fileTransmission.mDeviceId 
						&& mType == fileTransmission.mType 
						&& mLocalPath.equals(fileTransmission.mLocalPath) 
						&& mRemotePath.equals(fileTransmission.mRemotePath)
						&& mTotalSize == fileTransmission.mTotalSize
						&& mStatus == fileTransmission.mStatus;
			}
			return false;
		}

		@Override
		public final void restore(Cursor cursor) {
			mId = cursor.getLong(CONTENT_ID_COLUMN);
			// Column index 1 is DEVICE_ID in CONTENT_PROJECTION, so this reads the device id even
			// though the constant is named for an account.
			mDeviceId = cursor.getLong(CONTENT_ACCOUNT_ID_COLUMN);
			mType = cursor.getInt(CONTENT_TYPE_COLUMN);
			mLocalPath = cursor.getString(CONTENT_LOCAL_PATH_COLUMN);
			mRemotePath = cursor.getString(CONTENT_REMOTE_PATH_COLUMN);
			mStatus = cursor.getInt(CONTENT_STATUS_COLUMN);
			mTotalSize = cursor.getLong(CONTENT_TOTAL_SIZE_COLUMN);
			mTransferredSize = cursor.getLong(CONTENT_TRANSFERRED_SIZE_COLUMN);
			mLastModifiedTime = cursor.getLong(CONTENT_LAST_MODIFIED_TIME_COLUMN);
			mRequestTimeStamp = cursor.getLong(CONTENT_REQUEST_TIMESTAMP_COLUMN);
			
		}

		@Override
		public final ContentValues toContentValues() {
			// Every field except the id is written, which includes the transfer's current progress
			// and status.
			ContentValues contentValues = new ContentValues();
			contentValues.put(DEVICE_ID, mDeviceId);
			contentValues.put(TYPE, mType);
			contentValues.put(LOCAL_PATH, mLocalPath);
			contentValues.put(REMOTE_PATH, mRemotePath);
			contentValues.put(STATUS, mStatus);
			contentValues.put(TOTAL_SIZE, mTotalSize);
			contentValues.put(TRANSFERRED_SIZE, mTransferredSize);
			contentValues.put(LAST_MODIFIED_TIME, mLastModifiedTime);
			contentValues.put(REQUEST_TIMESTAMP, mRequestTimeStamp);
			
			return contentValues;
		}
	}
	
	public interface CameraColumns {
		public static final String ID = BaseColumns._ID;
		
		public static final String DEVICE_ID = "device_id";
		
		public static final String CAMERA_UID = "camera_uid";

		public static final String CAMERA_PASSWORD = "camera_password";

		public static final String RECORDING_PATH = "recording_path";
		
		public static final String RECORDING_TYPE = "recording_type";
		
		public static final String MAX_RECORDING_TIME = "max_recording_time";
		
		public static final String LOOP_RECORDING = "loop_recording";
		
		/**
		 * Column name spelled "chennel"; any SQL or selection that refers to this column has to
		 * use that exact spelling.
		 */
		public static final String CHANNEL = "chennel";
		
		public static final String QUALITY = "quality";
	}

	/**
	 * Camera row tied to a device row, holding the camera UID and password and the recording
	 * settings: path, type, maximum time, loop flag, channel and quality.
	 */
	public static final class Camera extends P2PCloudContent implements Parcelable, CameraColumns {
		/**
		 * Values of mRecordingType; nothing in this class checks that a stored value lies in this
		 * range.
		 */
		public static final int RECORDING_TYPE_FULL_TIME = 0;
		public static final int RECORDING_TYPE_EVENT = 1;
		public static final int RECORDING_TYPE_OFF = 2;
		
		public static final String TABLE_NAME = "camera";
		
		public static Uri CONTENT_URI = null;
		
		/**
		 * Selection for a lookup by camera UID, bound as an argument.
		 */
		public static final String UID_SELECTION = CAMERA_UID + "=?";
		
		public static final int	CONTENT_ID_COLUMN = 0;
		
		public static final int CONTENT_DEVICE_ID_COLUMN = 1;
		
		public static final int CONTENT_CAMERA_UID_COLUMN = 2;
		
		public static final int CONTENT_CAMERA_PASSWORD_COLUMN = 3;
		
		public static final int CONTENT_RECORDING_PATH_COLUMN = 4;
		
		public static final int CONTENT_RECORDING_TYPE_COLUMN = 5;
		
		public static final int CONTENT_MAX_RECORDING_TIME_COLUMN = 6;
		
		public static final int CONTENT_LOOP_RECORDING_COLUMN = 7;
		
		public static final int CONTENT_CHANNEL_COLUMN = 8;
		
		public static final int CONTENT_QUALITY_COLUMN = 9;
		
		public static final String[] CONTENT_PROJECTION = {
			ID,
			DEVICE_ID,
			CAMERA_UID, 
			CAMERA_PASSWORD,
			RECORDING_PATH,
			RECORDING_TYPE, 
			MAX_RECORDING_TIME,
			LOOP_RECORDING,
			CHANNEL,
			QUALITY
		};

		public static final Parcelable.Creator<Camera> CREATOR = new CameraCreator();
		
		/**
		 * -1 is the same value as NOT_SAVED and marks a camera that is not yet linked to a device
		 * row.
		 */
		public long mDeviceId = -1;
		public String mCameraUid;
		public String mPassword;
		public String mRecordingPath;
		public int mRecordingType;
		public long mMaxRecordingTime;
		public boolean mLoopRecording = false;
		public int mChannel;
		public int mQuality;
		
		
		
		protected Camera() {
			super();
			mBaseUri = CONTENT_URI;
		}

		/**
		 * Creates an unsaved camera; the recording fields keep their zero or false defaults until
		 * they are set.
		 */
		public Camera(long deviceId, String cameraUid) {
			super();
			mBaseUri = CONTENT_URI;
			mDeviceId = deviceId;
			mCameraUid = cameraUid;
		}

		/**
		 * Reads the fields in the order writeToParcel writes them; the loop flag is true only when
		 * it equals 1.
		 */
		public Camera(Parcel parcel) {
			super();
			mBaseUri = CONTENT_URI;
			
			mId = parcel.readLong();
			mDeviceId = parcel.readLong();
			mCameraUid = parcel.readString();
			mPassword = parcel.readString();
			mRecordingPath = parcel.readString();
			mRecordingType = parcel.readInt();
			mMaxRecordingTime = parcel.readLong();
			mLoopRecording = parcel.readInt() == 1;
			mChannel = parcel.readInt();
			mQuality = parcel.readInt();
		}
		
		/**
		 * Returns the first row as a Camera or null when the cursor is empty; the cursor is always
		 * closed.
		 */
		private static P2PCloudContent.Camera getFirstCamera(Cursor cursor) {
			try {
				if (cursor.moveToFirst()) {
					return getContent(cursor, P2PCloudContent.Camera.class);
				}
			} finally {
				cursor.close();
			}
			
			return null;
		}
		
		public static void initCamera() {
			CONTENT_URI = Uri.parse(P2PCloudContent.CONTENT_URI + "/" + TABLE_NAME);
		}
		
		public static P2PCloudContent.Camera restoreCameraWithId(Context context, long cameraId) {
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, cameraId);
			Cursor cursor = context.getContentResolver().query(uri, CONTENT_PROJECTION, null, null, null);
			if (cursor != null) {
				return getFirstCamera(cursor);
			}
			return null;
		}
		
		/**
		 * The UID lookup uses the first matching row in whatever order the provider returns, as
		 * Device does.
		 */
		public static P2PCloudContent.Camera restoreCameraWithUID(Context context, String uid) {
			Cursor cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, UID_SELECTION, new String[] {uid}, null);
			if (cursor != null) {
				return getFirstCamera(cursor);
			}
			return null;
		}
		
		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final boolean equals(Object object) {
			if (object == null || object == this) {
				return object == this;
			} else if (object instanceof Camera) {
				Camera camera = (Camera)object;

				// Cameras are equal when their UIDs match, whatever device they belong to; a null
				// UID equals only the same object.
				return mCameraUid != null && mCameraUid.equals(camera.mCameraUid);
			}
			return false;
		}

		@Override
		public final void restore(Cursor cursor) {
			mId = cursor.getLong(CONTENT_ID_COLUMN);
			mDeviceId = cursor.getLong(CONTENT_DEVICE_ID_COLUMN);
			mCameraUid = cursor.getString(CONTENT_CAMERA_UID_COLUMN);
			mPassword = cursor.getString(CONTENT_CAMERA_PASSWORD_COLUMN);
			mRecordingPath = cursor.getString(CONTENT_RECORDING_PATH_COLUMN);
			mRecordingType = cursor.getInt(CONTENT_RECORDING_TYPE_COLUMN);
			mMaxRecordingTime = cursor.getLong(CONTENT_MAX_RECORDING_TIME_COLUMN);
			mLoopRecording = cursor.getInt(CONTENT_LOOP_RECORDING_COLUMN) == 1;
			mChannel = cursor.getInt(CONTENT_CHANNEL_COLUMN);
			mQuality = cursor.getInt(CONTENT_QUALITY_COLUMN);
		}

		@Override
		public final ContentValues toContentValues() {
			ContentValues contentValues = new ContentValues();
			contentValues.put(DEVICE_ID, mDeviceId);
			contentValues.put(CAMERA_UID, mCameraUid);
			contentValues.put(CAMERA_PASSWORD, mPassword);
			contentValues.put(RECORDING_PATH, mRecordingPath);
			contentValues.put(RECORDING_TYPE, mRecordingType);
			contentValues.put(MAX_RECORDING_TIME, mMaxRecordingTime);
			// Stored as 1 or 0, matching the test for 1 in restore and in the Parcel constructor.
			contentValues.put(LOOP_RECORDING, mLoopRecording ? 1 : 0);
			contentValues.put(CHANNEL, mChannel);
			contentValues.put(QUALITY, mQuality);
			
			return contentValues;		
		}

		/**
		 * Same field order as Camera(Parcel): id, device id, UID, password, path, type, maximum
		 * time, loop flag, channel, quality.
		 */
		@Override
		public final void writeToParcel(Parcel parcel, int flags) {
			parcel.writeLong(mId);
			parcel.writeLong(mDeviceId);
			parcel.writeString(mCameraUid);
			parcel.writeString(mPassword);
			parcel.writeString(mRecordingPath);
			parcel.writeInt(mRecordingType);
			parcel.writeLong(mMaxRecordingTime);
			parcel.writeInt(mLoopRecording ? 1 : 0);
			parcel.writeInt(mChannel);
			parcel.writeInt(mQuality);
		}
	}
	
	public interface CloudBackupColumns {
		public static final String ID = BaseColumns._ID;
		
		public static final String DEVICE_ID = "device_id";

		public static final String LAST_BACKUP_TIMESTAMP = "last_back_timeStamp";

	}

	/**
	 * Records the time of the last backup for each device row.
	 */
	public static final class CloudBackup extends P2PCloudContent implements CloudBackupColumns {
		public static final String TABLE_NAME = "cloud_backup";
		
		public static Uri CONTENT_URI = null;
		
		public static final int	CONTENT_ID_COLUMN = 0;
		
		public static final int CONTENT_DEVICE_ID_COLUMN = 1;
		
		public static final int CONTENT_LAST_BACKUP_TIMESTAMP_COLUMN = 2;
		
		public static final String[] CONTENT_PROJECTION = {
			ID,
			DEVICE_ID, 
			LAST_BACKUP_TIMESTAMP
		};

		public long mDeviceId;
		/**
		 * Stays at ZERO_TIMESTAMP until a backup time is set or read from the provider.
		 */
		public long mLastBackupTimeStamp = ZERO_TIMESTAMP;
		
		protected CloudBackup() {
			super();
			mBaseUri = CONTENT_URI;
		}

		/**
		 * Creates an unsaved backup entry for a device id with a zero backup time.
		 */
		public CloudBackup(long deviceId) {
			super();
			mBaseUri = CONTENT_URI;
			mDeviceId = deviceId;					
		}
		
		/**
		 * Returns the first row as a CloudBackup or null when the cursor is empty; the cursor is
		 * always closed.
		 */
		private static P2PCloudContent.CloudBackup getFirstCloudBackup(Cursor cursor) {
			try {
				if (cursor.moveToFirst()) {
					return getContent(cursor, P2PCloudContent.CloudBackup.class);
				}
			} finally {
				cursor.close();
			}
							
			return null;
		}
		
		public static void initCloudBackup() {
			CONTENT_URI = Uri.parse(P2PCloudContent.CONTENT_URI + "/" + TABLE_NAME);
		}
		
		public static P2PCloudContent.CloudBackup restoreCloudBackupWithId(Context context, long backupId) {
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, backupId);
			Cursor cursor = context.getContentResolver().query(uri, CONTENT_PROJECTION, null, null, null);
			if (cursor != null) {
				return getFirstCloudBackup(cursor);
			}
			return null;
		}

		@Override
		public final boolean equals(Object object) {
			if (object == null || object == this) {
				return object == this;
			} else if (object instanceof CloudBackup) {
				CloudBackup cloudBackup = (CloudBackup)object;

				// Equality rests only on the device id, so two entries for one device are equal
				// even when their backup times differ.
				return mDeviceId == cloudBackup.mDeviceId;
			}
			return false;
		}
		
		@Override
		public final void restore(Cursor cursor) {
			mId = cursor.getLong(CONTENT_ID_COLUMN);
			mDeviceId = cursor.getLong(CONTENT_DEVICE_ID_COLUMN);
			// Column 2 is LAST_BACKUP_TIMESTAMP, whose stored column name is
			// "last_back_timeStamp".
			mLastBackupTimeStamp = cursor.getLong(CONTENT_LAST_BACKUP_TIMESTAMP_COLUMN);
		}

		@Override
		public final ContentValues toContentValues() {
			ContentValues contentValues = new ContentValues();
			contentValues.put(DEVICE_ID, mDeviceId);
			contentValues.put(LAST_BACKUP_TIMESTAMP, mLastBackupTimeStamp);
			
			return contentValues;
		}
	}
	
}
