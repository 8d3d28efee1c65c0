// Stand-in for Google Play services maps (com.google.android.gms.maps.MapFragment).
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

/**
 * A framework Fragment holding one GoogleMap. Its view shows the markers' titles. A tap (touch
 * released) becomes a LatLng by a linear projection of the whole world onto the view: the left
 * edge is longitude -180, the right edge 180, the top latitude 90 and the bottom -90.
 */
public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && v.getWidth() > 0 && v.getHeight() > 0) {
                    double lat = 90 - 180.0 * event.getY() / v.getHeight();
                    double lng = -180 + 360.0 * event.getX() / v.getWidth();
                    map.click(new LatLng(lat, lng));
                }
                return true;
            }
        });
        map.attach(view);
        return view;
    }

    /** The map is handed over on the main thread, after the calling message is done. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
