package com.tutk.smarthome.dev.Accessory.Dayang;

import com.tutk.smarthome.dev.Accessory.LightingAccessory;

/**
 * A Dayang light of the first kind: a light as far as the app goes.
 */
public class DayangLighting1Accessory extends LightingAccessory {

	public static DayangLighting1Accessory edit1Accessory(DayangLighting1Accessory accessory) {
		editAccessory(accessory);
		return accessory;
	}
}
