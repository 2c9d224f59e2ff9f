/*
 * Common entry point that holds the constants shared by client and server: the handshake packet
 * id, the upload server port and endpoint paths, the mod id, the config folder and the logger.
 */
package me.zallanor.xaerosserversync;

import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XaerosServerSync implements ModInitializer {

	/**
	 * MOD_ID is a compile-time constant, so using it here before its declaration still yields the
	 * string.
	 */
	public static final class_2960 HANDSHAKE_ID = new class_2960(XaerosServerSync.MOD_ID, "handshake");
	public static final int PORT = 25566;

	public static final String UPLOAD_ENDPOINT = "/upload";
	public static final String DOWNLOAD_ENDPOINT = "/download";

	public static final String MOD_ID = "xaeros-server-sync";
	public static final Path MOD_FOLDER = FabricLoader.getInstance().getConfigDir().resolve(MOD_ID);
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		XaerosServerSync.LOGGER.info("Hello Fabric world!");
	}
}
