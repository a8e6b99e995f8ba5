/*
 * Stand-in, not the device SDK: the simulated network behind the IOTC, RDT and P2P tunnel
 * stand-ins. It holds the devices declared in devices.json (or in the file that the system
 * property iotc.devices names), routes sessions to them by UID, carries RDT channels both ways
 * and maps tunnel ports to where a device listens. Unknown UIDs and switched-off devices fail
 * with the SDK's error codes.
 */
package com.tutk.IOTC;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads the declared devices once, on the first call to devices(), keyed by UID in file order,
 * with the class chosen by kind; a file that can't be read or parsed ends in
 * IllegalStateException. connect refuses a session id below zero or already in use, and calls the
 * device's onConnect before recording the session. Each RDT channel and port mapping belongs to a
 * session, and close(sid) destroys its channels and stops its mappings. An RDT write hands a copy
 * of the bytes to the device's onRdtData on the writer's own thread. What the device sends back
 * collects in the channel until read takes up to the asked length, waiting up to the timeout for
 * all of it unless the channel is destroyed or the device goes offline. A mapping runs one daemon
 * thread that accepts connections, plus two more per connection that copy bytes each way until a
 * side closes.
 */
public final class SimulatedNetwork {

	public static final int IOTC_ER_UNLICENSE = -10;
	public static final int IOTC_ER_INVALID_SID = -14;
	public static final int IOTC_ER_SESSION_CLOSE_BY_REMOTE = -22;
	public static final int IOTC_ER_REMOTE_TIMEOUT_DISCONNECT = -23;
	public static final int IOTC_ER_DEVICE_OFFLINE = -90;
	public static final int RDT_ER_RDT_DESTROYED = -10006;
	public static final int RDT_ER_TIMEOUT = -10007;
	public static final int RDT_ER_INVALID_RDT_ID = -10008;
	public static final int TUNNEL_ER_BIND_LOCAL_SERVICE = -30010;

	private static Map<String, SimulatedDevice> devices;
	private static final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();
	private static final Map<Integer, RdtChannel> channels = new ConcurrentHashMap<Integer, RdtChannel>();
	private static final Map<Integer, Mapping> mappings = new ConcurrentHashMap<Integer, Mapping>();
	private static final AtomicInteger nextSid = new AtomicInteger();
	private static final AtomicInteger nextRdt = new AtomicInteger();
	private static final AtomicInteger nextMapping = new AtomicInteger(1);

	private SimulatedNetwork() {
	}

	/** An open session between the app and one device. */
	public static final class Session {
		public final int sid;
		public final SimulatedDevice device;
		final P2PTunnelAPIs tunnel;

		Session(int sid, SimulatedDevice device, P2PTunnelAPIs tunnel) {
			this.sid = sid;
			this.device = device;
			this.tunnel = tunnel;
		}
	}

	/** An RDT channel: what the app writes goes to the device, what the device sends waits for RDT_Read. */
	public static final class RdtChannel {
		public final int id;
		public final Session session;
		private byte[] pending = new byte[0];
		private boolean destroyed;

		RdtChannel(int id, Session session) {
			this.id = id;
			this.session = session;
		}

		/** Device to app. */
		public synchronized void send(byte[] data) {
			byte[] joined = new byte[pending.length + data.length];
			System.arraycopy(pending, 0, joined, 0, pending.length);
			System.arraycopy(data, 0, joined, pending.length, data.length);
			pending = joined;
			notifyAll();
		}

