/*
 * Exercises the account and device calls of VSaaS_JSON_API against a stub cloud server and checks
 * the code field of each JSON reply. Each test gets its own server, whose address is set as the
 * vsaas.url property before any call. The server keeps the mails it would send in a list, so
 * followMailLink stands in for a user clicking an activation or reset link. One test takes an
 * account from signup through activation, login, password change and reset. The other adds,
 * rejects, updates, lists and deletes the devices of an account.
 */
package com.tutk.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class VSaaS_JSON_APITest {

	private CloudServer cloud;

	@Before
	public void startCloud() throws Exception {
		// A new server for each test keeps accounts and mails from carrying over between tests.
		cloud = new CloudServer(0);
		System.setProperty("vsaas.url", cloud.url());
	}

	@After
	public void stopCloud() {
		cloud.stop();
	}

	private static String code(String response) throws Exception {
		// Codes are compared as strings because TAG_CODE is read with getString.
		return new JSONObject(response).getString(VSaaS_JSON_API.TAG_CODE);
	}

	/** Follows the link of the last mail, as its reader would. */
	private String followMailLink() throws Exception {
		String mail = cloud.mails().get(cloud.mails().size() - 1);
		// The link is everything from the first "http" to the end of the mail.
		HttpURLConnection link = (HttpURLConnection) new URL(mail.substring(mail.indexOf("http"))).openConnection();
		assertEquals(200, link.getResponseCode());
		// The mail list is read again, so a mail sent in answer to the click, such as one holding
		// a new password, is the one returned.
		return cloud.mails().get(cloud.mails().size() - 1);
	}

	@Test
	public void aNewAccountLogsInOnceActivatedAndItsPasswordCanBeChangedAndReset() throws Exception {
		assertEquals("1", code(VSaaS_JSON_API.UserAPI_Signup("ann@example.com", "secret1")));
		// A second signup with the same address is refused, whatever its password.
		assertEquals(VSaaS_JSON_API.RESP_USER_EXISTED, code(VSaaS_JSON_API.UserAPI_Signup("ann@example.com", "other")));
		assertEquals(VSaaS_JSON_API.RESP_USER_NOT_ACTIVE, code(VSaaS_JSON_API.UserAPI_login("ann@example.com", "secret1")));
		// No token is given until the account is activated.
		assertNull(VSaaS_JSON_API.JWT_Auth("ann@example.com", "secret1"));

		assertEquals("1", code(VSaaS_JSON_API.UserAPI_SendActiveEmail("ann@example.com")));
		followMailLink();
		assertEquals(VSaaS_JSON_API.RESP_USER_INCORRECT, code(VSaaS_JSON_API.UserAPI_login("ann@example.com", "wrong")));
		assertEquals(VSaaS_JSON_API.RESP_SUCCESS, code(VSaaS_JSON_API.UserAPI_login("ann@example.com", "secret1")));

		String token = VSaaS_JSON_API.JWT_Auth("ann@example.com", "secret1");
		assertNotNull(token);
		// A change is accepted only when the old password matches.
		assertEquals(VSaaS_JSON_API.RESP_USER_INCORRECT, code(VSaaS_JSON_API.UserAPI_ChangePassword(token, "wrong", "secret2")));
		assertEquals("1", code(VSaaS_JSON_API.UserAPI_ChangePassword(token, "secret1", "secret2")));
		assertEquals("1", code(VSaaS_JSON_API.UserAPI_login("ann@example.com", "secret2")));

		assertEquals("1", code(VSaaS_JSON_API.UserAPI_ForgotPassword("ann@example.com")));
		// Keeps what follows the last ": " on the line, which is the password the reset mail
		// holds.
		String newPassword = followMailLink().replaceAll(".*: ", "");
		// The reset replaces the changed password, so that password no longer logs in.
		assertEquals(VSaaS_JSON_API.RESP_USER_INCORRECT, code(VSaaS_JSON_API.UserAPI_login("ann@example.com", "secret2")));
		assertEquals("1", code(VSaaS_JSON_API.UserAPI_login("ann@example.com", newPassword)));
	}

	@Test
	public void theCloudKeepsTheDevicesOfEachAccount() throws Exception {
		VSaaS_JSON_API.UserAPI_Signup("bob@example.com", "secret1");
		// The signup leaves a mail on the fresh server. Following it activates the account, so
		// JWT_Auth can give a token.
		followMailLink();
		String token = VSaaS_JSON_API.JWT_Auth("bob@example.com", "secret1");

		assertEquals("1", code(VSaaS_JSON_API.DevicecAPI_Add(token, "GWAY0000000000000001", "admin", "888888", "Home", "0", "244", "1")));
		assertEquals(VSaaS_JSON_API.RESP_DEV_UID_DUP, code(VSaaS_JSON_API.DevicecAPI_Add(token, "GWAY0000000000000001", "admin", "888888", "Home", "0", "244", "1")));
		// A UID shorter than the 20-character ones is refused as invalid.
		assertEquals(VSaaS_JSON_API.RESP_DEV_UID_INVALID, code(VSaaS_JSON_API.DevicecAPI_Add(token, "short", "admin", "888888", "X", "0", "244", "1")));
		// The stub cannot reach this second gateway, so adding it fails and it does not appear in
		// the list below.
		assertEquals(VSaaS_JSON_API.RESP_DEV_CONNEC_FAILED, code(VSaaS_JSON_API.DevicecAPI_Add(token, "GWAY0000000000000002", "admin", "888888", "Off", "0", "244", "1")));
		assertEquals("1", code(VSaaS_JSON_API.DeviceAPI_Update(token, "GWAY0000000000000001", "1", "Living room", "123456")));

		JSONArray list = new JSONObject(VSaaS_JSON_API.DevicecAPI_GetList(token)).getJSONArray(VSaaS_JSON_API.TAG_RESULT);
		// Only the first add succeeded. The update changed its nickname and password, and
		// dev_class keeps the 244 given when it was added.
		assertEquals(1, list.length());
		assertEquals("Living room", list.getJSONObject(0).getString("nickname"));
		assertEquals("123456", list.getJSONObject(0).getString("password"));
		assertEquals(244, list.getJSONObject(0).getInt("dev_class"));

		assertEquals("1", code(VSaaS_JSON_API.DevicecAPI_Del(token, "GWAY0000000000000001")));
		// After the deletion the account lists no devices.
		assertEquals(0, new JSONObject(VSaaS_JSON_API.DevicecAPI_GetList(token)).getJSONArray(VSaaS_JSON_API.TAG_RESULT).length());
	}
}
