// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap).
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapFragment. No map is drawn: it keeps its markers and its view lists their
 * titles, one a line, in the order they were added.
 */
public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };
    private OnMapClickListener clickListener;
    private TextView view;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, refresh);
        markers.add(marker);
        show();
        return marker;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    void attach(TextView view) {
        this.view = view;
        show();
    }

    void click(LatLng latLng) {
        if (clickListener != null) {
            clickListener.onMapClick(latLng);
        }
    }

    private void show() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Marker marker : markers) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(marker.getTitle());
        }
        view.setText(text);
    }
}
