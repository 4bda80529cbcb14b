/*
 * Shows the sea area forecast as one mixed list whose rows are string maps tagged by a type key.
 * onCreate sets the marine warning icon from DataSingleton and starts downloadSeaAreaLong. Its
 * callback assembles the rows in a fixed order: small craft warnings, the general situation,
 * national warnings, gale warnings, coastal reports, and a closing outlook. Each optional group is
 * parsed in its own try block, so a missing group drops only those rows. The finished list goes to
 * MarineSeaAreaAdapter, and the issue and expiry times also fill the sub-heading.
 */
package net.belrilor.meteireann;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrilor.meteireann.adapters.MarineSeaAreaAdapter;
import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.FormattingHelper;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarineSeaAreaActivity extends BaseActivity {


    RecyclerView recyclerView;
    TextView forecastSubTextView;
    AppCompatImageView warningSquareImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marine_sea_area);
        setUpClickListeners();

        recyclerView = findViewById(R.id.recyclerView);
        forecastSubTextView = findViewById(R.id.forecastSubTextView);

        FormattingHelper.setGothamFont(this, findViewById(R.id.marineHeadingTextView));
        FormattingHelper.setGothamFont(this, findViewById(R.id.seaAreaHeadingTextView));

        warningSquareImageView = findViewById(R.id.warningSquareImageView);

        // Only "red"/"Red", "orange"/"Orange" and "yellow"/"Yellow" pick an icon. Any other level
        // hides marineWarningLayout, and a later small-craft flag only changes the image, not that
        // visibility.
        if (DataSingleton.getDataSingleton().highestMarineWarningLevel.equals("red") || DataSingleton.getDataSingleton().highestMarineWarningLevel.equals("Red")) {
            warningSquareImageView.setImageResource(R.drawable.warningred);
        } else {
            if(DataSingleton.getDataSingleton().highestMarineWarningLevel.equals("orange") || DataSingleton.getDataSingleton().highestMarineWarningLevel.equals("Orange")) {
                warningSquareImageView.setImageResource(R.drawable.warningorange);
            } else if(DataSingleton.getDataSingleton().highestMarineWarningLevel.equals("yellow") || DataSingleton.getDataSingleton().highestMarineWarningLevel.equals("Yellow")) {
                warningSquareImageView.setImageResource(R.drawable.warningyellow);
            } else {
                findViewById(R.id.marineWarningLayout).setVisibility(View.GONE);
            }
        }

        // Tapping the warning strip opens TabbedWarningsActivity.
        findViewById(R.id.marineWarningLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MarineSeaAreaActivity.this, TabbedWarningsActivity.class);
                MarineSeaAreaActivity.this.startActivity(myIntent);
            }
        });

        // Called last because the response callback writes to recyclerView, forecastSubTextView
        // and warningSquareImageView.
        downloadSeaAreaLong();
    }


    @Override
    protected String nameOfActivity() {
        return "Sea Area Forecast";
    }


    private void downloadSeaAreaLong() {
        MetJsonObjectRequest jsObjRequest = new MetJsonObjectRequest
                (Request.Method.GET, getString(R.string.url_base_api) + "seaarea?src=android&version=20510&env=prod", null, new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        // The response is passed to BaseActivity's checkForBCMMessage before
                        // parsing.
                        checkForBCMMessage(response);

                        try {
                            // Rows are appended in display order, so the sequence of blocks below
                            // decides the order on screen.
                            ArrayList<HashMap<String, String>> seaReports = new ArrayList<>();

                            String issued = DataSingleton.safeGetJsonString(response, "issued");
                            String until = DataSingleton.safeGetJsonString(response, "until");
                            // For example, issued "06:00" and until "18:00" give "Forecast issued
                            // at: 06:00, valid until 18:00".
                            forecastSubTextView.setText("Forecast issued at: " + issued + ", valid until " + until);

                            try {
                                // A true flag swaps in the small craft icon. An absent key throws,
                                // and the empty catch keeps the onCreate icon.
                                if (response.getString("smallCraftWarningOnly").equals("true")) {
                                    warningSquareImageView.setImageResource(R.drawable.small_craft);
                                }
                            } catch (Exception ignore) {

                            }

                            HashMap<String, String> map;

                            try {
                                // Warnings sit two levels deep, under warnings and then warnings
                                // again, keyed by group name. A missing level throws and skips
                                // only this group.
                                JSONArray warningsJsonArray = response.getJSONObject("warnings").getJSONObject("warnings").getJSONArray("Small Craft");
                                // Every warning row carries the same four fields plus type
                                // "warning". Small craft, national and gale rows differ only by
                                // where they sit in the list.
                                for (int i = 0; i < warningsJsonArray.length(); i++) {
                                    JSONObject jsonObject = warningsJsonArray.getJSONObject(i);
                                    map = new HashMap<>();
                                    map.put("type", "warning");
                                    map.put("name", DataSingleton.safeGetJsonString(jsonObject, "name"));
                                    map.put("text", DataSingleton.safeGetJsonString(jsonObject, "text"));
                                    map.put("issueTime", DataSingleton.safeGetJsonString(jsonObject, "issueTime"));
                                    map.put("maxAwarenessLevel", DataSingleton.safeGetJsonString(jsonObject, "maxAwarenessLevel"));
                                    seaReports.add(map);
                                }
                            } catch (Exception ignore) {

                            }

                            // The situation row is added unconditionally, after any small craft
                            // warnings and before all other groups.
                            map = new HashMap<>();
                            map.put("type", "situation");
                            map.put("name", DataSingleton.safeGetJsonString(response, "weatherHeading"));
                            map.put("text", DataSingleton.safeGetJsonString(response, "weatherText"));
                            // swell first holds the raw swellStatus. Only when that equals "yes"
                            // is it replaced by swellText, so a status of "no" is kept as the
                            // value.
                            map.put("swell", DataSingleton.safeGetJsonString(response, "swellStatus"));
                            if (DataSingleton.safeGetJsonString(response, "swellStatus").equals("yes")) {
                                map.put("swell", DataSingleton.safeGetJsonString(response, "swellText"));
                            }
                            // The smallCraftWarning key is added only for the string "true".
                            // Otherwise the situation row has no such key at all.
                            if (DataSingleton.safeGetJsonString(response, "smallCraftWarning").equals("true")) {
                                map.put("smallCraftWarning", "In effect");
                            }
                            seaReports.add(map);


                            // get active warnings - national
                            try {
                                JSONArray warningsJsonArray = response.getJSONObject("warnings").getJSONObject("warnings").getJSONArray("National");
                                for (int i = 0; i < warningsJsonArray.length(); i++) {
                                    JSONObject jsonObject = warningsJsonArray.getJSONObject(i);
                                    map = new HashMap<>();
                                    map.put("type", "warning");
                                    map.put("name", DataSingleton.safeGetJsonString(jsonObject, "name"));
                                    map.put("text", DataSingleton.safeGetJsonString(jsonObject, "text"));
                                    map.put("issueTime", DataSingleton.safeGetJsonString(jsonObject, "issueTime"));
                                    map.put("maxAwarenessLevel", DataSingleton.safeGetJsonString(jsonObject, "maxAwarenessLevel"));
                                    seaReports.add(map);
                                }
                            } catch (Exception ignore) {

                            }

                            // get active warnings - gale
                            try {
                                JSONArray warningsJsonArray = response.getJSONObject("warnings").getJSONObject("warnings").getJSONArray("Gale");
                                for (int i = 0; i < warningsJsonArray.length(); i++) {
                                    JSONObject jsonObject = warningsJsonArray.getJSONObject(i);
                                    map = new HashMap<>();
                                    map.put("type", "warning");
                                    map.put("name", DataSingleton.safeGetJsonString(jsonObject, "name"));
                                    map.put("text", DataSingleton.safeGetJsonString(jsonObject, "text"));
                                    map.put("issueTime", DataSingleton.safeGetJsonString(jsonObject, "issueTime"));
                                    map.put("maxAwarenessLevel", DataSingleton.safeGetJsonString(jsonObject, "maxAwarenessLevel"));
                                    seaReports.add(map);
                                }
                            } catch (Exception ignore) {

                            }

                            // get coastal reports
                            try {
                                // Coastal rows copy area into both name and area, and add wind,
                                // weather and visibility. A missing coastalReports key skips just
                                // these rows.
                                JSONArray coastalReportsJsonArray = response.getJSONArray("coastalReports");

                                for (int i = 0; i < coastalReportsJsonArray.length(); i++) {
                                    JSONObject jsonObject = coastalReportsJsonArray.getJSONObject(i);
                                    map = new HashMap<>();
                                    map.put("type", "coastal_report");
                                    map.put("name", DataSingleton.safeGetJsonString(jsonObject, "area"));
                                    map.put("area", DataSingleton.safeGetJsonString(jsonObject, "area"));
                                    map.put("wind", DataSingleton.safeGetJsonString(jsonObject, "wind"));
                                    map.put("weather", DataSingleton.safeGetJsonString(jsonObject, "weather"));
                                    map.put("visibility", DataSingleton.safeGetJsonString(jsonObject, "visibility"));
                                    seaReports.add(map);
                                }
                            } catch (Exception ignore) {

                            }


                            // The outlook row closes the list. Its name joins outlookHeader and
                            // outlookTime with nothing in between.
                            map = new HashMap<>();
                            map.put("type", "outlook");
                            map.put("name", DataSingleton.safeGetJsonString(response, "outlookHeader") + DataSingleton.safeGetJsonString(response, "outlookTime"));
                            map.put("text", DataSingleton.safeGetJsonString(response, "outlookText"));


                            issued = DataSingleton.safeGetJsonString(response, "issued");
                            until = DataSingleton.safeGetJsonString(response, "until");
                            // text2 repeats the issue and validity times as a footer, worded
                            // without the colon used in the sub-heading.
                            map.put("text2", "Forecast issued at " + issued + ", valid until " + until);

                            seaReports.add(map);


                            // Reached only if nothing escaped the inner try blocks. Any other
                            // exception goes to the outer catch, and the list gets no adapter.
                            MarineSeaAreaAdapter adapter = new MarineSeaAreaAdapter(MarineSeaAreaActivity.this, seaReports);
                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Request failures are only logged, so the sub-heading and list stay
                        // unset.
                        error.printStackTrace();
                    }
                });

        // Turned off so each visit requests a fresh forecast instead of a cached copy.
        jsObjRequest.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(jsObjRequest);
    }
}
