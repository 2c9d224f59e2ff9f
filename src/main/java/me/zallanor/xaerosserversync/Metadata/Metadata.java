/*
 * Records when waypoints and map data were last updated, as whole epoch seconds in boxed Long
 * fields. The no-argument constructor sets both to the epoch, and each static factory starts from
 * it and sets one value, so the other stays at 0.
 */
package me.zallanor.xaerosserversync.Metadata;

import java.time.Instant;

/**
 * Holds the last update times of waypoints and map data, stored as epoch seconds.
 */
public class Metadata {
    /**
     * Instant nanoseconds are dropped by getEpochSecond, so only second precision is kept.
     */
    private Long waypoints_last_update;
    private Long map_last_update;

    /**
     * Both timestamps start at the epoch.
     */
    public Metadata() {
        this.waypoints_last_update = Instant.EPOCH.getEpochSecond();
        this.map_last_update = Instant.EPOCH.getEpochSecond();
    }

    /**
     * Both Instants must be non-null, since getEpochSecond is called on each.
     */
    public Metadata(Instant waypointsLastUpdate, Instant mapLastUpdate) {
        this.waypoints_last_update = waypointsLastUpdate.getEpochSecond();
        this.map_last_update = mapLastUpdate.getEpochSecond();
    }

    /**
     * The map timestamp keeps the epoch default of 0.
     */
    public static Metadata withWaypointsLastUpdate(Instant waypointsLastUpdate) {
        Metadata metadata = new Metadata();
        metadata.setWaypointsLastUpdate(waypointsLastUpdate);

        return metadata;
    }

    public void setWaypointsLastUpdate(Instant newInstant) {
        this.waypoints_last_update = newInstant.getEpochSecond();
    }

    public static Metadata withMapLastUpdate(Instant mapLastUpdate) {
        Metadata metadata = new Metadata();
        metadata.setMapLastUpdate(mapLastUpdate);

        return metadata;
    }

    public void setMapLastUpdate(Instant newInstant) {
        this.map_last_update = newInstant.getEpochSecond();
    }
}
