package com.drateno.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's server, which can't be had: a small HTTP server on this machine that
 * answers the SDK's calls in the JSON shapes its parsers read. It keeps what the calls send (the
 * tokens it issues, the likes, the statuses and follows of SNS users) and what its operator adds
 * (apps, games, the current version, SNS services and their users). Its SNS sign-in page signs in
 * the first user added to that SNS, at once, and leads back to the drateno:// redirect.
 * Point com.drateno.sdk.Build at it with -Ddrateno.api.server=&lt;getUrl()&gt;.
 */
public class SdkServer implements HttpHandler {

	/** Token lifetime, two hours. */
	private static final long TOKEN_LIFETIME = 7200000L;

	private final HttpServer server;
	private final Map<String, String> appSecrets = new HashMap<String, String>();
	private final Map<String, JSONArray> thirdPartyKeys = new HashMap<String, JSONArray>();
	private final Map<String, String> tokenApps = new HashMap<String, String>();
	private final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
	private final JSONArray games = new JSONArray();
	private JSONObject version;
	private final JSONArray snsServices = new JSONArray();
	/** Per SNS: its users by uid, in the order added. */
	private final Map<String, Map<String, JSONObject>> snsUsers = new HashMap<String, Map<String, JSONObject>>();
	/** Per SNS: "follower followee" pairs. */
	private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	/** SNS token to {sns_id, uid, app_key}. */
	private final Map<String, JSONObject> snsTokens = new HashMap<String, JSONObject>();
	/** Per SNS and uid ("sns uid"): the statuses posted, oldest first. */
	private final Map<String, List<JSONObject>> statuses = new HashMap<String, List<JSONObject>>();
	private int nextStatusId = 1;

	private SdkServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/**
	 * Starts a server on the port, or on a free one for 0.
	 */
	public static SdkServer start(int port) throws IOException {
		return new SdkServer(port);
	}

	/**
	 * The base address, ending in "/".
	 */
	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void addApp(String appKey, String appSecret) {
		appSecrets.put(appKey, appSecret);
	}

	/**
	 * A key the app holds for another platform: type, os, app_key, app_secret.
	 */
	public synchronized void addThirdPartyKey(String appKey, JSONObject key) {
		if (!thirdPartyKeys.containsKey(appKey)) {
			thirdPartyKeys.put(appKey, new JSONArray());
		}
		thirdPartyKeys.get(appKey).put(key);
	}

	public synchronized void addGame(String title, String imageUrl, String link) throws JSONException {
		games.put(new JSONObject().put("title", title).put("image_url", imageUrl).put("link", link));
	}

	public synchronized void setVersion(String name, int code, String minName, int minCode,
			String description, String downloadUrl) throws JSONException {
		version = new JSONObject().put("current_version_name", name).put("current_version_code", code)
				.put("min_version_name", minName).put("min_version_code", minCode)
				.put("description", description).put("download_url", downloadUrl);
	}

	public synchronized void addSns(String id, String name, int charsLimit) throws JSONException {
		snsServices.put(new JSONObject().put("id", id).put("name", name).put("icon_url", getUrl() + "icons/" + id + ".png")
				.put("chars_limit", charsLimit));
		snsUsers.put(id, new LinkedHashMap<String, JSONObject>());
		follows.put(id, new HashSet<String>());
	}

	/**
	 * A user of the SNS with uid, screen_name and the other keys of users/show.json; "official":
	 * true marks the SDK's own accounts there.
	 */
	public synchronized void addSnsUser(String snsId, JSONObject user) throws JSONException {
		snsUsers.get(snsId).put(user.getString("uid"), user.put("sns_id", snsId));
	}

