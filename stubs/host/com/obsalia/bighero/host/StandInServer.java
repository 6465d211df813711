/* Stand-in for the outside services that can't be had here: the Beldelin platform
 * (api/pay/download.beldelin.example), the ads API and its images (api/img.ads.example) and the
 * dorrevik account service (account.dorrevik.example). It listens on 127.0.0.1 and is reached as
 * the JVM's HTTP proxy, so it sees each request's full URL. Answers are computed from the request,
 * a counter and platform.json beside this file; a test may queue the next reply to a path. */

package com.obsalia.bighero.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {
	/** Every request, as "METHOD url" and, for a POST, " body". */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** The parameters of each role report. */
	public final List<Map<String, String>> roles = new CopyOnWriteArrayList<Map<String, String>>();
	public final AtomicInteger inFlight = new AtomicInteger();
	private final Map<String, Deque<String>> scripted = new ConcurrentHashMap<String, Deque<String>>();
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private final AtomicInteger counter = new AtomicInteger();
	private final JSONObject data;
	private final HttpServer server;

	public StandInServer() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/host/platform.json")), "UTF-8"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The next request to this path gets reply: host and path, as "api.beldelin.example/order/create",
	 * and for the ads API its act, as "api.ads.example/index.php?act=client.start".
	 */
	public void script(String hostPath, String reply) {
		Deque<String> queue = scripted.get(hostPath);
		if (queue == null) {
			scripted.put(hostPath, queue = new ArrayDeque<String>());
		}
		queue.add(reply);
	}

	public void handle(HttpExchange exchange) {
		inFlight.incrementAndGet();
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			String text = body.toString("UTF-8");
			requests.add(exchange.getRequestMethod() + " " + uri + (text.length() > 0 ? " " + text : ""));
			Map<String, String> params = parse(uri.getRawQuery());
			params.putAll(parse(text));
			String hostPath = host + uri.getPath() + (params.containsKey("act") ? "?act=" + params.get("act") : "");
			Deque<String> queue = scripted.get(hostPath);
			Object reply = queue != null && !queue.isEmpty() ? queue.poll() : answer(host, uri.getPath(), params);
			byte[] bytes = reply instanceof byte[] ? (byte[]) reply : String.valueOf(reply).getBytes("UTF-8");
			exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			exchange.close();
		} finally {
			inFlight.decrementAndGet();
		}
	}

	private static Map<String, String> parse(String query) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null && query.length() > 0) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static String reply(int code, String msg, Object data) throws Exception {
		return new JSONObject().put("retcode", code).put("retmsg", msg).put("data", data == null ? JSONObject.NULL : data)
				.toString();
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private synchronized Object signIn(String key) throws Exception {
		JSONObject user = users.get(key);
		boolean isNew = user == null;
		if (isNew) {
			String id = String.valueOf(10000 + users.size() + 1);
			user = new JSONObject().put("user_id", id).put("user_name", "player" + id).put("klperson", "p" + id);
			users.put(key, user);
		}
		JSONObject answer = new JSONObject(user.toString()).put("is_new_user", isNew)
				.put("klsso", md5(key + counter.incrementAndGet()));
		return reply(0, "登录成功", answer);
	}

	private Object answer(String host, String path, Map<String, String> p) throws Exception {
		if (host.equals("api.beldelin.example")) {
			if (path.equals("/user/login")) {
				return p.get("device_id") == null ? reply(1, "缺少设备号", null) : signIn("device:" + p.get("device_id"));
			}
			if (path.equals("/user/thirdLogin")) {
				String uid = new JSONObject(p.get("params")).optString("uid");
				return uid.length() == 0 ? reply(2, "会话无效", null) : signIn(p.get("channel") + ":" + uid);
			}
			if (path.equals("/order/create")) {
				if (p.get("user_id") == null) {
					return reply(3, "请先登录", null);
				}
				String orderId = "BL" + (1000 + counter.incrementAndGet());
				JSONObject order = new JSONObject().put("order_id", orderId).put("channel", p.get("channel"))
						.put("server_id", p.get("server_id")).put("partners_order_id", p.get("partners_order_id"));
				JSONObject ext = new JSONObject(p.get("ext").length() == 0 ? "{}" : p.get("ext"));
				if ("zingme".equals(p.get("channel"))) {
					order.put("encodedData", md5(orderId + ext.optString("amount")));
				}
				if ("kkkwan".equals(p.get("channel"))) {
					order.put("sign", md5(orderId + ext.optString("uid"))).put("access_token", "at" + orderId)
							.put("refresh_token", "rt" + orderId);
				}
				return reply(0, "下单成功", order);
			}
			if (path.equals("/server/list")) {
				return reply(0, "ok", data.getJSONArray("servers"));
			}
			if (path.equals("/version/check")) {
				String version = data.getString("last_version");
				return reply(0, "ok", new JSONObject().put("last_version", version).put("force_update",
						data.getBoolean("force_update")).put("update_url",
						"http://download.beldelin.example/" + p.get("package") + "-" + version + ".apk"));
			}
			if (path.equals("/role/report")) {
				roles.add(p);
			}
			return reply(0, "ok", null);
		}
		if (host.equals("download.beldelin.example")) {
			return path.endsWith("-" + data.getString("last_version") + ".apk") ? new byte[] { 'P', 'K', 3, 4 } : null;
		}
		if (host.equals("pay.beldelin.example")) {
			return "<html><body><button onclick=\"js2java.beldelinAlipay('gold','6')\">Alipay</button>"
					+ "<button onclick=\"js2java.beldelinClose()\">Close</button></body></html>";
		}
		if (host.equals("api.ads.example")) {
			if (!"client.start".equals(p.get("act"))) {
				return reply(0, "ok", null);
			}
			JSONArray ads = new JSONArray();
			String aids = "," + p.get("aids") + ",";
			JSONArray all = data.getJSONArray("ads");
			for (int i = 0; i < all.length(); i++) {
				JSONObject ad = new JSONObject(all.getJSONObject(i).toString());
				if (aids.contains("," + ad.getString("id") + ",")) {
					ads.put(ad.put("horizontal_pic", "http://img.ads.example/h" + ad.getString("id") + ".png")
							.put("vertical_pic", "http://img.ads.example/v" + ad.getString("id") + ".png"));
				}
			}
			return reply(0, "ok", ads);
		}
		if (host.equals("img.ads.example")) {
			return Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		}
		if (host.equals("account.dorrevik.example")) {
			if (path.equals("/user/resetPassword")) {
				String password = p.get("password");
				return password == null || password.length() < 6 ? reply(1, "密码不能少于6位", null)
						: reply(0, "ok", new JSONObject().put("id", p.get("id")));
			}
			int page = Integer.parseInt(p.get("page"));
			JSONArray items = new JSONArray();
			for (int i = (page - 1) * 10 + 1; i <= Math.min(page * 10, data.getInt("list_size")); i++) {
				items.put(new JSONObject().put("id", i).put("name", "item " + i));
			}
			return reply(0, "ok", items);
		}
		return null;
	}
}
