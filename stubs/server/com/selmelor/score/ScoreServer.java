/*
 * Stand-in for the game's score server (not here), for tests only: a small HTTP server on
 * 127.0.0.1 that answers /baidu/interface.php for the four actions of the score client, keeping
 * the scores in memory.
 */
package com.selmelor.score;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer implements HttpHandler {
	private static final class Entry {
		long uid;
		String name;
		int level;
		int score;
	}

	private final HttpServer server;
	/** Best score first. */
	private final List<Entry> entries = new ArrayList<Entry>();
	private long lastUid;

	public ScoreServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/baidu/interface.php", this);
		server.start();
	}

	/** The address to give the client as its score.server setting. */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			int eq = pair.indexOf('=');
			query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String action = query.get("action");
		StringBuilder body = new StringBuilder();
		if ("getUID".equals(action)) {
			body.append(++lastUid);
		} else if ("submitScore".equals(action)) {
			Entry entry = find(Long.parseLong(query.get("uid")));
			if (entry == null) {
				entry = new Entry();
				entry.uid = Long.parseLong(query.get("uid"));
			}
			entries.remove(entry);
			entry.name = query.get("name");
			entry.level = Integer.parseInt(query.get("level"));
			entry.score = Integer.parseInt(query.get("score"));
			int at = 0;
			while (at < entries.size() && entries.get(at).score >= entry.score) {
				at++;
			}
			entries.add(at, entry);
			body.append("ok");
		} else if ("getRank".equals(action)) {
			body.append(entries.indexOf(find(Long.parseLong(query.get("uid")))) + 1);
		} else if ("getPlayerData".equals(action)) {
			int end = Math.min(Integer.parseInt(query.get("end")), entries.size());
			for (int i = Integer.parseInt(query.get("start")); i < end; i++) {
				Entry e = entries.get(i);
				body.append(e.uid).append(',').append(e.name).append(',').append(e.level).append(',')
						.append(e.score).append('\n');
			}
		} else {
			exchange.sendResponseHeaders(400, -1);
			return;
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private Entry find(long uid) {
		for (Entry e : entries) {
			if (e.uid == uid) {
				return e;
			}
		}
		return null;
	}
}
