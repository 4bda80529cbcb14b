// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): it keeps what the app sets, so the app's map code runs. It draws no map.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
