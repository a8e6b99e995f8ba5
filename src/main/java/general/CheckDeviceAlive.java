/*
 * Each instance runs one check. startCheck sends the class and name query, and its answers arrive
 * through the QueryDeviceObserver methods. queryDeviceCompleted stores the product name and class.
 * A camera then goes to logIn, whose session and channel results arrive through the IOTC listener
 * methods; any other class is reported once the password answer arrives. The quit flag silences
 * each reporting callback.
 */
package general;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.QueryDeviceObserver;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.dev.ClassCode;

import java.util.ArrayList;

/**
 * Checks that a device to be added answers with its password. It queries the device's class and
 * name; a device that takes no RDT channel is a camera, which is then logged in to over AV.
 * Cameras end at the CheckDevListener, other devices at the CheckRDTDevListener, both on the main
 * thread.
 */
public class CheckDeviceAlive implements QueryDeviceObserver, IRegisterIOTCListener {

	/**
	 * EasyWiFiSetting reuses this pair, and sends NOT_FOUND_SUB + 1 when the device's access point
	 * can't be joined.
	 */
	public static final int NOT_FOUND_MAIN = 5566, NOT_FOUND_SUB = 7788;
	private static final int QUERY_TIMEOUT_SECONDS = 20;

	private final CheckDevListener camListener;
	private final CheckRDTDevListener rdtListener;
	private final String name, uid, password;
	private final IOTCHomeAutomationCtrl ctrl = new IOTCHomeAutomationCtrl();
	/**
	 * Only the camera callbacks are posted here; the query callbacks call the RDT listener on
	 * whatever thread they arrive on.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());
	private AddStatusCallback callback;
	private MyCamera camera;
	private String productName;
	private ClassCode classCode;
	/**
	 * Volatile so that a quit made on one thread is seen by callbacks running on another.
	 */
	private volatile boolean quit;

	public CheckDeviceAlive(Context context, CheckDevListener camListener, CheckRDTDevListener rdtListener, String name, String uid, String password) {
		this.camListener = camListener;
		this.rdtListener = rdtListener;
		this.name = name;
		this.uid = uid;
		this.password = password;
	}

	public void setCallback(AddStatusCallback callback) {
		this.callback = callback;
	}

	/**
	 * The callback must be set before this call for this status step to be shown.
	 */
	public void startCheck() {
		if (callback != null)
			callback.updateStatus(AddStatusCallback.STEP_CHECK_CLASSCODE, uid);
		ctrl.queryDeviceClassCodeAndProdName(uid, password, QUERY_TIMEOUT_SECONDS, this);
	}

	/** Stops reporting; a camera logged in to is let go unless it is handed on (handedOn). */
	public void quit(boolean handedOn) {
		quit = true;
		if (camera != null && !handedOn)
			camera.disconnect();
	}

	@Override
	public void queryDeviceTimeOut() {
		if (!quit)
			rdtListener.getRDTCheckingErr(NOT_FOUND_MAIN, NOT_FOUND_SUB, 0);
	}

	@Override
	public void queryDeviceFailed(int main, int sub) {
		// The error codes from the query are dropped; a failure is reported as not found, the same
		// as a timeout.
		if (!quit)
			rdtListener.getRDTCheckingErr(NOT_FOUND_MAIN, NOT_FOUND_SUB, 0);
	}

	@Override
	public void queryDeviceCompleted(String productName, ClassCode classCode) {
		this.productName = productName;
		this.classCode = classCode;
		// The name and class are stored even after quit; any class other than a camera waits here
		// for the password answer.
		if (quit || classCode != ClassCode.IP_Camera)
			return;
		logIn();
	}

	/** Logs in to the camera over AV; the CheckDevListener is told how that ended. */
	void logIn() {
		// The user is always admin; connect must come before start, which opens AV channel 0 with
		// the password.
		camera = new MyCamera(name, uid, "admin", password);
		camera.registerIOTCListener(this);
		camera.connect(uid);
		camera.start(0, "admin", password);
	}

	@Override
	public void queryDevicePasswordCompleted(String password, short response) {
		// Reports -1 for Wi-Fi, since this query sets none. If this arrives before
		// queryDeviceCompleted, the name and class are still null.
		if (!quit && classCode != ClassCode.IP_Camera)
			rdtListener.getRDTDeviceCompleted(productName, classCode, response, -1, ctrl.devVer);
	}

	@Override
	public void queryDeviceWiFiListAndSetWiFiCompleted(ArrayList<CMD_11_WifiInfo> wifiList, int setWiFiResponse) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, final int resultCode) {
		main.post(new Runnable() {
			public void run() {
				// Connecting and connected stay silent so that the channel result decides; any
				// other session state gives -5.
				if (!quit && resultCode != Camera.CONNECTION_STATE_CONNECTING && resultCode != Camera.CONNECTION_STATE_CONNECTED)
					camListener.getCheckingErr(-5);
			}
		});
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, final int resultCode) {
		main.post(new Runnable() {
			public void run() {
				if (quit)
					return;
				// The camera is kept, so quit(true) leaves it open for the listener; a wrong
				// password gives -3, any other state -7.
				if (resultCode == Camera.CONNECTION_STATE_CONNECTED)
					camListener.getConnected(CheckDeviceAlive.this.camera);
				else
					camListener.getCheckingErr(resultCode == Camera.CONNECTION_STATE_WRONG_PASSWORD ? -3 : -7);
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

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
	}
}
