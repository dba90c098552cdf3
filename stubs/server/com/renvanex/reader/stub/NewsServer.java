/*
 * Stand-in for the news API server the app talks to (commons/APIAgent): it keeps devices, accounts, sessions,
 * subscriptions, favourites, feelings and logs in memory, serves the catalogue and news of news-seed.json and
 * the images, package and video it hands out, all on 127.0.0.1.
 * Tests: NewsServer.startOnce() before the app's APIAgent is loaded (one server per JVM; it sets the system
 * property reader.api.host). Alone: java NewsServer <port>, which prints its URL.
 * Hooks for tests: state() is the live data (seed plus "accounts", "sessions", "feedback", ...).
 * /snda/woa_validate answers with the account the login stand-in (LoginServer) holds for the session.
 */
package com.renvanex.reader.stub;

import static com.alibaba.fastjson.serializer.SerializerFeature.DisableCircularReferenceDetect;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.alibaba.fastjson.JSON;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state, including accounts and sessions created through the API, lives in the seed map of
 * this process, so nothing survives a restart. Each route call holds that map's lock, so requests
 * are answered one at a time.
 */
public class NewsServer {

	public static final String HOST_PROPERTY = "reader.api.host";
	private static final String STATE_PROPERTY = "reader.api.stub.state";
	private static final String CHOICENESS = "4f59b40b4d405ae7fa7444af";
	private static final int PAGE = 20;
	private static final long WEEK = 7 * 24 * 3600000L;
	private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAAAkCAIAAAC2bqvFAAAAO0lEQVR42u3PMQ0AAAgDsPnXxsmJGDRwkjSpgaZ6XouAgICAgICAgICAgICAgICAgICAgICAgICAwM0Cy3ddS3fbYJEAAAAASUVORK5CYII=");
	// an empty zip archive and an mp4 header without media
	private static final byte[] APK = {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 0, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'};
	private static final String[] ACCOUNT_KEYS = {"id", "screen_name", "profile_image_url", "description", "created_at",
			"last_accessed", "friends_count", "followers_count", "new_user", "mod_times"};

	private final String url;
	private final Map<String, Object> db;
	private final Map<String, byte[]> avatars = new HashMap<>();
	private int ids;

	private NewsServer(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		String seed = new String(NewsServer.class.getResourceAsStream("news-seed.json").readAllBytes(), UTF_8);
		db = m(JSON.parse(seed.replace("{HOST}", url)));
		List<Object> news = l(db.get("news"));
		long now = System.currentTimeMillis();
		// Seed times are replaced. With three news, orders become 1003, 1002 and 1001, and publish
		// times become now and three and six hours before start, so dates and week counts depend
		// on when the server starts.
		for (int i = 0; i < news.size(); i++) {
			m(news.get(i)).put("order", 1000L + news.size() - i);
			m(news.get(i)).put("published", now - i * 3 * 3600000L);
		}
		for (String k : new String[] {"devices", "accounts", "sessions", "binds"}) {
			db.put(k, new HashMap<String, Object>());
		}
		for (String k : new String[] {"feedback", "highlights", "reads"}) {
			db.put(k, new ArrayList<Object>());
		}
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "news-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public static void main(String[] args) throws IOException {
		System.out.println(new NewsServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).url);
	}

