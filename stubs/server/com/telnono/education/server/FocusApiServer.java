/*
 * Stand-in for the app's own HTTP server ("FocusAPI", see TopHttpContants), which cannot be had
 * here: a small working replacement on the JDK's HttpServer. It loads channels, news, users and
 * comments from one seed file (stubs/server/focusapi-seed.json, or the file the system property
 * focusapi.seed names), keeps them in memory and answers the app's form POSTs from them with
 * {"status","info","result","result2"}. It also serves the pages and images its URLs point to:
 * page/<id>.html (articles), site/<name>.html (sources), img/<file> (files beside the seed file),
 * upload/<file> (uploaded images) and protocol.jsp (the user agreement).
 * There is no SMS gateway: user/code/send prints the code on stdout and lastCode(phone) returns it.
 * Each API call must carry the signature of its parameters in its "sign" header, made as the app
 * makes it (SignUtils, with the app's id and secret); image/upload, which the app posts unsigned,
 * is taken without one.
 * Start: java -cp <test class path> com.telnono.education.server.FocusApiServer [port, default 8080]
 */
package com.telnono.education.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telnono.education.tool.SignUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in the lists, maps and sets below, and only answer and the synchronized
 * accessors touch it. Both run under this instance's lock, so a request and a test call never
 * interleave.
 */
public class FocusApiServer {
	private static final String ROOT = "/FocusAPI/";
	/**
	 * Keys of a news item that show rewrites through abs into absolute URLs under baseUrl.
	 */
	private static final String[] URLS = { "title_img1", "title_img2", "title_img3", "content_html", "sns_url", "source_url", "source_img" };
	/**
	 * The only user keys kept from the seed. A seed user's top, tread and enshrine arrays become
	 * entries in marks instead.
	 */
	private static final String[] USER = { "uid", "phone", "password", "nickname", "photo", "age", "location" };

	private final HttpServer server;
	private final File dir;
	private final JSONObject protocol;
	private final List<JSONObject> channels = new ArrayList<JSONObject>();
	private final List<JSONObject> news = new ArrayList<JSONObject>(); // oldest first: a higher id is newer
	private final List<JSONObject> comments = new ArrayList<JSONObject>(); // oldest first
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>(); // by uid
	private final Set<String> marks = new LinkedHashSet<String>(); // "top|tread|enshrine:uid:newsid"
	/**
	 * The last SMS code per phone. A new send overwrites it. Register and password reset remove
	 * it, but validate does not, so a code can be validated and then still used to register.
	 */
	private final Map<String, String> codes = new HashMap<String, String>();
	/**
	 * Keyed by the same "upload/<n><ext>" path that page looks up and abs turns into the returned
	 * URL.
	 */
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Random random = new Random();

