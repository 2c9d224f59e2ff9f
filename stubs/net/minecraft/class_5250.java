// Stand-in for Minecraft's MutableText (class_5250): a literal or a translation key, with the texts appended to it.
package net.minecraft;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public class class_5250 implements class_2561 {
	private static Map<String, String> language;

	private final String literal;
	private final String key;
	private final List<class_2561> siblings = new ArrayList<>();

	class_5250(String literal, String key) {
		this.literal = literal;
		this.key = key;
	}

	public class_5250 method_10852(class_2561 text) {
		siblings.add(text);
		return this;
	}

	public class_5250 method_27693(String string) {
		return method_10852(class_2561.method_43470(string));
	}

	@Override
	public String getString() {
		StringBuilder out = new StringBuilder(key == null ? literal : language().getOrDefault(key, key));
		siblings.forEach(sibling -> out.append(sibling.getString()));
		return out.toString();
	}

	/**
	 * Reads only each listed mod's en_us file, once, from the class path; Minecraft loads the
	 * chosen language from its resource packs and reloads them.
	 */
	private static synchronized Map<String, String> language() {
		if (language == null) {
			language = new HashMap<>();
			for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
				String path = "assets/" + mod.getMetadata().getId() + "/lang/en_us.json";
				try (InputStream in = class_5250.class.getClassLoader().getResourceAsStream(path)) {
					if (in != null) {
						language.putAll(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class));
					}
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}
		return language;
	}
}
