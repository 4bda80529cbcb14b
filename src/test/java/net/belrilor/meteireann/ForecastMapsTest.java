/*
 * Robolectric tests for the forecast maps screen against the server's maps data. Each test opens a
 * fresh activity and waits until the map, its frame list and a tile overlay exist. The lists srcs,
 * servers, modifiedTimes, days and times line up by index, and index is the frame shown. Some
 * tests swap a served JSON file inside try-with-resources, so the usual file is served again once
 * the block ends.
 */
package net.belrilor.meteireann;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Executors;

import net.belrilor.meteireann.utils.DataSingleton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ForecastMapsTest {
    ActivityController<ForecastMapsActivity> c;
    ForecastMapsActivity a;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void open() {
        c = Robolectric.buildActivity(ForecastMapsActivity.class).setup();
        a = c.get();
        waitForOverlay();
    }

    void waitForOverlay() {
        TestSupport.waitFor(() -> a.googleMap != null && !a.srcs.isEmpty() && !a.googleMap.tileOverlays.isEmpty());
        // Idling the main looper for 400 ms lets a pending overlay swap finish, so only the new
        // overlay is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    ForecastMapsActivity.MetTileProvider shown() {
        // The last overlay added is the frame shown, even while an older overlay has not yet been
        // removed.
        return (ForecastMapsActivity.MetTileProvider) a.googleMap.tileOverlays.get(a.googleMap.tileOverlays.size() - 1).tileProvider;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static int image(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    void assertFrameShown(int i) {
        assertEquals(i, a.index);
        assertEquals(a.days.get(i), text(a.dayTextView));
        assertEquals(a.times.get(i), text(a.timeTextView));
    }

    @Test
    public void opensOnTheLastRadarFrameWithTilesAndThePlaceMarker() throws Exception {
        int last = a.srcs.size() - 1;
        assertFrameShown(last);
        assertEquals(last, a.seekBar.getMax());
        assertEquals("Recent Rain", text(a.mapTypeTextView));
        assertTrue(text(a.legendDescriptionTextView).startsWith("Latest Rainfall Radar"));
        TileOverlay overlay = a.googleMap.tileOverlays.get(0);
        assertEquals(0.4f, overlay.transparency, 0);
        ForecastMapsActivity.MetTileProvider p = shown();
        // A tile address is the server, "/api/maps/radar/", the frame's src, x, y and zoom, and
        // then the frame's modified time.
        assertEquals(a.servers.get(last) + "/api/maps/radar/" + a.srcs.get(last) + "/60/40/7/" + a.modifiedTimes.get(last), p.getTileUrl(60, 40, 7));
        // At zoom 2 the provider gives no address, so no tile is drawn there.
        assertNull(p.getTileUrl(1, 1, 2));
        // getTile downloads the image and waits for it, so it runs on a separate thread rather
        // than the test's main thread.
        Tile tile = Executors.newSingleThreadExecutor().submit(() -> p.getTile(60, 40, 7)).get();
        assertEquals(256, tile.width);
        // Bytes 1 to 3 of a PNG file spell "PNG", which shows the cached file's bytes are returned
        // as they are.
        assertEquals("PNG", new String(tile.data, 1, 3));
        Marker place = a.googleMap.markers.get(0);
        assertEquals(BitmapDescriptorFactory.HUE_AZURE, place.icon.hue, 0);
        assertEquals(DataSingleton.getDataSingleton().lat, place.position.latitude, 0);
    }

    @Test
    public void layerButtonsLoadTheirFramesTitlesAndLegends() {
        // Wind's title and description come from these saved content entries; for the other layers
        // only the description's length is checked.
        a.getSharedPreferences("metprefs", 0).edit().putString("matprefs.content.WindLabel", "Wind speed (km/h)")
                .putString("matprefs.content.Wind", "Forecast wind.").apply();
        // Each row holds the button id, the layer's path segment, the selected image, the title,
        // the legend image (0 for none) and the unselected image. Radar comes last, so the loop
        // ends on the layer the screen opened with.
        Object[][] layers = {
                {R.id.rainfallImageButton, "rainfall", R.drawable.rainfall_selected, "Rainfall Forecast", R.drawable.rain_map_legend, R.drawable.rainfall},
                {R.id.windImageButton, "wind", R.drawable.wind_selected, "Wind speed (km/h)", R.drawable.wind_map_legend, R.drawable.wind},
                {R.id.temperatureImageButton, "temperature-app", R.drawable.temp_selected, "Temperature Forecast", R.drawable.temp_map_legend, R.drawable.temp},
                {R.id.pressureImageButton, "pressure-atl", R.drawable.pressure_selected, "Pressure Forecast", 0, R.drawable.pressure},
                {R.id.radarImageButton, "radar", R.drawable.rainfall_radar_selected, "Recent Rain", R.drawable.rain_map_legend, R.drawable.rainfall_radar}};
        // The screen opens on radar, so radar's button is the one that must lose its selected
        // image on the first click.
        Object[] before = layers[4];
        for (Object[] l : layers) {
            a.findViewById((int) l[0]).performClick();
            waitForOverlay();
            assertTrue(shown().url.endsWith("/api/maps/" + l[1] + "/"));
            assertEquals(l[2], image(a.findViewById((int) l[0])));
            assertEquals(before[5], image(a.findViewById((int) before[0])));
            assertEquals(l[3], text(a.mapTypeTextView));
            assertEquals(l[3], text(a.legendTitleTextView));
            View legend = a.findViewById(R.id.legendImageView);
            // A legend of 0 means the legend view is hidden, and no image is checked.
            assertEquals((int) l[4] == 0 ? View.GONE : View.VISIBLE, legend.getVisibility());
            if ((int) l[4] != 0) assertEquals(l[4], image(legend));
            String description = text(a.legendDescriptionTextView);
            assertTrue(l[1].equals("wind") ? description.equals("Forecast wind.") : description.length() > 40);
            // Forecast layers open on their first frame, radar on its last.
            assertFrameShown(l[1].equals("radar") ? a.srcs.size() - 1 : 0);
            before = l;
        }
    }

    @Test
    public void overviewShowsStationSymbolsWithItsOwnLabels() throws Exception {
        // Pressure has as many frames as the overview, so the seek bar's max and progress stay and
        // call no listener; its frames start 90 minutes after the overview's, so the labels differ.
        String maps = Files.readString(Path.of("stubs", "data", "maps.json")).replace("\"pressure-atl\":[0,", "\"pressure-atl\":[90,");
        // Closing the handle after the click makes the usual maps.json be served for the rest of
        // the test.
        try (AutoCloseable s = TestSupport.serveWith("maps.json", maps)) {
            a.pressureImageButton.performClick();
            waitForOverlay();
        }
        a.overviewImageButton.performClick();
        // Overview has no tile overlay to wait for; it is ready once station icons are loaded and
        // there are markers besides the place marker.
        TestSupport.waitFor(() -> !a.icons.isEmpty() && a.googleMap.markers.size() > 1);
        assertEquals("Overview", text(a.mapTypeTextView));
        assertEquals(R.drawable.overview_selected, image(a.overviewImageButton));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iconslist).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.legendImageView).getVisibility());
        assertTrue(a.googleMap.tileOverlays.isEmpty());
        // There is one marker per station plus the place marker.
        assertEquals(a.lats.size() + 1, a.googleMap.markers.size());
        for (int i = 0; i < a.lats.size(); i++) assertNotNull(a.googleMap.markers.get(i).icon.bitmap);
        assertFrameShown(0);
        // days.size() is past the seek bar's max, so the bar clamps to the last frame.
        a.seekBar.setProgress(a.days.size());
        assertFrameShown(a.days.size() - 1);
        // After the move the marker count equals the station count, one fewer than before.
        assertEquals(a.lats.size(), a.googleMap.markers.size());
        a.pressureImageButton.performClick();
        assertEquals(View.GONE, a.findViewById(R.id.iconslist).getVisibility());
    }

    @Test
    public void returningToTheScreenReloadsTheShownLayer() {
        a.windImageButton.performClick();
        waitForOverlay();
        int frames = a.srcs.size();
        // Runs the activity through stop and restart; the screen reloads the wind layer it was
        // showing rather than going back to radar.
        c.pause().stop().restart().start().resume();
        waitForOverlay();
        assertEquals(frames, a.srcs.size());
        assertTrue(shown().getTileUrl(60, 40, 7).contains("/api/maps/wind/" + a.srcs.get(0) + "/"));
        assertFrameShown(0);
    }

    @Test
    public void aLayerWithoutFramesKeepsTheScreenOpen() throws Exception {
        // The rainfall entry is altered so that the layer comes back with no frames.
        String maps = Files.readString(Path.of("stubs", "data", "maps.json")).replace("\"rainfall\":[0,180,16]", "\"rainfall\":[0,180,0]");
        try (AutoCloseable s = TestSupport.serveWith("maps.json", maps)) {
            a.rainfallImageButton.performClick();
            // pending clears once the reply is handled, even though there is nothing to show.
            TestSupport.waitFor(() -> !a.pending);
        }
        assertTrue(a.srcs.isEmpty());
        assertEquals("Rainfall Forecast", text(a.mapTypeTextView));
    }

    @Test
    public void seekBarShowsTheChosenFrameAndPlayRunsToTheEndAndPauseStops() {
        int last = a.srcs.size() - 1;
        // An empty server for frame 2 makes that frame's provider use the API base address.
        a.servers.set(2, "");
        a.seekBar.setProgress(2);
        assertFrameShown(2);
        assertEquals(a.getString(R.string.url_base_api) + "maps/radar/", shown().url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Once the swap ends, only the newest overlay is left.
        assertEquals(1, a.googleMap.tileOverlays.size());
        // A move during the overlay swap is drawn once the swap ends.
        a.seekBar.setProgress(3);
        a.seekBar.setProgress(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFrameShown(4);
        assertEquals(a.modifiedTimes.get(4), shown().modifiedTime);

        a.seekBar.setProgress(last - 1);
        // Starting one frame before the end, play moves to the last frame and stops its own timer.
        a.playButton.performClick();
        assertEquals(R.drawable.pause, image(a.playButton));
        TestSupport.waitFor(() -> !a.isTimerRunning);
        assertEquals(last, a.seekBar.getProgress());
        assertEquals(a.times.get(last), text(a.timeTextView));
        assertEquals(R.drawable.play, image(a.playButton));
        // Play at the last frame starts the timer again, and a second press stops it.
        a.playButton.performClick();
        assertTrue(a.isTimerRunning);
        a.playButton.performClick();
        assertFalse(a.isTimerRunning);
        assertEquals(R.drawable.play, image(a.playButton));
    }

    @Test
    public void legendOpensAndClosesWithTheButtonAndBack() {
        View legend = a.findViewById(R.id.legendLayout);
        a.findViewById(R.id.infoClickableLayout).performClick();
        assertEquals(View.VISIBLE, legend.getVisibility());
        a.findViewById(R.id.closeImageButton).performClick();
        assertEquals(View.GONE, legend.getVisibility());
        a.findViewById(R.id.infoClickableLayout).performClick();
        // Back with the legend open closes the legend and keeps the screen open.
        a.onBackPressed();
        assertEquals(View.GONE, legend.getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void mapBannerMessageShows() {
        TestSupport.waitFor(() -> a.manualLayout.getVisibility() == View.VISIBLE);
        assertEquals("Stand-in notice on the maps screen.", text(a.manualMessageTextView).trim());
        // The banner's background is a plain ColorDrawable with exactly this ARGB value.
        assertEquals(0xFF1565C0, ((ColorDrawable) a.manualLayout.getBackground()).getColor());
    }
}
