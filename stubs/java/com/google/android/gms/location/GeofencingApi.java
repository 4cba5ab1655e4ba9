// Stand-in for Google Play services' GeofencingApi. It watches the positions of Android's
// LocationManager (GPS and network providers) while geofences are registered; when a position
// enters (or leaves) a geofence's circle, it sends the geofence's PendingIntent with the
// transition and the geofence id as extras (read by GeofencingEvent). A geofence lasts until
// removed or expired. As with the list form of addGeofences, a geofence already containing the
// last known position fires ENTER when added. The PendingIntent must be mutable to get extras.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    /** Location is off: geofences can't be watched (status and error event code). */
    static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private static class Watched {
        final CircularGeofence geofence;
        final PendingIntent pendingIntent;
        final long expiresAt;
        boolean inside;

        Watched(CircularGeofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.expiresAt = geofence.expirationDuration < 0 ? Long.MAX_VALUE
                    : SystemClock.elapsedRealtime() + geofence.expirationDuration;
        }
    }

    private final Map<String, Watched> watched = new LinkedHashMap<String, Watched>();
    private Context context;
    private LocationManager manager;

    private final android.location.LocationListener listener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            check(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            locationTurnedOff();
        }
    };

    GeofencingApi() {
    }

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences,
            PendingIntent pendingIntent) {
        FusedLocationProviderApi.checkConnected(client);
        LocationManager current = FusedLocationProviderApi.locationManager(client.getContext());
        if (current != manager) {
            // another application instance (a new process, or a new Robolectric test): start afresh
            stopWatching();
            watched.clear();
            context = client.getContext().getApplicationContext();
            manager = current;
        }
        if (!locationOn()) {
            return new PendingResult<Status>(new Status(GEOFENCE_NOT_AVAILABLE));
        }
        boolean idle = watched.isEmpty();
        for (Geofence geofence : geofences) {
            watched.put(geofence.getRequestId(), new Watched((CircularGeofence) geofence, pendingIntent));
        }
        if (idle) {
            for (String provider : FusedLocationProviderApi.PROVIDERS) {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                }
            }
        }
        Location last = FusedLocationProviderApi.lastKnownLocation(manager);
        if (last != null) {
            check(last);
        }
        return new PendingResult<Status>(new Status(0));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        FusedLocationProviderApi.checkConnected(client);
        if (FusedLocationProviderApi.locationManager(client.getContext()) == manager) {
            watched.keySet().removeAll(geofenceRequestIds);
            if (watched.isEmpty()) {
                stopWatching();
            }
        }
        return new PendingResult<Status>(new Status(0));
    }

    private synchronized void check(Location location) {
        long now = SystemClock.elapsedRealtime();
        float[] distance = new float[1];
        for (Watched w : new ArrayList<Watched>(watched.values())) {
            if (now >= w.expiresAt) {
                watched.remove(w.geofence.requestId);
                continue;
            }
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    w.geofence.latitude, w.geofence.longitude, distance);
            boolean inside = distance[0] <= w.geofence.radius;
            int transition = inside == w.inside ? 0
                    : inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            w.inside = inside;
            if ((transition & w.geofence.transitionTypes) != 0) {
                Intent event = new Intent();
                event.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
                event.putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS,
                        new ArrayList<String>(Arrays.asList(w.geofence.requestId)));
                send(w, event);
            }
        }
        if (watched.isEmpty()) {
            stopWatching();
        }
    }

    /** As Play services does when location is turned off: an error event, then nothing is watched. */
    private synchronized void locationTurnedOff() {
        if (locationOn()) {
            return;
        }
        for (Watched w : new ArrayList<Watched>(watched.values())) {
            send(w, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE, GEOFENCE_NOT_AVAILABLE));
        }
        watched.clear();
        stopWatching();
    }

    private void send(Watched w, Intent extras) {
        try {
            w.pendingIntent.send(context, 0, extras);
        } catch (PendingIntent.CanceledException e) {
            watched.remove(w.geofence.requestId);
        }
    }

    private boolean locationOn() {
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void stopWatching() {
        if (manager != null) {
            manager.removeUpdates(listener);
        }
    }
}
