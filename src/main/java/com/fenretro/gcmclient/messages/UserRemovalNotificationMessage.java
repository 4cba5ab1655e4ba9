/*
 * Notification that a user was removed, holding only that user's phone number, read from the
 * "phoneNumber" key.
 */
package com.fenretro.gcmclient.messages;

public class UserRemovalNotificationMessage extends Message {

    String userPhoneNumber;

    public UserRemovalNotificationMessage(String userPhoneNumber) {
        this.messageType = MessageType.USER_REMOVAL_NOTIFICATION;
        this.userPhoneNumber = userPhoneNumber;
    }

    public String getUserPhoneNumber() { return userPhoneNumber; }

}
