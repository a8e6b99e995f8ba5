/*
 * Manages P2P tunnels from the app to devices: a singleton wraps the tunnel agent, keeps one
 * DeviceTunnelInfo record per device id, and runs connect and disconnect work on
 * TrackableAsyncTask background tasks that report results to registered TunnelManagerCallback
 * listeners. A connect checks the network, tears down any other connected device, tries a LAN
 * search and then a ping, opens an agent session and reads its mode. It then either maps local
 * ports onto the device's service ports or, in LAN mode, uses the device's own ports directly.
 * connectLock admits one connect task at a time and remembers a single queued device id, which the
 * running task's onSuccess starts next. A connectivity receiver registered at construction drops
 * all tunnels when the network goes away, and destroy deinitializes the agent and unregisters that
 * receiver.
 */
package com.tutk.device.apis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.sP2PTunnelSessionInfo;
import com.tutk.IOTC.st_LanSearchInfo2;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.utility.TrackableAsyncTask;
import com.tutk.common.utility.TutkDebug;
import com.tutk.common.utility.Utils;
import com.tutk.p2pcloud.P2PCloud;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TunnelManager implements P2PTunnelAPIs.IP2PTunnelCallback {
	public static final int RDT_COMMAND_CHANNEL = 1;

	/**
	 * Sent with its length as the authentication data of every P2PTunnelAgent_Connect call.
	 */
	private static final byte[] platformKey = "TUNNEL_AUTH_DATA_PLACEHOLDER".getBytes();
	/**
	 * Timeout in milliseconds handed to IOTC_Lan_Search2 by searchLan.
	 */
	public static final int LAN_SEARCH_TIMEOUT = 2000;

	/**
	 * Connection timeout in milliseconds (10 seconds) for the LAN-mode getPorts request;
	 * HttpConnectionParams takes milliseconds.
	 */
	public static final int IsInside_TIMEOUT = 10 * 1000;

	/**
	 * Read only when the agent is initialized in the constructor, so setMaxDeviceLimit affects
	 * only an instance built afterwards.
	 */
	private static int maxDeviceLimit = 4;
	/**
	 * Upper bound on pingInternet's wait; zero or less waits for ping with no limit.
	 */
	private static int pingTimeoutMillis = 1500;

	/**
	 * Static and shared by all devices, so it reflects whichever connect last fetched ports: false
	 * when getPorts answered, true when it did not.
	 */
	public static boolean IsPCXDevice = false;

	/**
	 * Records are created lazily by getDeviceTunnelInfo; the concurrent map lets background tasks
	 * iterate it while other threads add or remove entries.
	 */
	private final ConcurrentHashMap<Long, DeviceTunnelInfo> deviceTunnelInfos;
	private final Context mContext;
	private ConnectTask connectTask;
	private DisconnectTask disconnectTask;
	private DisconnectAllTask disconnectAllTask;
	private final List<TunnelManagerCallback> listeners;
	private P2PTunnelAPIs tunnelApi = null;
	private static TunnelManager instance = null;
	private final ConnectivityReceiver connectivityReceiver;
	/**
	 * Shared by every connect and disconnect task this manager starts.
	 */
	private TrackableAsyncTask.Tracker tracker;
	/**
	 * Guards connectingDeviceId and queuedDeviceId together.
	 */
	private final Object connectLock = new Object();
	/**
	 * Non-null while a connect task owns the single connect slot; cleared in
	 * ConnectTask.onSuccess.
	 */
	private Long connectingDeviceId = null;
	/**
	 * One slot only: a later request for another device overwrites an earlier queued one.
	 */
	private Long queuedDeviceId = null;
	private boolean initialized = false;

	/**
	 * Initializes the agent and registers the receiver on the given context; destroy undoes both
	 * through that same stored context.
	 */
	private TunnelManager(Context paramContext) {
		this.tracker = new TrackableAsyncTask.Tracker();
		this.deviceTunnelInfos = new ConcurrentHashMap<Long, DeviceTunnelInfo>();
		this.listeners = new ArrayList<TunnelManagerCallback>();
		this.connectivityReceiver = new ConnectivityReceiver();

		this.mContext = paramContext;
		// The agent calls back into this object through onTunnelStatusChanged and
		// onTunnelSessionInfoChanged.
		this.tunnelApi = new P2PTunnelAPIs(this);
		int result = this.tunnelApi.P2PTunnelAgentInitialize(maxDeviceLimit);
		log("P2PTunnelAgentInitialize, result" + result);

		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		paramContext.registerReceiver(this.connectivityReceiver,
				localIntentFilter);

	}

	/**
	 * Maps localPort to remotePort over the device's session, trying localPort, localPort+1 and
	 * localPort+2 until the agent returns an index of zero or more. Returns the local port actually
	 * bound, for example 10000 busy and 10001 bound gives 10001. If no device info exists or the
	 * session id is negative it returns -10000; if all three tries fail it returns the last
	 * negative index. A successful index is recorded against the bound port so disconnectTunnel
	 * can stop it later.
	 */
	static int tunnelPortMapping(final TunnelManager tunnelManager, final long deviceId, final int localPort,
			final int remotePort) {
		int index = -1;

		int nTunnelPort = -10000;
		int nLocalPort = localPort;
		int nRemotePort = remotePort;

		final DeviceTunnelInfo localDeviceTunnelInfo = tunnelManager.getDeviceTunnelInfo(deviceId);
		if (localDeviceTunnelInfo == null) {
			log("Can not find  deviceTunnelInfo");
			return nTunnelPort;
		}
		final int nSessionId = localDeviceTunnelInfo.mSessionId;

		if (nSessionId >= 0) {

			int count = 0;
			// Try up to three consecutive local ports
			do {
				log("try to bind local " + nLocalPort + " to remote " + nRemotePort);
				index = tunnelManager.tunnelApi.P2PTunnelAgent_PortMapping(nSessionId, nLocalPort, nRemotePort);
				if (index >= 0) {
					break;
				}
				nLocalPort++;
				count++;
				log("port map(restful api) index = " + index);
			} while (count < 3);
			// On success the break leaves nLocalPort at the port that bound; after three failures
			// it has advanced to localPort+3, which is why the failure branch replaces it with the
			// index.
			nTunnelPort = nLocalPort;
			if (index >= 0) {
				// Keyed by local port, so mapping the same local port again replaces the stored
				// index.
				localDeviceTunnelInfo.mTunnepLocalPortIndexMap.put(nTunnelPort, index);
			} else {
				nTunnelPort = index;
			}
		} else {
			log("tunnelPortMapping, tunnel sssion ID is invalied ");
		}
		return nTunnelPort;
	}

	/**
	 * Builds a String from a NUL-terminated buffer one byte per char, stopping at the first zero
	 * or the array end; for example bytes '1','0',0,'9' give "10".
	 */
	private static String bytesToString(byte[] paramArrayOfByte) {
		StringBuilder localStringBuilder = new StringBuilder();
		for (int i = 0;; i++) {
			if ((i >= paramArrayOfByte.length) || (paramArrayOfByte[i] == 0)) {
				return localStringBuilder.toString();
			}
			localStringBuilder.append((char) paramArrayOfByte[i]);
		}
	}

	/**
	 * Acts only on a record marked connected: it stops every recorded port mapping, empties the
	 * map, disconnects the session when its id is non-negative and resets the record with
	 * clearInfo. Listeners are not notified here; callers do that.
	 */
	private void disconnectTunnel(long deviceId) {
		DeviceTunnelInfo localDeviceTunnelInfo = getDeviceTunnelInfo(deviceId);
		if (localDeviceTunnelInfo == null) {
			log("Can not find  deviceTunnelInfo");
			return;
		}

		if (localDeviceTunnelInfo.mIsConnected) {
			// Clearing the flag first makes isTunnelConnected and getTunnelSessionMode report
			// disconnected while the stop calls are still running.
			localDeviceTunnelInfo.mIsConnected = false;
			log("Start disConnect Tunnel");
			log("P2PTunnelAgent_StopPortMapping: "
					+ localDeviceTunnelInfo.mTunnepLocalPortIndexMap.size()
					+ "mapped ports");
			Iterator localIterator = localDeviceTunnelInfo.mTunnepLocalPortIndexMap.values().iterator();
			while (true) {
				if (!localIterator.hasNext()) {
					localDeviceTunnelInfo.mTunnepLocalPortIndexMap.clear();
					log("P2PTunnelAgent_Disconnect");
					if (localDeviceTunnelInfo.mSessionId >= 0) {
						this.tunnelApi.P2PTunnelAgent_Disconnect(localDeviceTunnelInfo.mSessionId);
						log("P2PTunnelAgent_Disconnect");
					}
					localDeviceTunnelInfo.clearInfo();
					return;
				}
				int index = ((Integer) localIterator.next()).intValue();
				log("P2PTunnelAgent_StopPortMapping index=" + index);
				this.tunnelApi.P2PTunnelAgent_StopPortMapping(index);
			}
		}

	}

	/**
	 * Queries the session with IOTC_Session_Check and, on a non-negative result, stores the mode
	 * and the address used to reach the device: the remote IP in LAN mode, otherwise
	 * INTERNAL_IP_ADDRESS, which is used with the locally mapped ports. Returns -1 when there is
	 * no record or the session id is negative, else the check result.
	 */
	static int checkSession(final TunnelManager tunnelManager, final long deviceId) {
		final DeviceTunnelInfo localDeviceTunnelInfo = tunnelManager.getDeviceTunnelInfo(deviceId);
		if (localDeviceTunnelInfo == null) {
			log("Can not find  deviceTunnelInfo");
			return -1;
		}

		int result = -1;
		final int sessionId = localDeviceTunnelInfo.mSessionId;

		if (sessionId >= 0) {
			St_SInfo localSInfo = new St_SInfo();
			result = IOTCAPIs.IOTC_Session_Check(sessionId, localSInfo);
			if (result >= 0) {

				localDeviceTunnelInfo.mSessionMode = localSInfo.Mode;
				if (localDeviceTunnelInfo.mSessionMode == DeviceTunnelInfo.SESSION_MODE_LAN) {
					localDeviceTunnelInfo.mDeviceAddress = bytesToString(localSInfo.RemoteIP);
				} else {
					localDeviceTunnelInfo.mDeviceAddress = DeviceTunnelInfo.INTERNAL_IP_ADDRESS;
				}
			}
			log("IOTC_Session_Check, result=" + result + ", sessionMode="
					+ localDeviceTunnelInfo.mSessionMode + ", remoteAddress="
					+ bytesToString(localSInfo.RemoteIP));
		}
		return result;

	}

	/**
	 * Both branches log the same way; nothing is written unless TutkDebug.DEBUG_TUNNAL is set.
	 */
	private static void log(String msg) {
		if (TutkDebug.DEBUG_TUNNAL) {
			if (TutkDebug.DEBUG_OUTPUT) {
				Log.d("TunnelManager", msg);
			} else {
				Log.d("TunnelManager", msg);
			}
		}
	}

	/**
	 * Runs one LAN search and returns true as soon as a found entry's UID bytes, decoded as UTF-8,
	 * equal uId; a null result or no match gives false.
	 */
	private static boolean searchLan(final String uId) {
		boolean result = false;
		log("Start do lan search");
		int[] arrayOfInt = { 32 };
		st_LanSearchInfo2[] st_LanSearchInfo2 = IOTCAPIs.IOTC_Lan_Search2(arrayOfInt, LAN_SEARCH_TIMEOUT);

		if (st_LanSearchInfo2 != null) {
			for (int i = 0; i < st_LanSearchInfo2.length; i++) {
				try {
					if (uId.equals(new String(st_LanSearchInfo2[i].UID, "UTF-8"))) {
						log("Lan search Path ok");
						return true;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		log("Lan search not Path");
		return result;
	}

	/**
	 * Lazily creates the singleton with the first context passed; contexts given on later calls
	 * are ignored.
	 */
	public static TunnelManager getInstance(Context paramContext) {
		if (instance == null) {
			instance = new TunnelManager(paramContext);
		}
		return instance;
	}

	public static int getMaxDeviceLimit() {
		return maxDeviceLimit;
	}

	/**
	 * Runs the system ping once and treats exit code 0 as reachable. With a positive
	 * pingTimeoutMillis it polls every 10 ms until the process exits or the deadline passes, so
	 * 1500 ms allows about 150 polls; on timeout the process is destroyed and false returned. IO
	 * errors and interrupts also give false.
	 */
	private static boolean pingInternet() {
		// The setting tunnel.ping.host points the reachability ping elsewhere, for example at this machine.
		String pingStr = "ping -c 1 " + System.getProperty("tunnel.ping.host", "www.baidu.com");
		boolean result = false;
		Process process = null;

		log("Start do Ping IP");
		try {
			process = Runtime.getRuntime().exec(pingStr);
			int exitValue = -1;
			if (pingTimeoutMillis <= 0) {
				exitValue = process.waitFor();
			} else {
				long now = System.currentTimeMillis();
				final long timeoutExpired = now + pingTimeoutMillis;
				while (isAlive(process) && (now < timeoutExpired)) {
					Thread.sleep(10);
					now = System.currentTimeMillis();
				}
				if (isAlive(process)) {
					log("Process timeout out after " + pingTimeoutMillis + " seconds");
					process.destroy();
					return result;
				} else {
					exitValue = process.exitValue();
				}
			}
			log("End do Ping IP");
			result = (exitValue == 0);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Process.exitValue throws IllegalThreadStateException while the process is still running, so
	 * catching it means the process is alive.
	 */
	public static boolean isAlive(Process p) {
		try {
			p.exitValue();
			return false;
		} catch (IllegalThreadStateException e) {
			return true;
		}
	}

	public static void setMaxDeviceLimit(int value) {
		maxDeviceLimit = value;
	}

	/**
	 * Every notification loop holds this same list monitor, so adding or removing never
	 * interleaves with an iteration from another thread.
	 */
	public void addListener(TunnelManagerCallback listener) {
		synchronized (this.listeners) {
			this.listeners.add(listener);
		}
	}

	/**
	 * Tears the tunnel down synchronously on the calling thread, then drops the record; a later
	 * getDeviceTunnelInfo builds a fresh one if the device is still stored.
	 */
	public void clearDeviceTunnelInfo(long deviceId) {
		disconnectTunnel(deviceId);
		this.deviceTunnelInfos.remove(deviceId);
	}

	/**
	 * Admits one connect at a time. A repeat request for the device already connecting is dropped,
	 * a request for another device goes to the single queue slot, and a missing record frees the
	 * slot at once so later calls are not blocked.
	 */
	public void connectWithDevice(long deviceId) {
		synchronized (this.connectLock) {
			if (this.connectingDeviceId != null) {
				// Only one connection task will run at one time.
				if (!this.connectingDeviceId.equals(deviceId)) {
					// Queue the request; it runs when the current task
					// finishes.
					this.queuedDeviceId = deviceId;
				}
				return;
			}
			this.connectingDeviceId = deviceId;
		}

		final DeviceTunnelInfo deviceTunnelInfo = getDeviceTunnelInfo(deviceId);
		if (deviceTunnelInfo == null) {
			log("Can not find  deviceTunnelInfo");
			synchronized (this.connectLock) {
				this.connectingDeviceId = null;
			}
			return;
		}

		this.connectTask = new ConnectTask(deviceId, deviceTunnelInfo);
		this.connectTask.cancelPreviousAndExecuteParallel(null);
	}

	/**
	 * Works on the static instance rather than this, so calling it through any reference tears
	 * down the singleton; a later getInstance builds and initializes a new one.
	 */
	public void destroy() {
		if (instance != null) {
			log("P2PTunnelAgentDeInitialize");
			instance.tunnelApi.P2PTunnelAgentDeInitialize();
			instance.mContext.unregisterReceiver(instance.connectivityReceiver);
			instance = null;
		}
	}

	/**
	 * Runs the teardown of every connected device on a background task; listeners are told per
	 * device.
	 */
	public void disconnectWithAllDevice() {
		this.disconnectAllTask = new DisconnectAllTask();
		this.disconnectAllTask.cancelPreviousAndExecuteParallel(null);
	}

	/**
	 * Unknown devices are ignored without any listener callback.
	 */
	public void disconnectWithDevice(long deviceId) {
		DeviceTunnelInfo deviceTunnelInfo = getDeviceTunnelInfo(deviceId);
		if (deviceTunnelInfo == null) {
			log("Can not find  deviceTunnelInfo");
			return;
		}

		this.disconnectTask = new DisconnectTask(deviceId, deviceTunnelInfo);
		this.disconnectTask.cancelPreviousAndExecuteParallel(null);
	}

	/**
	 * Returns the cached record or, when P2PCloudContent has the device, creates and caches an
	 * empty one. It returns null only for a device unknown to the store, which every "Can not
	 * find" branch relies on.
	 */
	public DeviceTunnelInfo getDeviceTunnelInfo(long deviceId) {
		DeviceTunnelInfo deviceTunnelInfo = (DeviceTunnelInfo) this.deviceTunnelInfos
				.get(Long.valueOf(deviceId));
		if (deviceTunnelInfo == null) {
			P2PCloudContent.Device localDevice = P2PCloudContent.Device
					.restoreDeviceWithId(this.mContext, deviceId);
			if (localDevice != null) {
				deviceTunnelInfo = new DeviceTunnelInfo(deviceId);
				this.deviceTunnelInfos.put(Long.valueOf(deviceId),
						deviceTunnelInfo);
			}
		}
		return deviceTunnelInfo;
	}

	/**
	 * Returns SESSION_MODE_NONE unless the record is marked connected, so a mode stored by a
	 * session check during an unfinished or failed connect is not reported.
	 */
	public synchronized int getTunnelSessionMode(long deviceId) {
		DeviceTunnelInfo deviceTunnelInfo = getDeviceTunnelInfo(deviceId);
		int mode;
		if (deviceTunnelInfo != null && deviceTunnelInfo.mIsConnected) {
			mode = deviceTunnelInfo.mSessionMode;
		} else {
			mode = DeviceTunnelInfo.SESSION_MODE_NONE;
		}
		return mode;
	}

	public boolean isTunnelConnected(long deviceId) {
		DeviceTunnelInfo deviceTunnelInfo = getDeviceTunnelInfo(deviceId);
		boolean connected;
		if (deviceTunnelInfo == null) {
			log("Can not find  deviceTunnelInfo, tunnel not initialized");
			connected = false;
		} else {
			connected = deviceTunnelInfo.mIsConnected;
		}
		return connected;
	}

	@Override
	public void onTunnelSessionInfoChanged(sP2PTunnelSessionInfo data) {

	}

	/**
	 * Finds the record holding the reported session id, tears it down and tells every listener it
	 * disconnected with code 0, whatever nErrCode was; the break ends the search at the first
	 * match.
	 */
	@Override
	public synchronized void onTunnelStatusChanged(int nErrCode, int nSID) {
		log("onTunnelStatusChanged Error, nErrCode = " + nErrCode + " nSID " + nSID);

		for (DeviceTunnelInfo info : TunnelManager.this.deviceTunnelInfos.values()) {

			if (info.mSessionId == nSID) {
				TunnelManager.this.disconnectTunnel(info.mDeviceId);
				synchronized (TunnelManager.this.listeners) {
					for (final TunnelManagerCallback listener : TunnelManager.this.listeners) {
						listener.onTunnelDisconnected(info.mDeviceId, 0);
					}
					break;
				}
			}
		}

	}

	public void removeListener(TunnelManagerCallback listener) {
		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}
	}

	/**
	 * Performs a full connect for one device in the background. Default service ports (FTP 21, FTP
	 * data 60000 up to but not including 60100, REST 80, HTTP 8080) are used unless a getPorts
	 * reply replaces them.
	 */
	private final class ConnectTask extends
			TrackableAsyncTask {
		final DeviceTunnelInfo deviceTunnelInfo;
		final long mDeviceId;
		int ftpPort = 21;
		int ftpDataStart = 60000;
		int ftpDataEnd = 60100;
		int restfulPort = 80;
		int httpPort = 8080;

		public ConnectTask(long deviceId, DeviceTunnelInfo deviceTunnelInfo) {
			super(tracker);
			this.deviceTunnelInfo = deviceTunnelInfo;
			this.mDeviceId = deviceId;
		}

		/**
		 * Undoes a partial connect without checking mIsConnected, since it runs before the record
		 * is marked connected; each call site is reached only after a non-negative session id.
		 */
		private void releaseSession() {
			for (int index : this.deviceTunnelInfo.mTunnepLocalPortIndexMap.values()) {
				tunnelApi.P2PTunnelAgent_StopPortMapping(index);
			}
			this.deviceTunnelInfo.mTunnepLocalPortIndexMap.clear();
			tunnelApi.P2PTunnelAgent_Disconnect(this.deviceTunnelInfo.mSessionId);
			this.deviceTunnelInfo.clearInfo();
		}

		/**
		 * Asks the device's getPorts endpoint for its ports and returns them in a Bundle under
		 * ftp, ftp_data_start, ftp_data_end, restful and http. With waitForResponse false it first
		 * maps local 10001 to remote 10001 and posts to the bound local port with default
		 * timeouts; if that mapping fails, listeners get -4 and null returns. With true it posts
		 * directly to port 10001 at the device address with a 10 second connect timeout. HTTP, IO
		 * or JSON errors give null, which the caller reads as no reply.
		 */
		private Bundle fetchPorts(boolean waitForResponse) {
			if (!waitForResponse) {
				this.deviceTunnelInfo.mLocalRestfulMappingPort = tunnelPortMapping(TunnelManager.this,
						this.mDeviceId, 10001, 10001);

				// The caller checks this same field afterwards to decide whether to release the
				// session.
				if (this.deviceTunnelInfo.mLocalRestfulMappingPort < 0) {
					synchronized (TunnelManager.this.listeners) {
						final Iterator localIterator3 = TunnelManager.this.listeners.iterator();
						while (localIterator3.hasNext()) {
							final TunnelManagerCallback listener = (TunnelManagerCallback) localIterator3
									.next();
							listener.onTunnelConnected(this.mDeviceId,
									this.deviceTunnelInfo, -4);
						}
					}
					return null;
				}
			}

			Bundle bundlePorts = null;

			try {
				HttpClient httpClient;
				// Through the tunnel the port list is asked where its mapping landed.
				String apiUrl = ("http://" + deviceTunnelInfo.mDeviceAddress + ":"
						+ (waitForResponse ? 10001 : deviceTunnelInfo.mLocalRestfulMappingPort) + "/getPorts");
				HttpPost postApi = new HttpPost(apiUrl);
				HttpResponse httpResponse;
				if (!waitForResponse) {
					// Use the default timeout
					httpClient = new DefaultHttpClient();
				} else {
					// Use a 10 seconds connection timeout; no response means
					// the device is treated as a PCX
					HttpParams params = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(params,
							IsInside_TIMEOUT);
					httpClient = new DefaultHttpClient(params);
				}

				httpResponse = httpClient.execute(postApi);
				String result = EntityUtils.toString(httpResponse.getEntity());

				// A missing key makes getInt throw JSONException, so a partial reply yields null
				// rather than a partial Bundle.
				if (result != null) {

					JSONObject localJSONObject = new JSONObject(result);
					int ftp = ((Integer) localJSONObject.getInt("ftp"))
							.intValue();
					int ftp_data_start = ((Integer) localJSONObject
							.getInt("ftp_data_start")).intValue();
					int ftp_data_end = ((Integer) localJSONObject
							.getInt("ftp_data_end")).intValue();
					int restful = ((Integer) localJSONObject.getInt("restful"))
							.intValue();
					int http_port = ((Integer) localJSONObject.getInt("http"))
							.intValue();

					bundlePorts = new Bundle();
					bundlePorts.putInt("ftp", ftp);
					bundlePorts.putInt("ftp_data_start", ftp_data_start);
					bundlePorts.putInt("ftp_data_end", ftp_data_end);
					bundlePorts.putInt("restful", restful);
					bundlePorts.putInt("http", http_port);
				}
				Log.d("test", "result : " + result);
			} catch (ClientProtocolException e) {
				Log.d("test", e.getMessage());
			} catch (IOException e) {
				Log.d("test", e.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return bundlePorts;
		}

		/**
		 * Maps, in order, local 10000 upward to restfulPort, local 36000 upward to httpPort and,
		 * unless RDT file transfer mode is on, local 50000 upward to ftpPort, storing each bound
		 * local port. Each mapping may land up to two ports higher, for example REST on 10000,
		 * 10001 or 10002. A failure on any of these three sends -4 to listeners and returns false
		 * so the caller releases the session.
		 */
		private boolean mapLocalPorts() {
			// Map all ports
			this.deviceTunnelInfo.mLocalRestfulMappingPort = tunnelPortMapping(TunnelManager.this, this.mDeviceId,
					10000, this.restfulPort);
			if (this.deviceTunnelInfo.mLocalRestfulMappingPort < 0) {
				synchronized (TunnelManager.this.listeners) {
					Iterator localIterator2 = TunnelManager.this.listeners
							.iterator();
					while (localIterator2.hasNext()) {
						TunnelManagerCallback localTunnelManagerCallback2 = (TunnelManagerCallback) localIterator2
								.next();
						localTunnelManagerCallback2.onTunnelConnected(
								this.mDeviceId, this.deviceTunnelInfo, -4);
					}
					return false;
				}
			}

			this.deviceTunnelInfo.mLocalHttpdMappingPort = tunnelPortMapping(TunnelManager.this, this.mDeviceId,
					36000, this.httpPort);
			if (this.deviceTunnelInfo.mLocalHttpdMappingPort < 0) {
				synchronized (TunnelManager.this.listeners) {
					Iterator localIterator3 = TunnelManager.this.listeners
							.iterator();
					while (localIterator3.hasNext()) {
						TunnelManagerCallback localTunnelManagerCallback3 = (TunnelManagerCallback) localIterator3
								.next();
						localTunnelManagerCallback3.onTunnelConnected(
								this.mDeviceId, this.deviceTunnelInfo, -4);
					}
					return false;
				}
			}

			if (!P2PCloud.useRDTFileTransferMode()) {
				this.deviceTunnelInfo.mLocalFTPMappingPort = tunnelPortMapping(TunnelManager.this, this.mDeviceId,
						50000, this.ftpPort);
				if (this.deviceTunnelInfo.mLocalFTPMappingPort < 0) {
					synchronized (TunnelManager.this.listeners) {
						final Iterator localIterator4 = TunnelManager.this.listeners
								.iterator();
						while (localIterator4.hasNext()) {
							final TunnelManagerCallback localTunnelManagerCallback4 = (TunnelManagerCallback) localIterator4
									.next();
							localTunnelManagerCallback4.onTunnelConnected(
									this.mDeviceId, this.deviceTunnelInfo, -4);
						}
						return false;
					}
				}

				// The end is exclusive: with the defaults it maps 60000 through 60099, 100
				// mappings with equal local and remote ports. Their indexes are recorded for
				// teardown, but a failed data-port mapping does not stop the connect.
				for (int i = this.ftpDataStart; i < this.ftpDataEnd; i++) {
					tunnelPortMapping(TunnelManager.this, this.mDeviceId, i, i);
				}

			}
			return true;
		}

		/**
		 * Reports results only through listener codes: -101 no network, 0 already or newly
		 * connected, -2 device missing, unreachable, or connect or session check failed, -4 port
		 * mapping failed. The return value is always null.
		 */
		private Void connectDevice() {

			if (!Utils.isConnectToNetwork(TunnelManager.this.mContext)) {
				synchronized (TunnelManager.this.listeners) {
					final Iterator localIterator1 = TunnelManager.this.listeners.iterator();
					while (localIterator1.hasNext()) {
						final TunnelManagerCallback listener = (TunnelManagerCallback) localIterator1
								.next();
						listener.onTunnelConnected(mDeviceId,
								deviceTunnelInfo, -101);
					}
				}
				return null;
			}

			// An already connected device is reported as success without touching its session.
			if (this.deviceTunnelInfo.mIsConnected) {
				synchronized (TunnelManager.this.listeners) {
					Iterator localIterator4 = TunnelManager.this.listeners
							.iterator();
					while (true) {
						if (!localIterator4.hasNext()) {
							break;
						}

						final TunnelManagerCallback listener = (TunnelManagerCallback) localIterator4.next();
						listener.onTunnelConnected(mDeviceId,
								deviceTunnelInfo, 0);

					}
					return null;
				}

			}

			// Disconnect other devices
			for (DeviceTunnelInfo info : deviceTunnelInfos.values()) {
				// This device's own record is not connected at this point, so only other devices
				// are torn down; each teardown is followed by a 500 ms pause and no listener is
				// notified here.
				if (info.mIsConnected) {
					disconnectTunnel(info.mDeviceId);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Disconnect finished
			final P2PCloudContent.Device device = P2PCloudContent.Device
					.restoreDeviceWithId(TunnelManager.this.mContext,
							this.mDeviceId);
			if (device == null) {
				synchronized (TunnelManager.this.listeners) {
					Iterator listner2 = TunnelManager.this.listeners.iterator();
					while (true) {
						if (!listner2.hasNext()) {
							break;
						}

						final TunnelManagerCallback listener = (TunnelManagerCallback) listner2.next();
						listener.onTunnelConnected(mDeviceId,
								deviceTunnelInfo, -2);

					}
					return null;

				}

			}

			// Tunnel start
			boolean lanSearchResult = false;

			log("LanSearch");

			// LAN Search
			int retry = 0;
			// The loop runs exactly once because retry starts at 0 and the test is retry <= 0;
			// raising the bound adds LAN search attempts.
			while (retry <= 0) {
				lanSearchResult = searchLan(device.mUid);
				if (lanSearchResult) {
					break;
				}
				retry++;
			}

			// PING IP
			boolean isInternet = false;
			log("Ping IP");
			// The ping runs only when the LAN search missed; either success lets the connect go
			// ahead, otherwise listeners get -2.
			if (!lanSearchResult) {
				isInternet = pingInternet();
			}
			if (lanSearchResult || isInternet) {

				log("Start Connect Tunnel");

				// Filled by the agent as an out parameter; it is only logged.
				int[] errorMsg = new int[1];
				deviceTunnelInfo.mSessionId = tunnelApi.P2PTunnelAgent_Connect(
						device.mUid, platformKey, platformKey.length, errorMsg);

				log("P2PTunnelAgent_Connect(uid:" + device.mUid + ") sessionID:"
						+ deviceTunnelInfo.mSessionId + " errMsg:" + errorMsg[0]);

				if (deviceTunnelInfo.mSessionId >= 0) {
					int result = checkSession(TunnelManager.this, this.mDeviceId);
					if (result >= 0) {
						// P2P and relay sessions reach the device only through locally mapped
						// ports.
						if (deviceTunnelInfo.mSessionMode != DeviceTunnelInfo.SESSION_MODE_LAN) {
							if (deviceTunnelInfo.mSessionMode == DeviceTunnelInfo.SESSION_MODE_P2P) {
								log("P2P Mode, do port mapping");
							} else if (deviceTunnelInfo.mSessionMode == DeviceTunnelInfo.SESSION_MODE_RELAY) {
								log("Relay Mode, do port mapping");
							}

							Bundle ports = fetchPorts(false);
							// This is negative only when fetchPorts' own 10001 mapping failed, and
							// listeners have already had -4, so the session is released without
							// another callback.
							if (this.deviceTunnelInfo.mLocalRestfulMappingPort < 0) {
								releaseSession();
								return null;
							}
							// A reply replaces the task's default ports before mapLocalPorts runs;
							// no reply keeps the defaults and marks the device as PCX.
							if (ports != null) {
								ftpPort = ports.getInt("ftp");
								ftpDataStart = ports.getInt("ftp_data_start");
								ftpDataEnd = ports.getInt("ftp_data_end");
								restfulPort = ports.getInt("restful");
								httpPort = ports.getInt("http");

								IsPCXDevice = false;
							} else {
								IsPCXDevice = true;
							}

							if (!mapLocalPorts()) {
								releaseSession();
								return null;
							}

						} else {
							log("LAN Mode, direct access pcx");

							// In LAN mode the device is reached at its LAN address on its own
							// ports, so nothing is mapped and the local-port fields hold the
							// device's port numbers.
							Bundle ports = fetchPorts(true);
							if (ports != null) {

								/* Device responded, this is NOT a PCX */

								int ftpPort = ports.getInt("ftp");
								// These locals shadow the task fields of the same names, which
								// keep their defaults.
								int restCtrlPort = ports.getInt("restful");
								int httpPort = ports.getInt("http");

								IsPCXDevice = false;
								deviceTunnelInfo.mLocalRestfulMappingPort = restCtrlPort;
								deviceTunnelInfo.mLocalHttpdMappingPort = httpPort;
								deviceTunnelInfo.mLocalFTPMappingPort = ftpPort;

							} else {
								/* PCX Device, need port mapping */
								IsPCXDevice = true;
								// Switching the address makes later traffic use the mapped local
								// ports, as in the P2P path.
								deviceTunnelInfo.mDeviceAddress = DeviceTunnelInfo.INTERNAL_IP_ADDRESS;
								if (!mapLocalPorts()) {
									releaseSession();
									return null;
								}
							}
						}
						// Set only after every required mapping succeeded, so a failed connect
						// never leaves the record marked connected.
						this.deviceTunnelInfo.mIsConnected = true;
						synchronized (TunnelManager.this.listeners) {
							Iterator localIterator5 = TunnelManager.this.listeners
									.iterator();
							while (true) {
								if (!localIterator5.hasNext()) {
									break;
								}

								final TunnelManagerCallback listener = (TunnelManagerCallback) localIterator5.next();
								listener.onTunnelConnected(mDeviceId,
										deviceTunnelInfo, 0);
							}
							return null;

						}

					} else {
						synchronized (TunnelManager.this.listeners) {
							Iterator localIterator10 = TunnelManager.this.listeners.iterator();
							while (true) {
								if (!localIterator10.hasNext()) {
									break;
								}

								TunnelManagerCallback localTunnelManagerCallback11 = (TunnelManagerCallback) localIterator10
										.next();
								localTunnelManagerCallback11.onTunnelConnected(
										this.mDeviceId, this.deviceTunnelInfo, -2);
							}
						}
						// Listeners hear -2 before the session is released.
						releaseSession();
					}

				} else {
					// The agent returned a negative session id, so there is no session to release.
					synchronized (TunnelManager.this.listeners) {
						Iterator localIterator9 = TunnelManager.this.listeners
								.iterator();
						while (true) {
							if (!localIterator9.hasNext()) {
								break;
							}
							TunnelManagerCallback localTunnelManagerCallback10 = (TunnelManagerCallback) localIterator9
									.next();
							localTunnelManagerCallback10.onTunnelConnected(
									this.mDeviceId, this.deviceTunnelInfo, -2);
						}
					}
				}

			} else {
				// Neither the LAN search nor the ping succeeded, so no session was opened.
				synchronized (TunnelManager.this.listeners) {
					Iterator localIterator8 = TunnelManager.this.listeners
							.iterator();
					while (true) {
						if (!localIterator8.hasNext()) {
							break;
						}
						TunnelManagerCallback localTunnelManagerCallback9 = (TunnelManagerCallback) localIterator8
								.next();
						localTunnelManagerCallback9.onTunnelConnected(
								this.mDeviceId, this.deviceTunnelInfo, -2);
					}
				}
			}
			return null;
		}

		@Override
		protected final Object doInBackground(Object... arguments) {
			return connectDevice();

		}

		/**
		 * Frees the connect slot and starts any queued device. connectWithDevice re-enters
		 * connectLock on the same thread, which Java monitors allow, and claims the slot for the
		 * queued id before queuedDeviceId is cleared.
		 */
		@Override
		protected final void onSuccess(Object v) {
			synchronized (connectLock) {
				connectingDeviceId = null;

				if (queuedDeviceId != null) {
					connectWithDevice(queuedDeviceId);
					queuedDeviceId = null;
				}
			}
		}
	}

	/**
	 * Tears down every connected record in the background and notifies listeners with code 0 once
	 * per device torn down; records that were not connected produce no callback.
	 */
	private final class DisconnectAllTask extends TrackableAsyncTask {
		public DisconnectAllTask() {
			super(tracker);
		}

		@Override
		protected final Object doInBackground(Object... arguments) {
			disconnectAllDevices();
			return null;
		}

		@Override
		protected final void onSuccess(Object v) {

		}

		private Void disconnectAllDevices() {
			for (DeviceTunnelInfo info : deviceTunnelInfos.values()) {
				if (info.mIsConnected) {
					disconnectTunnel(info.mDeviceId);
					synchronized (listeners) {
						for (final TunnelManagerCallback listener : listeners) {
							listener.onTunnelDisconnected(info.mDeviceId, 0);
						}
					}
				}

			}
			return null;

		}

	}

	/**
	 * Tears down one device in the background and then notifies listeners with code 0 in every
	 * case, including a device that was not connected and so was left unchanged.
	 */
	private final class DisconnectTask extends
			TrackableAsyncTask {
		final DeviceTunnelInfo deviceTunnelInfo;
		final long mDeviceId;

		public DisconnectTask(long deviceId, DeviceTunnelInfo deviceTunnelInfo) {
			super(tracker);
			this.deviceTunnelInfo = deviceTunnelInfo;
			this.mDeviceId = deviceId;
		}

		private Void disconnectDevice() {
			disconnectTunnel(this.mDeviceId);

			synchronized (TunnelManager.this.listeners) {
				for (final TunnelManagerCallback listener : listeners) {
					listener.onTunnelDisconnected(mDeviceId, 0);
				}
			}
			return null;
		}

		@Override
		protected final Object doInBackground(Object... arguments) {
			return disconnectDevice();
		}

		@Override
		protected final void onSuccess(Object v) {

		}
	}

	/**
	 * Starts a full disconnect when Utils reports no network after a connectivity change;
	 * regaining the network does not reconnect anything.
	 */
	final class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context paramContext, Intent paramIntent) {
			String action = paramIntent.getAction();
			// The hash match is re-checked with equals, so only the exact action string reaches
			// the handler.
			switch (action.hashCode()) {
			case -1172645946:
				if (!action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
					return;
				}
				if (!Utils.isConnectToNetwork(TunnelManager.this.mContext)) {
					disconnectWithAllDevice();
				}
				break;
			}
		}

	}

}
