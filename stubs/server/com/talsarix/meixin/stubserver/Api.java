/*
 * Replacement for the app's servers, for tests and local runs: the state and the endpoints behind
 * StubServer. State lives in memory, seeded from stubs/server/seed.json; each endpoint answers from
 * that state and the request, in the envelope and field names the app's handlers and parsers read.
 */
package com.talsarix.meixin.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps all server state in memory and answers each request through a table of routes. A handler
 * reads parameters from a Req, reads and changes JsonObject rows in named tables, and returns a
 * JsonObject whose "error" is 0 on success or a Fail's code otherwise. The entry points that read
 * or change state (handle, tokenUser, ack, resend, securityCode, completeRecharge, balance,
 * feePage, page) are synchronized on the instance, so requests change the tables, tokens and
 * notice queues one at a time.
 */
final class Api {
	// Error codes, all among those the app's ToastHelper knows.
	static final int E_LOGIN = -2001, E_NO_USER = -2002, E_PASSWORD = -2003, E_KICKED = -2004, E_TOKEN = -2005,
			E_EXISTS = -2006, E_CODE = -2007, E_AUTH = -2008, E_PARAM = -2009,
			E_FRIEND = -3001, E_REQUEST = -3002, E_GROUP = -3051, E_NOT_MEMBER = -3052, E_NO_SEND = -3053, E_NOT_CREATOR = -3054,
			E_MESSAGE = -3101, E_REVOKE = -3102, E_COLLECTION = -3151,
			E_NOT_FOUND = -21001, E_CARD = -21101, E_BALANCE = -21201, E_PAYPASSWORD = -21202, E_PAY_CODE = -21203,
			E_NO_CONTACT = -21204, E_ABROAD_CARD = -21301, E_CARD_INFO = -21302, E_AMOUNT = -21401, E_QUOTA = -21501,
			E_RANSOM = -21502, E_ORDER = -21503, E_CONTENT = -22101, E_GALLERY = -22202, E_GALLERY_NAME = -22203, E_PHOTO = -22208;
	/**
	 * Keys that user() strips from every profile it builds, so passwords, identity data, balances,
	 * friend and contact lists, push tokens and the default flag stay out of replies; a new
	 * private field on users has to be listed here to stay hidden.
	 */
	static final Set<String> HIDDEN = Set.of("password", "paypassword", "realname", "identitycard", "cashes", "friends",
			"contacts", "device_token", "default");
	/**
	 * Shared Gson that tree() and the toJsonTree calls use to turn lists, sets, numbers and
	 * strings into JSON.
	 */
	static final Gson G = new Gson();

	/**
	 * One multipart piece: the form field name, the client's file name and the raw bytes; body()
	 * chooses what to do by the name's prefix and keeps the file name's extension.
	 */
	record Part(String name, String file, byte[] data) {}

	/**
	 * A parsed request: p holds the form or query parameters by name, parts the uploads, and m is
	 * set by handle to the matching route's matcher just before the handler runs.
	 */
	static final class Req {
		final String method, path;
		final Map<String, String> p;
		final List<Part> parts;
		Matcher m;

		Req(String method, String path, Map<String, String> p, List<Part> parts) {
			this.method = method; this.path = path; this.p = p; this.parts = parts;
		}
		/**
		 * Absent parameters read as "" and values are trimmed, so handlers test isEmpty instead of
		 * null.
		 */
		String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
		/**
		 * Parses as a double and truncates, so "3.9" gives 3, and "", "abc" or an absent key give
		 * 0; a handler cannot tell 0 sent from 0 missing, which is why several endpoints treat 0
		 * as "not given".
		 */
		int i(String k) { try { return (int) Double.parseDouble(s(k)); } catch (NumberFormatException e) { return 0; } }
		double d(String k) { try { return Double.parseDouble(s(k)); } catch (NumberFormatException e) { return 0; } }
		/**
		 * "1" or "true" in any case count as set; anything else, an absent key included, is false.
		 */
		boolean flag(String k) { return s(k).equals("1") || s(k).equalsIgnoreCase("true"); }
		/**
		 * Valid only on routes whose pattern has {id}: group 1 holds the digits matched there, so
		 * "/v1/message/42" gives 42.
		 */
		int id() { return Integer.parseInt(m.group(1)); }
	}

	/**
	 * Handlers throw this to stop; handle turns it into {"error": code, "message": message}.
	 * Changes a handler made before throwing stay in place, which is why handlers run their checks
	 * before writing (see debit).
	 */
	static final class Fail extends RuntimeException {
		final int code;
		Fail(int code, String message) { super(message); this.code = code; }
	}

	interface Handler { JsonObject handle(Req r); }

	/** How notices reach a user's push socket. */
	interface Pusher {
		void send(int userId, String text);
		/** Closes the user's socket, first sending text if it is not null. */
		void kick(int userId, String text);
	}

	final String base;
	final JsonObject seed;
	/**
	 * Set after construction. notice() skips sending while it is null, but session, logout and
	 * resend call it directly, so it must be set before those run.
	 */
	Pusher pusher;
	/**
	 * Concurrent maps, so reading them needs no instance lock. Photos are keyed by a 32-hex id
	 * from store() or a seeded id, files by "hex.ext"; photoUrl and attachmentUrl build their URLs
	 * from these keys.
	 */
	final Map<String, byte[]> photos = new ConcurrentHashMap<>(), files = new ConcurrentHashMap<>();
	/**
	 * Tables by name; each row has an integer "id" given by add(), and handlers change rows in
	 * place, so a row handed out as a JsonElement reflects later changes.
	 */
	private final Map<String, List<JsonObject>> t = new HashMap<>();
	private final List<Object[]> routes = new ArrayList<>();
	/**
	 * Session token to user id; session() keeps at most one token per user.
	 */
	private final Map<String, Integer> tokens = new HashMap<>();
	/**
	 * One pending security code per target, keyed by norm(target); issuing again replaces it, and
	 * a successful check removes it, so each code works once.
	 */
	private final Map<String, String> codes = new HashMap<>();
	/**
	 * Friend sets; befriend and the delete route change both directions, so the relation stays
	 * symmetric.
	 */
	private final Map<Integer, Set<Integer>> friends = new HashMap<>();
	/**
	 * For each addressee, requester id to the verify message, in arrival order; confirm and
	 * addFriend remove entries.
	 */
	private final Map<Integer, Map<Integer, String>> requests = new HashMap<>();
	/**
	 * Keyed "viewerId:otherId", so direction matters: "3:7" is the alias user 3 set for user 7.
	 */
	private final Map<String, String> aliases = new HashMap<>();
	/**
	 * mutedFriends uses the same "viewer:friend" keys as aliases; likes holds "userId:projectId".
	 */
	private final Set<String> mutedFriends = new HashSet<>(), likes = new HashSet<>();
	/**
	 * Per user, notice id to notice, kept until ack() removes it, so resend() can send the
	 * unacknowledged ones again.
	 */
	private final Map<Integer, Map<Integer, JsonObject>> pending = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	/**
	 * A single counter for all users, so each notice id is unique across the server and ids grow
	 * with every notice.
	 */
	private int noticeId;

	Api(String base, String seedText) {
		this.base = base;
		// "{base}" is replaced before parsing so URLs written in the seed point at this server's
		// base.
		seed = JsonParser.parseString(seedText.replace("{base}", base)).getAsJsonObject();
		seed.entrySet().forEach(e -> {
			// Only a top-level array whose first element is an object becomes a table; empty
			// arrays and other values (photos, attachments, fees, home, profile, notes and the
			// like) are read from seed directly.
			if (e.getValue().isJsonArray() && e.getValue().getAsJsonArray().size() > 0
					&& e.getValue().getAsJsonArray().get(0).isJsonObject()) {
				List<JsonObject> list = new ArrayList<>();
				e.getValue().getAsJsonArray().forEach(x -> list.add(x.getAsJsonObject()));
				t.put(e.getKey(), list);
			}
		});
		for (JsonObject u : t("users")) {
			// Seed passwords are plain text and are stored as their lowercase MD5 hex, so logging
			// in as a seeded user needs that hex in the password parameter.
			u.addProperty("password", md5(s(u, "password")));
			if (u.has("paypassword")) u.addProperty("paypassword", md5(s(u, "paypassword")));
			// A header_image_url without "://" is taken as a photo id and expanded to this
			// server's photo URL.
			if (u.has("header_image_url") && !s(u, "header_image_url").contains("://"))
				u.addProperty("header_image_url", photoUrl(s(u, "header_image_url")));
			// Seeded friend lists are applied in both directions, so listing a friendship on one
			// user is enough.
			for (int f : ints(u, "friends")) befriend(i(u, "id"), f);
		}
		// The seed must hold a "photos" array and an "attachments" object, since getAsJsonArray
		// and getAsJsonObject give null for a missing key and forEach then fails; each id gets the
		// bytes Media.png or Media.pdf returns.
		seed.getAsJsonArray("photos").forEach(p -> photos.put(p.getAsString(), Media.png(p.getAsString())));
		seed.getAsJsonObject("attachments").entrySet().forEach(e -> files.put(e.getKey(), Media.pdf(e.getValue().getAsString())));
		// Routes are registered last, after every table exists.
		routes();
	}

	// ---- dispatch ----

	private void on(String route, Handler h) {
		// A route reads "VERB path"; {id} becomes a (\d+) capture, and matches() must cover the
		// whole path, so "GET /v1/message/{id}" answers "/v1/message/7" but not
		// "/v1/message/latest".
		String[] mp = route.split(" ");
		routes.add(new Object[] {mp[0], Pattern.compile(mp[1].replace("{id}", "(\\d+)")), h});
	}

	/** The reply for a request, or null when no endpoint has its verb and path. */
	synchronized JsonObject handle(Req r) {
		// Routes are tried in registration order and the first one with the same verb and a
		// matching path answers.
		for (Object[] route : routes) {
			Matcher m = ((Pattern) route[1]).matcher(r.path);
			if (route[0].equals(r.method) && m.matches()) {
				r.m = m;
				try {
					return ((Handler) route[2]).handle(r);
				} catch (Fail f) {
					// Only Fail becomes an error reply; any other exception leaves handle.
					return o("error", f.code, "message", f.getMessage());
				}
			}
		}
		// Null lets the caller answer for an unknown verb or path.
		return null;
	}

