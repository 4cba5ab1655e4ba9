/*
 * Tests ContactManager keeping the stored address book in step with the server. In setUp Bob is
 * the local user, Alice is registered on the server, and the address book holds Alice and Carol
 * with spaced numbers. Each test starts a sync and polls DaoContact through waitForContacts until
 * the stored numbers and their has-app flags read as expected. Server-side checks go through
 * GCMClient with Bob's authentication key.
 */
package com.fenretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenretro.bean.ContactPhoneNumber;
import com.fenretro.bean.User;
import com.fenretro.contact.ContactManager;
import com.fenretro.dao.DaoContact;
import com.fenretro.dao.DaoInternalSettings;
import com.fenretro.gcmclient.GCMClient;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TreeMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Job 3: the address book kept in step with the server, and the contacts who have the app. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

	private AppHost host;
	private User bob;
	private GCMClient client;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		client = new GCMClient();
		bob = host.storeUser("reg-bob", "0698765432", "Bob");
		// Alice is registered under both her national and her +33 form, so her address-book number
		// can match her.
		client.register("reg-alice", "0611111111", "+33611111111");
		// The expected maps show spaces removed: "06 11 11 11 11" is stored as 0611111111 and
		// Carol's as +33622222222.
		host.addContact(1, "Alice", "06 11 11 11 11");
		host.addContact(2, "Carol", "+33 6 22 22 22 22");
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	/** Stored numbers and whether each has the app, once they read as expected. */
	static void waitForContacts(final AppHost host, final String expected) throws Exception {
		host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A TreeMap sorts the keys, so the string form has a fixed order; '+' sorts before
				// '0', which is why Carol's number comes first.
				Map<String, Boolean> numbers = new TreeMap<String, Boolean>();
				for (ContactPhoneNumber number : DaoContact.getDaoContact(host.app).getContactPhoneNumberList()) {
					numbers.put(number.getPhoneNumber(), number.getHasAppli());
				}
				return numbers.toString().equals(expected);
			}
		});
	}

	@Test
	public void uploadsTheAddressBookAndMarksRegisteredContacts() throws Exception {
		new ContactManager().initContactsAsync();
		// Alice is marked true because she is registered; Carol is not.
		waitForContacts(host, "{+33622222222=false, 0611111111=true}");
		assertTrue(DaoInternalSettings.getDaoInternalSettings(host.app).isFirstContactInitializationDone());
		// The server holds both of Bob's contacts, but only Alice's number is among the registered
		// ones.
		assertEquals(2, client.getNumberOfContacts(bob.getAuthenticationKey()).intValue());
		assertEquals(Arrays.asList("0611111111"), client.getRegisteredContacts(bob.getAuthenticationKey()).getContent());
	}

	@Test
	public void laterChangesAreAddedAndRemoved() throws Exception {
		new ContactManager().initContactsAsync();
		waitForContacts(host, "{+33622222222=false, 0611111111=true}");

		// Dave registers before the next sync, so once he is added to the address book he is
		// stored as true. Carol's removal must also reach the server.
		client.register("reg-dave", "0633333333", null);
		host.removeContact(2);
		host.addContact(3, "Dave", "0633333333");
		new ContactManager().initContactsAsync();
		waitForContacts(host, "{0611111111=true, 0633333333=true}");

		// Still 2 on the server, now Alice and Dave, so the removed number was dropped there too.
		assertEquals(2, client.getNumberOfContacts(bob.getAuthenticationKey()).intValue());
		// Carol registers: Bob no longer has her number, so he is not told.
		client.register("reg-carol", "+33622222222", null);
		assertEquals(0, host.server.takePushes("reg-bob").size());
		@SuppressWarnings("unchecked")
		List<String> registered = (List<String>) client.getRegisteredContacts(bob.getAuthenticationKey()).getContent();
		// Alice and Dave are the two registered contacts.
		assertEquals(2, registered.size());
	}

	@Test
	public void aSyncAfterTheFirstReadStoresTheAddressBookAsItIsNow() throws Exception {
		new ContactManager().initContactsAsync();
		waitForContacts(host, "{+33622222222=false, 0611111111=true}");
		ContactManager manager = new ContactManager();
		host.addContact(3, "Dave", "0633333333");
		// The light sync runs after Dexter's permission activity is answered, and it stores Dave,
		// who has no account, as false.
		manager.lightContactInitialisationAsync();
		host.launchStarted(DexterActivity.class);
		waitForContacts(host, "{+33622222222=false, 0611111111=true, 0633333333=false}");

		host.removeContact(2);
		// A full sync with the same manager then drops Carol, who was removed from the address
		// book.
		manager.initContactsAsync();
		waitForContacts(host, "{0611111111=true, 0633333333=false}");
	}

	@Test
	public void aReloadThatFailsKeepsTheStoredContacts() throws Exception {
		new ContactManager().initContactsAsync();
		waitForContacts(host, "{+33622222222=false, 0611111111=true}");
		// a contact without a name can't be stored
		host.addContact(3, null, "0633333333");
		new ContactManager().initContactsAsync();
		// Waiting for background work makes sure the failing reload has run; otherwise the check
		// below would pass on the old data before the reload.
		host.waitForBackgroundWork();
		waitForContacts(host, "{+33622222222=false, 0611111111=true}");
	}
}
