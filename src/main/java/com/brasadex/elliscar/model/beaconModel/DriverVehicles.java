/*
 * Serializable package-private type with no fields or methods, so it carries no data.
 */
package com.brasadex.elliscar.model.beaconModel;

import java.io.Serializable;

class DriverVehicles implements Serializable{
}
