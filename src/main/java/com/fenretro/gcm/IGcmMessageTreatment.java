package com.fenretro.gcm;

import com.fenretro.gcmclient.messages.Message;

/**
 * Handler for one message type, picked by the factory from the message's runtime class.
 */
public interface IGcmMessageTreatment<T extends Message> {

    /**
     * Treat the gcmMessage received.
     *
     * @param gcmMessage the received message
     */
    public void treatMessage(T gcmMessage);
}
