/*
 * Keeps one shared in-memory copy of the app settings, read once from the private preferences
 * store when the first instance is built. Getters only read the cached fields. Each save method
 * sets the field, then opens a fresh editor and commits that key, so memory and store match as
 * long as every write goes through these methods. Values written to the store by other code are
 * not picked up, because the fields are loaded only once.
 */
package fi.velrivio.misc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app preferences in memory and writes each change straight through to the
 * VelriVioPreferences store.
 */
public class Configuration{

	/**
	 * Created on first use, and it keeps the Context from that first call.
	 */
	private static Configuration instance = null;
	
	/**
	 * Name of the preferences file; the strings below are its keys, and renaming any of them
	 * leaves values already stored under the old name unread.
	 */
	final private String velriVioPreferences = "VelriVioPreferences";
	final private String rightHandednessString = "rightHandedness";
	final private String colorsString = "colors";
	final private String useGPSString = "useGPS";
	final private String vibrateString = "vibrate";
	final private String usernameDGSString = "DGSusername";
	final private String passwordDGSString = "DGSpassword";
	final private String dgcrUsernameString = "DGCR_username";
	final private String dgcrPasswordString = "DGCR_password";
	final private String dgcrPlayerIdString = "DGCR_player_id";
	
	/**
	 * The constructor replaces these initial values through loadConfiguration, whose default for
	 * colors differs: an empty store yields 1, not 0.
	 */
	private boolean rightHandedness = true;
	private int colors = 0;
	private boolean useGPS = true;
	private boolean vibrate = true;
	private String usernameDGS, passwordDGS, dgcrUsername, dgcrPassword;
	/**
	 * -1 marks that no player id has been saved.
	 */
	private long dgcrPlayerId = -1;
	private Context context;
	
	private Configuration(Context context){
		this.context = context;
		loadConfiguration();
	}
	
	/**
	 * Only the first caller's context is used; later calls return the same object and ignore their
	 * argument.
	 */
	public static Configuration getInstance(Context context){
		if(instance == null){
			instance = new Configuration(context);
		}
		return instance;
	}

	public String getDGCRUsername(){
		return dgcrUsername;
	}
	
	public String getDGCRPassword(){
		return dgcrPassword;
	}
	
	
	public long getDgcrPlayerId() {
		return dgcrPlayerId;
	}

	/**
	 * Java runs every field initializer, including those for useOB and useAvailability declared
	 * further down, before the constructor body, so values read here are not reset by those later
	 * declarations. Missing keys give the second argument: true for the three flags, 1 for colors,
	 * "" for credentials, -1 for the player id, false for useOB and useAvailability.
	 */
	private void loadConfiguration(){
		
		SharedPreferences settings = context.getSharedPreferences(velriVioPreferences,Context.MODE_PRIVATE);
	    rightHandedness  = settings.getBoolean(rightHandednessString, true);
	    colors  = settings.getInt(colorsString, 1);
	    useGPS  = settings.getBoolean(useGPSString, true);
	    vibrate  = settings.getBoolean(vibrateString, true);
	    usernameDGS = settings.getString(usernameDGSString, "");
	    passwordDGS = settings.getString(passwordDGSString, "");
	    dgcrUsername = settings.getString(dgcrUsernameString, "");
	    dgcrPassword = settings.getString(dgcrPasswordString, "");
	    dgcrPlayerId = settings.getLong(dgcrPlayerIdString, -1);
	    useOB = settings.getBoolean(useOBString, false);
	    useAvailability = settings.getBoolean(useAvailabilityString, false);
	}

	/**
	 * All three values go into one commit, so they are stored together.
	 */
	public void saveDGCRCredentials(String dgcrUsername, String dgcrPassword, long playerId){
		this.dgcrUsername = dgcrUsername;
		this.dgcrPassword = dgcrPassword;
		this.dgcrPlayerId = playerId;
		SharedPreferences.Editor configurationEditor = getConfigurationEditor();
		configurationEditor.putString(dgcrUsernameString, dgcrUsername);
		configurationEditor.putString(dgcrPasswordString, dgcrPassword);
		configurationEditor.putLong(dgcrPlayerIdString, dgcrPlayerId);
		// commit() writes synchronously and returns a success flag that is not checked, so the
		// fields keep the new values either way.
		configurationEditor.commit();
	}

	final private String useOBString = "useOB";

	private boolean useOB = false;
	
	public void saveUseOB(boolean useOB){
		this.useOB = useOB;
		SharedPreferences.Editor configurationEditor = getConfigurationEditor();
		configurationEditor.putBoolean(useOBString, useOB);
		configurationEditor.commit();
	}
	
	final private String useAvailabilityString = "useAvailability";

	private boolean useAvailability = false;
	
	public void saveUseAvailability(boolean useAvailability){
		this.useAvailability = useAvailability;
		SharedPreferences.Editor configurationEditor = getConfigurationEditor();
		configurationEditor.putBoolean(useAvailabilityString, useAvailability);
		configurationEditor.commit();
	}
	
	public boolean getUseAvailability(){
		return this.useAvailability;
	}
	
	public boolean getUseOB(){
		return useOB;
	}
	
	public String getDGSusername(){
		return usernameDGS;
	}
	
	public String getDGSpassword(){
		return passwordDGS;
	}
	
	public void saveVibrate(boolean vibrateNew){
		vibrate = vibrateNew;
		getConfigurationEditor().putBoolean(vibrateString, vibrate).commit();
	}
	
	public void saveUseGPS(boolean useGPSNew){
		useGPS = useGPSNew;
		SharedPreferences.Editor configurationEditor = getConfigurationEditor();
		// isUseGPS() returns the field just assigned, so the stored value equals the argument;
		// saveHandedness and saveColors work the same way.
		configurationEditor.putBoolean(useGPSString, isUseGPS());
		configurationEditor.commit();
	}
	
	public void saveHandedness(boolean rightHandednessNew){
		rightHandedness = rightHandednessNew;
		SharedPreferences.Editor configurationEditor = getConfigurationEditor();
		configurationEditor.putBoolean(rightHandednessString, isRightHandedness());
		configurationEditor.commit();
	}
	
	public void saveColors(int colorsNew){
		colors = colorsNew;
		SharedPreferences.Editor configurationEditor = getConfigurationEditor();
		configurationEditor.putInt(colorsString, getColors());
		configurationEditor.commit();
	}
	
	/**
	 * Each call returns a new editor, and nothing put into it reaches the store until commit() is
	 * called on that same editor.
	 */
	public SharedPreferences.Editor getConfigurationEditor(){
		SharedPreferences settings = context.getSharedPreferences(velriVioPreferences,Context.MODE_PRIVATE);
		return settings.edit();
	}
	
	public boolean isRightHandedness() {
		return rightHandedness;
	}

	public int getColors() {
		return colors;
	}

	public boolean isUseGPS() {
		return useGPS;
	}
	
	public boolean vibrate(){
		return vibrate;
	}
}
