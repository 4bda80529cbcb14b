/*
 * Shows the national forecast screen: four text sections (today, tonight, tomorrow, outlook) read
 * from DataSingleton, and a Google map whose station markers show weather icons, wind arrows or
 * temperature circles for one time step at a time. onCreate fills the text, asks DataSingleton to
 * download when today's text is empty, and requests the map. onMapReady then starts
 * downloadOverview, whose response fills parallel per-time-step lists and calls applyMarkers. The
 * seek bar, the mode buttons and the play timer all change index or whichMarkers and redraw
 * through applyMarkers. The timer posts to mHandler, so each playback step advances on the main
 * thread by moving the seek bar.
 */
package net.belrilor.meteireann;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.belrilor.meteireann.fragments.MetMapFragment;
import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.FormattingHelper;
import net.belrilor.meteireann.web.MetJsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NationalForecastActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, SeekBar.OnSeekBarChangeListener {

    TextView issuedAtTextView;

    TextView dateTextView;

    AppCompatImageButton overviewImageButton;
    AppCompatImageButton windImageButton;
    AppCompatImageButton temperatureImageButton;
    AppCompatImageButton playButton;

    TextView todayTextTextView;
    TextView tonightTextTextView;
    TextView tomorrowTextTextView;
    TextView outlookTextTextView;

    TextView todayDateTextView;
    TextView tonightDateTextView;
    TextView tomorrowDateTextView;
    TextView outlookDateTextView;


    /**
     * Side length in pixels of every marker bitmap; the 150 default is replaced in onCreate with
     * 13% of the screen width.
     */
    int iconWidth = 150;
    /**
     * Indexed as icons.get(timeStep).get(station); windDirections, windSpeeds, temperatures and
     * temperatureClasses use the same two indices, so their inner lists line up by station
     * position.
     */
    ArrayList<ArrayList<String>> icons;

    ArrayList<ArrayList<Float>> windDirections;
    ArrayList<ArrayList<String>> windSpeeds;
    ArrayList<ArrayList<String>> temperatures;
    ArrayList<ArrayList<String>> temperatureClasses;

    /**
     * One entry per station, in the same station order as the inner lists above; lats and lngs
     * share each index.
     */
    ArrayList<Double> lngs;
    ArrayList<Double> lats;

    /**
     * One label per time step, built from that step's first station as "dayName appLocalDate
     * appLocalTime"; seek bar positions map one to one onto these labels.
     */
    ArrayList<String> dates;

    GoogleMap googleMap;

    AppCompatImageView drawWindImageView;
    TextView drawWindTextView;
    FrameLayout drawWindLayout;

    /**
     * Selects the marker style in applyMarkers: "temperature" and "wind" get drawn badges, and any
     * other value, including this default and "overview", gets the weather icon.
     */
    String whichMarkers = "weather";

    SeekBar seekBar;

    /**
     * Current time step, the outer index into the per-step lists; set from the seek bar and
     * advanced by mHandler during playback.
     */
    int index = 0;

    boolean isTimerRunning = false;

    /**
     * Replaced with a new Timer each time playback starts, because a cancelled java.util.Timer
     * cannot schedule tasks again.
     */
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_national_forecast);

        setUpClickListeners();

        FormattingHelper.setGothamFont(this, findViewById(R.id.todayHeading));
        FormattingHelper.setGothamFont(this, findViewById(R.id.tonightHeading));
        FormattingHelper.setGothamFont(this, findViewById(R.id.tomorrowHeading));
        FormattingHelper.setGothamFont(this, findViewById(R.id.outlookHeading));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080 px wide screen gives (int)(1080 × 0.13) = 140 px markers.
        iconWidth = (int) (dm.widthPixels * 0.13);

        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        overviewImageButton = findViewById(R.id.overviewImageButton);
        windImageButton = findViewById(R.id.windImageButton);
        temperatureImageButton = findViewById(R.id.temperatureImageButton);
        playButton = findViewById(R.id.playButton);

        overviewImageButton.setOnClickListener(this);
        windImageButton.setOnClickListener(this);
        temperatureImageButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        dateTextView = findViewById(R.id.dateTextView);

        todayTextTextView = findViewById(R.id.todayTextTextView);
        tonightTextTextView = findViewById(R.id.tonightTextTextView);
        tomorrowTextTextView = findViewById(R.id.tomorrowTextTextView);
        outlookTextTextView = findViewById(R.id.outlookTextTextView);

        todayDateTextView = findViewById(R.id.todayDateTextView);
        tonightDateTextView = findViewById(R.id.tonightDateTextView);
        tomorrowDateTextView = findViewById(R.id.tomorrowDateTextView);
        outlookDateTextView = findViewById(R.id.outlookDateTextView);

        issuedAtTextView = findViewById(R.id.issuedAtTextView);

        FormattingHelper.setGothamFont(this, findViewById(R.id.nationalForecastBannerTextView));

        populateTextFields();

        // The download runs only when today's text is empty; metCallback refills the fields when
        // it receives "NATIONAL FORECAST".
        if (DataSingleton.safeGetString(DataSingleton.getDataSingleton().todayTextNational).equals("")) {
            DataSingleton.downloadNationalForecast(this, this);
        }

        drawWindImageView = findViewById(R.id.drawWindImageView);
        drawWindTextView = findViewById(R.id.drawWindTextView);
        drawWindLayout = findViewById(R.id.drawWindLayout);
        // The drawing cache lets applyMarkers read this layout back as a bitmap after each badge
        // has been set up.
        drawWindLayout.setDrawingCacheEnabled(true);
        drawWindLayout.destroyDrawingCache();
        drawWindLayout.buildDrawingCache();

        final ScrollView scrollView = this.findViewById(R.id.scrollView);

        final MetMapFragment mapFragment = (MetMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.setListener(new MetMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // Stops the scroll view from taking the gesture, so dragging inside the map pans
                // the map rather than scrolling the page.
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
        // onMapReady runs later and is what starts the overview download.
        mapFragment.getMapAsync(this);
    }

    private void downloadOverview() {
        // Fresh lists are created before the request is sent, so lats is non-null from here on;
        // until the response arrives applyMarkers draws nothing because the lists are empty.
        icons = new ArrayList<ArrayList<String>>();

        windDirections = new ArrayList<ArrayList<Float>>();
        windSpeeds = new ArrayList<ArrayList<String>>();
        temperatures = new ArrayList<ArrayList<String>>();
        temperatureClasses = new ArrayList<ArrayList<String>>();
        dates = new ArrayList<String>();

        lngs = new ArrayList<Double>();
        lats = new ArrayList<Double>();

        // The response is an array of time steps, each an array of station objects carrying
        // weather, windDirection, windSpeed, temperature, temperatureClass, lat, lng and the date
        // fields.
        MetJsonArrayRequest arrayRequest = new MetJsonArrayRequest(Request.Method.GET, getString(R.string.url_base_api) + "maps/overview?src=android&version=20510&env=prod", null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        checkForBCMMessage(response);
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONArray hourlyForecast = response.getJSONArray(i);
                                ArrayList<String> hourlyIconList = new ArrayList<String>();

                                ArrayList<Float> hourlyWindDirectionList = new ArrayList<Float>();
                                ArrayList<String> hourlyWindSpeedList = new ArrayList<String>();
                                ArrayList<String> hourlyTemperatureList = new ArrayList<String>();
                                ArrayList<String> hourlyTemperatureClassList = new ArrayList<String>();

                                for (int j = 0; j < hourlyForecast.length(); j++) {
                                    JSONObject singleData = hourlyForecast.getJSONObject(j);
                                    hourlyIconList.add(DataSingleton.safeGetJsonString(singleData, "weather"));

                                    // A windDirection that is not a number throws
                                    // NumberFormatException, which ends the whole parse in the
                                    // catch below; the lists keep the steps added so far and no
                                    // markers are drawn from this response.
                                    hourlyWindDirectionList.add(Float.valueOf(DataSingleton.safeGetJsonString(singleData, "windDirection")));
                                    hourlyWindSpeedList.add(DataSingleton.safeGetJsonString(singleData, "windSpeed"));
                                    hourlyTemperatureList.add(DataSingleton.safeGetJsonString(singleData, "temperature"));
                                    hourlyTemperatureClassList.add(DataSingleton.safeGetJsonString(singleData, "temperatureClass"));

                                    // station positions are taken from the first time step only
                                    if (i == 0) {
                                        lats.add(Double.valueOf(singleData.getString("lat")));
                                        lngs.add(Double.valueOf(singleData.getString("lng")));
                                    }

                                    if (j == 0) {
                                        dates.add(DataSingleton.safeGetJsonString(singleData, "dayName")
                                                + " " + DataSingleton.safeGetJsonString(singleData, "appLocalDate")
                                                + " " + DataSingleton.safeGetJsonString(singleData, "appLocalTime")
                                        );
                                    }
                                }

                                icons.add(hourlyIconList);

                                windDirections.add(hourlyWindDirectionList);
                                windSpeeds.add(hourlyWindSpeedList);
                                temperatures.add(hourlyTemperatureList);
                                temperatureClasses.add(hourlyTemperatureClassList);
                            }
                            seekBar.setProgress(0);
                            // One seek bar position per time step: 5 steps give a max of 4, so
                            // progress runs from 0 to 4.
                            seekBar.setMax(dates.size() - 1);
                            // Draws the first step directly, since setProgress(0) fires
                            // onProgressChanged only when the progress actually changes.
                            applyMarkers();

                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        );

        // With caching off, every visit requests fresh data instead of reusing a stored response.
        arrayRequest.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(arrayRequest);
    }

    /**
     * Rebuilds every marker for the current index and whichMarkers: clears the map, then for each
     * station builds a bitmap, scales it to an iconWidth square and adds it centred on the
     * station.
     */
    private void applyMarkers() {

        // nothing to draw until the map is ready and the overview has been requested
        if (googleMap == null || lats == null) {
            return;
        }

        // Markers from the previous step or mode are removed first, so the map never mixes two
        // steps.
        googleMap.clear();

        for (int j = 0; j < lats.size(); j++) {
            MarkerOptions markerOption = new MarkerOptions().position(new LatLng(lats.get(j), lngs.get(j))).title("");
            Bitmap bmp = null;

            if (whichMarkers.equals("temperature")) {
                // Temperature circles get 10 px padding inside the badge; the wind branch sets it
                // back to 0.
                drawWindImageView.setPadding(10, 10, 10, 10);

                String temperatureClass = temperatureClasses.get(index).get(j);

                // A class outside these four leaves whatever image the badge held for the previous
                // station.
                switch (temperatureClass) {
                    case "blue":
                    case "Blue":
                        drawWindImageView.setImageResource(R.drawable.blue_circle);
                        break;
                    case "yellow":
                    case "Yellow":
                        drawWindImageView.setImageResource(R.drawable.yellow_circle);
                        break;
                    case "orange":
                    case "Orange":
                        drawWindImageView.setImageResource(R.drawable.orange_circle);
                        break;
                    case "red":
                    case "Red":
                        drawWindImageView.setImageResource(R.drawable.red_circle);
                        break;
                }

                drawWindTextView.setText(temperatures.get(index).get(j));

                // render the helper layout into a bitmap for the marker icon
                drawWindLayout.destroyDrawingCache();
                drawWindLayout.buildDrawingCache();
                bmp = drawWindLayout.getDrawingCache();

            } else if (whichMarkers.equals("wind")) {
                drawWindImageView.setPadding(0, 0, 0, 0);
                drawWindImageView.setImageResource(R.drawable.wind_arrow);
                // setRotation takes degrees, so the arrow turns clockwise by the station's
                // windDirection value.
                drawWindImageView.setRotation(windDirections.get(index).get(j));

                drawWindTextView.setText(windSpeeds.get(index).get(j));

                drawWindLayout.destroyDrawingCache();
                drawWindLayout.buildDrawingCache();
                bmp = drawWindLayout.getDrawingCache();

            } else {
                // An icon code v is looked up as the drawable named "y" + v; when decoding gives
                // no bitmap, that station gets no marker and the loop moves on.
                bmp = BitmapFactory.decodeResource(getResources(), DataSingleton.getResId("y" + icons.get(index).get(j), R.drawable.class));
                if (bmp == null) {
                    continue;
                }
            }

            // Scaling ignores the source aspect ratio; with iconWidth 140, every badge or icon
            // becomes 140×140 px, and the 0.5, 0.5 anchor centres it on the station.
            Bitmap resized = Bitmap.createScaledBitmap(bmp, iconWidth, iconWidth, false);
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(resized));
            markerOption.anchor(0.5f, 0.5f);
            googleMap.addMarker(markerOption);

            // Sets the same label on every pass; with no stations, the label keeps its previous
            // text.
            dateTextView.setText(dates.get(index));
        }

    }

    @Override
    public void onMapReady(GoogleMap loadedGoogleMap) {
        googleMap = loadedGoogleMap;
        // Keeps the camera target inside normalBounds whatever the user drags.
        googleMap.setLatLngBoundsForCameraTarget(normalBounds);

        LatLng meath = new LatLng(53.1423, -7.6920);
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the click, so the map shows no info window and does not
                // move the camera.
                return true;
            }
        });
        // Zoom is held between 5.7 and 7, and the camera starts at the minimum, centred on meath.
        googleMap.setMaxZoomPreference(7.0f);
        googleMap.setMinZoomPreference(5.7f);

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(meath, 5.7f));

        // The download waits for the map, so applyMarkers can draw as soon as the data arrives.
        downloadOverview();
    }

    LatLngBounds normalBounds = new LatLngBounds(new LatLng(51.03, -11.08), new LatLng(55.6, -4.8));

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for user drags and for setProgress calls from mHandler alike, so playback redraws
        // through here.
        index = progress;
        applyMarkers();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        // Mode buttons swap their three images so that only the chosen one shows as selected, set
        // the map caption and change whichMarkers; the play button toggles playback.
        int id = v.getId();
        if (id == R.id.overviewImageButton) {
            overviewImageButton.setImageResource(R.drawable.overview_selected);
            windImageButton.setImageResource(R.drawable.wind);
            temperatureImageButton.setImageResource(R.drawable.temp);
            ((TextView) this.findViewById(R.id.mapTypeTextView)).setText("OVERVIEW");

            whichMarkers = "overview";
        } else if (id == R.id.windImageButton) {
            overviewImageButton.setImageResource(R.drawable.overview);
            windImageButton.setImageResource(R.drawable.wind_selected);
            temperatureImageButton.setImageResource(R.drawable.temp);
            ((TextView) this.findViewById(R.id.mapTypeTextView)).setText("WIND km/h");

            whichMarkers = "wind";
        } else if (id == R.id.temperatureImageButton) {
            overviewImageButton.setImageResource(R.drawable.overview);
            windImageButton.setImageResource(R.drawable.wind);
            temperatureImageButton.setImageResource(R.drawable.temp_selected);
            ((TextView) this.findViewById(R.id.mapTypeTextView)).setText("TEMPERATURE °C");

            whichMarkers = "temperature";
        } else if (id == R.id.playButton) {
            if (!isTimerRunning) {
                playButton.setImageResource(R.drawable.pause);
                isTimerRunning = true;
                timer = new Timer();
                // Ticks at once and then every 1200 ms; the task runs on the timer's own thread,
                // so it only posts message 1 to mHandler and leaves all view work to the main
                // thread.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.obtainMessage(1).sendToTarget();
                    }
                }, 0, 1200);

            } else {
                isTimerRunning = false;
                playButton.setImageResource(R.drawable.play);
                // cancel stops future ticks and purge drops the cancelled task from the timer's
                // queue.
                timer.cancel();
                timer.purge();
            }
        }

        // Redraws after every click, so a new mode shows at once for the current step.
        applyMarkers();
    }

    private void showButtons() {
        overviewImageButton.setVisibility(View.VISIBLE);
        windImageButton.setVisibility(View.VISIBLE);
        temperatureImageButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the national texts and dates from DataSingleton into the views. Today's section is
     * hidden when its text is one character or shorter, and the other three texts are rendered
     * from HTML.
     */
    private void populateTextFields() {
        String todayTextNational = DataSingleton.safeGetString(DataSingleton.getDataSingleton().todayTextNational);
        String tonightTextNational = DataSingleton.safeGetString(DataSingleton.getDataSingleton().tonightTextNational);
        String tomorrowTextNational = DataSingleton.safeGetString(DataSingleton.getDataSingleton().tomorrowTextNational);
        String outlookTextNational = DataSingleton.safeGetString(DataSingleton.getDataSingleton().outlookTextNational);

        String todayDateNational = DataSingleton.safeGetString(DataSingleton.getDataSingleton().todayDateNational);
        String tonightDateNational = DataSingleton.safeGetString(DataSingleton.getDataSingleton().tonightDateNational);
        String tomorrowDateNational = DataSingleton.safeGetString(DataSingleton.getDataSingleton().tomorrowDateNational);
        String outlookDateNational = DataSingleton.safeGetString(DataSingleton.getDataSingleton().outlookDateNational);

        String issuedAtNational = DataSingleton.safeGetString(DataSingleton.getDataSingleton().issuedAtNational);

        issuedAtTextView.setText("Issued at: " + issuedAtNational);

        if (DataSingleton.getDataSingleton().todayTextNational.length() > 1) {
            todayTextTextView.setText(todayTextNational);
            findViewById(R.id.todayLayout).setVisibility(View.VISIBLE);
            todayTextTextView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.todayLayout).setVisibility(View.GONE);
            todayTextTextView.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N, these flags give compact HTML layout with line breaks after div and
            // list-item blocks; older versions use the single-argument form.
            tonightTextTextView.setText(Html.fromHtml(tonightTextNational, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
            tomorrowTextTextView.setText(Html.fromHtml(tomorrowTextNational, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
            outlookTextTextView.setText(Html.fromHtml(outlookTextNational, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
        } else {
            tonightTextTextView.setText(Html.fromHtml(tonightTextNational));
            tomorrowTextTextView.setText(Html.fromHtml(tomorrowTextNational));
            outlookTextTextView.setText(Html.fromHtml(outlookTextNational));
        }

        todayDateTextView.setText(todayDateNational);
        tonightDateTextView.setText(tonightDateNational);
        tomorrowDateTextView.setText(tomorrowDateNational);
        outlookDateTextView.setText(outlookDateNational);
    }

    @Override
    public void metCallback(String state) {
        // Only "NATIONAL FORECAST" is handled; any other state is ignored.
        switch (state) {
            case "NATIONAL FORECAST":
                populateTextFields();
                break;
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Example with a max of 4: index 3 becomes 4 and the bar moves to 4, which redraws;
            // the next tick makes index 5, so playback stops and index returns to 0 without moving
            // the bar.
            index++;

            if (seekBar.getMax() >= index) {
                seekBar.setProgress(index);
            } else {
                isTimerRunning = false;
                playButton.setImageResource(R.drawable.play);
                timer.cancel();
                timer.purge();
                index = 0;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // When the flag is set, the forecast is downloaded again and the screen relaunches itself
        // with its own intent, finishing this instance.
        if (restartActivityOnPauseFlag) {
            restartActivityOnPauseFlag = false;
            DataSingleton.downloadNationalForecast(this, this);
            startActivity(getIntent());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback ends with the screen.
        timer.cancel();
    }

    @Override
    protected String nameOfActivity() {
        return "National Forecast";
    }
}
