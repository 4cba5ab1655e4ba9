package com.fenretro.bean;

import com.google.android.gms.location.Geofence;

/**
 * A saved destination, as stored in the "Simplegeofence" table. A new one gets only a name and a
 * position; the rest starts as in the sample rows: 150 m, no expiry, entering.
 */
public class SimpleGeofence {
	private Integer id;
	private String addressName;
	private double latitude;
	private double longitude;
	private double radius = 150;
	private long expirationDuration = Geofence.NEVER_EXPIRE;
	private int transitionType = Geofence.GEOFENCE_TRANSITION_ENTER;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public long getExpirationDuration() {
		return expirationDuration;
	}

	public void setExpirationDuration(long expirationDuration) {
		this.expirationDuration = expirationDuration;
	}

	public int getTransitionType() {
		return transitionType;
	}

	public void setTransitionType(int transitionType) {
		this.transitionType = transitionType;
	}

	/**
	 * The geofence to track for this destination; its request id is the destination's id.
	 */
	public Geofence toGeofence() {
		return new Geofence.Builder()
				.setRequestId(String.valueOf(id))
				.setTransitionTypes(transitionType)
				.setCircularRegion(latitude, longitude, (float) radius)
				.setExpirationDuration(expirationDuration)
				.build();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		SimpleGeofence that = (SimpleGeofence) o;
		return id != null ? id.equals(that.id) : that.id == null && addressName != null && addressName.equals(that.addressName);
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	@Override
	public String toString() {
		return addressName;
	}
}
