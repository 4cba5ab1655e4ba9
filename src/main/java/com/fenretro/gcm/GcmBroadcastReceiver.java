/*
 * Turns each incoming data push into a Message, picks its treatment from a shared factory and runs
 * it on a new thread, keeping the broadcast alive until the treatment ends.
 */
package com.fenretro.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenretro.gcmclient.messages.Message;
import com.fenretro.gcmclient.messages.MessageFactory;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Receives the pushes of the backend server: builds the message from the payload and runs its
 * treatment off the UI thread.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	private static final GcmMessageTreatmentFactory treatmentFactory = new GcmMessageTreatmentFactory();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// Returns early when the intent has no extras or is not a data message, for example a
		// deleted-messages or send-error notice.
		if (extras == null || !GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(
				GoogleCloudMessaging.getInstance(context).getMessageType(intent))) {
			return;
		}
		final Message message = MessageFactory.buildMessage(extras);
		final IGcmMessageTreatment treatment = message == null ? null : treatmentFactory.getMessageTreatement(message);
		if (treatment == null) {
			Log.w(getClass().getName(), "No treatment for the push " + extras);
			return;
		}
		// goAsync keeps the broadcast open past onReceive; finish in the finally block closes it
		// even when treatMessage throws, otherwise the broadcast would stay pending.
		final PendingResult pendingResult = goAsync();
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					treatment.treatMessage(message);
				} finally {
					pendingResult.finish();
				}
			}
		}).start();
	}
}
