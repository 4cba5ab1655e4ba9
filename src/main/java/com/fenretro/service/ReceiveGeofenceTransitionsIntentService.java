package com.fenretro.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * TODO(issue 5): completed by its issue.
 */
public class ReceiveGeofenceTransitionsIntentService extends IntentService {

	public ReceiveGeofenceTransitionsIntentService() {
		super(ReceiveGeofenceTransitionsIntentService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
