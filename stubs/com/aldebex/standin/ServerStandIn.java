// Stand-in for the game's download and score servers: serves root/<host>/<path> over HTTP, reached through the JVM's http.proxyHost/http.proxyPort.
package com.aldebex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public final class ServerStandIn {

	private static final String[] PROXY_PROPERTIES = { "http.proxyHost", "http.proxyPort", "http.nonProxyHosts" };

	private final HttpServer server;
	private final File root;
	private final String[] savedProperties = new String[PROXY_PROPERTIES.length];

	private ServerStandIn(File root) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
	}

	/** Starts serving root on an ephemeral port of 127.0.0.1 and points the JVM's HTTP proxy at it. */
	public static ServerStandIn start(File root) throws IOException {
		ServerStandIn standIn = new ServerStandIn(root);
		standIn.server.start();
		for (int i = 0; i < PROXY_PROPERTIES.length; i++) {
			standIn.savedProperties[i] = System.getProperty(PROXY_PROPERTIES[i]);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(standIn.getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return standIn;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Stops the server and restores the proxy settings it replaced. */
	public void stop() {
		server.stop(0);
		for (int i = 0; i < PROXY_PROPERTIES.length; i++) {
			if (savedProperties[i] == null) {
				System.clearProperty(PROXY_PROPERTIES[i]);
			} else {
				System.setProperty(PROXY_PROPERTIES[i], savedProperties[i]);
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			boolean head = "HEAD".equals(method);
			if (!head && !"GET".equals(method)) {
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			File file = resolve(exchange);
			if (file == null || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			if (head) {
				exchange.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
				exchange.sendResponseHeaders(200, -1);
				return;
			}
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} finally {
			exchange.close();
		}
	}

	/** root/<host>/<path>, host from the absolute request URI or else the Host header; null when it leaves root. */
	private File resolve(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost();
		if (host == null) {
			host = exchange.getRequestHeaders().getFirst("Host");
		}
		if (host == null || uri.getPath() == null) {
			return null;
		}
		int colon = host.indexOf(':');
		if (colon >= 0) {
			host = host.substring(0, colon);
		}
		File file = new File(new File(root, host), uri.getPath()).getCanonicalFile();
		return file.toPath().startsWith(root.toPath()) ? file : null;
	}
}
