package com.fenretro.location;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Asks the fused location for the current position as soon as it is built, and hands it to
 * onLocationFound: the last known position at once, else the next one reported.
 */
public abstract class LocationRequester implements GoogleApiClient.ConnectionCallbacks, LocationListener {

	private final GoogleApiClient mGoogleApiClient;

	public LocationRequester(Activity activity) {
		mGoogleApiClient = new GoogleApiClient.Builder(activity)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.build();
		mGoogleApiClient.connect();
	}

	public abstract void onLocationFound(Location currentLocation);

	@Override
	public void onConnected(Bundle connectionHint) {
		Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		if (lastLocation != null) {
			onLocationChanged(lastLocation);
		} else {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
					LocationRequest.create().setNumUpdates(1), this);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onLocationChanged(Location location) {
		mGoogleApiClient.disconnect();
		onLocationFound(location);
	}
}
