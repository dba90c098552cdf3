/*
 * Stand-in for the sign-in server of the login SDK (com.quararex.woa: LoginApi, GetMobileNumTask) on 127.0.0.1.
 * Not the real service: it keeps the app keys, GUIDs and their DES keys, the accounts it is seeded with, the SMS
 * it is told of, the verification codes it texts, captchas and sessions, in memory. /woa/captcha.png?s= serves
 * picture(code) for that session's captcha: its digits drawn dark on light from a 3x5 pixel glyph table (no fonts).
 * Tests: LoginServer.startOnce() before the SDK's AppConfig is loaded (one server per JVM; it sets woa.host);
 * sms(...) hands it a text the phone sent (the SMS gateway); state() is its live data. The news stand-in's
 * /snda/woa_validate asks accountOf(session).
 */
package com.renvanex.reader.stub;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

/**
 * Replies come only from this process's maps and random tokens, so every account, code, captcha
 * and session is lost when the JVM ends. Every sandbox sees the same tables because startOnce
 * publishes db through the system properties.
 */
public class LoginServer {

	public static final String HOST_PROPERTY = "woa.host";
	private static final String STATE_PROPERTY = "woa.stub.state";
	private static final int PENDING = -10801021;
	private static final int FAILED = -10801005;
	/** Digits 0-9, one octal digit per row of 3 cells, top row first. */
	private static final int[] GLYPHS = {075557, 026227, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717};
	private static final SecureRandom RANDOM = new SecureRandom();

	private final String url;
	private final Map<String, Object> db = new HashMap<>();

	private LoginServer(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		db.put("appKeys", new HashSet<>(List.of("reader", "demo")));
		Map<String, Map<String, String>> accounts = new HashMap<>();
		for (String[] a : new String[][] {{"100001", "reader01", "pass01"}, {"100002", "reader02", "pass02"},
				{"100003", "reader03", "pass03"}}) {
			accounts.put(a[0], new HashMap<>(Map.of("id", a[0], "userName", a[1], "password", a[2],
					"email", a[1] + "@example.com")));
		}
		for (String k : new String[] {"guids", "uuids", "codes", "captchas", "sessions"}) {
			db.put(k, new HashMap<>());
		}
		db.put("accounts", accounts);
		db.put("stats", new StringBuilder());
		server.createContext("/woa/", this::handle);
		server.start();
	}

