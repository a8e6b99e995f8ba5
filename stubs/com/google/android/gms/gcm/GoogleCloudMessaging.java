/*
 * Stand-in for Google Cloud Messaging's client (not served), with the member the app calls: a
 * registration with the push server stand-in (the setting tpns.url), which hands out a token, and
 * a background poll that delivers the messages for that token to the app as GCM does, as
 * com.google.android.c2dm.intent.RECEIVE broadcasts with the message's fields as extras.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class GoogleCloudMessaging {

	private static final long POLL_MS = 500;
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	private static String get(String path) throws IOException {
		try (InputStream in = new URL(System.getProperty("tpns.url", "http://push.example") + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A token for this app, whose messages then arrive as broadcasts while the process runs. */
	public String register(String... senderIds) throws IOException {
		final String token = get("/gcm/register?app=" + URLEncoder.encode(context.getPackageName(), "UTF-8")).trim();
		Thread poll = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(POLL_MS);
					JSONArray messages = new JSONArray(get("/gcm/receive?token=" + URLEncoder.encode(token, "UTF-8")));
					for (int i = 0; i < messages.length(); i++) {
						JSONObject message = messages.getJSONObject(i);
						Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName());
						for (Iterator<String> keys = message.keys(); keys.hasNext();) {
							String key = keys.next();
							intent.putExtra(key, message.getString(key));
						}
						context.sendBroadcast(intent);
					}
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					// the push server is away for now; the next poll tries again
				}
			}
		}, "GcmPoll");
		poll.setDaemon(true);
		poll.start();
		return token;
	}
}
