/*
 * Robolectric tests for the national forecast screen. Before each test the held today text is
 * cleared, NationalForecastActivity is built against the server started once for the class, and
 * the test waits for a full map of 12 station markers. Each test then reads the activity's own
 * fields (text views, seek bar, map markers, and the per-step date and value lists). It compares
 * them with what DataSingleton holds, or with the drawable resource each button or arrow was
 * created from after a click.
 */
package net.belrilor.meteireann;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import net.belrilor.meteireann.utils.DataSingleton;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class NationalForecastTest {
    /**
     * The activity under test, rebuilt before every test.
     */
    NationalForecastActivity a;
    /**
     * Activities that TestSupport.frameworkResumes records. It is captured before the activity is
     * built so that the activity's own resume is included.
     */
    List<Activity> resumed;

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class; every test here loads its forecast texts and station data
        // from it.
        TestSupport.startServer();
    }

    @Before
    public void open() {
        // An empty held text makes the screen show downloaded text, which the first test then
        // compares with the singleton.
        DataSingleton.getDataSingleton().todayTextNational = "";
        resumed = TestSupport.frameworkResumes();
        a = Robolectric.buildActivity(NationalForecastActivity.class).setup().get();
        // The tests assume a complete map of 12 stations. Without this wait, marker counts and
        // icon checks could run against a map that is still being filled.
        TestSupport.waitFor(() -> a.googleMap != null && a.googleMap.markers.size() == 12);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static int image(View v) {
        // Returns the resource id the drawable was created from, so button and arrow images can be
        // compared with R.drawable constants.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsDownloadedTextsWithTheOutlooksOwnDate() {
        DataSingleton d = DataSingleton.getDataSingleton();
        assertTrue(resumed.contains(a));
        // Waits for the outlook text to arrive before the other fields are read.
        TestSupport.waitFor(() -> text(a.outlookTextTextView).length() > 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.todayLayout).getVisibility());
        assertEquals(d.todayTextNational, text(a.todayTextTextView));
        // Only the first 10 characters are compared, so the shown tonight text must begin like the
        // held one but may differ after that.
        assertTrue(text(a.tonightTextTextView).startsWith(d.tonightTextNational.substring(0, 10)));
        assertTrue(text(a.tomorrowTextTextView).length() > 0);
        assertEquals(d.todayDateNational, text(a.todayDateTextView));
        assertEquals(d.tomorrowDateNational, text(a.tomorrowDateTextView));
        assertEquals(d.outlookDateNational, text(a.outlookDateTextView));
        // The outlook date must be its own value, not a copy of tomorrow's.
        assertNotEquals(d.tomorrowDateNational, d.outlookDateNational);
        assertEquals("Issued at: " + d.issuedAtNational, text(a.issuedAtTextView));
    }

    @Test
    public void stationMapShowsOneSymbolPerStationAndTheStepsDate() {
        assertEquals(a.lats.size(), a.googleMap.markers.size());
        for (Marker m : a.googleMap.markers) assertNotNull(m.icon.bitmap);
        // Seek bar positions run from 0 to dates.size() - 1, one per forecast step, so position 3
        // must show dates.get(3).
        assertEquals(a.dates.size() - 1, a.seekBar.getMax());
        assertEquals(a.dates.get(0), text(a.dateTextView));
        a.seekBar.setProgress(3);
        assertEquals(a.dates.get(3), text(a.dateTextView));
        // Changing the step redraws the existing markers rather than adding more, so the count
        // stays 12.
        assertEquals(12, a.googleMap.markers.size());
    }

    @Test
    public void windTemperatureAndOverviewButtonsSwitchMarkers() {
        // Index of the last station. The shared drawWind views are expected to be left holding
        // that station's step-0 values after the markers are drawn.
        int last = a.lats.size() - 1;
        a.windImageButton.performClick();
        assertEquals("WIND km/h", text(a.findViewById(R.id.mapTypeTextView)));
        assertEquals(R.drawable.wind_selected, image(a.windImageButton));
        assertEquals(R.drawable.overview, image(a.overviewImageButton));
        // The arrow's rotation must equal the station's wind direction exactly (delta 0).
        assertEquals(a.windDirections.get(0).get(last), a.drawWindImageView.getRotation(), 0);
        assertEquals(a.windSpeeds.get(0).get(last), text(a.drawWindTextView));
        assertEquals(R.drawable.wind_arrow, image(a.drawWindImageView));
        assertEquals(12, a.googleMap.markers.size());

        a.temperatureImageButton.performClick();
        assertEquals("TEMPERATURE °C", text(a.findViewById(R.id.mapTypeTextView)));
        assertEquals(R.drawable.temp_selected, image(a.temperatureImageButton));
        assertEquals(R.drawable.wind, image(a.windImageButton));
        assertEquals(a.temperatures.get(0).get(last), text(a.drawWindTextView));
        // Maps the station's temperature class to its circle by position. For example, "orange" is
        // index 2 in the name list and selects R.drawable.orange_circle. A class outside the list
        // gives index -1 and throws.
        int circle = new int[]{R.drawable.blue_circle, R.drawable.yellow_circle, R.drawable.orange_circle, R.drawable.red_circle}
                [java.util.Arrays.asList("blue", "yellow", "orange", "red").indexOf(a.temperatureClasses.get(0).get(last))];
        assertEquals(circle, image(a.drawWindImageView));
        assertEquals(12, a.googleMap.markers.size());

        a.overviewImageButton.performClick();
        assertEquals("OVERVIEW", text(a.findViewById(R.id.mapTypeTextView)));
        assertEquals(R.drawable.overview_selected, image(a.overviewImageButton));
        assertEquals(R.drawable.temp, image(a.temperatureImageButton));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstWindMarkersShowTheirSpeeds() {
        a.windImageButton.performClick();
        // Native graphics gives the marker bitmaps real pixels. Each wind marker must contain at
        // least one metNavy pixel, which is taken as its drawn speed.
        for (Marker m : a.googleMap.markers) assertTrue(TestSupport.hasPixel(m.icon.bitmap, a.getColor(R.color.metNavy)));
    }

    @Test
    public void playStepsToTheEndAndStopsAndPauseStops() {
        // Starting one step before the end means a single tick reaches the max, after which the
        // timer has to stop by itself.
        a.seekBar.setProgress(a.seekBar.getMax() - 1);
        a.playButton.performClick();
        assertEquals(R.drawable.pause, image(a.playButton));
        // isTimerRunning turns false once playback has reached the last step.
        TestSupport.waitFor(() -> !a.isTimerRunning);
        assertEquals(a.seekBar.getMax(), a.seekBar.getProgress());
        assertEquals(a.dates.get(a.seekBar.getMax()), text(a.dateTextView));
        assertEquals(R.drawable.play, image(a.playButton));
        // The second half checks pause: play from 0, wait for the first advance, then click again
        // to stop.
        a.seekBar.setProgress(0);
        a.playButton.performClick();
        TestSupport.waitFor(() -> a.seekBar.getProgress() == 1);
        a.playButton.performClick();
        assertFalse(a.isTimerRunning);
        assertEquals(R.drawable.play, image(a.playButton));
    }
}
