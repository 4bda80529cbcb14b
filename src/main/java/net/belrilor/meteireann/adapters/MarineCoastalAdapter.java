package net.belrilor.meteireann.adapters;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per coastal station, showing its "label" and its "text", as the crossings list does.
 */
public class MarineCoastalAdapter extends MarineCrossingsAdapter {

    public MarineCoastalAdapter(Activity activity, ArrayList<HashMap<String, String>> list) {
        super(activity, list);
    }
}
