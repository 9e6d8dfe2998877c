/*
 * Holds the latest Android version numbers for two apps, as returned by the server, and Gson fills
 * it from the JSON keys named in the SerializedName annotations.
 */
package com.brasadex.elliscar.api.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The latest Android app versions returned by the server
 */
public class AppVersion {

    /**
     * A boxed Boolean, so it stays null when the reply has no "Error" key, rather than reading as
     * false.
     */
    @SerializedName("Error")
    @Expose
    private Boolean error;

    /**
     * A primitive int, so an absent key leaves 0, which cannot be told apart from a real zero.
     */
    @SerializedName("AndroidLatestVersionAviva")
    @Expose
    private int androidLatestVersionAviva;

    @SerializedName("AndroidLatestVersionEllisCar")
    @Expose
    private int androidLatestVersionEllisCar;

    public Boolean getError() {
        return error;
    }

    public void setError(Boolean error) {
        this.error = error;
    }

    public int getAndroidLatestVersionAviva() {
        return androidLatestVersionAviva;
    }

    public void setAndroidLatestVersionAviva(int androidLatestVersionAviva) {
        this.androidLatestVersionAviva = androidLatestVersionAviva;
    }

    public int getAndroidLatestVersionEllisCar() {
        return androidLatestVersionEllisCar;
    }

    public void setAndroidLatestVersionEllisCar(int androidLatestVersionEllisCar) {
        this.androidLatestVersionEllisCar = androidLatestVersionEllisCar;
    }

    /**
     * The two int versions are printed inside quotes, as if they were strings.
     */
    @Override
    public String toString() {
        return "AppVersion{" +
                "error=" + error +
                ", androidLatestVersionAviva='" + androidLatestVersionAviva + '\'' +
                ", androidLatestVersionEllisCar='" + androidLatestVersionEllisCar + '\'' +
                '}';
    }
}
