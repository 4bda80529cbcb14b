/*
 * Runs a home-screen weather widget that fills each placed widget with current conditions from the
 * Met web API. For each widget id, onUpdate wires the click actions, picks coordinates from the
 * last network location or the Dublin defaults, and reverse-geocodes them to a county with a
 * Volley request. The success listener then asks for the short weather of that county and fills
 * the texts, icons and wind arrow. When location permission is missing or the lookup fails,
 * doWeatherRequest asks for "dublin" instead. Callbacks share the context field and the
 * DataSingleton fields, and the enable, disable and delete hooks start or stop periodic updates
 * through WidgetUpdateScheduler.
 */
package net.belrilor.meteireann;

import static net.belrilor.meteireann.utils.DataSingleton.safeGetJsonString;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.WidgetUpdateScheduler;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONObject;

public class SimpleWidgetProvider extends AppWidgetProvider {

    /**
     * Set at the start of each onUpdate and read later by doWeatherRequest and the request
     * callbacks to build URLs and reach the Volley queue, so doWeatherRequest must not run before
     * onUpdate has stored a context.
     */
    Context context;
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // Get all ids
        int N = appWidgetIds.length;
        this.context = context;
        // Perform this loop procedure for each App Widget that belongs to
        // this provider
        for (int i = 0; i < N; i++) {
            // Each widget id gets its own RemoteViews, and the request callbacks for this id keep
            // writing into that same object before pushing it again.
            int appWidgetId = appWidgetIds[i];

            // Get the layout for the App Widget and attach the on-click handlers
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.met_widget);

