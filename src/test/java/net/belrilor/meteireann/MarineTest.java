/*
 * Robolectric tests of the four marine forecast screens against the server started by TestSupport.
 * Each screen is opened and its RecyclerView is polled until an adapter is set. The rows that
 * adapter binds are then read back as headings and field texts, where a hidden field reads as
 * null. Tests check row order and content for each screen, that one recycled view holder shows the
 * same fields as freshly bound rows, the analytics log line, and the warning badge drawn from
 * DataSingleton.highestMarineWarningLevel. The level is reset to green before each test, and one
 * test serves a filtered warnings file only for the duration of a try block.
 */
package net.belrilor.meteireann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.belrilor.meteireann.utils.DataSingleton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MarineTest {
    /**
     * Screens that share the marine warning badge; the badge tests loop over them.
     */
    static final List<Class<? extends Activity>> SCREENS = List.of(MarineSeaAreaActivity.class, MarineInlandLakesActivity.class,
            MarineSeaCrossingsActivity.class, MarineCoastalActivity.class);

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void green() {
        // Reset before every test so a level set by one test does not carry into the next.
        DataSingleton.getDataSingleton().highestMarineWarningLevel = "green";
    }

    static <T extends Activity> T open(Class<T> c) {
        T a = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // The adapter is set asynchronously once the screen's data arrives, so the wait covers the
        // load.
        TestSupport.waitFor(() -> rv.getAdapter() != null);
        return a;
    }

    /** Each row of the screen's list, bound by its adapter. */
    static List<View> rows(Activity a) {
        return WarningsTest.rows(a.findViewById(R.id.recyclerView));
    }

    static String text(View v, int id) {
        TextView t = v.findViewById(id);
        // Returns null for a hidden TextView, so a check can tell a hidden field from an empty
        // one.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    static List<String> headings(Activity a) {
        List<String> l = new ArrayList<>();
        // One entry per row, null where the row hides its heading.
        for (View r : rows(a)) l.add(text(r, R.id.headingTextView));
        return l;
    }

    static int badge(Activity a) {
        // Robolectric records the resource a drawable was created from, so the badge is compared
        // by resource id.
        return shadowOf(((ImageView) a.findViewById(R.id.warningSquareImageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void seaAreaShowsWarningsSituationReportsAndOutlookInOrder() {
        MarineSeaAreaActivity a = open(MarineSeaAreaActivity.class);
        // The decor view is the root, so the lookup searches the whole window, not only the list.
        assertTrue(text(a.getWindow().getDecorView(), R.id.forecastSubTextView).matches("Forecast issued at: \\d\\d:00 .+, valid until .+"));
        List<String> h = headings(a);
        // Index 1 is left out because its heading carries a time: 0 and 2 to 4 are warnings, 5 to
        // 10 are the six stations, 1 is the situation report and 11 the outlook, 12 rows in all.
        assertEquals(List.of("Small craft warning", "Wind warning for Donegal, Galway, Mayo and Kerry", "Rainfall warning for Cork and Kerry",
                "Storm warning", "Malin Head", "Belmullet", "Mace Head", "Valentia", "Roches Point", "Dublin Bay"),
                List.of(h.get(0), h.get(2), h.get(3), h.get(4), h.get(5), h.get(6), h.get(7), h.get(8), h.get(9), h.get(10)));
        List<View> r = rows(a);
        assertTrue(h.get(1).startsWith("Meteorological situation at "));
        // The situation row carries the small craft warning state and the situation text.
        assertEquals("In effect", text(r.get(1), R.id.smallCraftWarningTextView));
        assertTrue(text(r.get(1), R.id.textTextView).startsWith("A depression west of Ireland"));
        View malin = r.get(5);
        assertTrue(text(malin, R.id.windTextView).matches("[NESW]{1,3} \\d+"));
        assertTrue(!text(malin, R.id.weatherTextView).isEmpty() && !text(malin, R.id.visibilityTextView).isEmpty());
        // A station row shows wind, weather and visibility but hides its free text, so text
        // returns null.
        assertEquals(null, text(malin, R.id.textTextView));
        assertEquals(12, r.size());
        assertTrue(h.get(11).startsWith("Outlook for 24 hours from "));
        assertTrue(text(r.get(11), R.id.text2TextView).startsWith("Forecast issued at "));
    }

    @Test
    public void seaAreaRowsKeepTheirFieldsWhenTheListRecyclesTheirViews() {
        MarineSeaAreaActivity a = open(MarineSeaAreaActivity.class);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // One holder is created and rebound to each position, as a scrolling list would recycle
        // it; comparing against freshly bound rows catches a binding that shows a field for one
        // row and never hides it again for the next.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        List<View> fresh = rows(a);
        int n = fresh.size();
        // One view shows every row in turn, down the list and back, as a scrolled list recycles it.
        for (int k = 0; k < 2 * n; k++) {
            // i runs 0 to n-1 and then back down; with n = 12, k = 12 gives i = 11 and k = 23
            // gives i = 0, so each row is bound after both a row above it and a row below it.
            int i = k < n ? k : 2 * n - 1 - k;
            rv.getAdapter().bindViewHolder(h, i);
            assertEquals(fields(fresh.get(i)), fields(h.itemView));
        }
    }

    /** Whether a sea area row shows each field that it can hide. */
    static List<Integer> fields(View r) {
        // Visibility constants of the hideable fields in a fixed order, so two rows compare as
        // equal lists.
        List<Integer> l = new ArrayList<>();
        for (int id : new int[]{R.id.textTextView, R.id.text2TextView, R.id.smallCraftWarningLayout, R.id.windLayout, R.id.weatherLayout, R.id.swellLayout, R.id.visibilityLayout})
            l.add(r.findViewById(id).getVisibility());
        return l;
    }

    @Test
    public void seaAreaLogsItsOwnScreenName() {
        // Cleared first, so the first FirebaseAnalytics entry is the one logged when this screen
        // opens.
        ShadowLog.clear();
        open(MarineSeaAreaActivity.class);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("item_name=Sea_Area_Forecast_Android"));
    }

    @Test
    public void inlandLakesShowsIssueSituationAndOneRowALake() {
        MarineInlandLakesActivity a = open(MarineInlandLakesActivity.class);
        View d = a.getWindow().getDecorView();
        assertTrue(text(d, R.id.dateTextView).matches("Issued at \\d\\d:00 \\w+ \\d+ \\w+"));
        // The issue time, the situation title and the situation text sit in the header rather than
        // in the list; the list then has one row per lake.
        assertEquals("Meteorological situation", text(d, R.id.meterologicalSituationTitleTextView));
        assertTrue(text(d, R.id.meterologicalSituationTextTextView).startsWith("A depression west of Ireland"));
        assertEquals(List.of("Lough Derg", "Lough Ree", "Lough Corrib", "Lough Gill"), headings(a));
        View derg = rows(a).get(0);
        assertTrue(text(derg, R.id.windTextView).matches("\\w+.* force \\d+"));
        assertTrue(!text(derg, R.id.outlookTextView).isEmpty() && !text(derg, R.id.windsOvernightTextView).isEmpty());
    }

    @Test
    public void seaCrossingsShowsStateOfSeaAndOneRowACrossing() {
        MarineSeaCrossingsActivity a = open(MarineSeaCrossingsActivity.class);
        // The crossings header reads "State of Sea until" followed by the hour and the date.
        assertTrue(text(a.getWindow().getDecorView(), R.id.dateTextView).matches("State of Sea until \\d\\d:00 \\w+ \\d+ \\w+"));
        assertEquals(List.of("Dublin to Holyhead", "Rosslare to Fishguard", "Cork to Roscoff"), headings(a));
        assertTrue(!text(rows(a).get(0), R.id.textTextView).isEmpty());
    }

    @Test
    public void coastalShowsIssueTimeAndOneRowAStation() {
        MarineCoastalActivity a = open(MarineCoastalActivity.class);
        assertTrue(text(a.getWindow().getDecorView(), R.id.reportTimeTextView).matches("Issued at \\d\\d:00 \\w+ \\d+ \\w+"));
        assertEquals(List.of("Malin Head", "Belmullet", "Mace Head", "Valentia", "Roches Point", "Dublin Bay"), headings(a));
        // A coastal row joins wind, weather, visibility and pressure in one text: a direction and
        // a force, two free parts, then a value in hPa.
        assertTrue(text(rows(a).get(0), R.id.textTextView).matches("[NESW]{1,3} \\d+, .+, visibility .+, \\d+ hPa"));
    }

    @Test
    public void badgeShowsTheMarineLevelAndOpensWarnings() {
        // Every screen maps Orange to the warningorange drawable, and tapping the badge opens
        // tabbed warnings without finishing the marine screen.
        DataSingleton.getDataSingleton().highestMarineWarningLevel = "Orange";
        for (Class<? extends Activity> c : SCREENS) {
            Activity a = open(c);
            // The screen's class name is the assertion message, so a failure names the screen.
            assertEquals(c.getSimpleName(), R.drawable.warningorange, badge(a));
            a.findViewById(R.id.marineWarningLayout).performClick();
            assertEquals(TabbedWarningsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(!a.isFinishing());
        }
    }

    @Test
    public void greenLevelHidesTheBadge() {
        for (Class<? extends Activity> c : SCREENS) {
            Activity a = open(c);
            // On green, the sea crossings screen keeps the badge layout visible but hides the
            // image inside it, while the other screens hide the whole layout.
            boolean crossings = c == MarineSeaCrossingsActivity.class;
            assertEquals(c.getSimpleName(), crossings ? View.VISIBLE : View.GONE, a.findViewById(R.id.marineWarningLayout).getVisibility());
            assertEquals(View.GONE, a.findViewById(crossings ? R.id.warningSquareImageView : R.id.marineWarningLayout).getVisibility());
        }
    }

    @Test
    public void smallCraftOnlyReplyShowsTheSmallCraftBadge() throws Exception {
        // Keeps every non-marine warning and only the small-craft marine ones; the rebuilt reply
        // is served only inside the try block.
        JSONArray all = new JSONArray(Files.readString(Path.of("stubs", "data", "warnings.json"))), kept = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject w = all.getJSONObject(i);
            if (!w.getString("category").equals("marine") || w.getString("type").equals("small-craft")) kept.put(w);
        }
        DataSingleton.getDataSingleton().highestMarineWarningLevel = "yellow";
        try (AutoCloseable s = TestSupport.serveWith("warnings.json", kept.toString())) {
            // With level yellow and only small-craft marine warnings, every screen shows the
            // small_craft drawable as its badge.
            for (Class<? extends Activity> c : SCREENS) assertEquals(c.getSimpleName(), R.drawable.small_craft, badge(open(c)));
        }
    }
}
