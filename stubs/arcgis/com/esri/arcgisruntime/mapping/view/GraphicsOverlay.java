// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.mapping.view;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of graphics drawn over the map.
 */
public class GraphicsOverlay {

    private final List<Graphic> mGraphics = new ArrayList<>();

    /**
     * @return the live list of graphics of this overlay
     */
    public List<Graphic> getGraphics() {
        return mGraphics;
    }
}
