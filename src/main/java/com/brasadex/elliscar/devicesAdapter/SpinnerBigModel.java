/*
 * Holds a label and a vehicle type id, which stays 0 when the one-argument constructor is used,
 * and sorts entries by label without regard to case.
 */
package com.brasadex.elliscar.devicesAdapter;

public class  SpinnerBigModel implements Comparable<SpinnerBigModel>{


    String text;
    int vehicleTypeID;

    public SpinnerBigModel(String text) {

        this.text = text;
    }

    public SpinnerBigModel(String text, int vehicleTypeID) {

        this.text = text;
        this.vehicleTypeID = vehicleTypeID;

    }

    public int getVehicleTypeID() {
        return vehicleTypeID;
    }

    public void setVehicleTypeID(int vehicleTypeID) {
        this.vehicleTypeID = vehicleTypeID;
    }

    /**
     * Lowercasing makes "bus" sort before "Car"; a null text throws NullPointerException.
     */
    @Override
    public int compareTo(SpinnerBigModel vehicle) {
        return getText().toLowerCase().compareTo(vehicle.getText().toLowerCase());
    }

    public String getText() {
        return text;
    }

    /**
     * ArrayAdapter's default rows call toString, so they show the label.
     */
    @Override
    public String toString() {
        return text;
    }
}
