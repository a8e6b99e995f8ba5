/*
 * Keeps the app's local SQLite store of five tables: devices by UID, accessories by gateway UID
 * and aid, groups, group memberships that point at accessory row ids, and the camera UIDs listed
 * under a box UID. Private helpers string, exists, strings and accessories run a query and close
 * its cursor, and the public methods build on them; writes go straight to the writable database.
 * Lists come back in _id order, that is, the order the rows were added.
 */
package com.tutk.smarthome;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tutk.kalaySmartHome.group.GroupDB;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.ClassCode;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own store: the devices of the account (table SmartDevBase), the accessories their
 * gateways reported, the groups of accessories, and the IP cameras each box records.
 */
public class DatabaseManager extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "SmartHome.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// mstrUid is not unique here; the lookups below by UID read the first matching row and the
		// updates change every matching one.
		db.execSQL("CREATE TABLE SmartDevBase (_id INTEGER PRIMARY KEY AUTOINCREMENT, mstrUid TEXT NOT NULL, musClassCode INTEGER, mstrProdName TEXT, mstrName TEXT, mstrPwd TEXT, mnSmartLoc INTEGER, event_notification INTEGER DEFAULT 0, camera_channel INTEGER DEFAULT 0, snapshot BLOB, ask_format_sdcard INTEGER DEFAULT 0, pic_path TEXT)");
		db.execSQL("CREATE TABLE Accessory (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, aid INTEGER, type INTEGER, pic_path TEXT)");
		db.execSQL("CREATE TABLE GroupInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, pic_path TEXT)");
		// accessory_id holds Accessory._id, not an aid, and group_id holds GroupInfo._id.
		db.execSQL("CREATE TABLE GroupAccessory (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, accessory_id INTEGER)");
		// One row per camera listed under a box UID.
		db.execSQL("CREATE TABLE NasIPCam (_id INTEGER PRIMARY KEY AUTOINCREMENT, nas_uid TEXT, cam_uid TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static Bitmap getBitmapFromByteArray(byte[] bytes) {
		// Returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	private String string(String sql, String... args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			// The first column of the first row, or null when nothing matches or the value is
			// NULL.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private boolean exists(String sql, String... args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			// True when the query gives at least one row.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	private ArrayList<String> strings(String sql, String... args) {
		ArrayList<String> values = new ArrayList<String>();
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			// The first column of every row, in query order; empty when nothing matches.
			while (c.moveToNext())
				values.add(c.getString(0));
		} finally {
			c.close();
		}
		return values;
	}

	// ---- devices ----

	public boolean haveSmartDevBase(String uid) {
		return exists("SELECT _id FROM SmartDevBase WHERE mstrUid = ?", uid);
	}

	public boolean haveAnyDevice() {
		return exists("SELECT _id FROM SmartDevBase");
	}

	/** The new row's id. The channel is kept as the device's location and camera channel. */
	public long addSmartDevBase(String uid, ClassCode classCode, String prodName, String name, String password, int channel, String picPath) throws SQLException {
		ContentValues values = new ContentValues();
		values.put("mstrUid", uid);
		values.put("musClassCode", classCode.getValue());
		values.put("mstrProdName", prodName);
		values.put("mstrName", name);
		values.put("mstrPwd", password);
		values.put("mnSmartLoc", channel);
		values.put("camera_channel", channel);
		values.put("pic_path", picPath);
		// insertOrThrow throws SQLException on failure instead of returning -1, so the id returned
		// is always a real row.
		return getWritableDatabase().insertOrThrow("SmartDevBase", null, values);
	}

	public void removeDeviceByUID(String uid) {
		// Only the device row goes; its accessories stay until deleteAccessoryByUID is called.
		getWritableDatabase().delete("SmartDevBase", "mstrUid = ?", new String[] { uid });
	}

	public void deleteDeviceByDeviceUID(String uid) {
		removeDeviceByUID(uid);
	}

	public List<String> getSmartDevices() {
		return strings("SELECT mstrUid FROM SmartDevBase ORDER BY _id");
	}

	public ArrayList<String> getIPCamDevices() {
		// The class code is passed as text; SQLite's integer affinity on the column makes it
		// compare as a number.
		return strings("SELECT mstrUid FROM SmartDevBase WHERE musClassCode = ? ORDER BY _id", String.valueOf(ClassCode.IP_Camera.getValue()));
	}

	/** Null when no device has this UID. */
	public Short getClassCodeByDeviceUId(String uid) {
		String code = string("SELECT musClassCode FROM SmartDevBase WHERE mstrUid = ?", uid);
		// Read as text and parsed; a NULL code also gives null.
		return code == null ? null : Short.valueOf(code);
	}

	public String getDevicePasswordByDeviceUID(String uid) {
		return string("SELECT mstrPwd FROM SmartDevBase WHERE mstrUid = ?", uid);
	}

	public String getPicPathByDeviceUID(String uid) {
		return string("SELECT pic_path FROM SmartDevBase WHERE mstrUid = ?", uid);
	}

	private void updateDevice(String uid, ContentValues values) {
		// Changes every row with this UID and does nothing when there is none.
		getWritableDatabase().update("SmartDevBase", values, "mstrUid = ?", new String[] { uid });
	}

	public void updateSmartHomeDeviceNameByUID(String uid, String name) {
		ContentValues values = new ContentValues();
		values.put("mstrName", name);
		updateDevice(uid, values);
	}

	public void updateDevicePasswordByDeviceUId(String uid, String password) {
		ContentValues values = new ContentValues();
		values.put("mstrPwd", password);
		updateDevice(uid, values);
	}

	public void updateSmartHomeDeviceInfoByUID(String uid, String name, String password) {
		ContentValues values = new ContentValues();
		values.put("mstrName", name);
		values.put("mstrPwd", password);
		updateDevice(uid, values);
	}

	public void updatePicPathByUID(String uid, String picPath) {
		ContentValues values = new ContentValues();
		values.put("pic_path", picPath);
		updateDevice(uid, values);
	}

	// ---- accessories ----

	private List<Accessory> accessories(String where, String... args) {
		List<Accessory> list = new ArrayList<Accessory>();
		// where must start with a space, as the callers' " WHERE ..." does, and args fill its ?
		// marks in order.
		Cursor c = getReadableDatabase().rawQuery("SELECT _id, uid, aid, type, pic_path FROM Accessory" + where + " ORDER BY _id", args);
		try {
			while (c.moveToNext()) {
				AccessoryType type = AccessoryType.map(c.getInt(3));
				// A type code AccessoryType.map does not know, or a row newAccessory returns null
				// for, is skipped rather than failing the whole list.
				Accessory accessory = type == null ? null : AccessoryFactory.newAccessory(c.getInt(0), c.getString(1), c.getInt(2), type, c.getString(4), 0);
				if (accessory != null)
					list.add(accessory);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public List<Accessory> getAccessories() {
		return accessories("");
	}

	public List<Accessory> getAccessoriesByUID(String uid) {
		return accessories(" WHERE uid = ?", uid);
	}

	/** The accessories a gateway reported, each id once, without the gateway itself. */
	public List<Accessory> getNonRepeatingGatewayAccessoriesByUID(String uid) {
		List<Accessory> list = new ArrayList<Accessory>();
		for (Accessory accessory : getAccessoriesByUID(uid)) {
			// Gateway rows start as seen, so they are never kept; a later row is dropped when an
			// earlier kept one has its aid. E.g. rows aid 0 gateway, 3, 3, 5 give 3 (the first)
			// and 5.
			boolean seen = accessory.getType() == AccessoryType.GATEWAY;
			for (Accessory kept : list)
				seen |= kept.getAID() == accessory.getAID();
			if (!seen)
				list.add(accessory);
		}
		return list;
	}

	/** With its database key; null when there is none. */
	public Accessory getAccessoryByUIDAID(String uid, int aid) {
		List<Accessory> list = accessories(" WHERE uid = ? AND aid = ?", uid, String.valueOf(aid));
		// When rows of several types share the aid, the one with the lowest _id wins.
		return list.isEmpty() ? null : list.get(0);
	}

	public boolean haveAccessory(String uid, int aid, AccessoryType type) {
		// Unlike getAccessoryByUIDAID this also matches the type.
		return exists("SELECT _id FROM Accessory WHERE uid = ? AND aid = ? AND type = ?", uid, String.valueOf(aid), String.valueOf(type.getTypeID()));
	}

	public void addAccessory(String uid, int aid, AccessoryType type, String picPath) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("aid", aid);
		values.put("type", type.getTypeID());
		values.put("pic_path", picPath);
		getWritableDatabase().insert("Accessory", null, values);
	}

	public void deleteAccessoryByUID(String uid) {
		getWritableDatabase().delete("Accessory", "uid = ?", new String[] { uid });
	}

	public void deleteAccessoryByUIDAID(String uid, int aid, boolean wifiSensor) {
		// Removes every type under this aid.
		getWritableDatabase().delete("Accessory", "uid = ? AND aid = ?", new String[] { uid, String.valueOf(aid) });
	}

	/** Drops the gateway's rows whose accessory is not in the list it reported. */
	public void deleteDisconnectAccessoryByAccList(String uid, List<Accessory> reported) {
		for (Accessory stored : getAccessoriesByUID(uid)) {
			boolean found = false;
			for (Accessory accessory : reported)
				found |= accessory.getAID() == stored.getAID() && accessory.getType() == stored.getType();
			if (!found)
				getWritableDatabase().delete("Accessory", "_id = ?", new String[] { String.valueOf(stored.getDatabasePrimaryKey()) });
		}
	}

	public String getAccessoryPicPathByUIDAID(String uid, int aid) {
		return string("SELECT pic_path FROM Accessory WHERE uid = ? AND aid = ?", uid, String.valueOf(aid));
	}

	public void updateAccessoryPicPathByUIDAID(String uid, int aid, String picPath) {
		ContentValues values = new ContentValues();
		values.put("pic_path", picPath);
		// Every row with this uid and aid gets the picture.
		getWritableDatabase().update("Accessory", values, "uid = ? AND aid = ?", new String[] { uid, String.valueOf(aid) });
	}

	// ---- groups ----

	public List<GroupDB> getAllGroups() {
		List<GroupDB> groups = new ArrayList<GroupDB>();
		Cursor c = getReadableDatabase().rawQuery("SELECT _id, name, pic_path FROM GroupInfo ORDER BY _id", null);
		try {
			while (c.moveToNext())
				groups.add(new GroupDB(c.getInt(0), c.getString(1), c.getString(2)));
		} finally {
			c.close();
		}
		return groups;
	}

	public GroupDB getGroupByGroupID(int groupID) {
		// Loads every group and scans them; null when no group has the id.
		for (GroupDB group : getAllGroups())
			if (group.getGroupID() == groupID)
				return group;
		return null;
	}

	/** The database keys of the group's accessories. */
	public ArrayList<Integer> getAccessoryIDByGroupID(int groupID) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (String id : strings("SELECT accessory_id FROM GroupAccessory WHERE group_id = ? ORDER BY _id", String.valueOf(groupID)))
			ids.add(Integer.valueOf(id));
		return ids;
	}

	private List<Accessory> groupAccessories(int groupID, boolean ipCams) {
		// Only "=" or "<>" is spliced in; the group id and the camera type code go in as
		// arguments. Members whose Accessory rows are gone simply do not appear.
		return accessories(" WHERE _id IN (SELECT accessory_id FROM GroupAccessory WHERE group_id = ?) AND type " + (ipCams ? "=" : "<>") + " ?",
				String.valueOf(groupID), String.valueOf(AccessoryType.IPCAM.getTypeID()));
	}

	public List<Accessory> getAccessoriesByGroupIDNotIncludeIPCam(int groupID) {
		return groupAccessories(groupID, false);
	}

	public List<Accessory> getIPCamAccessoriesByGroupID(int groupID) {
		return groupAccessories(groupID, true);
	}

	private void setGroupAccessories(SQLiteDatabase db, long groupID, List<Integer> accessoryIDs) {
		// Replaces the group's membership wholesale: old rows go first, then one row per id,
		// duplicates included. An empty list leaves the group with no members, which
		// deleteNoUsedGroup would then drop.
		db.delete("GroupAccessory", "group_id = ?", new String[] { String.valueOf(groupID) });
		for (Integer id : accessoryIDs) {
			ContentValues values = new ContentValues();
			values.put("group_id", groupID);
			values.put("accessory_id", id);
			db.insert("GroupAccessory", null, values);
		}
	}

	public void addGroup(String name, String picPath, List<Integer> accessoryIDs) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("pic_path", picPath);
		// The id insert returns for the new group becomes the group_id of its members.
		setGroupAccessories(db, db.insert("GroupInfo", null, values), accessoryIDs);
	}

	/** A null picture keeps the one the group has. */
	public void updateGroup(int groupID, String name, String picPath, List<Integer> accessoryIDs) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// The name is written whatever is passed, null included.
		values.put("name", name);
		if (picPath != null)
			values.put("pic_path", picPath);
		db.update("GroupInfo", values, "_id = ?", new String[] { String.valueOf(groupID) });
		setGroupAccessories(db, groupID, accessoryIDs);
	}

	public void deleteGroupByGroupID(int groupID) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("GroupAccessory", "group_id = ?", new String[] { String.valueOf(groupID) });
		db.delete("GroupInfo", "_id = ?", new String[] { String.valueOf(groupID) });
	}

	/** Takes the accessory out of every group. */
	public void deleteGroupAccessory(int accessoryID) {
		// Group rows remain; call deleteNoUsedGroup to drop those left empty.
		getWritableDatabase().delete("GroupAccessory", "accessory_id = ?", new String[] { String.valueOf(accessoryID) });
	}

	/** Drops the groups that have no accessory left. */
	public void deleteNoUsedGroup() {
		// A group with no membership row at all is dropped, including one just made from an empty
		// list.
		getWritableDatabase().delete("GroupInfo", "_id NOT IN (SELECT group_id FROM GroupAccessory)", null);
	}

	// ---- the IP cameras a box records ----

	public ArrayList<String> getMioNasIPCamList(String nasUid) {
		return strings("SELECT cam_uid FROM NasIPCam WHERE nas_uid = ? ORDER BY _id", nasUid);
	}

	public void updateMioNasIPCamList(String nasUid, ArrayList<String> cameraUids) {
		// Replaces the box's list: the old rows go first, then one row per UID in the given order,
		// so getMioNasIPCamList returns them in that order.
		deleteMioNasIPCamList(nasUid);
		for (String cameraUid : cameraUids) {
			ContentValues values = new ContentValues();
			values.put("nas_uid", nasUid);
			values.put("cam_uid", cameraUid);
			getWritableDatabase().insert("NasIPCam", null, values);
		}
	}

	public void deleteMioNasIPCamList(String nasUid) {
		getWritableDatabase().delete("NasIPCam", "nas_uid = ?", new String[] { nasUid });
	}
}
