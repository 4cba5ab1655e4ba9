/*
 * Exercises the account side of GCMClient against the BackendServer that the base class starts
 * before each test, so every test registers its own users. Registration returns a key and pushes a
 * user-registration notice to users who already list the new number among their contacts. Contact
 * lists can be uploaded, added to and removed from, and are matched against registered users. An
 * unknown key raises AuthenticationException. While the server refuses, the numeric calls return
 * -1 and register returns a failed Result holding -1.
 */
package com.fenretro.gcmclient;

import com.fenretro.gcmclient.exception.AuthenticationException;
import com.fenretro.gcmclient.messages.Message;
import com.fenretro.gcmclient.messages.UserRegistrationNotificationMessage;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Registration, contacts, authentication and server failures, through GCMClient. */
public class GCMClientAccountTest extends BackendServerTestBase {

    @Test
    public void registrationGivesKeyAndTellsUsersHavingTheNumber() throws Exception {
        String keyA = register("reg-a", "0611111111", "+33611111111");
        assertFalse(keyA.isEmpty());
        // 0 is the success code of the contact calls; A now lists B's international number before
        // B exists, which is why B's registration below pushes to reg-a.
        assertEquals(0, (int) client.uploadContacts(keyA, Arrays.asList("+33622222222")));

        String keyB = register("reg-b", "0622222222", "+33622222222");
        assertNotEquals(keyA, keyB);

        Message message = takeOnlyMessage("reg-a");
        assertTrue(message instanceof UserRegistrationNotificationMessage);
        assertEquals("+33622222222", ((UserRegistrationNotificationMessage) message).getUserPhoneNumber());
        // The user who registers gets no push of his own.
        assertTrue(server.takePushes("reg-b").isEmpty());
        // registering again keeps the user, and nobody is told twice
        assertEquals(keyB, register("reg-b2", "0622222222", "+33622222222"));
        assertTrue(server.takePushes("reg-a").isEmpty());
    }

    @Test
    public void contactsAreUploadedAddedRemovedAndMatchedToUsers() throws Exception {
        String key = register("reg-a", "0611111111", "+33611111111");
        register("reg-b", "0622222222", "+33622222222");
        // C registers with no international number, yet is still matched below through its
        // national form.
        register("reg-c", "0633333333", null);

        // 0622222222 matches B and 0644444444 matches nobody, so the list holds 2 contacts of
        // which 1 is registered.
        assertEquals(0, (int) client.uploadContacts(key, Arrays.asList("0622222222", "0644444444")));
        assertEquals(2, (int) client.getNumberOfContacts(key));
        assertEquals(1, (int) client.getNumberOfRegisteredContacts(key));

        // Adding keeps the earlier two, giving 2 + 2 = 4; the national and international forms of
        // B count as two separate entries, so the registered list holds three numbers in the order
        // asserted below.
        assertEquals(0, (int) client.addContacts(key, Arrays.asList("+33622222222", "0633333333")));
        assertEquals(4, (int) client.getNumberOfContacts(key));
        Result registered = client.getRegisteredContacts(key);
        assertTrue(registered.isSuccess());
        assertEquals(Arrays.asList("0622222222", "+33622222222", "0633333333"), registered.getContent());

        // Removing the two first numbers leaves +33622222222 and 0633333333, both registered, so
        // both counts drop to 2.
        assertEquals(0, (int) client.removeContacts(key, Arrays.asList("0622222222", "0644444444")));
        assertEquals(2, (int) client.getNumberOfContacts(key));
        assertEquals(2, (int) client.getNumberOfRegisteredContacts(key));

        // a new upload replaces the list
        assertEquals(0, (int) client.uploadContacts(key, Collections.singletonList("0644444444")));
        // After the replacement only 0644444444 remains, and it matches no user, so the registered
        // list is empty.
        assertEquals(0, ((List<?>) client.getRegisteredContacts(key).getContent()).size());
    }

    /**
     * Lets a test pass a block that throws checked exceptions, which Runnable cannot.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only when the block throws AuthenticationException; the AssertionError raised on
     * normal return is not caught here, and any other exception leaves the test.
     */
    private static void assertRejected(Call call) throws Exception {
        try {
            call.run();
            throw new AssertionError("no AuthenticationException");
        } catch (AuthenticationException expected) {
            // expected
        }
    }

    @Test
    public void unknownKeyThrowsAuthenticationException() throws Exception {
        register("reg-a", "0611111111", null);
        final List<String> toA = Arrays.asList("0611111111");
        assertRejected(new Call() { public void run() throws Exception { client.getNumberOfContacts("not-a-key"); } });
        assertRejected(new Call() { public void run() throws Exception { client.getNumberOfRegisteredContacts("not-a-key"); } });
        assertRejected(new Call() { public void run() throws Exception { client.getRegisteredContacts("not-a-key"); } });
        assertRejected(new Call() { public void run() throws Exception { client.uploadContacts("not-a-key", toA); } });
        assertRejected(new Call() {
            public void run() throws Exception { client.sendDestinationReachedNotification("not-a-key", toA, "hi"); }
        });
        // The rejected send addressed to A's number queued no push for A.
        assertTrue(server.takePushes("reg-a").isEmpty());
    }

    @Test
    public void refusedAnswerGivesMinusOne() throws Exception {
        String key = register("reg-a", "0611111111", null);
        // While refusing, every call below gets a refused answer from the server.
        server.setRefusing(true);
        assertEquals(-1, (int) client.uploadContacts(key, Arrays.asList("0622222222")));
        assertEquals(-1, (int) client.getNumberOfContacts(key));
        Result result = client.register("reg-b", "0622222222", null);
        assertFalse(result.isSuccess());
        assertEquals(-1, result.getContent());
        server.setRefusing(false);
        // The refused upload stored nothing, so once the server answers again the count is 0.
        assertEquals(0, (int) client.getNumberOfContacts(key));
    }
}
