/*
 * Holds app-wide state in one lazily created instance: the chosen location, reverse-geocoded place
 * names, national and regional forecast text, and current conditions. Static methods fetch JSON
 * from the weather API with Volley and copy its fields into that instance. Each download builds
 * its URL from the url_base_api string plus values already in the instance, turns off Volley
 * caching and queues the request. On success it tells the caller through MetCallback with a tag
 * such as "NATIONAL FORECAST" or "LOCATION", after which the caller reads the public fields.
 * downloadRegionalForecast reads province and downloadShortWeather reads county when building
 * their URLs, so both use the Dublin and Leinster defaults until a reverse-geocode response has
 * replaced them. safeGetJsonString turns a missing key into an empty string, so most absent values
 * show up as "" rather than null.
 */
package net.belrilor.meteireann.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrilor.meteireann.BaseActivity;
import net.belrilor.meteireann.Interfaces.MetCallback;
import net.belrilor.meteireann.R;
import net.belrilor.meteireann.VolleySingleton;
import net.belrilor.meteireann.web.MetJsonArrayRequest;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSingleton {
    /**
     * Central Dublin coordinates: the starting value of lat/lon and myLat/myLon, and the value
     * myLat/myLon are put back to when a request fails.
     */
    public static final Double DUBLIN_LAT = 53.350140;
    public static final Double DUBLIN_LON = -6.266155;

    /**
     * Created on the first getDataSingleton call; every static helper here reads and writes this
     * same object.
     */
    private static DataSingleton dataSingleton = null;

    private boolean ready = false;

    public String fcmToken;
    /**
     * userToken and the generated credentials start as empty strings rather than null.
     */
    public String userToken = "";
    public String userGeneratedEmail = "";
    public String userGeneratedPassword = "";
    public boolean locationPermissionDenied = false;
    public boolean useMyLocation = true;
    /**
     * lat/lon are the coordinates sent to the reverse-geocode requests. myLat/myLon are kept
     * apart, and only they are reset to Dublin by the failure handlers here.
     */
    public Double lat = DataSingleton.DUBLIN_LAT;
    public Double lon = DataSingleton.DUBLIN_LON;
    public String locationName = "Dublin";
    /**
     * province is the path segment of the regional forecast URL and county that of the
     * current-conditions URL. Both are overwritten only when a reverse-geocode response has a
     * usable county.
     */
    public String city = "Dublin", province = "Leinster", county = "Dublin";
    public Double myLat = DUBLIN_LAT, myLon = DUBLIN_LON;
    /**
     * Written together with county by the reverse-geocode responses.
     */
    public String myCounty = "Dublin";
    /**
     * Filled by downloadRegionalForecast; todayTextRegional starts as "" while the others are null
     * until the first successful download.
     */
    public String todayTitleRegional, todayTextRegional = "", todayDateRegional, tonightTitleRegional, tonightTextRegional,
            tonightDateRegional, tomorrowTitleRegional, tomorrowTextRegional, tomorrowDateRegional, outlookTitleRegional,
            outlookTextRegional, outlookDateRegional, uvTitleRegional, uvTextRegional, uvDateRegional,
            pollenTextRegional, issuedAtRegional;
    /**
     * Filled by downloadNationalForecast; as with the regional set, only todayTextNational starts
     * as "".
     */
    public String todayTitleNational, todayTextNational = "", todayDateNational, tonightTitleNational, tonightTextNational,
            tonightDateNational, tomorrowTitleNational, tomorrowTextNational, tomorrowDateNational, outlookTitleNational,
            outlookTextNational, outlookDateNational, issuedAtNational;
    public String lastConditionsUpdateTime;
    public String highestMarineWarningLevel = "green";
    public int yOffsetToReturnTo = 0;
    private static ArrayList<String> additionalLanguages, areasOfPractice;

    /**
     * Current conditions from downloadShortWeather, each held as the text the API returned,
     * numbers included.
     */
    public String symbolCurrent, weatherDescriptionCurrent, weatherCurrent, temperatureCurrent, windSpeedCurrent,
            windGustCurrent, windDirectionCurrent, canonicalWindDirectionCurrent, humidityCurrent,
            rainfallCurrent, pressureCurrent, stationCurrent;
    public JSONArray subscriptionsJson;
    public  ArrayList<HashMap<String, String>> subscriptions = new ArrayList<HashMap<String, String>>();
    public ArrayList<String> areaKeyArray = new ArrayList<String>(), levelKeyArray = new ArrayList<String>(),
            typeKeyArray = new ArrayList<String>(), areaValueArray = new ArrayList<String>(),
            levelValueArray = new ArrayList<String>(), typeValueArray = new ArrayList<String>();
    public HashMap<String,String> areaMap = new HashMap<String, String>(), levelMap = new HashMap<String, String>(),
            typeMap = new HashMap<String, String>(), areaReverseMap = new HashMap<String, String>(),
            levelReverseMap = new HashMap<String, String>(), typeReverseMap = new HashMap<String, String>();

    /**
     * Protected, so code outside its package and subclasses reaches the instance through
     * getDataSingleton.
     */
    protected DataSingleton() {

    }

    /**
     * Creates the instance with all field defaults on first use and returns that same instance
     * afterwards.
     */
    public static DataSingleton getDataSingleton() {
        if (DataSingleton.dataSingleton == null) {
            DataSingleton.dataSingleton = new DataSingleton();
        }
        return DataSingleton.dataSingleton;
    }
    public static void setUserGeneratedPassword(String password) {
        DataSingleton.getDataSingleton().userGeneratedPassword = password;
    }

    public static ArrayList<String> getAreasOfPractice() {
        return DataSingleton.areasOfPractice;
    }
    public static void setSpecialisations(ArrayList<String> specialisations) {
    }

    public static boolean isReady() {
        return DataSingleton.getDataSingleton().ready;
    }

    /**
     * Fetches the national forecast. If checkForBCMMessage returns true, nothing is stored and no
     * callback fires. A response without forecastText or forecastPanels also ends in the outer
     * catch with no callback. A network or HTTP error is only printed, so a caller waiting for
     * "NATIONAL FORECAST" is not told.
     */
    public static void downloadNationalForecast(final BaseActivity activity, final MetCallback activityCallback) {
        MetJsonObjectRequest nationalForecast = new MetJsonObjectRequest(Request.Method.GET,
                activity.getString(R.string.url_base_api) + "weather/national?src=android&version=20510&env=prod", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (!activity.checkForBCMMessage(response)) {
                                JSONObject national = response.getJSONObject("forecastText");
                                JSONObject forecast = national.getJSONObject("forecastPanels");

                                // Each panel has its own try, so a missing panel keeps its old
                                // field values and the remaining panels are still read. For
                                // example, with no "tonight" object the today, tomorrow and
                                // outlook fields still update and the callback still fires.
                                try {
                                    JSONObject today = forecast.getJSONObject("today");
                                    DataSingleton.getDataSingleton().todayTitleNational = safeGetJsonString(today, "title");
                                    DataSingleton.getDataSingleton().todayTextNational = safeGetJsonString(today, "text");
                                    DataSingleton.getDataSingleton().todayDateNational = safeGetJsonString(today, "date");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    JSONObject tonight = forecast.getJSONObject("tonight");
                                    DataSingleton.getDataSingleton().tonightTitleNational = safeGetJsonString(tonight, "title");
                                    DataSingleton.getDataSingleton().tonightTextNational = safeGetJsonString(tonight, "text");
                                    DataSingleton.getDataSingleton().tonightDateNational = safeGetJsonString(tonight, "date");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    JSONObject tomorrow = forecast.getJSONObject("tomorrow");
                                    DataSingleton.getDataSingleton().tomorrowTitleNational = safeGetJsonString(tomorrow, "title");
                                    DataSingleton.getDataSingleton().tomorrowTextNational = safeGetJsonString(tomorrow, "text");
                                    DataSingleton.getDataSingleton().tomorrowDateNational = safeGetJsonString(tomorrow, "date");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    JSONObject outlook = forecast.getJSONObject("outlook");
                                    DataSingleton.getDataSingleton().outlookTitleNational = safeGetJsonString(outlook, "title");
                                    DataSingleton.getDataSingleton().outlookTextNational = safeGetJsonString(outlook, "text");
                                    DataSingleton.getDataSingleton().outlookDateNational = safeGetJsonString(outlook, "date");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // issuedAt sits at the top level of the response, not under
                                // forecastText.
                                DataSingleton.getDataSingleton().issuedAtNational = safeGetJsonString(response, "issuedAt");
                                // Sent once all four panel blocks have run, whatever each of them
                                // managed to read.
                                activityCallback.metCallback("NATIONAL FORECAST");

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
        // Skips Volley's response cache, so every call goes to the network.
        nationalForecast.setShouldCache(false);
        VolleySingleton.getInstance(activity).getRequestQueue().add(nationalForecast);
    }

    /**
     * Fetches the forecast for the current province, so a change of province needs a fresh call
     * here.
     */
    public static void downloadRegionalForecast(final BaseActivity activity, final MetCallback activityCallback) {
        MetJsonObjectRequest regionalForecast = new MetJsonObjectRequest(Request.Method.GET,
                activity.getString(R.string.url_base_api) + "weather/regional/" + DataSingleton.getDataSingleton().province + "?src=android&version=20510&env=prod", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (!activity.checkForBCMMessage(response)) {
                                JSONObject regional = response.getJSONObject("forecastText");
                                JSONObject forecast = regional.getJSONObject("forecastPanels");

                                // Unlike the national parser, today to outlook share the outer
                                // try. If "tomorrow" is missing, today and tonight are already
                                // written; tomorrow, outlook, UV, pollen and issuedAt keep their
                                // old values, and "REGIONAL FORECAST" is not sent.
                                JSONObject today = forecast.getJSONObject("today");
                                DataSingleton.getDataSingleton().todayTitleRegional = safeGetJsonString(today, "title");
                                DataSingleton.getDataSingleton().todayTextRegional = safeGetJsonString(today, "text");
                                DataSingleton.getDataSingleton().todayDateRegional = safeGetJsonString(today, "date");


                                JSONObject tonight = forecast.getJSONObject("tonight");


                                DataSingleton.getDataSingleton().tonightTitleRegional = safeGetJsonString(tonight, "title");
                                DataSingleton.getDataSingleton().tonightTextRegional = safeGetJsonString(tonight, "text");
                                DataSingleton.getDataSingleton().tonightDateRegional = safeGetJsonString(tonight, "date");

                                JSONObject tomorrow = forecast.getJSONObject("tomorrow");




                                DataSingleton.getDataSingleton().tomorrowTitleRegional = safeGetJsonString(tomorrow, "title");
                                DataSingleton.getDataSingleton().tomorrowTextRegional = safeGetJsonString(tomorrow, "text");
                                DataSingleton.getDataSingleton().tomorrowDateRegional = safeGetJsonString(tomorrow, "date");

                                JSONObject outlook = forecast.getJSONObject("outlook");


                                DataSingleton.getDataSingleton().outlookTitleRegional = safeGetJsonString(outlook, "title");
                                DataSingleton.getDataSingleton().outlookTextRegional = safeGetJsonString(outlook, "text");
                                DataSingleton.getDataSingleton().outlookDateRegional = safeGetJsonString(outlook, "date");

                                // UV is optional: a response without it still sets pollen and
                                // issuedAt and reaches the callback.
                                try {
                                    JSONObject uvJson = forecast.getJSONObject("uv");

                                    DataSingleton.getDataSingleton().uvTitleRegional = safeGetJsonString(uvJson, "title");
                                    DataSingleton.getDataSingleton().uvTextRegional = safeGetJsonString(uvJson, "text");
                                    DataSingleton.getDataSingleton().uvDateRegional = safeGetJsonString(uvJson, "date");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                // grassPollen and issuedAt are read from the top level of the
                                // response.
                                DataSingleton.getDataSingleton().pollenTextRegional = safeGetJsonString(response, "grassPollen");
                                DataSingleton.getDataSingleton().issuedAtRegional = safeGetJsonString(response, "issuedAt");
                                activityCallback.metCallback("REGIONAL FORECAST");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
        regionalForecast.setShouldCache(false);
        VolleySingleton.getInstance(activity).getRequestQueue().add(regionalForecast);
    }

    /**
     * Fetches current conditions for the current county. The fields sit flat in the response and
     * safeGetJsonString catches any missing key. So once checkForBCMMessage returns false, every
     * field is assigned (empty when absent) and "SHORT" is always sent.
     */
    public static void downloadShortWeather(final BaseActivity activity, final MetCallback activityCallback) {
        MetJsonObjectRequest request = new MetJsonObjectRequest(Request.Method.GET, activity.getString(R.string.url_base_api) + "weather/short/" + DataSingleton.getDataSingleton().county + "?src=android&version=20510&env=prod", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                if (!activity.checkForBCMMessage(response)) {
                    DataSingleton dataSingleton = DataSingleton.getDataSingleton();
                    dataSingleton.temperatureCurrent = safeGetJsonString(response, "temperature");
                    dataSingleton.symbolCurrent = safeGetJsonString(response, "symbol");
                    dataSingleton.weatherDescriptionCurrent = safeGetJsonString(response, "weatherDescription");
                    dataSingleton.weatherCurrent = safeGetJsonString(response, "weather");
                    dataSingleton.windSpeedCurrent = safeGetJsonString(response, "windSpeed");
                    dataSingleton.windGustCurrent = safeGetJsonString(response, "windGust");
                    dataSingleton.windDirectionCurrent = safeGetJsonString(response, "windDirection");
                    dataSingleton.humidityCurrent = safeGetJsonString(response, "humidity");
                    dataSingleton.rainfallCurrent = safeGetJsonString(response, "rainfall");
                    dataSingleton.pressureCurrent = safeGetJsonString(response, "pressure");
                    dataSingleton.stationCurrent = safeGetJsonString(response, "station");
                    dataSingleton.canonicalWindDirectionCurrent = safeGetJsonString(response, "canonicalWindDirection");
                    dataSingleton.lastConditionsUpdateTime = safeGetJsonString(response, "time");
                    activityCallback.metCallback("SHORT");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        request.setShouldCache(false);
        VolleySingleton.getInstance(activity).getRequestQueue().add(request);
    }

    /**
     * Reverse-geocodes lat/lon. Every successful response reports "LOCATION", whether or not any
     * field changed, and so does a failed request.
     */
    public static void downloadLocationInfo(final Context context, final MetCallback activityCallback) {
        MetJsonObjectRequest locationRequest = new MetJsonObjectRequest(Request.Method.GET,
                context.getString(R.string.url_base_api) + "location/reverse/" + DataSingleton.getDataSingleton().lat + "/" + DataSingleton.getDataSingleton().lon + "?src=android&version=20510&env=prod", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        DataSingleton dataSingleton = DataSingleton.getDataSingleton();
                        // A county of "", or "null" in any of three spellings, counts as no result
                        // and leaves city, province and county untouched. A JSON null value read
                        // with getString comes back as the text "null".
                        if (!DataSingleton.safeGetJsonString(response, "county").equals("") &&
                                !DataSingleton.safeGetJsonString(response, "county").equals("null") &&
                                !DataSingleton.safeGetJsonString(response, "county").equals("Null") &&
                                !DataSingleton.safeGetJsonString(response, "county").equals("NULL")) {
                            // This city value marks a point outside Ireland: city becomes Dublin
                            // and a toast warns the user, but province and county are still copied
                            // from the response below.
                            if (DataSingleton.safeGetJsonString(response, "city").equals("NO LOCATION SELECTED")) {
                                dataSingleton.city = "Dublin";
                                Toast.makeText(context, "Location is outside Ireland but Outlook will default to Dublin. However, all geolocated Outlook and Current Conditions values are not valid. No local radar data is available outside Ireland.", Toast.LENGTH_LONG).show();
                            } else {
                                dataSingleton.city = DataSingleton.safeGetJsonString(response, "city");
                            }
                            dataSingleton.province = DataSingleton.safeGetJsonString(response, "province");
                            dataSingleton.county = DataSingleton.safeGetJsonString(response, "county");
                            // After a usable response, myCounty always equals county, even when
                            // city was replaced by Dublin.
                            dataSingleton.myCounty = DataSingleton.safeGetJsonString(response, "county");
                        }

                        activityCallback.metCallback("LOCATION");
                    }
                },
                new Response.ErrorListener() {
                    // On failure only myLat/myLon go back to Dublin. lat/lon, which the request
                    // uses, stay as they were, and the callback still fires, so a screen waiting
                    // for it (the splash) moves on.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, "Could not connect to Internet", Toast.LENGTH_LONG).show();
                        error.printStackTrace();
                        DataSingleton.getDataSingleton().myLat = DataSingleton.DUBLIN_LAT;
                        DataSingleton.getDataSingleton().myLon = DataSingleton.DUBLIN_LON;
                        activityCallback.metCallback("LOCATION");
                    }
                });
        locationRequest.setShouldCache(false);
        VolleySingleton.getInstance(context).getRequestQueue().add(locationRequest);
    }

    /**
     * Sends the same reverse-geocode request as downloadLocationInfo and updates the same fields,
     * but without the out-of-Ireland city check or toast. On failure it resets myLat/myLon without
     * calling back. Success is reported with the "LOCATION" tag.
     */
    public static void downloadSubscriptions(final Context context, final MetCallback activityCallback) {
        MetJsonObjectRequest locationRequest = new MetJsonObjectRequest(Request.Method.GET,
                context.getString(R.string.url_base_api) + "location/reverse/" + DataSingleton.getDataSingleton().lat + "/" + DataSingleton.getDataSingleton().lon + "?src=android&version=20510&env=prod", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        DataSingleton dataSingleton = DataSingleton.getDataSingleton();
                        if (!DataSingleton.safeGetJsonString(response, "county").equals("") &&
                                !DataSingleton.safeGetJsonString(response, "county").equals("null") &&
                                !DataSingleton.safeGetJsonString(response, "county").equals("Null") &&
                                !DataSingleton.safeGetJsonString(response, "county").equals("NULL")) {
                            dataSingleton.city = DataSingleton.safeGetJsonString(response, "city");
                            dataSingleton.province = DataSingleton.safeGetJsonString(response, "province");
                            dataSingleton.county = DataSingleton.safeGetJsonString(response, "county");
                            dataSingleton.myCounty = DataSingleton.safeGetJsonString(response, "county");
                        }

                        activityCallback.metCallback("LOCATION");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        DataSingleton.getDataSingleton().myLat = DataSingleton.DUBLIN_LAT;
                        DataSingleton.getDataSingleton().myLon = DataSingleton.DUBLIN_LON;
                    }
                });
        locationRequest.setShouldCache(false);
        VolleySingleton.getInstance(context).getRequestQueue().add(locationRequest);
    }

    /**
     * Maps null to "" and returns any other string unchanged.
     */
    public static String safeGetString(String str) {
        if (str == null)
            return "";
        return str;
    }

    /**
     * Returns the value for key as text, or "" when the key is absent. org.json's getString turns
     * numbers and booleans into their text, so 12 becomes "12". Only JSONException is caught, so a
     * null json still throws. Each key looked up is logged at info level.
     */
    public static String safeGetJsonString(JSONObject json, String key) {
        String result = "";
        Log.i("::::oo", key );
        try {
            result = json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads a static int field named resName from class c by reflection and returns its value. Any
     * failure, such as a name with no matching field or a field that is not an int, prints the
     * stack trace and gives -1.
     */
    public static int getResId(String resName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(resName);
            // For a static field the object argument to getInt is ignored, so passing the Field
            // itself works.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Fetches the content array and hands it to SharedPreferencesHelper.saveUpdatedContent, then
     * reports with the "LOCATION" tag. On error it only resets myLat/myLon to Dublin and does not
     * call back.
     */
    public static void downloadContent(final Context context, final MetCallback activityCallback) {
        MetJsonArrayRequest contentRequest = new MetJsonArrayRequest(Request.Method.GET, context.getString(R.string.url_base_api) + "content?src=android&version=20510&env=prod", null, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        DataSingleton.getDataSingleton();
                        SharedPreferencesHelper.saveUpdatedContent(context, response);
                        activityCallback.metCallback("LOCATION");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        DataSingleton.getDataSingleton().myLat = DataSingleton.DUBLIN_LAT;
                        DataSingleton.getDataSingleton().myLon = DataSingleton.DUBLIN_LON;
                    }
                });
        contentRequest.setShouldCache(false);
        VolleySingleton.getInstance(context).getRequestQueue().add(contentRequest);
    }
}