	private void routes() {
		// api host
		on("POST /v1/user/login", this::login);
		on("POST /v1/user/register", this::register);
		on("POST /v1/security_code", this::securityCode);
		on("PUT /v1/user/resetpassword", this::resetPassword);
		on("POST /v1/user/changepassword", r -> {
			JsonObject u = me(r);
			// The old password is compared case-insensitively with the stored hex, and the new one
			// is stored lowercased so later comparisons see the same form.
			if (!s(u, "password").equalsIgnoreCase(r.s("old_password"))) throw new Fail(E_PASSWORD, "原密码错误");
			u.addProperty("password", need(r, "new_password").toLowerCase());
			return ok();
		});
		on("POST /v1/user/logout", r -> {
			int uid = uid(r);
			// Only the token sent is removed; kick with null closes the push socket without a
			// message.
			tokens.remove(r.s("token"));
			pusher.kick(uid, null);
			return ok();
		});
		on("POST /v1/user/modify", this::modifyUser);
		on("POST /v1/user/bind", r -> {
			JsonObject u = me(r);
			// "email" is bound when that parameter is present, otherwise "mobile"; the target must
			// be unused and must carry the code issued for it. A "+852 91234567" target sets
			// country_code to "852".
			String key = r.p.containsKey("email") ? "email" : "mobile", target = need(r, key);
			if (byIdent(target) != null) throw new Fail(E_EXISTS, "该账号已被注册");
			checkCode(target, r.s("security_code"), E_CODE);
			u.addProperty(key, target);
			if (target.contains(" ")) u.addProperty("country_code", target.split(" ")[0].replace("+", ""));
			profileChanged(u);
			return ok("user", user(u, i(u, "id")));
		});
		// device_token is stored on the user but HIDDEN keeps it out of profiles.
		on("POST /v1/user/registerpush", r -> { me(r).addProperty("device_token", r.s("device_token")); return ok(); });
		on("POST /v1/user/headerimage", r -> {
			JsonObject u = me(r);
			// Only the first uploaded part is used as the picture.
			if (r.parts.isEmpty()) throw new Fail(E_PARAM, "缺少图片");
			u.addProperty("header_image_url", photoUrl(store(r.parts.get(0).data())));
			profileChanged(u);
			return ok("header_image_url", s(u, "header_image_url"));
		});
		// viewer is 0 when the token is missing or unknown; the profile is then built as for a
		// user 0, who has no friends or aliases.
		on("GET /v1/user/profile", r -> ok("user", user(needUser(r.i("user_id"), E_NO_USER), viewer(r))));
		on("POST /v1/official/auth", this::officialAuth);
		on("GET /v1/friend/list", r -> {
			int me = uid(r);
			return ok("users", users(friends(me), me));
		});
		on("GET /v1/friend/requesters", this::requesters);
		on("GET /v1/friend/recommendations", r -> ok("users", recommendations(uid(r))));
		// Users seeded with "default": true, minus the caller.
		on("GET /v1/friend/default", r -> {
			int me = uid(r);
			JsonArray a = new JsonArray();
			t("users").stream().filter(u -> b(u, "default") && i(u, "id") != me).forEach(u -> a.add(user(u, me)));
			return ok("users", a);
		});
		on("GET /v1/friend/search", this::searchFriend);
		on("POST /v1/friend/add", this::addFriend);
		on("POST /v1/friend/confirm", r -> {
			int me = uid(r), f = r.i("friend_id");
			// Map.of() is an empty fallback that cannot be changed; remove is reached only after
			// containsKey succeeds, so it then acts on a real map.
			Map<Integer, String> mine = requests.getOrDefault(me, Map.of());
			if (!mine.containsKey(f)) throw new Fail(E_REQUEST, "没有该好友请求");
			mine.remove(f);
			befriend(me, f);
			// 301 tells the requester that the friend list changed.
			notice(f, 301, "friend_id", me);
			return ok("status", 1);
		});
		on("POST /v1/friend/delete", r -> {
			int me = uid(r), f = r.i("friend_id");
			// remove gives false when the two are not friends, which answers E_FRIEND; otherwise
			// both sides lose each other and the other side gets a 301.
			if (!friends(me).remove(f)) throw new Fail(E_FRIEND, "对方不是你的好友");
			friends(f).remove(me);
			notice(f, 301, "friend_id", me);
			return ok();
		});
		on("POST /v1/friend/setalias", r -> {
			int me = uid(r);
			JsonObject f = needUser(r.i("friend_id"), E_FRIEND);
			// needUser checks that the user exists, not that they are a friend.
			aliases.put(me + ":" + i(f, "id"), r.s("alias"));
			return ok("user", user(f, me));
		});
		on("POST /v1/friend/setpushmessage", r -> {
			int me = uid(r);
			JsonObject f = needUser(r.i("friend_id"), E_FRIEND);
			String key = me + ":" + i(f, "id");
			// A false can_push_message adds the key to mutedFriends; user() reports the flag from
			// it.
			if (r.flag("can_push_message")) mutedFriends.remove(key); else mutedFriends.add(key);
			return ok("user", user(f, me));
		});
		on("GET /v1/group/list", r -> {
			int me = uid(r);
			JsonArray a = new JsonArray();
			// Only groups that list the caller among members.
			t("groups").stream().filter(g -> ints(g, "members").contains(me)).forEach(g -> a.add(group(g, me)));
			return ok("groups", a);
		});
		on("GET /v1/group/profile", r -> ok("group", group(needGroup(r), uid(r))));
		on("POST /v1/group/create", this::createGroup);
		on("POST /v1/group/join", r -> {
			int me = uid(r);
			JsonObject g = memberOf(r, me);
			Set<Integer> members = new LinkedHashSet<>(ints(g, "members"));
			// Any member can add users; existing members keep their order, duplicates drop out in
			// the LinkedHashSet, and an unknown id fails with E_NO_USER before the group is
			// written.
			for (int id : csv(r.s("member_ids"))) members.add(i(needUser(id, E_NO_USER), "id"));
			put(g, "members", members);
			groupChanged(g, me);
			return ok("group", group(g, me));
		});
		on("POST /v1/group/quit", r -> {
			int me = uid(r);
			JsonObject g = memberOf(r, me);
			List<Integer> members = ints(g, "members");
			// The cast makes remove work by value, not by index.
			members.remove((Integer) me);
			// When the last member leaves, the group is deleted and nobody is told.
			if (members.isEmpty()) {
				t("groups").remove(g);
				return ok();
			}
			put(g, "members", members);
			// A leaving creator hands the group to the first remaining member in list order.
			if (i(g, "creator_id") == me) g.addProperty("creator_id", members.get(0));
			groupChanged(g, me);
			return ok();
		});
		on("POST /v1/group/remove", this::removeGroup);
		on("POST /v1/group/rename", r -> {
			int me = uid(r);
			JsonObject g = memberOf(r, me);
			g.addProperty("name", need(r, "name"));
			// set_name true marks a chosen name, as against the one createGroup builds from
			// nicknames.
			g.addProperty("set_name", true);
			groupChanged(g, me);
			return ok("group", group(g, me));
		});
		on("POST /v1/group/save", r -> {
			int me = uid(r);
			JsonObject g = memberOf(r, me);
			// A "saved" parameter sets the state; without it the call toggles.
			boolean saved = r.p.containsKey("saved") ? r.flag("saved") : !ints(g, "saved").contains(me);
			toggle(g, "saved", me, saved);
			return ok("group", group(g, me));
		});
		on("POST /v1/group/setpushmessage", r -> {
			int me = uid(r);
			JsonObject g = memberOf(r, me);
			// "nopush" holds the members who turned pushes off; group() reads it per viewer.
			toggle(g, "nopush", me, !r.flag("can_push_message"));
			return ok("group", group(g, me));
		});
		on("GET /v1/group/getmemberspermission", r -> rights(memberOf(r, uid(r))));
		on("POST /v1/group/setmemberspermission", r -> {
			int me = uid(r), member = r.i("member_id");
			JsonObject g = memberOf(r, me);
			if (i(g, "creator_id") != me) throw new Fail(E_NOT_CREATOR, "只有群主可以设置");
			// member_id 0 acts on every member but the caller; otherwise on that member alone.
			// can_send_message false adds to "mute", which send() refuses.
			for (int id : ints(g, "members"))
				if ((member == 0 && id != me) || id == member) toggle(g, "mute", id, !r.flag("can_send_message"));
			groupChanged(g, me);
			return rights(g);
		});
		on("GET /v1/message/latest", this::latestMessages);
		on("GET /v1/message/{id}", r -> {
			int me = uid(r);
			return ok("message", message(visibleMessage(r.id(), me), me));
		});
		on("POST /v1/message/send", r -> {
			int me = uid(r);
			return ok("message", message(send(me, r.i("receiver_type"), r.i("receiver_id"), body(r), meta(r)), me));
		});
		on("POST /v1/message/forward", r -> {
			int me = uid(r);
			// The original must be visible to the caller; its meta is copied and overlaid by the
			// request's meta, and body and meta are deep copies so the new message never shares
			// objects with the original.
			JsonObject orig = visibleMessage(r.i("message_id"), me), meta = orig.getAsJsonObject("meta").deepCopy();
			meta(r).entrySet().forEach(e -> meta.add(e.getKey(), e.getValue()));
			return ok("message", message(send(me, r.i("receiver_type"), r.i("receiver_id"),
					orig.getAsJsonObject("body").deepCopy(), meta), me));
		});
		on("POST /v1/message/predefine", r -> {
			// A predefined message (e.g. a product card) that the receiver, an agent, sends to the caller.
			int me = uid(r);
			JsonObject agent = needUser(r.i("receiver_id"), E_NO_USER), body = body(r);
			// Without a body of its own, the agent's greeting.
			if (body.size() == 0) body.addProperty("text", s(agent, "greeting"));
			// The agent is the sender and the caller the direct receiver, so the notice goes to
			// the caller.
			return ok("message", message(send(i(agent, "id"), 1, me, body, meta(r)), me));
		});
		on("PUT /v1/message/receipt", r -> {
			int me = uid(r);
			JsonObject m = null;
			// message_id and message_ids are joined as one CSV; each must be visible or the
			// request fails, with earlier ones left marked read. The reply shows the last one, and
			// no ids at all gives E_MESSAGE.
			for (int id : csv(r.s("message_id") + "," + r.s("message_ids"))) {
				m = visibleMessage(id, me);
				toggle(m, "read", me, true);
			}
			if (m == null) throw new Fail(E_MESSAGE, "消息不存在");
			return ok("message", message(m, me));
		});
		on("PUT /v1/message/revoke", r -> {
			int me = uid(r);
			JsonObject m = visibleMessage(r.i("message_id"), me);
			// Only the sender can revoke, and only once; revoked messages drop out of
			// latestMessages and each recipient gets a 601 with the id.
			if (i(m, "sender_id") != me || b(m, "revoked")) throw new Fail(E_REVOKE, "无法撤回该消息");
			m.addProperty("revoked", true);
			for (int to : recipients(m)) notice(to, 601, "message_id", i(m, "id"));
			return ok("message", message(m, me));
		});
		on("GET /v1/location", this::locations);
		on("POST /v1/collection/create", r -> {
			int me = uid(r);
			JsonObject c = new JsonObject();
			// A collection copies a visible message's type, body and sender, or takes type and
			// body from the request, type 0 or absent becoming 1.
			if (r.i("message_id") > 0) {
				JsonObject m = visibleMessage(r.i("message_id"), me);
				// creator_id is the collected message's sender, as the app reads it; owner_id is whose collection it is.
				c = o("type", i(m.getAsJsonObject("meta"), "type"), "source_id", i(m, "id"), "source_type", i(m, "receiver_type"),
						"body", m.getAsJsonObject("body").deepCopy(), "creator_id", i(m, "sender_id"));
			} else {
				c = o("type", r.i("type") == 0 ? 1 : r.i("type"), "body", body(r), "creator_id", me);
			}
			c.addProperty("owner_id", me);
			c.addProperty("created_at", now());
			return ok("collection", add("collections", c));
		});
		on("POST /v1/collection/delete", r -> {
			JsonObject c = find("collections", r.i("collection_id"));
			// The same error answers a missing collection and one owned by someone else.
			if (c == null || i(c, "owner_id") != uid(r)) throw new Fail(E_COLLECTION, "收藏不存在");
			t("collections").remove(c);
			return ok();
		});
		on("GET /v1/collection/list", r -> {
			int me = uid(r);
			JsonArray a = new JsonArray();
			t("collections").stream().filter(c -> i(c, "owner_id") == me)
					.sorted(Comparator.comparingInt(c -> -i(c, "id"))).forEach(a::add);
			return ok("collections", a);
		});
		// legacy property host
		on("GET /v1/main", r -> {
			int me = uid(r), cid = r.i("cid");
			JsonArray a = new JsonArray();
			// cid 0 lists properties in all currencies.
			t("properties").stream().filter(p -> i(p, "owner_id") == me && (cid == 0 || i(p, "currency") == cid))
					.forEach(p -> { JsonObject v = withCurrency(p); v.addProperty("image", photoUrl(s(p, "image"))); a.add(v); });
			return ok("properties", a);
		});
		on("GET /v1/property/{id}", r -> {
			JsonObject p = property(r), v = new JsonObject();
			for (String k : new String[] {"id", "name", "address", "image", "description", "type", "beds", "baths", "parking", "floorage", "acreage"})
				if (p.has(k)) v.add(k, p.get(k));
			// The legacy host hands out whole photo URLs, which the app loads as they are.
			v.addProperty("image", photoUrl(s(p, "image")));
			JsonArray pics = new JsonArray();
			arr(p, "pics").forEach(x -> pics.add(photoUrl(x.getAsString())));
			return ok("property", v, "lat", p.get("lat"), "lng", p.get("lng"), "pics", pics, "trade", p.get("trade"),
					"rental", p.get("rental"));
		});
		on("GET /v1/property/{id}/bill1", r -> {
			// Bills are grouped by the first seven characters of "date" (year and month), newest
			// month first through the reversed TreeMap; each month's price is the sum rounded to
			// cents, so bills of 12.5 and 7.25 give 19.75.
			Map<String, JsonObject> months = new TreeMap<>(Comparator.reverseOrder());
			for (JsonElement e : arr(property(r), "bills")) {
				JsonObject bill = e.getAsJsonObject(), month = months.computeIfAbsent(s(bill, "date").substring(0, 7),
						k -> o("month", k, "price", 0, "bills", new JsonArray()));
				month.addProperty("price", money(d(month, "price") + d(bill, "price")));
				month.getAsJsonArray("bills").add(bill);
			}
			return ok("bills", G.toJsonTree(months.values()));
		});
		// analytics and version hosts
		on("POST /v1/submit", r -> {
			// Only a JSON array is stored, one "events" row per element with the device id; any
			// other data is dropped and the reply is still success.
			JsonElement data = parse(r.s("data"));
			if (data.isJsonArray()) data.getAsJsonArray().forEach(e -> add("events", o("device_id", r.i("device_id"), "event", e)));
			return ok();
		});
		on("POST /v1/register", r -> {
			String identifier = r.s("identifier");
			// A device with the same non-empty identifier is returned as is; an empty identifier
			// adds a new device each time.
			JsonObject d = t("devices").stream().filter(x -> !identifier.isEmpty() && s(x, "identifier").equals(identifier)).findFirst().orElseGet(() ->
					add("devices", o("identifier", identifier, "model", r.s("model"),
							"platform", o("id", r.i("platform"), "name", "Android", "key", r.s("app_key")))));
			return ok("device", d);
		});
		on("GET /v1/ab", r -> {
			JsonObject d = find("devices", r.i("device_id"));
			if (d == null) throw new Fail(E_NOT_FOUND, "设备未注册");
			// Even device ids are group "A", odd ones "B".
			return ok("device_id", i(d, "id"), "group", i(d, "id") % 2 == 0 ? "A" : "B");
		});
		on("POST /software/profile", r -> {
			JsonObject p = seed.getAsJsonObject("profile");
			// These replies carry no "error": 0; a wrong identifier or platform answers error -1
			// with code "404".
			if (!s(p, "identifier").equals(r.s("identifier")) || !s(p, "platform").equals(r.s("platform")))
				return o("error", -1, "code", "404", "message", "未找到该应用");
			return o("profile", p);
		});
		// www host: wallet
		on("GET /api/v1/member", r -> ok("member", member(me(r))));
		on("PUT /api/v1/member", r -> {
			JsonObject u = me(r);
			for (String k : new String[] {"realname", "identitycard"}) if (!r.s(k).isEmpty()) u.addProperty(k, r.s(k));
			// realname and identitycard change only when sent non-empty; a pay password is set
			// here only when the user has none, and changing one needs PUT /api/v1/paypassword
			// with a code.
			if (!r.s("paypassword").isEmpty() && !u.has("paypassword")) u.addProperty("paypassword", r.s("paypassword").toLowerCase());
			return ok("member", member(u));
		});
		on("PUT /api/v1/paypassword", r -> {
			JsonObject u = me(r);
			// The code must be one issued to the user's own mobile or e-mail.
			checkUserCode(u, r.s("security_code"));
			u.addProperty("paypassword", need(r, "paypassword").toLowerCase());
			return ok();
		});
		on("POST /api/v1/sms/security_code", r -> {
			JsonObject u = me(r);
			// The reply holds the MD5 of the code, not the code; the code goes to the mobile when
			// the user has one, else the e-mail, and issue() prints it.
			return ok("security_code", md5(issue(s(u, u.has("mobile") ? "mobile" : "email"))));
		});
		on("POST /api/v1/withdraw/security_code", r -> {
			JsonObject u = me(r);
			// verify_by names the user field to send to, "mobile" by default; a user without that
			// field gets E_NO_CONTACT.
			String by = r.s("verify_by").isEmpty() ? "mobile" : r.s("verify_by");
			if (s(u, by).isEmpty()) throw new Fail(E_NO_CONTACT, "未绑定" + by);
			return ok("security_code", md5(issue(s(u, by))));
		});
		on("GET /api/v1/bankcard/option", r -> {
			JsonArray provinces = new JsonArray(), banks = new JsonArray();
			t("provinces").forEach(p -> provinces.add(o("id", i(p, "id"), "name", s(p, "name"))));
			t("banks").forEach(banks::add);
			return ok("province", provinces, "bank", banks);
		});
		on("GET /api/v1/bankcard/option/province/{id}", r -> {
			JsonObject p = find("provinces", r.id());
			if (p == null) throw new Fail(E_NOT_FOUND, "省份不存在");
			return ok("city", p.get("cities"));
		});
		on("GET /api/v1/bankcard", r -> ok("bankcards", bankcards(uid(r))));
		on("POST /api/v1/bankcard", this::addBankcard);
		on("POST /api/v1/withdraw", this::withdrawRmb);
		on("GET /api/v1/withdraw/abroadcard", r -> {
			int me = uid(r);
			JsonArray a = new JsonArray();
			t("abroadcards").stream().filter(c -> i(c, "user_id") == me).forEach(c -> a.add(abroadCard(c)));
			return ok("abroadcards", a);
		});
		on("POST /api/v1/withdraw/abroadcard", r -> {
			int me = uid(r);
			// swift, username and usernumber are required; the other fields may be empty.
			if (r.s("swift").isEmpty() || r.s("username").isEmpty() || r.s("usernumber").isEmpty())
				throw new Fail(E_CARD_INFO, "银行信息不完整");
			JsonObject c = o("user_id", me, "bankname", o("id", r.i("bid"), "name", r.s("bankname")),
					"bankarea", G.toJsonTree(areaPath(r.i("bankarea"))), "holderarea", G.toJsonTree(areaPath(r.i("holderarea"))));
			for (String k : new String[] {"swift", "username", "usernumber", "bankcity", "bankaddress", "holdercity", "holderaddress", "holderzipcode", "url"})
				c.addProperty(k, r.s(k));
			return ok("abroadcard", abroadCard(add("abroadcards", c)));
		});
		on("GET /api/v1/withdraw/abroadcard/{id}/del", r -> {
			// abroadCardOf fails unless the card is the caller's, so removal touches only the
			// caller's cards.
			t("abroadcards").remove(abroadCardOf(uid(r), r.id()));
			return ok();
		});
		on("GET /api/v1/withdraw/usa", r -> ok("fee", fee(2), "availablecashes", cash(me(r), 2), "notes", s(seed, "notes")));
		on("POST /api/v1/withdraw/usa", this::withdrawUsa);
		on("POST /api/v1/recharge", r -> {
			int me = uid(r);
			// The amount is rounded to cents and must be positive. The recharge stays unpaid and
			// credits nothing until completeRecharge receives its tn, which the reply hands out as
			// chinapay_tn.
			double amount = money(r.d("amount"));
			if (amount <= 0) throw new Fail(E_AMOUNT, "充值金额无效");
			String tn = digits(21), no = digits(16);
			JsonObject c = add("recharges", o("user_id", me, "currency", 1, "amount", amount, "tn", tn, "tracking_no", no,
					"source", r.s("source"), "paymethod", r.s("paymethod"), "paid", false));
			return ok("recharge", o("id", i(c, "id"), "amount", amount), "payment", o("tracking_no", no, "amount", amount), "chinapay_tn", tn);
		});
		on("GET /api/v1/account1", this::accounts);
		on("GET /api/v1/account/flow", r -> {
			int me = uid(r), cid = r.i("cid");
			List<JsonObject> flows = new ArrayList<>();
			// Newest first by date string, 20 per page.
			t("flows").stream().filter(f -> i(f, "user_id") == me && (cid == 0 || i(f, "currency") == cid))
					.sorted(Comparator.comparing((JsonObject f) -> s(f, "date")).reversed())
					.forEach(f -> flows.add(o("date", s(f, "date"), "content", s(f, "content"), "amount", d(f, "amount"), "type", s(f, "type"), "url", "")));
			return page(r, flows, "flows", 20);
		});
		// www host: investments and crowdfunding
		on("GET /api/v1/invest", r -> {
			int me = uid(r), cid = r.i("cid");
			JsonArray a = new JsonArray();
			// With cid set, only investments whose funding is in that currency.
			t("invests").stream().filter(v -> i(v, "user_id") == me
					&& (cid == 0 || i(find("fundings", i(v, "funding")), "currency") == cid)).forEach(v -> a.add(invest(v)));
			return ok("invests", a);
		});
		on("GET /api/v1/invest/trendnums", r -> {
			int me = uid(r);
			// Counts the caller's investments still flagged "new"; GET .../trend clears the flag
			// on one.
			return ok("count", t("invests").stream().filter(v -> i(v, "user_id") == me && b(v, "new")).count());
		});
		on("GET /api/v1/invest/{id}/trend", r -> { myInvest(r).addProperty("new", false); return ok(); });
		on("POST /api/v1/invest/{id}/ransom", r -> {
			JsonObject v = myInvest(r), f = find("fundings", i(v, "funding"));
			// Only fundings whose withdrawtype id is 2 and investments in state 1 can be redeemed;
			// the investment then moves to state 2.
			if (i(f.getAsJsonObject("withdrawtype"), "id") != 2 || i(v, "state") != 1) throw new Fail(E_RANSOM, "该投资不能赎回");
			long now = System.currentTimeMillis();
			v.addProperty("state", 2);
			// Redeemed 45 days after the request, as the app's confirm dialog says; income runs until then.
			v.addProperty("ransomed_at", iso(now + 45L * DAY));
			v.addProperty("due_at", iso(now + 45L * DAY));
			return ok("invest", invest(v));
		});
		on("GET /api/v1/invest/{id}/income", r -> {
			JsonObject v = myInvest(r);
			List<JsonObject> incomes = new ArrayList<>();
			double daily = daily(v);
			// One row per completed day, as totalIncome counts them.
			long pay = millis(s(v, "pay_at"));
			// n counts down, so rows come newest first: paid 3.5 days before incomeEnd gives n =
			// 3, 2, 1, dated pay + 3, 2 and 1 days, each with the daily amount.
			for (long n = (incomeEnd(v) - pay) / DAY; n > 0; n--)
				incomes.add(o("date", iso(pay + n * DAY).substring(0, 10), "amount", daily));
			JsonObject reply = page(r, incomes, "incomes", 20);
			// The funding's currency object, so the app can show its sign.
			reply.add("currency", currency(i(find("fundings", i(v, "funding")), "currency")));
			return reply;
		});
		on("GET /api/v1/crowdfunding", r -> {
			List<JsonObject> list = new ArrayList<>();
			t("fundings").forEach(f -> list.add(funding(f)));
			return page(r, list, "fundings", 10);
		});
		on("GET /api/v1/crowdfunding/home", r -> home());
		on("GET /api/v1/crowdfunding/ebook", r -> page(r, t("ebooks"), "ebooks", 10));
		on("GET /api/v1/crowdfunding/{id}", r -> ok("funding", funding(needFunding(r.id()))));
		on("GET /api/v1/crowdfunding/{id}/progress", r -> ok("stages", arr(needFunding(r.id()), "stages")));
		// The id is a progress id, searched through every funding's stages.
		on("GET /api/v1/crowdfunding/progress/{id}", r -> {
			for (JsonObject f : t("fundings"))
				for (JsonElement stage : arr(f, "stages"))
					for (JsonElement p : arr(stage.getAsJsonObject(), "progresses"))
						if (i(p.getAsJsonObject(), "id") == r.id()) return ok("progress", p);
			throw new Fail(E_NOT_FOUND, "进度不存在");
		});
		// Comments on a funding are stored with target "crowdfunding:<id>"; needFunding fails
		// first for an unknown funding.
		on("GET /api/v1/crowdfunding/{id}/comment", r -> comments(r, "crowdfunding:" + needFunding(r.id()).get("id")));
		on("POST /api/v1/crowdfunding/{id}/order", this::order);
		on("POST /api/v1/crowdfunding/order/{id}/pay", this::payOrder);
		// www host: galleries, photos, realty, posts, areas
		on("POST /api/v1/photograph", r -> {
			// Called only to require a signed-in caller.
			uid(r);
			JsonArray ids = new JsonArray();
			r.parts.forEach(p -> ids.add(store(p.data())));
			// Every part is stored as a photo whatever its name; no parts gives E_PHOTO.
			if (ids.size() == 0) throw new Fail(E_PHOTO, "没有图片");
			return ok("data", ids);
		});
		on("GET /api/v1/gallery", r -> {
			int me = uid(r);
			JsonArray a = new JsonArray();
			t("galleries").stream().filter(g -> i(g, "owner_id") == me).forEach(a::add);
			return ok("data", a);
		});
		on("POST /api/v1/gallery", r -> {
			String now = iso(System.currentTimeMillis());
			// An empty name fails with E_GALLERY_NAME.
			return ok("data", add("galleries", o("name", need(r, "name", E_GALLERY_NAME), "private", r.flag("private"),
					"owner_id", uid(r), "created_at", now, "updated_at", now, "photos", new JsonArray())));
		});
		on("POST /api/v1/gallery/{id}", r -> {
			JsonObject g = gallery(r);
			g.addProperty("name", need(r, "name", E_GALLERY_NAME));
			g.addProperty("private", r.flag("private"));
			return ok("data", g);
		});
		on("POST /api/v1/gallery/{id}/remove", r -> {
			JsonObject g = gallery(r);
			t("galleries").remove(g);
			return ok("data", g);
		});
		on("POST /api/v1/gallery/{id}/add-photo", r -> {
			JsonObject g = gallery(r);
			Set<String> ids = strings(g, "photos");
			// Each id must be a stored photo; the set keeps order and drops duplicates, and since
			// the gallery is written only after the loop, an unknown id leaves its photos
			// unchanged.
			for (String id : photoIds(r)) {
				if (!photos.containsKey(id)) throw new Fail(E_PHOTO, "图片不存在");
				ids.add(id);
			}
			g.add("photos", G.toJsonTree(ids));
			return ok("data", g);
		});
		on("POST /api/v1/gallery/{id}/remove-photo", r -> {
			JsonObject g = gallery(r);
			Set<String> ids = strings(g, "photos");
			// Ids not in the gallery are ignored.
			ids.removeAll(photoIds(r));
			g.add("photos", G.toJsonTree(ids));
			return ok("data", g);
		});
		// "1" or "0" as strings, matching the PUT reply.
		on("GET /api/v1/realty/{id}/like", r -> ok("set", likes.contains(uid(r) + ":" + project(r).get("id")) ? "1" : "0"));
		on("PUT /api/v1/realty/{id}/like", r -> {
			String key = uid(r) + ":" + project(r).get("id");
			// A "set" parameter sets the like; without it the call toggles.
			boolean like = r.p.containsKey("set") ? r.flag("set") : !likes.contains(key);
			if (like) likes.add(key); else likes.remove(key);
			return ok("set", like ? "1" : "0");
		});
		on("GET /api/v1/realty/{id}/comment", r -> comments(r, "realty:" + project(r).get("id")));
		on("POST /api/v1/realty/{id}/comment", r -> {
			int me = uid(r);
			String target = "realty:" + project(r).get("id");
			// A reply names comment_id; its author becomes the referrer only when that comment is
			// on the same project, otherwise comment_id is ignored.
			JsonObject c = o("target", target, "member", me, "content", need(r, "content", E_CONTENT), "created_at", iso(System.currentTimeMillis()));
			JsonObject replied = find("comments", r.i("comment_id"));
			if (replied != null && s(replied, "target").equals(target)) c.addProperty("referrer", i(replied, "member"));
			return ok("comment", comment(add("comments", c)));
		});
		on("POST /api/v1/realty/{id}/consult", r -> {
			int me = uid(r);
			List<Integer> agents = ints(project(r), "agents");
			// agent_id 0 picks the project's first agent; any agent must be one of the project's.
			int agent = r.i("agent_id") == 0 && !agents.isEmpty() ? agents.get(0) : r.i("agent_id");
			if (!agents.contains(agent)) throw new Fail(E_NO_USER, "顾问不存在");
			return ok("user", user(find("users", agent), me));
		});
		on("GET /api/v1/project/{id}", r -> {
			// A copy, so the expanded agent objects do not replace the stored id list; without a
			// token, "like" is false.
			JsonObject p = project(r).deepCopy(), me = optionalUser(r);
			JsonArray agents = new JsonArray();
			for (int id : ints(p, "agents")) {
				JsonObject u = find("users", id);
				agents.add(o("id", id, "name", s(u, "nick_name"), "portrait", s(u, "header_image_url"), "extNumber", ""));
			}
			p.add("agents", agents);
			p.addProperty("comment_count", count("comments", c -> s(c, "target").equals("realty:" + r.id())));
			// Counts every key ending ":<id>", one per user who liked this project.
			p.addProperty("like_count", likes.stream().filter(k -> k.endsWith(":" + r.id())).count());
			p.addProperty("like", me != null && likes.contains(i(me, "id") + ":" + r.id()));
			return ok("project", p);
		});
		on("GET /api/v1/post", r -> posts(r, 1));
		on("GET /api/v1/post/info", r -> posts(r, 2));
		on("GET /api/v1/post/world", r -> posts(r, 3));
		on("GET /api/v1/post/{id}", r -> {
			JsonObject p = find("posts", r.id());
			if (p == null) throw new Fail(E_NOT_FOUND, "文章不存在");
			// Each fetch adds one to the stored read_count.
			p.addProperty("read_count", i(p, "read_count") + 1);
			return ok("post", p);
		});
		on("GET /api/v1/area/children/{id}", r -> {
			JsonArray a = new JsonArray();
			// Areas whose parent is the given id.
			t("areas").stream().filter(x -> i(x, "parent") == r.id()).forEach(x -> a.add(o("id", i(x, "id"), "name", s(x, "name"))));
			return ok("area", a);
		});
	}

