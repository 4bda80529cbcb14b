/*
 * Robolectric tests of the meteogram screen, a fragment holding a ViewPager2 with one page per
 * day, loaded from the server started by TestSupport. Each test sets the DataSingleton position,
 * Dublin by default, and opens the activity with a day extra. It then waits until that day's page
 * fragment exists and has hidden its progress overlay. checkPage fetches the same meteogram JSON
 * for the place and date and compares each column's texts, icons and wind rotation with it. Other
 * tests cover the home screen's day tap, the prev and next limits, a day with no forecast, symbol
 * and warning taps, the info panel and recreation.
 */
package net.belrilor.meteireann;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import net.belrilor.meteireann.utils.DataSingleton;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MeteogramTest {
    /**
     * Cork coordinates, used where a test needs a place other than the Dublin default.
     */
    static final double CORK_LAT = 51.8985, CORK_LON = -8.4756;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void dublin() {
        place(DataSingleton.DUBLIN_LAT, DataSingleton.DUBLIN_LON);
    }

    static void place(double lat, double lon) {
        DataSingleton.getDataSingleton().lat = lat;
        DataSingleton.getDataSingleton().lon = lon;
    }

    static MeteogramActivity start(int day) {
        return Robolectric.buildActivity(MeteogramActivity.class, new Intent().putExtra("day", day)).setup().get();
    }

    static View page(MeteogramActivity a, int day) {
        // FragmentStateAdapter tags each page fragment "f" plus its item id, which here equals the
        // day, so day 3 is "f3"; the result is null until the page has been created.
        Fragment f = pager(a).getChildFragmentManager().findFragmentByTag("f" + day);
        return f == null ? null : f.getView();
    }

    static Fragment pager(MeteogramActivity a) {
        // The pager is itself a fragment in meteogramContainer, and its child fragment manager
        // holds the pages.
        return a.getSupportFragmentManager().findFragmentById(R.id.meteogramContainer);
    }

    static ViewGroup loaded(MeteogramActivity a, int day) {
        // The page is looked up again on every poll, because its fragment may be created after the
        // wait begins.
        TestSupport.waitFor(() -> page(a, day) != null && page(a, day).findViewById(R.id.progressOverlay).getVisibility() == View.GONE);
        return page(a, day).findViewById(R.id.meteogramColsLayout);
    }

    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        // Collects texts depth first in child order, which is the top-to-bottom order of a
        // column's rows.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static int drawable(View iv) {
        return shadowOf(((ImageView) iv).getDrawable()).getCreatedFromResId();
    }

    static int res(String name) {
        // Finds a drawable id by name through DataSingleton.getResId, so expected icons are built
        // from the JSON fields.
        return DataSingleton.getResId(name, R.drawable.class);
    }

    static JSONObject meteogram(int day) throws Exception {
        // Same query as the page, for the current place and for today plus day (day 1 asks for
        // tomorrow), so the expected values match what was loaded.
        return new JSONObject(new String(new URL("http://localhost:18080/api/v4/meteogram?lat=" + DataSingleton.getDataSingleton().lat
                + "&lng=" + DataSingleton.getDataSingleton().lon + "&date=" + LocalDate.now().plusDays(day)).openStream().readAllBytes(), UTF_8));
    }

    /** Checks a loaded page against the stand-in's meteogram for the same place and date. */
    static JSONObject checkPage(MeteogramActivity a, int day) throws Exception {
        ViewGroup cols = loaded(a, day);
        JSONObject r = meteogram(day);
        JSONArray m = r.getJSONArray("merged_forecast");
        // green stays true only if every entry's highest_warning is green, which decides whether
        // the page shows the warning row.
        boolean gusts = r.getBoolean("has_any_wind_gust"), green = true;
        for (int i = 0; i < m.length(); i++) green &= m.getJSONObject(i).getString("highest_warning").equals("green");
        // Two children per entry, with the data column at the even index, so entry i is child 2i.
        assertEquals(2 * m.length(), cols.getChildCount());
        assertEquals(green ? View.GONE : View.VISIBLE, page(a, day).findViewById(R.id.warningLabel).getVisibility());
        assertEquals(gusts ? View.VISIBLE : View.GONE, page(a, day).findViewById(R.id.gustLabel).getVisibility());
        for (int i = 0; i < m.length(); i++) {
            JSONObject e = m.getJSONObject(i), p = e.getJSONObject("precipitation");
            ViewGroup col = (ViewGroup) cols.getChildAt(2 * i);
            // Expected texts in display order: time, rain chance and wind speed; the gust only
            // when any entry has one, with "-" for entries without; then the rounded temperature
            // (12.6 shows as 13°C), feels-like, rainfall, humidity, dew point and pressure.
            List<String> want = new ArrayList<>(List.of(e.getString("htmlTime"), p.getString("@probability") + "%", e.getJSONObject("windSpeed").getString("kph")));
            if (gusts) want.add(e.has("windGust") ? e.getJSONObject("windGust").getString("formatted") : "-");
            want.addAll(List.of(Math.round(e.getJSONObject("temperature").getDouble("@value")) + "°C", e.getInt("feels_like") + "°C", p.getString("@value") + "mm",
                    e.getJSONObject("humidity").getString("@value") + "%", e.getJSONObject("dewpointTemperature").getString("@value") + "°C",
                    e.getJSONObject("pressure").getString("@value")));
            assertEquals(want, texts(col, new ArrayList<>()));
            String level = e.getString("highest_warning"), sym = e.getJSONObject("symbol").getString("@number");
            // The warning icon at child 2 exists only when the warning row shows, and there a
            // green entry uses the white icon.
            if (!green) assertEquals(res("warning" + (level.equals("green") ? "white" : level)), drawable(col.getChildAt(2)));
            // The symbol icon is child 6 with the warning row and child 4 without it; one-digit
            // symbol numbers are zero padded and the icon type appended, so number 3 becomes "y03"
            // followed by iconType.
            assertEquals(res("y" + (sym.length() == 1 ? "0" : "") + sym + e.getString("iconType")), drawable(col.getChildAt(green ? 4 : 6)));
            // The wind arrow is the first child of the group at 11 or 9 and is rotated by exactly
            // the direction in degrees.
            assertEquals(Float.parseFloat(e.getJSONObject("windDirection").getString("@deg")), ((ViewGroup) col.getChildAt(green ? 9 : 11)).getChildAt(0).getRotation(), 0);
        }
        return r;
    }

    @Test
    public void sevenDayRowTapOpensMeteogramOnThatDay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView label = main.findViewById(R.id.day3TextView2);
        // A filled day label shows the forecast has loaded, so the day column is ready to tap.
        TestSupport.waitFor(() -> label.getText().length() > 0);
        main.findViewById(R.id.day3Col).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MeteogramActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(main.isFinishing());
        MeteogramActivity a = Robolectric.buildActivity(MeteogramActivity.class, intent).setup().get();
        // The pager opens on the tapped day, so the day reaches the meteogram through the intent.
        assertEquals(3, ((ViewPager2) pager(a).getView().findViewById(R.id.viewPager)).getCurrentItem());
        loaded(a, 3);
    }

    @Test
    public void pageShowsOneColumnPerMeteogramEntry() throws Exception {
        place(CORK_LAT, CORK_LON);
        checkPage(start(1), 1);
    }

    @Test
    public void greenAndCalmDaysDropTheWarningRowAndMissingGusts() throws Exception {
        // The served day 5 has no gusts at all, so the gust row is hidden.
        assertFalse(checkPage(start(5), 5).getBoolean("has_any_wind_gust"));
        JSONObject some = checkPage(start(6), 6);
        // Splitting gives one more piece than there are windGust keys, so at most length pieces
        // means some entries lack a gust, which exercises the "-" filler.
        assertTrue(some.getBoolean("has_any_wind_gust") && some.toString().split("windGust").length <= some.getJSONArray("merged_forecast").length());
    }

    @Test
    public void prevAndNextMoveADayAndHideAtTheEnds() {
        MeteogramActivity a = start(7);
        View prev = a.findViewById(R.id.prevButton), next = a.findViewById(R.id.nextButton);
        ViewPager2 pager = a.findViewById(R.id.viewPager);
        // Days run 0 to 9: from day 7, next reaches 9 and becomes GONE, and a further tap stays at
        // 9; at day 0, prev becomes INVISIBLE rather than GONE.
        next.performClick();
        assertEquals(8, pager.getCurrentItem());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(9, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        next.performClick();
        assertEquals(9, pager.getCurrentItem());
        for (int i = 0; i < 9; i++) prev.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.INVISIBLE, start(0).findViewById(R.id.prevButton).getVisibility());
    }

    @Test
    public void aPageTheServerHasNoForecastForStopsLoading() throws Exception {
        // The stand-in then has forecasts for days 0 to 7 only, and answers day 8 with a 404.
        JSONArray places = new JSONArray(Files.readString(Path.of("stubs", "data", "places.json")));
        for (int i = 0; i < places.length(); i++) {
            // Index 9 is removed before 8, so the second removal still targets the intended
            // element.
            places.getJSONObject(i).getJSONArray("days").remove(9);
            places.getJSONObject(i).getJSONArray("days").remove(8);
        }
        try (AutoCloseable s = TestSupport.serveWith("places.json", places.toString())) {
            // The page still finishes loading, with its overlay gone, but shows no columns.
            assertEquals(0, loaded(start(8), 8).getChildCount());
        }
    }

    @Test
    public void symbolTapShowsItsDescriptionAndWarningTapOpensWarnings() throws Exception {
        place(CORK_LAT, CORK_LON);
        MeteogramActivity a = start(1);
        ViewGroup col = (ViewGroup) loaded(a, 1).getChildAt(0);
        // Child 6 is the symbol icon and child 2 the warning icon, positions that hold when the
        // page shows the warning row.
        col.getChildAt(6).performClick();
        JSONObject e = meteogram(1).getJSONArray("merged_forecast").getJSONObject(0);
        assertEquals(e.getJSONObject("symbol").getString("description"), ((TextView) a.findViewById(R.id.bottomTextView)).getText().toString());
        col.getChildAt(2).performClick();
        assertEquals(TabbedWarningsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoButtonShowsAndCloseButtonHidesTheInfoPanel() {
        MeteogramActivity a = start(0);
        View panel = a.findViewById(R.id.info_panel);
        a.findViewById(R.id.infoButton).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        CharSequence info = ((TextView) a.findViewById(R.id.infoTextView)).getText();
        // The info text must carry at least one link span.
        assertTrue(((Spanned) info).getSpans(0, info.length(), URLSpan.class).length > 0);
        a.findViewById(R.id.closeButton).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void recreatingKeepsOnePager() {
        ActivityController<MeteogramActivity> c = Robolectric.buildActivity(MeteogramActivity.class, new Intent().putExtra("day", 2)).setup();
        c.recreate();
        // After recreation, the activity's fragment manager must hold a single pager fragment, not
        // the restored one plus a new one.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
    }
}
