package com.brasadex.elliscar.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point of a {@link RichShape}: a position and an optional colour (null takes the shape's
 * stroke colour).
 */
public class RichPoint {
    private final LatLng position;
    private Integer color;

    public RichPoint(LatLng position) {
        this.position = position;
    }

    public RichPoint color(Integer color) {
        this.color = color;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public Integer getColor() {
        return color;
    }
}
