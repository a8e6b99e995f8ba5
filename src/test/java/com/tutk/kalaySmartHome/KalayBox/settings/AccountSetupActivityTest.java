/*
 * Runs a new user through the account screen against a stub cloud server. A new server is started
 * before each test, its address is published in the vsaas.url system property, and it is stopped
 * afterwards. The test signs up and opens the link in the last mail the stub recorded, which
 * activates the account. It then logs in with the same address and password and expects the screen
 * to finish and start the main activity.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.tutk.smarthome.MainLooper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tutk.kalaySmartHome.KalayBox.P2PCloudMainActivity;
import com.tutk.smarthome.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AccountSetupActivityTest {

	private CloudServer cloud;

	@Before
	public void startCloud() throws Exception {
		cloud = new CloudServer(0);
		// Set before any activity is built, so code that reads vsaas.url during the test gets this
		// stub's address.
		System.setProperty("vsaas.url", cloud.url());
	}

	@After
	public void stopCloud() {
		cloud.stop();
	}


	/** The shown account form: its fields and buttons in order. */
	private static ViewGroup form(AccountSetupActivity activity) {
		// Runs posted main-thread work first, so the form read next is the one a click just
		// swapped in, not the previous one.
		shadowOf(Looper.getMainLooper()).idle();
		// The shown form is the container's first child, and its fields and buttons are reached by
		// position. A change to the layout order breaks every index used below.
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
	}

	private static void type(ViewGroup form, int field, String text) {
		((EditText) form.getChildAt(field)).setText(text);
	}

	@Test
	public void aNewAccountIsSignedUpActivatedAndLogsInToTheBoxes() throws Exception {
		AccountSetupActivity activity = Robolectric.buildActivity(AccountSetupActivity.class).setup().get();
		// On the login form, child 3 is the sign-up button.
		form(activity).getChildAt(3).performClick(); // sign up
		ViewGroup signup = form(activity);
		type(signup, 0, "kim@example.com");
		type(signup, 1, "secret1");
		type(signup, 2, "secret1");
		signup.getChildAt(3).performClick();
		// EditText extends TextView, so both checks are needed to tell the message page apart from
		// a form whose first field is an input.
		waitFor(() -> form(activity).getChildAt(0) instanceof TextView && !(form(activity).getChildAt(0) instanceof EditText));
		// Takes the newest recorded mail and treats everything from its first "http" to the end as
		// the activation link.
		String mail = cloud.mails().get(cloud.mails().size() - 1);
		// Opening and closing the stream sends the GET request that the stub treats as activation.
		new URL(mail.substring(mail.indexOf("http"))).openStream().close();
		form(activity).getChildAt(2).performClick(); // OK, back to the login

		ViewGroup login = form(activity);
		// The address typed at sign-up is carried over into the login form.
		assertEquals("kim@example.com", ((EditText) login.getChildAt(0)).getText().toString());
		type(login, 1, "secret1");
		login.getChildAt(2).performClick();
		// A successful login finishes this screen. The started activity is then checked.
		waitFor(activity::isFinishing);
		assertEquals(P2PCloudMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
