/*
 * An air conditioner whose only decoded function is its name: editAccessory takes it from any GET
 * or EDIT name entry that has bytes, and a later entry overwrites an earlier one.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.smarthome.dev.Accessory.FunctionCode.FUNCTION_CODE;

/**
 * An air conditioner: the app reads only its name.
 */
public class SampoAirConditionerAccessory extends AccessoryBase {

	static SampoAirConditionerAccessory editAccessory(SampoAirConditionerAccessory accessory) {
		for (Function_Status function : accessory.functionStatus)
			if ((function.nFunctionCode == FUNCTION_CODE.TUTK_CMD_GET_Name || function.nFunctionCode == FUNCTION_CODE.TUTK_CMD_EDIT_Name) && function._V_FCI != null)
				accessory.setName(function._V_FCI);
		return accessory;
	}
}
