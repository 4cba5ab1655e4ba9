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
	/** Started intents taken aside by launchStarted while it looked for another one. */
	private final List<Intent> started = new ArrayList<Intent>();
	private final List<ActivityController<? extends Activity>> launched = new ArrayList<ActivityController<? extends Activity>>();

	private final java.util.Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();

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
		// The device's launcher, that Util.exit goes back to.
		android.content.pm.ResolveInfo launcher = new android.content.pm.ResolveInfo();
		launcher.activityInfo = new android.content.pm.ActivityInfo();
		launcher.activityInfo.packageName = "com.android.launcher";
		launcher.activityInfo.name = "com.android.launcher.Launcher";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
	}

	public void stop() throws Exception {
		// The app's own background work ends here, not in the next test's app.
		waitForBackgroundWork();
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

	/** Lets the app's own background work (its plain and "-child" threads, a registration) end; a few seconds at most. */
	public void waitForBackgroundWork() throws Exception {
		for (int i = 0; i < 500 && backgroundWorkRuns(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	private boolean backgroundWorkRuns() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!threadsBefore.contains(thread) && (thread.getName().matches("Thread-\\d+") || thread.getName().endsWith("-child"))) {
				return true;
			}
		}
		return TestSupport.<Boolean>getStatic(Class.forName("com.fenretro.login.LoginModule"), "loginProcessing");
	}

	/** A user that registered in an earlier run of the app (on the server and in the database). */
	public com.fenretro.bean.User storeUser(String registrationId, String phone, String nickname) throws Exception {
		com.fenretro.bean.User user = new com.fenretro.bean.User();
		user.setPhoneNumber(phone);
		user.setNickName(nickname);
		user.setRegistrationId(registrationId);
		user.setAuthenticationKey((String) new com.fenretro.gcmclient.GCMClient().register(registrationId, phone, null).getContent());
		user.setReceiveNotif(true);
		user.setNotiFyWhenNoBattery(false);
		com.fenretro.dao.DaoUser.getDaoUser().saveUser(user);
		return com.fenretro.dao.DaoUser.getDaoUser().getUser();
	}

	/** A destination saved by the user. */
	public static com.fenretro.bean.SimpleGeofence saveDestination(String name, double latitude, double longitude) {
		com.fenretro.bean.SimpleGeofence destination = new com.fenretro.bean.SimpleGeofence();
		destination.setAddressName(name);
		destination.setLatitude(latitude);
		destination.setLongitude(longitude);
		com.fenretro.dao.DaoSimpleGeofence.getDaoSimpleGeofence(RuntimeEnvironment.getApplication()).addOrUpdateGeoFence(destination);
		return destination;
	}

	/** An address-book contact with its numbers, as the contacts provider lists it. */
	public void addContact(int id, String name, String... numbers) {
		Contacts.rows.add(new Object[] { id, name, numbers });
	}

	/** The contact deleted from the address book. */
	public void removeContact(int id) {
		for (java.util.Iterator<Object[]> it = Contacts.rows.iterator(); it.hasNext();) {
			if (it.next()[0].equals(id)) {
				it.remove();
			}
		}
	}

	public <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		launched.add(controller);
		idle();
		return controller.get();
	}

	/**
	 * The user leaves this activity for another and comes back to it; with a request, the other
	 * one's result is delivered before it resumes, as Android does.
	 */
	public void returnTo(Activity activity, Intent request, int resultCode, Intent data) {
		ActivityController<? extends Activity> controller = controllerOf(activity);
		controller.pause().stop().restart().start();
		if (request != null) {
			shadowOf(activity).receiveResult(request, resultCode, data);
		}
		controller.resume();
		idle();
	}

	/** The activity destroyed and made again with its saved state, as after a rotation; returns the new one. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T recreate(T activity) {
		ActivityController<? extends Activity> controller = controllerOf(activity);
		controller.recreate();
		idle();
		return (T) controller.get();
	}

	private ActivityController<? extends Activity> controllerOf(Activity activity) {
		for (ActivityController<? extends Activity> controller : launched) {
			if (controller.get() == activity) {
				return controller;
			}
		}
		throw new AssertionError(activity + " was not launched");
	}

	/** Launches the activity that the next started intent names (Dexter's own too). */
	@SuppressWarnings("unchecked")
	public Activity launchNext() throws ClassNotFoundException {
		Intent next = started.isEmpty() ? shadowOf(app).getNextStartedActivity() : started.remove(0);
		assertTrue("no activity was started", next != null);
		return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
	}

	/** Waits until an intent naming this activity is started (from any thread), then launches it. */
	public <T extends Activity> T launchStarted(Class<T> type) throws Exception {
		for (int i = 0; i < 1000; i++) {
			idle();
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
				started.add(next);
			}
			for (Intent intent : started) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
					started.remove(intent);
					return launch(type, intent);
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no " + type.getSimpleName() + " was started");
	}

	/** Runs the main looper until the condition holds, while background work and time go on. */
	public void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Waits for an alert dialog on screen whose positive button says this, and returns it. */
	public android.app.AlertDialog waitForDialog(final String positiveButton) throws Exception {
		final android.app.AlertDialog[] found = new android.app.AlertDialog[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
					if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
						android.widget.Button button = ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE);
						if (button != null && positiveButton.contentEquals(button.getText())) {
							found[0] = (android.app.AlertDialog) dialog;
						}
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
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
			push(push);
		}
		return pushes.size();
	}

	/** One push with this payload, as the push service hands it over (the RECEIVE intent). */
	public void push(Map<String, String> payload) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.setPackage(app.getPackageName());
		for (Map.Entry<String, String> entry : payload.entrySet()) {
			intent.putExtra(entry.getKey(), entry.getValue());
		}
		app.sendBroadcast(intent);
		idle();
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
