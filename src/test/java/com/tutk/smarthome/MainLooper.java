package com.tutk.smarthome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** For the tests: the main looper run until the app has done what a test waits for. */
public final class MainLooper {

	/** Idles the main looper until this holds, for at most 10 s. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}
}
