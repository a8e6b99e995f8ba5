/*
 * Keeps two static lists: the open devices and the reported accessories. Lookups match UIDs
 * ignoring case, skip entries with a null UID, and return the first match or null. The accessory
 * readers loop over a copy of the accessory list. get17CMDInfo turns type codes into command 24
 * requests to a gateway. deleGatewayByUID removes a gateway together with every accessory that
 * bears its UID.
 */
package com.tutk.smarthome.dev;

import android.content.Context;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The devices the app holds open and the accessories their gateways reported, shared by every
 * screen.
 */
public class AllDeviceList {

	/**
	 * A CopyOnWriteArrayList: each loop here walks a snapshot taken when the loop starts, and each
	 * add or remove copies the backing array.
	 */
	public static List<SmartDevBase> mDeviceList = new CopyOnWriteArrayList<SmartDevBase>();
	/**
	 * A plain ArrayList. getAccByUIDAID and getAcclist copy it before looping, while deleAccItem
	 * and deleGatewayByUID change it in place.
	 */
	public static List<Accessory> mAccessoryList = new ArrayList<Accessory>();

	/**
	 * A null uid matches nothing, since equalsIgnoreCase(null) is false.
	 */
	public static SmartDevBase getSmartDevBaseByUID(String uid) {
		for (SmartDevBase device : mDeviceList)
			if (device.mstrUid != null && device.mstrUid.equalsIgnoreCase(uid))
				return device;
		return null;
	}

	/**
	 * A device that is not a gateway but has the same UID is passed over, so this can return null
	 * where getSmartDevBaseByUID finds a device.
	 */
	public static TUTK_Gateway getGatewayByUID(String uid) {
		for (SmartDevBase device : mDeviceList)
			if (device instanceof TUTK_Gateway && device.mstrUid != null && device.mstrUid.equalsIgnoreCase(uid))
				return (TUTK_Gateway) device;
		return null;
	}

	/**
	 * Both the AID and the UID must match; with duplicate pairs the earliest entry wins.
	 */
	public static Accessory getAccByUIDAID(String uid, int aid) {
		for (Accessory accessory : new ArrayList<Accessory>(mAccessoryList))
			if (accessory.getAID() == aid && accessory.getUID() != null && accessory.getUID().equalsIgnoreCase(uid))
				return accessory;
		return null;
	}

	public static boolean haveAccessory(String uid, int aid) {
		return getAccByUIDAID(uid, aid) != null;
	}

	public static List<Accessory> getAcclist(AccessoryType type) {
		List<AccessoryType> types = new ArrayList<AccessoryType>();
		types.add(type);
		return getAcclist(types);
	}

	/**
	 * Keeps the order of the accessory list; an empty types list gives an empty result.
	 */
	public static List<Accessory> getAcclist(List<AccessoryType> types) {
		List<Accessory> found = new ArrayList<Accessory>();
		for (Accessory accessory : new ArrayList<Accessory>(mAccessoryList))
			if (types.contains(accessory.getType()))
				found.add(accessory);
		return found;
	}

	/** A new list of the devices of this class, which the caller may change. */
	public static List<SmartDevBase> getSDBlistByClassCode(ClassCode classCode) {
		List<SmartDevBase> found = new ArrayList<SmartDevBase>();
		for (SmartDevBase device : mDeviceList)
			if (device.musClassCode == classCode)
				found.add(device);
		return found;
	}

	/** The gateways, which hold accessories of every type but cameras and boxes; empty for those. */
	public static List<SmartDevBase> getSDBlistByAccType(AccessoryType type) {
		List<SmartDevBase> found = new ArrayList<SmartDevBase>();
		if (type == AccessoryType.IPCAM || type == AccessoryType.IPCAMERA_SENSOR || type == AccessoryType.BOX)
			return found;
		for (SmartDevBase device : mDeviceList)
			if (device instanceof TUTK_Gateway)
				found.add(device);
		return found;
	}

