/*
 * Reply to a position-updates request: whether updates are authorized, the replying number, and an
 * allowed duration together with the time the updates end.
 */
package com.fenretro.gcmclient.messages;

public class PositionUpdatesResponseMessage extends Message {

    boolean authorized;
    String sourcePhoneNumber;
    String internationalSourcePhoneNumber;
    /**
     * For messages built by MessageFactory, allowedDuration and updatesTerminationTime are either
     * both set or both null, since it parses the second only when the first is present.
     */
    Integer allowedDuration;
    Long updatesTerminationTime;

    public PositionUpdatesResponseMessage(boolean authorized, String sourcePhoneNumber, Integer allowedDuration, Long updatesTerminationTime) {
        this.messageType = MessageType.POSITION_UPDATES_RESPONSE;
        this.authorized = authorized;
        this.sourcePhoneNumber = sourcePhoneNumber;
        this.allowedDuration = allowedDuration;
        this.updatesTerminationTime = updatesTerminationTime;
    }

    public boolean isAuthorized() { return authorized; }

    public String getSourcePhoneNumber() { return sourcePhoneNumber; }
    public Integer getAllowedDuration() { return allowedDuration; }

    public String getInternationalSourcePhoneNumber() { return internationalSourcePhoneNumber; }

    public void setInternationalSourcePhoneNumber(String internationalSourceNumber) {
        internationalSourcePhoneNumber = internationalSourceNumber;
    }

    public Long getUpdatesTerminationTime() { return updatesTerminationTime; }
}
