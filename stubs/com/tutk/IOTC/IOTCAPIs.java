/*
 * Stand-in for the device SDK's IOTC session API (com.tutk.IOTC, not served): sessions open to
 * the devices of the simulated network (SimulatedNetwork), the members the app calls.
 */
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class IOTCAPIs {

	public static int IOTC_Initialize2(int udpPort) {
		return 0;
	}

	public static int IOTC_DeInitialize() {
		return 0;
	}

	/** ver[0] holds the version a.b.c.d, one byte each from the high byte down. */
	public static void IOTC_Get_Version(int[] ver) {
		ver[0] = 0x01000000;
	}

	public static int IOTC_Get_SessionID() {
		return SimulatedNetwork.newSessionId();
	}

	public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
		return SimulatedNetwork.connect(uid, sid, null);
	}

	/** Connects are immediate here, so only an open session can be stopped. */
	public static int IOTC_Connect_Stop_BySID(int sid) {
		return SimulatedNetwork.session(sid) == null ? SimulatedNetwork.IOTC_ER_INVALID_SID : 0;
	}

	public static void IOTC_Connect_Stop() {
	}

	public static void IOTC_Session_Close(int sid) {
		SimulatedNetwork.close(sid);
	}

	public static int IOTC_Session_Check(int sid, St_SInfo info) {
		return SimulatedNetwork.check(sid, info);
	}

	public static int IOTC_Get_Nat_Type() {
		return 0;
	}

	/** The devices of the simulated network that are switched on, all at 127.0.0.1; null when none. */
	public static st_LanSearchInfo[] IOTC_Lan_Search(int[] maxCount, int waitMs) {
		List<SimulatedDevice> found = SimulatedNetwork.reachable();
		if (found.isEmpty())
			return null;
		st_LanSearchInfo[] result = new st_LanSearchInfo[Math.min(found.size(), maxCount[0])];
		for (int i = 0; i < result.length; i++) {
			result[i] = new st_LanSearchInfo();
			result[i].UID = found.get(i).uid.getBytes(StandardCharsets.UTF_8);
			result[i].IP = "127.0.0.1".getBytes(StandardCharsets.UTF_8);
			result[i].port = found.get(i).conf.optInt("port", 0);
		}
		return result;
	}

	public static st_LanSearchInfo2[] IOTC_Lan_Search2(int[] maxCount, int waitMs) {
		st_LanSearchInfo[] plain = IOTC_Lan_Search(maxCount, waitMs);
		if (plain == null)
			return null;
		st_LanSearchInfo2[] result = new st_LanSearchInfo2[plain.length];
		for (int i = 0; i < plain.length; i++) {
			result[i] = new st_LanSearchInfo2();
			result[i].UID = plain[i].UID;
			result[i].IP = plain[i].IP;
			result[i].port = plain[i].port;
			result[i].DeviceName = SimulatedNetwork.device(new String(plain[i].UID, StandardCharsets.UTF_8)).productName.getBytes(StandardCharsets.UTF_8);
		}
		return result;
	}
}
