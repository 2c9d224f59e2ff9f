/*
 * Client entry point. It registers the handshake receiver, creates the shared UploadClient and
 * maps the /xaerosync command tree onto CommandController. On join it records the server host in
 * currentServerAddress, which XaerosHelper uses to build folder paths. On disconnect it only sets
 * a flag, and the next end-of-tick handler consumes that flag to flush the world map and upload
 * everything. On client stop it does the same work directly, but only while field_1687 is still
 * set.
 */
package me.zallanor.xaerosserversync;

import me.zallanor.xaerosserversync.networking.packet.HandshakeS2CPacket;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_642;

@Environment(EnvType.CLIENT)
public class XaerosServerSyncClient implements ClientModInitializer {

    public static UploadClient uplClient;
    public static String currentServerAddress;

    private static boolean pendingDisconnectUpload;

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(XaerosServerSync.HANDSHAKE_ID, HandshakeS2CPacket::receive);
        uplClient = new UploadClient();

        // A bare "upload" or "download" runs the all-data variant. The "waypoints" and "map"
        // subcommands limit it to one kind of data, and "reload" runs refresh.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(ClientCommandManager.literal("xaerosync")
                .executes(CommandController::helpMsg)
                .then(ClientCommandManager.literal("upload")
                        .executes(CommandController::syncAll)
                        .then(ClientCommandManager.literal("waypoints").executes(CommandController::syncWaypoints))
                        .then(ClientCommandManager.literal("map").executes(CommandController::syncMap)))
                .then(ClientCommandManager.literal("download")
                        .executes(CommandController::pullAll)
                        .then(ClientCommandManager.literal("waypoints").executes(CommandController::pullWaypoints))
                        .then(ClientCommandManager.literal("map").executes(CommandController::pullMap)))
                .then(ClientCommandManager.literal("reload").executes(CommandController::refresh))));

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            class_642 serverInfo = client.method_1558();
            // With no server info the previous address is kept.
            if (serverInfo == null) {
                return;
            }

            // Removes the port, for example "host:25565" becomes "host", so folder names do not
            // depend on the port.
            currentServerAddress = serverInfo.field_3761.replaceAll(":\\d*", "");
        });

        // Defer the upload to the next client tick.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // The upload is only scheduled when both method_1542 and method_47392 report false.
            if (!client.method_1542() && !client.method_47392()) {
                pendingDisconnectUpload = true;
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (!pendingDisconnectUpload) {
                return;
            }

            // The flag is cleared before the work runs, so each disconnect triggers exactly one
            // upload.
            pendingDisconnectUpload = false;
            // Flushing first makes the world map write out its session before the files are sent.
            XaerosHelper.flushXaeroWorldMap();
            uplClient.uploadAll();
        });

        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            if (!client.method_1542() && !client.method_47392() && client.field_1687 != null) {
                XaerosHelper.flushXaeroWorldMap();
                uplClient.uploadAll();
            }
        });

    }

}
