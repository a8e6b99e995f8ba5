/*
 * Stand-in for the cloud account server that VSaaS_JSON_API talks to (it can't be had here): a
 * small HTTP server on loopback with the calls the app makes. It keeps users (inactive until the
 * activation link of their mail is followed), their tokens and each user's devices. The mails it
 * would send go to its log. Start it alone with
 *   mvn -q compile exec:java -Dexec.mainClass=stubserver.CloudServer -Dexec.args=8765
 * and point the app at it with -Dvsaas.url=http://127.0.0.1:8765.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tutk.IOTC.SimulatedDevice;
import com.tutk.IOTC.SimulatedNetwork;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudServer {

	private static final class User {
		final String email;
		String password;
		boolean active;
		final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();

		User(String email, String password) {
			this.email = email;
			this.password = password;
		}
	}

	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final Map<String, User> activations = new HashMap<String, User>();
	private final Map<String, User> resets = new HashMap<String, User>();
	private final List<String> mails = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public CloudServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				synchronized (this) {
					handle(exchange);
				}
			} catch (Exception e) {
				send(exchange, 500, "{\"detail\":\"" + e + "\"}");
			}
		});
		server.start();
	}

	/** The base URL, for the setting vsaas.url. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Each mail the server would have sent, in order. */
	public List<String> mails() {
		return mails;
	}

	public void stop() {
		server.stop(0);
	}

	private void mail(String to, String text) {
		String line = "MAIL to " + to + ": " + text;
		mails.add(line);
		System.out.println("[cloud] " + line);
	}

	private static Map<String, String> form(String body) {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return values;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String code(String code, String message) {
		return new JSONObject(Map.of("code", code, "message", message)).toString();
	}

	private void handle(HttpExchange exchange) throws Exception {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		User me = auth != null && auth.startsWith("JWT ") ? tokens.get(auth.substring(4)) : null;
		String[] parts = path.split("/");
		String last = parts.length > 0 ? parts[parts.length - 1] : "";

		if (path.equals("/token-auth/")) {
			User user = users.get(form.get("email"));
			if (user == null || !user.active || !user.password.equals(form.get("password"))) {
				send(exchange, 400, "{\"non_field_errors\":[\"Unable to log in with provided credentials.\"]}");
				return;
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, user);
			send(exchange, 200, new JSONObject(Map.of("token", token)).toString());
		} else if (path.equals("/u/login/")) {
			User user = users.get(form.get("email"));
			send(exchange, 200, user == null ? code("-1", "No such user.")
					: !user.password.equals(form.get("password")) ? code("-2", "Wrong password.")
							: !user.active ? code("-5", "The account is not activated yet.") : code("1", "Logged in."));
		} else if (path.equals("/u/signup/")) {
			String email = form.get("email");
			if (users.containsKey(email)) {
				send(exchange, 200, code("-4", "The account exists."));
				return;
			}
			User user = new User(email, form.get("password"));
			users.put(email, user);
			activationMail(user);
			send(exchange, 200, code("1", "Signed up; see the activation mail."));
		} else if (path.startsWith("/u/active/")) {
			User user = users.get(URLDecoder.decode(parts[3], StandardCharsets.UTF_8));
			if (user == null) {
				send(exchange, 200, code("-1", "No such user."));
				return;
			}
			activationMail(user);
			send(exchange, 200, code("1", "The activation mail is sent again."));
		} else if (path.startsWith("/u/activate/")) {
			User user = activations.remove(last);
			if (user != null)
				user.active = true;
			send(exchange, user == null ? 404 : 200, code(user == null ? "-1" : "1", user == null ? "Unknown link." : "Activated."));
		} else if (path.equals("/u/forgot_password/")) {
			User user = users.get(form.get("email"));
			if (user == null) {
				send(exchange, 200, code("-1", "No such user."));
				return;
			}
			String key = UUID.randomUUID().toString();
			resets.put(key, user);
			mail(user.email, "reset your password: " + url() + "/u/reset_password/" + key + "/");
			send(exchange, 200, code("1", "See the mail to reset the password."));
		} else if (path.startsWith("/u/reset_password/")) {
			User user = resets.remove(last);
			if (user == null) {
				send(exchange, 404, code("-1", "Unknown link."));
				return;
			}
			user.password = UUID.randomUUID().toString().substring(0, 8);
			mail(user.email, "your new password: " + user.password);
			send(exchange, 200, code("1", "A new password is sent by mail."));
		} else if (path.equals("/u/logout/")) {
			send(exchange, 200, code("1", "Logged out."));
		} else if (me == null) {
			send(exchange, 401, code("-1", "Authentication credentials were not provided."));
		} else if (path.equals("/u/change_password/")) {
			boolean ok = me.password.equals(form.get("old_pwd"));
			if (ok)
				me.password = form.get("new_pwd");
			send(exchange, 200, ok ? code("1", "Password changed.") : code("-2", "Wrong password."));
		} else if (path.equals("/my/d/") && method.equals("GET")) {
			JSONObject list = new JSONObject(code("1", "OK"));
			list.put("result", new JSONArray(new ArrayList<JSONObject>(me.devices.values())));
			send(exchange, 200, list.toString());
		} else if (path.startsWith("/my/d/") && method.equals("DELETE")) {
			send(exchange, 200, me.devices.remove(last) != null ? code("1", "Deleted.") : code("-2", "No such device."));
		} else if (path.equals("/d/add/")) {
			send(exchange, 200, add(me, form));
		} else if (path.startsWith("/d/update/")) {
			JSONObject device = me.devices.get(last);
			if (device == null) {
				send(exchange, 200, code("-2", "No such device."));
				return;
			}
			if (form.containsKey("nickname"))
				device.put("nickname", form.get("nickname"));
			if (form.containsKey("new_password"))
				device.put("password", form.get("new_password"));
			device.put("type", Integer.parseInt(form.get("type")));
			send(exchange, 200, code("1", "Updated."));
		} else if (path.equals("/d/i/cam/change_pwd/")) {
			JSONObject device = me.devices.get(form.get("uid"));
			if (device != null)
				device.put("password", form.get("new_pwd"));
			send(exchange, 200, device != null ? code("1", "Updated.") : code("-2", "No such device."));
		} else {
			send(exchange, 404, code("-1", "Not found."));
		}
	}

	private void activationMail(User user) {
		String key = UUID.randomUUID().toString();
		activations.put(key, user);
		mail(user.email, "activate your account: " + url() + "/u/activate/" + key + "/");
	}

	/** A device joins the account once its UID is well formed, nobody has it, and it answers. */
	private String add(User me, Map<String, String> form) throws Exception {
		String uid = form.get("uid");
		if (uid == null || !uid.matches("[A-Za-z0-9]{20}"))
			return code("-2", "Invalid UID.");
		for (User user : users.values())
			if (user.devices.containsKey(uid))
				return code("-3", "The device belongs to an account.");
		SimulatedDevice device = SimulatedNetwork.device(uid);
		if (device == null || !device.isOnline())
			return code("-7", "The device can't be reached.");
		JSONObject entry = new JSONObject();
		entry.put("uid", uid);
		entry.put("nickname", form.get("nickname"));
		entry.put("account", form.get("account"));
		entry.put("password", form.get("password"));
		entry.put("channel", Integer.parseInt(form.get("channel")));
		entry.put("dev_class", Integer.parseInt(form.get("dev_class")));
		entry.put("type", Integer.parseInt(form.get("type")));
		me.devices.put(uid, entry);
		return code("1", "Added.");
	}

	public static void main(String[] args) throws IOException {
		CloudServer cloud = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("[cloud] listening at " + cloud.url());
	}
}
