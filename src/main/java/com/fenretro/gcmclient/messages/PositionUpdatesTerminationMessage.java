/*
 * Signals that position updates from a source phone number stop, carrying the termination time and
 * an optional international form of the number.
 */
package com.fenretro.gcmclient.messages;

public class PositionUpdatesTerminationMessage extends Message {

    String sourcePhoneNumber;
    String internationalSourcePhoneNumber;
    /**
     * Required in MessageFactory: a missing "updatesTerminationTime" key makes Long.parseLong
     * throw, so messages built there never hold null.
     */
    Long updatesTerminationTime;

    public PositionUpdatesTerminationMessage(String sourcePhoneNumber, Long updatesTerminationTime) {
        this.messageType = MessageType.POSITION_UPDATES_TERMINATION;
        this.sourcePhoneNumber = sourcePhoneNumber;
        this.updatesTerminationTime = updatesTerminationTime;
    }

    public String getSourcePhoneNumber() { return sourcePhoneNumber; }

    public String getInternationalSourcePhoneNumber() { return internationalSourcePhoneNumber; }

    public void setInternationalSourcePhoneNumber(String internationalSourcePhoneNumber) {
        this.internationalSourcePhoneNumber = internationalSourcePhoneNumber;
    }

    public Long getUpdatesTerminationTime() {
        return updatesTerminationTime;
    }
}
