/*
 * Robolectric tests of the screen where the user asks contacts who have the app to tell them when
 * they arrive. Each test starts a fresh AppHost whose address book holds Carl, who is never
 * registered, and stops it afterwards. The first test registers Bob, picks him from the left list,
 * sends, and reads the push the server holds for Bob. The second holds the ContactManager class
 * lock so the wait dialog can be seen before the first synchronisation ends.
 */
package com.fenretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.fenretro.contact.ContactManager;
import com.fenretro.dao.DaoInternalSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Job 9: ask the contacts who have the app to tell you when they arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class BeNotifiedActivityTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// Carl is never registered, so he must stay out of the left list; the count of 1 in the
		// first test is Bob alone.
		host.addContact(2, "Carl", "0633333333");
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	@Test
	public void chosenContactsWithTheAppAreAsked() throws Exception {
		host.addContact(1, "Bob", "0622222222");
		Users.registerOther("reg-bob", "0622222222");
		Users.registerApp(host);
		BeNotifiedActivity activity = host.launch(BeNotifiedActivity.class, new Intent());

		RecyclerView left = (RecyclerView) activity.findViewById(R.id.listViewLeft);
		assertEquals(1, left.getAdapter().getItemCount());
		left.getChildAt(0).performClick();
		activity.findViewById(R.id.sendButton).performClick();
		List<Map<String, String>> pushes = new ArrayList<Map<String, String>>();
		// The list is made outside the lambda and filled inside it; the condition turns true once
		// addAll adds at least one push.
		host.waitFor(() -> pushes.addAll(host.server.takePushes("reg-bob")));
		assertEquals("2", pushes.get(0).get("messageType"));
		assertEquals("Alice", pushes.get(0).get("nickname"));
		assertEquals(Users.ME, pushes.get(0).get("replyTo"));
		// Polled rather than asserted once, since the toast may only show after the send has
		// finished.
		host.waitFor(() -> activity.getString(R.string.be_notified_request_sent).equals(ShadowToast.getTextOfLatestToast()));

		activity.findViewById(R.id.buttonLeftList).performClick();
		assertTrue(host.launchNext() instanceof InvitationActivity);
	}

	@Test
	public void waitsForTheFirstSynchronisationThenWarnsThatNoContactHasTheApp() throws Exception {
		Users.registerApp(host);
		// Marking the first synchronisation as not done makes the screen wait for it before
		// listing contacts.
		DaoInternalSettings.getDaoInternalSettings(host.app).setFirstContactInitializationDone(false);
		Dialog wait;
		synchronized (ContactManager.class) { // the synchronisation waits until the screen is shown
			host.launch(BeNotifiedActivity.class, new Intent());
			wait = ShadowDialog.getLatestDialog();
			assertTrue(wait.isShowing());
		}
		// Once the lock is released the synchronisation finishes, and the wait dialog closes.
		// Carl, the only contact, lacks the app, so a second, different dialog must then be
		// showing.
		host.waitFor(() -> !wait.isShowing());
		Dialog noContact = ShadowDialog.getLatestDialog();
		assertNotSame(wait, noContact);
		assertTrue(noContact.isShowing());
	}
}
