// Stand-in for Google Play services' GeoDataApi: address suggestions for typed text, handed on to
// Android's Geocoder (under Robolectric, ShadowGeocoder.setFromLocation feeds it). The lookup runs
// on the calling thread: call it off the main thread and take the result with await().
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeoDataApi {

    private static final int MAX_RESULTS = 5;
    private static final int NETWORK_ERROR = 7;

    GeoDataApi() {
    }

    /** bounds (may be null) limits the search area; filter may be null: no filter is applied. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> predictions = new ArrayList<AutocompletePrediction>();
        Status status = new Status(0);
        try {
            Geocoder geocoder = new Geocoder(client.getContext());
            List<Address> addresses = bounds == null ? geocoder.getFromLocationName(query, MAX_RESULTS)
                    : geocoder.getFromLocationName(query, MAX_RESULTS, bounds.southwest.latitude,
                            bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
            if (addresses != null) {
                for (Address address : addresses) {
                    predictions.add(new AutocompletePrediction(describe(address)));
                }
            }
        } catch (IOException e) {
            status = new Status(NETWORK_ERROR);
        }
        return new PendingResult<AutocompletePredictionBuffer>(new AutocompletePredictionBuffer(status, predictions));
    }

    private static String describe(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            text.append(i == 0 ? "" : ", ").append(address.getAddressLine(i));
        }
        if (text.length() == 0) {
            for (String part : new String[] { address.getFeatureName(), address.getLocality(), address.getCountryName() }) {
                if (part != null) {
                    text.append(text.length() == 0 ? "" : ", ").append(part);
                }
            }
        }
        return text.toString();
    }
}
