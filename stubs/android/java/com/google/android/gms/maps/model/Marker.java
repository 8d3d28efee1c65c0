// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker).
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on a GoogleMap; made by GoogleMap.addMarker. */
public class Marker {
    private final LatLng position;
    private final String title;
    private final List<Marker> owner;
    private final Runnable onChange;

    /** owner is the map's marker list; onChange redraws the map. */
    public Marker(MarkerOptions options, List<Marker> owner, Runnable onChange) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.owner = owner;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }
}
