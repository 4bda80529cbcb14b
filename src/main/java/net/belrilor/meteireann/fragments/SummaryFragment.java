/*
 * Shows a seven-column forecast summary and opens a per-day view when a column is tapped.
 * onCreateView inflates the layout, stores each column's views in arrays indexed 0–6, registers
 * the click handler and then starts an asynchronous outlook request. The request uses the latitude
 * and longitude held by DataSingleton. When the response arrives, its callback writes labels,
 * icons, temperatures and warning icons into those same arrays by column index, so the arrays must
 * be filled before the request is sent. A tap sends the tapped column's index to
 * MeteogramActivity.
 */
package net.belrilor.meteireann.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Calendar;
import java.util.Date;

import net.belrilor.meteireann.BaseActivity;
import net.belrilor.meteireann.DayDetailActivity;
import net.belrilor.meteireann.MeteogramActivity;
import net.belrilor.meteireann.R;
import net.belrilor.meteireann.VolleySingleton;
import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.web.MetJsonArrayRequest;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for all seven day columns and tells them apart by view id; every
 * per-day array is indexed by column position, matching the day0…day6 ids in fragment_summary.
 */
public class SummaryFragment extends Fragment implements View.OnClickListener {

    LinearLayout[] dayRows = new LinearLayout[7];
    /**
     * Clickable column containers; column 0 is set to GONE when the outlook's first key is
     * "Tonight".
     */
    LinearLayout[] dayCols = new LinearLayout[7];


    /**
     * Receive short day names; the typeface is set in code each time text is written.
     */
    TextView[] dayLabels = new TextView[7];


    /**
     * Hold the server's preformatted temperature strings as they arrive; no numeric parsing
     * happens here.
     */
    TextView[] dayMins = new TextView[7];
    TextView[] dayMaxs = new TextView[7];

    /**
     * Warning icons; they are made visible all at once as soon as any day carries a non-green
     * warning.
     */
    ImageView[] warningImageViews = new ImageView[7];


    AppCompatImageView[] icons = new AppCompatImageView[7];


    AppCompatImageView[] temperatureImageViews = new AppCompatImageView[7];
    TextView[] temperatureTextViews = new TextView[7];

    AppCompatImageView[] winds = new AppCompatImageView[7];
    TextView[] windTextViews = new TextView[7];

    ViewFlipper viewFlipper;

    boolean flipViewFlipperOnce = false;

    /**
     * Filled only by download7Day: the first two characters of each entry's htmlDate and its raw
     * date string, stored at that entry's column.
     */
    String[] dayNumbers = new String[7];
    String[] dates = new String[7];

    AppCompatImageView[] warnings = new AppCompatImageView[7];

