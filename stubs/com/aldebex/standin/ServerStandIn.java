// Stand-in for the game's download and score servers: serves root/<host>/<path> over HTTP, and over HTTPS with its own certificate for root's host folders, reached through the JVM's proxy settings.
package com.aldebex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class ServerStandIn {

	private static final String[] PROXY_PROPERTIES = { "http.proxyHost", "http.proxyPort", "http.nonProxyHosts", "https.proxyHost", "https.proxyPort" };
	private static final char[] STORE_PASSWORD = "standin".toCharArray();

	private final HttpServer server;
	private final ServerSocket tunnel;
	private final SSLContext tls;
	private final File root;
	private final String[] savedProperties = new String[PROXY_PROPERTIES.length];
	private SSLSocketFactory savedFactory;

	private ServerStandIn(File root) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		tls = tlsContext(this.root);
	}

	/**
	 * Starts serving root on ephemeral ports of 127.0.0.1 and points the JVM's HTTP and HTTPS proxies
	 * at them; HTTPS connections trust the stand-in's certificate.
	 */
	public static ServerStandIn start(File root) throws IOException {
		ServerStandIn standIn = new ServerStandIn(root);
		standIn.server.start();
		Thread acceptor = new Thread(standIn::acceptTunnels, "ServerStandIn tunnel");
		acceptor.setDaemon(true);
		acceptor.start();
		for (int i = 0; i < PROXY_PROPERTIES.length; i++) {
			standIn.savedProperties[i] = System.getProperty(PROXY_PROPERTIES[i]);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(standIn.getPort()));
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(standIn.tunnel.getLocalPort()));
		standIn.savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		// While started, HttpsURLConnection trusts only this certificate, which names only
		// localhost and root's host folders, so HTTPS to any other host fails the handshake.
		HttpsURLConnection.setDefaultSSLSocketFactory(standIn.tls.getSocketFactory());
		return standIn;
	}

	/** A key and self-signed certificate from the JDK's keytool, for localhost and each host folder of root. */
	private static SSLContext tlsContext(File root) throws IOException {
		StringBuilder names = new StringBuilder("SAN=dns:localhost");
		File[] hosts = root.listFiles(File::isDirectory);
		for (File host : hosts != null ? hosts : new File[0]) {
			names.append(",dns:").append(host.getName());
		}
		File store = File.createTempFile("standin", ".p12");
		store.delete();
		try {
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=standin", "-ext", names.toString(),
					"-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(STORE_PASSWORD))
					.redirectErrorStream(true).start();
			keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, STORE_PASSWORD);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, STORE_PASSWORD);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keys);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			return context;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			store.delete();
		}
	}

	/** The HTTPS proxy: each CONNECT is answered, its TLS ended here, and the request handed to the HTTP server. */
	private void acceptTunnels() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				Thread relay = new Thread(() -> relay(client), "ServerStandIn relay");
				relay.setDaemon(true);
				relay.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void relay(Socket client) {
		try (Socket proxied = client) {
			InputStream in = proxied.getInputStream();
			// The CONNECT request ends with an empty line.
			int matched = 0;
			while (matched < 4) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				// Counts how far the blank line has been matched; a stray '\r' restarts at 1, so
				// "\r\n\r\r\n" ends on the last '\n'. The CONNECT target is dropped: every tunnel
				// reaches the local HTTP server, which picks the folder from the Host header
				// rather than dialling the named host as a real proxy would.
				matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
			}
			proxied.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(proxied, null, proxied.getPort(), false);
			secure.setUseClientMode(false);
			try (Socket http = new Socket(InetAddress.getLoopbackAddress(), getPort())) {
				Thread up = new Thread(() -> pump(secure, http), "ServerStandIn relay");
				up.setDaemon(true);
				up.start();
				pump(http, secure);
			}
		} catch (IOException e) {
			// The client went away.
		}
	}

	private static void pump(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// Either side closed.
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Stops the servers and restores the proxy settings and socket factory they replaced. */
	public void stop() {
		server.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// Already closed.
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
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
