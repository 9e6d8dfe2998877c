package com.brasadex.elliscar;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simple class to make a queue of acceleration information, with the methods to compare such
 * information.
 */
public class AccelerometerQueue {
    private static final String TAG = "AccelerometerQueue";
    private boolean hasMoved = true;
    public ArrayList<AccelerometerData> accelerometerDataQueue = new ArrayList<>();
    private int maxLength;

    /**
     * Constructor
     *
     * @param maxLength Maximum number of observations stored in the queue
     */
    public AccelerometerQueue(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Method to add an observation to the queue (and remove the first if we have over maxlength
     * observations).
     */
    public void pushAccelerometerData(AccelerometerData data) {

        if (accelerometerDataQueue.size() > maxLength) {
            // remove first/zero
            accelerometerDataQueue.remove(0);
        }
        accelerometerDataQueue.add(data);
    }

    /**
     * Method to get the average variance, by averaging the history in segments of averageOnN
     * values and then summing the squared changes between consecutive averages.
     *
     * @param averageOnN Number of values to use for each avg before calculating the variances
     * @return Value of the variance (SE) if possible, otherwise Integer.MAX_VALUE
     */
    public int getAverageVariance(int averageOnN) {
        if (accelerometerDataQueue.size() < maxLength) {
            return Integer.MAX_VALUE;
        }
        if (averageOnN > maxLength / 2) {
            System.out.println("ERRRROOOR: WTF the averageOnN > max length/2!!");
            return Integer.MAX_VALUE;
        }
        // first compute the averages
        ArrayList<Float> outX = new ArrayList<>();
        ArrayList<Float> outY = new ArrayList<>();
        ArrayList<Float> outZ = new ArrayList<>();
        System.out.println(accelerometerDataQueue);
        // avoid out of bounds
        for (int i = 0; i < maxLength / averageOnN; i++) {
            // average i:th segment
            float sumX = 0.0f;
            float sumY = 0.0f;
            float sumZ = 0.0f;
            for (int n = 0; n < averageOnN; n++) {
                sumX += accelerometerDataQueue.get(i * averageOnN + n).X;
                sumY += accelerometerDataQueue.get(i * averageOnN + n).Y;
                sumZ += accelerometerDataQueue.get(i * averageOnN + n).Z;
            }
            sumX /= averageOnN * 1.0f;
            sumY /= averageOnN * 1.0f;
            sumZ /= averageOnN * 1.0f;

            outX.add(sumX);
            outY.add(sumY);
            outZ.add(sumZ);
        }

        // now compute the change in these averages
        float changeX = 0;
        float changeY = 0;
        float changeZ = 0;
        for (int i = 0; i < outX.size() - 1; ++i) {
            float x0 = outX.get(i);
            float y0 = outY.get(i);
            float z0 = outZ.get(i);
            float x1 = outX.get(i + 1);
            float y1 = outY.get(i + 1);
            float z1 = outZ.get(i + 1);

            changeX += (x0 - x1) * (x0 - x1);
            changeY += (y0 - y1) * (y0 - y1);
            changeZ += (z0 - z1) * (z0 - z1);
        }
        return (int) (changeX + changeY + changeZ);
    }

    /**
     * Method to get the variance of the accelerometer queue.
     *
     * @return Value of the variance (SE) if possible, otherwise Integer.MAX_VALUE
     */
    public int getVariance() {
        float outX = 0;
        float outY = 0;
        float outZ = 0;
        if (accelerometerDataQueue.size() < maxLength) {
            return Integer.MAX_VALUE;
        }
        for (int i = 0; i < accelerometerDataQueue.size() - 1; ++i) {
            float x0 = accelerometerDataQueue.get(i).X;
            float y0 = accelerometerDataQueue.get(i).Y;
            float z0 = accelerometerDataQueue.get(i).Z;
            float x1 = accelerometerDataQueue.get(i + 1).X;
            float y1 = accelerometerDataQueue.get(i + 1).Y;
            float z1 = accelerometerDataQueue.get(i + 1).Z;
            outX += (x0 - x1) * (x0 - x1);
            outY += (y0 - y1) * (y0 - y1);
            outZ += (z0 - z1) * (z0 - z1);
        }
        int out = (int) (outX + outY + outZ);
        if (out > BaseConstants.ACCELERATION_ACTIONS.MIN_VARIANCE_CONSIDERED_AS_MOVING) {
            hasMoved = true;
        }
        return out;
    }

    /**
     * Calculates the variance per axis, and returns the axis with the highest variance as a
     * pair (axis, value).
     *
     * @return the axis and the axis variance.
     */
    public Pair<String, Integer> getAxisWithMaxValue() {
        float outX = 0;
        float outY = 0;
        float outZ = 0;
        for (int i = 0; i < accelerometerDataQueue.size() - 1; ++i) {
            float x0 = accelerometerDataQueue.get(i).X;
            float y0 = accelerometerDataQueue.get(i).Y;
            float z0 = accelerometerDataQueue.get(i).Z;
            float x1 = accelerometerDataQueue.get(i + 1).X;
            float y1 = accelerometerDataQueue.get(i + 1).Y;
            float z1 = accelerometerDataQueue.get(i + 1).Z;
            outX += (x0 - x1) * (x0 - x1);
            outY += (y0 - y1) * (y0 - y1);
            outZ += (z0 - z1) * (z0 - z1);
        }
        List<Integer> axisValues = new ArrayList<>();
        axisValues.add((int) outX);
        axisValues.add((int) outY);
        axisValues.add((int) outZ);

        Integer max = Collections.max(axisValues);
        int index = axisValues.indexOf(max);
        String axis;
        switch (index) {
            case 0:
                axis = "X";
                break;
            case 1:
                axis = "Y";
                break;
            case 2:
                axis = "Z";
                break;
            default:
                return null;
        }

        return new Pair<>(axis, max);
    }

    public void setHasMovedFalse() {
        hasMoved = false;
    }

    public boolean getHasMoved() {
        return hasMoved;
    }

    /**
     * Method to compare this queue's variance with a given number.
     *
     * @param threshold Number to compare this queue's variance to.
     * @return True if the variance of this queue is lower than or equal to the given threshold number.
     */
    public boolean isVarianceLowerThan(int threshold) {
        return getVariance() <= threshold;
    }

    public boolean isVarianceHigherThan(int threshold) {
        return getVariance() > threshold;
    }
}
