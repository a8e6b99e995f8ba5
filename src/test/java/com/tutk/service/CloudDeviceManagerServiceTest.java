/*
 * Exercises CloudDeviceManagerService against a simulated box. The service is created, and its
 * LocalBinder returns the instance to call directly. A dynamic proxy implements
 * CloudDeviceServiceCallback and queues each callback's name with its arguments. Each test stores
 * the box with box(), connects, and then makes one call at a time, waiting with result() for the
 * callback by name and checking the result code in its first argument. The tests cover file
 * transfer and file handling, cameras, network and password settings, an unknown box, and a
 * firmware update served by a local FirmwareServer.
 */
package com.tutk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tutk.IOTC.SimulatedBox;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.common.CameraInfo;
import com.tutk.common.DiskInfo;
import com.tutk.common.FileInfo;
import com.tutk.common.NetworkInfo;
import com.tutk.common.WirelessNetworkInfo;
import com.tutk.common.WirelessSSIDInfo;
import com.tutk.common.provider.P2PCloudContent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.FirmwareServer;

@RunWith(RobolectricTestRunner.class)
public class CloudDeviceManagerServiceTest {

	/**
	 * The queue is filled by the callback proxy and drained by result(), so a blocking queue lets
	 * the two sides meet across threads.
	 */
	private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();
	private CloudDeviceManagerService service;
	private Context context;

