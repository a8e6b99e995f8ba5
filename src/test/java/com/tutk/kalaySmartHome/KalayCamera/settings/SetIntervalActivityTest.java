/*
 * Checks SetIntervalActivity, opened with a device UID and interval 0. It must list seven choices.
 * A pick must be stored in the "Interval" preferences under the UID, returned as the "interval"
 * extra and registered with a PushServer whose URL is put in the tpns.url property.
 */
package com.tutk.kalaySmartHome.KalayCamera.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.tutk.smarthome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import general.ThreadTPNS;
import stubserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class SetIntervalActivityTest {

	@Test
	public void aPickedIntervalIsStoredReturnedAndGivenToThePushServer() throws Exception {
		PushServer push = new PushServer(0);
		System.setProperty("tpns.url", push.url());
		try {
			SetIntervalActivity screen = Robolectric.buildActivity(SetIntervalActivity.class,
					new Intent().putExtra("dev_uid", "ICAM0000000000000001").putExtra("interval", 0)).setup().get();
			// A push token is stored before the pick, because the server keeps its mapping under
			// that token.
			screen.getSharedPreferences(ThreadTPNS.PREFS, Context.MODE_PRIVATE).edit().putString(ThreadTPNS.PREF_TOKEN, "phone-1").commit();
			ListView list = screen.findViewById(R.id.lvTimeZone);
			assertEquals(7, list.getAdapter().getCount());

			shadowOf(list).performItemClick(3);
			assertEquals(3, screen.getSharedPreferences("Interval", Context.MODE_PRIVATE).getInt("ICAM0000000000000001", -1));
			assertEquals(3, shadowOf(screen).getResultIntent().getIntExtra("interval", -1));
			// Polls at most 100 times with 20 ms sleeps, about two seconds, since the push request
			// is sent off the main thread.
			for (int i = 0; i < 100 && push.mappings("ICAM0000000000000001").isEmpty(); i++)
				Thread.sleep(20);
			// Position 3 is stored and returned as 3, but the server receives 300 for this token.
			assertEquals(Integer.valueOf(300), push.mappings("ICAM0000000000000001").get("phone-1"));
		} finally {
			push.stop();
		}
	}
}
