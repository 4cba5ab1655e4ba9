/*
 * Checks each sending call of GCMClient end to end: user A sends or requests something, the server
 * queues a push for B's registration id, and takeOnlyMessage turns that push into the app's
 * Message subclass so its fields can be compared with what A sent. Before each test A and B
 * register, and B uploads A's national number plus a number no user holds. Every test expects
 * exactly one push per call.
 */
package com.fenretro.gcmclient;

import com.fenretro.gcmclient.messages.DestinationReachedNotificationMessage;
import com.fenretro.gcmclient.messages.DestinationReachedRequestMessage;
import com.fenretro.gcmclient.messages.DestinationReachedResponseMessage;
import com.fenretro.gcmclient.messages.PositionUpdateMessage;
import com.fenretro.gcmclient.messages.PositionUpdatesRequestMessage;
import com.fenretro.gcmclient.messages.PositionUpdatesResponseMessage;
import com.fenretro.gcmclient.messages.PositionUpdatesTerminationMessage;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each send or request of one user reaches the other as a push the app turns into its message. */
public class GCMClientPushTest extends BackendServerTestBase {

    private String keyA;
    /**
     * Sends address B by its international number, while the responses below address B by the
     * national one; both reach reg-b.
     */
    private final List<String> toB = Collections.singletonList("+33622222222");

    @Before
    public void registerTwoUsers() throws Exception {
        keyA = register("reg-a", "0611111111", "+33611111111");
        String keyB = register("reg-b", "0622222222", "+33622222222");
        client.uploadContacts(keyB, Arrays.asList("0611111111", "0699999999"));
    }

    @Test
    public void arrivalNotification() throws Exception {
        assertEquals(0, (int) client.sendDestinationReachedNotification(keyA, toB, "Home, safe"));
        DestinationReachedNotificationMessage message = (DestinationReachedNotificationMessage) takeOnlyMessage("reg-b");
        // The source numbers come from A's registration: the call passes only A's key, the
        // recipients and the text.
        assertEquals("0611111111", message.getSourcePhoneNumber());
        assertEquals("+33611111111", message.getInternationalSourcePhoneNumber());
        assertEquals("Home, safe", message.getMessage());
        assertEquals(1, (int) message.getNbRegisteredContacts());
    }

    @Test
    public void arrivalRequestAndItsResponse() throws Exception {
        // Nickname, message and data travel as plain strings and come back unchanged in the
        // request.
        assertEquals(0, (int) client.requestDestinationReachedNotification(keyA, toB, "Alice", "Tell me", "42"));
        DestinationReachedRequestMessage request = (DestinationReachedRequestMessage) takeOnlyMessage("reg-b");
        assertEquals("0611111111", request.getSourcePhoneNumber());
        assertEquals("Alice", request.getSourceNickname());
        assertEquals("Tell me", request.getMessage());
        assertEquals("42", request.getData());
        assertEquals(1, (int) request.getNbRegisteredContacts());

        // The boolean true arrives as isAuthorized, and the push carries A's international number
        // as its source.
        assertEquals(0, (int) client.sendDestinationReachedNotificationRequestResponse(keyA, "0622222222", true));
        DestinationReachedResponseMessage response = (DestinationReachedResponseMessage) takeOnlyMessage("reg-b");
        assertTrue(response.isAuthorized());
        assertEquals("+33611111111", response.getInternationalSourcePhoneNumber());
    }

    @Test
    public void positionUpdates() throws Exception {
        assertEquals(0, (int) client.requestPositionUpdates(keyA, toB, 30));
        // The expected duration 30 passed to requestPositionUpdates comes back as an Integer.
        assertEquals(30, (int) ((PositionUpdatesRequestMessage) takeOnlyMessage("reg-b")).getExpectedDuration());

        // The second number, 15, becomes the allowed duration of the response.
        assertEquals(0, (int) client.sendPositionUpdatesRequestResponse(keyA, "0622222222", true, 15));
        PositionUpdatesResponseMessage response = (PositionUpdatesResponseMessage) takeOnlyMessage("reg-b");
        assertTrue(response.isAuthorized());
        assertEquals(15, (int) response.getAllowedDuration());

        // Coordinates must survive within 1e-9, and each Date travels as its millisecond value:
        // new Date(1000L) comes back as timestamp 1000 and the termination date as 2000.
        assertEquals(0, (int) client.sendPositionUpdate(keyA, toB, 48.8584, 2.2945, new Date(1000L), new Date(2000L)));
        PositionUpdateMessage update = (PositionUpdateMessage) takeOnlyMessage("reg-b");
        assertEquals(48.8584, update.getLatitude(), 1e-9);
        assertEquals(2.2945, update.getLongitude(), 1e-9);
        assertEquals(1000L, (long) update.getTimestamp());
        assertEquals(2000L, (long) update.getUpdatesTerminationTime());

        assertEquals(0, (int) client.sendPositionUpdatesTermination(keyA, "0622222222", new Date(3000L)));
        PositionUpdatesTerminationMessage end = (PositionUpdatesTerminationMessage) takeOnlyMessage("reg-b");
        assertEquals(3000L, (long) end.getUpdatesTerminationTime());
    }

    @Test
    public void numberOfNoUserIsErrorTwoAndTheOthersStillGetThePush() throws Exception {
        // 0699999999 belongs to no registered user, so the call returns 2, yet B, listed after it,
        // still gets its push and the sender gets none.
        assertEquals(2, (int) client.sendDestinationReachedNotification(keyA, Arrays.asList("0699999999", "0622222222"), "x"));
        assertTrue(takeOnlyMessage("reg-b") instanceof DestinationReachedNotificationMessage);
        assertTrue(server.takePushes("reg-a").isEmpty());
    }
}
