// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): it keeps what the app sets, so the app's map code runs. It draws no map.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
