/*
 * Notification that a user registered, holding only that user's phone number, taken from the
 * bundle's "phoneNumber" key.
 */
package com.fenretro.gcmclient.messages;

public class UserRegistrationNotificationMessage extends Message {

    String userPhoneNumber;

    public UserRegistrationNotificationMessage(String userPhoneNumber) {
        this.messageType = MessageType.USER_REGISTRATION_NOTIFICATION;
        this.userPhoneNumber = userPhoneNumber;
    }

    public String getUserPhoneNumber() { return userPhoneNumber; }
}
