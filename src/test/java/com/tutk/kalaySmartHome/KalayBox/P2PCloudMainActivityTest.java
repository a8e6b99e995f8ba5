package com.tutk.kalaySmartHome.KalayBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.SimulatedBox;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.device.apis.TunnelManager;
import com.tutk.kalaySmartHome.KalayBox.service.UploadFloatingService;
import com.tutk.kalaySmartHome.KalayBox.test.TestActivity;
import com.tutk.service.CloudDeviceManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class P2PCloudMainActivityTest {

	private static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Robolectric binds a service with no binder: the host's part, handing each bind its service. */
	public static void serveBinds(Context context, Class<? extends Service>... services) {
		for (Class<? extends Service> type : services) {
			Intent intent = new Intent(context, type);
			Service service = Robolectric.buildService(type, intent).create().get();
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
					intent, new ComponentName(context, type), service.onBind(intent));
		}
	}

	@Test
	public void theBoxListOpensABoxShowsItsDisksAndMakesAFolderInOne() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		P2PCloudContent.init(context);
		P2PCloudContent.Device device = new P2PCloudContent.Device("KBOX0000000000000001");
		device.mDeviceName = "Home box";
		device.mAdminPassword = "888888";
		device.save(context);

		serveBinds(context, CloudDeviceManagerService.class, UploadFloatingService.class);
		ActivityController<P2PCloudMainActivity> controller = Robolectric.buildActivity(P2PCloudMainActivity.class).setup();
		P2PCloudMainActivity activity = controller.get();
		idle(2000);
		ListView list = (ListView) activity.findViewById(com.tutk.smarthome.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Home box", ((TextView) row.findViewById(com.tutk.smarthome.R.id.device_name_text)).getText().toString());
		shadowOf(list).performItemClick(0);
		idle(5000);
		ListView disks = (ListView) activity.findViewById(com.tutk.smarthome.R.id.disk_list);
		assertEquals(2, disks.getAdapter().getCount());

		// the first disk's files, and a new folder in it
		shadowOf(disks).performItemClick(0);
		idle(3000);
		FileListFragment files = (FileListFragment) activity.getFragmentManager().findFragmentById(com.tutk.smarthome.R.id.container);
		files.onOptionsItemSelected(new RoboMenuItem(com.tutk.smarthome.R.id.action_create_new_folder));
		idle(200);
		AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		EditText field = (EditText) shadowOf(name).getView();
		field.setText("Trips");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		File folder = new File(((SimulatedBox) SimulatedNetwork.device("KBOX0000000000000001")).root(), "sda1/Trips");
		for (long end = System.currentTimeMillis() + 5000; !folder.isDirectory() && System.currentTimeMillis() < end; ) idle(100);
		assertTrue(folder.isDirectory());
		controller.pause().stop().destroy();
		TunnelManager.getInstance(context).disconnectWithAllDevice();
		idle(1000);
	}

	@Test
	public void theDrawerOpensTheTestScreensWhoseProviderSelfTestPasses() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		serveBinds(context, CloudDeviceManagerService.class, UploadFloatingService.class);
		P2PCloudMainActivity activity = Robolectric.buildActivity(P2PCloudMainActivity.class).setup().get();
		idle(500);
		ListView drawer = (ListView) activity.getFragmentManager().findFragmentById(com.tutk.smarthome.R.id.navigation_drawer).getView();
		View testScreens = drawer.getAdapter().getView(drawer.getCount() - 2, null, drawer);
		assertEquals(context.getString(com.tutk.smarthome.R.string.box_test_screens), ((TextView) testScreens).getText().toString());
		testScreens.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());

		TestActivity tests = Robolectric.buildActivity(TestActivity.class, started).setup().get();
		tests.findViewById(com.tutk.smarthome.R.id.btn_test_provider).performClick();
		assertEquals("Test provider pass!!", ((TextView) tests.findViewById(com.tutk.smarthome.R.id.test_result)).getText().toString());
	}
}
