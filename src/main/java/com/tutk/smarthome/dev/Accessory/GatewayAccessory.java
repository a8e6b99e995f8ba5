package com.tutk.smarthome.dev.Accessory;

import com.tutk.smarthome.dev.Accessory.FunctionCode.FUNCTION_CODE;

/**
 * The gateway itself, accessory id 0: armed or not, the arm mode, and whether it is raising an
 * alarm.
 */
public class GatewayAccessory extends AccessoryBase {
	private int arm, lastMode, alarmingStatus;

	@Override
	public int getArm() {
		return arm;
	}

	@Override
	public void setArm(int arm) {
		this.arm = arm;
	}

	@Override
	public int getLast_mode() {
		return lastMode;
	}

	@Override
	public void setLast_mode(int mode) {
		lastMode = mode;
	}

	@Override
	public int getAlarming_Status() {
		return alarmingStatus;
	}

	/** Asks the arm state and mode, the alarm, the firmware version and upgrade state, and the name. */
	@Override
	public int sendCMD27QueryFunction() {
		return sendCMD27QueryFunction(new int[] { FUNCTION_CODE.GATEWAY_GET_ALARM_MODE, FUNCTION_CODE.GATEWAY_GET_QUERYALERT,
				FUNCTION_CODE.TUTK_CMD_GET_FW_VERSION, FUNCTION_CODE.TUTK_CMD_GET_FW_UPGRADE, FUNCTION_CODE.TUTK_CMD_GET_Name });
	}

	static GatewayAccessory editAccessory(GatewayAccessory accessory) {
		for (Function_Status function : accessory.functionStatus) {
			int[] values = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(function);
			if (values == null)
				continue;
			switch (function.nFunctionCode) {
			case FUNCTION_CODE.GATEWAY_GET_ALARM_MODE:
			case FUNCTION_CODE.GATEWAY_EDIT_ALARM_MODE:
				accessory.arm = values[0];
				if (values.length > 1)
					accessory.lastMode = values[1];
				break;
			case FUNCTION_CODE.GATEWAY_GET_QUERYALERT:
			case FUNCTION_CODE.GATEWAY_EDIT_MODIFYALERT:
				accessory.alarmingStatus = values[0];
				break;
			case FUNCTION_CODE.TUTK_CMD_GET_Name:
			case FUNCTION_CODE.TUTK_CMD_EDIT_Name:
				accessory.setName(function._V_FCI);
				break;
			}
		}
		return accessory;
	}
}
