/*
 * Stand-in, not a real camera: an IP camera of the simulated network (devices.json, kind
 * "camera"). It answers the IO controls the app sends from its own state (model and firmware,
 * motion sensitivity, recording mode, the 3x5 motion grid, the mail-alert task, the cruise mode,
 * the name, the Wi-Fi network it joins out of those "wifi" in the data file lists), takes a
 * firmware upgrade to the version the firmware stand-in's data file gives its model, raises an
 * event report (0x1FFF) when asked, and shows a plain picture of its colour ("color" in the data
 * file) while a monitor asks for frames.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimulatedCamera extends SimulatedDevice {

	private final List<Camera> clients = new CopyOnWriteArrayList<Camera>();
	private final String model;
	private final int color;
	public volatile String name;
	public volatile int sensitivity;
	public volatile int recordType;
	public final byte[] grid = new byte[15];
	/** The cruise mode: pan 0, tilt 1, patrol 2, stopped 3. */
	public volatile int cruise = 3;
	/** The mail-alert task as the app set it (0x6017), 303 bytes. */
	public final byte[] mailTask = new byte[303];
	private final JSONArray wifiList;
	/** The Wi-Fi network the camera was told to join. */
	public volatile String wifiSsid = "";
	private Bitmap frame;

	public SimulatedCamera(JSONObject conf) {
		super(conf);
		model = conf.optString("model", "IPC10");
		color = Color.parseColor(conf.optString("color", "#2E7D32"));
		name = productName;
		wifiList = conf.optJSONArray("wifi") != null ? conf.optJSONArray("wifi") : new JSONArray();
	}

	@Override
	protected boolean acceptsRdt() {
		return false;
	}

	@Override
	protected void onAvStart(Camera camera, int avChannel) {
		if (!clients.contains(camera))
			clients.add(camera);
	}

	/** The firmware version a.b.c.d as one number, the high byte first. */
	private int version() {
		String[] parts = firmware.split("\\.");
		int version = 0;
		for (int i = 0; i < 4; i++)
			version = version << 8 | (i < parts.length ? Integer.parseInt(parts[i]) & 0xFF : 0);
		return version;
	}

	private static byte[] ints(int length, int... values) {
		byte[] content = new byte[length];
		for (int i = 0; i < values.length; i++)
			System.arraycopy(Packet.intToByteArray_Little(values[i]), 0, content, 4 * i, 4);
		return content;
	}

	@Override
	protected synchronized void onIOCtrl(Camera camera, int avChannel, int type, byte[] data) {
		int channel = data.length >= 4 ? Packet.byteArrayToInt_Little(data, 0) : 0;
		switch (type) {
		case 0x330: {
			// device info: model, vendor, firmware version, channels
			byte[] info = new byte[48];
			byte[] modelBytes = model.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(modelBytes, 0, info, 0, Math.min(16, modelBytes.length));
			System.arraycopy(Packet.intToByteArray_Little(version()), 0, info, 32, 4);
			System.arraycopy(Packet.intToByteArray_Little(1), 0, info, 36, 4);
			camera.deliver(avChannel, 0x331, info);
			break;
		}
		case 0x328:
			camera.deliver(avChannel, 0x329, ints(8));
			break;
		case 0x32A:
			camera.deliver(avChannel, 0x32B, ints(8));
			break;
		case 0x3A0:
			camera.deliver(avChannel, 0x3A1, ints(268));
			break;
		case 0x324:
			sensitivity = Packet.byteArrayToInt_Little(data, 4);
			camera.deliver(avChannel, 0x325, ints(8, 0));
			break;
		case 0x326:
			camera.deliver(avChannel, 0x327, ints(8, channel, sensitivity));
			break;
		case 0x312:
			camera.deliver(avChannel, 0x313, ints(8, channel, recordType));
			break;
		case 0x310:
			recordType = Packet.byteArrayToInt_Little(data, 4);
			camera.deliver(avChannel, 0x311, ints(8, 0));
			break;
		case 0x800: {
			// the upgrade: the version of the firmware data file
			try {
				JSONObject product = firmwareData().getJSONObject("products").optJSONObject("MIO/IPCam/" + model);
				if (product != null)
					firmware = product.getString("version");
				camera.deliver(avChannel, 0x801, ints(4, product != null ? 0 : -1));
			} catch (Exception e) {
				camera.deliver(avChannel, 0x801, ints(4, -1));
			}
			break;
		}
		case 0x6011: {
			byte[] reply = ints(19, channel);
			System.arraycopy(grid, 0, reply, 4, 15);
			camera.deliver(avChannel, 0x6012, reply);
			break;
		}
		case 0x6013:
			System.arraycopy(data, 4, grid, 0, 15);
			camera.deliver(avChannel, 0x6014, ints(8, channel, 0));
			break;
		case 0x6015:
			camera.deliver(avChannel, 0x6016, mailTask.clone());
			break;
		case 0x6017:
			System.arraycopy(data, 0, mailTask, 0, Math.min(data.length, mailTask.length));
			camera.deliver(avChannel, 0x6018, ints(8, channel, 0));
			break;
		case 0x6019:
			camera.deliver(avChannel, 0x601a, ints(8, channel, cruise));
			break;
		case 0x601b:
			name = new String(data, 4, data.length - 4, StandardCharsets.UTF_8).replace("\0", "");
			camera.deliver(avChannel, 0x601c, ints(8, 0, channel));
			break;
		case AVIOCTRLDEFs.IOTYPE_LIST_WIFI_REQ: {
			byte[] reply = ints(4 + 32 * wifiList.length(), wifiList.length());
			for (int i = 0; i < wifiList.length(); i++) {
				byte[] ssid = wifiList.optJSONObject(i).optString("ssid").getBytes(StandardCharsets.UTF_8);
				System.arraycopy(ssid, 0, reply, 4 + 32 * i, Math.min(32, ssid.length));
			}
			camera.deliver(avChannel, AVIOCTRLDEFs.IOTYPE_LIST_WIFI_RESP, reply);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_SET_WIFI_REQ: {
			String ssid = new String(data, 0, 32, StandardCharsets.UTF_8).replace("\0", "");
			boolean known = false;
			for (int i = 0; i < wifiList.length(); i++)
				known |= ssid.equals(wifiList.optJSONObject(i).optString("ssid"));
			if (known)
				wifiSsid = ssid;
			camera.deliver(avChannel, AVIOCTRLDEFs.IOTYPE_SET_WIFI_RESP, ints(4, known ? 0 : -1));
			break;
		}
		default:
			break;
		}
	}

	/** Reports an event of this type (motion is 1) now, to every app logged in on the camera. */
	public void raiseEvent(int eventType) {
		Calendar now = Calendar.getInstance();
		byte[] report = new byte[24];
		System.arraycopy(Packet.shortToByteArray_Little((short) now.get(Calendar.YEAR)), 0, report, 0, 2);
		report[2] = (byte) (now.get(Calendar.MONTH) + 1);
		report[3] = (byte) now.get(Calendar.DAY_OF_MONTH);
		report[4] = (byte) now.get(Calendar.DAY_OF_WEEK);
		report[5] = (byte) now.get(Calendar.HOUR_OF_DAY);
		report[6] = (byte) now.get(Calendar.MINUTE);
		report[7] = (byte) now.get(Calendar.SECOND);
		System.arraycopy(Packet.intToByteArray_Little(eventType), 0, report, 16, 4);
		for (Camera camera : clients)
			camera.deliver(0, 0x1FFF, report);
	}

	@Override
	protected synchronized Bitmap frame(int avChannel) {
		if (frame == null) {
			frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
			frame.eraseColor(color);
		}
		return frame;
	}
}