	/**
	 * Seven plug class codes all give PLUG, so this mapping can't be reversed; UNKNOWN and
	 * SmartIRRemote fall to default and give null.
	 */
	public static AccessoryType classCodeToType(ClassCode classCode) {
		switch (classCode) {
		case IP_Camera:
			return AccessoryType.IPCAM;
		case BOX:
			return AccessoryType.BOX;
		case TUTKGateway:
			return AccessoryType.GATEWAY;
		case TUTK_Light:
			return AccessoryType.LIGHT;
		case TUTK_Plug:
		case SmartPowerStrip:
		case SmartOutlet:
		case SmartOutlet_STT_TypeA:
		case SmartOutlet_STT_TypeB:
		case AbocomOutlet:
		case Bilink4channelowerstrip:
			return AccessoryType.PLUG;
		case TUTK_PIR:
			return AccessoryType.PIR_SENSOR;
		case TUTK_Door:
			return AccessoryType.DOOR_SENSOR;
		case TUTK_Water:
			return AccessoryType.WATERLEAK_SENSOR;
		case TUTK_Smoke:
			return AccessoryType.SMOKE_SENSOR;
		case TUTK_Siren:
			return AccessoryType.SIREN_SENSOR;
		case TUTK_Gas:
			return AccessoryType.GAS_SENSOR;
		case TUTK_Vibrate:
			return AccessoryType.VIBRATE_SENSOR;
		case Plug_1_Dayang:
			return AccessoryType.Plug_1_Dayang;
		case Plug_2_Dayang:
			return AccessoryType.Plug_2_Dayang;
		case Light_1_Dayang:
			return AccessoryType.Light_1_Dayang;
		case Light_2_Dayang:
			return AccessoryType.Light_2_Dayang;
		case PIR_1_Dayang:
			return AccessoryType.PIR_1_Dayang;
		case Door_1_Dayang:
			return AccessoryType.Door_1_Dayang;
		case Sampo_AIR_CONDITIONER:
			return AccessoryType.AIR_CONDITIONER;
		default:
			return null;
		}
	}

	/**
	 * Asks the gateway for its accessories of each type in types from fromIndex on (command 24,
	 * one a type). Returns how many requests went out, each to be answered by receiveAccessoryAll.
	 */
	public static int get17CMDInfo(Context context, String uid, ArrayList<Integer> types, int fromIndex) {
		// Example: types [a, b, c] with fromIndex 1, where AccessoryType.map doesn't know c, sends
		// one request for b and returns 1. When no gateway has this UID, or types is null, it
		// returns 0.
		TUTK_Gateway gateway = getGatewayByUID(uid);
		if (gateway == null || types == null)
			return 0;
		int sent = 0;
		for (int i = fromIndex; i < types.size(); i++) {
			AccessoryType type = AccessoryType.map(types.get(i));
			if (type != null) {
				gateway.cmd24GetAllAccessory(type);
				sent++;
			}
		}
		return sent;
	}

	public static void deleAccItem(String uid, int aid) {
		Accessory accessory = getAccByUIDAID(uid, aid);
		if (accessory != null)
			mAccessoryList.remove(accessory);
	}

	/**
	 * Removes the list entry found by this accessory's UID and AID, which may be a different
	 * object from the one passed in.
	 */
	public static void deleAccItem(Accessory accessory) {
		deleAccItem(accessory.getUID(), accessory.getAID());
	}

	/** Drops the gateway and every accessory it reported. */
	public static void deleGatewayByUID(String uid) {
		// uid must not be null, since the accessory loop calls equalsIgnoreCase on it. The
		// accessories are removed even when no gateway has this UID.
		TUTK_Gateway gateway = getGatewayByUID(uid);
		if (gateway != null)
			mDeviceList.remove(gateway);
		for (Iterator<Accessory> it = mAccessoryList.iterator(); it.hasNext();)
			if (uid.equalsIgnoreCase(it.next().getUID()))
				it.remove();
	}
}