	// ---- accounts ----

	private JsonObject login(Req r) {
		// The identifier may be a mobile, e-mail or name, matched by byIdent; the password is
		// compared case-insensitively with the stored hex.
		JsonObject u = byIdent(need(r, "identifier"));
		if (u == null) throw new Fail(E_NO_USER, "用户不存在");
		if (!s(u, "password").equalsIgnoreCase(r.s("password"))) throw new Fail(E_PASSWORD, "密码错误");
		return session(u, r);
	}

	private JsonObject session(JsonObject u, Req r) {
		int uid = i(u, "id");
		// One session per user: an older login is signed out and its push socket told so.
		if (tokens.values().removeIf(v -> v == uid)) pusher.kick(uid, o("error", E_KICKED, "message", "您的账号已在其他设备登录").toString());
		// 16 random bytes, 32 hex characters.
		String token = hex(16);
		tokens.put(token, uid);
		JsonObject reply = ok("token", token, "user", user(u, uid), "role", s(u, "role"));
		// device_id and superior_id are echoed only when present.
		if (r.i("device_id") > 0) reply.addProperty("device_id", r.i("device_id"));
		if (u.has("superior_id")) reply.add("superior_id", u.get("superior_id"));
		return reply;
	}

	private JsonObject register(Req r) {
		String mobile = r.s("mobile"), email = r.s("email");
		if (mobile.isEmpty() && email.isEmpty()) throw new Fail(E_PARAM, "请输入手机号或邮箱");
		if ((!mobile.isEmpty() && byIdent(mobile) != null) || (!email.isEmpty() && byIdent(email) != null))
			throw new Fail(E_EXISTS, "该账号已被注册");
		// Mainland numbers are confirmed by SMS code; the others by the confirm dialog alone.
		if (!r.s("security_code").isEmpty() || norm(mobile).startsWith("86"))
			checkCode(mobile.isEmpty() ? email : mobile, r.s("security_code"), E_CODE);
		// With mobile "+86 13800000000", norm gives "8613800000000", so a code is required; a "+1"
		// number or an e-mail alone registers without one unless a code is sent, which must then
		// match.
		String name = mobile.isEmpty() ? email : mobile;
		// nick_name is the e-mail's local part or the number after the last space: "+86
		// 13800000000" gives "13800000000" and country_code "86". New users start as investors
		// with no balances and no verification for friend requests.
		JsonObject u = add("users", o("name", name, "nick_name", mobile.isEmpty() ? email.split("@")[0] : mobile.replaceAll(".* ", ""),
				"password", need(r, "password").toLowerCase(), "role", "investor", "verify_when_follow", false, "sex", 0,
				"country_code", mobile.contains(" ") ? mobile.split(" ")[0].replace("+", "") : "", "cashes", new JsonObject()));
		if (!mobile.isEmpty()) u.addProperty("mobile", mobile);
		if (!email.isEmpty()) u.addProperty("email", email);
		// Whoever has the new user in the address book is told that a contact joined.
		for (JsonObject other : t("users"))
			for (JsonElement c : arr(other, "contacts"))
				if (byIdent(s(c.getAsJsonObject(), c.getAsJsonObject().has("mobile") ? "mobile" : "email")) == u)
					notice(i(other, "id"), 501, "friend_id", i(u, "id"));
		// Registering also signs the user in, through the same one-session rule as login.
		return session(u, r);
	}

