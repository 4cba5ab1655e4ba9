package com.fenretro.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenretro.MainActivity;

import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wraps one SharedPreferences file, named after MainActivity, that DaoMessage and DaoSettings also
 * open, so every key here must stay distinct from the keys those classes use.
 */
public class DaoInternalSettings {
	private static final String KEY_IS_CONTACT_FIRST_INITIALIZATION_DONE = "KEY_IS_CONTACT_FIRST_INITIALIZATION_DONE";
	private static final String KEY_IS_LAST_SERVER_SYNCHRO_FAILED = "KEY_IS_LAST_SERVER_SYNCHRO_FAILED";
	private static final String KEY_MORE_INFO_CHECKED = "MORE_INFO_CHECKED";
	private static final String START_TRAVEL_DATE = "START_TRAVEL_DATE";
		
	/** Clé du param qui indique si l'utilisateur ne veut plus voir le message d'activation du WiFi */
	private static final String KEY_DONT_SHOW_MSG_WIFI_MSG_AGAIN = "KEY_DONT_SHOW_MSG_WIFI_MSG_AGAIN";
	private static final String KEY_DONT_SHOW_MSG_WIFI_MSG_AGAIN_ON_DESTINATION = "KEY_DONT_SHOW_MSG_WIFI_MSG_AGAIN_ON_DESTINATION";
	private static final String KEY_DONT_SHOW_VALID_ADDRESS_AGAIN = "KEY_DONT_SHOW_VALID_ADDRESS_AGAIN";

	/** Nom du fichier des préférences */
	private static final String SHARED_PREFERENCE_NAME = MainActivity.class.getSimpleName();
	
	private Context contexte;

	/** Struture contenant toutes les préférences */
	private final SharedPreferences mPrefs;
	

	
	/**
	 * Static and backed by a concurrent map, so listeners are shared by every instance and can be
	 * iterated while another thread adds or removes one without a ConcurrentModificationException.
	 */
	private static Set<FirstInitialisationChangeListener> listOfFirstInitialisationListener = Collections.newSetFromMap(new ConcurrentHashMap<FirstInitialisationChangeListener, Boolean>());

	/**
	 * Builds a new instance on each call; all instances read the same preference file, so a value
	 * committed through one is visible through the others.
	 */
	public static DaoInternalSettings getDaoInternalSettings(final Context contexte) {
		return new DaoInternalSettings(contexte);
	}

