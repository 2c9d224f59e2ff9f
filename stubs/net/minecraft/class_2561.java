// Stand-in for Minecraft's Text (class_2561): literal and translatable text, read back through the mods' lang files.
package net.minecraft;

public interface class_2561 {
	static class_5250 method_43470(String string) {
		return new class_5250(string, null);
	}

	static class_5250 method_43471(String key) {
		return new class_5250(null, key);
	}

	String getString();
}
