/*
 * Stand-in for the two servers that can't be had here, for the start and the tests: the campaign
 * server (an ad service, POST /distribution) and the tracking server (POST /tracking). It answers
 * on a loopback port and records the params of each request.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public final class StandInServer {
	public final BlockingQueue<Map<String, String>> campaignRequests = new LinkedBlockingQueue<>();
	public final BlockingQueue<Map<String, String>> trackingRequests = new LinkedBlockingQueue<>();
	public final String url;
	private final HttpServer server;

	// campaigns: a file holding the JSON array of campaigns that /distribution answers with.
	public StandInServer(Path campaigns) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/distribution", exchange -> {
			campaignRequests.add(params(exchange));
			answer(exchange, "{\"status\":\"ok\",\"results\":" + Files.readString(campaigns) + "}");
		});
		server.createContext("/tracking", exchange -> {
			Map<String, String> params = params(exchange);
			trackingRequests.add(params);
			String id = params.getOrDefault("id", UUID.randomUUID().toString());
			answer(exchange, new JSONObject(Map.of("id", id)).toString());
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		String form = "POST".equals(exchange.getRequestMethod())
				? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: exchange.getRequestURI().getRawQuery();
		Map<String, String> params = new LinkedHashMap<>();
		for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
			String[] nameValue = pair.split("=", 2);
			params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		return params;
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
