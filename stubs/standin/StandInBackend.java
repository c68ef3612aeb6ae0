/*
 * Stand-in for the SDK's own servers (account, pay, configuration, statistics, tasks, chat and
 * resources), which cannot be had. It is not the real backend: one plain HTTP and HTTPS server on
 * 127.0.0.1:80 and :443 (another loopback address through the property standin.address) that answers each endpoint a job calls, in the reply format the code parses,
 * computing each answer from the request (accounts registered in memory, orders numbered and left
 * unpaid, role reports and statistics recorded). The online configuration and the update check come
 * from stubs/standin-config.json; the configuration's "lns" lists the login names used by name and
 * password from the requesting device. Host names reach it through -Djdk.net.hosts.file=stubs/hosts; https
 * uses the PKCS12 key store that keytool makes at build time (system property standin.keystore).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInBackend implements HttpHandler {

	/** One account: registered by name and password, quick registration or an open (oauth) login. */
	static final class Account {
		String loginName, password, gameUid, sessionToken, nickName, facebookUserId;
	}

	private static StandInBackend instance;

	private final JSONObject config;
	private final Map<String, Account> accountsByName = new HashMap<String, Account>();
	private final Map<String, Account> accountsByUid = new HashMap<String, Account>();
	private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
	private final Set<String> paidOrders = new HashSet<String>();
	private final Map<String, List<String>> chatMessages = new HashMap<String, List<String>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The login names used by name and password from each device (the paysdk-uid header), oldest first. */
	private final Map<String, Set<String>> loginNamesByDevice = new HashMap<String, Set<String>>();
	private final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());
	private int nextId = 1000;

	private StandInBackend(JSONObject config) {
		this.config = config;
	}

	/** Starts the server once per JVM; later calls return the running one. */
	public static synchronized StandInBackend start() throws Exception {
		if (instance != null) {
			return instance;
		}
		String configPath = System.getProperty("standin.config", "stubs/standin-config.json");
		StandInBackend backend = new StandInBackend(new JSONObject(new String(Files.readAllBytes(Paths.get(configPath)), "UTF-8")));
		String address = System.getProperty("standin.address", "127.0.0.1");
		HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
		http.createContext("/", backend);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext(System.getProperty("standin.keystore"))));
		https.createContext("/", backend);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		instance = backend;
		return backend;
	}

	private static SSLContext sslContext(String keyStorePath) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keyStorePath);
		try {
			ks.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	// ---- what a test may read or set ----

	/** The parameters of every request made to the path so far, oldest first. */
	public List<Map<String, String>> requestsTo(String path) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		synchronized (requests) {
			for (String[] r : requests) {
				if (r[0].equals(path)) {
					result.add(parseForm(r[1]));
				}
			}
		}
		return result;
	}

	/** Marks an order paid: only a test's own call does this. */
	public synchronized void setPaid(String cpOrderId) {
		paidOrders.add(cpOrderId);
	}

	/** Sets one key of the online configuration that the SDK loads from now on. */
	public synchronized void setOnline(String key, Object value) throws JSONException {
		config.getJSONObject("online").put(key, value);
	}

	/** Queues a live-chat message for a conversation. */
	public synchronized void postChatMessage(String conversationId, String content) {
		if (!chatMessages.containsKey(conversationId)) {
			chatMessages.put(conversationId, new ArrayList<String>());
		}
		chatMessages.get(conversationId).add(content);
	}

	/** Serves a file under the name the configuration gives a download endpoint. */
	public synchronized void putFile(String name, byte[] content) {
		files.put(name, content);
	}

	// ---- the server ----

	@Override
	public void handle(HttpExchange exchange) {
		try {
			String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			String path = exchange.getRequestURI().getPath();
			String form = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
			byte[] body = readAll(exchange.getRequestBody());
			if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
				body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
			}
			if (body.length > 0) {
				form = form.length() == 0 ? new String(body, "UTF-8") : form + "&" + new String(body, "UTF-8");
			}
			requests.add(new String[] { path, form });
			Object reply;
			synchronized (this) {
				reply = answer(host, path, exchange.getRequestHeaders().getFirst("paysdk-uid"), parseForm(form));
			}
			byte[] out;
			String type = "application/json; charset=utf-8";
			if (reply instanceof byte[]) {
				out = (byte[]) reply;
				type = "application/octet-stream";
			} else {
				String text = String.valueOf(reply);
				if (text.startsWith("<")) {
					type = "text/html; charset=utf-8";
				} else if (!text.startsWith("{")) {
					type = "text/plain; charset=utf-8";
				}
				out = text.getBytes("UTF-8");
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			exchange.close();
		}
	}

	/** The reply to one request: a JSON or text String, an HTML page, file bytes, or null for 404. */
	private Object answer(String host, String path, String device, Map<String, String> p) throws Exception {
		if (path.equals("/usercenter/login")) {
			String reply = "register".equals(p.get("ac")) ? register(p) : login(p);
			if (new JSONObject(reply).getJSONObject("state").getInt("code") == 0) {
				if (!loginNamesByDevice.containsKey(device)) {
					loginNamesByDevice.put(device, new LinkedHashSet<String>());
				}
				loginNamesByDevice.get(device).add(p.get("ln"));
			}
			return reply;
		} else if (path.equals("/usercenter/quickreg")) {
			Account a = newAccount("guest" + nextId, p.get("psw"));
			return ok(new JSONObject().put("loginname", a.loginName).put("gameuid", a.gameUid).put("sessiontoken", a.sessionToken));
		} else if (path.equals("/usercenter/openlogin")) {
			String name = "open" + p.get("type") + ":" + p.get("openid");
			Account a = accountsByName.containsKey(name) ? accountsByName.get(name) : newAccount(name, null);
			return ok(new JSONObject().put("gameuid", a.gameUid).put("sessiontoken", a.sessionToken).put("nickname", a.nickName));
		} else if (path.equals("/usercenter/get_binded_info")) {
			Account a = session(p);
			if (a == null) {
				return state(1003, "not logged in");
			}
			JSONObject info = new JSONObject();
			if (a.facebookUserId != null) {
				info.put("facebookuserid", a.facebookUserId);
			}
			return ok(new JSONObject().put("acc_bined_info", info));
		} else if (path.equals("/usercenter/bindfacebook")) {
			Account a = session(p);
			if (a == null) {
				return state(1003, "not logged in");
			}
			a.facebookUserId = p.get("fbuserID");
			return ok(new JSONObject());
		} else if (path.equals("/uc/loadaccountlist")) {
			return contains(config.optJSONArray("cm_confirm_channels"), p.get("channel")) ? "2" : "1";
		} else if (path.equals("/gamestat/asfinit")) {
			return new JSONObject().put("open", config.optBoolean("appsflyer_open", true)).toString();
		} else if (path.equals("/payapi/corp/pay.do")) {
			String orderNo = newOrder(p);
			return page("Pay order " + orderNo + " for " + p.get("productName") + ": " + p.get("price") + " (unpaid)");
		} else if (path.equals("/payapi/gwallet")) {
			return ok(new JSONObject().put("orderid", newOrder(p)));
		} else if (path.equals("/payapi/corp/check_pay_result.do") || path.equals("/payapi/corp/check_goolgepay_result.do")) {
			Map<String, String> order = orders.get(p.get("cporderid"));
			if (order == null || !paidOrders.contains(p.get("cporderid"))) {
				return state(1000, "unpaid");
			}
			return ok(new JSONObject().put("cporderid", p.get("cporderid")).put("price", Integer.parseInt(order.get("price")))
					.put("ext", String.valueOf(order.get("ext"))));
		} else if (path.equals("/rebate/check")) {
			boolean hit = false;
			for (Map<String, String> order : orders.values()) {
				hit |= paidOrders.contains(order.get("cporderid")) && p.get("gameuid") != null && p.get("gameuid").equals(order.get("uid"));
			}
			return ok(new JSONObject().put("hit", hit).put("activityUrl", config.optString("rebate_activity_url")));
		} else if (path.equals("/wss/cache")) {
			List<String> queue = chatMessages.get(p.get("covnid"));
			if (queue == null || queue.isEmpty()) {
				return new JSONObject().put("status", 204).put("content", "").toString();
			}
			return new JSONObject().put("status", 200).put("content", queue.remove(0)).toString();
		} else if (path.equals("/sdkupdate/android.do") && host.startsWith("configservice.")) {
			return update();
		} else if (config.getJSONObject("downloads").has(host + path)) {
			return files.get(config.getJSONObject("downloads").getString(host + path));
		} else if (path.equals(config.optString("online_config_path"))) {
			Set<String> names = loginNamesByDevice.get(device);
			return new JSONObject(config.getJSONObject("online").toString())
					.put("lns", new JSONArray(names == null ? Collections.<String>emptySet() : names)).toString();
		} else if (path.equals("/gamestat/logonstat") || path.equals("/updatecheck.do") || path.equals("/ext/usertask/submitInviteData")
				|| (path.equals("/usercenter/tasklist") && host.startsWith("account.sdk-host."))) {
			return ok(new JSONObject());
		}
		// Everything else the SDK opens is a web page shown in its web views.
		return page(host + path);
	}

	/**
	 * The update check: the APK (with the update type) and the resource zip that the configuration
	 * names are offered only while their files are served, each with the checksum of the bytes
	 * served (an MD5 for the APK, a CRC32 for the zip, as the SDK checks them).
	 */
	private String update() throws Exception {
		JSONObject reply = new JSONObject(config.getJSONObject("apkupdate").toString());
		byte[] apk = served(reply.optString("apkupdate_apkurl"));
		if (apk == null) {
			reply.put("apkupdate_apkurl", "").remove("update_type");
		} else {
			reply.put("apkupdate_md5", String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(apk))));
		}
		byte[] zip = served(reply.optString("obb_url"));
		if (zip == null) {
			reply.put("obb_url", "");
		} else {
			java.util.zip.CRC32 crc = new java.util.zip.CRC32();
			crc.update(zip);
			reply.put("obb_md5", String.format("%08X", crc.getValue()));
		}
		return reply.toString();
	}

	/** The bytes served at a URL, or null. */
	private byte[] served(String url) throws JSONException {
		return files.get(config.getJSONObject("downloads").optString(url.replaceFirst("^https?://", ""), null));
	}

	private String login(Map<String, String> p) throws JSONException {
		Account a = accountsByName.get(p.get("ln"));
		if (contains(config.optJSONArray("forbidden_logins"), p.get("ln"))) {
			return reply(1010, "account forbidden", new JSONObject().put("redirecturl", config.optString("forbidden_redirect_url")));
		}
		if (a == null || a.password == null || !a.password.equals(p.get("psw"))) {
			return state(1001, "wrong login name or password");
		}
		a.sessionToken = UUID.randomUUID().toString().replace("-", "");
		return ok(new JSONObject().put("gameuid", a.gameUid).put("sessiontoken", a.sessionToken).put("nickname", a.nickName));
	}

	private String register(Map<String, String> p) throws JSONException {
		if (p.get("ln") == null || accountsByName.containsKey(p.get("ln"))) {
			return state(1002, "login name already registered");
		}
		Account a = newAccount(p.get("ln"), p.get("psw"));
		return ok(new JSONObject().put("gameuid", a.gameUid).put("sessiontoken", a.sessionToken));
	}

	private Account newAccount(String loginName, String password) {
		Account a = new Account();
		int id = nextId++;
		a.loginName = loginName;
		a.password = password;
		a.gameUid = "" + id;
		a.sessionToken = UUID.randomUUID().toString().replace("-", "");
		a.nickName = "player" + id;
		accountsByName.put(loginName, a);
		accountsByUid.put(a.gameUid, a);
		return a;
	}

	/** The account whose game uid and session token the request carries, or null. */
	private Account session(Map<String, String> p) {
		Account a = accountsByUid.get(p.get("gameuid"));
		return a != null && a.sessionToken.equals(p.get("sessiontoken")) ? a : null;
	}

	private String newOrder(Map<String, String> p) {
		String orderNo = "SO" + (nextId++);
		Map<String, String> order = new HashMap<String, String>(p);
		order.put("orderno", orderNo);
		orders.put(p.get("cporderid"), order);
		return orderNo;
	}

	private static boolean contains(JSONArray array, String value) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static String ok(JSONObject data) throws JSONException {
		return reply(0, "", data);
	}

	private static String state(int code, String msg) throws JSONException {
		return reply(code, msg, new JSONObject());
	}

	private static String reply(int code, String msg, JSONObject data) throws JSONException {
		return new JSONObject().put("state", new JSONObject().put("code", code).put("msg", msg)).put("data", data).toString();
	}

	private static String page(String title) {
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> result = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (Exception e) {
					result.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return result;
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
