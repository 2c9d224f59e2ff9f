// Stand-in for Fabric Loader: the game folder, and the mods and entrypoints of each fabric.mod.json on the class path,
// beside the stand-ins for Xaero's Minimap and World Map in stubs/.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();
	private final List<JsonObject> mods = new ArrayList<>();

	private FabricLoader() {
		try {
			for (URL url : Collections.list(getClass().getClassLoader().getResources("fabric.mod.json"))) {
				mods.add(JsonParser.parseReader(new InputStreamReader(url.openStream())).getAsJsonObject());
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (String id : List.of("xaerominimap", "xaeroworldmap")) {
			JsonObject mod = new JsonObject();
			mod.addProperty("id", id);
			mods.add(mod);
		}
	}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	/** The folder the system property xaerossync.gameDir names, by default run/. */
	public Path getGameDir() {
		return Path.of(System.getProperty("xaerossync.gameDir", "run")).toAbsolutePath();
	}

	public Path getConfigDir() {
		return getGameDir().resolve("config");
	}

	public List<ModContainer> getAllMods() {
		return mods.stream().map(mod -> (ModContainer) () -> () -> mod.get("id").getAsString()).toList();
	}

	public <T> List<T> getEntrypoints(String key, Class<T> type) {
		List<T> entrypoints = new ArrayList<>();
		for (JsonObject mod : mods) {
			if (mod.has("entrypoints") && mod.getAsJsonObject("entrypoints").has(key)) {
				for (JsonElement name : mod.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
					try {
						// Takes only class names with a public no-argument constructor, built anew
						// each call; Fabric Loader reuses instances.
						entrypoints.add(type.cast(Class.forName(name.getAsString()).getConstructor().newInstance()));
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return entrypoints;
	}
}
