/*
 * Robolectric tests for the day detail screen's hourly graph for Dublin's "tomorrow", checked
 * against the same JSON the server gives the screen. start opens the screen, waits for the date
 * heading and fetches the hours. draw lays out and paints the graph and collects every text drawn,
 * and touch sends a single press. Widths are counted in dayWidth columns.
 */
package net.belrilor.meteireann;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.belrilor.meteireann.utils.DataSingleton;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class DayDetailTest {
    DayDetailActivity a;
    View graph;
    JSONArray hours;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    void start(boolean tonight) throws Exception {
        // The screen's request uses the shared place, so it is set before the activity is built.
        DataSingleton.getDataSingleton().lat = DataSingleton.DUBLIN_LAT;
        DataSingleton.getDataSingleton().lon = DataSingleton.DUBLIN_LON;
        a = Robolectric.buildActivity(DayDetailActivity.class, new Intent().putExtra("day", "tomorrow").putExtra("isTonight", tonight)).setup().get();
        graph = a.findViewById(R.id.graphView);
        TestSupport.waitFor(() -> ((TextView) a.findViewById(R.id.timeTextView)).getText().length() > 0);
        // Fetched directly so that the expected values come from the same reply the screen used.
        hours = new JSONArray(new String(new URL("http://localhost:18080/api/weather/details/" + DataSingleton.DUBLIN_LAT + "/"
                + DataSingleton.DUBLIN_LON + "/tomorrow").openStream().readAllBytes(), UTF_8));
    }

    /** Draws the graph through its parent, as the window does, and returns the texts drawn. */
    List<String> draw() {
        View parent = a.findViewById(R.id.linearLayout);
        // The parent is measured at the graph's own width and a fixed height of 1000 pixels and
        // laid out before drawing; ShadowCanvas then lists each drawText call in order.
        parent.measure(View.MeasureSpec.makeMeasureSpec(graph.getLayoutParams().width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, parent.getMeasuredWidth(), 1000);
        Canvas c = new Canvas(Bitmap.createBitmap(graph.getLayoutParams().width, 1000, Bitmap.Config.ARGB_8888));
        parent.draw(c);
        ShadowCanvas sc = shadowOf(c);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < sc.getTextHistoryCount(); i++) out.add(sc.getDrawnTextEvent(i).text);
        return out;
    }

    int dayWidth() {
        // 60 dp in pixels, for example 120 at a density of 2.
        return (int) (60 * a.getResources().getDisplayMetrics().density);
    }

    @Test
    public void downloadsTheDayAndDrawsTheHourlyGraph() throws Exception {
        start(false);
        JSONObject h = hours.getJSONObject(0);
        assertEquals(h.getString("shortDayName") + " " + h.getString("htmlDate"), ((TextView) a.findViewById(R.id.timeTextView)).getText().toString());
        // The graph has one column more than there are hours, so 24 hours would make it 25 ×
        // dayWidth wide.
        assertEquals(dayWidth() * (hours.length() + 1), graph.getLayoutParams().width);
        List<String> drawn = draw();
        for (int i = 0; i < hours.length(); i++) {
            h = hours.getJSONObject(i);
            assertTrue(drawn.containsAll(List.of(h.getString("time"), h.getString("temperature") + "°C", h.getString("wind-speed"), h.getString("rainfall") + "mm")));
        }
    }

    @Test
    public void tonightStopsAtSevenInTheMorning() throws Exception {
        start(true);
        // Eight columns by the same rule means seven hours for tonight, and the 07:00 label is not
        // drawn.
        assertEquals(dayWidth() * 8, graph.getLayoutParams().width);
        assertFalse(draw().contains("07:00"));
    }

    @Test
    public void graphTapsShowTheSymbolTextOrOpenWarnings() throws Exception {
        start(false);
        draw();
        // x = 2.5 columns falls in column 2, which the assertion ties to hour index 1, so hour
        // columns start one column in. A y of 200 hits the row that shows the weather description,
        // and a y of 50 above it opens the warnings.
        touch(dayWidth() * 2.5f, 200);
        assertEquals(hours.getJSONObject(1).getString("weatherDescription"), ((TextView) a.findViewById(R.id.bottomTextView)).getText().toString());
        touch(dayWidth() * 2.5f, 50);
        assertEquals(TabbedWarningsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    void touch(float x, float y) {
        // Only ACTION_DOWN is sent, so the graph has to react on the press without waiting for an
        // up event.
        graph.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
    }
}
