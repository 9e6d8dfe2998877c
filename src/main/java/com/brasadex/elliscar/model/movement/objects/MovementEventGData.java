/*
 * Gathers float g values and long timestamps in two separate lists that are serialized with the
 * object. The append methods add to whichever lists are current, and the setters swap in new list
 * objects.
 */
package com.brasadex.elliscar.model.movement.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MovementEventGData implements Serializable {
    private List<Long> timestamps;

    private List<Float> gEvents;

    public MovementEventGData() {
        this.timestamps = new ArrayList<Long>();
        this.gEvents = new ArrayList<Float>();
    }

    public List<Float> getGEvent() {
        return gEvents;
    }

    public List<Long> getTimestamps() {
        return timestamps;
    }

    /**
     * The setters store the given list itself, so later appends change the caller's list, and a
     * null list makes the next append throw.
     */
    public void setGEvents(List<Float> gEvents) {
        this.gEvents = gEvents;
    }

    public void setTimestamps(List<Long> timestamps) {
        this.timestamps = timestamps;
    }

    public void appendGEvent(float gEvent) {
        this.gEvents.add(gEvent);
    }

    public void appendTimestamp(long timestamp) {
        this.timestamps.add(timestamp);
    }

    /**
     * The two lists are filled independently, and nothing here checks that their lengths match.
     */
    public void appendGEvents(List<Float> gEvents) {
        this.gEvents.addAll(gEvents);
    }

    public void appendTimestamps(List<Long> timestamps) {
        this.timestamps.addAll(timestamps);
    }
}