	@Before
	public void bindTheService() {
		context = RuntimeEnvironment.getApplication();
		CloudDeviceManagerService created = Robolectric.buildService(CloudDeviceManagerService.class).create().get();
		// The LocalBinder gives back the service object itself, so the test calls it directly
		// without a ServiceConnection.
		service = ((CloudDeviceManagerService.LocalBinder) created.onBind(new Intent(context, CloudDeviceManagerService.class))).getService();
		service.addCallback((CloudDeviceServiceCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CloudDeviceServiceCallback.class }, (proxy, method, args) -> {
					// Only methods declared by the callback interface are queued, so calls such as
					// toString on the proxy leave the queue untouched.
					if (method.getDeclaringClass() == CloudDeviceServiceCallback.class)
						results.add(new Object[] { method.getName(), args });
					return null;
				}));
	}

	/** Lets the last connect task finish on the main looper: TunnelManager outlives the test. */
	@After
	public void finishTasks() throws InterruptedException {
		// Ten rounds of a 50 ms sleep followed by an idle give tasks that still post to the main
		// looper about half a second to finish.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The next result of this call, with its arguments; its code must be the one given. */
	private Object[] result(String call, int code) throws InterruptedException {
		// The deadline is 20 seconds. Each round idles the main looper so that callbacks posted
		// there are delivered, then waits up to 20 ms for the queue.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Object[] result = results.poll(20, TimeUnit.MILLISECONDS);
			// Callbacks for other calls are taken off the queue and dropped, so each awaited
			// callback must come before any later one the test waits for.
			if (result != null && result[0].equals(call)) {
				// The first argument of every callback is a CloudDeviceRequestResult, and the call
				// name serves as the assertion message.
				assertEquals(call, code, ((CloudDeviceRequestResult) ((Object[]) result[1])[0]).mResultCode);
				// The whole argument array is returned, so the payload starts at index 1.
				return (Object[]) result[1];
			}
		}
		throw new AssertionError("no " + call);
	}

	/**
	 * Finds or creates the provider row for uid, sets its admin password on the object and through
	 * update, and returns the row id that the service calls take.
	 */
	private long box(String uid, String password) {
		P2PCloudContent.init(context);
		P2PCloudContent.Device device = P2PCloudContent.Device.restoreDeviceWithUID(context, uid);
		if (device == null) {
			device = new P2PCloudContent.Device(uid);
			// A new device is saved first so that it has an id before update runs.
			device.save(context);
		}
		device.mAdminPassword = password;
		android.content.ContentValues values = new android.content.ContentValues();
		values.put(P2PCloudContent.Device.ADMIN_PASSWORD, password);
		// Only the admin password column is written, so any other values in a row that already
		// exists are kept.
		device.update(context, values);
		return device.mId;
	}

	/**
	 * The success code is aliased so that each wait stays short.
	 */
	private static final int OK = CloudDeviceRequestResult.RESULT_CODE_SUCCESS;

	@Test
	public void filesGoToTheBoxAndBackAndAreListedCopiedMovedRenamedAndDeleted() throws Exception {
		long id = box("KBOX0000000000000001", "888888");
		service.connectWithDevice(id);
		result("onConnectWithDevice", OK);

		service.getDiskInfo(id);
		// Index 1 of onStorageChecked holds the disk list, and the simulated box reports two
		// disks.
		List<DiskInfo> disks = (List<DiskInfo>) result("onStorageChecked", OK)[1];
		assertEquals(2, disks.size());

		service.createFolder(id, "/sda1/", "Photos");
		result("onFolderCreated", OK);

		File local = File.createTempFile("beach", ".jpg");
		Files.write(local.toPath(), "a picture".getBytes(StandardCharsets.UTF_8));
		P2PCloudContent.FileRecord upload = new P2PCloudContent.FileRecord();
		upload.mDeviceId = id;
		upload.mType = 1L;
		upload.mLocalPath = local.getPath();
		upload.mRemotePath = "/sda1/Photos/beach.jpg";
		upload.mTotalSize = local.length();
		// The transfer record is saved before the upload so that it has an id, through which
		// mTransferredSize is read afterwards.
		upload.save(context);
		service.uploadFile(id, upload);
		result("onFileTransferred", OK);
		// The box keeps its files under root(), so the remote path /sda1/Photos/beach.jpg is
		// sda1/Photos/beach.jpg in that folder.
		File onBox = new File(((SimulatedBox) SimulatedNetwork.device("KBOX0000000000000001")).root(), "sda1/Photos/beach.jpg");
		assertEquals("a picture", new String(Files.readAllBytes(onBox.toPath()), StandardCharsets.UTF_8));
		assertEquals(local.length(), P2PCloudContent.FileRecord.restoreFileTransmissionWithId(context, upload.mId).mTransferredSize);

		service.listDirectroy(id, "/sda1/Photos/");
		// The listing comes at index 2 of onFileListed.
		List<FileInfo> listed = (List<FileInfo>) result("onFileListed", OK)[2];
		assertEquals("beach.jpg", listed.get(0).mFileName);

		service.copyFile(id, "/sda1/Photos/beach.jpg", "/sda1/beach.jpg", false);
		result("onFileCopied", OK);
		// A copy gives two callbacks, and the test expects the copy callback before its check
		// callback, since result() drops any callback it is not waiting for.
		result("onFileCheckCopiedSuccess", OK);
		service.renameFile(id, "/sda1/beach.jpg", "/sda1/shore.jpg");
		result("onFileReNamed", OK);
		service.moveFile(id, "/sda1/shore.jpg", "/sdb1/shore.jpg", false);
		result("onFileMoved", OK);
		result("onFileCheckMovedSuccess", OK);
		// Three getParentFile steps climb from sda1/Photos/beach.jpg back to the box root.
		assertTrue(new File(onBox.getParentFile().getParentFile().getParentFile(), "sdb1/shore.jpg").isFile());

		service.downloadFile(id, "/sdb1/shore.jpg", listed.get(0));
		// The listed FileInfo describes the file to fetch. Index 1 of the transfer callback is the
		// record, whose mLocalPath holds the downloaded copy.
		P2PCloudContent.FileRecord download = (P2PCloudContent.FileRecord) result("onFileTransferred", OK)[1];
		assertEquals("a picture", new String(Files.readAllBytes(new File(download.mLocalPath).toPath()), StandardCharsets.UTF_8));

		service.removeFile(id, "/sdb1/shore.jpg");
		result("onFileDeleted", OK);
		service.listDirectroy(id, "/sdb1/");
		// After removal, no entry left in /sdb1/ may be named shore.jpg.
		for (FileInfo left : (List<FileInfo>) result("onFileListed", OK)[2])
			assertNotEquals("shore.jpg", left.mFileName);
	}

	@Test
	public void theBoxRecordsCamerasItCanReach() throws Exception {
		long id = box("KBOX0000000000000001", "888888");
		service.connectWithDevice(id);
		result("onConnectWithDevice", OK);

		service.checkCamera(id, "ICAM0000000000000001", "000000");
		// A wrong camera password gives CameraInfo.STATUS_PASSWORD_ERROR as the result code, not a
		// CloudDeviceRequestResult constant.
		result("onCameraChecked", CameraInfo.STATUS_PASSWORD_ERROR);
		service.checkCamera(id, "ICAM0000000000000001", "888888");
		result("onCameraChecked", OK);
		service.addCamera(id, "ICAM0000000000000001", "888888");
		result("onCameraAdded", OK);

		CameraInfo camera = new CameraInfo();
		camera.mUID = "ICAM0000000000000001";
		camera.mCameraPassword = "888888";
		camera.mRecordMode = 1;
		camera.mRecordingTime = 600;
		// Record mode 1 and recording time 600 are sent here and must come back unchanged from
		// getCameraSetting below.
		service.setCamera(id, camera);
		result("onCameraSetted", OK);
		service.setCameraRecordSpace(id, "ICAM0000000000000001", "/sda1/CameraRecord");
		result("onCameraRecordSpaceSetted", OK);
		service.getCameraSetting(id);
		CameraInfo stored = ((List<CameraInfo>) result("onCameraSettingGetted", OK)[1]).get(0);
		assertEquals(CameraInfo.STATUS_ONLINE, stored.mCameraStatus);
		assertEquals(1, stored.mRecordMode);
		assertEquals(600, stored.mRecordingTime);
		assertEquals("/sda1/CameraRecord", stored.mRecordPath);

		service.removeCamera(id, "ICAM0000000000000001");
		result("onCameraRemoved", OK);
		service.getCameraSetting(id);
		// After removal the camera list from the box is empty.
		assertEquals(0, ((List<CameraInfo>) result("onCameraSettingGetted", OK)[1]).size());
	}

	@Test
	public void theBoxKeepsItsNetworkAccessPointAndPasswordSettings() throws Exception {
		long id = box("KBOX0000000000000001", "888888");
		service.connectWithDevice(id);
		result("onConnectWithDevice", OK);

		NetworkInfo fixed = new NetworkInfo();
		// Mode 1 is sent with fixed addresses, and the read that follows must return the same IP
		// and mask.
		fixed.mMode = 1;
		fixed.mIp = "192.0.2.20";
		fixed.mSubnetMask = "255.255.0.0";
		fixed.mRouter = "192.0.2.1";
		fixed.mDns = "192.0.2.53";
		service.setNetwork(id, fixed);
		result("onNetworkInfoSetted", OK);
		service.getNetworkInfo(id);
		NetworkInfo read = (NetworkInfo) result("onNetworkInfoGetted", OK)[1];
		assertEquals("192.0.2.20", read.mIp);
		assertEquals("255.255.0.0", read.mSubnetMask);
		service.getPPPOEStatus(id);
		// The PPPoE status comes back as a plain string at index 1.
		assertEquals("disconnected", result("onPPPOEStatusGetted", OK)[1]);

		service.getSSIDList(id);
		assertEquals("HomeNet", ((List<WirelessSSIDInfo>) result("onSSIDListGetted", OK)[1]).get(0).mSSID);
		WirelessNetworkInfo client = new WirelessNetworkInfo();
		client.mSSID = "HomeNet";
		client.mPassword = "homepass1";
		service.setAPClientMode(id, client);
		result("onAPClientModeSetted", OK);
		service.getAPClientInfo(id);
		// After client mode is set to HomeNet, the client info must report the box as connected.
		assertTrue(((WirelessNetworkInfo) result("onAPClientInfoGetted", OK)[1]).mConnected);
		WirelessNetworkInfo ap = new WirelessNetworkInfo();
		ap.mSSID = "MyBox";
		ap.mPassword = "boxpass12";
		ap.mSecurityType = WirelessNetworkInfo.SECURITY_TYPE_WPA_WPA2;
		service.setAPRouterMode(id, ap);
		result("onAPRouterModeSetted", OK);
		service.getAPRouterInfo(id);
		assertEquals("MyBox", ((WirelessNetworkInfo) result("onAPRouterInfoGetted", OK)[1]).mSSID);

		service.getVersion(id);
		assertEquals("1.0.0", result("onVersionGetted", OK)[1]);
		service.getPower(id);
		result("onPowerGetted", OK);
		service.ping(id);
		result("onPinged", OK);

		service.changeBoxPassword(id, "000000", "123456");
		// A wrong old password is refused with the invalid-box-password code.
		result("onBoxPasswordChanged", CloudDeviceRequestResult.RESULT_CODE_DEVICE_INVALID_BOX_PASSWORD);
		service.changeBoxPassword(id, "888888", "123456");
		result("onBoxPasswordChanged", OK);
		service.getVersion(id);
		// Once the password has changed, the stored admin password 888888 no longer matches, so
		// later calls fail with the same code.
		result("onVersionGetted", CloudDeviceRequestResult.RESULT_CODE_DEVICE_INVALID_BOX_PASSWORD);
		// Changing back leaves the box with the password that box() stores.
		service.changeBoxPassword(id, "123456", "888888");
		result("onBoxPasswordChanged", OK);
	}

	@Test
	public void anUnknownBoxDoesNotConnect() throws Exception {
		service.connectWithDevice(box("NOSUCHBOX00000000000", "888888"));
		// An unknown uid is stored like any other box, so only the connect result shows the
		// failure.
		result("onConnectWithDevice", 7002);
	}

	@Test
	public void theBoxFirmwareIsCheckedWithTheUpdateServerAndUpdated() throws Exception {
		FirmwareServer firmware = new FirmwareServer(0);
		// The update.url property sends the service to the local firmware server, and the finally
		// block stops that server however the test ends.
		System.setProperty("update.url", firmware.url());
		try {
			long id = box("KBOX0000000000000001", "888888");
			service.connectWithDevice(id);
			result("onConnectWithDevice", OK);
			service.getServerOTAVersion("1.0.0", "en");
			// Index 1 is a JSON string. Its "new" must be "yes", and its download_path and version
			// are passed on to updatePCXFirmware.
			JSONObject check = new JSONObject((String) result("onWebServerOTAGetted", OK)[1]);
			assertEquals("yes", check.getString("new"));
			service.updatePCXFirmware(id, check.getString("download_path"), check.getString("version"));
			result("onPCXFirmwareUpdate", OK);
		} finally {
			firmware.stop();
		}
	}
}