	private JsonObject securityCode(Req r) {
		// The mobile is preferred; without it the e-mail is required.
		String target = r.s("mobile").isEmpty() ? need(r, "email") : r.s("mobile");
		boolean exists = byIdent(target) != null;
		// REGISTER needs an unused target and PASSWORD a known one; any other usage issues a code
		// without either check.
		if ("REGISTER".equals(r.s("usage")) && exists) throw new Fail(E_EXISTS, "该账号已被注册");
		if ("PASSWORD".equals(r.s("usage")) && !exists) throw new Fail(E_NO_USER, "用户不存在");
		// The code is only printed, not returned in the reply.
		issue(target);
		return ok();
	}

	private JsonObject resetPassword(Req r) {
		String target = r.s("mobile").isEmpty() ? need(r, "email") : r.s("mobile");
		JsonObject u = byIdent(target);
		if (u == null) throw new Fail(E_NO_USER, "用户不存在");
		// The code is checked, and used up, before the password changes.
		checkCode(target, r.s("security_code"), E_CODE);
		u.addProperty("password", need(r, "password").toLowerCase());
		return ok();
	}

	private JsonObject modifyUser(Req r) {
		JsonObject u = me(r);
		// Only keys present in the request change, so an empty nick_name or sign may be set;
		// friends are then told through profileChanged.
		for (String k : new String[] {"nick_name", "sign"}) if (r.p.containsKey(k)) u.addProperty(k, r.s(k));
		if (r.p.containsKey("sex")) u.addProperty("sex", r.i("sex"));
		if (r.p.containsKey("verify_when_follow")) u.addProperty("verify_when_follow", r.flag("verify_when_follow"));
		profileChanged(u);
		return ok("user", user(u, i(u, "id")));
	}

