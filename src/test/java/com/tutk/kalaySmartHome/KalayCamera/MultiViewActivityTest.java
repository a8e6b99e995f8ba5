/*
 * Robolectric tests that drive the camera screens against the simulated network: the camera list
 * in MultiViewActivity, the live view, and the recording, sensitivity, motion-grid, cruise and
 * mail settings screens. The @Before method puts the porch camera into both
 * ActivityDevicesMain_Gi.mCameraList and InitCamActivity.DeviceList. Both lists are static and
 * shared by every test, so @After disconnects the camera and clears them. Each test connects the
 * camera and builds each screen from the intent the previous screen started. It acts on views
 * through Robolectric shadows, then polls with waitFor until the SimulatedCamera fields or the
 * shared DeviceInfo show the result.
 */
package com.tutk.kalaySmartHome.KalayCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.tutk.smarthome.MainLooper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.SimulatedCamera;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.KalayCamera.settings.GridEventSettingsActivity;
import com.tutk.kalaySmartHome.KalayCamera.settings.MailSettingsActivity;
import com.tutk.kalaySmartHome.KalayCamera.settings.SetRecModeActivity;
import com.tutk.kalaySmartHome.KalayCamera.settings.SetSensitivityActivity;
import com.tutk.smarthome.CustomCommand;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.device.HomeAutomationCamera;
import com.tutk.smarthome.device.SmartDevFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultiViewActivityTest {

	/**
	 * Rebuilt before every test, so connection state from one test cannot leak into the next.
	 */
	private HomeAutomationCamera camera;

	/** The camera as the home screen leaves it: connected, in its list and in DeviceList. */
	@Before
	public void theHomeScreensCamera() {
		// The cast relies on ClassCode.IP_Camera producing a HomeAutomationCamera; any other type
		// fails setup with a ClassCastException.
		camera = (HomeAutomationCamera) SmartDevFactory.onStart_NewSmartDev(RuntimeEnvironment.getApplication(),
				"ICAM0000000000000001", ClassCode.IP_Camera, "888888", "IP Camera", "Porch", 0, null);
		ActivityDevicesMain_Gi.mCameraList.add(camera);
		// The DeviceInfo entry repeats the UID and password and adds the camera's UUID; tests read
		// it back as DeviceList.get(0) and pass its UID and UUID to screens as extras.
		InitCamActivity.DeviceList.add(new DeviceInfo(1, camera.getCamera().getUUID(), "Porch", "ICAM0000000000000001", "admin", "888888", "", 0, 0, null));
	}

	@After
	public void forgetTheCamera() {
		// The session is closed before the lists are cleared, so nothing the test opened keeps
		// running against an entry that is gone.
		camera.disconnect();
		ActivityDevicesMain_Gi.mCameraList.clear();
		InitCamActivity.DeviceList.clear();
	}


	@Test
	public void theCameraIsShownLiveAndItsRecordingModeIsChanged() throws Exception {
		// setup() runs create, start and resume, so the list exists before the camera is connected
		// and must update from the live connection.
		ActivityController<MultiViewActivity> multiView = Robolectric.buildActivity(MultiViewActivity.class).setup();
		MultiViewActivity multi = multiView.get();
		camera.connect();
		DeviceInfo porch = InitCamActivity.DeviceList.get(0);
		// Both the snapshot and the connected status text are written into the shared DeviceInfo
		// by the running connection; checking the row any earlier could see it empty.
		waitFor(() -> porch.Snapshot != null && multi.getString(R.string.connstus_connected).equals(porch.Status));
		// The list is the first child of the content view; row 0 is the add row (another test
		// clicks it to start the QR code screen), so the porch camera is row 1.
		ListView cameras = (ListView) ((android.view.ViewGroup) multi.findViewById(android.R.id.content)).getChildAt(0);
		// The second child of a camera row holds text that starts with the nickname.
		assertTrue(String.valueOf(((TextView) ((android.view.ViewGroup) cameras.getAdapter().getView(1, null, cameras)).getChildAt(1)).getText()).startsWith("Porch"));
		shadowOf(cameras).performItemClick(1);
		// The started intent is reused to build LiveViewActivity, so the live view gets exactly
		// the extras the list chose.
		Intent live = shadowOf(multi).getNextStartedActivity();
		assertEquals(LiveViewActivity.class.getName(), live.getComponent().getClassName());

		ActivityController<LiveViewActivity> liveView = Robolectric.buildActivity(LiveViewActivity.class, live).setup();
		// SimulatedNetwork.device returns the object behind this UID, whose public fields the test
		// sets and reads directly.
		SimulatedCamera simulated = (SimulatedCamera) SimulatedNetwork.device("ICAM0000000000000001");
		// recordType is set before the pause and resume, so the mode 1 checked in the settings
		// intent below can only have come from the camera.
		simulated.recordType = 1;
		liveView.pause().resume();
		// The sleep lets replies arrive on the network threads; idling the main looper then runs
		// the callbacks they posted.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the item id is given; the handler answers by starting the recording settings screen
		// with the current mode as the "mode" extra.
		liveView.get().onOptionsItemSelected(new RoboMenuItem(R.string.txtRecordSetting));
		Intent settings = shadowOf(liveView.get()).getNextStartedActivity();
		assertEquals(1, settings.getIntExtra("mode", -1));

		SetRecModeActivity recording = Robolectric.buildActivity(SetRecModeActivity.class, settings).setup().get();
		ListView modes = (ListView) recording.findViewById(R.id.lvTimeZone);
		// Clicking position 2 makes the camera's recordType 2, so the list position is what is
		// sent as the mode.
		shadowOf(modes).performItemClick(2);
		waitFor(() -> simulated.recordType == 2);

		// Going back finishes the live view with RESULT_OK and a "snapshot" byte array for the
		// list screen.
		liveView.get().onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(liveView.get()).getResultCode());
		assertNotNull(shadowOf(liveView.get()).getResultIntent().getByteArrayExtra("snapshot"));
		// The camera's frames stop here, not in a later test.
		liveView.pause();
		multiView.pause();
	}

	/**
	 * Registers another camera in both static lists the same way as the porch camera, but with
	 * index 2 and the nickname Cam. No connect call is made here.
	 */
	private HomeAutomationCamera addCamera(String uid, String password) {
		HomeAutomationCamera added = new HomeAutomationCamera("Cam", uid, "admin", password);
		ActivityDevicesMain_Gi.mCameraList.add(added);
		InitCamActivity.DeviceList.add(new DeviceInfo(2, added.getCamera().getUUID(), "Cam", uid, "admin", password, "", 0, 0, null));
		return added;
	}

	@Test
	public void theListShowsTheStateEachCameraCameToBeforeItOpened() throws Exception {
		// The simulated network rejects password 000000 for ...0002 and knows no device ...0099,
		// so these two settle in the wrong-password and unknown-device states.
		HomeAutomationCamera wrongPassword = addCamera("ICAM0000000000000002", "000000");
		HomeAutomationCamera unknown = addCamera("ICAM0000000000000099", "888888");
		waitFor(() -> camera.getCamera().isChannelConnected(0) && wrongPassword.getCamera().getState() == Camera.CONNECTION_STATE_WRONG_PASSWORD
				&& unknown.getCamera().getState() == Camera.CONNECTION_STATE_UNKNOWN_DEVICE);
		// The screen is built only after all three states are reached, so its rows must show
		// states that existed before it opened.
		ActivityController<MultiViewActivity> multiView = Robolectric.buildActivity(MultiViewActivity.class).setup();
		MultiViewActivity multi = multiView.get();
		ListView cameras = (ListView) ((android.view.ViewGroup) multi.findViewById(android.R.id.content)).getChildAt(0);
		// Rows 1 to 3 follow the list order (porch, wrong password, unknown), and each row's text
		// must end with its status string.
		int[] states = { R.string.connstus_connected, R.string.connstus_wrong_password, R.string.connstus_unknown_device };
		for (int i = 0; i < states.length; i++)
			assertTrue(String.valueOf(((TextView) ((android.view.ViewGroup) cameras.getAdapter().getView(i + 1, null, cameras)).getChildAt(1)).getText())
					.endsWith(multi.getString(states[i])));
		multiView.pause();
		// These two cameras are not covered by @After, so they are disconnected here.
		wrongPassword.disconnect();
		unknown.disconnect();
	}

	@Test
	public void theMotionSensitivityIsReadFromTheCameraAndChanged() throws Exception {
		SimulatedCamera simulated = (SimulatedCamera) SimulatedNetwork.device("ICAM0000000000000001");
		// The camera's sensitivity 50 must come through as the "sens" extra of the event settings
		// intent.
		simulated.sensitivity = 50;
		camera.connect();
		DeviceInfo porch = InitCamActivity.DeviceList.get(0);
		// The live view is started directly with the UID, the UUID and channel 0.
		ActivityController<LiveViewActivity> liveView = Robolectric.buildActivity(LiveViewActivity.class, new Intent()
				.putExtra("dev_uid", porch.UID).putExtra("dev_uuid", porch.UUID).putExtra("camera_channel", 0)).setup();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		liveView.get().onOptionsItemSelected(new RoboMenuItem(R.string.txtEventSetting));
		Intent motion = shadowOf(liveView.get()).getNextStartedActivity();
		assertEquals(50, motion.getIntExtra("sens", -1));

		GridEventSettingsActivity grid = Robolectric.buildActivity(GridEventSettingsActivity.class, motion).setup().get();
		grid.findViewById(R.id.layoutSensitivity).performClick();
		Intent levels = shadowOf(grid).getNextStartedActivityForResult().intent;
		SetSensitivityActivity sensitivity = Robolectric.buildActivity(SetSensitivityActivity.class, levels).setup().get();
		// Position 3 in the sensitivity list is sent to the camera as 100; the wait checks the
		// value the camera now holds.
		shadowOf((ListView) sensitivity.findViewById(R.id.lvTimeZone)).performItemClick(3);
		waitFor(() -> simulated.sensitivity == 100);
		liveView.pause();
	}

	@Test
	public void anAreaOfTheMotionGridIsSwitchedOnAndTheCameraKeepsIt() throws Exception {
		SimulatedCamera simulated = (SimulatedCamera) SimulatedNetwork.device("ICAM0000000000000001");
		// Every grid cell starts on except cell 0, so the test can watch cell 0 go from 0 to 1.
		Arrays.fill(simulated.grid, (byte) 1);
		simulated.grid[0] = 0;
		camera.connect();
		DeviceInfo porch = InitCamActivity.DeviceList.get(0);
		waitFor(() -> camera.getCamera().isChannelConnected(0));
		ActivityController<LiveViewActivity> liveView = Robolectric.buildActivity(LiveViewActivity.class, new Intent()
				.putExtra("dev_uid", porch.UID).putExtra("dev_uuid", porch.UUID).putExtra("camera_channel", 0)).setup();
		// The live view copies the camera's grid into porch.eventGridStatus; cell 0 reading 0
		// shows the off cell was read.
		waitFor(() -> porch.eventGridStatus != null);
		assertEquals(0, porch.eventGridStatus[0]);
		liveView.get().onOptionsItemSelected(new RoboMenuItem(R.string.txtEventSetting));
		GridEventSettingsActivity grid = Robolectric.buildActivity(GridEventSettingsActivity.class,
				shadowOf(liveView.get()).getNextStartedActivity()).setup().get();
		GridView cells = (GridView) grid.findViewById(R.id.gridView);
		// Clicking cell 0 changes it only on screen; the camera's cell 0 becomes 1 only after Save
		// is clicked.
		shadowOf(cells).performItemClick(0);
		grid.findViewById(R.id.layoutSave).performClick();
		waitFor(() -> simulated.grid[0] == 1);
		liveView.pause();
	}

	@Test
	public void theCamerasCruiseModeIsMarkedOnItsButton() throws Exception {
		((SimulatedCamera) SimulatedNetwork.device("ICAM0000000000000001")).cruise = CustomCommand.AVIOCTRL_CRUISEMODE_ALL;
		camera.connect();
		DeviceInfo porch = InitCamActivity.DeviceList.get(0);
		waitFor(() -> camera.getCamera().isChannelConnected(0));
		ActivityController<LiveViewActivity> liveView = Robolectric.buildActivity(LiveViewActivity.class, new Intent()
				.putExtra("dev_uid", porch.UID).putExtra("dev_uuid", porch.UUID).putExtra("camera_channel", 0)).setup();
		ImageButton patrol = (ImageButton) liveView.get().findViewById(R.id.btn_cruise_patrol);
		// getCreatedFromResId names the resource a drawable came from: patrol must show large_dot
		// while stop keeps btn_level_dot.
		waitFor(() -> shadowOf(patrol.getDrawable()).getCreatedFromResId() == R.drawable.large_dot);
		assertEquals(R.drawable.btn_level_dot, shadowOf(((ImageButton) liveView.get().findViewById(R.id.btn_cruise_stop)).getDrawable()).getCreatedFromResId());
		liveView.pause();
	}

	@Test
	public void theMailAlertReceiverIsGivenToTheCamera() throws Exception {
		SimulatedCamera simulated = (SimulatedCamera) SimulatedNetwork.device("ICAM0000000000000001");
		camera.connect();
		DeviceInfo porch = InitCamActivity.DeviceList.get(0);
		waitFor(() -> camera.getCamera().isChannelConnected(0));
		MailSettingsActivity mail = Robolectric.buildActivity(MailSettingsActivity.class, new Intent()
				.putExtra("dev_uid", porch.UID).putExtra("dev_uuid", porch.UUID)).setup().get();
		((EditText) mail.findViewById(R.id.etAccount)).setText("alerts");
		((EditText) mail.findViewById(R.id.etSender)).setText("cam@example.com");
		((EditText) mail.findViewById(R.id.etReceiver)).setText("me@example.com");
		// The back key goes through onKeyDown. The receiver address is then expected in the
		// camera's mail task bytes, and the screen must be finishing.
		mail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> new String(simulated.mailTask, StandardCharsets.UTF_8).contains("me@example.com"));
		assertTrue(mail.isFinishing());
	}
}
