// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): it keeps what the app sets, so the app's map code runs. It draws no map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {
    private final GoogleMap map;
    public final TileProvider tileProvider;
    public float transparency;

    public TileOverlay(GoogleMap map, TileProvider tileProvider) {
        this.map = map;
        this.tileProvider = tileProvider;
    }

    public void setTransparency(float transparency) { this.transparency = transparency; }

    public void remove() { map.tileOverlays.remove(this); }
}
