// Stand-in for the app's backend server (https://server.example): serves the commands in
// ../shared/SERVER.md and the images it hands out, computing every answer from what it was sent and
// what it stored in memory. Test-only: HTTPS on 127.0.0.1:443 with the key from make-keystore.sh.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	static final String URL = "https://server.example/";
	static final String KEYSTORE_PASSWORD = "changeit";
	static final String[] COUNTERS = {"pet_bottle", "tin_can", "straw", "cigarette_butts", "disposable_tableware",
			"takeaway_drink_cup", "glass_bottle", "cigarette_case", "crab_bait_box", "lighter", "fishing_net_float",
			"float_item", "betelnut_bag", "food_bag", "mask"};
	/** Commands that need no Bearer token. */
	static final Set<String> OPEN = Set.of("/api/register", "/api/login", "/api/googleAuthentication",
			"/api/facebookAuthentication", "/api/forgetPassword", "/api/groupIconList", "/api/getTotalTrashInfo");
	static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

	private static HttpsServer server;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Object LOCK = new Object();
	// What was stored: accounts by email (third-party ones by their id_token), tokens -> email, ...
	private static final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>();
	private static final Map<String, String> tokens = new HashMap<>();
	private static final List<Map<String, Object>> runs = new ArrayList<>();
	private static final Map<Integer, Map<String, Object>> hotSpots = new LinkedHashMap<>();
	private static final Set<String> unlocked = new HashSet<>();
	private static final List<String[]> reports = new ArrayList<>();
	private static final Map<String, String> mailed = new HashMap<>();
	private static final Map<String, byte[]> images = new HashMap<>();
	private static List<String[]> achievements, badges, groupIcons;
	private static int lastHotSpotId;

	private StubServer() {
	}

	/**
	 * Starts the server once per JVM. When another class loader of this JVM (e.g. Robolectric's
	 * sandbox) already started it, port 443 is bound and this returns without starting a second one;
	 * the accessors below then see only the state of the loader that started it.
	 */
	public static synchronized void start() {
		if (server != null)
			return;
		System.setProperty("java.awt.headless", "true");
		try {
			Path data = Paths.get(System.getProperty("stubserver.data", "stubs/server/data"));
			achievements = table(data.resolve("achievements.tsv"));
			badges = table(data.resolve("badges.tsv"));
			groupIcons = table(data.resolve("groupicons.tsv"));
			try (var files = Files.list(data.resolve("img"))) {
				for (Path p : (Iterable<Path>) files::iterator)
					images.put("img/" + p.getFileName(), Files.readAllBytes(p));
			}
			char[] pw = KEYSTORE_PASSWORD.toCharArray();
			KeyStore ks = KeyStore.getInstance(new File(System.getProperty("stubserver.keystore", "target/stub-server.jks")), pw);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer s;
			try {
				s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 50);
			} catch (BindException e) {
				if (System.getProperty("stubserver.started") != null)
					return;
				throw e;
			}
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			s.createContext("/", StubServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			server = s;
			System.setProperty("stubserver.started", "true");
			log("listening on 127.0.0.1:443 as " + URL);
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	/** The password last "mailed" by forgetPassword to this email, or null. */
	public static String mailedPassword(String email) {
		synchronized (LOCK) {
			return mailed.get(email);
		}
	}

	/** The stored problem reports, each {email, problem_title, problem_content}. */
	public static List<String[]> problemReports() {
		synchronized (LOCK) {
			return new ArrayList<>(reports);
		}
	}

	/** The stored hot spots of this email (keys id, type, lat, lng, country, city, region, note, img_url, thumb_url). */
	public static List<Map<String, Object>> hotSpots(String email) {
		synchronized (LOCK) {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> h : hotSpots.values())
				if (h.get("user").equals(email))
					l.add(new LinkedHashMap<>(h));
			return l;
		}
	}

	/** The stored run records of this email (the 15 counters, running_time, running_distance, time). */
	public static List<Map<String, Object>> runs(String email) {
		synchronized (LOCK) {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> r : runs)
				if (r.get("user").equals(email))
					l.add(new LinkedHashMap<>(r));
			return l;
		}
	}

	private static List<String[]> table(Path file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#"))
				rows.add(line.split("\t"));
		return rows;
	}

	static void log(String text) {
		System.out.println("[stub-server] " + text);
	}

	/** A failure answer: status >= 400 with a JSON body. */
	static final class Fail extends RuntimeException {
		final int status;
		final Map<String, Object> body = new LinkedHashMap<>();

		Fail(int status, String error, Object... extra) {
			super(error);
			this.status = status;
			body.put("status", "Failed");
			body.put("error", error);
			for (int i = 0; i < extra.length; i += 2)
				body.put((String) extra[i], extra[i + 1]);
		}
	}

	@SuppressWarnings("unchecked")
	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (LOCK) {
				if (ex.getRequestMethod().equals("GET")) {
					out = images.get(path.substring(1));
					if (out == null)
						throw new Fail(404, "No such image");
					type = path.endsWith(".png") ? "image/png" : "image/jpeg";
				} else {
					String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
					Map<String, byte[]> parts = new HashMap<>();
					String json = new String(body, StandardCharsets.UTF_8);
					if (ct.startsWith("multipart/form-data")) {
						// Everything after "boundary=" is taken, including quotes and any later
						// parameters, although multipart/form-data also allows the boundary to be
						// quoted.
						parts = parts(body, ct.substring(ct.indexOf("boundary=") + 9));
						json = new String(parts.getOrDefault("json_data", new byte[0]), StandardCharsets.UTF_8);
					}
					Map<String, Object> in;
					try {
						in = (Map<String, Object>) Json.parse(json);
					} catch (RuntimeException e) {
						throw new Fail(400, "Body is not a JSON object");
					}
					String auth = ex.getRequestHeaders().getFirst("Authorization");
					// The scheme must be spelled "Bearer " exactly here, although HTTP
					// authorization schemes are case-insensitive.
					String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
					out = Json.write(post(path, in, token, parts)).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Fail f) {
			status = f.status;
			f.body.put("Command", path.substring(path.lastIndexOf('/') + 1));
			out = Json.write(f.body).getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			out = Json.write(new Fail(500, String.valueOf(e)).body).getBytes(StandardCharsets.UTF_8);
		}
		log(ex.getRequestMethod() + " " + path + " -> " + status);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static Map<String, Object> post(String path, Map<String, Object> in, String token, Map<String, byte[]> parts) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("status", "Success");
		out.put("Command", path.substring(path.lastIndexOf('/') + 1));
		String user = tokens.get(token);
		if (user == null && !OPEN.contains(path))
			throw new Fail(401, "Invalid token");
		switch (path) {
			case "/api/register": {
				String email = need(in, "email"), password = need(in, "password");
				Map<String, Object> a = accounts.get(email);
				if (a != null)
					throw new Fail(409, "Email already exist", "thirdParty", a.get("type"));
				out.put("token", newAccount(email, password, -1));
				accounts.get(email).put("name", in.get("name"));
				return out;
			}
			case "/api/login": {
				Map<String, Object> a = account(in);
				if (a.get("password") == null || !a.get("password").equals(in.get("password")))
					throw new Fail(401, "Log in Failed");
				out.put("token", newToken(text(in, "email")));
				return out;
			}
			case "/api/googleAuthentication":
			case "/api/facebookAuthentication": {
				String id = text(in, "id_token");
				int type = path.contains("google") ? 0 : 1;
				if (id == null || id.isBlank() || id.equals("null"))
					throw new Fail(401, "verifyIdToken failed");
				Map<String, Object> a = accounts.get(id);
				if (a == null)
					out.put("token", newAccount(id, null, type));
				else if (!a.get("type").equals(type))
					throw new Fail(409, "Email already exist", "thirdParty", a.get("type"));
				else
					out.put("token", newToken(id));
				return out;
			}
			case "/api/forgetPassword": {
				Map<String, Object> a = account(in);
				StringBuilder pw = new StringBuilder();
				for (int i = 0; i < 8; i++)
					pw.append(i % 2 == 0 ? (char) ('a' + RANDOM.nextInt(26)) : (char) ('0' + RANDOM.nextInt(10)));
				a.put("password", pw.toString());
				mailed.put(text(in, "email"), pw.toString());
				log("mail to " + text(in, "email") + ": your new password is " + pw);
				return out;
			}
			case "/api/updatePassword": {
				if (!user.equals(text(in, "email")))
					throw new Fail(401, "Email does not match the token");
				accounts.get(user).put("password", need(in, "password"));
				return out;
			}
			case "/api/updateTrashInfo": {
				Map<String, Object> run = new LinkedHashMap<>();
				run.put("user", user);
				run.put("time", System.currentTimeMillis() / 1000 - (long) number(in, "running_time", 0));
				for (String k : COUNTERS)
					run.put(k, (long) number(in, k, 0));
				run.put("running_time", (long) number(in, "running_time", 0));
				run.put("running_distance", (long) number(in, "running_distance", 0));
				runs.add(run);
				return out;
			}
			case "/api/getMyTrashInfo":
			case "/api/getTotalTrashInfo":
				out.put("data", List.of(sums(path.endsWith("getMyTrashInfo") ? user : null)));
				return out;
			case "/api/queryPersonalAchievement": {
				Map<String, Object> sums = sums(user);
				long items = 0, count = 0, spots = 0;
				for (String k : COUNTERS)
					items += (Long) sums.get(k);
				for (Map<String, Object> r : runs)
					count += r.get("user").equals(user) ? 1 : 0;
				for (Map<String, Object> h : hotSpots.values())
					spots += h.get("user").equals(user) ? 1 : 0;
				sums.put("items", items);
				sums.put("runs", count);
				sums.put("hotspots", spots);
				List<Object> data = new ArrayList<>();
				for (String[] d : achievements)
					data.add(obj("title", d[0], "title_en", d[1], "description", d[4], "description_en", d[5],
							"state", (Long) sums.get(d[2]) >= Long.parseLong(d[3]) ? 1 : 0));
				out.put("data", data);
				return out;
			}
			case "/api/queryPersonalBadge": {
				List<Object> data = new ArrayList<>();
				for (String[] b : badges)
					data.add(obj("uuid", b[0], "title", b[1], "state", unlocked.contains(user + " " + b[0]) ? 1 : 0,
							"img_url", URL + "img/" + b[2]));
				out.put("data", data);
				return out;
			}
			case "/api/unlockPersonalBadge": {
				String uuid = need(in, "uuid");
				for (String[] b : badges)
					if (b[0].equalsIgnoreCase(uuid)) {
						unlocked.add(user + " " + b[0]);
						out.put("uuid", b[0]);
						return out;
					}
				throw new Fail(404, "Badge not exist");
			}
			case "/api/groupIconList": {
				List<Object> data = new ArrayList<>();
				for (String[] g : groupIcons)
					data.add(obj("name", g[0], "img_url", URL + "img/" + g[1]));
				out.put("data", data);
				return out;
			}
			case "/api/v2/uploadHotspot":
				out.put("id", upload(user, in, parts));
				return out;
			case "/api/queryHotspot": {
				double lat = number(in, "lat", Double.NaN), lng = number(in, "lng", Double.NaN);
				double radius = number(in, "radius", Double.NaN);
				if (Double.isNaN(lat + lng + radius))
					throw new Fail(400, "Missing lat, lng or radius");
				List<Object> data = new ArrayList<>();
				for (Map<String, Object> h : hotSpots.values())
					if (km(lat, lng, (Double) h.get("lat"), (Double) h.get("lng")) <= radius)
						data.add(view(h, false));
				out.put("data", data);
				return out;
			}
			case "/api/queryMyHotspot": {
				List<Object> data = new ArrayList<>();
				for (Map<String, Object> h : hotSpots.values())
					if (h.get("user").equals(user))
						data.add(view(h, true));
				out.put("data", data);
				return out;
			}
			case "/api/deleteMyHotspot": {
				Map<String, Object> h = hotSpots.get((int) number(in, "hotspot_id", 0));
				if (h == null || !h.get("user").equals(user))
					throw new Fail(404, "Hotspot not exist");
				hotSpots.remove((Integer) h.get("id"));
				for (String k : new String[] {"img_url", "thumb_url"})
					for (Object u : (List<?>) h.get(k))
						images.remove(((String) u).substring(URL.length()));
				return out;
			}
			case "/api/problem_report": {
				String[] r = {user, text(in, "problem_title"), text(in, "problem_content")};
				reports.add(r);
				log("problem report from " + r[0] + ": " + r[1] + " / " + r[2]);
				return out;
			}
			default:
				throw new Fail(404, "Unknown command");
		}
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String text(Map<String, Object> in, String key) {
		Object v = in.get(key);
		return v == null ? null : v.toString();
	}

	private static String need(Map<String, Object> in, String key) {
		String v = text(in, key);
		if (v == null || v.isEmpty())
			throw new Fail(400, "Missing " + key);
		return v;
	}

	private static double number(Map<String, Object> in, String key, double missing) {
		Object v = in.get(key);
		try {
			return v == null ? missing : v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString());
		} catch (NumberFormatException e) {
			throw new Fail(400, "Not a number: " + key);
		}
	}

	private static Map<String, Object> account(Map<String, Object> in) {
		Map<String, Object> a = accounts.get(need(in, "email"));
		if (a == null)
			throw new Fail(404, "Email not exist");
		return a;
	}

	private static String newAccount(String email, String password, int type) {
		Map<String, Object> a = new HashMap<>();
		a.put("password", password);
		a.put("type", type);
		a.put("created", System.currentTimeMillis() / 1000);
		accounts.put(email, a);
		return newToken(email);
	}

	private static String newToken(String email) {
		byte[] b = new byte[24];
		RANDOM.nextBytes(b);
		StringBuilder t = new StringBuilder();
		for (byte x : b)
			t.append(String.format("%02x", x));
		tokens.put(t.toString(), email);
		return t.toString();
	}

	/** start_time (first record, else when the account was made), then the sums over the user's records (all if null). */
	private static Map<String, Object> sums(String user) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("start_time", 0L);
		m.put("running_time", 0L);
		m.put("running_distance", 0L);
		for (String k : COUNTERS)
			m.put(k, 0L);
		long start = Long.MAX_VALUE;
		for (Map<String, Object> r : runs)
			if (user == null || r.get("user").equals(user)) {
				start = Math.min(start, (Long) r.get("time"));
				for (String k : m.keySet())
					if (r.containsKey(k))
						m.put(k, (Long) m.get(k) + (Long) r.get(k));
			}
		if (start == Long.MAX_VALUE)
			start = user == null ? System.currentTimeMillis() / 1000 : (Long) accounts.get(user).get("created");
		m.put("start_time", start);
		if (user == null)
			m.put("total_member", accounts.size());
		return m;
	}

	private static int upload(String user, Map<String, Object> in, Map<String, byte[]> parts) {
		double lat = number(in, "lat", Double.NaN), lng = number(in, "lng", Double.NaN);
		if (Double.isNaN(lat + lng))
			throw new Fail(400, "Missing lat or lng");
		int id = lastHotSpotId + 1;
		List<Object> imgs = new ArrayList<>(), thumbs = new ArrayList<>();
		Object ids = in.get("img_id");
		for (Object o : ids instanceof List ? (List<?>) ids : List.of()) {
			String name = String.valueOf(o);
			byte[] photo = parts.get(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
			if (photo == null)
				throw new Fail(400, "Missing photo part " + name);
			String file = "hotspot/hs" + id + "_" + imgs.size();
			images.put(file + ".jpg", photo);
			images.put(file + "_t.jpg", thumbnail(photo, name));
			imgs.add(URL + file + ".jpg");
			thumbs.add(URL + file + "_t.jpg");
		}
		Map<String, Object> h = obj("id", id, "user", user, "type", (int) number(in, "type", 0), "lat", lat, "lng", lng,
				"country", text(in, "country"), "city", text(in, "city"), "region", text(in, "region"),
				"note", in.get("note") == null ? "" : text(in, "note"), "img_url", imgs, "thumb_url", thumbs);
		hotSpots.put(id, h);
		lastHotSpotId = id;
		return id;
	}

	/** A JPEG at most 240 px on its longer side. */
	private static byte[] thumbnail(byte[] photo, String name) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(photo));
			if (src == null)
				throw new Fail(400, "Not an image: " + name);
			double k = Math.min(1.0, 240.0 / Math.max(src.getWidth(), src.getHeight()));
			int w = Math.max(1, (int) Math.round(src.getWidth() * k)), h = Math.max(1, (int) Math.round(src.getHeight() * k));
			BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = t.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, w, h, Color.WHITE, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(t, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new Fail(400, "Not an image: " + name);
		}
	}

	private static Map<String, Object> view(Map<String, Object> h, boolean withId) {
		Map<String, Object> v = new LinkedHashMap<>();
		if (withId)
			v.put("id", h.get("id"));
		for (String k : new String[] {"type", "lat", "lng", "note"})
			v.put(k, h.get(k));
		// No photos: null, which the app reads as "no photo" (the text "null"); "[]" would count as photos.
		for (String k : new String[] {"img_url", "thumb_url"})
			v.put(k, ((List<?>) h.get(k)).isEmpty() ? null : h.get(k));
		return v;
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(a));
	}

	/** The parts of a multipart/form-data body by their name. */
	private static Map<String, byte[]> parts(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<>();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int p = indexOf(body, delimiter, 0);
		while (p >= 0 && p + delimiter.length + 1 < body.length && body[p + delimiter.length] != '-') {
			int head = p + delimiter.length;
			int content = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			int end = content < 0 ? -1 : indexOf(body, next, content);
			if (end < 0)
				throw new Fail(400, "Bad multipart body");
			Matcher m = PART_NAME.matcher(new String(body, head, content - head, StandardCharsets.ISO_8859_1));
			if (m.find())
				parts.put(m.group(1), Arrays.copyOfRange(body, content + 4, end));
			p = end + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] target, int from) {
		outer:
		for (int i = from; i <= data.length - target.length; i++) {
			for (int j = 0; j < target.length; j++)
				if (data[i + j] != target[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
