package com.brasadex.elliscar.ui.trips;

import com.brasadex.elliscar.common.camera.Alert;

import java.util.Comparator;

/**
 * Orders recorded alerts by their timestamp, earliest first.
 */
public class SortByTime implements Comparator<Alert> {
    @Override
    public int compare(Alert a1, Alert a2) {
        return Long.compare(a1.timestamp, a2.timestamp);
    }
}
