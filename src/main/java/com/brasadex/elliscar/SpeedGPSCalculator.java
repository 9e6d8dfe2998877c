/*
 * Keeps a sliding window of GPS fixes paired with millisecond timestamps, with index 0 the oldest
 * and the last index the newest. Callers feed fixes through add. computeSpeedOnNPoints then
 * refreshes the stored speed and a driving flag that stays set, which getCurrentSpeed and
 * isMinSpeedReached read back. hasDrivenEnough and getTimeStampOfLastNthPoint read the window
 * directly.
 */
package com.brasadex.elliscar;

import android.content.Context;
import android.location.Location;
import android.util.Pair;

import com.brasadex.elliscar.common.LogUtils;

import java.util.ArrayList;

class SpeedGPSCalculator {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Also bounds nth in computeSpeedOnNPoints, which only logs when nth is not below it.
     */
    private int maxSize;
    private boolean minSpeedReached;
    private ArrayList<Pair<Location, Long>> locationsTimes;
    private double currentSpeed;

    SpeedGPSCalculator(int maxSize, Context context) {
        this.maxSize = maxSize;
        locationsTimes = new ArrayList<>();
        currentSpeed = 0;
    }

    public void add(Pair<Location, Long> newLocationTime){
        // Removal only happens when the size already exceeds maxSize, so the window settles at
        // maxSize + 1 entries. At maxSize the add grows it to maxSize + 1, and from then on each
        // add drops the oldest and appends one.
        if(locationsTimes.size() > maxSize )
           locationsTimes.remove(0);
        locationsTimes.add(newLocationTime);

    }

    // Computes the speed between the latest accurate point and the accurate point nth positions before it.
    void computeSpeedOnNPoints(int nth, int minAccuracy) {
        boolean validSpeedOptimal = false;
        if (nth < maxSize) {
            if (nth < locationsTimes.size()) {
                Pair<Location, Long> currentLocationTime = null;
                Pair<Location, Long> prevLocationTime = null;

                int i = 0;
                // i counts back from the newest fix, and the bound keeps the older index
                // size-1-i-nth at 1 or more. With 10 fixes and nth 3, i runs 0..5, pairing indexes
                // 9..4 with 6..1.
                for (i = 0; i < (locationsTimes.size() - 1 - nth); i++) {
                    Pair<Location, Long> myLocationTime = locationsTimes.get(locationsTimes.size() - 1 - i);
                    // Accuracy is the fix's error radius in meters, so a fix counts only when it
                    // is strictly below minAccuracy. Each accurate fix seen replaces
                    // currentLocationTime. Once one has been seen, every later step also tests the
                    // fix nth places older than that step's own fix.
                    if (myLocationTime.first.getAccuracy() < minAccuracy) {
                        currentLocationTime = myLocationTime;
                        validSpeedOptimal = true;
                    }
                    if (validSpeedOptimal) {
                        Pair<Location, Long> myPrevLocationTime = locationsTimes.get(locationsTimes.size() - 1 - i - nth);
                        if (myPrevLocationTime.first.getAccuracy() < minAccuracy) {
                            prevLocationTime = myPrevLocationTime;
                            break;
                        }
                    }
                }

                // When no accurate older fix was found, currentSpeed and the flag keep their
                // previous values.
                if (prevLocationTime != null) {
                    double dist = prevLocationTime.first.distanceTo(currentLocationTime.first);    // Meters
                    long timeMS = currentLocationTime.second - prevLocationTime.second;          // Millisecond

                    if (timeMS > 0) {
                        // Meters over milliseconds become km/h: 50 m in 3600 ms is 0.05 km / 0.001
                        // h = 50 km/h. A zero or negative gap gives 0 instead of dividing.
                        currentSpeed = (dist / 1000d) / (timeMS / 3600000d);
                    } else {
                        currentSpeed = 0;
                    }

                    // The flag is set once a speed reaches the driving threshold (15 km/h); this
                    // class never clears it.
                    if (currentSpeed >= BaseConstants.GPS_DISTANCES.MIN_SPEED_CONSIDERED_AS_DRIVING) {
                        minSpeedReached = true;
                    }
                }
            }
        } else { // This is just a protection that should not be reached
            BaseBeaconService.sendLogWriter(-1, "ERROR: You have requested to compute GPS on a DistanceGPSCalculator with maxSize not big enough!");
        }
    }

    // Checks whether the average distance over the last points, sampled every speedDetectorTime_MS, reaches averageDistancePerCount.
                     boolean hasDrivenEnough(int counts, int speedDetectorTime_MS, float averageDistancePerCount){
        LogUtils.LOGD(TAG, "hasDrivenEnough: locationsTimes.size() = " + locationsTimes.size());
        // With counts or fewer fixes the window is too short to judge, and the answer is true.
        if(locationsTimes.size() > counts) {
            boolean hasDrivenEnough = true;
            float sumDistances = 0;
            float distanceCount = 0;
            Pair<Location,Long> lastLocTime = locationsTimes.get(locationsTimes.size() - 1);
            // Walks back over counts - 1 fixes, from index size-1 down to size-counts+1. The
            // newest fix itself has msTime 0 and never qualifies.
            for (int i = locationsTimes.size() - 1; i > locationsTimes.size()-counts ; i--) {
                Pair<Location, Long> currentLocTime = locationsTimes.get(i);
                float msTime = lastLocTime.second - currentLocTime.second;

                // A fix is sampled once it lies more than speedDetectorTime_MS times (samples so
                // far + 1) before the newest, so about one fix per period is taken. With a 1000 ms
                // period and fixes 600 ms apart, offsets 1200 and 2400 are taken, while 600 and
                // 1800 are skipped.
                if(msTime > (speedDetectorTime_MS * (distanceCount +1))) {   // +1 start with error of 1 + n time
                    // Each distance runs from the newest fix to the sampled fix, not between
                    // neighbouring samples.
                    float currentDistance = lastLocTime.first.distanceTo(currentLocTime.first);
                    sumDistances += currentDistance;
                    distanceCount++;
                    LogUtils.LOGD(TAG, "currentDistance = " + currentDistance + " sumDistance = " + sumDistances + " distanceCount = " + distanceCount);
                }
            }
            // If no fix qualified, 0f/0f is NaN, the comparison below is false and the method
            // returns true.
            float measuredAverageDistancePerCount = sumDistances/distanceCount;
            LogUtils.LOGD(TAG, "averageDistancePerCount = " + measuredAverageDistancePerCount);
            if(measuredAverageDistancePerCount < averageDistancePerCount) hasDrivenEnough = false;

            return hasDrivenEnough;
        } else return true;
    }

    long getTimeStampOfLastNthPoint(int nth){
        // nth 1 gives the newest timestamp and nth size-1 the second oldest. An nth at or above
        // the size ends with -1.
        if(nth < locationsTimes.size()) {
            return locationsTimes.get(locationsTimes.size() - nth).second;
        } else {
            new Exception("getTimeStampOfLastNthPoint ERROR nth > locationsTimes.size() ?? nth = " +
                    nth + " locationsTimes.size() = " + locationsTimes.size());
        }
        return  -1;
    }


    double getCurrentSpeed() {
        return currentSpeed;
    }

    /**
     * Starts false and only computeSpeedOnNPoints sets it, so it stays true for the life of the
     * instance.
     */
    boolean isMinSpeedReached(){
        return minSpeedReached;
    }


}
