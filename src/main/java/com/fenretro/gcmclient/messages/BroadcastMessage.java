/*
 * Broadcast message carrying a numeric broadcast type and an optional text parameter that can pack
 * several values joined by "|". getParsedParameter splits that text into a list, and needParsing
 * only reports whether the separator occurs in it at all.
 */
package com.fenretro.gcmclient.messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class BroadcastMessage extends Message {

    public enum BROADCAST_0_PARAMETERS {
        REGISTER(0),
        UPLOADCONTACTS(1),
        GETREGISTEREDCONTACTS(2);

        private int value;

        private BROADCAST_0_PARAMETERS(int v) {
            value = v;
        }
        public int getValue() {
            return value;
        }
        /**
         * Compares the constant's decimal code with s, so UPLOADCONTACTS matches "1" and nothing
         * else.
         */
        public Boolean match(String s) {
            return String.valueOf(this.getValue()).equalsIgnoreCase(s);
        }
    }

    public static String PARAMETER_SEPARATOR = "|";

    Integer broadcastType;
    String parameter;

    public BroadcastMessage(Integer broacastType) {
        this.messageType = MessageType.BROADCAST;
        this.broadcastType = broacastType;
        this.parameter = null;
    }

    public BroadcastMessage(Integer broacastType, String parameter) {
        this.messageType = MessageType.BROADCAST;
        this.broadcastType = broacastType;
        this.parameter = parameter;
    }

    public String getParameter() { return this.parameter; }

    public Boolean needParsing() {
        return (parameter == null) ? false : parameter.contains(PARAMETER_SEPARATOR);
    }

    /**
     * Pattern.quote is needed because "|" alone is regex alternation; "a|b|" yields [a, b] since
     * split drops trailing empty parts, and a null parameter yields null.
     */
    public List<String> getParsedParameter() {
        return parameter != null ? new ArrayList<String>(Arrays.asList(parameter.split(Pattern.quote(PARAMETER_SEPARATOR)))) : null;
    }

    public void setParameter(String message) { this.parameter = message; }
    public Integer getBroadcastType() { return broadcastType; }
    public void setBroadcastType(Integer broadcastType) { this.broadcastType = broadcastType; }

}
