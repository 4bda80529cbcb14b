/*
 * Switches the map screen to recent rain radar. It sets the map key to "radar" and takes the title
 * from the stored "RecentRainLabel" when that is non-empty. It then fills the legend description
 * from stored HTML or built-in text, selects image index 1, and shows the rain legend image in
 * place of the icon list.
 */
package net.belrilor.meteireann.mapping.buttons;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import net.belrilor.meteireann.ForecastMapsActivity;
import net.belrilor.meteireann.R;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;

public class RadarImageButton extends MapButton {

    protected String label = "Recent Rain";

    public RadarImageButton(ForecastMapsActivity map) {
        super(map);
    }

    @Override
    public void onClick() {
        map.map = "radar";
        // The override replaces this instance's label field, so it carries over to later clicks on
        // the same instance even after the stored value turns empty.
        if (!SharedPreferencesHelper.getContent(map, "RecentRainLabel").equals("")) {
            label = SharedPreferencesHelper.getContent(map, "RecentRainLabel");
        }
        map.mapTypeTextView.setText(label);
        map.legendTitleTextView.setText(label);

        String tag = SharedPreferencesHelper.getContent(map, "Rainfall Radar");
        if (tag.length() > 0) {
            map.legendDescriptionTextView.setText(Html.fromHtml(tag));
        } else {
            map.legendDescriptionTextView.setText("Latest Rainfall Radar showing " +
                    "live rainfall and the last two hour's rainfall over Ireland, updated every 5 minutes.");
        }
        map.legendDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        map.setSelectedImage(1);

        map.findViewById(R.id.legendImageView).setVisibility(View.VISIBLE);
        map.findViewById(R.id.iconslist).setVisibility(View.GONE);
        AppCompatImageView legendImageView = map.findViewById(R.id.legendImageView);
        // This is the same drawable the rainfall forecast button uses.
        legendImageView.setImageResource(R.drawable.rain_map_legend);
    }
}
