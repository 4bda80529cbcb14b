/*
 * Switches the map screen to the wind forecast. It sets the map key to "wind" and titles both
 * views from the stored "WindLabel" when non-empty, else "Wind Forecast". It then fills the legend
 * description from stored HTML or built-in text, selects image index 3, and swaps the icon list
 * for the wind legend image.
 */
package net.belrilor.meteireann.mapping.buttons;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import net.belrilor.meteireann.ForecastMapsActivity;
import net.belrilor.meteireann.R;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;

public class WindForecastButton extends MapButton {

    protected String label = "Wind Forecast";

    public WindForecastButton(ForecastMapsActivity map) {
        super(map);
    }

    @Override
    public void onClick() {
        map.map = "wind";
        // An empty stored "WindLabel" leaves the label as it is; any other value overwrites this
        // instance's field for good.
        if (!SharedPreferencesHelper.getContent(map, "WindLabel").equals("")) {
            label = SharedPreferencesHelper.getContent(map, "WindLabel");
        }
        map.mapTypeTextView.setText(label);
        map.legendTitleTextView.setText(label);

        String tag = SharedPreferencesHelper.getContent(map, "Wind");
        // Non-empty stored text is shown as parsed HTML; empty text falls back to the fixed
        // description below.
        if (tag.length() > 0) {
            map.legendDescriptionTextView.setText(Html.fromHtml(tag));
        } else {
            map.legendDescriptionTextView.setText("The wind is direct model output from Numerical " +
                    "Weather Prediction models. It forecasts the strength of the wind (in knots and km/h) at 2-metres in hourly, then 3 hourly and finally 6 " +
                    "hourly intervals up to 7 days.  The wind symbols used here show the direction the wind is blowing, but in the written forecast " +
                    "below it is described as where is it blowing from.");
        }
        // Without this, links in the HTML description would display but not respond to taps.
        map.legendDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        map.setSelectedImage(3);

        // The icon list belongs only to the overview, so it is hidden before the wind legend image
        // is shown.
        map.findViewById(R.id.iconslist).setVisibility(View.GONE);
        map.findViewById(R.id.legendImageView).setVisibility(View.VISIBLE);
        AppCompatImageView legendImageView = map.findViewById(R.id.legendImageView);
        legendImageView.setImageResource(R.drawable.wind_map_legend);
    }
}
