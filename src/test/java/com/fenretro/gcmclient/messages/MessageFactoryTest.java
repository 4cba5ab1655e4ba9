/*
 * Checks MessageFactory.buildMessage, which turns a push's string extras into a Message subclass
 * picked by the messageType extra. Types 0 to 5 give the broadcast, arrival notification, arrival
 * request, arrival response, user registration and user removal messages. A missing or non-numeric
 * type gives null, and any other number gives an UnknownMessage whose type is MessageType.UNKNOWN.
 */
package com.fenretro.gcmclient.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageFactoryTest {

	/**
	 * Arguments alternate key then value; an odd count makes keyValues[i + 1] run past the end of
	 * the array.
	 */
	private static Bundle bundle(String... keyValues) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < keyValues.length; i += 2) {
			bundle.putString(keyValues[i], keyValues[i + 1]);
		}
		return bundle;
	}

	@Test
	public void buildsEachMessageTypeFromItsPayload() {
		DestinationReachedNotificationMessage arrival = (DestinationReachedNotificationMessage) MessageFactory.buildMessage(
				bundle("messageType", "1", "replyTo", "0601", "internationalReplyTo", "+33601", "message", "home", "registered", "2"));
		assertEquals("0601", arrival.getSourcePhoneNumber());
		assertEquals("+33601", arrival.getInternationalSourcePhoneNumber());
		assertEquals("home", arrival.getMessage());
		// The registered extra arrives as the string "2" and is read back as the Integer 2.
		assertEquals(Integer.valueOf(2), arrival.getNbRegisteredContacts());

		DestinationReachedRequestMessage request = (DestinationReachedRequestMessage) MessageFactory.buildMessage(
				bundle("messageType", "2", "replyTo", "0602", "nickname", "Bob", "data", "x", "registered", "1"));
		assertEquals("0602", request.getSourcePhoneNumber());
		assertEquals("Bob", request.getSourceNickname());
		assertEquals("x", request.getData());
		assertEquals(Integer.valueOf(1), request.getNbRegisteredContacts());

		DestinationReachedResponseMessage response = (DestinationReachedResponseMessage) MessageFactory.buildMessage(
				bundle("messageType", "3", "replyTo", "0603", "response", "true"));
		assertTrue(response.isAuthorized());
		// With no response extra at all the message is not authorized, while "true" above gives
		// authorized.
		assertFalse(((DestinationReachedResponseMessage) MessageFactory.buildMessage(
				bundle("messageType", "3", "replyTo", "0603"))).isAuthorized());

		assertTrue(MessageFactory.buildMessage(bundle("messageType", "4", "phoneNumber", "0604"))
				instanceof UserRegistrationNotificationMessage);
		assertTrue(MessageFactory.buildMessage(bundle("messageType", "5", "phoneNumber", "0605"))
				instanceof UserRemovalNotificationMessage);

		BroadcastMessage broadcast = (BroadcastMessage) MessageFactory.buildMessage(
				bundle("messageType", "0", "broadcastType", "1", "param", "hello"));
		// broadcastType is read as an Integer and the param extra comes back through getParameter.
		assertEquals(Integer.valueOf(1), broadcast.getBroadcastType());
		assertEquals("hello", broadcast.getParameter());
	}

	@Test
	public void missingNonNumericAndUnknownTypes() {
		assertNull(MessageFactory.buildMessage(bundle("replyTo", "0601")));
		// A type that is present but not a number gives null, not the UnknownMessage that an
		// unmatched number such as 42 gives.
		assertNull(MessageFactory.buildMessage(bundle("messageType", "one")));
		Message unknown = MessageFactory.buildMessage(bundle("messageType", "42"));
		assertTrue(unknown instanceof UnknownMessage);
		assertEquals(MessageType.UNKNOWN, unknown.getMessageType());
	}
}
