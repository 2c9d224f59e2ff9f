package me.zallanor.xaerosserversync;

import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;

/**
 * The data of one Xaero mod that is synced; its ordinal is what the handshake packet carries.
 */
public enum XaeroCategory {
	/**
	 * Order matters: the handshake packet carries the ordinal, so reordering changes what each
	 * number means. The names also travel in request paths.
	 */
	WAYPOINTS("xaero/minimap"),
	MAP("xaero/world-map");

	private final String basePath;

	XaeroCategory(String basePath) {
		this.basePath = basePath;
	}

	/**
	 * Where that Xaero mod keeps its data, relative to the game folder.
	 */
	public String getBasePath() {
		return basePath;
	}

	public Path getAbsolutePath() {
		return FabricLoader.getInstance().getGameDir().resolve(basePath);
	}

	public class_2561 getTranslatable() {
		// MAP gives "xaerosserversync.category.map".
		return class_2561.method_43471("xaerosserversync.category." + name().toLowerCase(Locale.ROOT));
	}
}
