/*
 * STAND-IN for the publisher's backend server (the service PdfServerRequest talks to), which cannot
 * be had here. A small JDK-only HTTP server on this machine that keeps its data in plain files under
 * its data folder (stubs/backend/data by default):
 *   countries.json, products.json, adverts.json, text.json, message.json, users.json  - the catalogue
 *   files/                - the products' files, advert images and pages, served as /files/...
 *   guids.txt             - the guids it has handed out
 *   registrations.txt, logins.txt, logouts.txt, deletions.txt, clicks.txt, subscriptions.txt
 *                         - what the app told it, one tab-separated line per call
 * Services (POST form or GET query parameters; replies are plain text):
 *   /products     regId, guid          -> {"guid","productDetails","countries","textArray","inAppMessage","advertisement"}
 *                                          or user_key_can_not_be_empty / invalid_user_key / no_records
 *   /register     guid, email, country -> updated
 *   /login        user, password, guid -> {"userId":...} or invalid
 *   /subscription purchase, guid, isRestore -> {"userId":...} or invalid
 *   /logout       guid                 -> loggedout
 *   /advertClick  advertisementId, guid -> recorded
 *   /delete       guid, productId      -> deleted
 * "NEW" as guid gets a new guid, which is kept; every other service also answers
 * user_key_can_not_be_empty and invalid_user_key for an empty or unknown guid.
 * The text "{server}" in the data files is replaced by this server's own address.
 * Run: java -cp <classes> backend.BackendServer [port] [dataDir]   (default 8765, stubs/backend/data)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	public static final String EMPTY_KEY = "user_key_can_not_be_empty";
	public static final String INVALID_KEY = "invalid_user_key";
	public static final String NO_RECORDS = "no_records";

	private final File dataDir;
	private HttpServer server;

	public BackendServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Starts serving on localhost; port 0 takes a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File dir = new File(args.length > 1 ? args[1] : "stubs/backend/data");
		new BackendServer(dir).start(port);
		System.out.println("Backend stand-in on http://localhost:" + port + "/ with data in " + dir.getAbsolutePath());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(exchange, path.substring("/files/".length()));
				return;
			}
			Map<String, String> params = params(exchange);
			String reply = answer(path.substring(1), params, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
			if (reply == null)
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else
				send(exchange, 200, "text/plain; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** The reply of one service, or null for an unknown service. */
	private synchronized String answer(String service, Map<String, String> p, String base) throws IOException {
		String guid = p.getOrDefault("guid", "");
		if (service.equals("products")) {
			if (guid.equals("NEW")) {
				guid = UUID.randomUUID().toString().replace("-", "");
				record("guids.txt", guid);
			}
			String keyError = checkGuid(guid);
			if (keyError != null)
				return keyError;
			String products = read("products.json");
			if (products.replaceAll("\\s", "").equals("[]"))
				return NO_RECORDS;
			return ("{\"guid\":\"" + guid + "\",\"productDetails\":" + products
					+ ",\"countries\":" + read("countries.json")
					+ ",\"textArray\":" + read("text.json")
					+ ",\"inAppMessage\":" + read("message.json")
					+ ",\"advertisement\":" + read("adverts.json") + "}").replace("{server}", base);
		}
		if (!service.matches("register|login|subscription|logout|advertClick|delete"))
			return null;
		String keyError = checkGuid(guid);
		if (keyError != null)
			return keyError;
		switch (service) {
		case "register":
			record("registrations.txt", guid, p.get("email"), p.get("country"));
			return "updated";
		case "login":
			String userId = userId(p.getOrDefault("user", ""), p.getOrDefault("password", ""));
			record("logins.txt", guid, p.get("user"), userId == null ? "invalid" : userId);
			return userId == null ? "invalid" : "{\"userId\":\"" + userId + "\"}";
		case "subscription":
			String purchase = p.getOrDefault("purchase", "").trim();
			if (purchase.isEmpty() || purchase.equals("null"))
				return "invalid";
			record("subscriptions.txt", guid, p.get("isRestore"), purchase.replaceAll("\\s+", " "));
			return "{\"userId\":\"subscriber-" + guid + "\"}";
		case "logout":
			record("logouts.txt", guid);
			return "loggedout";
		case "advertClick":
			record("clicks.txt", guid, p.get("advertisementId"));
			return "recorded";
		default:
			record("deletions.txt", guid, p.get("productId"));
			return "deleted";
		}
	}

	private String checkGuid(String guid) throws IOException {
		if (guid.trim().isEmpty())
			return EMPTY_KEY;
		File guids = new File(dataDir, "guids.txt");
		if (!guids.exists() || !Files.readAllLines(guids.toPath(), StandardCharsets.UTF_8).contains(guid))
			return INVALID_KEY;
		return null;
	}

	/** The userId of users.json's entry {"user":..,"password":..,"userId":..} matching both, or null. */
	private String userId(String user, String password) throws IOException {
		Matcher m = Pattern.compile("\\{[^}]*\\}").matcher(read("users.json"));
		while (m.find()) {
			String entry = m.group();
			if (user.equals(field(entry, "user")) && password.equals(field(entry, "password")))
				return field(entry, "userId");
		}
		return null;
	}

	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	private void serveFile(HttpExchange exchange, String name) throws IOException {
		File root = new File(dataDir, "files").getCanonicalFile();
		File file = new File(root, URLDecoder.decode(name, "UTF-8")).getCanonicalFile();
		if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = name.endsWith(".html") ? "text/html; charset=UTF-8" : name.endsWith(".png") ? "image/png"
				: name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".zip") ? "application/zip"
				: "application/octet-stream";
		send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			body.write(buffer, 0, n);
		String form = (query == null ? "" : query) + "&" + body.toString("UTF-8");
		for (String pair : form.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8).trim();
	}

	/** Appends one tab-separated line to a record file of the data folder. */
	private void record(String name, String... values) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < values.length; i++)
			line.append(i > 0 ? "\t" : "").append(values[i] == null ? "" : values[i].replace('\t', ' ').replace('\n', ' '));
		line.append('\n');
		Files.write(new File(dataDir, name).toPath(), line.toString().getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
