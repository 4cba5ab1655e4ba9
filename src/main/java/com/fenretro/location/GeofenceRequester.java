/*
 * Adds one geofence at a time. addGeofence stores it and connects a client, and onConnected
 * registers it with the geofencing API along with a pending intent for the transition service. The
 * result callback then disconnects and broadcasts the status. There is no busy flag, so a second
 * addGeofence before the result replaces the stored geofence.
 */
package com.fenretro.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenretro.broadcast.GeofenceBroadcastReceiver;
import com.fenretro.service.ReceiveGeofenceTransitionsIntentService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.util.Collections;

/**
 * Starts tracking a geofence: its transitions go to ReceiveGeofenceTransitionsIntentService, and
 * the result goes out as a local broadcast (added, or error with its status code).
 */
public class GeofenceRequester implements GoogleApiClient.ConnectionCallbacks {

	private final Context mContext;
	private final GoogleApiClient mGoogleApiClient;
	/**
	 * Read in onConnected, it holds only the latest geofence passed to addGeofence.
	 */
	private Geofence mGeofence;

	public GeofenceRequester(Context context) {
		mContext = context.getApplicationContext();
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.build();
	}

	public void addGeofence(Geofence geofence) {
		mGeofence = geofence;
		mGoogleApiClient.connect();
	}

	/** The intent that each transition sends; mutable, so that the transition can be added. */
	static PendingIntent getTransitionPendingIntent(Context context) {
		Intent intent = new Intent(context, ReceiveGeofenceTransitionsIntentService.class);
		// Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on every call, so
		// all added geofences share one intent to the service.
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, Collections.singletonList(mGeofence),
				getTransitionPendingIntent(mContext)).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {
				// The client is disconnected whatever the status, so each addGeofence connects
				// anew.
				mGoogleApiClient.disconnect();
				GeofenceBroadcastReceiver.sendResult(mContext, status, GeofenceBroadcastReceiver.ACTION_GEOFENCES_ADDED);
			}
		});
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}
}
