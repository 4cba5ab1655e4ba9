/*
 * Shows who asked, offers the stored destinations in a spinner with the default one selected, and
 * lets the user add a destination, accept or refuse. Accepting looks up the requester's number in
 * the stored contacts, builds a temporary contact when none matches, and starts NotifyActivity
 * with it and the chosen spinner position. Refusing sends a negative response to the server on a
 * new thread. Both paths cancel the request's notification by its id and close the screen.
 */
package com.fenretro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenretro.bean.Contact;
import com.fenretro.bean.ContactPhoneNumber;
import com.fenretro.bean.SimpleGeofence;
import com.fenretro.dao.DaoContact;
import com.fenretro.dao.DaoSimpleGeofence;
import com.fenretro.dao.DaoUser;
import com.fenretro.gcmclient.GCMClient;
import com.fenretro.gcmclient.exception.AuthenticationException;
import com.fenretro.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact asks to be told when the user arrives (extras put by
 * DestinationReachedRequestMessageTreatment): accept opens the notify screen with the requester
 * and the destination chosen here, refuse answers "no".
 */
public class NotificationResultActivity extends ActionBarActivity {

	Spinner spinnerLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_result);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		TextView requestText = (TextView) findViewById(R.id.text_request);
		// The requester's name comes from the intent extra and is placed before the explanation
		// text.
		requestText.setText(getIntent().getStringExtra("com.fenretro.notification.CONTACT_NAME") + " "
				+ getString(R.string.text_requester_explanation_full));

		spinnerLocation = (Spinner) findViewById(R.id.addressDropDown);
		createLocationMenu();
		Util.setNextDestination(this, spinnerLocation);

		findViewById(R.id.button_new_destination).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDestinationActivity();
			}
		});
		findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accept();
			}
		});
		findViewById(R.id.button_refuse).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refuse();
			}
		});
	}

	/**
	 * DestinationsFragment comes back here (launchMode singleTask) with the destination it created;
	 * the request's extras are kept.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Merging the new extras into the current intent keeps the request's number, name and
		// notification id, which accept, refuse and cancelNotification read later.
		getIntent().putExtras(intent);
		// The list is rebuilt so that the newly created destination appears.
		createLocationMenu();
		Util.setNextDestination(this, spinnerLocation);
	}

	/**
	 * The destinations in the order of the notify screen's spinner, the default one selected.
	 */
	private void createLocationMenu() {
		List<String> names = new ArrayList<String>();
		for (SimpleGeofence geofence : DaoSimpleGeofence.getDaoSimpleGeofence(this).getSimpleGeofence()) {
			names.add(geofence.getAddressName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.backhome_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLocation.setAdapter(adapter);
		// With no stored destination the spinner is hidden, and accept then passes no location.
		spinnerLocation.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
		int defaultIndex = Util.getDefaultDestinationIndex(this);
		// A negative index means there is no default, and the spinner keeps its own initial
		// selection.
		if (defaultIndex >= 0) {
			spinnerLocation.setSelection(defaultIndex);
		}
	}

	private void openDestinationActivity() {
		Intent intent = new Intent(this, DestinationActivity.class);
		// Light mode and the caller's simple name are extras that DestinationActivity's fragment
		// reads.
		intent.putExtra(getString(R.string.extra_destination_activity_mode), getString(R.string.light_mode));
		intent.putExtra(getString(R.string.extra_calling_activity), NotificationResultActivity.class.getSimpleName());
		startActivity(intent);
	}

	private void accept() {
		String phoneNumber = getIntent().getStringExtra("com.fenretro.EXTRA_MESSAGE");
		ContactPhoneNumber requester = DaoContact.getDaoContact(this).getContactPhoneNumberByPhoneNumber(phoneNumber);
		if (requester == null) {
			// Not in the address book: chosen as a typed number that has the app, named as the request
			// names it.
			requester = new ContactPhoneNumber();
			requester.setPhoneNumber(phoneNumber);
			requester.setHasAppli(true);
			requester.setTmpContact(true);
			Contact contact = new Contact();
			contact.setDisplayName(getIntent().getStringExtra("com.fenretro.notification.CONTACT_NAME"));
			requester.setContact(contact);
		}
		Intent intent = new Intent(this, NotifyActivity.class);
		intent.putExtra("CurrentContactsToNotify", requester);
		if (spinnerLocation.getCount() > 0) {
			// The spinner position, widened to long, is sent as the default location; for example,
			// with the third destination selected this sends 2.
			intent.putExtra("com.fenretro.notify.defaultLocationId", (long) spinnerLocation.getSelectedItemPosition());
		}
		// The request has been answered, so its notification is removed before this screen closes.
		cancelNotification();
		startActivity(intent);
		finish();
	}

	private void refuse() {
		final String phoneNumber = getIntent().getStringExtra("com.fenretro.EXTRA_MESSAGE");
		final Context context = getApplicationContext();
		// The network call runs off the UI thread, and the screen finishes without waiting. No
		// result is shown; an IOException is only logged, and an authentication failure goes to
		// Util.handleReRegistrationNeed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new GCMClient().sendDestinationReachedNotificationRequestResponse(
							DaoUser.getDaoUser().getUser().getAuthenticationKey(), phoneNumber, false);
				} catch (IOException e) {
					Log.e(getClass().getName(), "Error while refusing the request", e);
				} catch (AuthenticationException e) {
					Util.handleReRegistrationNeed(context);
				}
			}
		}).start();
		cancelNotification();
		finish();
	}

	private void cancelNotification() {
		// If the extra is missing, id 0 is used.
		Util.cancelNotification(this, getIntent().getIntExtra("com.fenretro.notification.id", 0));
	}
}
