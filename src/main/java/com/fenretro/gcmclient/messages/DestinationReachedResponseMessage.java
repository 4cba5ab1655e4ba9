/*
 * Answer to a destination-reached request: whether the sender authorized it, plus the replying
 * phone number and, if supplied, its international form.
 */
package com.fenretro.gcmclient.messages;

public class DestinationReachedResponseMessage extends Message {

    /**
     * Fixed at construction; MessageFactory derives it with Boolean.parseBoolean, so anything but
     * "true" gives false.
     */
    boolean authorized;
    String sourcePhoneNumber;
    String internationalSourcePhoneNumber;

    public DestinationReachedResponseMessage(boolean authorized, String sourcePhoneNumber) {
        this.messageType = MessageType.DESTINATION_REACHED_RESPONSE;
        this.authorized = authorized;
        this.sourcePhoneNumber = sourcePhoneNumber;
    }

    public boolean isAuthorized() { return authorized; }

    public String getSourcePhoneNumber() { return sourcePhoneNumber; }

    public String getInternationalSourcePhoneNumber() {  return internationalSourcePhoneNumber; }

    public void setInternationalSourcePhoneNumber(String internationalSourcePhoneNumber) { this.internationalSourcePhoneNumber = internationalSourcePhoneNumber; }
}
