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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's server, which can't be had: a small HTTP server on this machine that
 * answers the SDK's calls in the JSON shapes its parsers read. It keeps what the calls send (the
 * tokens it issues, the likes) and what its operator adds (apps, games, the current version).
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

	@Override
	public void handle(HttpExchange exchange) throws IOException {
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
		}
		return error(40400, "unknown call " + path);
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
		if (body.length > 0) {
			parseForm(new String(body, "utf-8"), params);
		}
		return params;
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
