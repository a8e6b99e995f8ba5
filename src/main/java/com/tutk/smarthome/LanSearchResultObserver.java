package com.tutk.smarthome;

import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;

/**
 * Told each device a LAN search finds, and when it ends or times out.
 */
public interface LanSearchResultObserver {
	void timeoutLanSearch();

	void lanSearchUpdate(SIOTCDEVINFO device);

	void lanSearchCompleted();
}
