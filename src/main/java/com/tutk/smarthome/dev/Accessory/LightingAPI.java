/*
 * Declares the light operations: getters return values kept on the app side, set methods store a
 * value locally, and the send methods ask the gateway for a change; LightingAccessory implements
 * all of them.
 */
package com.tutk.smarthome.dev.Accessory;

/**
 * What lights offer. Accessories of other kinds throw NoSuchMethodException.
 */
public interface LightingAPI {
	int getLightingOpenStatus() throws NoSuchMethodException;
	void setLightingOpenStatus(int openStatus) throws NoSuchMethodException;
	void sendChangeLightingOpenStatus(int openStatus) throws NoSuchMethodException;
	int getBrightness() throws NoSuchMethodException;
	void sendChangeBrightness(int brightness) throws NoSuchMethodException;
	float getHueAngle() throws NoSuchMethodException;
	int getSaturation() throws NoSuchMethodException;
	void sendChangeColorSaturation(int saturation) throws NoSuchMethodException;
	void setColor(int color) throws NoSuchMethodException;
	void sendEditColorHue(float hue) throws NoSuchMethodException;
}
