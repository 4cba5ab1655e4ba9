/*
 * Exercises the app's handling of each kind of push. Setup adds two device contacts, registers the
 * requester and then the app on the test server, and drains the requester's queue. Each test makes
 * the server queue pushes, through a GCMClient call or a server broadcast, and hands them to the
 * app with deliverPushes on its registration id. It then polls with waitFor, because the
 * treatments complete asynchronously. Results are read from the notification manager, the started
 * activities, the contacts' has-app flag and the server's own queues and counts.
 */
package com.fenretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenretro.bean.User;
import com.fenretro.dao.DaoUser;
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
 * Job 10: the pushes of the stand-in server reach the app as the RECEIVE broadcast and their
 * treatments run.
 */
@RunWith(RobolectricTestRunner.class)
public class PushesReceivedTest {

	private AppHost host;
	private String bobKey;
	private User me;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// Stored with spaces, while the tests look this contact's notifications up by the compact
		// 0622222222, so the app has to match the two forms.
		host.addContact(1, "Bob", "06 22 22 22 22");
		host.addContact(2, "Carl", "0633333331");
		bobKey = Users.registerOther("reg-bob", "0622222222", Users.ME);
		me = Users.registerApp(host);
		host.server.takePushes("reg-bob"); // Bob told of the app's registration
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	@Test
	public void arrivalNoticeIsNotifiedWithSmsAndCallActions() throws Exception {
		new GCMClient().sendDestinationReachedNotification(bobKey, Collections.singletonList(Users.ME), "Home, safe");
		// deliverPushes returns how many pushes it handed over; one here means the send queued a
		// single push for the app.
		assertEquals(1, host.deliverPushes(me.getRegistrationId()));

		int id = Util.createNotificationId("0622222222", 2);
		host.waitFor(() -> Users.notification(host, id) != null);
		Notification notification = Users.notification(host, id);
		assertEquals("Bob", notification.extras.getString(Notification.EXTRA_TEXT));
		// Exactly two actions, and the notification's tap target must be MainActivity.
		assertEquals(2, notification.actions.length);
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void responseIsNotifiedAcceptedOrRefused() throws Exception {
		int id = Util.createNotificationId("0622222222", 4);
		GCMClient bob = new GCMClient();
		bob.sendDestinationReachedNotificationRequestResponse(bobKey, Users.ME, true);
		host.deliverPushes(me.getRegistrationId());
		host.waitFor(() -> Users.notification(host, id) != null);
		assertEquals(host.app.getString(R.string.notification_title_accepted),
				Users.notification(host, id).extras.getString(Notification.EXTRA_TITLE));

		// The refusal arrives under the same notification id, so the wait reads that one
		// notification until its title changes from accepted to refused.
		bob.sendDestinationReachedNotificationRequestResponse(bobKey, Users.ME, false);
		host.deliverPushes(me.getRegistrationId());
		String refused = host.app.getString(R.string.notification_title_refused);
		host.waitFor(() -> refused.equals(Users.notification(host, id).extras.getString(Notification.EXTRA_TITLE)));
	}

	@Test
	public void registeredCountMismatchResyncsContacts() throws Exception {
		// Carl registers, but his push is lost: the app still counts one registered contact
		Users.registerOther("reg-carl", "0633333331");
		// Throws away the app's push about Carl, so the app cannot have marked him from it.
		host.server.takePushes(me.getRegistrationId());
		assertFalse(Users.hasAppli(host, "0633333331"));

		new GCMClient().sendDestinationReachedNotification(bobKey, Collections.singletonList(Users.ME), "Home");
		// An unrelated arrival notice is sent next, and the test expects Carl to be marked after
		// it anyway.
		host.deliverPushes(me.getRegistrationId());
		host.waitFor(() -> Users.hasAppli(host, "0633333331"));
	}

	@Test
	public void contactRegisteredIsMarkedAndNotifiedThenUnmarkedWhenRemoved() throws Exception {
		// the user's own registration, in either form, is not announced; Carl's last digit is in it
		Users.push(host, "messageType", "4", "phoneNumber", Users.ME);
		Users.push(host, "messageType", "4", "phoneNumber", "+33611111111");
		Users.registerOther("reg-carl", "0633333331");
		// One push is queued for the app at this point, and it must lead to Carl being marked and
		// notified.
		assertEquals(1, host.deliverPushes(me.getRegistrationId()));
		host.waitFor(() -> Users.hasAppli(host, "0633333331"));
		int id = Util.createNotificationId("0633333331", 8);
		host.waitFor(() -> Users.notification(host, id) != null);
		// A single notification in all, so the pushes naming the user's own number, in national
		// and international form, posted none.
		assertEquals(1, shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		// Removing Carl on the server queues one push to the app, after which his flag must be
		// cleared.
		host.server.removeUser("0633333331");
		assertEquals(1, host.deliverPushes(me.getRegistrationId()));
		host.waitFor(() -> !Users.hasAppli(host, "0633333331"));
	}

	@Test
	public void requestIsRefusedAutomaticallyWhenRequestsAreOff() throws Exception {
		// Saved to the database, so the stored user has requests turned off before the request
		// arrives.
		me.setReceiveNotif(false);
		DaoUser.getDaoUser().saveUser(me);

		new GCMClient().requestDestinationReachedNotification(bobKey, Collections.singletonList(Users.ME), "Bob");
		host.deliverPushes(me.getRegistrationId());
		List<Map<String, String>> answers = new ArrayList<Map<String, String>>();
		host.waitFor(() -> answers.addAll(host.server.takePushes("reg-bob")));
		assertEquals("3", answers.get(0).get("messageType"));
		assertEquals("false", answers.get(0).get("response"));
		// An automatically refused request leaves neither a request notification nor a started
		// activity.
		assertNull(Users.notification(host, Util.createNotificationId("0622222222", 3)));
		assertNull(shadowOf(host.app).getNextStartedActivity());
	}

	@Test
	public void broadcastIsShownOrItsCommandsRun() throws Exception {
		host.server.broadcast(1, "Hello Alice");
		host.server.broadcast(1, "BackHome 2 is out");
		// Both broadcasts reach the app, yet only one notification must appear, carrying the
		// second text.
		assertEquals(2, host.deliverPushes(me.getRegistrationId()));
		NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		host.waitFor(() -> shadowOf(manager).size() == 1);
		assertEquals("BackHome 2 is out", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

		// 2: registered contacts fetched again, then 0: registration again
		Users.registerOther("reg-carl", "0633333331");
		host.server.takePushes(me.getRegistrationId());
		// Two commands in one payload; the two waits below check their effects in the same order.
		host.server.broadcast(0, "2|0");
		host.deliverPushes(me.getRegistrationId());
		host.waitFor(() -> Users.hasAppli(host, "0633333331"));
		host.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null);
		// getNextStartedActivity pops the intent, whereas the wait above only peeks at it.
		Intent main = shadowOf(host.app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra(MainActivity.BUNDLE_NEED_REGISTRATION, false));

		// 1: contacts uploaded again
		host.addContact(3, "Dan", "0644444444");
		host.server.broadcast(0, "1");
		host.deliverPushes(me.getRegistrationId());
		GCMClient client = new GCMClient();
		host.waitFor(() -> client.getNumberOfContacts(me.getAuthenticationKey()) == 3);
	}
}
