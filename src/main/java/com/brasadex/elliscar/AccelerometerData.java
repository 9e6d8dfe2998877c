package com.brasadex.elliscar;

/**
 * One accelerometer observation: the three axis values of a sensor event.
 */
public class AccelerometerData {
    public float X;
    public float Y;
    public float Z;

    public AccelerometerData(float x, float y, float z) {
        X = x;
        Y = y;
        Z = z;
    }
}
