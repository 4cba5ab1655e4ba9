/*
 * Static helpers used across the app to show dialogs and toasts, build intents and notifications,
 * fill message templates with the user's nickname, and start or stop the tracked travel. Travel
 * state lives in the DAO singletons: the user's current tracked geofence, the numbers to notify,
 * the message to send and the travel start date. The startTravel overloads write that state before
 * asking GeofenceRequester to watch the geofence. stopGeo and removeCurrentTrackedGeofence clear
 * the tracked geofence and remove it through GeofenceRemover. Only one thread at a time can hold
 * the registration process, through the static thread-id field and the start/end pair.
 */
package com.fenretro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenretro.MainActivity;
import com.fenretro.R;
import com.fenretro.SettingsActivity;
import com.fenretro.TravelStatusActivity;
import com.fenretro.ads.CustomAdView;
import com.fenretro.bean.Contact;
import com.fenretro.bean.ContactPhoneNumber;
import com.fenretro.bean.Message;
import com.fenretro.bean.SimpleGeofence;
import com.fenretro.bean.User;
import com.fenretro.dao.DaoContact;
import com.fenretro.dao.DaoInternalSettings;
import com.fenretro.dao.DaoMessage;
import com.fenretro.dao.DaoSettings;
import com.fenretro.dao.DaoSimpleGeofence;
import com.fenretro.dao.DaoUser;
import com.fenretro.dialog.BackHomeDialogs;
import com.fenretro.gcmclient.messages.DestinationReachedNotificationMessage;
import com.fenretro.gcmclient.messages.DestinationReachedRequestMessage;
import com.fenretro.gcmclient.messages.DestinationReachedResponseMessage;
import com.fenretro.location.GeofenceRemover;
import com.fenretro.location.GeofenceRequester;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
	/**
	 * Wraps a dialog that was built elsewhere so a support-library fragment manager can show it.
	 * setDialog must be called before the fragment is shown, because onCreateDialog returns
	 * whatever mDialog holds at that moment, including null.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		private Dialog mDialog = null;
		public ErrorDialogFragment() {
			super();
		}
		
		/**
		 * Stores the dialog that onCreateDialog will later hand back; calling it again replaces
		 * the earlier one.
		 */
		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}

	    /**
	     * Returns the stored dialog unchanged and ignores savedInstanceState, so nothing is
	     * rebuilt from saved state.
	     */
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Return a Dialog to the DialogFragment.
	        return mDialog;
	    }
		
		
	}

	/**
	 * Request code passed to GooglePlayServicesUtil.getErrorDialog in checkPlayServices, so the
	 * resolution result comes back to the activity under this code.
	 */
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Id of the thread that currently holds the registration process; -1 while no thread holds
	 * it, and any value above 0 blocks a new start.
	 */
	public static Long registrationProcessAllowedThreadID = -1l;

	/**
	 * Returns true when both collections have the same size and every element of o1 has an equal
	 * element in o2. removeAll drops every copy of a value, so duplicate counts are not compared:
	 * [a, a, b] against [a, b, b] has equal sizes, leaves nothing in the copy, and returns true.
	 * Both arguments are copied first, so neither one is changed.
	 */
	public static <T> boolean compareCollectionValues(final Collection<T> o1,
			final Collection<T> o2) {
		boolean result = false;
		if (o1.size() == o2.size()) {
			ArrayList<T> clonedO1 = new ArrayList<T>(o1);
			ArrayList<T> clonedO2 = new ArrayList<T>(o2);
			// Removes from the copy of o1 every element that equals something in o2; anything left
			// over exists only in o1.
			clonedO1.removeAll(clonedO2);
			if (clonedO1.size() <= 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Finishes every activity in the parent chain above current; current itself is left running.
	 * With parent P1 whose parent is null, the first pass finishes P1 and sets below to null. The
	 * next pass calls getParent on null and throws, and that exception is what ends the loop.
	 */
	public static void closeAllBelowActivities(Activity current) {
		boolean flag = true;
		Activity below = current.getParent();
		if (below != null) {
			System.out.println("Below Parent: " + below.getClass());
			// The loop has no other exit: flag turns false only in the catch block.
			while (flag) {
				try {
					Activity temp = below;
					below = temp.getParent();
					temp.finish();
				} catch (Exception e) {
					flag = false;
				}
			}
		}
	}

	/**
	 * Reads the line number from TelephonyManager, which can return null or an empty string when
	 * the SIM does not expose it.
	 */
	public static String getCurrentPhoneNumber(Context context) {
		TelephonyManager tMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = tMgr.getLine1Number();
		return phoneNumber;
	}

	/**
	 * Fills the invitation template by replacing the username placeholder with the current
	 * nickname.
	 */
	public static String getInvitationText(Context appContext) {
		return replaceUserName(appContext,
				appContext.getString(R.string.invitationTemplate));
	}

	public static String getCurrentNickname() {
		String nickName = null;
		DaoUser daoUser = DaoUser.getDaoUser();
		User userInfo = daoUser.getUser();
		if (userInfo != null) {
			nickName = userInfo.getNickName();
		}
		return nickName;
	}

	/**
	 * Returns the position of the default geofence in the stored list, matched through equals, or
	 * -1 when the default is not in the list.
	 */
	public static int getDefaultDestinationIndex(Context context) {
		DaoSimpleGeofence daoSimpleGeofence = DaoSimpleGeofence
				.getDaoSimpleGeofence(context);
		SimpleGeofence defaultGeo = daoSimpleGeofence.getDefaultSimpleGeofence();
		List<SimpleGeofence> geofenceList = daoSimpleGeofence.getSimpleGeofence();
		return geofenceList.indexOf(defaultGeo);
	}

	/**
	 * Builds a notification id from the number's last seven digits times 100, plus
	 * notificationType. Types 0 to 99 keep ids for one number distinct, and the largest value,
	 * 9999999 * 100 + 99, still fits in an int.
	 */
	public static int createNotificationId(String phoneNumber,
			int notificationType) {
		// Strips every non-digit, so "+33 6 12 34 56 78" becomes "33612345678".
		String phoneNumberDigits = phoneNumber.replaceAll("\\D+", "");
		// For the digits above, substring gives "2345678", and type 3 yields 234567803. Fewer than
		// seven digits makes substring throw StringIndexOutOfBoundsException.
		return Integer
				.parseInt(phoneNumberDigits.substring(phoneNumberDigits.length() - 7))
				* 100 + notificationType; // the id is built from the 7
											// last digits
	}

	/**
	 * Sends the user to the home screen with a HOME-category MAIN intent instead of finishing
	 * activities. NEW_TASK lets this start from a non-activity context.
	 */
	public static void exit(Context context) {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startMain);
	}

	/**
	 * Saves the new nickname on the stored user. Nothing happens when no user exists yet.
	 */
	public static void setCurrentNickName(final Context context,
			final String nickName) {
		DaoUser daoUser = DaoUser.getDaoUser();
		User userInfo = daoUser.getUser();
		if (userInfo != null) {
			userInfo.setNickName(nickName);
			daoUser.saveUser(userInfo);
		}
	}

	public static void showDialogMessage(Context context, int title, int message) {
		BackHomeDialogs.getGenericAlertDialog(context, title, message).show();
	}

	/**
	 * Same as the two-int overload, but resolves the string resources here and lets the caller
	 * choose whether the dialog shows an icon.
	 */
	public static void showDialogMessage(Context context, int title, int message,
			boolean showIcon) {
		BackHomeDialogs.getGenericAlertDialog(context,
				context.getString(title), context.getString(message), showIcon)
				.show();
	}

	/**
	 * Resolves both string resources and shows them in the HTML-rendering variant of the generic
	 * alert dialog.
	 */
	public static void showDialogHtmlMessage(Context context, int title,
			int message, boolean showIcon) {
		BackHomeDialogs.getGenericHtmlAlertDialog(context,
				context.getString(title), context.getString(message), showIcon)
				.show();
	}

	/**
	 * Stops tracking by clearing the user's tracked geofence and saving the user before asking
	 * GeofenceRemover to drop it. The stored state is cleared even when the removal request fails.
	 * Only UnsupportedOperationException is caught, and it is reported with a toast.
	 */
	public static void stopGeo(Context context) {
		try {
			DaoUser daoUser = DaoUser.getDaoUser();
			daoUser.getUser();
			// getUser is called again here and its result is the one used; the call above discards
			// its return value.
			User userInfo = daoUser.getUser();
			SimpleGeofence simpleGeofence = userInfo.getCurrentTrackedGeoFence();
			userInfo.setCurrentTrackedGeoFence(null);
			daoUser.saveUser(userInfo);
			GeofenceRemover geofenceRemover = new GeofenceRemover(context);
			// Removal is requested by id only when a geofence was being tracked.
			if (simpleGeofence != null) {
				geofenceRemover.removeGeofencesById(Arrays.asList(new String[] { simpleGeofence
								.getId().toString() }));
			}
		} catch (UnsupportedOperationException e) {
			Toast.makeText(context,
					R.string.remove_geofences_already_requested_error,
					Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * Makes DaoMessage read the default message with the application context; the returned message
	 * is discarded, so any update comes from inside readDefaultMessage.
	 */
	public static void checkAndUpdateMessageLangageChange() {
		Context appContext = ApplicationContextProvider.getContext();
		DaoMessage.getDaoMessage(appContext).readDefaultMessage();
	}

	/**
	 * Replaces "{{pattern}}" with the current nickname. It needs a stored user with a nickname,
	 * because String.replace throws when the replacement is null.
	 */
	private static String replaceUserName(Context context, String text) {
		return text.replace(
				"{{" + context.getString(R.string.usernamePattern) + "}}",
				getCurrentNickname());
	}

	/**
	 * Default outgoing message built from nicknameTemplate with the stored nickname in place of
	 * the placeholder. It has the same null-nickname requirement as replaceUserName.
	 */
	public static String getDefaultMessage(Context context) {
		return context.getString(R.string.nicknameTemplate).replace(
				"{{" + context.getString(R.string.usernamePattern) + "}}",
				getCurrentNickname());
	}

	/**
	 * Same template as the public overload, but takes the name from the caller, so it works before
	 * a nickname has been saved.
	 */
	private static String getDefaultMessage(Context context, String name) {
		return context.getString(R.string.nicknameTemplate).replace(
				"{{" + context.getString(R.string.usernamePattern) + "}}", name);
	}

	/**
	 * Fills the new-user-registered template with the given name in place of the placeholder.
	 */
	public static String getMessageNewUserRegistered(Context context,
			String userName) {
		return context.getString(R.string.message_template_new_user_registered)
				.replace(
						"{{" + context.getString(R.string.usernamePattern)
								+ "}}", userName);
	}

	/**
	 * Accepts a number only when PhoneNumberUtils sees it as global and the whole string is 9 to
	 * 15 characters made only of digits, '-' and '+'. "+33612345678" has 12 such characters and
	 * passes. A number containing spaces fails the regex.
	 */
	public static boolean isPhoneValid(String phoneNo) {
		boolean result = false;

		if (android.telephony.PhoneNumberUtils.isGlobalPhoneNumber(phoneNo)) {
			// The anchors together with matches() mean the whole string must fit, not just part of
			// it.
			String expression = "^[0-9-+]{9,15}$";
			CharSequence inputStr = phoneNo;
			Pattern pattern = Pattern.compile(expression,
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(inputStr);
			if (matcher.matches()) {
				result = true;
			}
		}
		return result;

	}

	/**
	 * Rewrites the stored default message with the template filled from the stored nickname and
	 * saves it.
	 */
	public static void initializeDefaultMessage(Context context) {
		DaoMessage daoMessage = DaoMessage.getDaoMessage(context);
		Message defaultMsg = daoMessage.readDefaultMessage();
		defaultMsg.setMessage(getDefaultMessage(context));
		daoMessage.updateMessage(defaultMsg);
	}

	/**
	 * Like initializeDefaultMessage but with the given nickname, and it also makes that message
	 * the current one to send and the chosen one before saving.
	 */
	public static void setupBackHomeMessages(Context context, String nickname) {
		DaoMessage daoMessage = DaoMessage.getDaoMessage(context);
		Message message = daoMessage.readDefaultMessage();
		message.setMessage(getDefaultMessage(context, nickname));
		daoMessage.setCurrentMessageToSend(message);
		daoMessage.setChoosenMessage(message);
		daoMessage.updateMessage(message);
	}

	/**
	 * Returns true only when Play services report SUCCESS. For a recoverable error it shows the
	 * resolution dialog, and for any other error it logs and finishes the activity. Both failure
	 * paths return false, so callers must stop their own setup when they get false.
	 */
	public static boolean checkPlayServices(Activity activity) {
		boolean result;
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("Error", "This device is not supported.");
				activity.finish();
			}
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Returns the installed versionCode. Looking up the app's own package is expected to succeed,
	 * so a NameNotFoundException is rethrown as an unchecked RuntimeException.
	 */
	public static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Removes the tracked geofence, clears it on the user, saves the user and then purges the list
	 * of numbers to notify. A tracked geofence must exist, because its id is read without a null
	 * check.
	 */
	public static void removeCurrentTrackedGeofence(Context context) {
		DaoUser daoUser = DaoUser.getDaoUser();
		User user = daoUser.getUser();
		SimpleGeofence currentGeoFence = user.getCurrentTrackedGeoFence();
		GeofenceRemover geofenceRemover = new GeofenceRemover(context);
		geofenceRemover.removeGeofencesById(Integer.toString(currentGeoFence
				.getId()));
		user.setCurrentTrackedGeoFence(null);
		Log.w(Util.class.getName(), "removeCurrentTrackedGeofence");
		daoUser.saveUser(user);
		// The notify list is purged after the user is saved, so a finished travel leaves no
		// recipients behind for the next one.
		DaoContact daoContact = DaoContact.getDaoContact(context);
		daoContact.purgePhoneNumberListToNotify();

	}

	/**
	 * True only when both the GPS and network providers are enabled. Unlike
	 * isPositionServiceActivated, it does not check for a null LocationManager.
	 */
	public static boolean checkForGpsActivation(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * True when at least one of the GPS and network providers is enabled.
	 */
	public static boolean isPositionServiceActivated(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return locationManager != null
				&& (locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * Same test as checkForGpsActivation (both providers enabled), but it returns false instead of
	 * failing when no LocationManager is available.
	 */
	public static boolean isPositionServiceHighAccuracyActivated(
			Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return locationManager != null
				&& (locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * Shows nothing when both providers are on. With both off it shows the no-GPS message; with
	 * exactly one off it shows the high-accuracy message. Both cases go through the same settings
	 * dialog.
	 */
	public static void checkAndNotifyForGpsActivation(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| !locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// Reached only when at least one provider is off, so the else branch means exactly one
			// provider is disabled.
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					&& !locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				Util.showGPSDisabledAlertToUser(context,
						context.getString(R.string.no_gps_activated));

			} else {

				Util.showGPSDisabledAlertToUser(context,
						context.getString(R.string.gps_high_accuracy));

			}
		}

	}

	/**
	 * Asks whether to turn Wi-Fi on, with a "don't show again" checkbox. Both buttons save the
	 * checkbox choice under the destination-screen flag and then run actionToStart, so the
	 * caller's action runs whichever button is pressed. setCancelable(false) stops back-press
	 * dismissal, which would otherwise skip the action.
	 */
	public static void showWifiActivationAlertToUserOnDestinationFragment(
			final Context context, final Runnable actionToStart, boolean blackFont) {
		View checkBoxView = View.inflate(context, R.layout.alert_checkbox, null);
		final CheckBox checkBox = (CheckBox) checkBoxView
				.findViewById(R.id.checkbox);
		// Without blackFont the checkbox text is made white so it stays readable on the dialog
		// background chosen by getNotifyActivateWifiTips.
		if (!blackFont) {
			checkBox.setTextColor(context.getResources().getColor(
					R.color.white));
		}

		BackHomeDialogs
				.getNotifyActivateWifiTips(context, checkBoxView, blackFont)
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.activate_wifi),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (checkBox.isChecked()) {
									DaoInternalSettings.getDaoInternalSettings(
											context)
											.setDontShowWifiActivationMessageOnDestinationFragmentChecked(
													true);
								}
								// Turns Wi-Fi on before running the action. setWifiEnabled only
								// requests the change, so Wi-Fi may still be off when
								// actionToStart starts.
								WifiManager wifi = (WifiManager) context
										.getSystemService(Context.WIFI_SERVICE);
								wifi.setWifiEnabled(true);
								actionToStart.run();
							}
						})
				.setNegativeButton(
						context.getString(R.string.dont_activate_wifi),
						new DialogInterface.OnClickListener() {
							// The checkbox is saved on refusal too, so the user can opt out of the
							// prompt without turning Wi-Fi on.
							public void onClick(DialogInterface dialog, int id) {
								if (checkBox.isChecked()) {
									DaoInternalSettings.getDaoInternalSettings(
											context)
											.setDontShowWifiActivationMessageOnDestinationFragmentChecked(
													true);
								}
								dialog.cancel();
								actionToStart.run();
							}
						}).show();
	}

	/**
	 * Same dialog and flow as the destination-screen variant, but the checkbox writes the general
	 * dont-show-Wi-Fi flag, so the two prompts are silenced separately.
	 */
	public static void showWifiActivationAlertToUser(final Context context,
			final Runnable actionToStart, boolean blackFont) {
		View checkBoxView = View.inflate(context, R.layout.alert_checkbox, null);
		final CheckBox checkBox = (CheckBox) checkBoxView
				.findViewById(R.id.checkbox);
		if (!blackFont) {
			checkBox.setTextColor(context.getResources().getColor(
					R.color.white));
		}

		BackHomeDialogs
				.getNotifyActivateWifiTips(context, checkBoxView, blackFont)
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.activate_wifi),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (checkBox.isChecked()) {
									DaoInternalSettings.getDaoInternalSettings(
											context)
											.setDontShowWifiActivationMessageChecked(
													true);
								}
								WifiManager wifi = (WifiManager) context
										.getSystemService(Context.WIFI_SERVICE);
								wifi.setWifiEnabled(true);
								actionToStart.run();
							}
						})
				.setNegativeButton(
						context.getString(R.string.dont_activate_wifi),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (checkBox.isChecked()) {
									DaoInternalSettings.getDaoInternalSettings(
											context)
											.setDontShowWifiActivationMessageChecked(
													true);
								}
								dialog.cancel();
								actionToStart.run();
							}
						}).show();
	}

	/**
	 * Confirmation dialog with a "don't show again" checkbox that both buttons save. Only the
	 * positive button runs actionToStart; the negative one just cancels the dialog.
	 */
	public static void showCheckValidAddressAlertToUser(final Context context,
			final Runnable actionToStart) {
		View checkBoxView = View.inflate(context, R.layout.alert_checkbox, null);
		final CheckBox checkBox = (CheckBox) checkBoxView
				.findViewById(R.id.checkbox);

		BackHomeDialogs
				.getCheckValidAddressAlertToUser(context, checkBoxView)
				.setCancelable(false)
				.setPositiveButton(
						context.getString(R.string.check_valid_address_YES),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (checkBox.isChecked()) {
									DaoInternalSettings
											.getDaoInternalSettings(context)
											.setDontCheckValidAddressAlertToUser(
													true);
								}
								actionToStart.run();
							}
						})
				.setNegativeButton(
						context.getString(R.string.check_valid_address_NO),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (checkBox.isChecked()) {
									DaoInternalSettings
											.getDaoInternalSettings(context)
											.setDontCheckValidAddressAlertToUser(
													true);
								}
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * Shows the GPS dialog with the default no-GPS message.
	 */
	public static void showGPSDisabledAlertToUser(final Context context) {
		showGPSDisabledAlertToUser(context,
				context.getString(R.string.no_gps_activated));
	}

	/**
	 * Builds the GPS-needed dialog around the given message and hands it to the builder overload,
	 * which adds the buttons.
	 */
	public static void showGPSDisabledAlertToUser(final Context context,
			String message) {
		AlertDialog.Builder alertDialogBuilder = BackHomeDialogs
				.getGpsActivationNeed(context, message);
		showGPSDisabledAlertToUser(context, alertDialogBuilder);
	}

	/**
	 * Adds a button that opens the system location settings and a Cancel button to the given
	 * builder, then shows it. setCancelable(false) means only these two buttons close it.
	 */
	public static void showGPSDisabledAlertToUser(final Context context,
			AlertDialog.Builder alertDialogBuilder) {
		alertDialogBuilder.setCancelable(false).setPositiveButton(
				context.getString(R.string.Open_settings_GPS),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent callGPSSettingIntent = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivity(callGPSSettingIntent);
					}
				});
		// The negative label is the literal "Cancel" and is not taken from a string resource.
		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alertDialogBuilder.show();
	}

	/**
	 * Safe to call from any thread: the toast is posted to the main looper's Handler and shown
	 * there later, not at the time of the call.
	 */
	public static void toastMakeTextOnMainUiThread(final Context context,
			final String message, final int duration) {

		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// Do things on main thread
				Toast.makeText(context, message, duration).show();
			}
		});
	}

	public static void alert(final Context context, final String message) {
		BackHomeDialogs.getGenericAlertDialogInfo(context, message).show();
	}

	/**
	 * Looks up the stored phone-number row by exact number, then loads its owning contact. Returns
	 * null when the number is not stored.
	 */
	public static Contact getContactFromPhoneNumber(final Context context,
			final String phoneNumber) {
		Contact result = null;
		DaoContact daoContact = DaoContact.getDaoContact(context);
		ContactPhoneNumber contactPhoneNumber = daoContact
				.getContactPhoneNumberByPhoneNumber(phoneNumber);
		if (contactPhoneNumber != null) {
			result = daoContact.getContactById(contactPhoneNumber
					.getIdContact());
		}
		return result;
	}

	/**
	 * Matches the sender by its local source number first and falls back to the international
	 * form, since a contact may be stored in either format; null when neither matches.
	 */
	public static Contact getContactFromDestinationNotification(
			final Context context, final DestinationReachedRequestMessage message) {
		Contact requester = getContactFromPhoneNumber(context,
				message.getSourcePhoneNumber());
		if (requester == null) {
			requester = getContactFromPhoneNumber(context,
					message.getInternationalSourcePhoneNumber());
		}
		return requester;
	}

	/**
	 * Same two-step lookup, local number first and then the international one, for notification
	 * messages.
	 */
	public static Contact getContactFromDestinationNotification(
			final Context context, final DestinationReachedNotificationMessage message) {
		Contact requester = getContactFromPhoneNumber(context,
				message.getSourcePhoneNumber());
		if (requester == null) {
			requester = getContactFromPhoneNumber(context,
					message.getInternationalSourcePhoneNumber());
		}
		return requester;
	}

	/**
	 * Opens SettingsActivity, passing tabId under the "condition" key only when it is 0, 1 or 2.
	 * Any other value opens the activity with no extra. NEW_TASK lets non-activity contexts call
	 * this.
	 */
	public static void openSettings(final Context context, int tabId) {

		Intent intent = new Intent(context, SettingsActivity.class);
		if (tabId >= 0 && tabId < 3) {

			Bundle bundle = new Bundle();
			bundle.putInt("condition", tabId);
			intent.putExtras(bundle);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	/**
	 * Opens MainActivity in a new task, so it can be called from a non-activity context.
	 */
	public static void openMainActivity(final Context context) {

		Intent intent = new Intent(context, MainActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	/**
	 * Tab 1 of the settings screen.
	 */
	public static void openDestinationSettings(final Context context) {
		openSettings(context, 1);
	}

	/**
	 * Tab 0 of the settings screen.
	 */
	public static void openMessageSettings(final Context context) {
		openSettings(context, 0);
	}

	/**
	 * Tab 2 of the settings screen.
	 */
	public static void openParametersSettings(final Context context) {
		openSettings(context, 2);
	}

	/**
	 * Same two-step lookup, local number first and then the international one, for response
	 * messages.
	 */
	public static Contact getContactFromDestinationNotification(
			final Context context, final DestinationReachedResponseMessage message) {
		Contact requester = getContactFromPhoneNumber(context,
				message.getSourcePhoneNumber());
		if (requester == null) {
			requester = getContactFromPhoneNumber(context,
					message.getInternationalSourcePhoneNumber());
		}
		return requester;
	}

	// international dialling prefixes, written with a leading "00"
	private static Set<String> setOfIndicatifs = new HashSet<String>() {
		{
			// Entries are compared as whole strings against prefixes 3 to 6 characters long taken
			// by isInternationnalNumberStartingWith00, so any entry longer than six characters
			// could never match.
			add("001");
			add("007");
			add("0020");
			add("0027");
			add("0030");
			add("0031");
			add("0032");
			add("0034");
			add("0036");
			add("0039");
			add("0040");
			add("0041");
			add("0043");
			add("0044");
			add("0045");
			add("0046");
			add("0047");
			add("0048");
			add("0049");
			add("0051");
			add("0052");
			add("0053");
			add("0054");
			add("0055");
			add("0056");
			add("0057");
			add("0058");
			add("0060");
			add("0061");
			add("0062");
			add("0063");
			add("0064");
			add("0065");
			add("0066");
			add("0081");
			add("0082");
			add("0084");
			add("0086");
			add("0090");
			add("0091");
			add("0092");
			add("0094");
			add("0095");
			add("0098");
			add("00212");
			add("00213");
			add("00216");
			add("00218");
			add("00221");
			add("00222");
			add("00223");
			add("00226");
			add("00227");
			add("00228");
			add("00229");
			add("00230");
			add("00233");
			add("00234");
			add("00235");
			add("00236");
			add("00237");
			add("00238");
			add("00239");
			add("00240");
			add("00241");
			add("00242");
			add("00243");
			add("00244");
			add("00245");
			add("00247");
			add("00248");
			add("00249");
			add("00250");
			add("00251");
			add("00253");
			add("00254");
			add("00255");
			add("00256");
			add("00257");
			add("00258");
			add("00260");
			add("00261");
			add("00263");
			add("00264");
			add("00265");
			add("00266");
			add("00267");
			add("00268");
			add("00269");
			add("00297");
			add("00299");
			add("00350");
			add("00351");
			add("00352");
			add("00353");
			add("00354");
			add("00355");
			add("00356");
			add("00357");
			add("00358");
			add("00359");
			add("00370");
			add("00371");
			add("00372");
			add("00373");
			add("00374");
			add("00375");
			add("00376");
			add("00377");
			add("00378");
			add("00380");
			add("00382");
			add("00385");
			add("00386");
			add("00387");
			add("00389");
			add("00420");
			add("00421");
			add("00423");
			add("00500");
			add("00501");
			add("00502");
			add("00503");
			add("00504");
			add("00505");
			add("00506");
			add("00507");
			add("00508");
			add("00509");
			add("00591");
			add("00592");
			add("00593");
			add("00595");
			add("00597");
			add("00598");
			add("00672");
			add("00675");
			add("00678");
			add("00679");
			add("00680");
			add("00682");
			add("00685");
			add("00687");
			add("00689");
			add("00691");
			add("00852");
			add("00853");
			add("00855");
			add("00856");
			add("00880");
			add("00886");
			add("00960");
			add("00961");
			add("00962");
			add("00963");
			add("00964");
			add("00965");
			add("00966");
			add("00967");
			add("00968");
			add("00971");
			add("00972");
			add("00973");
			add("00974");
			add("00992");
			add("00993");
			add("00994");
			add("00995");
			add("00996");
			add("00998");
			add("001242");
			add("001246");
			add("001264");
			add("001268");
			add("001284");
			add("001340");
			add("001345");
			add("001441");
			add("001473");
			add("001649");
			add("001664");
			add("001670");
			add("001758");
			add("001767");
			add("001784");
			add("001787");
			add("001809");
			add("001868");
			add("001869");
			add("001876");
			add("00441");
			add("00262");
			add("00590");
			add("00596");
			add("00599");

		}
	};

	/**
	 * True when the number is longer than six characters, starts with "00", and one of its first
	 * 6, 5, 4 or 3 characters is a listed prefix. For "00441234567", "004412" misses and "00441"
	 * matches, so it returns true. Numbers in "+" form, or null, return false.
	 */
	public static boolean isInternationnalNumberStartingWith00(String phoneNumber) {
		boolean result = false;
		if (phoneNumber != null && phoneNumber.length() > 6
				&& phoneNumber.startsWith("00")) {
			// Tries the longest prefix first and stops at the first match; three characters is the
			// shortest length checked.
			for (int i = 6; i > 2; i--) {
				String subStr = phoneNumber.substring(0, i);
				if (setOfIndicatifs.contains(subStr)) {
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * Number of stored destinations, or 0 when the DAO returns no list.
	 */
	public static int getLocationNumber(Context context) {
		DaoSimpleGeofence daoSimpleGeofence = DaoSimpleGeofence
				.getDaoSimpleGeofence(context);
		List<SimpleGeofence> geofenceList = daoSimpleGeofence.getSimpleGeofence();
		return geofenceList != null ? geofenceList.size() : 0;
	}

	/**
	 * The geofence currently being tracked, or null when there is no user or no travel in
	 * progress.
	 */
	public static SimpleGeofence getCurrentTravel(Context context) {
		User userInfo = DaoUser.getDaoUser().getUser();
		return userInfo != null ? userInfo.getCurrentTrackedGeoFence() : null;
	}

	/**
	 * Locks the activity to its current orientation. Any value other than portrait, including
	 * undefined, is locked as landscape.
	 */
	public static void lockScreenOrientation(final Activity act) {
		int currentOrientation = act.getResources().getConfiguration().orientation;
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * Hands orientation back to the sensor, which undoes lockScreenOrientation.
	 */
	public static void unlockScreenOrientation(final Activity act) {
		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/**
	 * Starts a travel with no specific message, which purges the current message to send, and
	 * without recording a start date.
	 */
	public static void startTravel(final Activity context,
			final SimpleGeofence newTravel,
			final Set<ContactPhoneNumber> listOfContactsNmberToNotify) {
		startTravel(context, newTravel, listOfContactsNmberToNotify, null,
				false);
	}

	/**
	 * Saves recipients and the message the way startTravel does, but sets no tracked geofence and
	 * requests none. The start date is cleared and not set again.
	 */
	public static void startFakeEndTravel(final Activity context,
			final Set<ContactPhoneNumber> listOfContactsNmberToNotify,
			final Message specificMessage) {
		if (specificMessage != null) {
			DaoMessage.getDaoMessage(context).setCurrentMessageToSend(
					specificMessage);
		} else {
			DaoMessage.getDaoMessage(context).purgeCurrentMessageToSend();
		}
		// Copies the set into a list, which fixes an iteration order for the saved recipients; the
		// same set also updates the history.
		DaoContact.getDaoContact(context).savePhoneNumberListToNotify(
				new ArrayList<ContactPhoneNumber>(listOfContactsNmberToNotify));
		DaoContact.getDaoContact(context).updateHistoryWithNewContactsToNotify(
				new ArrayList<ContactPhoneNumber>(listOfContactsNmberToNotify));
		// no geofence is requested in that case
		DaoInternalSettings internalSettigns = DaoInternalSettings
				.getDaoInternalSettings(context);
		internalSettigns.cleanStartTravelDate();
	}

	/**
	 * The full travel start. It saves newTravel as the user's tracked geofence, sets or purges the
	 * message to send, saves the recipients and updates history, resets the start date, and only
	 * then requests the geofence. newTravel must not be null, because toGeofence is called on it
	 * at the end. The stored state is written before the request so that any code that reads it
	 * later finds the travel already saved.
	 */
	public static void startTravel(final Activity context,
			final SimpleGeofence newTravel,
			final Set<ContactPhoneNumber> listOfContactsNmberToNotify,
			final Message specificMessage, final boolean setStartDate) {
		DaoUser daoUser = DaoUser.getDaoUser();
		User user = daoUser.getUser();
		user.setCurrentTrackedGeoFence(newTravel);
		daoUser.saveUser(user);
		if (specificMessage != null) {
			DaoMessage.getDaoMessage(context).setCurrentMessageToSend(
					specificMessage);
		} else {
			DaoMessage.getDaoMessage(context).purgeCurrentMessageToSend();
		}
		DaoContact.getDaoContact(context).savePhoneNumberListToNotify(
				new ArrayList<ContactPhoneNumber>(listOfContactsNmberToNotify));
		DaoContact.getDaoContact(context).updateHistoryWithNewContactsToNotify(
				new ArrayList<ContactPhoneNumber>(listOfContactsNmberToNotify));
		DaoInternalSettings internalSettigns = DaoInternalSettings
				.getDaoInternalSettings(context);
		// The start date is always cleared first, so a travel started without setStartDate never
		// keeps an older date.
		internalSettigns.cleanStartTravelDate();
		if (setStartDate) {
			internalSettigns.setStartTravelDate(new Date(System
					.currentTimeMillis()));
		}
		GeofenceRequester requester = new GeofenceRequester(context);
		requester.addGeofence(newTravel.toGeofence());
	}

	/**
	 * Registers the user's stored geofence again without changing any saved state. It does nothing
	 * when no travel is tracked, and it expects a stored user.
	 */
	public static void startTravel(Activity activity) {
		SimpleGeofence geoFence = DaoUser.getDaoUser().getUser()
				.getCurrentTrackedGeoFence();
		if (geoFence != null) {
			GeofenceRequester requester = new GeofenceRequester(activity);
			requester.addGeofence(geoFence.toGeofence());
		}
	}

	/**
	 * Joins the numbers with ";", adding the separator only once something has been written: "111"
	 * and "222" give "111;222", and an empty list gives an empty builder.
	 */
	public static StringBuilder getPhoneNumbersFromContactList(
			List<ContactPhoneNumber> contactsList) {
		StringBuilder phoneNumbers = new StringBuilder();
		String prefix = ";";
		for (ContactPhoneNumber contact : contactsList) {
			if (phoneNumbers.length() > 0) {
				phoneNumbers.append(prefix);
			}
			phoneNumbers.append(contact.getPhoneNumber());
		}
		return phoneNumbers;
	}

	/**
	 * Opens the SMS app through an "sms:" URI holding the ';'-joined recipients, for example
	 * "sms:111;222".
	 */
	public static Intent createSMSIntent(StringBuilder phoneNumbers,
			StringBuilder body) {

		// Formatting the number properly according to the syntax:
		// sms:number

		Uri smsUri = Uri.parse("sms:" + phoneNumbers.toString());

		Intent smsIntent = new Intent(Intent.ACTION_VIEW, smsUri);

		return smsIntent;
	}

	/**
	 * Trims the number and builds an ACTION_CALL intent, which places the call directly and needs
	 * the CALL_PHONE permission when started.
	 */
	public static Intent createCallIntent(String phoneNumber, StringBuilder body) {

		// Formatting the number properly according to the syntax:
		// tel:number

		String number = "tel:" + phoneNumber.trim();
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));

		return callIntent;
	}

	/**
	 * Removes the permanent travel notification.
	 */
	public static void stopPermNotification(Context context) {
		((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(TravelStatusActivity.TRAVEL_NOTIFICATION_ID);
	}

	/**
	 * Cancels the notification posted under id, for example one built with createNotificationId.
	 */
	public static void cancelNotification(Context context, int id) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

	/**
	 * Builds the same HOME-category intent as exit, so it opens the home screen rather than
	 * MainActivity.
	 */
	public static void startMainActivity(Context context) {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startMain);
	}

	/**
	 * Starts MainActivity with the need-registration flag, but only while the
	 * first-contact-initialization flag is true. That flag is set to false before the activity
	 * starts, so later calls skip until something sets it back to true.
	 */
	public static void handleReRegistrationNeed(final Context context) {
		Context appContext = ApplicationContextProvider.getContext();
		Log.w(Util.class.getName(), ">>handleReRegistrationNeed");

		DaoInternalSettings daoInternalSettings = DaoInternalSettings
				.getDaoInternalSettings(ApplicationContextProvider.getContext());
		Log.w(Util.class.getName(), "Thread : "
				+ Thread.currentThread().getName()
				+ " will create new MainActivity intent");
		if (daoInternalSettings.isFirstContactInitializationDone()) {
			Log.w(Util.class.getName(), "Will launch Main activity intent");
			// Resetting the flag before startActivity is what keeps repeated calls from opening
			// more than one registration screen.
			daoInternalSettings.setFirstContactInitializationDone(false);
			Intent intent = new Intent(appContext, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putBoolean(MainActivity.BUNDLE_NEED_REGISTRATION, true);
			intent.putExtras(bundle);
			appContext.startActivity(intent);
		} else {
			Log.w(Util.class.getName(),
					"Will NOT launch Main activity intent (SKIP)");
		}
		Log.w(Util.class.getName(), "<<handleReRegistrationNeed");

	}

	/**
	 * Lets the calling thread claim the registration process. It returns false when another id is
	 * stored, meaning any value above 0; otherwise it stores the caller's id and returns true. The
	 * check and the store are two separate steps on a static field with no lock.
	 * endRegistrationProcess must be called to release the claim.
	 */
	public static Boolean startRegistrationProcess() {
		final Boolean result;
		if (registrationProcessAllowedThreadID > 0) {
			result = false;
		} else {
			registrationProcessAllowedThreadID = Thread.currentThread()
					.getId();
			result = true;
		}
		return result;
	}

	/**
	 * Releases the claim by resetting the id to -1, which lets the next startRegistrationProcess
	 * succeed.
	 */
	public static void endRegistrationProcess() {
		registrationProcessAllowedThreadID = -1l;

	}

	/**
	 * Always returns true.
	 */
	public static Boolean checkCanContinue() {

		return true;
	}

	/**
	 * Builds a name from the holder id, the current thread name and the suffix. For id 42, thread
	 * "main" and suffix "gcm" it gives "42-main-gcm".
	 */
	public static String createRegistrationThreadName(String suffix) {
		return (registrationProcessAllowedThreadID + "-"
				+ Thread.currentThread().getName() + "-" + suffix);
	}

	/**
	 * Starts MainActivity with the need-registration flag every time, using the caller's context,
	 * with no first-contact check and no flag reset.
	 */
	public static void handleReRegistrationNeed2(final Context context) {
		Log.w(Util.class.getName(), ">>handleReRegistrationNeed");
		Log.w(Util.class.getName(), "Thread : "
				+ Thread.currentThread().getName()
				+ " will create new MainActivity intent");
		Intent intent = new Intent(context, MainActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putBoolean(MainActivity.BUNDLE_NEED_REGISTRATION, true);
		intent.putExtras(bundle);
		context.startActivity(intent);

		Log.w(Util.class.getName(), "<<handleReRegistrationNeed");

	}

	/**
	 * Selects the spinner position sent as a long extra. The position is cast to int, and a
	 * missing extra or -1 leaves the current selection.
	 */
	public static void setNextDestination(Activity activity, Spinner spinner) {
		Bundle extras = activity.getIntent().getExtras();
		if (extras != null) {
			int defaultPosition = (int) extras.getLong(
					"com.fenretro.notify.defaultLocationId", -1);
			if (defaultPosition != -1) {
				spinner.setSelection(defaultPosition);
			}
		}
	}

	/**
	 * Posts a notification whose tap opens contextClass with contentText as an extra. A bigText
	 * style is added only when bigText is not null. Posting again with the same idNotif replaces
	 * the earlier notification.
	 */
	public static void sendGenericNotification(int drawable,
			Context context, Class contextClass, int idNotif,
			String tickerText, String contentTitle, String contentText,
			String bigText) {
		// Creates an intent for the notification.
		Intent notificationIntent = new Intent(
				ApplicationContextProvider.getContext(), contextClass);

		notificationIntent.putExtra("com.fenretro.EXTRA_MESSAGE", contentText);

		TaskStackBuilder stackBuilder = TaskStackBuilder
				.create(context);
		stackBuilder.addNextIntent(notificationIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT means notifications for the same target class
		// share one PendingIntent. The newest extras replace older ones, so tapping an older
		// notification delivers the latest text.
		PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setSmallIcon(drawable).setContentTitle(contentTitle)
				.setContentText(contentText).setTicker(tickerText)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(notificationPendingIntent);

		if (bigText != null) {
			builder.setStyle(new NotificationCompat.BigTextStyle()
					.bigText(bigText));
		}

		NotificationManager mNotificationManager = (NotificationManager) ApplicationContextProvider
				.getContext().getSystemService(
						Context.NOTIFICATION_SERVICE);

		mNotificationManager.notify(idNotif, builder.build());
	}
	
	/**
	 * Premium users, and cases where the ad view reports ad-free usage, get a hidden ad; ad-free
	 * usage is also counted once per call. If the settings DAO is null the ad is shown. The
	 * returned view may not have been updated yet, because the changes are posted to the UI
	 * thread.
	 */
	public static CustomAdView toggleAds(View rootView,int id, final Activity activity, String className) {
		final DaoSettings daoSettings = DaoSettings.getDaoSettings(rootView.getContext());
		CustomAdView adView = new CustomAdView(rootView.getContext(), className);
		boolean isFreeUsing = adView.isAdFreeUsing();
		if(daoSettings != null && (daoSettings.isPremiumVersion() || isFreeUsing)) {
			adView = hideAd(rootView,id, activity, adView);
			// A usage is counted only in ad-free mode, not for premium users.
			if(isFreeUsing) {
				adView.addOneUsage();
			}
		} else {
			adView = showAd(rootView, id, activity, adView);
		}
		
		
		
		return adView;
		
	}

	/**
	 * Loads and shows the ad and places it in the layout with id. The work runs on the UI thread,
	 * so the method can be called from any thread.
	 */
	private static CustomAdView showAd(final View view, final int id,
			final Activity activity, final CustomAdView adView) {
		final LinearLayout layout = ((LinearLayout) view
				.findViewById(id));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.loadAd();
				adView.setEnabled(true);
				adView.setVisibility(View.VISIBLE);
				adView.setInTop(layout);
			}

		});
		return adView;
	}

	/**
	 * Disables the ad and places it in the layout anyway. INVISIBLE keeps its space, unlike GONE.
	 */
	private static CustomAdView hideAd(final View view, final int id,
			final Activity activity, final CustomAdView adView) {
		final LinearLayout layout = ((LinearLayout) view
				.findViewById(id));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.setEnabled(false);
				adView.setVisibility(View.INVISIBLE);
				adView.setInTop(layout);
			}

		});
		return adView;
	}

}
