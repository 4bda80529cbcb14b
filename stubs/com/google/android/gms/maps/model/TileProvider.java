// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): it keeps what the app sets, so the app's map code runs. It draws no map.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    /** The tile at x, y and zoom; NO_TILE where there is none, null where it can't be had now. */
    Tile getTile(int x, int y, int zoom);
}
