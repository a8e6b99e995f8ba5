/*
 * Tests the cloud account screens against stub servers. Before each test, a CloudServer and a
 * PushServer start and their URLs go into the vsaas.url and tpns.url system properties. An account
 * is then signed up and activated by opening the link in its last mail, and its email and password
 * are stored as the app's account. The three tests change the password from the account screen,
 * reset a forgotten password by mail, and log out. Each checks the outcome on the stub cloud or in
 * the device database.
 */
package com.tutk.kalaySmartHome.DeviceOnCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tutk.smarthome.MainLooper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.LoadedGateway;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

import stubserver.CloudServer;
import stubserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoSettingActivityTest {

	private CloudServer cloud;
	private PushServer push;
	private Context context;

	@Before
	public void loggedIn() throws Exception {
		cloud = new CloudServer(0);
		// Set before the sign-up two lines down, whose mail the cloud stub then holds.
		System.setProperty("vsaas.url", cloud.url());
		push = new PushServer(0);
		System.setProperty("tpns.url", push.url());
		VSaaS_JSON_API.UserAPI_Signup("amy@example.com", "secret12");
		// Opening the sign-up link activates the account, so the tests below can log in with it.
		followLastMail();
		context = RuntimeEnvironment.getApplication();
		CloudAccountInfo.putEmail(context, "amy@example.com");
		CloudAccountInfo.putPassword(context, "secret12");
	}

	@After
	public void stopServers() {
		// Closes any loading dialog a test left open before both servers stop.
		LoadedGateway.closeLoadingDialog();
		cloud.stop();
		push.stop();
	}

	/**
	 * Takes the newest mail and opens everything from its first "http" to the end as a URL,
	 * closing the stream at once because only the server's side effect matters. It then reads the
	 * newest mail again, which is a new one when following the link made the server send another,
	 * as the reset test relies on.
	 */
	private String followLastMail() throws Exception {
		String mail = cloud.mails().get(cloud.mails().size() - 1);
		new URL(mail.substring(mail.indexOf("http"))).openStream().close();
		return cloud.mails().get(cloud.mails().size() - 1);
	}


	private static String loginCode(String password) throws Exception {
		// The tests take "1" as the code of a log-in the cloud accepts.
		return new JSONObject(VSaaS_JSON_API.UserAPI_login("amy@example.com", password)).getString("code");
	}

	@Test
	public void theCloudPasswordIsChangedFromTheAccountScreen() throws Exception {
		AccountInfoSettingActivity account = Robolectric.buildActivity(AccountInfoSettingActivity.class).setup().get();
		account.findViewById(R.id.layoutChangePwd).performClick();
		// The change screen is started for a result, and this intent is passed back at the end of
		// the test.
		Intent change = shadowOf(account).getNextStartedActivityForResult().intent;
		ChangePWSettingActivity changing = Robolectric.buildActivity(ChangePWSettingActivity.class, change).setup().get();
		((EditText) changing.findViewById(R.id.old_pw)).setText("secret12");
		((EditText) changing.findViewById(R.id.new_pw)).setText("newpass34");
		((EditText) changing.findViewById(R.id.confirm_new_pw)).setText("newpass34");
		changing.findViewById(R.id.layoutUpdate).performClick();
		// The update completes asynchronously, so the test waits until a dialog with an OK button
		// exists before pressing it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(changing).getResultCode());
		// The cloud must accept the new password once the change screen returns RESULT_OK.
		assertEquals("1", loginCode("newpass34"));

		// Returning RESULT_OK from the change screen makes the account screen finish.
		shadowOf(account).receiveResult(change, Activity.RESULT_OK, null);
		assertTrue(account.isFinishing());
	}

	@Test
	public void aForgottenPasswordIsResetByMail() throws Exception {
		ResetPageActivity reset = Robolectric.buildActivity(ResetPageActivity.class).setup().get();
		// a badly formed address is noticed, and OK leaves the page to correct it
		((EditText) reset.findViewById(R.id.edit_email)).setText("amy@");
		reset.findViewById(R.id.reset_btn).performClick();
		// Runs the posted work so the error dialog exists before its OK button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertFalse(reset.isFinishing());
		assertNull(shadowOf(reset).getNextStartedActivity());
		((EditText) reset.findViewById(R.id.edit_email)).setText("amy@example.com");
		reset.findViewById(R.id.reset_btn).performClick();
		// Polls the stub's newest mail until it is the reset mail.
		waitFor(() -> cloud.mails().get(cloud.mails().size() - 1).contains("reset"));
		// Following the reset link makes the server send a mail with the new password after its
		// last ": " on a line; the greedy ".*: " strips everything up to that point, so "password:
		// abc" leaves "abc".
		String newPassword = followLastMail().replaceAll(".*: ", "");
		assertEquals("1", loginCode(newPassword));
	}

	/** The log-out's own ending (System.exit after 3 s) is not let run here. */
	@Test
	public void loggingOutRemovesTheAccountsDevicesFromThePhone() throws Exception {
		DatabaseManager db = new DatabaseManager(context);
		// A stored gateway row gives the log-out something to remove from the phone.
		db.addSmartDevBase("GWAY0000000000000001", ClassCode.TUTKGateway, "Smart Gateway", "Hall", "888888", 0, "");
		AccountInfoSettingActivity account = Robolectric.buildActivity(AccountInfoSettingActivity.class).setup().get();
		account.findViewById(R.id.logout_area).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		// The removal runs asynchronously after OK.
		waitFor(() -> !db.haveSmartDevBase("GWAY0000000000000001"));
		assertFalse(db.haveSmartDevBase("GWAY0000000000000001"));
		// Dismisses every dialog the log-out showed and drains the looper, so nothing shown here
		// carries into the next test.
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) shown.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
