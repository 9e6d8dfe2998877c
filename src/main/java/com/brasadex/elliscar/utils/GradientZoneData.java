/*
 * Collects the figures for one gradient zone: distance, duration, minimum and maximum angle, and
 * either an explicit average or a running sum and count of grade splits from which getAverage
 * derives one. The zone type picks the level bounds at construction, and isValid checks that
 * enough of this has been filled in. The percent getters convert the stored angles in degrees to
 * percent grade.
 */
package com.brasadex.elliscar.utils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class GradientZoneData {
    
    public enum GradientZone {
        TYPE_DOWN("zone1"),
        TYPE_UP("zone2"),
		TYPE_FLAT("zone3"), 
		TYPE_NA("NA");

        private GradientZone(final String text) {
            this.name = text;
        }

        private String name;

        /**
         * The map is declared before the static block, so it already exists when the block fills
         * it. getZone returns null for any text that matches no zone name.
         */
        private static Map<String, GradientZone> lookup = new HashMap<>();
        static {
            for (GradientZone d : EnumSet.allOf(GradientZone.class))
                lookup.put(d.getName(), d);
        }

        public final String getName() {
            return name;
        }

        
        public static GradientZone getZone(String zone){
            return lookup.get(zone);
        }
        
        @Override
        public final String toString() {
            return name;
        }
    };

    private GradientZone zoneType;
    private float average;
    private int gradeSplitCount;
    private float gradeSplitSum;
    private float distance;
    private int   duration;
    private float min;
    private float max;
    private float bottomLevel;
    private float topLevel;

    public GradientZoneData() {
        this(GradientZone.TYPE_NA);
    }

    public GradientZoneData(final GradientZone zone) {
        this.zoneType = zone;

        // -1 means no explicit average, so getAverage falls back to the split sum and count. As a
        // result, an explicit average of exactly -1 cannot be stored.
        this.average = -1;
        this.gradeSplitCount = 0;
        this.gradeSplitSum = 0.0f;
        this.distance = 0.0f;
        this.duration = 0;

        // Min and max start inverted, min at 90 and max at -90, so any angle in the -90..90 range
        // is no greater than min and no less than max.
        this.min = GradientData.GRADIENT_ZONE_END;
        this.max = GradientData.GRADIENT_ZONE_BEGIN;

        // A null zone throws NullPointerException on the switch. TYPE_NA leaves both levels at the
        // GRADIENT_INVALID sentinel, which isValid rejects.
        switch (zone) {
            case TYPE_DOWN:
                this.bottomLevel = GradientData.GRADIENT_ZONE_BEGIN;
                this.topLevel = GradientData.GRADIENT_ZONE_12;
                break;
            case TYPE_FLAT:
                this.bottomLevel = GradientData.GRADIENT_ZONE_12;
                this.topLevel = GradientData.GRADIENT_ZONE_23;
                break;
            case TYPE_UP:
                this.bottomLevel = GradientData.GRADIENT_ZONE_23;
                this.topLevel = GradientData.GRADIENT_ZONE_END;
                break;
            default:
            case TYPE_NA:
                this.bottomLevel = GradientData.GRADIENT_INVALID;
                this.topLevel = GradientData.GRADIENT_INVALID;
                break;
        }
    }

    public GradientZone getZoneType() {
        return zoneType;
    }

    public void setZoneType(final GradientZone zoneType) {
        this.zoneType = zoneType;
    }

    /**
     * Example: with no explicit average, 4 splits summing to 10 give 2.5; with no splits it
     * returns -1.
     */
    public float getAverage() {
        if (average != -1)
            return average;
        else
            return (gradeSplitCount > 0 ? gradeSplitSum / gradeSplitCount : -1);
    }

    /**
     * Any negative average gives -1. Example: an average of 5 degrees gives tan(5°) × 100, about
     * 8.75 percent.
     */
    public float getAveragePercent() {

        float percent = getAverage();
        if(percent < 0)
            return -1;

        return (float) degreeToPercent(percent);
    }

    public void setAverage(final float averageValue) {
        this.average = averageValue;
    }

    public float getMin() {
        return min;
    }

    public void setMin(final float min) {
        this.min = min;
    }

    public float getMinPercent()
    {
        return (float) degreeToPercent(this.min);
    }

    public float getMax() {
        return max;
    }

    public float getMaxPercent()
    {
        return (float) degreeToPercent(this.max);

    }

    public void setMax(final float max) {
        this.max = max;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(final float distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(final int duration) {
        this.duration = duration;
    }

    public float getBottomLevel() {
        return bottomLevel;
    }

    public float getTopLevel() {
        return topLevel;
    }

    @Override
    public String toString() {
        return "[" + zoneType + ": distance=" + distance + ", duration=" + duration + "]";
    }

    public void setTopLevel(float topLevel) {
        this.topLevel = topLevel;
    }

    public void setBottomLevel(float bottomLevel) {
        this.bottomLevel = bottomLevel;
    }

    /**
     * Duration is checked only when asked, so callers can accept zones that have distance but no
     * recorded time.
     */
    public boolean isValid(boolean includeDurationCheck) {
        return zoneType != GradientZone.TYPE_NA
                && distance > 0
                && (includeDurationCheck ? duration > 0 : true)
                && getAverage() >= 0
                && bottomLevel != GradientData.GRADIENT_INVALID
                && topLevel != GradientData.GRADIENT_INVALID;
    }

    /**
     * Count and sum are set independently; getAverage divides sum by count only when count is
     * positive.
     */
    public void setGradeSplitCount(int gradeSplitCount) {
        this.gradeSplitCount = gradeSplitCount;
    }

    public void setGradeSplitSum(float gradeSplitSum) {
        this.gradeSplitSum = gradeSplitSum;
    }

    public float getGradeSplitSum() {
        return gradeSplitSum;
    }

    public int getGradeSplitCount() {
        return gradeSplitCount;
    }

    /**
     * Percent grade is rise over run, so 45 degrees gives 100. Values grow without bound toward 90
     * degrees, which means the default min of 90 converts to a very large number.
     */
    private double degreeToPercent(double degree) {

        double radAngle = Math.toRadians(degree);
        double value = Math.tan(radAngle);

        return (value * 100);

    }

}
