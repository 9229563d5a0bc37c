/*
 * A plain stand-in for the translate API, which this machine cannot reach. It serves
 * GET /public/2.0/bmt/translate?client_id=..&q=..&from=..&to=.. on 127.0.0.1 and translates
 * English and Chinese word by word from a small table, leaving other words as they are.
 * Run: java stubs/TranslateServer.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TranslateServer {
	static final String[][] WORDS = { { "hello", "你好" }, { "world", "世界" }, { "good", "好" },
			{ "morning", "早上" }, { "night", "晚上" }, { "thank", "谢谢" }, { "you", "你" }, { "I", "我" },
			{ "love", "爱" }, { "book", "书" }, { "water", "水" }, { "friend", "朋友" } };

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/public/2.0/bmt/translate", TranslateServer::answer);
		server.start();
		System.out.println("translate API stand-in on http://127.0.0.1:" + args[0]);
	}

	static void answer(HttpExchange exchange) throws java.io.IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String q = query.getOrDefault("q", "");
		String body;
		if (q.isEmpty()) {
			body = "{\"error_code\":\"52001\",\"error_msg\":\"empty query\"}";
		} else {
			boolean chinese = q.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
			String from = query.getOrDefault("from", "auto").equals("auto") ? (chinese ? "zh" : "en") : query.get("from");
			String to = query.getOrDefault("to", "auto").equals("auto") ? (from.equals("zh") ? "en" : "zh") : query.get("to");
			body = "{\"from\":\"" + from + "\",\"to\":\"" + to + "\",\"trans_result\":[{\"src\":" + json(q)
					+ ",\"dst\":" + json(translate(q, from, to)) + "}]}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/**
	 * Unlike a real translation service, which translates whole sentences, this replaces only the
	 * words listed in WORDS, and only between en and zh. Other words stay as they are, and any
	 * other language pair gets the text back with only its spaces trimmed and collapsed.
	 */
	static String translate(String q, String from, String to) {
		String text = q;
		for (String[] word : WORDS) {
			if (from.equals("en") && to.equals("zh")) {
				text = text.replaceAll("(?i)\\b" + word[0] + "\\b", word[1]);
			} else if (from.equals("zh") && to.equals("en")) {
				text = text.replace(word[1], " " + word[0] + " ");
			}
		}
		return text.trim().replaceAll(" +", " ");
	}

	static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}
}