	private JsonObject officialAuth(Req r) {
		int me = uid(r);
		JsonObject site = t("officials").stream().filter(x -> s(x, "key").equals(r.s("key"))).findFirst().orElse(null);
		// The sign must be the MD5 hex of key + nonce + secret, in any case; a site key not in
		// "officials" fails the same way.
		if (site == null || !md5(r.s("key") + r.s("nonce") + s(site, "secret")).equalsIgnoreCase(r.s("sign")))
			throw new Fail(E_AUTH, "签名无效");
		String nonce = hex(8);
		// Answers with a fresh 16-hex nonce and MD5 of the caller's decimal id + nonce + secret,
		// so the site can check the reply with the same secret.
		return ok("nonce", nonce, "sign", md5(me + nonce + s(site, "secret")));
	}

	private void profileChanged(JsonObject u) {
		// Each friend gets a 301 naming this user.
		for (int f : friends(i(u, "id"))) notice(f, 301, "friend_id", i(u, "id"));
	}

	// ---- friends ----

	private JsonObject requesters(Req r) {
		int me = uid(r);
		JsonArray a = new JsonArray();
		// Pending requests come first, each with its verify_message, then the address-book
		// recommendations.
		requests.getOrDefault(me, Map.of()).forEach((from, msg) -> {
			JsonObject v = user(find("users", from), me);
			v.addProperty("verify_message", msg);
			a.add(v);
		});
		a.addAll(recommendations(me));
		return ok("users", a);
	}

	/** Registered users in the caller's address book who are not yet friends. */
	private JsonArray recommendations(int me) {
		JsonArray a = new JsonArray();
		for (JsonElement e : arr(find("users", me), "contacts")) {
			// A contact is matched by its mobile when it has one, else its e-mail; c_name and
			// c_mobile carry the address-book entry.
			JsonObject c = e.getAsJsonObject(), u = byIdent(s(c, c.has("mobile") ? "mobile" : "email"));
			// The caller and existing friends are left out.
			if (u != null && i(u, "id") != me && !friends(me).contains(i(u, "id"))) {
				JsonObject v = user(u, me);
				v.addProperty("c_name", s(c, "name"));
				v.addProperty("c_mobile", s(c, c.has("mobile") ? "mobile" : "email"));
				a.add(v);
			}
		}
		return a;
	}

	private JsonObject searchFriend(Req r) {
		int me = uid(r);
		String q = "";
		// The first non-empty value among these parameter names is the query.
		for (String k : new String[] {"keyword", "key", "q", "name", "mobile", "email", "identifier"}) if (q.isEmpty()) q = r.s(k);
		String word = q;
		JsonArray a = new JsonArray();
		if (!word.isEmpty())
			t("users").stream().filter(u -> i(u, "id") != me && (byIdent(word) == u || s(u, "nick_name").contains(word)
					|| norm(s(u, "mobile").replaceAll(".* ", "")).equals(norm(word))))
					.forEach(u -> a.add(user(u, me)));
		return ok("users", a);
	}

	private JsonObject addFriend(Req r) {
		int me = uid(r);
		JsonObject f = needUser(r.i("friend_id"), E_FRIEND);
		int id = i(f, "id");
		if (id == me) throw new Fail(E_FRIEND, "不能添加自己");
		// Already friends: status 1 and nothing changes.
		if (friends(me).contains(id)) return ok("status", 1);
		// A target who verifies friends gets a stored request and a 201, status 2, unless the
		// target had already asked the caller; asking again replaces the message.
		if (b(f, "verify_when_follow") && !requests.getOrDefault(me, Map.of()).containsKey(id)) {
			requests.computeIfAbsent(id, k -> new LinkedHashMap<>()).put(me, r.s("verify_message"));
			notice(id, 201, "friend_id", me);
			return ok("status", 2);
		}
		// Otherwise the pair become friends at once, clearing any request the target sent the
		// caller, and the target gets a 301.
		requests.getOrDefault(me, new HashMap<>()).remove(id);
		befriend(me, id);
		notice(id, 301, "friend_id", me);
		return ok("status", 1);
	}

	/**
	 * Creates an empty set on first lookup, so even reading leaves an entry.
	 */
	private Set<Integer> friends(int uid) { return friends.computeIfAbsent(uid, k -> new LinkedHashSet<>()); }

	private void befriend(int a, int b) { friends(a).add(b); friends(b).add(a); }

	// ---- groups ----

	private JsonObject createGroup(Req r) {
		int me = uid(r);
		// The caller comes first and duplicates drop out; every named id must exist.
		Set<Integer> members = new LinkedHashSet<>(List.of(me));
		for (int id : csv(r.s("member_ids"))) members.add(i(needUser(id, E_NO_USER), "id"));
		// At least one member besides the caller.
		if (members.size() < 2) throw new Fail(E_PARAM, "请选择群成员");
		List<String> names = new ArrayList<>();
		// The default name joins the first three members' nicknames with "、", the caller's first.
		members.stream().limit(3).forEach(id -> names.add(s(find("users", id), "nick_name")));
		JsonObject g = add("groups", o("name", String.join("、", names), "creator_id", me, "created_at", now(), "set_name", false));
		put(g, "members", members);
		groupChanged(g, me);
		return ok("group", group(g, me));
	}

	private JsonObject removeGroup(Req r) {
		int me = uid(r);
		JsonObject g = memberOf(r, me);
		if (i(g, "creator_id") != me) throw new Fail(E_NOT_CREATOR, "只有群主可以操作");
		// Ids come from member_ids and member_id together; non-numeric entries are dropped by csv.
		List<Integer> gone = csv(r.s("member_ids") + "," + r.s("member_id")), members = ints(g, "members");
		if (gone.isEmpty()) {
			// Without members named, the creator dissolves the group.
			t("groups").remove(g);
			// Dissolving tells every other member with a 302.
			for (int id : members) if (id != me) notice(id, 302, "group_id", i(g, "id"));
			return ok();
		}
		// Removed members get a 302 as well, after the remaining members.
		members.removeAll(gone);
		put(g, "members", members);
		groupChanged(g, me);
		for (int id : gone) notice(id, 302, "group_id", i(g, "id"));
		return ok("group", group(g, me));
	}

	private JsonObject needGroup(Req r) {
		JsonObject g = find("groups", r.i("group_id"));
		if (g == null) throw new Fail(E_GROUP, "群组不存在");
		return g;
	}

	private JsonObject memberOf(Req r, int me) {
		JsonObject g = needGroup(r);
		// The group must exist (E_GROUP) and list the caller (E_NOT_MEMBER).
		if (!ints(g, "members").contains(me)) throw new Fail(E_NOT_MEMBER, "你不在该群中");
		return g;
	}

	private void groupChanged(JsonObject g, int by) {
		// Every member but the one who made the change gets a 302.
		for (int id : ints(g, "members")) if (id != by) notice(id, 302, "group_id", i(g, "id"));
	}

	private JsonObject group(JsonObject g, int viewer) {
		JsonArray members = new JsonArray();
		List<Integer> ids = ints(g, "members");
		ids.forEach(id -> members.add(user(find("users", id), viewer)));
		// saved, can_send_message and can_push_message are worked out for the viewer.
		return o("id", i(g, "id"), "name", s(g, "name"), "creator_id", i(g, "creator_id"), "members_count", ids.size(),
				"created_at", s(g, "created_at"), "saved", ints(g, "saved").contains(viewer), "set_name", b(g, "set_name"),
				"can_send_message", !ints(g, "mute").contains(viewer), "can_push_message", !ints(g, "nopush").contains(viewer),
				"members", members);
	}

	private JsonObject rights(JsonObject g) {
		JsonArray a = new JsonArray();
		for (int id : ints(g, "members")) {
			JsonObject u = find("users", id);
			a.add(o("id", id, "nick_name", s(u, "nick_name"), "can_send_message", !ints(g, "mute").contains(id),
					"header_image_url", s(u, "header_image_url")));
		}
		// Each member with their own send right, for the permissions screen.
		return ok("group_id", i(g, "id"), "members", a);
	}

	// ---- messages ----

	private JsonObject send(int from, int type, int to, JsonObject body, JsonObject meta) {
		// A group message needs an existing group, a sender among its members and not in "mute".
		if (type == 2) {
			JsonObject g = find("groups", to);
			if (g == null) throw new Fail(E_GROUP, "群组不存在");
			if (!ints(g, "members").contains(from)) throw new Fail(E_NOT_MEMBER, "你不在该群中");
			if (ints(g, "mute").contains(from)) throw new Fail(E_NO_SEND, "你已被禁言");
		} else {
			// Any receiver type other than 2 is taken as a direct message to an existing user.
			type = 1;
			needUser(to, E_NO_USER);
		}
		// Without a type in meta it follows the body: picture 2, audio 3, attachment 11, else 1.
		if (!meta.has("type")) meta.addProperty("type", body.has("picture") ? 2 : body.has("audio") ? 3 : body.has("attachment") ? 11 : 1);
		JsonObject m = add("messages", o("sender_id", from, "receiver_type", type, "receiver_id", to, "body", body, "meta", meta,
				"created_at", now()));
		// Each recipient gets a 101 with the new message id.
		for (int id : recipients(m)) notice(id, 101, "message_id", i(m, "id"));
		return m;
	}

	/** Who gets a message besides its sender. */
	private List<Integer> recipients(JsonObject m) {
		// A new list each time, so removing the sender never touches the group's stored members;
		// an unknown group gives an empty list, and a message to oneself has no recipients.
		List<Integer> to = i(m, "receiver_type") == 2 ? ints(find("groups", i(m, "receiver_id")), "members")
				: new ArrayList<>(List.of(i(m, "receiver_id")));
		to.remove((Integer) i(m, "sender_id"));
		return to;
	}

	/**
	 * Group messages are visible to current members only, so leaving a group hides its earlier
	 * messages.
	 */
	private boolean visible(JsonObject m, int uid) {
		if (i(m, "sender_id") == uid) return true;
		if (i(m, "receiver_type") == 2) return ints(find("groups", i(m, "receiver_id")), "members").contains(uid);
		return i(m, "receiver_id") == uid;
	}

	private JsonObject visibleMessage(int id, int uid) {
		JsonObject m = find("messages", id);
		if (m == null || !visible(m, uid)) throw new Fail(E_MESSAGE, "消息不存在");
		return m;
	}

	/** A message as its viewer sees it: user_id names the other side of a chat. */
	private JsonObject message(JsonObject m, int viewer) {
		// body and meta are the stored elements, passed on by tree() as they are.
		JsonObject v = o("id", i(m, "id"), "sender_id", i(m, "sender_id"), "created_at", s(m, "created_at"), "body", m.get("body"),
				"meta", m.get("meta"));
		if (i(m, "receiver_type") == 2) v.addProperty("group_id", i(m, "receiver_id"));
		else v.addProperty("user_id", i(m, "sender_id") == viewer ? i(m, "receiver_id") : i(m, "sender_id"));
		return v;
	}

	private JsonObject latestMessages(Req r) {
		// size defaults to 30. With since 10, size 2 and visible ids 11, 13, 14, the reply holds
		// 11 and 13 with message_sync_at "13"; the app passes that back to get 14. Nothing new
		// returns since unchanged.
		int me = uid(r), size = r.i("size") > 0 ? r.i("size") : 30, since = r.i("message_sync_at");
		JsonArray a = new JsonArray();
		int last = since;
		for (JsonObject m : t("messages")) {
			if (a.size() >= size) break;
			if (i(m, "id") > since && !b(m, "revoked") && visible(m, me)) {
				a.add(message(m, me));
				last = i(m, "id");
			}
		}
		return ok("message_sync_at", String.valueOf(last), "messages", a);
	}

