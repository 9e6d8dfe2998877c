/*
 * Alert subtype with the same fields and the same space-separated toString; its no-argument
 * constructor leaves every field at its default.
 */
package com.brasadex.elliscar.common.camera;

public class MultipleAlert extends Alert {
    public MultipleAlert(boolean isAlert, String type, int cnt, long timestamp) {
        super(isAlert, type, cnt, timestamp);
    }

    public MultipleAlert() {
        super();
    }

    @Override
    public String toString() {
        return cnt + " " + isAlert + " " + type + " " + timestamp+" "+tripID;

    }
}
