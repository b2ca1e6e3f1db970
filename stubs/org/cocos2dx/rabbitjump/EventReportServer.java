// Stand-in for the game's event-report server (Logview/mobileGameQuery.do?opType=GameEventAdd) on the loopback address.
package org.cocos2dx.rabbitjump;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs an HTTP server on a loopback port chosen by the system, records each GameEventAdd request
 * that has an event parameter and answers 400 to others; getEvents returns a copy, and stop shuts
 * the server.
 */
public class EventReportServer {
	public static class Event {
		public final String gameId;
		public final String mac;
		public final String event;

		Event(String gameId, String mac, String event) {
			this.gameId = gameId;
			this.mac = mac;
			this.event = event;
		}
	}

	private final HttpServer server;
	private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

	public EventReportServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/Logview/mobileGameQuery.do", exchange -> {
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			byte[] answer;
			if ("GameEventAdd".equals(query.get("opType")) && query.containsKey("event")) {
				events.add(new Event(query.get("gameid"), query.get("mac"), query.get("event")));
				answer = "ok".getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, answer.length);
			} else {
				answer = "bad request".getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(400, answer.length);
			}
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	private static Map<String, String> parse(String rawQuery) {
		Map<String, String> values = new HashMap<String, String>();
		if (rawQuery == null) {
			return values;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	public String getAddress() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public List<Event> getEvents() {
		return new ArrayList<Event>(events);
	}

	public void stop() {
		server.stop(0);
	}
}
