/*
 * Switches the map screen to the temperature forecast. It sets the map key to "temperature-app"
 * and titles both views from the stored "TemperatureLabel" when non-empty, else "Temperature
 * Forecast". It then fills the legend description from stored HTML or built-in text, selects image
 * index 4, and swaps the icon list for the temperature legend image.
 */
package net.belrilor.meteireann.mapping.buttons;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import net.belrilor.meteireann.ForecastMapsActivity;
import net.belrilor.meteireann.R;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;

public class TemperatureForecastButton extends MapButton {

    protected String label = "Temperature Forecast";

    public TemperatureForecastButton(ForecastMapsActivity map) {
        super(map);
    }

    @Override
    public void onClick() {
        map.map = "temperature-app";
        // Only a non-empty stored label replaces the field; once replaced, this instance keeps the
        // new label on later clicks.
        if (!SharedPreferencesHelper.getContent(map, "TemperatureLabel").equals("")) {
            label = SharedPreferencesHelper.getContent(map, "TemperatureLabel");
        }
        map.mapTypeTextView.setText(label);
        map.legendTitleTextView.setText(label);

        String tag = SharedPreferencesHelper.getContent(map, "Temperature");
        // Stored description text wins over the fixed text when it has any characters, and is
        // parsed as HTML.
        if (tag.length() > 0) {
            map.legendDescriptionTextView.setText(Html.fromHtml(tag));
        } else {
            map.legendDescriptionTextView.setText("The temperature is direct model " +
                    "output from Numerical Weather Prediction models. It forecasts the " +
                    "surface temperature in degrees Celsius in hourly, 3 hourly and finally 6 hourly up to 7 days.");
        }
        // Needed so links in the parsed HTML respond to taps.
        map.legendDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        map.setSelectedImage(4);

        map.findViewById(R.id.iconslist).setVisibility(View.GONE);
        map.findViewById(R.id.legendImageView).setVisibility(View.VISIBLE);
        AppCompatImageView legendImageView = map.findViewById(R.id.legendImageView);
        legendImageView.setImageResource(R.drawable.temp_map_legend);
    }
}
