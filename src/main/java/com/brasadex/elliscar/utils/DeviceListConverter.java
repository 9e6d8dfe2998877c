/*
 * Converts lists of device records and of BluetoothDevice objects to JSON strings with Gson, and
 * back again. The TypeToken fields capture the full generic list types, so Gson decodes each
 * element into the listed class rather than into generic maps.
 */
package com.brasadex.elliscar.utils;

import android.bluetooth.BluetoothDevice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DeviceListConverter {
    private Gson gson = new Gson();
    private String devicesAsString = "";
    Type listType = new TypeToken<List<DeviceObjectModel>>() {}.getType();
    Type bluetoothDeviceListType = new TypeToken<List<BluetoothDevice>>() {}.getType();


    public String setArray(ArrayList<DeviceObjectModel> device_list_obj){
        return gson.toJson(device_list_obj, listType);
    }

    public String setDevicesArray(ArrayList<BluetoothDevice> device_list){
        return gson.toJson(device_list, bluetoothDeviceListType);
    }
    public ArrayList<BluetoothDevice> getBlueToothDevices(String jsonDevicesArray){
        return gson.fromJson(jsonDevicesArray,bluetoothDeviceListType);
    }

    /**
     * Gson builds an ArrayList for a List type, so returning it as an ArrayList holds. Null or
     * empty input gives null.
     */
    public ArrayList<DeviceObjectModel> getDevices(String jsonArray){
        return gson.fromJson(jsonArray,listType);
    }

}
