/*
 * Abstract base for decoded messages, exposing their MessageType and its integer code.
 */
package com.fenretro.gcmclient.messages;

public abstract class Message {

    protected MessageType messageType;
    public MessageType getMessageType() { return this.messageType; }
    public int getMessageValue() { return messageType.getIntValue(); }
}
