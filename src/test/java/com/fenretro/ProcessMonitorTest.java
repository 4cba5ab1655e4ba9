/*
 * Checks what removing the app's task does while a travel runs. The test stores a user tracking a
 * destination, places the device far from it and registers the geofence. It then launches
 * MainActivity, which must start ProcessMonitorService, and calls onTaskRemoved on a service built
 * from that start intent. Afterwards the current travel must be gone, notification 10 must carry
 * the stopped-manually text, and arriving at the destination must start no service. A second
 * removal with no travel must post nothing.
 */
package com.fenretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenretro.bean.SimpleGeofence;
import com.fenretro.bean.User;
import com.fenretro.dao.DaoUser;
import com.fenretro.location.GeofenceRequester;
import com.fenretro.service.ProcessMonitorService;
import com.fenretro.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 14: the app swiped away from the recent tasks while a travel runs. */
@RunWith(RobolectricTestRunner.class)
public class ProcessMonitorTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	@Test
	public void removingTheTaskStopsTheTravelAndWarns() throws Exception {
		User user = host.storeUser("reg-bob", "0698765432", "Bob");
		SimpleGeofence home = AppHost.saveDestination("Home", 48.85, 2.35);
		user.setCurrentTrackedGeoFence(home);
		DaoUser.getDaoUser().saveUser(user);
		// The device starts roughly 390 km from the destination, so the destination is not reached
		// when its geofence is added.
		host.moveTo(45.76, 4.83);
		new GeofenceRequester(host.app).addGeofence(home.toGeofence());
		host.idle();

		MainActivity main = host.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		Intent started = shadowOf(host.app).getNextStartedService();
		assertEquals(ProcessMonitorService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records services started by an activity, so the test builds one from
		// the recorded intent and runs onCreate and onStartCommand with flags 0 and start id 1.
		ProcessMonitorService service = Robolectric.buildService(ProcessMonitorService.class, started).create().startCommand(0, 1).get();
		service.onTaskRemoved(main.getIntent());
		host.idle();

		assertNull(Util.getCurrentTravel(host.app));
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification warning = shadowOf(notifications).getNotification(10);
		assertEquals(host.app.getString(R.string.content_geofence_stopped_manually),
				warning.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The geofence is no longer watched: reaching home starts nothing.
		shadowOf(host.app).clearStartedServices();
		// Moving exactly onto the destination would start a service if the geofence were still
		// registered.
		host.moveTo(48.85, 2.35);
		assertNull(shadowOf(host.app).getNextStartedService());

		// No travel: nothing to stop, no warning.
		notifications.cancelAll();
		// Same service instance; the travel was cleared above, so this call has nothing to stop.
		service.onTaskRemoved(main.getIntent());
		assertEquals(0, shadowOf(notifications).size());
	}
}
