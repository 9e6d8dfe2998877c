// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.esri.arcgisruntime.mapping.ArcGISMap;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain view holding a map, its graphics overlays and the location display. Nothing is drawn.
 */
public class MapView extends View {

    private final List<GraphicsOverlay> mGraphicsOverlays = new ArrayList<>();
    private final LocationDisplay mLocationDisplay = new LocationDisplay(this);
    private ArcGISMap mMap;
    private boolean mMagnifierEnabled;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMap(ArcGISMap map) {
        mMap = map;
    }

    public void setMagnifierEnabled(boolean magnifierEnabled) {
        mMagnifierEnabled = magnifierEnabled;
    }

    /**
     * @return the live list of overlays drawn over the map
     */
    public List<GraphicsOverlay> getGraphicsOverlays() {
        return mGraphicsOverlays;
    }

    public LocationDisplay getLocationDisplay() {
        return mLocationDisplay;
    }

    /**
     * Nothing is rendered, so there is nothing to pause.
     */
    public void pause() {
    }

    /**
     * Nothing is rendered, so there is nothing to resume.
     */
    public void resume() {
    }

    /**
     * Stops the location display and drops the overlays.
     */
    public void dispose() {
        mLocationDisplay.stop();
        mGraphicsOverlays.clear();
    }
}
