/*
 * Carries the info endpoint's reply: an error flag, a message and the vehicle specification,
 * exposed through read-only getters; nothing in this class sets the fields.
 */
package com.brasadex.elliscar.model.beaconModel;

import java.io.Serializable;

public class VehicleInfoResponse implements Serializable {

    boolean Error;
    String Message;

        public VehicleInfoModel getVehicleInfoModel() {
        return Vehicle_Info;
    }

    VehicleInfoModel Vehicle_Info;


    public boolean isError() {
        return Error;
    }

    public String getMessage() {
        return Message;
    }

}
