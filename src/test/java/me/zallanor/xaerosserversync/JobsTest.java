/*
 * Drives the mod end to end through one shared Host by typed lines, as a player would, and checks
 * the outcome on disk, in chat and in printed output. The host, the game folder and the server's
 * data directory are shared by all tests, so clean wipes both folders, clears any screen and
 * empties chat before each one. Stored and local copies are compared by their checksums, and chat
 * lines are read by index in the order the commands sent them.
 */
package me.zallanor.xaerosserversync;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import me.zallanor.xaerosserversync.example.Host;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_4844;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import xaero.map.WorldMapSession;

/** Each job of the mod, driven through the example's host as a player would. */
class JobsTest {
	/**
	 * Host.start runs the entrypoints only on its first call, so they run once however many tests
	 * use the host.
	 */
	static final Host host = Host.start();
	static final Path game = FabricLoader.getInstance().getGameDir();
	static final String WAYPOINTS = "xaero/minimap/Multiplayer_localhost/mw.txt", MAP = "xaero/world-map/Multiplayer_localhost/r.zip";

	@BeforeEach
	void clean() throws IOException {
		IOTools.deleteRecursively(game.resolve("xaero"));
		IOTools.deleteRecursively(XaerosServerSyncServer.server.dataDirectory);
		host.client.method_1507(null);
		// The empty line matches no action but lets the host note the cleared screen, so the next
		// screen a test opens is printed and seen.
		host.run("");
		host.chat.clear();
	}

	static void write(String path, String text) throws IOException {
		Files.createDirectories(game.resolve(path).getParent());
		Files.writeString(game.resolve(path), text);
	}

	static Path stored(String player, XaeroCategory category) {
		// A joined session carries no UUID, so the player is filed under the offline UUID of the
		// name, which this resolves the same way.
		return XaerosServerSyncServer.server.dataDirectory.resolve(class_4844.method_43344(player).toString()).resolve(category.getBasePath());
	}

	static void assertSynced(String player, XaeroCategory category) throws IOException {
		assertEquals(IOTools.getChecksum(stored(player, category)), IOTools.getChecksum(XaerosHelper.getXaeroFolder(category)));
	}

