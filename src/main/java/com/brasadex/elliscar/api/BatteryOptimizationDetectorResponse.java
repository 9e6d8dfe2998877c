/*
 * Serializable holder for a battery-optimization reply, exposing its error flag and message
 * through getters.
 */
package com.brasadex.elliscar.api;

import java.io.Serializable;

public class BatteryOptimizationDetectorResponse implements Serializable{

	boolean Error;
	String Message;

	public BatteryOptimizationDetectorResponse() {
	}

	public boolean isError() {
		return Error;
	}

	public String getMessage() {
		return Message;
	}
}
