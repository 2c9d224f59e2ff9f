package me.zallanor.xaerosserversync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_4844;

/**
 * Sends the local copy of a category to the server's UploadServer and fetches it back; each call blocks
 * until done and tells whether it succeeded.
 */
@Environment(EnvType.CLIENT)
public class UploadClient {
	private final HttpClient http = HttpClient.newHttpClient();

	public boolean upload(XaeroCategory category) {
		try {
			// The whole zip is built in memory before the request is sent.
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			IOTools.zip(XaerosHelper.getXaeroFolder(category), zip);
			XaerosServerSync.LOGGER.info("Uploading {}", category);
			HttpRequest request = request(XaerosServerSync.UPLOAD_ENDPOINT, category)
					.POST(HttpRequest.BodyPublishers.ofByteArray(zip.toByteArray())).build();
			// Only a 200 counts; the response body is discarded.
			return send(request, HttpResponse.BodyHandlers.discarding()) != null;
		} catch (IOException e) {
			XaerosServerSync.LOGGER.error("Could not upload {}: {}", category, e.toString());
			return false;
		}
	}

	public boolean uploadAll() {
		boolean uploaded = true;
		for (XaeroCategory category : XaeroCategory.values()) {
			// &= rather than && so every category is tried after a failure; the result is true
			// only if all succeed.
			uploaded &= upload(category);
		}
		return uploaded;
	}

	/**
	 * Replaces the local folder with the server's copy; when the server holds none, the local files stay.
	 */
	public boolean pull(XaeroCategory category) {
		try {
			HttpResponse<byte[]> response = send(request(XaerosServerSync.DOWNLOAD_ENDPOINT, category).GET().build(),
					HttpResponse.BodyHandlers.ofByteArray());
			// A non-200 answer, such as 404 when nothing is stored, leaves the local folder
			// untouched and returns false.
			if (response != null) {
				IOTools.unzip(new ByteArrayInputStream(response.body()), XaerosHelper.getXaeroFolder(category));
			}
			return response != null;
		} catch (IOException e) {
			XaerosServerSync.LOGGER.error("Could not download {}: {}", category, e.toString());
			return false;
		}
	}

	// The player is named by the session's UUID, or by the offline UUID of its name as the server does.
	private static HttpRequest.Builder request(String endpoint, XaeroCategory category) {
		class_320 session = class_310.method_1551().method_1548();
		UUID uuid = session.method_44717() != null ? session.method_44717() : class_4844.method_43344(session.method_1676());
		// The category goes as its enum name, e.g. MAP, which is what the server's valueOf parses.
		return HttpRequest.newBuilder(URI.create("http://" + XaerosServerSyncClient.currentServerAddress + ":"
				+ XaerosServerSync.PORT + endpoint + "/" + uuid + "/" + category.name()));
	}

	// Null, with the status logged, when the server answers other than 200.
	private <T> HttpResponse<T> send(HttpRequest request, HttpResponse.BodyHandler<T> body) throws IOException {
		try {
			HttpResponse<T> response = http.send(request, body);
			if (response.statusCode() == 200) {
				return response;
			}
			XaerosServerSync.LOGGER.warn("{} answered {}", request.uri(), response.statusCode());
			return null;
		} catch (InterruptedException e) {
			// The interrupt flag is restored before rethrowing, so callers handle interruption
			// through their single IOException catch.
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}
}
