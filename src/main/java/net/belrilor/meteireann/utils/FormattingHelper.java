/*
 * Applies the Lato-Regular font from the app's assets to the given TextView, creating a new
 * Typeface from the asset on each call.
 */
package net.belrilor.meteireann.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FormattingHelper {

    public static void setGothamFont(Context context, TextView titleTv) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
        titleTv.setTypeface(font);
    }
}
