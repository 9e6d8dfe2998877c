/*
 * Callback with one method that takes a boolean run flag and returns a boolean.
 */
package com.brasadex.elliscar.utils;

public interface StartTripListener {


     boolean tripRunning(boolean run);
}
