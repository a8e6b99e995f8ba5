/*
 * Runs CheckDeviceAlive against simulated devices and records the first callback from either
 * listener as a tagged array in one shared queue. check starts a single check and idles the main
 * looper while polling for up to 30 seconds. Once any result arrives, check quits the run and
 * returns that result. Gateways answer through the RDT listener with product name, class, password
 * answer and version, and cameras through the camera listener.
 */
package general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
public class CheckDeviceAliveTest {

	/**
	 * Index 1 of an entry is the UID for a connected camera, the error code for an error, and the
	 * product name for a found device.
	 */
	private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();

	private final CheckDevListener cameras = new CheckDevListener() {
		public void getCheckingErr(int result) {
			results.add(new Object[] { "error", result });
		}

		public void getConnected(MyCamera camera) {
			results.add(new Object[] { "camera", camera.getUID() });
		}
	};

	private final CheckRDTDevListener devices = new CheckRDTDevListener() {
		public void getRDTCheckingErr(int main, int sub, int timeout) {
			results.add(new Object[] { "notFound", main, sub });
		}

		public void getRDTDeviceCompleted(String productName, ClassCode classCode, short passwordResponse, int wifiResponse, char[] devVer) {
			results.add(new Object[] { "device", productName, classCode, passwordResponse, devVer });
		}
	};

	/**
	 * Only the first result counts: quit(false) stops the check as soon as one arrives, and a
	 * timeout throws naming the UID.
	 */
	private Object[] check(String uid, String password) throws InterruptedException {
		CheckDeviceAlive check = new CheckDeviceAlive(RuntimeEnvironment.getApplication(), cameras, devices, "New", uid, password);
		check.startCheck();
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Object[] result = results.poll(20, TimeUnit.MILLISECONDS);
			if (result != null) {
				check.quit(false);
				return result;
			}
		}
		throw new AssertionError("no result for " + uid);
	}

	@Test
	public void aGatewayIsFoundWithItsClassNameVersionAndPasswordAnswer() throws Exception {
		Object[] found = check("GWAY0000000000000001", "888888");
		assertEquals("device", found[0]);
		assertEquals("Smart Gateway", found[1]);
		assertEquals(ClassCode.TUTKGateway, found[2]);
		assertEquals((short) 1, found[3]);
		assertArrayEquals(new char[] { 1, 0, 0 }, (char[]) found[4]);
		// A wrong gateway password still finds the device, but its password answer becomes 0
		// instead of 1.
		assertEquals((short) 0, check("GWAY0000000000000001", "000000")[3]);
		assertEquals("notFound", check("NOSUCHUID00000000000", "888888")[0]);
	}

	@Test
	public void aCameraIsLoggedInToOrRefusesAWrongPassword() throws Exception {
		assertEquals("ICAM0000000000000001", check("ICAM0000000000000001", "888888")[1]);
		// A refused camera password comes back through getCheckingErr, so index 1 holds -3 rather
		// than a UID.
		assertEquals(-3, check("ICAM0000000000000001", "000000")[1]);
	}
}
