// Stand-in for Google Maps' Marker: a marker on the map until removed. The map draws it with its
// icon, title and snippet.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

public final class Marker {

    private final MarkerOptions options;
    private final List<Marker> owner;
    private final View mapView;

    /** Made by GoogleMap.addMarker: owner is the map's marker list, mapView the view drawing it. */
    public Marker(MarkerOptions options, List<Marker> owner, View mapView) {
        this.options = options;
        this.owner = owner;
        this.mapView = mapView;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void remove() {
        owner.remove(this);
        mapView.invalidate();
    }

    /** Draws the marker's icon (or a dot) with its point at (x, y), and its title and snippet above. */
    public void draw(Canvas canvas, float x, float y, Paint paint) {
        Drawable icon = options.icon == null ? null : mapView.getContext().getDrawable(options.icon.resourceId);
        float top = y - 12;
        if (icon != null) {
            int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 24;
            int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 24;
            icon.setBounds((int) x - w / 2, (int) y - h, (int) x + w / 2, (int) y);
            icon.draw(canvas);
            top = y - h;
        } else {
            canvas.drawCircle(x, y, 8, paint);
        }
        String label = options.snippet == null || options.snippet.isEmpty() ? options.title
                : options.title == null ? options.snippet : options.title + " - " + options.snippet;
        if (label != null) {
            canvas.drawText(label, x, top - 4, paint);
        }
    }
}
