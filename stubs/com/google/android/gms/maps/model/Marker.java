// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): it keeps what the app sets, so the app's map code runs. It draws no map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    public final LatLng position;
    public final String title;
    public final BitmapDescriptor icon;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public void remove() { map.markers.remove(this); }
}
