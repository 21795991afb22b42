/*
 * Stand-in for the app maker's backend, which can't be had: a small HTTP server on loopback
 * (com.sun.net.httpserver, no other library). Start it from the project root with
 *   java stubs/server/com/telnono/backend/BackendServer.java [port] [dataDir]
 * (defaults 8086 and stubs/server/data). The app's one server setting is TorchTask.SERVER.
 * It serves, from the data directory (read at every request):
 *   GET  /flashscreen  {"code":0,"data":[...]} from flashscreen.json (TorchTask.fetchFlashScreen)
 *   POST /feedback     keeps each form received as a line of feedback.txt, answers {"code":0}
 *                      ({"code":1} with no content) (TorchTask.YiJian)
 *   GET  /update       newest versionCode/versionName/message/file from update.json (UmengUpdateAgent stand-in)
 *   GET  /files/NAME   the files the entries above point at (files/NAME)
 * "{base}" in the data files is replaced with this server's own address.
 */
package com.telnono.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class BackendServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086,
				new File(args.length > 1 ? args[1] : "stubs/server/data"));
		System.out.println("Backend stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server on loopback (port 0 picks a free one); stop it with server.stop(0). */
	public static HttpServer start(int port, File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/flashscreen", ex -> send(ex, 200,
				"{\"code\":0,\"data\":" + read(dataDir, "flashscreen.json", base) + "}"));
		server.createContext("/update", ex -> send(ex, 200, read(dataDir, "update.json", base)));
		server.createContext("/feedback", ex -> {
			String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String line = new java.util.Date() + "\t" + URLDecoder.decode(form, "UTF-8").replace('\n', ' ') + "\n";
			boolean hasContent = form.matches("(.*&)?content=[^&]+.*");
			if (hasContent)
				Files.write(new File(dataDir, "feedback.txt").toPath(), line.getBytes(StandardCharsets.UTF_8),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			send(ex, 200, hasContent ? "{\"code\":0}" : "{\"code\":1}");
		});
		server.createContext("/files/", ex -> {
			File file = new File(dataDir, "files/" + new File(ex.getRequestURI().getPath()).getName());
			if (!file.isFile()) {
				send(ex, 404, "not found");
				return;
			}
			ex.sendResponseHeaders(200, file.length());
			try (OutputStream out = ex.getResponseBody()) {
				Files.copy(file.toPath(), out);
			}
		});
		server.start();
		return server;
	}

	private static String read(File dataDir, String name, String base) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8)
				.replace("{base}", base);
	}

	private static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
