/*
 * Shows the current travel's destination and, through ListContactsTravelStatusAdapter, the
 * contacts stored to be told of the arrival. When a travel exists and the setting allows it, it
 * posts an ongoing notification that reopens this screen. Stopping goes through a confirmation
 * dialog that calls Util.stopGeo, removes the notification and opens MainActivity. onStop also
 * removes the notification once no travel remains.
 */
package com.fenretro;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenretro.bean.SimpleGeofence;
import com.fenretro.dao.DaoContact;
import com.fenretro.dao.DaoSettings;
import com.fenretro.dialog.BackHomeDialogs;
import com.fenretro.layout.ListContactsTravelStatusAdapter;
import com.fenretro.util.Util;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The running travel: its destination and the contacts that will be told. A contact can be
 * removed (the last one ends the travel) and the travel can be stopped.
 */
public class TravelStatusActivity extends ActionBarActivity {

	/** The travel notification; Util.stopPermNotification removes it. */
	public static final int TRAVEL_NOTIFICATION_ID = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_status);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		SimpleGeofence travel = Util.getCurrentTravel(this);
		// With no current travel, the destination text stays as the layout sets it and no
		// notification is posted; the contact list is still loaded.
		if (travel != null) {
			((TextView) findViewById(R.id.textViewTravelDestination)).setText(travel.getAddressName());
			if (DaoSettings.getDaoSettings(this).isTravelNotificationAllowed()) {
				showTravelNotification(travel);
			}
		}
		ListView listView = (ListView) findViewById(R.id.listViewContactsToNotify);
		listView.setAdapter(new ListContactsTravelStatusAdapter(this,
				DaoContact.getDaoContact(this).getPhoneNumberListToNotify()));
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onStop() {
		// The travel may have ended here (its last contact removed): its notification goes too.
		if (Util.getCurrentTravel(this) == null) {
			Util.stopPermNotification(this);
		}
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up starts MainActivity and finishes this screen, rather than relying on what lies
			// under it in the back stack.
			openMainActivity();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Public with a View parameter, the signature that a layout's onClick attribute requires.
	 */
	public void stopTravel(View view) {
		BackHomeDialogs.getTravelStatusStopTravel(this)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Util.stopGeo(TravelStatusActivity.this);
						Util.stopPermNotification(TravelStatusActivity.this);
						Toast.makeText(TravelStatusActivity.this, R.string.travel_deleted, Toast.LENGTH_SHORT).show();
						openMainActivity();
					}
				})
				.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancel only closes the dialog; the travel keeps running.
						dialog.cancel();
					}
				}).show();
	}

	private void openMainActivity() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/** A lasting notification while the travel runs; touching it opens this screen. */
	private void showTravelNotification(SimpleGeofence travel) {
		// FLAG_UPDATE_CURRENT reuses an existing pending intent with request code 0 and refreshes
		// it. FLAG_IMMUTABLE stops the intent from being altered when it is sent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, TravelStatusActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// setOngoing means the user can't swipe the notification away.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.notif_notify)
				.setContentTitle(getString(R.string.label_current_travel))
				.setContentText(travel.getAddressName())
				.setOngoing(true)
				.setContentIntent(contentIntent);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(TRAVEL_NOTIFICATION_ID, builder.build());
	}
}
