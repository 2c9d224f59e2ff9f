/*
 * Connects this mod to Xaero's Minimap and Xaero's World Map, and reaches both only through
 * reflection, so neither has to be installed. refreshXaerosData checks the installed mod ids to
 * choose which refresh to run. Each refresh queues its work on the client thread, where it either
 * reloads minimap waypoints from disk or switches or reloads the world map. flushXaeroWorldMap
 * lets a caller on any thread make the world map session clean up before an upload, and waits at
 * most five seconds. The path helpers build folders from
 * XaerosServerSyncClient.currentServerAddress, so that field must be set before they are called.
 */
package me.zallanor.xaerosserversync;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class XaerosHelper {

    public static void refreshXaerosData(String worldmapId) {
        // Both branches can run in one call when both mods are installed; only the world map
        // refresh receives worldmapId.
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            if(mod.getMetadata().getId().equals("xaerominimap")) {
                XaerosServerSync.LOGGER.info("Refreshing Xaero's Minimap");
                refreshXaerosMinimap();
            } else if(mod.getMetadata().getId().equals("xaeroworldmap")){
                XaerosServerSync.LOGGER.info("Refreshing Xaero's World Map");
                refreshXaerosWorldmap(worldmapId);
            }
        }
    }

    /**
     * Returns true when the cleanup ran or there was nothing to clean up. Returns false on a
     * timeout, an interrupt, or an exception thrown on the client thread.
     */
    public static boolean flushXaeroWorldMap() {
        class_310 client = class_310.method_1551();
        // When method_18854 reports true, the cleanup runs right here, with no queuing and no
        // waiting.
        if (client.method_18854()) {
            return flushXaeroWorldMapInternal();
        }

        // The latch lets this caller block until the queued task has run; the atomic reference
        // and flag carry any error and the cleanup result from the client thread back to this one.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        AtomicBoolean flushed = new AtomicBoolean();

        client.execute(() -> {
            try {
                flushed.set(flushXaeroWorldMapInternal());
            } catch (Throwable t) {
                failure.set(t);
            } finally {
                // The latch is released in finally, so a cleanup that throws still frees the
                // caller at once instead of making it wait out the full timeout.
                latch.countDown();
            }
        });

        try {
            // After a timeout the queued task may still run later, but its result is never read.
            if (!latch.await(5, TimeUnit.SECONDS)) {
                XaerosServerSync.LOGGER.warn("Timed out waiting for Xaero's World Map cleanup");
                return false;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared, so code further up can still see the
            // interrupt.
            Thread.currentThread().interrupt();
            XaerosServerSync.LOGGER.warn("Interrupted while waiting for Xaero's World Map cleanup", e);
            return false;
        }

        if (failure.get() != null) {
            XaerosServerSync.LOGGER.warn("Xaero's World Map cleanup failed on the client thread", failure.get());
            return false;
        }

        return flushed.get();
    }

    /**
     * Xaero's World Map is reached only by reflection, so this class loads without it; a missing
     * session or one that is not usable is skipped silently. Returns false if the cleanup threw.
     */
    private static boolean flushXaeroWorldMapInternal() {
        try {
            Class<?> worldMapSessionClass = Class.forName("xaero.map.WorldMapSession");
            Object worldMapSession = worldMapSessionClass.getMethod("getCurrentSession").invoke(null);
            // With no current session there is nothing to flush, which counts as success.
            if (worldMapSession == null) {
                return true;
            }

            boolean usable = (boolean) worldMapSessionClass.getMethod("isUsable").invoke(worldMapSession);
            if (!usable) {
                return true;
            }

            XaerosServerSync.LOGGER.info("Flushing Xaero's World Map before upload...");
            worldMapSessionClass.getMethod("cleanup").invoke(worldMapSession);

        } catch(ClassNotFoundException e) {
            // A missing World Map class is logged, then execution falls through to return true, so
            // callers go ahead with the upload.
            XaerosServerSync.LOGGER.error("Xaero's World Map could not be found.");
        } catch(Exception e) {
            XaerosServerSync.LOGGER.error("There was an error flushing Xaero's World Map before upload");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //Not currently implemented
    public static String getCurrentMinimapId() {
        return null;
    }

    /**
     * Reads dimension_config.txt under "Multiplayer_<address>/null/" and returns the text after
     * the first "confirmedMultiworld:" prefix. For example, the line "confirmedMultiworld:mw1"
     * gives "mw1". Returns null if the file is missing or no line matches.
     */
    public static String getCurrentWorldmapId() {
        File dimConfigFile = XaeroCategory.MAP.getAbsolutePath().
                resolve("Multiplayer_"+XaerosServerSyncClient.currentServerAddress+"/null/dimension_config.txt").toFile();
        try (Scanner scanner = new Scanner(dimConfigFile)) {

            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if(line.startsWith("confirmedMultiworld:")) {
                    return line.replaceFirst("confirmedMultiworld:","");
                }
            }

        } catch (FileNotFoundException e) {
            XaerosServerSync.LOGGER.error("File not found: " + dimConfigFile.getAbsolutePath());
        }

        return null;
    }

    // Runs on the client thread
    private static void refreshXaerosMinimap() {
        class_310.method_1551().execute(() -> {
            try {
                Class<?> builtInHudModulesClass = Class.forName("xaero.hud.minimap.BuiltInHudModules");
                Object minimapHudModule = builtInHudModulesClass.getDeclaredField("MINIMAP").get(null);
                XaerosServerSync.LOGGER.info(minimapHudModule.getClass().toGenericString());
                Class<?> minimapSessionClass = Class.forName("xaero.hud.minimap.module.MinimapSession");
                Object minimapSession = minimapHudModule.getClass().getMethod("getCurrentSession").invoke(minimapHudModule);
                // When getCurrentSession does not return a MinimapSession, the returned object is
                // asked for the MINIMAP module's session through getSession(HudModule).
                if(!minimapSessionClass.isInstance(minimapSession)) {
                    Class<?> hudModuleClass = Class.forName("xaero.hud.module.HudModule");
                    minimapSession = minimapSession.getClass().getMethod("getSession", hudModuleClass).invoke(minimapSession, minimapHudModule);
                }
                // This repeats the check after the fallback, so every later reflective call is
                // made on a real MinimapSession.
                if(!minimapSessionClass.isInstance(minimapSession)) {
                    throw new IllegalStateException("Expected MinimapSession, got: " + minimapSession.getClass().getName());
                }
                XaerosServerSync.LOGGER.info(minimapSession.toString());
                Object minimapWorldManagerIO = minimapSession.getClass().getMethod("getWorldManagerIO").invoke(minimapSession);
                XaerosServerSync.LOGGER.info(minimapWorldManagerIO.toString());
                Object minimapWorldManager = minimapSession.getClass().getMethod("getWorldManager").invoke(minimapSession);
                clearMinimapWorldManagerCache(minimapWorldManager); // this ensures waypoints are loaded from disk
                // The order matters: the cache is cleared first, then loadAllWorlds rebuilds it
                // from disk, then updateWaypoints applies the result to the session.
                minimapWorldManagerIO.getClass().getMethod("loadAllWorlds", minimapSessionClass).invoke(minimapWorldManagerIO, minimapSession);
                minimapSession.getClass().getMethod("updateWaypoints").invoke(minimapSession);
                XaerosServerSync.LOGGER.info("Reloaded Xaero's Minimap Waypoints!");
            } catch(ClassNotFoundException e) {
                XaerosServerSync.LOGGER.error("Xaero's Minimap could not be found.");
            } catch(Exception e) {
                XaerosServerSync.LOGGER.error("There was an error reloading Xaero's Minimap Waypoints");
                e.printStackTrace();
            }
        });
    }

    /**
     * Removes every root container from the minimap world manager. The paths are gathered into a
     * list first, so no removal happens while rootContainers is being iterated. Any reflection
     * failure propagates to the caller's catch.
     */
    private static void clearMinimapWorldManagerCache(Object minimapWorldManager) throws Exception {

        Class<?> xaeroPathClass = Class.forName("xaero.hud.path.XaeroPath");

        Object rootContainers =
                minimapWorldManager.getClass()
                        .getMethod("getRootContainers")
                        .invoke(minimapWorldManager);

        List<Object> pathsToRemove = new ArrayList<>();

        // If getRootContainers returns something that is not Iterable, the cast throws and the
        // caller logs it as a reload error.
        for (Object rootContainer : (Iterable<?>) rootContainers) {
            Object path = rootContainer.getClass()
                    .getMethod("getPath")
                    .invoke(rootContainer);

            pathsToRemove.add(path);
        }

        for (Object path : pathsToRemove) {
            minimapWorldManager.getClass()
                    .getMethod("removeContainer", xaeroPathClass)
                    .invoke(minimapWorldManager, path);
        }

    }

    // Runs on the client thread
    private static void refreshXaerosWorldmap(String worldmapId) {
        class_310.method_1551().execute(() -> {
            try {
                Class<?> worldMapSessionClass = Class.forName("xaero.map.WorldMapSession");
                Object worldMapSession = worldMapSessionClass.getMethod("getCurrentSession").invoke(null);
                if(worldMapSession == null) {
                    XaerosServerSync.LOGGER.error("No active Xaero's World Map session.");
                    return;
                }
                Object worldMapMapProcessor = worldMapSessionClass.getMethod("getMapProcessor").invoke(worldMapSession);
                if(worldMapMapProcessor == null) {
                    XaerosServerSync.LOGGER.error("No MapProcessor available for Xaero's World Map.");
                    return;
                }
                Object mapWorld = worldMapMapProcessor.getClass().getMethod("getMapWorld").invoke(worldMapMapProcessor);
                Object dim = mapWorld.getClass().getMethod("getCurrentDimension").invoke(mapWorld);
                if(dim == null) {
                    XaerosServerSync.LOGGER.error("No current map dimension in Xaero's World Map.");
                    return;
                }
                String currentMapId = (String) worldMapMapProcessor.getClass().getMethod("getCurrentMWId").invoke(worldMapMapProcessor);
                // worldmapId is trimmed, so "  mw2 " becomes "mw2". A null or blank id falls back
                // to the dimension's current multiworld.
                String targetMapId = worldmapId == null ? null : worldmapId.trim();
                if(targetMapId == null || targetMapId.isEmpty()) {
                    targetMapId = (String) dim.getClass().getMethod("getCurrentMultiworld").invoke(dim);
                }
                XaerosServerSync.LOGGER.info("Changing to map: {}",targetMapId);
                XaerosServerSync.LOGGER.info("Current loaded map: {}", currentMapId);
                // Objects.equals also handles a null id on either side. When the ids differ, the
                // target is added, marked unsynced, and confirmed after a world update check. When
                // they match, the current map is fully reloaded instead.
                if(!Objects.equals(targetMapId, currentMapId)) {
                    List<?> availableMultiworlds = (List<?>) dim.getClass().getMethod("getMultiworldIdsCopy").invoke(dim);
                    availableMultiworlds.contains(targetMapId);
                    dim.getClass().getMethod("addMultiworldChecked", String.class).invoke(dim, targetMapId);
                    dim.getClass().getMethod("setMultiworldUnsynced", String.class).invoke(dim, targetMapId);
                    worldMapMapProcessor.getClass().getMethod("checkForWorldUpdate").invoke(worldMapMapProcessor);
                    boolean successful = (boolean) worldMapMapProcessor.getClass().getMethod("confirmMultiworld", dim.getClass()).invoke(worldMapMapProcessor, dim);
                    if(successful)
                        XaerosServerSync.LOGGER.info("Success!");
                }
                else {
                    // The full reload keeps the cave layer the processor is currently showing.
                    int mapProcessorCaveLayer = (int) worldMapMapProcessor.getClass().getMethod("getCurrentCaveLayer").invoke(worldMapMapProcessor);
                    dim.getClass().getMethod("startFullMapReload", int.class, boolean.class, worldMapMapProcessor.getClass()).invoke(dim, mapProcessorCaveLayer, false, worldMapMapProcessor);
                }
            } catch(ClassNotFoundException e) {
                XaerosServerSync.LOGGER.error("Xaero's World Map could not be found.");
            } catch(Exception e) {
                XaerosServerSync.LOGGER.error("There was an error reloading Xaero's World Map");
                e.printStackTrace();
            }
        });
    }

    /**
     * For example, with currentServerAddress "host" this resolves to <category
     * path>/Multiplayer_host.
     */
    public static Path getXaeroFolder(XaeroCategory category) {
        return category.getAbsolutePath().resolve("Multiplayer_"+XaerosServerSyncClient.currentServerAddress);
    }

}
