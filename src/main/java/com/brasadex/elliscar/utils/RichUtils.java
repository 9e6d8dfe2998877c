/*
 * Tests whether two axis-aligned rectangles overlap. The comparisons are strict, so rectangles
 * that only touch along an edge do not count.
 */
package com.brasadex.elliscar.utils;

public class RichUtils {
    public static boolean intersectsRectangle(double minX, double minY, double maxX, double maxY, double rectMinX, double rectMinY, double rectMaxX, double rectMaxY) {

        return

                rectMaxX > minX && // right
                        rectMinX < maxX && // left
                        rectMaxY > minY && // bottom
                        rectMinY < maxY; // top

    }
}
