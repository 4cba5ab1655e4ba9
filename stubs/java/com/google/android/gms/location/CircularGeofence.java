// Part of the Google Play services stand-in: the Geofence that Geofence.Builder builds.
package com.google.android.gms.location;

final class CircularGeofence implements Geofence {

    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final long expirationDuration;
    final int transitionTypes;

    CircularGeofence(String requestId, double latitude, double longitude, float radius, long expirationDuration,
            int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionTypes = transitionTypes;
    }

    /** Only the id is known for the geofences a GeofencingEvent names. */
    CircularGeofence(String requestId) {
        this(requestId, 0, 0, 0, 0, 0);
    }

    @Override
    public String getRequestId() {
        return requestId;
    }
}
