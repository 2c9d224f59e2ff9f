/*
 * Both endpoints share one handler, which reads the player's UUID and the category from the path
 * and then picks upload or download by the context the request matched. An upload replaces the
 * stored folder and then stamps that category's time in the player's metadata.json; a download
 * streams the folder as a zip, or answers 404 when nothing is stored.
 */
package me.zallanor.xaerosserversync;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.UUID;

import me.zallanor.xaerosserversync.Metadata.Metadata;

/**
 * The HTTP server beside the game port. A player's category lives in dataDirectory/uuid/basePath and
 * travels as a zip: UPLOAD_ENDPOINT/uuid/CATEGORY replaces it, DOWNLOAD_ENDPOINT/uuid/CATEGORY returns it.
 */
public class UploadServer {
	public Path dataDirectory = XaerosServerSync.MOD_FOLDER.resolve("data");

	public UploadServer(int port) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
			http.createContext(XaerosServerSync.UPLOAD_ENDPOINT, this::handle);
			http.createContext(XaerosServerSync.DOWNLOAD_ENDPOINT, this::handle);
			http.start();
			XaerosServerSync.LOGGER.info("Upload server on port {}, storing under {}", port, dataDirectory);
		} catch (IOException e) {
			// The failure is logged, not thrown, so the object exists but nothing listens on the
			// port.
			XaerosServerSync.LOGGER.error("Could not start the upload server on port " + port, e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			// Index 0 is the empty text before the leading slash, so with the endpoint at index 1
			// the UUID is at 2 and the category at 3; a short path or a bad value answers 400.
			String[] parts = exchange.getRequestURI().getPath().split("/");
			Path playerFolder;
			XaeroCategory category;
			try {
				// Parsing and printing the UUID gives the folder a canonical name with no path
				// separators in it.
				playerFolder = dataDirectory.resolve(UUID.fromString(parts[2]).toString());
				category = XaeroCategory.valueOf(parts[3]);
			} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
				exchange.sendResponseHeaders(400, -1);
				return;
			}
			Path folder = playerFolder.resolve(category.getBasePath());
			if (exchange.getHttpContext().getPath().equals(XaerosServerSync.UPLOAD_ENDPOINT)) {
				IOTools.unzip(exchange.getRequestBody(), folder);
				recordUpload(playerFolder.resolve("metadata.json"), category);
				exchange.sendResponseHeaders(200, -1);
			} else if (Files.isDirectory(folder)) {
				// Length 0 asks for a chunked body, since the zip's size is unknown until it is
				// written.
				exchange.sendResponseHeaders(200, 0);
				IOTools.zip(folder, exchange.getResponseBody());
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (IOException e) {
			XaerosServerSync.LOGGER.error("Upload server request failed: " + exchange.getRequestURI(), e);
			throw e;
		}
	}

	private static void recordUpload(Path file, XaeroCategory category) throws IOException {
		Gson gson = new Gson();
		// The existing file is read first so the other category's time survives this write.
		Metadata metadata = Files.exists(file) ? gson.fromJson(Files.readString(file), Metadata.class) : new Metadata();
		if (category == XaeroCategory.WAYPOINTS) {
			metadata.setWaypointsLastUpdate(Instant.now());
		} else {
			metadata.setMapLastUpdate(Instant.now());
		}
		Files.writeString(file, gson.toJson(metadata));
	}
}
