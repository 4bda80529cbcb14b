/*
 * Robolectric tests for warning subscriptions and push notifications. open answers the
 * notification permission prompt on a fresh MyNotificationsActivity, and loggedIn waits until the
 * search button shows. add chains addScreen, pick and update on AddWarningActivity, then back()
 * re-resumes the list screen and returns its rows. next follows the intent the current screen just
 * started and builds that activity with it, so the edit screen receives the tapped row. The server
 * is started once for the class; real spinner selection is switched on for the class and switched
 * off after it.
 */
package net.belrilor.meteireann;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static net.belrilor.meteireann.WarningsTest.res;
import static net.belrilor.meteireann.WarningsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Kept so back() can pause and resume the same list screen.
     */
    ActivityController<MyNotificationsActivity> c;
    MyNotificationsActivity m;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
        // Switches Robolectric to real spinner selection for this class only; spinners() clears
        // the property so other test classes are unaffected.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void spinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** First visit to "My notifications": answers the permission prompt. */
    void open(boolean grant) {
        // Empties the held subscriptions so every test starts without rows.
        DataSingleton.getDataSingleton().subscriptions = new ArrayList<>();
        c = Robolectric.buildActivity(MyNotificationsActivity.class).setup();
        m = c.get();
        // The screen must request POST_NOTIFICATIONS on first launch. The request code and
        // permissions are passed back unchanged in the result.
        ShadowActivity.PermissionsRequest r = shadowOf(m).getLastRequestedPermission();
        assertEquals(POST_NOTIFICATIONS, r.requestedPermissions[0]);
        // Granting in the shadow application too keeps later permission checks consistent with the
        // result handed to the screen.
        if (grant) shadowOf(m.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        m.onRequestPermissionsResult(r.requestCode, r.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    void loggedIn() {
        open(true);
        // The search button becoming visible is taken as the end of registration, login and list
        // loading.
        TestSupport.waitFor(() -> m.findViewById(R.id.searchButton).getVisibility() == View.VISIBLE);
    }

    /** Back on the list screen: its rows once the subscriptions have arrived. */
    List<View> back() {
        // Runs the pause and resume path, as when the user returns from the add or edit screen.
        // Rows are read only once the list is visible.
        c.pause().resume();
        RecyclerView rv = m.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> rv.getVisibility() == View.VISIBLE);
        return WarningsTest.rows(rv);
    }

    <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns. The assert fails if the screen
        // started a different class than expected.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    static void pick(Activity a, int spinner, String label) {
        Spinner s = a.findViewById(spinner);
        // Selects by label so the tests don't depend on item order; with no matching label, the
        // assert below fails. Idling the main looper lets callbacks posted by the selection run
        // before the check.
        for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).toString().equals(label)) s.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(label, s.getSelectedItem().toString());
    }

    static String selected(Activity a, int spinner) {
        return ((Spinner) a.findViewById(spinner)).getSelectedItem().toString();
    }

    static void update(Activity a) {
        a.findViewById(R.id.updateButton).performClick();
        // Waits for the screen to finish itself, which the tests take as the update having gone
        // through.
        TestSupport.waitFor(a::isFinishing);
    }

    AddWarningActivity addScreen() {
        m.findViewById(R.id.searchButton).performClick();
        return next(m, AddWarningActivity.class);
    }

    List<View> add(String area, String level, String type) {
        AddWarningActivity a = addScreen();
        pick(a, R.id.areaSpinner, area);
        pick(a, R.id.levelSpinner, level);
        pick(a, R.id.typeSpinner, type);
        update(a);
        return back();
    }

    /**
     * Checks one list row: area text, type text and the level icon's drawable.
     */
    static void row(View r, String area, String type, int icon) {
        assertEquals(area, text(r, R.id.locationTextView));
        assertEquals(type, text(r, R.id.typeTextView));
        assertEquals(icon, res(r, R.id.warningLevelImageView));
    }

    @Test
    public void firstVisitAsksPermissionThenRegistersLogsInAndLoadsTheLists() {
        loggedIn();
        // Any value but the string "null" shows a token was stored; the denied case below expects
        // exactly "null".
        assertNotEquals("null", SharedPreferencesHelper.getToken(m));
        assertEquals(View.GONE, m.findViewById(R.id.progressBar).getVisibility());
        DataSingleton d = DataSingleton.getDataSingleton();
        // Lookup data loaded at login maps display labels to codes, e.g. "All Sea Areas" to "EI8".
        assertEquals("EI8", d.areaMap.get("All Sea Areas"));
        assertEquals("rain", d.typeMap.get("Rain"));
        assertEquals(Arrays.asList("Yellow & Above", "Orange & Above", "Red & Above"), d.levelKeyArray);
        assertEquals(Collections.emptyList(), back());
        // With no rows the instruction text stays hidden; after the first add it must be visible.
        assertEquals(View.GONE, m.findViewById(R.id.instructionTextView).getVisibility());
    }

    @Test
    public void deniedPermissionClosesTheScreen() {
        open(false);
        assertTrue(m.isFinishing());
        assertEquals("null", SharedPreferencesHelper.getToken(m));
    }

    @Test
    public void belowAndroid13WithNotificationsOffThePromptStaysUntilOk() {
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to run on API 32, below Android 13 where POST_NOTIFICATIONS was added, so the
        // screen must handle disabled notifications with its own dialog. The finally block
        // restores the real level so other tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
            m = Robolectric.buildActivity(MyNotificationsActivity.class).setup().get();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertFalse(m.isFinishing());
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs what the OK click posts, after which the screen is finishing.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(m.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void addPostsTheWholeListWithTheNewEntryAndAllSeaAreasFixesLevelAndType() {
        loggedIn();
        AddWarningActivity a = addScreen();
        pick(a, R.id.areaSpinner, "Kerry");
        // With only an area picked, update must show the validation toast and keep the screen
        // open.
        a.findViewById(R.id.updateButton).performClick();
        assertEquals("Please select an area, type and level", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        pick(a, R.id.levelSpinner, "Orange & Above");
        // The warning image follows the level choice straight away: "Orange & Above" shows
        // warningorange.
        assertEquals(R.drawable.warningorange, res(a.getWindow().getDecorView(), R.id.warningImageView));
        pick(a, R.id.typeSpinner, "Rain");
        update(a);
        // The update request is logged without the user's token.
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) assertFalse(l.msg, l.msg.contains(SharedPreferencesHelper.getToken(m)));
        List<View> r = back();
        assertEquals(1, r.size());
        row(r.get(0), "Kerry", "Rain", R.drawable.warningorange);
        assertEquals(View.VISIBLE, m.findViewById(R.id.instructionTextView).getVisibility());

        a = addScreen();
        // Choosing "All Sea Areas" forces level "Yellow & Above" and type "All Marine" and
        // disables both spinners, so update can be pressed with no further picks.
        pick(a, R.id.areaSpinner, "All Sea Areas");
        assertEquals("Yellow & Above", selected(a, R.id.levelSpinner));
        assertFalse(a.findViewById(R.id.levelSpinner).isEnabled());
        assertEquals("All Marine", selected(a, R.id.typeSpinner));
        assertFalse(a.findViewById(R.id.typeSpinner).isEnabled());
        update(a);
        r = back();
        assertEquals(2, r.size());
        row(r.get(0), "Kerry", "Rain", R.drawable.warningorange);
        // The earlier Kerry row stays first and the new entry follows it, with the forced yellow
        // level icon.
        row(r.get(1), "All Sea Areas", "All Marine", R.drawable.warningyellow);
    }

    @Test
    public void anotherAreaAfterAllSeaAreasLetsTheLevelBeChosenAgain() {
        loggedIn();
        AddWarningActivity a = addScreen();
        pick(a, R.id.areaSpinner, "All Sea Areas");
        // After switching from "All Sea Areas" to Cork, the level spinner must be usable again and
        // the type reset to its "Select type" prompt.
        assertFalse(a.findViewById(R.id.levelSpinner).isClickable());
        pick(a, R.id.areaSpinner, "Cork");
        assertTrue(a.findViewById(R.id.levelSpinner).isEnabled());
        assertTrue(a.findViewById(R.id.levelSpinner).isClickable());
        assertEquals("Select type", selected(a, R.id.typeSpinner));
        pick(a, R.id.levelSpinner, "Red & Above");
    }

    @Test
    public void editPresetsTheRowUpdateReplacesItAndDeleteRemovesIt() {
        loggedIn();
        add("Kerry", "Orange & Above", "Rain");
        List<View> r = add("Cork", "Yellow & Above", "Wind");
        // Tapping the first row opens the edit screen with that row's area, level and type
        // preselected.
        r.get(0).performClick();
        EditWarningActivity e = next(m, EditWarningActivity.class);
        assertEquals("Kerry", selected(e, R.id.areaSpinner));
        assertEquals("Orange & Above", selected(e, R.id.levelSpinner));
        assertEquals("Rain", selected(e, R.id.typeSpinner));
        pick(e, R.id.levelSpinner, "Red & Above");
        pick(e, R.id.typeSpinner, "Fog");
        update(e);
        r = back();
        // The edited row keeps its place with red level and Fog type; the Cork row is unchanged.
        row(r.get(0), "Kerry", "Fog", R.drawable.warningred);
        row(r.get(1), "Cork", "Wind", R.drawable.warningyellow);

        r.get(0).performClick();
        e = next(m, EditWarningActivity.class);
        // On the edit screen the button with id searchButton deletes the row; the row is gone once
        // the screen finishes.
        e.findViewById(R.id.searchButton).performClick();
        TestSupport.waitFor(e::isFinishing);
        r = back();
        assertEquals(1, r.size());
        row(r.get(0), "Cork", "Wind", R.drawable.warningyellow);
    }

    @Test
    public void returningUserWhoseRegionsArriveLastSeesTheAddButtonAndEveryRowsArea() throws Exception {
        loggedIn();
        add("Kerry", "Orange & Above", "Rain");
        add("Cork", "Yellow & Above", "Wind");
        // Clears held data, so the new screen must fetch every list again while the server still
        // keeps the two subscriptions.
        TestSupport.resetData();
        JSONObject kept = TestSupport.server.obj("notifications");
        CountDownLatch regions = new CountDownLatch(1);
        // The stand-in holds the regions reply back until the other three loads have finished.
        TestSupport.server.data.put("notifications", new JSONObject(kept.toString()) {
            @Override
            public JSONObject getJSONObject(String name) throws JSONException {
                if (name.equals("regions")) {
                    try {
                        regions.await();
                    } catch (InterruptedException e) {
                        throw new JSONException(e.toString());
                    }
                }
                return super.getJSONObject(name);
            }
        });
        try {
            m = Robolectric.buildActivity(MyNotificationsActivity.class).setup().get();
            // Types and subscriptions must both be loaded while the regions reply is still held
            // back.
            TestSupport.waitFor(() -> m.typeReady && m.areSubscriptionsLoaded);
        } finally {
            // The finally block releases the latch and puts the original object back even if the
            // wait fails, so no blocked thread or altered data reaches later tests.
            regions.countDown();
            TestSupport.server.data.put("notifications", kept);
        }
        RecyclerView rv = m.findViewById(R.id.recyclerView);
        // Even with the regions arriving last, the add button must appear and both rows must show
        // their area names.
        TestSupport.waitFor(() -> m.findViewById(R.id.searchButton).getVisibility() == View.VISIBLE && rv.getChildCount() == 2);
        assertEquals(View.GONE, m.findViewById(R.id.progressBar).getVisibility());
        row(rv.getChildAt(0), "Kerry", "Rain", R.drawable.warningorange);
        row(rv.getChildAt(1), "Cork", "Wind", R.drawable.warningyellow);
    }

    @Test
    public void pushMessagePostsANotificationThatOpensWarningsAndNewTokenIsStored() {
        MetFirebaseMessagingService s = Robolectric.setupService(MetFirebaseMessagingService.class);
        NotificationManager nm = s.getSystemService(NotificationManager.class);
        // A data-only message with no notification part must post nothing.
        s.onMessageReceived(new RemoteMessage("push", Collections.singletonMap("id", "1"), null));
        assertEquals(0, shadowOf(nm).size());
        // A message with a notification part posts one notification on the default channel, and
        // that channel must exist afterwards.
        s.onMessageReceived(new RemoteMessage("push", Collections.emptyMap(), new RemoteMessage.Notification("Orange rain warning for Cork")));
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals(s.getString(R.string.default_notification_channel_id), n.getChannelId());
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertEquals("Orange rain warning for Cork", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap intent opens TabbedWarningsActivity. NEW_TASK is required because it is started
        // from a service rather than an activity.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TabbedWarningsActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        s.onNewToken("token-2");
        // A new token is stored in the preferences file "_" under the key "fb".
        assertEquals("token-2", s.getSharedPreferences("_", 0).getString("fb", null));
    }
}
