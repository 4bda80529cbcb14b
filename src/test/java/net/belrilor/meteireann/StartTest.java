/*
 * Tests of the launch path through SplashActivity. Each test sets up a saved place, location
 * permission or the first-run interstitial flag. It then checks which activity the splash starts
 * next and which place DataSingleton ends up holding. setUp resets held data before every test.
 * deviceAt grants location and sets a GPS last-known fix. nextStarted polls for the started intent
 * when the splash starts home only after a lookup.
 */
package net.belrilor.meteireann;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The launcher's way in: splash, first-run interstitial, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Its shadow records started activities and granted permissions.
     */
    private Application app;
    /**
     * A one-element array lets the lambda in nextStarted store the intent it found, since a local
     * captured by a lambda must be effectively final.
     */
    private final Intent[] next = new Intent[1];

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetData();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so the found intent is kept rather
        // than asked for twice.
        TestSupport.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private void deviceAt(double lat, double lon) {
        // The permission is granted before the fix is set, since the splash only reads the device
        // location with it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void savedPlaceWithoutMyLocationGoesStraightHome() {
        // A saved Galway search with "use my location" off lets the splash use that place without
        // any location lookup.
        SharedPreferencesHelper.addRecentSearch(app, "3", "Galway", "Connacht", "Galway, Co. Galway", "Galway", "53.2707", "-9.0568");
        SharedPreferencesHelper.saveUseMyLocationFlag(app, false);
        // Marks the interstitial as already seen so the splash goes home;
        // firstRunShowsTheInterstitialBeforeHome leaves this out.
        SharedPreferencesHelper.saveNotificationsInterstitial(app);

        Robolectric.buildActivity(SplashActivity.class).setup();

        // Read without waiting: with a saved place, home has already been started by the end of
        // setup.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("fromSplash", false));
        assertEquals("Galway", DataSingleton.getDataSingleton().city);
        assertEquals("Connacht", DataSingleton.getDataSingleton().province);
        // The stored string "53.2707" is parsed into a double, so a small tolerance is used.
        assertEquals(53.2707, DataSingleton.getDataSingleton().lat, 1e-6);
    }

    @Test
    public void deviceLocationIsLookedUpAndShownOnHome() {
        SharedPreferencesHelper.saveNotificationsInterstitial(app);
        // A fix in Cork; the county and province are looked up from it.
        deviceAt(51.9, -8.47);

        Robolectric.buildActivity(SplashActivity.class).setup();

        Intent intent = nextStarted();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Cork", DataSingleton.getDataSingleton().county);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Cork", ((TextView) home.findViewById(R.id.locationSevenDayTextView)).getText().toString());
        // Cork lies in Munster, so the regional banner reads "Munster - REGIONAL".
        assertEquals("Munster - REGIONAL", ((TextView) home.findViewById(R.id.regionalBannerTextView)).getText().toString());
    }

    @Test
    public void permissionIsAskedAndItsAnswerHandled() throws Exception {
        SharedPreferencesHelper.saveNotificationsInterstitial(app);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Request code 1 is passed back in both results below.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // Removes the intent recorded for the permission dialog so that nextStarted sees the
        // splash's own next start.
        shadowOf(app).getNextStartedActivity(); // the permission dialog

        // Denied: the default place is looked up, and location is no longer asked for.
        splash.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(DataSingleton.getDataSingleton().locationPermissionDenied);
        assertEquals("Dublin", DataSingleton.getDataSingleton().city);

        // Granted: the device's place is used.
        TestSupport.resetData();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(app).getNextStartedActivity();
        deviceAt(53.2707, -9.0568);
        splash.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Galway", DataSingleton.getDataSingleton().city);
    }

    @Test
    public void deniedPermissionGoesHomeEvenWhenTheLookupFails() throws Exception {
        SharedPreferencesHelper.saveNotificationsInterstitial(app);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(app).getNextStartedActivity(); // the permission dialog
        // Serves an empty places list for the lookup; try-with-resources restores the normal reply
        // afterwards. The splash must still reach home.
        try (AutoCloseable noPlaces = TestSupport.serveWith("places.json", "[]")) {
            splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void firstRunShowsTheInterstitialBeforeHome() {
        SharedPreferencesHelper.addRecentSearch(app, "3", "Galway", "Connacht", "Galway, Co. Galway", "Galway", "53.2707", "-9.0568");
        SharedPreferencesHelper.saveUseMyLocationFlag(app, false);

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Without the interstitial flag saved, the splash opens NotificationsInterstitialActivity
        // before home.
        assertEquals(NotificationsInterstitialActivity.class.getName(), intent.getComponent().getClassName());

        NotificationsInterstitialActivity interstitial = Robolectric.buildActivity(NotificationsInterstitialActivity.class, intent).setup().get();
        interstitial.findViewById(R.id.continueButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(interstitial.isFinishing());
        // After continue, the show-once flag is stored as the string "true".
        assertEquals("true", SharedPreferencesHelper.getShowNotificationsInterstitialOnceFlag(app));
    }
}
