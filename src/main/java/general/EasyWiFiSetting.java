package general;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.QueryDeviceObserver;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.dev.ClassCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Puts a new wireless device on the home Wi-Fi: the phone joins the device's own access point,
 * gives the device the home network and its password (with the device password) in the device
 * query, goes back to the home network, and checks the device again there. The end goes to the
 * CheckRDTDevListener: found, or (5566, 7789) when the access point can't be joined, or (5566,
 * 7788) when the device is not found in time; a refused network goes to the CheckDevListener as -4.
 * A camera, which the query finds but can't give the network, is logged in to over AV on its
 * access point, asked for the networks it sees and told to join the home one; it ends at the
 * CheckDevListener, logged in to again on the home network or with the error of the failed step.
 */
public class EasyWiFiSetting implements QueryDeviceObserver, IRegisterIOTCListener {

	private static final int QUERY_TIMEOUT_SECONDS = 20;

	private final WifiManager wifi;
	private final CheckDevListener devListener;
	private final CheckRDTDevListener rdtListener;
	private final String uid, password, deviceAP, deviceAPPassword, ssid, ssidPassword;
	private final IOTCHomeAutomationCtrl ctrl = new IOTCHomeAutomationCtrl();
	private final Recheck recheck = new Recheck();
	private final Handler main = new Handler(Looper.getMainLooper());

	/** The check on the home network, handed on unless this setting was quit. */
	private class Recheck implements CheckRDTDevListener, CheckDevListener {
		public void getRDTCheckingErr(int main, int sub, int timeout) {
			end();
			if (!quit)
				rdtListener.getRDTCheckingErr(main, sub, timeout);
		}

		public void getRDTDeviceCompleted(String productName, ClassCode classCode, short passwordResponse, int wifiResponse, char[] devVer) {
			end();
			if (!quit)
				rdtListener.getRDTDeviceCompleted(productName, classCode, passwordResponse, setWiFiResponse, devVer);
		}

		public void getCheckingErr(int result) {
			end();
			if (!quit)
				devListener.getCheckingErr(result);
		}

