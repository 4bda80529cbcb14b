/*
 * Toggles the map animation: stops it while the timer runs, otherwise starts it, first rewinding
 * the seek bar when at the last frame.
 */
package net.belrilor.meteireann.mapping.buttons;

import net.belrilor.meteireann.ForecastMapsActivity;

public class PlayButton extends MapButton {

    public PlayButton(ForecastMapsActivity map) {
        super(map);
    }

    @Override
    public void onClick() {
        if (!map.isTimerRunning) {
            // With 6 sources, index 5 or more rewinds.
            if (map.index >= (map.srcs.size() - 1)) {
                map.seekBar.setProgress(0);
            }
            map.playStart();
        } else {
            map.playStop();
        }
    }
}
