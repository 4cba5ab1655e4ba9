package com.fenretro;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The geocoding service, with the places a test made, shared by every Geocoder (Robolectric's own
 * shadow keeps answers per instance and has no synchronous name lookup). Use it with
 * {@code @Config(shadows = SharedGeocoder.class)}.
 */
@Implements(Geocoder.class)
public class SharedGeocoder {

	static final List<Address> places = new CopyOnWriteArrayList<Address>();

	/** A place known to the service: its street line, locality and country. */
	public static Address addPlace(String street, String postcodeAndCity, String locality, String country, double latitude, double longitude) {
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, street);
		address.setAddressLine(1, postcodeAndCity);
		address.setLocality(locality);
		address.setCountryName(country);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		places.add(address);
		return address;
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	/** The places whose street line is in the text, or the text in it. */
	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		String text = locationName.toLowerCase(Locale.ROOT);
		for (Address place : places) {
			String street = place.getAddressLine(0).toLowerCase(Locale.ROOT);
			if (found.size() < maxResults && (text.contains(street) || street.contains(text))) {
				found.add(place);
			}
		}
		return found;
	}

	/** The nearest place within about a kilometre. */
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		Address nearest = null;
		double best = 0.01;
		for (Address place : places) {
			double distance = Math.hypot(place.getLatitude() - latitude, place.getLongitude() - longitude);
			if (distance < best) {
				best = distance;
				nearest = place;
			}
		}
		if (nearest != null && maxResults > 0) {
			found.add(nearest);
		}
		return found;
	}
}
