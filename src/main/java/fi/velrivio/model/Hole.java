/*
 * Represents one hole: par (3 unless set), length, id, and tee and basket positions stored as X, Y
 * and Z doubles meaning longitude, latitude and altitude. The Location setters copy all three
 * values and mark that point as set, while the per-axis setters leave the flags unchanged. The
 * Location getters build a new Location on each call, so changes to it do not reach the hole.
 */
package fi.velrivio.model;

import android.location.Location;

import java.io.Serializable;

public class  Hole implements Serializable{
	private int par = 3;
	private double teeLocationX,teeLocationY,teeLocationZ,basketLocationX,basketLocationY,basketLocationZ;
	/**
	 * Both flags start false; teeSet takes the default value.
	 */
	private boolean teeSet,basketSet = false;
	private long id;
	/**
	 * 0 means no length; Course shows it as empty and reads other values as feet.
	 */
	private int length = 0;
	
	public Hole(int par) {
		this.par = par;
	}
	
	public Hole(){
	}
	
	public int getPar() {
		return par;
	}
	
	public void setPar(int par) {
		this.par = par;
	}

	public double getTeeY() {
		return teeLocationY;
	}

	public void setTeeY(double teeY) {
		this.teeLocationY = teeY;
	}

	public double getTeeZ() {
		return teeLocationZ;
	}

	public void setTeeZ(double teeZ) {
		this.teeLocationZ = teeZ;
	}

	public double getTeeX() {
		return teeLocationX;
	}

	public void setTeeX(double teeX) {
		this.teeLocationX = teeX;
	}

	public double getBasketX() {
		return basketLocationX;
	}

	public void setBasketX(double basketX) {
		this.basketLocationX = basketX;
	}

	public double getBasketY() {
		return basketLocationY;
	}

	public void setBasketY(double basketY) {
		this.basketLocationY = basketY;
	}

	public double getBasketZ() {
		return basketLocationZ;
	}

	public void setBasketZ(double basketZ) {
		this.basketLocationZ = basketZ;
	}

	public Location getTeeLocation(){
		Location location = new Location("");
		// Z, Y and X map to altitude, latitude and longitude.
		location.setAltitude(teeLocationZ);
		location.setLatitude(teeLocationY);
		location.setLongitude(teeLocationX);
		return location;
	}
	
	public void setTeeLocation(Location location){
		teeLocationX = location.getLongitude();
		teeLocationY = location.getLatitude();
		teeLocationZ = location.getAltitude();
		teeSet = true;
	}
	
	public Location getBasketLocation(){
		Location location = new Location("");
		location.setAltitude(basketLocationZ);
		location.setLatitude(basketLocationY);
		location.setLongitude(basketLocationX);
		return location;
	}
	
	public void setBasketLocation(Location location){
		basketLocationX = location.getLongitude();
		basketLocationY = location.getLatitude();
		basketLocationZ = location.getAltitude();
		basketSet = true;
	}

	public boolean isTeeSet() {
		return teeSet;
	}

	public void setTeeSet(boolean teeSet) {
		this.teeSet = teeSet;
	}

	public boolean isBasketSet() {
		return basketSet;
	}

	public void setBasketSet(boolean basketSet) {
		this.basketSet = basketSet;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
