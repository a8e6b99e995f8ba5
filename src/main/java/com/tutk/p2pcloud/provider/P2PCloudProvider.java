/*
 * Exposes the six DBHelper tables as a content provider under P2PCloudContent.AUTHORITY, with one
 * collection URI per table and a "/#" URI for a single row. Each operation maps the URI to a match
 * code and takes the table name from the code's high bits. For single-row codes, buildIdSelection
 * adds an _id condition to the caller's selection. Delete and update notify observers of the table
 * URI, or of the root URI when nothing matches. Insert notifies only on a match, and query
 * registers its cursor on the requested URI.
 */
package com.tutk.p2pcloud.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import com.tutk.common.provider.P2PCloudContent;

public class P2PCloudProvider extends ContentProvider {
	
	public static final String DATABASE_NAME = "P2PProvider.db";
	
    /**
     * Keys 0 to 5 are put in ascending order, so valueAt(i) gives the table for key i, and the
     * match code shifted right by 12 can be used directly as that index.
     */
    private static final SparseArray<String> tableNames;

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	private SQLiteDatabase mDB;
	
	/**
	 * Static, so all provider instances in the process take turns on the first open, though each
	 * instance keeps its own mDB.
	 */
	private static final Object sDBLock = new Object();
	
	static {
		tableNames = new SparseArray<String>(5);
		tableNames.put(0, "account");
		tableNames.put(1, "device");
		tableNames.put(2, "shared_file");
		tableNames.put(3, "cloud_backup");
		tableNames.put(4, "file_transmission");
		tableNames.put(5, "camera");
	}
	
    public SQLiteDatabase getDatabase(Context ctx) {
        synchronized (sDBLock) {
            if (mDB == null) {
                DBHelper.DatabaseHelper ld = new DBHelper.DatabaseHelper(ctx, DATABASE_NAME);
                // On a brand-new file this runs DatabaseHelper.onCreate, so every table exists
                // before the handle is returned.
                mDB = ld.getWritableDatabase();
            }

            return mDB;
        }
    }
    
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		Context ctx = getContext();
		SQLiteDatabase db = getDatabase(ctx);
		int match = uriMatcher.match(uri);
		
	    // "device/7" matches 4097, and 4097 >> 12 is 1, giving "device"; an unmatched URI yields
	    // -1 from the matcher and a null table.
	    String table = match < 0 ? null : tableNames.valueAt(match >> 12);
	    
    	// Stays -1 for an unmatched URI, and the notice then goes to the root URI.
    	int ret = -1;
	    
	    Uri notifyUri = P2PCloudContent.CONTENT_URI;
	    try {
        	switch (match) {
	            case 1:
	            case 4097:
	            case 8193:
	            case 12289:
	            case 16385:
	            case 20481:
	            	// Path segment 1 is the row id, so "device/7" becomes "_id=7", joined with any
	            	// where clause the caller gave.
	            	String adjustedWhere = buildIdSelection(uri.getPathSegments().get(1), where);
					ret = db.delete(table, adjustedWhere, (String[])whereArgs);
	            	notifyUri = Uri.parse(P2PCloudContent.CONTENT_URI + "/" + table);
	            	break;
	            case 0:
	            case 4096:
	            case 8192:
	            case 12288:
	            case 16384:
	            case 20480:
					ret = db.delete(table, where, (String[])whereArgs);
	            	notifyUri = Uri.parse(P2PCloudContent.CONTENT_URI + "/" + table);
	                break;
	            default:
	                ret = -1;
	                break;	            
	        }
	    } catch (SQLiteException e) {
            throw e;
        }
	    
