/*
 * Shows the about screen and fills its version line from the build's version name through a
 * formatted string resource.
 */
package com.tutk.kalaySmartHome;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.tutk.smarthome.BuildConfig;
import com.tutk.smarthome.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before findViewById runs, or the lookup returns null.
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
	}
}
