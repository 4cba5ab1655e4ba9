/*
 * Covers registration from the first launch on. It checks the phone number dialog's validation,
 * the calls to the test server that store the user and flag contacts that already have the app,
 * and the error dialog when the server refuses. It also covers later launches that register again
 * silently or open the notify screen at once. The enter helper types into the last dialog
 * ShadowDialog saw, so that dialog must be showing when it is called. After the dialog, the tests
 * launch Dexter's activity and then DestinationActivity, in that order.
 */
package com.fenretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.EditText;

import com.fenretro.bean.ContactPhoneNumber;
import com.fenretro.bean.User;
import com.fenretro.dao.DaoContact;
import com.fenretro.dao.DaoInternalSettings;
import com.fenretro.dao.DaoMessage;
import com.fenretro.dao.DaoUser;
import com.fenretro.gcmclient.GCMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Job 1: first launch, registration, its failure, and the later launches. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	/** Types into the phone number dialog on screen and presses OK. */
	static void enter(String phone, String nickname) {
		// After an invalid entry this is the new dialog the activity opened, not the one just
		// dismissed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.phoneNumberText)).setText(phone);
		((EditText) dialog.findViewById(R.id.nickNameText)).setText(nickname);
		dialog.findViewById(R.id.dialogButtonOK).performClick();
	}

	@Test
	public void firstLaunchAsksTheNumberThenRegistersAndSynchronisesContacts() throws Exception {
		// Alice has the app already, with Bob among her contacts.
		GCMClient client = new GCMClient();
		// Alice's uploaded contacts include Bob's number; the test later expects exactly one push
		// to her once Bob registers.
		String aliceKey = (String) client.register("reg-alice", "0611111111", "+33611111111").getContent();
		client.uploadContacts(aliceKey, Arrays.asList("0698765432"));
		host.addContact(1, "Alice", "06 11 11 11 11");
		host.addContact(2, "Carol", "+33 6 22 22 22 22");

		MainActivity main = host.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		Dialog first = ShadowDialog.getLatestDialog();
		// Two digits, far fewer than the nine that RulesTest shows as the shortest valid number.
		enter("12", "Bob");
		assertNotSame("an invalid number reopens the dialog", first, ShadowDialog.getLatestDialog());
		Dialog second = ShadowDialog.getLatestDialog();
		enter("0698765432", "");
		assertNotSame("an empty nickname reopens the dialog", second, ShadowDialog.getLatestDialog());
		// Spaces pass here although isPhoneValid rejects them, and the user is stored as
		// 0698765432, so the entry is taken without its spaces.
		enter("06 98 76 54 32", "Bob");

		host.launchStarted(com.karumi.dexter.DexterActivity.class);
		DestinationActivity destinations = host.launchStarted(DestinationActivity.class);
		assertEquals("MainActivity", destinations.getIntent().getStringExtra(destinations.getString(R.string.extra_calling_activity)));

		// Contact synchronisation completes in the background; this settings flag is what shows it
		// has completed.
		host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return DaoInternalSettings.getDaoInternalSettings(host.app).isFirstContactInitializationDone();
			}
		});
		User user = DaoUser.getDaoUser().getUser();
		assertEquals("0698765432", user.getPhoneNumber());
		assertEquals("Bob", user.getNickName());
		assertTrue(user.getRegistrationId().startsWith("reg-"));
		assertTrue(DaoMessage.getDaoMessage(host.app).readDefaultMessage().getMessage().contains("Bob"));
		// Alice is told that Bob registered, and Bob's copy of Alice is marked as having the app.
		assertEquals(1, host.server.takePushes("reg-alice").size());
		for (ContactPhoneNumber number : DaoContact.getDaoContact(host.app).getContactPhoneNumberList()) {
			// Numbers are stored without the spaces they were added with, and only Alice's carries
			// the has-app flag; the number is the failure message.
			assertEquals(number.getPhoneNumber(), number.getPhoneNumber().equals("0611111111"), number.getHasAppli());
		}

		// Back on the home screen, the info button blinks until the user has seen it once, and the
		// address book changed since the first launch is synchronised.
		client.register("reg-dave", "0633333333", null);
		// Carol leaves and Dave, registered on the server, arrives while the app is away; the
		// resync must then list just Alice and Dave, and the upload must report two contacts.
		host.removeContact(2);
		host.addContact(3, "Dave", "0633333333");
		View info = main.findViewById(R.id.buttonMoreInfo);
		host.returnTo(main, null, 0, null);
		// The first return plays the info button's animation; after the second it is gone, so it
		// runs only until seen once.
		assertTrue(((AnimationDrawable) info.getBackground()).isRunning());
		ContactSyncTest.waitForContacts(host, "{0611111111=true, 0633333333=true}");
		assertEquals(2, client.getNumberOfContacts(user.getAuthenticationKey()).intValue());
		host.returnTo(main, null, 0, null);
		assertFalse(info.getBackground() instanceof AnimationDrawable);
	}

	@Test
	public void aRefusedRegistrationOffersRetryAndQuit() throws Exception {
		host.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		// Refusal starts after the launch but before OK, so the registration call is what fails.
		host.server.setRefusing(true);
		enter("0698765432", "Bob");
		host.launchStarted(com.karumi.dexter.DexterActivity.class);
		host.launchStarted(DestinationActivity.class);
		AlertDialog error = host.waitForDialog("Retry");
		assertEquals("Retry", error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Quit", error.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Nothing is stored while registration fails.
		assertNull(DaoUser.getDaoUser().getUser());

		// The server accepts again before Retry, so the retried registration must succeed with the
		// nickname typed earlier.
		host.server.setRefusing(false);
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return DaoUser.getDaoUser().getUser() != null;
			}
		});
		assertEquals("Bob", DaoUser.getDaoUser().getUser().getNickName());
	}

	@Test
	public void aLaterLaunchRegistersAgainWhenThePushIdChanged() throws Exception {
		// A stored user makes this a later launch; its registration id reg-old must be replaced by
		// a newly issued one.
		host.storeUser("reg-old", "0698765432", "Bob");
		host.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		assertFalse("no dialog on a later launch", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !"reg-old".equals(DaoUser.getDaoUser().getUser().getRegistrationId());
			}
		});
		User user = DaoUser.getDaoUser().getUser();
		assertTrue(user.getRegistrationId().startsWith("reg-"));
		// The server must accept the key of the newly registered user.
		assertTrue(new GCMClient().getRegisteredContacts(user.getAuthenticationKey()).isSuccess());
		assertNull("no other activity opens", shadowOf(host.app).getNextStartedActivity());
	}

	@Test
	public void quickModeOpensTheNotifyScreenAtOnce() throws Exception {
		host.storeUser("reg-old", "0698765432", "Bob");
		// Set before launch, so MainActivity must start NotifyActivity itself.
		com.fenretro.dao.DaoSettings.getDaoSettings(host.app).setQuickModeActivated(true);
		host.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		assertNotNull(host.launchStarted(NotifyActivity.class));
	}
}
