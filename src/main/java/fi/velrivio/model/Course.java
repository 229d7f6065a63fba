/*
 * Models one course: a name, an ordered list of Hole objects indexed from 0, listing details such
 * as rating and city, and a coordinate used for distances and map routing. setNumberOfHoles keeps
 * existing holes and adds or trims at the end, and par and length are read and written per index
 * through those holes. Distances and hole lengths show in miles and feet when the locale's country
 * is USA, otherwise in kilometres and metres.
 */
package fi.velrivio.model;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Course implements Serializable {

	private String name = new String();
	private List<Hole> holes = new ArrayList<Hole>();
	/**
	 * Only remoteID gets -1 here; id starts at 0.
	 */
	private long id, remoteID = -1;
	/**
	 * Stays "-1" until set; TYPE_DGCR and TYPE_DGS are the named values.
	 */
	private String type = "-1";
	private String mobileURL = "";
	private String ratingImg = "";
	private String reviewCount = "";
	private String rating = "";
	private double latitude = -1;
	private double longitude = -1;
	private String city = "";
	private boolean privateCourse = false;
	private boolean payToPlay = false;
	private String teeColor ="";

	public static final String TYPE_DGCR = "dgcr";
	public static final String TYPE_DGS = "dgs";
	private int teeId = 0;
	
	public Course(){}
	
	/**
	 * Copies the name, each hole's par and the listing fields into fresh Hole objects. Hole
	 * positions, lengths, id, teeColor and teeId keep their defaults.
	 */
	public Course(Course course){
		this.name = course.getName();
		this.setNumberOfHoles(course.getNumberOfHoles());
		for(int i=0;i<course.getHoles().size();i++){
			this.holes.get(i).setPar(course.getParForHole(i));
		}
		this.remoteID = course.getRemoteID();
		this.type = course.getType();
		this.mobileURL = course.getMobileURL();
		this.ratingImg = course.getRatingImg();
		this.reviewCount = course.getReviewCount();
		this.rating = course.getRating();
		this.latitude = course.getLatitude();
		this.longitude = course.getLongitude();
		this.city = course.getCity();
		this.privateCourse = course.isPrivateCourse();
		this.payToPlay = course.isPayToPlay();
	}
	
	public Course(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumberOfHoles(int numberOfHoles){
		int currentNumHoles = holes.size();
		// Going from 9 to 18 appends nine default par-3 holes, and going from 18 to 9 removes the
		// last nine. A negative target runs out of holes to remove and throws.
		int difference = numberOfHoles-currentNumHoles;
		if(difference == 0){
			return;
		}else if(difference > 0){
			for(int i=0;i<difference;i++){
				holes.add(new Hole());
			}
		}else{
			difference *= -1;
			for(int i = 0;i<difference;i++){
				holes.remove(holes.size()-1);
			}
		}
	}
	
	public int getNumberOfHoles(){
		return holes.size();
	}

	public void setParForHole(int holeNumber, int par){
		holes.get(holeNumber).setPar(par);
	}

	public int getParForHole(int holeNumber){
		// An index out of range returns -1, whereas setParForHole throws.
		try{
			return holes.get(holeNumber).getPar();
		}catch(Exception e){
		}
		return -1;
	}

	public int getTotalPar(){
		int totalPar = 0;
		for(Hole hole: holes){
			totalPar += hole.getPar();
		}
		return totalPar;
	}

	public Hole getHole(int hole){
		try{
			return holes.get(hole);
		}catch(Exception e){}
		return null;
	}

	public List<Hole> getHoles() {
		// Returns the live list, so changes made through it affect this course.
		return holes;
	}

	public void setHoles(List<Hole> holes) {
		this.holes = holes;
	}

	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getRemoteID() {
		return remoteID;
	}

	public void setRemoteID(long remoteID) {
		this.remoteID = remoteID;
	}

	public boolean areAllTeesAndBasketsMarked(){
		// True for a course with no holes.
		for(Hole hole : holes){
			if(!(hole.isTeeSet() && hole.isBasketSet())){
				return false;
			}
		}
		return true;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMobileURL() {
		return mobileURL;
	}

	public void setMobileURL(String mobileURL) {
		this.mobileURL = mobileURL;
	}

	public String getRatingImg() {
		return ratingImg;
	}

	public void setRatingImg(String ratingImg) {
		this.ratingImg = ratingImg;
	}

	public String getReviewCount() {
		return reviewCount;
	}

	public void setReviewCount(String reviewCount) {
		this.reviewCount = reviewCount;
	}

	public String getRating() {
		// A null or empty rating reads as "0".
		return rating != null && !rating.equals("") ? rating : "0";
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public double getDistanceTo(Location location){
		Location courseLocation = new Location("");
		courseLocation.setLatitude(latitude);
		courseLocation.setLongitude(longitude);
		return location.distanceTo(courseLocation);
	}

	public String getFormattedDistanceTo(Context context, Location location){
		Location courseLocation = new Location("");
		courseLocation.setLatitude(latitude);
		courseLocation.setLongitude(longitude);
		// distanceTo gives metres, so 5000 m shows as "5.0 km", or "3.1 mi" after dividing by
		// 1.609344. If the country lookup throws, kilometres are used. String.format follows the
		// default locale's decimal separator.
		double distanceNumber = location.distanceTo(courseLocation)/1000;
		try{
			if(context.getResources().getConfiguration().locale.getISO3Country().equals("USA")){
				distanceNumber /= 1.609344;
				return String.format("%.1f",distanceNumber) + " mi";
			}
		}catch(Exception e){}
		return String.format("%.1f",distanceNumber) + " km";
	}
	
	public String getFormattedLengthForHole(Context context, int hole){
		// Length is taken as feet: it is shown unchanged as ft in the USA, otherwise multiplied by
		// 0.3048, so 300 shows as "91 m". A length of 0 gives "".
		double distanceNumber = getLengthForHole(hole);
		if(distanceNumber == 0){
			return "";
		}
		try{
			if(context.getResources().getConfiguration().locale.getISO3Country().equals("USA")){
				return String.format("%.0f",distanceNumber) + " ft";
			}
		}catch(Exception e){}
		distanceNumber *= 0.3048;
		return String.format("%.0f",distanceNumber) + " m";
	}
	
	public void openGoogleMaps(Context context){
		// Locale.ENGLISH keeps a dot as the decimal separator, so the coordinates stay intact in
		// the URL.
		String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f",getLatitude(),getLongitude());
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		context.startActivity(intent);
	}

	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}

	public boolean isPrivateCourse() {
		return privateCourse;
	}

	public void setPrivateCourse(boolean privateCourse) {
		this.privateCourse = privateCourse;
	}

	public boolean isPayToPlay() {
		return payToPlay;
	}

	public void setPayToPlay(boolean payToPlay) {
		this.payToPlay = payToPlay;
	}
	
	public void setLengthForHole(int hole, int distance ){
		// Both length accessors throw for an index outside the hole list.
		holes.get(hole).setLength(distance);
	}
	
	public int getLengthForHole(int hole){
		return holes.get(hole).getLength();
	}

	public String getTeeColor() {
		return teeColor;
	}

	public void setTeeColor(String teeColor) {
		this.teeColor = teeColor;
	}

	public int getTeeId() {
		return teeId;
	}

	public void setTeeId(int teeId) {
		this.teeId = teeId;
	}

}
