package net.belrilor.meteireann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    static final String WEB = "http://localhost:18080/web/";

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void reset() throws Exception {
        TestSupport.resetData();
    }

    @After
    public void noMessage() throws Exception {
        // A message left active would make any reply in the next test open MessageActivity.
        broadcast().put("active", false);
    }

    static JSONObject broadcast() throws Exception {
        return TestSupport.server.obj("messages").getJSONObject("broadcast");
    }

    static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    static String page(Activity a) {
        // Reads the data passed to the most recent loadDataWithBaseURL call, which is how these
        // screens show their HTML.
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutCopyrightAndPrivacyShowTheContentHomeDownloaded() {
        MainActivity home = start(MainActivity.class);
        // Home downloads the content pages and stores them in preferences, where the other screens
        // read them, so the test waits until the about page is stored.
        TestSupport.waitFor(() -> !SharedPreferencesHelper.getContent(home, "About this app").isEmpty());
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.aboutThisAppTextView).performClick();
        Intent about = shadowOf(home).getNextStartedActivity();
        assertTrue(page(Robolectric.buildActivity(AboutActivity.class, about).setup().get()).contains("Forecasts, warnings and maps"));
        assertTrue(page(start(PrivacyPolicyActivity.class)).contains("keeps registrations and subscriptions in memory"));
        CopyrightActivity c = start(CopyrightActivity.class);
        assertTrue(text(c, R.id.copyrightTextView).startsWith("All forecast text and data shown here are sample data"));
        assertEquals("Sample data may be used freely for testing.", text(c, R.id.licenseTextView).trim());
        assertEquals("Copyright", ((TextView) c.findViewById(R.id.viewFlipper).findViewById(R.id.copyrightTextView)).getText().toString());
    }

    @Test
    public void anActiveMessageInASearchReplyOpensMessageActivityOncePerScreen() throws Exception {
        // The message is stored with backslash-escaped quotes, and the extra checked below has
        // plain quotes, so the app unescapes them on the way.
        broadcast().put("active", true).put("message", "<p class=\\\"x\\\">Stand-in outage</p>");
        AboutActivity a = start(AboutActivity.class);
        EditText search = a.findViewById(R.id.searchEditText);
        search.setText("Cork");
        // Opening the message finishes the current screen, so isFinishing shows that the reply
        // with the message was handled.
        TestSupport.waitFor(a::isFinishing);
        Intent message = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("<p class=\"x\">Stand-in outage</p>", message.getStringExtra("html"));
        // The second search gets the same active message but starts nothing, since the message
        // opens at most once per screen instance.
        search.setText("Galway");
        TestSupport.waitFor(() -> LocationSearchTest.row(a, 0).startsWith("Galway"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(message.getStringExtra("html"), page(Robolectric.buildActivity(MessageActivity.class, message).setup().get()));
    }

    @Test
    public void anActiveMessageInAnObjectReplyOpensMessageActivity() throws Exception {
        broadcast().put("active", true);
        AboutActivity a = start(AboutActivity.class);
        DataSingleton.downloadNationalForecast(a, flag -> { });
        TestSupport.waitFor(a::isFinishing);
        assertEquals(MessageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webActivityStartedDirectlyLoadsItsViewerAddress() {
        WebActivity w = start(WebActivity.class);
        String viewer = shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl();
        // With no "url" extra the screen loads a default chart PDF, whose address follows
        // "embedded=true&url=" unencoded.
        assertTrue(viewer, viewer.endsWith("?embedded=true&url=" + WEB + "cms/assets/uploads/2020/08/Severe-Weather-Chart-for-APP-1.pdf"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", WEB + "doc.pdf");
        w = Robolectric.buildActivity(WebActivity.class, i).setup().get();
        assertTrue(shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("&url=" + WEB + "doc.pdf"));
    }
}
