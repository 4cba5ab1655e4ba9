/*
 * Maps each incoming push message's concrete class to one handler instance and returns that
 * handler to the caller, who then calls treatMessage on it. The map is filled once per factory
 * instance in the instance initializer of an anonymous HashMap subclass, so every factory owns its
 * own handler objects. Lookup uses the exact runtime class, so a subclass of a registered message
 * type gets no handler.
 */
package com.fenretro.gcm;

import com.fenretro.gcm.impl.BroadcastMessageTreatment;
import com.fenretro.gcm.impl.DestinationReachedNotificationMessageTreatment;
import com.fenretro.gcm.impl.DestinationReachedRequestMessageTreatment;
import com.fenretro.gcm.impl.DestinationReachedResponseMessageTreatment;
import com.fenretro.gcm.impl.UserRegistrationNotificationMessageTreatment;
import com.fenretro.gcm.impl.UserRemovalNotificationMessageTreatement;
import com.fenretro.gcmclient.messages.BroadcastMessage;
import com.fenretro.gcmclient.messages.DestinationReachedNotificationMessage;
import com.fenretro.gcmclient.messages.DestinationReachedRequestMessage;
import com.fenretro.gcmclient.messages.DestinationReachedResponseMessage;
import com.fenretro.gcmclient.messages.Message;
import com.fenretro.gcmclient.messages.UserRegistrationNotificationMessage;
import com.fenretro.gcmclient.messages.UserRemovalNotificationMessage;

import java.util.HashMap;
import java.util.Map;

public class GcmMessageTreatmentFactory {

    /**
     * The serial warning is suppressed because the anonymous HashMap subclass is Serializable but
     * declares no serialVersionUID.
     */
    @SuppressWarnings("serial")
    private Map<Class, IGcmMessageTreatment> mapOfMessageTypeToMessageTreatment =
            new HashMap<Class, IGcmMessageTreatment>() {
                {
                    // Each message type has one shared handler, so the handlers keep no state
                    // between messages.
                    put(UserRegistrationNotificationMessage.class, new UserRegistrationNotificationMessageTreatment());
                    put(UserRemovalNotificationMessage.class, new UserRemovalNotificationMessageTreatement());
                    put(DestinationReachedNotificationMessage.class,
                            new DestinationReachedNotificationMessageTreatment());
                    put(DestinationReachedResponseMessage.class, new DestinationReachedResponseMessageTreatment());
                    put(DestinationReachedRequestMessage.class, new DestinationReachedRequestMessageTreatment());
                    put(BroadcastMessage.class, new BroadcastMessageTreatment());
                }
            };

    /**
     * Get the proper treatment for a message from its class
     *
     * @param message the received message
     * @return the message treatment, null if no treatment was set for this message
     */
    @SuppressWarnings("unchecked")
    public IGcmMessageTreatment getMessageTreatement(Message message) {
        // getClass() requires a non-null message. An unregistered class yields null, so callers
        // must check the result before using it.
        return mapOfMessageTypeToMessageTreatment.containsKey(message.getClass()) ?
                mapOfMessageTypeToMessageTreatment.get(message.getClass())
                : null;
    }
}
