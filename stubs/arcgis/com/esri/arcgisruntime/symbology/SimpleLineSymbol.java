// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.symbology;

/**
 * A line of one style, color and width.
 */
public class SimpleLineSymbol extends Symbol {

    /**
     * Line styles in use.
     */
    public enum Style {
        SOLID
    }

    private final Style mStyle;
    private final int mColor;
    private final float mWidth;

    public SimpleLineSymbol(Style style, int color, float width) {
        mStyle = style;
        mColor = color;
        mWidth = width;
    }
}
