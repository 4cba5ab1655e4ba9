/*
 * Reacts to the server's notice that a phone number has registered. Unless that number is the
 * current user's own, it records the number as a registered contact and posts a notification
 * naming the new user by contact name or number.
 */
package com.fenretro.gcm.impl;

import com.fenretro.MainActivity;
import com.fenretro.R;
import com.fenretro.bean.Contact;
import com.fenretro.contact.ContactManager;
import com.fenretro.dao.DaoUser;
import com.fenretro.gcm.IGcmMessageTreatment;
import com.fenretro.gcmclient.messages.UserRegistrationNotificationMessage;
import com.fenretro.util.ApplicationContextProvider;
import com.fenretro.util.Util;

public class UserRegistrationNotificationMessageTreatment implements IGcmMessageTreatment<UserRegistrationNotificationMessage> {


    @Override
    public void treatMessage(UserRegistrationNotificationMessage newContactUser) {
        String newPhoneNumber = newContactUser.getUserPhoneNumber();
        int size = newPhoneNumber.length();
        // Numbers of nine characters or fewer are ignored. Otherwise the last nine characters
        // are compared so that the user's own registration (national or international) is not announced.
        if (size > 9) {
            String phoneNumber = newPhoneNumber.substring(size - 9);
            // contains lets the stored number carry any prefix, as long as the last nine
            // characters appear in it.
            String currentPhoneNumber = DaoUser.getDaoUser().getUser().getPhoneNumber();
            if (!currentPhoneNumber.contains(phoneNumber)) {
                ContactManager contactManager = new ContactManager();
                // The contact is recorded before the notification, so the list is updated even if
                // posting fails.
                contactManager.addNewContactRegistered(newPhoneNumber);
                sendNewRegisteredUserNotification(newContactUser);
            }
        }
    }

    private void sendNewRegisteredUserNotification(UserRegistrationNotificationMessage message) {
        String phoneNumber = message.getUserPhoneNumber();
        int notificationId = 0;
        // If createNotificationId throws NumberFormatException, id 0 is used, so all such
        // notifications share one slot and replace each other.
        try {
            notificationId = Util.createNotificationId(phoneNumber, 8);
        } catch (NumberFormatException e) {
            //Do nothing
        }
        String nickName = null;
        // The display label falls back to the raw number when no contact matches or the contact
        // has no display name.
        Contact contact = Util.getContactFromPhoneNumber(ApplicationContextProvider.getContext(), phoneNumber);
        if (contact != null) {
            nickName = contact.getDisplayName();
        }

        if (nickName == null) {
            nickName = phoneNumber;
        }

        String messageInfo = Util.getMessageNewUserRegistered(ApplicationContextProvider.getContext(), nickName);

        Util.sendGenericNotification(R.drawable.ic_add_user, ApplicationContextProvider.getContext(),
                MainActivity.class, notificationId,
                ApplicationContextProvider.getContext().getString(R.string.ticker_new_user_registered),
                ApplicationContextProvider.getContext().getString(R.string.title_new_user_registered),
                messageInfo, messageInfo);
    }

}
