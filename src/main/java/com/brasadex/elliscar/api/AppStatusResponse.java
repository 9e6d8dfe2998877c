/*
 * Serializable holder for an app-status reply's error flag and message, read through getters.
 */
package com.brasadex.elliscar.api;

import java.io.Serializable;

public class AppStatusResponse implements Serializable{

	boolean Error;
	String Message;

	public AppStatusResponse() {
	}

	public boolean isError() {
		return Error;
	}

	public String getMessage() {
		return Message;
	}
}
