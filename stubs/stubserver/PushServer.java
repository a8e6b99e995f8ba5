/*
 * Stand-in for the push server (it can't be had here): a small HTTP server on loopback that keeps
 * which push tokens each device UID is mapped to (GET /tpns?cmd=reg_mapping|rm_mapping&uid=&token=
 * &interval=...) and lists them (cmd=mappings). It also stands for the push service the phone
 * registers with (GET /gcm/register?app= gives a token; GET /gcm/receive?token= takes the waiting
 * messages), and takes a device's events (GET /push?uid=&alert=), which go to each token mapped to
 * the UID once its interval has passed. Start it alone with
 *   mvn -q compile exec:java -Dexec.mainClass=stubserver.PushServer -Dexec.args=8767
 * and point the app at it with -Dtpns.url=http://127.0.0.1:8767.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer {

	/** By UID, the tokens mapped to it and each one's interval in seconds. */
	private final Map<String, Map<String, Integer>> mappings = new ConcurrentHashMap<String, Map<String, Integer>>();
	private final HttpServer server;
	/** By token, the messages waiting for the phone, and when it last got one of each UID. */
	private final Map<String, JSONArray> waiting = new ConcurrentHashMap<String, JSONArray>();
	private final Map<String, Long> lastSent = new ConcurrentHashMap<String, Long>();

	public PushServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			String uid = query.get("uid");
			String reply;
			String path = exchange.getRequestURI().getPath();
			String command = path.equals("/tpns") ? String.valueOf(query.get("cmd")) : path.substring(path.lastIndexOf('/') + 1);
			switch (command) {
			case "reg_mapping":
				mappings.computeIfAbsent(uid, k -> new LinkedHashMap<String, Integer>()).put(query.get("token"), Integer.valueOf(query.getOrDefault("interval", "0")));
				reply = "200 OK";
				break;
			case "rm_mapping":
				Map<String, Integer> tokens = mappings.get(uid);
				reply = tokens != null && tokens.remove(query.get("token")) != null ? "200 OK" : "404 no such mapping";
				break;
			case "mappings":
				reply = String.valueOf(mappings.getOrDefault(uid, new LinkedHashMap<String, Integer>()));
				break;
			case "register":
				String token = UUID.randomUUID().toString();
				waiting.put(token, new JSONArray());
				reply = token;
				break;
			case "receive":
				JSONArray messages = waiting.put(query.get("token"), new JSONArray());
				reply = messages == null ? "[]" : messages.toString();
				break;
			case "push":
				int sent = 0;
				long now = System.currentTimeMillis();
				for (Map.Entry<String, Integer> mapped : mappings.getOrDefault(uid, new LinkedHashMap<String, Integer>()).entrySet()) {
					Long last = lastSent.get(mapped.getKey() + uid);
					JSONArray box = waiting.get(mapped.getKey());
					if (box == null || (last != null && now - last < mapped.getValue() * 1000L))
						continue;
					try {
						box.put(new JSONObject().put("uid", uid).put("alert", query.get("alert")));
					} catch (JSONException e) {
						continue;
					}
					lastSent.put(mapped.getKey() + uid, now);
					sent++;
				}
				reply = "sent " + sent;
				break;
			default:
				reply = "400 unknown command";
			}
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(reply.matches("4\\d\\d .*") ? 400 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** The base URL, for the setting tpns.url. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The tokens mapped to a UID, with their intervals. */
	public Map<String, Integer> mappings(String uid) {
		return mappings.getOrDefault(uid, new LinkedHashMap<String, Integer>());
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		PushServer push = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 8767);
		System.out.println("[push] listening at " + push.url());
	}
}