            // Tapping the refresh areas re-broadcasts an update for all widgets
            Intent intent2 = new Intent(context, SimpleWidgetProvider.class);
            intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetManager.getAppWidgetIds(new ComponentName(context, SimpleWidgetProvider.class)));
            // Request code 0 with FLAG_UPDATE_CURRENT gives every widget the same PendingIntent,
            // whose extras hold all of this provider's widget ids. The broadcast therefore
            // refreshes every widget, not only the tapped one.
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // Opens the splash screen, which decides where the app starts; request code 0 here
            // does not clash with the broadcast above because activity and broadcast
            // PendingIntents are kept apart.
            Intent intent3 = new Intent(context, SplashActivity.class);

            PendingIntent pendingIntent3 = null;
            // FLAG_IMMUTABLE exists only from API 23, so older devices get a PendingIntent with
            // just FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                pendingIntent3 =  PendingIntent.getActivity(context, 0, intent3, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }else {
                pendingIntent3 =  PendingIntent.getActivity(context, 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // A tap anywhere on the layout opens the app, while the refresh icon and the rain,
            // humidity and pressure texts get the refresh broadcast set just below.
            views.setOnClickPendingIntent(R.id.theLayout, pendingIntent3);
            views.setOnClickPendingIntent(R.id.refreshImageView, pendingIntent2);
            views.setOnClickPendingIntent(R.id.rainTextView, pendingIntent2);
            views.setOnClickPendingIntent(R.id.humidityTextView, pendingIntent2);
            views.setOnClickPendingIntent(R.id.pressureTextView, pendingIntent2);


            LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // Either fine or coarse permission is enough to go on; only when both are denied is
            // the Dublin forecast used.
            if (ActivityCompat.checkSelfPermission(context , Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&   ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION   ) != PackageManager.PERMISSION_GRANTED   ){
                // No location permission: fall back to Dublin
                doWeatherRequest(views, "dublin", appWidgetManager, appWidgetId);
                // The continue skips the updateAppWidget at the end of the loop, so for this
                // widget the click handlers reach the screen only when the Dublin request's
                // success or error listener pushes the views.
                continue;
            }
            // Only a cached fix from the network provider is read; no new fix is requested, and
            // the result is null when none is cached.
            Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // Without a cached fix the Dublin coordinates from DataSingleton are sent to the
            // reverse lookup.
            Double lat = DataSingleton.DUBLIN_LAT;
            Double lon = DataSingleton.DUBLIN_LON;
            if (null != location){
                lat = location.getLatitude();
                lon = location.getLongitude();
            }

            // The Double values are joined with Double.toString, so a latitude of 53.35 and a
            // longitude of -6.26 give a path ending in "location/reverse/53.35/-6.26".
            String locationReverseS = context.getString(R.string.url_base_api) + "location/reverse/"+lat+"/"+lon+"?src=android&version=20510&env=prod";
            Log.i("::uuu7",locationReverseS);
            // The first of two chained requests: it turns coordinates into a county, and its
            // listener starts the weather requests for this widget id.
            MetJsonObjectRequest request1 = new MetJsonObjectRequest(
                    Request.Method.GET,
                    context.getString(R.string.url_base_api) + "location/reverse/"+lat+"/"+lon+"?src=android&version=20510&env=prod",
                    null, // JSON Object can be null
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            DataSingleton dataSingleton = DataSingleton.getDataSingleton();

                            // An empty county, or the text null spelled in any of three cases,
                            // leaves the singleton's city, province and county untouched; "nULL"
                            // or surrounding spaces would still pass as a county.
                            if (  safeGetJsonString(response, "county").equals(""  )
                                    || safeGetJsonString(response, "county").equals( "null" )
                                    ||  safeGetJsonString(response, "county").equals(  "Null" )
                                    || safeGetJsonString(response, "county").equals(  "NULL")
                            ){

                            }else {
                                dataSingleton.city = safeGetJsonString(response, "city");
                                dataSingleton.province = safeGetJsonString(response, "province");
                                dataSingleton.county = safeGetJsonString(response, "county");
                                // county and myCounty get the same value; myCounty is the one read
                                // for the URL slug and for the county and time header.
                                dataSingleton.myCounty = safeGetJsonString(response, "county");
                                Log.i("::uuu8",dataSingleton.myCounty);

                            }

                            // The county comes from the shared singleton, so an earlier lookup can
                            // decide which county is shown. This call and request2 both push to
                            // the same widget id, so the later response decides the values shown.
                            // Only request2 sets the temperature badge.
                            // A county name with a space, such as "Cork City", is asked for by
                            // its first word, so the URL's path holds no space.
                            String slug = DataSingleton.getDataSingleton().myCounty.split(" ")[0];
                            doWeatherRequest(views, slug, appWidgetManager, appWidgetId);

                            // Asks the same weather/short endpoint as doWeatherRequest, but this
                            // listener also reads temperatureClass and colours the temperature
                            // badge.
                            MetJsonObjectRequest request2 = new MetJsonObjectRequest(
                                    Request.Method.GET,
                                    context.getString(R.string.url_base_api) + "weather/short/"+slug+"?src=android&version=20510&env=prod",
                                    null, // JSON Object can be null
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {

                                            DataSingleton dataSingleton = DataSingleton.getDataSingleton();

                                            String temp = safeGetJsonString(response, "temperature");
                                            dataSingleton.symbolCurrent = safeGetJsonString(response, "symbol");
                                            dataSingleton.weatherDescriptionCurrent = safeGetJsonString(response, "weatherDescription");

                                            String weather = safeGetJsonString(response, "weather");
                                            String windSpeed = safeGetJsonString(response, "windSpeed");
                                            String windGust = safeGetJsonString(response, "windGust");
                                            String windirection = safeGetJsonString(response, "windDirection");
                                            String humidity = safeGetJsonString(response, "humidity");
                                            String rain = safeGetJsonString(response, "rainfall");
                                            String pressure = safeGetJsonString(response, "pressure");
                                            String station = safeGetJsonString(response, "station");
                                            String tempClass = safeGetJsonString(response, "temperatureClass");
                                            String canonicalWindDirection = safeGetJsonString(response, "canonicalWindDirection");
                                            String timeFromServer = safeGetJsonString(response, "time");


                                            // The header joins the singleton's county with the
                                            // server time, for example "Cork 14:00" when time is
                                            // "14:00".
                                            views.setTextViewText(R.id.countyTimeTextView, DataSingleton.getDataSingleton().myCounty +" "+ timeFromServer);
                                            // getResId is given "y" followed by the symbol text
                                            // and the drawable class, so the symbol code picks the
                                            // weather icon by resource name.
                                            views.setImageViewResource(R.id.weatherImageView, DataSingleton.getResId("y" + DataSingleton.getDataSingleton().symbolCurrent, R.drawable.class));
                                            views.setTextViewText(R.id.weatherTextView, weather);
                                            views.setTextViewText(R.id.rainTextView, "Rain\n" + rain + "mm");
                                            views.setTextViewText(R.id.humidityTextView, "Humidity\n" + humidity + "%");
                                            views.setTextViewText(R.id.pressureTextView, "Pressure\n" + pressure + " hPa");

                                            // Each colour matches only in all-lowercase or
                                            // capitalised form; any other value, such as "ORANGE"
                                            // or an empty string, leaves the badge image and text
                                            // colour as they were before.
                                            if (tempClass.equals("Orange") || tempClass.equals("orange")) {
                                                views.setImageViewResource(R.id.tempImageView, R.drawable.orange_circle);
                                                // White text is used on the orange, red and blue
                                                // circles and black text on yellow.
                                                views.setTextColor(R.id.tempNumber, Color.WHITE);
                                            }
                                            else if (tempClass.equals("Yellow") || tempClass.equals("yellow")) {
                                                views.setImageViewResource(R.id.tempImageView, R.drawable.yellow_circle);
                                                views.setTextColor(R.id.tempNumber, Color.BLACK);
                                            }
                                            else if (tempClass.equals("Red") || tempClass.equals("red")) {
                                                views.setImageViewResource(R.id.tempImageView, R.drawable.red_circle);
                                                views.setTextColor(R.id.tempNumber, Color.WHITE);
                                            }
                                            else if (tempClass.equals("Blue") || tempClass.equals("blue")) {
                                                views.setImageViewResource(R.id.tempImageView, R.drawable.blue_circle);
                                                views.setTextColor(R.id.tempNumber, Color.WHITE);
                                            }
                                            // The temperature text is set after the badge so the
                                            // number always reflects this response, whatever
                                            // colour branch was taken.
                                            views.setTextViewText(R.id.tempNumber, temp);
                                            views.setTextViewText(R.id.windNumber, windSpeed);
                                            // The fallback 360 is above every sector bound, so a
                                            // direction that cannot be parsed selects no arrow.
                                            Double windDirection = number(windirection, 360);
                                            // Directions are bucketed into 22.5° sectors. For
                                            // example, 100° is past 90 and below 112.5, so it
                                            // picks wind_arrow_04. Negative values fall in the
                                            // first sector. Values of 360 or more, and a missing
                                            // or non-numeric direction as in calm weather, match
                                            // nothing and leave the arrow unchanged.
                                            if ( windDirection < 22.5){
                                                views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_00);
                                            }else if ( windDirection < 45){
                                                views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_01);
                                            }else if ( windDirection < 67.5){
                                                views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_02);
                                            }else if ( windDirection < 90){
                                                views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_03);
                                            }else if ( windDirection < 112.5){
                                                views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_04);
                                            }else if ( windDirection < 135){
                                                views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_05);
                                            }else if ( windDirection < 157.5){
                                                views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_06);
                                            }else if ( windDirection < 180){
                                                views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_07);
                                            }else if ( windDirection < 202.5){
                                                views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_08);
                                            }else if ( windDirection < 225){
                                                views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_09);
                                            }else if ( windDirection < 247.5){
                                                views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_10);
                                            }else if ( windDirection < 270){
                                                views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_11);
                                            }else if ( windDirection < 292.5){
                                                views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_12);
                                            }else if ( windDirection < 315){
                                                views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_13);
                                            }else if ( windDirection < 337.5){
                                                views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_14);
                                            }else if ( windDirection < 360){
                                                views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_15);
                                            }

                                            // The refresh icon is set again on both the success
                                            // and the error path before the whole RemoteViews is
                                            // pushed to this widget id.
                                            views.setImageViewResource(R.id.refreshImageView, R.drawable.refresh);
                                            appWidgetManager.updateAppWidget(appWidgetId, views);
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // On failure the views are still pushed, so the widget
                                            // keeps its click handlers and the values from earlier
                                            // responses.
                                            error.printStackTrace();
                                            views.setImageViewResource(R.id.refreshImageView, R.drawable.refresh);
                                            appWidgetManager.updateAppWidget(appWidgetId, views);
                                        }
                                    }
                            );

                            // With caching off, Volley neither stores nor reuses this response, so
                            // each refresh hits the network.
                            request2.setShouldCache(false);
                            VolleySingleton.getInstance(context).getRequestQueue().add(request2);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // When the reverse lookup fails, the Dublin forecast is shown, but the
                            // header still names whatever county the singleton holds.
                            error.printStackTrace();
                            doWeatherRequest(views, "dublin", appWidgetManager, appWidgetId);
                        }
                    }
            );

            // Caching is off here as well so a reverse lookup is never answered from an older
            // stored response.
            request1.setShouldCache(false);
            // The request runs asynchronously, so the updateAppWidget below runs first and pushes
            // the click handlers with the layout's default content; the callbacks push the filled
            // views later.
            VolleySingleton.getInstance(context).getRequestQueue().add(request1);

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Fetches the short weather for the given county slug, fills the shared views and pushes them
     * to one widget id; the slug goes into the URL path as given, and the context field must
     * already be set by onUpdate.
     */
    public void doWeatherRequest(RemoteViews views, String county, AppWidgetManager appWidgetManager, int appWidgetId){
        MetJsonObjectRequest request2 = new MetJsonObjectRequest(
                Request.Method.GET,
                context.getString(R.string.url_base_api) + "weather/short/"+county+"?src=android&version=20510&env=prod",
                null, // JSON Object can be null
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The symbol and weather description are stored in the singleton as well
                        // as shown, so other readers of DataSingleton see the latest widget
                        // values.
                        DataSingleton dataSingleton = DataSingleton.getDataSingleton();

                        String temp = safeGetJsonString(response, "temperature");
                        dataSingleton.symbolCurrent = safeGetJsonString(response, "symbol");
                        dataSingleton.weatherDescriptionCurrent = safeGetJsonString(response, "weatherDescription");

                        String weather = safeGetJsonString(response, "weather");
                        String windSpeed = safeGetJsonString(response, "windSpeed");
                        String windGust = safeGetJsonString(response, "windGust");
                        String windirection = safeGetJsonString(response, "windDirection");
                        String humidity = safeGetJsonString(response, "humidity");
                        String rain = safeGetJsonString(response, "rainfall");
                        String pressure = safeGetJsonString(response, "pressure");
                        String station = safeGetJsonString(response, "station");
                        String canonicalWindDirection = safeGetJsonString(response, "canonicalWindDirection");
                        String tempCLass = safeGetJsonString(response, "temperature-class");
                        String timeFromServer = safeGetJsonString(response, "time");

                        // The header text comes from the singleton's myCounty, not from the county
                        // argument, so a call with "dublin" can show another county's name.
                        views.setTextViewText(R.id.countyTimeTextView, DataSingleton.getDataSingleton().myCounty +" "+ timeFromServer);
                        // The icon is looked up by the resource name "y" plus the symbol, as in
                        // the onUpdate listener.
                        views.setImageViewResource(R.id.weatherImageView, DataSingleton.getResId("y" + DataSingleton.getDataSingleton().symbolCurrent, R.drawable.class));
                        views.setTextViewText(R.id.weatherTextView, weather);
                        views.setTextViewText(R.id.rainTextView, "Rain\n" + rain + "mm");
                        views.setTextViewText(R.id.humidityTextView, "Humidity\n" + humidity + "%");
                        views.setTextViewText(R.id.pressureTextView, "Pressure\n" + pressure + " hPa");

                        // This path sets the temperature number only; the badge circle and its
                        // text colour keep whatever an earlier response set.
                        views.setTextViewText(R.id.tempNumber, temp);
                        views.setTextViewText(R.id.windNumber, windSpeed);
                        // An unparsable direction turns into 360 and matches no sector below,
                        // leaving the arrow as it was.
                        Double windDirection = number(windirection, 360);
                        // Same 22.5° sectors as in onUpdate; for example 350° is not below 337.5
                        // but is below 360, so it picks wind_arrow_15, and exactly 337.5 also
                        // lands in that last sector because each test is strict.
                        if ( windDirection < 22.5){
                            views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_00);
                        }else if ( windDirection < 45){
                            views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_01);
                        }else if ( windDirection < 67.5){
                            views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_02);
                        }else if ( windDirection < 90){
                            views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_03);
                        }else if ( windDirection < 112.5){
                            views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_04);
                        }else if ( windDirection < 135){
                            views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_05);
                        }else if ( windDirection < 157.5){
                            views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_06);
                        }else if ( windDirection < 180){
                            views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_07);
                        }else if ( windDirection < 202.5){
                            views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_08);
                        }else if ( windDirection < 225){
                            views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_09);
                        }else if ( windDirection < 247.5){
                            views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_10);
                        }else if ( windDirection < 270){
                            views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_11);
                        }else if ( windDirection < 292.5){
                            views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_12);
                        }else if ( windDirection < 315){
                            views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_13);
                        }else if ( windDirection < 337.5){
                            views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_14);
                        }else if ( windDirection < 360){
                            views.setImageViewResource(R.id.windImageView, R.drawable.wind_arrow_15);
                        }


                        // Both the success and the error listener end by pushing the whole
                        // RemoteViews to this widget id.
                        views.setImageViewResource(R.id.refreshImageView, R.drawable.refresh);
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        views.setImageViewResource(R.id.refreshImageView, R.drawable.refresh);
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    }
                }
        );

        // Caching is off so each call fetches fresh data instead of a stored response.
        request2.setShouldCache(false);
        VolleySingleton.getInstance(context).getRequestQueue().add(request2);
    }

    /**
     * The text as a number, or the fallback when the text is empty or not a number.
     */
    private static double number(String text, double fallback) {
        try {
            // Double.parseDouble ignores surrounding whitespace and also accepts "NaN" and
            // "Infinity"; a NaN result fails every less-than test in the callers, so it too
            // selects no wind arrow.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // First widget added - start periodic updates
        Log.d("SimpleWidgetProvider", "Widget enabled - scheduling updates");
        // The system calls onEnabled when the first instance of this widget is placed, so
        // scheduling starts once rather than once per widget.
        WidgetUpdateScheduler.scheduleWidgetUpdates(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Last widget removed - stop periodic updates
        Log.d("SimpleWidgetProvider", "Widget disabled - cancelling updates");
        // The system calls onDisabled after the last instance is removed, which ends the periodic
        // work for this provider.
        WidgetUpdateScheduler.cancelWidgetUpdates(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Check if all widgets are deleted
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, SimpleWidgetProvider.class);
        // The ids are read back from AppWidgetManager rather than taken from appWidgetIds, so the
        // test counts the widgets that are still placed.
        int[] remainingIds = appWidgetManager.getAppWidgetIds(componentName);
        // When no ids remain the updates are cancelled here, and onDisabled can cancel them again
        // for the same removal.
        if (remainingIds.length == 0) {
            Log.d("SimpleWidgetProvider", "All widgets deleted - cancelling updates");
            WidgetUpdateScheduler.cancelWidgetUpdates(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For ACTION_APPWIDGET_UPDATE with ids, the base class calls onUpdate, so a refresh tap
        // updates the widgets once. No immediate update is asked for here: the worker answers it
        // with this same broadcast, which would come back here and ask again without end.
        super.onReceive(context, intent);
        // getAction returns null for an intent with no action, which the log then shows as the
        // text null.
        String action = intent.getAction();
        Log.d("SimpleWidgetProvider", "onReceive() action: " + action);
    }
}
