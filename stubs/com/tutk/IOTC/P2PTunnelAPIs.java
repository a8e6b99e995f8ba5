/*
 * Stand-in for the device SDK's P2P tunnel agent (com.tutk.IOTC, not served): tunnel sessions to
 * the devices of the simulated network (SimulatedNetwork) and real local port mappings to where
 * the device listens, the members the app calls.
 */
package com.tutk.IOTC;

public class P2PTunnelAPIs {

	public interface IP2PTunnelCallback {
		void onTunnelStatusChanged(int errCode, int sid);

		void onTunnelSessionInfoChanged(sP2PTunnelSessionInfo info);
	}

	private final IP2PTunnelCallback callback;

	public P2PTunnelAPIs(IP2PTunnelCallback callback) {
		this.callback = callback;
	}

	public int P2PTunnelAgentInitialize(int maxConnections) {
		return 0;
	}

	public int P2PTunnelAgentDeInitialize() {
		return 0;
	}

	/** The session id, or a negative error that errOut[0] repeats. */
	public int P2PTunnelAgent_Connect(String uid, byte[] auth, int authLength, int[] errOut) {
		int sid = SimulatedNetwork.connect(uid, SimulatedNetwork.newSessionId(), this);
		errOut[0] = sid < 0 ? sid : 0;
		return sid;
	}

	/** The mapping's index, 1 and up, or a negative error when the local port can't be bound. */
	public int P2PTunnelAgent_PortMapping(int sid, int localPort, int remotePort) {
		return SimulatedNetwork.map(sid, localPort, remotePort);
	}

	public void P2PTunnelAgent_StopPortMapping(int index) {
		SimulatedNetwork.stopMapping(index);
	}

	public int P2PTunnelAgent_Disconnect(int sid) {
		SimulatedNetwork.close(sid);
		return 0;
	}

	void statusChanged(int errCode, int sid) {
		if (callback != null)
			callback.onTunnelStatusChanged(errCode, sid);
	}
}
