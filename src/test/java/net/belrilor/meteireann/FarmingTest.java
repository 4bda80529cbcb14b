/*
 * Robolectric test that the farming screen shows each field of the server's farming reply. It
 * waits until the blight text is set and fetches the same JSON directly. It then compares seven
 * plain text views, and finally the rendered blight HTML and its first link.
 */
package net.belrilor.meteireann;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.net.URL;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FarmingTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void showsTheFarmingForecastWithBlightLinks() throws Exception {
        FarmingActivity a = Robolectric.buildActivity(FarmingActivity.class).setup().get();
        TextView blight = a.findViewById(R.id.blightTextTextView);
        TestSupport.waitFor(() -> blight.getText().length() > 0);
        JSONObject r = new JSONObject(new String(new URL("http://localhost:18080/api/farming").openStream().readAllBytes(), UTF_8));
        int[] ids = {R.id.dateTextView, R.id.rainTextTextView, R.id.temperatureTextTextView, R.id.sunshineTextTextView,
                R.id.dryingConditionsTextTextView, R.id.sprayingTextTextView, R.id.fieldConditionsTextTextView};
        // The keys match the ids by index: the value of the i-th key must appear in the i-th view.
        String[] keys = {"date", "rain", "temperature", "sunshine", "dryingConditions", "spraying", "fieldConditions"};
        for (int i = 0; i < ids.length; i++) assertEquals(r.getString(keys[i]), ((TextView) a.findViewById(ids[i])).getText().toString());
        // The blight value is HTML, so the expected text goes through the same Html.fromHtml
        // rendering, and its link spans stay in the TextView.
        assertEquals(Html.fromHtml(r.getString("blight")).toString(), blight.getText().toString());
        URLSpan[] links = ((Spanned) blight.getText()).getSpans(0, blight.length(), URLSpan.class);
        assertEquals("http://localhost:18080/web/forecasts/blight", links[0].getURL());
    }
}
