/*
 * One production-range entry for a make and model, with its vehicleTypeID; getYear joins the two
 * years into a display label.
 */
package com.brasadex.elliscar.model.beaconModel;

import java.io.Serializable;

public class VehicleYearModel implements Serializable {

    int start_production_year,end_production_year,vehicleTypeID;
   String model,make;

    public int getStart_production_year() {
        return start_production_year;
    }

    public int getEnd_production_year() {
        return end_production_year;
    }

    /**
     * A start of 2010 and an end of 2015 give "2010 - 2015"; since the years are ints, an unset
     * year prints as 0.
     */
    public String getYear() {
        return getStart_production_year() + " - " + getEnd_production_year();
    }

  public   String  getModel(){
      return model;
    }
    public   String  getMake(){
     return make;
    }
    public   int  getVehicleTypeID(){
        return vehicleTypeID;
    }
}
