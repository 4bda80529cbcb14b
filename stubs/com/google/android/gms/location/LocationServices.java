// Stand-in for Google Play services' location API (device and Play services, not on this host):
// the fused client answers with the device's last known location from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
