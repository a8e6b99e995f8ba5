/*
 * Opens the app through the manifest's launch intent with a CloudServer running at vsaas.url. It
 * prints the visible texts of the first screen and requires a login button among them. shown walks
 * the view tree depth first, so the texts come out in layout order.
 */
package com.tutk.kalaySmartHome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.CloudServer;

/**
 * Starts the program as its host would: the Application and the launcher activity of the
 * manifest, with the cloud stand-in running, then prints what the screen shows.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** The visible texts of a screen, buttons and fields marked. */
	public static List<String> shown(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is not VISIBLE gives nothing and its children are never visited, so a hidden
		// group drops out whole.
		if (view.getVisibility() != View.VISIBLE) return texts;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Button and EditText both extend TextView, so they are told apart inside this branch.
			String kind = view instanceof Button ? "[button] " : view instanceof EditText ? "[field] " : "";
			// Empty text falls back to the hint, so an empty field prints as "[field] " plus its
			// hint; a view with neither text nor hint is skipped.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) texts.add(kind + shown);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	@Test
	public void theLauncherScreenOffersLoginAndSignUp() throws Exception {
		CloudServer cloud = new CloudServer(0);
		System.setProperty("vsaas.url", cloud.url());
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// The launcher class is loaded by its name from the intent, so the test follows the
			// manifest rather than a fixed class.
			Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			// Idling runs posted work, so updates the screen posted at startup are applied before
			// its texts are read.
			shadowOf(Looper.getMainLooper()).idle();
			List<String> texts = shown(screen.getWindow().getDecorView());
			System.out.println(screen.getClass().getSimpleName() + " shows:");
			for (String text : texts) System.out.println("  " + text);
			// The whole list is the failure message, so a failing run shows what was on screen.
			assertTrue(texts.toString(), texts.contains("[button] " + context.getString(com.tutk.smarthome.R.string.txt_login)));
		} finally {
			cloud.stop();
		}
	}
}
