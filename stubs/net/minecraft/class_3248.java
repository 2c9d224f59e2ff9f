// Stand-in for Minecraft's ServerLoginNetworkHandler (class_3248): holds the profile of a player logging in.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_3248 {
	GameProfile field_45029;
}
