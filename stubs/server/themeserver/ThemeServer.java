// Stand-in for the app maker's own web service (the theme catalogue, download counts and push
// registrations behind Common.WEBSERVICE_URL), which can't be had here. It serves the same calls
// on 127.0.0.1 from the catalogue in catalogue.json and the placeholder PNGs in images/.
package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's web service on a free port of 127.0.0.1. Every answer is computed from the request
 * and the server's state: the catalogue read at start, the download counts (starting from the
 * catalogue's total_download) and the registrations received.
 *
 * <ul>
 * <li>GET getAllThemes.php?theme_id=N: success "1" when a theme has an id above N, the themes
 * above N (lowest id first) and the download count of every theme.</li>
 * <li>addDownload.php with themeid (GET query or POST form): counts one download and answers the
 * new count; an unknown theme answers success "0".</li>
 * <li>POST registerGcm.php with regId, name, email (form): stores regId; a missing or empty regId
 * answers status 400.</li>
 * <li>GET images/NAME.png: the PNG file; an unknown name answers 404.</li>
 * </ul>
 */
public class ThemeServer {

	static final String BASE_PATH = "/appServices/";
	static final File DATA_DIR = new File("stubs/server/themeserver");
	static final File CATALOGUE = new File(DATA_DIR, "catalogue.json");
	static final File IMAGES = new File(DATA_DIR, "images");

	/** Theme fields that name an image; answers carry them as full URLs. */
	static final String[] IMAGE_FIELDS = { "theme_backimage", "call_receive", "call_reject",
			"call_end", "theme_preview", "calllog", "call_exit" };

	/** Fields of a theme in getAllThemes.php, in answer order. */
	static final String[] THEME_FIELDS = { "theme_id", "theme_title", "theme_backimage",
			"call_receive", "call_reject", "call_end", "theme_preview", "theme_price",
			"total_download", "theme_productid", "calllog", "call_exit", "font", "textcolor" };

	private final HttpServer server;
	private final ExecutorService executor;
	private final String url;

	/** Catalogue themes, lowest id first. total_download there is the starting count only. */
	private final List<JSONObject> themes;
	/** Current download count per theme id. */
	private final Map<String, Integer> downloads = new LinkedHashMap<String, Integer>();
	private final List<String> registrations = new ArrayList<String>();

