/*
 * Builds the about screen under Robolectric through its full setup and checks that its layout
 * inflates with the web view and menu button ids present.
 */
package net.belrilor.meteireann;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostTest {
    @Test
    public void aboutScreenInflatesFromTheLinkedResources() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.webView));
        assertNotNull(activity.findViewById(R.id.menuButton));
    }
}
