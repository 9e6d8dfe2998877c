/*
 * Holds a scanned beacon together with vehicle details (plate, make, model, year, trim, type,
 * icon) and list state (connected, checked, expanded, last seen). Identity for equals and hashCode
 * is the major/minor pair, taken from the beacon's second and third identifiers at construction.
 * Beacons lacking either identifier keep 0/0 and are marked not deletable. Make is title-cased
 * both when set and when read. getDrawableRSSIBars maps a signal strength to an icon.
 */
package com.brasadex.elliscar.model.bluetooth;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;

import java.io.Serializable;
import java.util.Date;

import org.altbeacon.beacon.Beacon;

public class ECBeacon extends Beacon implements Serializable {

	private String licencePlate;
	private String make;
	private String model;
	private String year;
	private String trim;
	private int vehicleTypeID;
	private String iconPath;

	/**
	 * deletable starts true but the constructor always overwrites it from the identifier check.
	 */
	private boolean personal = false;
	private boolean deletable = true;
	private boolean connected;
	private boolean checked;
	/**
	 * toString passes this to new Date, so it is read as epoch milliseconds.
	 */
	private long lastTimeSeen;
	private int beaconMajor;
	private int beaconMinor;

	private boolean expanded;

	public ECBeacon(Beacon beacon) {
		super (beacon);

		// Both identifiers are required; otherwise major and minor stay 0, so all such beacons
		// compare equal to one another.
		if (beacon.getId2 () != null && beacon.getId3 () != null) {
			this.beaconMajor = beacon.getId2 ().toInt ();
			this.beaconMinor = beacon.getId3 ().toInt ();
			this.deletable = true;
		} else {
			this.deletable = false;
		}
	}

	/**
	 * Only major and minor are compared; signal strength, vehicle data and UI flags play no part,
	 * so an updated scan of the same beacon equals the stored one.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ECBeacon))
			return false;

		ECBeacon n = (ECBeacon) o;
		return (this.getBeaconMajor () == n.getBeaconMajor ()) &&
				(this.getBeaconMinor () == n.getBeaconMinor ());
	}

	/**
	 * Integer.hashCode is the value itself, so the result is 31 + major + minor; for example,
	 * major 3 and minor 5 give 39. The zero checks add 0, which is the same as adding the value.
	 * Swapped pairs share a hash but stay unequal.
	 */
	@Override
	public int hashCode() {
		int hash = 31;
		int result = hash + (this.getBeaconMajor () == 0 ? 0 : (new Integer (this.getBeaconMajor ()).hashCode ()));
		result = result + (this.getBeaconMinor () == 0 ? 0 : (new Integer (this.getBeaconMinor ()).hashCode ()));
		return result;
	}	

	@Override
	public String toString() {
		return "[Major: " + this.getBeaconMajor () + " Minor: " + this.getBeaconMinor () + " Last seen " + new Date (lastTimeSeen) + " has rssi = " + getRssi () + " is connected " + connected + "]";
	}

	public int getVehicleTypeID() {
		return this.vehicleTypeID;
	}

	public String getTrim() {
		return this.trim;
	}

	public void setTrim(String trim) {
		this.trim = trim;
	}

	public boolean isPersonal() {
		return personal;
	}

	public void setPersonal(boolean personal) {
		this.personal = personal;
	}

	@Override
	public int getRssi() {
		return super.getRssi ();
	}

	public void setLicencePlate(String licencePlate) {
		this.licencePlate = licencePlate;
	}

	public void setMake(String make) {
		this.make = capitalizeSentence (make);
	}

	/**
	 * Splits on single spaces, trims each piece, skips empty pieces and upper-cases only the first
	 * character, then joins the pieces with one space: "  ford   focus" becomes "Ford Focus", and
	 * "mcLAREN" becomes "McLAREN". Null or empty input is returned unchanged.
	 */
	private String capitalizeSentence(String sentence) {
		if (sentence != null && !sentence.isEmpty ()) {
			StringBuffer sb = new StringBuffer ();
			String parts [] = sentence.split (" ");

			for (String s : parts) {
				char [] c = s.trim ().toCharArray ();
				if (c.length == 0)
					continue;
				c [0] = Character.toUpperCase (c [0]);
				sb.append (new String(c));
				sb.append (" ");
			}
			sentence = sb.toString ().trim ();
		}
		return sentence;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setYear(String year) {
		this.year = year;
	}


	public void setVehicleTypeID(int vehicleTypeID) {
		this.vehicleTypeID = vehicleTypeID;
	}

	public String getIconPath() {
		return this.iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public boolean isDeletable() {
		return deletable;
	}

	public int getBeaconMajor() {
		return beaconMajor;
	}

	public int getBeaconMinor() {
		return beaconMinor;
	}

	public String getLicencePlate() {
		return licencePlate;
	}

	/**
	 * The stored make is already capitalized, and a second pass leaves it the same.
	 */
	public String getMake() {
		return capitalizeSentence (make);
	}

	public String getModel() {
		return model;
	}

	public String getYear() {
		return year;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setLastTimeSeen(long lastTimeSeen) {
		this.lastTimeSeen = lastTimeSeen;
	}

	public long getLastTimeSeen() {
		return lastTimeSeen;
	}

	/**
	 * rssi 0 counts as no reading and gets the beacon icon. For other values, -65 gives three
	 * bars, -80 gives two and -95 gives one. The limits are inclusive, so -70 is three bars and
	 * -90 is two.
	 */
	public Drawable getDrawableRSSIBars(Context context, int rssi) {
		if (context != null) {
			if (rssi == 0)
				return context.getResources ().getDrawable (R.drawable.ic_menu_beacon);
			else if (rssi >= -70)
				return context.getResources ().getDrawable (R.drawable.signal_three_bars);
			else if (rssi >= -90)
				return context.getResources ().getDrawable (R.drawable.signal_two_bars);
			else
				return context.getResources ().getDrawable (R.drawable.signal_one_bar);
		} else {
			LogUtils.LOGD ("ECBeacon", "ERROR: getBarsForRssi is null...");	
			return null;
		}
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
