/*
 * Enumerates message kinds with integer wire codes and maps a received code back to its constant
 * through a static lookup table built once when the enum loads.
 */
package com.fenretro.gcmclient.messages;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MessageType
{
    UNKNOWN(-1),
    BROADCAST(0),
    DESTINATION_REACHED_NOTIFICATION(1),
    DESTINATION_REACHED_REQUEST(2),
    DESTINATION_REACHED_RESPONSE(3),
    USER_REGISTRATION_NOTIFICATION(4),
    USER_REMOVAL_NOTIFICATION(5),
    POSITION_UPDATES_REQUEST(6),
    POSITION_UPDATES_RESPONSE(7),
    POSITION_UPDATE_NOTIFICATION(8),
    POSITION_UPDATES_TERMINATION(9);

    private int val;

    /**
     * Codes outside 0..9 are stored as -1, which is how UNKNOWN keeps -1.
     */
    MessageType(int val) {
        if(val < 0 || val > 9)
            this.val = -1;
        else
            this.val = val;}
    public int getIntValue() { return val; }

    private static final Map<Integer,MessageType> lookup = new HashMap<Integer,MessageType>();

    static {
        for(MessageType s : EnumSet.allOf(MessageType.class))
            lookup.put(s.getIntValue(), s);
    }

    /**
     * Unmapped codes return UNKNOWN instead of null; for example 12 gives UNKNOWN and 7 gives
     * POSITION_UPDATES_RESPONSE.
     */
    public static MessageType getValue(int intValue) {
        MessageType mt = lookup.get(intValue);
        if(mt == null) mt = UNKNOWN;
        return mt;
    }
}
