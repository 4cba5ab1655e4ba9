/*
 * Turns another user's answer to this user's notification request into a notification saying
 * whether it was accepted or refused. The sender is named by contact display name, or by raw phone
 * number when no contact matches. Tapping the notification opens MainActivity on its parent stack.
 */
package com.fenretro.gcm.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.fenretro.MainActivity;
import com.fenretro.R;
import com.fenretro.bean.Contact;
import com.fenretro.gcm.IGcmMessageTreatment;
import com.fenretro.gcmclient.messages.DestinationReachedResponseMessage;
import com.fenretro.util.ApplicationContextProvider;
import com.fenretro.util.Util;

public class DestinationReachedResponseMessageTreatment
        implements IGcmMessageTreatment<DestinationReachedResponseMessage> {


    @Override
    public void treatMessage(DestinationReachedResponseMessage destinationResponse) {
        sendNotificationResponse(destinationResponse);
    }

    private void sendNotificationResponse(DestinationReachedResponseMessage destinationResponse) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(ApplicationContextProvider.getContext());

        NotificationManager mNotificationManager =
                (NotificationManager) ApplicationContextProvider.getContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(ApplicationContextProvider.getContext(), MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ApplicationContextProvider.getContext());
        stackBuilder.addParentStack(MainActivity.class);

        stackBuilder.addNextIntent(notificationIntent);
        // The contact lookup relies on the message alone, with no phone-number fallback, unlike
        // the arrival handler.
        Contact requester = Util.getContactFromDestinationNotification(ApplicationContextProvider.getContext(),
                destinationResponse);
        String content;
        if(requester != null) {
            content = requester.getDisplayName();
        } else {
            content = destinationResponse.getSourcePhoneNumber();
        }
        // The same isAuthorized flag picks both the content suffix and the title, so the two
        // always agree. For example, an accepted reply from a known contact reads "<name>
        // <accepted text>".
        if(destinationResponse.isAuthorized()) {
            content += " " + ApplicationContextProvider.getContext().
                    getString(R.string.content_notification_request_accepted);
        } else {
            content += " " + ApplicationContextProvider.getContext().
                    getString(R.string.content_notification_request_refused);
        }
        String title;
        if(destinationResponse.isAuthorized()) {
            title = ApplicationContextProvider.getContext().getString(R.string.notification_title_accepted);
        } else {
            title = ApplicationContextProvider.getContext().getString(R.string.notification_title_refused);
        }


        // Tapping opens the built task stack.
        builder.setSmallIcon(R.drawable.notif_benotified)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(ApplicationContextProvider.getContext().getString(R.string.app_name))
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content));

        // The notification id allows you to update the notification later on.
        int notificationId = Util.createNotificationId(destinationResponse.getSourcePhoneNumber(), 4);
        // Kind 4 keeps responses apart from requests and arrivals from the same number, while a
        // newer response from that number replaces the older one.
        mNotificationManager.notify(notificationId, builder.build());
    }


}
