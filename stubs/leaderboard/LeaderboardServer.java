// Plain stand-in for the game's leaderboard server, which is not rebuilt: an in-memory HTTP server
// on loopback with one table per game id, keeping each name's best score. It answers GET
// /submit, /top10 and /findme (query: game, score, name URL-encoded) with one entry a line:
// position, URL-encoded name and score, tab-separated.
// Start: java -cp target/classes leaderboard.LeaderboardServer [port, default 8642]
package leaderboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class LeaderboardServer {
	private static final int LIST_SIZE = 10;

	private static final class Entry {
		final String name;
		final int score;

		Entry(String name, int score) {
			this.name = name;
			this.score = score;
		}
	}

	/** Each game's entries, best score first; equal scores keep their order of arrival. */
	private final Map<Integer, List<Entry>> games = new HashMap<>();
	private final HttpServer server;

	public LeaderboardServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		new LeaderboardServer(port);
		System.out.println("Leaderboard stand-in listening on http://127.0.0.1:" + port + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		StringBuilder body = new StringBuilder();
		int status = 200;
		try {
			Map<String, String> query = new HashMap<>();
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			List<Entry> table = games.computeIfAbsent(Integer.valueOf(query.get("game")), id -> new ArrayList<>());
			String name = query.get("name");
			int score = Integer.parseInt(query.get("score"));
			int from = 0, to = 0;
			if (path.equals("/submit")) {
				submit(table, Objects.requireNonNull(name, "name"), score);
			} else if (path.equals("/top10")) {
				to = Math.min(LIST_SIZE, table.size());
			} else if (path.equals("/findme")) {
				from = Math.max(0, Math.min(place(table, name, score) - 4, table.size() - LIST_SIZE));
				to = Math.min(table.size(), from + LIST_SIZE);
			} else {
				status = 404;
			}
			for (int i = from; i < to; i++) {
				Entry entry = table.get(i);
				body.append(i + 1).append('\t').append(URLEncoder.encode(entry.name, StandardCharsets.UTF_8))
						.append('\t').append(entry.score).append('\n');
			}
		} catch (RuntimeException badRequest) {
			status = 400;
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Keeps the name's best score only. */
	private static void submit(List<Entry> table, String name, int score) {
		int old = indexOf(table, name);
		if (old >= 0) {
			if (table.get(old).score >= score) {
				return;
			}
			table.remove(old);
		}
		table.add(place(table, null, score), new Entry(name, score));
	}

	/** The index of the name's entry, or else where the score would stand. */
	private static int place(List<Entry> table, String name, int score) {
		int own = indexOf(table, name);
		if (own >= 0) {
			return own;
		}
		int at = 0;
		while (at < table.size() && table.get(at).score >= score) {
			at++;
		}
		return at;
	}

	private static int indexOf(List<Entry> table, String name) {
		for (int i = 0; i < table.size(); i++) {
			if (table.get(i).name.equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
