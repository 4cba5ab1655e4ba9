/*
 * Handles another user's request to be told when this user arrives. If the stored user accepts
 * notifications, it posts a notification and also opens NotificationResultActivity as a dialog so
 * the user can answer. Both carry the same notification id and the requester's details as intent
 * extras. Otherwise it sends a refusal to the server on a background thread. Finally, like the
 * arrival handler, it forces a contact re-initialization when the local registered-contact count
 * differs from the count the sender reported.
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
import android.util.Log;

import com.fenretro.NotificationResultActivity;
import com.fenretro.R;
import com.fenretro.bean.Contact;
import com.fenretro.bean.ContactPhoneNumber;
import com.fenretro.contact.ContactManager;
import com.fenretro.dao.DaoContact;
import com.fenretro.dao.DaoUser;
import com.fenretro.gcm.IGcmMessageTreatment;
import com.fenretro.gcmclient.GCMClient;
import com.fenretro.gcmclient.exception.AuthenticationException;
import com.fenretro.gcmclient.messages.DestinationReachedRequestMessage;
import com.fenretro.util.ApplicationContextProvider;
import com.fenretro.util.CollectionUtils;
import com.fenretro.util.Util;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public class DestinationReachedRequestMessageTreatment implements IGcmMessageTreatment<DestinationReachedRequestMessage> {


    @Override
    public void treatMessage(final DestinationReachedRequestMessage destinationRequest) {
        // The notification or auto-reply comes first; the contact count check runs afterwards
        // either way.
        manageNotificationRequest(destinationRequest);
        List<ContactPhoneNumber> contactPhoneNumberList = DaoContact.getDaoContact(ApplicationContextProvider.getContext()).getContactPhoneNumberList();
        Collection<ContactPhoneNumber> filteredContact = CollectionUtils.filter(contactPhoneNumberList,
                ContactManager.REGISTERED_CONTACT_PREDICATE);
        if (CollectionUtils.transform(filteredContact, ContactManager.CONTACTPHONENUMBER_TO_STRING_TRANSFORMER).size()
                != destinationRequest.getNbRegisteredContacts()) {
            new ContactManager().forceReinitContactsAsync();
        }
    }

    private void manageNotificationRequest(final DestinationReachedRequestMessage destinationRequest) {
        // The stored user's receive-notification setting decides between asking the user and
        // refusing automatically.
        if (DaoUser.getDaoUser().getUser().getReceiveNotif()) {
            sendNotificationRequest(destinationRequest);
        }
        else {
            // The network reply runs on a new thread so the calling thread is not blocked by I/O.
            // Failures are only logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String key = DaoUser.getDaoUser().getUser().getAuthenticationKey();
                    GCMClient client = new GCMClient();
                    try {
                        // false tells the server that the request is refused.
                        client.sendDestinationReachedNotificationRequestResponse(key,
                                destinationRequest.getSourcePhoneNumber(), false);
                    } catch (IOException e) {
                        Log.e(getClass().getName(), "Error while sending notification request");
                    } catch (AuthenticationException e) {
                        Log.e(getClass().getName(),
                                "Authentication error while sending notification request");
                        // An authentication failure means the stored key is no longer accepted, so
                        // re-registration is started.
                        Util.handleReRegistrationNeed(ApplicationContextProvider.getContext());
                    }
                }
            }).start();
        }
    }

    private void sendNotificationRequest(final DestinationReachedRequestMessage destinationRequest) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(ApplicationContextProvider.getContext());

        NotificationManager mNotificationManager =
                (NotificationManager) ApplicationContextProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the requester's number and kind 3. It is used as the notification id,
        // as the pending-intent request code and as an extra, so the dialog can refer back to this
        // notification.
        int notificationId = Util.createNotificationId(destinationRequest.getSourcePhoneNumber(), 3);


        Intent notificationIntent = getNotificationResultDialogActivity(notificationId,
                destinationRequest.getSourcePhoneNumber(),
                Util.getContactFromDestinationNotification(ApplicationContextProvider.getContext(), destinationRequest),
                destinationRequest.getSourceNickname()
        );

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ApplicationContextProvider.getContext());
        stackBuilder.addParentStack(NotificationResultActivity.class);

        stackBuilder.addNextIntent(notificationIntent);
        String requesterPhoneNumber = destinationRequest.getSourcePhoneNumber();
        String requesterNickName = destinationRequest.getSourceNickname();
        Contact requester = Util.getContactFromDestinationNotification(ApplicationContextProvider.getContext(),
                destinationRequest);
        StringBuilder msg = new StringBuilder();
        String content;
        // Name choice: the contact display name, else a non-empty nickname, else the phone number.
        if (requester != null) {
            content = requester.getDisplayName();
        }
        else {
            if (requesterNickName != null && !"".equals(requesterNickName)) {
                content = requesterNickName;

            } else {
                content = requesterPhoneNumber;
            }
        }

        msg.append(content)
                .append(" ")
                .append(ApplicationContextProvider.getContext()
                        .getString(R.string.text_requester_explanation_full));

        // Using the notification id as request code gives each requester a distinct pending
        // intent, so FLAG_UPDATE_CURRENT does not overwrite another requester's extras.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        notificationId,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        Bitmap notifLargeIcon = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(),
                R.drawable.notif_benotified);

        builder.setLargeIcon(notifLargeIcon)
                .setSmallIcon(R.drawable.notif_notify)
                .setContentTitle(ApplicationContextProvider.getContext().getString(R.string.notification_title_request))
                .setContentText(content)
                .setContentIntent(resultPendingIntent)
                .setTicker(ApplicationContextProvider.getContext().getString(R.string.app_name))
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg.toString()));

        // The notification id allows you to update the notification later on.
        mNotificationManager.notify(notificationId, builder.build());
        // The dialog opens immediately as well as the notification, so the user can answer without
        // tapping.
        displayNotificationRequestActivityAsDialog(destinationRequest, notificationId);
    }

    public void displayNotificationRequestActivityAsDialog(DestinationReachedRequestMessage message, int notificationId) {
        String phoneNumber = message.getSourcePhoneNumber();
        String nickName = message.getSourceNickname();
        Contact contact = Util.getContactFromDestinationNotification(ApplicationContextProvider.getContext(), message);
        // The requester label here uses the nickname whenever it is non-null, even if empty. Only
        // a null nickname falls back to the contact name, then the number. The notification text
        // above instead skips an empty nickname.
        final Intent resultIntent = getNotificationResultDialogActivity(notificationId,
                phoneNumber,
                contact,
                nickName != null ?
                        nickName
                        : (contact != null ? contact.getDisplayName() : phoneNumber));


            // The activity is started from a separate thread, and any exception from startActivity
            // is logged and swallowed.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        ApplicationContextProvider.getContext().startActivity(resultIntent);
                    } catch (Exception e) {
                        Log.e("sendNotification", e.getMessage());
                    }
                }
            };
            thread.start();


    }

    /**
     * Builds the dialog intent. The phone number and notification id are always set, while the
     * requester and contact name are added only when known.
     */
    private Intent getNotificationResultDialogActivity(int notificationId, String phoneNumber, Contact contact,
            String requester
    ) {
        Intent resultIntent = new Intent(ApplicationContextProvider.getContext(), NotificationResultActivity.class);
        resultIntent.putExtra("com.fenretro.EXTRA_MESSAGE", phoneNumber);
        resultIntent.putExtra("com.fenretro.notification.id", notificationId);
        if (requester != null) {
            resultIntent.putExtra("com.fenretro.notification.REQUESTER", requester);
        }
        // CONTACT_NAME prefers the contact's display name and falls back to the requester label.
        // If neither exists, the extra is omitted.
        if (contact != null && contact.getDisplayName() != null) {
            resultIntent.putExtra("com.fenretro.notification.CONTACT_NAME", contact.getDisplayName());
        }
        else if (requester != null) {
            resultIntent.putExtra("com.fenretro.notification.CONTACT_NAME", requester);
        }

        // NEW_TASK is required when starting an activity from a non-activity context. CLEAR_TASK
        // removes any existing task so the dialog starts fresh.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return resultIntent;
    }

}
