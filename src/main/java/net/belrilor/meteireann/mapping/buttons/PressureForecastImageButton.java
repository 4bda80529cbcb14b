/*
 * Switches the map screen to the pressure forecast. It sets the map key to "pressure-atl", writes
 * a fixed title to both title views, fills the legend description from stored HTML or built-in
 * text, hides the legend image and icon list, and selects image index 5.
 */
package net.belrilor.meteireann.mapping.buttons;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;

import net.belrilor.meteireann.ForecastMapsActivity;
import net.belrilor.meteireann.R;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;

public class PressureForecastImageButton extends MapButton {

    protected String label = "Pressure Forecast";

    public PressureForecastImageButton(ForecastMapsActivity map) {
        super(map);
    }

    @Override
    public void onClick() {
        map.map = "pressure-atl";
        // Both titles are literal strings here; no stored label override is read, unlike the
        // radar, rainfall, wind and temperature buttons.
        map.mapTypeTextView.setText("Pressure Forecast");
        map.legendTitleTextView.setText("Pressure Forecast");

        String tag = SharedPreferencesHelper.getContent(map, "Pressure");
        // Empty stored text falls back to the fixed description below.
        if (tag.length() > 0) {
            map.legendDescriptionTextView.setText(Html.fromHtml(tag));
        } else {
            map.legendDescriptionTextView.setText("The Mean Sea Level Pressure (MSLP) " +
                    "is direct model output from Numerical Weather Prediction models. " +
                    "It forecasts the MSLP in hecto Pascals (hPa) initially in 3 hourly intervals, then 6 hourly.");
        }
        map.legendDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Pressure has no legend: the legend image and the overview's icon list are both hidden.
        map.findViewById(R.id.legendImageView).setVisibility(View.GONE);
        map.findViewById(R.id.iconslist).setVisibility(View.GONE);
        map.setSelectedImage(5);
    }
}
