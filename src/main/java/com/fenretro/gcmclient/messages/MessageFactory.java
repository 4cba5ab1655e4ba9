/*
 * Decodes a push payload Bundle, read value by value with getString, into the matching Message
 * subclass. buildMessage parses the "messageType" key, maps it through MessageType.getValue, and
 * in one switch branch per type pulls that type's keys, parses numbers and booleans, passes the
 * required fields to the constructor and applies setters for optional ones. A missing or
 * non-numeric type code returns null, while a numeric code with no matching type yields an
 * UnknownMessage. Inside a branch, a numeric value that fails to parse throws out of the method
 * instead of returning null.
 */
package com.fenretro.gcmclient.messages;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class MessageFactory {

    /**
     * The bundle must be non-null, since getString runs before the try block; callers must check
     * the result for null.
     */
    @Nullable
    public static Message buildMessage(Bundle messageBundle) {

        Message message;
        String tmpStr = messageBundle.getString("messageType");
        Integer messageType;
        try {
            messageType = Integer.parseInt(tmpStr);
        }
        catch (NumberFormatException | NullPointerException e) { return null; } // A missing or non-numeric messageType yields no message.

        // The Integer is unboxed for the lookup; a code with no constant, such as 42, maps to
        // UNKNOWN and reaches the default branch.
        switch(MessageType.getValue(messageType)) {
            case DESTINATION_REACHED_NOTIFICATION:
                String replyTo_DNT = messageBundle.getString("replyTo");
                String internationalReplyTo_DNT = messageBundle.getString("internationalReplyTo");
                String strMessage_DNT = messageBundle.getString("message");
                String nbRegisteredContacts_DNT = messageBundle.getString("registered");
                // replyTo is passed even when null, because Bundle.getString returns null for a
                // missing key; optional fields are set only when present, so absent ones keep the
                // constructor defaults.
                message = new DestinationReachedNotificationMessage(replyTo_DNT);
                if(internationalReplyTo_DNT != null)
                    ((DestinationReachedNotificationMessage) message).setInternationalSourcePhoneNumber(internationalReplyTo_DNT);
                if(strMessage_DNT != null)
                    ((DestinationReachedNotificationMessage) message).setMessage(strMessage_DNT);
                if(nbRegisteredContacts_DNT != null)
                {
                    // A present but non-numeric "registered" value throws NumberFormatException
                    // here; an absent one leaves the count at -1.
                    Integer nbRegisteredContacts = Integer.parseInt(nbRegisteredContacts_DNT);
                    ((DestinationReachedNotificationMessage) message).setNbRegisteredContacts(nbRegisteredContacts);
                }
                break;
            case DESTINATION_REACHED_REQUEST:
                String replyTo_DRQ = messageBundle.getString("replyTo");
                String internationalReplyTo_DRQ = messageBundle.getString("internationalReplyTo"); // For the moment it is unused
                String nickname_DRQ = messageBundle.getString("nickname");
                String strMessage_DRQ = messageBundle.getString("message");
                String data_DRQ = messageBundle.getString("data");
                String nbRegisteredContacts_DRQ = messageBundle.getString("registered");
                // This is the only branch that reads a nickname; the message, data and registered
                // count are optional and applied after construction.
                message = new DestinationReachedRequestMessage(replyTo_DRQ, nickname_DRQ);
                if(strMessage_DRQ != null)
                    ((DestinationReachedRequestMessage) message).setMessage(strMessage_DRQ);
                if(data_DRQ != null)
                    ((DestinationReachedRequestMessage) message).setData(data_DRQ);
                if(nbRegisteredContacts_DRQ != null)
                {
                    Integer nbRegisteredContacts = Integer.parseInt(nbRegisteredContacts_DRQ);
                    ((DestinationReachedRequestMessage) message).setNbRegisteredContacts(nbRegisteredContacts);
                }
                break;
            case DESTINATION_REACHED_RESPONSE:
                // Boolean.parseBoolean yields true only for "true" in any letter case, so a
                // missing or misspelled response counts as not authorized.
                Boolean response_DRS = Boolean.parseBoolean(messageBundle.getString("response"));
                String replyTo_DRS = messageBundle.getString("replyTo");
                String internationalReplyTo_DRS = messageBundle.getString("internationalReplyTo");
                message = new DestinationReachedResponseMessage(response_DRS, replyTo_DRS);
                if(internationalReplyTo_DRS != null)
                    ((DestinationReachedResponseMessage) message).setInternationalSourcePhoneNumber(internationalReplyTo_DRS);
                break;
            // Both user notification branches read the same "phoneNumber" key and differ only in
            // the class built.
            case USER_REGISTRATION_NOTIFICATION:
                String phoneNumber_RN = messageBundle.getString("phoneNumber");
                message = new UserRegistrationNotificationMessage(phoneNumber_RN);
                break;
            case USER_REMOVAL_NOTIFICATION:
                String phoneNumber_UN = messageBundle.getString("phoneNumber");
                message = new UserRemovalNotificationMessage(phoneNumber_UN);
                break;
            case POSITION_UPDATES_REQUEST:
                String replyTo_PUR = messageBundle.getString("replyTo");
                String internationalReplyTo_PUR = messageBundle.getString("internationalReplyTo");
                // expectedDuration is required: Integer.parseInt throws NumberFormatException when
                // the key is missing or not a whole number.
                Integer expectedDuration_PUR = Integer.parseInt(messageBundle.getString("expectedDuration"));
                message = new PositionUpdatesRequestMessage(replyTo_PUR, expectedDuration_PUR);
                if(internationalReplyTo_PUR != null)
                    ((PositionUpdatesRequestMessage) message).setInternationalSourcePhoneNumber(internationalReplyTo_PUR);
                break;
            case POSITION_UPDATES_RESPONSE:
                String replyTo_PURS = messageBundle.getString("replyTo");
                String internationalReplyTo_PURS = messageBundle.getString("internationalReplyTo");
                String allowedDurationStr_PURS = messageBundle.getString("allowedDuration");
                String updatesTerminationTimeStr_PURS = messageBundle.getString("updatesTerminationTime");
                Integer allowedDuration_PURS = null;
                Long updatesTerminationTime_PURS = null;
                // Duration and termination time travel together: both are parsed only when
                // allowedDuration is present, and then updatesTerminationTime must also be present
                // and numeric or Long.parseLong throws.
                if(allowedDurationStr_PURS != null) {
                    allowedDuration_PURS = Integer.parseInt(messageBundle.getString("allowedDuration"));
                    updatesTerminationTime_PURS = Long.parseLong(updatesTerminationTimeStr_PURS);
                }
                Boolean response_PURS = Boolean.parseBoolean(messageBundle.getString("response"));
                // Because a present allowedDuration forces both parses, the two values arrive
                // either both set or both null; allowedDuration "30" with updatesTerminationTime
                // "1000" gives 30 and 1000L.
                message = new PositionUpdatesResponseMessage(response_PURS, replyTo_PURS,
                        allowedDurationStr_PURS == null ? null : allowedDuration_PURS,
                        updatesTerminationTimeStr_PURS == null ? null : updatesTerminationTime_PURS);
                if(internationalReplyTo_PURS != null)
                    ((PositionUpdatesResponseMessage) message).setInternationalSourcePhoneNumber(internationalReplyTo_PURS);
                break;
            case POSITION_UPDATE_NOTIFICATION:
                String replyTo_PUN = messageBundle.getString("replyTo");
                // All four position values are mandatory: a missing latitude or longitude makes
                // Double.parseDouble throw NullPointerException, and a missing timestamp or
                // termination time makes Long.parseLong throw NumberFormatException.
                Double latitude_PUN = Double.parseDouble(messageBundle.getString("locationLatitude"));
                Double longitude_PUN = Double.parseDouble(messageBundle.getString("locationLongitude"));
                Long timestamp_PUN = Long.parseLong(messageBundle.getString("locationTimestamp"));
                Long updatesTerminationTime_PUN = Long.parseLong(messageBundle.getString("updatesTerminationTime"));
                String internationalReplyTo_PUN = messageBundle.getString("internationalReplyTo");
                message = new PositionUpdateMessage(replyTo_PUN, latitude_PUN, longitude_PUN, timestamp_PUN, updatesTerminationTime_PUN);
                if(internationalReplyTo_PUN != null)
                    ((PositionUpdateMessage) message).setInternationalSourcePhoneNumber(internationalReplyTo_PUN);
                break;
            case POSITION_UPDATES_TERMINATION:
                String replyTo_PUT = messageBundle.getString("replyTo");
                // The termination time is required here and parsed the same way as in the position
                // branch above.
                Long updatesTerminationTime_PUT = Long.parseLong(messageBundle.getString("updatesTerminationTime"));
                String internationalReplyTo_PUT = messageBundle.getString("internationalReplyTo");
                message = new PositionUpdatesTerminationMessage(replyTo_PUT, updatesTerminationTime_PUT);
                if(internationalReplyTo_PUT != null)
                    ((PositionUpdatesTerminationMessage) message).setInternationalSourcePhoneNumber(internationalReplyTo_PUT);
                break;
            case BROADCAST:
                // broadcastType is required and numeric, while param may be absent and is kept as
                // null; splitting it on the separator is left to BroadcastMessage.
                Integer broadcastType_B = Integer.parseInt(messageBundle.getString("broadcastType"));
                String param_B = messageBundle.getString("param");
                message = new BroadcastMessage(broadcastType_B, param_B);
                break;
            default:
                // UnknownMessage carries no fields, so callers can only inspect its type.
                message = new UnknownMessage();
                break;
        }

        return message;
    }
}
