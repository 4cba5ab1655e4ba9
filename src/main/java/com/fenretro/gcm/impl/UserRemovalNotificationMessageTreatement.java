/*
 * Removes the phone number named in a removal notice from the registered contacts through a new
 * ContactManager, with no notification shown.
 */
package com.fenretro.gcm.impl;

import com.fenretro.contact.ContactManager;
import com.fenretro.gcm.IGcmMessageTreatment;
import com.fenretro.gcmclient.messages.UserRemovalNotificationMessage;

public class UserRemovalNotificationMessageTreatement implements IGcmMessageTreatment<UserRemovalNotificationMessage> {


    @Override
    public void treatMessage(UserRemovalNotificationMessage removedContactUser) {
        String removedPhoneNumber = removedContactUser.getUserPhoneNumber();
        ContactManager contactManager = new ContactManager();
        contactManager.removeContactRegistered(removedPhoneNumber);
    }


}
