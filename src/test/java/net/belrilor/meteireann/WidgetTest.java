/*
 * Robolectric tests of SimpleWidgetProvider, the home-screen weather widget. They place widgets
 * through the shadow AppWidgetManager, fill them from the local API server for the device's
 * location or else DataSingleton's county, and cover refresh taps, the tap that opens the splash,
 * and update scheduling through WorkManager or, without it, AlarmManager. setUp installs a fresh
 * WorkManager and sets the county to Dublin before each test. Tests then poll the views inflated
 * from the widget's RemoteViews until the replies show. receives() counts provider onReceive calls
 * from the log, so tests can check how many updates ran.
 */
package net.belrilor.meteireann;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.WidgetUpdateScheduler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    Application app;
    AppWidgetManager awm;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        awm = AppWidgetManager.getInstance(app);
        Configuration c = new Configuration.Builder().build();
        // Setting a delegate makes WorkManager.getInstance return this instance without the app's
        // own initialisation, so each test starts with no scheduled work.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, c, new WorkManagerTaskExecutor(c.getTaskExecutor())));
        // The county used when no location is available, so widgets without a location show
        // Dublin.
        DataSingleton.getDataSingleton().myCounty = "Dublin";
    }

    String text(int id, int view) {
        // Reads the view Robolectric inflated from the widget's latest RemoteViews, so each call
        // sees the most recent update.
        return ((TextView) shadowOf(awm).getViewFor(id).findViewById(view)).getText().toString();
    }

    int image(int id, int view) {
        return shadowOf(((ImageView) shadowOf(awm).getViewFor(id).findViewById(view)).getDrawable()).getCreatedFromResId();
    }

    static long receives() {
        // Counts log lines tagged SimpleWidgetProvider that begin with "onReceive". The counts
        // compare a before and an after, since log lines from earlier in the test stay in the log.
        return ShadowLog.getLogsForTag("SimpleWidgetProvider").stream().filter(l -> l.msg.startsWith("onReceive")).count();
    }

    int placed() {
        int id = shadowOf(awm).createWidget(SimpleWidgetProvider.class, R.layout.met_widget);
        // The temperature becomes a number (digits and dots only) once the observations reply has
        // been bound, which marks the widget as filled.
        TestSupport.waitFor(() -> text(id, R.id.tempNumber).matches("[\\d.]+"));
        return id;
    }

    List<WorkInfo> work() throws Exception {
        // The widget's periodic work is enqueued under this unique name; get() blocks until the
        // query's future completes.
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("widget_update_work").get();
    }

    /** Moves the device to Cork, where the network provider knows it. */
    void inCork() {
        Location cork = new Location(LocationManager.NETWORK_PROVIDER);
        cork.setLatitude(51.9);
        cork.setLongitude(-8.47);
        // Set as the network provider's last known fix, which the widget reads once location
        // permission is granted.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, cork);
    }

    @Test
    public void placedWidgetIsFilledForTheDevicesPlace() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        inCork();
        int id = shadowOf(awm).createWidget(SimpleWidgetProvider.class, R.layout.met_widget);
        // The yellow circle temperature icon appears once Cork's observation has been bound.
        TestSupport.waitFor(() -> image(id, R.id.tempImageView) == R.drawable.yellow_circle);
        assertTrue(text(id, R.id.countyTimeTextView).matches("Cork \\d\\d:00"));
        int symbol = image(id, R.id.weatherImageView);
        // The weather symbol has day and night forms, and which one appears depends on the hour
        // the test runs, so either is accepted.
        assertTrue(symbol == R.drawable.y05d || symbol == R.drawable.y05n);
        assertTrue(!text(id, R.id.weatherTextView).isEmpty());
        assertEquals("12.9", text(id, R.id.tempNumber));
        assertEquals("26", text(id, R.id.windNumber));
        assertEquals(R.drawable.wind_arrow_11, image(id, R.id.windImageView));
        assertEquals("Rain\n1.4mm", text(id, R.id.rainTextView));
        assertEquals("Humidity\n86%", text(id, R.id.humidityTextView));
        assertEquals("Pressure\n1009 hPa", text(id, R.id.pressureTextView));
    }

    @Test
    public void aCountyNameWithASpaceAsksForItsFirstWord() throws Exception {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        inCork();
        // places.json is read from the working directory and its county renamed to "Cork City".
        // This replacement is then served for the rest of the block.
        String places = Files.readString(Path.of("stubs", "data", "places.json")).replace("\"county\":\"Cork\"", "\"county\":\"Cork City\"");
        List<String> urls = new ArrayList<>();
        VolleySingleton.getInstance(app).getRequestQueue().addRequestFinishedListener(r -> urls.add(r.getUrl()));
        try (AutoCloseable s = TestSupport.serveWith("places.json", places)) {
            int id = shadowOf(awm).createWidget(SimpleWidgetProvider.class, R.layout.met_widget);
            // Waits for at least three finished requests as well, so the places and observation
            // requests have all been recorded before the URLs are checked.
            TestSupport.waitFor(() -> image(id, R.id.tempImageView) == R.drawable.yellow_circle && urls.size() >= 3);
            assertTrue(text(id, R.id.countyTimeTextView).matches("Cork City \\d\\d:00"));
            assertEquals("12.9", text(id, R.id.tempNumber));
        }
        // Checked after the block, when the original data is back: the label keeps the full name
        // "Cork City", while no request URL contains a space.
        for (String url : urls) assertFalse(url, url.contains(" "));
    }

    @Test
    public void withoutPermissionEveryWidgetShowsTheDefaultPlaceAndTheLastSectorArrow() throws Exception {
        JSONObject obs = new JSONObject(Files.readString(Path.of("stubs", "data", "observations.json")));
        // The direction is changed before the data is served, so the expected arrow comes from
        // this value and not from the file's own.
        obs.getJSONObject("Dublin").put("windDirection", 350);
        try (AutoCloseable s = TestSupport.serveWith("observations.json", obs.toString())) {
            // Two widgets with no location permission; both must fall back to Dublin and show the
            // same arrow.
            int[] ids = shadowOf(awm).createWidgets(SimpleWidgetProvider.class, R.layout.met_widget, 2);
            for (int id : ids) {
                TestSupport.waitFor(() -> text(id, R.id.tempNumber).equals("12.4"));
                assertTrue(text(id, R.id.countyTimeTextView).startsWith("Dublin "));
                assertEquals(R.drawable.wind_arrow_15, image(id, R.id.windImageView));
            }
        }
    }

    @Test
    public void tappingTheBodyOpensTheSplash() {
        shadowOf(awm).getViewFor(placed()).performClick();
        // Tapping the widget body starts SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachRefreshTapUpdatesTheWidgetOnce() throws Exception {
        int id = placed();
        // The baseline after placing, so only the taps' receives are counted.
        long placing = receives();
        int[] taps = {R.id.refreshImageView, R.id.rainTextView, R.id.humidityTextView, R.id.pressureTextView};
        int[] done = {0};
        VolleySingleton.getInstance(app).getRequestQueue().addRequestFinishedListener(r -> done[0]++);
        for (int i = 0; i < taps.length; i++) {
            shadowOf(awm).getViewFor(id).findViewById(taps[i]).performClick();
            // A final copy of the loop counter for the lambda. Each tap must finish exactly one
            // more request before the next tap.
            int n = i + 1;
            TestSupport.waitFor(() -> done[0] == n);
        }
        // Four taps give exactly four more onReceive calls, and no work tagged immediate_update is
        // left, so a tap is not also handled through a worker.
        assertEquals(placing + 4, receives());
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag("immediate_update").get().isEmpty());
    }

    @Test
    public void refreshTapOnTheFirstOfTwoWidgetsUpdatesBoth() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        // Permission is granted, but no location is known yet, so both widgets start in Dublin.
        int first = placed(), second = placed();
        assertTrue(text(first, R.id.countyTimeTextView).startsWith("Dublin "));
        inCork();
        shadowOf(awm).getViewFor(first).findViewById(R.id.refreshImageView).performClick();
        // After the move to Cork, a refresh on the first widget brings both widgets to Cork.
        TestSupport.waitFor(() -> text(first, R.id.countyTimeTextView).startsWith("Cork ") && text(second, R.id.countyTimeTextView).startsWith("Cork "));
    }

    @Test
    public void placingSchedulesTheUpdatesAndRemovingTheLastCancelsThem() throws Exception {
        int id = placed();
        // Placing a widget enqueues one unique periodic work request tagged widget_update.
        assertEquals(1, work().size());
        assertTrue(work().get(0).getTags().contains("widget_update"));
        assertEquals(WorkInfo.State.ENQUEUED, work().get(0).getState());
        // APPWIDGET_DISABLED, sent when the last widget is removed, cancels that work.
        shadowOf(awm).getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(WorkInfo.State.CANCELLED, work().get(0).getState());
    }

    @Test
    public void workerSendsTheWidgetsAnUpdate() {
        placed();
        long placing = receives();
        WidgetUpdateScheduler.triggerImmediateUpdate(app);
        // Triggering an immediate update brings exactly one more onReceive.
        TestSupport.waitFor(() -> receives() == placing + 1);
    }

    @Test
    public void withoutWorkManagerTheAlarmIsSet() {
        // With no delegate set, the provider handles APPWIDGET_ENABLED by setting an alarm instead
        // of scheduling work.
        WorkManagerImpl.setDelegate(null);
        new SimpleWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        ShadowAlarmManager.ScheduledAlarm a = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm is due about 70 minutes from now, within a minute either way. Its
        // PendingIntent sends APPWIDGET_UPDATE to the provider.
        assertTrue(Math.abs(a.getTriggerAtMs() - System.currentTimeMillis() - 70 * 60000) < 60000);
        Intent i = shadowOf(a.operation).getSavedIntent();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, i.getAction());
        assertEquals(SimpleWidgetProvider.class.getName(), i.getComponent().getClassName());
    }
}
