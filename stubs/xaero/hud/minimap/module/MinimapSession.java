// Stand-in for Xaero's Minimap: the session, its world manager with one root container a server folder under
// xaero/minimap, and the IO that loads them from disk, printing a line for each thing they are asked to do.
package xaero.hud.minimap.module;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import xaero.hud.path.XaeroPath;

public class MinimapSession {
	private final WorldManager worldManager = new WorldManager();
	private final WorldManagerIO worldManagerIO = new WorldManagerIO();

	public WorldManager getWorldManager() {
		return worldManager;
	}

	public WorldManagerIO getWorldManagerIO() {
		return worldManagerIO;
	}

	public void updateWaypoints() {
		System.out.println("[Minimap] waypoints reloaded: " + worldManager.rootContainers.values());
	}

	public static class WorldManager {
		private final Map<XaeroPath, RootContainer> rootContainers = new LinkedHashMap<>();

		public Collection<RootContainer> getRootContainers() {
			return rootContainers.values();
		}

		public void removeContainer(XaeroPath path) {
			rootContainers.remove(path);
			System.out.println("[Minimap] removed root container " + path.node());
		}
	}

	public static class WorldManagerIO {
		/** Adds a container for each server folder not in memory yet, with the "waypoint:" lines of its files. */
		public void loadAllWorlds(MinimapSession session) throws IOException {
			Path root = FabricLoader.getInstance().getGameDir().resolve("xaero/minimap");
			try (Stream<Path> folders = Files.list(root)) {
				for (Path folder : (Iterable<Path>) folders::iterator) {
					XaeroPath path = new XaeroPath(folder.getFileName().toString());
					if (!session.worldManager.rootContainers.containsKey(path)) {
						session.worldManager.rootContainers.put(path, new RootContainer(path, countWaypoints(folder)));
					}
				}
			}
			System.out.println("[Minimap] loaded root containers " + session.worldManager.rootContainers.values());
		}

		private static long countWaypoints(Path folder) throws IOException {
			long count = 0;
			try (Stream<Path> files = Files.walk(folder)) {
				for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
					count += Files.readAllLines(file).stream().filter(line -> line.startsWith("waypoint:")).count();
				}
			}
			return count;
		}
	}

	public static class RootContainer {
		private final XaeroPath path;
		private final long waypoints;

		RootContainer(XaeroPath path, long waypoints) {
			this.path = path;
			this.waypoints = waypoints;
		}

		public XaeroPath getPath() {
			return path;
		}

		@Override
		public String toString() {
			return waypoints + " waypoints in " + path.node();
		}
	}
}
