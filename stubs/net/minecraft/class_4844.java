// Stand-in for Minecraft's Uuids (class_4844): the offline-mode UUID rule.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_4844 {
	public static UUID method_43344(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}
}
