/*
 * Shows a province's text forecast beside a map of Ireland whose markers show, for one time step
 * at a time, weather icons, wind arrows with speeds, or coloured temperature badges. onCreate
 * fills the text from DataSingleton, or starts a download that comes back through metCallback, and
 * asks for the map. onMapReady centres the camera on the province and calls downloadOverview,
 * which fills parallel lists indexed by time step and then location before calling applyMarkers.
 * The seek bar, the play timer (through mHandler) and the mode buttons change the shared index or
 * whichMarkers, and each change redraws every marker through applyMarkers.
 */
package net.belrilor.meteireann;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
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

public class RegionalForecastActivity extends BaseActivity implements View.OnClickListener,
        OnMapReadyCallback, SeekBar.OnSeekBarChangeListener {
    AppCompatImageButton playButton;
    AppCompatImageButton overviewImageButton;
    AppCompatImageButton windImageButton;
    AppCompatImageButton temperatureImageButton;
    AppCompatImageView drawWindImageView;
    TextView drawWindTextView;
    SeekBar seekBar;
    GoogleMap googleMap;
    TextView todayTextTextView;
    TextView tonightTextTextView;
    TextView tomorrowTextTextView;
    TextView todayDateTextView;
    TextView tonightDateTextView;
    TextView tomorrowDateTextView;
    TextView issuedAtTextView;
    TextView regionalForecastTextView;
    TextView uvTextTextView;
    TextView pollenTextTextView;

    TextView dateTextView;
    /**
     * Outer index is the time step, inner index is the location; icons, windDirections,
     * windSpeeds, temperatures and temperatureClasses share this shape, and dates holds one label
     * per time step.
     */
    ArrayList<ArrayList<String>> icons;
    ArrayList<ArrayList<Float>> windDirections;
    ArrayList<ArrayList<String>> windSpeeds;
    ArrayList<ArrayList<String>> temperatures;
    ArrayList<ArrayList<String>> temperatureClasses;
    ArrayList<String> dates;
    /**
     * Filled only from the first time step, so location i has the same coordinates at every step
     * and lats.size() sets how many markers are drawn.
     */
    ArrayList<Double> lngs;
    ArrayList<Double> lats;
    FrameLayout drawWindLayout;
    /**
     * Marker edge in pixels; onCreate replaces this default with 13% of the screen width.
     */
    int iconWidth = 150;
    /**
     * Any value other than "temperature" or "wind", including this starting one and "overview",
     * draws weather icons.
     */
    String whichMarkers = "weather";
    /**
     * Current time step, shared by the seek bar callback, the playback handler and applyMarkers.
     */
    int index = 0;
    boolean isTimerRunning = false;
    Timer timer = new Timer();
    /**
     * Limits where the camera centre may go, not how much of the map is visible.
     */
    LatLngBounds normalBounds = new LatLngBounds(
            new LatLng(51.03, -11.08), // SW bounds
            new LatLng(55.6, -4.8) // NE bounds
    );

    @Override
    protected String nameOfActivity() {
        return "Regional Forecast";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regional_forecast);
        setUpClickListeners();
        FormattingHelper.setGothamFont(this, findViewById(R.id.todayHeading));
        FormattingHelper.setGothamFont(this, findViewById(R.id.tonightHeading));
        FormattingHelper.setGothamFont(this, findViewById(R.id.tomorrowHeading));
        FormattingHelper.setGothamFont(this, findViewById(R.id.uvHeading));
        FormattingHelper.setGothamFont(this, findViewById(R.id.pollenHeading));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // For example, a 1080-pixel-wide screen gives (int) (1080 * 0.13) = 140-pixel markers.
        iconWidth = (int) (screenWidth * .13);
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

        findViewById(R.id.uvBannerLayout).setOnClickListener(this);
        findViewById(R.id.uvTextTextView).setOnClickListener(this);
        findViewById(R.id.pollenBannerLayout).setOnClickListener(this);
        findViewById(R.id.pollenTextTextView).setOnClickListener(this);

        dateTextView = findViewById(R.id.dateTextView);
        todayTextTextView = findViewById(R.id.todayTextTextView);
        tonightTextTextView = findViewById(R.id.tonightTextTextView);
        tomorrowTextTextView = findViewById(R.id.tomorrowTextTextView);
        uvTextTextView = findViewById(R.id.uvTextTextView);
        pollenTextTextView = findViewById(R.id.pollenTextTextView);
        todayDateTextView = findViewById(R.id.todayDateTextView);
        tonightDateTextView = findViewById(R.id.tonightDateTextView);
        tomorrowDateTextView = findViewById(R.id.tomorrowDateTextView);
        issuedAtTextView = findViewById(R.id.issuedAtTextView);
        regionalForecastTextView = findViewById(R.id.regionalForecastTextView);
        // For example, a province of "Munster" gives the heading "Munster FORECAST".
        regionalForecastTextView.setText(DataSingleton.getDataSingleton().province + " FORECAST");
        FormattingHelper.setGothamFont(this, regionalForecastTextView);

        // Empty regional text means nothing is loaded yet; once the download is done,
        // metCallback("REGIONAL FORECAST") runs populateTextFields, so both branches end up
        // filling the same views.
        if (DataSingleton.safeGetString(DataSingleton.getDataSingleton().todayTextRegional).equals("")) {
            DataSingleton.downloadRegionalForecast(this, this);
        } else {
            populateTextFields();
        }

        drawWindImageView = findViewById(R.id.drawWindImageView);
        drawWindTextView = findViewById(R.id.drawWindTextView);
        drawWindLayout = findViewById(R.id.drawWindLayout);
        // applyMarkers reads this off-screen layout back as a bitmap, so its drawing cache must be
        // enabled; destroying and rebuilding it forces a fresh snapshot.
        drawWindLayout.setDrawingCacheEnabled(true);
        drawWindLayout.destroyDrawingCache();
        drawWindLayout.buildDrawingCache();
        ScrollView scrollView = findViewById(R.id.scrollView);
        /* Keep the scroll view from taking over map pan gestures */
        //Map fragment
        MetMapFragment mapFragment = (MetMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        //Override the work done in the touch event in the fragment.
        mapFragment.setListener(new MetMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // The disallow flag lasts only for the current gesture, so it is requested again
                // on each touch of the map.
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
        // onMapReady runs later and starts the overview download, so marker data is only fetched
        // once there is a map to draw on.
        mapFragment.getMapAsync(this);

    }

    /**
     * Fetches the per-time-step marker data and rebuilds every list from scratch, so a repeated
     * call replaces the old data instead of adding to it.
     */
    private void downloadOverview() {
        icons = new ArrayList<>();
        windDirections = new ArrayList<>();
        windSpeeds = new ArrayList<>();
        temperatures = new ArrayList<>();
        temperatureClasses = new ArrayList<>();
        dates = new ArrayList<>();
        lngs = new ArrayList<>();
        lats = new ArrayList<>();

        String url = getString(R.string.url_base_api) + "maps/overview?src=android&version=20510&env=prod";

        MetJsonArrayRequest req = new MetJsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            checkForBCMMessage(response);
                            // The response is an array of time steps, each an array of location
                            // objects in the same order.
                            for (int i = 0; i < response.length(); i++) {
                                JSONArray jsonArray = response.getJSONArray(i);
                                ArrayList<String> iconList = new ArrayList<>();
                                ArrayList<Float> windDirList = new ArrayList<>();
                                ArrayList<String> windSpeedList = new ArrayList<>();
                                ArrayList<String> temperaturesList = new ArrayList<>();
                                ArrayList<String> temperatureClassesList = new ArrayList<>();

                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                                    iconList.add(DataSingleton.safeGetJsonString(jsonObject, "weather"));
                                    // windDirection must parse as a number. Float.valueOf throws
                                    // NumberFormatException otherwise, which ends the parse like a
                                    // JSONException.
                                    windDirList.add(Float.valueOf(DataSingleton.safeGetJsonString(jsonObject, "windDirection")));
                                    windSpeedList.add(DataSingleton.safeGetJsonString(jsonObject, "windSpeed"));
                                    temperaturesList.add(DataSingleton.safeGetJsonString(jsonObject, "temperature"));
                                    temperatureClassesList.add(DataSingleton.safeGetJsonString(jsonObject, "temperatureClass"));
                                    // Coordinates come only from the first time step; getString
                                    // throws JSONException when a field is absent, which ends the
                                    // whole parse.
                                    if(i == 0) {
                                        lats.add(Double.valueOf(jsonObject.getString("lat")));
                                        lngs.add(Double.valueOf(jsonObject.getString("lng")));
                                    }
                                    // The time step's label comes from its first location, joined
                                    // with spaces as dayName, appLocalDate, appLocalTime.
                                    if(j == 0) {
                                        dates.add(DataSingleton.safeGetJsonString(jsonObject,"dayName") + " "
                                                + DataSingleton.safeGetJsonString(jsonObject,"appLocalDate")
                                                + " "
                                                + DataSingleton.safeGetJsonString(jsonObject,"appLocalTime"));
                                    }
                                }
                                icons.add(iconList);
                                windDirections.add(windDirList);
                                temperatures.add(temperaturesList);
                                temperatureClasses.add(temperatureClassesList);
                                windSpeeds.add(windSpeedList);
                            }
                            // The progress is reset before the new maximum is set; with 8 time
                            // steps the bar runs from 0 to 7.
                            seekBar.setProgress(0);
                            seekBar.setMax(dates.size() - 1);
                            Log.i("SUM__days",String.valueOf(dates.size()));
                            Log.i("SUM__icons", String.valueOf(icons.size()));
                            // Called directly because setProgress(0) does not fire
                            // onProgressChanged when the progress is already 0.
                            applyMarkers();
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        // Volley stores no cached copy of this response.
        req.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(req);
    }



    /**
     * Replaces every marker with ones for the time step in index and the mode in whichMarkers; it
     * returns early until both the map and the overview lists exist.
     */
    private void applyMarkers() {
        // Map or overview data not ready yet
        if (googleMap == null || lats == null) {
            return;
        }
        // Removes the previous step's markers before adding the new set.
        googleMap.clear();
        Bitmap bitmap, scaledBitmap;
        for (int i = 0; i < lats.size(); i++) {
            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(lats.get(i), lngs.get(i)))
                    .title("");
            if (whichMarkers.equals("temperature")) {
                drawWindImageView.setPadding(10, 10, 10, 10);
                // A class not listed here leaves whatever circle image the view last held.
                switch (temperatureClasses.get(index).get(i)) {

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
                drawWindTextView.setText(temperatures.get(index).get(i));
                // The cache is rebuilt after the text and image change so the bitmap captured next
                // shows this location's values.
                drawWindLayout.destroyDrawingCache();
                drawWindLayout.buildDrawingCache();

                bitmap = drawWindLayout.getDrawingCache();
            } else if (whichMarkers.equals("wind")) {
                drawWindImageView.setPadding(0, 0, 0, 0);
                drawWindImageView.setImageResource(R.drawable.wind_arrow);
                // The wind direction, in degrees, rotates the arrow image.
                drawWindImageView.setRotation(windDirections.get(index).get(i));
                drawWindTextView.setText(windSpeeds.get(index).get(i));
                drawWindLayout.destroyDrawingCache();
                drawWindLayout.buildDrawingCache();

                bitmap = drawWindLayout.getDrawingCache();
            } else {
                // The drawable is looked up by the name "y" plus the icon code; when nothing
                // decodes, that location gets no marker.
                bitmap = BitmapFactory.decodeResource(getResources(), DataSingleton.getResId("y" + icons.get(index).get(i), R.drawable.class));
                if (bitmap == null)
                    continue;
            }

            // Every marker bitmap is scaled to a square of iconWidth pixels, for example 140 ×
            // 140.
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, iconWidth, iconWidth, false);
            options.icon(BitmapDescriptorFactory.fromBitmap(scaledBitmap));
            // Centres the icon on the location, where the Maps default anchor is the bottom
            // middle.
            options.anchor(0.5f, 0.5f);
            googleMap.addMarker(options);
            // Runs once per marker with the same value, so the label shows the current step's
            // date.
            dateTextView.setText(dates.get(index));
        }
    }


    /**
     * Moves the camera, with animation, to a central point at zoom 6.5.
     */
    private void zoomOut() {
        LatLng irelandLatLng = new LatLng(53.1423, -7.692);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(irelandLatLng, 6.5f));
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;
        // Camera target limits, the zoom range and the province centre are set before any markers
        // exist.
        googleMap.setLatLngBoundsForCameraTarget(normalBounds);
        LatLng newLatLng = new LatLng(53.1423, -7.692);

        String region = DataSingleton.getDataSingleton().province;


        // Province names match in either capitalisation; any other value keeps the central
        // default, and "Dublin" uses the same centre as Leinster.
        switch (region) {
            case "Leinster":
            case "leinster":
                newLatLng = new LatLng(53.01667, -7.0212);
                break;
            case "Munster":
            case "munster":
                newLatLng = new LatLng(52.3433, -8.7167);
                break;
            case "ulster":
            case "Ulster":
                newLatLng = new LatLng(54.3611, -7.4167);
                break;
            case "connacht":
            case "Connacht":
                newLatLng = new LatLng(53.6667, -9.0000);
                break;
            case "dublin":
            case "Dublin":
                newLatLng = new LatLng(53.01667, -7.0212);
                break;
        }
        // Zoom is kept between 6 and 7, and the camera opens at 7.
        googleMap.setMaxZoomPreference(7f);
        googleMap.setMinZoomPreference(6f);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLatLng, 7));
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Returning true consumes the tap, so the map neither opens an info window nor
                // moves the camera.
                return true;
            }
        });
        downloadOverview();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Fires for user drags and for the playback handler's setProgress calls alike, so both
        // paths redraw through here.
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
        // Each mode button highlights itself, updates the map label and sets whichMarkers; the
        // redraw happens at the end of onClick.
        if (v.getId() == R.id.overviewImageButton) {
            overviewImageButton.setImageResource(R.drawable.overview_selected);
            windImageButton.setImageResource(R.drawable.wind);
            temperatureImageButton.setImageResource(R.drawable.temp);
            ((TextView) findViewById(R.id.mapTypeTextView)).setText("OVERVIEW");
            whichMarkers = "overview";
        } else if (v.getId() == R.id.windImageButton) {
            overviewImageButton.setImageResource(R.drawable.overview);
            windImageButton.setImageResource(R.drawable.wind_selected);
            temperatureImageButton.setImageResource(R.drawable.temp);
            ((TextView) findViewById(R.id.mapTypeTextView)).setText("WIND km/h");
            whichMarkers = "wind";
        } else if (v.getId() == R.id.temperatureImageButton) {
            overviewImageButton.setImageResource(R.drawable.overview);
            windImageButton.setImageResource(R.drawable.wind);
            temperatureImageButton.setImageResource(R.drawable.temp_selected);
            ((TextView) findViewById(R.id.mapTypeTextView)).setText("TEMPERATURE °C");
            whichMarkers = "temperature";
        } else if (v.getId() == R.id.playButton) {
            // The play button toggles playback; a cancelled java.util.Timer cannot take new tasks,
            // so each start makes a fresh one.
            if (!isTimerRunning) {
                playButton.setImageResource(R.drawable.pause);
                isTimerRunning = true;
                timer = new Timer();
                // The task runs on the timer's own thread, so it only posts a message; mHandler
                // moves the seek bar on the main thread. The first tick fires at once, then every
                // 1200 ms.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.obtainMessage(1).sendToTarget();
                    }
                }, 0, 1200);

            } else {
                isTimerRunning = false;
                playButton.setImageResource(R.drawable.play);
                timer.cancel();
                timer.purge();
            }
        } else if (v.getId() == R.id.pollenBannerLayout || v.getId() == R.id.pollenTextTextView) {
            // Opens the pollen page in whatever app handles web links.
            String url = this.getString(R.string.url_base_web) + "forecasts/pollen";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else if (v.getId() == R.id.uvBannerLayout || v.getId() == R.id.uvTextTextView) {
            String url = this.getString(R.string.url_base_web) + "uv-index";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
        // Runs after every click, including play and the pollen and UV links, so the markers match
        // the current mode.
        applyMarkers();
    }

    /**
     * Copies the regional texts from DataSingleton into the views as HTML, hiding the UV and
     * pollen sections when their text is empty.
     */
    private void populateTextFields() {
        String todayText = DataSingleton.safeGetString(DataSingleton.getDataSingleton().todayTextRegional);
        String tonightText = DataSingleton.safeGetString(DataSingleton.getDataSingleton().tonightTextRegional);
        String tomorrowText = DataSingleton.safeGetString(DataSingleton.getDataSingleton().tomorrowTextRegional);
        // The UV and pollen texts get a "More information..." line because tapping them opens the
        // matching web page.
        String uvText = DataSingleton.safeGetString(DataSingleton.getDataSingleton().uvTextRegional) + "<br/><br>More information...";
        String pollenText = DataSingleton.safeGetString(DataSingleton.getDataSingleton().pollenTextRegional) + "<br/><br>More information...";

        if (DataSingleton.safeGetString(DataSingleton.getDataSingleton().uvTextRegional).equals("")) {
            uvTextTextView.setVisibility(View.GONE);
            findViewById(R.id.uvBannerLayout).setVisibility(View.GONE);
        }
        if (DataSingleton.safeGetString(DataSingleton.getDataSingleton().pollenTextRegional).equals("")) {
            pollenTextTextView.setVisibility(View.GONE);
            findViewById(R.id.pollenBannerLayout).setVisibility(View.GONE);
        }

        todayDateTextView.setText(DataSingleton.getDataSingleton().todayDateRegional);
        tonightDateTextView.setText(DataSingleton.getDataSingleton().tonightDateRegional);
        tomorrowDateTextView.setText(DataSingleton.getDataSingleton().tomorrowDateRegional);

        todayTextTextView.setText(todayText);
        tonightTextTextView.setText(tonightText);
        tomorrowTextTextView.setText(tomorrowText);
        uvTextTextView.setText(tomorrowText);
        pollenTextTextView.setText(pollenText);

        // API 24 and later take the flags overload of Html.fromHtml; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            todayTextTextView.setText(Html.fromHtml(todayText, Html.FROM_HTML_MODE_COMPACT));
            tonightTextTextView.setText(Html.fromHtml(tonightText, Html.FROM_HTML_MODE_COMPACT));
            tomorrowTextTextView.setText(Html.fromHtml(tomorrowText, Html.FROM_HTML_MODE_COMPACT));
            uvTextTextView.setText(Html.fromHtml(uvText, Html.FROM_HTML_MODE_COMPACT));
            pollenTextTextView.setText(Html.fromHtml(pollenText, Html.FROM_HTML_MODE_COMPACT));
        } else {
            todayTextTextView.setText(Html.fromHtml(todayText));
            tonightTextTextView.setText(Html.fromHtml(tonightText));
            tomorrowTextTextView.setText(Html.fromHtml(tomorrowText));
            uvTextTextView.setText(Html.fromHtml(uvText));
            pollenTextTextView.setText(Html.fromHtml(pollenText));
        }
        issuedAtTextView.setText("Issued at: " + DataSingleton.safeGetString(DataSingleton.getDataSingleton().issuedAtRegional));

        // A today text of one character or less hides the today section. Otherwise it is shown
        // rendered as HTML, as above.
        if (DataSingleton.getDataSingleton().todayTextRegional.length() > 1) {
            todayTextTextView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(todayText, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(todayText));
        } else {
            findViewById(R.id.todayLayout).setVisibility(View.GONE);
            todayTextTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the flag from BaseActivity is set, the forecast is fetched again and the screen is
        // relaunched with its own intent, replacing this instance.
        if (restartActivityOnPauseFlag) {
            restartActivityOnPauseFlag = false;
            DataSingleton.downloadRegionalForecast(this, this);
            startActivity(this.getIntent());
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
    public void metCallback(String msg) {
        // Only the regional forecast message is handled; other messages are ignored.
        switch (msg) {
            case "REGIONAL FORECAST":
                populateTextFields();
                break;
        }
    }

    /**
     * Created with the activity on the main thread, so messages from the timer thread are handled
     * where views may be changed.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Advance one frame; stop and rewind once past the last one
            index = index + 1;
            // With a maximum of 7, index 7 is still shown; at 8 playback stops and index returns
            // to 0 without moving the seek bar.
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

}
