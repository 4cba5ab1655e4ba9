// Stand-in for Google Play services' AutocompletePrediction: one suggested address.
package com.google.android.gms.location.places;

public class AutocompletePrediction {

    private final String description;

    AutocompletePrediction(String description) {
        this.description = description;
    }

    /** The full address text, to put in the text field or hand to the Geocoder. */
    public String getDescription() {
        return description;
    }
}
