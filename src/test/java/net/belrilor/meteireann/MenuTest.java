/*
 * Robolectric tests of the shared menu and search overlay and of where its items lead. TestSupport
 * starts the server once per class and resets data before each test. The overlay is a blur view
 * holding a ViewFlipper, where child 0 is the menu and child 1 the search panel, and assertOverlay
 * reads both. Tests tap the menu and search buttons or press back, then check the next started
 * activity, its action and data, and whether the current activity finishes.
 */
package net.belrilor.meteireann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Base address that every browser item opens, with the item's own path appended.
     */
    static final String WEB = "http://localhost:18080/web/";

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void reset() throws Exception {
        TestSupport.resetData();
    }

    static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void assertOverlay(Activity a, boolean shown, int child) {
        assertEquals(shown ? View.VISIBLE : View.GONE, a.findViewById(R.id.blurView).getVisibility());
        // Only visibility is checked when hidden; the displayed child matters only while the
        // overlay shows.
        if (shown) assertEquals(child, ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getDisplayedChild());
    }

    @Test
    public void menuAndSearchButtonsOpenSwitchAndClose() {
        AboutActivity a = start(AboutActivity.class);
        // The menu button opens the menu, switches to it from the search panel, and closes the
        // overlay when the menu already shows; the search button mirrors this for the search panel
        // and also focuses its text field.
        click(a, R.id.menuButton);
        assertOverlay(a, true, 0);
        click(a, R.id.searchButton);
        assertOverlay(a, true, 1);
        click(a, R.id.menuButton);
        assertOverlay(a, true, 0);
        click(a, R.id.menuButton);
        assertOverlay(a, false, 0);
        click(a, R.id.searchButton);
        assertOverlay(a, true, 1);
        assertTrue(a.findViewById(R.id.searchEditText).hasFocus());
        click(a, R.id.searchButton);
        assertOverlay(a, false, 0);
    }

    @Test
    public void backClosesTheOverlayFirstThenGoesHome() {
        AboutActivity a = start(AboutActivity.class);
        click(a, R.id.searchButton);
        // The first back closes the open overlay and keeps the screen; a second back on a non-home
        // screen starts home and finishes.
        a.onBackPressed();
        assertOverlay(a, false, 0);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backOnHomeClosesTheMenuThenLeaves() {
        MainActivity m = start(MainActivity.class);
        click(m, R.id.menuButton);
        m.onBackPressed();
        assertOverlay(m, false, 0);
        assertFalse(m.isFinishing());
        // Clears intents started so far, so the null check sees only what the second back starts:
        // on home, back finishes without opening another screen.
        shadowOf(m).clearNextStartedActivities();
        m.onBackPressed();
        assertTrue(m.isFinishing());
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        // Pairs of view id and the activity class that tapping it starts.
        Object[][] items = {
                {R.id.homeMenuButton, MainActivity.class}, {R.id.forecastMapsMenuButton, ForecastMapsActivity.class},
                {R.id.nationalForecastMenuButton, NationalForecastActivity.class},
                {R.id.regionalForecastMenuButton, RegionalForecastActivity.class},
                {R.id.seaAreaMenuButton, MarineSeaAreaActivity.class}, {R.id.inlandLakesMenuButton, MarineInlandLakesActivity.class},
                {R.id.seaCrossingsMenuButton, MarineSeaCrossingsActivity.class}, {R.id.coastalReportsMenuButton, MarineCoastalActivity.class},
                {R.id.farmingMenuButton, FarmingActivity.class}, {R.id.warningsMenuButton, TabbedWarningsActivity.class},
                {R.id.copyrightTextView, CopyrightActivity.class}, {R.id.privacyPolicyTextView, PrivacyPolicyActivity.class},
                {R.id.aboutThisAppTextView, AboutActivity.class}};
        for (Object[] item : items) {
            // A fresh activity for each item, because a tap finishes the activity and a later tap
            // while a screen is pending opens nothing.
            AboutActivity a = start(AboutActivity.class);
            click(a, R.id.menuButton);
            click(a, (Integer) item[0]);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            // Read with a default of true, so this proves that menu navigation sets the extra to
            // false.
            assertFalse(next.getBooleanExtra("showLocationNotice", true));
            assertTrue(a.isFinishing());
        }
        AboutActivity a = start(AboutActivity.class);
        // The notifications button opens its screen on top and leaves the current one running.
        click(a, R.id.notificationsButton);
        assertEquals(MyNotificationsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(a.isFinishing());
    }

    @Test
    public void browserItemsViewTheirWebAddress() {
        // View id paired with the path appended to WEB; the website button's empty path means it
        // opens WEB itself.
        Object[][] items = {{R.id.satelliteMenuButton, "app-links/satellite/"}, {R.id.websiteButton, ""},
                {R.id.uvIndexMenuButton, "uv-index"}, {R.id.mountainsMenuButton, "forecasts/mountains-forecast"},
                {R.id.dailyPodcastMenuButton, "forecasts/listen-to-the-weather-forecast"}};
        for (Object[] item : items) {
            AboutActivity a = start(AboutActivity.class);
            // These buttons are tapped without opening the menu first.
            click(a, (Integer) item[0]);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertEquals(WEB + item[1], next.getDataString());
        }
    }

    @Test
    public void aSecondMenuTapWhileAScreenIsPendingOnlyClosesTheMenu() {
        AboutActivity a = start(AboutActivity.class);
        click(a, R.id.menuButton);
        click(a, R.id.farmingMenuButton);
        // Consumes the first started intent, so the next check sees only what the second tap
        // starts: nothing, and the overlay closes.
        shadowOf(a).getNextStartedActivity();
        click(a, R.id.nationalForecastMenuButton);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertOverlay(a, false, 0);
    }
}