	public synchronized void addFollow(String snsId, String followerUid, String followeeUid) {
		follows.get(snsId).add(followerUid + " " + followeeUid);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (exchange.getRequestURI().getPath().equals("/sns/signin")) {
			String location;
			synchronized (this) {
				location = signIn(exchange.getRequestURI().getRawQuery());
			}
			exchange.getResponseHeaders().set("Location", location);
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
			return;
		}
		JSONObject answer;
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			Map<String, String> params = readParams(exchange);
			synchronized (this) {
				answer = answer(path, params);
			}
		} catch (Exception e) {
			answer = error(500, String.valueOf(e));
		}
		byte[] body = answer.toString().getBytes("utf-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(String path, Map<String, String> params) throws JSONException {
		if (path.equals("oauth2/authorize.json")) {
			return authorize(params);
		}
		String appKey = tokenApps.get(params.get("access_token"));
		if (appKey == null) {
			return error(40306, "access_token is missing or unknown");
		}
		if (path.equals("app/thirdparty_appkeys.json")) {
			JSONArray keys = new JSONArray();
			JSONArray all = thirdPartyKeys.get(appKey);
			for (int i = 0; all != null && i < all.length(); i++) {
				if (all.getJSONObject(i).optString("os").equals(params.get("os"))) {
					keys.put(all.getJSONObject(i));
				}
			}
			return new JSONObject().put("keys", keys);
		} else if (path.equals("games/moregames.json")) {
			return new JSONObject().put("games", new JSONArray(games.toString()));
		} else if (path.equals("games/check_updates.json")) {
			return version != null ? new JSONObject(version.toString()) : error(40401, "no version");
		} else if (path.equals("like/like.json")) {
			if (!likes.containsKey(appKey)) {
				likes.put(appKey, new HashSet<String>());
			}
			likes.get(appKey).add(params.get("client_id"));
			return likeCounts(appKey);
		} else if (path.equals("like/counts.json")) {
			return likeCounts(appKey);
		} else if (path.equals("sns/list.json")) {
			return new JSONObject().put("sns", new JSONArray(snsServices.toString()));
		} else if (path.equals("sns/authorize.json")) {
			String snsId = params.get("sns_id");
			if (!snsUsers.containsKey(snsId)) {
				return error(40402, "unknown sns_id");
			}
			return new JSONObject().put("sns_id", snsId)
					.put("url", getUrl() + "sns/signin?sns_id=" + snsId + "&app_key=" + appKey);
		}
		JSONObject account = snsTokens.get(params.get("sns_access_token"));
		if (account == null || !account.getString("sns_id").equals(params.get("sns_id"))) {
			return error(40307, "sns_access_token is missing or unknown");
		}
		return answerSns(path, params, account.getString("sns_id"), account.getString("uid"), appKey);
	}

	/**
	 * The calls made for a signed-in SNS user.
	 */
	private JSONObject answerSns(String path, Map<String, String> params, String snsId, String uid, String appKey)
			throws JSONException {
		String target = params.containsKey("uid") || params.containsKey("screen_name") ? findUid(snsId, params.get("uid"),
				params.get("screen_name")) : uid;
		if (target == null) {
			return error(40403, "no such user");
		}
		if (path.equals("statuses/update.json") || path.equals("statuses/pic_update.json")) {
			JSONObject status = new JSONObject().put("id", nextStatusId++).put("text", params.get("status"))
					.put("created_at", System.currentTimeMillis());
			if (params.containsKey("lat")) {
				status.put("lat", params.get("lat")).put("long", params.get("long"));
			}
			if (path.equals("statuses/pic_update.json")) {
				if (!params.containsKey("pic_size")) {
					return error(40010, "no picture");
				}
				status.put("pic_size", Integer.parseInt(params.get("pic_size"))).put("pic_type", params.get("pic_type"));
			}
			List<JSONObject> list = statuses.get(snsId + " " + uid);
			if (list == null) {
				list = new ArrayList<JSONObject>();
				statuses.put(snsId + " " + uid, list);
			}
			list.add(status);
			return status;
		} else if (path.equals("statuses/user_timeline.json")) {
			List<JSONObject> list = statuses.get(snsId + " " + target);
			List<Object> newestFirst = new ArrayList<Object>();
			for (int i = list == null ? -1 : list.size() - 1; i >= 0; i--) {
				newestFirst.add(list.get(i));
			}
			return page(snsId, newestFirst, params).put("statuses", pageItems(newestFirst, params));
		} else if (path.equals("users/show.json")) {
			return user(snsId, target);
		} else if (path.equals("friendships/create.json")) {
			follows.get(snsId).add(uid + " " + target);
			return user(snsId, target);
		} else if (path.equals("friendships/drateno/create.json")) {
			JSONArray followed = new JSONArray();
			for (JSONObject user : snsUsers.get(snsId).values()) {
				if (user.optBoolean("official")) {
					follows.get(snsId).add(uid + " " + user.getString("uid"));
					followed.put(user(snsId, user.getString("uid")));
				}
			}
			return new JSONObject().put("sns_id", snsId).put("users", followed);
		} else if (path.equals("friendships/show.json")) {
			String other = findUid(snsId, params.get("target_id"), params.get("target_screen_name"));
			if (other == null) {
				return error(40403, "no such user");
			}
			return new JSONObject().put("sns_id", snsId)
					.put("target", new JSONObject().put("id", other).put("screen_name", user(snsId, other).getString("screen_name")))
					.put("source", new JSONObject().put("following", follows.get(snsId).contains(uid + " " + other))
							.put("followed_by", follows.get(snsId).contains(other + " " + uid)));
		} else if (path.startsWith("friendships/")) {
			String kind = path.substring("friendships/".length(), path.indexOf('.'));
			boolean ids = kind.endsWith("/ids");
			List<Object> found = new ArrayList<Object>();
			for (String other : snsUsers.get(snsId).keySet()) {
				boolean following = follows.get(snsId).contains(target + " " + other);
				boolean followed = follows.get(snsId).contains(other + " " + target);
				boolean byApp = false;
				for (JSONObject token : snsTokens.values()) {
					byApp |= token.getString("uid").equals(other) && token.getString("sns_id").equals(snsId)
							&& token.getString("app_key").equals(appKey);
				}
				if (kind.startsWith("friends") ? following : kind.startsWith("followers") ? followed
						: following && followed && (!kind.endsWith("by_application") || byApp)) {
					found.add(ids ? other : user(snsId, other));
				}
			}
			return page(snsId, found, params).put(ids ? "ids" : "users", pageItems(found, params));
		}
		return error(40400, "unknown call " + path);
	}

