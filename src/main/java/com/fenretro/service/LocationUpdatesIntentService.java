/*
 * Handles each delivered intent on the IntentService worker thread, reading the Location object
 * stored in the intent's extras under a fixed key.
 */
package com.fenretro.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

public class LocationUpdatesIntentService extends IntentService {
	
	public LocationUpdatesIntentService() {
        super(LocationUpdatesIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
		Location location = (Location)intent.getExtras().get(
                        "com.google.android.location.LOCATION");
    }
    
}
