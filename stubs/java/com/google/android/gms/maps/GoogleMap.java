// Stand-in for Google Maps' GoogleMap: keeps the camera (target and zoom), the markers and the
// listeners of a MapView. Positions and view pixels are related by a Web Mercator projection
// centred on the camera target (256 pixels for the whole world at zoom 0), so a tap on the map
// gives the LatLng under it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        /** Returns true when it handled the click. */
        boolean onMyLocationButtonClick();
    }

    private final MapView view;
    final List<Marker> markers = new ArrayList<Marker>();
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    OnMapClickListener mapClickListener;
    OnMyLocationButtonClickListener myLocationButtonClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        view.invalidateMap();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view.surface);
        markers.add(marker);
        view.invalidateMap();
        return marker;
    }

    /** Shows or hides the my-location button. */
    public void setMyLocationEnabled(boolean enabled) {
        view.showMyLocationButton(enabled);
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    private double worldSize() {
        return 256.0 * Math.pow(2, zoom);
    }

    private static double mercatorX(LatLng position) {
        return (position.longitude + 180.0) / 360.0;
    }

    private static double mercatorY(LatLng position) {
        double sin = Math.sin(Math.toRadians(position.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** The view pixel of a position, in a view of the given size. */
    float[] toPixel(LatLng position, int width, int height) {
        return new float[] {
                (float) (width / 2.0 + (mercatorX(position) - mercatorX(target)) * worldSize()),
                (float) (height / 2.0 + (mercatorY(position) - mercatorY(target)) * worldSize()) };
    }

    /** The position under a view pixel, in a view of the given size. */
    LatLng toLatLng(float x, float y, int width, int height) {
        double mx = mercatorX(target) + (x - width / 2.0) / worldSize();
        double my = mercatorY(target) + (y - height / 2.0) / worldSize();
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - my) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(latitude, mx * 360.0 - 180.0);
    }
}
