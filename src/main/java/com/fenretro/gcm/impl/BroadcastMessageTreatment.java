/*
 * Handles server broadcasts by their numeric type. For type 1, a broadcast whose text does not
 * mention the current user is shown as a notification. For type 0, the parameter holds one or more
 * commands that trigger re-registration, a fresh contact upload or a refresh of registered
 * contacts.
 */
package com.fenretro.gcm.impl;

import com.fenretro.MainActivity;
import com.fenretro.R;
import com.fenretro.contact.ContactManager;
import com.fenretro.dao.DaoInternalSettings;
import com.fenretro.exceptions.Zen2GoException;
import com.fenretro.gcm.IGcmMessageTreatment;
import com.fenretro.gcmclient.exception.AuthenticationException;
import com.fenretro.gcmclient.messages.BroadcastMessage;
import com.fenretro.util.ApplicationContextProvider;
import com.fenretro.util.Util;

import java.util.ArrayList;
import java.util.List;

public class BroadcastMessageTreatment implements IGcmMessageTreatment<BroadcastMessage> {

    @Override
    public void treatMessage(BroadcastMessage broadcastMessage) {
        Integer broadcastType = broadcastMessage.getBroadcastType();
        String currNickname = Util.getCurrentNickname();
        String phoneNumber = Util.getCurrentPhoneNumber(ApplicationContextProvider.getContext());
        // A phone number longer than nine characters keeps only the characters from index 9
        // onward; for example, a twelve-character number keeps its last three.
        int size = phoneNumber.length();
        if (size > 9) {
            phoneNumber = phoneNumber.substring(9);
        }
        // The user is not notified of a type 1 broadcast whose text contains their own nickname or
        // the trimmed number.
        if (broadcastMessage.getParameter() != null
                && broadcastType == 1
                && !broadcastMessage.getParameter().contains(currNickname)
                && !broadcastMessage.getParameter().contains(phoneNumber)) {

            sendBroadCastNotification(broadcastMessage);
        }
        else if (broadcastType == 0) {

            List<String> commands;
            // A parameter that needs parsing yields several commands; otherwise the raw parameter
            // is treated as a single command.
            if (broadcastMessage.needParsing()) {
                commands = broadcastMessage.getParsedParameter();
            }
            else {
                commands = new ArrayList<String>();
                commands.add(broadcastMessage.getParameter());
            }

            for (String command : commands) {
                try {
                    // Commands that match none of the three known values are ignored.
                    if (BroadcastMessage.BROADCAST_0_PARAMETERS.REGISTER.match(command)) {
                        Util.handleReRegistrationNeed(ApplicationContextProvider.getContext());
                    }
                    else if (BroadcastMessage.BROADCAST_0_PARAMETERS.UPLOADCONTACTS.match(command)) {
                        // The first-initialization flag is cleared before the asynchronous init so
                        // that the contact initialization runs as if for the first time.
                        DaoInternalSettings.getDaoInternalSettings(ApplicationContextProvider.getContext())
                                .setFirstContactInitializationDone(false);
                        new ContactManager().initContactsAsync();
                    }
                    else if (BroadcastMessage.BROADCAST_0_PARAMETERS.GETREGISTEREDCONTACTS.match(command)) {
                        new ContactManager().getAndSaveRegisteredContacts();
                    }
                } catch (AuthenticationException e) {
                    Util.handleReRegistrationNeed(ApplicationContextProvider.getContext());
                } catch (Zen2GoException e) {
                    // Do Nothing
                }
            }
        }
    }

    private void sendBroadCastNotification(BroadcastMessage message) {
        // The current time truncated to int serves as the notification id, so successive
        // broadcasts normally get distinct ids and do not replace one another.
        Util.sendGenericNotification(R.drawable.ic_action_email, ApplicationContextProvider.getContext(),
                MainActivity.class,
                (int) System.currentTimeMillis(),
                ApplicationContextProvider.getContext().getString(R.string.ticker_broadcast_message),
                ApplicationContextProvider.getContext().getString(R.string.broadcast_notification_title),
                message.getParameter(), message.getParameter());
    }
}
