package com.fenretro.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenretro.MainActivity;

/**
 * Typed accessors over the same preference file as DaoInternalSettings and DaoMessage; the
 * protected helpers let subclasses reuse it with their own keys.
 */
public class DaoSettings {
	private static final String KEY_IS_PREMIUM_VERSION = "KEY_IS_PREMIUM_VERSION";
	private static final String KEY_IS_QUICKMODE_ACTIVATED = "KEY_IS_QUICKMODE_ACTIVATED";
	private static final String KEY_IS_ALREADY_USED = "KEY_IS_ALREADY_USED";
	private static final String KEY_USE_TRAVEL_NOTIFICATION = "KEY_USE_TRAVEL_NOTIFICATION";
	private static final String NB_MAX_DISPLAY_WITHOUT_AD = "NB_MAX_DISPLAY_WITHOUT_AD_";

	/** Nom du fichier des préférences */
	private static final String SHARED_PREFERENCE_NAME = MainActivity.class.getSimpleName();
	
	private Context contexte;

	/** Struture contenant toutes les préférences */
	private final SharedPreferences mPrefs;

	public static DaoSettings getDaoSettings(final Context contexte) {
		return new DaoSettings(contexte);
	}

	public DaoSettings(final Context contexte) {
		this.contexte = contexte;
		mPrefs = contexte.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	
	protected boolean getBooleanValueFromProperties(final String properties){
		return getBooleanValueFromProperties(properties, false);
	}
	
	protected boolean getBooleanValueFromProperties(final String properties, final boolean defaultValue){
		return mPrefs.getBoolean(properties, defaultValue);
	}
	
	protected void setBooleanValueToProperties(final String properties, final boolean value){
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(properties, value);
		editor.commit();
	}
	
	protected int getIntValueFromProperties(final String properties){
		return getIntValueFromProperties(properties, 0);
	}
	
	protected int getIntValueFromProperties(final String properties, final int defaultValue){
		return mPrefs.getInt(properties, defaultValue);
	}
	
	protected void setIntValueToProperties(final String properties, final int value){
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt(properties, value);
		editor.commit();
	}
	
	/**
	 * This method returns the current display of the specified view
	 * @param className name of the view
	 * @return the current display count, 0 if not stored
	 */
	public int getCurrentDisplay(final String className){
		// One counter per view, keyed by prefix plus class name, for example
		// "NB_MAX_DISPLAY_WITHOUT_AD_Home"; a view never stored reads as 0.
		return getIntValueFromProperties(NB_MAX_DISPLAY_WITHOUT_AD + className, 0);
	}
	
	/**
	 * This method stores the current display for the specified view
	 * @param className name of the view
	 * @param value the current display count
	 */
	public void setCurrentDisplay(final String className, final int value){
		setIntValueToProperties(NB_MAX_DISPLAY_WITHOUT_AD + className, value);
	}

	/**
	 * This method returns boolean that indicates if the application is in quick mode or not
	 * 
	 * @return The boolean for the quick mode
	 */
	public boolean isQuickModeActivated() {
		return getBooleanValueFromProperties(KEY_IS_QUICKMODE_ACTIVATED);
	}
	
	/**
	 * This method returns boolean that indicates if the user allows travel notifications
	 * 
	 * @return The boolean to allow travel notification
	 */
	public boolean isTravelNotificationAllowed() {
		// The only flag here that defaults to true, so travel notifications count as allowed until
		// the user turns them off.
		return getBooleanValueFromProperties(KEY_USE_TRAVEL_NOTIFICATION, true);
	}
	
	/**
	 * This method stores the travel notification use
	 * 
	 * @param state
	 *            The boolean for travel notification use
	 */
	public void setUseTravelNotification(final boolean state) {
		setBooleanValueToProperties(KEY_USE_TRAVEL_NOTIFICATION, state);
	}

	/**
	 * This method returns boolean that indicates if the application has already be used
	 * 
	 * @return The boolean for the is already used
	 */
	public boolean isAlreadyUsed() {
		return getBooleanValueFromProperties(KEY_IS_ALREADY_USED);
	}

	/**
	 * This method stores the state of quick mode
	 * 
	 * @param activated
	 *            The boolean for quick mode
	 */
	public void setQuickModeActivated(final boolean activated) {
		setBooleanValueToProperties(KEY_IS_QUICKMODE_ACTIVATED, activated);
	}

	/**
	 * This method stores the state of first use
	 * 
	 * @param isUsed
	 *            The boolean for first use
	 */
	public void setAlreadyUsed(final boolean isUsed) {
		setBooleanValueToProperties(KEY_IS_ALREADY_USED, isUsed);
	}

	/**
	 * This method returns an boolean that indicates if the user has already paid for the premium version
	 * 
	 * @return An boolean that indicates if the user has already paid for the premium version
	 */
	public boolean isPremiumVersion() {
		// Read from local preferences only; the shown code does not check the value anywhere else.
		return getBooleanValueFromProperties(KEY_IS_PREMIUM_VERSION);
	}

	/**
	 * This method stores the state of paying of the user
	 * 
	 * @param isInitialized
	 *            The boolean stating if the user has paid for the premium version
	 */
	public void setPremiumVersion(final boolean isInitialized) {
		setBooleanValueToProperties(KEY_IS_PREMIUM_VERSION, isInitialized);
	}
}
