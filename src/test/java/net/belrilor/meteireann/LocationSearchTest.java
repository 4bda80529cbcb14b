/*
 * Robolectric tests of the location search panel and the my-location switch. The tests run against
 * the server that TestSupport starts once per class, and TestSupport.resetData runs before every
 * test. The helpers chain together: start builds an activity, list lays out the results so its
 * rows exist, and row reads one row's text. search opens the panel, types, and polls until the
 * list settles, and pick opens an activity, searches and taps the first result. Each test then
 * checks the DataSingleton fields, the stored preferences, whether the activity finishes, and the
 * intent it starts next.
 */
package net.belrilor.meteireann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationSearchTest {
    /**
     * Application context used to read and write the same stored preferences that the activities
     * under test use.
     */
    Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void reset() throws Exception {
        // Runs before every test, so each test begins from the data TestSupport sets up rather
        // than what the previous test left.
        TestSupport.resetData();
    }

    static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.searchRecyclerView);
        // A RecyclerView creates its child views only during layout, so each call measures and
        // lays it out at a fixed size; getChildCount then reflects the latest adapter data.
        rv.measure(1000, 2000);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    static String row(Activity a, int i) {
        // Each row is a Button placed directly in the list, so child i is cast straight to Button.
        return ((Button) list(a).getChildAt(i)).getText().toString();
    }

    static void search(Activity a, String text, int rows) {
        a.findViewById(R.id.searchButton).performClick();
        ((EditText) a.findViewById(R.id.searchEditText)).setText(text);
        // The first row must also start with the typed text, so rows left over from an earlier
        // query cannot end the wait early; for example, "Gal" passes once the single row "Galway,
        // Co. Galway" shows.
        TestSupport.waitFor(() -> list(a).getChildCount() == rows && (rows == 0 || row(a, 0).startsWith(text)));
    }

    static Activity pick(Class<? extends Activity> c, String text) {
        Activity a = start(c);
        search(a, text, 1);
        // Tapping the first result is what selects it; callers then check what that selection
        // changed.
        list(a).getChildAt(0).performClick();
        return a;
    }

    @Test
    public void typingListsTheMatchingPlacesAndNoMatchClearsTheList() {
        AboutActivity a = start(AboutActivity.class);
        search(a, "Gal", 1);
        // Result rows read as the place, a comma, then "Co." and the county.
        assertEquals("Galway, Co. Galway", row(a, 0));
        search(a, "no such place", 0);
        assertEquals(0, list(a).getChildCount());
    }

    @Test
    public void pickingAResultOnHomeMakesItCurrentAndHomeShowsIt() {
        Activity home = pick(MainActivity.class, "Cork");
        DataSingleton d = DataSingleton.getDataSingleton();
        assertEquals("Cork", d.city);
        assertEquals("Munster", d.province);
        assertEquals(51.8985, d.lat, 1e-6);
        assertFalse(d.useMyLocation);
        assertFalse(SharedPreferencesHelper.getUseMyLocationFlag(app));
        // The picked place is recorded in the stored recent searches under the LocationName key.
        assertEquals("Cork", SharedPreferencesHelper.getRecentSearches(app).get(0).get("LocationName"));
        // Picking on home finishes it and starts a fresh MainActivity; that intent is then built
        // into an activity to check that the heading shows the city and the banner shows the
        // province followed by " - REGIONAL".
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Cork", ((TextView) shown.findViewById(R.id.locationSevenDayTextView)).getText().toString());
        assertEquals("Munster - REGIONAL", ((TextView) shown.findViewById(R.id.regionalBannerTextView)).getText().toString());
    }

    @Test
    public void thePanelListsUpToThreeRecentSearchesNewestFirst() {
        // Five picks with Galway twice: the panel keeps three entries, newest first, and a repeat
        // moves to the top instead of appearing twice, so Galway, Limerick and Cork remain while
        // Dublin drops off.
        for (String place : new String[]{"Dublin", "Cork", "Galway", "Limerick", "Galway"}) {
            assertTrue(pick(AboutActivity.class, place).isFinishing());
        }
        AboutActivity a = start(AboutActivity.class);
        // With nothing typed, opening the panel lists the recent searches instead of matches.
        a.findViewById(R.id.searchButton).performClick();
        assertEquals(3, list(a).getChildCount());
        assertEquals("Galway, Co. Galway", row(a, 0));
        assertEquals("Limerick, Co. Limerick", row(a, 1));
        assertEquals("Cork, Co. Cork", row(a, 2));
    }

    @Test
    public void myLocationOnWithPermissionLooksUpTheDeviceLocationAndGoesHome() {
        // Granted permission plus a last known GPS fix set on the shadow LocationManager give the
        // lookup a device location without real hardware.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.27);
        here.setLongitude(-9.05);
        here.setTime(1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Stored off so the switch starts unchecked and the click turns it on.
        SharedPreferencesHelper.saveUseMyLocationFlag(app, false);
        AboutActivity a = start(AboutActivity.class);
        SwitchCompat s = a.findViewById(R.id.myLocationSwitch);
        assertFalse(s.isChecked());
        s.performClick();
        assertTrue(SharedPreferencesHelper.getUseMyLocationFlag(app));
        // The lookup completes asynchronously, so the test polls until the activity finishes; the
        // fix at 53.27, -9.05 resolves to Galway.
        TestSupport.waitFor(a::isFinishing);
        assertEquals("Galway", DataSingleton.getDataSingleton().city);
        assertEquals(53.27, DataSingleton.getDataSingleton().lat, 1e-6);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The extra is read with a default of true, so this proves it is present and set to false.
        assertFalse(next.getBooleanExtra("showLocationNotice", true));
    }

    @Test
    public void theSwitchOpensOnWithTheLocationSwitchExtraUnlessStoredOff() {
        // The locationSwitch extra turns the switch on even though DataSingleton.useMyLocation is
        // false.
        DataSingleton.getDataSingleton().useMyLocation = false;
        Intent i = new Intent(app, AboutActivity.class).putExtra("locationSwitch", true);
        SwitchCompat s = Robolectric.buildActivity(AboutActivity.class, i).setup().get().findViewById(R.id.myLocationSwitch);
        assertTrue(s.isChecked());
        // A stored false flag wins over the extra, so the same intent now opens with the switch
        // off.
        SharedPreferencesHelper.saveUseMyLocationFlag(app, false);
        s = Robolectric.buildActivity(AboutActivity.class, i).setup().get().findViewById(R.id.myLocationSwitch);
        assertFalse(s.isChecked());
    }

    @Test
    public void myLocationOnAfterPermissionWasDeniedFetchesNoDeviceLocation() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.27);
        here.setLongitude(-9.05);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        DataSingleton.getDataSingleton().useMyLocation = false;
        // With permission already denied, turning the switch on does no lookup: myLat stays at the
        // Dublin default and the activity stays open.
        DataSingleton.getDataSingleton().locationPermissionDenied = true;
        AboutActivity a = start(AboutActivity.class);
        ((SwitchCompat) a.findViewById(R.id.myLocationSwitch)).performClick();
        // Drains pending main-thread work, so any posted lookup would have run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSingleton.DUBLIN_LAT, DataSingleton.getDataSingleton().myLat);
        assertFalse(a.isFinishing());
    }

    @Test
    public void myLocationOnWithoutPermissionAsksForItAndGoesBackOff() {
        DataSingleton.getDataSingleton().useMyLocation = false;
        AboutActivity a = start(AboutActivity.class);
        SwitchCompat s = a.findViewById(R.id.myLocationSwitch);
        s.performClick();
        // Without a permission grant, the click shows this toast, and the switch, the stored flag
        // and the DataSingleton field all end up off.
        assertEquals("Please turn on Location permission in app settings", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isChecked());
        assertFalse(SharedPreferencesHelper.getUseMyLocationFlag(app));
        assertFalse(DataSingleton.getDataSingleton().useMyLocation);
    }
}
