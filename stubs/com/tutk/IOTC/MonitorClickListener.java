/* Stand-in for the device SDK's monitor click listener (com.tutk.IOTC, not served). */
package com.tutk.IOTC;

public interface MonitorClickListener {
	void OnClick();
}