    /**
     * Binds views before starting the download because the response callback indexes into these
     * arrays; the root is returned at once and forecast data fills in later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_summary, container, false);

        viewFlipper = root.findViewById(R.id.summaryViewFlipper);

        // Each id must exist in the layout, otherwise findViewById returns null and the
        // setOnClickListener calls below throw NullPointerException.
        dayCols[0] = root.findViewById(R.id.day0Col);
        dayCols[1] = root.findViewById(R.id.day1Col);
        dayCols[2] = root.findViewById(R.id.day2Col);
        dayCols[3] = root.findViewById(R.id.day3Col);
        dayCols[4] = root.findViewById(R.id.day4Col);
        dayCols[5] = root.findViewById(R.id.day5Col);
        dayCols[6] = root.findViewById(R.id.day6Col);


        dayLabels[0] = root.findViewById(R.id.day0TextView2);
        dayLabels[1] = root.findViewById(R.id.day1TextView2);
        dayLabels[2] = root.findViewById(R.id.day2TextView2);
        dayLabels[3] = root.findViewById(R.id.day3TextView2);
        dayLabels[4] = root.findViewById(R.id.day4TextView2);
        dayLabels[5] = root.findViewById(R.id.day5TextView2);
        dayLabels[6] = root.findViewById(R.id.day6TextView2);

        dayMaxs[0] = root.findViewById(R.id.day0MaxTempTextView);
        dayMaxs[1] = root.findViewById(R.id.day1MaxTempTextView);
        dayMaxs[2] = root.findViewById(R.id.day2MaxTempTextView);
        dayMaxs[3] = root.findViewById(R.id.day3MaxTempTextView);
        dayMaxs[4] = root.findViewById(R.id.day4MaxTempTextView);
        dayMaxs[5] = root.findViewById(R.id.day5MaxTempTextView);
        dayMaxs[6] = root.findViewById(R.id.day6MaxTempTextView);

        dayMins[0] = root.findViewById(R.id.day0MinTempTextView);
        dayMins[1] = root.findViewById(R.id.day1MinTempTextView);
        dayMins[2] = root.findViewById(R.id.day2MinTempTextView);
        dayMins[3] = root.findViewById(R.id.day3MinTempTextView);
        dayMins[4] = root.findViewById(R.id.day4MinTempTextView);
        dayMins[5] = root.findViewById(R.id.day5MinTempTextView);
        dayMins[6] = root.findViewById(R.id.day6MinTempTextView);

        dayLabels[0] = root.findViewById(R.id.day0TextView2);
        dayLabels[1] = root.findViewById(R.id.day1TextView2);
        dayLabels[2] = root.findViewById(R.id.day2TextView2);
        dayLabels[3] = root.findViewById(R.id.day3TextView2);
        dayLabels[4] = root.findViewById(R.id.day4TextView2);
        dayLabels[5] = root.findViewById(R.id.day5TextView2);
        dayLabels[6] = root.findViewById(R.id.day6TextView2);

        // Warning icons keep the visibility the layout gives them until a non-green warning
        // arrives.
        warningImageViews[0] = root.findViewById(R.id.day0Warning);
        warningImageViews[1] = root.findViewById(R.id.day1Warning);
        warningImageViews[2] = root.findViewById(R.id.day2Warning);
        warningImageViews[3] = root.findViewById(R.id.day3Warning);
        warningImageViews[4] = root.findViewById(R.id.day4Warning);
        warningImageViews[5] = root.findViewById(R.id.day5Warning);
        warningImageViews[6] = root.findViewById(R.id.day6Warning);

        icons[0] = root.findViewById(R.id.day0IconImageView);
        icons[1] = root.findViewById(R.id.day1IconImageView);
        icons[2] = root.findViewById(R.id.day2IconImageView);
        icons[3] = root.findViewById(R.id.day3IconImageView);
        icons[4] = root.findViewById(R.id.day4IconImageView);
        icons[5] = root.findViewById(R.id.day5IconImageView);
        icons[6] = root.findViewById(R.id.day6IconImageView);

        // Parent of the seven columns; its weight sum decides how width is shared among them.
        LinearLayout dayColsLayout = root.findViewById(R.id.dayCols);

        // Reads the device's local hour; only during 23:00–23:59 is the weight sum changed to 6,
        // at any other hour the layout's own value stays.
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        if (hourOfDay == 23) {
            dayColsLayout.setWeightSum(6);
        }

        // All columns route to onClick, which maps the clicked view id back to a column index.
        dayCols[0].setOnClickListener(this);
        dayCols[1].setOnClickListener(this);
        dayCols[2].setOnClickListener(this);
        dayCols[3].setOnClickListener(this);
        dayCols[4].setOnClickListener(this);
        dayCols[5].setOnClickListener(this);
        dayCols[6].setOnClickListener(this);

        // Runs while the fragment is attached, so getString and getContext are usable here.
        download7Day2();

        return root;
    }

    /**
     * Requests a daily forecast array for the DataSingleton location and, per entry, fills
     * dayNumbers, dates, the day label and the icon for that entry's column.
     */
    private void download7Day() {

        Log.i("::::ko:", getString(R.string.url_base_api) + "weather/daily/" +
                DataSingleton.getDataSingleton().lat + "/" + DataSingleton.getDataSingleton().lon
                + "/7/");
        // URL is the configured API base plus weather/daily/{lat}/{lon}/7 with a fixed query
        // string.
        MetJsonArrayRequest jsObjRequest = new MetJsonArrayRequest(Request.Method.GET, getString(net.belrilor.meteireann.R.string.url_base_api) +
                "weather/daily/" + DataSingleton.getDataSingleton().lat + "/" +
                DataSingleton.getDataSingleton().lon
                + "/7?src=android&version=20510&env=prod", null,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        // The null check covers a fragment that was detached before the response
                        // arrived; the host must be a BaseActivity or the cast throws
                        // ClassCastException.
                        if (getActivity() != null)
                            ((BaseActivity) getActivity()).checkForBCMMessage(response);

                        // Becomes 1 once a "Tonight" entry has been seen, so every later entry is
                        // written one column lower. Example: entries Tonight, Tomorrow, Wed give
                        // i=0 skipped, Tomorrow at column 0, Wed at column 1.
                        int skipNext = 0;

                        try {
                            for (int i = 0; i < response.length(); i++) {
                                int modPosition = i;
                                if (skipNext == 1) {
                                    modPosition = i - 1;
                                }
                                JSONObject dayObj = response.getJSONObject(i);
                                String dayName = dayObj.getString("day");

                                // Entries after "Tonight" move up one column
                                if (dayName.equals("Tonight")) {
                                    skipNext = 1;
                                    continue;
                                }

                                // "Today" and "Tomorrow" are shown as-is; any other entry is
                                // labelled with its shortDayName.
                                if (!dayName.equals("Today") && !dayName.equals("Tomorrow")) {
                                    dayName = dayObj.getString("shortDayName");
                                }

                                // getString throws JSONException for a missing key, which ends the
                                // whole loop through the outer catch, so that entry and every
                                // later column stay unfilled.
                                String weatherNumber = dayObj.getString("weatherNumber");
                                String temp = dayObj.getString("temperature");
                                String windDirection = dayObj.getString("wind-direction");
                                String windSpeed = dayObj.getString("wind-speed");
                                String htmlDate = dayObj.getString("htmlDate");
                                String date = dayObj.getString("date");
                                String temperatureClass = dayObj.getString("temperature-class");

                                JSONObject warningsObj = dayObj.getJSONObject("warnings");
                                String warnings = warningsObj.getString("level");

                                // Takes the first two characters, or the whole string when it is
                                // shorter; for example "5" stays "5". The arrays have seven slots,
                                // so more than seven entries besides Tonight would throw
                                // ArrayIndexOutOfBoundsException here, outside the inner try
                                // blocks.
                                String day = htmlDate.substring(0, Math.min(htmlDate.length(), 2));
                                dayNumbers[modPosition] = day;
                                dates[modPosition] = date;

                                // Each view update has its own try, so a failed font load or a bad
                                // index skips only that field and the loop goes on.
                                try {
                                    dayLabels[modPosition].setTypeface(ResourcesCompat.getFont(getContext(), R.font.roboto_condensed_regular));
                                    dayLabels[modPosition].setText(dayName);
                                } catch (Exception e) {
                                }

                                try {
                                    // The drawable is looked up by the name "y" + weatherNumber
                                    // through DataSingleton.getResId; any failure is swallowed and
                                    // the icon keeps its previous image.
                                    icons[modPosition].setImageResource(DataSingleton.getResId("y" + weatherNumber, R.drawable.class));
                                } catch (Exception e) {
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Errors are only printed; the views keep their layout defaults.
                        error.printStackTrace();
                    }
                });

        // Always fetch a fresh forecast
        jsObjRequest.setShouldCache(false);

        VolleySingleton.getInstance(getContext()).getRequestQueue().add(jsObjRequest);

    }

    /**
     * Requests the v4 outlook for the DataSingleton location. The response's "outlook" object has
     * one key per day, and each key's "forecast" object supplies the label, icon, max/min
     * temperature and highest warning for one column.
     */
    private void download7Day2() {

        // lat and lon are read once when the URL is built; changing them later does not refresh
        // this fragment.
        String town_url = getString(R.string.url_base_api) + "v4/outlook?lat="
                + DataSingleton.getDataSingleton().lat + "&lng=" + DataSingleton.getDataSingleton().lon
                + "&src=android&version=20510&env=prod";

        MetJsonObjectRequest jsObjRequest = new MetJsonObjectRequest(Request.Method.GET,
                town_url,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null)
                            ((BaseActivity) getActivity()).checkForBCMMessage(response);

                        try {

                            // A response without "outlook" throws JSONException, and no column is
                            // filled.
                            JSONObject outlook = response.getJSONObject("outlook");

                            // Column counter kept apart from i, because a skipped "Tonight" key
                            // must not use up a column.
                            int day = 0;

                            // Android's org.json keeps keys in the order they were parsed, so
                            // names() lists the days in the order the server sent them.
                            for (int i = 0; i < outlook.names().length(); i++) {

                                String key = outlook.names().getString(i);

                                // "Tonight" is only shown when it comes first, in place of the first column
                                if (key.equals("Tonight")) {
                                    // A "Tonight" key anywhere but first is skipped. As the first
                                    // key, it hides column 0 but is still written into that hidden
                                    // column, so with keys Tonight, Tue, Wed… the first visible
                                    // column (1) shows Tue.
                                    if (i != 0) {
                                        continue;
                                    } else {
                                        dayCols[0].setVisibility(View.GONE);
                                    }
                                }

                                JSONObject forecast = outlook.getJSONObject(key);

                                JSONObject forecastLower = forecast.getJSONObject("forecast");

                                String day_name_short = forecastLower.getString("shortName");
                                String formattedMinTemp = forecastLower.getString("formattedMinTemp");
                                String formattedMaxTemp = forecastLower.getString("formattedMaxTemp");
                                String highestWarning = forecastLower.getString("highest_warning");
                                // The symbol number is read from the "@number" field of the nested
                                // "symbol" object.
                                String weatherNumber = forecastLower.getJSONObject("symbol").getString("@number");
                                String iconType = forecastLower.getString("iconType");

                                // Pads single digits to two, so "3" becomes "03" and the drawable
                                // name below becomes "y03" + iconType.
                                if (weatherNumber.length() == 1) {
                                    weatherNumber = "0" + weatherNumber;
                                }


                                try {
                                    // Beyond seven drawn keys, day reaches 7; every indexed write
                                    // then throws inside its try and is swallowed, so extra days
                                    // are silently dropped.
                                    dayLabels[day].setTypeface(ResourcesCompat.getFont(getContext(), R.font.roboto_condensed_regular));
                                    dayLabels[day].setText(day_name_short);
                                } catch (Exception e) {
                                }

                                // Icon
                                try {
                                    // Drawable name combines the padded number and iconType,
                                    // resolved by name via DataSingleton.getResId.
                                    icons[day].setImageResource(DataSingleton.getResId(
                                            "y" + weatherNumber + iconType, R.drawable.class));
                                } catch (Exception e) {
                                }

                                try {
                                    dayMaxs[day].setTypeface(ResourcesCompat.getFont(getContext(), R.font.roboto_condensed_regular));
                                    dayMaxs[day].setText(formattedMaxTemp);
                                } catch (Exception e) {
                                }

                                try {
                                    dayMins[day].setTypeface(ResourcesCompat.getFont(getContext(), R.font.roboto_condensed_regular));
                                    dayMins[day].setText(formattedMinTemp);
                                } catch (Exception e) {
                                }

                                // "green" means no warning, and the icon is left untouched; the
                                // check is case-sensitive.
                                if (!highestWarning.equals("green")) {
                                    try {
                                        // Name is "warning" + level; for level "yellow" this looks
                                        // up "warningyellow".
                                        warningImageViews[day].setImageResource(DataSingleton.getResId(
                                                "warning" + highestWarning, R.drawable.class));
                                    } catch (Exception e) {
                                    }

                                    // Turns on all seven warning views, not just this day's, so
                                    // days without a warning show whatever image their view
                                    // already has.
                                    for (int j = 0; j < 7; j++) {
                                        warningImageViews[j].setVisibility(View.VISIBLE);
                                    }

                                }

                                // Advances only for keys that were drawn, including a leading
                                // "Tonight".
                                day++;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On failure the columns keep their layout defaults; only the stack trace
                        // and a fixed log line are written.
                        error.printStackTrace();

                        String key = "00000";

                        Log.i(":::aam", "key = " + key);


                    }
                });

        // Always fetch a fresh forecast
        jsObjRequest.setShouldCache(false);

        VolleySingleton.getInstance(getContext()).getRequestQueue().add(jsObjRequest);

    }

