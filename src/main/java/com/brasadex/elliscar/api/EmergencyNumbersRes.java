/*
 * Serializable holder for the emergency-number reply: an error flag and message plus
 * phone-emergency, SMS-emergency and phone-assistance numbers as strings, all read through
 * getters.
 */
package com.brasadex.elliscar.api;

import java.io.Serializable;

public class EmergencyNumbersRes implements Serializable {
	boolean Error;
	String Message;
	String phoneEmergencyNumber;
	String smsEmergencyNumber;
	String phoneAssistanceNumber;

	public EmergencyNumbersRes() {
	}

	public boolean isError() {
		return Error;
	}

	public String getMessage() {
		return Message;
	}

	public String getPhoneEmergencyNumber() {
		return phoneEmergencyNumber;
	}

	public String getSmsEmergencyNumber() {
		return smsEmergencyNumber;
	}

	public String getPhoneAssistanceNumber() {
		return phoneAssistanceNumber;
	}
}
