/* Stand-in for the game's own server (login check and order signing), which is not part of this project. */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An HTTP server on loopback, reading form-encoded bodies. /login checks a session id (sid=...)
 * and answers the account it stands for; /order signs the order (data=JSON) with the MD5 hex of
 * its JSON text.
 */
public class GameServer {
	private final HttpServer server;
	/** The JSON of the last order received. */
	public volatile String lastOrder;

	/** Starts on the given port, 0 for a free one. */
	public GameServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/login", exchange -> {
			String sid = field(body(exchange), "sid");
			if (sid.isEmpty()) {
				answer(exchange, 200, "{\"code\":1,\"msg\":\"no sid\"}");
			} else {
				String accountId = Integer.toString(sid.hashCode() & Integer.MAX_VALUE);
				answer(exchange, 200, "{\"code\":0,\"data\":{\"accountId\":\"" + accountId
						+ "\",\"nickName\":\"player" + accountId + "\"}}");
			}
		});
		server.createContext("/order", exchange -> {
			String order = field(body(exchange), "data");
			if (order.isEmpty()) {
				answer(exchange, 400, "{\"msg\":\"no data\"}");
				return;
			}
			lastOrder = order;
			answer(exchange, 200, "{\"sign\":\"" + sign(lastOrder) + "\"}");
		});
		server.start();
	}

	/** The URL of a path on this server, e.g. "/login". */
	public String url(String path) {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	public static String sign(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The decoded value of a field of a form-encoded body, or "" if it has none. */
	private static String field(String body, String name) {
		for (String part : body.split("&")) {
			if (part.startsWith(name + "=")) {
				return URLDecoder.decode(part.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
