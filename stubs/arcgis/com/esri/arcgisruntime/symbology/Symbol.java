// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.symbology;

/**
 * Base class of the symbols a graphic is drawn with.
 */
public abstract class Symbol {
}
