package com.fenretro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.fenretro.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Does the host's part that Android does and Robolectric doesn't: the backend server on a
 * loopback port, a contacts provider with the rows a test made, positions, pushes delivered as
 * the RECEIVE intent, and the activities that intents name launched.
 */
public class AppHost {

	public final BackendServer server;
	public final Application app;
	private final List<ActivityController<? extends Activity>> launched = new ArrayList<ActivityController<? extends Activity>>();

	public AppHost() throws Exception {
		TestSupport.resetStatics();
		app = RuntimeEnvironment.getApplication();
		server = new BackendServer().start(0);
		System.setProperty("com.fenretro.gcm.server", server.getUrl());
		Contacts.rows.clear();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ShadowApplication shadowApp = shadowOf(app);
		shadowApp.grantPermissions(android.Manifest.permission.READ_CONTACTS,
				android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
				android.Manifest.permission.SEND_SMS, android.Manifest.permission.CALL_PHONE);
		shadowApp.checkActivities(true);
	}

	public void stop() {
		for (ActivityController<? extends Activity> controller : launched) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished
			}
		}
		System.clearProperty("com.fenretro.gcm.server");
		server.stop();
	}

	/** An address-book contact with its numbers, as the contacts provider lists it. */
	public void addContact(int id, String name, String... numbers) {
		Contacts.rows.add(new Object[] { id, name, numbers });
	}

	public <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		launched.add(controller);
		idle();
		return controller.get();
	}

	/** Launches the activity that the next started intent names (Dexter's own too). */
	@SuppressWarnings("unchecked")
	public Activity launchNext() throws ClassNotFoundException {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertTrue("no activity was started", next != null);
		return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A position from the GPS, as the device would report it. */
	public void moveTo(double latitude, double longitude) {
		LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(location);
		idle();
	}

	/** Delivers the pushes waiting on the server for this registration id; returns their number. */
	public int deliverPushes(String registrationId) {
		List<Map<String, String>> pushes = server.takePushes(registrationId);
		for (Map<String, String> push : pushes) {
			Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
			intent.setPackage(app.getPackageName());
			for (Map.Entry<String, String> entry : push.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
			app.sendBroadcast(intent);
		}
		idle();
		return pushes.size();
	}

	/** The phone's address book: the contacts list and their numbers. */
	public static class Contacts extends ContentProvider {
		static final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				for (Object[] row : rows) {
					cursor.addRow(new Object[] { row[0], row[1], ((String[]) row[2]).length > 0 ? "1" : "0" });
				}
				return cursor;
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.DATA1 });
			for (Object[] row : rows) {
				if (selectionArgs == null || String.valueOf(row[0]).equals(selectionArgs[0])) {
					for (String number : (String[]) row[2]) {
						cursor.addRow(new Object[] { row[0], number });
					}
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
