/*
 * Fieldless message built for any type code that maps to UNKNOWN.
 */
package com.fenretro.gcmclient.messages;

public class UnknownMessage extends Message {

    public UnknownMessage() { this.messageType = MessageType.UNKNOWN; }

}
