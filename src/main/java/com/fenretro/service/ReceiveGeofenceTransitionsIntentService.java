package com.fenretro.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.util.Log;

import com.fenretro.EndOfTravelActivity;
import com.fenretro.R;
import com.fenretro.bean.ContactPhoneNumber;
import com.fenretro.bean.Message;
import com.fenretro.bean.SimpleGeofence;
import com.fenretro.bean.User;
import com.fenretro.dao.DaoContact;
import com.fenretro.dao.DaoMessage;
import com.fenretro.dao.DaoUser;
import com.fenretro.gcmclient.GCMClient;
import com.fenretro.gcmclient.exception.AuthenticationException;
import com.fenretro.util.Util;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Arrival: on the tracked destination's ENTER transition, or on action START_FINISHED_TRAVEL
 * ("well arrived"), tells the contacts to notify (push to those with the app, SMS to the others),
 * keeps the ones that failed, ends the travel and opens EndOfTravelActivity. Action RETRY_NOTIF
 * tells the ones that failed again.
 */
public class ReceiveGeofenceTransitionsIntentService extends IntentService {

	public static final String ACTION_START_FINISHED_TRAVEL = "START_FINISHED_TRAVEL";
	public static final String ACTION_RETRY_NOTIF = "RETRY_NOTIF";
	public static final String ACTION_RETRY_SEND_RESULT = "com.fenretro.ACTION_RETRY_SEND_RESULT";

	public ReceiveGeofenceTransitionsIntentService() {
		super(ReceiveGeofenceTransitionsIntentService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (ACTION_RETRY_NOTIF.equals(action)) {
			DaoContact daoContact = DaoContact.getDaoContact(this);
			daoContact.savePhoneNumberListNotNotified(notifyContacts(daoContact.getPhoneNumberListNotNotified()));
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_RETRY_SEND_RESULT));
		} else if (ACTION_START_FINISHED_TRAVEL.equals(action)) {
			endTravel();
		} else {
			GeofencingEvent event = GeofencingEvent.fromIntent(intent);
			if (event.hasError()) {
				Log.e(getClass().getName(), "Geofence error " + event.getErrorCode());
			} else if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER
					&& isCurrentTravel(event.getTriggeringGeofences())) {
				endTravel();
			}
		}
	}

	/** Only the destination of the running travel ends it. */
	private boolean isCurrentTravel(List<Geofence> geofences) {
		SimpleGeofence travel = Util.getCurrentTravel(this);
		if (travel != null && geofences != null) {
			for (Geofence geofence : geofences) {
				if (travel.getId().toString().equals(geofence.getRequestId())) {
					return true;
				}
			}
		}
		return false;
	}

	private void endTravel() {
		DaoContact daoContact = DaoContact.getDaoContact(this);
		List<ContactPhoneNumber> contacts = daoContact.getPhoneNumberListToNotify();
		List<ContactPhoneNumber> failed = notifyContacts(contacts);
		daoContact.savePhoneNumberListNotNotified(failed);
		if (Util.getCurrentTravel(this) != null) {
			Util.removeCurrentTrackedGeofence(this);
			// EndOfTravelActivity shows the contacts that were told.
			daoContact.savePhoneNumberListToNotify(contacts);
		}
		Util.stopPermNotification(this);

		int contentPlurals = failed.isEmpty() ? R.plurals.eotContactInfo : R.plurals.eotContactNotifError;
		String content = getResources().getQuantityString(contentPlurals, contacts.size());
		User user = DaoUser.getDaoUser().getUser();
		// EndOfTravelActivity cancels it under the same id.
		Util.sendGenericNotification(R.drawable.notif_well_arrived, this, EndOfTravelActivity.class,
				user.getId() * 100 + 5, content, getString(R.string.notification_title_arrived), content, null);

		Intent endOfTravel = new Intent(this, EndOfTravelActivity.class);
		endOfTravel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(endOfTravel);
	}

	/**
	 * Sends the current message (the default one when none is set): by push to the contacts with
	 * the app, by SMS to the others. Returns the contacts that could not be told.
	 */
	private List<ContactPhoneNumber> notifyContacts(List<ContactPhoneNumber> contacts) {
		DaoMessage daoMessage = DaoMessage.getDaoMessage(this);
		Message message = daoMessage.getCurrentMessageToSend();
		if (message == null) {
			message = daoMessage.readDefaultMessage();
		}
		String text = message.getMessage();
		String authenticationKey = DaoUser.getDaoUser().getUser().getAuthenticationKey();
		GCMClient gcmClient = new GCMClient();
		List<ContactPhoneNumber> failed = new ArrayList<ContactPhoneNumber>();
		for (ContactPhoneNumber contact : contacts) {
			boolean sent = false;
			try {
				if (contact.getHasAppli() != null && contact.getHasAppli()) {
					sent = gcmClient.sendDestinationReachedNotification(authenticationKey,
							Collections.singletonList(contact.getPhoneNumber()), text) == 0;
				} else {
					SmsManager.getDefault().sendTextMessage(contact.getPhoneNumber(), null, text, null, null);
					sent = true;
				}
			} catch (AuthenticationException e) {
				Log.e(getClass().getName(), "Authentication exception during sendDestinationReachedNotification");
				Util.handleReRegistrationNeed(this);
			} catch (Exception e) {
				Log.e(getClass().getName(), "Could not tell " + contact.getPhoneNumber(), e);
			}
			if (!sent) {
				failed.add(contact);
			}
		}
		return failed;
	}
}