	public FocusApiServer(int port) throws IOException {
		File seedFile = new File(System.getProperty("focusapi.seed", "stubs/server/focusapi-seed.json"));
		// page reads img/ files from this folder, the one that holds the seed file.
		dir = seedFile.getAbsoluteFile().getParentFile();
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
			protocol = seed.getJSONObject("protocol");
			channels.addAll(list(seed.getJSONArray("channels")));
			news.addAll(list(seed.getJSONArray("news")));
			// Ascending id order lets channel build newest-first lists by prepending, and lets
			// addNews take the last id plus one.
			Collections.sort(news, (a, b) -> a.optInt("id") - b.optInt("id"));
			comments.addAll(list(seed.getJSONArray("comments")));
			for (JSONObject u : list(seed.getJSONArray("users"))) {
				// For example, a user with uid "3" and top [5] gives the mark "top:3:5".
				for (String kind : new String[] { "top", "tread", "enshrine" }) {
					JSONArray ids = u.optJSONArray(kind);
					for (int i = 0; ids != null && i < ids.length(); i++)
						marks.add(kind + ":" + u.getString("uid") + ":" + ids.getInt(i));
				}
				JSONObject user = new JSONObject();
				// optString turns a missing key into "", so every stored user has all seven keys
				// as strings.
				for (String k : USER)
					user.put(k, u.optString(k));
				users.put(user.getString("uid"), user);
			}
		} catch (JSONException e) {
			// Wrapped so the constructor declares only IOException. A missing seed file already
			// fails in readAllBytes with an IOException.
			throw new IOException("bad seed file " + seedFile, e);
		}
		// Binds to the loopback address only. Port 0 lets the system pick a free port, which
		// port() then reports.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// One context covers every path under /FocusAPI/, and handle dispatches on the rest of the
		// path.
		server.createContext(ROOT, this::handle);
		// The server is already serving when the constructor returns, so start is only a named
		// alias for it.
		server.start();
	}

	public static FocusApiServer start(int port) throws IOException {
		return new FocusApiServer(port);
	}

	public static void main(String[] args) throws IOException {
		FocusApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("FocusApiServer running at " + s.baseUrl());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + ROOT;
	}

	public void stop() {
		server.stop(0);
	}

	// ---- read accessors and the one write a test needs (a story arriving for the "N updates" banner)

	public synchronized String lastCode(String phone) {
		// Null when no code was sent for that phone or the code was used up by register or reset.
		return codes.get(phone);
	}

	/** The stored user with that phone (password as the app sent it), or null. */
	public synchronized JSONObject user(String phone) throws JSONException {
		JSONObject u = byPhone(phone);
		// Returns a copy made through toString, so a caller's changes do not reach the stored
		// user.
		return u == null ? null : new JSONObject(u.toString());
	}

	/** A news item as the app sees it for that user (uid may be null), or null. */
	public synchronized JSONObject news(int id, String uid) throws JSONException {
		JSONObject n = find(String.valueOf(id));
		return n == null ? null : show(n, uid);
	}

	/** Whether the user did "top", "tread" or "enshrine" on that news. */
	public synchronized boolean marked(String kind, String uid, int newsId) {
		return marks.contains(kind + ":" + uid + ":" + newsId);
	}

	/** The comment texts of a news item, newest first. */
	public synchronized List<String> comments(int newsId) {
		List<String> l = new ArrayList<String>();
		for (JSONObject c : commentsOf(newsId))
			l.add(c.optString("comment"));
		return l;
	}

	public synchronized int uploadCount() {
		return uploads.size();
	}

	/** Publishes a new story (native detail, no image) at the top of that channel; returns its id. */
	public synchronized int addNews(int typeid, String title) throws JSONException {
		// news is sorted by id, so its last item holds the highest id. An empty list starts at 1.
		int id = news.isEmpty() ? 1 : news.get(news.size() - 1).getInt("id") + 1;
		// content_html and sns_url are kept relative and prefixed by abs in show. body holds only
		// the title, so page/<id>.html shows it as one paragraph.
		JSONObject n = new JSONObject().put("id", id).put("typeid", typeid).put("title", title).put("source", "FocusAPI")
				.put("release_time", now()).put("img_type", 0).put("news_type", 0).put("content_html", "page/" + id + ".html")
				.put("sns_url", "page/" + id + ".html").put("tag1", "").put("top", 0).put("tread", 0).put("body", new JSONArray().put(title));
		// Appended last, so channel lists it first, and news/list with action 1 counts it as
		// newer.
		news.add(n);
		return id;
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		// For example, /FocusAPI/news/list becomes "news/list".
		String path = ex.getRequestURI().getPath().substring(ROOT.length());
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> p = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		// Query parameters go in first, so a body parameter with the same name replaces them.
		form(ex.getRequestURI().getRawQuery(), p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data"))
			multipart(type, body, p, files);
		else
			form(new String(body, StandardCharsets.UTF_8), p);
		Object answer;
		try {
			// Parsing happens outside the lock. Only answer runs under it, which serializes every
			// change to the shared state.
			synchronized (this) {
				answer = answer(path, p, files, ex.getRequestHeaders().getFirst("sign"));
			}
		} catch (Exception e) {
			answer = result(1, "参数错误: " + e, "", "");
		}
		byte[] out;
		int code = HttpURLConnection.HTTP_OK;
		// The kind of object answer returns picks the reply. A JSONObject is an API result, a
		// String is an HTML page, a byte[] is a file, and null becomes a 404.
		if (answer instanceof JSONObject) {
			type = "application/json;charset=UTF-8";
			out = answer.toString().getBytes(StandardCharsets.UTF_8);
		} else if (answer instanceof String) {
			type = "text/html;charset=UTF-8";
			out = ((String) answer).getBytes(StandardCharsets.UTF_8);
		} else if (answer instanceof byte[]) {
			// This may be null for an unknown extension; the Content-Type line below then falls
			// back to application/octet-stream.
			type = URLConnection.guessContentTypeFromName(path);
			out = (byte[]) answer;
		} else {
			code = HttpURLConnection.HTTP_NOT_FOUND;
			type = "text/plain";
			out = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		// The reply's sign header is the hex of Arrays.hashCode of the body, not the MD5 scheme
		// that requests use.
		ex.getResponseHeaders().set("sign", Integer.toHexString(Arrays.hashCode(out)));
		ex.getResponseHeaders().set("appid", "focusapi");
		ex.getResponseHeaders().set("Connection", "close"); // no pooled connections for the app to find closed later
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Object answer(String path, Map<String, String> p, Map<String, byte[]> files, String sign) throws Exception {
		String uid = p.get("uid");
		JSONObject user = uid == null ? null : users.get(uid);
		// Pages and files are answered before the signature check, so they need no sign header.
		if (path.startsWith("page/") || path.startsWith("site/") || path.startsWith("img/") || path.startsWith("upload/") || path.equals("protocol.jsp"))
			return page(path);
		// The signature covers every parameter, query and body alike. A missing header is null,
		// never equals the computed string, and so fails.
		if (!path.equals("image/upload") && !sign(p).equals(sign))
			return fail("签名错误");
		switch (path) {
		case "type/list":
			return ok("", new JSONArray(channels), "");
		case "news/list": {
			// typeid defaults to 0. The page is cut from the newest-first channel by start and
			// size.
			List<JSONObject> all = channel(num(p, "typeid", 0)), page = page(all, p);
			int newer = page.size();
			// With action 1 the second result counts the whole channel's stories newer than
			// one_newsid. For example, ids 9, 7 and 4 with one_newsid 4 give 2. Otherwise it is
			// the page size.
			if ("1".equals(p.get("action")) && p.get("one_newsid") != null) {
				int one = Integer.parseInt(p.get("one_newsid"));
				newer = 0;
				for (JSONObject n : all)
					if (n.getInt("id") > one)
						newer++;
			}
			return ok("", shows(page, uid), newer);
		}
		case "news/info": {
			JSONObject n = find(p.get("id"));
			return n == null ? fail("新闻不存在") : ok("", show(n, uid), "");
		}
		case "news/recommend": {
			JSONObject n = find(p.get("newsid"));
			if (n == null)
				return fail("新闻不存在");
			// channel returns a new list, so removing the story here leaves news untouched. At
			// most 4 other stories follow, newest first, with flags for no user.
			List<JSONObject> l = channel(n.getInt("typeid"));
			l.remove(n);
			return ok("", shows(l.subList(0, Math.min(4, l.size())), null), "");
		}
		case "news/query": {
			// A missing title becomes "", which every title contains. The search spans all
			// channels, and the second result is the 5 newest stories overall.
			String title = p.containsKey("title") ? p.get("title") : "";
			List<JSONObject> found = new ArrayList<JSONObject>(), newest = channel(-1);
			for (JSONObject n : newest)
				if (n.getString("title").contains(title))
					found.add(n);
			return ok("", shows(page(found, p), uid), shows(newest.subList(0, Math.min(5, newest.size())), uid));
		}
		case "news/top":
		case "news/tread":
		case "news/enshrine/add":
		case "news/enshrine/cancel": {
			// The four paths take the story id as id or newsid. Login is checked before the story
			// exists.
			JSONObject n = find(p.containsKey("id") ? p.get("id") : p.get("newsid"));
			if (user == null)
				return fail("请先登录");
			if (n == null)
				return fail("新闻不存在");
			// "news/top" with substring(5) gives "top", and both enshrine paths give "enshrine".
			String kind = path.startsWith("news/enshrine") ? "enshrine" : path.substring(5), mark = kind + ":" + uid + ":" + n.getInt("id");
			// Only the enshrine paths end in cancel. It succeeds only if the mark existed.
			if (path.endsWith("cancel"))
				return marks.remove(mark) ? ok("取消收藏成功", "", "") : fail("您没有收藏这条新闻");
			// Set.add returns false for a mark already present, so each user can top, tread or
			// enshrine a story once.
			if (!marks.add(mark))
				return fail(kind.equals("top") ? "您已经赞过了" : kind.equals("tread") ? "您已经踩过了" : "您已经收藏过了");
			// top and tread counts live on the stored story. Enshrining keeps no count.
			if (!kind.equals("enshrine"))
				n.put(kind, n.getInt(kind) + 1);
			return ok(kind.equals("top") ? "点赞成功" : kind.equals("tread") ? "踩成功" : "收藏成功", "", "");
		}
		case "news/enshrine/list": {
			if (user == null)
				return fail("请先登录");
			List<JSONObject> l = new ArrayList<JSONObject>();
			// marks keeps insertion order, so prepending puts the most recently enshrined story
			// first.
			for (String m : marks)
				if (m.startsWith("enshrine:" + uid + ":"))
					l.add(0, find(m.substring(m.lastIndexOf(':') + 1)));
			return ok("", shows(l, uid), "");
		}
		case "news/comment/list": {
			JSONArray a = new JSONArray();
			for (JSONObject c : page(commentsOf(num(p, "newsid", 0)), p)) {
				JSONObject u = users.get(c.getString("uid"));
				// The nickname is shown, or the phone when it is empty. A comment whose uid has no
				// user gets an empty name and image.
				String name = u == null ? "" : u.getString("nickname").isEmpty() ? u.getString("phone") : u.getString("nickname");
				a.put(new JSONObject().put("nickname", name).put("comment", c.getString("comment"))
						.put("creatdate", c.getString("creatdate")).put("imageUrl", u == null ? "" : abs(u.getString("photo"))));
			}
			return ok("", a, "");
		}
		case "news/comment/add": {
			JSONObject n = find(p.get("newsid"));
			// Trimmed before the check, so a whitespace-only comment is refused.
			String text = p.containsKey("comment") ? p.get("comment").trim() : "";
			if (user == null)
				return fail("请先登录");
			if (n == null)
				return fail("新闻不存在");
			if (text.isEmpty())
				return fail("评论内容不能为空");
			// Appended last, so commentsOf lists it first.
			comments.add(new JSONObject().put("newsid", n.getInt("id")).put("uid", uid).put("comment", text).put("creatdate", now()));
			return ok("评论成功", "", "");
		}
		case "user/code/send": {
			String phone = p.get("phone");
			if (phone == null || phone.isEmpty())
				return fail("手机号不能为空");
			// Six digits with leading zeros; for example, 4217 becomes "004217".
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("FocusApiServer: SMS code for " + phone + " is " + code);
			return ok("验证码已发送", "", "");
		}
		case "user/register/validate": {
			if (!codeOk(p))
				return fail("验证码错误");
			JSONObject u = byPhone(p.get("phone"));
			// The code is not consumed here. The reply is the registered user, or just the phone
			// when it is not registered yet.
			return ok("验证成功", u != null ? userOut(u) : new JSONObject().put("phone", p.get("phone")), "");
		}
		case "user/register/phone": {
			if (byPhone(p.get("phone")) != null)
				return fail("该手机号已注册");
			if (!codeOk(p))
				return fail("验证码错误");
			// The new uid is the highest numeric uid plus one, and at least 1. This needs every
			// uid to parse as an int.
			int next = 1;
			for (String id : users.keySet())
				next = Math.max(next, Integer.parseInt(id) + 1);
			JSONObject u = new JSONObject();
			for (String k : USER)
				u.put(k, "");
			// The password is stored exactly as the app sent it, and samePassword compares against
			// that text.
			u.put("uid", String.valueOf(next)).put("phone", p.get("phone")).put("password", p.get("password"));
			users.put(u.getString("uid"), u);
			codes.remove(p.get("phone"));
			return ok("注册成功", userOut(u), "");
		}
		case "user/login": {
			JSONObject u = byPhone(p.get("phone"));
			if (u == null)
				return fail("该手机号未注册");
			return samePassword(u, p.get("password")) ? ok("登录成功", userOut(u), "") : fail("密码错误");
		}
		case "user/reset/password": {
			JSONObject u = byPhone(p.get("phone"));
			// The code is checked before the phone, so a wrong code fails first even for an
			// unknown phone.
			if (!codeOk(p))
				return fail("验证码错误");
			if (u == null)
				return fail("该手机号未注册");
			u.put("password", p.get("password"));
			codes.remove(p.get("phone"));
			return ok("密码修改成功", userOut(u), "");
		}
		case "user/update": {
			if (user == null)
				return fail("用户不存在");
			// A new password needs the old one to match. The other four fields are each changed
			// only when present.
			if (p.containsKey("newPassword")) {
				if (!samePassword(user, p.get("password")))
					return fail("原密码错误");
				user.put("password", p.get("newPassword"));
			}
			for (String k : new String[] { "photo", "nickname", "age", "location" })
				if (p.containsKey(k))
					user.put(k, p.get(k));
			return ok("修改成功", userOut(user), "");
		}
		case "image/upload": {
			byte[] image = files.get("image");
			if (image == null || image.length == 0)
				return fail("没有收到图片");
			// image_name comes from the file part's file name, which multipart puts there.
			String name = p.containsKey("image_name") ? p.get("image_name") : "x.jpg";
			// The number is the count of uploads plus one, and the extension is kept. For example,
			// the third upload of "a.png" is "upload/3.png". A name without a dot is appended
			// whole, so "photo" gives "upload/1photo".
			name = "upload/" + (uploads.size() + 1) + name.substring(Math.max(0, name.lastIndexOf('.')));
			uploads.put(name, image);
			// The URL returned is absolute and points back at page, which serves the bytes.
			return ok("上传成功", abs(name), "");
		}
		default:
			return null;
		}
	}

	/** The pages, images and agreement that the answers' URLs point to; null when there is none. */
	private Object page(String path) throws Exception {
		// The part after the first slash, e.g. "img/a.png" gives "a.png". protocol.jsp has no
		// slash and is handled before name is used.
		String name = path.substring(path.indexOf('/') + 1);
		if (path.equals("protocol.jsp")) {
			StringBuilder b = new StringBuilder();
			JSONArray text = protocol.getJSONArray("text");
			// Each agreement line becomes a numbered paragraph, starting at 1.
			for (int i = 0; i < text.length(); i++)
				b.append("<p>").append(i + 1).append(". ").append(text.getString(i)).append("</p>");
			return html(protocol.getString("title"), b.toString());
		}
		if (path.startsWith("page/")) {
			// "page/12.html" gives "12", which find compares with the story ids as text.
			JSONObject n = find(name.replace(".html", ""));
			if (n == null)
				return null;
			StringBuilder b = new StringBuilder("<p>" + n.optString("source") + " " + n.optString("release_time") + "</p>");
			JSONArray body = n.optJSONArray("body");
			for (int i = 0; body != null && i < body.length(); i++)
				b.append("<p>").append(body.getString(i)).append("</p>");
			// Title images go into the page only for news_type 2, and empty ones are skipped.
			for (int i = 1; i <= 3; i++)
				if (n.getInt("news_type") == 2 && !n.optString("title_img" + i).isEmpty())
					b.append("<img src=\"").append(abs(n.optString("title_img" + i))).append("\"/>");
			return html(n.getString("title"), b.toString());
		}
		if (path.startsWith("site/")) {
			String title = null;
			StringBuilder b = new StringBuilder("<ul>");
			for (JSONObject n : channel(-1))
				if (path.equals(n.optString("source_url"))) {
					title = n.optString("source");
					b.append("<li><a href=\"").append(abs(n.optString("sns_url"))).append("\">").append(n.getString("title")).append("</a></li>");
				}
			return title == null ? null : html(title, b + "</ul>");
		}
		// Looked up by the full "upload/..." path that image/upload stored.
		if (path.startsWith("upload/"))
			return uploads.get(path);
		// What remains here is img/ paths. Names made only of word characters, dots and hyphens
		// are read from dir. Any other name, or a file that is not there, gives null.
		File f = new File(dir, name);
		return name.matches("[\\w.-]+") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	// ---- data helpers

	/** That channel's news newest first; typeid -1 means all news. */
	private List<JSONObject> channel(int typeid) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		// Prepending reverses the oldest-first order of news into newest first.
		for (JSONObject n : news)
			if (typeid == -1 || n.optInt("typeid") == typeid)
				l.add(0, n);
		return l;
	}

	private List<JSONObject> commentsOf(int newsId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : comments)
			if (c.optInt("newsid") == newsId)
				l.add(0, c);
		return l;
	}

	private JSONObject find(String id) {
		// Ids are compared as text, so "05" does not find story 5, and a null id finds nothing.
		for (JSONObject n : news)
			if (id != null && id.equals(n.optString("id")))
				return n;
		return null;
	}

	private JSONObject byPhone(String phone) {
		// A null phone never equals a stored one, so it gives null.
		for (JSONObject u : users.values())
			if (u.optString("phone").equals(phone))
				return u;
		return null;
	}

	private boolean codeOk(Map<String, String> p) {
		// The code must equal the last one sent to that phone. A missing code or phone never
		// matches.
		return p.get("code") != null && p.get("code").equals(codes.get(p.get("phone")));
	}

	/** Hex digits 8 to 24 of the MD5 of the sorted name=value pairs joined by '&', the app id and secret. */
	private static String sign(Map<String, String> p) throws Exception {
		StringBuilder b = new StringBuilder();
		// TreeMap sorts by key. For example, {b=2, a=1} gives "a=1&b=2", followed directly by ID
		// and secret with no separator.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet())
			b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		b.append(SignUtils.ID).append(SignUtils.APPSERCRET);
		StringBuilder hex = new StringBuilder();
		// CR and LF are stripped before hashing, and 16 hex characters are taken from the middle
		// of the 32.
		for (byte x : MessageDigest.getInstance("MD5").digest(b.toString().replaceAll("[\r\n]", "").getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", x & 0xFF));
		return hex.substring(8, 24);
	}

	/** Passwords are compared as the DES hex text that the app sends. */
	private static boolean samePassword(JSONObject u, String password) {
		// A null password never matches.
		return password != null && password.equals(u.optString("password"));
	}

	private JSONObject userOut(JSONObject u) throws JSONException {
		// A copy with the photo made absolute, so the stored relative path stays unchanged.
		return new JSONObject(u.toString()).put("photo", abs(u.getString("photo")));
	}

	/** A news item with the live counts, that user's flags ("0" done, "1" not yet) and absolute URLs. */
	private JSONObject show(JSONObject n, String uid) throws JSONException {
		JSONObject o = new JSONObject(n.toString());
		// typeid and body are stored but left out of what the app sees.
		o.remove("typeid");
		o.remove("body");
		int id = n.getInt("id");
		for (String k : URLS)
			o.put(k, abs(n.optString(k)));
		o.put("comment_count", String.valueOf(commentsOf(id).size()));
		for (String kind : new String[] { "top", "tread", "enshrine" })
			o.put("is_" + kind, marks.contains(kind + ":" + uid + ":" + id) ? "0" : "1");
		return o;
	}

	private JSONArray shows(List<JSONObject> l, String uid) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject n : l)
			a.put(show(n, uid));
		return a;
	}

	private static <T> List<T> page(List<T> l, Map<String, String> p) {
		// start is clamped to the list size, and size defaults to 10. For example, 25 items with
		// start 20 give items 20 to 24. The result is a view of l.
		int start = Math.min(num(p, "start", 0), l.size());
		return l.subList(start, Math.min(l.size(), start + num(p, "size", 10)));
	}

	private String abs(String url) {
		// Empty, null and already-absolute "http..." values are returned as they are.
		return url == null || url.isEmpty() || url.startsWith("http") ? url : baseUrl() + url;
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	private static int num(Map<String, String> p, String key, int def) {
		String v = p.get(key);
		// Empty gives the default. A value that does not parse throws, and handle turns that into
		// a status 1 reply.
		return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JSONObject ok(String info, Object result, Object result2) throws JSONException {
		return result(0, info, result, result2);
	}

	private static JSONObject fail(String info) throws JSONException {
		return result(1, info, "", "");
	}

	private static JSONObject result(int status, String info, Object result, Object result2) {
		try {
			// JSONException is turned unchecked so result can be used without a throws clause.
			return new JSONObject().put("status", status).put("info", info).put("result", result).put("result2", result2);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String html(String title, String body) {
		// Title and body are inserted as they are, without escaping.
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			// A piece without '=' gets the value "". Empty pieces are skipped, and a repeated name
			// keeps its last value.
			if (!kv.isEmpty())
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: text parts go to p, file parts to files (and their file name to p as name + "_name"). */
	private static void multipart(String type, byte[] body, Map<String, String> p, Map<String, byte[]> files) {
		// The boundary is the header value after "boundary=", with quotes and any following
		// parameters removed, prefixed with "--".
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
		String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so indexes are byte offsets
		// Each part runs from one boundary to the next CRLF plus boundary. The closing "--"
		// boundary has no follower, so the loop ends there.
		for (int i = s.indexOf(boundary), next; i >= 0 && (next = s.indexOf("\r\n" + boundary, i + boundary.length())) >= 0; i = next + 2) {
			// The part's headers end at the first blank line, and the data starts four bytes
			// later.
			int head = s.indexOf("\r\n\r\n", i);
			String name = attr(s.substring(i, head), "name"), file = attr(s.substring(i, head), "filename");
			byte[] data = Arrays.copyOfRange(body, head + 4, next);
			if (file != null) {
				files.put(name, data);
				// The file name was read as ISO-8859-1 text, so its bytes are decoded again as
				// UTF-8.
				p.put(name + "_name", new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else
				p.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	private static String attr(String head, String key) {
		// The leading "[; ]" keeps "name" from matching inside "filename".
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}
}
