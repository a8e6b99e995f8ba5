/*
 * Drives the box's main screen end to end under Robolectric against a simulated box reached
 * through the tunnel manager. Each test saves one box device, serves binds for the two services,
 * builds the main activity and opens the box and its first disk. It then acts through views, menu
 * items and dialogs, and checks the effects on the simulated box's folder on the host disk or in
 * the FileRecord content provider. Because work runs on background threads, idle and waitFor poll
 * the main looper against wall-clock time. The controller field is the state shared with the
 * teardown, which destroys the activity and drops every tunnel.
 */
package com.tutk.kalaySmartHome.KalayBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.SimulatedBox;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.common.FileInfo;
import com.tutk.common.FwUploadInfo;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.device.apis.TunnelManager;
import com.tutk.kalaySmartHome.KalayBox.service.UploadFloatingService;
import com.tutk.kalaySmartHome.KalayBox.test.TestAPIActivity;
import com.tutk.kalaySmartHome.KalayBox.test.TestActivity;
import com.tutk.service.CloudDeviceManagerService;
import com.tutk.service.CloudDeviceRequestResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class P2PCloudMainActivityTest {

	/**
	 * Runs pending main-looper tasks every 20 ms until ms has passed, giving background threads
	 * real time to post results. For example, idle(100) is about five rounds.
	 */
	private static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Robolectric binds a service with no binder: the host's part, handing each bind its service. */
	public static void serveBinds(Context context, Class<? extends Service>... services) {
		// Each service type gets its own created instance. Its onBind result is what a later
		// bindService with an equal explicit intent receives.
		for (Class<? extends Service> type : services) {
			Intent intent = new Intent(context, type);
			Service service = Robolectric.buildService(type, intent).create().get();
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
					intent, new ComponentName(context, type), service.onBind(intent));
		}
	}

	/**
	 * Set whenever a test builds the main activity, and read by the teardown, which skips
	 * everything while it is null.
	 */
	private ActivityController<P2PCloudMainActivity> controller;

	@After
	public void leaveTheBox() throws Exception {
		if (controller == null) return;
		// The activity is destroyed before the tunnels are dropped, then one second of idling lets
		// the disconnect callbacks run.
		controller.pause().stop().destroy();
		TunnelManager.getInstance(RuntimeEnvironment.getApplication()).disconnectWithAllDevice();
		idle(1000);
	}

	/** The box list, its one box opened and its disks listed. */
	private P2PCloudMainActivity openTheBox() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		P2PCloudContent.init(context);
		P2PCloudContent.Device device = new P2PCloudContent.Device("KBOX0000000000000001");
		device.mDeviceName = "Home box";
		device.mAdminPassword = "888888";
		// Saving the device to the provider is what makes it appear in the box list.
		device.save(context);

		serveBinds(context, CloudDeviceManagerService.class, UploadFloatingService.class);
		controller = Robolectric.buildActivity(P2PCloudMainActivity.class).setup();
		P2PCloudMainActivity activity = controller.get();
		// Two seconds for the list to load from the provider and the bound service to come up.
		idle(2000);
		ListView list = (ListView) activity.findViewById(com.tutk.smarthome.R.id.list);
		// Exactly one row must be listed, showing the saved device name.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Home box", ((TextView) row.findViewById(com.tutk.smarthome.R.id.device_name_text)).getText().toString());
		shadowOf(list).performItemClick(0);
		// Five seconds for the tunnel to connect and the disk list to arrive after the row is
		// tapped.
		idle(5000);
		return activity;
	}

	/** The first disk's files. */
	private static FileListFragment openTheFirstDisk(P2PCloudMainActivity activity) throws Exception {
		ListView disks = (ListView) activity.findViewById(com.tutk.smarthome.R.id.disk_list);
		// The simulated box reports two disks. The paths used later show that the first is sda1
		// and that the one named "Card" is sdb1.
		assertEquals(2, disks.getAdapter().getCount());
		shadowOf(disks).performItemClick(0);
		idle(3000);
		// Opening a disk puts its file list fragment in the container.
		return (FileListFragment) activity.getFragmentManager().findFragmentById(com.tutk.smarthome.R.id.container);
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls the condition up to 5 s in idle(100) steps, then asserts it once more so a timeout
		// fails the test.
		for (long end = System.currentTimeMillis() + 5000; !done.call() && System.currentTimeMillis() < end; ) idle(100);
		assertTrue(done.call());
	}

	/** The disk's folder, kept by the simulated box across tests, lists these files. */
	private static boolean lists(ListView list, String... names) {
		java.util.Set<String> shown = new java.util.HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			shown.add(((FileInfo) list.getAdapter().getItem(i)).mFileName);
		// True when every given name is shown; extra rows are allowed, and an empty names list is
		// always true.
		return shown.containsAll(Arrays.asList(names));
	}

	/** The folder's list, refreshed from the box until it shows these files, a row on screen each. */
	private static ListView refreshed(FileListFragment files, String... names) throws Exception {
		ListView list = (ListView) files.getView().findViewById(com.tutk.smarthome.R.id.list);
		// Asks the fragment to reload from the box. The wait then also requires laid-out rows, at
		// least one per name, before rows are clicked.
		files.onRefreshStarted(list);
		waitFor(() -> lists(list, names) && list.getChildCount() >= names.length);
		return list;
	}

	/** A long press on the named file's row selects it. */
	private static void select(FileListFragment files, String name) {
		// Calls the long-click listener directly with a null view and the row's index as both
		// position and id. Every row with that name gets the call.
		ListView list = (ListView) files.getView().findViewById(com.tutk.smarthome.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((FileInfo) list.getAdapter().getItem(i)).mFileName))
				list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
	}

	@Test
	public void theBoxListOpensABoxShowsItsDisksAndAFolderMadeInOneIsFoundAndOpened() throws Exception {
		P2PCloudMainActivity activity = openTheBox();
		FileListFragment files = openTheFirstDisk(activity);
		// an empty name is refused and the dialog stays, yet Back still closes it
		files.onOptionsItemSelected(new RoboMenuItem(com.tutk.smarthome.R.id.action_create_new_folder));
		idle(200);
		AlertDialog empty = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Confirms with the name field left empty.
		empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(200);
		String dialogTag = "com.tutk.p2pcloud.ui.P2PCloudDialogFragment";
		assertNotNull(activity.getFragmentManager().findFragmentByTag(dialogTag));
		empty.onBackPressed();
		idle(200);
		assertNull(activity.getFragmentManager().findFragmentByTag(dialogTag));

		files.onOptionsItemSelected(new RoboMenuItem(com.tutk.smarthome.R.id.action_create_new_folder));
		idle(200);
		AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view is the name field itself.
		EditText field = (EditText) shadowOf(name).getView();
		field.setText("Trips");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The folder must show up under the simulated box's root at sda1/Trips.
		File folder = new File(((SimulatedBox) SimulatedNetwork.device("KBOX0000000000000001")).root(), "sda1/Trips");
		waitFor(folder::isDirectory);

		// the search narrows the disk to the folder, which opens on its own file
		Files.write(new File(folder, "rome.txt").toPath(), "ciao".getBytes());
		ListView list = refreshed(files, "Trips");
		((EditText) files.getView().findViewById(com.tutk.smarthome.R.id.search_input)).setText("TRIP");
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		// Tapping the folder opens it, and its list then holds only rome.txt.
		waitFor(() -> list.getAdapter().getCount() == 1 && lists(list, "rome.txt"));
	}

	@Test
	public void theSearchDropsTheSelectionAndSelectAllLeavesOutTheCameraRecords() throws Exception {
		FileListFragment files = openTheFirstDisk(openTheBox());
		File disk = new File(((SimulatedBox) SimulatedNetwork.device("KBOX0000000000000001")).root(), "sda1");
		// The camera records folder sits beside ordinary files, so the select-all check has
		// something to leave out.
		new File(disk, FileInfo.CAMERA_RECORD_FOLDER_NAME).mkdirs();
		Files.write(new File(disk, "apple.txt").toPath(), "a".getBytes());
		Files.write(new File(disk, "pear.txt").toPath(), "p".getBytes());
		ListView list = refreshed(files, FileInfo.CAMERA_RECORD_FOLDER_NAME, "apple.txt", "pear.txt");
		// The fragment's private adapter, read by reflection, gives access to the selection.
		FileListAdapter adapter = ReflectionHelpers.getField(files, "mAdapter");

		select(files, "pear.txt");
		EditText search = (EditText) files.getView().findViewById(com.tutk.smarthome.R.id.search_input);
		search.setText("apple");
		assertEquals(1, list.getAdapter().getCount());
		// Changing the search text clears the selection made before it.
		assertTrue(adapter.getSelectList().isEmpty());

		search.setText("");
		adapter.setAllSelect();
		// With the search cleared, select-all takes every row but one. For example, rows for the
		// camera folder, apple.txt and pear.txt give two selected, and the loop checks that the
		// camera folder is not among them.
		assertEquals(list.getAdapter().getCount() - 1, adapter.getSelectList().size());
		for (FileInfo selected : adapter.getSelectList())
			assertNotEquals(FileInfo.CAMERA_RECORD_FOLDER_NAME, selected.mFileName);
	}

	@Test
	public void aStorageCheckThatSucceedsWithoutADiskListEmptiesTheDisksShown() throws Exception {
		P2PCloudMainActivity activity = openTheBox();
		ListView disks = (ListView) activity.findViewById(com.tutk.smarthome.R.id.disk_list);
		assertEquals(2, disks.getCount());
		CloudDeviceRequestResult ok = new CloudDeviceRequestResult();
		// A result code of 1 is taken as success. Passing a null disk list must empty the two rows
		// shown, with no idling in between.
		ok.mResultCode = 1;
		((DeviceInfoFragment) activity.getFragmentManager().findFragmentById(com.tutk.smarthome.R.id.container))
				.onStorageChecked(ok, null, new FwUploadInfo());
		assertEquals(0, disks.getCount());
	}

	@Test
	public void aFileOnTheBoxIsRenamedAndAnotherDeleted() throws Exception {
		FileListFragment files = openTheFirstDisk(openTheBox());
		File disk = new File(((SimulatedBox) SimulatedNetwork.device("KBOX0000000000000001")).root(), "sda1");
		Files.write(new File(disk, "notes.txt").toPath(), "milk".getBytes());
		Files.write(new File(disk, "old.txt").toPath(), "eggs".getBytes());
		ListView list = refreshed(files, "notes.txt", "old.txt");

		select(files, "notes.txt");
		View search = files.getView().findViewById(com.tutk.smarthome.R.id.search_input);
		View selection = files.getView().findViewById(com.tutk.smarthome.R.id.file_list_toolbar);
		// Selecting a file reveals the selection toolbar, which must lie below the search bar's
		// container.
		waitFor(() -> selection.getHeight() > 0);
		assertTrue(selection.getTop() >= ((View) search.getParent()).getBottom());
		files.getView().findViewById(com.tutk.smarthome.R.id.button_edit_name).performClick();
		idle(200);
		AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("diary");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> new File(disk, "diary.txt").isFile() && !new File(disk, "notes.txt").exists());

		// Lets the list refresh after the rename before the next selection.
		idle(1000);
		select(files, "old.txt");
		files.getView().findViewById(com.tutk.smarthome.R.id.button_delete).performClick();
		idle(200);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !new File(disk, "old.txt").exists());
	}

	/** In the copy/move picker on screen, the row of this disk (by its name on the box), folder or file. */
	private static void pick(P2PCloudMainActivity activity, String name) throws Exception {
		// Waits until the container holds the copy/move picker, then for the named row to be
		// listed. It taps every row with that name and idles one second for the next level to
		// load.
		waitFor(() -> activity.getFragmentManager().findFragmentById(com.tutk.smarthome.R.id.container) instanceof FileMoveFragment);
		ListView rows = (ListView) activity.getFragmentManager().findFragmentById(com.tutk.smarthome.R.id.container).getView()
				.findViewById(com.tutk.smarthome.R.id.list);
		waitFor(() -> lists(rows, name));
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (name.equals(((FileInfo) rows.getAdapter().getItem(i)).mFileName)) shadowOf(rows).performItemClick(i);
		idle(1000);
	}

	@Test
	public void aFileIsCopiedToTheOtherDiskAndAnotherMovedIntoAFolder() throws Exception {
		P2PCloudMainActivity activity = openTheBox();
		FileListFragment files = openTheFirstDisk(activity);
		File root = ((SimulatedBox) SimulatedNetwork.device("KBOX0000000000000001")).root();
		new File(root, "sda1/Docs").mkdirs();
		Files.write(new File(root, "sda1/plan.txt").toPath(), "plan".getBytes());
		Files.write(new File(root, "sda1/memo.txt").toPath(), "memo".getBytes());
		ListView list = refreshed(files, "plan.txt", "memo.txt", "Docs");

		select(files, "plan.txt");
		// The past button starts a copy: the later wait needs plan.txt on both disks.
		files.getView().findViewById(com.tutk.smarthome.R.id.button_past).performClick();
		pick(activity, "Card");
		activity.getFragmentManager().findFragmentById(com.tutk.smarthome.R.id.container).getView()
				.findViewById(com.tutk.smarthome.R.id.button_move).performClick();
		// Picking the disk named "Card" and confirming writes to sdb1, while the original stays on
		// sda1.
		waitFor(() -> new File(root, "sdb1/plan.txt").isFile() && new File(root, "sda1/plan.txt").isFile());

		idle(1000);
		// After the copy the container holds a file list fragment again. It is fetched anew, since
		// it may not be the earlier instance.
		FileListFragment back = (FileListFragment) activity.getFragmentManager().findFragmentById(com.tutk.smarthome.R.id.container);
		waitFor(() -> lists((ListView) back.getView().findViewById(com.tutk.smarthome.R.id.list), "memo.txt"));
		select(back, "memo.txt");
		back.getView().findViewById(com.tutk.smarthome.R.id.button_move).performClick();
		// "USB disk" then "Docs" lead to sda1/Docs, and the move must leave no memo.txt behind in
		// sda1.
		pick(activity, "USB disk");
		pick(activity, "Docs");
		activity.getFragmentManager().findFragmentById(com.tutk.smarthome.R.id.container).getView()
				.findViewById(com.tutk.smarthome.R.id.button_move).performClick();
		waitFor(() -> new File(root, "sda1/Docs/memo.txt").isFile() && !new File(root, "sda1/memo.txt").exists());
	}

	@Test
	public void twoLocalFilesAreUploadedAndABoxFileDownloadedThroughFtpAndListedAsTransfers() throws Exception {
		File sdcard = Environment.getExternalStorageDirectory();
		Files.write(new File(sdcard, "a.txt").toPath(), "first".getBytes());
		// "first" and "second" are 5 and 6 bytes, the lengths the upload wait checks on the box.
		Files.write(new File(sdcard, "b.txt").toPath(), "second".getBytes());
		P2PCloudMainActivity activity = openTheBox();
		FileListFragment files = openTheFirstDisk(activity);
		File disk = new File(((SimulatedBox) SimulatedNetwork.device("KBOX0000000000000001")).root(), "sda1");
		Files.write(new File(disk, "song.txt").toPath(), "la la".getBytes());

		// upload: the local-file item of the upload menu, two files picked there
		files.onOptionsItemSelected(new RoboMenuItem(com.tutk.smarthome.R.id.action_upload));
		idle(200);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The upload item starts the local picker for a result, and the picker is built from that
		// same intent.
		ShadowActivity.IntentForResult pickIntent = shadowOf(activity).getNextStartedActivityForResult();
		LocalFileListActivity pick = Robolectric.buildActivity(LocalFileListActivity.class, pickIntent.intent).setup().get();
		ListView local = (ListView) pick.findViewById(com.tutk.smarthome.R.id.list);
		waitFor(() -> local.getCount() >= 2);
		for (int i = 0; i < local.getCount(); i++)
			if (((FileInfo) local.getItemAtPosition(i)).mFileName.matches("[ab]\\.txt")) shadowOf(local).performItemClick(i);
		// Clicks upload on every poll round until the picker finishes.
		waitFor(() -> { pick.findViewById(com.tutk.smarthome.R.id.button_upload).performClick(); return pick.isFinishing(); });
		// Hands the picker's result code and intent back to the main activity, which starts the
		// uploads.
		shadowOf(activity).receiveResult(pickIntent.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		waitFor(() -> new File(disk, "a.txt").length() == 5 && new File(disk, "b.txt").length() == 6);

		// download: the box's file, listed by the refresh a finished upload asks for, fetched
		ListView list = (ListView) files.getView().findViewById(com.tutk.smarthome.R.id.list);
		waitFor(() -> lists(list, "a.txt", "b.txt", "song.txt"));
		select(files, "song.txt");
		files.getView().findViewById(com.tutk.smarthome.R.id.button_download).performClick();
		Context context = RuntimeEnvironment.getApplication();
		waitFor(() -> {
			// Looks at the first download record: it must be finished, and its local file must
			// hold the box file's bytes "la la".
			try (Cursor done = context.getContentResolver().query(P2PCloudContent.FileRecord.CONTENT_URI,
					P2PCloudContent.FileRecord.CONTENT_PROJECTION, P2PCloudContent.FileRecord.DOWNLOAD_SELECTION, null, null)) {
				return done.moveToFirst() && done.getInt(P2PCloudContent.FileRecord.CONTENT_STATUS_COLUMN) == P2PCloudContent.FileRecord.STATUS_FINISHED
						&& "la la".equals(new String(Files.readAllBytes(new File(done.getString(P2PCloudContent.FileRecord.CONTENT_LOCAL_PATH_COLUMN)).toPath())));
			}
		});

		// the transfers list from the drawer
		activity.onNavigationDrawerGroupItemSelected(4);
		idle(1000);
		ListView transfers = (ListView) activity.getFragmentManager().findFragmentById(com.tutk.smarthome.R.id.container).getView()
				.findViewById(com.tutk.smarthome.R.id.list);
		// Three records are expected: the two uploads and the one download.
		waitFor(() -> transfers.getAdapter() != null && transfers.getAdapter().getCount() == 3);

		// the overlay's head, shown since the first upload, tapped: its popup lists the transfers
		ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
		// The newest window view is taken as the overlay's head, and a down/up pair at (10, 10)
		// taps it.
		View head = windows.getViews().get(windows.getViews().size() - 1);
		head.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		head.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// Advances the looper clock one second so the tap's delayed work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The popup is now the newest window, and its list shows the same three transfers.
		View popup = windows.getViews().get(windows.getViews().size() - 1);
		assertEquals(3, ((ListView) popup.findViewById(com.tutk.smarthome.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void aDownloadThatFailedIsRetriedFromTheFailedTransfers() throws Exception {
		P2PCloudMainActivity activity = openTheBox();
		FileListFragment files = openTheFirstDisk(activity);
		File gone = new File(((SimulatedBox) SimulatedNetwork.device("KBOX0000000000000001")).root(), "sda1/gone.txt");
		Files.write(gone.toPath(), "back".getBytes());
		ListView list = refreshed(files, "gone.txt");
		select(files, "gone.txt");
		// The file is removed after it was listed and selected, so the download that follows
		// fails.
		gone.delete();
		files.getView().findViewById(com.tutk.smarthome.R.id.button_download).performClick();
		// Status of the first FileRecord row, or -1 while there is none.
		Callable<Integer> status = () -> {
			try (Cursor record = RuntimeEnvironment.getApplication().getContentResolver().query(P2PCloudContent.FileRecord.CONTENT_URI,
					P2PCloudContent.FileRecord.CONTENT_PROJECTION, null, null, null)) {
				return record.moveToFirst() ? record.getInt(P2PCloudContent.FileRecord.CONTENT_STATUS_COLUMN) : -1;
			}
		};
		waitFor(() -> status.call() == P2PCloudContent.FileRecord.STATUS_FAIL);

		// The file is put back so the retry can succeed.
		Files.write(gone.toPath(), "back".getBytes());
		activity.onNavigationDrawerGroupItemSelected(4);
		idle(1000);
		View transfers = activity.getFragmentManager().findFragmentById(com.tutk.smarthome.R.id.container).getView();
		// Switches the transfers list to the failed ones, where exactly one row must appear.
		transfers.findViewById(com.tutk.smarthome.R.id.Fail_button).performClick();
		ListView failed = (ListView) transfers.findViewById(com.tutk.smarthome.R.id.list);
		waitFor(() -> failed.getAdapter().getCount() == 1);
		// Clicks the retry button on a row view freshly made by the adapter; the record must then
		// reach finished.
		failed.getAdapter().getView(0, null, failed).findViewById(com.tutk.smarthome.R.id.reflash_button).performClick();
		waitFor(() -> status.call() == P2PCloudContent.FileRecord.STATUS_FINISHED);
	}

	@Test
	public void aPictureOnTheBoxOpensInTheViewerWhichDeletesIt() throws Exception {
		P2PCloudMainActivity activity = openTheBox();
		FileListFragment files = openTheFirstDisk(activity);
		File disk = new File(((SimulatedBox) SimulatedNetwork.device("KBOX0000000000000001")).root(), "sda1");
		try (FileOutputStream out = new FileOutputStream(new File(disk, "sun.png"))) {
			// A 16 by 12 PNG, so the viewer's bitmap can be recognised by its width.
			Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ListView list = refreshed(files, "sun.png");
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if ("sun.png".equals(((FileInfo) list.getAdapter().getItem(i)).mFileName)) shadowOf(list).performItemClick(i);
		// Tapping the picture starts the viewer for a result.
		Intent view = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ImageViewerActivity.class.getName(), view.getComponent().getClassName());

		ActivityController<ImageViewerActivity> viewing = Robolectric.buildActivity(ImageViewerActivity.class, view).setup();
		ImageViewerActivity viewer = viewing.get();
		ViewPager pager = (ViewPager) viewer.findViewById(com.tutk.smarthome.R.id.photo_viewpager);
		// Waits until the pager's first page shows a bitmap 16 pixels wide, meaning the picture
		// was fetched from the box and decoded.
		waitFor(() -> {
			ImageView shown = pager.getChildCount() == 0 ? null : (ImageView) pager.getChildAt(0).findViewById(com.tutk.smarthome.R.id.imageView);
			return shown != null && shown.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 16;
		});
		viewer.findViewById(com.tutk.smarthome.R.id.button_delete).performClick();
		// Deleting in the viewer must remove the file from the box's disk.
		waitFor(() -> !new File(disk, "sun.png").exists());
		// The viewer is torn down here, since the teardown only handles the main activity.
		viewing.pause().stop().destroy();
	}

	@Test
	public void theDrawerOpensTheTestScreensWhoseSelfTestAndApiCallsRun() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// No box is opened here, only the activity with its services.
		serveBinds(context, CloudDeviceManagerService.class, UploadFloatingService.class);
		controller = Robolectric.buildActivity(P2PCloudMainActivity.class).setup();
		P2PCloudMainActivity activity = controller.get();
		idle(500);
		ListView drawer = (ListView) activity.getFragmentManager().findFragmentById(com.tutk.smarthome.R.id.navigation_drawer).getView();
		// The second-to-last drawer row is the test screens entry.
		View testScreens = drawer.getAdapter().getView(drawer.getCount() - 2, null, drawer);
		assertEquals(context.getString(com.tutk.smarthome.R.string.box_test_screens), ((TextView) testScreens).getText().toString());
		testScreens.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());

		TestActivity tests = Robolectric.buildActivity(TestActivity.class, started).setup().get();
		// The provider self-test writes its verdict into the result view.
		tests.findViewById(com.tutk.smarthome.R.id.btn_test_provider).performClick();
		assertEquals("Test provider pass!!", ((TextView) tests.findViewById(com.tutk.smarthome.R.id.test_result)).getText().toString());

		// the API console, on the box kept under its test UID: the tunnel, then the disks
		P2PCloudContent.Device box = new P2PCloudContent.Device("YOUR_TEST_DEVICE_UID");
		box.mAdminPassword = "888888";
		box.save(context);
		tests.findViewById(com.tutk.smarthome.R.id.btn_test_start_test_main_and_service).performClick();
		TestAPIActivity api = Robolectric.buildActivity(TestAPIActivity.class, shadowOf(tests).getNextStartedActivity()).setup().get();
		TextView output = (TextView) api.findViewById(com.tutk.smarthome.R.id.text_output);
		api.findViewById(com.tutk.smarthome.R.id.api_connect_tunnel).performClick();
		// Connecting the tunnel and then checking storage must print a connection line and then
		// the disk's fields.
		waitFor(() -> output.getText().toString().startsWith("device connected"));
		api.findViewById(com.tutk.smarthome.R.id.api_checkStorage).performClick();
		waitFor(() -> output.getText().toString().contains("mDiskName=Test disk, mRemotePath=sda1"));
	}
}
