// Stand-in for Google Play services' GoogleCloudMessaging (GCM). register() gives this install's
// registration id: made once, then kept in the app's SharedPreferences. Pushes reach the app as
// com.google.android.c2dm.intent.RECEIVE broadcasts whose extras are the payload; here a run or a
// test delivers them, taking them from the stand-in backend server (stubs/server).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    /** The message type of a push carrying a payload. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String PREFERENCES = "com.google.android.gms.gcm";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /** Blocking, as in GCM: must not be called on the main thread. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String registrationId = preferences.getString(KEY_REGISTRATION_ID, null);
            if (registrationId == null) {
                registrationId = "reg-" + UUID.randomUUID();
                preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
            }
            return registrationId;
        }
    }

    /** MESSAGE_TYPE_MESSAGE for a push with a payload; GCM names other kinds in "message_type". */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
