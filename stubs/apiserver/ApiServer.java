// Stand-in for the MobyK API server (search, collect, media, mur/client, registration, stats, form/listAll,
// search/autocomplete and the application package documents): in memory, seeded from a JSON file, loopback only.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The API server: every answer to an API path is one JSON object, {"result":false,"message":..} on refusal,
 * {"result":true,...} with the data at top level on success (see CONTRACTS.md, "API server envelope").
 */
public class ApiServer {

	private final HttpServer server;
	private final File assetsDir;
	private final int appId;
	/** The "mobyt" objects searched, seeded and collected */
	private final List<Map<String, Object>> mobyts = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> collected = new ArrayList<Map<String, Object>>();
	private final List<Object> referentiels;
	/** User records: uid, login, email, password, role, mobytFields */
	private final List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
	/** Session token to user uid */
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, byte[]> medias = new HashMap<String, byte[]>();
	private int mediaSeq;
	private final List<Object> stats = new ArrayList<Object>();
	/** Device id to push registration token */
	private final Map<String, String> deviceTokens = new LinkedHashMap<String, String>();
	/** Push ssid to user uid */
	private final Map<String, String> pushLinks = new LinkedHashMap<String, String>();
	private String failNext;

	@SuppressWarnings("unchecked")
	private ApiServer(int port, File seedJson, File assetsDir) throws IOException {
		this.assetsDir = assetsDir;
		Map<String, Object> seed = Json.parseObject(new String(Files.readAllBytes(seedJson.toPath()), StandardCharsets.UTF_8));
		if (seed == null) {
			throw new IOException("seed is not a JSON object: " + seedJson);
		}
		appId = (int) num(map(seed.get("application")).get("id"));
		referentiels = list(seed.get("referentiels"));
		for (Object m : list(seed.get("mobyts"))) {
			mobyts.add(map(map(m).get("mobyt")));
		}
		for (Object u : list(seed.get("users"))) {
			users.add(map(u));
		}
		for (Object o : list(seed.get("medias"))) {
			Map<String, Object> m = map(o);
			BufferedImage img = new BufferedImage((int) num(m.get("width")), (int) num(m.get("height")), BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(Color.decode((String) m.get("color")));
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			String id = Json.text(m.get("id"));
			medias.put(id, out.toByteArray());
			mediaSeq = Math.max(mediaSeq, Integer.parseInt(id));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", this::handle);
		server.start();
	}

	/**
	 * Starts a server on 127.0.0.1.
	 * @param port the port, 0 for any free one
	 * @param seedJson the seed data file
	 * @param assetsDir the folder holding app/ (the application package documents)
	 */
	public static ApiServer start(int port, File seedJson, File assetsDir) throws IOException {
		return new ApiServer(port, seedJson, assetsDir);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** @return the base URL of the API, ending with "/" */
	public String getApiUrl() {
		return "http://127.0.0.1:" + getPort() + "/api/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Starts the server on port 18080 (or args[0]) with stubs/apiserver/seed.json and src/main/assets. */
	public static void main(String[] args) throws IOException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, new File("stubs/apiserver/seed.json"),
				new File("src/main/assets"));
		System.out.println("API server at " + s.getApiUrl());
	}

	/** @return copies of the collected mobyts ("mobyt" objects), in order */
	public synchronized List<Map<String, Object>> getCollected() {
		return new ArrayList<Map<String, Object>>(collected);
	}

	/** @return the posted stats payloads, in order */
	public synchronized List<Object> getStats() {
		return new ArrayList<Object>(stats);
	}

	/** @return device id to push token */
	public synchronized Map<String, String> getDeviceTokens() {
		return new LinkedHashMap<String, String>(deviceTokens);
	}

	/** @return push ssid to user uid */
	public synchronized Map<String, String> getPushLinks() {
		return new LinkedHashMap<String, String>(pushLinks);
	}

	/** @return the user records (uid, login, email, password, role, mobytFields) */
	public synchronized List<Map<String, Object>> getUsers() {
		return new ArrayList<Map<String, Object>>(users);
	}

	/** @return the stored bytes of a media, or null */
	public synchronized byte[] getMedia(String id) {
		return medias.get(id);
	}

	/**
	 * Spoils the next API answer: a number gives that HTTP status, "notjson" a body that is no JSON,
	 * anything else a refusal with that message.
	 */
	public synchronized void setFailNext(String mode) {
		failNext = mode;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/api/".length());
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.contains("x-www-form-urlencoded")) {
				p.putAll(form(body));
			}
			String fail;
			synchronized (this) {
				fail = failNext;
				failNext = null;
			}
			if (fail != null && fail.matches("\\d{3}")) {
				send(ex, Integer.parseInt(fail), "text/plain", "failure".getBytes(StandardCharsets.UTF_8));
			} else if (fail != null && fail.equals("notjson")) {
				send(ex, 200, "text/html", "<html>not json</html>".getBytes(StandardCharsets.UTF_8));
			} else if (fail != null) {
				sendJson(ex, refusal(fail));
			} else if (path.startsWith("app/")) {
				File root = new File(assetsDir, "app").getCanonicalFile();
				File f = new File(assetsDir, path).getCanonicalFile();
				if (f.isFile() && f.getPath().startsWith(root.getPath() + File.separator)) {
					send(ex, 200, f.getName().endsWith(".png") ? "image/png" : "text/plain; charset=utf-8", Files.readAllBytes(f.toPath()));
				} else {
					send(ex, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.startsWith("media/get/")) {
				String[] parts = path.split("/");
				byte[] bytes = parts.length == 5 && parts[2].equals(String.valueOf(appId)) ? getMedia(parts[4]) : null;
				if (bytes != null) {
					send(ex, 200, bytes.length > 0 && bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg", bytes);
				} else {
					send(ex, 404, "application/json", Json.write(refusal("no media " + path)).getBytes(StandardCharsets.UTF_8));
				}
			} else {
				Map<String, Object> answer;
				synchronized (this) {
					try {
						answer = api(path, p, body, ex.getRequestHeaders().getFirst("Token"));
					} catch (RuntimeException e) {
						answer = refusal(e.getMessage() != null ? e.getMessage() : e.toString());
					}
				}
				sendJson(ex, answer);
			}
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			sendJson(ex, refusal(String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private Map<String, Object> api(String path, Map<String, String> p, String body, String token) {
		if (p.containsKey("appId") && !p.get("appId").equals(String.valueOf(appId))) {
			throw new IllegalArgumentException("unknown application " + p.get("appId"));
		}
		switch (path) {
		case "search/execute":
			return search(p, body);
		case "collect/send": {
			Map<String, Object> m = Json.parseObject(body) == null ? null : map(Json.parseObject(body).get("mobyt"));
			if (m == null) {
				throw new IllegalArgumentException("the body must be {\"mobyt\":{...}}");
			}
			if (!m.containsKey("@famId")) {
				m.put("@famId", (long) num(required(p, "famId")));
			}
			if (p.containsKey("userUid")) {
				m.putIfAbsent("@userUid", p.get("userUid"));
			}
			m.putIfAbsent("mobytFields", new ArrayList<Object>());
			String uid = "c" + (collected.size() + 1);
			m.put("@uid", uid);
			mobyts.add(m);
			collected.add(m);
			return ok("uid", uid);
		}
		case "collect/media/upload": {
			byte[] bytes = Base64.getMimeDecoder().decode(required(p, "data"));
			if (bytes.length == 0) {
				throw new IllegalArgumentException("empty media");
			}
			String id = String.valueOf(++mediaSeq);
			medias.put(id, bytes);
			return ok("uid", id);
		}
		case "mur/client/register": {
			Map<String, Object> prof = profileParam(p, false);
			String login = p.containsKey("login") ? p.get("login") : (String) prof.get("login");
			String mail = p.containsKey("mail") ? p.get("mail") : (String) prof.get("email");
			if (login == null || login.isEmpty() || required(p, "password").isEmpty()) {
				throw new IllegalArgumentException("login and password are needed");
			}
			if (find("login", login) != null) {
				throw new IllegalArgumentException("login already used");
			}
			if (mail != null && !mail.isEmpty() && find("email", mail) != null) {
				throw new IllegalArgumentException("mail already used");
			}
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("uid", "u" + (users.size() + 1));
			user.put("login", login);
			user.put("email", mail);
			user.put("password", p.get("password"));
			user.put("role", 1L);
			user.put("mobytFields", prof.containsKey("mobytFields") ? prof.get("mobytFields") : new ArrayList<Object>());
			users.add(user);
			return session(user, newToken(user));
		}
		case "mur/client/authenticate": {
			Map<String, Object> user = find("login", required(p, "login"));
			if (user == null || !user.get("password").equals(required(p, "password"))) {
				throw new IllegalArgumentException("wrong login or password");
			}
			return session(user, newToken(user));
		}
		case "mur/client/session":
			return session(user(token), token);
		case "mur/client/logout":
			user(token);
			tokens.remove(token);
			return ok();
		case "mur/client/updateProfile": {
			Map<String, Object> user = user(token);
			Map<String, Object> prof = profileParam(p, true);
			Object login = prof.get("login");
			if (login != null && !login.equals(user.get("login")) && find("login", (String) login) != null) {
				throw new IllegalArgumentException("login already used");
			}
			for (String key : new String[] { "login", "email", "mobytFields" }) {
				if (prof.get(key) != null) {
					user.put(key, prof.get(key));
				}
			}
			return session(user, token);
		}
		case "mur/client/updatePassword": {
			Map<String, Object> user = user(token);
			if (p.containsKey("password") && !p.get("password").equals(user.get("password"))) {
				throw new IllegalArgumentException("wrong password");
			}
			if (required(p, "newPassword").isEmpty()) {
				throw new IllegalArgumentException("empty password");
			}
			user.put("password", p.get("newPassword"));
			return ok();
		}
		case "mur/client/resetPassword": {
			Map<String, Object> user = find("email", required(p, "mail"));
			if (user == null) {
				throw new IllegalArgumentException("unknown mail");
			}
			user.put("password", UUID.randomUUID().toString().substring(0, 8));
			return ok();
		}
		case "mur/client/linkPushProfil":
			pushLinks.put(required(p, "ssid"), (String) user(token).get("uid"));
			return ok();
		case "mur/client/unlinkPushProfil":
			user(token);
			if (pushLinks.remove(required(p, "ssid")) == null) {
				throw new IllegalArgumentException("ssid not linked");
			}
			return ok();
		case "registration/register":
			deviceTokens.put(required(p, "deviceId"), required(p, "token"));
			return ok();
		case "registration/unregister":
			if (!required(p, "token").equals(deviceTokens.get(required(p, "deviceId")))) {
				throw new IllegalArgumentException("unknown device token");
			}
			deviceTokens.remove(p.get("deviceId"));
			return ok();
		case "stats/collect": {
			Map<String, Object> payload = Json.parseObject(body);
			if (payload == null) {
				throw new IllegalArgumentException("the body must be a JSON object");
			}
			stats.add(payload);
			return ok();
		}
		case "form/listAll":
			return ok("referentiels", referentiels);
		case "search/autocomplete": {
			int fieldId = (int) num(required(p, "fieldId"));
			int famId = p.containsKey("famId") ? (int) num(p.get("famId")) : 0;
			String text = p.containsKey("text") ? p.get("text").toLowerCase() : "";
			TreeSet<String> found = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
			for (Map<String, Object> m : mobyts) {
				if (famId == 0 || num(m.get("@famId")) == famId) {
					for (String v : values(m, fieldId)) {
						if (v.toLowerCase().startsWith(text)) {
							found.add(v);
						}
					}
				}
			}
			return ok("values", new ArrayList<String>(found));
		}
		default:
			throw new IllegalArgumentException("unknown method " + path);
		}
	}

	/** search/execute: family, filters, sorts, selects, then the page start..start+max. */
	private Map<String, Object> search(Map<String, String> p, String body) {
		int famId = (int) num(required(p, "famId"));
		int start = p.containsKey("start") ? (int) num(p.get("start")) : 0;
		int max = p.containsKey("max") ? (int) num(p.get("max")) : 20;
		Map<String, Object> query = new HashMap<String, Object>();
		if (!body.trim().isEmpty()) {
			Map<String, Object> o = Json.parseObject(body);
			if (o == null || map(o.get("Query")) == null) {
				throw new IllegalArgumentException("the body must be {\"Query\":{...}}");
			}
			query = map(o.get("Query"));
		}
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : mobyts) {
			boolean ok = num(m.get("@famId")) == famId;
			for (Object f : list(query.get("filters"))) {
				ok = ok && matches(m, map(f));
			}
			if (ok) {
				found.add(m);
			}
		}
		Comparator<Map<String, Object>> order = (a, b) -> 0;
		for (Object o : list(query.get("sorts"))) {
			int uid = (int) num(map(o).get("uid"));
			boolean desc = map(o).get("direction") != null && num(map(o).get("direction")) == 2;
			order = order.thenComparing((a, b) -> {
				List<String> va = values(a, uid), vb = values(b, uid);
				if (va.isEmpty() || vb.isEmpty()) {
					return Boolean.compare(va.isEmpty(), vb.isEmpty());
				}
				return desc ? compare(vb.get(0), va.get(0)) : compare(va.get(0), vb.get(0));
			});
		}
		found.sort(order);
		List<Object> selects = list(query.get("selects"));
		List<Object> page = new ArrayList<Object>();
		for (Map<String, Object> m : found.subList(Math.min(Math.max(start, 0), found.size()), Math.min(Math.max(start, 0) + Math.max(max, 0), found.size()))) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>(m);
			if (!selects.isEmpty()) {
				List<Object> fields = new ArrayList<Object>();
				for (Object f : list(m.get("mobytFields"))) {
					Object uid = map(map(f).get("mobytField")).get("@uid");
					if (selects.stream().anyMatch(s -> num(s) == num(uid))) {
						fields.add(f);
					}
				}
				copy.put("mobytFields", fields);
			}
			page.add(Map.of("mobyt", copy));
		}
		return ok("@start", start, "@numberResults", found.size(), "mobyts", page);
	}

	/** One filter {"uids":[..],"operator":n,"arguments":[..]}; no arguments means no constraint. */
	private static boolean matches(Map<String, Object> m, Map<String, Object> f) {
		List<Object> uids = f.containsKey("uids") ? list(f.get("uids")) : List.of(f.get("uid"));
		List<String> args = new ArrayList<String>();
		for (Object a : list(f.get("arguments"))) {
			args.add(Json.text(a));
		}
		if (args.isEmpty()) {
			return true;
		}
		List<String> vals = new ArrayList<String>();
		for (Object uid : uids) {
			vals.addAll(values(m, (int) num(uid)));
		}
		int op = (int) num(f.get("operator"));
		switch (op) {
		case 1:
			return vals.stream().anyMatch(v -> args.stream().anyMatch(a -> compare(v, a) == 0));
		case 2:
			return vals.stream().noneMatch(v -> args.stream().anyMatch(a -> compare(v, a) == 0));
		case 3:
			return vals.stream().anyMatch(v -> (args.get(0).isEmpty() || compare(v, args.get(0)) >= 0)
					&& (args.size() < 2 || args.get(1).isEmpty() || compare(v, args.get(1)) <= 0));
		case 4:
			return vals.stream().anyMatch(v -> args.stream().anyMatch(a -> v.toLowerCase().contains(a.toLowerCase())));
		case 6: {
			boolean joined = args.get(0).contains(",");
			if (args.size() < (joined ? 2 : 3)) {
				throw new IllegalArgumentException("a distance filter needs \"lat,lng\" and a radius in km");
			}
			double[] centre = joined ? latLng(args.get(0)) : new double[] { num(args.get(0)), num(args.get(1)) };
			double radius = num(args.get(joined ? 1 : 2));
			if (centre == null) {
				throw new IllegalArgumentException("bad centre " + args.get(0));
			}
			return vals.stream().map(ApiServer::latLng).anyMatch(v -> v != null && distanceKm(v, centre) <= radius);
		}
		default:
			throw new IllegalArgumentException("unknown operator " + op);
		}
	}

	/** Numbers compare as numbers, other texts without case (dates "yyyy-MM-dd HH:mm:ss" sort as text). */
	private static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareToIgnoreCase(b);
		}
	}

	private static double[] latLng(String s) {
		String[] parts = s.split(",");
		try {
			return parts.length == 2 ? new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static double distanceKm(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** @return the texts of a mobyt's field: its "value" or its "values" */
	private static List<String> values(Map<String, Object> m, int uid) {
		List<String> out = new ArrayList<String>();
		for (Object o : list(m.get("mobytFields"))) {
			Map<String, Object> f = map(map(o).get("mobytField"));
			if (f != null && f.get("@uid") != null && num(f.get("@uid")) == uid) {
				if (f.get("value") != null) {
					out.add(Json.text(f.get("value")));
				}
				for (Object v : list(f.get("values"))) {
					out.add(Json.text(v));
				}
			}
		}
		return out;
	}

	private Map<String, Object> find(String key, String value) {
		for (Map<String, Object> u : users) {
			if (value.equalsIgnoreCase(String.valueOf(u.get(key)))) {
				return u;
			}
		}
		return null;
	}

	/** @return the user of a live session token */
	private Map<String, Object> user(String token) {
		String uid = token == null ? null : tokens.get(token);
		if (uid == null) {
			throw new IllegalArgumentException("no valid session");
		}
		return find("uid", uid);
	}

	private String newToken(Map<String, Object> user) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, (String) user.get("uid"));
		return token;
	}

	/** @return the "mobyt" object of the form parameter "profile" (empty when optional and absent) */
	private static Map<String, Object> profileParam(Map<String, String> p, boolean needed) {
		if (!p.containsKey("profile") && !needed) {
			return new HashMap<String, Object>();
		}
		Map<String, Object> o = Json.parseObject(required(p, "profile"));
		if (o == null || map(o.get("mobyt")) == null) {
			throw new IllegalArgumentException("profile must be {\"mobyt\":{...}}");
		}
		return map(o.get("mobyt"));
	}

	private static Map<String, Object> session(Map<String, Object> user, String token) {
		Map<String, Object> profile = new LinkedHashMap<String, Object>();
		profile.put("@uid", user.get("uid"));
		profile.put("@userUid", user.get("uid"));
		for (String key : new String[] { "login", "email", "role", "mobytFields" }) {
			profile.put(key, user.get(key));
		}
		return ok("token", token, "profile", Map.of("mobyt", profile));
	}

	private static String required(Map<String, String> p, String name) {
		if (p.get(name) == null) {
			throw new IllegalArgumentException("missing parameter " + name);
		}
		return p.get(name);
	}

	private static Map<String, Object> ok(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("result", true);
		for (int k = 0; k + 1 < keyValues.length; k += 2) {
			m.put((String) keyValues[k], keyValues[k + 1]);
		}
		return m;
	}

	private static Map<String, Object> refusal(String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("result", false);
		m.put("message", message);
		return m;
	}

	private static double num(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		try {
			return Double.parseDouble(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("not a number: " + o);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : null;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	/** Parses a query string or an application/x-www-form-urlencoded body (UTF-8). */
	private static Map<String, String> form(String text) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				// A name without "=" is a null value (as Apache's form encoder writes it): left out.
				if (eq > 0) {
					p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return p;
	}

	private static void sendJson(HttpExchange ex, Map<String, Object> answer) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
