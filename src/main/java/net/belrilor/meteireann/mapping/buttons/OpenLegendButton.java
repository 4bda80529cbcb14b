/*
 * Shows the legend panel again; the icon list hidden by CloseLegendImageButton stays hidden.
 */
package net.belrilor.meteireann.mapping.buttons;

import android.view.View;

import net.belrilor.meteireann.ForecastMapsActivity;
import net.belrilor.meteireann.R;

public class OpenLegendButton extends MapButton {

    public OpenLegendButton(ForecastMapsActivity map) {
        super(map);
    }

    @Override
    public void onClick() {
        this.map.findViewById(R.id.legendLayout).setVisibility(View.VISIBLE);
    }
}
