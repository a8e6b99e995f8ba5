package com.tutk.smarthome.dev.Accessory.Dayang;

import com.tutk.smarthome.dev.Accessory.LightingAccessory;

/**
 * A Dayang light of the second kind: a light as far as the app goes.
 */
public class DayangLighting2Accessory extends LightingAccessory {

	public static DayangLighting2Accessory edit2Accessory(DayangLighting2Accessory accessory) {
		editAccessory(accessory);
		return accessory;
	}
}
