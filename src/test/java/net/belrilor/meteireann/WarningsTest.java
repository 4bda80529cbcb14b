/*
 * Robolectric tests of the warnings screens: the three-day tabbed activity and its day pages, the
 * home screen's warnings summary, the flat WarningsActivity list, and the Warning JSON parser.
 * Most tests build an activity whose requests go to the local API server that TestSupport starts
 * once per JVM. They then poll with TestSupport.waitFor, which idles the main looper, until the
 * replies have been bound into views. After that they compare texts, drawable resource ids and
 * background colours. The rows and titles helpers bind every adapter row by hand, so the
 * assertions cover rows that a RecyclerView would never lay out. DataSingleton's
 * highestMarineWarningLevel is shared state: some tests set it before starting and check it
 * afterwards.
 */
package net.belrilor.meteireann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import net.belrilor.meteireann.adapters.Warnings2Adapter;
import net.belrilor.meteireann.adapters.WarningsAdapter;
import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.warnings.Warning;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WarningsTest {
    /**
     * The text a category row shows when that category has no warnings; it appears in the expected
     * title lists.
     */
    static final String NONE = "Currently no warnings in effect.";
    /**
     * The activity built by the last start(); tabs() and page() read from it, so each test calls
     * start() before them.
     */
    TabbedWarningsActivity a;

    @BeforeClass
    public static void server() throws Exception {
        // Runs before any test in the class; because startServer does nothing once the JVM has
        // started a server, later test classes reuse the same one.
        TestSupport.startServer();
    }

    static String day(String pattern, int plus) {
        // Formats today shifted by plus days in the default locale, matching how the app formats
        // the same dates. The multiplication is done in long, so plus = -1 gives yesterday and
        // plus = 2 gives the day after tomorrow.
        return new SimpleDateFormat(pattern).format(new Date(new Date().getTime() + plus * 86400000L));
    }

    static int res(Drawable d) {
        // The resource id Robolectric recorded when the drawable was loaded, which lets tests
        // compare icons by their R.drawable id.
        return shadowOf(d).getCreatedFromResId();
    }

    static int res(View v, int id) {
        // Assumes the view with this id is an ImageView; any other view type fails with a
        // ClassCastException.
        return res(((ImageView) v.findViewById(id)).getDrawable());
    }

    static String text(View v, int id) {
        TextView t = v.findViewById(id);
        // Gives an empty string when the row lacks the view, so a header row with no text lands in
        // titles as "".
        return t == null ? "" : t.getText().toString().trim();
    }

    /** Binds every row of the list through its adapter and gives the row views. */
    static List<View> rows(RecyclerView rv) {
        // Rows are created and bound straight through the adapter, with a fresh holder each, so
        // rows outside the screen are included and nothing waits on layout.
        RecyclerView.Adapter ad = rv.getAdapter();
        List<View> l = new ArrayList<>();
        for (int i = 0; i < ad.getItemCount(); i++) {
            RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
            ad.bindViewHolder(h, i);
            l.add(h.itemView);
        }
        return l;
    }

    /** Each row's status line, or its text when it has none. */
    static List<String> titles(List<View> rows) {
        List<String> l = new ArrayList<>();
        // A row with neither view, such as the map header, yields "", which is why each day page's
        // expected list starts with "".
        for (View r : rows) l.add(r.findViewById(R.id.statusTextView) != null ? text(r, R.id.statusTextView) : text(r, R.id.textView));
        return l;
    }

    Button[] tabs() {
        // Array index equals the day offset: 0 is today and 2 is the day after tomorrow.
        return new Button[]{a.findViewById(R.id.tabButton1), a.findViewById(R.id.tabButton2), a.findViewById(R.id.tabButton3)};
    }

    /** The page of the given day, once its summary and list have arrived. */
    View page(int position) {
        ((ViewPager2) a.findViewById(R.id.viewPager)).setCurrentItem(position);
        // The fragment that hosts the pager. ViewPager2's FragmentStateAdapter tags each page
        // fragment "f" plus its item id, which equals the position by default; the lookup below
        // relies on that.
        Fragment parent = a.getSupportFragmentManager().findFragmentById(R.id.tabbedWarningsFragment);
        // A one-element array, so the polling lambda can hand out the view it found.
        View[] v = new View[1];
        TestSupport.waitFor(() -> {
            Fragment f = parent.getChildFragmentManager().findFragmentByTag("f" + position);
            v[0] = f == null ? null : f.getView();
            // The page is ready once its flipper has moved to its second child, its list has an
            // adapter and its map image has a drawable; before that the fragment may be missing or
            // still unfilled.
            return v[0] != null && ((ViewFlipper) v[0].findViewById(R.id.warningViewFlipper)).getDisplayedChild() == 1
                    && ((RecyclerView) v[0].findViewById(R.id.recyclerView)).getAdapter() != null
                    && ((ImageView) v[0].findViewById(R.id.imageView)).getDrawable() != null;
        });
        // The view from the poll that satisfied the condition.
        return v[0];
    }

    void start() {
        // setup() drives create, start and resume, which sends the requests; their replies are
        // handled only while waitFor idles the looper.
        a = Robolectric.buildActivity(TabbedWarningsActivity.class).setup().get();
    }

    @Test
    public void dayTabsCarryTheDaysHighestLevelAndSelectingOneSetsTheTitle() {
        start();
        Button[] b = tabs();
        // Index 2 of getCompoundDrawables is the right-hand icon. The third tab getting its icon
        // shows that the daily levels have arrived for every tab.
        TestSupport.waitFor(() -> b[2].getCompoundDrawables()[2] != null);
        int[] icons = {R.drawable.warningyellow, R.drawable.warningorange, R.drawable.warningred};
        for (int i = 0; i < 3; i++) {
            // Each tab is labelled with its short weekday name and carries that day's highest
            // level: yellow, orange and red for days 0, 1 and 2 in the served data.
            assertEquals(day("EE", i), b[i].getText().toString());
            assertEquals(icons[i], res(b[i].getCompoundDrawables()[2]));
        }
        TextView title = a.findViewById(R.id.screenTitle);
        assertEquals("WARNINGS - " + day("EE dd/MM/yyyy", 0), title.getText().toString());
        // A tab click moves the pager, and the title follows. The selected tab turns metBlue while
        // the others go back to metNavy.
        b[1].performClick();
        assertEquals(1, ((ViewPager2) a.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("WARNINGS - " + day("EE dd/MM/yyyy", 1), title.getText().toString());
        assertEquals(a.getResources().getColor(R.color.metBlue), ((ColorDrawable) b[1].getBackground()).getColor());
        assertEquals(a.getResources().getColor(R.color.metNavy), ((ColorDrawable) b[0].getBackground()).getColor());
        ((ViewPager2) a.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Moving the pager directly also updates the title and the tab colour, so both follow the
        // page shown, not only tab clicks.
        assertEquals("WARNINGS - " + day("EE dd/MM/yyyy", 2), title.getText().toString());
        assertEquals(a.getResources().getColor(R.color.metBlue), ((ColorDrawable) b[2].getBackground()).getColor());
    }

    @Test
    public void thirdDayTabFindsItsDayOnADeviceInAnotherLanguage() {
        Locale kept = Locale.getDefault();
        // With a German default locale, the test checks that the third tab and its page still get
        // day 2's red level.
        Locale.setDefault(Locale.GERMANY);
        try {
            start();
            Button[] b = tabs();
            TestSupport.waitFor(() -> b[2].getCompoundDrawables()[2] != null);
            assertEquals(R.drawable.warningred, res(b[2].getCompoundDrawables()[2]));
            assertEquals(R.drawable.warningred, res(page(2), R.id.marineSquareView));
        } finally {
            // Restored in finally, so later tests in the same JVM format dates in the original
            // locale even if an assertion fails.
            Locale.setDefault(kept);
        }
    }

    @Test
    public void dayTabShowsMapSquaresAndTheDaysWarningCards() throws Exception {
        start();
        View p = page(1);
        // Day 1's page shows orange for national and green for marine in its squares, taken from
        // the served data.
        assertNotNull(((BitmapDrawable) ((ImageView) p.findViewById(R.id.imageView)).getDrawable()).getBitmap());
        assertEquals(R.drawable.warningorange, res(p, R.id.nationalSquareView));
        assertEquals(R.drawable.warninggreen, res(p, R.id.marineSquareView));
        List<View> r = rows(p.findViewById(R.id.recyclerView));
        // The squares and the map show once, in the list's header row.
        assertFalse(p.findViewById(R.id.imageView).isShown() || p.findViewById(R.id.nationalSquareView).isShown());
        assertEquals(View.VISIBLE, r.get(0).findViewById(R.id.warningMapImageView).getVisibility());
        // Rows in order: the header, then for each category a banner followed by its warnings or
        // NONE.
        assertEquals(Arrays.asList("", "WEATHER", "STATUS yellow - Wind warning for Donegal, Galway, Mayo and Kerry",
                "STATUS orange - Rainfall warning for Cork and Kerry", "Northern Ireland warnings", "Rain", "MARINE", NONE,
                "ADVISORY", "Weather advisory: unsettled spell", "ENVIRONMENTAL", NONE), titles(r));
        View w = r.get(2);
        assertEquals(R.drawable.warningyellow, res(w, R.id.warningIconImageView));
        TextView desc = w.findViewById(R.id.textView);
        // The description carries a link to the server's warnings page. LinkMovementMethod is what
        // makes that link respond to taps.
        assertEquals("http://localhost:18080/web/warnings", ((Spanned) desc.getText()).getSpans(0, desc.length(), URLSpan.class)[0].getURL());
        assertTrue(desc.getMovementMethod() instanceof LinkMovementMethod);
        // The expected times use full weekday names and dates computed from today, so they match
        // the served validity, issue and update times however the day falls.
        assertEquals("Valid from 06:00 " + day("EEEE dd/MM/yyyy", 0) + " until 03:00 " + day("EEEE dd/MM/yyyy", 1), text(w, R.id.validToFromTextView));
        assertEquals("Issued: 18:00 " + day("EEEE dd/MM/yyyy", -1), text(w, R.id.issuedTextView));
        assertEquals("Updated: 00:00 " + day("EEEE dd/MM/yyyy", 0), text(w, R.id.updatedTextView));
        assertEquals("Issued by the national service.", text(w, R.id.sourceTextView));
        // The second warning has no update time, so its updated line is hidden rather than shown
        // empty.
        assertEquals(View.GONE, r.get(3).findViewById(R.id.updatedTextView).getVisibility());
        // The separator shows on the "Northern Ireland warnings" row, which begins that group
        // within the weather category.
        assertEquals(View.VISIBLE, r.get(4).findViewById(R.id.separator).getVisibility());
        assertEquals("Issued by the neighbouring service for Northern Ireland.", text(r.get(5), R.id.sourceTextView));
        // Position 9 is the advisory row under the ADVISORY banner at position 8.
        View adv = r.get(9);
        assertEquals(R.drawable.weather_advisory, res(adv, R.id.warningIconImageView));
        assertEquals(View.GONE, adv.findViewById(R.id.issuedTextView).getVisibility());
        assertTrue(text(adv, R.id.textView).endsWith("at times.\nFurther warnings may follow."));
        // The environmental banner row carries the day's highest environmental level.
        Field rowData = Warnings2Adapter.class.getDeclaredField("map");
        rowData.setAccessible(true);
        HashMap<Integer, HashMap<String, String>> m = (HashMap<Integer, HashMap<String, String>>) rowData.get(((RecyclerView) p.findViewById(R.id.recyclerView)).getAdapter());
        assertEquals("ENVIRONMENTAL", m.get(10).get("bannerText"));
        assertEquals("green", m.get(10).get("color"));
    }

    @Test
    public void advisoryUpdateIsShownAndAWarningWithoutCategoryIsBound() {
        start();
        // An advisory with an updatedAt value, bound on its own through a one-row map, so the
        // update line must be visible.
        HashMap<String, String> advisory = new HashMap<>();
        advisory.put("type", "advisory");
        advisory.put("headline", "Unsettled spell");
        advisory.put("description", "Showers at times.");
        advisory.put("validFrom", "06:00 Monday");
        advisory.put("formattedIssuedAt", "18:00 Sunday");
        advisory.put("updatedAt", "09:00 Monday");
        HashMap<Integer, HashMap<String, String>> m = new HashMap<>();
        m.put(0, advisory);
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(new LinearLayoutManager(a));
        rv.setAdapter(new Warnings2Adapter(a, m));
        View r = rows(rv).get(0);
        assertEquals(View.VISIBLE, r.findViewById(R.id.updatedTextView).getVisibility());
        assertEquals("Updated: 09:00 Monday", text(r, R.id.updatedTextView));

        // This warning map has no category key. The check is that WarningsAdapter still builds the
        // status line from level and headline without failing.
        HashMap<String, String> warning = new HashMap<>();
        warning.put("type", "warning");
        warning.put("description", "Dense fog.");
        warning.put("level", "yellow");
        warning.put("headline", "Fog warning");
        warning.put("validFrom", "06:00 Monday");
        m.put(0, warning);
        rv.setAdapter(new WarningsAdapter(a, m));
        assertEquals("STATUS yellow - Fog warning", text(rows(rv).get(0), R.id.statusTextView));
    }

    @Test
    public void leavingTheWarningsScreensBeforeTheirRepliesArriveIsNoCrash() throws Exception {
        // A concurrent set, because Volley reports queue and finish events from its own threads.
        // It holds each request from REQUEST_QUEUED until REQUEST_FINISHED.
        Set<Request<?>> open = ConcurrentHashMap.newKeySet();
        RequestQueue.RequestEventListener l = (r, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) open.add(r);
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) open.remove(r);
        };
        RequestQueue q = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        Object kept = TestSupport.server.data.get("warnings");
        CountDownLatch left = new CountDownLatch(1);
        // The stand-in holds the warnings replies back until both screens are gone.
        TestSupport.server.data.put("warnings", new JSONArray(kept.toString()) {
            @Override
            public JSONObject getJSONObject(int index) throws JSONException {
                try {
                    left.await();
                } catch (InterruptedException e) {
                    throw new JSONException(e.toString());
                }
                return super.getJSONObject(index);
            }
        });
        q.addRequestEventListener(l);
        try {
            try {
                // Each activity goes through its full lifecycle to destroy while its warnings
                // requests are still waiting on the server.
                Robolectric.buildActivity(TabbedWarningsActivity.class).setup().pause().stop().destroy();
                Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            } finally {
                // In finally, so the server is released and the original data put back even if
                // building an activity throws.
                left.countDown();
                TestSupport.server.data.put("warnings", kept);
            }
            // Passes once every request queued during the test has finished, with its reply
            // delivered through the looper after the screens were destroyed.
            TestSupport.waitFor(open::isEmpty);
        } finally {
            // The request queue comes from VolleySingleton, so the listener is removed to keep
            // later tests from feeding this set.
            q.removeRequestEventListener(l);
        }
    }

    @Test
    public void smallCraftOnlyDayShowsTheSmallCraftIconAndOnlyTodaySetsTheSharedMarineLevel() {
        // Preset to green so the test can see today's page overwrite it.
        DataSingleton.getDataSingleton().highestMarineWarningLevel = "green";
        start();
        View p = page(0);
        // Today's only marine warning is a small craft warning, so the marine square and the row
        // icon use the small_craft drawable instead of a colour level.
        assertEquals(R.drawable.small_craft, res(p, R.id.marineSquareView));
        assertEquals(R.drawable.warninggreen, res(p, R.id.environmentalSquareView));
        List<View> r = rows(p.findViewById(R.id.recyclerView));
        assertEquals(Arrays.asList("", "WEATHER", "STATUS yellow - Wind warning for Donegal, Galway, Mayo and Kerry", "MARINE",
                "Small craft warning", "ENVIRONMENTAL", NONE), titles(r));
        assertEquals(R.drawable.small_craft, res(r.get(0), R.id.marineSquareView));
        assertEquals(R.drawable.small_craft, res(r.get(4), R.id.warningIconImageView));
        // The small craft row has no source line.
        assertEquals(View.GONE, r.get(4).findViewById(R.id.sourceTextView).getVisibility());
        // Binding today's page set the shared marine level to yellow.
        assertEquals("yellow", DataSingleton.getDataSingleton().highestMarineWarningLevel);
        // Day 2's page shows a red marine square but leaves the shared level at yellow, so only
        // today's page writes it.
        assertEquals(R.drawable.warningred, res(page(2), R.id.marineSquareView));
        assertEquals("yellow", DataSingleton.getDataSingleton().highestMarineWarningLevel);
    }

    @Test
    public void infoOpensTheChartFromTheDailyReplyAndMyWarningsOpensNotifications() {
        start();
        // Waits for the tab icons, which shows the daily reply holding the chart link has arrived
        // before Info is clicked.
        TestSupport.waitFor(() -> tabs()[0].getCompoundDrawables()[2] != null);
        a.findViewById(R.id.infoButton).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://localhost:18080/web/warnings", i.getDataString());
        a.findViewById(R.id.myWarningsButton).performClick();
        assertEquals(MyNotificationsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeSummaryShowsCurrentMapSquaresAndAdvisoryNotice() {
        // Preset to green so the test can see the home summary replace it with the current highest
        // marine level, red.
        DataSingleton.getDataSingleton().highestMarineWarningLevel = "green";
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        View f = m.findViewById(R.id.warningsFragment);
        TestSupport.waitFor(() -> ((ViewFlipper) f.findViewById(R.id.warningViewFlipper)).getDisplayedChild() == 1
                && ((ImageView) f.findViewById(R.id.imageView)).getDrawable() != null);
        assertEquals(R.drawable.warningorange, res(f, R.id.nationalSquareView));
        assertEquals(R.drawable.warningred, res(f, R.id.marineSquareView));
        assertEquals(R.drawable.warningyellow, res(f, R.id.environmentalSquareView));
        assertEquals(View.VISIBLE, f.findViewById(R.id.advisoriesWrapperLayout).getVisibility());
        assertEquals("red", DataSingleton.getDataSingleton().highestMarineWarningLevel);
        m.findViewById(R.id.warningsBannerLayout).performClick();
        assertEquals(TabbedWarningsActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void warningsActivityListsAllCurrentWarnings() {
        // Started with an empty Intent. The list has no map header row and holds every warning in
        // the reply, including the small craft and red storm warnings that the day pages place on
        // different days.
        WarningsActivity w = Robolectric.buildActivity(WarningsActivity.class, new Intent()).setup().get();
        RecyclerView rv = w.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> rv.getAdapter() != null);
        assertEquals(View.GONE, w.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, w.findViewById(R.id.contentLayout).getVisibility());
        assertEquals(Arrays.asList("WEATHER", "STATUS yellow - Wind warning for Donegal, Galway, Mayo and Kerry",
                "STATUS orange - Rainfall warning for Cork and Kerry", "Northern Ireland warnings", "Rain", "MARINE", "Small craft warning",
                "STATUS red - Storm warning", "ADVISORY", "Weather advisory: unsettled spell", "ENVIRONMENTAL",
                "Condition Yellow fire risk for Wexford and Waterford"), titles(rows(rv)));
    }

    @Test
    public void warningWithAnUnknownKeyStillParses() {
        // The unknown key "colour" is skipped. "isNI" comes back from asHashMap under "isNi", with
        // its boolean turned into the string "true".
        Warning w = Warning.createFromJson("{\"headline\":\"Fog\",\"isNI\":true,\"colour\":\"grey\"}");
        assertEquals("Fog", w.asHashMap().get("headline"));
        assertEquals("true", w.asHashMap().get("isNi"));
    }
}
