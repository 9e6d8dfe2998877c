/*
 * Holds the statistics for three gradient zones, downward, flat and upward, each created with
 * level bounds taken from the constants here. The zone limits are angles in degrees, since
 * GradientZoneData turns them into percent grade with a tangent.
 */
package com.brasadex.elliscar.utils;

public class GradientData {

    public static final float GRADIENT_ZONE_BEGIN = -90.0f;
    public static final float GRADIENT_ZONE_END = 90.0f;

    /**
     * Sentinel for an unset level; isValid compares against it exactly.
     */
    public static final float GRADIENT_INVALID = - Float.MAX_VALUE;

    /**
     * Mutable bounds between zones that GradientZoneData reads at construction, so changing them
     * later affects only zones built afterwards. With these values the three zones cover -90..0.4,
     * 0.4..0.5 and 0.5..90.
     */
    public static float GRADIENT_ZONE_12 = 0.4f;
    public static float GRADIENT_ZONE_23 = 0.5f;

    private GradientZoneData downwardZone;
    private GradientZoneData flatZone;
    private GradientZoneData upwardZone;

    public GradientData() {

        downwardZone = new GradientZoneData(GradientZoneData.GradientZone.TYPE_DOWN);
        flatZone = new GradientZoneData(GradientZoneData.GradientZone.TYPE_FLAT);
        upwardZone = new GradientZoneData(GradientZoneData.GradientZone.TYPE_UP);
    }

    public GradientZoneData getDownwardZone() {
        return downwardZone;
    }

    public void setDownwardZone(GradientZoneData downwardZone) {
        this.downwardZone = downwardZone;
    }

    public GradientZoneData getFlatZone() {
        return flatZone;
    }

    public void setFlatZone(GradientZoneData flatZone) {
        this.flatZone = flatZone;
    }

    public GradientZoneData getUpwardZone() {
        return upwardZone;
    }

    public void setUpwardZone(GradientZoneData upwardZone) {
        this.upwardZone = upwardZone;
    }

    @Override
    public String toString() {
        return "GradientData [downwardZone=" + downwardZone + ", flatZone="
                + flatZone + ", upwardZone=" + upwardZone + "]";
    }
}
