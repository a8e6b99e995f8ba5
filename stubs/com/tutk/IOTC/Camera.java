/*
 * Stand-in for the device SDK's camera client (com.tutk.IOTC, not served): an IOTC session and AV
 * channels to a camera of the simulated network (SimulatedNetwork). Calls run in order on one
 * worker thread; results reach the registered IRegisterIOTCListeners from it.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Camera {

	/** Session and channel states, as receiveSessionInfo and receiveChannelInfo give them. */
	public static final int CONNECTION_STATE_CONNECTING = 1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_DISCONNECTED = 3;
	public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
	public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
	public static final int CONNECTION_STATE_CONNECT_FAILED = 8;

	public int LastAudioMode;
	public boolean mEnableDither;

	private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private final ExecutorService worker = Executors.newSingleThreadExecutor(daemon("Camera"));
	private final ScheduledExecutorService frames = Executors.newSingleThreadScheduledExecutor(daemon("CameraFrames"));
	private final Map<Integer, Boolean> channels = new ConcurrentHashMap<Integer, Boolean>();
	private final Map<Integer, ScheduledFuture<?>> shows = new ConcurrentHashMap<Integer, ScheduledFuture<?>>();
	private volatile int sid = -1;

	private static java.util.concurrent.ThreadFactory daemon(final String name) {
		return new java.util.concurrent.ThreadFactory() {
			public Thread newThread(Runnable job) {
				Thread thread = new Thread(job, name);
				thread.setDaemon(true);
				return thread;
			}
		};
	}

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		return !listeners.contains(listener) && listeners.add(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return listeners.remove(listener);
	}

	private SimulatedDevice device() {
		SimulatedNetwork.Session session = SimulatedNetwork.session(sid);
		return session == null ? null : session.device;
	}

	public boolean isSessionConnected() {
		SimulatedDevice device = device();
		return device != null && device.isOnline();
	}

	public boolean isChannelConnected(int avChannel) {
		return isSessionConnected() && Boolean.TRUE.equals(channels.get(avChannel));
	}

	public void connect(final String uid) {
		worker.execute(new Runnable() {
			public void run() {
				for (IRegisterIOTCListener listener : listeners)
					listener.receiveSessionInfo(Camera.this, CONNECTION_STATE_CONNECTING);
				int result = SimulatedNetwork.connect(uid, SimulatedNetwork.newSessionId(), null);
				int state = CONNECTION_STATE_CONNECTED;
				if (result == SimulatedNetwork.IOTC_ER_UNLICENSE)
					state = CONNECTION_STATE_UNKNOWN_DEVICE;
				else if (result < 0)
					state = CONNECTION_STATE_CONNECT_FAILED;
				else
					sid = result;
				for (IRegisterIOTCListener listener : listeners)
					listener.receiveSessionInfo(Camera.this, state);
			}
		});
	}

	/** Logs in on an AV channel with the device's view account and password. */
	public void start(final int avChannel, final String account, final String password) {
		worker.execute(new Runnable() {
			public void run() {
				SimulatedDevice device = device();
				if (device == null)
					return;
				// Only the password is compared with the device's; the account argument is ignored
				// in this stub, whereas the SDK's client login passes both the account and the
				// password to the device.
				boolean ok = device.isOnline() && device.password.equals(password);
				channels.put(avChannel, ok);
				if (ok)
					device.onAvStart(Camera.this, avChannel);
				for (IRegisterIOTCListener listener : listeners)
					listener.receiveChannelInfo(Camera.this, avChannel, ok ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_WRONG_PASSWORD);
			}
		});
	}

	/** Sent once the channel is up; dropped when it is not. */
	public void sendIOCtrl(final int avChannel, final int type, final byte[] data) {
		worker.execute(new Runnable() {
			public void run() {
				SimulatedDevice device = device();
				if (device != null && isChannelConnected(avChannel))
					device.onIOCtrl(Camera.this, avChannel, type, data);
			}
		});
	}

	/** The device's answer to an IO control, or an event it raises. */
	void deliver(int avChannel, int type, byte[] data) {
		for (IRegisterIOTCListener listener : listeners)
			listener.receiveIOCtrlData(this, avChannel, type, data);
	}

	/** Frames of the channel go to the listeners, ten a second, while it is shown. */
	public void startShow(final int avChannel, boolean noClearBuffer, boolean softDecode) {
		stopShow(avChannel);
		// noClearBuffer and softDecode are ignored here. This stub does not decode a received
		// stream as the SDK does; instead it asks device.frame for a finished Bitmap every 100 ms
		// and passes that on only when it is not null.
		shows.put(avChannel, frames.scheduleAtFixedRate(new Runnable() {
			public void run() {
				SimulatedDevice device = device();
				Bitmap frame = device != null && isChannelConnected(avChannel) ? device.frame(avChannel) : null;
				if (frame != null)
					for (IRegisterIOTCListener listener : listeners)
						listener.receiveFrameData(Camera.this, avChannel, frame);
			}
		}, 0, 100, TimeUnit.MILLISECONDS));
	}

	public void stopShow(int avChannel) {
		ScheduledFuture<?> show = shows.remove(avChannel);
		if (show != null)
			show.cancel(false);
	}

	public void disconnect() {
		for (Integer channel : shows.keySet())
			stopShow(channel);
		worker.execute(new Runnable() {
			public void run() {
				channels.clear();
				SimulatedNetwork.close(sid);
				sid = -1;
			}
		});
	}
}