	/** Starts the JVM's one server (Robolectric sandboxes load this class once each) and returns its URL. */
	public static String startOnce() {
		synchronized (System.getProperties()) {
			String host = System.getProperty(HOST_PROPERTY);
			if (host == null) {
				try {
					NewsServer server = new NewsServer(0);
					System.getProperties().put(STATE_PROPERTY, server.db);
					System.setProperty(HOST_PROPERTY, host = server.url);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
			return host;
		}
	}

	public static Map<String, Object> state() {
		return m(System.getProperties().get(STATE_PROPERTY));
	}

	private static class Fail extends RuntimeException {
		final int status;
		final int code;

		Fail(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			Map<String, String> p = params(ex, ex.getRequestBody().readAllBytes());
			Object reply;
			synchronized (db) {
				reply = route(path, p);
			}
			if (reply instanceof byte[]) {
				out = (byte[]) reply;
				type = path.startsWith("/article/") ? "text/html; charset=utf-8" : path.startsWith("/download/")
						? "application/vnd.android.package-archive" : path.startsWith("/video/") ? "video/mp4" : "image/png";
			} else {
				out = reply == null ? new byte[0] : JSON.toJSONString(reply, DisableCircularReferenceDetect).getBytes(UTF_8);
			}
		} catch (RuntimeException e) {
			Fail f = e instanceof Fail ? (Fail) e : new Fail(500, 500, String.valueOf(e));
			if (f != e) {
				e.printStackTrace();
			}
			status = f.status;
			out = JSON.toJSONString(map("error", map("code", f.code, "message", f.getMessage()))).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Object route(String path, Map<String, String> p) {
		// Any path ending in .png gets the same fixed image, whatever column, subject or picture
		// it names, and an avatar id with no upload falls back to it too.
		if (path.endsWith(".png")) {
			return PNG;
		}
		if (path.equals("/api/avatar")) {
			return avatars.getOrDefault(p.get("id"), PNG);
		}
		if (path.startsWith("/download/")) {
			return APK;
		}
		if (path.startsWith("/video/")) {
			return MP4;
		}
		if (path.startsWith("/article/")) {
			Map<String, Object> n = find("news", path.substring(9));
			return ("<html><body><h1>" + n.get("title") + "</h1>" + content(n) + "</body></html>").getBytes(UTF_8);
		}
		Map<String, Object> accounts = m(db.get("accounts"));
		switch (path) {
		case "/api/device/register":
			return deviceRegister(p);
		case "/api/account/register":
			return map("account_id", newAccount());
		case "/api/session/create":
			return sessionCreate(p);
		case "/snda/woa_validate":
			String snda = LoginServer.accountOf(p.get("session_id"));
			if (snda == null) {
				throw new Fail(400, 31, "woa session not valid");
			}
			return map("snda_id", snda);
		}
		Map<String, Object> session = m(m(db.get("sessions")).get(p.get("session_id")));
		if (session == null) {
			throw new Fail(403, APIAgent.SESSION_NOT_FOUND, "session not found");
		}
		String acc = (String) session.get("account_id");
		Map<String, Object> a = m(accounts.get(acc));
		a.put("last_accessed", System.currentTimeMillis());
		Map<String, Object> subs = m(a.get("subs"));
		List<Object> favs = l(a.get("favs"));
		switch (path) {
		case "/api/session/noop":
			return null;
		case "/api/account":
			List<Map<String, Object>> subscribed = new ArrayList<>();
			List<Object> cs = l(db.get("columns"));
			for (Object c : cs) {
				Object order = subs.get(m(c).get("id"));
				if (order != null) {
					subscribed.add(column(m(c), ((Number) order).longValue()));
				}
			}
			subscribed.sort(Comparator.comparingLong(c -> (Long) c.get("order")));
			return map("account", account(acc), "subscribed_columns", subscribed);
		case "/api/account/subscribe":
			find("columns", p.get("column_id"));
			subs.put(p.get("column_id"), num(p.get("order"), 0));
			return null;
		case "/api/account/unsubscribe":
			subs.remove(p.get("column_id"));
			return null;
		case "/api/account/update_column_orders":
			for (Map.Entry<String, Object> e : m(JSON.parse(p.get("order_map"))).entrySet()) {
				if (subs.containsKey(e.getKey())) {
					subs.put(e.getKey(), ((Number) e.getValue()).longValue());
				}
			}
			return null;
		case "/api/account/set_preferences":
			a.put("preferences", p.get("preferences"));
			return null;
		case "/api/account/update":
			String name = p.get("screen_name");
			if (name != null && !name.equals(a.get("screen_name"))) {
				if (name.trim().isEmpty()) {
					throw new Fail(400, 41, "昵称不能为空");
				}
				for (Object o : accounts.values()) {
					if (name.equals(m(o).get("screen_name"))) {
						throw new Fail(400, 42, "该昵称已被使用");
					}
				}
				a.put("screen_name", name);
				a.put("mod_times", Math.max(0, (Integer) a.get("mod_times") - 1));
			}
			if (p.containsKey("description")) {
				a.put("description", p.get("description"));
			}
			return map("account", account(acc));
		case "/api/account/update_profile_image":
			if (p.get("image") == null) {
				throw new Fail(400, 43, "no image");
			}
			// The uploaded field is kept as its ISO-8859-1 bytes and served back as is, with no
			// check that it is an image; the v counter only changes the URL.
			avatars.put(acc, p.get("image").getBytes(ISO_8859_1));
			a.put("profile_image_url", url + "/api/avatar?id=" + acc + "&v=" + ++ids);
			return map("account", account(acc));
		case "/api/account/bind":
			String key = p.get("type") + ":" + p.get("uid");
			String bound = (String) m(db.get("binds")).get(key);
			if (bound == null) {
				bound = a.get("bind") == null ? acc : newAccount();
				Map<String, Object> b = m(accounts.get(bound));
				b.put("bind", key);
				b.put("screen_name", p.get("screen_name"));
				b.put("profile_image_url", url + "/api/avatar?id=" + bound);
				b.put("new_user", true);
				b.put("mod_times", 1);
				m(db.get("binds")).put(key, bound);
			}
			session.put("account_id", bound);
			Map<String, Object> reply = map("account", account(bound));
			m(accounts.get(bound)).put("new_user", false);
			return reply;
		case "/api/news/media_timeline":
			List<Object> page = new ArrayList<>();
			long older = num(p.get("older"), Long.MAX_VALUE);
			for (Map<String, Object> n : newsOf(p.get("column_id"))) {
				if ((Long) n.get("order") < older && page.size() < PAGE) {
					page.add(news(n, acc, false));
				}
			}
			return map("news_list", page);
		case "/api/news/column_info":
			Map<String, Object> info = new LinkedHashMap<>();
			for (String id : split(p.get("column_ids"))) {
				List<Map<String, Object>> ns = newsOf(id);
				Object read = m(a.get("last_read")).get(id);
				long unread = 0;
				for (Map<String, Object> n : ns) {
					unread += (Long) n.get("order") > num(String.valueOf(read), 0) ? 1 : 0;
				}
				Map<String, Object> first = ns.isEmpty() ? map() : ns.get(0);
				info.put(id, map("cover_text", first.get("title"), "cover_image",
						first.containsKey("pics") ? url + "/api/img/" + first.get("id") + "_1.png" : "",
						"cover_image_referer", "", "unread", read == null ? -1 : unread));
			}
			return info;
		case "/api/news/update_last_read_order":
			m(a.get("last_read")).put(p.get("column_id"), num(p.get("order"), 0));
			return null;
		case "/api/news":
			List<Object> list = new ArrayList<>();
			for (String id : split(p.get("news_ids"))) {
				Map<String, Object> n = null;
				for (Object o : l(db.get("news"))) {
					n = id.equals(m(o).get("id")) ? m(o) : n;
				}
				list.add(n == null ? map("id", id, "column_id", "", "status", -1)
						: news(n, acc, "true".equals(p.get("fetch_content"))));
			}
			return map("news_list", list);
		case "/api/subject/list":
			List<Object> subjects = new ArrayList<>();
			for (Object o : l(db.get("subjects"))) {
				Map<String, Object> s = m(o);
				subjects.add(map("id", s.get("id"), "type", "subject", "name", s.get("name"), "description",
						s.get("description"), "order", (long) subjects.size(), "image_url", url + "/api/img/" + s.get("id") + ".png"));
			}
			return map("result", subjects);
		case "/api/subject/list_news":
			Map<String, Object> result = new LinkedHashMap<>();
			for (String id : split(p.get("subject_ids"))) {
				List<Object> sn = new ArrayList<>();
				for (Map<String, Object> n : newsOf(id)) {
					sn.add(news(n, acc, "true".equals(p.get("fetch_content"))));
				}
				result.put(id, sn);
			}
			return map("result", result);
		case "/api/columns":
			return columns(c -> l(c.get("categories")).contains(p.get("category_id")));
		case "/api/columns/column_list":
			return columns(c -> "1".equals(p.get("status")) ? "1".equals(String.valueOf(c.get("status")))
					: "2".equals(p.get("status")) && l(c.get("categories")).contains(CHOICENESS));
		case "/api/columns/column_search":
			String word = String.valueOf(p.get("keyword")).toLowerCase();
			List<Object> found = columns(c -> !l(c.get("categories")).isEmpty()
					&& String.valueOf(c.get("name")).toLowerCase().contains(word));
			return found.isEmpty() ? map("flag", "t", "list", columns(c -> l(c.get("categories")).contains(CHOICENESS)))
					: map("flag", "normal", "list", found);
		case "/api/columns/categories":
			List<Object> categories = new ArrayList<>();
			for (Object o : l(db.get("categories"))) {
				Map<String, Object> c = new LinkedHashMap<>(m(o));
				List<Object> in = columns(col -> l(col.get("categories")).contains(c.get("id")));
				long updated = 0;
				for (Object col : in) {
					updated = Math.max(updated, (Long) m(col).get("published_at"));
				}
				c.put("order", String.valueOf(categories.size()));
				c.put("column_num", in.size());
				c.put("last_updated", updated);
				c.putIfAbsent("status", 0);
				categories.add(c);
			}
			return categories;
		case "/api/favorite_news/create":
			find("news", p.get("news_id"));
			if (liked(a, p.get("news_id")) == null) {
				favs.add(0, map("news_id", p.get("news_id"), "created_at", System.currentTimeMillis()));
			}
			return null;
		case "/api/favorite_news/remove":
			favs.remove(liked(a, p.get("news_id")));
			return null;
		case "/api/favorite_news/list":
			List<Object> favourites = new ArrayList<>();
			int offset = (int) num(p.get("offset"), 0);
			for (Object f : favs.subList(Math.min(offset, favs.size()), (int) Math.min(favs.size(), offset + num(p.get("count"), 25)))) {
				String id = (String) m(f).get("news_id");
				favourites.add(map("account_id", acc, "news", news(find("news", id), acc, false),
						"created_at", m(f).get("created_at"), "feelings", feelings(id)));
			}
			return map("favorite_newses", favourites, "total_count", favs.size());
		case "/api/feeling/add":
			find("news", p.get("target_id"));
			int action = (int) num(p.get("action"), 0);
			if (action < 1001 || action > 1011) {
				throw new Fail(400, 44, "unknown action");
			}
			m(a.get("feelings")).put(p.get("target_id"), action);
			return null;
		case "/api/feeling/count":
			return feelings(p.get("target_id"));
		case "/api/feeling/my_feeling":
			List<Object> mine = new ArrayList<>();
			for (String id : split(p.get("target_ids"))) {
				Object act = m(a.get("feelings")).get(id);
				if (act != null) {
					mine.add(map("target_id", id, "action", act));
				}
			}
			return mine;
		case "/feedback":
		case "/api/highlight/create":
		case "/api/read_news":
			Map<String, Object> entry = new HashMap<>(p);
			entry.put("account_id", acc);
			entry.put("at", System.currentTimeMillis());
			l(db.get(path.equals("/feedback") ? "feedback" : path.endsWith("create") ? "highlights" : "reads")).add(entry);
			return null;
		case "/api/appversion/check_for_update":
			// Always the version entry from news-seed.json, whatever the app reports about itself.
			return db.get("version");
		case "/api/about":
			return map("code", 0, "msg", "ok", "result", db.get("about"));
		default:
			throw new Fail(404, 404, "no such api: " + path);
		}
	}

	private Object deviceRegister(Map<String, String> p) {
		Map<String, Object> devices = m(db.get("devices"));
		String uuid = p.get("device_uuid");
		String id = null;
		for (Map.Entry<String, Object> e : devices.entrySet()) {
			id = uuid != null && uuid.equals(m(e.getValue()).get("device_uuid")) ? e.getKey() : id;
		}
		if (id == null) {
			id = String.format("d%05d", ++ids);
			devices.put(id, new HashMap<String, Object>(p));
		}
		return map("device_id", id, "id", id);
	}

	private String newAccount() {
		String id = String.format("a%05d", ++ids);
		m(db.get("accounts")).put(id, map("id", id, "created_at", System.currentTimeMillis(), "last_accessed",
				System.currentTimeMillis(), "friends_count", 0, "followers_count", 0, "new_user", false, "mod_times", 0,
				"subs", new HashMap<>(), "favs", new ArrayList<>(), "feelings", new HashMap<>(), "last_read", new HashMap<>()));
		return id;
	}

	private Object sessionCreate(Map<String, String> p) {
		String acc = p.get("account_id");
		String device = p.get("device_id");
		if (!m(db.get("accounts")).containsKey(acc) || !m(db.get("devices")).containsKey(device)) {
			throw new Fail(400, 20, "unknown account or device");
		}
		String pass = "account_id=" + acc + "app_id=" + APIParams.DAGUAN_APP_ID + "device_id=" + device
				+ "signature_method=" + APIParams.DAGUAN_SIGNATURE_METHOD + "timestamp=" + p.get("timestamp")
				+ APIParams.DAGUAN_APP_SECRET;
		try {
			String expected = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(pass.getBytes(UTF_8)));
			if (!expected.equals(p.get("signature"))) {
				throw new Fail(400, 21, "bad signature");
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		m(db.get("sessions")).put(sid, map("account_id", acc, "device_id", device));
		return map("session_id", sid);
	}

	private Map<String, Object> account(String acc) {
		Map<String, Object> a = m(m(db.get("accounts")).get(acc));
		Map<String, Object> o = new LinkedHashMap<>();
		for (String k : ACCOUNT_KEYS) {
			o.put(k, a.get(k));
		}
		o.put("favorite_news_count", l(a.get("favs")).size());
		return o;
	}

	private Map<String, Object> find(String table, String id) {
		for (Object o : l(db.get(table))) {
			if (m(o).get("id").equals(id)) {
				return m(o);
			}
		}
		throw new Fail(404, 40, "not found: " + id);
	}

	/** A column's, a subject's or (TOP_NEWS) every news, newest first. */
	private List<Map<String, Object>> newsOf(String col) {
		List<Object> in = null;
		for (Object s : l(db.get("subjects"))) {
			in = m(s).get("id").equals(col) ? l(m(s).get("news")) : in;
		}
		List<Map<String, Object>> r = new ArrayList<>();
		for (Object o : l(db.get("news"))) {
			Map<String, Object> n = m(o);
			if ("TOP_NEWS".equals(col) || (in != null ? in.contains(n.get("id")) : n.get("column_id").equals(col))) {
				r.add(n);
			}
		}
		r.sort(Comparator.comparingLong(n -> -(Long) n.get("order")));
		return r;
	}

	private List<Object> columns(Predicate<Map<String, Object>> filter) {
		List<Object> r = new ArrayList<>();
		List<Object> cs = l(db.get("columns"));
		for (int i = 0; i < cs.size(); i++) {
			if (filter.test(m(cs.get(i)))) {
				r.add(column(m(cs.get(i)), i));
			}
		}
		return r;
	}

	private Map<String, Object> column(Map<String, Object> c, long order) {
		Map<String, Object> o = new LinkedHashMap<>(c);
		o.remove("categories");
		List<Map<String, Object>> ns = newsOf((String) c.get("id"));
		int week = 0;
		for (Map<String, Object> n : ns) {
			week += (Long) n.get("published") > System.currentTimeMillis() - WEEK ? 1 : 0;
		}
		o.put("order", order);
		o.put("published_at", ns.isEmpty() ? 0L : ns.get(0).get("published"));
		o.put("image_url", url + "/api/img/" + c.get("id") + ".png");
		o.putIfAbsent("status", 0);
		o.put("week_inc", week);
		return o;
	}

	private Map<String, Object> news(Map<String, Object> n, String acc, boolean withContent) {
		String id = (String) n.get("id");
		Object col = n.get("column_id");
		Object colName = find("columns", (String) col).get("name");
		long time = (Long) n.get("published");
		int likes = 0;
		for (Object a : m(db.get("accounts")).values()) {
			likes += liked(m(a), id) != null ? 1 : 0;
		}
		List<Object> pictures = new ArrayList<>();
		for (int k = 1; k <= (Integer) n.getOrDefault("pics", 0); k++) {
			String img = "/api/img/" + id + "_" + k + ".png";
			pictures.add(map("id", id + "_" + k, "created_at", time + k, "thumbnails",
					List.of(map("url", img, "size", PNG.length, "width", 64, "height", 36)),
					"original", map("url", url + img, "size", PNG.length, "width", 64, "height", 36)));
		}
		Map<String, Object> o = map("id", id, "uid", id, "order", String.valueOf(n.get("order")), "column_id", col,
				"source_name", colName, "column", map("id", col, "name", colName), "type", "article",
				"url", url + "/article/" + id, "title", n.get("title"), "author", n.get("author"),
				"summary", n.get("summary"), "source_published_at", time, "last_modified", time,
				"like_count", likes, "liked", liked(m(m(db.get("accounts")).get(acc)), id) != null,
				"article_type", "article", "language", "zh", "pictures", pictures, "feelings", feelings(id), "status", 0);
		// the app reads original_details of every news (its picture url, "" when it has none)
		o.put("original_details", pictures.isEmpty() ? map("thumbnails", List.of(), "original", map("url", "")) : pictures.get(0));
		if (withContent) {
			o.put("content", content(n));
		}
		return o;
	}

	private static Object content(Map<String, Object> n) {
		// News without seeded content get their summary as the only paragraph.
		return n.containsKey("content") ? n.get("content") : "<p>" + n.get("summary") + "</p>";
	}

	private static Object liked(Map<String, Object> a, String newsId) {
		for (Object f : l(a.get("favs"))) {
			if (m(f).get("news_id").equals(newsId)) {
				return f;
			}
		}
		return null;
	}

	/** One entry per action: the seed's counts plus every account's current feeling. */
	private List<Object> feelings(String newsId) {
		Map<Integer, Long> counts = new TreeMap<>();
		Map<String, Object> seeded = m(find("news", newsId).get("feelings"));
		if (seeded != null) {
			seeded.forEach((k, v) -> counts.merge(Integer.valueOf(k), ((Number) v).longValue(), Long::sum));
		}
		for (Object a : m(db.get("accounts")).values()) {
			Object action = m(m(a).get("feelings")).get(newsId);
			if (action != null) {
				counts.merge((Integer) action, 1L, Long::sum);
			}
		}
		List<Object> r = new ArrayList<>();
		counts.forEach((k, v) -> r.add(map("action", k, "count", v)));
		return r;
	}

	/** Query (values are sent unencoded, so decoded leniently), form or multipart fields; multipart as ISO-8859-1. */
	private static Map<String, String> params(HttpExchange ex, byte[] body) {
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String kv : query == null ? new String[0] : query.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(kv.substring(0, i), unescape(kv.substring(i + 1)));
			}
		}
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).replaceAll(";.*", "").replace("\"", "");
			for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (head > 0 && name.find() && name.start() < head) {
					String v = part.substring(head + 4);
					p.put(name.group(1), v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v);
				}
			}
		} else if (body.length > 0) {
			for (String kv : new String(body, UTF_8).split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
				}
			}
		}
		return p;
	}

	private static String unescape(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			int hi = i + 2 < s.length() && s.charAt(i) == '%' ? Character.digit(s.charAt(i + 1), 16) : -1;
			int lo = hi >= 0 ? Character.digit(s.charAt(i + 2), 16) : -1;
			if (lo >= 0) {
				b.write(hi * 16 + lo);
				i += 2;
			} else {
				b.writeBytes(String.valueOf(s.charAt(i)).getBytes(UTF_8));
			}
		}
		return b.toString(UTF_8);
	}

	private static List<String> split(String ids) {
		return ids == null || ids.isEmpty() ? List.of() : List.of(ids.split(","));
	}

	private static long num(String s, long otherwise) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> m(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> l(Object o) {
		return (List<Object>) o;
	}
}