	private String findUid(String snsId, String uid, String screenName) throws JSONException {
		for (JSONObject user : snsUsers.get(snsId).values()) {
			if (user.getString("uid").equals(uid) || user.optString("screen_name").equals(screenName)) {
				return user.getString("uid");
			}
		}
		return null;
	}

	/**
	 * The user as users/show.json gives it, with its follow counts.
	 */
	private JSONObject user(String snsId, String uid) throws JSONException {
		int friends = 0;
		int followers = 0;
		for (String pair : follows.get(snsId)) {
			friends += pair.startsWith(uid + " ") ? 1 : 0;
			followers += pair.endsWith(" " + uid) ? 1 : 0;
		}
		return new JSONObject(snsUsers.get(snsId).get(uid).toString()).put("friends_count", friends)
				.put("followers_count", followers);
	}

	/**
	 * Paging keys for "count" items from "cursor" on; next_cursor is 0 on the last page.
	 */
	private static JSONObject page(String snsId, List<Object> items, Map<String, String> params) throws JSONException {
		int cursor = params.containsKey("cursor") ? Integer.parseInt(params.get("cursor")) : 0;
		int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : 20;
		int next = cursor + count < items.size() ? cursor + count : 0;
		return new JSONObject().put("sns_id", snsId).put("total_number", items.size())
				.put("previous_cursor", Math.max(0, cursor - count)).put("next_cursor", next);
	}

	private static JSONArray pageItems(List<Object> items, Map<String, String> params) {
		int cursor = params.containsKey("cursor") ? Integer.parseInt(params.get("cursor")) : 0;
		int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : 20;
		JSONArray array = new JSONArray();
		for (int i = cursor; i < items.size() && i < cursor + count; i++) {
			array.put(items.get(i));
		}
		return array;
	}

	/**
	 * The SNS's sign-in page: signs in the SNS's first user for the app and leads back to the
	 * redirect that carries the SNS token.
	 */
	private String signIn(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parseForm(query, params);
		String snsId = params.get("sns_id");
		Map<String, JSONObject> users = snsUsers.get(snsId);
		if (users == null || users.isEmpty()) {
			return "drateno://oauth?success=false";
		}
		String uid = users.keySet().iterator().next();
		String token = UUID.randomUUID().toString().replace("-", "");
		try {
			snsTokens.put(token, new JSONObject().put("sns_id", snsId).put("uid", uid).put("app_key", params.get("app_key")));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return "drateno://oauth?success=true&sns_id=" + snsId + "&uid=" + uid + "&access_token=" + token;
	}

	/**
	 * Issues a token to a registered app whose secret matches.
	 */
	private JSONObject authorize(Map<String, String> params) throws JSONException {
		String secret = appSecrets.get(params.get("app_key"));
		if (secret == null || !secret.equals(params.get("app_secret"))) {
			return error(40301, "unknown app_key or wrong app_secret");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokenApps.put(token, params.get("app_key"));
		return new JSONObject().put("access_token", token)
				.put("expiration", System.currentTimeMillis() + TOKEN_LIFETIME);
	}

	private JSONObject likeCounts(String appKey) throws JSONException {
		Set<String> clients = likes.get(appKey);
		return new JSONObject().put("counts", clients == null ? 0 : clients.size());
	}

	private static JSONObject error(int code, String message) {
		try {
			return new JSONObject().put("error_code", code).put("error", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The query's parameters and those of a form body, values URL-decoded.
	 */
	private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9), params);
		} else if (body.length > 0) {
			parseForm(new String(body, "utf-8"), params);
		}
		return params;
	}

	/**
	 * Form fields are URL-decoded like a form body's; a file field keeps its size and type as
	 * "&lt;name&gt;_size" and "&lt;name&gt;_type".
	 */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params) throws IOException {
		String text = new String(body, "ISO-8859-1");
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String value = part.substring(headerEnd + 4, part.length() - 2);
			int typeAt = part.indexOf("Content-Type: ");
			if (typeAt >= 0 && typeAt < headerEnd) {
				params.put(name + "_size", String.valueOf(value.length()));
				params.put(name + "_type", part.substring(typeAt + 14, headerEnd));
			} else {
				params.put(name, URLDecoder.decode(new String(value.getBytes("ISO-8859-1"), "utf-8"), "utf-8"));
			}
		}
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bos.write(buffer, 0, n);
		}
		return bos.toByteArray();
	}
}
