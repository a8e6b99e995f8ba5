package com.parse;

import com.tutk.kalaySmartHome.KalayHomeApplication;

/**
 * The app's Application for tests: Robolectric makes a new Application for each test, while
 * Parse's set-up is static and may run once a process, so each test starts from a reset Parse.
 */
public class TestKalayHomeApplication extends KalayHomeApplication {

	@Override
	public void onCreate() {
		Parse.destroy();
		super.onCreate();
	}
}
