/*
 * Runs account creation and log-in against a stub cloud whose URL is set as the vsaas.url
 * property. The first test follows one account from start to finish: creation is refused until the
 * terms box is tapped, and a log-in before activation leads to the not-verified page. After
 * activation through the mailed link, a wrong password only clears the field, and the right one
 * opens the home screen. The second test checks that the terms page loads in the app's own web
 * view.
 */
package com.tutk.kalaySmartHome.DeviceOnCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.tutk.smarthome.MainLooper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tutk.kalaySmartHome.WebViewActivity;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.LoadedGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

	private CloudServer cloud;

	@Before
	public void startCloud() throws Exception {
		cloud = new CloudServer(0);
		System.setProperty("vsaas.url", cloud.url());
	}

	@After
	public void stopCloud() {
		// Closes any loading dialog left by a test before the server stops.
		LoadedGateway.closeLoadingDialog();
		cloud.stop();
	}


	/**
	 * Builds a fresh log-in page for each attempt, fills it and taps log-in. It returns without
	 * waiting because the reply arrives asynchronously, and each caller waits for its own outcome.
	 */
	private static LoginPageActivity logIn(String password) {
		LoginPageActivity login = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_email)).setText("sam@example.com");
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void aNewAccountLogsInOnlyOnceActivatedAndWithItsPassword() throws Exception {
		CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
		((EditText) create.findViewById(R.id.create_email)).setText("sam@example.com");
		((EditText) create.findViewById(R.id.create_password)).setText("secret12");
		((EditText) create.findViewById(R.id.create_confirmpw)).setText("secret12");
		create.findViewById(R.id.create_btn).performClick();
		// The first tap, with the terms not yet agreed to, only shows the agree-to-terms tip in a
		// dialog.
		assertEquals(create.getString(R.string.agree_terms_of_use_tip), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		// After a tap on termofuse_off, the second create tap goes through to the server.
		create.findViewById(R.id.termofuse_off).performClick();
		create.findViewById(R.id.create_btn).performClick();
		// Creation completes asynchronously, so the test waits for the started activity.
		waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
		assertEquals(AccountCreatedActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());

		LoginPageActivity early = logIn("secret12");
		waitFor(() -> shadowOf(early).peekNextStartedActivity() != null);
		// An account whose mail link has not been opened is sent to NotVerificationActivity rather
		// than to the home screen.
		assertEquals(NotVerificationActivity.class.getName(), shadowOf(early).getNextStartedActivity().getComponent().getClassName());

		String mail = cloud.mails().get(cloud.mails().size() - 1);
		// Opening the link from the sign-up mail activates the account.
		new URL(mail.substring(mail.indexOf("http"))).openStream().close();
		LoginPageActivity wrong = logIn("wrong");
		// A refused password shows as the emptied password field, and no screen is started.
		waitFor(() -> ((EditText) wrong.findViewById(R.id.edit_password)).getText().length() == 0);
		assertTrue(shadowOf(wrong).peekNextStartedActivity() == null);

		LoginPageActivity right = logIn("secret12");
		waitFor(() -> shadowOf(right).peekNextStartedActivity() != null);
		Intent home = shadowOf(right).getNextStartedActivity();
		// A log-in with the right password after activation opens the home screen.
		assertEquals("com.tutk.kalaySmartHome.ActivityDevicesMain_Gi", home.getComponent().getClassName());
	}

	@Test
	public void theTermsOfUseOpenInTheAppsWebView() {
		CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
		create.findViewById(R.id.termofuse).performClick();
		WebViewActivity terms = Robolectric.buildActivity(WebViewActivity.class, shadowOf(create).getNextStartedActivity()).setup().get();
		// The web view is taken as the first child of the activity's content view, and its last
		// loaded URL must be the terms address.
		WebView page = (WebView) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://vendor.example/terms/", shadowOf(page).getLastLoadedUrl());
	}
}
