/*
 * Stand-in, not a real box: a Kalay Box of the simulated network (devices.json, kind "box"). When
 * the app first opens a session to it, it starts on loopback: the port list (POST /getPorts on
 * 10001, the port the app asks; in P2P or relay mode on a free port the tunnel leads to), the
 * REST API (POST /goform/<cmd>), the files over HTTP, and FTP through Apache FtpServer. A
 * temporary folder stands for its disks ("disks" in the data file: name, alias, fs, capacityKB).
 * Its settings (password, cameras, network, access point, Wi-Fi client) live in memory. Start one
 * alone with
 *   mvn -q compile exec:java -Dexec.mainClass=com.tutk.IOTC.SimulatedBox -Dexec.args=KBOX0000000000000001
 */
package com.tutk.IOTC;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class SimulatedBox extends SimulatedDevice {

	/** The port the app asks the port list of; fixed in the app. */
	public static final int PORTS_PORT = 10001;
	static final int FTP_DATA_START = 60200, FTP_DATA_END = 60220;

	private File root;
	private HttpServer ports, rest, files;
	private FtpServer ftp;
	private int ftpPort;
	private final Map<String, JSONObject> cameras = new LinkedHashMap<String, JSONObject>();
	private final Set<String> copying = ConcurrentHashMap.newKeySet();
	private final JSONObject network = new JSONObject();
	private String apSsid, apPassword, clientSsid = "", clientPassword = "";
	private int apSecurity = 2;

	public SimulatedBox(JSONObject conf) {
		super(conf);
		try {
			network.put("mode", 0).put("ip", "192.0.2.10").put("mask", "255.255.255.0").put("rout", "192.0.2.1").put("dns", "192.0.2.1")
					.put("mac", "00:00:5E:00:53:01").put("account", "").put("password", "");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		apSsid = "KalayBox-" + uid.substring(uid.length() - 4);
		apPassword = password;
	}

	/** The folder that stands for the box's disks, one sub-folder a disk. */
	public synchronized File root() {
		return root;
	}

	@Override
	protected synchronized void onConnect() {
		if (rest != null)
			return;
		try {
			root = Files.createTempDirectory("kalaybox-").toFile();
			JSONArray disks = conf.optJSONArray("disks");
			for (int i = 0; disks != null && i < disks.length(); i++)
				new File(root, disks.getJSONObject(i).getString("name")).mkdirs();
			InetAddress loopback = InetAddress.getLoopbackAddress();
			rest = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
			rest.createContext("/goform/", exchange -> answer(exchange));
			rest.start();
			files = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
			files.createContext("/", exchange -> serveFile(exchange));
			files.start();
			startFtp();
			final String portList = new JSONObject().put("ftp", ftpPort).put("ftp_data_start", FTP_DATA_START).put("ftp_data_end", FTP_DATA_END)
					.put("restful", rest.getAddress().getPort()).put("http", files.getAddress().getPort()).toString();
			ports = HttpServer.create(new InetSocketAddress(loopback, sessionMode() == 2 ? PORTS_PORT : 0), 0);
			ports.createContext("/getPorts", exchange -> send(exchange, portList));
			ports.start();
		} catch (Exception e) {
			throw new IllegalStateException("the simulated box can't start", e);
		}
	}

	private void startFtp() throws Exception {
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			ftpPort = free.getLocalPort();
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(ftpPort);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassivePorts(FTP_DATA_START + "-" + (FTP_DATA_END - 1));
		data.setPassiveExternalAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("admin");
		user.setPassword("admin");
		user.setHomeDirectory(root.getAbsolutePath());
		List<Authority> authorities = new ArrayList<Authority>();
		authorities.add(new WritePermission());
		user.setAuthorities(authorities);
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();
	}

	private static void send(HttpExchange exchange, String reply) throws IOException {
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=ISO-8859-1");
		exchange.getResponseHeaders().set("Cache-Control", "no-cache");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		File file = new File(root, URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8));
		if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file.toPath(), out);
		}
	}

	/** A path of the app ("/sda1/dir/name") inside the box's folder, or null outside it. */
	private File file(String path) throws IOException {
		File file = new File(root, path == null ? "" : path);
		return file.getCanonicalPath().startsWith(root.getCanonicalPath()) ? file : null;
	}

	private void answer(HttpExchange exchange) throws IOException {
		String cmd = exchange.getRequestURI().getPath().substring("/goform/".length());
		JSONObject reply = new JSONObject();
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			reply.put("api", cmd);
			String error;
			synchronized (this) {
				error = isOnline() ? run(cmd, request, reply) : "NETWORK_FAIL";
			}
			reply.put("Status", error == null ? "1" : "0");
			if (error != null)
				reply.put("errorCode", error);
		} catch (Exception e) {
			try {
				reply.put("Status", "0").put("errorCode", "UNKNOW_FAIL");
			} catch (Exception ignored) {
				// a put on a fresh object does not fail
			}
		}
		send(exchange, reply.toString());
	}

	/** Does the command; null when it went well, else the error code the app understands. */
	private String run(String cmd, JSONObject in, JSONObject out) throws Exception {
		if (cmd.equals("ping"))
			return null;
		if (!uid.equals(in.optString("UID")))
			return "INVALID_UID";
		if (cmd.equals("changeBoxPassword")) {
			if (!password.equals(in.optString("oldPassword")))
				return "INVALID_BOX_PASSWORD";
			password = in.getString("newPassword");
			return null;
		}
		if (in.has("boxPassword") ? !password.equals(in.getString("boxPassword")) : !in.has("accountToken"))
			return "INVALID_BOX_PASSWORD";
		switch (cmd) {
		case "getVersion":
			out.put("version", firmware);
			return null;
		case "getPower":
			out.put("level", "100");
			return null;
		case "checkStorage":
			out.put("fileList", disks());
			return null;
		case "changeStorageName":
			return renameDisk(in.getString("storagePath").replace("/", ""), in.getString("stroageAliasName"));
		case "listFile":
			return list(in.getString("destination"), out);
		case "createFolder": {
			File folder = file(in.getString("destination") + "/" + in.getString("folderName"));
			if (folder == null)
				return "INVALID_PATH";
			return folder.exists() ? "INVALID_DUPLICATE_FOLDER" : folder.mkdirs() ? null : "INVALID_FOLDER_NAME";
		}
		case "rename": {
			File from = file(in.getString("from")), to = file(in.getString("to"));
			if (from == null || !from.exists())
				return "INVALID_FROM";
			return to == null || to.exists() || !from.renameTo(to) ? "INVALID_TO" : null;
		}
		case "delete": {
			File target = file(in.getString("destination"));
			if (target == null || !target.exists())
				return "INVALID_DESTINATION";
			delete(target.toPath());
			return null;
		}
		case "copy":
		case "move":
			return transfer(cmd.equals("move"), in);
		case "checkCopy":
		case "checkMove":
			return copying.contains(in.getString("from") + ">" + in.getString("to")) ? "CHECK_TIMEOUT" : null;
		case "checkCamera": {
			String error = cameraError(in.getString("cameraUID"), in.getString("cameraPassword"));
			if (error == null)
				out.put("channels", new JSONArray().put(new JSONObject().put("channel", 0)
						.put("modes", new JSONArray().put(new JSONObject().put("mode", 0)).put(new JSONObject().put("mode", 1)))));
			return error;
		}
		case "addCamera": {
			String error = cameraError(in.getString("cameraUID"), in.getString("cameraPassword"));
			if (error == null)
				cameras.put(in.getString("cameraUID"), new JSONObject().put("cameraUID", in.getString("cameraUID"))
						.put("cameraPassword", in.getString("cameraPassword")).put("channel", 0).put("mode", 0).put("recordingTime", 0));
			return error;
		}
		case "removeCamera":
			return cameras.remove(in.getString("cameraUID")) == null ? "INVALID_CAMERA_UID" : null;
		case "getCameraSetting": {
			JSONArray list = new JSONArray();
			for (JSONObject camera : cameras.values()) {
				String error = cameraError(camera.getString("cameraUID"), camera.getString("cameraPassword"));
				list.put(new JSONObject(camera.toString()).put("cameraStatus", error == null ? 1
						: error.equals("INVALID_CAMERA_CONNECTION") ? 2 : error.equals("INVALID_CAMERA_PASSWORD") ? 3 : 4));
			}
			out.put("cameras", list);
			return null;
		}
		case "setCamera": {
			JSONObject camera = cameras.get(in.getString("cameraUID"));
			if (camera == null)
				return "INVALID_CAMERA_UID";
			camera.put("cameraPassword", in.getString("cameraPassword")).put("channel", in.getInt("channel"))
					.put("recordingTime", in.getLong("recordingTime")).put("mode", in.getInt("mode"));
			return null;
		}
		case "setCameraRecordSpace": {
			JSONObject camera = cameras.get(in.getString("cameraUID"));
			if (camera == null)
				return "INVALID_CAMERA_UID";
			if (file(in.getString("recordPath")) == null)
				return "INVALID_STORAGE_PATH";
			camera.put("recordPath", in.getString("recordPath"));
			return null;
		}
		case "getNetworkInfo":
			for (String key : new String[] { "ip", "mode", "mask", "rout", "dns", "mac", "account", "password" })
				out.put(key, network.get(key));
			return null;
		case "setNetwork":
			network.put("mode", in.getInt("mode"));
			for (String key : new String[] { "ip", "mask", "rout", "dns", "account", "password" })
				if (in.has(key))
					network.put(key, in.getString(key));
			return null;
		case "getPPPOEStatus":
			out.put("connection", network.getInt("mode") == 2 && !network.getString("account").isEmpty() ? "connected" : "disconnected");
			return null;
		case "getSSIDList": {
			JSONArray list = new JSONArray();
			JSONArray wifi = conf.optJSONArray("wifi");
			for (int i = 0; wifi != null && i < wifi.length(); i++) {
				JSONObject net = wifi.getJSONObject(i);
				list.put(new JSONObject().put("ssid", net.getString("ssid")).put("channel", net.optInt("channel", 1))
						.put("signal", net.getInt("signal")).put("security", net.optString("security", "NONE")));
			}
			out.put("ssidlist", list);
			return null;
		}
		case "getAPInfo":
			out.put("ssid", apSsid).put("password", apPassword).put("security", apSecurity);
			return null;
		case "setAPMode":
			apSsid = in.getString("ssid");
			apPassword = in.getString("password");
			apSecurity = in.getInt("security");
			return null;
		case "getAPClientInfo":
			out.put("ssid", clientSsid).put("password", clientPassword).put("connected", knownWifi(clientSsid) ? 1 : 0);
			return null;
		case "setAPClientMode":
			if (!knownWifi(in.getString("ssid")))
				return "INVALID_NETWORK_SSID";
			clientSsid = in.getString("ssid");
			clientPassword = in.getString("password");
			return null;
		case "updatePCXFirmware": {
			// installs the firmware data file's box version when given its download path
			JSONObject box = firmwareData().getJSONObject("box");
			if (!box.getString("download_path").equals(in.optString("source")))
				return "UNKNOW_FAIL";
			firmware = box.getString("version");
			return null;
		}
		default:
			return "UNKNOW_FAIL";
		}
	}

	private boolean knownWifi(String ssid) throws Exception {
		JSONArray wifi = conf.optJSONArray("wifi");
		for (int i = 0; wifi != null && i < wifi.length(); i++)
			if (wifi.getJSONObject(i).getString("ssid").equals(ssid))
				return true;
		return false;
	}

	private static String cameraError(String cameraUid, String cameraPassword) {
		SimulatedDevice camera = SimulatedNetwork.device(cameraUid);
		if (camera == null || !"camera".equals(camera.kind))
			return "INVALID_CAMERA_UID";
		if (!camera.isOnline())
			return "INVALID_CAMERA_CONNECTION";
		return camera.password.equals(cameraPassword) ? null : "INVALID_CAMERA_PASSWORD";
	}

	private static long sizeOf(Path path) throws IOException {
		try (Stream<Path> all = Files.walk(path)) {
			return all.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
		}
	}

	private static void delete(Path path) throws IOException {
		try (Stream<Path> all = Files.walk(path)) {
			List<Path> paths = new ArrayList<Path>();
			all.forEach(paths::add);
			Collections.reverse(paths);
			for (Path p : paths)
				Files.delete(p);
		}
	}

	private JSONArray disks() throws Exception {
		JSONArray list = new JSONArray();
		JSONArray disks = conf.optJSONArray("disks");
		for (int i = 0; disks != null && i < disks.length(); i++) {
			JSONObject disk = disks.getJSONObject(i);
			long blocks = disk.optLong("capacityKB", 1024 * 1024);
			long used = (sizeOf(new File(root, disk.getString("name")).toPath()) + 1023) / 1024;
			list.put(new JSONObject().put("AliasName", disk.optString("alias", disk.getString("name"))).put("1K-blocks", blocks).put("Used", used)
					.put("Available", blocks - used).put("Capacity", (100 * used / blocks) + "%").put("Mounted on", "/mnt/" + disk.getString("name"))
					.put("remote path", disk.getString("name")).put("Filesystem", disk.optString("fs", "NTFS")));
		}
		return list;
	}

	private String renameDisk(String name, String alias) throws Exception {
		JSONArray disks = conf.optJSONArray("disks");
		for (int i = 0; disks != null && i < disks.length(); i++)
			if (disks.getJSONObject(i).getString("name").equals(name)) {
				disks.getJSONObject(i).put("alias", alias);
				return null;
			}
		return "INVALID_STORAGE_PATH";
	}

	private String list(String destination, JSONObject out) throws Exception {
		File folder = file(destination);
		if (folder == null || !folder.isDirectory())
			return "INVALID_DESTINATION";
		File[] entries = folder.listFiles();
		java.util.Arrays.sort(entries, Comparator.comparing(File::getName));
		JSONArray list = new JSONArray();
		for (File entry : entries)
			list.put(new JSONObject().put("name", entry.getName()).put("type", entry.isDirectory() ? "directory" : "file")
					.put("size", entry.isDirectory() ? 0 : entry.length()).put("lastModifiedTime", entry.lastModified() / 1000).put("Status", 1));
		out.put("fileList", list);
		return null;
	}

	/** Copy and move run in the background, as on the box; checkCopy and checkMove tell when they end. */
	private String transfer(final boolean move, JSONObject in) throws Exception {
		// "to" names the copy itself, in an existing folder
		final File from = file(in.getString("from"));
		final File to = file(in.getString("to"));
		if (from == null || !from.exists())
			return "INVALID_FROM";
		if (to == null || !to.getParentFile().isDirectory())
			return "INVALID_TO";
		if (to.exists() && in.optInt("override") != 1)
			return from.isDirectory() ? "INVALID_DUPLICATE_FOLDER" : "INVALID_TO";
		final String key = in.getString("from") + ">" + in.getString("to");
		copying.add(key);
		Thread thread = new Thread(() -> {
			try {
				if (to.exists())
					delete(to.toPath());
				if (move)
					Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
				else
					try (Stream<Path> all = Files.walk(from.toPath())) {
						for (Path p : (Iterable<Path>) all::iterator)
							Files.copy(p, to.toPath().resolve(from.toPath().relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
					}
			} catch (IOException e) {
				// the check then reports the copy as ended; the listing shows what arrived
			} finally {
				copying.remove(key);
			}
		}, "SimulatedBoxCopy");
		thread.setDaemon(true);
		thread.start();
		return null;
	}

	@Override
	protected InetSocketAddress tunnelTarget(int remotePort) {
		if (rest == null)
			return null;
		int port = remotePort == PORTS_PORT ? ports.getAddress().getPort() : remotePort == 80 ? rest.getAddress().getPort() : remotePort == 8080 ? files.getAddress().getPort()
				: remotePort == 21 ? ftpPort : remotePort;
		return new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
	}

	public static void main(String[] args) {
		SimulatedDevice box = SimulatedNetwork.device(args.length > 0 ? args[0] : "KBOX0000000000000001");
		box.onConnect();
		System.out.println("[box] " + box.uid + " on 127.0.0.1:" + ((SimulatedBox) box).ports.getAddress().getPort()
				+ ", disks in " + ((SimulatedBox) box).root());
	}
}