	/** Starts the JVM's one server (Robolectric sandboxes load this class once each) and returns its URL. */
	public static String startOnce() {
		synchronized (System.getProperties()) {
			String host = System.getProperty(HOST_PROPERTY);
			if (host == null) {
				try {
					LoginServer server = new LoginServer(0);
					System.getProperties().put(STATE_PROPERTY, server.db);
					System.setProperty(HOST_PROPERTY, host = server.url);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
			return host;
		}
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> state() {
		return (Map<String, Object>) System.getProperties().get(STATE_PROPERTY);
	}

	/** The account id of a live session, or null. */
	public static String accountOf(String sessionId) {
		Map<String, Object> db = state();
		if (db == null) {
			return null;
		}
		synchronized (db) {
			Map<String, String> session = table(db, "sessions").get(sessionId);
			return session == null ? null : session.get("account");
		}
	}

	/** The SMS gateway: a text from the phone number "from" to the port "to". */
	public static void sms(String from, String to, String text) {
		Matcher m = Pattern.compile("WOAM(\\w+)-([12])-.*").matcher(text);
		Map<String, Object> db = state();
		synchronized (db) {
			if (!"10690000".equals(to) || !m.matches()) {
				return;
			}
			if (m.group(2).equals("1")) {
				table(db, "uuids").put(m.group(1), Map.of("phone", from));
			} else if (table(db, "guids").containsKey(m.group(1))) {
				table(db, "guids").get(m.group(1)).put("phone", from);
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String form = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		Map<String, String> p = new HashMap<>();
		for (String kv : ((query == null ? "" : query) + "&" + form).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		}
		String path = ex.getRequestURI().getPath().substring(4);
		Object reply;
		synchronized (db) {
			Map<String, String> c = table(db, "captchas").get(p.get("s"));
			reply = !path.equals("/captcha.png") ? route(path, p) : c == null ? null : picture(c.get("captcha"));
		}
		byte[] out = reply instanceof byte[] ? (byte[]) reply : reply == null ? new byte[0] : JSON.toJSONString(reply).getBytes(UTF_8);
		ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Map<String, Object> route(String path, Map<String, String> p) {
		if (!path.equals("/autologin/verifyClient.shtm") && !((HashSet<?>) db.get("appKeys")).contains(p.get("appKey"))) {
			return reply(-10801004);
		}
		Map<String, Map<String, String>> guids = table(db, "guids");
		switch (path) {
		case "/autologin/getGuid.shtm":
			String guid = token();
			String key = token().substring(0, 16);
			guids.put(guid, new HashMap<>(Map.of("key", key)));
			return reply(0, "guid", guid, "key", key);
		case "/autologin/verifyClient.shtm":
			Map<String, String> g = guids.get(p.get("guid"));
			return g == null ? reply(-10256103) : g.get("phone") == null ? reply(PENDING)
					: reply(0, "phoneNo", des(g.get("key"), g.get("phone")));
		case "/mobilelogin/queryLogin.shtm":
			if (p.get("uuid") != null) {
				return reply(table(db, "uuids").containsKey(p.get("uuid")) ? 0 : PENDING);
			}
			Map<String, String> texted = table(db, "codes").remove(p.get("phone"));
			if (texted == null || !texted.get("code").equals(p.get("verifyCode"))) {
				return reply(FAILED, "message", "验证码错误");
			}
			return login(byPhone(p.get("phone")), null);
		case "/mobilelogin/sendCode.shtm":
			// Nothing is sent to the phone: the six-digit code (for example 004217 from 4217) is
			// only stored under the phone number. A test reads it through state(), and the next
			// queryLogin.shtm check for that phone removes it whether or not it matches.
			table(db, "codes").put(p.get("phone"), Map.of("code", String.format("%06d", RANDOM.nextInt(1000000))));
			return reply(0);
		case "/autologin/login.shtm":
			Map<String, String> sms = table(db, "uuids").get(p.get("guid"));
			return sms == null ? reply(FAILED) : login(byPhone(sms.get("phone")), p.get("guid"));
		case "/autologin/guidLogin.shtm":
			Map<String, String> session = table(db, "sessions").get(p.get("sessionId"));
			return session == null || !p.get("guid").equals(session.get("guid")) ? reply(FAILED)
					: reply(0, "sessionId", p.get("sessionId"));
		case "/login/customLogin.shtm":
			for (String k : new String[] {"appKey", "serviceName", "force"}) {
				p.remove(k);
			}
			return customLogin(p);
		case "/login/captchaLogin.shtm":
			Map<String, String> c = table(db, "captchas").remove(p.get("captchaSession"));
			if (c == null || !c.remove("captcha").equals(p.get("captcha"))) {
				return reply(FAILED, "message", "验证码错误");
			}
			return checkPassword(table(db, "accounts").get(c.get("account")), c.get("password"));
		// Statistics are only appended, one data value per line, for tests to read; none are
		// parsed.
		case "/stat/upload.shtm":
			((StringBuilder) db.get("stats")).append(p.get("data")).append('\n');
			return reply(0);
		}
		return null;
	}

	/** The fields other than password name the account; after a wrong password it must pass a captcha first. */
	private Map<String, Object> customLogin(Map<String, String> fields) {
		String password = fields.remove("password");
		for (Map<String, String> a : table(db, "accounts").values()) {
			if (!fields.isEmpty() && a.entrySet().containsAll(fields.entrySet())) {
				if (a.containsKey("locked")) {
					String s = token();
					table(db, "captchas").put(s, new HashMap<>(Map.of("captcha", String.valueOf(1000 + RANDOM.nextInt(9000)),
							"account", a.get("id"), "password", password == null ? "" : password)));
					return reply(-10801031, "captchaUrl", url + "/woa/captcha.png?s=" + s, "captchaSession", s);
				}
				return checkPassword(a, password);
			}
		}
		return reply(FAILED, "message", "用户名或密码错误");
	}

	private Map<String, Object> checkPassword(Map<String, String> account, String password) {
		if (!account.get("password").equals(password)) {
			account.put("locked", "1");
			return reply(FAILED, "message", "用户名或密码错误");
		}
		account.remove("locked");
		return login(account, null);
	}

	private Map<String, String> byPhone(String phone) {
		Map<String, Map<String, String>> accounts = table(db, "accounts");
		for (Map<String, String> a : accounts.values()) {
			if (phone.equals(a.get("phone"))) {
				return a;
			}
		}
		String id = String.valueOf(100001 + accounts.size());
		accounts.put(id, new HashMap<>(Map.of("id", id, "phone", phone, "password", token())));
		return accounts.get(id);
	}

	private Map<String, Object> login(Map<String, String> account, String guid) {
		String sessionId = token();
		table(db, "sessions").put(sessionId, guid == null ? Map.of("account", account.get("id"))
				: Map.of("account", account.get("id"), "guid", guid));
		return reply(0, "sessionId", sessionId);
	}

	/** A PNG of the digits, each 3x5 cells of 8x8 pixels with a cell's gap, on an 8 pixel margin. */
	public static byte[] picture(String digits) {
		BufferedImage image = new BufferedImage(8 + 32 * digits.length(), 56, BufferedImage.TYPE_BYTE_GRAY);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				int i = (x - 8) / 32, col = (x - 8) % 32 / 8, row = (y - 8) / 8;
				boolean ink = x >= 8 && y >= 8 && col < 3 && row < 5 && i < digits.length()
						&& (GLYPHS[digits.charAt(i) - '0'] >> 3 * (4 - row) + 2 - col & 1) == 1;
				image.setRGB(x, y, ink ? 0x202020 : 0xf0f0f0);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static Map<String, Object> reply(int code, String... kv) {
		Map<String, Object> r = new HashMap<>(Map.of("resultCode", code));
		for (int i = 0; i < kv.length; i += 2) {
			r.put(kv[i], kv[i + 1]);
		}
		return r;
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Base64 of DES/ECB/PKCS5Padding under the first 8 bytes of the key, as the SDK's DesSdkUtil reads it. */
	private static String des(String key, String text) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF_8))));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, String>> table(Map<String, Object> db, String name) {
		return (Map<String, Map<String, String>>) db.get(name);
	}
}