	private JsonObject body(Req r) {
		// An absent or invalid "body" parameter starts an empty body; "text" overrides any text in
		// it.
		JsonElement e = parse(r.s("body"));
		JsonObject body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		if (!r.s("text").isEmpty()) body.addProperty("text", r.s("text"));
		// A picture uploaded before (POST /api/v1/photograph) is named by its id.
		if (body.has("picture") && body.get("picture").isJsonPrimitive()) body.add("picture", picture(body.get("picture").getAsString(), r));
		for (Part p : r.parts) {
			if (p.name().startsWith("picture") || p.name().startsWith("image")) {
				// Each picture part replaces the picture, so the last one wins.
				body.add("picture", picture(store(p.data()), r));
			} else {
				// "report.pdf" gives ext "pdf", a name without a dot "bin"; the stored path is a
				// random 32-hex name plus that extension.
				String ext = p.file().contains(".") ? p.file().substring(p.file().lastIndexOf('.') + 1) : "bin", path = hex(16) + "." + ext;
				files.put(path, p.data());
				if (p.name().startsWith("audio") || p.name().startsWith("voice")) body.addProperty("audio", attachmentUrl(path));
				else body.add("attachment", o("path", path, "ext", ext, "name", p.file().replaceAll(".*/", ""), "size", p.data().length));
			}
		}
		return body;
	}

	private JsonObject picture(String id, Req r) {
		if (!photos.containsKey(id)) throw new Fail(E_PHOTO, "图片不存在");
		// source is the full photo, large is 640 wide with height 0, thumb 200 by 200; the
		// location comes from the request.
		return o("source", photoUrl(id), "large", crop(id, 640, 0), "thumb", crop(id, 200, 200), "latlng", r.s("latlng"), "address", r.s("address"));
	}

	private JsonObject meta(Req r) {
		JsonElement e = parse(r.s("meta"));
		JsonObject meta = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		// "3,5" becomes [3,5], replacing any "at" in the meta parameter.
		if (!r.s("at").isEmpty()) meta.add("at", G.toJsonTree(csv(r.s("at"))));
		return meta;
	}

	private JsonObject locations(Req r) {
		// latlng is "lat,lng"; imagesize defaults to "480,260" as width,height for each place's
		// image.
		String[] ll = r.s("latlng").split(","), size = (r.s("imagesize").isEmpty() ? "480,260" : r.s("imagesize")).split(",");
		if (ll.length < 2) throw new Fail(E_PARAM, "缺少坐标");
		double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
		JsonArray a = new JsonArray();
		// Longitude differences are scaled by cos(lat) before the hypotenuse, so at latitude 60
		// one degree of longitude counts as half a degree; the ten nearest places are kept.
		t("places").stream().sorted(Comparator.comparingDouble(p -> Math.hypot(d(p, "lat") - lat, (d(p, "lng") - lng) * Math.cos(Math.toRadians(lat)))))
				.limit(10).forEach(p -> a.add(o("lat", d(p, "lat"), "lng", d(p, "lng"), "name", s(p, "name"), "address", s(p, "address"),
						"image", crop(s(p, "image"), Integer.parseInt(size[0].trim()), Integer.parseInt(size[1].trim())))));
		return ok("location", a);
	}

	// ---- push notices ----

	private void notice(int uid, int type, Object... kv) {
		// The notice is queued in pending before sending, so a user without an open socket gets it
		// from resend() later.
		JsonObject n = o("id", ++noticeId, "type", type);
		for (int k = 0; k < kv.length; k += 2) n.add((String) kv[k], tree(kv[k + 1]));
		pending.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(noticeId, n);
		JsonArray one = new JsonArray();
		one.add(n);
		// Sent alone in the usual envelope: {"error":0,"notifications":[notice]}.
		if (pusher != null) pusher.send(uid, ok("notifications", one).toString());
	}

	/**
	 * 0 for an unknown token.
	 */
	synchronized int tokenUser(String token) { return tokens.getOrDefault(token, 0); }

	/**
	 * An unknown user or id is ignored.
	 */
	synchronized void ack(int uid, int id) { pending.getOrDefault(uid, new HashMap<>()).remove(id); }

	/** Sends the notices the user has not acknowledged yet. */
	synchronized void resend(int uid) {
		Map<Integer, JsonObject> mine = pending.getOrDefault(uid, Map.of());
		// All unacknowledged notices in one message, oldest first; nothing is sent when there are
		// none.
		if (!mine.isEmpty()) pusher.send(uid, ok("notifications", G.toJsonTree(mine.values())).toString());
	}

	// ---- wallet ----

	private JsonObject member(JsonObject u) {
		JsonArray accounts = new JsonArray();
		t("currencies").forEach(c -> accounts.add(o("currency", c, "cashes", cash(u, i(c, "id")))));
		// "caches" carries the balance in currency 1; paypasswordexist reports only whether one is
		// set.
		return o("realname", s(u, "realname"), "identitycard", s(u, "identitycard"), "paypasswordexist", u.has("paypassword"),
				"caches", cash(u, 1), "accounts", accounts);
	}

	private JsonObject accounts(Req r) {
		JsonObject u = me(r);
		JsonArray accounts = new JsonArray();
		double cashes = 0, invested = 0, income = 0;
		int count = 0;
		for (JsonObject c : t("currencies")) {
			int cid = i(c, "id");
			// Income counts every investment in this currency; the invested sum and count skip
			// state 3.
			double inv = 0, inc = 0;
			for (JsonObject v : t("invests"))
				if (i(v, "user_id") == i(u, "id") && i(find("fundings", i(v, "funding")), "currency") == cid) {
					inc += totalIncome(v);
					if (i(v, "state") != 3) { inv += d(v, "invest_amount"); count++; }
				}
			accounts.add(o("currency", c, "cashes", cash(u, cid), "total_invest", money(inv), "total_income", money(inc)));
			// Totals are converted by each currency's rate: 100 in a currency of rate 1 and 50 in
			// one of rate 6.5 give member_cashes 425.
			cashes += cash(u, cid) * d(c, "rate");
			invested += inv * d(c, "rate");
			income += inc * d(c, "rate");
		}
		return ok("member_cashes", money(cashes), "total_invest", money(invested), "total_income", money(income),
				"invest_count", count, "accounts", accounts);
	}

	private JsonObject addBankcard(Req r) {
		int me = uid(r);
		// 12 to 19 digits, digits only.
		if (!r.s("number").matches("\\d{12,19}")) throw new Fail(E_CARD, "卡号无效");
		if (find("banks", r.i("bid")) == null || city(r.i("aid")) == null) throw new Fail(E_CARD, "请选择开户行和地区");
		List<JsonObject> mine = t("bankcards").stream().filter(c -> i(c, "user_id") == me).toList();
		// The first card is default anyway; a new default clears the flag on the caller's other
		// cards.
		boolean isDefault = r.flag("isdefault") || mine.isEmpty();
		if (isDefault) mine.forEach(c -> c.addProperty("isdefault", false));
		add("bankcards", o("user_id", me, "number", r.s("number"), "bank", r.i("bid"), "city", r.i("aid"), "isdefault", isDefault));
		return ok("bankcards", bankcards(me));
	}

	private JsonArray bankcards(int me) {
		JsonArray a = new JsonArray();
		t("bankcards").stream().filter(c -> i(c, "user_id") == me).forEach(c -> a.add(bankcard(c)));
		return a;
	}

	private JsonObject bankcard(JsonObject c) {
		// city() gives the province and the city for the stored city id.
		JsonObject[] pc = city(i(c, "city"));
		return o("id", i(c, "id"), "number", s(c, "number"), "bank", find("banks", i(c, "bank")), "isdefault", b(c, "isdefault"),
				"area", o("province", o("id", i(pc[0], "id"), "name", s(pc[0], "name")), "city", pc[1]));
	}

	/** The province and the city of a city id, or null. */
	private JsonObject[] city(int id) {
		// Searches every province's cities; null when no city has the id.
		for (JsonObject p : t("provinces"))
			for (JsonElement c : arr(p, "cities"))
				if (i(c.getAsJsonObject(), "id") == id) return new JsonObject[] {p, c.getAsJsonObject()};
		return null;
	}

	private JsonObject withdrawRmb(Req r) {
		JsonObject u = me(r);
		// The card must exist and be the caller's.
		JsonObject card = find("bankcards", r.i("bcid"));
		if (card == null || i(card, "user_id") != i(u, "id")) throw new Fail(E_CARD, "银行卡不存在");
		double amount = money(r.d("amount")), fee = fee(1);
		// The flow text ends with the card number's last four digits.
		debit(u, r, 1, amount, fee, "提现到尾号" + s(card, "number").substring(s(card, "number").length() - 4));
		return ok("withdraw", withdrawal(add("withdraws", o("user_id", i(u, "id"), "amount", amount, "fee", fee)), "bandcard", bankcard(card)));
	}

	private JsonObject withdrawUsa(Req r) {
		JsonObject u = me(r);
		// Fails with E_ABROAD_CARD unless the card is the caller's.
		JsonObject card = abroadCardOf(i(u, "id"), r.i("acid"));
		double amount = money(r.d("amount")), fee = fee(2);
		debit(u, r, 2, amount, fee, "提现到 " + s(card, "swift"));
		JsonObject w = withdrawal(add("withdraws", o("user_id", i(u, "id"), "amount", amount, "fee", fee)), "abroadCard",
				o("id", i(card, "id"), "swift", s(card, "swift"), "username", s(card, "username"), "usernumber", s(card, "usernumber")));
		w.add("currency", currency(2));
		w.addProperty("availablecashes", cash(u, 2));
		w.addProperty("notes", s(seed, "notes"));
		return ok("withdraw", w);
	}

	private JsonObject withdrawal(JsonObject w, String cardKey, JsonObject card) {
		long now = System.currentTimeMillis();
		// Only the expected times are filled, one, two and three days ahead; the confirmation
		// fields are empty strings.
		return o("id", i(w, "id"), cardKey, card, "amount", d(w, "amount"), "fee", d(w, "fee"), "created_at", iso(now),
				"accountingConfirm", "", "accountingConfirm_expect", iso(now + DAY), "chinapayApply", "",
				"chinapayApply_expect", iso(now + 2 * DAY), "chinapayConfirm", "", "chinapayConfirm_expect", iso(now + 3 * DAY));
	}

	/** Checks the pay password and the security code sent for this payment. */
	private void pay(JsonObject u, Req r) {
		// A user without a pay password fails here too.
		if (!u.has("paypassword") || !s(u, "paypassword").equalsIgnoreCase(r.s("paypassword")))
			throw new Fail(E_PAYPASSWORD, "交易密码错误");
		checkUserCode(u, r.s("security_code"));
	}

	/** Takes a withdrawal and its fee from the balance once the amount, pay password and code pass. */
	private void debit(JsonObject u, Req r, int cid, double amount, double fee, String what) {
		// Balance first, then password and code: with 100 held, 95 plus a fee of 5 passes and
		// leaves 0, while 96 fails before the code is checked, so the code is not used up.
		if (amount <= 0 || amount + fee > cash(u, cid)) throw new Fail(E_BALANCE, "余额不足");
		pay(u, r);
		credit(u, cid, -amount - fee);
		String now = iso(System.currentTimeMillis());
		add("flows", o("user_id", i(u, "id"), "currency", cid, "date", now, "content", what, "amount", amount, "type", "cfa_withdraw"));
		// The fee gets a flow row of its own only when it is above 0.
		if (fee > 0) add("flows", o("user_id", i(u, "id"), "currency", cid, "date", now, "content", "提现手续费", "amount", fee, "type", "cfa_fee"));
	}

	private JsonObject abroadCardOf(int me, int id) {
		JsonObject c = find("abroadcards", id);
		if (c == null || i(c, "user_id") != me) throw new Fail(E_ABROAD_CARD, "银行账户不存在");
		return c;
	}

