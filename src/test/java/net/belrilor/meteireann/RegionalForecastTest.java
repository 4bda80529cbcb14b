/*
 * Robolectric tests for the regional forecast screen. open stores a province and a held today text
 * in DataSingleton before building RegionalForecastActivity, so each test picks the region and
 * decides whether the held text or downloaded text is shown. The tests check the province texts,
 * the UV and pollen sections and the links they open, and the station map's centre, marker
 * switching and playback.
 */
package net.belrilor.meteireann;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import net.belrilor.meteireann.utils.DataSingleton;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class RegionalForecastTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    static RegionalForecastActivity open(String province, String todayText) {
        // Both values must be in place before the build, since the screen reads them while
        // starting.
        DataSingleton.getDataSingleton().province = province;
        DataSingleton.getDataSingleton().todayTextRegional = todayText;
        return Robolectric.buildActivity(RegionalForecastActivity.class).setup().get();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Clicks the view and returns the URL of the ACTION_VIEW intent it started. Because the intent
     * is removed when read, consecutive calls each see their own click.
     */
    static String linkOf(RegionalForecastActivity a, int id) {
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    @Test
    public void showsProvinceTextsUvAndPollenWithLinks() {
        // An empty held text makes the screen use the downloaded texts.
        RegionalForecastActivity a = open("Munster", "");
        DataSingleton d = DataSingleton.getDataSingleton();
        // The pollen text is the last section checked, so the test waits for it before reading
        // anything.
        TestSupport.waitFor(() -> text(a.pollenTextTextView).length() > 0);
        assertEquals("Munster FORECAST", text(a.regionalForecastTextView));
        assertEquals(d.todayTextRegional, text(a.todayTextTextView));
        assertTrue(text(a.tonightTextTextView).length() > 0 && text(a.tomorrowTextTextView).length() > 0);
        assertEquals(d.tomorrowDateRegional, text(a.tomorrowDateTextView));
        assertNotEquals(d.tomorrowDateRegional, d.outlookDateRegional);
        // The served UV panel has no date, so the held UV date is the empty string.
        assertEquals("", d.uvDateRegional); // the stand-in's uv panel carries no date
        assertEquals("Issued at: " + d.issuedAtRegional, text(a.issuedAtTextView));
        // startsWith is used because the shown UV text may carry more after the held text.
        assertTrue(text(a.uvTextTextView).startsWith(d.uvTextRegional));
        assertTrue(text(a.pollenTextTextView).contains("More information..."));
        assertEquals(View.VISIBLE, a.findViewById(R.id.uvBannerLayout).getVisibility());
        String web = a.getString(R.string.url_base_web);
        // Banner and text open the same page: the base web URL plus "uv-index" or
        // "forecasts/pollen".
        assertEquals(web + "uv-index", linkOf(a, R.id.uvBannerLayout));
        assertEquals(web + "uv-index", linkOf(a, R.id.uvTextTextView));
        assertEquals(web + "forecasts/pollen", linkOf(a, R.id.pollenBannerLayout));
        assertEquals(web + "forecasts/pollen", linkOf(a, R.id.pollenTextTextView));
    }

    @Test
    public void heldTextWithoutUvAndPollenHidesThoseSections() {
        // Empty UV and pollen texts together with a held today text must hide all four UV and
        // pollen views.
        DataSingleton.getDataSingleton().uvTextRegional = "";
        DataSingleton.getDataSingleton().pollenTextRegional = "";
        List<Activity> resumed = TestSupport.frameworkResumes();
        RegionalForecastActivity a = open("Leinster", "Dry and <b>bright</b>.");
        assertTrue(resumed.contains(a));
        // Markup in the held text is rendered, so "<b>bright</b>" is shown as plain "bright".
        assertEquals("Dry and bright.", text(a.todayTextTextView));
        for (int id : new int[]{R.id.uvBannerLayout, R.id.uvTextTextView, R.id.pollenBannerLayout, R.id.pollenTextTextView})
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
    }

    @Test
    public void stationMapCentresOnTheProvinceAndSwitchesMarkers() {
        RegionalForecastActivity a = open("Connacht", "Held.");
        TestSupport.waitFor(() -> a.googleMap != null && a.googleMap.markers.size() == 12);
        // For Connacht the camera must be centred exactly on 53.6667, -9.0.
        assertEquals(53.6667, a.googleMap.cameraTarget.latitude, 0);
        assertEquals(-9.0, a.googleMap.cameraTarget.longitude, 0);
        assertEquals(a.dates.get(0), text(a.dateTextView));
        a.windImageButton.performClick();
        assertEquals("WIND km/h", text(a.findViewById(R.id.mapTypeTextView)));
        // Index 11 is the last of the 12 stations; the shared drawWind views are left with its
        // values.
        assertEquals(a.windSpeeds.get(0).get(11), text(a.drawWindTextView));
        a.temperatureImageButton.performClick();
        assertEquals(a.temperatures.get(0).get(11), text(a.drawWindTextView));
        // Starting one step before the end, playback must stop on its own at the last date.
        a.seekBar.setProgress(a.seekBar.getMax() - 1);
        a.playButton.performClick();
        TestSupport.waitFor(() -> !a.isTimerRunning);
        assertEquals(a.dates.get(a.dates.size() - 1), text(a.dateTextView));
        assertEquals(12, a.googleMap.markers.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstTemperatureMarkersShowTheirTemperatures() {
        RegionalForecastActivity a = open("Connacht", "Held.");
        TestSupport.waitFor(() -> a.googleMap != null && a.googleMap.markers.size() == 12);
        a.temperatureImageButton.performClick();
        // With native graphics, each temperature marker bitmap must contain at least one metNavy
        // pixel.
        for (Marker m : a.googleMap.markers) assertTrue(TestSupport.hasPixel(m.icon.bitmap, a.getColor(R.color.metNavy)));
    }
}
