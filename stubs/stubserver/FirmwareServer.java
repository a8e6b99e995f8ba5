/*
 * Stand-in for the firmware servers (they can't be had here): a small HTTP server on loopback
 * that answers the latest-version lookup GET /ota/GET/i/<company>/<product>/<model> with the
 * productmodel the app parses, or {"status":404}, and the box's update check
 * GET /cvs/sdkcv.php?v=<version>&l=<language>, both from firmware.json beside it (or the file the
 * system property firmware.data names). Start it alone with
 *   mvn -q compile exec:java -Dexec.mainClass=stubserver.FirmwareServer -Dexec.args=8766
 * and point the app at it with -Dota.url=http://127.0.0.1:8766 -Dupdate.url=http://127.0.0.1:8766.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class FirmwareServer {

	private final JSONObject data;
	private final HttpServer server;

	public FirmwareServer(int port) throws Exception {
		String path = System.getProperty("firmware.data");
		try (InputStream in = path != null ? new FileInputStream(path) : FirmwareServer.class.getResourceAsStream("firmware.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final JSONObject products = data.getJSONObject("products");
		server.createContext("/ota/GET/i/", exchange -> {
			JSONObject product = products.optJSONObject(exchange.getRequestURI().getPath().substring("/ota/GET/i/".length()));
			send(exchange, product == null ? "{\"status\":404}" : "{\"status\":200,\"productmodel\":" + product + "}");
		});
		server.createContext("/cvs/sdkcv.php", exchange -> {
			JSONObject box = data.optJSONObject("box");
			String query = exchange.getRequestURI().getQuery();
			String version = query == null ? "" : query.replaceAll(".*\\bv=([^&]*).*", "$1");
			try {
				send(exchange, new JSONObject().put("new", version.equals(box.getString("version")) ? "no" : "yes")
						.put("version", box.getString("version")).put("download_path", box.getString("download_path")).put("crc", box.getString("crc")).toString());
			} catch (Exception e) {
				send(exchange, "{}");
			}
		});
		server.start();
	}

	/** The base URL, for the settings ota.url and update.url. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static void send(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws Exception {
		FirmwareServer firmware = new FirmwareServer(args.length > 0 ? Integer.parseInt(args[0]) : 8766);
		System.out.println("[firmware] listening at " + firmware.url());
	}
}