		public void getConnected(MyCamera camera) {
			end();
			if (!quit)
				devListener.getConnected(camera);
		}
	}
	private final Context context;
	private final String name;
	private AddStatusCallback callback;
	private int timeoutMs = 120000;
	private Timer timer;
	private int setWiFiResponse;
	private String productName;
	private ClassCode classCode;
	private volatile boolean quit;
	/** The login to a camera on its access point, and the camera once logged in to. */
	private CheckDeviceAlive onAccessPoint;
	private MyCamera camera;
	private final CheckDevListener accessPoint = new CheckDevListener() {
		public void getCheckingErr(int result) {
			fail(result);
		}

		public void getConnected(MyCamera loggedIn) {
			camera = loggedIn;
			camera.registerIOTCListener(EasyWiFiSetting.this);
			status(AddStatusCallback.STEP_CONNECT_DEVICE_BY_AP, "give " + uid + " the network " + ssid);
			camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_LIST_WIFI_REQ, new byte[4]);
		}
	};

	public EasyWiFiSetting(Context context, CheckDevListener devListener, CheckRDTDevListener rdtListener, String name, String uid, String password,
			String deviceAP, String deviceAPPassword, String ssid, String ssidPassword) {
		this.context = context;
		this.wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		this.devListener = devListener;
		this.rdtListener = rdtListener;
		this.name = name;
		this.uid = uid;
		this.password = password;
		this.deviceAP = deviceAP;
		this.deviceAPPassword = deviceAPPassword;
		this.ssid = ssid;
		this.ssidPassword = ssidPassword;
	}

	public void setCheckingTimeout(int ms) {
		timeoutMs = ms;
	}

	public void setCallback(AddStatusCallback callback) {
		this.callback = callback;
	}

	private void status(int step, String message) {
		if (callback != null)
			callback.updateStatus(step, message);
	}

	/** Joins (or adds and joins) a network of the phone; false when the phone refuses it. */
	private boolean join(String network, String networkPassword) {
		String quoted = "\"" + network + "\"";
		List<WifiConfiguration> saved = wifi.getConfiguredNetworks();
		for (WifiConfiguration config : saved == null ? new ArrayList<WifiConfiguration>() : saved)
			if (quoted.equals(config.SSID))
				return wifi.enableNetwork(config.networkId, true);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quoted;
		if (networkPassword == null || networkPassword.isEmpty())
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		else
			config.preSharedKey = "\"" + networkPassword + "\"";
		int id = wifi.addNetwork(config);
		return id >= 0 && wifi.enableNetwork(id, true);
	}

	public void startSetWiFi() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				if (!quit) {
					quit(false);
					rdtListener.getRDTCheckingErr(CheckDeviceAlive.NOT_FOUND_MAIN, CheckDeviceAlive.NOT_FOUND_SUB, timeoutMs);
				}
			}
		}, timeoutMs);
		status(AddStatusCallback.STEP_CONNECT_DEVICE_AP, "join " + deviceAP);
		if (!join(deviceAP, deviceAPPassword)) {
			end();
			rdtListener.getRDTCheckingErr(CheckDeviceAlive.NOT_FOUND_MAIN, CheckDeviceAlive.NOT_FOUND_SUB + 1, 0);
			return;
		}
		status(AddStatusCallback.STEP_CONNECT_DEVICE_BY_AP, "give " + uid + " the network " + ssid);
		ctrl.queryDeviceClassCodeAndProdNameAndWiFi(uid, password, QUERY_TIMEOUT_SECONDS, this, ssid, ssidPassword);
	}

	/** The phone goes back to the home network. */
	public void addWifi() {
		join(ssid, ssidPassword);
	}

	private void end() {
		if (timer != null)
			timer.cancel();
	}

	/** Stops reporting; a camera logged in to on its access point is let go. */
	public void quit(boolean handedOn) {
		quit = true;
		end();
		if (onAccessPoint != null)
			onAccessPoint.quit(false);
	}

	@Override
	public void queryDeviceWiFiListAndSetWiFiCompleted(ArrayList<CMD_11_WifiInfo> wifiList, int setWiFiResponse) {
		if (quit || classCode == ClassCode.IP_Camera)
			return;
		if (setWiFiResponse != 1) {
			end();
			devListener.getCheckingErr(-4);
			return;
		}
		this.setWiFiResponse = setWiFiResponse;
		recheck();
	}

	/** The device joins the home network; the phone goes back to it and checks the device there. */
	private void recheck() {
		status(AddStatusCallback.STEP_WAITING_DEVICE_REBOOT, uid + " joins " + ssid);
		status(AddStatusCallback.STEP_CONNECT_WIFI, "join " + ssid);
		addWifi();
		status(AddStatusCallback.STEP_RECHECK_CLASSCODE, "check " + uid + " on " + ssid);
		new CheckDeviceAlive(context, recheck, recheck, name, uid, password).startCheck();
	}

	@Override
	public void queryDevicePasswordCompleted(String password, short response) {
		if (!quit && response != 1 && classCode != ClassCode.IP_Camera) {
			end();
			rdtListener.getRDTDeviceCompleted(productName, classCode, response, -1, ctrl.devVer);
		}
	}

	@Override
	public void queryDeviceCompleted(String productName, ClassCode classCode) {
		this.productName = productName;
		this.classCode = classCode;
		if (quit || classCode != ClassCode.IP_Camera)
			return;
		onAccessPoint = new CheckDeviceAlive(context, accessPoint, recheck, name, uid, password);
		onAccessPoint.logIn();
	}

	/** The camera on the access point is let go, and the step that failed is told. */
	private void fail(int result) {
		end();
		onAccessPoint.quit(false);
		if (!quit)
			devListener.getCheckingErr(result);
	}

	@Override
	public void queryDeviceTimeOut() {
		if (!quit) {
			end();
			rdtListener.getRDTCheckingErr(CheckDeviceAlive.NOT_FOUND_MAIN, CheckDeviceAlive.NOT_FOUND_SUB, 0);
		}
	}

	@Override
	public void queryDeviceFailed(int main, int sub) {
		queryDeviceTimeOut();
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, final int type, final byte[] data) {
		main.post(new Runnable() {
			public void run() {
				if (quit)
					return;
				if (type == AVIOCTRLDEFs.IOTYPE_LIST_WIFI_RESP) {
					List<String> seen = new AVIOCTRLDEFs.SMsgAVIoctrlListWifiApResp(data).ssids;
					if (seen.isEmpty())
						fail(-8);
					else if (!seen.contains(ssid))
						fail(-4);
					else
						EasyWiFiSetting.this.camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_SET_WIFI_REQ,
								AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(ssid, ssidPassword));
				} else if (type == AVIOCTRLDEFs.IOTYPE_SET_WIFI_RESP) {
					if (Packet.byteArrayToInt_Little(data, 0) != 0) {
						fail(-4);
						return;
					}
					onAccessPoint.quit(false);
					recheck();
				}
			}
		});
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo, byte[] info, boolean isIFrame, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}
}
