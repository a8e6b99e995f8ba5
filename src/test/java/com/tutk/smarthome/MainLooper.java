package com.tutk.smarthome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** For the tests: the main looper run until the app has done what a test waits for. */
public final class MainLooper {

	/** Idles the main looper until this holds, for at most 10 s. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		waitFor(done, 10000);
	}

	/** Idles the main looper until this holds, for at most this many milliseconds. */
	public static void waitFor(Callable<Boolean> done, long ms) throws Exception {
		for (long end = System.currentTimeMillis() + ms; !done.call() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}
}
