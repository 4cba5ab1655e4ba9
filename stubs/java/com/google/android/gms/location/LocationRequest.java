// Stand-in for Google Play services' LocationRequest: how often, and how many times, to report.
package com.google.android.gms.location;

public final class LocationRequest {

    long interval = 0;
    int numUpdates = Integer.MAX_VALUE;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }
}
