/*
 * Switches the map screen to the rainfall forecast. It sets the map key to "rainfall" and titles
 * both views from the stored "RainfallLabel", or "Rainfall Forecast" when that is empty. It then
 * fills the legend description from stored HTML or built-in text, selects image index 2, and swaps
 * the icon list for the rain legend image shared with radar.
 */
package net.belrilor.meteireann.mapping.buttons;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import net.belrilor.meteireann.ForecastMapsActivity;
import net.belrilor.meteireann.R;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;

public class RainfallForecastMapButton extends MapButton {

    protected String label = "Rainfall Forecast";

    public RainfallForecastMapButton(ForecastMapsActivity map) {
        super(map);
    }

    @Override
    public void onClick() {
        map.map = "rainfall";
        // The stored label is read twice, once to test and once to assign; an empty string keeps
        // the current label, e.g. "Rainfall Forecast".
        if (!SharedPreferencesHelper.getContent(map, "RainfallLabel").equals("")) {
            label = SharedPreferencesHelper.getContent(map, "RainfallLabel");
        }
        map.mapTypeTextView.setText(label);
        map.legendTitleTextView.setText(label);

        String tag = SharedPreferencesHelper.getContent(map, "Rainfall Forecast");
        // Non-empty stored text is rendered as HTML; empty text uses the fixed description below.
        if (tag.length() > 0) {
            map.legendDescriptionTextView.setText(Html.fromHtml(tag));
        } else {
            map.legendDescriptionTextView.setText("The rainfall forecast is direct model output from Numerical Weather Prediction models but is a guideline only. Rain refers to precipitation, which can be rain, sleet or snow. It forecasts how much rain will fall (in mm) hourly during the previous hour (accumulations), then in 3 hourly and finally 6 hourly accumulations up to 7 days.");
        }
        // Makes links in the HTML description tappable.
        map.legendDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        map.setSelectedImage(2);

        map.findViewById(R.id.iconslist).setVisibility(View.GONE);
        map.findViewById(R.id.legendImageView).setVisibility(View.VISIBLE);
        AppCompatImageView legendImageView = map.findViewById(R.id.legendImageView);
        legendImageView.setImageResource(R.drawable.rain_map_legend);
    }
}
