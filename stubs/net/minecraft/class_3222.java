// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on the server, known by its profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_3222 {
	private final GameProfile profile;

	public class_3222(GameProfile profile) {
		this.profile = profile;
	}

	public GameProfile method_7334() {
		return profile;
	}
}
