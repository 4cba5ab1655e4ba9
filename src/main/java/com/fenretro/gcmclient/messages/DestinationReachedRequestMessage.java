/*
 * Destination-reached request from a source phone number and nickname, with an optional message,
 * data string and registered-contacts count set afterwards. Unlike the notification and response
 * types, it also lets the source number itself be replaced through setSourcePhoneNumber.
 */
package com.fenretro.gcmclient.messages;

public class DestinationReachedRequestMessage extends Message {

    Integer nbRegisteredContacts;
    String sourcePhoneNumber;
    String internationalSourcePhoneNumber;
    String sourceNickname;
    String message;
    /**
     * Opaque string copied from the bundle's "data" key; this class does not interpret it.
     */
    String data;

    public DestinationReachedRequestMessage(String sourcePhoneNumber, String sourceNickname) {
        this.messageType = MessageType.DESTINATION_REACHED_REQUEST;
        this.sourcePhoneNumber = sourcePhoneNumber;
        this.sourceNickname = sourceNickname;
        // -1 means no count was supplied; a numeric "registered" value replaces it in
        // MessageFactory, for example "3" becomes 3.
        this.nbRegisteredContacts = -1;
    }

    public String getSourcePhoneNumber() { return sourcePhoneNumber; }

    public String getInternationalSourcePhoneNumber() { return internationalSourcePhoneNumber; }

    public void setInternationalSourcePhoneNumber(String internationalSourcePhoneNumber) {
        this.internationalSourcePhoneNumber = internationalSourcePhoneNumber;
    }

    public String getSourceNickname() {
        return sourceNickname;
    }

    public void setSourceNickname(String sourceNickname) {
        this.sourceNickname = sourceNickname;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSourcePhoneNumber(String sourcePhoneNumber) {
        this.sourcePhoneNumber = sourcePhoneNumber;
    }

    public Integer getNbRegisteredContacts() { return nbRegisteredContacts; }

    public void setNbRegisteredContacts(Integer registeredContacts) { this.nbRegisteredContacts = registeredContacts; }

}