	private JsonObject abroadCard(JsonObject c) {
		// A copy without user_id; area id paths become {id, name} lists.
		JsonObject v = c.deepCopy();
		v.remove("user_id");
		for (String k : new String[] {"bankarea", "holderarea"}) {
			JsonArray a = new JsonArray();
			for (int id : ints(c, k)) a.add(o("id", id, "name", s(find("areas", id), "name")));
			v.add(k, a);
		}
		return v;
	}

	private List<Integer> areaPath(int id) {
		List<Integer> path = new ArrayList<>();
		// Walks parents until a parent id names no area, adding each at the front, so area 12
		// under area 3 gives [3, 12].
		for (JsonObject a = find("areas", id); a != null; a = find("areas", i(a, "parent"))) path.add(0, i(a, "id"));
		return path;
	}

	/**
	 * 0 when the user has no balance in that currency.
	 */
	double cash(JsonObject u, int cid) { return d(u.getAsJsonObject("cashes"), String.valueOf(cid)); }

	void credit(JsonObject u, int cid, double amount) {
		if (!u.has("cashes")) u.add("cashes", new JsonObject());
		// Creates "cashes" on first use and rounds the new balance to cents; a negative amount
		// takes money away.
		u.getAsJsonObject("cashes").addProperty(String.valueOf(cid), money(cash(u, cid) + amount));
	}

	/** The fee page the withdraw screens open (W/m/withdraw/cn|us). */
	synchronized String feePage(int cid) {
		// The fee comes from the seed; currency 2 shows the seed's notes, others a fixed arrival
		// note.
		return "<html><head><meta charset=\"utf-8\"></head><body><h3>提现费用说明</h3><p>每笔提现手续费 " + s(currency(cid), "sign") + fee(cid)
				+ "</p><p>" + (cid == 2 ? s(seed, "notes") : "1-3个工作日到账") + "</p></body></html>";
	}

	/** A post's or an event product's web page (its url), or null when there is no such post or product. */
	synchronized String page(String table, int id) {
		// Shows "text" when the row has it, else "description".
		JsonObject p = find(table, id);
		return p == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + s(p, "title") + "</title></head><body><h3>" + s(p, "title")
				+ "</h3><p>" + s(p, p.has("text") ? "text" : "description") + "</p></body></html>";
	}

	/**
	 * 0 when the seed names no fee for the currency.
	 */
	private double fee(int cid) { return d(seed.getAsJsonObject("fees"), String.valueOf(cid)); }

	/** Marks a recharge paid (as the payment gateway's notice would) and credits it. */
	synchronized boolean completeRecharge(String tn) {
		// Only an unpaid recharge with this tn matches, so a second call for the same tn returns
		// false and credits nothing.
		JsonObject c = t("recharges").stream().filter(x -> s(x, "tn").equals(tn) && !b(x, "paid")).findFirst().orElse(null);
		if (c == null) return false;
		c.addProperty("paid", true);
		credit(find("users", i(c, "user_id")), i(c, "currency"), d(c, "amount"));
		add("flows", o("user_id", i(c, "user_id"), "currency", i(c, "currency"), "date", iso(System.currentTimeMillis()),
				"content", "银联充值", "amount", d(c, "amount"), "type", "cfa_recharge"));
		return true;
	}

	/**
	 * 0 for an unknown user.
	 */
	synchronized double balance(int uid, int cid) { JsonObject u = find("users", uid); return u == null ? 0 : cash(u, cid); }

	// ---- investments ----

	private JsonObject myInvest(Req r) {
		JsonObject v = find("invests", r.id());
		// The same error answers a missing investment and someone else's.
		if (v == null || i(v, "user_id") != uid(r)) throw new Fail(E_NOT_FOUND, "投资不存在");
		return v;
	}

	private JsonObject invest(JsonObject v) {
		JsonObject f = funding(find("fundings", i(v, "funding")));
		f.addProperty("is_new", b(v, "new"));
		JsonObject out = o("id", i(v, "id"), "funding", f, "invest_amount", d(v, "invest_amount"), "yesterday_income",
				i(v, "state") == 1 ? daily(v) : 0, "total_income", totalIncome(v),
				"state", o("id", i(v, "state"), "name", s(seed.getAsJsonObject("invest_states"), String.valueOf(i(v, "state")))));
		for (String k : new String[] {"created_at", "pay_at", "ended_at", "due_at", "ransomed_at"}) if (v.has(k)) out.add(k, v.get(k));
		// Without its own due_at, the funding's ended_at.
		if (!v.has("due_at")) out.addProperty("due_at", s(find("fundings", i(v, "funding")), "ended_at"));
		return out;
	}

	private double daily(JsonObject v) {
		// Daily income rounded to cents: 10000 at 0.05 percent gives 5.0.
		return money(d(v, "invest_amount") * d(find("fundings", i(v, "funding")), "dailyRevenuePercent") / 100);
	}

	/** Income accrues daily from payment until the funding ends, the investment is redeemed or today. */
	private long incomeEnd(JsonObject v) {
		// The earliest of now, the funding's end and, once redeemed, ransomed_at.
		long end = Math.min(System.currentTimeMillis(), millis(s(find("fundings", i(v, "funding")), "ended_at")));
		return v.has("ransomed_at") ? Math.min(end, millis(s(v, "ransomed_at"))) : end;
	}

	private double totalIncome(JsonObject v) {
		// Whole days only, never below 0: paid 3.5 days before incomeEnd at 5.0 a day gives 15.0.
		return money(daily(v) * Math.max(0, (incomeEnd(v) - millis(s(v, "pay_at"))) / DAY));
	}

	private JsonObject needFunding(int id) {
		JsonObject f = find("fundings", id);
		if (f == null) throw new Fail(E_NOT_FOUND, "项目不存在");
		return f;
	}

	private JsonObject funding(JsonObject f) {
		JsonObject v = withCurrency(f);
		int id = i(f, "id");
		v.addProperty("comment_count", count("comments", c -> s(c, "target").equals("crowdfunding:" + id)));
		JsonArray buyers = new JsonArray();
		// Up to 20 buyers in table order.
		t("invests").stream().filter(x -> i(x, "funding") == id).limit(20).forEach(x -> {
			JsonObject u = find("users", i(x, "user_id"));
			buyers.add(o("id", i(u, "id"), "nickname", s(u, "nick_name"), "portrait", s(u, "header_image_url"),
					"mobile", s(u, "mobile").replaceAll("\\d{4}(\\d{4})$", "****$1"), "amount", (int) d(x, "invest_amount"), "pay_at", s(x, "pay_at")));
		});
		v.add("purchasers", buyers);
		return v;
	}

	private JsonObject order(Req r) {
		JsonObject u = me(r), f = needFunding(r.id());
		// Without num, the amount buys whole units: 3500 at a unitPrice of 1000 gives 3.
		int num = r.i("num") > 0 ? r.i("num") : (int) (r.d("amount") / d(f, "unitPrice"));
		// At least minRedemption (and at least 1), at most maxQuota and the quota still unsold.
		if (num < Math.max(1, i(f, "minRedemption")) || num > i(f, "maxQuota") || num > i(f, "allQuota") - i(f, "soldQuota"))
			throw new Fail(E_QUOTA, "购买份数无效");
		// The order takes no money and no quota until it is paid.
		JsonObject order = add("orders", o("user_id", i(u, "id"), "funding", i(f, "id"), "num", num, "amount", money(num * d(f, "unitPrice")), "paid", false));
		return orderReply(u, order, f);
	}

	private JsonObject payOrder(Req r) {
		JsonObject u = me(r), order = find("orders", r.id());
		if (order == null || i(order, "user_id") != i(u, "id") || b(order, "paid")) throw new Fail(E_ORDER, "订单无效");
		JsonObject f = find("fundings", i(order, "funding"));
		int cid = i(f, "currency"), num = i(order, "num");
		double amount = d(order, "amount");
		// The pay password is checked only when the request sends one.
		if (!r.s("paypassword").isEmpty() && !s(u, "paypassword").equalsIgnoreCase(r.s("paypassword")))
			throw new Fail(E_PAYPASSWORD, "交易密码错误");
		// Quota is checked again because other orders may have been paid since this one was made.
		if (num > i(f, "allQuota") - i(f, "soldQuota")) throw new Fail(E_QUOTA, "份额不足");
		if (amount > cash(u, cid)) throw new Fail(E_BALANCE, "余额不足");
		// Balance, order, funding totals, investment and flow change together, after every check
		// has passed.
		credit(u, cid, -amount);
		order.addProperty("paid", true);
		f.addProperty("soldQuota", i(f, "soldQuota") + num);
		f.addProperty("soldInvestment", money(d(f, "soldInvestment") + amount));
		String now = iso(System.currentTimeMillis());
		add("invests", o("user_id", i(u, "id"), "funding", i(f, "id"), "invest_amount", amount, "created_at", now, "pay_at", now, "state", 1));
		add("flows", o("user_id", i(u, "id"), "currency", cid, "date", now, "content", "投资 " + s(f, "title"), "amount", amount, "type", "cfa_invest"));
		return orderReply(u, order, f);
	}

	private JsonObject orderReply(JsonObject u, JsonObject order, JsonObject f) {
		return ok("member_cashes", cash(u, i(f, "currency")), "order", o("id", i(order, "id"), "num", i(order, "num"), "amount", d(order, "amount")),
				"funding", funding(f));
	}

	private JsonObject home() {
		JsonObject h = seed.getAsJsonObject("home"), reply = ok();
		JsonArray banners = new JsonArray(), m2 = new JsonArray(), m3 = new JsonArray();
		for (JsonElement e : arr(h, "module1")) {
			// A copy, so expanding target values never changes the seed; crowdfunding targets
			// become funding objects and post targets post rows.
			JsonObject b = e.getAsJsonObject().deepCopy(), target = b.getAsJsonObject("target");
			String type = s(target, "type");
			if (type.equals("crowdfunding")) target.add("value", funding(needFunding(i(target, "value"))));
			if (type.equals("post")) target.add("value", find("posts", i(target, "value")));
			banners.add(b);
		}
		// An unknown funding id here fails the whole home reply through needFunding.
		arr(h, "module2").forEach(id -> m2.add(funding(needFunding(id.getAsInt()))));
		for (JsonElement e : arr(h, "module3"))
			m3.add(o("crowdfunding", funding(needFunding(i(e.getAsJsonObject(), "crowdfunding"))), "extra", e.getAsJsonObject().get("extra")));
		reply.add("module1", banners);
		reply.add("module2", m2);
		reply.add("module3", m3);
		reply.add("module4", h.get("module4"));
		for (String k : new String[] {"module5", "module6"}) {
			JsonArray posts = new JsonArray();
			arr(h, k).forEach(id -> posts.add(find("posts", id.getAsInt())));
			reply.add(k, posts);
		}
		return reply;
	}

	// ---- catalogue ----

	private JsonObject property(Req r) {
		JsonObject p = find("properties", r.id());
		// Only the owner sees a property.
		if (p == null || i(p, "owner_id") != uid(r)) throw new Fail(E_NOT_FOUND, "房产不存在");
		return p;
	}

	private JsonObject project(Req r) {
		// Projects need no sign-in.
		JsonObject p = find("projects", r.id());
		if (p == null) throw new Fail(E_NOT_FOUND, "项目不存在");
		return p;
	}

	private JsonObject gallery(Req r) {
		JsonObject g = find("galleries", r.id());
		if (g == null || i(g, "owner_id") != uid(r)) throw new Fail(E_GALLERY, "相册不存在");
		// Every access, removal included, stamps updated_at.
		g.addProperty("updated_at", iso(System.currentTimeMillis()));
		return g;
	}

	private List<String> photoIds(Req r) {
		// "contents" is a JSON array of photo ids; anything else gives an empty list.
		JsonElement e = parse(r.s("contents"));
		List<String> ids = new ArrayList<>();
		if (e.isJsonArray()) e.getAsJsonArray().forEach(x -> ids.add(x.getAsString()));
		return ids;
	}

