// Stand-in for the platform's protocol endpoint and its in-memory data, served on a loopback port.
package com.nd.commplatform.local;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlatformServer {
	public static final int CODE_UNKNOWN_APP = 1;
	public static final int CODE_SESSION_INVALID = 2;
	public static final int CODE_UNKNOWN_SERVICE = 3;
	public static final int CODE_ACCOUNT_NOT_EXIST = 4;
	public static final int CODE_WRONG_SMS_CODE = 5;
	public static final int CODE_NOT_LOGGED_IN = -11;
	public static final String DEFAULT_ACCOUNT = "demo";

	public static class App {
		public final int appId;
		public final String name;
		public byte[] icon;
		public String updateTime = "2000-01-01 12:00:00";
		public String desc;
		public String awardName;
		public int awardCount;
		public String ext;
		public String packageName;
		public String version;
		public int versionCode;
		public byte[] apk;

		public App(int appId, String name) {
			this.appId = appId;
			this.name = name;
		}
	}

	public static class Account {
		public final String name;
		public final String uin;
		public String password;
		public String phone;

		public Account(String name, String uin, String password) {
			this.name = name;
			this.uin = uin;
			this.password = password;
		}
	}

	/** An order; billing never pays, so every order stays unpaid. */
	public static class Order {
		public final String serial;
		public final String productId;
		public final String goodsName;
		public final int count;
		public final boolean paid = false;

		public Order(String serial, String productId, String goodsName, int count) {
			this.serial = serial;
			this.productId = productId;
			this.goodsName = goodsName;
			this.count = count;
		}
	}

	/** A goods item of the virtual store; fee type 1 non-consumable, 4 consumable, 2 subscription. */
	public static class Goods {
		public final String productId;
		public final String name;
		public final String cateId;
		public final int feeType;

		public Goods(String productId, String name, String cateId, int feeType) {
			this.productId = productId;
			this.name = name;
			this.cateId = cateId;
			this.feeType = feeType;
		}
	}

	/** Goods the user owns: remaining count (-1 without limit), device limit, subscription times. */
	public static class Holding {
		public final Goods goods;
		public int remainCount;
		public boolean usableOnThisDevice = true;
		public String startTime;
		public String endTime;
		public byte[] icon;

		public Holding(Goods goods, int remainCount) {
			this.goods = goods;
			this.remainCount = remainCount;
		}
	}

	private static PlatformServer instance;

	public final Map<Integer, App> apps = Collections.synchronizedMap(new LinkedHashMap<Integer, App>());
	public final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<String, Account>());
	public final Map<String, String> remarks = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	public final Map<String, String> smsCodes = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	public final Map<String, String> categories = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	public final List<Goods> goods = Collections.synchronizedList(new ArrayList<Goods>());
	public final Map<String, Holding> holdings = Collections.synchronizedMap(new LinkedHashMap<String, Holding>());
	public final Set<Integer> promoted = Collections.synchronizedSet(new HashSet<Integer>());
	public final List<String> awards = Collections.synchronizedList(new ArrayList<String>());
	public final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
	public final Map<Integer, Integer> clicks = Collections.synchronizedMap(new LinkedHashMap<Integer, Integer>());
	public final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final HttpServer server;

	/**
	 * The running stand-in; the first call starts it and points ProtocolConfig's setting at it.
	 */
	public static synchronized PlatformServer getInstance() {
		if (instance == null) {
			try {
				instance = new PlatformServer();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty(ProtocolConfig.URL_SETTING, "http://127.0.0.1:" + instance.server.getAddress().getPort());
		return instance;
	}

	private PlatformServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/apk/", exchange -> {
			App app = apps.get(Integer.valueOf(exchange.getRequestURI().getPath().substring("/apk/".length())));
			if (app == null || app.apk == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			exchange.sendResponseHeaders(200, app.apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(app.apk);
			}
		});
		server.createContext("/", exchange -> {
			Map<String, String> request = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			requests.add(request);
			byte[] answer = encode(answer(request)).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		reset();
	}

	/** Forgets all data and recorded requests; the platform keeps its one account. */
	public void reset() {
		apps.clear();
		accounts.clear();
		remarks.clear();
		smsCodes.clear();
		messages.clear();
		clicks.clear();
		orders.clear();
		categories.clear();
		goods.clear();
		holdings.clear();
		promoted.clear();
		awards.clear();
		sessions.clear();
		requests.clear();
		accounts.put(DEFAULT_ACCOUNT, new Account(DEFAULT_ACCOUNT, "10000001", "123456"));
	}

	public String apkUrl(int appId) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/apk/" + appId;
	}

	public Map<String, String> lastRequest() {
		return requests.isEmpty() ? null : requests.get(requests.size() - 1);
	}

	private Map<String, String> answer(Map<String, String> request) {
		Map<String, String> answer = new LinkedHashMap<String, String>();
		String session = request.get("SessionId");
		if (session != null && !sessions.contains(session)) {
			answer.put("ResultCode", String.valueOf(CODE_SESSION_INVALID));
			return answer;
		}
		String service = String.valueOf(request.get("ServiceId"));
		if (service.equals("14")) {
			App app = apps.get(Integer.valueOf(request.get("AppId")));
			if (app == null || app.icon == null) {
				answer.put("ResultCode", String.valueOf(CODE_UNKNOWN_APP));
				return answer;
			}
			String checkSum = HashUtil.md5(app.icon);
			answer.put("ResultCode", "0");
			if (checkSum.equals(request.get("CheckSum"))) {
				answer.put("CheckSum", "ffffffffffffffffffffffffffffffff");
			} else {
				answer.put("CheckSum", checkSum);
				answer.put("IconData", Base64.getEncoder().encodeToString(app.icon));
			}
		} else if (service.equals("97")) {
			answer.put("ResultCode", "0");
			answer.put("AppCount", String.valueOf(apps.size()));
		} else {
			answer.put("ResultCode", String.valueOf(CODE_UNKNOWN_SERVICE));
		}
		return answer;
	}

	private static Map<String, String> parse(String body) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static String encode(Map<String, String> values) {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
		}
		return builder.toString();
	}
}
