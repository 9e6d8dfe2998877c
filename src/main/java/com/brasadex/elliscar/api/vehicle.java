/*
 * Holds one vehicle's distance, braking time and box position and size (top, left, width, height).
 * All values are kept as strings and read through getters. They are set by the constructor, and
 * the class has no setters.
 */
package com.brasadex.elliscar.api;

public class vehicle {

    String distance;
    String brakingTime;
    String Top;
    String Left;
    String Width;
    String Height ;

    /**
     * Arguments are assigned by position to distance, brakingTime, Top, Left, Width and Height, so
     * callers must pass them in that order.
     */
    public vehicle(String distance, String brakingTime, String top, String left, String width, String height) {
        this.distance = distance;
        this.brakingTime = brakingTime;
        Top = top;
        Left = left;
        Width = width;
        Height = height;
    }

    public String getDistance() {

        return distance;
    }

    public String getBrakingTime() {

        return brakingTime;
    }

    public String getTop() {
        return Top;
    }

    public String getLeft() {
        return Left;
    }

    public String getWidth() {
        return Width;
    }

    public String getHeight() {
        return Height;
    }
}
