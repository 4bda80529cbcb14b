/*
 * Shows the inland lakes forecast screen. onCreate sets the marine warning icon from
 * DataSingleton's highest level and starts downloadInlandLakes. The response fills the issue date
 * and the meteorological situation title and text directly, then each entry in forecasts becomes a
 * six-field map. Those maps are passed to MarineInlandLakesAdapter together with a parallel list
 * of their positions, and that adapter drives the RecyclerView. The small-craft flag in the
 * response may replace the icon chosen in onCreate.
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

import net.belrilor.meteireann.adapters.MarineInlandLakesAdapter;
import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.FormattingHelper;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarineInlandLakesActivity extends BaseActivity {


    RecyclerView recyclerView;
    /**
     * These three views are bound in onCreate and written only by the response callback, so they
     * must be found before downloadInlandLakes runs.
     */
    TextView dateTextView;
    TextView meterologicalSituationTitleTextView;
    TextView meterologicalSituationTextTextView;
    AppCompatImageView warningSquareImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inland_lakes);
        setUpClickListeners();

        recyclerView = findViewById(R.id.recyclerView);
        dateTextView = findViewById(R.id.dateTextView);
        meterologicalSituationTitleTextView = findViewById(R.id.meterologicalSituationTitleTextView);
        meterologicalSituationTextTextView = findViewById(R.id.meterologicalSituationTextTextView);

        FormattingHelper.setGothamFont(this, findViewById(R.id.marineHeadingTextView));
        FormattingHelper.setGothamFont(this, findViewById(R.id.inlandLakesHeadingTextView));

        warningSquareImageView = findViewById(R.id.warningSquareImageView);

        // Matching is exact for two spellings per colour. For example, "yellow" shows the yellow
        // square, while "Amber" or "" hides marineWarningLayout entirely.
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

        // Tapping the warning strip opens TabbedWarningsActivity. The listener is set even when
        // the strip was hidden above.
        findViewById(R.id.marineWarningLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MarineInlandLakesActivity.this, TabbedWarningsActivity.class);
                MarineInlandLakesActivity.this.startActivity(myIntent);
            }
        });

        // Started only after every field above is bound, since the callbacks write to those views.
        downloadInlandLakes();
    }

    @Override
    protected String nameOfActivity() {
        return "Inland Lakes";
    }


    private void downloadInlandLakes() {
        MetJsonObjectRequest jsObjRequest = new MetJsonObjectRequest
                (Request.Method.GET, getString(R.string.url_base_api) + "v2/seaarea/inland-lakes?src=android&version=20510&env=prod", null, new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        // Hands the whole response to BaseActivity's checkForBCMMessage before the
                        // screen is filled.
                        checkForBCMMessage(response);

                        // These header fields are read outside the try blocks, so they are shown
                        // even when the forecasts array is missing or malformed.
                        String date = DataSingleton.safeGetJsonString(response, "date");
                        dateTextView.setText("Issued at " + date);
                        meterologicalSituationTitleTextView.setText(DataSingleton.safeGetJsonString(response, "meteorologicalSituationTitle"));
                        meterologicalSituationTextTextView.setText(DataSingleton.safeGetJsonString(response, "meteorologicalSituationText"));

                        try {
                            // getString throws when the key is absent. The empty catch then keeps
                            // the icon chosen in onCreate.
                            if (response.getString("smallCraftWarningOnly").equals("true")) {
                                warningSquareImageView.setImageResource(R.drawable.small_craft);
                            }
                        } catch (Exception ignore) {

                        }

                        try {
                            // A missing forecasts key throws here and skips building the list,
                            // leaving the RecyclerView without an adapter.
                            JSONArray forecastsJsonArray = response.getJSONArray("forecasts");

                            // counts holds the row positions and lakeForecasts maps each position
                            // to its row, so both must grow together with the same keys. For
                            // example, three forecasts give counts [0, 1, 2] and map keys 0, 1, 2.
                            ArrayList<Integer> counts = new ArrayList<>();
                            HashMap<Integer, HashMap<String, String>> lakeForecasts = new HashMap<>();
                            HashMap<String, String> miniMap;

                            for (int i = 0; i < forecastsJsonArray.length(); i++) {
                                JSONObject jsonObject = forecastsJsonArray.getJSONObject(i);

                                // A fresh map is needed for each forecast. Reusing one map would
                                // leave every key in lakeForecasts pointing at the last forecast's
                                // values.
                                miniMap = new HashMap<>();
                                miniMap.put("area", DataSingleton.safeGetJsonString(jsonObject, "area"));
                                miniMap.put("wind", DataSingleton.safeGetJsonString(jsonObject, "wind"));
                                miniMap.put("weather", DataSingleton.safeGetJsonString(jsonObject, "weather"));
                                miniMap.put("visibility", DataSingleton.safeGetJsonString(jsonObject, "visibility"));
                                miniMap.put("windsOvernight", DataSingleton.safeGetJsonString(jsonObject, "windsOvernight"));
                                miniMap.put("outlook", DataSingleton.safeGetJsonString(jsonObject, "outlook"));

                                counts.add(i);
                                lakeForecasts.put(i, miniMap);
                            }

                            // counts and lakeForecasts are passed together. A forecasts array of
                            // length zero still gives an adapter, just with empty collections.
                            MarineInlandLakesAdapter adapter = new MarineInlandLakesAdapter(MarineInlandLakesActivity.this, counts, lakeForecasts);
                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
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

        // Caching is off, so reopening the screen requests the forecast again instead of reusing a
        // stored copy.
        jsObjRequest.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(jsObjRequest);
    }
}
