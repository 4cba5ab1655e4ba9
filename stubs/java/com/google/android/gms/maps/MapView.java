// Stand-in for Google Maps' MapView: a frame holding a plain placeholder map (background, a
// cross at the camera target, the markers) that turns a tap into a LatLng for the map
// click listener, and the my-location button (content description "My Location") while enabled.
// As in the real view, taps are handled by its inner views, not by listeners set on the frame.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    final Surface surface;
    private final ImageButton myLocationButton;
    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new Surface(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        myLocationButton = new ImageButton(context);
        myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        myLocationButton.setContentDescription("My Location");
        myLocationButton.setVisibility(GONE);
        myLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map != null && map.myLocationButtonClickListener != null) {
                    map.myLocationButtonClickListener.onMyLocationButtonClick();
                }
            }
        });
        addView(myLocationButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(this);
        }
    }

    // The placeholder has nothing to start, stop or free with the host's lifecycle.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** The map, once onCreate has been called (null before, as with the real view). */
    public GoogleMap getMap() {
        return map;
    }

    void invalidateMap() {
        surface.invalidate();
    }

    void showMyLocationButton(boolean shown) {
        myLocationButton.setVisibility(shown ? VISIBLE : GONE);
    }

    class Surface extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int touchSlop;
        private float downX;
        private float downY;

        Surface(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(24);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (map == null) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    && Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop
                    && map.mapClickListener != null) {
                map.mapClickListener.onMapClick(map.toLatLng(event.getX(), event.getY(), getWidth(), getHeight()));
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(232, 236, 224));
            if (map == null) {
                return;
            }
            paint.setColor(Color.DKGRAY);
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            canvas.drawLine(cx - 10, cy, cx + 10, cy, paint);
            canvas.drawLine(cx, cy - 10, cx, cy + 10, paint);
            paint.setColor(Color.RED);
            for (Marker marker : map.markers) {
                float[] point = map.toPixel(marker.getPosition(), getWidth(), getHeight());
                marker.draw(canvas, point[0], point[1], paint);
            }
        }
    }
}
