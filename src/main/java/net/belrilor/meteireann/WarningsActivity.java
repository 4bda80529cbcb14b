/*
 * Downloads the current warnings as JSON and flattens them into numbered rows for one list, with a
 * banner row starting each section and one row per warning after it. Sections come in a set order:
 * weather (national, then Northern Ireland under its own banner), marine, advisories, then
 * environmental. The integer keys run 0, 1, 2 and so on in that order, and the adapter receives
 * them as one map. onCreate sets up the layout and the notifications button and then starts the
 * request. The reply handler builds the rows, attaches the adapter and swaps the progress bar for
 * the content.
 */
package net.belrilor.meteireann;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import net.belrilor.meteireann.adapters.Warnings2Adapter;
import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.FormattingHelper;
import net.belrilor.meteireann.warnings.Warning;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarningsActivity extends BaseActivity {

    /**
     * Set in onCreate before the download starts, so the reply handler can attach the adapter to
     * it.
     */
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_warnings);
        
        setUpClickListeners();
        
        recyclerView = findViewById(R.id.recyclerView);
        FormattingHelper.setGothamFont(WarningsActivity.this, findViewById(R.id.screenTitle));
        FormattingHelper.setGothamFont(WarningsActivity.this, findViewById(R.id.myWarningsButton));

        Button myWarningsButton = findViewById(R.id.myWarningsButton);
        myWarningsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launch Activity
                Intent intent = new Intent(WarningsActivity.this, MyNotificationsActivity.class);
                startActivity(intent);
            }
        });


        // Called last, once the views and button are ready; rows are built only when the reply
        // arrives in the listener below.
        downloadWarnings();
    }


    /**
     * Builds a GET request with caching off and adds it to the shared queue; all parsing and
     * display happen in the success listener.
     */
    private void downloadWarnings() {

        // The query string is fixed, so the same platform, version and environment values are sent
        // on every request.
        MetJsonObjectRequest warningsRequest = new MetJsonObjectRequest(Request.Method.GET, getString(R.string.url_base_api) + "v3/warnings?src=android&version=20510&env=prod", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data) {

                // Called before any parsing, so it receives the reply even when the warnings
                // object below fails to parse.
                checkForBCMMessage(data);

                // Keys are row positions starting at 0; index always holds the next free key and
                // is raised after every put, so the keys stay contiguous.
                HashMap<Integer, HashMap<String, String>> list = new HashMap<>();

                // A missing key or wrong type anywhere in this block, outside the advisory
                // section, jumps to the outer catch: the rows built so far are dropped and no
                // adapter is set.
                try {

                    int index = 0;

                    JSONObject warnings = data.getJSONObject("warnings");

                    // Whenever the warnings object parses, row 0 is the weather banner, even if
                    // the national array is empty; its colour is the highestNational string as
                    // sent.
                    HashMap<String, String> hashItem = new HashMap<>();
                    hashItem.put("type", "banner");
                    hashItem.put("color", warnings.getString("highestNational"));
                    hashItem.put("bannerText", "WEATHER");
                    list.put(index, hashItem);
                    index++;

                    JSONArray nationalArray = warnings.getJSONArray("national");
                    for (int i = 0; i < nationalArray.length(); i++) {
                        JSONObject d = nationalArray.getJSONObject(i);
                        // Each warning object is turned back into a string and parsed by Warning,
                        // whose map becomes the row.
                        Warning w = Warning.createFromJson(d.toString());
                        list.put(index, w.asHashMap());
                        index++;
                    }

                    JSONArray niArray = warnings.getJSONArray("northern_ireland");
                    // The Northern Ireland banner appears only when that array has entries. For
                    // example, 2 national warnings and 1 NI warning give key 0 for the banner,
                    // keys 1 and 2 for the national rows, key 3 for the NI banner and key 4 for
                    // the NI warning.
                    if (niArray.length()>0) {
                        hashItem = new HashMap<>();
                        hashItem.put("type", "ni-banner");
                        // separator is "true" only when national rows sit above this banner.
                        if (nationalArray.length()>0){
                            hashItem.put("separator", "true");
                        }else{
                            hashItem.put("separator", "false");
                        }
                        list.put(index, hashItem);
                        index++;
                    }

                    for (int i = 0; i < niArray.length(); i++) {
                        JSONObject d = niArray.getJSONObject(i);
                        Warning w = Warning.createFromJson(d.toString());
                        list.put(index, w.asHashMap());
                        index++;
                    }

                    // Unlike the NI and advisory banners, the marine banner is added even when the
                    // marine array is empty.
                    JSONArray marineArray = warnings.getJSONArray("marine");
                    hashItem = new HashMap<>();
                    hashItem.put("type", "banner");
                    hashItem.put("color", warnings.getString("highestMarine"));
                    hashItem.put("bannerText", "MARINE");
                    list.put(index, hashItem);
                    index++;

                    for (int i = 0; i < marineArray.length(); i++) {
                        JSONObject d = marineArray.getJSONObject(i);
                        Warning w = Warning.createFromJson(d.toString());
                        list.put(index, w.asHashMap());
                        index++;
                    }

                    // This inner try means a missing or malformed advisories array skips only this
                    // section, and parsing goes on to the environmental rows. Rows put before a
                    // failure stay, and index has already moved past them.
                    try {
                        HashMap<String, String> advisoryBanner = new HashMap<>();
                        advisoryBanner.put("type", "banner");
                        advisoryBanner.put("color", "advisory");
                        advisoryBanner.put("bannerText", "ADVISORY");

                        JSONArray advisoriesArray = warnings.getJSONArray("advisories");
                        // The advisory banner is put only when at least one advisory exists.
                        if (advisoriesArray.length()>0) {

                            list.put(index, advisoryBanner);
                            index++;

                            for (int i = 0; i < advisoriesArray.length(); i++) {
                                JSONObject d = advisoriesArray.getJSONObject(i);
                                hashItem = new HashMap<>();
                                // Advisory rows are built field by field here rather than through
                                // Warning, and each field is read with safeGetJsonString rather
                                // than getString.
                                hashItem.put("type", "advisory");
                                hashItem.put("warningOrAdvisory","advisory");
                                hashItem.put("headline", DataSingleton.safeGetJsonString(d, "headline"));
                                hashItem.put("description", DataSingleton.safeGetJsonString(d, "description"));
                                hashItem.put("onset", DataSingleton.safeGetJsonString(d, "onset"));
                                hashItem.put("issuedAt", DataSingleton.safeGetJsonString(d, "issuedAt"));
                                hashItem.put("validUntil", DataSingleton.safeGetJsonString(d, "validUntil"));
                                hashItem.put("validFrom", DataSingleton.safeGetJsonString(d, "validFrom"));
                                hashItem.put("warningSource", DataSingleton.safeGetJsonString(d, "warningSource"));
                                list.put(index, hashItem);
                                index++;
                            }
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }

                    hashItem = new HashMap<>();
                    hashItem.put("type", "banner");
                    // The environmental colour is read with safeGetJsonString, while the national
                    // and marine colours use getString, which throws on a missing key.
                    hashItem.put("color", DataSingleton.safeGetJsonString(warnings, "highestEnvironmental"));
                    hashItem.put("bannerText", "ENVIRONMENTAL");
                    list.put(index, hashItem);
                    index++;


                    // Unlike the advisories array, a missing environmental array throws to the
                    // outer catch and discards every row.
                    JSONArray environmentalArray = warnings.getJSONArray("environmental");
                    for (int i = 0; i < environmentalArray.length(); i++) {
                        JSONObject d = environmentalArray.getJSONObject(i);
                        Warning w = Warning.createFromJson(d.toString());
                        list.put(index, w.asHashMap());
                        index++;
                    }

                    // Show the collected rows
                    Warnings2Adapter warningsAdapter = new Warnings2Adapter(WarningsActivity.this,list);
                    // The adapter and layout manager are set only after every required section has
                    // parsed, so the list is filled all at once or not at all.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(warningsAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after either outcome of the try, so the spinner is hidden and the content
                // shown even when parsing failed and the list is empty.
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
            }

        }, new Response.ErrorListener() {
            // Network errors are logged and told to the user. The progress bar stays visible and
            // the content stays hidden.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(WarningsActivity.this, "Warnings could not be loaded. Please try again.", Toast.LENGTH_LONG).show();
            }
        });

        // With caching off, each request fetches the current warnings instead of reusing a stored
        // reply.
        warningsRequest.setShouldCache(false);
        // The listeners above run when the reply or the error comes back from this queue.
        VolleySingleton.getInstance(this).getRequestQueue().add(warningsRequest);
    }

    private void checkWarnings() {
    }


    @Override
    protected String nameOfActivity() {
        return "Warnings";
    }
}
