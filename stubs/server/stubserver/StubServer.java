/*
 * A stand-in for the app's web server, used by the tests and when starting the app locally.
 * It answers the bodoo.php and api.php actions of api.server.example, api.storyapp.example and
 * api.service.example, and serves pictures (uploads and placeholders) and the recommendations page
 * by GET on every host name. Users, babies, notes, topics, comments, likes, messages and uploads
 * live in memory; story groups, categories and articles and the forum categories are read from
 * stubs/server/data.json, the avatar placeholder from stubs/server/pics/ (paths relative to the
 * working directory); a picture named pics/<rrggbb>-<name>.png is made in that one colour. Point the host names at 127.0.0.1 with -Djdk.net.hosts.file=stubs/hosts.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	static final String DIR = "stubs/server/";
	static final String AVATAR = "pics/avatar.png"; // placeholder avatar of new users and babies
	static final int PAGE = 10;
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private static HttpServer server;
	private static final Object LOCK = new Object();

	private static JSONObject data; // the parsed data.json
	private static final Map<Integer, String> groupOfCategory = new HashMap<>(); // categoryId -> group tag
	/** Story articles (with category_id) and topics (with email), one id space. */
	private static final TreeMap<Integer, JSONObject> articles = new TreeMap<>();
	private static final Map<String, JSONObject> users = new LinkedHashMap<>(); // by email
	private static final List<JSONObject> comments = new ArrayList<>(); // in creation order
	private static final List<JSONObject> messages = new ArrayList<>(); // in creation order
	private static final TreeMap<Integer, JSONObject> notes = new TreeMap<>();
	private static final Map<Integer, Integer> likes = new HashMap<>(); // artical_id -> likes
	private static final Map<String, byte[]> uploads = new HashMap<>(); // "upload/N.png" -> bytes
	private static JSONObject editor; // the author shown for story articles
	private static int seq; // last id handed out; every new record takes the next one

	record Upload(String filename, byte[] bytes) {}

	/** A refused request: answered as {"code": code, "msg": msg}. */
	static class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public static void main(String[] args) {
		start();
	}

	/** Starts the server once per JVM on port 80 of the address the hosts file gives api.server.example (127.0.0.1); later calls do nothing. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			load();
			HttpServer s = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getByName("api.server.example"), 80), 0);
			s.createContext("/", StubServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			server = s;
		} catch (Exception e) {
			throw new IllegalStateException("stub server could not start", e);
		}
	}

	static void load() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Path.of(DIR + "data.json")), UTF_8));
		for (String kind : new String[] { "text", "media" }) {
			JSONObject groups = data.getJSONObject(kind);
			for (Iterator<String> it = groups.keys(); it.hasNext();) {
				String tag = it.next();
				JSONArray cats = groups.getJSONObject(tag).getJSONArray("data");
				for (int i = 0; i < cats.length(); i++) {
					groupOfCategory.put(cats.getJSONObject(i).getInt("categoryId"), tag);
				}
			}
		}
		JSONArray list = data.getJSONArray("articles");
		for (int i = 0; i < list.length(); i++) {
			JSONObject a = list.getJSONObject(i);
			a.put("created_at", now());
			articles.put(a.getInt("artical_id"), a);
			seq = Math.max(seq, a.getInt("artical_id"));
		}
		editor = new JSONObject().put("user_id", "0").put("email", "").put("nicename", "编辑部")
				.put("avatar_url", AVATAR).put("sex", "0");
	}

	// ---- HTTP ----

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), query);
			if (path.endsWith(".php")) {
				Map<String, String> p = new HashMap<>(query);
				byte[] body = ex.getRequestBody().readAllBytes();
				String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				Upload file = null;
				if (type.startsWith("multipart/form-data")) {
					file = multipart(body, type, p);
				} else {
					form(new String(body, ISO_8859_1), p);
				}
				String reply;
				synchronized (LOCK) {
					reply = act(query.get("action"), p, file).toString();
				}
				send(ex, 200, "application/json; charset=utf-8", reply.getBytes(UTF_8));
				return;
			}
			byte[] file = "GET".equals(ex.getRequestMethod()) ? file(path.substring(1)) : null;
			if (file == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
			} else {
				send(ex, 200, contentType(path), file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** An uploaded file, the recommendations page or a placeholder picture; null if none. */
	static byte[] file(String path) throws IOException {
		synchronized (LOCK) {
			if (uploads.containsKey(path)) {
				return uploads.get(path);
			}
		}
		Matcher solid = Pattern.compile("pics/([0-9a-f]{6})-[A-Za-z0-9_]+\\.png").matcher(path);
		if (solid.matches()) {
			// A placeholder of one solid colour, the colour that its name begins with.
			BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			int rgb = Integer.parseInt(solid.group(1), 16);
			for (int i = 0; i < 48 * 48; i++) {
				image.setRGB(i % 48, i / 48, rgb);
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return png.toByteArray();
		}
		boolean ours = path.equals("recommend.html") || path.matches("pics/[A-Za-z0-9_-]+\\.png");
		Path f = Path.of(DIR + path);
		return ours && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
	}

	static String contentType(String path) {
		if (path.endsWith(".png")) {
			return "image/png";
		}
		if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		return path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
	}

	/** Adds the pairs of an application/x-www-form-urlencoded string to p. */
	static void form(String raw, Map<String, String> p) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(name, UTF_8), URLDecoder.decode(value, UTF_8));
		}
	}

	/** Puts the field parts of a multipart/form-data body into p and returns its file part. */
	static Upload multipart(byte[] body, String type, Map<String, String> p) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!b.find()) {
			return null;
		}
		Upload file = null;
		// ISO-8859-1 maps each byte to one char, so the parts can be cut as text and turned back
		// into the same bytes.
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = attribute(head, "name");
			String filename = attribute(head, "filename");
			if (filename != null) {
				if (!value.isEmpty()) {
					file = new Upload(filename, value.getBytes(ISO_8859_1));
				}
			} else if (name != null) {
				p.put(name, new String(value.getBytes(ISO_8859_1), UTF_8));
			}
		}
		return file;
	}

	static String attribute(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	// ---- actions ----

	static JSONObject act(String action, Map<String, String> p, Upload file) throws Exception {
		try {
			switch (String.valueOf(action)) {
			case "doRegist": return regist(p);
			case "doLogin": return login(p);
			case "doLastPwd": return lastPwd(p);
			case "doEditPwd": return editPwd(user(p), p);
			case "DoUserValue": return userValue(user(p), p, file);
			case "DoUserBabyValue": return babyValue(user(p), p, file);
			case "doGetUserAllNoteId": return allNoteIds(user(p));
			case "doGetNote": return ok().put("note", pick(note(user(p), p), "note_id", "content", "img_url",
					"created_at", "updated_at", "height", "weight", "note_time", "face"));
			case "DoCreateNote": return createNote(user(p), p, file);
			case "doDelNoteAndroid": return deleteNote(user(p), p);
			case "gettopicscategory": return topicsCategory();
			case "GetTopics": return topics(p);
			case "CreateTopicsByUser": return createTopic(user(p), p, file);
			case "GetInformationByArtical": return information(p);
			case "GetArticalComment": return articalComments(p);
			case "doCommentByArticalId": return comment(user(p), p);
			case "postmessage": return postMessage(user(p), p);
			case "GetUserMessage": return userMessages(user(p), p);
			case "GetUserComment": return userComments(user(p), p);
			case "GetUserTopics": return userTopics(user(p), p);
			case "doMainLike": return like(user(p), p);
			case "dosearchall": return searchAll(p);
			case "getcategorytext": return ok().put("artical", data.getJSONObject("text"));
			case "getcategorymedia": return ok().put("artical", data.getJSONObject("media"));
			case "GetArticalByCategoryId": return articalsByCategory(p);
			default: throw new Fail("1", "未知的操作: " + action);
			}
		} catch (Fail f) {
			return new JSONObject().put("code", f.code).put("msg", f.getMessage());
		}
	}

	static JSONObject regist(Map<String, String> p) throws Exception {
		String email = get(p, "email").trim();
		String password = get(p, "password");
		check(email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "邮箱格式不正确");
		check(!password.isEmpty() && password.equals(p.get("password2")), "两次输入的密码不一致");
		check(!users.containsKey(email), "该邮箱已被注册");
		JSONObject u = new JSONObject().put("user_id", "" + (++seq)).put("email", email).put("password", password)
				.put("s_key1", newKey()).put("s_key2", newKey()).put("nicename", email.substring(0, email.indexOf('@')))
				.put("sex", "1").put("mobile", "").put("city_id", "").put("province_id", "").put("avatar_url", AVATAR);
		u.put("baby", new JSONObject().put("baby_id", "" + (++seq)).put("b_nicename", "").put("b_avatar_url", AVATAR)
				.put("b_sex", "1").put("birthday", ""));
		users.put(email, u);
		return ok().put("result", u.getString("user_id")).put("email", email).put("s_key1", u.getString("s_key1"))
				.put("s_key2", u.getString("s_key2")).put("avatar_url", AVATAR);
	}

	static JSONObject login(Map<String, String> p) throws Exception {
		JSONObject u = users.get(p.get("email"));
		check(u != null && u.getString("password").equals(p.get("password")), "邮箱或密码错误");
		return ok().put("userValue", pick(u, "nicename", "email", "avatar_url", "sex", "mobile", "s_key1", "s_key2",
				"city_id", "province_id")).put("userBabyValue", new JSONArray().put(u.getJSONObject("baby")));
	}

	/** Gives a registered email a new password; the reply carries it, standing in for the mail. */
	static JSONObject lastPwd(Map<String, String> p) throws Exception {
		JSONObject u = users.get(get(p, "email").trim());
		check(u != null, "该邮箱还没有注册");
		String password = newKey().substring(0, 8);
		u.put("password", password);
		return ok().put("msg", "新密码已发送到您的邮箱").put("password", password);
	}

	static JSONObject editPwd(JSONObject u, Map<String, String> p) throws Exception {
		check(u.getString("password").equals(p.get("password1")), "原密码不正确");
		String password = get(p, "password2");
		check(!password.isEmpty() && password.equals(p.get("password3")), "两次输入的新密码不一致");
		u.put("password", password);
		return ok().put("msg", "密码已修改");
	}

	static JSONObject userValue(JSONObject u, Map<String, String> p, Upload file) throws Exception {
		check(!p.containsKey("nicename") || !p.get("nicename").trim().isEmpty(), "昵称不能为空");
		for (String key : new String[] { "nicename", "sex", "mobile", "city_id", "province_id" }) {
			if (p.containsKey(key)) {
				u.put(key, p.get(key));
			}
		}
		if (file != null) {
			u.put("avatar_url", save(file));
		}
		return ok().put("avatar_url", u.getString("avatar_url"));
	}

	static JSONObject babyValue(JSONObject u, Map<String, String> p, Upload file) throws Exception {
		JSONObject baby = u.getJSONObject("baby");
		check(baby.getString("baby_id").equals(p.get("baby_id")), "没有这个宝宝");
		check(get(p, "birthday").matches("|\\d{4}-\\d{2}-\\d{2}.*"), "生日格式应为 yyyy-MM-dd");
		for (String key : new String[] { "b_nicename", "b_sex", "birthday" }) {
			if (p.containsKey(key)) {
				baby.put(key, p.get(key));
			}
		}
		if (file != null) {
			baby.put("b_avatar_url", save(file));
		}
		return ok().put("b_avatar_url", baby.getString("b_avatar_url"));
	}

	static JSONObject allNoteIds(JSONObject u) throws Exception {
		JSONArray ids = new JSONArray();
		for (JSONObject n : notes.values()) {
			if (n.getString("email").equals(u.getString("email"))) {
				ids.put(n.getString("note_id"));
			}
		}
		return ok().put("allnoteid", ids);
	}

	/** A new note from its fields, or (multipart with note_id and a file) the photo of a note. */
	static JSONObject createNote(JSONObject u, Map<String, String> p, Upload file) throws Exception {
		if (file != null || p.containsKey("note_id")) {
			JSONObject n = note(u, p);
			check(file != null, "没有收到图片");
			n.put("img_url", save(file)).put("updated_at", now());
			return ok().put("note_id", n.getInt("note_id")).put("img_url", n.getString("img_url"));
		}
		int id = ++seq;
		notes.put(id, new JSONObject().put("note_id", "" + id).put("email", u.getString("email"))
				.put("content", get(p, "content")).put("img_url", "").put("created_at", now()).put("updated_at", now())
				.put("height", get(p, "height")).put("weight", get(p, "weight")).put("note_time", get(p, "note_time"))
				.put("face", "0"));
		return ok().put("note_id", id);
	}

	static JSONObject deleteNote(JSONObject u, Map<String, String> p) throws Exception {
		notes.remove(note(u, p).getInt("note_id"));
		return ok().put("msg", "已删除");
	}

	static JSONObject topicsCategory() throws Exception {
		JSONArray out = new JSONArray();
		JSONArray forum = data.getJSONArray("forum");
		String today = now().substring(0, 10);
		for (int i = 0; i < forum.length(); i++) {
			JSONObject c = new JSONObject(forum.getJSONObject(i).toString());
			int all = 0, ofToday = 0;
			for (JSONObject t : topicsNewestFirst(c.getString("topics_category_id"))) {
				all++;
				ofToday += t.getString("created_at").startsWith(today) ? 1 : 0;
			}
			out.put(c.put("today_topics_number", "" + ofToday).put("all_topics_number", "" + all));
		}
		return ok().put("topicscategory", out);
	}

	static JSONObject topics(Map<String, String> p) throws Exception {
		String category = get(p, "topics_category_id");
		check(forumCategory(category) != null, "没有这个话题分类");
		List<JSONObject> list = topicsNewestFirst(category);
		int page = toInt(p.get("page"));
		check(page >= 1 && (page - 1) * PAGE < list.size(), "没有更多话题了");
		JSONArray out = new JSONArray();
		for (JSONObject t : list.subList((page - 1) * PAGE, Math.min(page * PAGE, list.size()))) {
			int id = t.getInt("artical_id");
			out.put(new JSONObject().put("artical_id", "" + id).put("title", t.getString("title"))
					.put("created_at", t.getString("created_at")).put("like_number", "" + likes(id))
					.put("comment_number", "" + commentCount(id))
					.put("user", pick(author(t), "email", "avatar_url", "nicename")));
		}
		return ok().put("page", page).put("topics", out);
	}

	static JSONObject createTopic(JSONObject u, Map<String, String> p, Upload file) throws Exception {
		String title = get(p, "title").trim();
		check(!title.isEmpty() && !get(p, "content").trim().isEmpty(), "标题和内容不能为空");
		check(forumCategory(get(p, "topics_category_id")) != null, "没有这个话题分类");
		int id = ++seq;
		articles.put(id, new JSONObject().put("artical_id", id).put("topics_category_id", p.get("topics_category_id"))
				.put("title", title).put("content", p.get("content")).put("pic_url", file == null ? "" : save(file)).put("email", u.getString("email"))
				.put("created_at", now()));
		return ok().put("artical_id", "" + id);
	}

	static JSONObject information(Map<String, String> p) throws Exception {
		JSONObject a = artical(p);
		JSONObject w = author(a);
		return ok().put("artical", new JSONObject().put("artical_id", "" + a.getInt("artical_id"))
				.put("topics_category_id", a.optString("topics_category_id", "0")).put("avatar_url", w.getString("avatar_url"))
				.put("top_bodoo_id", w.getString("user_id")).put("nicename", w.getString("nicename"))
				.put("title", a.getString("title")).put("pic_url", a.getString("pic_url"))
				.put("created_at", a.getString("created_at")).put("content", a.getString("content"))
				.put("email", w.getString("email")));
	}

	/** Top-level comments after comment_id, oldest first, each with its replies newest first. */
	static JSONObject articalComments(Map<String, String> p) throws Exception {
		int id = artical(p).getInt("artical_id");
		int after = toInt(p.get("comment_id"));
		JSONArray out = new JSONArray();
		for (JSONObject c : comments) {
			if (c.getInt("artical_id") == id && c.getInt("parent_id") == 0 && c.getInt("comment_id") > after
					&& out.length() < PAGE) {
				JSONArray replies = new JSONArray();
				for (int i = comments.size() - 1; i >= 0; i--) {
					if (comments.get(i).getInt("parent_id") == c.getInt("comment_id")) {
						replies.put(commentJson(comments.get(i)));
					}
				}
				JSONObject o = commentJson(c).put("reply_flag", replies.length() > 0 ? "1" : "0");
				out.put(replies.length() > 0 ? o.put("reply", replies) : o);
			}
		}
		check(out.length() > 0, "没有更多评论了");
		return ok().put("comment_number", "" + commentCount(id)).put("like_number", "" + likes(id)).put("comment", out);
	}

	/** A stored comment as the app reads it, with its writer's name, avatar and sex. */
	static JSONObject commentJson(JSONObject c) throws JSONException {
		JSONObject w = users.get(c.getString("email"));
		return new JSONObject().put("comment_id", "" + c.getInt("comment_id")).put("parent_id", "" + c.getInt("parent_id"))
				.put("email", w.getString("email")).put("comment", c.getString("comment"))
				.put("created_at", c.getString("created_at")).put("nicename", w.getString("nicename"))
				.put("avatar_url", w.getString("avatar_url")).put("sex", w.getString("sex"));
	}

	/** A comment; with atemail naming someone who commented here, a reply under that comment. */
	static JSONObject comment(JSONObject u, Map<String, String> p) throws Exception {
		int id = artical(p).getInt("artical_id");
		String text = get(p, "comment").trim();
		check(!text.isEmpty(), "评论内容不能为空");
		int parent = 0;
		for (JSONObject c : comments) {
			if (c.getInt("artical_id") == id && c.getString("email").equals(p.get("atemail"))) {
				parent = c.getInt("parent_id") == 0 ? c.getInt("comment_id") : c.getInt("parent_id");
			}
		}
		int commentId = ++seq;
		comments.add(new JSONObject().put("comment_id", commentId).put("artical_id", id).put("parent_id", parent)
				.put("email", u.getString("email")).put("comment", text).put("created_at", now()));
		return ok().put("comment_id", "" + commentId);
	}

	static JSONObject postMessage(JSONObject u, Map<String, String> p) throws Exception {
		check(users.containsKey(p.get("post_email")), "收信人不存在");
		check(!get(p, "content").trim().isEmpty(), "内容不能为空");
		int id = ++seq;
		messages.add(new JSONObject().put("message_id", id).put("from", u.getString("email"))
				.put("to", p.get("post_email")).put("content", p.get("content")).put("created_at", now()).put("looked", "0"));
		return ok().put("message_id", "" + id);
	}

	/** Messages sent to the user after last_id; handing them out marks them looked. */
	static JSONObject userMessages(JSONObject u, Map<String, String> p) throws Exception {
		int after = toInt(p.get("last_id"));
		JSONArray out = new JSONArray();
		for (JSONObject m : messages) {
			if (m.getString("to").equals(u.getString("email")) && m.getInt("message_id") > after && out.length() < PAGE) {
				JSONObject from = users.get(m.getString("from"));
				out.put(new JSONObject().put("message_id", "" + m.getInt("message_id")).put("looked", m.getString("looked"))
						.put("content", m.getString("content")).put("created_at", m.getString("created_at"))
						.put("email", from.getString("email")).put("nicename", from.getString("nicename"))
						.put("avatar_url", from.getString("avatar_url")));
				m.put("looked", "1");
			}
		}
		check(out.length() > 0, "没有更多消息了");
		return ok().put("message", out);
	}

	static JSONObject userComments(JSONObject u, Map<String, String> p) throws Exception {
		int after = toInt(p.get("last_id"));
		JSONArray out = new JSONArray();
		for (JSONObject c : comments) {
			if (c.getString("email").equals(u.getString("email")) && c.getInt("comment_id") > after && out.length() < PAGE) {
				JSONObject a = articles.get(c.getInt("artical_id"));
				JSONObject info = new JSONObject().put("title", a.getString("title"))
						.put("avatar_url", author(a).getString("avatar_url"));
				out.put(new JSONObject().put("comment_id", "" + c.getInt("comment_id")).put("comment", c.getString("comment"))
						.put("artical_id", "" + c.getInt("artical_id")).put("created_at", c.getString("created_at"))
						.put("information", new JSONArray().put(info)));
			}
		}
		check(out.length() > 0, "没有更多评论了");
		return ok().put("comment", out);
	}

	static JSONObject userTopics(JSONObject u, Map<String, String> p) throws Exception {
		int after = toInt(p.get("last_id"));
		JSONArray out = new JSONArray();
		for (JSONObject t : articles.tailMap(after, false).values()) {
			if (t.optString("email").equals(u.getString("email")) && out.length() < PAGE) {
				String id = "" + t.getInt("artical_id");
				String category = t.getString("topics_category_id");
				out.put(new JSONObject().put("topics_information_id", id).put("title", t.getString("title"))
						.put("content", t.getString("content")).put("pic_url", t.getString("pic_url"))
						.put("created_at", t.getString("created_at")).put("topics_category_id", category)
						.put("artical_id", id).put("type_id", category)
						.put("type", forumCategory(category).getString("title")).put("add_user", u.getString("email")));
			}
		}
		check(out.length() > 0, "没有更多话题了");
		return ok().put("topics", out);
	}

	static JSONObject like(JSONObject u, Map<String, String> p) throws Exception {
		int id = artical(p).getInt("artical_id");
		likes.merge(id, 1, Integer::sum);
		return ok().put("like_number", "" + likes(id));
	}

	/** Story articles for an age in months (timelog) and the newest topics up to a date (mainlog). */
	static JSONObject searchAll(Map<String, String> p) throws Exception {
		int age = toInt(p.get("age"));
		String date = get(p, "date");
		check(age >= 0, "年龄不正确");
		check(date.matches("|\\d{4}-\\d{2}-\\d{2}"), "日期格式应为 yyyy-MM-dd");
		JSONArray timelog = new JSONArray();
		JSONArray mainlog = new JSONArray();
		for (JSONObject a : articles.descendingMap().values()) {
			if (a.has("category_id") && a.getInt("bage") <= age && age <= a.getInt("eage")) {
				timelog.put(searchItem(a, groupOfCategory.get(a.getInt("category_id"))));
			} else if (a.has("email") && mainlog.length() < PAGE
					&& (date.isEmpty() || a.getString("created_at").substring(0, 10).compareTo(date) <= 0)) {
				mainlog.put(searchItem(a, "topic"));
			}
		}
		check(timelog.length() > 0, "没有适合这个年龄的文章");
		return ok().put("timelog", timelog).put("mainlog", mainlog);
	}

	static JSONObject searchItem(JSONObject a, String level) throws JSONException {
		int id = a.getInt("artical_id");
		return new JSONObject().put("artical_id", "" + id).put("title", a.getString("title"))
				.put("content", a.getString("content")).put("pic_url", a.getString("pic_url")).put("level", level)
				.put("comment_number", "" + commentCount(id)).put("like_number", "" + likes(id));
	}

	static JSONObject articalsByCategory(Map<String, String> p) throws Exception {
		int category = toInt(p.get("category_id"));
		check(get(p, "type").equals(groupOfCategory.get(category)), "没有这个分类");
		JSONArray out = new JSONArray();
		for (JSONObject a : articles.values()) {
			if (a.optInt("category_id", -1) == category) {
				out.put(pick(a, "artical_id", "title", "content", "content2", "content3", "pic_url", "mp3_url", "bage", "eage"));
			}
		}
		return ok().put("artical", out);
	}

	// ---- helpers ----

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", "0").put("msg", "");
	}

	static void check(boolean condition, String msg) throws Fail {
		if (!condition) {
			throw new Fail("1", msg);
		}
	}

	/** The user named by email whose s_key1 and s_key2 match, or a refusal. */
	static JSONObject user(Map<String, String> p) throws Exception {
		JSONObject u = users.get(p.get("email"));
		if (u == null || !u.getString("s_key1").equals(p.get("s_key1")) || !u.getString("s_key2").equals(p.get("s_key2"))) {
			throw new Fail("2", "请先登录");
		}
		return u;
	}

	static JSONObject note(JSONObject u, Map<String, String> p) throws Exception {
		JSONObject n = notes.get(toInt(p.get("note_id")));
		check(n != null && n.getString("email").equals(u.getString("email")), "没有这条记录");
		return n;
	}

	static JSONObject artical(Map<String, String> p) throws Fail {
		JSONObject a = articles.get(toInt(p.get("artical_id")));
		check(a != null, "没有这篇文章");
		return a;
	}

	static JSONObject author(JSONObject a) throws JSONException {
		return a.has("email") ? users.get(a.getString("email")) : editor;
	}

	static JSONObject forumCategory(String id) throws JSONException {
		JSONArray forum = data.getJSONArray("forum");
		for (int i = 0; i < forum.length(); i++) {
			if (forum.getJSONObject(i).getString("topics_category_id").equals(id)) {
				return forum.getJSONObject(i);
			}
		}
		return null;
	}

	static List<JSONObject> topicsNewestFirst(String category) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject a : articles.descendingMap().values()) {
			if (category.equals(a.optString("topics_category_id", null))) {
				list.add(a);
			}
		}
		return list;
	}

	/** Comments shown as their own rows: replies, shown under the comment they answer, don't count. */
	static int commentCount(int articalId) throws JSONException {
		int n = 0;
		for (JSONObject c : comments) {
			n += c.getInt("artical_id") == articalId && c.getInt("parent_id") == 0 ? 1 : 0;
		}
		return n;
	}

	static int likes(int articalId) {
		return likes.getOrDefault(articalId, 0);
	}

	/** Keeps an uploaded file in memory and returns the path it is served at. */
	static String save(Upload file) {
		Matcher m = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(file.filename());
		String path = "upload/" + (++seq) + "." + (m.find() ? m.group(1).toLowerCase() : "jpg");
		uploads.put(path, file.bytes());
		return path;
	}

	static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String key : keys) {
			o.put(key, from.opt(key));
		}
		return o;
	}

	static String get(Map<String, String> p, String key) {
		return p.getOrDefault(key, "");
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}
}