		synchronized int read(byte[] out, int length, int timeoutMs) {
			long deadline = System.currentTimeMillis() + timeoutMs;
			try {
				while (pending.length < length && !destroyed && session.device.isOnline()) {
					long left = deadline - System.currentTimeMillis();
					if (left <= 0)
						break;
					wait(left);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (destroyed)
				return RDT_ER_RDT_DESTROYED;
			if (!session.device.isOnline())
				return IOTC_ER_REMOTE_TIMEOUT_DISCONNECT;
			if (pending.length == 0)
				return RDT_ER_TIMEOUT;
			int n = Math.min(length, pending.length);
			System.arraycopy(pending, 0, out, 0, n);
			byte[] rest = new byte[pending.length - n];
			System.arraycopy(pending, n, rest, 0, rest.length);
			pending = rest;
			return n;
		}

		synchronized void destroy() {
			destroyed = true;
			notifyAll();
		}
	}

	private static final class Mapping {
		final Session session;
		final ServerSocket server;
		/** The connections it carries, closed with it. */
		final List<Socket> open = new CopyOnWriteArrayList<Socket>();

		Mapping(Session session, ServerSocket server) {
			this.session = session;
			this.server = server;
		}
	}

	public static synchronized Map<String, SimulatedDevice> devices() {
		if (devices == null) {
			devices = new LinkedHashMap<String, SimulatedDevice>();
			try {
				String path = System.getProperty("iotc.devices");
				InputStream in = path != null ? new FileInputStream(path) : SimulatedNetwork.class.getResourceAsStream("devices.json");
				JSONArray list;
				try {
					list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				} finally {
					in.close();
				}
				for (int i = 0; i < list.length(); i++) {
					SimulatedDevice device = create(list.getJSONObject(i));
					devices.put(device.uid, device);
				}
			} catch (Exception e) {
				throw new IllegalStateException("simulated devices can't be read", e);
			}
		}
		return devices;
	}

	private static SimulatedDevice create(JSONObject conf) {
		if ("gateway".equals(conf.optString("kind")))
			return new SimulatedGateway(conf);
		if ("box".equals(conf.optString("kind")))
			return new SimulatedBox(conf);
		if ("camera".equals(conf.optString("kind")))
			return new SimulatedCamera(conf);
		return new SimulatedDevice(conf);
	}

	/** The device declared under this UID, or null. */
	public static SimulatedDevice device(String uid) {
		return uid == null ? null : devices().get(uid);
	}

	static List<SimulatedDevice> reachable() {
		List<SimulatedDevice> found = new ArrayList<SimulatedDevice>();
		for (SimulatedDevice device : devices().values())
			if (device.isOnline())
				found.add(device);
		return found;
	}

	static int newSessionId() {
		return nextSid.getAndIncrement();
	}

	/** Opens a session to the device under uid: the session id, or an IOTC error. */
	static int connect(String uid, int sid, P2PTunnelAPIs tunnel) {
		SimulatedDevice device = device(uid);
		if (device == null)
			return IOTC_ER_UNLICENSE;
		if (!device.isOnline())
			return IOTC_ER_DEVICE_OFFLINE;
		if (sid < 0 || sessions.containsKey(sid))
			return IOTC_ER_INVALID_SID;
		device.onConnect();
		sessions.put(sid, new Session(sid, device, tunnel));
		return sid;
	}

	static Session session(int sid) {
		return sessions.get(sid);
	}

	static void close(int sid) {
		Session session = sessions.remove(sid);
		if (session == null)
			return;
		for (RdtChannel channel : new ArrayList<RdtChannel>(channels.values()))
			if (channel.session == session)
				destroy(channel.id);
		for (Map.Entry<Integer, Mapping> mapping : new ArrayList<Map.Entry<Integer, Mapping>>(mappings.entrySet()))
			if (mapping.getValue().session == session)
				stopMapping(mapping.getKey());
	}

	/** Fills info for an open session: 0, or the error that ended it. */
	static int check(int sid, St_SInfo info) {
		Session session = sessions.get(sid);
		if (session == null)
			return IOTC_ER_INVALID_SID;
		if (!session.device.isOnline())
			return IOTC_ER_REMOTE_TIMEOUT_DISCONNECT;
		if (info != null) {
			info.Mode = (byte) session.device.sessionMode();
			byte[] ip = "127.0.0.1".getBytes(StandardCharsets.US_ASCII);
			java.util.Arrays.fill(info.RemoteIP, (byte) 0);
			System.arraycopy(ip, 0, info.RemoteIP, 0, ip.length);
			info.RemotePort = (short) session.device.conf.optInt("port", 0);
			info.NatType = 0;
		}
		return 0;
	}

	static void dropSessionsOf(SimulatedDevice device) {
		for (Session session : new ArrayList<Session>(sessions.values())) {
			if (session.device != device)
				continue;
			for (RdtChannel channel : channels.values())
				if (channel.session == session)
					synchronized (channel) {
						channel.notifyAll();
					}
			if (session.tunnel != null)
				session.tunnel.statusChanged(IOTC_ER_REMOTE_TIMEOUT_DISCONNECT, session.sid);
		}
	}

	static int createChannel(int sid) {
		Session session = sessions.get(sid);
		if (session == null)
			return IOTC_ER_INVALID_SID;
		if (!session.device.isOnline())
			return IOTC_ER_REMOTE_TIMEOUT_DISCONNECT;
		if (!session.device.acceptsRdt())
			return RDT_ER_TIMEOUT;
		int id = nextRdt.getAndIncrement();
		channels.put(id, new RdtChannel(id, session));
		return id;
	}

	static RdtChannel channel(int rdt) {
		return channels.get(rdt);
	}

	static int destroy(int rdt) {
		RdtChannel channel = channels.remove(rdt);
		if (channel == null)
			return RDT_ER_INVALID_RDT_ID;
		channel.destroy();
		return 0;
	}

	static int write(int rdt, byte[] data, int length) {
		RdtChannel channel = channels.get(rdt);
		if (channel == null)
			return RDT_ER_INVALID_RDT_ID;
		if (!channel.session.device.isOnline())
			return IOTC_ER_REMOTE_TIMEOUT_DISCONNECT;
		byte[] copy = new byte[length];
		System.arraycopy(data, 0, copy, 0, length);
		channel.session.device.onRdtData(channel, copy);
		return length;
	}

	/** Listens on 127.0.0.1:localPort and carries each connection to where the device serves remotePort. */
	static int map(int sid, int localPort, final int remotePort) {
		final Session session = sessions.get(sid);
		if (session == null)
			return IOTC_ER_INVALID_SID;
		final ServerSocket server;
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), localPort));
		} catch (Exception e) {
			return TUNNEL_ER_BIND_LOCAL_SERVICE;
		}
		int index = nextMapping.getAndIncrement();
		final Mapping mapping = new Mapping(session, server);
		mappings.put(index, mapping);
		daemon(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						Socket app = server.accept();
						InetSocketAddress target = session.device.tunnelTarget(remotePort);
						if (target == null || !session.device.isOnline()) {
							app.close();
							continue;
						}
						Socket device = new Socket(target.getAddress(), target.getPort());
						mapping.open.add(app);
						mapping.open.add(device);
						pipe(app, device);
						pipe(device, app);
					} catch (Exception e) {
						// the mapping was stopped, or the device refused this connection
					}
				}
			}
		});
		return index;
	}

	static void stopMapping(int index) {
		Mapping mapping = mappings.remove(index);
		if (mapping == null)
			return;
		List<Closeable> all = new ArrayList<Closeable>(mapping.open);
		all.add(mapping.server);
		for (Closeable closing : all)
			try {
				closing.close();
			} catch (Exception e) {
				// already closed
			}
	}

	private static void pipe(final Socket from, final Socket to) {
		daemon(new Runnable() {
			public void run() {
				try {
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					byte[] buffer = new byte[16384];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
						out.flush();
					}
					to.shutdownOutput();
				} catch (Exception e) {
					// one side closed
				}
			}
		});
	}

	private static void daemon(Runnable job) {
		Thread thread = new Thread(job, "SimulatedNetwork");
		thread.setDaemon(true);
		thread.start();
	}
}
