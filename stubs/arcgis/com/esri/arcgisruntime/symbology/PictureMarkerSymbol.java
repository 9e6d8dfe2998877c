// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.symbology;

/**
 * A marker drawn with the image at a URL.
 */
public class PictureMarkerSymbol extends Symbol {

    private final String mUrl;
    private float mWidth;
    private float mHeight;
    private float mOffsetY;

    public PictureMarkerSymbol(String url) {
        mUrl = url;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    public void setOffsetY(float offsetY) {
        mOffsetY = offsetY;
    }
}