	private ThemeServer(List<JSONObject> themes) throws IOException {
		this.themes = themes;
		for (JSONObject theme : themes) {
			downloads.put(theme.optString("theme_id"),
					Integer.parseInt(theme.optString("total_download", "0")));
		}
		server = HttpServer.create(
				new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext(BASE_PATH, this::handle);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
	}

	/**
	 * Loads the catalogue and starts answering.
	 */
	public static ThemeServer start() throws IOException {
		ThemeServer themeServer = new ThemeServer(loadCatalogue());
		themeServer.server.start();
		return themeServer;
	}

	/**
	 * Base URL ending in "/", e.g. http://127.0.0.1:PORT/appServices/.
	 */
	public String url() {
		return url;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * Current download count of a theme.
	 *
	 * @throws IllegalArgumentException when the catalogue has no such theme
	 */
	public synchronized int downloads(String themeId) {
		Integer count = downloads.get(themeId);
		if (count == null) {
			throw new IllegalArgumentException("No theme " + themeId);
		}
		return count;
	}

	/**
	 * The regIds registered so far, one entry per accepted registration, in arrival order.
	 */
	public synchronized List<String> registrations() {
		return new ArrayList<String>(registrations);
	}

	private static List<JSONObject> loadCatalogue() throws IOException {
		String text = new String(Files.readAllBytes(CATALOGUE.toPath()), StandardCharsets.UTF_8);
		List<JSONObject> list = new ArrayList<JSONObject>();
		try {
			JSONArray array = new JSONObject(text).getJSONArray("themes");
			for (int i = 0; i < array.length(); i++) {
				JSONObject theme = array.getJSONObject(i);
				// Checked here so a bad catalogue fails at start rather than in a request.
				Integer.parseInt(theme.getString("theme_id"));
				Integer.parseInt(theme.getString("total_download"));
				list.add(theme);
			}
		} catch (JSONException | NumberFormatException e) {
			throw new IOException("Bad catalogue " + CATALOGUE + ": " + e.getMessage(), e);
		}
		Collections.sort(list, Comparator.comparingInt(ThemeServer::idOf));
		return list;
	}

	private static int idOf(JSONObject theme) {
		return Integer.parseInt(theme.optString("theme_id"));
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String name = path.substring(BASE_PATH.length());
			String method = exchange.getRequestMethod();
			if (name.equals("getAllThemes.php")) {
				if (!method.equals("GET")) {
					sendText(exchange, 405, "GET only");
				} else {
					getAllThemes(exchange, parseQuery(exchange));
				}
			} else if (name.equals("addDownload.php")) {
				if (!method.equals("GET") && !method.equals("POST")) {
					sendText(exchange, 405, "GET or POST only");
				} else {
					addDownload(exchange, parseParams(exchange));
				}
			} else if (name.equals("registerGcm.php")) {
				if (!method.equals("POST")) {
					sendText(exchange, 405, "POST only");
				} else {
					registerGcm(exchange, parseParams(exchange));
				}
			} else if (name.startsWith("images/")) {
				if (!method.equals("GET")) {
					sendText(exchange, 405, "GET only");
				} else {
					image(exchange, name.substring("images/".length()));
				}
			} else {
				sendText(exchange, 404, "Not found: " + path);
			}
		} catch (Exception e) {
			try {
				sendText(exchange, 500, String.valueOf(e));
			} catch (IOException ignored) {
				// The answer had already begun; closing the exchange ends it.
			}
		} finally {
			exchange.close();
		}
	}

	private void getAllThemes(HttpExchange exchange, Map<String, String> params)
			throws IOException, JSONException {
		int after;
		try {
			after = Integer.parseInt(params.getOrDefault("theme_id", "0").trim());
		} catch (NumberFormatException e) {
			sendText(exchange, 400, "theme_id must be a number");
			return;
		}
		JSONArray newer = new JSONArray();
		JSONArray counts = new JSONArray();
		synchronized (this) {
			for (JSONObject theme : themes) {
				String id = theme.getString("theme_id");
				String count = String.valueOf(downloads.get(id));
				if (idOf(theme) > after) {
					JSONObject out = new JSONObject();
					for (String field : THEME_FIELDS) {
						out.put(field, theme.getString(field));
					}
					for (String field : IMAGE_FIELDS) {
						out.put(field, url + "images/" + theme.getString(field));
					}
					out.put("total_download", count);
					newer.put(out);
				}
				JSONObject download = new JSONObject();
				download.put("theme_id", id);
				download.put("total_download", count);
				counts.put(download);
			}
		}
		JSONObject answer = new JSONObject();
		answer.put("success", newer.length() > 0 ? "1" : "0");
		answer.put("themes", newer);
		answer.put("downloads", counts);
		sendJson(exchange, 200, answer);
	}

	private void addDownload(HttpExchange exchange, Map<String, String> params)
			throws IOException, JSONException {
		String themeId = params.getOrDefault("themeid", "").trim();
		JSONObject answer = new JSONObject();
		synchronized (this) {
			Integer count = downloads.get(themeId);
			if (count == null) {
				answer.put("success", "0");
			} else {
				downloads.put(themeId, count + 1);
				answer.put("success", "1");
				answer.put("download", String.valueOf(count + 1));
			}
		}
		sendJson(exchange, 200, answer);
	}

	private void registerGcm(HttpExchange exchange, Map<String, String> params)
			throws IOException, JSONException {
		String regId = params.getOrDefault("regId", "");
		JSONObject answer = new JSONObject();
		if (regId.isEmpty()) {
			// A failing status, so the app's poster sees the registration was refused.
			answer.put("success", "0");
			sendJson(exchange, 400, answer);
			return;
		}
		synchronized (this) {
			registrations.add(regId);
		}
		answer.put("success", "1");
		sendJson(exchange, 200, answer);
	}

	private void image(HttpExchange exchange, String name) throws IOException {
		File file = new File(IMAGES, name);
		// Only plain PNG names inside images/ are served.
		if (!name.endsWith(".png") || name.contains("/") || name.contains("\\")
				|| name.startsWith(".") || !file.isFile()) {
			sendText(exchange, 404, "No image " + name);
			return;
		}
		send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
	}

	/**
	 * Parameters of the query string, then of a form body (which wins on a repeated name).
	 */
	private static Map<String, String> parseParams(HttpExchange exchange) throws IOException {
		Map<String, String> params = parseQuery(exchange);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (exchange.getRequestMethod().equals("POST") && (type == null
				|| type.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
			params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8)));
		}
		return params;
	}

	private static Map<String, String> parseQuery(HttpExchange exchange) {
		return parseForm(exchange.getRequestURI().getRawQuery());
	}

	private static Map<String, String> parseForm(String encoded) {
		Map<String, String> params = new HashMap<String, String>();
		if (encoded == null || encoded.isEmpty()) {
			return params;
		}
		for (String pair : encoded.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	private static void sendJson(HttpExchange exchange, int status, JSONObject json)
			throws IOException {
		send(exchange, status, "application/json; charset=utf-8",
				json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void sendText(HttpExchange exchange, int status, String text)
			throws IOException {
		send(exchange, status, "text/plain; charset=utf-8",
				text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
