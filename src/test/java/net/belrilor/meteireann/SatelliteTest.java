/*
 * One Robolectric test: SatelliteActivity started by an explicit intent must show a loaded frame
 * in its image view and set up a seek bar with a maximum of 11.
 */
package net.belrilor.meteireann;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import com.squareup.picasso.PicassoProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SatelliteTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void startedByExplicitIntentLoadsTheFramesIntoItsImage() {
        // Picasso takes its context from this provider, and Robolectric sets up providers only on
        // request.
        Robolectric.setupContentProvider(PicassoProvider.class);
        SatelliteActivity a = Robolectric.buildActivity(SatelliteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SatelliteActivity.class)).setup().get();
        ImageView image = a.findViewById(R.id.satelliteImageView);
        TestSupport.waitFor(() -> {
            // Each poll advances the main looper by 200 ms so posted image callbacks can run
            // before the drawable is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable() != null;
        });
        assertEquals(11, a.seekBar.getMax());
    }
}
