/*
 * Stand-in for the game's score server, which cannot be had here. It listens on 127.0.0.1 and
 * serves, by path, the two pages the game asks for: scoresubmission.asp keeps a submitted score
 * in memory, and globalhighscore.asp answers the best scores of a game and series as
 * name~~score~~name~~score..., places beyond the entries filled as null~~0.
 * Start: java ScoreServer <port>; the game's JVM reaches it with http.proxyHost=127.0.0.1 and
 * http.proxyPort=<port>.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {
	private final HttpServer server;
	private final List<Map<String, String>> entries = new ArrayList<Map<String, String>>();

	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/backend/scoresubmission.asp", exchange -> {
			synchronized (entries) {
				entries.add(query(exchange));
			}
			answer(exchange, "OK");
		});
		server.createContext("/backend/globalhighscore.asp", exchange -> {
			Map<String, String> ask = query(exchange);
			List<Map<String, String>> best = new ArrayList<Map<String, String>>();
			synchronized (entries) {
				for (Map<String, String> e : entries)
					if (e.get("game").equals(ask.get("game")) && e.get("series").equals(ask.get("series")))
						best.add(e);
			}
			best.sort((a, b) -> Integer.parseInt(b.get("score")) - Integer.parseInt(a.get("score")));
			StringBuilder out = new StringBuilder();
			for (int i = 0; i < Integer.parseInt(ask.get("top")); i++) {
				if (i > 0)
					out.append("~~");
				out.append(i < best.size() ? best.get(i).get("name") + "~~" + best.get(i).get("score") : "null~~0");
			}
			answer(exchange, out.toString());
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> values = new HashMap<String, String>();
		String query = exchange.getRequestURI().getQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				values.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return values;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		new ScoreServer(Integer.parseInt(args[0]));
	}
}
