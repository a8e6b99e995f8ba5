/*
 * Drives push notifications end to end against a stub push server. Registering with the service
 * stores a token and maps the account's stored camera UID to that token on the server. A push
 * later sent for that UID comes back as a system notification whose tap intent names the device.
 * Robolectric only records started services, so runStartedService finds the push service's intent
 * and runs onHandleIntent itself. The test polls with short sleeps while idling the main looper.
 */
package com.tutk.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tutk.smarthome.dev.ClassCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

import general.ThreadTPNS;
import stubserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class IOTC_GCM_IntentServiceTest {

	/** Runs the push service with the intent it was last started with, as the system would. */
	private static boolean runStartedService(Application app) {
		// Drains the recorded started-service intents in order and skips those for other services.
		// It returns false when the queue empties with none for the push service.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;)
			if (IOTC_GCM_IntentService.class.getName().equals(intent.getComponent().getClassName())) {
				Robolectric.buildService(IOTC_GCM_IntentService.class, intent).create().get().onHandleIntent(intent);
				return true;
			}
		return false;
	}

	@Test
	public void theAccountsDevicesAreMappedToThePhoneAndTheirEventsBecomeNotices() throws Exception {
		PushServer push = new PushServer(0);
		// The stub's address is set as a system property before any service runs, so this must
		// come before the registration below.
		System.setProperty("tpns.url", push.url());
		try {
			Application app = RuntimeEnvironment.getApplication();
			// A camera stored in the database gives registration a UID to map to this phone.
			new DatabaseManager(app).addSmartDevBase("ICAM0000000000000001", ClassCode.IP_Camera, "IP Camera", "Porch", "888888", 0, null);

			IOTC_GCM_IntentService.runIntentInService(app, new Intent(IOTC_GCM_IntentService.ACTION_REGISTRATION));
			assertTrue(runStartedService(app));
			String token = app.getSharedPreferences(ThreadTPNS.PREFS, Context.MODE_PRIVATE).getString(ThreadTPNS.PREF_TOKEN, null);
			assertNotNull(token);
			// The mapping happens off the test thread, so this waits up to 100 × 20 ms = 2 s for
			// it; the value stored for the token is expected to be 0.
			for (int i = 0; i < 100 && push.mappings("ICAM0000000000000001").isEmpty(); i++)
				Thread.sleep(20);
			assertEquals(Integer.valueOf(0), push.mappings("ICAM0000000000000001").get(token));

			// Asks the stub to push an alert for the camera; the reply reports one delivery.
			try (InputStream sent = new URL(push.url() + "/push?uid=ICAM0000000000000001&alert=Motion%20at%20the%20porch").openStream()) {
				assertEquals("sent 1", new String(sent.readAllBytes()));
			}
			boolean delivered = false;
			// Waits up to 200 × 20 ms = 4 s. Each round idles the main looper so posted work runs,
			// then runs any push service that has been started.
			for (int i = 0; i < 200 && !delivered; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
				delivered = runStartedService(app);
			}
			assertTrue(delivered);
			// The first notice shows the alert text, and its pending intent carries the camera's
			// UID as push_event_uid.
			Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
			assertEquals("Motion at the porch", shadowOf(notice).getContentText());
			assertEquals("ICAM0000000000000001", shadowOf(notice.contentIntent).getSavedIntent().getStringExtra("push_event_uid"));
		} finally {
			// Stopping the stub in finally frees it even when an assertion fails.
			push.stop();
		}
	}
}
