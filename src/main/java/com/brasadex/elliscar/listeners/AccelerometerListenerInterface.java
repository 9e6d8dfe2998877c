/*
 * Callback contract that receives one accelerometer reading as x, y and z floats.
 */
package com.brasadex.elliscar.listeners;

public interface AccelerometerListenerInterface {
    void sendData(float x, float y, float z);
}
