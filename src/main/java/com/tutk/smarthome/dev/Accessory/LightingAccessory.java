/*
 * A light keeps the values last decoded from the gateway and sends one-value edits for changes.
 * editAccessory copies each decoded function into its field. The send methods only send a command
 * 28 and leave the fields as they are, so the fields change only through editAccessory or the set
 * methods.
 */
package com.tutk.smarthome.dev.Accessory;

import android.graphics.Color;

import com.tutk.smarthome.dev.Accessory.FunctionCode.FUNCTION_CODE;

import java.util.ArrayList;

/**
 * A light: on or off, brightness, colour, hue and saturation.
 */
public class LightingAccessory extends AccessoryBase {
	private int openStatus, brightness, saturation, color;
	private float hue;

	@Override
	public int getLightingOpenStatus() {
		return openStatus;
	}

	@Override
	public void setLightingOpenStatus(int openStatus) {
		this.openStatus = openStatus;
	}

	@Override
	public void sendChangeLightingOpenStatus(int openStatus) {
		sendEdit(FUNCTION_CODE.LIGHT_EDIT_ISONOFF, openStatus);
	}

	@Override
	public int getBrightness() {
		return brightness;
	}

	@Override
	public void sendChangeBrightness(int brightness) {
		sendEdit(FUNCTION_CODE.LIGHT_EDIT_Brightness, brightness);
	}

	@Override
	public float getHueAngle() {
		return hue;
	}

	@Override
	public void sendEditColorHue(float hue) {
		// The hue is truncated, not rounded: 210.9 becomes 210.
		sendEdit(FUNCTION_CODE.LIGHT_EDIT_HUE, (int) hue);
	}

	@Override
	public int getSaturation() {
		return saturation;
	}

	@Override
	public void sendChangeColorSaturation(int saturation) {
		sendEdit(FUNCTION_CODE.LIGHT_EDIT_Saturation, saturation);
	}

	/** The colour picked; its hue becomes the light's hue. */
	@Override
	public void setColor(int color) {
		this.color = color;
		float[] hsv = new float[3];
		// colorToHSV puts the hue, in [0, 360), at index 0; saturation and value at indexes 1 and
		// 2 are dropped, so red 0xFFFF0000 gives hue 0.
		Color.colorToHSV(color, hsv);
		hue = hsv[0];
	}

	/** Asks power, brightness, colour, hue, saturation and the name. */
	@Override
	public int sendCMD27QueryFunction() {
		return sendCMD27QueryFunction(new int[] { FUNCTION_CODE.LIGHT_GET_ISONOFF, FUNCTION_CODE.LIGHT_GET_Brightness, FUNCTION_CODE.LIGHT_GET_Color,
				FUNCTION_CODE.LIGHT_GET_HUE, FUNCTION_CODE.LIGHT_GET_Saturation, FUNCTION_CODE.TUTK_CMD_GET_Name });
	}

	private void sendEdit(int functionCode, int value) {
		ArrayList<Short> values = new ArrayList<Short>();
		// The cast keeps the low 16 bits, so 70000 is sent as 4464.
		values.add((short) value);
		sendEdit(functionCode, values);
	}

	public static LightingAccessory editAccessory(LightingAccessory accessory) {
		// Entries whose values decode to null are skipped; the GET and EDIT codes of one function
		// share a field, and a later entry overwrites an earlier one.
		for (Function_Status function : accessory.functionStatus) {
			int[] values = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(function);
			if (values == null)
				continue;
			switch (function.nFunctionCode) {
			case FUNCTION_CODE.LIGHT_GET_ISONOFF:
			case FUNCTION_CODE.LIGHT_EDIT_ISONOFF:
				accessory.openStatus = values[0];
				break;
			case FUNCTION_CODE.LIGHT_GET_Brightness:
			case FUNCTION_CODE.LIGHT_EDIT_Brightness:
				accessory.brightness = values[0];
				break;
			case FUNCTION_CODE.LIGHT_GET_Color:
			case FUNCTION_CODE.LIGHT_EDIT_Color:
				accessory.color = values[0];
				break;
			case FUNCTION_CODE.LIGHT_GET_HUE:
			case FUNCTION_CODE.LIGHT_EDIT_HUE:
				// The integer value is widened to float, so a hue read back has no fraction.
				accessory.hue = values[0];
				break;
			case FUNCTION_CODE.LIGHT_GET_Saturation:
			case FUNCTION_CODE.LIGHT_EDIT_Saturation:
				accessory.saturation = values[0];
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
