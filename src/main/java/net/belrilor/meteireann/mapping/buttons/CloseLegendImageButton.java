/*
 * Hides both the overview icon list and the legend panel when tapped.
 */
package net.belrilor.meteireann.mapping.buttons;

import android.view.View;

import net.belrilor.meteireann.ForecastMapsActivity;
import net.belrilor.meteireann.R;

public class CloseLegendImageButton extends MapButton {

    public CloseLegendImageButton(ForecastMapsActivity map) {
        super(map);
    }

    @Override
    public void onClick() {
        // Both views go, so reopening the legend through OpenLegendButton shows it without the
        // icon list.
        this.map.findViewById(R.id.iconslist).setVisibility(View.GONE);
        this.map.findViewById(R.id.legendLayout).setVisibility(View.GONE);
    }
}
