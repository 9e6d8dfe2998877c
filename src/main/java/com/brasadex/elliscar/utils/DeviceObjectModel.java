/*
 * Plain record of a device's name, MAC address and bond state, converted to and from JSON by
 * DeviceListConverter; only the bond state can change after construction.
 */
package com.brasadex.elliscar.utils;

public class DeviceObjectModel {
    /**
     * Gson uses these field names as JSON keys, so renaming a field would stop older JSON from
     * filling it.
     */
    private String deviceName;
    private String macAddress;
    private int bondState;


    public String getDeviceName() {
        return deviceName;
    }
    public String getMacAddress() {
        return macAddress;
    }
    public int getBondState() {
        return bondState;
    }

    public DeviceObjectModel(String carName, String macAddress, int bondState) {
        this.deviceName = carName;
        this.macAddress = macAddress;
        this.bondState = bondState;
    }
    public void setBondState(int bondState){
        this.bondState = bondState;
    }


}
