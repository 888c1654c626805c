/*
 * Serves every request through one handler: params() merges the query and the body, answer() picks
 * the reply while holding the instance lock, and handle() turns that reply into a status and a
 * body. A null reply gives 404 and an Integer gives that status; bytes give a png or binary body,
 * a String gives html or text, and anything else is written as Gson JSON. Accounts, purchases,
 * favourites, messages and points live only in this instance's maps, seeded from users.txt by
 * load(), so they are gone after stop(). start() has to run before the app makes requests, because
 * only then do the proxy properties point at this server.
 */
package localserver;

import com.epub.runbao.des.Des;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the reader's web services (the fixed *.example hosts), used by the tests and the start command.
 * A JDK HttpServer on a free 127.0.0.1 port; start() points the JVM's http.proxyHost/http.proxyPort at it so the
 * app's URLs stay as they are, and it routes on the path. Request values are DES-decrypted under the keys the app
 * names. Answers are computed from the files in stubs/localserver/data and from what earlier calls stored in this
 * instance. Sign-in, points, app wall, ads, install reports and pay orders are plain stand-ins: points purchases
 * answer unpaid, and a pay order is only an order string (the payment stand-in decides, on the client side).
 */
public class ReaderServer implements HttpHandler {
	private static final String[] KEYS = { "YOUR_DES_KEY", "DES_KEY_PLACEHOLDER", "CHANGEME" };
	private static final String HOST = "http://www.reader.example";
	private static final String[] BIND_KEYS = { "", "bindqweibo", "binddouban", "sinaweibo", "bindqq", "bindaccount" };

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private HttpServer server;
	private ExecutorService pool;
	private List<Map<String, String>> issues, help, apps;
	private Map<String, List<Map<String, Object>>> articles;
	private Properties about, points;

	private final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, String> guests = new HashMap<String, String>();
	private final Map<String, Set<String>> devices = new HashMap<String, Set<String>>();
	private final Map<String, Map<String, String>> purchases = new HashMap<String, Map<String, String>>();
	private final Map<String, List<Map<String, String>>> favorites = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, List<Map<String, Object>>> messages = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, Integer> userPoints = new HashMap<String, Integer>();
	private final Map<String, String> signDays = new HashMap<String, String>();
	private final Set<String> earned = new HashSet<String>();
	private int nextId = 1000;

