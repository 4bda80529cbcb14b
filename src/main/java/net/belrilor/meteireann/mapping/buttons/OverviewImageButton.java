/*
 * Switches the map screen to the overview. It sets the map key to "overview", writes the default
 * label to both title views, fills the legend description from stored text or built-in text, shows
 * the icon list instead of a legend image, and selects image index 0.
 */
package net.belrilor.meteireann.mapping.buttons;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import net.belrilor.meteireann.ForecastMapsActivity;
import net.belrilor.meteireann.R;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;

public class OverviewImageButton extends MapButton {

    protected String label = "Overview";

    public OverviewImageButton(ForecastMapsActivity map) {
        super(map);
    }

    @Override
    public void onClick() {
        map.map = "overview";
        map.mapTypeTextView.setText(label);
        map.legendTitleTextView.setText(label);

        String tag = SharedPreferencesHelper.getContent(map, "Overview");
        // A non-empty stored value is parsed as HTML; an empty one uses the fixed text below.
        if (tag.length() > 0) {
            map.legendDescriptionTextView.setText(Html.fromHtml(tag));
        } else {
            map.legendDescriptionTextView.setText("The outlook gives the main weather type, " +
                    "temperature (°C), wind speed (km/h) and direction for today (times may vary), " +
                    "midnight tonight and then midday for the next 6 days.");
        }
        // Lets links inside the HTML description respond to taps.
        map.legendDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        AppCompatImageView legendImageView = map.findViewById(R.id.legendImageView);
        legendImageView.setVisibility(View.GONE);
        map.findViewById(R.id.iconslist).setVisibility(View.VISIBLE);
        map.setSelectedImage(0);
    }
}
