/*
 * Reacts to a notice that another user has reached their destination. It posts a notification
 * naming the sender, with actions to text or call them. It then compares the number of locally
 * registered contacts with the count the sender reported, and forces a contact re-initialization
 * when the two differ.
 */
package com.fenretro.gcm.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.fenretro.MainActivity;
import com.fenretro.R;
import com.fenretro.bean.Contact;
import com.fenretro.bean.ContactPhoneNumber;
import com.fenretro.contact.ContactManager;
import com.fenretro.dao.DaoContact;
import com.fenretro.gcm.IGcmMessageTreatment;
import com.fenretro.gcmclient.messages.DestinationReachedNotificationMessage;
import com.fenretro.util.ApplicationContextProvider;
import com.fenretro.util.CollectionUtils;
import com.fenretro.util.Util;

import java.util.Collection;
import java.util.List;

public class DestinationReachedNotificationMessageTreatment
        implements IGcmMessageTreatment<DestinationReachedNotificationMessage> {


    @Override
    public void treatMessage(DestinationReachedNotificationMessage destinationReached) {
        // The notification is posted before the contact count check, so it appears even when a
        // resync follows.
        sendNotificationWellArrived(destinationReached);
        List<ContactPhoneNumber> contactPhoneNumberList = DaoContact.getDaoContact(ApplicationContextProvider.getContext()).getContactPhoneNumberList();
        // The phone numbers are filtered down to registered ones and transformed to strings. The
        // size of the result is compared with the sender's count.
        Collection<ContactPhoneNumber> filteredContact = CollectionUtils.filter(contactPhoneNumberList,
                ContactManager.REGISTERED_CONTACT_PREDICATE);
        if (CollectionUtils.transform(filteredContact, ContactManager.CONTACTPHONENUMBER_TO_STRING_TRANSFORMER).size()
                != destinationReached.getNbRegisteredContacts()) {
            new ContactManager().forceReinitContactsAsync();
        }
    }

    /**
     * Builds and posts the arrival notification. Tapping it opens MainActivity on top of its
     * declared parent stack.
     */
    private void sendNotificationWellArrived(DestinationReachedNotificationMessage notificationMessage) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(ApplicationContextProvider.getContext());

        NotificationManager mNotificationManager =
                (NotificationManager) ApplicationContextProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(ApplicationContextProvider.getContext(), MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ApplicationContextProvider.getContext());
        // Adding the parent stack first lets Back from the opened activity go up through the app
        // rather than leave it.
        stackBuilder.addParentStack(MainActivity.class);

        stackBuilder.addNextIntent(notificationIntent);
        // The contact is looked up first from the message. If that fails, it is looked up by
        // source phone number. If both fail, the raw number is shown.
        Contact requester = Util.getContactFromDestinationNotification(ApplicationContextProvider.getContext(),
                notificationMessage);
        if (requester == null) {
            requester = Util.getContactFromPhoneNumber(ApplicationContextProvider.getContext(),
                    notificationMessage.getSourcePhoneNumber());
        }
        String content;
        if (requester != null) {
            content =
                    requester.getDisplayName();
        }
        else {
            content = notificationMessage.getSourcePhoneNumber();
        }

        String msg = notificationMessage.getMessage();
        // The expanded text appears only when the message is non-null and non-empty. It reads as
        // the localized "from" word, the sender name, a CRLF, then the message.
        if (msg != null && !msg.equals("")) {
            builder.setStyle(
                    (new NotificationCompat.BigTextStyle()).bigText(ApplicationContextProvider.getContext().getString(R.string.from)
                            + " "
                            + content + "\r\n" + msg));
        }

        // Both action intents use request code 0 with FLAG_UPDATE_CURRENT. A later pending intent
        // that matches an earlier one replaces its extras instead of creating a new one.
        PendingIntent smsPendingIntent =
                PendingIntent.getActivity(ApplicationContextProvider.getContext(), 0,
                        Util.createSMSIntent(new StringBuilder(notificationMessage.getSourcePhoneNumber()), null),
                        PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent callPendingIntent =
                PendingIntent.getActivity(ApplicationContextProvider.getContext(), 0,
                        Util.createCallIntent(notificationMessage.getSourcePhoneNumber(),
                                null),
                        PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap notifLargeIcon = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(),
                R.drawable.notif_well_arrived_large);

        // DEFAULT_ALL applies the default sound, vibration and lights.
        builder.setLargeIcon(notifLargeIcon)
                .setSmallIcon(R.drawable.notif_well_arrived)

                .setContentTitle(ApplicationContextProvider.getContext().getString(R.string.notification_title_arrived))
                .setContentText(content)
                .setTicker(ApplicationContextProvider.getContext().getString(R.string.app_name))
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(R.drawable.ic_action_email, ApplicationContextProvider.getContext().getString(R.string.sms),
                        smsPendingIntent)
                .addAction(R.drawable.ic_action_call, ApplicationContextProvider.getContext().getString(R.string.call),
                        callPendingIntent);


        // The notification id allows you to update the notification later on.
        int notificationId = Util.createNotificationId(notificationMessage.getSourcePhoneNumber(), 2);
        // The id comes from the sender's number and the kind value 2. Another arrival from the
        // same sender replaces the earlier notification, while other kinds (3, 4, 8 in sibling
        // handlers) stay separate.
        mNotificationManager.notify(notificationId, builder.build());

    }


}
