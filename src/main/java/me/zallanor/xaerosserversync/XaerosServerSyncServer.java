/*
 * Dedicated-server entry point. It starts an UploadServer on XaerosServerSync.PORT. Each time a
 * player joins, it sends that player a handshake packet with one checksum for each XaeroCategory,
 * computed over the player's stored folder.
 */
package me.zallanor.xaerosserversync;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2540;
import net.minecraft.class_4844;

public class XaerosServerSyncServer implements DedicatedServerModInitializer {

    public static UploadServer server;

    @Override
    public void onInitializeServer() {
        server = new UploadServer(XaerosServerSync.PORT);

        // Register event listener and handshake packet
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {

            GameProfile gameProfile = handler.method_32311().method_7334();
            String uuid;
            // A profile without an id gets a uuid derived from its name by
            // class_4844.method_43344, so the player's data folder still has a stable key.
            if(gameProfile.getId() == null) {
                uuid = class_4844.method_43344(gameProfile.getName()).toString();
            }
            else {
                uuid = gameProfile.getId().toString();
            }

            Map<XaeroCategory, Long> checksums = new HashMap<>();

            for (XaeroCategory category : XaeroCategory.values()) {
                // The layout is dataDirectory/<uuid>/<category base path>.
                Path userData = XaerosServerSyncServer.server.dataDirectory.resolve(uuid).resolve(category.getBasePath());
                long checksum = 0;
                try {
                    // A missing folder gives 0. An IOException is logged and also leaves 0, so the
                    // client sees it the same as having no stored data.
                    checksum = userData.toFile().exists() ? IOTools.getChecksum(userData) : 0;
                } catch (IOException e) {
                    XaerosServerSync.LOGGER.error("There was an error checking for existing data for player "+uuid);
                }
                XaerosServerSync.LOGGER.info("Checksum [{}] uuid={} path={} checksum={}", category, uuid, userData, checksum);
                checksums.put(category, checksum);
            }

            class_2540 buf = PacketByteBufs.create();
            // A leading int 1 is written before the checksum map. Each map key and value is
            // written by the given lambdas.
            buf.method_10804(1);
            buf.method_34063(checksums, (bf, category) -> bf.method_10817(category), (bf, cs) -> bf.method_52974(cs));

            sender.sendPacket(XaerosServerSync.HANDSHAKE_ID, buf);
        });

    }
}
