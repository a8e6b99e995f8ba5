/*
 * Lists accessory kinds, each with an integer type ID. map looks a constant up by its ID. setType
 * changes the ID on the shared constant, so every later lookup sees the new value.
 */
package com.tutk.smarthome.dev.Accessory;

public enum AccessoryType {
	GATEWAY(1),
	LIGHT(2),
	PLUG(3), 
	IPCAM(4),
	DOOR_SENSOR(11),
	SMOKE_SENSOR(12),
	WATERLEAK_SENSOR(13),
	PIR_SENSOR(14),
	GAS_SENSOR(15),
	VIBRATE_SENSOR(16),
	IPCAMERA_SENSOR(17),
	LEAK_SENSOR(18),
	AIR_CONDITIONER(19), 
	SIREN_SENSOR(20),

	Plug_1_Dayang(21),
	Plug_2_Dayang(22),
	Light_1_Dayang(23),
	Light_2_Dayang(24),
	PIR_1_Dayang(25),
	Door_1_Dayang(26),
	BOX(35);

	AccessoryType(int type) {
		this.type = type;
	}

	private int type;

	/**
	 * Scans the constants in declaration order and returns the first whose ID matches. An unknown
	 * ID gives null.
	 */
	public static AccessoryType map(int type) {
		for (AccessoryType t : values()) {
			if (t.getTypeID() == type) {
				return t;
			}
		}
		return null;
	}

	public int getTypeID() {
		return type;
	}

	public void setType(int i) {
		type = i;
	}
}
