package com.brasadex.elliscar.ui.trips;

/**
 * Told by {@link MapFragment} once its map is ready to draw on.
 */
public interface OnMapClickedListener {

    void onMapClicked();
}
