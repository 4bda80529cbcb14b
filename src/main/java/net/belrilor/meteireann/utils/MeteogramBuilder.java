/*
 * Builds one column of a meteogram for a single forecast time, as a vertical LinearLayout with one
 * cell per value. buildRow takes values the caller has already turned into display strings and
 * stacks them as views with weighted heights. getBlackLine puts a thin separator between most of
 * the cells. Nothing is kept between calls: each call makes new views from the given Context, and
 * the caller attaches the returned column. Two cells respond to taps: the warning icon opens the
 * warnings activity, and the weather symbol passes its description to the fragment returned by
 * getMeteogramFragment.
 */
package net.belrilor.meteireann.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import net.belrilor.meteireann.R;
import net.belrilor.meteireann.TabbedWarningsActivity;
import net.belrilor.meteireann.fragments.MeteogramDayFragment;

/**
 * Has only static methods and no fields, so calls share no state.
 */
public class MeteogramBuilder {

    /**
     * Builds one vertical column for a single forecast time. Cells run top to bottom: time,
     * warning, sun event, symbol, rain, rain chance, wind, gust, temperature, feels like, chance
     * of precipitation, precipitation, humidity, dew point, pressure. warning, sunEvent,
     * rainLevel, windDirection, precipitationPercentage and both colour strings must be non-null.
     * precipitationPercentage must parse as a float and the colours must be accepted by
     * Color.parseColor, or the call throws. allGreen drops the warning cell and its line, and
     * noWindGust drops the gust cell.
     */
    public static View buildRow(MeteogramDayFragment meteogramDayFragment, Context context, final String desc, String timeText, String warning, String sunEvent, String symbolNumber,
                                String rainChanceText,
                                String windDirection, String windSpeedText, String windGustText, String temperatureText,
                                String temperatureColor, String feelsLikeText, String rainLevel, String precipitationPercentage, String precipitationText, String humidity,
                                String humidityColor, String dewpointText, String pressureText,
                                boolean allGreen, boolean noWindGust, float maxPrecipitation) {

        // density is truncated to a whole number before scaling
        int scale = (int) context.getResources().getDisplayMetrics().density;

        // Base 50 plus 20 gives a width of 70 × scale pixels; with density 2.75, scale is 2 and
        // the column is 140 pixels wide.
        int width = 50 * scale;

        // width
        width += 20 * scale;

        // Each cell and separator below is added to this root in turn, so the order of the addView
        // calls sets the top-to-bottom order on screen.
        LinearLayout lLayout = new LinearLayout(context);

        // The width is fixed but the height is MATCH_PARENT, so the weights below share out the
        // height the container gives the column, not a height taken from the content.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams( width,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lLayout.setLayoutParams(lparams);
        // In a vertical layout the weights divide height; every cell keeps the full column width
        // through MATCH_PARENT.
        lLayout.setOrientation(LinearLayout.VERTICAL);
        // On a row that is neither allGreen nor noWindGust, the cell weights add to exactly 100:
        // 5+6+5+9+5+5+14+5+5+5+16+5+5+5+5. Separator lines have fixed heights and no weight, so
        // they are sized first and the cells share what is left. Any weight short of 100 stays as
        // empty space rather than enlarging other cells.
        lLayout.setWeightSum(100);

        // Time TextView
        TextView tv = new TextView(context);
        tv.setText(timeText);
        tv.setTextColor(Color.BLACK);
        tv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        // A height of 0 with weight 5 makes the LinearLayout size this cell purely from its share
        // of the weight sum.
        LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 5);
        // Padding of 10 × scale on each side leaves 50 × scale of the 70 × scale column for the
        // time text.
        int padding2 = 10 * scale;
        tv.setPadding(padding2, 0, padding2, 0);

        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(lparams2);
        lLayout.addView(tv);
        // end Time TextView

        // black line
        View v = new View(context);
        // getBlackLine styles and returns the same view it is given, so the assignment leaves the
        // reference unchanged.
        v = getBlackLine(context, scale, v);
        lLayout.addView(v);

        // The warning cell and the separator after it share this condition, so an allGreen column
        // has one separator fewer than a regular one.
        if (!allGreen) {
            // Warning ImageView
            ImageView iv = new ImageView(context);
            LinearLayout.LayoutParams imgLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 6);

            // At scale 2 this padding sets the icon 8 pixels in from each edge of its cell.
            final int imgPadding = 4 * scale;

            iv.setPadding(imgPadding,imgPadding,imgPadding,imgPadding);

