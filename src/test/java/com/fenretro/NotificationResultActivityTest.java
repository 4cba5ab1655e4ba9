/*
 * Drives a request notification from push to answer. Setup registers the requester on the test
 * server and then the app, and empties the requester's queue. It then has the requester ask the
 * app for an arrival notice, delivers that push to the app's registration id, and waits until both
 * the notification and a started activity exist. Each test launches that pending
 * NotificationResultActivity. Accepting must finish it, clear the notification and pass the picked
 * destination and the requester to NotifyActivity. Refusing must finish it, clear the notification
 * and push a negative response back to the requester.
 */
package com.fenretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenretro.bean.ContactPhoneNumber;
import com.fenretro.bean.SimpleGeofence;
import com.fenretro.bean.User;
import com.fenretro.dao.DaoSimpleGeofence;
import com.fenretro.gcmclient.GCMClient;
import com.fenretro.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Job 11: Bob's request reaches the app as a notification and NotificationResultActivity, which
 * accepts (notify screen with Bob and the destination) or refuses (the answer "no" goes back to
 * Bob as a push).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationResultActivityTest {

	private AppHost host;
	private User me;
	/**
	 * The id the tests expect on the request notification, built from the requester's compact
	 * number and a type value; setup waits on it and both tests check that it is gone after the
	 * answer.
	 */
	private final int notificationId = Util.createNotificationId("0622222222", 3);

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.addContact(1, "Bob", "0622222222");
		// The returned key authenticates the requester's client calls, such as the request sent
		// below.
		String bobKey = Users.registerOther("reg-bob", "0622222222", Users.ME);
		me = Users.registerApp(host);
		// Empties the requester's queue, so that the first push the refuse test takes is the
		// answer and not an earlier one.
		host.server.takePushes("reg-bob");

		new GCMClient().requestDestinationReachedNotification(bobKey, Collections.singletonList(Users.ME), "Bobby");
		host.deliverPushes(me.getRegistrationId());
		// Both conditions are needed: launchRequest pops the next started activity, so it must
		// already be queued when a test begins.
		host.waitFor(() -> Users.notification(host, notificationId) != null
				&& shadowOf(host.app).peekNextStartedActivity() != null);
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	/**
	 * The cast fails if the push handling queued some other activity first.
	 */
	private NotificationResultActivity launchRequest() throws Exception {
		return (NotificationResultActivity) host.launchNext();
	}

	/**
	 * Writes a destination straight through the DAO with the same coordinates each time; only the
	 * name and the insertion order tell destinations apart.
	 */
	private static void addDestination(AppHost host, String name) {
		SimpleGeofence geofence = new SimpleGeofence();
		geofence.setAddressName(name);
		geofence.setLatitude(48.85);
		geofence.setLongitude(2.35);
		DaoSimpleGeofence.getDaoSimpleGeofence(host.app).addOrUpdateGeoFence(geofence);
	}

	@Test
	public void acceptOpensTheNotifyScreenWithTheRequesterAndTheDestinationPicked() throws Exception {
		addDestination(host, "Home");
		addDestination(host, "Work");
		NotificationResultActivity activity = launchRequest();
		assertTrue(((TextView) activity.findViewById(R.id.text_request)).getText().toString().startsWith("Bob "));
		((Spinner) activity.findViewById(R.id.addressDropDown)).setSelection(1);
		// The second spinner entry was chosen, and the checks below expect it in the notify intent
		// as id 1 and in NotifyActivity's spinner as position 1.
		activity.findViewById(R.id.button_accept).performClick();

		assertTrue(activity.isFinishing());
		assertNull(Users.notification(host, notificationId));
		// peek leaves the intent queued, so launchNext can still start NotifyActivity from it.
		Intent notify = shadowOf(host.app).peekNextStartedActivity();
		assertEquals(1L, notify.getLongExtra("com.fenretro.notify.defaultLocationId", -1));
		assertEquals("0622222222", ((ContactPhoneNumber) notify.getParcelableExtra("CurrentContactsToNotify")).getPhoneNumber());
		NotifyActivity notifyActivity = (NotifyActivity) host.launchNext();
		// The requester must already be among the selected contacts of the notify screen, first in
		// the list.
		List<Item> chosen = notifyActivity.fragment.listdoubleView.getSelectedItems();
		assertEquals("Bob", ((GuiContact) chosen.get(0)).getDisplayName());
		assertEquals(1, ((Spinner) notifyActivity.findViewById(R.id.addressDropDown)).getSelectedItemPosition());
	}

	@Test
	public void refuseAnswersNoToTheRequester() throws Exception {
		NotificationResultActivity activity = launchRequest();
		activity.findViewById(R.id.button_refuse).performClick();

		assertTrue(activity.isFinishing());
		assertNull(Users.notification(host, notificationId));
		List<Map<String, String>> answers = new ArrayList<Map<String, String>>();
		// addAll returns true only when the take brought at least one push, so the wait ends on
		// the first non-empty take.
		host.waitFor(() -> answers.addAll(host.server.takePushes("reg-bob")));
		assertEquals("3", answers.get(0).get("messageType"));
		assertEquals("false", answers.get(0).get("response"));
		assertEquals(Users.ME, answers.get(0).get("replyTo"));
	}
}
