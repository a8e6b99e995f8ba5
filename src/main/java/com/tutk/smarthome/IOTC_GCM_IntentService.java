package com.tutk.smarthome;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tutk.Logger.Glog;

import java.io.IOException;

import general.ThreadTPNS;

/**
 * The phone's push: registers for a push token (the app's action
 * com.tutk.iotc.gcm.REGISTRATION), keeps it for ThreadTPNS and maps the account's devices to it,
 * and shows each device event that arrives (com.google.android.c2dm.intent.RECEIVE, extras "uid"
 * and "alert") as a notice that opens the app on that device.
 */
public class IOTC_GCM_IntentService extends IntentService {

	private static final String TAG = "IOTC_GCM_IntentService";
	public static final String ACTION_REGISTRATION = "com.tutk.iotc.gcm.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String SENDER_ID = "000000000000";
	private static final String CHANNEL = "device_events";

	public static boolean mSupportBaidu = false;

	public IOTC_GCM_IntentService() {
		super(TAG);
	}

	/** Hands the intent (a registration or a push message) to this service. */
	public static void runIntentInService(Context context, Intent intent) {
		context.startService(new Intent(intent).setClass(context, IOTC_GCM_IntentService.class));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (ACTION_REGISTRATION.equals(intent.getAction()))
			register();
		else if (ACTION_RECEIVE.equals(intent.getAction()) && intent.getStringExtra("uid") != null)
			notify(intent.getStringExtra("uid"), intent.getStringExtra("alert"));
	}

	private void register() {
		try {
			String token = GoogleCloudMessaging.getInstance(this).register(SENDER_ID);
			getSharedPreferences(ThreadTPNS.PREFS, MODE_PRIVATE).edit().putString(ThreadTPNS.PREF_TOKEN, token).commit();
			for (String uid : new DatabaseManager(this).getSmartDevices())
				new ThreadTPNS(this, uid, ThreadTPNS.OP_MAP, 2).start();
		} catch (IOException e) {
			Glog.E(TAG, "no push registration: " + e);
		}
	}

	private void notify(String uid, String alert) {
		Intent open = new Intent().setClassName(this, "com.tutk.kalaySmartHome.DeviceOnCloud.LoginPageActivity")
				.putExtra("push_event_uid", uid).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		Notification notice = new Notification.Builder(this, CHANNEL).setSmallIcon(R.drawable.icon_default).setContentTitle(getString(R.string.app_name))
				.setContentText(alert).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, uid.hashCode(), open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build();
		manager.notify(uid.hashCode(), notice);
	}
}
