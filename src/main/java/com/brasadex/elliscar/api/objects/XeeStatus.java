/*
 * Carries a server reply about Xee, with an error flag, a "Xee" value and a message, and Gson
 * fills it from the annotated keys. Each field is boxed or a String, so any key missing from the
 * reply leaves that field null.
 */
package com.brasadex.elliscar.api.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XeeStatus {

    @SerializedName("Error")
    @Expose
    private Boolean error;

    @SerializedName("Xee")
    @Expose
    private String xee;

    @SerializedName("Message")
    @Expose
    private String message;

    public Boolean getError() {
        return error;
    }

    public void setError(Boolean error) {
        this.error = error;
    }

    public String getXee() {
        return xee;
    }

    public void setXee(String xee) {
        this.xee = xee;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "XeeStatus{" +
                "error=" + error +
                ", xee='" + xee + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
