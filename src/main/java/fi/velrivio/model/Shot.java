/*
 * Records the position of one throw, together with its id and whether it landed in the basket. It
 * is Serializable, and getLocation turns the stored coordinates into an Android Location.
 */
package fi.velrivio.model;

import android.location.Location;

import java.io.Serializable;

public class Shot implements Serializable {

	private double shotX;
	private double shotY;
	private double shotZ;
	private boolean inBasket;

	/**
	 * Stays 0 until setId is called, for example by the importer.
	 */
	private long id;

	public Shot() {
		this.inBasket = false;
	}

	public double getX() {
		return shotX;
	}

	public void setX(double X) {
		this.shotX = X;
	}

	public double getY() {
		return shotY;
	}

	public void setY(double Y) {
		this.shotY = Y;
	}

	public double getZ() {
		return shotZ;
	}

	public void setZ(double Z) {
		this.shotZ = Z;
	}

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	// X is longitude, Y latitude and Z altitude
	public Location getLocation() {
		// The provider name is empty because the Location is built from stored values rather than
		// from a location provider.
		Location loc = new Location("");
		loc.setAltitude(shotZ);
		loc.setLatitude(shotY);
		loc.setLongitude(shotX);
		return loc;
	}

	public boolean isInBasket() {
		return inBasket;
	}

	public void setInBasket(boolean inBasket) {
		this.inBasket = inBasket;
	}

}
