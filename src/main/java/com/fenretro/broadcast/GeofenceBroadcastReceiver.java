package com.fenretro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.fenretro.location.LocationServiceErrorMessages;
import com.google.android.gms.common.api.Status;

/**
 * Receives the local broadcasts of GeofenceRequester and GeofenceRemover: additions and removals
 * are logged, errors are shown.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION_GEOFENCES_ADDED = "com.fenretro.geofence.ACTION_GEOFENCES_ADDED";
	public static final String ACTION_GEOFENCES_DELETED = "com.fenretro.geofence.ACTION_GEOFENCES_DELETED";
	public static final String ACTION_GEOFENCES_ERROR = "com.fenretro.geofence.ACTION_GEOFENCES_ERROR";
	public static final String CATEGORY_LOCATION_SERVICES = "com.fenretro.geofence.CATEGORY_LOCATION_SERVICES";
	/** The status code of an error. */
	public static final String EXTRA_GEOFENCE_STATUS = "com.fenretro.geofence.EXTRA_GEOFENCE_STATUS";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_GEOFENCES_ERROR.equals(action)) {
			String error = LocationServiceErrorMessages.getErrorString(context,
					intent.getIntExtra(EXTRA_GEOFENCE_STATUS, 0));
			Log.e(getClass().getName(), error);
			Toast.makeText(context, error, Toast.LENGTH_LONG).show();
		} else {
			Log.d(getClass().getName(), action);
		}
	}

	/** Sends the result of a geofence request or removal: its success action, or the error. */
	public static void sendResult(Context context, Status status, String successAction) {
		Intent intent = new Intent(status.isSuccess() ? successAction : ACTION_GEOFENCES_ERROR);
		intent.addCategory(CATEGORY_LOCATION_SERVICES);
		if (!status.isSuccess()) {
			intent.putExtra(EXTRA_GEOFENCE_STATUS, status.getStatusCode());
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
