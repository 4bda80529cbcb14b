/*
 * Decides the app's first screen after launch. When the device location is not wanted and the
 * first saved recent search has a name, lat and lon, that search is copied into DataSingleton and
 * the app goes straight on. Otherwise it either asks for fine location permission, or with
 * permission and the location flag set it asks for the last fused location and starts a 6-second
 * fallback timer. The timer and metCallback("LOCATION") both check and set intentPending, so only
 * the first of them opens the next screen. proceedToMainActivity opens MainActivity, or the
 * notifications interstitial while its stored flag holds the text "null", then finishes the
 * splash.
 */
package net.belrilor.meteireann;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationServices;

import net.belrilor.meteireann.Interfaces.MetCallback;
import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;

public class SplashActivity extends BaseActivity implements MetCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        getLocation2();
    }

    @Override
    protected String nameOfActivity() {
        return "Splash";
    }

    @Override
    public boolean getLocation2(){
        //Check here if (1) lat, lon are there and no special-use location, then if so go directly to MainActivity

        boolean gotLocationData = false;
        // When the device location is not wanted, the first recent search is used only if its
        // name, lat and lon are all non-empty. This needs at least one entry.
        if (   ! SharedPreferencesHelper.getUseMyLocationFlag(this)  ){
            if (  SharedPreferencesHelper.getRecentSearches(this).get(0).get("LocationName").length() > 0){
                if (  SharedPreferencesHelper.getRecentSearches(this).get(0).get("lat").length() > 0){
                    if (  SharedPreferencesHelper.getRecentSearches(this).get(0).get("lon").length() > 0){
                        DataSingleton.getDataSingleton().locationName = SharedPreferencesHelper.getRecentSearches(this).get(0).get("LocationName");
                        // Double.valueOf throws NumberFormatException if the stored lat or lon
                        // text is not a number, since only its length was checked.
                        DataSingleton.getDataSingleton().lat = Double.valueOf(SharedPreferencesHelper.getRecentSearches(this).get(0).get("lat"));
                        DataSingleton.getDataSingleton().lon = Double.valueOf(SharedPreferencesHelper.getRecentSearches(this).get(0).get("lon"));

                        DataSingleton dataSingleton = DataSingleton.getDataSingleton();
                        // The saved location name doubles as the city; province and County are
                        // read under the key spellings used when the search was stored.
                        dataSingleton.city = SharedPreferencesHelper.getRecentSearches(this).get(0).get("LocationName");
                        dataSingleton.province = SharedPreferencesHelper.getRecentSearches(this).get(0).get("province");
                        dataSingleton.county = SharedPreferencesHelper.getRecentSearches(this).get(0).get("County");

                        proceedToMainActivity(false);
                        gotLocationData = true;
                        // Returning here skips the fused location client entirely, so no
                        // permission is asked for when a saved search is used.
                        return gotLocationData;
                    }
                }
            }

        }

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient( this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            // Request code 1 identifies this permission request; no screen is opened on this path.
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        }else if (SharedPreferencesHelper.getUseMyLocationFlag(this)) {
            // The fallback timer starts straight after the location request, so the next screen
            // opens within 6 seconds even if no location arrives.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new MetLocationListener() );
            fallbackNextActivity();
            gotLocationData = true;

        }else{
            proceedToMainActivity(false);
            gotLocationData = true;
        }

        return gotLocationData;
    }

    private void proceedToMainActivity( boolean useMyLocationList ){
        Intent intent = new Intent(this, MainActivity.class).putExtra("fromSplash", true);


        // equals is called on the stored value, so the helper must return a non-null string; on
        // the interstitial path the fromSplash extra is dropped because a new intent replaces it.
        if (SharedPreferencesHelper.getShowNotificationsInterstitialOnceFlag(this).equals("null")){
            intent = new Intent(this, NotificationsInterstitialActivity.class);
        }

        if (useMyLocationList){
            // Only the fallback timer passes true, so showLocationNotice is sent only when the
            // next screen opened without waiting for a location.
            intent.putExtra("showLocationNotice", couldNotGetLocation);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finishing the splash keeps it off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    protected void fallbackNextActivity(){
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                if (  !  intentPending){
                    proceedToMainActivity( true );
                    intentPending = true;
                }
            }
        };

        // The no-argument Handler posts to the current thread's Looper, here the main thread, and
        // runs the callback after 6000 ms.
        new Handler().postDelayed(callback, 6000);
    }

    @Override
    public void metCallback(String text){
        switch (text) {
            case "LOCATION": {
                // The listener reference is dropped once the location has come in, and
                // intentPending stops the timer from opening a second screen.
                metLocationListener = null;
                if (!intentPending) {
                    proceedToMainActivity( false );
                    intentPending = true;
                }
                break;
            }
        }
    }
}
