/*
 * Provides the shared behaviour for the app's screens: a slide-in menu and a location search panel
 * shown over a blurred layout, navigation to the other screens or to web pages, resolution of the
 * current location, push notification registration, and a one-time check of server responses for
 * an active BCM message. A subclass calls setUpClickListeners() after its layout is in place,
 * because that method and setUpLocationStuff() look up the views they wire. The location path runs
 * getLocation2() for either a saved recent search or a device fix. If permission is needed, the
 * dialog's answer arrives in onRequestPermissionsResult(), which retries getLocation2() or falls
 * back to DataSingleton.downloadLocationInfo(). MetLocationListener.onSuccess() stores the fix and
 * starts that download once. Menu state (menuSituation), the navigation guard (intentPending) and
 * the location flags are fields shared by the listeners, so a change in one listener affects what
 * the others do next.
 */
package net.belrilor.meteireann;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrilor.meteireann.Interfaces.MetCallback;
import net.belrilor.meteireann.adapters.SearchResultsAdapter;
import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.NotificationsHelper;
import net.belrilor.meteireann.utils.SessionHelper;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;
import net.belrilor.meteireann.web.MetJsonArrayRequest;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Base class for Activities with the shared menu, search and location handling. */
public class BaseActivity extends FragmentActivity implements MetCallback {

    /** Shown while registering for notifications. */
    ProgressDialog notificationsProgress;

    /** Name of this Activity as set by setNameOfActivity(). */
    String nameOfActivity = "";
    /**
     * Assigned in onCreate() before logFirebaseEvent() runs, which needs it to be non-null.
     */
    FirebaseAnalytics mFirebaseAnalytics;

    /** Shared use of the Google services is provided by FusedLocationProviderClient. The variable
     * is set up here. The FusedLocationProviderClient is instantiated in getLocation2(). */
    protected FusedLocationProviderClient mFusedLocationClient;

    /** Sets the name of this Activity. */
    protected void setNameOfActivity(String nameOfActivity) {
        // The field is read only by MenuClickListener to decide whether to finish().
        // onBackPressed(), metCallback() and logFirebaseEvent() call the overridable
        // nameOfActivity() method instead, so both must agree for a screen to behave as the home
        // screen.
        this.nameOfActivity = nameOfActivity;
    }

