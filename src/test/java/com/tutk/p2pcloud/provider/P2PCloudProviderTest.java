/*
 * Checks that P2PCloudContent saves an account and a device that points to it. It restores the
 * device by UID and the account by id, and it removes the device when the account is deleted. init
 * runs first with the application context. The ids filled in by save link the device to the
 * account through mAccountId.
 */
package com.tutk.p2pcloud.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.tutk.common.provider.P2PCloudContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class P2PCloudProviderTest {

	@Test
	public void savesAndRestoresABoxOfAnAccountAndDropsItWithTheAccount() {
		Context context = RuntimeEnvironment.getApplication();
		P2PCloudContent.init(context);

		P2PCloudContent.Account account = new P2PCloudContent.Account();
		account.mAccountName = "ann@example.com";
		account.mPassword = "secret";
		// save fills in account.mId, which the device then uses as its account reference.
		account.save(context);

		P2PCloudContent.Device device = new P2PCloudContent.Device("BOX0000000000000001A");
		device.mDeviceName = "Living room box";
		device.mAccountId = account.mId;
		device.mAutoBackup = true;
		device.save(context);

		// The device is restored by UID, and the asserts that follow compare each field that was
		// saved.
		P2PCloudContent.Device restored = P2PCloudContent.Device.restoreDeviceWithUID(context, "BOX0000000000000001A");
		assertNotNull(restored);
		assertEquals(device.mId, restored.mId);
		assertEquals("Living room box", restored.mDeviceName);
		assertEquals(account.mId, restored.mAccountId);
		assertEquals(true, restored.mAutoBackup);
		assertEquals("ann@example.com", P2PCloudContent.Account.restoreAccountWithId(context, account.mId).mAccountName);

		// delete returns the number of account rows removed, here one. The device goes with its
		// account, so restoring it by id then gives null.
		assertEquals(1, P2PCloudContent.delete(context, P2PCloudContent.Account.CONTENT_URI, account.mId));
		assertNull(P2PCloudContent.Device.restoreDeviceWithId(context, device.mId));
	}
}
