package com.ralvavan.dp.connection;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the content server, which can't be had: answers ConnectionHelper's requests on 127.0.0.1 (a free port)
 * from a small catalogue (issue id to key; the package URL is issues/ID.zave on this server) and serves the example
 * issue's package, a zip of example/issue made when the server starts.
 */
public class ContentServer {

	/** Key of the example issue */
	public static final String KEY = "issue-001-v1";
	private static final int CHUNK = 8192;

	/** Issue id to key */
	public final Map<String, String> catalogue = new ConcurrentHashMap<>(Map.of("1", KEY));
	/** The package served for every issue */
	public volatile byte[] zave;
	/** When set, sending a package waits on this latch halfway */
	public volatile CountDownLatch hold;
	/** Time taken to send a package, as on a slow network */
	public volatile int sendMs;
	/** Number of packages asked for */
	public final AtomicInteger downloads = new AtomicInteger();

	private HttpServer _server;

	public ContentServer() throws IOException {
		zave = zip(new File("example/issue").toPath());
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		_server.setExecutor(Executors.newCachedThreadPool());
		_server.createContext("/connect", ex -> send(ex, 200, "{\"session\":\"s-" + param(ex, "device") + "\"}"));
		_server.createContext("/issue/add", ex -> {
			String issue = param(ex, "issue");
			if (catalogue.containsKey(issue))
				send(ex, 200, "{}");
			else
				send(ex, 404, "{\"error\":\"Unknown issue " + issue + "\"}");
		});
		_server.createContext("/issue/source", ex -> {
			String issue = param(ex, "issue");
			send(ex, 200, "{\"source\":\"" + url() + "issues/" + issue + ".zave\",\"hash\":\"" + catalogue.get(issue) + "\"}");
		});
		_server.createContext("/issues/", ex -> {
			downloads.incrementAndGet();
			byte[] data = zave;
			ex.sendResponseHeaders(200, data.length);
			CountDownLatch latch = hold;
			try (OutputStream out = ex.getResponseBody()) {
				for (int done = 0; done < data.length; done += CHUNK) {
					if (latch != null && done >= data.length / 2) {
						latch.await();
						latch = null;
					}
					out.write(data, done, Math.min(CHUNK, data.length - done));
					out.flush();
					Thread.sleep((long) sendMs * CHUNK / data.length);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		_server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
	}

	public void stop() {
		CountDownLatch latch = hold;
		if (latch != null)
			latch.countDown();
		_server.stop(0);
	}

	private static String param(HttpExchange ex, String name) {
		for (String pair : ex.getRequestURI().getRawQuery().split("&"))
			if (pair.startsWith(name + "="))
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
		return null;
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] zip(Path folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
				zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, zip);
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