	private JsonObject comments(Req r, String target) {
		List<JsonObject> list = new ArrayList<>();
		// Newest first by id, 10 per page.
		t("comments").stream().filter(c -> s(c, "target").equals(target)).sorted(Comparator.comparingInt(c -> -i(c, "id")))
				.forEach(c -> list.add(comment(c)));
		return page(r, list, "comments", 10);
	}

	private JsonObject comment(JsonObject c) {
		// member and referrer become public name and portrait objects.
		JsonObject v = o("id", i(c, "id"), "member", person(i(c, "member")), "content", s(c, "content"), "created_at", s(c, "created_at"));
		if (c.has("referrer")) v.add("referrer", person(i(c, "referrer")));
		return v;
	}

	private JsonObject person(int id) {
		JsonObject u = find("users", id);
		return o("id", id, "preferredName", s(u, "nick_name"), "portrait", s(u, "header_image_url"));
	}

	private JsonObject posts(Req r, int category) {
		// created_at strings are compared as text, newest first, 10 per page.
		List<JsonObject> list = t("posts").stream().filter(p -> i(p, "category") == category)
				.sorted(Comparator.comparing((JsonObject p) -> s(p, "created_at")).reversed()).toList();
		return page(r, list, "posts", 10);
	}

	private JsonObject withCurrency(JsonObject x) {
		// A copy with the currency id replaced by the currency object.
		JsonObject v = x.deepCopy();
		v.add("currency", currency(i(x, "currency")));
		return v;
	}

	private JsonObject currency(int id) { return find("currencies", id); }

	// ---- users, tokens, codes ----

	private JsonObject me(Req r) {
		// A missing or unknown token fails with E_LOGIN.
		Integer id = tokens.get(r.s("token"));
		if (id == null) throw new Fail(E_LOGIN, "请先登录");
		return find("users", id);
	}

	private int uid(Req r) { return i(me(r), "id"); }

	/**
	 * Null instead of failing, for endpoints that also serve signed-out callers.
	 */
	private JsonObject optionalUser(Req r) { Integer id = tokens.get(r.s("token")); return id == null ? null : find("users", id); }

	private int viewer(Req r) { JsonObject u = optionalUser(r); return u == null ? 0 : i(u, "id"); }

	private JsonObject needUser(int id, int code) {
		JsonObject u = find("users", id);
		if (u == null) throw new Fail(code, "用户不存在");
		return u;
	}

	private JsonObject byIdent(String ident) {
		// Normalized mobile, e-mail or name; the first user in table order wins, and an empty
		// identifier finds nobody.
		String n = norm(ident);
		if (n.isEmpty()) return null;
		for (JsonObject u : t("users"))
			if (n.equals(norm(s(u, "mobile"))) || n.equals(norm(s(u, "email"))) || n.equals(norm(s(u, "name")))) return u;
		return null;
	}

	/**
	 * Lowercases and drops "+", whitespace and "-": "+86 138-0000" gives "861380000".
	 */
	static String norm(String s) { return s == null ? "" : s.toLowerCase().replaceAll("[+\\s-]", ""); }

	private JsonArray users(Collection<Integer> ids, int viewer) {
		JsonArray a = new JsonArray();
		ids.forEach(id -> a.add(user(find("users", id), viewer)));
		return a;
	}

	/** A user's public profile as the viewer sees it (alias, friendship, push setting). */
	private JsonObject user(JsonObject u, int viewer) {
		JsonObject v = new JsonObject();
		// Copies the stored elements except HIDDEN keys.
		u.entrySet().stream().filter(e -> !HIDDEN.contains(e.getKey())).forEach(e -> v.add(e.getKey(), e.getValue()));
		// Stored as "+cc number"; the app gets the number alone and prefixes country_code itself.
		if (s(u, "mobile").contains(" ")) v.addProperty("mobile", s(u, "mobile").replaceAll(".* ", ""));
		int id = i(u, "id");
		// is_friend, can_push_message and alias are as the viewer sees this user.
		v.addProperty("is_friend", friends(viewer).contains(id));
		v.addProperty("can_push_message", !mutedFriends.contains(viewer + ":" + id));
		if (aliases.containsKey(viewer + ":" + id)) v.addProperty("alias", aliases.get(viewer + ":" + id));
		return v;
	}

	private String issue(String target) {
		// Six digits, zero-padded, e.g. 42 gives "000042"; it replaces any code pending for the
		// same target.
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(norm(target), code);
		System.out.println("[stub server] security code for " + target + ": " + code);
		return code;
	}

	/**
	 * Lets code outside the handlers read the pending code for a target.
	 */
	synchronized String securityCode(String target) { return codes.get(norm(target)); }

	private void checkCode(String target, String code, int error) {
		// An empty code fails; a match is removed so it works once.
		if (code.isEmpty() || !code.equals(codes.get(norm(target)))) throw new Fail(error, "验证码错误");
		codes.remove(norm(target));
	}

	/** Checks a code sent to the user's own mobile or e-mail. */
	private void checkUserCode(JsonObject u, String code) {
		// The code may have gone to the user's mobile or e-mail; the one that matches is used up.
		for (String k : new String[] {"mobile", "email"})
			if (!code.isEmpty() && code.equals(codes.get(norm(s(u, k))))) {
				codes.remove(norm(s(u, k)));
				return;
			}
		throw new Fail(E_PAY_CODE, "验证码错误");
	}

	private String need(Req r, String key) { return need(r, key, E_PARAM); }

	/**
	 * The trimmed value must be non-empty or the given error code answers.
	 */
	private String need(Req r, String key, int code) {
		if (r.s(key).isEmpty()) throw new Fail(code, "缺少参数 " + key);
		return r.s(key);
	}

	// ---- tables and JSON helpers ----

	private List<JsonObject> t(String name) { return t.computeIfAbsent(name, k -> new ArrayList<>()); }

	/**
	 * Linear search; the first row with the id, or null.
	 */
	private JsonObject find(String table, int id) {
		for (JsonObject x : t(table)) if (i(x, "id") == id) return x;
		return null;
	}

	private JsonObject add(String table, JsonObject x) {
		// Next id is the table's highest plus one, 1 when empty, so removing the highest row lets
		// its id be given again.
		x.addProperty("id", t(table).stream().mapToInt(y -> i(y, "id")).max().orElse(0) + 1);
		t(table).add(x);
		return x;
	}

	private long count(String table, java.util.function.Predicate<JsonObject> p) { return t(table).stream().filter(p).count(); }

	private JsonObject page(Req r, List<JsonObject> items, String key, int size) {
		// page starts at 1 and page_count rounds up: 25 items at 10 a page give 3 pages, page 3
		// holds items 21 to 25, and a page past the end is empty.
		int page = Math.max(1, r.i("page")), from = Math.min(items.size(), (page - 1) * size);
		return ok("page_count", (items.size() + size - 1) / size, key, G.toJsonTree(items.subList(from, Math.min(items.size(), from + size))));
	}

	/**
	 * Pairs of key and value; values go through tree().
	 */
	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], tree(kv[k + 1]));
		return o;
	}

	/**
	 * "error": 0 comes first, then the given pairs.
	 */
	static JsonObject ok(Object... kv) {
		JsonObject o = o("error", 0);
		o(kv).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
		return o;
	}

	/**
	 * JSON elements pass as they are, not copied; null becomes JsonNull, anything else goes
	 * through Gson.
	 */
	static JsonElement tree(Object v) { return v instanceof JsonElement e ? e : v == null ? JsonNull.INSTANCE : G.toJsonTree(v); }

	/**
	 * Empty or invalid text gives JsonNull, so callers only test the element's kind.
	 */
	static JsonElement parse(String s) {
		try { return s.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(s); } catch (RuntimeException e) { return JsonNull.INSTANCE; }
	}

	/**
	 * These readers give "", 0 or false for a null row, a missing key or a JSON null.
	 */
	static String s(JsonObject o, String k) { return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

	static int i(JsonObject o, String k) { return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsInt() : 0; }

	static double d(JsonObject o, String k) { return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsDouble() : 0; }

	static boolean b(JsonObject o, String k) { return o != null && o.has(k) && o.get(k).isJsonPrimitive() && o.get(k).getAsBoolean(); }

	static JsonArray arr(JsonObject o, String k) { return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray(); }

	/**
	 * Elements must be numbers; a missing key gives an empty list.
	 */
	static List<Integer> ints(JsonObject o, String k) {
		List<Integer> l = new ArrayList<>();
		arr(o, k).forEach(e -> l.add(e.getAsInt()));
		return l;
	}

	static Set<String> strings(JsonObject o, String k) {
		Set<String> l = new LinkedHashSet<>();
		arr(o, k).forEach(e -> l.add(e.getAsString()));
		return l;
	}

	/**
	 * Stores ids without duplicates, in first-seen order.
	 */
	static void put(JsonObject o, String k, Collection<Integer> ids) { o.add(k, G.toJsonTree(new ArrayList<>(new LinkedHashSet<>(ids)))); }

	/**
	 * Adds or removes one id in an id list, keeping the others in order.
	 */
	static void toggle(JsonObject o, String k, int id, boolean in) {
		Set<Integer> ids = new LinkedHashSet<>(ints(o, k));
		if (in) ids.add(id); else ids.remove(id);
		put(o, k, ids);
	}

	/**
	 * Only plain non-negative integers count: "3, x,5,,-2" gives [3, 5].
	 */
	static List<Integer> csv(String s) {
		List<Integer> l = new ArrayList<>();
		for (String x : s.split(",")) if (x.trim().matches("\\d+")) l.add(Integer.parseInt(x.trim()));
		return l;
	}

	/**
	 * Rounds to cents: 2.346 gives 2.35.
	 */
	static double money(double v) { return Math.round(v * 100) / 100.0; }

	/**
	 * One day in milliseconds, for due dates, accrual days and withdrawal steps.
	 */
	static final long DAY = 24L * 3600 * 1000;

	/**
	 * "yyyy-MM-dd HH:mm:ss", used for messages, groups and collections; iso() puts a "T" between
	 * date and time and is the form millis() reads.
	 */
	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	static String iso(long t) { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(t)); }

	/**
	 * Both use the default time zone, so iso and millis agree; unreadable text gives the current
	 * time, which makes accrued days 0.
	 */
	static long millis(String iso) {
		try { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(iso).getTime(); } catch (Exception e) { return System.currentTimeMillis(); }
	}

	/**
	 * Lowercase hex of the UTF-8 bytes.
	 */
	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Two hex characters per random byte.
	 */
	private String hex(int bytes) {
		StringBuilder b = new StringBuilder();
		for (int k = 0; k < bytes; k++) b.append(String.format("%02x", random.nextInt(256)));
		return b.toString();
	}

	/**
	 * n random decimal digits, leading zeros allowed.
	 */
	private String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int k = 0; k < n; k++) b.append(random.nextInt(10));
		return b.toString();
	}

	// ---- stored photographs and attachments ----

	private String store(byte[] data) {
		// Stores uploaded bytes under a new 32-hex id.
		String id = hex(16);
		photos.put(id, data);
		return id;
	}

	/**
	 * The first two and next two characters of the id are path folders, so the id needs at least
	 * four characters.
	 */
	String photoUrl(String id) { return base + "/photograph/" + id.substring(0, 2) + "/" + id.substring(2, 4) + "/" + id; }

	/**
	 * The crop size goes in as "w,h", 0 for a side that is not fixed.
	 */
	private String crop(String id, int w, int h) {
		return base + "/photograph/crop/" + w + "," + h + "/" + id.substring(0, 2) + "/" + id.substring(2, 4) + "/" + id;
	}

	/**
	 * Laid out like photo URLs, under /attachment.
	 */
	private String attachmentUrl(String p) { return base + "/attachment/" + p.substring(0, 2) + "/" + p.substring(2, 4) + "/" + p; }
}
