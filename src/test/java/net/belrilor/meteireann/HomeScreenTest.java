/*
 * Robolectric tests for the home screen. Each test resets the server's data and starts
 * MainActivity as a launch from the splash screen. It then waits until every panel is filled, the
 * radar map has a tile overlay, the manual banner shows and the about content is stored. The tests
 * check the panel texts and the map, the reload of the current conditions view, dismissal of the
 * banner across launches, and which activity each banner or panel starts.
 */
package net.belrilor.meteireann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;

import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The home screen, filled from the stand-in for the default place (Dublin, Leinster). */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private Application app;
    private MainActivity home;
    private List<Activity> resumed;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetData();
        app = RuntimeEnvironment.getApplication();
        // A list of resumed activities, checked in the first test to contain home.
        resumed = TestSupport.frameworkResumes();
        // The extra marks a launch from the splash screen; the second launch in the dismissal test
        // leaves it out.
        home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("fromSplash", true)).setup().get();
        // Each flipper reaches child 1 once its content is shown, so all five on child 1 means
        // every panel has loaded.
        TestSupport.waitFor(() -> flipped(R.id.nationalViewFlipper) && flipped(R.id.regionalViewFlipper) && flipped(R.id.marineViewFlipper)
                && flipped(R.id.farmingViewFlipper) && flipped(R.id.currentConditionsViewFlipper) && home.googleMap != null
                && !home.googleMap.tileOverlays.isEmpty() && home.findViewById(R.id.manualLayout).getVisibility() == View.VISIBLE
                && !SharedPreferencesHelper.getContent(app, "About this app").isEmpty());
    }

    private boolean flipped(int id) {
        return ((ViewFlipper) home.findViewById(id)).getDisplayedChild() == 1;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homeIsFilledFromTheStandIn() {
        assertTrue(resumed.contains(home));
        assertEquals("Dublin", text(R.id.locationSevenDayTextView));
        assertEquals("Leinster - REGIONAL", text(R.id.regionalBannerTextView));
        assertEquals(R.drawable.regional_leinster, shadowOf(((ImageView) home.findViewById(R.id.provinceImageView)).getDrawable()).getCreatedFromResId());
        assertEquals("Dublin", text(R.id.locationTextView));
        assertFalse(text(R.id.temperatureTextView).isEmpty());
        assertFalse(text(R.id.nationalTodayTextTextView).isEmpty());
        assertFalse(text(R.id.regionalTodayTextTextView).isEmpty());
        assertFalse(text(R.id.seaTextTextView).isEmpty());
        assertFalse(text(R.id.farmingTextTextView).isEmpty());
        assertTrue(text(R.id.mapsBannerTextView).startsWith("FORECAST MAPS"));
        assertTrue(text(R.id.warningsBannerTextView).length() > 0);

        // The radar map: the last frame's tiles come from the stand-in, and the place is marked.
        assertFalse(home.googleMap.markers.isEmpty());
        // Every marker, not only the first, must sit on Dublin's latitude, so no marker for
        // another place is left on the map.
        for (Marker marker : home.googleMap.markers) assertEquals(DataSingleton.DUBLIN_LAT, marker.position.latitude, 1e-6);
        // The newest overlay holds the last radar frame, and the server has a tile at 62, 41, zoom
        // 7.
        Tile tile = home.googleMap.tileOverlays.get(home.googleMap.tileOverlays.size() - 1).tileProvider.getTile(62, 41, 7);
        assertEquals(256, tile.width);
        // Byte 1 of a PNG file is 'P'.
        assertEquals('P', tile.data[1]);
        // The first overlay's provider has no tile at zoom 2 and answers with a tile whose data is
        // null.
        assertNull(home.googleMap.tileOverlays.get(0).tileProvider.getTile(0, 0, 2).data);
    }

    @Test
    public void currentConditionsShowAgainInARecreatedView() {
        Fragment conditions = home.getSupportFragmentManager().findFragmentById(R.id.currentConditionsFragment);
        // Detaching and attaching again recreates the fragment's view, which starts on child 0 and
        // must load again.
        home.getSupportFragmentManager().beginTransaction().detach(conditions).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(conditions).commitNow();
        assertFalse(flipped(R.id.currentConditionsViewFlipper));
        TestSupport.waitFor(() -> flipped(R.id.currentConditionsViewFlipper));
    }

    @Test
    public void manualMessageStaysDismissedUntilTheNextLaunch() {
        assertTrue(text(R.id.manualMessageTextView).contains("notice"));
        // The close button hides the banner and records it as dismissed.
        home.findViewById(R.id.imageButton).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.manualLayout).getVisibility());

        // A new launch without the splash extra reads the dismissed ids and keeps the banner
        // hidden.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> ((ViewFlipper) again.findViewById(R.id.farmingViewFlipper)).getDisplayedChild() == 1);
        assertEquals(View.GONE, again.findViewById(R.id.manualLayout).getVisibility());
        // A saved list replaces the dismissed ids.
        SharedPreferencesHelper.saveDismissedNotifications(app, "");
        assertEquals("", SharedPreferencesHelper.getDismissedNotifications(app));
    }

    @Test
    public void bannersAndPanelsOpenTheirScreens() {
        // A LinkedHashMap keeps the buttons in the order listed, so the first wrong screen is the
        // one reported.
        Map<Integer, Class<?>> targets = new LinkedHashMap<>();
        targets.put(R.id.warningsBannerLayout, TabbedWarningsActivity.class);
        targets.put(R.id.nationalPanelLayout, NationalForecastActivity.class);
        targets.put(R.id.regionalBannerLayout, RegionalForecastActivity.class);
        targets.put(R.id.farmingPanelLayout, FarmingActivity.class);
        targets.put(R.id.mapsBannerLayout, ForecastMapsActivity.class);
        targets.put(R.id.clickableOverlay, ForecastMapsActivity.class);
        targets.put(R.id.seaAreaReportButton, MarineSeaAreaActivity.class);
        targets.put(R.id.seaCrossingsButton, MarineSeaCrossingsActivity.class);
        targets.put(R.id.coastalReportsButton, MarineCoastalActivity.class);
        targets.put(R.id.inlandLakesButton, MarineInlandLakesActivity.class);
        // Activities started earlier are cleared so that each click's activity is the next one
        // taken.
        shadowOf(app).clearNextStartedActivities();
        for (Map.Entry<Integer, Class<?>> target : targets.entrySet()) {
            home.findViewById(target.getKey()).performClick();
            assertEquals(target.getValue().getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // At least one of these clicks also finishes home.
        assertTrue(home.isFinishing());
    }
}
