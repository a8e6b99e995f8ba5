/*
 * Checks ThreadTPNS against a local PushServer whose URL goes into the tpns.url property. With no
 * stored push token, an op 2 run maps nothing. With token phone-1 and an Interval of 2 stored for
 * the UID, op 2 maps the token at 60. A following op 1 run removes that mapping.
 */
package general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class ThreadTPNSTest {

	/**
	 * join makes each run finish before the server's mappings are read.
	 */
	private static void runTPNS(Context context, int op) throws InterruptedException {
		ThreadTPNS thread = new ThreadTPNS(context, "ICAM0000000000000001", op, 2);
		thread.start();
		thread.join();
	}

	@Test
	public void aDeviceIsMappedToThePhonesPushTokenWithItsIntervalAndUnmapped() throws Exception {
		PushServer push = new PushServer(0);
		System.setProperty("tpns.url", push.url());
		try {
			Context context = RuntimeEnvironment.getApplication();
			runTPNS(context, 2);
			assertTrue(push.mappings("ICAM0000000000000001").isEmpty());

			context.getSharedPreferences(ThreadTPNS.PREFS, Context.MODE_PRIVATE).edit().putString(ThreadTPNS.PREF_TOKEN, "phone-1").commit();
			context.getSharedPreferences("Interval", Context.MODE_PRIVATE).edit().putInt("ICAM0000000000000001", 2).commit();
			runTPNS(context, 2);
			// The stored Interval of 2 reaches the server as 60 for token phone-1.
			assertEquals(Collections.singletonMap("phone-1", 60), push.mappings("ICAM0000000000000001"));
			runTPNS(context, 1);
			assertTrue(push.mappings("ICAM0000000000000001").isEmpty());
			// An interval code of 6 gives Integer.MAX_VALUE.
			assertEquals(Integer.MAX_VALUE, ThreadTPNS.getIntervalSecond(6));
		} finally {
			// Stops the server even when an assertion fails.
			push.stop();
		}
	}
}
