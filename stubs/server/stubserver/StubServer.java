// Backend stand-in (stubs/server): replaces the app's HTTP backend, its SMS gateway (codes printed here), the Qiniu
// cloud storage and the IM service (wire protocol: the im/* paths below, messages in EMMessage's JSON form). Plain JDK, state in memory.
// Qiniu upload contract: POST <base_url>qiniu/upload?token=<uptoken>&key=<file_key>, body = the file's raw bytes ->
// {"code":0,"msg":"","res":{"key":..,"url":..}}. A token of comm/config/qiniu_token serves one upload of
// its file_key; path "at" makes the file the user's avatar, "ab" adds it to the album.
// Stored files are served at GET <base_url>img/<key> (also <key>_std, <key>_small), the prefix of img_qn_tmpl.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

	static final long EXPIRE = 30L * 24 * 3600; // token life in seconds
	static final int LOCK = 60; // seconds before a phone gets a new SMS code
	static final int PAGE = 10;
	static final int ALBUM_MAX = 16;
	static final String TEAM_IM = "yese9527"; // the service account the app hard-codes
	static final String[] IDENTITY = { "保密", "学生", "白领", "公务员", "教师", "医生", "自由职业", "创业者", "其他" };
	static final String[] EDUCATION = { "保密", "高中及以下", "大专", "本科", "硕士", "博士" };
	static final String[] REVENUE = { "保密", "5万以下", "5-10万", "10-20万", "20-50万", "50万以上" };
	static final String[] CATEGORIES = { "热门", "生活", "情感" };
	// category id, question id, type (0 single, 1 multiple, 2 text), content, answers
	static final String[][] QUESTIONS = {
			{ "1", "101", "0", "周末你最想怎么过？", "宅在家里|出门逛街|户外运动|和朋友聚会" },
			{ "1", "102", "1", "你喜欢哪些类型的电影？", "喜剧|爱情|科幻|悬疑|动画" },
			{ "1", "103", "2", "说说你最难忘的一次旅行", "" },
			{ "2", "201", "0", "你更喜欢猫还是狗？", "猫|狗|都喜欢|都不喜欢" },
			{ "2", "202", "1", "你平时爱吃什么？", "火锅|烧烤|日料|西餐|家常菜" },
			{ "2", "203", "2", "你理想中的周末早晨是什么样的？", "" },
			{ "3", "301", "0", "你相信一见钟情吗？", "相信|不相信|说不清" },
			{ "3", "302", "1", "你看重另一半的哪些方面？", "外貌|性格|才华|三观|经济条件" },
			{ "3", "303", "2", "用一句话形容你心中的爱情", "" } };

	static final class Refuse extends RuntimeException {
		Refuse(String msg) {
			super(msg);
		}
	}

	static final class User {
		final String id, phone, imUser, imPwd;
		String nick = "", gender = "", birthday = "", sign = "", avatar = "";
		int position, edu, income;
		Double lat, lon;
		long active = System.currentTimeMillis();
		final List<Map<String, Object>> album = new ArrayList<>(); // {id, key}
		final Map<String, Long> likes = new LinkedHashMap<>(); // liked user id -> time, oldest first
		final Set<String> passes = new LinkedHashSet<>();
		final Map<String, Object> cnf = new LinkedHashMap<>(m("distance", "0", "age", "0", "income", "0"));
		final List<Object> complaints = new ArrayList<>(), teamMsgs = new ArrayList<>();

		User(String id, String phone, String imUser, String imPwd) {
			this.id = id;
			this.phone = phone;
			this.imUser = imUser;
			this.imPwd = imPwd;
		}

		boolean baseDone() {
			return !nick.isEmpty() && !gender.isEmpty() && !birthday.isEmpty();
		}
	}

	static final class Friendship {
		final String a, b;
		final long time = System.currentTimeMillis();
		boolean isNew;

		Friendship(String a, String b, boolean isNew) {
			this.a = a;
			this.b = b;
			this.isNew = isNew;
		}
	}

	static final class Plane {
		int id;
		String[] q;
		String from, to;
		Object fromAnswer, toAnswer; // List<String> of answer ids, or the text
	}

	static final class Session {
		final String id, imUser;
		boolean conflict;

		Session(String id, String imUser) {
			this.id = id;
			this.imUser = imUser;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final String base, img;
	private final SecureRandom rnd = new SecureRandom();
	private final Map<String, User> users = new LinkedHashMap<>(), byPhone = new HashMap<>(), byIm = new HashMap<>();
	private final Map<String, String[]> sms = new HashMap<>(); // phone -> {code, sent millis}
	private final Map<String, String> lastCodes = new HashMap<>();
	private final Map<String, Object[]> tokens = new HashMap<>(); // token -> {user id, expiry millis}
	private final Map<String, Friendship> friends = new LinkedHashMap<>();
	private final Map<Integer, Plane> planes = new HashMap<>();
	private final Map<String, String[]> uploads = new HashMap<>(); // uptoken -> {user id, path, key}
	private final Map<String, byte[]> files = new HashMap<>(), imFiles = new HashMap<>();
	private final Map<String, Session> sessions = new HashMap<>(), current = new HashMap<>();
	private final Map<String, List<Object>> queues = new HashMap<>();
	private int nextUser = 10001, nextPlane = 1, nextImg = 1, nextFile = 1, nextMsg = 1;
	private final User team;

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		img = base + "img/";
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", x -> {
			try {
				handle(x);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				x.close();
			}
		});
		team = newUser("1", null, TEAM_IM);
		team.nick = "客服小助手";
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("Backend stand-in listening on " + s.base);
	}

	/** The last SMS code sent to this phone (what the SMS gateway stand-in printed), or null. */
	public synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	/** What the server holds for this user id, as JSON-like maps and lists; null for an unknown id. */
	public synchronized Map<String, Object> userData(String userId) {
		User u = users.get(userId);
		if (u == null)
			return null;
		Map<String, Object> p = profile(u, null);
		List<Object> fs = new ArrayList<>();
		for (Friendship f : friends.values())
			if (f.a.equals(u.id) || f.b.equals(u.id))
				fs.add(f.a.equals(u.id) ? f.b : f.a);
		p.putAll(m("im_pwd", u.imPwd, "img_list", imgList(u), "likes", new ArrayList<>(u.likes.keySet()),
				"passes", new ArrayList<>(u.passes), "friends", fs, "complaints", new ArrayList<>(u.complaints),
				"team_msgs", new ArrayList<>(u.teamMsgs), "search_cnf", new LinkedHashMap<>(u.cnf), "lat", u.lat, "lon", u.lon));
		return p;
	}

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath().substring(1);
		byte[] body = x.getRequestBody().readAllBytes();
		if (path.startsWith("img/") || path.startsWith("im/files/")) {
			byte[] data;
			synchronized (this) {
				data = path.startsWith("img/") ? image(path.substring(4)) : imFiles.get(path.substring(9));
			}
			if (data == null) {
				send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				// Only PNG or JPEG is told apart here, from the leading bytes, whereas Qiniu
				// serves a file with the MIME type it recorded at upload.
				String type = path.startsWith("im/") ? "application/octet-stream"
						: data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P' ? "image/png" : "image/jpeg";
				send(x, 200, type, data);
			}
			return;
		}
		Map<String, Object> env;
		try {
			Object res;
			synchronized (this) {
				res = route(path, query(x.getRequestURI().getRawQuery()), body,
						x.getRequestHeaders().getFirst("Content-Type"));
			}
			env = m("code", 0, "msg", "", "res", res);
		} catch (Refuse r) {
			env = m("code", 1, "msg", r.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			env = m("code", 1, "msg", "服务器错误");
		}
		send(x, 200, "application/json; charset=utf-8", Json.write(env).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange x, int status, String type, byte[] data) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, data.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(data);
		}
	}

	private Object route(String path, Map<String, String> q, byte[] body, String contentType) {
		switch (path) {
		case "comm/config/init":
			return m("img_qn_tmpl", img + "$key", "default_token_expire", "" + EXPIRE, "user_ctrl", "0",
					"now_time", "" + now() / 1000, "img_url_tmpl", img + "$key_small");
		case "login/send_code":
			return sendCode(q.get("phone"), "y".equals(q.get("test")));
		case "login/login_or_reg":
			return login(q.get("phone"), q.get("captcha"));
		case "login/login_auto": {
			String tok = q.get("access_token");
			User u = tokenUser(tok, q.get("user_id"));
			tokens.get(tok)[1] = now() + EXPIRE * 1000;
			return loginReply(u, tok);
		}
		case "login/save_base_info":
			return saveInfo(me(q), q, true, "nick", "gender", "birthday");
		case "user/set_info":
			return m("identity_list", options(IDENTITY), "education_list", options(EDUCATION), "revenue_list", options(REVENUE));
		case "login/save_back":
			return saveInfo(me(q), q, false, "position", "edu", "income");
		case "user/save":
			return saveInfo(me(q), q, false, "nick", "gender", "birthday", "sign", "position", "edu", "income");
		case "user/detail_info": {
			User me = me(q);
			User u = blank(q.get("other_user_id")) ? me : user(q.get("other_user_id"));
			Map<String, Object> p = profile(u, me);
			p.put("img_list", imgList(u));
			return p;
		}
		case "image/delete_image": {
			User me = me(q);
			for (Map<String, Object> i : me.album)
				if (String.valueOf(i.get("id")).equals(num(q.get("id")))) {
					me.album.remove(i);
					files.remove(i.get("key"));
					return m();
				}
			throw new Refuse("图片不存在");
		}
		case "friend/get_search_cnf":
			return new LinkedHashMap<>(me(q).cnf);
		case "friend/set_search_cnf": {
			User me = me(q);
			for (String k : me.cnf.keySet().toArray(new String[0]))
				if (!blank(q.get(k)))
					me.cnf.put(k, q.get(k));
			return new LinkedHashMap<>(me.cnf);
		}
		case "comm/config/get_invite_msg": {
			User me = me(q);
			return m("invite_title", "邀请你一起来交朋友", "invite_url", base + "invite?uid=" + me.id, "invite_logo", me.avatar,
					"invite_msg", (me.nick.isEmpty() ? "你的朋友" : me.nick) + "邀请你一起来交朋友，快来看看吧");
		}
		case "comm/config/qiniu_token": {
			User u = tokenUser(q.get("access_token"), q.get("user_id"));
			String p = q.get("path");
			if (!"at".equals(p) && !"ab".equals(p))
				throw new Refuse("上传类型错误");
			String key = fileKey(u, p), tok = secret();
			uploads.put(tok, new String[] { u.id, p, key });
			return m("uptoken", tok, "bucket_name", "images", "file_key", key);
		}
		// Unlike Qiniu's form upload, which takes token, key and file as multipart fields and
		// answers with the file's hash and key, this takes token and key from the query and the
		// raw body as the file, and wraps key and url in the server's code/msg/res reply.
		case "qiniu/upload": {
			String[] up = uploads.get(q.get("token"));
			if (up == null || !up[2].equals(q.get("key")))
				throw new Refuse("上传凭证无效");
			if (body.length == 0)
				throw new Refuse("文件为空");
			// The token is gone after one upload, unlike a Qiniu upload token, which stays usable
			// until its deadline.
			uploads.remove(q.get("token"));
			return m("key", up[2], "url", store(users.get(up[0]), up[1], up[2], body));
		}
		case "user/avatar_image":
		case "user/album_image": {
			User me = me(q);
			byte[] data = filePart(body, contentType);
			if (data == null || data.length == 0)
				throw new Refuse("文件为空");
			String p = path.equals("user/avatar_image") ? "at" : "ab";
			return m("image_url", store(me, p, fileKey(me, p), data));
		}
		case "recommend/search_list":
			return recommend(me(q));
		case "friend/like": {
			User me = me(q), o = other(me, q.get("like_uid"));
			me.passes.remove(o.id);
			me.likes.putIfAbsent(o.id, now());
			boolean mutual = o.likes.containsKey(me.id);
			if (mutual && friendship(me, o) == null)
				befriend(me, o);
			return m("is_faved", mutual ? "0" : "1");
		}
		case "friend/dislike": {
			User me = me(q), o = other(me, q.get("unlike_uid"));
			me.likes.remove(o.id);
			me.passes.add(o.id);
			return m();
		}
		case "friend/like_list":
			return likeList(me(q), q.get("pag_index"));
		case "friend/my_list": {
			User me = me(q);
			List<Friendship> fs = new ArrayList<>();
			for (Friendship f : friends.values())
				if (f.a.equals(me.id) || f.b.equals(me.id))
					fs.add(0, f);
			List<Object> list = new ArrayList<>();
			for (Friendship f : fs)
				list.add(profile(users.get(f.a.equals(me.id) ? f.b : f.a), me));
			return m("list_data", list);
		}
		case "user/get_user_by_im": {
			User me = me(q), u = byIm.get(q.get("im_user"));
			if (u == null)
				throw new Refuse("用户不存在");
			return profile(u, me);
		}
		case "friend/sended_im": {
			User me = me(q);
			Friendship f = friendship(me, user(q.get("id")));
			if (f == null)
				throw new Refuse("你们还不是好友");
			f.isNew = false;
			return m();
		}
		case "comm/chat/send_team": {
			User me = me(q);
			if (!TEAM_IM.equals(q.get("to")))
				throw new Refuse("只能发给客服");
			if (blank(q.get("msg")))
				throw new Refuse("消息不能为空");
			me.teamMsgs.add(m("from", q.get("from"), "msg", q.get("msg"), "type", q.get("type"), "time", now() / 1000));
			return m();
		}
		case "friend/complain": {
			User me = me(q), o = other(me, q.get("complain_uid"));
			String c = q.get("complain_content");
			me.complaints.add(m("complain_uid", o.id, "complain_content", blank(c) ? "" : c, "time", now() / 1000));
			return m();
		}
		case "friend/cutoff": {
			User me = me(q), o = user(q.get("friend_id"));
			if (friends.remove(key(me, o)) == null)
				throw new Refuse("你们已经不是好友了");
			im(me, o, me.nick + "与你解除了好友关系", m("act_type", "cutoff", "from_name", me.nick));
			return m();
		}
		case "plane/question_list":
			return questionList(me(q), q.get("categoryId"));
		case "plane/get_question_info_by_id":
			me(q);
			return questionInfo(question(q.get("question_id")));
		case "plane/send_plane": {
			User me = me(q), o = user(q.get("other_user_id"));
			if (friendship(me, o) == null)
				throw new Refuse("你们还不是好友");
			Plane p = new Plane();
			p.q = question(q.get("question_id"));
			p.fromAnswer = answer(p.q, q.get("answer"));
			p.id = nextPlane++;
			p.from = me.id;
			p.to = o.id;
			planes.put(p.id, p);
			return m("plane_id", p.id);
		}
		case "plane/re_plane": {
			User me = me(q);
			Plane p = plane(q.get("plane_id"));
			if (!p.to.equals(me.id))
				throw new Refuse("这不是发给你的纸飞机");
			if (p.toAnswer != null)
				throw new Refuse("你已经回复过这个纸飞机了");
			p.toAnswer = answer(p.q, q.get("answer"));
			return m("plane_id", p.id);
		}
		case "plane/get_question_info": {
			User me = me(q);
			Plane p = plane(q.get("plane_id"));
			boolean sender = p.from.equals(me.id);
			if (!sender && !p.to.equals(me.id))
				throw new Refuse("无权查看这个纸飞机");
			Object mine = sender ? p.fromAnswer : p.toAnswer, other = sender ? p.toAnswer : p.fromAnswer;
			Map<String, Object> r = questionInfo(p.q);
			r.putAll(m("answer_type", mine != null ? "1" : "0", "choose_list", chosen(mine),
					"choose_text", mine instanceof String ? mine : "", "choose_list_other", chosen(other),
					"choose_text_other", other instanceof String ? other : "", "plane_type", mine != null ? "1" : "0"));
			return r;
		}
		case "im/login": {
			User u = byIm.get(q.get("user"));
			if (u == null || !u.imPwd.equals(q.get("pwd")))
				throw new Refuse("用户名或密码错误");
			Session old = current.get(u.imUser), s = new Session(secret(), u.imUser);
			if (old != null)
				old.conflict = true;
			sessions.put(s.id, s);
			current.put(u.imUser, s);
			return m("session", s.id);
		}
		case "im/send":
			return imSend(session(q), body);
		case "im/file": {
			session(q);
			String name = blank(q.get("name")) ? "file" : q.get("name").replaceAll("[/\\\\]", "_");
			String id = "" + nextFile++;
			imFiles.put(id + "/" + name, body);
			return m("url", base + "im/files/" + id + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
		}
		case "im/poll": {
			Session s = session(q);
			if (s.conflict)
				return m("conflict", true, "messages", new ArrayList<>());
			List<Object> l = queues.computeIfAbsent(s.imUser, k -> new ArrayList<>());
			List<Object> out = new ArrayList<>(l);
			l.clear();
			return m("conflict", false, "messages", out);
		}
		default:
			throw new Refuse("未知接口: " + path);
		}
	}

	// ---- accounts

	private Object sendCode(String phone, boolean test) {
		if (phone == null || !phone.matches("1\\d{10}"))
			throw new Refuse("请输入正确的手机号码");
		String[] s = sms.get(phone);
		if (s == null || now() - Long.parseLong(s[1]) >= LOCK * 1000L) {
			s = new String[] { String.format("%04d", rnd.nextInt(10000)), "" + now() };
			sms.put(phone, s);
			lastCodes.put(phone, s[0]);
			System.out.println("[SMS] " + phone + " 验证码: " + s[0]);
		}
		long lock = LOCK - (now() - Long.parseLong(s[1])) / 1000;
		return m("lock_seconds", "" + lock, "reg_code", test ? s[0] : "");
	}

	private Object login(String phone, String captcha) {
		String[] s = phone == null ? null : sms.get(phone);
		if (s == null || !s[0].equals(captcha) || now() - Long.parseLong(s[1]) > 600_000L)
			throw new Refuse("验证码错误");
		sms.remove(phone);
		User u = byPhone.get(phone);
		if (u == null) {
			String id = "" + nextUser++;
			u = newUser(id, phone, "u" + id);
			friends.put(key(u, team), new Friendship(team.id, u.id, false));
		}
		String tok = secret();
		tokens.put(tok, new Object[] { u.id, now() + EXPIRE * 1000 });
		return loginReply(u, tok);
	}

	private User newUser(String id, String phone, String imUser) {
		User u = new User(id, phone, imUser, secret().substring(0, 8));
		users.put(id, u);
		byIm.put(imUser, u);
		if (phone != null)
			byPhone.put(phone, u);
		return u;
	}

	private Map<String, Object> loginReply(User u, String tok) {
		return m("user_id", u.id, "access_token", tok, "expire", "" + EXPIRE, "avatar", u.avatar, "im_user", u.imUser,
				"im_pwd", u.imPwd, "done_user_info", u.baseDone() ? "0" : "1", "userInfoModel",
				m("nick", u.nick, "birthday", u.birthday, "gender", u.gender, "position", "" + u.position,
						"edu", "" + u.edu, "income", "" + u.income, "avatar", u.avatar));
	}

	private User tokenUser(String tok, String uid) {
		Object[] t = blank(tok) ? null : tokens.get(tok);
		if (t == null || (Long) t[1] < now() || (!blank(uid) && !uid.equals(t[0])))
			throw new Refuse("登录已失效，请重新登录");
		return users.get((String) t[0]);
	}

	/** The caller: the user of the token p10 when one is sent, else the user of user_id (or p9). */
	private User me(Map<String, String> q) {
		User u;
		if (!blank(q.get("p10"))) {
			u = tokenUser(q.get("p10"), null);
		} else {
			String id = blank(q.get("user_id")) ? q.get("p9") : q.get("user_id");
			if (blank(id))
				throw new Refuse("请先登录");
			u = user(id);
		}
		try {
			double lat = Double.parseDouble(q.get("p7")), lon = Double.parseDouble(q.get("p8"));
			u.lat = lat;
			u.lon = lon;
		} catch (RuntimeException e) {
			// no location in this request
		}
		u.active = now();
		return u;
	}

	private User user(String id) {
		User u = id == null ? null : users.get(id);
		if (u == null)
			throw new Refuse("用户不存在");
		return u;
	}

	private User other(User me, String id) {
		User u = user(id);
		if (u == me)
			throw new Refuse("不能对自己操作");
		return u;
	}

	private Object saveInfo(User u, Map<String, String> q, boolean required, String... keys) {
		Map<String, String> v = new LinkedHashMap<>();
		for (String k : keys) {
			String s = q.get(k);
			if (s == null || s.equals("null") || (s.isEmpty() && !k.equals("sign") && !k.equals("nick"))) {
				if (required)
					throw new Refuse(k.equals("nick") ? "昵称不能为空" : k.equals("gender") ? "请选择性别" : "请选择生日");
				continue;
			}
			if (k.equals("nick") && s.trim().isEmpty())
				throw new Refuse("昵称不能为空");
			if (k.equals("gender") && !s.equals("1") && !s.equals("2"))
				throw new Refuse("请选择性别");
			if (k.equals("birthday") && age(s) < 0)
				throw new Refuse("请选择正确的生日");
			String[] opts = k.equals("position") ? IDENTITY : k.equals("edu") ? EDUCATION : k.equals("income") ? REVENUE : null;
			if (opts != null && (!s.matches("\\d{1,2}") || Integer.parseInt(s) >= opts.length))
				throw new Refuse("请选择正确的选项");
			v.put(k, k.equals("nick") ? s.trim() : s);
		}
		for (Map.Entry<String, String> e : v.entrySet()) {
			String s = e.getValue();
			switch (e.getKey()) {
			case "nick": u.nick = s; break;
			case "gender": u.gender = s; break;
			case "birthday": u.birthday = s; break;
			case "sign": u.sign = s; break;
			case "position": u.position = Integer.parseInt(s); break;
			case "edu": u.edu = Integer.parseInt(s); break;
			default: u.income = Integer.parseInt(s);
			}
		}
		return m();
	}

	private static List<Object> options(String[] txt) {
		List<Object> l = new ArrayList<>();
		for (int i = 0; i < txt.length; i++)
			l.add(m("id", "" + i, "txt", txt[i]));
		return l;
	}

	/** Years since a "Y-M-D" birthday, -1 if it is no past date. */
	private static int age(String birthday) {
		try {
			String[] p = birthday.split("-");
			LocalDate d = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
			return p.length == 3 && d.isBefore(LocalDate.now()) ? Period.between(d, LocalDate.now()).getYears() : -1;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** What the app shows of user u to viewer (viewer may be null). */
	private Map<String, Object> profile(User u, User viewer) {
		int d = distance(u, viewer);
		String age = u.birthday.isEmpty() ? "" : "" + age(u.birthday);
		String dl = d < 0 ? "未知距离" : d == 0 ? "1km以内" : d + "km";
		List<String> bottom = new ArrayList<>();
		if (!age.isEmpty())
			bottom.add(age + "岁");
		if (u.position > 0)
			bottom.add(IDENTITY[u.position]);
		if (u.edu > 0)
			bottom.add(EDUCATION[u.edu]);
		if (viewer != null && viewer != u)
			bottom.add(dl);
		Map<String, Object> p = m("id", u.id, "im_user", u.imUser, "nick", u.nick, "avatar", u.avatar, "sign", u.sign,
				"gender", u.gender, "birthday", u.birthday, "age", age, "position", "" + u.position, "edu", "" + u.edu,
				"income", "" + u.income, "distance", "" + d, "distance_label", dl,
				"user_label", age.isEmpty() ? u.nick : u.nick + " " + age + "岁", "bottom_label", String.join(" · ", bottom),
				"last_time", "" + u.active / 1000, "format_last_time", ago(u.active),
				"is_faved", viewer != null && u.likes.containsKey(viewer.id) ? "0" : "1");
		Friendship f = viewer == null ? null : friendship(u, viewer);
		if (f != null)
			p.putAll(m("time", "" + f.time / 1000, "new_friend", f.isNew ? "1" : "0"));
		return p;
	}

	private List<Object> imgList(User u) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> i : u.album)
			l.add(m("id", i.get("id"), "image_url", img + i.get("key")));
		return l;
	}

	/** Whole km between two users, -1 when either location is unknown. */
	private static int distance(User a, User b) {
		if (b == null || a.lat == null || b.lat == null)
			return -1;
		double p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat), dl = Math.toRadians(b.lon - a.lon);
		double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
		return (int) Math.round(12742 * Math.asin(Math.min(1, Math.sqrt(h))));
	}

	private static String ago(long t) {
		long s = (now() - t) / 1000;
		return s < 60 ? "刚刚活跃" : s < 3600 ? s / 60 + "分钟前" : s < 86400 ? s / 3600 + "小时前" : s / 86400 + "天前";
	}

	// ---- likes and friends

	private Object recommend(User me) {
		List<Object> list = new ArrayList<>();
		boolean waiting = false;
		for (User u : users.values()) {
			if (u == me || u == team || me.likes.containsKey(u.id) || me.passes.contains(u.id) || friendship(me, u) != null)
				continue;
			if (!u.baseDone())
				waiting = true; // signing up now: may become a card soon
			else if (list.size() < PAGE)
				list.add(profile(u, me));
		}
		String op = !list.isEmpty() ? "show" : waiting ? "retry" : "nodata";
		return m("list_act", m("operate", op, "delay", op.equals("retry") ? 5 : 0), "list_data", list);
	}

	private Object likeList(User me, String index) {
		List<String> ids = new ArrayList<>(me.likes.keySet());
		Collections.reverse(ids);
		int page = 1, count = (ids.size() + PAGE - 1) / PAGE;
		try {
			page = Math.max(1, Integer.parseInt(index));
		} catch (RuntimeException e) {
			// first page
		}
		List<Object> list = new ArrayList<>();
		for (int i = (page - 1) * PAGE; i < Math.min(ids.size(), page * PAGE); i++)
			list.add(profile(users.get(ids.get(i)), me));
		return m("list_page", m("is_next", page < count ? "1" : "0", "pag_size", "" + PAGE, "pag_index", "" + page,
				"row_size", "" + ids.size(), "pag_count", "" + count), "list_data", list);
	}

	private static String key(User a, User b) {
		return a.id.compareTo(b.id) < 0 ? a.id + "|" + b.id : b.id + "|" + a.id;
	}

	private Friendship friendship(User a, User b) {
		return b == null ? null : friends.get(key(a, b));
	}

	private void befriend(User a, User b) {
		Friendship f = new Friendship(a.id, b.id, true);
		friends.put(key(a, b), f);
		for (User[] p : new User[][] { { a, b }, { b, a } })
			im(p[0], p[1], "我们互相喜欢，已经是好友啦", m("act_type", "become_friend", "a", p[0].avatar, "i", p[0].id, "d", distance(p[0], p[1]),
					"t", (int) (f.time / 1000), "n", p[0].nick));
	}

	// ---- IM

	/** A text message the server itself sends, as if from user "from". */
	private void im(User from, User to, String text, Map<String, Object> attrs) {
		queues.computeIfAbsent(to.imUser, k -> new ArrayList<>()).add(m("msg_id", "srv" + nextMsg++, "from", from.imUser,
				"to", to.imUser, "type", "TXT", "time", now(), "body", m("text", text), "attrs", attrs));
	}

	private Session session(Map<String, String> q) {
		Session s = q.get("session") == null ? null : sessions.get(q.get("session"));
		if (s == null)
			throw new Refuse("会话不存在");
		return s;
	}

	@SuppressWarnings("unchecked")
	private Object imSend(Session s, byte[] body) {
		if (s.conflict)
			throw new Refuse("账号已在别处登录");
		Map<String, Object> msg;
		try {
			msg = (Map<String, Object>) Json.parse(new String(body, StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			throw new Refuse("消息格式错误");
		}
		Object to = msg.get("to");
		if (!(to instanceof String) || !byIm.containsKey(to))
			throw new Refuse("接收方不存在");
		msg.put("from", s.imUser);
		if (!(msg.get("time") instanceof Number) || ((Number) msg.get("time")).longValue() == 0)
			msg.put("time", now());
		if (!(msg.get("msg_id") instanceof String) || ((String) msg.get("msg_id")).isEmpty())
			msg.put("msg_id", "srv" + nextMsg++);
		queues.computeIfAbsent((String) to, k -> new ArrayList<>()).add(msg);
		return m("msg_id", msg.get("msg_id"), "time", msg.get("time"));
	}

	// ---- planes

	private Object questionList(User me, String category) {
		String c = blank(category) ? "1" : category;
		List<Object> cats = new ArrayList<>(), qs = new ArrayList<>();
		for (int i = 0; i < CATEGORIES.length; i++)
			cats.add(m("category_id", "" + (i + 1), "category_name", CATEGORIES[i]));
		for (String[] r : QUESTIONS)
			if (r[0].equals(c))
				qs.add(m("question_id", r[1], "question_content", r[3]));
		if (qs.isEmpty())
			throw new Refuse("分类不存在");
		return m("category_list", cats, "question_list", qs);
	}

	private static String[] question(String id) {
		for (String[] r : QUESTIONS)
			if (r[1].equals(id))
				return r;
		throw new Refuse("问题不存在");
	}

	private static Map<String, Object> questionInfo(String[] r) {
		List<Object> answers = new ArrayList<>();
		String[] a = r[4].isEmpty() ? new String[0] : r[4].split("\\|");
		for (int i = 0; i < a.length; i++)
			answers.add(m("answer_id", r[1] + (i + 1), "answer_content", a[i]));
		return m("question_id", r[1], "question_type", r[2], "answer_type", "0", "question_content", r[3],
				"answer_list", answers, "choose_list", new ArrayList<>(), "choose_text", "",
				"choose_list_other", new ArrayList<>(), "choose_text_other", "", "plane_type", "0");
	}

	/** The text of a text answer, or the chosen answer ids from the JSON [{"answer_id":..}] (maybe URL-encoded again). */
	private static Object answer(String[] r, String a) {
		if (r[2].equals("2")) {
			if (a == null || a.trim().isEmpty())
				throw new Refuse("请输入答案");
			return a;
		}
		Object parsed = null;
		for (int k = 0; k < 3 && a != null && parsed == null; k++) {
			try {
				parsed = Json.parse(a);
			} catch (IllegalArgumentException e) {
				a = decode(a);
			}
		}
		List<String> ids = new ArrayList<>();
		if (parsed instanceof List)
			for (Object o : (List<?>) parsed) {
				Object id = o instanceof Map ? ((Map<?, ?>) o).get("answer_id") : null;
				if (id == null)
					continue;
				String s = num(String.valueOf(id instanceof Double ? Json.write(id) : id));
				String n = s.startsWith(r[1]) ? s.substring(r[1].length()) : "";
				if (!n.matches("[1-9]\\d?") || Integer.parseInt(n) > r[4].split("\\|").length)
					throw new Refuse("答案不存在");
				if (!ids.contains(s))
					ids.add(s);
			}
		if (ids.isEmpty())
			throw new Refuse("请选择答案");
		if (r[2].equals("0") && ids.size() > 1)
			throw new Refuse("只能选择一个答案");
		return ids;
	}

	private static List<Object> chosen(Object answer) {
		List<Object> l = new ArrayList<>();
		if (answer instanceof List)
			for (Object id : (List<?>) answer)
				l.add(m("answer_id", id));
		return l;
	}

	private Plane plane(String id) {
		Plane p = null;
		try {
			p = planes.get(Integer.parseInt(num(id)));
		} catch (RuntimeException e) {
			// no such plane
		}
		if (p == null)
			throw new Refuse("纸飞机不存在");
		return p;
	}

	// ---- files

	private String fileKey(User u, String path) {
		return "u" + u.id + "_" + path + "_" + nextFile++ + "_" + Long.toString(now(), 36);
	}

	/** Stores a file; path "at" makes it u's avatar and "ab" adds it to u's album. Returns its url. */
	private String store(User u, String path, String key, byte[] data) {
		if (path.equals("ab") && u.album.size() >= ALBUM_MAX)
			throw new Refuse("相册最多" + ALBUM_MAX + "张照片");
		files.put(key, data);
		String url = img + key;
		if (path.equals("at"))
			u.avatar = url;
		else
			u.album.add(m("id", nextImg++, "key", key));
		return url;
	}

	private byte[] image(String key) {
		byte[] b = files.get(key);
		// A key ending in _std or _small gets the stored bytes unchanged, unlike a Qiniu image
		// style, which returns the image as processed by that style.
		for (String suffix : new String[] { "_std", "_small" })
			if (b == null && key.endsWith(suffix))
				b = files.get(key.substring(0, key.length() - suffix.length()));
		return b;
	}

	/** The file part of a multipart/form-data body; a body of another type as is. */
	private static byte[] filePart(byte[] body, String contentType) {
		int i = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (i < 0)
			return body;
		String b = contentType.substring(i + 9).split(";")[0].replace("\"", "").trim();
		byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = head < 0 ? -1 : indexOf(body, delim, head + 4);
			if (next < 0)
				break;
			if (new String(body, start, head - start, StandardCharsets.ISO_8859_1).contains("filename="))
				return Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			pos = next;
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] p, int from) {
		outer: for (int i = from; i <= a.length - p.length; i++) {
			for (int j = 0; j < p.length; j++)
				if (a[i + j] != p[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---- small helpers

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private static boolean blank(String s) {
		return s == null || s.isEmpty() || s.equals("null");
	}

	/** "57.0" -> "57" (ids that went through a Map of Gson). */
	private static String num(String s) {
		return s != null && s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}

	private String secret() {
		return Long.toHexString(rnd.nextLong() | Long.MIN_VALUE) + Long.toHexString(rnd.nextLong() | Long.MIN_VALUE);
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Query pairs, each value URL-decoded leniently (raw when it does not decode); the first of a repeated key wins. */
	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int e = pair.indexOf('=');
				if (!pair.isEmpty())
					q.putIfAbsent(decode(e < 0 ? pair : pair.substring(0, e)), e < 0 ? "" : decode(pair.substring(e + 1)));
			}
		return q;
	}
}
