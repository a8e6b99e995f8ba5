/*
 * Drives EasyWiFiSetting for the simulated gateway. setWiFi builds a setting whose two listeners
 * feed a queue, starts it, and returns the first result while idling the main looper for up to 30
 * seconds. The test checks that the SSID Nowhere fails with -4. It also checks that HomeNet
 * succeeds: the gateway is found again with password and Wi-Fi answers of 1, and the simulated
 * device stores that SSID.
 */
package general;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tutk.IOTC.SimulatedGateway;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.dev.ClassCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EasyWiFiSettingTest {

	private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();

	/**
	 * getConnected adds nothing, so only an error, a not-found or an RDT completion ends the wait.
	 */
	private Object[] setWiFi(String ssid) throws InterruptedException {
		EasyWiFiSetting setting = new EasyWiFiSetting(RuntimeEnvironment.getApplication(), new CheckDevListener() {
			public void getCheckingErr(int result) {
				results.add(new Object[] { "error", result });
			}

			public void getConnected(MyCamera camera) {
			}
		}, new CheckRDTDevListener() {
			public void getRDTCheckingErr(int main, int sub, int timeout) {
				results.add(new Object[] { "notFound", sub });
			}

			public void getRDTDeviceCompleted(String productName, ClassCode classCode, short passwordResponse, int wifiResponse, char[] devVer) {
				results.add(new Object[] { "device", classCode, passwordResponse, wifiResponse });
			}
		}, "New", "GWAY0000000000000001", "888888", "SmartGW-0001", "12345678", ssid, "homepass1");
		setting.startSetWiFi();
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Object[] result = results.poll(20, TimeUnit.MILLISECONDS);
			if (result != null) {
				setting.quit(false);
				return result;
			}
		}
		throw new AssertionError("no result");
	}

	@Test
	public void aGatewayTakesAHomeNetworkItSeesAndIsFoundAgainThere() throws Exception {
		// Index 1 is the error code for an error and the sub code for a not-found, so -4 is
		// accepted from either listener.
		assertEquals(-4, setWiFi("Nowhere")[1]);
		Object[] found = setWiFi("HomeNet");
		assertEquals(ClassCode.TUTKGateway, found[1]);
		assertEquals((short) 1, found[2]);
		// found[3] is the Wi-Fi answer, autoboxed to Integer, so it is compared with the int 1.
		assertEquals(1, found[3]);
		assertEquals("HomeNet", ((SimulatedGateway) SimulatedNetwork.device("GWAY0000000000000001")).wifiSsid());
	}
}