	public DaoInternalSettings(final Context contexte) {
		this.contexte = contexte;
		// Opens the shared file by name; every getter returns false, 0 or a caller-given default
		// when its key was never written.
		mPrefs = contexte.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @param settingsName
	 * @return settingsValue
	 */
	private boolean getBoolSettingsValue(final String settingsName) {
		return mPrefs.getBoolean(settingsName, false);
	}

	/**
	 * @param settingsName
	 * @param settingsValue
	 */
	private void setBoolSettingsValue(final String settingsName, final boolean settingsValue) {
		// commit() writes synchronously and blocks the calling thread until the value is on disk,
		// so a read right after it returns the new value.
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(settingsName, settingsValue);
		editor.commit();
	}

	/**
	 * This method returns an boolean that indicates if the last synchronization with the server was failed
	 * 
	 * @return An boolean that indicates if the last synchronization with the server was failed
	 */
	public boolean isLastContactServerSynchroFailed() {
		return getBoolSettingsValue(KEY_IS_LAST_SERVER_SYNCHRO_FAILED);
	}
	/**
	 * This method stores the state of the last synchronization with the server
	 * 
	 * @param hasFailed
	 *            The boolean that indicates if the last synchronization with the server was failed
	 */
	public void setLastContactServerSynchroFailed(final boolean hasFailed) {
		setBoolSettingsValue(KEY_IS_LAST_SERVER_SYNCHRO_FAILED, hasFailed);
	}
	
	/**
	 * This method returns an boolean that indicates if the first initialization of contacts done
	 * 
	 * @return An boolean that indicates if the first initialization of contacts is done
	 */
	public boolean isFirstContactInitializationDone() {
		// Locks on the class so this read cannot run in the middle of a concurrent set-and-notify
		// in setFirstContactInitializationDone.
		synchronized (DaoInternalSettings.class) {
			return mPrefs.getBoolean(KEY_IS_CONTACT_FIRST_INITIALIZATION_DONE, false);
		}
	}
	
	/**
	 * This method stores the state of the contacts
	 * 
	 * @param isInitialized
	 *            The boolean stating if the first initialization of contacts has been done
	 */
	public void setFirstContactInitializationDone(final boolean isInitialized) {
		// The write and the listener calls share one class lock, so listeners see changes in the
		// order they were committed and a reader never gets a value older than the one being
		// notified.
		synchronized (DaoInternalSettings.class) {
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(KEY_IS_CONTACT_FIRST_INITIALIZATION_DONE, isInitialized);
			editor.commit();
			
			// On transmet la modif à tous les observers
			for (FirstInitialisationChangeListener listener : listOfFirstInitialisationListener) {
				// Null is skipped because the add method accepts any argument; onChange runs on
				// the caller's thread while the class lock is held.
				if (listener != null) {
					// Every listener is called even when the stored value does not change, for
					// example setting true twice notifies twice.
					listener.onChange(isInitialized);
				}
			}
		}
	}

	/**
	 * Cette méthode permet d'ajouter un Listener écoutant le changement d'état de l'initialisation de premier démarrage
	 * 
	 * @param newListener
	 *            {@link FirstInitialisationChangeListener}
	 */
	public static synchronized void addFirstInitialisationChangeListener(final FirstInitialisationChangeListener newListener) {
		// Set semantics: adding the same listener twice keeps one entry, so it is notified once
		// per change.
		listOfFirstInitialisationListener.add(newListener);
	}

	/**
	 * Cette méthode permet d'enlever un Listener écoutant le changement d'état de l'initialisation de premier démarrage
	 * 
	 * @param listenerToRemove
	 *            {@link FirstInitialisationChangeListener}
	 */
	public static synchronized void removeFirstInitialisationChangeListener(final FirstInitialisationChangeListener listenerToRemove) {
		listOfFirstInitialisationListener.remove(listenerToRemove);
	}
	
	/**
	 * This method returns an boolean that indicates if the user doesn't want that the app displays the WiFi activation message
	 * 
	 * @return An boolean that indicates if the user doesn't want that the app displays the WiFi activation message
	 */
	public boolean isDontShowWifiActivationMessageChecked() {
		return mPrefs.getBoolean(KEY_DONT_SHOW_MSG_WIFI_MSG_AGAIN, false);
	}
	
	/**
	 * This method stores the value of the parameter
	 * 
	 * @param dontShowWifiMsgAgain
	 *            boolean that indicates if the user doesn't want that the app displays the WiFi activation message
	 */
	public void setDontShowWifiActivationMessageChecked(final boolean dontShowWifiMsgAgain){
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(KEY_DONT_SHOW_MSG_WIFI_MSG_AGAIN, dontShowWifiMsgAgain);
		editor.commit();
	}
	
	/**
	 * This method returns an boolean that indicates if the user doesn't want that the app displays the WiFi activation message on the destination screen
	 * 
	 * @return An boolean that indicates if the user doesn't want that the app displays the WiFi activation message on the destination screen
	 */
	public boolean isDontShowWifiActivationMessageOnDestinationFragmentChecked() {
		return mPrefs.getBoolean(KEY_DONT_SHOW_MSG_WIFI_MSG_AGAIN_ON_DESTINATION, false);
	}
	
	/**
	 * This method stores the value of the parameter
	 * 
	 * @param dontShowWifiMsgAgain
	 *            boolean that indicates if the user doesn't want that the app displays the WiFi activation message on the destination screen
	 */
	public void setDontShowWifiActivationMessageOnDestinationFragmentChecked(final boolean dontShowWifiMsgAgain){
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(KEY_DONT_SHOW_MSG_WIFI_MSG_AGAIN_ON_DESTINATION, dontShowWifiMsgAgain);
		editor.commit();
	}
	
	/**
	 * This method stores the value of the parameter
	 * 
	 * @param dontShowValidAddressAlertToUser
	 *            boolean that indicates if the user doesn't want that the app displays a popup to validate address
	 */
	public void setDontCheckValidAddressAlertToUser(final boolean dontShowValidAddressAlertToUser){
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(KEY_DONT_SHOW_VALID_ADDRESS_AGAIN, dontShowValidAddressAlertToUser);
		editor.commit();
	}
	
	/**
	 * This method returns an boolean that indicates if the user doesn't want that the app displays a popup to validate address
	 * 
	 * @return An boolean that indicates if the user doesn't want that the app displays a popup to validate address
	 */
	public boolean isDontCheckValidAddressAlertToUserAgain() {
		return mPrefs.getBoolean(KEY_DONT_SHOW_VALID_ADDRESS_AGAIN, false);
	}

	/**
	 * Listener permettant de prevenir du changement d'état de l'initialisation de premier démarrage
	 */
	public static abstract class FirstInitialisationChangeListener {

		/**
		 * Cette méthode est executée suite au changement d'état de l'initialisation de premier démarrage
		 * 
		 * @param isInitialized
		 *            Nouvel état de l'initialisation
		 */
		public abstract void onChange(Boolean isInitialized);
	}

	/**
	 * This method return a boolean to know if the user has checked more info
	 * @return a boolean
	 */
	public boolean hasMoreInfoChecked(){
		return mPrefs.getBoolean(KEY_MORE_INFO_CHECKED, false);
	}
	
	/**
	 * This method stores whether the user has checked more info
	 * @param checked the new state
	 */
	public void setMoreInfoChecked(final boolean checked){
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(KEY_MORE_INFO_CHECKED, checked);
		editor.commit();
	}
	
	
	/**
	 * This method allows to store the start date of travel detection
	 * @param startDate date to store
	 */
	public void setStartTravelDate(Date startDate){
		SharedPreferences.Editor editor = mPrefs.edit();
		// Stored as epoch milliseconds; a null startDate throws NullPointerException before
		// anything is written.
		editor.putLong(START_TRAVEL_DATE, startDate.getTime());
		editor.commit();
	}
	
	/**
	 * This method return a boolean to know if a start travel date is stored
	 * @return a boolean
	 */
	public boolean isStartTravelDateSet(){
		// Tells an absent key apart from a stored value of 0; getStartTravelDate cannot do this on
		// its own.
		return mPrefs.contains(START_TRAVEL_DATE);
	}
	
	/**
	 * This method clean start travel date
	 */
	public void cleanStartTravelDate(){
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove(START_TRAVEL_DATE);
		editor.commit();
	}
	
	
	/**
	 * @return the stored start travel date
	 */
	public Date getStartTravelDate(){
		// With no stored value this returns new Date(0), the epoch, so callers should check
		// isStartTravelDateSet first.
		return new Date(mPrefs.getLong(START_TRAVEL_DATE, 0));
	}
}