    /**
     * Maps lowercase colour names to a background colour; any other name leaves the background
     * unchanged.
     */
    private void setTemperatureColor(String name, View view) {
        if (name.equals("orange")) {
            // Orange has no android.graphics.Color constant, so it is parsed from hex.
            view.setBackgroundColor(Color.parseColor("#FFA500"));
        } else if (name.equals("red")) {

            view.setBackgroundColor(Color.RED);

        } else if (name.equals("yellow")) {

            view.setBackgroundColor(Color.YELLOW);

        } else if (name.equals("green")) {

            view.setBackgroundColor(Color.GREEN);

        }
    }

    /**
     * Matching is case-sensitive: "Orange", "Red" and "Yellow" are capitalised but "advisory" is
     * lowercase, so "orange" sets nothing.
     */
    private void setWarningColor(String name, AppCompatImageView imageView) {

        if (name.equals("Orange")) {
            imageView.setImageResource(R.drawable.warningorange);
        } else if (name.equals("Red")) {
            imageView.setImageResource(R.drawable.warningred);
        } else if (name.equals("Yellow")) {
            imageView.setImageResource(R.drawable.warningyellow);
        } else if (name.equals("advisory")) {
            imageView.setImageResource(R.drawable.weather_advisory);
        }

    }

    /**
     * Opens MeteogramActivity with the tapped column's index as the "day" extra, then finishes the
     * host activity, removing it from the back stack.
     */
    @Override
    public void onClick(View v) {
        if (dayNumbers.length != 0) {
            Intent intent = new Intent(getContext(), DayDetailActivity.class);

            intent = new Intent(getContext(), MeteogramActivity.class);
            int id = v.getId();
            // The extra is the column position, not an outlook key; when a leading "Tonight" hides
            // column 0, visible taps send 1–6.
            if (id == R.id.day0Col) {
                intent.putExtra("day", 0);
            } else if (id == R.id.day1Col) {
                intent.putExtra("day", 1);
            } else if (id == R.id.day2Col) {
                intent.putExtra("day", 2);
            } else if (id == R.id.day3Col) {
                intent.putExtra("day", 3);
            } else if (id == R.id.day4Col) {
                intent.putExtra("day", 4);
            } else if (id == R.id.day5Col) {
                intent.putExtra("day", 5);
            } else if (id == R.id.day6Col) {
                intent.putExtra("day", 6);
            }
            startActivity(intent);
            // Assumes the fragment is attached when the click arrives, since getActivity() would
            // otherwise be null.
            getActivity().finish();
        }
    }
}
