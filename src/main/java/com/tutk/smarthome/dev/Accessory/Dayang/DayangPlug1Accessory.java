package com.tutk.smarthome.dev.Accessory.Dayang;

import com.tutk.smarthome.dev.Accessory.SmartPlugAccessory;

/**
 * A Dayang plug: a plug as far as the app goes.
 */
public class DayangPlug1Accessory extends SmartPlugAccessory {

	public static DayangPlug1Accessory edit1Accessory(DayangPlug1Accessory accessory) {
		editAccessory(accessory);
		return accessory;
	}
}
