/*
 * Shows an hour-by-hour forecast for one day at the location stored in DataSingleton. onCreate
 * reads the "day" and "isTonight" extras, starts an asynchronous Volley request for that day's
 * details, and sets up the headings while the request is pending. When the response arrives, each
 * hour's JSON object is split into parallel lists that are handed to GraphView together. The graph
 * and its container are then widened so every hour gets a fixed-width column inside the horizontal
 * scroll view. setBottomText and setWarningBounds are public methods that other code can call to
 * update the screen.
 */
package net.belrilor.meteireann;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.FormattingHelper;
import net.belrilor.meteireann.views.GraphView;
import net.belrilor.meteireann.web.MetJsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayDetailActivity extends BaseActivity {

    TextView bottomTextView, timeTextView, locationHeading;
    GraphView graphView;
    LinearLayout linearLayout;
    RelativeLayout relativeLayout;
    HorizontalScrollView scrollView;
    String day;
    boolean isTonight;
    /**
     * Column width in pixels, converted from dayWidthDips in onCreate; it is read only when the
     * response sizes the graph.
     */
    float dayWidth;
    /**
     * Column width in density-independent pixels. The same value is given to GraphView and
     * converted to pixels for dayWidth, so both use the same column size.
     */
    int dayWidthDips = 60;
    /**
     * Holds the two values last passed to setWarningBounds, at index 0 and index 1.
     */
    float warningBounds[] = new float[2];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_detail);

        setUpClickListeners();

        graphView = findViewById(R.id.graphView);
        linearLayout = findViewById(R.id.linearLayout);
        scrollView = findViewById(R.id.scrollView);
        locationHeading = findViewById(R.id.locationHeading);
        timeTextView = findViewById(R.id.timeTextView);
        bottomTextView = findViewById(R.id.bottomTextView);

        // The day string is placed directly in the request path, so it must be in the form the
        // details endpoint expects.
        day = getIntent().getStringExtra("day");
        // Defaults to false when the extra is absent, and then every hour in the response is
        // shown.
        isTonight = getIntent().getBooleanExtra("isTonight", false);


        graphView.setDayWidth(dayWidthDips);

        // The request is queued here, before dayWidth is set below. Volley delivers the response
        // later on the main thread, after onCreate has returned, so the listener sees the
        // converted width.
        downloadDetails(day);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // For example, 60 dp on a screen with density 2.0 gives 120 px.
        dayWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dayWidthDips, dm);

        TextView todaysForecast = findViewById(R.id.hourlyForecastHeading);
        FormattingHelper.setGothamFont(this, todaysForecast);

        FormattingHelper.setGothamFont(this, findViewById(R.id.locationHeading));

        // The heading shows the city stored in DataSingleton, the same source as the coordinates
        // used for the request.
        locationHeading.setText(DataSingleton.getDataSingleton().city);
    }


    /**
     * Builds the URL from the stored coordinates and the given day, and on success fills and
     * resizes the graph. On failure only the stack trace is printed and nothing on screen changes.
     */
    private void downloadDetails(String day) {

        final String lat = String.valueOf(DataSingleton.getDataSingleton().lat);
        final String lon = String.valueOf(DataSingleton.getDataSingleton().lon);

        MetJsonArrayRequest myRequestDay = new MetJsonArrayRequest(Request.Method.GET, getString(R.string.url_base_api) + "weather/details/" + lat + "/" + lon + "/" + day + "?src=android&version=20510&env=prod", null,
                                                 new Response.Listener<JSONArray>() {
                                                     @Override
                                                     public void onResponse(JSONArray response) {
                                                         try {
                                                             // Runs BaseActivity's message check on the raw array
                                                             // before any parsing.
                                                             checkForBCMMessage(response);
                                                             ArrayList<String> timeArray = new ArrayList<>();
                                                             ArrayList<String> levelArray = new ArrayList<>();
                                                             ArrayList<String> weatherNumberArray = new ArrayList<>();
                                                             ArrayList<Integer> temperaturesIntegerArray = new ArrayList<>();
                                                             ArrayList<Double> rainDoubleArray = new ArrayList<>();
                                                             ArrayList<String> windSpeedArray = new ArrayList<>();
                                                             ArrayList<Float> windDirectionArray = new ArrayList<>();
                                                             ArrayList<String> weatherDescriptionArray = new ArrayList<>();

                                                             for (int i = 0; i < response.length(); i++) {

                                                                 JSONObject hour = response.getJSONObject(i);

                                                                 // The header date comes from the first hour only,
                                                                 // and it is set before the tonight check, so it
                                                                 // appears even if the loop stops on the first entry.
                                                                 if (i == 0) {
                                                                     String dayNameShort = DataSingleton.safeGetJsonString(hour, "shortDayName");
                                                                     String htmlDate = DataSingleton.safeGetJsonString(hour, "htmlDate");
                                                                     timeTextView.setText(dayNameShort + " " + htmlDate);
                                                                 }

                                                                 // A missing key read with getString or getJSONObject
                                                                 // throws JSONException. That ends the loop and skips
                                                                 // setData and resizing for the whole day.
                                                                 String time = hour.getString("time");
                                                                 // For tonight's view the list is cut at the first
                                                                 // hour stamped "07:00", so only the hours before it
                                                                 // are kept. If the first entry is "07:00", all lists
                                                                 // stay empty.
                                                                 if (isTonight && time.equals("07:00")) {
                                                                     break;
                                                                 }
                                                                 String shortDayName = hour.getString("shortDayName");
                                                                 String weatherNumber = hour.getString("weatherNumber");
                                                                 String weatherDescription = hour.getString("weatherDescription");
                                                                 String temperaturesString = hour.getString("temperature");
                                                                 String windDirectionString = hour.getString("wind-direction");
                                                                 String windSpeedString = hour.getString("wind-speed");
                                                                 String temperatureClassString = hour.getString("temperature-class");

                                                                 // The warning level is read from a nested "warnings"
                                                                 // object on each hour.
                                                                 JSONObject warnings = hour.getJSONObject("warnings");

                                                                 String level = warnings.getString("level");


                                                                 String rainString = hour.getString("rainfall");

                                                                 // Each of the eight lists gets one entry per kept
                                                                 // hour, in the same order, so index i refers to the
                                                                 // same hour in every list GraphView receives.
                                                                 timeArray.add(time);
                                                                 levelArray.add(level);
                                                                 weatherNumberArray.add(weatherNumber);
                                                                 // The temperature must parse as an integer, rainfall
                                                                 // as a double and wind-direction as a float; the
                                                                 // other fields are passed on as strings.
                                                                 temperaturesIntegerArray.add(Integer.valueOf(temperaturesString));
                                                                 rainDoubleArray.add(Double.valueOf(rainString));
                                                                 windSpeedArray.add(windSpeedString);
                                                                 windDirectionArray.add(Float.valueOf(windDirectionString));
                                                                 weatherDescriptionArray.add(weatherDescription);

                                                             }

                                                             // The activity itself is passed along with the eight
                                                             // lists.
                                                             graphView.setData(timeArray, levelArray, weatherNumberArray,
                                                                               temperaturesIntegerArray, rainDoubleArray,
                                                                               windDirectionArray, windSpeedArray, weatherDescriptionArray, DayDetailActivity.this);

                                                             // One extra column is added beyond the hour count.
                                                             // The float width is cast to int before multiplying,
                                                             // so with dayWidth 157.5 and 24 hours the width is
                                                             // 157 × 25 = 3925 px.
                                                             graphView.getLayoutParams().width = (int)dayWidth * (timeArray.size() + 1);
                                                             linearLayout.getLayoutParams().width = (int)dayWidth * (timeArray.size() + 1);
                                                             // requestLayout is needed because changing a
                                                             // LayoutParams width alone does not remeasure the
                                                             // views.
                                                             graphView.requestLayout();
                                                             linearLayout.requestLayout();

                                                         } catch (JSONException ex) {
                                                             ex.printStackTrace();
                                                         }
                                                     }
                                                 },
                                                 new Response.ErrorListener() {
                                                     @Override
                                                     public void onErrorResponse(VolleyError error) {
                                                         error.printStackTrace();
                                                     }
                                                 });
        // Caching is off, so each opening fetches fresh data instead of a stored copy.
        myRequestDay.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(myRequestDay);
    }

    /**
     * Shows text in the bottom label, then fades it out over 2.4 seconds. Fill-after keeps the
     * label at zero opacity once the fade ends, and each call restarts the fade from full opacity.
     */
    public void setBottomText(String text) {

        bottomTextView.setText(text);
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(2400);
        fadeOut.setFillAfter(true);
        bottomTextView.startAnimation(fadeOut);

    }

    /**
     * Overwrites both stored bounds on each call.
     */
    public void setWarningBounds(float warningBound0, float warningBound1) {
        warningBounds[0] = warningBound0;
        warningBounds[1] = warningBound1;
    }


    /**
     * Returns the fixed label this screen reports to BaseActivity.
     */
    @Override
    protected String nameOfActivity() {
        return "Detailed Forecast";
    }

}
