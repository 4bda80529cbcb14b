// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): it keeps what the app sets, so the app's map code runs. It draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    public final List<Marker> markers = new ArrayList<>();
    public final List<TileOverlay> tileOverlays = new ArrayList<>();
    public LatLng cameraTarget;
    public float cameraZoom;
    public LatLngBounds cameraBounds;
    public float minZoom = 2, maxZoom = 21;
    public OnMarkerClickListener onMarkerClickListener;
    private final UiSettings uiSettings = new UiSettings();

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        // Zoom is clamped to [minZoom, maxZoom], so 25 becomes 21. cameraBounds is not applied to
        // the target here, unlike the Maps SDK, which keeps the target inside those bounds.
        cameraZoom = Math.max(minZoom, Math.min(maxZoom, update.zoom));
    }

    /**
     * Moves at once, unlike the SDK, which animates the camera over time.
     */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(this, options.getTileProvider());
        tileOverlays.add(overlay);
        return overlay;
    }

    public void clear() {
        markers.clear();
        tileOverlays.clear();
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) { cameraBounds = bounds; }

    public void setMinZoomPreference(float zoom) { minZoom = zoom; }

    public void setMaxZoomPreference(float zoom) { maxZoom = zoom; }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { onMarkerClickListener = listener; }
}