	/** What the lines print to standard output and error. */
	static String output(String... lines) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		// Standard error goes into the same buffer, so log lines and chat lines appear in the
		// order they were printed.
		System.setErr(System.out);
		for (String line : lines) {
			host.run(line);
		}
		System.setOut(out);
		System.setErr(err);
		return bytes.toString();
	}

	@Test
	void modLoadsItsEntrypointsAndMixins() throws IOException {
		assertTrue(FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).get(0) instanceof XaerosServerSync);
		PrintStream err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setErr(new PrintStream(bytes, true));
		FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).get(0).onInitialize();
		System.setErr(err);
		assertTrue(bytes.toString().contains("Hello Fabric world!"));
		String mixins = new String(getClass().getResourceAsStream("/xaeros-server-sync.mixins.json").readAllBytes());
		assertTrue(mixins.contains("\"me.zallanor.xaerosserversync.mixin\"") && mixins.contains("\"ServerLoginNetworkHandlerAccessor\""));
	}

	@Test
	void serverStartsBesideTheGameAndHasNothingForANewPlayer() throws IOException {
		assertTrue(XaerosServerSyncServer.server.dataDirectory.startsWith(XaerosServerSync.MOD_FOLDER));
		URL url = new URL("http://localhost:" + XaerosServerSync.PORT + XaerosServerSync.DOWNLOAD_ENDPOINT + "/" + class_4844.method_43344("Ann") + "/MAP");
		assertEquals(404, ((HttpURLConnection) url.openConnection()).getResponseCode());
	}

	@Test
	void joinOpensConflictScreenForDifferingCategoriesOnly() throws IOException {
		write(WAYPOINTS, "waypoint:home");
		host.run("join Ann");
		host.run("/xaerosync upload waypoints");
		host.client.method_1507(null);
		host.run("join Ann");
		// Rejoining with unchanged files must open no screen, since the checksums match.
		assertNull(host.client.currentScreen);
		write(WAYPOINTS, "waypoint:mine");
		host.run("join Ann");
		// Only the waypoints line is listed, as no map file was ever written locally or stored.
		assertEquals("[screen ConflictScreen]\nYour local Xaero's data differs from the copy stored on this server:\n\n"
				+ "· Minimap waypoints\n[Keep local data]\n[Download server data]", Host.describe(host.client.currentScreen));
	}

	@Test
	void conflictScreenKeepsOrDownloads() throws IOException {
		write(WAYPOINTS, "waypoint:home");
		host.run("join Ann");
		host.run("/xaerosync upload waypoints");
		write(WAYPOINTS, "waypoint:mine\nwaypoint:mine");
		host.run("join Ann");
		host.run("click Keep local data");
		assertNull(host.client.currentScreen);
		assertEquals("waypoint:mine\nwaypoint:mine", Files.readString(game.resolve(WAYPOINTS)));
		host.run("join Ann");
		// Downloading replaces the two-waypoint local file with the stored copy, so the reload
		// counts 1 waypoint.
		assertTrue(output("click Download server data").contains("[Minimap] waypoints reloaded: [1 waypoints"));
		assertNull(host.client.currentScreen);
		assertSynced("Ann", XaeroCategory.WAYPOINTS);
	}

	@Test
	void helpListsTheSubcommands() {
		host.run("/xaerosync");
		// The (?s) flag lets the dot cross line breaks, so the help text may span several lines.
		assertTrue(host.chat.get(0).matches("(?s).*upload.*download.*reload.*"));
	}

	@Test
	void uploadCommandsStoreTheFolderAndRecordTheTime() throws IOException {
		write(WAYPOINTS, "waypoint:home");
		host.run("join Ann");
		host.run("/xaerosync upload waypoints");
		assertSynced("Ann", XaeroCategory.WAYPOINTS);
		Path metadata = stored("Ann", XaeroCategory.WAYPOINTS).resolve("../../metadata.json");
		// Only the waypoints time was stamped, so the map time is still 0.
		assertTrue(Files.readString(metadata).contains("\"map_last_update\":0"));
		host.run("/xaerosync upload map");
		// No map folder exists yet, so the map upload fails; chat index 0 holds the waypoints
		// success.
		assertEquals("Could not upload: World Map", host.chat.get(1));
		write(MAP, "region");
		// With WorldMapSession.failure set, the map upload still fails even though a map file now
		// exists; it is cleared at once so later lines run without it.
		WorldMapSession.failure = new IllegalStateException("session closed");
		host.run("/xaerosync upload map");
		WorldMapSession.failure = null;
		assertEquals("Could not upload: World Map", host.chat.get(2));
		String out = output("/xaerosync upload");
		// The map's cleanup is printed before its upload starts, showing that the flush runs
		// first.
		assertTrue(out.matches("(?s).*World Map\\] cleanup.*Uploading MAP.*"), out);
		assertSynced("Ann", XaeroCategory.MAP);
		assertFalse(Files.readString(metadata).contains("\"map_last_update\":0"));
	}

	@Test
	void downloadCommandsReplaceTheLocalCopyOrLeaveItWhenNothingIsStored() throws IOException {
		write(WAYPOINTS, "waypoint:home");
		host.run("join Ann");
		host.run("/xaerosync upload waypoints");
		write("xaero/minimap/Multiplayer_localhost/extra.txt", "waypoint:extra");
		write(MAP, "region");
		assertTrue(output("/xaerosync download").contains("[Minimap] waypoints reloaded: [1 waypoints"));
		assertSynced("Ann", XaeroCategory.WAYPOINTS);
		// Index 0 is the upload and 1 the waypoints download; nothing was ever stored for the map,
		// so its download fails and the local region file stays.
		assertEquals("Could not download: World Map", host.chat.get(2));
		assertEquals("region", Files.readString(game.resolve(MAP)));
	}

	@Test
	void reloadSwitchesOrFullyReloadsTheWorldMapAndReloadsWaypoints() throws IOException {
		write("xaero/world-map/Multiplayer_localhost/null/dimension_config.txt", "confirmedMultiworld:mw-reload");
		write(WAYPOINTS, "waypoint:home");
		host.run("join Ann");
		String first = output("/xaerosync reload");
		// The first reload switches to the multiworld named in the config and the second fully
		// reloads it; both reread the waypoints file.
		assertTrue(first.contains("switch to multiworld mw-reload: done") && first.contains("[1 waypoints"), first);
		write(WAYPOINTS, "waypoint:home\nwaypoint:mine");
		String second = output("/xaerosync reload");
		assertTrue(second.contains("full reload of multiworld mw-reload") && second.contains("[2 waypoints"), second);
	}

	@Test
	void leavingOrQuittingUploadsEverything() throws IOException {
		write(WAYPOINTS, "waypoint:home");
		write(MAP, "region");
		host.run("join Ann");
		host.run("leave");
		assertSynced("Ann", XaeroCategory.WAYPOINTS);
		assertSynced("Ann", XaeroCategory.MAP);
		host.run("join Bob");
		// Quitting while Bob is joined uploads both categories under Bob's UUID.
		ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(host.client);
		assertSynced("Bob", XaeroCategory.WAYPOINTS);
		assertSynced("Bob", XaeroCategory.MAP);
	}

	@Test
	void checksumFollowsTheFilesNotTheFolder() throws IOException {
		write("xaero/a/x/mw.txt", "waypoint:home");
		write("xaero/b/x/mw.txt", "waypoint:home");
		long a = IOTools.getChecksum(game.resolve("xaero/a"));
		// The values are equal because the checksum covers relative paths, not where the folder
		// lies.
		assertEquals(a, IOTools.getChecksum(game.resolve("xaero/b")));
		write("xaero/b/x/mw.txt", "waypoint:homE");
		assertNotEquals(a, IOTools.getChecksum(game.resolve("xaero/b")));
		Files.move(game.resolve("xaero/a/x/mw.txt"), game.resolve("xaero/a/x/mw2.txt"));
		// Renaming the file alone changes the value, since its path is hashed too.
		assertNotEquals(a, IOTools.getChecksum(game.resolve("xaero/a")));
		// A missing folder throws rather than giving a value.
		assertThrows(NoSuchFileException.class, () -> IOTools.getChecksum(game.resolve("xaero/c")));
	}
}
