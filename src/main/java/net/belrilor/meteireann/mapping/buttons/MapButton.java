package net.belrilor.meteireann.mapping.buttons;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashMap;

import net.belrilor.meteireann.ForecastMapsActivity;
import net.belrilor.meteireann.R;

/**
 * This is an abstract class that other maps extend from. It may be easier to describe
 * this as being an interface as each instance of MapButton that will represent a button
 * on the map's page.
 */
public abstract class MapButton {
    protected String overrideLabel;

    @NonNull
    protected final ForecastMapsActivity map;

    public MapButton(@NonNull ForecastMapsActivity map) {
        this.map = map;
    }

    /**
     * This is called whenever the user hits a button on the GUI.
     */
    public abstract void onClick();

    /**
     * Returns an instance of MapButton for the passed in id.
     */
    public static MapButton buttonFor(int id, ForecastMapsActivity map) {
        // The constructor is looked up by reflection, so each mapped class must declare one taking
        // exactly a ForecastMapsActivity.
        Class[] parameterTypes = new Class[1];
        parameterTypes[0] = ForecastMapsActivity.class;

        // Rebuilt on every call. Adding a button means adding its view id here, or taps on it fall
        // through to the catch below.
        HashMap<Integer, Class> mapButtons = new HashMap<>();
        mapButtons.put(R.id.overviewImageButton, OverviewImageButton.class);
        mapButtons.put(R.id.radarImageButton, RadarImageButton.class);
        mapButtons.put(R.id.rainfallImageButton, RainfallForecastMapButton.class);
        mapButtons.put(R.id.windImageButton, WindForecastButton.class);
        mapButtons.put(R.id.temperatureImageButton, TemperatureForecastButton.class);
        mapButtons.put(R.id.pressureImageButton, PressureForecastImageButton.class);
        mapButtons.put(R.id.closeImageButton, CloseLegendImageButton.class);
        mapButtons.put(R.id.infoClickableLayout, OpenLegendButton.class);
        mapButtons.put(R.id.playButton, PlayButton.class);

        // Yields null for an unmapped id, so the reflective call then throws and is caught.
        Class buttonClass = mapButtons.get(id);
        try {
            return (MapButton)buttonClass.getDeclaredConstructor(parameterTypes).newInstance(map);
        } catch (Exception e) {
            Log.wtf("MapButtons", "You've tapped a button that doesn't have an associated class in" +
                    "the mapButton HashMap in net.belrilor.meteireann.mapping.button.MapButton");
            return new OverviewImageButton(map);
        }
    }
}
