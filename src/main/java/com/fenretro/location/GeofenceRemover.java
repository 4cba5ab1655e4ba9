/*
 * Removes geofences in three steps. removeGeofencesById stores the ids and connects a client,
 * onConnected asks the geofencing API to remove them, and the result callback clears the busy
 * flag, disconnects and broadcasts the status. The mInProgress flag, guarded by this object's
 * lock, lets only one removal run at a time.
 */
package com.fenretro.location;

import android.content.Context;
import android.os.Bundle;

import com.fenretro.broadcast.GeofenceBroadcastReceiver;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

import java.util.Collections;
import java.util.List;

/**
 * Stops tracking geofences by their ids; the result goes out as a local broadcast. A removal asked
 * while another is pending is refused with UnsupportedOperationException.
 */
public class GeofenceRemover implements GoogleApiClient.ConnectionCallbacks {

	private final Context mContext;
	private final GoogleApiClient mGoogleApiClient;
	private List<String> mGeofenceIds;
	private boolean mInProgress;

	public GeofenceRemover(Context context) {
		// The application context is kept so that the pending callback does not hold a caller's
		// activity.
		mContext = context.getApplicationContext();
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.build();
	}

	public void removeGeofencesById(String geofenceId) {
		removeGeofencesById(Collections.singletonList(geofenceId));
	}

	public synchronized void removeGeofencesById(List<String> geofenceIds) {
		// A second call before onResult would overwrite mGeofenceIds under a running request, so
		// it throws instead.
		if (mInProgress) {
			throw new UnsupportedOperationException();
		}
		mInProgress = true;
		mGeofenceIds = geofenceIds;
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, mGeofenceIds)
				.setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {
				// The flag is cleared before the disconnect and the broadcast, so a receiver of
				// the result can start the next removal.
				synchronized (GeofenceRemover.this) {
					mInProgress = false;
				}
				mGoogleApiClient.disconnect();
				GeofenceBroadcastReceiver.sendResult(mContext, status, GeofenceBroadcastReceiver.ACTION_GEOFENCES_DELETED);
			}
		});
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}
}
