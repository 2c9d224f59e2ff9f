// Stand-in for Minecraft's dedicated server, handed to server events.
package net.minecraft.server;

public class MinecraftServer {
}
