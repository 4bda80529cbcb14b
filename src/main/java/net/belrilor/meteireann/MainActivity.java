/*
 * The home screen, which builds a scrolling dashboard of weather sections and sends taps to the
 * detail screens. onCreate wires the views and listeners, shows any forecast text DataSingleton
 * already holds, starts the sea-area, farming and warnings-map requests, and restores the scroll
 * position. onResume refreshes warnings and asks DataSingleton to download content and forecasts;
 * DataSingleton reports back through metCallback with a flag string. When the map fragment is
 * ready, downloadMapTileUrl adds a radar tile overlay built from the last layer the server lists,
 * and falls back to downloadLayerUrls if that JSON cannot be parsed. The four flip flags are
 * shared state: each records that a section's ViewFlipper has moved to its content, so showNext
 * runs at most once per section, and onClick opens the forecast maps screen only after at least
 * one is set.
 */
package net.belrilor.meteireann;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;


import java.net.MalformedURLException;
import java.net.URL;

import net.belrilor.meteireann.Interfaces.MetCallback;
import net.belrilor.meteireann.fragments.CurrentConditionsFragment;
import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.FormattingHelper;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;
import net.belrilor.meteireann.utils.WidgetUpdateScheduler;
import net.belrilor.meteireann.views.GraphView;
import net.belrilor.meteireann.web.MetJsonArrayRequest;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves three roles: the map fragment's ready callback, the receiver of
 * DataSingleton download results, and the click handler for the section panels and banners wired
 * in onCreate.
 */
public class MainActivity extends BaseActivity implements OnMapReadyCallback, MetCallback, View.OnClickListener {

    /**
     * Stays null until onMapReady runs, so metCallback and the radar tile response both check it
     * before drawing on the map.
     */
    GoogleMap googleMap;
    RelativeLayout marineBannerLayout;
    /**
     * A single listener shared by every menu button registered in setUpClickListeners and by the
     * forecast menu buttons registered again in metCallback.
     */
    MenuClickListener menuClickListener = new MenuClickListener();
    /**
     * Each of these four flags is set when its section's ViewFlipper has called showNext. A second
     * showNext would move past the content child, so every flip is guarded by its flag. onClick
     * also reads the flags to decide whether the maps screen may open.
     */
    boolean flipNationalViewFlipperOnce = false;
    boolean flipRegionalViewFlipperOnce = false;
    boolean flipMarineViewFlipperOnce = false;
    boolean flipFarmingViewFlipperOnce = false;
    /**
     * Made clickable in onMapReady, and taps on it go through onClick the same way as taps on the
     * maps banner.
     */
    View clickableOverlay;
    /**
     * Its scroll offset is written to DataSingleton in onSaveInstanceState and read back in
     * onCreate, so a new instance of this screen opens at the same place.
     */
    StickyScrollView theStickyScrollView;
    TextView warningsBannerTextView;
    TextView mapsBannerTextView;
    TextView summaryBannerTextView;
    AppCompatImageView warningsChevronImageView;
    LinearLayout warningsClickableLayout;

    GraphView gv;

    TextView locationSevenDayTextView;

    TextView currentConditionsBannerTextView;
    TextView currentConditionsTimeTextView;

    TextView nationalBannerTextView;
    TextView regionalBannerTextView;
    TextView farmingBannerTextView;
    TextView marineBannerTextView;
    TextView regSolarUVIndexHeading;
    TextView regSolarUVIndexTextView;
    TextView manualMessageTextView;
    ImageButton manualCloseImageButton;
    RelativeLayout manualLayout;
    /**
     * Looked up from the layout in onCreate and told to download its data there, once per
     * instance.
     */
    CurrentConditionsFragment currentConditionsFragment;


