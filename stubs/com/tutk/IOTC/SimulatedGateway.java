/*
 * Stand-in, not a real gateway: a gateway of the simulated network (devices.json, kind "gateway").
 * It answers the app's frames (IOTC | LEN | STAGE | OP | BODY | GC, little-endian numbers; LEN
 * takes two bytes from protocol version 1.1.0 on, except in the version query and its reply) from
 * its own state: class code, product name, password, protocol version, Wi-Fi, the accessory types
 * it knows, the paired accessories with their function values, pairing and deletion, a firmware
 * upgrade (EDIT 252) to the firmware data file's version. A sensor set off is reported (commands 30
 * and 32) to each app connected, and kept with its time in the sensor's trigger log.
 */
package com.tutk.IOTC;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimulatedGateway extends SimulatedDevice {

	/** Function codes the gateway keeps (the GET code of each pair; EDIT is GET + 1). */
	private static final int NAME = 253, FW_VERSION = 249, FW_UPGRADE = 251, ARM = 3, ALERT = 5;
	private static final int SENSOR_TRIGGER = 5, LAST_TRIGGERED = 13, TRIGGER_LOG = 15, LOG_SIZE = 10;
	private static final int DOOR = 11, PIR = 14;
	private static final int GATEWAY_TYPE = 1, LIGHT = 2, PLUG = 3;
	private static final int MAX_ACCESSORIES = 32;

	/** A paired accessory: id, type and function values by GET code. */
	public static final class Accessory {
		public final int aid;
		public final int type;
		public final Map<Integer, short[]> functions = new LinkedHashMap<Integer, short[]>();

		Accessory(int aid, int type) {
			this.aid = aid;
			this.type = type;
		}
	}

	private final List<Accessory> accessories = new ArrayList<Accessory>();
	private final List<JSONObject> pairing = new ArrayList<JSONObject>();
	private final int[] protocol = new int[3];
	private final JSONArray wifiList;
	private String wifiSsid = "", wifiPassword = "";
	/** The channels apps spoke on, which reports go to while they are open. */
	private final Set<SimulatedNetwork.RdtChannel> channels = new CopyOnWriteArraySet<SimulatedNetwork.RdtChannel>();

	public SimulatedGateway(JSONObject conf) {
		super(conf);
		String[] version = conf.optString("protocol", "1.0.0").split("\\.");
		for (int i = 0; i < 3; i++)
			protocol[i] = Integer.parseInt(version[i]);
		wifiList = conf.optJSONArray("wifi") != null ? conf.optJSONArray("wifi") : new JSONArray();
		Accessory gateway = accessory(0, GATEWAY_TYPE, productName);
		gateway.functions.put(FW_VERSION, versionValues(firmware));
		accessories.add(gateway);
		JSONArray declared = conf.optJSONArray("accessories");
		for (int i = 0; declared != null && i < declared.length(); i++) {
			JSONObject a = declared.optJSONObject(i);
			accessories.add(accessory(a.optInt("aid"), a.optInt("type"), a.optString("name")));
		}
		JSONArray waiting = conf.optJSONArray("pairing");
		for (int i = 0; waiting != null && i < waiting.length(); i++)
			pairing.add(waiting.optJSONObject(i));
	}

	/** A version a.b.c as the values of the version function. */
	private static short[] versionValues(String version) {
		String[] parts = version.split("\\.");
		short[] values = new short[parts.length];
		for (int i = 0; i < parts.length; i++)
			values[i] = Short.parseShort(parts[i]);
		return values;
	}

	/** A new accessory with the functions of its kind, all off or zero; a sensor is online (3). */
	private static Accessory accessory(int aid, int type, String name) {
		Accessory a = new Accessory(aid, type);
		if (type == GATEWAY_TYPE) {
			a.functions.put(ARM, new short[] { 0, 0 });
			a.functions.put(ALERT, new short[] { 0 });
			a.functions.put(FW_UPGRADE, new short[] { 0 });
		} else if (type == LIGHT) {
			for (int code : new int[] { 1, 3, 9, 11 })
				a.functions.put(code, new short[] { 0 });
		} else if (type == PLUG) {
			a.functions.put(1, new short[] { 0 });
			for (int code : new int[] { 3, 5, 7 })
				a.functions.put(code, new short[] { 0, 0 });
		} else {
			for (int code : new int[] { 1, 5, 7, 9 })
				a.functions.put(code, new short[] { 0 });
			a.functions.put(3, new short[] { 1 });
			a.functions.put(11, new short[] { 100 });
		}
		a.functions.put(NAME, units(name));
		return a;
	}

	/** A text as function values, one UTF-16 unit each. */
	private static short[] units(String text) {
		short[] units = new short[text.length()];
		for (int i = 0; i < units.length; i++)
			units[i] = (short) text.charAt(i);
		return units;
	}

	/** The Wi-Fi network the gateway was given (command 15), or "". */
	public synchronized String wifiSsid() {
		return wifiSsid;
	}

	public synchronized Accessory find(int aid) {
		for (Accessory a : accessories)
			if (a.aid == aid)
				return a;
		return null;
	}

	public synchronized List<Integer> aids() {
		List<Integer> aids = new ArrayList<Integer>();
		for (Accessory a : accessories)
			aids.add(a.aid);
		return aids;
	}

	/** An accessory waits to be paired, as if its pairing button were pressed. */
	public synchronized void offerForPairing(JSONObject accessory) {
		pairing.add(accessory);
	}

	/**
	 * A sensor goes off: its trigger value becomes 1, its time (seconds, as two values) heads its
	 * trigger log of the last LOG_SIZE and is its last trigger time (as text), and the gateway
	 * reports the value (command 30) and pushes the alarm (command 32) to each app connected.
	 */
	public void trigger(int aid) {
		Accessory a;
		synchronized (this) {
			a = find(aid);
			a.functions.put(SENSOR_TRIGGER, new short[] { 1 });
			long now = System.currentTimeMillis() / 1000;
			short[] log = a.functions.containsKey(TRIGGER_LOG) ? a.functions.get(TRIGGER_LOG) : new short[0];
			short[] logged = new short[Math.min(log.length + 2, 2 * LOG_SIZE)];
			logged[0] = (short) now;
			logged[1] = (short) (now >> 16);
			System.arraycopy(log, 0, logged, 2, logged.length - 2);
			a.functions.put(TRIGGER_LOG, logged);
			a.functions.put(LAST_TRIGGERED, units(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now * 1000))));
		}
		for (SimulatedNetwork.RdtChannel channel : channels) {
			if (SimulatedNetwork.channel(channel.id) == channel)
				report(channel, a);
			else
				channels.remove(channel);
		}
	}

	private void report(SimulatedNetwork.RdtChannel channel, Accessory a) {
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		report.write(1);
		report.write(1);
		report.write(0);
		report.write(1);
		record(report, a, SENSOR_TRIGGER, a.functions.get(SENSOR_TRIGGER));
		channel.send(frame(30, report.toByteArray()));
		ByteArrayOutputStream push = new ByteArrayOutputStream();
		push.write(1);
		push.write(1);
		push.write(0);
		push.write(1);
		push.write(a.aid);
		push.write(Packet.intToByteArray_Little(a.type), 0, 4);
		push.write(1);
		push.write(1);
		channel.send(frame(32, push.toByteArray()));
	}

	/** Whether a frame of this operation carries the two-byte LEN. */
	private boolean wide(int op) {
		return op != 29 && (protocol[0] > 1 || (protocol[0] == 1 && protocol[1] >= 1));
	}

	private byte[] frame(int op, byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('I');
		out.write('O');
		out.write('T');
		out.write('C');
		out.write(3 + body.length);
		if (wide(op))
			out.write((3 + body.length) >> 8);
		out.write(op == 2 ? 3 : 5);
		out.write(op);
		out.write(op >> 8);
		out.write(body, 0, body.length);
		out.write('G');
		out.write('C');
		return out.toByteArray();
	}

	private static String text(byte[] body, int from, int length) {
		String s = new String(body, from, Math.min(length, body.length - from), StandardCharsets.UTF_8);
		int end = s.indexOf('\0');
		return end < 0 ? s : s.substring(0, end);
	}

	private static void fixed(ByteArrayOutputStream out, String value, int width) {
		byte[] field = Arrays.copyOf(value.getBytes(StandardCharsets.UTF_8), width);
		out.write(field, 0, width);
	}

	@Override
	protected void onRdtData(SimulatedNetwork.RdtChannel channel, byte[] data) {
		channels.add(channel);
		int at = 0;
		while (at + 10 <= data.length && data[at] == 'I' && data[at + 1] == 'O' && data[at + 2] == 'T' && data[at + 3] == 'C') {
			// the version query (LEN 3, operation 29) always comes with the one-byte LEN
			int width = (data[at + 4] & 0xFF) == 3 && data[at + 6] == 29 || !wide(0) ? 1 : 2;
			int length = (data[at + 4] & 0xFF) | (width == 2 ? (data[at + 5] & 0xFF) << 8 : 0);
			int op = (data[at + 5 + width] & 0xFF) | (data[at + 6 + width] & 0xFF) << 8;
			byte[] body = Arrays.copyOfRange(data, at + 7 + width, at + 4 + width + length);
			at += 6 + width + length;
			byte[] reply;
			synchronized (this) {
				reply = answer(op, body);
			}
			if (reply != null)
				channel.send(reply);
		}
	}

	private byte[] answer(int op, byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		switch (op) {
		case 1:
		case 9:
			return frame(op, body);
		case 2:
			out.write(classCode);
			out.write(classCode >> 8);
			break;
		case 3:
			byte[] name = productName.getBytes(StandardCharsets.UTF_8);
			out.write(name, 0, name.length);
			break;
		case 7:
			out.write(password.equals(text(body, 0, 32)) ? 1 : 0);
			break;
		case 8:
			boolean changed = password.equals(text(body, 0, 32));
			if (changed)
				password = text(body, 32, 32);
			out.write(changed ? 1 : 0);
			break;
		case 11:
			return wifiList(body);
		case 15:
			String ssid = text(body, 0, body.length - 32);
			boolean known = false;
			for (int i = 0; i < wifiList.length(); i++)
				known |= ssid.equals(wifiList.optJSONObject(i).optString("ssid"));
			if (known) {
				wifiSsid = ssid;
				wifiPassword = text(body, body.length - 32, 32);
			}
			out.write(known ? 1 : 0);
			break;
		case 16:
			fixed(out, wifiSsid, 32);
			out.write(new byte[6], 0, 6);
			out.write(wifiSsid.isEmpty() ? 0 : 1);
			out.write(0);
			fixed(out, wifiPassword, 64);
			break;
		case 17:
			JSONArray types = conf.optJSONArray("types");
			int count = types == null ? 0 : types.length();
			out.write(count);
			for (int i = 0; i < count; i++)
				out.write(Packet.intToByteArray_Little(types.optInt(i)), 0, 4);
			break;
		case 19:
			return pair();
		case 20:
			return delete(body);
		case 24:
			return items(op, Packet.byteArrayToInt_Little(body, 0));
		case 31:
			return items(op, -1);
		case 25:
		case 26:
			out.write(new byte[] { 1, 0, 0 }, 0, 3);
			break;
		case 27:
		case 28:
			return functions(op, body);
		case 29:
			for (int v : protocol) {
				out.write(v);
				out.write(v >> 8);
			}
			break;
		default:
			return null;
		}
		return frame(op, out.toByteArray());
	}

	/**
	 * Answers the upgrade as started (1), then, a second later as if restarted, runs the firmware
	 * data file's version for this gateway's model (G10 unless declared) and reports 0.
	 */
	private void upgrade(final Accessory gateway) {
		new Thread(() -> {
			try {
				Thread.sleep(1000);
				JSONObject product = firmwareData().getJSONObject("products").optJSONObject("MIO/Gateway/" + conf.optString("model", "G10"));
				synchronized (SimulatedGateway.this) {
					if (product != null)
						firmware = product.getString("version");
					gateway.functions.put(FW_VERSION, versionValues(firmware));
					gateway.functions.put(FW_UPGRADE, new short[] { 0 });
				}
			} catch (Exception e) {
				// no data file: the version stays
			}
		}).start();
	}

	/** The list in parts of three networks: SSID (32), security (16), signal. */
	private byte[] wifiList(byte[] body) {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		int total = Math.max(1, (wifiList.length() + 2) / 3);
		for (int part = 0; part < total; part++) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(body, 0, 2);
			out.write(part);
			out.write(total);
			int from = part * 3, to = Math.min(wifiList.length(), from + 3);
			out.write(to - from);
			for (int i = from; i < to; i++) {
				JSONObject net = wifiList.optJSONObject(i);
				fixed(out, net.optString("ssid"), 32);
				fixed(out, net.optString("security"), 16);
				out.write(net.optInt("signal"));
			}
			byte[] f = frame(11, out.toByteArray());
			frames.write(f, 0, f.length);
		}
		return frames.toByteArray();
	}

	/** One accessory as a list entry: id, type, functions with their values (not its trigger times, which 27 reads). */
	private static void entry(ByteArrayOutputStream out, Accessory a) {
		Map<Integer, short[]> listed = new LinkedHashMap<Integer, short[]>(a.functions);
		listed.keySet().removeAll(Arrays.asList(LAST_TRIGGERED, TRIGGER_LOG));
		out.write(a.aid);
		out.write(Packet.intToByteArray_Little(a.type), 0, 4);
		out.write(listed.size());
		for (Map.Entry<Integer, short[]> f : listed.entrySet()) {
			out.write(f.getKey());
			out.write(f.getValue().length);
			for (short v : f.getValue()) {
				out.write(v);
				out.write(v >> 8);
			}
		}
	}

	private byte[] pair() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (pairing.isEmpty() || accessories.size() > MAX_ACCESSORIES) {
			out.write(pairing.isEmpty() ? 5 : 4);
			out.write(new byte[] { 1, 0, 0 }, 0, 3);
			return frame(19, out.toByteArray());
		}
		JSONObject offered = pairing.remove(0);
		int aid = 1;
		while (find(aid) != null)
			aid++;
		Accessory a = accessory(aid, offered.optInt("type"), offered.optString("name"));
		accessories.add(a);
		out.write(1);
		out.write(new byte[] { 1, 0, 1 }, 0, 3);
		entry(out, a);
		return frame(19, out.toByteArray());
	}

	private byte[] delete(byte[] body) {
		int amount = body[2] & 0xFF;
		ByteArrayOutputStream deleted = new ByteArrayOutputStream();
		for (int i = 0; i < amount && 3 + i < body.length; i++) {
			Accessory a = find(body[3 + i] & 0xFF);
			if (a != null && a.aid != 0) {
				accessories.remove(a);
				deleted.write(a.aid);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(1);
		out.write(0);
		out.write(deleted.size());
		out.write(deleted.toByteArray(), 0, deleted.size());
		return frame(20, out.toByteArray());
	}

	/** The accessories of a type (all for -1), in one part. */
	private byte[] items(int op, int type) {
		ByteArrayOutputStream list = new ByteArrayOutputStream();
		int amount = 0;
		for (Accessory a : accessories)
			if (type < 0 || a.type == type) {
				entry(list, a);
				amount++;
			}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(1);
		out.write(0);
		out.write(amount);
		out.write(list.toByteArray(), 0, list.size());
		return frame(op, out.toByteArray());
	}

	/** A function's values as a record of commands 27, 28 and 30: a door's or PIR's log counts 4 bytes a value. */
	private static void record(ByteArrayOutputStream out, Accessory a, int code, short[] values) {
		out.write(a.aid);
		out.write(Packet.intToByteArray_Little(a.type), 0, 4);
		out.write(code);
		out.write(code == TRIGGER_LOG && (a.type == DOOR || a.type == PIR) ? values.length / 2 : values.length);
		for (short v : values) {
			out.write(v);
			out.write(v >> 8);
		}
	}

	/**
	 * 27 reads the asked functions; 28 sets them (to the values sent, under the GET code) and
	 * answers with the new values, under the GET code. A function the accessory lacks is sent
	 * without values.
	 */
	private byte[] functions(int op, byte[] body) {
		int amount = body[2] & 0xFF, at = 3;
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		int count = 0;
		for (int i = 0; i < amount && at + 6 <= body.length; i++) {
			Accessory a = find(body[at] & 0xFF);
			int code = body[at + 5] & 0xFF;
			at += 6;
			short[] values = new short[0];
			if (op == 28) {
				values = new short[body[at++] & 0xFF];
				for (int v = 0; v < values.length; v++, at += 2)
					values[v] = Packet.byteArrayToShort_Little(body, at);
			}
			if (a == null)
				continue;
			int get = code % 2 == 0 ? code - 1 : code;
			if (op == 28)
				a.functions.put(get, values);
			if (op == 28 && get == FW_UPGRADE && a.aid == 0 && values.length > 0 && values[0] == 1)
				upgrade(a);
			short[] now = a.functions.get(get);
			record(records, a, get, now == null ? new short[0] : now);
			count++;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(1);
		out.write(0);
		out.write(count);
		out.write(records.toByteArray(), 0, records.size());
		return frame(op, out.toByteArray());
	}
}
