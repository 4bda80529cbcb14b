package net.belrilor.meteireann;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import net.belrilor.meteireann.utils.DataSingleton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NationalForecastTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void probe() {
        DataSingleton.getDataSingleton().todayTextNational = "";
        NationalForecastActivity a = Robolectric.buildActivity(NationalForecastActivity.class).setup().get();
        TestSupport.waitFor(() -> a.googleMap != null && !a.googleMap.markers.isEmpty() && ((TextView) a.findViewById(R.id.outlookTextTextView)).length() > 0);
        System.out.println("TODAY " + ((TextView) a.findViewById(R.id.todayTextTextView)).getText() + " vis " + a.findViewById(R.id.todayLayout).getVisibility());
        System.out.println("OUT " + ((TextView) a.findViewById(R.id.outlookDateTextView)).getText() + " / " + a.dateTextView.getText() + " markers " + a.googleMap.markers.size() + " max " + a.seekBar.getMax());
        System.out.println("DW " + a.drawWindLayout.getWidth());
        a.findViewById(R.id.windImageButton).performClick();
        System.out.println("W markers " + a.googleMap.markers.size());
        a.findViewById(R.id.temperatureImageButton).performClick();
        System.out.println("T markers " + a.googleMap.markers.size());
    }
}
