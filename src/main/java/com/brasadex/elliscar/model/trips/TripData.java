/*
 * Holds a drawable id, a title id and a count for one row of trip statistics, set through the
 * constructor or the setters.
 */
package com.brasadex.elliscar.model.trips;

/**
 * Represents statistics for a trip: number of hard acceleration , brakings etc.
 */

public class TripData {
    private int drawableId;
    private int titleId;
    private int count;

    public TripData(int drawableId, int titleId, int count) {
        this.drawableId = drawableId;
        this.titleId = titleId;
        this.count = count;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    /**
     * getTitle and setTitle read and write titleId, and return the id rather than text.
     */
    public int getTitle() {
        return titleId;
    }

    public void setTitle(int titleId) {
        this.titleId = titleId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
