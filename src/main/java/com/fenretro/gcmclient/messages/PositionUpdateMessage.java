/*
 * Position update from a source phone number, holding a latitude, a longitude, the location
 * timestamp and the time at which updates end, all fixed at construction; only the international
 * form of the number can be set later.
 */
package com.fenretro.gcmclient.messages;

public class PositionUpdateMessage extends Message {

    String sourcePhoneNumber;
    String internationalSourcePhoneNumber;
    Double latitude;
    Double longitude;
    Long timestamp;
    Long updatesTerminationTime;

    /**
     * MessageFactory fills the four numeric arguments from required bundle keys, so none of them
     * arrives null on that path.
     */
    public PositionUpdateMessage(String sourcePhoneNumber, Double latitude, Double longitude, Long timestamp, Long updatesTerminationTime) {
        this.messageType = MessageType.POSITION_UPDATE_NOTIFICATION;
        this.sourcePhoneNumber = sourcePhoneNumber;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.updatesTerminationTime = updatesTerminationTime;
    }

    public String getSourcePhoneNumber() { return sourcePhoneNumber; }

    public String getInternationalSourcePhoneNumber() { return internationalSourcePhoneNumber; }

    public void setInternationalSourcePhoneNumber(String internationalSourcePhoneNumber) {
        this.internationalSourcePhoneNumber = internationalSourcePhoneNumber;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Long getUpdatesTerminationTime() { return updatesTerminationTime; }
}
