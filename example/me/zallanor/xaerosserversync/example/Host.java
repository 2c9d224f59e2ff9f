// The start: a stand-in for the game, doing the host's part and no more. It starts the mod's entrypoints through the
// stand-in Fabric Loader as a dedicated server and a client in one process, then turns typed lines into what a player
// does, printing each screen that opens and each chat line. Packets are handed over in process; the game port is not
// opened. The upload server and the client talk real HTTP on localhost.
package me.zallanor.xaerosserversync.example;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

/**
 * Commands run with this host as their source, so feedback and errors both land in chat and on
 * standard output.
 */
public class Host implements FabricClientCommandSource {
	private static Host instance;

	public final class_310 client = class_310.method_1551();
	public final List<String> chat = new ArrayList<>();
	private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
	private final class_634 connection = new class_634();
	private class_437 shownScreen;

	/** Starts the entrypoints once a process: main, the dedicated server's, then the client's. */
	public static synchronized Host start() {
		// The guard and synchronized make tests and main share one host; a second call returns it
		// without running any entrypoint again.
		if (instance == null) {
			instance = new Host();
			FabricLoader loader = FabricLoader.getInstance();
			loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
			loader.getEntrypoints("server", DedicatedServerModInitializer.class).forEach(DedicatedServerModInitializer::onInitializeServer);
			loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
			// Fired once, after every entrypoint, with this host's dispatcher, which is the one
			// that /lines execute against.
			ClientCommandRegistrationCallback.EVENT.invoker().register(instance.dispatcher, new class_7157());
		}
		return instance;
	}

	public static void main(String[] args) throws Exception {
		Host host = start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Input ends at end of stream or at a line reading "stop" once trimmed; every other line
		// is trimmed before it runs.
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
			host.run(line.trim());
		}
		// System.exit ends the process even while other threads, such as the upload server's,
		// still run.
		ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(host.client);
		System.exit(0);
	}

	/** One typed line: join NAME, /COMMAND, click LABEL or leave. */
	public void run(String line) {
		if (line.startsWith("join ")) {
			// "join Ann" gives "Ann"; the same client and connection are reused by every join.
			String name = line.substring(5);
			client.session = new class_320(name, null);
			client.serverInfo = new class_642("localhost:25565");
			// field_1687 is non-null from a join until leave.
			client.field_1687 = new Object();
			// Packets sent toward the server are dropped.
			PacketSender toServer = (channel, buf) -> { };
			ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, toServer, client);
			// A server packet reaches the client by a direct call, so it is handled before the
			// server's onPlayReady returns.
			PacketSender toClient = (channel, buf) -> ClientPlayNetworking.receive(channel, client, connection, buf, toServer);
			ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(new class_3222(new GameProfile(null, name))), toClient, new MinecraftServer());
		} else if (line.startsWith("/")) {
			try {
				// Unknown or incomplete commands throw IllegalArgumentException in the dispatcher
				// shown, and that becomes an error chat line.
				dispatcher.execute(line.substring(1), this);
			} catch (IllegalArgumentException e) {
				sendError(class_2561.method_43470(e.getMessage()));
			}
		} else if (line.startsWith("click ") && client.currentScreen != null) {
			// Iterates a copy, because a press may change the screen's children; every button
			// whose label equals the text after "click " is pressed.
			for (Object child : List.copyOf(client.currentScreen.children)) {
				if (child instanceof class_4185 button && button.message.getString().equals(line.substring(6))) {
					button.onPress();
				}
			}
		} else if (line.equals("leave")) {
			// field_1687 is cleared before the end tick, so tick listeners see the player gone.
			ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, client);
			client.field_1687 = null;
			ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
		}
		// Compared by identity and printed only on change; the same screen open again prints
		// nothing.
		if (client.currentScreen != shownScreen) {
			shownScreen = client.currentScreen;
			System.out.println(shownScreen == null ? "[screen closed]" : describe(shownScreen));
		}
	}

	/** The screen's class, then its text and buttons, translated. */
	public static String describe(class_437 screen) {
		StringBuilder out = new StringBuilder("[screen " + screen.getClass().getSimpleName() + "]");
		for (Object child : screen.children) {
			// Any child that is not class_4185 is cast to class_7940; another type throws
			// ClassCastException.
			out.append('\n').append(child instanceof class_4185 button ? "[" + button.message.getString() + "]"
					: ((class_7940) child).message.getString().strip());
		}
		return out.toString();
	}

	@Override
	public void sendFeedback(class_2561 message) {
		chat.add(message.getString());
		System.out.println("[chat] " + message.getString());
	}

	@Override
	public void sendError(class_2561 message) {
		// Errors print like feedback, so chat does not tell them apart.
		sendFeedback(message);
	}
}
