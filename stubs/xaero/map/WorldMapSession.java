// Stand-in for Xaero's World Map: the session, its map processor, map world and current dimension, keeping the
// multiworld state and printing a line for each thing they are asked to do.
package xaero.map;

import java.util.ArrayList;
import java.util.List;

public class WorldMapSession {
	private static final WorldMapSession CURRENT = new WorldMapSession();
	private final MapProcessor mapProcessor = new MapProcessor();

	public static WorldMapSession getCurrentSession() {
		return CURRENT;
	}

	public boolean isUsable() {
		return true;
	}

	/** A test sets it to make cleanup fail as a broken session would. */
	public static RuntimeException failure;

	public void cleanup() {
		if (failure != null) throw failure;
		System.out.println("[World Map] cleanup: map of multiworld " + mapProcessor.currentMWId + " saved");
	}

	public MapProcessor getMapProcessor() {
		return mapProcessor;
	}

	public static class MapProcessor {
		private final MapWorld mapWorld = new MapWorld();
		private String currentMWId;

		public MapWorld getMapWorld() {
			return mapWorld;
		}

		public String getCurrentMWId() {
			return currentMWId;
		}

		public int getCurrentCaveLayer() {
			return 0;
		}

		public void checkForWorldUpdate() {
			System.out.println("[World Map] world update check");
		}

		/** Loads the dimension's current multiworld when the dimension knows it. */
		public boolean confirmMultiworld(MapDimension dimension) {
			boolean known = dimension.multiworldIds.contains(dimension.currentMultiworld);
			if (known) {
				currentMWId = dimension.currentMultiworld;
			}
			System.out.println("[World Map] switch to multiworld " + dimension.currentMultiworld + (known ? ": done" : ": unknown"));
			return known;
		}
	}

	public static class MapWorld {
		private final MapDimension dimension = new MapDimension();

		public MapDimension getCurrentDimension() {
			return dimension;
		}
	}

	public static class MapDimension {
		private final List<String> multiworldIds = new ArrayList<>();
		private String currentMultiworld;

		public String getCurrentMultiworld() {
			return currentMultiworld;
		}

		public List<String> getMultiworldIdsCopy() {
			return new ArrayList<>(multiworldIds);
		}

		public void addMultiworldChecked(String id) {
			if (!multiworldIds.contains(id)) {
				multiworldIds.add(id);
			}
			System.out.println("[World Map] multiworlds: " + multiworldIds);
		}

		public void setMultiworldUnsynced(String id) {
			currentMultiworld = id;
			System.out.println("[World Map] dimension set to multiworld " + id);
		}

		public void startFullMapReload(int caveLayer, boolean resetCaches, MapProcessor processor) {
			System.out.println("[World Map] full reload of multiworld " + processor.currentMWId);
		}
	}
}