	public static ReaderServer start() throws IOException {
		ReaderServer s = new ReaderServer();
		s.load(new File("stubs/localserver/data"));
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.server.createContext("/", s);
		s.pool = Executors.newCachedThreadPool();
		s.server.setExecutor(s.pool);
		s.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return s;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	private void load(File dir) throws IOException {
		Type list = new TypeToken<List<Map<String, String>>>() {
		}.getType();
		issues = gson.fromJson(text(new File(dir, "issues.json")), list);
		help = gson.fromJson(text(new File(dir, "help.json")), list);
		apps = gson.fromJson(text(new File(dir, "apps.json")), list);
		articles = gson.fromJson(text(new File(dir, "articles.json")),
				new TypeToken<Map<String, List<Map<String, Object>>>>() {
				}.getType());
		about = props(new File(dir, "about.properties"));
		points = props(new File(dir, "points.properties"));
		for (String line : text(new File(dir, "users.txt")).split("\n")) {
			String[] f = line.trim().split(",");
			if (f.length == 3) {
				newUser(f[2], f[0], f[1]);
			}
		}
	}

	private static String text(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private static Properties props(File f) throws IOException {
		Properties p = new Properties();
		Reader r = new InputStreamReader(new FileInputStream(f), "UTF-8");
		try {
			p.load(r);
		} finally {
			r.close();
		}
		return p;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Object out;
		try {
			Map<String, String> p = params(ex);
			synchronized (this) {
				out = answer(ex.getRequestURI().getPath(), p);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = 500;
		}
		int code = 200;
		byte[] body;
		String type = "application/json; charset=utf-8";
		if (out == null || out instanceof Integer) {
			code = out == null ? 404 : (Integer) out;
			body = new byte[0];
		} else if (out instanceof byte[]) {
			body = (byte[]) out;
			type = ex.getRequestURI().getPath().endsWith(".png") ? "image/png" : "application/octet-stream";
		} else if (out instanceof String) {
			body = ((String) out).getBytes("UTF-8");
			type = ((String) out).startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
		} else {
			body = gson.toJson(out).getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		// an apk comes at a slow phone network's pace, 2 KB each 250 ms, so its download can be seen and paused
		int step = ex.getRequestURI().getPath().endsWith(".apk") ? 2048 : Math.max(1, body.length);
		for (int i = 0; i < body.length; i += step) {
			os.write(body, i, Math.min(step, body.length - i));
			os.flush();
			if (i + step < body.length && !pause(250)) {
				break;
			}
		}
		os.close();
	}

	private Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = ex.getRequestBody().read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		for (String pair : ((q == null ? "" : q) + "&" + b.toString("UTF-8").trim()).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return p;
	}

	/** A request value: DES-decrypted under the first of the app's keys that yields text, else as sent. */
	private static String dec(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null || v.isEmpty()) {
			return "";
		}
		try {
			if (v.indexOf('%') >= 0) {
				v = URLDecoder.decode(v, "UTF-8");
			}
		} catch (Exception e) {
			return v;
		}
		for (String key : KEYS) {
			try {
				String s = Des.decryptDES(v, key);
				// A key is taken when its result contains no control character and no U+FFFD; if
				// no key gives such text, the value passes unchanged, so plain test values work as
				// well.
				if (!s.matches("(?s).*[\\p{Cntrl}\\uFFFD].*")) {
					return s;
				}
			} catch (Exception e) {
				// not under this key
			}
		}
		return v;
	}

	private Object answer(String path, Map<String, String> p) throws IOException {
		String uid = dec(p, "uid"), dev = dec(p, "devid");
		link(dev, uid);
		if (path.startsWith("/tuwen/img/")) {
			return image(path);
		}
		if (path.startsWith("/integralwall/apk/")) {
			// Drops the 18-character prefix /integralwall/apk/ and the 4-character .apk suffix,
			// leaving the package name.
			return apk(path.substring(18, path.length() - 4));
		}
		switch (path) {
		case "/tuwen/newapi/book":
			List<Object> shelf = new ArrayList<Object>();
			for (Map<String, String> issue : issues) {
				Map<String, String> b = new LinkedHashMap<String, String>(issue);
				b.put("logo", img(issue.get("book_no")));
				if (bought(uid).containsKey(issue.get("book_no"))) {
					b.put("price", "-1");
				}
				shelf.add(b);
			}
			return shelf;
		case "/tuwen/api/lm": {
			String no = dec(p, "book_no");
			if (!articles.containsKey(no)) {
				return null;
			}
			if (!readable(no, dev)) {
				return 403;
			}
			List<Object> lanmu = new ArrayList<Object>();
			int page = 0;
			for (Map<String, Object> sec : articles.get(no)) {
				List<Object> content = new ArrayList<Object>();
				for (Map<String, String> a : contents(sec)) {
					content.add(map("id", a.get("id"), "title", a.get("title"), "info", a.get("info"), "thumb",
							img(a.get("id")), "pageindex", String.valueOf(++page), "zip", a.get("id") + ".zip"));
				}
				lanmu.add(map("title", sec.get("title"), "color", sec.get("color"), "content", content));
			}
			return map("book_no", no, "bookdir", no, "lanmu", lanmu);
		}
		case "/tuwen/apizip": {
			String no = dec(p, "book_no");
			Map<String, String> a = article(no, dec(p, "id"));
			if (a == null) {
				return null;
			}
			if (!readable(no, dev)) {
				return 403;
			}
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(b);
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write(html(a, "gb2312").getBytes("GB2312"));
			zip.putNextEntry(new ZipEntry(a.get("id") + ".png"));
			zip.write(image(a.get("id")));
			zip.close();
			return b.toByteArray();
		}
		case "/tuwen/newapi/ydcheck": {
			List<String> had = new ArrayList<String>();
			int num = Math.max(1, toInt(dec(p, "num")));
			boolean found = false;
			// the list is newest first; a subscription runs from the chosen issue forward in time
			for (int k = issues.size() - 1; k >= 0; k--) {
				Map<String, String> issue = issues.get(k);
				found |= issue.get("book_no").equals(dec(p, "book_no"));
				// num counts down only on paid issues from the chosen one onward, so with num 3
				// the check covers the chosen issue and the next two newer paid ones; the status
				// is ok only when the issue exists and none of those is bought.
				if (found && !"0".equals(issue.get("price")) && num-- > 0 && bought(uid).containsKey(issue.get("book_no"))) {
					had.add(issue.get("title"));
				}
			}
			return map("status", found && had.isEmpty() ? "ok" : "faild", "data", had);
		}
		case "/tuwen/newapi/buylog": {
			Map<String, List<Object>> log = new LinkedHashMap<String, List<Object>>();
			for (Map.Entry<String, String> e : bought(uid).entrySet()) {
				Map<String, String> i = issue(e.getKey());
				if (!log.containsKey(i.get("kan_year"))) {
					log.put(i.get("kan_year"), new ArrayList<Object>());
				}
				log.get(i.get("kan_year")).add(map("id", i.get("id"), "book_no", e.getKey(), "kanTitle", i.get("title"), "title",
						i.get("kan_year"), "month", i.get("kan_month"), "kanType", i.get("kanType"), "logo", img(e.getKey()),
						"yuding_hao", e.getValue()));
			}
			return log;
		}
		case "/tuwen/apisc/add":
			if (uid.isEmpty()) {
				return map("status", "error");
			}
			Map<String, String> f = addFavorite(uid, dec(p, "book_no"), dec(p, "id"));
			return f == null ? map("status", "error") : map("status", "ok", "id", f.get("id"));
		case "/tuwen/apisc/del":
			for (Iterator<Map<String, String>> it = favorites(uid).iterator(); it.hasNext();) {
				Map<String, String> fav = it.next();
				if (fav.get("book_no").equals(dec(p, "book_no")) && fav.get("wid").equals(dec(p, "id"))) {
					it.remove();
					return map("status", "ok");
				}
			}
			return map("status", "nodata");
		case "/tuwen/apisc/list":
			return favorites(uid);
		case "/tuwen/apiyijian/addinfo":
			if (uid.isEmpty() || p.get("info") == null || p.get("info").trim().isEmpty()) {
				return map("status", "error");
			}
			message(uid, 0, p.get("info"));
			return map("status", "ok", "list", messagesAfter(uid, dec(p, "message_id"), -1));
		case "/tuwen/apiyijian/yijian":
			return messagesAfter(uid, dec(p, "message_id"), -1);
		case "/tuwen/apiyijian/infostatus":
			return map("status", "ok", "nums", String.valueOf(messagesAfter(uid, dec(p, "message_id"), 1).size()));
		case "/tuwen/apihelp": {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, String> h : help) {
				list.add(map("id", h.get("id"), "title", h.get("title")));
			}
			return map("status", "ok", "list", list);
		}
		case "/tuwen/apihelp/info":
			for (Map<String, String> h : help) {
				if (h.get("id").equals(dec(p, "id"))) {
					return map("status", "ok", "id", h.get("id"), "title", h.get("title"), "content", h.get("content"));
				}
			}
			return map("status", "nodata");
		case "/tuwen/apiapp/aboutus": {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (String k : about.stringPropertyNames()) {
				m.put(k, k.equals("version") ? toInt(about.getProperty(k)) : about.getProperty(k));
			}
			return m;
		}
		case "/kefu/apifx/t":
			return HOST + "/kefu/apifx/v?bookno=" + URLEncoder.encode(dec(p, "bookno"), "UTF-8") + "&wzid="
					+ URLEncoder.encode(dec(p, "wzid"), "UTF-8") + "&color=" + URLEncoder.encode(dec(p, "color"), "UTF-8");
		case "/kefu/apifx/v": {
			Map<String, String> a = article(p.get("bookno"), p.get("wzid"));
			return a == null ? null : html(a, "utf-8");
		}
		case "/kefu/apituser/userinfo":
			if (uid.isEmpty() || !users.containsKey(uid)) {
				if (!uid.isEmpty() || dev.isEmpty()) {
					return map("status", "nodata");
				}
				uid = guest(dev);
				link(dev, uid);
			}
			return userAnswer("ok", uid);
		case "/kefu/apituser/usrlogin":
			for (Map<String, Object> u : users.values()) {
				if (u.get("username").equals(dec(p, "username")) && !"".equals(u.get("username"))) {
					if (!u.get("password").equals(dec(p, "password"))) {
						return map("status", "error", "uid", "0");
					}
					link(dev, (String) u.get("uid"));
					return userAnswer("ok", (String) u.get("uid"));
				}
			}
			return map("status", "ok", "uid", "0");
		case "/kefu/apituser/login": {
			String owner = owner(dec(p, "uutype"), dec(p, "uuid"));
			if (owner == null) {
				owner = newUser(String.valueOf(nextId++), "", "");
				threeLogins(owner).add(map("type", dec(p, "uutype"), "uuid", dec(p, "uuid"), "necheng", dec(p, "uuid")));
			}
			link(dev, owner);
			return userAnswer("ok", owner);
		}
		case "/kefu/apituser/bding": {
			String type = dec(p, "type"), uuid = dec(p, "uuid"), owner = owner(type, uuid);
			if (uid.isEmpty()) {
				uid = guests.containsKey(dev) ? guests.get(dev) : owner;
			}
			if (owner != null) {
				return owner.equals(uid) ? userAnswer("had", owner) : map("status", "uhad");
			}
			if (uid == null || !users.containsKey(uid) || uuid.isEmpty()) {
				return map("status", "error");
			}
			String nick = p.get("necheng");
			threeLogins(uid).add(map("type", type, "uuid", uuid, "necheng", nick == null || nick.isEmpty() ? uuid : nick));
			return userAnswer("ok", uid);
		}
		case "/kefu/apituser/unbd":
			for (Iterator<Map<String, String>> it = threeLogins(uid).iterator(); it.hasNext();) {
				Map<String, String> l = it.next();
				if (l.get("type").equals(dec(p, "type")) && l.get("uuid").equals(dec(p, "uuid"))) {
					it.remove();
					return map("status", "ok");
				}
			}
			return map("status", "nodata");
		case "/kefu/apituser/register": {
			String name = dec(p, "username"), pass = dec(p, "password");
			if (uid.isEmpty() && !dev.isEmpty()) {
				uid = guest(dev);
			}
			if (!users.containsKey(uid) || name.isEmpty() || pass.isEmpty()) {
				return map("status", "error");
			}
			for (Map<String, Object> u : users.values()) {
				if (name.equals(u.get("username"))) {
					return map("status", "had");
				}
			}
			users.get(uid).put("username", name);
			users.get(uid).put("password", pass);
			return userAnswer("ok", uid);
		}
		case "/pointsdk/dayinfo": {
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			int got = 0;
			if (!uid.isEmpty() && !today.equals(signDays.get(uid))) {
				signDays.put(uid, today);
				got = addPoints(uid, toInt(points.getProperty("daily")));
			}
			return map("status", "ok", "uid", uid, "mid", "m" + uid, "upoint", points(uid), "todaypoint",
					got > 0 ? "0" : "1", "mpoints", toInt(points.getProperty("mpoints")), "unchange",
					toInt(points.getProperty("unchange")));
		}
		case "/pointsdk/bindcent": {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (int i = 1; i < BIND_KEYS.length; i++) {
				m.put(BIND_KEYS[i], toInt(points.getProperty(BIND_KEYS[i])));
			}
			return m;
		}
		case "/pointsdk/bindpoint": {
			int type = toInt(dec(p, "type"));
			// The earned set lets each bind type pay its points only once per uid.
			if (!uid.isEmpty() && type > 0 && type < BIND_KEYS.length && earned.add(uid + ":bind" + type)) {
				addPoints(uid, toInt(points.getProperty(BIND_KEYS[type])));
			}
			return map("status", "ok", "upoint", points(uid));
		}
		// Never takes points or records a purchase: the reply is always stats false, with a
		// message that depends on whether the balance reaches mpoints.
		case "/pointsdk/pointbuy": {
			int cost = toInt(points.getProperty("mpoints"));
			return map("stats", "false", "upoint", points(uid), "log",
					points(uid) < cost ? "积分不足，订阅需要" + cost + "积分" : "积分订阅未成功，请稍后再试");
		}
		case "/integralwall/API/SysAppList.php": {
			List<Object> promoted = new ArrayList<Object>(), all = new ArrayList<Object>();
			for (Map<String, String> a : apps) {
				Map<String, String> item = map("appname", a.get("appname"), "packageName", a.get("packageName"), "apkpath",
						apkUrl(a), "pic", img(a.get("packageName")), "point", a.get("point"), "description", a.get("description"));
				if ("1".equals(a.get("promote"))) {
					promoted.add(item);
				}
				all.add(item);
			}
			return map("tuiguang", promoted, "list", all);
		}
		case "/integralwall/API/SysMachineInstall.php":
			for (Map<String, String> a : apps) {
				if (a.get("packageName").equals(dec(p, "packageName")) && !uid.isEmpty() && earned.add(uid + ":" + a.get("packageName"))) {
					addPoints(uid, toInt(a.get("point")));
					return map("status", "ok", "upoint", String.valueOf(points(uid)));
				}
			}
			return map("status", "no", "upoint", "0");
		case "/ad3/public/api": {
			List<Object> ads = new ArrayList<Object>();
			for (Map<String, String> a : apps) {
				String url = apkUrl(a);
				ads.add(map("AdvertKey", a.get("packageName"), "AdvertName", a.get("appname"), "AdvertImage",
						img(a.get("packageName")), "AdvertLink", url, "AdvertState", "1", "AdvertType", a.get("promote"),
						"AdvertClickURL", url, "AdvertShowURL", img(a.get("packageName")), "AdvertURLCLICK", url));
			}
			return ads;
		}
		// Only builds an order string with a fresh out_trade_no; nothing is recorded as bought
		// here.
		case "/chinapay/AliSecurity/trade.php":
			return "partner=\"reader\"&out_trade_no=\"" + (nextId++) + "\"&subject=\"" + p.get("subject") + "\"&body=\""
					+ p.get("body") + "\"&total_fee=\"" + p.get("total_fee") + "\"&user_id=\"" + p.get("UserID") + "\"";
		default:
			return null;
		}
	}

	/** The device's guest: an account with no name, made anew once the last one registered. */
	private String guest(String dev) {
		// A new guest is made when the device has none or its guest has since registered a
		// username.
		if (!guests.containsKey(dev) || !"".equals(users.get(guests.get(dev)).get("username"))) {
			guests.put(dev, newUser(String.valueOf(nextId++), "", ""));
		}
		return guests.get(dev);
	}

	private void link(String dev, String uid) {
		if (!dev.isEmpty() && !uid.isEmpty()) {
			if (!devices.containsKey(dev)) {
				devices.put(dev, new HashSet<String>());
			}
			devices.get(dev).add(uid);
		}
	}

	/** Free issues, and issues bought by a user of this device, are served. */
	private boolean readable(String bookno, String dev) {
		if ("0".equals(issue(bookno).get("price"))) {
			return true;
		}
		if (devices.containsKey(dev)) {
			for (String u : devices.get(dev)) {
				if (bought(u).containsKey(bookno)) {
					return true;
				}
			}
		}
		return false;
	}

	private Map<String, String> issue(String bookno) {
		for (Map<String, String> i : issues) {
			if (i.get("book_no").equals(bookno)) {
				return i;
			}
		}
		return new HashMap<String, String>();
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> contents(Map<String, Object> section) {
		return (List<Map<String, String>>) section.get("content");
	}

	private Map<String, String> article(String bookno, String id) {
		if (articles.containsKey(bookno)) {
			for (Map<String, Object> sec : articles.get(bookno)) {
				for (Map<String, String> a : contents(sec)) {
					if (a.get("id").equals(id)) {
						return a;
					}
				}
			}
		}
		return null;
	}

	private static String html(Map<String, String> a, String charset) {
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=" + charset + "\"><title>"
				+ a.get("title") + "</title></head><body><p class=\"bor-bar\"></p><h2>" + a.get("title") + "</h2><p>" + a.get("info")
				+ "</p><p><img src=\"" + a.get("id") + ".png\"/></p><p>" + a.get("text") + "</p><p class=\"more\"></p></body></html>";
	}

	private static String img(String name) {
		return HOST + "/tuwen/img/" + name + ".png";
	}

	private static String apkUrl(Map<String, String> app) {
		return HOST + "/integralwall/apk/" + app.get("packageName") + ".apk";
	}

	/** A plain coloured placeholder picture, its colour taken from the name. */
	private static byte[] image(String name) throws IOException {
		BufferedImage im = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 160; y++) {
				im.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(im, "png", b);
		return b.toByteArray();
	}

	/** A small apk-shaped zip for a wall app, or null for an unknown package. */
	private byte[] apk(String pkg) throws IOException {
		for (Map<String, String> a : apps) {
			if (a.get("packageName").equals(pkg)) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				ZipOutputStream zip = new ZipOutputStream(b);
				zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
				zip.write(("<manifest package=\"" + pkg + "\"/>").getBytes("UTF-8"));
				zip.putNextEntry(new ZipEntry("classes.dex"));
				byte[] filler = new byte[32 * 1024];
				new Random(pkg.hashCode()).nextBytes(filler);
				zip.write(filler);
				zip.close();
				return b.toByteArray();
			}
		}
		return null;
	}

	private String newUser(String uid, String name, String password) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("uid", uid);
		u.put("username", name);
		u.put("password", password);
		u.put("threeLogin", new ArrayList<Map<String, String>>());
		users.put(uid, u);
		return uid;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, String>> threeLogins(String uid) {
		return users.containsKey(uid) ? (List<Map<String, String>>) users.get(uid).get("threeLogin")
				: new ArrayList<Map<String, String>>();
	}

	private String owner(String type, String uuid) {
		for (String uid : users.keySet()) {
			for (Map<String, String> l : threeLogins(uid)) {
				if (l.get("type").equals(type) && l.get("uuid").equals(uuid)) {
					return uid;
				}
			}
		}
		return null;
	}

	/** {status, uid, data: the user as the app's User reads it}. */
	private Map<String, Object> userAnswer(String status, String uid) {
		Map<String, Object> u = user(uid);
		u.put("status", "ok");
		return map("status", status, "uid", uid, "data", u);
	}

	private Map<String, String> bought(String uid) {
		if (!purchases.containsKey(uid)) {
			purchases.put(uid, new LinkedHashMap<String, String>());
		}
		return purchases.get(uid);
	}

	private List<Map<String, Object>> messagesAfter(String uid, String messageId, int type) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (messages.containsKey(uid)) {
			for (Map<String, Object> m : messages.get(uid)) {
				// Ids are compared as integers, so an empty or unreadable message_id counts as 0
				// and returns every message; a type below zero accepts both kinds.
				if (toInt((String) m.get("id")) > toInt(messageId) && (type < 0 || m.get("type").equals(type))) {
					list.add(m);
				}
			}
		}
		return list;
	}

	private void message(String uid, int type, String info) {
		if (!messages.containsKey(uid)) {
			messages.put(uid, new ArrayList<Map<String, Object>>());
		}
		messages.get(uid).add(map("id", String.valueOf(nextId++), "type", type, "info", info, "createtime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
	}

	public synchronized int addPoints(String uid, int n) {
		userPoints.put(uid, points(uid) + n);
		return n;
	}

	/** Waits; false when the server is stopping. */
	private static boolean pause(long millis) {
		try {
			Thread.sleep(millis);
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	private static <V> Map<String, V> map(Object... kv) {
		Map<String, V> m = new LinkedHashMap<String, V>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], (V) kv[i + 1]);
		}
		return m;
	}

	// ---- for tests: seed state and read it back ----

	public synchronized void addPurchase(String uid, String bookno) {
		bought(uid).put(bookno, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	/** Stores a favourite of an article of the catalogue; returns it (null when there is no such article). */
	public synchronized Map<String, String> addFavorite(String uid, String bookno, String articleId) {
		Map<String, String> a = article(bookno, articleId);
		if (a == null) {
			return null;
		}
		for (Map<String, String> f : favorites(uid)) {
			if (f.get("book_no").equals(bookno) && f.get("wid").equals(articleId)) {
				return f;
			}
		}
		Map<String, String> f = map("id", String.valueOf(nextId++), "book_no", bookno, "booktitle", issue(bookno).get("title"),
				"bookdir", bookno, "wid", articleId, "zip", articleId + ".zip", "title", a.get("title"), "subtitle", a.get("info"),
				"thumb", img(articleId));
		favorites(uid).add(f);
		return f;
	}

	public synchronized List<Map<String, String>> favorites(String uid) {
		if (!favorites.containsKey(uid)) {
			favorites.put(uid, new ArrayList<Map<String, String>>());
		}
		return favorites.get(uid);
	}

	public synchronized void addReply(String uid, String info) {
		message(uid, 1, info);
	}

	public synchronized int points(String uid) {
		return userPoints.containsKey(uid) ? userPoints.get(uid) : 0;
	}

	/** The user without the password: uid, username, threeLogin [{type, uuid, necheng}]. */
	public synchronized Map<String, Object> user(String uid) {
		if (!users.containsKey(uid)) {
			return null;
		}
		Map<String, Object> u = new LinkedHashMap<String, Object>(users.get(uid));
		u.remove("password");
		return u;
	}
}
