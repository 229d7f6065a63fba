/*
 * Static helpers for timestamps stored as Date.toString() text, plus file name cleaning, MD5
 * hashing, unit conversion and a short vibration. The date helpers all go through
 * formatTimeString, which rebuilds the input as "MMM dd yyyy HH:mm". getChartYear, getChartMonth
 * and getChartDay each take one token of that result, and getDateForFormattedString and
 * getTimeFormattedForDGCR combine the three into a Date.
 */
package fi.velrivio.misc;

import android.content.Context;
import android.content.res.Resources;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.util.TypedValue;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

public class Tools {
	
	public static int getChartYear(String date){
		//date string in Date.toString() form: EEE MMM dd HH:mm:ss zzz yyyy
		int year = -1;
		// Token 2 of the rebuilt string is the year. Subtracting 1900 gives the offset the
		// Date(int, int, int) constructor expects, so year Y becomes Y-1900. A non-numeric token
		// leaves -1, but malformed input throws from formatTimeString, which runs outside the try.
		String yearString = formatTimeString(date).split(" ")[2];
		try{
			year = Integer.parseInt(yearString)-1900;
		}catch(Exception e){}
		return year;
	}
	
	public static int getChartMonth(String date){
		//date string in Date.toString() form: EEE MMM dd HH:mm:ss zzz yyyy
		String monthString = formatTimeString(date).split(" ")[0];
		// Token 0 is the English month abbreviation written by Date.toString(). It maps to the
		// 0-based month Date expects, and any other text stays -1.
		int monthToReturn = -1;
		if(monthString.equals("Jan")){
			monthToReturn = 0;
		}else if(monthString.equals("Feb")){
			monthToReturn = 1;
		}else if(monthString.equals("Mar")){
			monthToReturn = 2;
		}else if(monthString.equals("Apr")){
			monthToReturn = 3;
		}else if(monthString.equals("May")){
			monthToReturn = 4;
		}else if(monthString.equals("Jun")){
			monthToReturn = 5;
		}else if(monthString.equals("Jul")){
			monthToReturn = 6;
		}else if(monthString.equals("Aug")){
			monthToReturn = 7;
		}else if(monthString.equals("Sep")){
			monthToReturn = 8;
		}else if(monthString.equals("Oct")){
			monthToReturn = 9;
		}else if(monthString.equals("Nov")){
			monthToReturn = 10;
		}else if(monthString.equals("Dec")){
			monthToReturn = 11;
		}
		return monthToReturn;
	}
	
	public static Date getDateForFormattedString(String time){
		//date string in Date.toString() form: EEE MMM dd HH:mm:ss zzz yyyy
		Date date = new Date(getChartYear(time), getChartMonth(time), getChartDay(time));
		return date;
	}
	
	public static int getChartDay(String date){
		//date string in Date.toString() form: EEE MMM dd HH:mm:ss zzz yyyy
		int day = -1;
		// Token 1 is the day of month, so "05" parses to 5.
		String dayString = formatTimeString(date).split(" ")[1];
		try{
			day = Integer.parseInt(dayString);
		}catch(Exception e){}
		return day;
	}
	
	public static String formatTimeString(String time){
		//date string in Date.toString() form: EEE MMM dd HH:mm:ss zzz yyyy
		String[] splitted = time.split(" ");
		// Date.toString() tokens are weekday, month, day, clock, zone and year, so indices 1, 2, 5
		// and 3 pick month, day, year and clock, of which only hours and minutes are kept. Fewer
		// than six space-separated tokens, or a clock without a colon, throws
		// ArrayIndexOutOfBoundsException.
		String[] splittedClock = splitted[3].split(":");
		return splitted[1] + " " + splitted[2] + " " + splitted[5] + " " + splittedClock[0] + ":" + splittedClock[1];
	}

	public static String getCurrentTime() {
		// Produces text in exactly the form the parsers above read.
		return Calendar.getInstance().getTime().toString();
	}

	public static String getCurrentTimeForDGS() {
		return (String) android.text.format.DateFormat.format("yyyy-MM-dd", Calendar.getInstance()); 
	}

	public static String getTimeFormattedForDGCR(String time) {
		// Because the text round-trips through the parsers, only its calendar day survives,
		// written as yyyy-MM-dd.
		return (String) android.text.format.DateFormat.format("yyyy-MM-dd", Tools.getDateForFormattedString(time)); 
	}
	
	
	public static String removeIllegalCharactersFromFilename(CharSequence filename){
		// The cast throws ClassCastException for a CharSequence that is not a String. Slashes,
		// backslashes and colons become spaces and the other characters are dropped, so "a/b:c?"
		// becomes "a b c".
		String outputFileNameString = ((String)filename).replace("/", " ");
		outputFileNameString = outputFileNameString.replace("\\", " ");
		outputFileNameString = outputFileNameString.replace(":", " ");
		outputFileNameString = outputFileNameString.replace("*", "");
		outputFileNameString = outputFileNameString.replace("?", "");
		outputFileNameString = outputFileNameString.replace("\"", "");
		outputFileNameString = outputFileNameString.replace("<", "");
		outputFileNameString = outputFileNameString.replace(">", "");
		outputFileNameString = outputFileNameString.replace("|", "");
		return outputFileNameString;
	}
	
	public static final String md5(final String s) {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance("MD5");
	        // getBytes() uses the platform default charset, so non-ASCII input hashes as encoded
	        // by that charset.
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	            // Masking with 0xFF turns a signed byte into 0-255, so -1 becomes "ff", and the
	            // padding turns "a" into "0a"; the hash text is 32 lowercase hex characters.
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    // Reached only when MD5 is unavailable.
	    return "";
	}
	
	/**
	 * Converts dp to px
	 */
	public float getPXinDP(Context context, int dp){
		Resources r = context.getResources();
		// This is an instance method, so it needs a Tools object. It multiplies by display
		// density, so 10 dp at density 2.0 gives 20 px.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return px;
	}
	
	/**
	 * Converts sp to px
	 */
	public float getPXinSP(Context context, int sp){
		Resources r = context.getResources();
		// Uses the scaled density, which also reflects the user's font size setting.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.getDisplayMetrics());
		return px;
	}
	
	public static void vibrate(Context context){
		// Vibrates for 10 ms, and any exception raised inside is swallowed.
		try{
			( (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE ) ).vibrate(10);
		}catch(Exception e){
		}
	}
}
