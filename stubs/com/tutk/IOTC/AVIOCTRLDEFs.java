/*
 * Stand-in for the device SDK's AV IO control definitions (com.tutk.IOTC, not served): the
 * message types and payloads the app sends, little-endian, and the event time and Wi-Fi list it
 * reads.
 */
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AVIOCTRLDEFs {

	public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ = 0x324;

	private static byte[] ints(int length, int... values) {
		byte[] content = new byte[length];
		for (int i = 0; i < values.length; i++)
			System.arraycopy(Packet.intToByteArray_Little(values[i]), 0, content, 4 * i, 4);
		return content;
	}

	/** 0x330: the device's model, vendor and firmware version (reply 0x331). */
	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return ints(4);
		}
	}

	/** 0x328: the channels and streams the device has. */
	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return ints(4);
		}
	}

	/** 0x32A: the audio format the device sends, on channel 0. */
	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return ints(8);
		}
	}

	/** 0x3A0: the device's time zone, asked with an empty 268-byte record. */
	public static class SMsgAVIoctrlTimeZone {
		public static byte[] parseContent() {
			return ints(268);
		}
	}

	/** 0x310: channel and recording type. */
	public static class SMsgAVIoctrlSetRecordReq {
		public static byte[] parseContent(int channel, int recordType) {
			return ints(12, channel, recordType);
		}
	}

	/** 0x324: channel and motion sensitivity (0 is off). */
	public static class SMsgAVIoctrlSetMotionDetectReq {
		public static byte[] parseContent(int channel, int sensitivity) {
			return ints(8, channel, sensitivity);
		}
	}

	/** 0x800: start a firmware upgrade. */
	public static class SMsgAVIoctrlStartFWUpgradeReq {
		public static byte[] parseContent(int type) {
			return ints(4, type);
		}
	}

	/**
	 * A camera's Wi-Fi: the networks it sees, and the one it is to join. The four numbers are
	 * this stand-in's own.
	 */
	public static final int IOTYPE_LIST_WIFI_REQ = 0x7001, IOTYPE_LIST_WIFI_RESP = 0x7002, IOTYPE_SET_WIFI_REQ = 0x7003,
			IOTYPE_SET_WIFI_RESP = 0x7004;

	/** The network to join: SSID (32) and password (64); the reply is 0 when joined. */
	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(String ssid, String password) {
			byte[] content = new byte[96];
			byte[] name = ssid.getBytes(StandardCharsets.UTF_8), key = password.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(name, 0, content, 0, Math.min(32, name.length));
			System.arraycopy(key, 0, content, 32, Math.min(64, key.length));
			return content;
		}
	}

	/** The Wi-Fi list reply: a count, then each network's SSID (32). */
	public static class SMsgAVIoctrlListWifiApResp {
		public final List<String> ssids = new ArrayList<String>();

		public SMsgAVIoctrlListWifiApResp(byte[] data) {
			for (int i = 0; i < Packet.byteArrayToInt_Little(data, 0); i++)
				ssids.add(new String(data, 4 + 32 * i, 32, StandardCharsets.UTF_8).replace("\0", ""));
		}
	}

	/** An event time: year (2 bytes), month, day, weekday, hour, minute, second. */
	public static class STimeDay {
		private final Calendar time = Calendar.getInstance();

		public STimeDay(byte[] data) {
			time.clear();
			time.set(Packet.byteArrayToShort_Little(data, 0), data[2] - 1, data[3], data[5], data[6], data[7]);
		}

		public long getTimeInMillis() {
			return time.getTimeInMillis();
		}
	}
}
