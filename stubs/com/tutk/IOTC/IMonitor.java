/* Stand-in for the device SDK's video monitor interface (com.tutk.IOTC, not served). */
package com.tutk.IOTC;

public interface IMonitor {
	void SetOnMonitorClickListener(MonitorClickListener listener);

	void setMaxZoom(float maxZoom);

	void enableDither(boolean dither);

	void attachCamera(Camera camera, int avChannel);
}
