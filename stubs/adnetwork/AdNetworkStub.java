/*
 * A stand-in for the ad network that the SDK talks to (ad services are not rebuilt): it keeps the sessions it
 * opened, hands out the wrapper page and fills ad requests from one HTML creative a zone, zones/<zone_id>.html.
 * Run from the project's root: java stubs/adnetwork/AdNetworkStub.java PORT
 */
package adnetwork;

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
import java.nio.file.Paths;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdNetworkStub
{
	public static final String WRAPPER_PATH = "/android/wrapper.html";

	private static final Path ZONES = Paths.get("stubs", "adnetwork", "zones");

	private final Set<String> sessions = ConcurrentHashMap.newKeySet();

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Ad network stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	public static HttpServer start(int port) throws IOException
	{
		AdNetworkStub network = new AdNetworkStub();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/sessions.json", network::startSession);
		server.createContext(WRAPPER_PATH, network::wrapper);
		server.createContext("/api/fill_requests.json", network::fillRequest);
		server.start();
		return server;
	}

	private void startSession(HttpExchange exchange) throws IOException
	{
		String appId = field(body(exchange), "app_id");
		if (appId == null || appId.isEmpty())
		{
			answer(exchange, 400, "{\"error\":\"app_id is required\"}");
			return;
		}
		String id = UUID.randomUUID().toString();
		sessions.add(id);
		answer(exchange, 201, "{\"id\":\"" + id + "\"}");
	}

	private void wrapper(HttpExchange exchange) throws IOException
	{
		String query = exchange.getRequestURI().getRawQuery();
		Matcher m = Pattern.compile("(?:^|&)session_id=([^&]*)").matcher(query == null ? "" : query);
		if (!m.find() || !sessions.contains(URLDecoder.decode(m.group(1), "UTF-8")))
			answer(exchange, 403, "unknown session");
		else
			answer(exchange, 200, "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
					+ "<body style=\"margin:0\">{{content}}</body></html>");
	}

	private void fillRequest(HttpExchange exchange) throws IOException
	{
		String body = body(exchange);
		String sessionId = field(body, "session_id");
		if (sessionId == null || !sessions.contains(sessionId))
		{
			answer(exchange, 403, "{\"error\":\"unknown session\"}");
			return;
		}
		String zoneId = String.valueOf(field(body, "zone_id"));
		Path creative = ZONES.resolve(zoneId + ".html");
		String answer = "{\"id\":\"" + UUID.randomUUID() + "\",\"filled\":";
		if (zoneId.matches("[\\w.-]+") && Files.isRegularFile(creative))
			answer += "true,\"content\":\"" + escape(new String(Files.readAllBytes(creative), StandardCharsets.UTF_8)) + "\"}";
		else
			answer += "false}";
		answer(exchange, 201, answer);
	}

	/** The top-level string field of the JSON body that the SDK posts, or null. */
	private static String field(String body, String name)
	{
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
		return m.find() ? m.group(1).replace("\\/", "/") : null;
	}

	private static String body(HttpExchange exchange) throws IOException
	{
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String escape(String text)
	{
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
