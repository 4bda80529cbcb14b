/*
 * Shows one day of a meteogram as a horizontal strip of columns, one for each forecast entry
 * returned by a web service. onCreateView binds the views, reads the date, day and position
 * arguments set by the pager adapter, converts the column width to pixels and starts
 * downloadMeteogram2. That method fades the top layout in and queues a Volley GET built from the
 * shared location in DataSingleton. Its response handler makes two passes over merged_forecast:
 * the first finds the largest precipitation and whether any entry has a non-green warning, and the
 * second builds each column through MeteogramBuilder with those totals and adds it after a white
 * separator line. downloadMeteogram and downloadDetails query a different details endpoint and
 * parse its array into lists local to their handlers.
 */
package net.belrilor.meteireann.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import net.belrilor.meteireann.R;
import net.belrilor.meteireann.VolleySingleton;
import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.FormattingHelper;
import net.belrilor.meteireann.utils.MeteogramBuilder;
import net.belrilor.meteireann.web.MetJsonArrayRequest;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeteogramDayFragment extends Fragment {

    TextView locationTextView;

    LinearLayout linearLayout;
    RecyclerView recyclerView;
    /**
     * Receives, in response order, one row view and then one separator for each forecast entry.
     */
    LinearLayout meteogramColsLayout;
    TextView dayTextView;

    ViewFlipper warningViewFlipper;

    AppCompatImageView nationalSquareView;
    AppCompatImageView marineSquareView;
    AppCompatImageView environmentalSquareView;

    View nationalUnderlineView;
    View marineUnderlineView;
    View environmentalUnderlineView;

    View warningLabel;
    View warningLine;
    View gustLabel;
    View gustLine;
    View precipitationLayout;

    Activity activity;
    ConstraintLayout topLayout;
    /**
     * Hidden in three places: after all columns are added, in the JSONException catch, and in the
     * network error handler.
     */
    FrameLayout progressOverlay;
    /**
     * Assigned in onCreateView after the arguments are read. It stays null if that method returns
     * early.
     */
    MeteogramsFragment parentFragment;

    /**
     * Null from the constructor until onAttach runs. The response handler passes it to
     * MeteogramBuilder and the separator builder.
     */
    private Context context;

    int loadCount = 0;
    final int LOAD_MAX = 1;

    /**
     * A yyyy-MM-dd string from the adapter, sent as the date query parameter. It is "" if the
     * argument is absent.
     */
    String date;
    /**
     * Page index from the adapter. The adapter gives it the same value as position.
     */
    int day;
    /**
     * The download methods declare local lat and lon that shadow these two fields, so the fields
     * are not the values sent in requests.
     */
    String lat;
    String lon;
    /**
     * Pixel width of one day column. For example, 60 dips on a screen with density 2.0 gives
     * 120.0.
     */
    float dayWidth;
    /**
     * onCreateView converts this to pixels for the current screen and stores the result in
     * dayWidth.
     */
    int dayWidthDips = 60;
    int position = 0;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public MeteogramDayFragment()
    {
        context = getContext();
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_meteogram_day, container, false);


        //big parent layout, holds everything
        meteogramColsLayout = view.findViewById(R.id.meteogramColsLayout);

        topLayout = view.findViewById(R.id.topConstraintLayout);
        progressOverlay = view.findViewById(R.id.progressOverlay);

        dayTextView = view.findViewById(R.id.dayTextView);
        locationTextView = view.findViewById(R.id.locationTextView);
        // The city name comes from the shared DataSingleton, not from the fragment arguments.
        locationTextView.setText(DataSingleton.getDataSingleton().city);

        warningLabel = view.findViewById(R.id.warningLabel);
        warningLine = view.findViewById(R.id.warningLine);

        gustLabel = view.findViewById(R.id.gustLabel);
        gustLine = view.findViewById(R.id.gustLine);

        precipitationLayout = view.findViewById(R.id.precipitationLayout);


        // Same view as locationTextView, because it is looked up by the same id.
        TextView tvLoc = view.findViewById(R.id.locationTextView);
        FormattingHelper.setGothamFont(activity, tvLoc);

        // With no arguments, getArguments() returns null and the exception is caught. The view is
        // then returned with no width computed, no parent stored and no request made, so nothing
        // here hides the progress overlay.
        try {
            date = getArguments().getString("date", "");
            day = getArguments().getInt("day", 0);
            position = getArguments().getInt("position");
        }catch (Exception ee){ return view;}

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Multiplies the dip value by the screen density, e.g. 60 at density 3.0 gives 180.0 px.
        dayWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dayWidthDips, metrics);
        // Throws ClassCastException if the parent is not a MeteogramsFragment.
        parentFragment = (MeteogramsFragment)getParentFragment();

        downloadMeteogram2(day);

        return view;
    }



    private void downloadMeteogram2(int day) {


        // The top layout waits 200 ms, then fades from transparent to opaque over 300 ms, slowing
        // toward the end.
        Animation a = new AlphaAnimation(0.00f, 1.00f);
        a.setInterpolator(new DecelerateInterpolator());
        a.setDuration(300);
        a.setStartOffset(200);
        AnimationSet ans = new AnimationSet(false);
        ans.addAnimation(a);

        topLayout.setAnimation(ans);


        // The coordinates are read from DataSingleton when the request is built, so a location
        // change is picked up by the next view creation.
        final String lat = String.valueOf(DataSingleton.getDataSingleton().lat);
        final String lon = String.valueOf(DataSingleton.getDataSingleton().lon);

        // Coordinates and date are concatenated without URL encoding, e.g. lat=53.3&lng=-6.2 for a
        // point at 53.3, -6.2.
        String url = getString(R.string.url_base_api) + "v4/meteogram?lat="+ lat + "&lng=" + lon +"&date=" + date.toString() + "&src=android&version=20510&env=prod";

        Log.i(":::ur", url);
        MetJsonObjectRequest req = new MetJsonObjectRequest(Request.Method.GET,
                 url
                ,  null
                , new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {

                // Starts at 0, so an empty array or only negative values leave it at 0.
                float maxPrecipitation  = 0.0f;

                // Stays true when the array is empty, or when every entry whose fields parse is
                // "green". Entries that fail to parse are skipped by the inner catch and do not
                // affect either total.
                boolean allGreen = true;
                try {
                    // If merged_forecast or has_any_wind_gust is missing, a JSONException skips
                    // every row, and the catch below hides the progress overlay.
                    JSONArray mergedArr = response.getJSONArray("merged_forecast");

                    boolean hasWindGust  = response.getBoolean("has_any_wind_gust");

                    // buildRow takes the inverse flag, so it is computed once here instead of per
                    // row.
                    boolean noWindGust = !hasWindGust;


                    // find the highest precipitation and whether any entry carries a non-green warning
                    for(int i =  0;i < mergedArr.length(); i++)
                    {

                        try {
                            // A non-numeric @value makes Float.valueOf throw
                            // NumberFormatException, which the inner catch swallows, so that entry
                            // adds nothing.
                            Float precipitation = Float.valueOf( DataSingleton.safeGetJsonString( mergedArr.getJSONObject(i).getJSONObject("precipitation"), "@value"));

                            String highestWarning = DataSingleton.safeGetJsonString( mergedArr.getJSONObject(i), "highest_warning");
                            if(precipitation > maxPrecipitation) {maxPrecipitation = precipitation;}

                            // The comparison is case-sensitive, so any value other than exactly
                            // "green" marks the day as having a warning.
                            if(!highestWarning.equals("green")) allGreen = false;
                        }catch (Exception ee){}
                    }





                    // The second pass must run after the first, because every row receives the
                    // totals the first pass computed. A missing required field here throws and
                    // stops the loop. Columns already added stay on screen, and the catch below
                    // hides the overlay.
                    for (int i = 0; i < mergedArr.length(); i++) {


                        // Stays "-" when the entry has no windGust object or its formatted value
                        // cannot be read.
                        String gust = "-";
                        JSONObject obj = mergedArr.getJSONObject(i);


                        String htmlTime = obj.getString("htmlTime");
                        String highestWarning = obj.getString("highest_warning");



                        try {
                             gust = DataSingleton.safeGetJsonString(obj.getJSONObject("windGust"), "formatted");
                        }catch (Exception ee){}

                        String windSpeed = obj.getJSONObject("windSpeed").getString("kph");
                        String windDir = obj.getJSONObject("windDirection").getString("@deg");

                        // Empty when @probability is absent. Otherwise "40" becomes "40%".
                        String rainProbScal = "";
                        try {
                            rainProbScal = obj.getJSONObject("precipitation").getString("@probability")+"%";
                        }catch (Exception ee){}

                        // The value is rounded to whole degrees, e.g. "12.6" becomes "13°C" and
                        // "-2.5" becomes "-2°C", because Math.round rounds halves upward. A
                        // non-numeric value throws NumberFormatException, which is not a
                        // JSONException and so falls outside the outer catch.
                        String temperatureVal = String.valueOf(Math.round(Float.valueOf(obj.getJSONObject("temperature").getString("@value"))))+"°C";

                        String tempColour = obj.getString("temp_colour");
                        String feelsLike = String.valueOf(Math.round(Float.valueOf(obj.getString("feels_like"))))+"°C";
                        String precipIcon = obj.getJSONObject("precipitation").getString("@icon");
                        String precipPercentage = obj.getJSONObject("precipitation").getString("percentage");
                        String preciValue = obj.getJSONObject("precipitation").getString("@value");
                        String humidityValue = obj.getJSONObject("humidity").getString("@value");
                        String humidityColour = obj.getJSONObject("humidity").getString("hex");


                        String symbolDescription = obj.getJSONObject("symbol").getString("description");


                        // Unlike temperature and feels_like, the dew point is shown as sent,
                        // without rounding.
                        String dewpointTemperature = obj.getJSONObject("dewpointTemperature").getString("@value") + "°C";
                        String pressure = obj.getJSONObject("pressure").getString("@value");


                        // Optional field. It is empty when absent.
                        String sun = "";
                        try {
                             sun = obj.getString("sun");
                        }catch (Exception ee){}



                        // Pads a one-digit symbol number, so "3" becomes "03" while "12" stays. It
                        // is then joined with iconType, e.g. "03" + iconType, to form the icon key
                        // passed to buildRow.
                        String wNum = obj.getJSONObject("symbol").getString("@number");
                        if(wNum.length() == 1) wNum = "0" + wNum;
                        String iconType = obj.getString("iconType");


                        // Set again for every entry, so the label ends up showing the appTime of
                        // the last entry processed.
                        dayTextView.setText(DataSingleton.safeGetJsonString(obj, "appTime"));



                        // allGreen is fixed before this loop, so every iteration makes the same
                        // choice. When a warning exists, the warning row is shown and the
                        // precipitation area becomes zero height with weight 15.
                        if(!allGreen)
                        {
                            warningLabel.setVisibility(View.VISIBLE);
                            warningLine.setVisibility(View.VISIBLE);

                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    0, 15);

                            precipitationLayout.setLayoutParams(layoutParams);
                        }


                        // Only the gust label is shown here. gustLine is not changed.
                        if(hasWindGust)
                        {
                            gustLabel.setVisibility(View.VISIBLE);
                        }





                        View row;
                         // Every column receives the same allGreen, noWindGust and
                         // maxPrecipitation values from the first pass. Only the per-entry strings
                         // differ.
                         row = MeteogramBuilder.buildRow( MeteogramDayFragment.this,context,symbolDescription,htmlTime, highestWarning, sun,  wNum + iconType, rainProbScal, windDir,
                           windSpeed, gust, temperatureVal,  tempColour, feelsLike, precipIcon, precipPercentage, preciValue, humidityValue, humidityColour, dewpointTemperature, pressure, allGreen, noWindGust, maxPrecipitation);
                        meteogramColsLayout.addView(row);

                        // Width 1 gives a 3-pixel separator, because getDaySeparatorLine
                        // multiplies by 3 and the width is in pixels, not dips.
                        View vi = getDaySeparatorLine(context, 1);

                        meteogramColsLayout.addView(vi);



                    }

                    // Reached only when every entry produced a column.
                    progressOverlay.setVisibility(View.GONE);



                }catch (JSONException jex)
                {
                    jex.printStackTrace();
                    progressOverlay.setVisibility(View.GONE);
                }


            }
        }

                , new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                progressOverlay.setVisibility(View.GONE);
            }
        });

        // With caching off, each view creation fetches fresh data.
        req.setShouldCache(false);

        // The queue comes from the shared VolleySingleton for the attached Context.
        VolleySingleton.getInstance(context).getRequestQueue().add(req);
    }



    private void downloadMeteogram(String date)
    {
        final String lat = String.valueOf(DataSingleton.getDataSingleton().lat);
        final String lon = String.valueOf(DataSingleton.getDataSingleton().lon);
        MetJsonArrayRequest req01 = new MetJsonArrayRequest(Request.Method.GET
                ,  getString(R.string.url_base_api) + "weather/details/" + lat + "/" + lon + "/" + date + "?src=android&version=20510&env=prod"
                ,  null
                , new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                try
                {

                    try
                    {
                        // Parses the string from MeteogramBuilder into newJsa. A parse failure is
                        // logged and the handler then goes on to the response.
                        String tt = MeteogramBuilder.getTestString();
                        JSONArray newJsa = new JSONArray(tt);

                        for(int i = 0; i < response.length(); i++)
                        {
                            Log.i(":::aaa02", "as");
                        }



                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    // Parallel lists: index i in each one belongs to response entry i.
                    ArrayList<String> dayList = new ArrayList<>();
                    ArrayList<String> warningList = new ArrayList<>();
                    ArrayList<String> weatherNumList = new ArrayList<>();


                    ArrayList<Integer> tempList = new ArrayList<>();
                    ArrayList<Double> rainList = new ArrayList<>();

                    ArrayList<String> windStrengthList = new ArrayList<>();
                    ArrayList<Float> windDirectionList = new ArrayList<>();

                    ArrayList<String> descList = new ArrayList<>();


                    // Each of these gets one empty string per entry, so they keep the same length
                    // as the other lists.
                    ArrayList<String> list10 = new ArrayList<>();
                    ArrayList<String> list11 = new ArrayList<>();
                    ArrayList<String> list12 = new ArrayList<>();
                    ArrayList<String> list13 = new ArrayList<>();
                    ArrayList<String> list14 = new ArrayList<>();
                    ArrayList<String> list15 = new ArrayList<>();

                    String timess, shortDayName, weatherNum ,weatherDesc, temperature, windDire, windStren, tempClaz, warningLevel, rainfall;

                    Log.i("::TT", "WHATS THE TIME");
                    for(int i = 0; i < response.length(); i++)
                    {
                        JSONObject obj = response.getJSONObject(i);
                        Log.i("::TTTIME", obj.getString("time"));
                        timess = obj.getString("time");
                        shortDayName = obj.getString("shortDayName");
                        weatherNum = obj.getString("weatherNumber");
                        weatherDesc = obj.getString("weatherDescription");
                        temperature = obj.getString("temperature");
                        windDire = obj.getString("wind-direction");
                        windStren = obj.getString("wind-speed");
                        tempClaz = obj.getString("temperature-class");

                        JSONObject objWarning = obj.getJSONObject("warnings");
                        warningLevel = objWarning.getString("level");

                        rainfall = obj.getString("rainfall");


                        dayList.add(timess);
                        warningList.add(warningLevel);
                        weatherNumList.add(weatherNum);

                        // Integer.valueOf rejects decimal text such as "12.5" with
                        // NumberFormatException, which the JSONException catch does not handle.
                        tempList.add(Integer.valueOf(temperature));
                        rainList.add(Double.valueOf(rainfall));

                        windStrengthList.add(windStren);
                        windDirectionList.add(Float.valueOf(windDire));

                        descList.add(weatherDesc);



                        list10.add("");
                        list11.add("");
                        list12.add("");
                        list13.add("");
                        list14.add("");
                        list15.add("");

                    }



                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        }

                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
            }
        });


        req01.setShouldCache(false);

        VolleySingleton.getInstance(getContext()).getRequestQueue().add(req01);
    }




    private void downloadDetails(String date) {

        final String lat = String.valueOf(DataSingleton.getDataSingleton().lat);
        final String lon = String.valueOf(DataSingleton.getDataSingleton().lon);
        MetJsonArrayRequest req01 = new MetJsonArrayRequest(Request.Method.GET
                ,  getString(R.string.url_base_api) + "weather/details/" + lat + "/" + lon + "/" + date + "?src=android&version=20510&env=prod"
                ,  null
                , new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                try
                {
                    ArrayList<String> dayList = new ArrayList<>();
                    ArrayList<String> warningList = new ArrayList<>();
                    ArrayList<String> weatherNumList = new ArrayList<>();


                    ArrayList<Integer> tempList = new ArrayList<>();
                    ArrayList<Double> rainList = new ArrayList<>();

                    ArrayList<String> windStrengthList = new ArrayList<>();
                    ArrayList<Float> windDirectionList = new ArrayList<>();

                    ArrayList<String> descList = new ArrayList<>();

                    String timess, shortDayName, weatherNum ,weatherDesc, temperature, windDire, windStren, tempClaz, warningLevel, rainfall;

                    for(int i = 0; i < response.length(); i++)
                    {
                        JSONObject obj = response.getJSONObject(i);

                        timess = obj.getString("time");
                        shortDayName = obj.getString("shortDayName");
                        weatherNum = obj.getString("weatherNumber");
                        weatherDesc = obj.getString("weatherDescription");
                        temperature = obj.getString("temperature");
                        windDire = obj.getString("wind-direction");
                        windStren = obj.getString("wind-speed");
                        tempClaz = obj.getString("temperature-class");

                        JSONObject objWarning = obj.getJSONObject("warnings");
                        warningLevel = objWarning.getString("level");

                        rainfall = obj.getString("rainfall");


                        dayList.add(timess);
                        warningList.add(warningLevel);
                        weatherNumList.add(weatherNum);

                        tempList.add(Integer.valueOf(temperature));
                        rainList.add(Double.valueOf(rainfall));

                        windStrengthList.add(windStren);
                        windDirectionList.add(Float.valueOf(windDire));

                        descList.add(weatherDesc);

                    }

                    // Runs only after every entry parsed. A JSONException skips it.
                    linearLayout.requestLayout();

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        }

                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
            }
        });


        req01.setShouldCache(false);

        VolleySingleton.getInstance(getContext()).getRequestQueue().add(req01);
    }






    /**
     * Builds a white view spanning the parent's full height. Its width is width * 3 raw pixels,
     * e.g. width 1 gives 3 px.
     */
    private static View getDaySeparatorLine(Context context, int width)
    {
       View vi = new View(context);
       vi.setBackgroundColor(Color.WHITE);
       LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width*3, ViewGroup.LayoutParams.MATCH_PARENT);
       vi.setLayoutParams(layoutParams);

       return vi;
    }

    /**
     * Returns null before onCreateView has run, or when that method returned early because the
     * arguments were missing.
     */
    public MeteogramsFragment getMeteogramFragment()
    {

        return this.parentFragment;

    }
}