            // Looks up the drawable named "warning" followed by the warning value;
            // Resources.getIdentifier returns 0 when no drawable has that name.
            int resource = context.getResources().getIdentifier("warning" + warning, "drawable", context.getPackageName());
            // A "green" warning shows the warningwhite drawable instead of its own. This only
            // happens on columns that are not allGreen, since allGreen columns have no warning
            // cell.
            iv.setImageResource(warning.equals("green") ? context.getResources().getIdentifier("warningwhite", "drawable", context.getPackageName()) : resource);
            iv.setLayoutParams(imgLP);

            // A tap starts TabbedWarningsActivity with the Context given to buildRow. The intent
            // carries no extras, so the screen it opens does not depend on this column's time.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, TabbedWarningsActivity.class);
                    context.startActivity(intent);
                }
            });

            lLayout.addView(iv);
        }
        // end Warning ImageView

        if (!allGreen) {
            // black line
            View v2 = new View(context);
            v2 = getBlackLine(context, scale, v2);
            lLayout.addView(v2);
        }

        // sunrise / sunset

        LinearLayout sLayout = new LinearLayout(context);
        // The sun cell is a nested vertical layout that takes weight 5 in the column.
        LinearLayout.LayoutParams ImageLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 5);
        sLayout.setOrientation(LinearLayout.VERTICAL);

        sLayout.setLayoutParams(ImageLP);

        // An inner weight sum of 10 splits the sun cell: the empty spacer v4 takes the top 4
        // tenths and the icon the bottom 6 tenths, so the icon sits low in its cell.
        sLayout.setWeightSum(10f);
        View v4 = new View(context);
        v4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0,4 ));

        LinearLayout.LayoutParams ImageLP2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 6);
        ImageView img3 = new ImageView(context);

        sLayout.setBackgroundColor(Color.WHITE);

        // Only "rise" or "set" loads an icon, from the sunrise or sunset drawable. Any other value
        // leaves img3 empty, so the cell shows plain white.
        if (sunEvent.equals("rise") || sunEvent.equals("set")) {
            int resource = context.getResources().getIdentifier("sun" + sunEvent, "drawable", context.getPackageName());
            img3.setImageResource(resource);

        }

        img3.setLayoutParams(ImageLP2);

        sLayout.addView(v4);
        sLayout.addView(img3);

        // The sun layout joins the column as a single child of weight 5, so its inner split does
        // not change the other cells.
        lLayout.addView(sLayout);

        // black line
        View v3 = new View(context);
        v3 = getBlackLine(context, scale, v3);
        lLayout.addView(v3);

        // symbol ImageView
        ImageView img = new ImageView(context);
        // Weight 9 makes the symbol cell the tallest after the wind cell (14) and the chance cell
        // (16 or 21).
        LinearLayout.LayoutParams ImageLP3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 9);
        if (allGreen) {
            int padding = 4 * scale;
            img.setPadding(padding,padding,padding,padding);
        } else {
            int padding3 = 4 * scale;
            img.setPadding(padding3,padding3,padding3,padding3);
        }

        // The symbol drawable is named "y" followed by symbolNumber, so "4" gives "y4"; a name
        // that matches nothing gives identifier 0.
        int resource = context.getResources().getIdentifier("y" + symbolNumber, "drawable", context.getPackageName());
        img.setImageResource(resource);
        img.setLayoutParams(ImageLP3);

        lLayout.addView(img);
        // end symbol ImageView

        // black line
        View v4b = new View(context);
        v4b = getBlackLine(context, scale, v4b);
        lLayout.addView(v4b);

        // The fragment is looked up when the tap happens, not while the column is built, so
        // getMeteogramFragment must return a non-null object by then.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap writes the same desc, fixed when the column was built, into the bottom
                // text.
                meteogramDayFragment.getMeteogramFragment().setBottomText(desc);
            }
        });

        // rain imageview
        ImageView img2 = new ImageView(context);
        // Only rain levels "1" to "3" get a drop icon (raindrops1 to raindrops3). Any other value,
        // such as "0" or "", leaves the cell blank, but it still takes its weight of 5.
        if (rainLevel.equals("1") || rainLevel.equals("2") || rainLevel.equals("3")) {
            int resource2 = context.getResources().getIdentifier("raindrops" + rainLevel, "drawable", context.getPackageName());
            img2.setImageResource(resource2);
        }

        img2.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 5));

        // The side padding is 10 plain pixels while the vertical padding scales with density, so
        // the icon's side margins do not grow on denser screens.
        img2.setPadding(10,4 * scale,10,3 * scale);

        lLayout.addView(img2);


        // The rain chance text follows the drop icon with no separator between them, so the two
        // read as one block.
        TextView tempTextView = new TextView(context);
        tempTextView.setTextColor(Color.BLACK);

        tempTextView.setText(rainChanceText);
        tempTextView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        LinearLayout.LayoutParams LPT = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 5);
        // This cell's side padding is 10 plain pixels, unlike the time cell's 10 × scale.
        tempTextView.setPadding(10, 0, 10, 0);

        tempTextView.setGravity(Gravity.CENTER);
        tempTextView.setLayoutParams(LPT);


        lLayout.addView(tempTextView);

            // black line
            View v5 = new View(context);
            v5 = getBlackLine(context, scale, v5);
            lLayout.addView(v5);

        // The wind cell stacks two full-size children in a FrameLayout. The arrow is added first
        // and the speed text second, so the text is drawn on top of the arrow.
        FrameLayout frame= new FrameLayout(context);

        ImageView img4 = new ImageView(context);
        LinearLayout.LayoutParams ImageLP4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 14);
        // The padding is only 1 × scale, with none at the bottom, so the arrow fills nearly the
        // whole weight-14 cell.
        final int windPadding = scale * 1;
        img4.setPadding(windPadding,windPadding,windPadding,0);
        img4.setImageResource(R.drawable.wind_arrow);

        img4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // windDirection is read as degrees, and View rotation turns clockwise, so "265.0" turns
        // the arrow 265 degrees from its drawn direction. An empty string leaves it unrotated, and
        // any other non-number throws NumberFormatException.
        if(!windDirection.isEmpty())
            img4.setRotation(Float.valueOf(windDirection));

        TextView tv2 = new TextView(context);
        tv2.setTextColor(Color.BLACK);
        tv2.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_condensed_regular));
        tv2.setText(windSpeedText);
        LinearLayout.LayoutParams lparams2b = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        tv2.setLayoutParams(lparams2b);
        tv2.setGravity(Gravity.CENTER);

        // The frame carries the weight-14 params built earlier, while the arrow and the text fill
        // it through MATCH_PARENT.
        frame.setLayoutParams(ImageLP4);

        frame.addView(img4);
        frame.addView(tv2);

        lLayout.addView(frame);

        // Leaving out the gust cell on a noWindGust row leaves 5 of the 100 weight unused, so a
        // strip at the bottom of that column stays empty.
        if (!noWindGust) {
            TextView tempTextView2 = new TextView(context);

            tempTextView2.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_condensed_regular));
            tempTextView2.setText(windGustText);
            tempTextView2.setTextColor(Color.BLACK);
            // This second setTypeface replaces the Roboto font set above, so gust text ends up in
            // sans-serif-condensed, like the rain chance text.
            tempTextView2.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
            LinearLayout.LayoutParams LPT2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 5);
            tempTextView2.setPadding(10, 0, 10, 0);

            tempTextView2.setGravity(Gravity.CENTER);
            tempTextView2.setLayoutParams(LPT2);


            lLayout.addView(tempTextView2);
        }

        // black line
        View v6 = new View(context);
        v6 = getBlackLine(context, scale, v6);
        lLayout.addView(v6);

        TextView tempTextView3 = new TextView(context);

        tempTextView3.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_condensed_regular));
        tempTextView3.setText(temperatureText);
        tempTextView3.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams LPT3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 5);
        tempTextView3.setPadding(10, 0, 10, 0);

        tempTextView3.setGravity(Gravity.CENTER);
        tempTextView3.setLayoutParams(LPT3);
        // temperatureColor goes straight to Color.parseColor, which throws
        // IllegalArgumentException on a colour string it does not recognise.
        tempTextView3.setBackgroundColor(Color.parseColor(temperatureColor));

        lLayout.addView(tempTextView3);

        // black line
        View v7 = new View(context);
        v7 = getBlackLine(context, scale, v7);
        lLayout.addView(v7);

        // Unlike the temperature and humidity cells, the feels-like cell gets no background
        // colour.
        TextView tempTextView5 = new TextView(context);

        tempTextView5.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_condensed_regular));
        tempTextView5.setText(feelsLikeText);
        tempTextView5.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams LPT5 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0,5);
        tempTextView5.setPadding(10, 0, 10, 0);

        tempTextView5.setGravity(Gravity.CENTER);
        tempTextView5.setLayoutParams(LPT5);

        lLayout.addView(tempTextView5);

        // black line
        View v8 = new View(context);
        v8 = getBlackLine(context, scale, v8);
        lLayout.addView(v8);

        // chance of precipitation

        TextView tempTextView6 = new TextView(context);

        // precipitationPercentage is a percentage scaled to 0..1. For example, "99.8" gives about
        // 0.998, so the grey part is about 0.2% of the cell height. A value of exactly 100 gets 1%
        // instead of 0.
        Float cf = Float.valueOf(precipitationPercentage) * 0.01f;

        tempTextView6.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_condensed_regular));
        // This cell never shows text; the chance of precipitation appears only as the blue share
        // of its height.
        tempTextView6.setText("");
        tempTextView6.setTextColor(Color.BLACK);
        // On an allGreen row the chance cell takes weight 21 instead of 16. That takes up 5 of the 6
        // freed by the missing warning cell, and the row's weights total 99.
        LinearLayout.LayoutParams LPT6 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, allGreen ? 21 : 16);

        // ConstraintLayout lets a child's height be a fraction of the cell through
        // matchConstraintPercentHeight. That needs the child's height given as 0 (match
        // constraint), which params2 does.
        ConstraintLayout constraintLayout = new ConstraintLayout(context);
        View view = new View(context);

        // The grey view gets no constraints, so it is placed at the top of the cell. With cf 0.3
        // it covers the top 70%, and the blue fills the bottom 30%.
        ConstraintLayout.LayoutParams params2 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // grey part covers the share that is not the chance of precipitation
        if(1f == cf)
            params2.matchConstraintPercentHeight = 0.01f;
        else
            params2.matchConstraintPercentHeight = 1 - cf;

        LPT6.gravity = Gravity.TOP;

        view.setLayoutParams(params2);

        // The blue background shows wherever the grey view does not cover it, so the blue share
        // follows the chance of precipitation.
        constraintLayout.setBackgroundColor(context.getResources().getColor(R.color.metBlue));

        view.setBackgroundColor(context.getResources().getColor(R.color.graphBackgroundGrey));

        constraintLayout.addView(view);

        // LPT6 puts the weight of 16 or 21 on the ConstraintLayout, which is the view added to the
        // column; the grey view inside uses its own params2.
        constraintLayout.setLayoutParams(LPT6);

        lLayout.addView(constraintLayout);

        // black line
        View v9 = new View(context);
        v9 = getBlackLine(context, scale, v9);
        lLayout.addView(v9);

        // precipitation

        TextView tempTextView7 = new TextView(context);

        tempTextView7.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_condensed_regular));
        // "mm" is appended, so "0.0" shows as "0.0mm".
        tempTextView7.setText(precipitationText + "mm");
        LinearLayout.LayoutParams LPT7 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 5);
        tempTextView7.setPadding(10, 0, 10, 0);

        tempTextView7.setGravity(Gravity.CENTER);
        tempTextView7.setLayoutParams(LPT7);
        tempTextView7.setTextColor(Color.BLACK);

        lLayout.addView(tempTextView7);

        // black line
        View v10 = new View(context);
        v10 = getBlackLine(context, scale, v10);
        lLayout.addView(v10);

        // humidity
        TextView tempTextView8 = new TextView(context);

        tempTextView8.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_condensed_regular));
        // "%" is appended, so "93.0" shows as "93.0%".
        tempTextView8.setText(humidity+"%");
        LinearLayout.LayoutParams LPT8 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, allGreen ? 5 : 5);
        tempTextView8.setPadding(10, 0, 10, 0);

        tempTextView8.setGravity(Gravity.CENTER);
        tempTextView8.setTextColor(Color.BLACK);
        tempTextView8.setLayoutParams(LPT8);
        // Same rule as temperatureColor: humidityColor must parse with Color.parseColor.
        tempTextView8.setBackgroundColor(Color.parseColor(humidityColor));

        lLayout.addView(tempTextView8);

        // black line
        View v11 = new View(context);
        v11 = getBlackLine(context, scale, v11);
        lLayout.addView(v11);

        //dew point

        TextView tempTextView9 = new TextView(context);

        tempTextView9.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_condensed_regular));
        // No unit is added to dew point or pressure, so any unit must already be part of
        // dewpointText and pressureText.
        tempTextView9.setText(dewpointText);
        LinearLayout.LayoutParams LPT9 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, allGreen ? 5 : 5);
        tempTextView9.setPadding(10, 0, 10, 0);

        tempTextView9.setGravity(Gravity.CENTER);
        tempTextView9.setTextColor(Color.BLACK);
        tempTextView9.setLayoutParams(LPT9);

        lLayout.addView(tempTextView9);

        // black line
        View v12 = new View(context);
        v12 = getBlackLine(context, scale, v12);
        lLayout.addView(v12);

        //pressure

        TextView tempTextView10 = new TextView(context);

        tempTextView10.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_condensed_regular));
        // Pressure is the last cell and no separator follows it, so the column ends at this cell's
        // bottom edge.
        tempTextView10.setText(pressureText);
        LinearLayout.LayoutParams LPT10 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 5);
        tempTextView10.setPadding(10, 0, 10, 0);

        tempTextView10.setGravity(Gravity.CENTER);
        tempTextView10.setTextColor(Color.BLACK);
        tempTextView10.setLayoutParams(LPT10);
        lLayout.addView(tempTextView10);

        // end pressure

        // end build row

        return lLayout;
    }

    /**
     * Styles the view it is given as a separator: a fixed colour and a height of 1 × scale pixels
     * with no weight. It therefore keeps that height while the weighted cells share the rest. It
     * returns the same view, so callers can assign it and add it.
     */
    private static View getBlackLine(Context context, int scale, View v) {
        v.setBackgroundColor(Color.parseColor("#7e95ad"));
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                1 * scale));
        return v;
    }

    /**
     * Returns a fixed JSON array literal of two hourly forecast objects, each with temperature,
     * wind, humidity, pressure, cloud, precipitation, symbol and nested warning fields; no method
     * in this class reads it.
     */
    public static String getTestString() {
        return "[{\"@altitude\":\"17\",\"@latitude\":\"53.3330\",\"@longitude\":\"-6.2490\",\"temperature\":{\"@id\":\"TTT\",\"@unit\":\"celsius\",\"@value\":\"2.9\"},\"windDirection\":{\"@id\":\"dd\",\"@deg\":\"265.0\",\"@name\":\"W\"},\"windSpeed\":{\"@id\":\"ff\",\"@mps\":\"4.7\",\"@beaufort\":\"3\",\"@name\":\"Lett bris\"},\"windGust\":{\"@id\":\"ff_gust\",\"@mps\":\"8.0\"},\"globalRadiation\":{\"@value\":\"0.0\",\"@unit\":\"W\\/m^2\"},\"humidity\":{\"@value\":\"93.0\",\"@unit\":\"percent\"},\"pressure\":{\"@id\":\"pr\",\"@unit\":\"hPa\",\"@value\":\"1010.9\"},\"cloudiness\":{\"@id\":\"NN\",\"@percent\":\"99.8\"},\"lowClouds\":{\"@id\":\"LOW\",\"@percent\":\"99.8\"},\"mediumClouds\":{\"@id\":\"MEDIUM\",\"@percent\":\"0.0\"},\"highClouds\":{\"@id\":\"HIGH\",\"@percent\":\"0.0\"},\"dewpointTemperature\":{\"@id\":\"TD\",\"@unit\":\"celsius\",\"@value\":\"1.7\"},\"precipitation\":{\"@unit\":\"mm\",\"@value\":\"0.0\",\"@minvalue\":\"0.0\",\"@maxvalue\":\"0.0\",\"@probability\":\"0.0\"},\"symbol\":{\"@id\":\"Cloud\",\"@number\":\"4\",\"description\":\"Cloudy\"},\"iconType\":\"n\",\"htmlTime\":\"03:00\",\"date\":\"2023-01-02\",\"localTime\":\"0300\",\"dayName\":\"Monday\",\"appTime\":\"Mon 02nd January\",\"feels_like\":-2,\"temp_class\":\"temp-color-yellow\",\"temp_colour\":\"#ffffb9\",\"warnings\":{\"id\":\"8a32c97d-3b22-4b3b-8f30-ef026e533104\",\"capId\":\"2.49.0.1.372.0.230101231854.N_Norm006_Weather\",\"type\":\"snow-ice\",\"severity\":\"Moderate\",\"certainty\":\"Likely\",\"level\":\"Yellow\",\"issued\":\"2023-01-01T13:22:06+00:00\",\"updated\":\"2023-01-01T13:22:06+00:00\",\"onset\":\"2023-01-01T23:00:00+00:00\",\"expiry\":\"2023-01-02T11:00:00+00:00\",\"headline\":\"Fog \\/ Ice Warning for Ireland\",\"description\":\"Icy stretches along with patches of freezing fog may lead to hazardous road conditions in some areas tonight and on Monday morning.\",\"regions\":[\"EI01\",\"EI02\",\"EI03\",\"EI04\",\"EI06\",\"EI07\",\"EI10\",\"EI11\",\"EI12\",\"EI13\",\"EI14\",\"EI15\",\"EI16\",\"EI18\",\"EI19\",\"EI20\",\"EI21\",\"EI22\",\"EI23\",\"EI24\",\"EI25\",\"EI26\",\"EI27\",\"EI29\",\"EI30\",\"EI31\"],\"lastUpdated\":\"2023-01-01T23:22:56.375578+00:00\",\"status\":\"Warning\"},\"highest_warning\":\"yellow\"},{\"@altitude\":\"17\",\"@latitude\":\"53.3330\",\"@longitude\":\"-6.2490\",\"temperature\":{\"@id\":\"TTT\",\"@unit\":\"celsius\",\"@value\":\"3.0\"},\"windDirection\":{\"@id\":\"dd\",\"@deg\":\"268.5\",\"@name\":\"W\"},\"windSpeed\":{\"@id\":\"ff\",\"@mps\":\"4.1\",\"@beaufort\":\"3\",\"@name\":\"Lett bris\"},\"windGust\":{\"@id\":\"ff_gust\",\"@mps\":\"7.9\"},\"globalRadiation\":{\"@value\":\"0.0\",\"@unit\":\"W\\/m^2\"},\"humidity\":{\"@value\":\"88.9\",\"@unit\":\"percent\"},\"pressure\":{\"@id\":\"pr\",\"@unit\":\"hPa\",\"@value\":\"1011.7\"},\"cloudiness\":{\"@id\":\"NN\",\"@percent\":\"98.8\"},\"lowClouds\":{\"@id\":\"LOW\",\"@percent\":\"98.8\"},\"mediumClouds\":{\"@id\":\"MEDIUM\",\"@percent\":\"0.0\"},\"highClouds\":{\"@id\":\"HIGH\",\"@percent\":\"0.0\"},\"dewpointTemperature\":{\"@id\":\"TD\",\"@unit\":\"celsius\",\"@value\":\"1.3\"},\"precipitation\":{\"@unit\":\"mm\",\"@value\":\"0.0\",\"@minvalue\":\"0.0\",\"@maxvalue\":\"0.0\",\"@probability\":\"0.0\"},\"symbol\":{\"@id\":\"Cloud\",\"@number\":\"4\",\"description\":\"Cloudy\"},\"iconType\":\"n\",\"htmlTime\":\"04:00\",\"date\":\"2023-01-02\",\"localTime\":\"0400\",\"dayName\":\"Monday\",\"appTime\":\"Mon 02nd January\",\"feels_like\":-2,\"temp_class\":\"temp-color-yellow\",\"temp_colour\":\"#ffffb9\",\"warnings\":{\"id\":\"8a32c97d-3b22-4b3b-8f30-ef026e533104\",\"capId\":\"2.49.0.1.372.0.230101231854.N_Norm006_Weather\",\"type\":\"snow-ice\",\"severity\":\"Moderate\",\"certainty\":\"Likely\",\"level\":\"Yellow\",\"issued\":\"2023-01-01T13:22:06+00:00\",\"updated\":\"2023-01-01T13:22:06+00:00\",\"onset\":\"2023-01-01T23:00:00+00:00\",\"expiry\":\"2023-01-02T11:00:00+00:00\",\"headline\":\"Fog \\/ Ice Warning for Ireland\",\"description\":\"Icy stretches along with patches of freezing fog may lead to hazardous road conditions in some areas tonight and on Monday morning.\",\"regions\":[\"EI01\",\"EI02\",\"EI03\",\"EI04\",\"EI06\",\"EI07\",\"EI10\",\"EI11\",\"EI12\",\"EI13\",\"EI14\",\"EI15\",\"EI16\",\"EI18\",\"EI19\",\"EI20\",\"EI21\",\"EI22\",\"EI23\",\"EI24\",\"EI25\",\"EI26\",\"EI27\",\"EI29\",\"EI30\",\"EI31\"],\"lastUpdated\":\"2023-01-01T23:22:56.375578+00:00\",\"status\":\"Warning\"},\"highest_warning\":\"yellow\"}]";
    }
}
