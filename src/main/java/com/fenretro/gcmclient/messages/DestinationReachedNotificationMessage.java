/*
 * Destination-reached notification naming the source phone number, with an optional international
 * form of that number, a free-text message and a registered-contacts count, all filled in through
 * setters after construction.
 */
package com.fenretro.gcmclient.messages;

public class DestinationReachedNotificationMessage extends Message {

    Integer nbRegisteredContacts;
    String sourcePhoneNumber;
    String internationalSourcePhoneNumber;
    String message;

    public DestinationReachedNotificationMessage(String sourcePhoneNumber) {
        this.messageType = MessageType.DESTINATION_REACHED_NOTIFICATION;
        this.sourcePhoneNumber = sourcePhoneNumber;
        // -1 marks the count as not supplied; MessageFactory overwrites it only when the
        // "registered" key is present.
        this.nbRegisteredContacts = -1;
    }

    public String getSourcePhoneNumber() { return sourcePhoneNumber; }

    public String getInternationalSourcePhoneNumber() { return internationalSourcePhoneNumber; }

    public void setInternationalSourcePhoneNumber(String internationalSourcePhoneNumber) { this.internationalSourcePhoneNumber = internationalSourcePhoneNumber; }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getNbRegisteredContacts() { return nbRegisteredContacts; }

    public void setNbRegisteredContacts(Integer registeredContacts) { this.nbRegisteredContacts = registeredContacts; }

}
