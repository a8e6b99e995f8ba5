/*
 * Checks that the local-file upload picker refuses a file over 4 GiB when the box's disk is FAT32,
 * and that a second pick including a name already on the remote list also gets a dialog instead of
 * finishing. The test first makes a sparse 5 GiB file and an empty notes.txt in external storage
 * and saves one box device. It then registers the cloud device manager's binder for binding,
 * connects the tunnel and opens the picker on "/sdb1/" with a remote list holding notes.txt. After
 * each upload click it reads the dialog the activity shows, and the teardown disconnects every
 * device.
 */
package com.tutk.kalaySmartHome.KalayBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.tutk.common.FileInfo;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.device.apis.TunnelManager;
import com.tutk.service.CloudDeviceManagerService;
import com.tutk.smarthome.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalFileListActivityTest {

	/**
	 * Robolectric's application for this test, used for the provider, the service intent and the
	 * tunnel manager.
	 */
	private Context context = RuntimeEnvironment.getApplication();

	@After
	public void disconnect() throws Exception {
		// Disconnecting posts work to the main looper, so the twenty 50 ms rounds that follow
		// (about one second) sleep and then idle the looper to let those callbacks run before the
		// next test.
		TunnelManager.getInstance(context).disconnectWithAllDevice();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Returns the index of the first row whose FileInfo name equals name. It throws an
	 * AssertionError carrying the name when no row matches, so a missing file fails the test by
	 * name.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++)
			if (name.equals(((FileInfo) list.getItemAtPosition(i)).mFileName)) return i;
		throw new AssertionError(name);
	}

	/**
	 * Idles the looper so the dialog's commit runs, then reads the title argument of the fragment
	 * under the dialog tag. It dismisses the dialog and executes pending transactions, so a later
	 * lookup of that tag sees only a new dialog. It throws a NullPointerException if no dialog was
	 * shown.
	 */
	private static String shownDialog(LocalFileListActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("com.tutk.p2pcloud.ui.P2PCloudDialogFragment");
		String title = dialog.getArguments().getString("P2PCloudDialogFragment.FAT32_UPDATE_SIZE_LIMIT_TITLE");
		dialog.dismiss();
		activity.getFragmentManager().executePendingTransactions();
		return title;
	}

	@Test
	public void aFileOver4GBForAFat32DiskAndANameTakenThereAreRefused() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		try (RandomAccessFile big = new RandomAccessFile(new File(root, "film.mkv"), "rw")) {
			// 5L keeps the product a long: 5 * 1024^3 = 5368709120 bytes, above 4 GiB
			// (4294967296), while the same product in int arithmetic would overflow.
			big.setLength(5L * 1024 * 1024 * 1024);
		}
		new File(root, "notes.txt").createNewFile();
		P2PCloudContent.init(context);
		P2PCloudContent.Device box = new P2PCloudContent.Device("KBOX0000000000000001");
		box.mAdminPassword = "888888";
		box.save(context);
		Intent bind = new Intent(context, CloudDeviceManagerService.class);
		// The service is built and bound by hand, and the shadow hands this binder to any
		// bindService call for an equal intent.
		CloudDeviceManagerService.LocalBinder binder = (CloudDeviceManagerService.LocalBinder)
				Robolectric.buildService(CloudDeviceManagerService.class, bind).create().get().onBind(bind);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName(context, CloudDeviceManagerService.class), binder);
		binder.getService().connectWithDevice(box.mId);
		// Polls every 20 ms for up to 10 s until the tunnel reports connected. On timeout the loop
		// just ends without failing.
		for (long end = System.currentTimeMillis() + 10000; !TunnelManager.getInstance(context).isTunnelConnected(box.mId) && System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();

		FileInfo remote = new FileInfo();
		remote.mFileName = "notes.txt";
		ArrayList<FileInfo> remoteFiles = new ArrayList<FileInfo>();
		remoteFiles.add(remote);
		// The remote file list holds notes.txt, so that name counts as already taken on the remote
		// disk.
		LocalFileListActivity pick = Robolectric.buildActivity(LocalFileListActivity.class, new Intent()
				.putExtra(LocalFileListActivity.BUNDLE_KEY_PATH, "/sdb1/")
				.putExtra(LocalFileListActivity.BUNDLE_KEY_DEVICE_ID, box.mId)
				.putExtra(LocalFileListActivity.BUNDLE_KEY_REMOTE_DISK_NAME, "sdb1")
				.putParcelableArrayListExtra(LocalFileListActivity.BUNDLE_KEY_UPLOAD_REMOTE_FILE_LIST, remoteFiles)).setup().get();
		// Waits up to 10 s for the activity's private filesystem field to read "FAT32", so the
		// size rule applies before any click.
		for (long end = System.currentTimeMillis() + 10000; !"FAT32".equals(ReflectionHelpers.getField(pick, "mRemoteDiskFilesystem")) && System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
		ListView files = (ListView) pick.findViewById(R.id.list);

		shadowOf(files).performItemClick(position(files, "film.mkv"));
		pick.findViewById(R.id.button_upload).performClick();
		// With only the 5 GiB file picked, the dialog's title must be the under-4G size error.
		assertEquals(pick.getString(R.string.upload_error_code_file_size_must_be_less_than_4G), shownDialog(pick));

		shadowOf(files).performItemClick(position(files, "film.mkv"));
		// notes.txt is both on local storage and in the remote list passed in the intent.
		shadowOf(files).performItemClick(position(files, "notes.txt"));
		pick.findViewById(R.id.button_upload).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Refusal means a dialog is on screen and the picker stays open instead of returning a
		// result.
		assertTrue(pick.getFragmentManager().findFragmentByTag("com.tutk.p2pcloud.ui.P2PCloudDialogFragment") != null);
		assertTrue(!pick.isFinishing());
	}
}