	    ctx.getContentResolver().notifyChange(notifyUri, null);
	    return ret;
	}
	
	/**
	 * Returns "_id=<id>" alone when where is null, otherwise "_id=<id> AND (<where>)". The
	 * parentheses stop an OR in the caller's clause from escaping the id test: id "7" with "a=1 OR
	 * b=2" gives "_id=7 AND (a=1 OR b=2)".
	 */
	static private String buildIdSelection(String id, String where) {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("_id=");
        buffer.append(id);
        if (where != null) {
            buffer.append(" AND (");
            buffer.append(where);
            buffer.append(')');
        }
        return buffer.toString();
    }
	
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
			Context ctx = getContext();
			SQLiteDatabase db = getDatabase(ctx);
			int match = uriMatcher.match(uri);
			
		    String table = match < 0 ? null : tableNames.valueAt(match >> 12);
		    
		    Uri ret = null;
		    Uri notifyUri = null;
		    try {
	        	// Only collection URIs are handled; a "/#" or unmatched URI falls through, so null
	        	// is returned and no change is notified.
	        	long rawTableId = -1;
	        	switch (match) {
		            case 0:
		            case 4096:
		            case 8192:
		            case 12288:
		            case 16384:
		            case 20480:
						rawTableId = db.insert(table, null, values);
						// db.insert returns -1 when the row cannot be inserted, and then no URI
						// is returned.
						ret = rawTableId == -1 ? null : ContentUris.withAppendedId(uri, rawTableId);
		            	notifyUri = Uri.parse(P2PCloudContent.CONTENT_URI + "/" + table);
		                break;	            
		        }
		
			} catch (SQLiteException e) {
	            throw e;				
			}
		
		if (notifyUri != null) {
			ctx.getContentResolver().notifyChange(notifyUri, null);
		}
		return ret;
	}

	@Override
	public boolean onCreate() {
		Context ctx = getContext();
		// Content providers are created before Application.onCreate runs, so the content layer is
		// initialised here as well rather than left to the application class.
		P2PCloudContent.init(ctx);
		// Match code = table index << 12; the "/#" form (+1) selects a single row by _id
		uriMatcher.addURI(P2PCloudContent.AUTHORITY, "account", 0);
		uriMatcher.addURI(P2PCloudContent.AUTHORITY, "account/#", 1);
		uriMatcher.addURI(P2PCloudContent.AUTHORITY, "device", 4096);
		uriMatcher.addURI(P2PCloudContent.AUTHORITY, "device/#", 4097);
		uriMatcher.addURI(P2PCloudContent.AUTHORITY, "shared_file", 8192);
		uriMatcher.addURI(P2PCloudContent.AUTHORITY, "shared_file/#", 8193);
		uriMatcher.addURI(P2PCloudContent.AUTHORITY, "cloud_backup", 12288);
		uriMatcher.addURI(P2PCloudContent.AUTHORITY, "cloud_backup/#", 12289);
		uriMatcher.addURI(P2PCloudContent.AUTHORITY, "file_transmission", 16384);
		uriMatcher.addURI(P2PCloudContent.AUTHORITY, "file_transmission/#", 16385);
		uriMatcher.addURI(P2PCloudContent.AUTHORITY, "camera", 20480);
		uriMatcher.addURI(P2PCloudContent.AUTHORITY, "camera/#", 20481);
		// Opens the database when the provider starts, so the tables exist before the first
		// request.
		getDatabase(ctx);
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = getDatabase(getContext());
		Cursor c = null;
	    int match = uriMatcher.match(uri);
	    String table = match < 0 ? null : tableNames.valueAt(match >> 12);
	    // An optional "limit" parameter, such as "?limit=10", is passed on as the SQL LIMIT; when
	    // it is absent the value is null and no limit applies.
	    String limit = uri.getQueryParameter("limit");
       
	    try{
	    	switch(match){
		    	case 0:
		    	case 4096:
		    	case 8192:
		    	case 12288:
		    	case 16384:
		    	case 20480:
					c = db.query(table, projection, selection, selectionArgs, null, null, sortOrder, limit);
		            break;
		    	case 1:
		    	case 4097:
		    	case 8193:
		    	case 12289:
		    	case 16385:
		    	case 20481:
		            String rawTableId = uri.getPathSegments().get(1);
		            String references = buildIdSelection(rawTableId, selection);
					c = db.query(table, projection, references, selectionArgs, null, null, sortOrder, limit);
		            break;
	    	}
			
	    }
	    catch(SQLiteException e){
			throw e;
		}
	    catch(RuntimeException e){
	    	e.printStackTrace();
			throw e;
	    }
	    finally{
	        // Only an unmatched URI leaves c null, because it skips every case; the caller then
	        // receives null.
	        if (c == null) {
	            Log.w("P2PCloudProvider", "Query returning null for uri: " + uri + ", selection: " + selection);	            
	        }
	    }
	    
        if (c != null) {
            // Registers the cursor for change notices on the URI it was queried with.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
	    return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		Context ctx = getContext();
		SQLiteDatabase db = getDatabase(ctx);
		int match = uriMatcher.match(uri);
		
	    String table = match < 0 ? null : tableNames.valueAt(match >> 12);
	    
    	// Stays 0 for an unmatched URI, which still notifies the root URI.
    	int updated = 0;
	    
	    Uri notifyUri = P2PCloudContent.CONTENT_URI;
	    try {
        	switch (match) {
	            case 1:
	            case 4097:
	            case 8193:
	            case 12289:
	            case 16385:
	            case 20481:
	            	String adjustedWhere = buildIdSelection(uri.getPathSegments().get(1), selection);
					updated = db.update(table, values, adjustedWhere, (String[])selectionArgs);
	            	notifyUri = Uri.parse(P2PCloudContent.CONTENT_URI + "/" + table);
	            	break;
	            case 0:
	            case 4096:
	            case 8192:
	            case 12288:
	            case 16384:
	            case 20480:
					updated = db.update(table, values, selection, selectionArgs);
	            	notifyUri = Uri.parse(P2PCloudContent.CONTENT_URI + "/" + table);
	                break;
	        }
	    } catch (SQLiteException e) {
            throw e;
        }
	    
	    ctx.getContentResolver().notifyChange(notifyUri, null);
	    return updated;
	}

}