    /** Registers for push notifications once the requested permission has been granted. */
    private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            (Boolean result) -> {
                // The launcher is registered as a field initializer, so registration happens
                // before the Activity is started, as the Activity Result API requires. A false
                // result, meaning the permission was refused, does nothing.
                if (result) {
                    Log.i(":::+++", "to the resultlauncher");
                    try {
                        // Register this device for push notifications.
                        registerForPushNotifications();
                        // The dialog is shown after the request has been queued. The register
                        // response and error handlers hide it.
                        notificationsProgress.setMessage("Registering for notifications");
                        notificationsProgress.show();
                    } catch (JSONException e) {
                        // A JSONException can only come from building the request body, and it is
                        // thrown before show(), so no dialog is left open in that case.
                        e.printStackTrace();
                    }
                }
            });

    /** Called when the Location permission request returns a value */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        // The base call is made first so that any fragments hosted here also receive the result.
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults
        );

        if (grantResults.length == 0) {
            // The permission request ended without a result.
            DataSingleton.downloadLocationInfo(this, this);
            return;
        }
        // Code 1 is the request code used by both getLocation() and getLocation2(). Only the first
        // entry is checked because a single permission is asked for.
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation2();
                return;
            }
        }
        // The Location permission was denied. Set the 'denied' flag.
        DataSingleton.getDataSingleton().useMyLocation = false;
        DataSingleton.getDataSingleton().locationPermissionDenied = true;
        // After this, getLocation() and getLocation2() stop asking for the permission, because
        // both check locationPermissionDenied before requesting.
        DataSingleton.downloadLocationInfo(this, this);
    }

    @SuppressLint("MissingPermission")
    public boolean getLocation() {
        // Uses the platform LocationManager rather than the fused client. The manager is kept in a
        // field so that returnToActivity() can remove the updates registered here.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // getting GPS status
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // getting network status
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        // Without the permission no updates can be requested; it is asked for unless it was denied.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!DataSingleton.getDataSingleton().locationPermissionDenied) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            // Returns false both when the dialog has just been raised and when the permission was
            // refused earlier. The answer is then handled in onRequestPermissionsResult().
            return false;
        }
        metLocationListener = new MetLocationListener();
        // Asks for GPS updates no more often than every 1000 ms or 1000 m of movement. The
        // listener's onLocationChanged() has an empty body, so these updates do not change any
        // stored state.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1000, metLocationListener);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        criteria.setSpeedRequired(false);
        // With enabledOnly set to false, the provider chosen can be one that is switched off, in
        // which case its last known location may be null.
        String bestProvider = locationManager.getBestProvider(criteria, false);
        Location location = locationManager.getLastKnownLocation(bestProvider);
        metLocationListener.onLocationChanged(location);
        return true;
    }

    /** Sets the current location from the most recent search or from the device. Returns false if
     * the Location permission had to be requested first. */
    public boolean getLocation2() {

        // If the user is already using a location found previously, read the current location from
        // the recentSearches array.
        if (!SharedPreferencesHelper.getUseMyLocationFlag(this)
                && SharedPreferencesHelper.getRecentSearches(this).get(0).get("lat").length() != 0
                && SharedPreferencesHelper.getRecentSearches(this).get(0).get("lon").length() != 0) {

            // Read the location from the recentSearches array.
            DataSingleton.getDataSingleton().locationName = SharedPreferencesHelper.getRecentSearches(this).get(0).get("LocationName");
            // Only an empty lat or lon string is ruled out above. Double.valueOf() parses text
            // such as "53.35" to 53.35 and throws NumberFormatException on non-numeric text. The
            // get(0) calls require at least one saved search.
            DataSingleton.getDataSingleton().lat = Double.valueOf(SharedPreferencesHelper.getRecentSearches(this).get(0).get("lat"));
            DataSingleton.getDataSingleton().lon = Double.valueOf(SharedPreferencesHelper.getRecentSearches(this).get(0).get("lon"));
            DataSingleton.getDataSingleton().city = SharedPreferencesHelper.getRecentSearches(this).get(0).get("LocationName");
            DataSingleton.getDataSingleton().province = SharedPreferencesHelper.getRecentSearches(this).get(0).get("province");
            DataSingleton.getDataSingleton().county = SharedPreferencesHelper.getRecentSearches(this).get(0).get("County");

            // The device is not queried on this path, so myLat and myLon keep their earlier values
            // and no download is started here.
            return true;
        }
        // Else, create the variable here.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Check for Location permission and ask for it if permission is not granted, unless the
        // 'denied' flag is set.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Once a refusal has set the denied flag, later calls return false silently without
            // raising the dialog again.
            if (!DataSingleton.getDataSingleton().locationPermissionDenied) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }

            // Return from getLocation2() with the result that location data was not downloaded.
            return false;
        }

        // Permission is present: fetch the last known position.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new MetLocationListener());
        // True means only that the request was queued; the result arrives later in
        // MetLocationListener.onSuccess(). Because the listener is tied to this Activity, it is
        // removed automatically when the Activity stops.
        return true;
    }

    /** The device listener handles the processing of new Location details. */
    protected class MetLocationListener implements LocationListener, OnSuccessListener<Location> {

        /** Get the lat and lon details from the device, if it has them. */
        @Override
        public void onSuccess(Location location) {
            // If we have a valid Location response, save the details.
            if (location != null) {
                DataSingleton.getDataSingleton().myLat = location.getLatitude();
                DataSingleton.getDataSingleton().myLon = location.getLongitude();
            } else {
                DataSingleton.getDataSingleton().useMyLocation = false;
                // couldNotGetLocation is later sent as the "showLocationNotice" extra on
                // navigation intents, both from the menu and from returnToActivity().
                couldNotGetLocation = true;
                // Show an appropriate message.
                if (isLocationEnabled(BaseActivity.this)) {
                    Toast.makeText(BaseActivity.this, "Location not found. To search for your location, touch the \uD83D\uDD0D button at the top of the screen",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BaseActivity.this, "Location not found. Please ensure that your device's location setting is switched on or search for your location using the \uD83D\uDD0D button",
                            Toast.LENGTH_LONG).show();
                }
            }
            // On a null location, lat and lon are copied from whatever myLat and myLon held
            // before, so an earlier fix, or the fields' initial values, is used.
            DataSingleton.getDataSingleton().lat = DataSingleton.getDataSingleton().myLat;
            DataSingleton.getDataSingleton().lon = DataSingleton.getDataSingleton().myLon;
            // Only the first success triggers a download. Turning the location switch on resets
            // the flag, so that the next success starts another download.
            if (respondToLocationChangedOnce == false) {
                DataSingleton.downloadLocationInfo(BaseActivity.this, BaseActivity.this);
                respondToLocationChangedOnce = true;
            }
        }

        /**
         * This callback and the three that follow have empty bodies, so only the fused client's
         * onSuccess() path changes any state.
         */
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    /**
     * Must run after setContentView() with a layout that contains every ID below. findViewById()
     * returns null for a missing view, and the setOnClickListener() call on it would then throw. A
     * single listener instance serves every button and dispatches on the view ID.
     */
    protected void setUpClickListeners() {
        MenuClickListener menuClickListener = new MenuClickListener();
        blurView = findViewById(R.id.blurView);
        viewFlipper = findViewById(R.id.viewFlipper);

        findViewById(R.id.menuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.searchButton).setOnClickListener(menuClickListener);
        findViewById(R.id.homeMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.satelliteMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.forecastMapsMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.regionalForecastMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.nationalForecastMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.uvIndexMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.dailyPodcastMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.seaAreaMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.inlandLakesMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.seaCrossingsMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.coastalReportsMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.farmingMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.mountainsMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.warningsMenuButton).setOnClickListener(menuClickListener);
        findViewById(R.id.websiteButton).setOnClickListener(menuClickListener);
        findViewById(R.id.notificationsButton).setOnClickListener(menuClickListener);
        findViewById(R.id.copyrightTextView).setOnClickListener(menuClickListener);
        findViewById(R.id.privacyPolicyTextView).setOnClickListener(menuClickListener);
        findViewById(R.id.aboutThisAppTextView).setOnClickListener(menuClickListener);

        // Runs last, because it looks up the search views and fills the recent-searches list.
        setUpLocationStuff();
    }

    ViewFlipper viewFlipper;

    AppCompatEditText searchEditText;
    RecyclerView searchRecyclerView;
    SwitchCompat myLocationSwitch;


    protected void setUpLocationStuff() {
        // Find the UI objects
        searchEditText = findViewById(R.id.searchEditText);
        // Set up listeners.
        searchEditText.addTextChangedListener(new SearchTextWatcher());
        searchRecyclerView = findViewById(R.id.searchRecyclerView);

        myLocationSwitch = findViewById(R.id.myLocationSwitch);
        // The checked state is settled in three steps: the singleton flag first, then the
        // "locationSwitch" intent extra, and finally a saved preference of off, which overrides
        // both. For example, with the flag true, the extra true and the preference false, the
        // switch ends up unchecked.
        myLocationSwitch.setChecked(DataSingleton.getDataSingleton().useMyLocation);

        // If the intent asks for it, check the location switch.
        if (getIntent().getBooleanExtra("locationSwitch", false) == true) {
            myLocationSwitch.setChecked(true);
        }

        if (!SharedPreferencesHelper.getUseMyLocationFlag(this)) {
            myLocationSwitch.setChecked(false);
        }
        // The track colour follows the singleton flag, not the checked state settled above.
        if (DataSingleton.getDataSingleton().useMyLocation == true) {
            int switchTrackGreen = ContextCompat.getColor(this, R.color.switchTrackGreen);
            myLocationSwitch.getTrackDrawable().setColorFilter(switchTrackGreen, PorterDuff.Mode.SRC_IN);
        } else {
            int switchTrackBlue = ContextCompat.getColor(this, R.color.blueShade);
            myLocationSwitch.getTrackDrawable().setColorFilter(switchTrackBlue, PorterDuff.Mode.SRC_IN);
        }

        // The listener is attached only after the initial setChecked() calls, so those calls do
        // not save preferences or start a location fetch.
        myLocationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    DataSingleton.getDataSingleton().useMyLocation = true;
                    SharedPreferencesHelper.saveUseMyLocationFlag(BaseActivity.this, true);

                    int switchTrackGreen = ContextCompat.getColor(BaseActivity.this, R.color.switchTrackGreen);
                    myLocationSwitch.getTrackDrawable().setColorFilter(switchTrackGreen, PorterDuff.Mode.SRC_IN);

                    // Let the next location result be handled again.
                    respondToLocationChangedOnce = false;

                    reloadActivity = true;

                    // Unlike getLocation2(), this branch raises no permission dialog. Once the
                    // denied flag is set, it goes on to getLocation2(), which fetches only with the
                    // permission.
                    if (ActivityCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && !DataSingleton.getDataSingleton().locationPermissionDenied) {
                        // Ask the user to grant the permission in the app settings.
                        Toast.makeText(BaseActivity.this, "Please turn on Location permission in app settings", Toast.LENGTH_LONG).show();
                        // setChecked() does not call the listener from inside it, so the off branch
                        // is run here: it saves the flag as off and sets the blue track colour.
                        myLocationSwitch.setChecked(false);
                        onCheckedChanged(compoundButton, false);
                        return;
                    } else {
                        // The preference was saved as on just above, so getLocation2() skips its
                        // recent-search branch and goes to the fused client.
                        getLocation2();
                    }
                } else {
                    // Turning the switch off only records the choice and does not re-resolve the
                    // location.
                    SharedPreferencesHelper.saveUseMyLocationFlag(BaseActivity.this, false);
                    DataSingleton.getDataSingleton().useMyLocation = false;

                    int switchTrackBlue = ContextCompat.getColor(BaseActivity.this, R.color.blueShade);
                    myLocationSwitch.getTrackDrawable().setColorFilter(switchTrackBlue, PorterDuff.Mode.SRC_IN);
                }
            }
        });

        // The recent searches are displayed in the Search menu.
        setRecentSearches(SharedPreferencesHelper.getRecentSearches(this));
    }

    /**
     * A new adapter and layout manager are created on every call. The method is used for both the
     * saved searches and every search response. searchRecyclerView must already be assigned by
     * setUpLocationStuff().
     */
    public void setRecentSearches(ArrayList<HashMap<String, String>> searches) {
        SearchResultsAdapter searchResultsAdapter = new SearchResultsAdapter(this, searches);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        searchRecyclerView.setLayoutManager(layoutManager);
        searchRecyclerView.setAdapter(searchResultsAdapter);
    }

    /**
     * Blurs the layout with ID theLayout behind blurView at radius 10, and auto-update keeps the
     * blur in step as that content changes. The menu and search taps call this on every tap, but
     * only on API levels above M.
     */
    private void doBlurring() {
        final View decorView = getWindow().getDecorView();
        // Activity's root View. Can also be root View of your layout (preferably)
        final ViewGroup rootView = decorView.findViewById(R.id.theLayout);
        blurView.setBlurEnabled(true);
        final BlurAlgorithm algorithm;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            algorithm = new RenderEffectBlur();
        } else {
            algorithm = new RenderScriptBlur(this);
        }

        blurView.setupWith(rootView).setBlurRadius(10f).setBlurAutoUpdate(true);
        if (findViewById(R.id.clickableOverlay) != null) {
            // The overlay gets a white background while the panel is open. The close paths set it
            // back to transparent.
            findViewById(R.id.clickableOverlay).setBackgroundColor(Color.WHITE);
        }
    }
    @Override
    public void onBackPressed() {
        // When the menu or search panel is open, Back only closes the panel and keeps the screen.
        if (menuSituation > 0) {
            if (findViewById(R.id.clickableOverlay) != null) {
                findViewById(R.id.clickableOverlay).setBackgroundColor(Color.TRANSPARENT);
            }
            blurView.setVisibility(View.GONE);
            menuSituation = 0;
            return;
        }

        // Screens other than the home screen go to MainActivity with a slide transition and finish
        // themselves. Only the home screen falls through to the default Back handling.
        if (!nameOfActivity().equals("Homescreen")) {
            // If the Activity is not the home screen, return to MainActivity.
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);

            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            finish();
            return;
        }
        super.onBackPressed();
    }

    class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String baseUrl = getString(R.string.url_base_web);

            int viewID = view.getId();

            Log.i("HHHHH", "H1");
            // The menu button cycles through menuSituation: 0 shows child 0 (the menu) and sets it
            // to 1; 2 slides from search to the menu and sets it to 1; 1 hides the panel and sets
            // it to 0.
            if (view.getId() == R.id.menuButton) {
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                    doBlurring();
                }

                if (menuSituation == 0) {
                    Log.i("HHHHH", "s0");
                    viewFlipper.setDisplayedChild(0);
                    blurView.setVisibility(View.VISIBLE);
                    menuSituation = 1;
                    return;
                }

                if (menuSituation == 2) {
                    Log.i("HHHHH", "s2");
                    viewFlipper.setInAnimation(BaseActivity.this, R.anim.slide_in_right);
                    viewFlipper.setOutAnimation(BaseActivity.this, R.anim.slide_out_right);
                    viewFlipper.setDisplayedChild(0);
                    menuSituation = 1;
                    return;
                }

                if (findViewById(R.id.clickableOverlay) != null) {
                    findViewById(R.id.clickableOverlay).setBackgroundColor(Color.TRANSPARENT);
                }
                blurView.setVisibility(View.GONE);
                menuSituation = 0;
                return;
            } else if (view.getId() == R.id.searchButton) {
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                    doBlurring();
                }

                if (menuSituation == 0) {
                    viewFlipper.setDisplayedChild(1);
                    blurView.setVisibility(View.VISIBLE);
                    searchEditText.requestFocus();
                    menuSituation = 2;
                    return;
                }

                if (menuSituation == 1) {
                    viewFlipper.setInAnimation(BaseActivity.this, R.anim.slide_in_left);
                    viewFlipper.setOutAnimation(BaseActivity.this, R.anim.slide_out_left);
                    viewFlipper.setDisplayedChild(1);
                    menuSituation = 2;
                    return;
                }

                if (findViewById(R.id.clickableOverlay) != null) {
                    findViewById(R.id.clickableOverlay).setBackgroundColor(Color.TRANSPARENT);
                }
                blurView.setVisibility(View.GONE);
                menuSituation = 0;

                return;
            }

            // Each remaining ID maps to a screen or a web link. IDs with no branch, such as
            // homeMenuButton, fall through to MainActivity.
            Intent intent;

            if (view.getId() == R.id.forecastMapsMenuButton) {
                intent = new Intent(BaseActivity.this, ForecastMapsActivity.class);
            } else if (view.getId() == R.id.nationalForecastMenuButton) {
                intent = new Intent(BaseActivity.this, NationalForecastActivity.class);
            } else if (view.getId() == R.id.regionalForecastMenuButton) {
                intent = new Intent(BaseActivity.this, RegionalForecastActivity.class);
            } else if (view.getId() == R.id.seaAreaMenuButton) {
                intent = new Intent(BaseActivity.this, MarineSeaAreaActivity.class);
            } else if (view.getId() == R.id.inlandLakesMenuButton) {
                intent = new Intent(BaseActivity.this, MarineInlandLakesActivity.class);
            } else if (view.getId() == R.id.seaCrossingsMenuButton) {
                intent = new Intent(BaseActivity.this, MarineSeaCrossingsActivity.class);
            } else if (view.getId() == R.id.coastalReportsMenuButton) {
                intent = new Intent(BaseActivity.this, MarineCoastalActivity.class);
            } else if (view.getId() == R.id.farmingMenuButton) {
                intent = new Intent(BaseActivity.this, FarmingActivity.class);
            } else if (view.getId() == R.id.warningsMenuButton) {
                intent = new Intent(BaseActivity.this, TabbedWarningsActivity.class);
            } else if (view.getId() == R.id.satelliteMenuButton) {
                // Web links open in an external viewer through ACTION_VIEW, using the base web URL
                // plus a path.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.url_base_web) + "app-links/satellite/"));
            } else if (view.getId() == R.id.websiteButton) {
                baseUrl = "" + getString(R.string.url_base_web);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(baseUrl));
            } else if (view.getId() == R.id.uvIndexMenuButton) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.url_base_web) + "uv-index"));
            } else if (view.getId() == R.id.mountainsMenuButton) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.url_base_web) + "forecasts/mountains-forecast"));
            } else if (view.getId() == R.id.dailyPodcastMenuButton) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.url_base_web) + "forecasts/listen-to-the-weather-forecast"));
            } else if (view.getId() == R.id.notificationsButton) {
                // The notifications screen is started at once and is not subject to the
                // intentPending guard or finish() below.
                intent = new Intent(BaseActivity.this, MyNotificationsActivity.class);
                startActivity(intent);
            } else if (view.getId() == R.id.copyrightTextView) {
                intent = new Intent(BaseActivity.this, CopyrightActivity.class);
            } else if (view.getId() == R.id.privacyPolicyTextView) {
                intent = new Intent(BaseActivity.this, PrivacyPolicyActivity.class);
            } else if (viewID == R.id.aboutThisAppTextView) {
                intent = new Intent(BaseActivity.this, AboutActivity.class);
            } else {
                intent = new Intent(BaseActivity.this, MainActivity.class);
            }

            if (view.getId() != R.id.notificationsButton) {
                // The notifications screen has already been started above.

                // MainActivity displays a notice about no location found if appropriate.
                intent.putExtra("showLocationNotice", couldNotGetLocation);

                // Nothing in this class resets intentPending. After one navigation, further taps
                // skip the start and only close the panel below.
                if (intentPending == false) {
                    BaseActivity.this.startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                    // Don't finish() if this is the home screen.
                    if (!nameOfActivity.equals("Homescreen")) {
                        BaseActivity.this.finish();
                    }
                    intentPending = true;
                    return;
                }

                if (findViewById(R.id.clickableOverlay) != null) {
                    findViewById(R.id.clickableOverlay).setBackgroundColor(Color.TRANSPARENT);
                }
                blurView.setVisibility(View.GONE);
                menuSituation = 0;
            }
        }
    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A new list is built for each request and captured by its response listener, so
            // responses never share results.
            final ArrayList<HashMap<String, String>> locations = new ArrayList<HashMap<String, String>>();

            // The term is captured when the request is made, so that the response can be compared
            // against the text as it is when the response arrives.
            String searchTerm = searchEditText.getText().toString();
            // The search text is encoded so that it stays a single path segment of the URL.
            MetJsonArrayRequest jsonArrayRequest = new MetJsonArrayRequest(Request.Method.GET
                    , getString(R.string.url_base_api) + "location/"
                    + Uri.encode(searchEditText.getText().toString()) + "?src=android&version=20510&env=prod"
                    , null
                    , new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray jsonArray) {
                    // This may start MessageActivity and finish this screen; the result list is
                    // still built afterwards.
                    checkForBCMMessage(jsonArray);

                    // getString() throws when a key is missing, so only that one item is dropped
                    // and the loop continues with the rest.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, String> location = new HashMap<>();
                        try {
                            JSONObject item = jsonArray.getJSONObject(i);
                            location.put("id", item.getString("id"));
                            location.put("LocationName", item.getString("LocationName"));
                            location.put("name", item.getString("name"));
                            location.put("province", item.getString("province"));

                            location.put("County", item.getString("County"));
                            location.put("lat", item.getString("lat"));
                            location.put("lon", item.getString("lon"));

                            locations.add(location);
                        } catch (JSONException e) {
                            // Items with missing fields are skipped.
                        }
                    }

                    // Each keystroke sends its own request. A response for text that has since
                    // changed is dropped. An empty result array clears the list.
                    if (searchTerm.equals(searchEditText.getText().toString())) {
                        // Example: typing "Cor" then "Cork" sends two requests. If the "Cor" reply
                        // arrives after the text has become "Cork", the strings differ and that
                        // reply is dropped.
                        setRecentSearches(locations);
                    }
                }
            }
                    , new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are ignored.
                }
            });

            // Caching is off, so every keystroke reaches the server and receives a fresh reply.
            jsonArrayRequest.setShouldCache(false);
            VolleySingleton.getInstance(BaseActivity.this).getRequestQueue().add(jsonArrayRequest);
        }
    }

    /** Set in onPause so that MainActivity restarts itself when it is resumed. */
    boolean restartActivityOnPauseFlag = false;

    /** This flag is true once a BCM message has been shown. */
    boolean bcmFlag = false;

    /** This flag is true when the device location could not be found. */
    boolean couldNotGetLocation = false;

    /** Handles the callbacks of the login and of the location download. */
    @Override
    public void metCallback(final String methodName) {
        // Only "LOGIN" and "LOCATION" are handled; any other name is ignored.
        switch (methodName) {
            case "LOGIN":
                Log.i(":::++", "to the callback");
                break;
            case "LOCATION":
                // The home screen stays where it is, and every other screen hands over to
                // MainActivity.
                if (!nameOfActivity().equals("Homescreen")) {
                    returnToActivity();
                }
                break;
        }
    }

    /**
     * Removes the platform location updates registered by getLocation(), if any, before dropping
     * the references, so the old listener is not left registered. The intentPending check keeps
     * this from starting a second Activity after a menu navigation.
     */
    public void returnToActivity() {
        // Once the location has been handled, return to MainActivity.
        Intent intent = new Intent(BaseActivity.this, MainActivity.class);

        if (locationManager != null) {
            locationManager.removeUpdates(metLocationListener);
            locationManager = null;
        }
        metLocationListener = null;

        intent.putExtra("showLocationNotice", couldNotGetLocation);
        if (intentPending == false) {
            BaseActivity.this.startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            BaseActivity.this.finish();
            intentPending = true;
        }
    }

    /** Makes sure that a location result is handled only once. */
    boolean respondToLocationChangedOnce = false;

    AppCompatImageView menuButton;

    /** 0: nothing is shown, 1: the menu is shown, 2: the Search screen is shown. */
    int menuSituation = 0;

    /** A Location Listener retrieves Location details from the device */
    MetLocationListener metLocationListener = null;
    /**
     * Assigned only by getLocation(); returnToActivity() uses the null check to tell whether
     * updates were registered.
     */
    LocationManager locationManager = null;

    /** Set when the location switch is turned on. */
    boolean reloadActivity = false;

    /** Prevents a second Activity from being started while one is pending. */
    boolean intentPending = false;

    BlurView blurView;

        /**
         * Generates an email and password, keeps them in DataSingleton, and POSTs them to the
         * register endpoint. On a reply that echoes the same email, it logs in with those same
         * credentials, passing this Activity as the callback.
         */
        private void registerForPushNotifications() throws JSONException {
            DataSingleton.getDataSingleton().userGeneratedEmail = NotificationsHelper.generateFakeEmailAddress(BaseActivity.this);
            DataSingleton.getDataSingleton().userGeneratedPassword = NotificationsHelper.generateFakePassword();

            JSONObject object = new JSONObject();
            object.put("email", DataSingleton.getDataSingleton().userGeneratedEmail);
            object.put("password", DataSingleton.getDataSingleton().userGeneratedPassword);

            MetJsonObjectRequest jsonObjectRequest = new MetJsonObjectRequest(Request.Method.POST,
                    getString(R.string.url_base_api) + "warnings/user/register?src=android&version=20510&env=prod", object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i(":::++", "to the register response");
                            // The dialog is hidden before the body is parsed, so it closes even
                            // when the parsing below fails.
                            notificationsProgress.hide();
                            checkForBCMMessage(response);
                            try {
                                // If the response carries an 'id' and the generated email, log in
                                // with the generated credentials.
                                String id = response.getString("id");
                                String email = response.getString("email");
                                // A reply without "id" or "email" throws before this point, so no
                                // login happens. The id is read only as a presence check.
                                if (email.equals(DataSingleton.getDataSingleton().userGeneratedEmail)) {
                                    SessionHelper.login(BaseActivity.this, BaseActivity.this, DataSingleton.getDataSingleton().userGeneratedEmail, DataSingleton.getDataSingleton().userGeneratedPassword);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    notificationsProgress.hide();
                    error.printStackTrace();
                }
            }
            );
            // Caching is off so that the registration POST always reaches the server.
            jsonObjectRequest.setShouldCache(false);
            VolleySingleton.getInstance(BaseActivity.this).getRequestQueue().add(jsonObjectRequest);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            // Runs during the base onCreate(). Because it calls the overridable nameOfActivity(),
            // a subclass's name is used even before setNameOfActivity() has been called.
            logFirebaseEvent();

            notificationsProgress = new ProgressDialog(BaseActivity.this);
        }

        public void logFirebaseEvent() {
            // Log an event that tracks this Activity.
            Bundle bundle = new Bundle();
            // Spaces become underscores, so a name such as "Sea Area" is logged as
            // "Sea_Area_Android".
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, nameOfActivity().replace(' ', '_') + "_Android");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }

        /** Shows a BCM message in MessageActivity if the response carries an active one. */
        public boolean checkForBCMMessage(Object array) {
            // After one message has been shown by this instance, later responses are not
            // inspected.
            if (bcmFlag == true) {
                return false;
            }

            JSONObject bcmObject = null;
            // If the response is JSONArray, use the object element of the array ...
            try {
                // An object is used as it is, while an array uses its first element. For an empty
                // array, getJSONObject(0) throws, bcmObject stays null, and the getString() call
                // below throws into the broad catch, so nothing is shown.
                if (array instanceof JSONObject) {
                    bcmObject = (JSONObject) array;
                } else {
                    JSONArray jsonArray = (JSONArray) array;
                    bcmObject = jsonArray.getJSONObject(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                String active = bcmObject.getString("active");
                // Only the string "1" counts as active. A missing "active" or "message" key throws
                // into the catch, and nothing is shown.
                if (active.equals("1")) {

                    String html = bcmObject.getString("message");
                    // Double backslashes are removed first, then any single ones, so an escaped
                    // quote such as \" becomes a plain quote.
                    html = html.replace("\\\\", "").replace("\\", "");
                    Intent webIntent = new Intent(this, MessageActivity.class);
                    webIntent.putExtra("html", html);
                    bcmFlag = true;    // don't display the message twice
                    startActivity(webIntent);
                    // The current screen is closed so that the message replaces it.
                    finish();
                }
            } catch (Exception e) {
            }
            // Returns false on every path, whether or not a message was shown.
            return false;
        }


    /**
     * This tests to see if the location setting is switched on or off.
     */

    public static boolean isLocationEnabled(Context context) {
        int lm = 0;
        try {
            // Reads the system location mode. A missing setting is treated as location being off.
            lm = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return (lm != Settings.Secure.LOCATION_MODE_OFF);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause sets the flag, but only MainActivity's onResume() acts on it.
        restartActivityOnPauseFlag = true;
    }

    @Override
    protected void onResume() {
        // MainActivity restarts itself when it comes back after a pause.
        if (getLocalClassName().equals("MainActivity")) {
            super.onResume();
            if (restartActivityOnPauseFlag) {
                restartActivityOnPauseFlag = false;
                // Restarting with the same intent keeps its extras, such as "showLocationNotice"
                // and "locationSwitch".
                startActivity(getIntent());
                finish();
            }
            return;
        }
        super.onResume();
    }

        /** Name of this Activity, used for analytics and navigation. */
        protected String nameOfActivity() {
            // Subclasses override this. The home screen must return "Homescreen" so that Back and
            // metCallback() keep it open instead of redirecting to MainActivity.
            return "Base";
        }

}
