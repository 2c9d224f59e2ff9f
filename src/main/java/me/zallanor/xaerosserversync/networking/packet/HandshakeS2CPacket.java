/*
 * Handles a client-bound handshake by reading the server's per-category checksums and comparing
 * each with a checksum of the matching local folder. A category counts as conflicting only when
 * its local checksum is nonzero and differs from the server's. If any conflict is found, a
 * ConflictScreen listing them is scheduled on the client.
 */
package me.zallanor.xaerosserversync.networking.packet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import me.zallanor.xaerosserversync.IOTools;
import me.zallanor.xaerosserversync.XaeroCategory;
import me.zallanor.xaerosserversync.XaerosHelper;
import me.zallanor.xaerosserversync.XaerosServerSync;
import me.zallanor.xaerosserversync.screens.ConflictScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_634;

@Environment(EnvType.CLIENT)
public class HandshakeS2CPacket {
    public static CompletableFuture<class_2540> receive(class_310 client,
                                 class_634 handler,
                                 class_2540 buf,
                                 PacketSender sender) {
                                // Skip the leading varint before the checksum map
                                buf.method_10816();
                                // Keys are read as XaeroCategory values and values as longs, so
                                // the server must write the map in exactly that shape and order.
                                Map<XaeroCategory, Long> serverChecksums = buf.method_34069(HashMap::new, b -> b.method_10818(XaeroCategory.class), b -> b.readLong());
                                ArrayList<XaeroCategory> conflicts = new ArrayList<>();

                                for (XaeroCategory category : serverChecksums.keySet()) {
                                    long checksum;
                                    try {
                                        checksum = IOTools.getChecksum(XaerosHelper.getXaeroFolder(category));
                                    } catch (IOException e) { e.printStackTrace(); checksum = 0;}

                                    XaerosServerSync.LOGGER.info("Local checksum: " + checksum + "\nServer checksum: " + serverChecksums.get(category));

                                    // For example, local 0 against server 42 is skipped, while
                                    // local 7 against server 42 is added.
                                    if (checksum != 0 && checksum != serverChecksums.get(category)) {
                                        conflicts.add(category);
                                    }

                                }

                                if (!conflicts.isEmpty()) {
                                    // The screen change is passed to client.execute instead of
                                    // being made inside this receive call.
                                    client.execute(() ->
                                        client.method_1507(
                                                new ConflictScreen(conflicts)
                                        )
                                    );
                                }

                                // Null is always returned, so callers get no future or reply
                                // buffer from this method.
                                return null;
    }
}
