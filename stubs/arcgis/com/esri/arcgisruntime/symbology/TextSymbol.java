// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.symbology;

/**
 * A text label.
 */
public class TextSymbol extends Symbol {

    /**
     * Horizontal alignments in use.
     */
    public enum HorizontalAlignment {
        RIGHT
    }

    /**
     * Vertical alignments in use.
     */
    public enum VerticalAlignment {
        TOP
    }

    private final float mSize;
    private final String mText;
    private final int mColor;
    private final HorizontalAlignment mHorizontalAlignment;
    private final VerticalAlignment mVerticalAlignment;

    public TextSymbol(float size, String text, int color, HorizontalAlignment horizontalAlignment,
                      VerticalAlignment verticalAlignment) {
        mSize = size;
        mText = text;
        mColor = color;
        mHorizontalAlignment = horizontalAlignment;
        mVerticalAlignment = verticalAlignment;
    }
}
