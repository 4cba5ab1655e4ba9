/*
 * Request for position updates from a source phone number, carrying an expected duration and an
 * optional international form of the number.
 */
package com.fenretro.gcmclient.messages;

public class PositionUpdatesRequestMessage extends Message {

    String sourcePhoneNumber;
    /**
     * Parsed in MessageFactory from the required "expectedDuration" key, so messages built there
     * always hold a value here.
     */
    Integer expectedDuration;
    String internationalSourcePhoneNumber;

    public PositionUpdatesRequestMessage(String sourcePhoneNumber, Integer expectedDuration) {
        this.messageType = MessageType.POSITION_UPDATES_REQUEST;
        this.sourcePhoneNumber = sourcePhoneNumber;
        this.expectedDuration = expectedDuration;
    }

    public String getSourcePhoneNumber() { return sourcePhoneNumber; }
    public Integer getExpectedDuration() { return expectedDuration; }

    public String getInternationalSourcePhoneNumber() { return internationalSourcePhoneNumber; }

    public void setInternationalSourcePhoneNumber(String internationalSourcePhoneNumber) {
        this.internationalSourcePhoneNumber = internationalSourcePhoneNumber;
    }
}
