package com.brasadex.elliscar.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Holds the point type drawn by {@link ColoredPolylineTileOverlay}.
 */
public class MyAsyncTask {

    /**
     * A trail point: its position and the colour it is drawn with.
     */
    public static class Test {
        private final LatLng latLng;
        private final int color;

        public Test(LatLng latLng, int color) {
            this.latLng = latLng;
            this.color = color;
        }

        public LatLng getLatLng() {
            return latLng;
        }

        public int getColor() {
            return color;
        }
    }
}
