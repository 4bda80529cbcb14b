package net.belrilor.meteireann;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;

import java.util.concurrent.Executors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForecastMapsTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void probe() throws Exception {
        ForecastMapsActivity a = Robolectric.buildActivity(ForecastMapsActivity.class).setup().get();
        TestSupport.waitFor(() -> a.googleMap != null && !a.googleMap.tileOverlays.isEmpty());
        System.out.println("srcs " + a.srcs.size() + " idx " + a.index + " day " + a.dayTextView.getText() + " " + a.timeTextView.getText() + " markers " + a.googleMap.markers.size() + " overlays " + a.googleMap.tileOverlays.size());
        TileOverlay o = a.googleMap.tileOverlays.get(0);
        ForecastMapsActivity.MetTileProvider p = (ForecastMapsActivity.MetTileProvider) o.tileProvider;
        System.out.println("url " + p.getTileUrl(60, 40, 7));
        Tile t = p.getTile(60, 40, 7);
        System.out.println("tile main " + (t == null ? null : t.data == null ? "nodata" : t.data.length));
        Tile t2 = Executors.newSingleThreadExecutor().submit(() -> p.getTile(61, 40, 7)).get();
        System.out.println("tile bg " + (t2 == null ? null : t2.data == null ? "nodata" : t2.data.length));
        a.findViewById(R.id.windImageButton).performClick();
        TestSupport.waitFor(() -> a.srcs.size() > 0 && !a.googleMap.tileOverlays.isEmpty());
        System.out.println("wind srcs " + a.srcs.size() + " idx " + a.index + " day " + a.dayTextView.getText() + " " + a.timeTextView.getText() + " " + a.mapTypeTextView.getText() + " / " + a.legendDescriptionTextView.getText());
        a.findViewById(R.id.overviewImageButton).performClick();
        TestSupport.waitFor(() -> a.icons.size() > 0);
        System.out.println("ov days " + a.days.size() + " idx " + a.index + " day " + a.dayTextView.getText() + " " + a.timeTextView.getText() + " markers " + a.googleMap.markers.size());
        a.findViewById(R.id.playButton).performClick();
        TestSupport.waitFor(() -> !a.isTimerRunning);
        System.out.println("played idx " + a.index + " day " + a.dayTextView.getText() + " " + a.timeTextView.getText());
    }

    @Test
    public void sat() {
        SatelliteActivity a = Robolectric.buildActivity(SatelliteActivity.class).setup().get();
        TestSupport.waitFor(() -> a.seekBar.getMax() > 0);
        TestSupport.waitFor(() -> ((android.widget.ImageView) a.findViewById(R.id.satelliteImageView)).getDrawable() != null);
        System.out.println("sat max " + a.seekBar.getMax() + " " + ((android.widget.ImageView) a.findViewById(R.id.satelliteImageView)).getDrawable());
    }
}