    AppCompatImageView provinceImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_main);
        setNameOfActivity("MainActivity");

        findViewById(R.id.warningsBannerLayout).setOnClickListener(this);
        manualLayout = findViewById(R.id.manualLayout);
        marineBannerLayout = findViewById(R.id.marineBannerLayout);
        manualMessageTextView = findViewById(R.id.manualMessageTextView);
        manualCloseImageButton = findViewById(R.id.imageButton);
        //Buttons
        warningsClickableLayout = findViewById(R.id.warningsClickableLayout);
        //Message @ top of screen
        warningsBannerTextView = findViewById(R.id.warningsBannerTextView);
        //       white triangle icon @ top of screen
        warningsChevronImageView = findViewById(R.id.warningsChevronImageView);
        mapsBannerTextView = findViewById(R.id.mapsBannerTextView);
        //                          7 Day location title
        locationSevenDayTextView = findViewById(R.id.locationSevenDayTextView);
        //Summary
        summaryBannerTextView = findViewById(R.id.summaryBannerTextView);
        // The cast assumes the layout declares this fragment; downloadData is called on it further
        // down without a null check.
        currentConditionsFragment = (CurrentConditionsFragment) getSupportFragmentManager().findFragmentById(R.id.currentConditionsFragment);
        FormattingHelper.setGothamFont(this, locationSevenDayTextView);
        FormattingHelper.setGothamFont(this, summaryBannerTextView);
        FormattingHelper.setGothamFont(this, warningsBannerTextView);
        FormattingHelper.setGothamFont(this, mapsBannerTextView);
        FormattingHelper.setGothamFont(this, findViewById(R.id.currentConditionsBannerTextView));
        FormattingHelper.setGothamFont(this, findViewById(R.id.nationalBannerTextView));
        FormattingHelper.setGothamFont(this, findViewById(R.id.regionalBannerTextView));
        FormattingHelper.setGothamFont(this, findViewById(R.id.marineBannerTextView));
        FormattingHelper.setGothamFont(this, findViewById(R.id.farmingBannerTextView));
        FormattingHelper.setGothamFont(this, findViewById(R.id.seaAreaReportButton));
        FormattingHelper.setGothamFont(this, findViewById(R.id.coastalReportsButton));
        FormattingHelper.setGothamFont(this, findViewById(R.id.seaCrossingsButton));
        FormattingHelper.setGothamFont(this, findViewById(R.id.inlandLakesButton));
        //means the top section with the icon is tappable
        warningsClickableLayout.setOnClickListener(this);
        findViewById(R.id.mapsBannerLayout).setOnClickListener(this);
        //NATIONAL header thing
        findViewById(R.id.nationalPanelLayout).setOnClickListener(this);
        //Regional header thing
        findViewById(R.id.regionalPanelLayout).setOnClickListener(this);
        findViewById(R.id.farmingPanelLayout).setOnClickListener(this);
        //                     REGIONAL title and image
        regionalBannerTextView = findViewById(R.id.regionalBannerTextView);
        provinceImageView = findViewById(R.id.provinceImageView);

        clickableOverlay = findViewById(R.id.clickableOverlay);

        theStickyScrollView = findViewById(R.id.theStickyScrollView);

        findViewById(R.id.mapsBannerLayout).setOnClickListener(this);
        findViewById(R.id.seaAreaReportButton).setOnClickListener(this);
        findViewById(R.id.coastalReportsButton).setOnClickListener(this);
        findViewById(R.id.seaCrossingsButton).setOnClickListener(this);
        findViewById(R.id.inlandLakesButton).setOnClickListener(this);
        clickableOverlay.setOnClickListener(this);
        // Registers the menu buttons and also runs setUpLocationStuff, so it must come after
        // setContentView.
        setUpClickListeners();


        // The extra defaults to false, so the toast appears only when the launcher asks for it.
        boolean intentExtra = getIntent().getBooleanExtra("showLocationNotice", false);
        if (intentExtra) {
            Toast.makeText(this, "Location not found. Please check your device settings.", Toast.LENGTH_LONG).show();
        }

        // On a fresh launch, the record of dismissed manual notices is cleared. As a result, a
        // notice the user closed in an earlier session is shown again by downloadWarningsShort.
        if (getIntent().getBooleanExtra("fromSplash", false)) { //if launching
            SharedPreferencesHelper.clearDismissedNotifications(MainActivity.this);

        }

        // onMapReady is called later on the main thread, once the map is available; until then
        // googleMap is null.
        SupportMapFragment supportMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        supportMapFragment.getMapAsync(this);

        // If a national outlook is already cached, for example from an earlier instance, the panel
        // flips now and the flag is set. The later NATIONAL FORECAST callback then does not flip a
        // second time.
        if (DataSingleton.getDataSingleton().outlookTextNational != null) {
            ViewFlipper amViewFlipper = findViewById(R.id.nationalViewFlipper);
            amViewFlipper.showNext();
            flipNationalViewFlipperOnce = true;
        }

        if (DataSingleton.getDataSingleton().outlookTextRegional != null) {
            ViewFlipper amViewFlipper = findViewById(R.id.regionalViewFlipper);
            amViewFlipper.showNext();
            flipRegionalViewFlipperOnce = true;
        }

        // These two summaries are requested only in onCreate, while warnings and forecasts are
        // refreshed on every onResume.
        downloadSeaAreaShort();
        downloadFarmingShort();
        locationSevenDayTextView.setText(DataSingleton.getDataSingleton().city);
        //If it's a province set province text and image
        regionalBannerTextView.setText(DataSingleton.getDataSingleton().province + " - REGIONAL");
        switch (DataSingleton.getDataSingleton().province) {
            case "Ulster":
                provinceImageView.setImageResource(R.drawable.regional_ulster);
                break;
            case "Munster":
                provinceImageView.setImageResource(R.drawable.regional_munster);
                break;
            case "Connacht":
                provinceImageView.setImageResource(R.drawable.regional_connacht);
                break;
            case "Leinster":
                provinceImageView.setImageResource(R.drawable.regional_leinster);
                break;
            case "Dublin":
                provinceImageView.setImageResource(R.drawable.regional_dublin);
                break;
            default:
                break;
        }

        // The current-conditions panel fetches its own data; this activity only starts that
        // download.
        currentConditionsFragment.downloadData();

        // Requests the warnings map image, whose response carries the PNG as a data URI in the
        // imageData field.
        String warningsUrlString = getString(R.string.url_base_api) + "warnings/v3/map?src=android&version=20510&env=prod";

        MetJsonObjectRequest jsObjRequest = new MetJsonObjectRequest(Request.Method.GET, warningsUrlString, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    // The data-URI header "data:image/png;base64," is removed so that only the
                    // Base64 payload reaches the decoder.
                    String imageString = response.getString("imageData");
                    imageString = imageString.replace("data:image/png;base64,", "");
                    byte[] data = Base64.decode(imageString, Base64.DEFAULT);

                    //decoding the Byte array into "bitmap"
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(data, 0, data.length);


                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        // Caching is turned off so every launch fetches fresh data rather than an earlier
        // response; the other requests in this class do the same.
        jsObjRequest.setShouldCache(false);
        VolleySingleton.getInstance(MainActivity.this).getRequestQueue().add(jsObjRequest);

        //GO TO SATELLITE MAP-----------------------------------------
        Log.i("::::sssooo","saatulite");
        // A caller can pass scrollTo="satellite" to jump to the section below the marine banner;
        // without the extra, the saved offset is used.
        if(getIntent().getStringExtra("scrollTo")!=null)
        {
            Log.i("::::sss","saatulite");
            if (getIntent().getStringExtra("scrollTo").equals("satellite")) {

                // The scroll is posted so it runs after layout. Before layout,
                // marineBannerLayout.getBottom() is 0 and the view would not move.
                theStickyScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        theStickyScrollView.scrollTo(0, marineBannerLayout.getBottom());
                    }
                });
            }
        }else { //Otherwise return to the saved scroll position
            // Also posted, so the scroll view has measured its content; an offset larger than the
            // content is clamped by scrollTo.
            theStickyScrollView.post(new Runnable() {
                @Override
                public void run() {
                    theStickyScrollView.scrollTo(0, DataSingleton.getDataSingleton().yOffsetToReturnTo);
                }
            });
        }
        //---------------------------------------------------------------


        viewFlipper = findViewById(R.id.viewFlipper);
        // viewFlipper is an inherited field; index 1 selects its second child.
        int selectedIndex = 1;
        viewFlipper.setDisplayedChild(selectedIndex);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The device location is fetched only when the user chose "my location" and permission has
        // not been denied.
        if (DataSingleton.getDataSingleton().useMyLocation && !DataSingleton.getDataSingleton().locationPermissionDenied) {


            getLocation2();
        }

        downloadPreliminaryData();

    }

    /**
     * Passes this activity as both context and callback, so each DataSingleton download reports
     * back through metCallback.
     */
    protected void downloadPreliminaryData() {

        downloadWarningsShort();

        DataSingleton.downloadContent(this, this);
        DataSingleton.downloadNationalForecast(this, this);
        DataSingleton.downloadRegionalForecast(this, this);

        // Asks the home-screen widget to refresh along with the app data.
        WidgetUpdateScheduler.triggerImmediateUpdate(this);
    }

    /**
     * The offset is stored in DataSingleton rather than the Bundle. That way a brand-new instance,
     * such as the one started after a location switch, can also read it in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Remember the scroll position to return to

        DataSingleton.getDataSingleton().yOffsetToReturnTo = theStickyScrollView.getScrollY();
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {

        super.onRestoreInstanceState(outState);
    }

    /**
     * The camera first centres on the stored coordinates at zoom 5. Once the radar layer loads,
     * downloadMapTileUrl animates to zoom 7 and adds the location marker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Taps go to the overlay; the map itself does not scroll

        this.googleMap = googleMap;
        // Together with disabling scroll gestures, this lets taps on the map area reach onClick as
        // an open-maps action instead of moving the map.
        clickableOverlay.setClickable(true);

        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        downloadMapTileUrl();

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(DataSingleton.getDataSingleton().lat, DataSingleton.getDataSingleton().lon), 5));
    }

    @Override
    public void metCallback(String flag) {
        // BaseActivity handles the flag first; the cases below add this screen's own reactions.
        super.metCallback(flag);

        switch (flag) {

            case "LOGIN":

                Intent notificationsIntent = new Intent(this, MyNotificationsActivity.class);
                startActivity(notificationsIntent);
                break;

            case "LOCATION":

                // clear() removes the old tile overlay and marker. The overlay is then requested
                // again and the camera and marker move to the new coordinates.
                if (googleMap != null) {

                    googleMap.clear();

                    downloadMapTileUrl();

                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(DataSingleton.getDataSingleton().lat, DataSingleton.getDataSingleton().lon), 7));
                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(DataSingleton.getDataSingleton().lat, DataSingleton.getDataSingleton().lon))
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

                }

                Log.i("::Respond to loc..", String.valueOf(respondToLocationChangedOnce));


                // reloadActivity is an inherited flag. When set, a new instance of this screen is
                // started with locationSwitch=true, this one finishes, and the flag is reset so a
                // later LOCATION callback does not restart again.
                if (reloadActivity) {


                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("locationSwitch", true);
                    startActivity(intent);
                    this.finish();
                    reloadActivity = false;
                }

                break;

            case "NATIONAL FORECAST":

                // The panel flips only if onCreate did not already flip it from cached text.
                if (!flipNationalViewFlipperOnce) {
                    ViewFlipper amViewFlipper = findViewById(R.id.nationalViewFlipper);
                    amViewFlipper.showNext();
                    flipNationalViewFlipperOnce = true;
                }

                //Clicking top title goes to the National page
                findViewById(R.id.nationalBannerLayout).setOnClickListener(this);
                findViewById(R.id.nationalForecastMenuButton).setOnClickListener(menuClickListener);
                TextView todayTextTextView = findViewById(R.id.nationalTodayTextTextView);

                // A length of 0 or 1 counts as no daytime text, so the tonight text is shown
                // instead. For example, an empty string falls back to tonightTextNational.
                if (DataSingleton.getDataSingleton().todayTextNational.length() > 1) {
                    todayTextTextView.setText(DataSingleton.getDataSingleton().todayTextNational);
                } else {
                    todayTextTextView.setText(DataSingleton.getDataSingleton().tonightTextNational);
                }

                break;
            case "REGIONAL FORECAST":

                if (!flipRegionalViewFlipperOnce) {
                    ViewFlipper amViewFlipper = findViewById(R.id.regionalViewFlipper);
                    amViewFlipper.showNext();
                    flipRegionalViewFlipperOnce = true;
                }
                //Clicking top title goes to the Regional page
                findViewById(R.id.regionalBannerLayout).setOnClickListener(this);
                findViewById(R.id.regionalForecastMenuButton).setOnClickListener(menuClickListener);
                //                                 Regional text
                TextView regionalTextTextView = findViewById(R.id.regionalTodayTextTextView);

                // Same today/tonight choice as the national panel, but the regional text is
                // rendered as HTML.
                if (DataSingleton.getDataSingleton().todayTextRegional.length() > 1) {
                    regionalTextTextView.setText(Html.fromHtml(DataSingleton.getDataSingleton().todayTextRegional));
                } else {
                    regionalTextTextView.setText(Html.fromHtml(DataSingleton.getDataSingleton().tonightTextRegional));

                }
                //Regional UV Heading Textview (bold)
                regSolarUVIndexHeading = findViewById(R.id.regionalSolarUVIndexHeading);
                String uvIndexText = DataSingleton.safeGetString(DataSingleton.getDataSingleton().uvTextRegional);

                // When the regional UV text is empty, the heading is hidden. Its text is still set
                // below, so nothing else depends on this check.
                if (DataSingleton.safeGetString(DataSingleton.getDataSingleton().uvTextRegional).equals("")) {
                    regSolarUVIndexHeading.setVisibility(View.GONE);
                }

                // The bold "Solar/UV" label and a line break come before the UV text, and the
                // whole string is rendered as HTML.
                String uvText = "<b>Solar/UV</b> <br/>" + uvIndexText;
                regSolarUVIndexHeading.setText(Html.fromHtml(uvText));


                break;
        }

    }


    /**
     * Fetches the list of radar layers from the gdal base URL and draws the newest one, which is
     * taken as the last element, as a tile overlay.
     */
    private void downloadMapTileUrl() {

        MetJsonArrayRequest jsObjRequest = new MetJsonArrayRequest(Request.Method.GET, getString(R.string.url_base_gdal) + "api/maps/radar/", null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                // The raw response goes through the inherited checkForBCMMessage before it is
                // parsed.
                checkForBCMMessage(response);

                // If the map is not ready, the response is dropped, because there is nothing to
                // add the overlay to yet.
                if (googleMap == null) return;
                try {
                    // An empty array makes this getJSONObject(-1), which throws JSONException; the
                    // catch below then retries through downloadLayerUrls.
                    JSONObject layer = response.getJSONObject(response.length() - 1);
                    // The tile host comes from the layer's own server field, not from a string
                    // resource.
                    String tileBaseUrl = DataSingleton.safeGetJsonString(layer, "server");
                    final String src = layer.getString("src");
                    final String modifiedTime = layer.getString("modifiedTime");

                    // Tile provider
                    UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
                        @Override
                        public URL getTileUrl(int x, int y, int z) {
                            // Create a URL for the requested tile
                            String url = String.format(tileBaseUrl + "/api/maps/radar/" + src + "/%d/%d/%d/" + modifiedTime, x, y, z);
                            Log.i("::modtime", url);
                            // Returning null tells the map there is no tile at this coordinate, so
                            // nothing is requested outside the zoom range.
                            if(!checkTileExists(x, y, z)) {
                                return null;
                            }
                            try {
                                return new URL(url);
                            } catch (MalformedURLException e) {
                                throw new AssertionError(e);
                            }
                        }

                        // Only the zoom level is checked, inclusive from 3 to 16. For example, z=2
                        // and z=17 are rejected, and z=3 and z=16 are accepted.
                        private boolean checkTileExists(int x, int y, int zoom) {
                            int minZoom = 3;

                            int maxZoom = 16;

                            return zoom >= minZoom && zoom <= maxZoom;

                        }

                    };

                    TileOverlayOptions overlayOptions = new TileOverlayOptions();
                    googleMap.addTileOverlay(overlayOptions.tileProvider(tileProvider));

                    Double currentLatitude = DataSingleton.getDataSingleton().lat;
                    Double currentLongitude = DataSingleton.getDataSingleton().lon;


                    // Radar is shown at zoom 7, which is closer than the zoom 5 that onMapReady
                    // starts with.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLatitude, currentLongitude), 7));

                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(currentLatitude, currentLongitude))
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));


                } catch (JSONException e1) {
                    // The fallback rebuilds the overlay from the gdal base URL instead of the
                    // layer's server field; it has no further fallback of its own.
                    downloadLayerUrls(googleMap, getString(R.string.url_base_gdal));
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        jsObjRequest.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(jsObjRequest);
    }

    /**
     * Loads warning levels and optional banner texts, and fills the warnings banner, the maps
     * banner text and the manual notice panel.
     */
    private void downloadWarningsShort() {
        String url = getString(R.string.url_base_api) + "v3/warnings?src=android&version=20510&env=prod";

        MetJsonObjectRequest jsObjRequest = new MetJsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                checkForBCMMessage(response);
                try {
                    JSONObject warnings = response.getJSONObject("warnings");

                    String highestMarine = DataSingleton.safeGetJsonString(warnings, "highestMarine");
                    String highestNational = DataSingleton.safeGetJsonString(warnings, "highestNational");
                    String highestEnvironmental = DataSingleton.safeGetJsonString(warnings, "highestEnvironmental");

                    // Only when all three levels are "green" is the banner switched to the
                    // no-warnings state; any other combination leaves the layout's default banner.
                    if (highestMarine.equals("green") && highestNational.equals("green") && highestEnvironmental.equals("green")) {

                        warningsClickableLayout.setVisibility(View.GONE);
                        warningsChevronImageView.setImageResource(R.drawable.warningwhite);
                        warningsBannerTextView.setText("NO WARNINGS IN OPERATION");
                    }

                    // The maps banner text is replaced only when the homepage block exists and its
                    // maps text is non-empty.
                    if (warnings.has("homepage") && !warnings.getJSONObject("homepage").getString("maps").equals("")) {

                        mapsBannerTextView.setText(warnings.getJSONObject("homepage").getString("maps"));
                    }

                    //warnings->manual->updated_at||content || background->hex
                    if (warnings.has("manual") && warnings.getJSONObject("manual").getBoolean("exists")) {

                        // updated_at serves as the notice's dismissal key. A notice that changes
                        // gets a new key and is shown again, even if its earlier version was
                        // dismissed.
                        final String manualWarningID = warnings.getJSONObject("manual").getString("updated_at");
                        String manualBackgroundHex = warnings.getJSONObject("manual").getJSONObject("background").getString("hex");
                        // The hex value must be in a form Color.parseColor accepts, such as
                        // #RRGGBB or #AARRGGBB.
                        manualLayout.setBackgroundColor(Color.parseColor(manualBackgroundHex));

                        // The panel is filled and shown only if this key is not among the stored
                        // dismissed notices.
                        if (!SharedPreferencesHelper.getDismissedNotifications(MainActivity.this).contains(manualWarningID)) {

                            String manualWarningMessage = warnings.getJSONObject("manual").getString("content");
                            //Reduce tripled backslashes to doubled ones
                            manualWarningMessage = manualWarningMessage.replace("\\\\\\", "\\\\");
                            // FROM_HTML_MODE_COMPACT needs API 24 (N); older devices use the
                            // single-argument fromHtml.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                manualMessageTextView.setText(Html.fromHtml(manualWarningMessage, Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                manualMessageTextView.setText(Html.fromHtml(manualWarningMessage));
                            }
                            //Makes links in the text clickable
                            manualMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());

                            manualMessageTextView.setVisibility(View.VISIBLE);
                            findViewById(R.id.manualLayout).setVisibility(View.VISIBLE);
                            // Closing the notice hides the panel and stores its key. After that,
                            // later refreshes in this session skip it, until a splash launch
                            // clears the list.
                            findViewById(R.id.imageButton).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    (findViewById(R.id.manualLayout)).setVisibility(View.GONE);
                                    SharedPreferencesHelper.addToDismissedNotifications(MainActivity.this, manualWarningID);
                                }
                            });
                        }
                    }


                } catch (JSONException e) {

                    // A JSON parse failure replaces the banner with a try-later message. A network
                    // error, by contrast, only logs and leaves the banner unchanged.
                    e.printStackTrace();
                    warningsClickableLayout.setVisibility(View.GONE);
                    warningsBannerTextView.setText("WARNING INFO COULD NOT BE SHOWN, PLEASE TRY AGAIN LATER");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
            }
        });


        jsObjRequest.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(jsObjRequest);
    }


    /**
     * The fallback path for the radar overlay: it is built like downloadMapTileUrl but uses the
     * passed base URL as the tile host. It does not check googleMap for null, so the map must be
     * ready.
     */
    private void downloadLayerUrls(final GoogleMap googleMap, String urlDomainPart2) {

        MetJsonArrayRequest jsObjRequest = new MetJsonArrayRequest(Request.Method.GET, urlDomainPart2 + "/api/maps/radar/", null,

                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        checkForBCMMessage(response);
                        try {

                            Log.i("::RESPONSE::::", response.toString());
                            // An empty array throws JSONException here, which is only logged, so
                            // the map is left without a radar overlay.
                            JSONObject layer = response.getJSONObject(response.length() - 1);


                            final String src = layer.getString("src");
                            final String modifiedTime = layer.getString("modifiedTime");

                            // Tile provider
                            UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
                                @Override
                                public URL getTileUrl(int x, int y, int z) {
                                    // Create a URL for the requested tile
                                    String url = String.format(urlDomainPart2 + "/api/maps/radar/" + src + "/%d/%d/%d/" + modifiedTime, x, y, z);
                                    Log.i("::modtime", url);
                                    if (!checkTileExists(x, y, z)) {
                                        return null;
                                    }
                                    try {
                                        return new URL(url);
                                    } catch (MalformedURLException e) {
                                        throw new AssertionError(e);
                                    }
                                }

                                // Uses the same inclusive 3 to 16 zoom range as the primary
                                // provider.
                                private boolean checkTileExists(int x, int y, int zoom) {
                                    int minZoom = 3;

                                    int maxZoom = 16;

                                    return zoom >= minZoom && zoom <= maxZoom;

                                }

                            };

                            TileOverlayOptions overlayOptions = new TileOverlayOptions();
                            googleMap.addTileOverlay(overlayOptions.tileProvider(tileProvider));


                            Double currentLatitude = DataSingleton.getDataSingleton().lat;
                            Double currentLongitude = DataSingleton.getDataSingleton().lon;


                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLatitude, currentLongitude), 7));

                            googleMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(currentLatitude, currentLongitude))
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

            }
        });

        jsObjRequest.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(jsObjRequest);
    }


    /**
     * Fills the marine panel's title and forecast from the short sea-area summary, then flips the
     * panel once to show them.
     */
    protected void downloadSeaAreaShort() {

        String urlString = getString(R.string.url_base_api) + "seaarea/short?src=android&version=20510&env=prod";

        MetJsonObjectRequest jsObjRequest = new MetJsonObjectRequest(Request.Method.GET, urlString, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                checkForBCMMessage(response);

                // The same safe getter reads title and forecast, so a missing field does not raise
                // a JSON error in this listener.
                String title = DataSingleton.safeGetJsonString(response, "title");
                ((TextView) findViewById(R.id.seaTitleTextView)).setText(title);

                String forecastText = DataSingleton.safeGetJsonString(response, "forecast");
                ((TextView) findViewById(R.id.seaTextTextView)).setText(forecastText);

                // Guarded by its flag, so the panel flips once even though this method runs again
                // in each new instance of the screen.
                if (!flipMarineViewFlipperOnce) {
                    ViewFlipper amViewFlipper = findViewById(R.id.marineViewFlipper);
                    amViewFlipper.showNext();
                    flipMarineViewFlipperOnce = true;
                }
                findViewById(R.id.marineBannerLayout).setOnClickListener(MainActivity.this);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

            }
        });

        jsObjRequest.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(jsObjRequest);

    }

    /**
     * Fills the farming panel with the summary's date and forecast, flips it once, and only then
     * makes its banner clickable.
     */
    protected void downloadFarmingShort() {

        String urlString = getString(R.string.url_base_api) + "farming/short?src=android&version=20510&env=prod";

        MetJsonObjectRequest jsObjRequest = new MetJsonObjectRequest(Request.Method.GET, urlString, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                checkForBCMMessage(response);

                // The date field serves as the farming panel's heading.
                String heading = DataSingleton.safeGetJsonString(response, "date");
                ((TextView) findViewById(R.id.farmingDateTextView)).setText(heading);

                String text = DataSingleton.safeGetJsonString(response, "forecast");
                ((TextView) findViewById(R.id.farmingTextTextView)).setText(text);

                if (!flipFarmingViewFlipperOnce) {
                    ViewFlipper amViewFlipper = findViewById(R.id.farmingViewFlipper);
                    amViewFlipper.showNext();
                    flipFarmingViewFlipperOnce = true;
                }
                // The farming panel layout was made clickable in onCreate; the banner becomes
                // clickable only after a successful response.
                findViewById(R.id.farmingBannerLayout).setOnClickListener(MainActivity.this);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

            }
        });

        jsObjRequest.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(jsObjRequest);
    }


    /**
     * Most branches start the target screen and finish this one, so the home screen is not left on
     * the back stack.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.seaAreaReportButton) {

            startActivity(new Intent(this, MarineSeaAreaActivity.class));
            finish();
        } else if (id == R.id.seaCrossingsButton) {

            startActivity(new Intent(this, MarineSeaCrossingsActivity.class));
            finish();
        } else if (id == R.id.coastalReportsButton) {

            startActivity(new Intent(this, MarineCoastalActivity.class));
            finish();
        } else if (id == R.id.inlandLakesButton) {

            startActivity(new Intent(this, MarineInlandLakesActivity.class));
            finish();
        } else if (id == R.id.mapsBannerLayout || id == R.id.clickableOverlay) {

            // The maps screen opens only after at least one section has loaded content; before
            // that, taps on the banner or overlay are ignored.
            if ((flipNationalViewFlipperOnce || flipRegionalViewFlipperOnce || flipMarineViewFlipperOnce || flipFarmingViewFlipperOnce)) {


                startActivity(new Intent(this, ForecastMapsActivity.class));
                finish();
            }

        } else if (id == R.id.warningsBannerLayout || id == R.id.warningsClickableLayout) {

            startActivity(new Intent(this, TabbedWarningsActivity.class));
            finish();
        } else if (id == R.id.nationalBannerLayout || id == R.id.nationalPanelLayout) {

            startActivity(new Intent(this, NationalForecastActivity.class));
            finish();
        } else if (id == R.id.regionalBannerLayout || id == R.id.regionalPanelLayout) {

            startActivity(new Intent(this, RegionalForecastActivity.class));
            finish();
        } else if (id == R.id.farmingBannerLayout || id == R.id.farmingPanelLayout) {

            startActivity(new Intent(this, FarmingActivity.class));
            finish();
        } else if (id == R.id.satelliteMenuButton) {

            Intent newIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.url_base_web) + "app-links/satellite/"));
        } else if (id == R.id.uvIndexMenuButton) {

            Intent newIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.url_base_web) + "uv-index"));
        } else if (id == R.id.mountainsMenuButton) {

            Intent newIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.url_base_web) + "forecasts/mountains-forecast"));
        } else if (id == R.id.dailyPodcastMenuButton) {

            Intent newIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.url_base_web) + "forecasts/listen-to-the-weather-forecast"));
        } else if (id == R.id.notificationsButton) {

            // The notifications screen is opened without finishing this one, so Back returns here.
            startActivity(new Intent(this, MyNotificationsActivity.class));
        }

    }

    @Override
    protected String nameOfActivity() {

        return "Homescreen";
    }

    /**
     * Called from onCreate after setContentView. It looks up the inherited blurView, registers the
     * shared menu listener on each menu item, and then runs the inherited location setup.
     */
    @Override
    protected void setUpClickListeners() {

        blurView = findViewById(R.id.blurView);

        findViewById(R.id.menuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.searchButton).setOnClickListener(menuClickListener);
        findViewById(R.id.homeMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.satelliteMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.forecastMapsMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.regionalForecastMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.nationalForecastMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.seaAreaMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.inlandLakesMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.seaCrossingsMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.coastalReportsMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.farmingMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.dailyPodcastMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.uvIndexMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.mountainsMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.warningsMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.websiteButton).setOnClickListener(menuClickListener);
        findViewById(R.id.notificationsButton).setOnClickListener(menuClickListener);
        findViewById(R.id.copyrightTextView).setOnClickListener(menuClickListener);
        findViewById(R.id.aboutThisAppTextView).setOnClickListener(menuClickListener);
        findViewById(R.id.privacyPolicyTextView).setOnClickListener(menuClickListener);


        setUpLocationStuff();


    }
}
