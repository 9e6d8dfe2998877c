/*
 * Declares an empty class with no fields or methods.
 */
package com.brasadex.elliscar.ui.trips;

public class TripsDataFragment {

}
