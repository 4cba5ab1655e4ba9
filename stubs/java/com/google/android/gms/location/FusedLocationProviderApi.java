// Stand-in for Google Play services' FusedLocationProviderApi: positions come from Android's
// LocationManager, GPS and network providers (under Robolectric, fed with
// ShadowLocationManager.simulateLocation).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final Map<LocationListener, Relay> relays = new HashMap<LocationListener, Relay>();

    FusedLocationProviderApi() {
    }

    /** The newest last known position of the GPS and network providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        checkConnected(client);
        return lastKnownLocation(locationManager(client.getContext()));
    }

    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        checkConnected(client);
        removeLocationUpdates(client, listener);
        LocationManager manager = locationManager(client.getContext());
        // Only the request's interval and update count are used, with no minimum distance. Updates
        // always come on the main looper, whereas Play services delivers them on the calling
        // thread's looper.
        Relay relay = new Relay(manager, listener, request.numUpdates);
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, request.interval, 0, relay, Looper.getMainLooper());
            }
        }
        relays.put(listener, relay);
        return new PendingResult<Status>(new Status(0));
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Relay relay = relays.remove(listener);
        if (relay != null) {
            relay.manager.removeUpdates(relay);
        }
        return new PendingResult<Status>(new Status(0));
    }

    static void checkConnected(GoogleApiClient client) {
        if (!client.hasConnectedApi(LocationServices.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    static LocationManager locationManager(Context context) {
        return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    static Location lastKnownLocation(LocationManager manager) {
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** Hands Android's location updates to one listener, and stops after the requested count. */
    private class Relay implements android.location.LocationListener {
        final LocationManager manager;
        final LocationListener listener;
        int remaining;

        Relay(LocationManager manager, LocationListener listener, int numUpdates) {
            this.manager = manager;
            this.listener = listener;
            this.remaining = numUpdates;
        }

        @Override
        public void onLocationChanged(Location location) {
            synchronized (FusedLocationProviderApi.this) {
                if (remaining <= 0 || relays.get(listener) != this) {
                    return;
                }
                if (--remaining == 0) {
                    relays.remove(listener);
                    manager.removeUpdates(this);
                }
            }
            listener.onLocationChanged(location);
        }
    }
}
