// Stand-in for Google Play services' AutocompleteFilter: no filter options are offered here
// (GeoDataApi takes null).
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
