/*
 * Shows the marine sea-crossings screen: onCreate sets a warning icon from the highest marine
 * warning level held in DataSingleton, links the warning row to TabbedWarningsActivity, then
 * starts one network fetch. The fetch's response callback fills in the date label, may swap the
 * icon for a small-craft one, and turns the forecasts array into label/text maps that
 * MarineCrossingsAdapter shows in the RecyclerView. The icon view is kept in a field because both
 * onCreate and that later callback write to it.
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

import net.belrilor.meteireann.adapters.MarineCrossingsAdapter;
import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.FormattingHelper;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarineSeaCrossingsActivity extends BaseActivity{


    RecyclerView recyclerView;
    TextView[] labelTextViews = new TextView[5];
    TextView[] infoTextViews = new TextView[5];

    AppCompatImageView warningSquareImageView;

    TextView seaCrossingsHeadingTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sea_crossings);

        setUpClickListeners();

        recyclerView = findViewById(R.id.recyclerView);

        FormattingHelper.setGothamFont(this, findViewById(R.id.marineHeadingTextView));
        FormattingHelper.setGothamFont(this, findViewById(R.id.seaCrossingsTextView));

        warningSquareImageView = findViewById(R.id.warningSquareImageView);

        // The level is matched only as all-lowercase or capitalised text; for example "Orange" and
        // "orange" both give the orange icon, while "ORANGE" or any other string hides the icon.
        String currentWarningLevel = DataSingleton.getDataSingleton().highestMarineWarningLevel;

        if (currentWarningLevel.equals("red") || currentWarningLevel.equals("Red")) {
            warningSquareImageView.setImageResource(R.drawable.warningred);
        } else if (currentWarningLevel.equals("orange") || currentWarningLevel.equals("Orange")) {
            warningSquareImageView.setImageResource(R.drawable.warningorange);
        } else if (currentWarningLevel.equals("yellow") || currentWarningLevel.equals("Yellow")) {
            warningSquareImageView.setImageResource(R.drawable.warningyellow);
        } else {
            findViewById(R.id.warningSquareImageView).setVisibility(View.GONE);
        }

        findViewById(R.id.marineWarningLayout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(MarineSeaCrossingsActivity.this, TabbedWarningsActivity.class);
                startActivity(intent);

            }
        });

        // Started last, after the icon is chosen, so the response's small-craft check always runs
        // later and can override the level icon.
        downloadSeaCrossingsShort();

    }

    private void downloadSeaCrossingsShort() {

        // The query string is fixed, and caching is switched off below so each opening of the
        // screen asks the server again. Volley runs both listeners on the main thread, which lets
        // them touch views directly.
        MetJsonObjectRequest jsonRequest = new MetJsonObjectRequest(Request.Method.GET, getString(R.string.url_base_api) + "v2/seaarea/crossings?src=android&version=20510&env=prod", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                checkForBCMMessage(response);

                String date = DataSingleton.safeGetJsonString(response,"date");

                TextView dateTextView = findViewById(R.id.dateTextView);
                dateTextView.setText("State of Sea until "+date);

                try {

                    // getString throws when the key is absent, and the empty catch then leaves
                    // whichever icon onCreate chose. Only the exact text "true" switches to the
                    // small-craft icon.
                    String smallCraftWarningOnly = response.getString("smallCraftWarningOnly");

                    if (smallCraftWarningOnly.equals("true")) {
                        warningSquareImageView.setImageResource(R.drawable.small_craft);
                    }

                } catch (Exception e) {

                }

                try {
                    // If forecasts is missing or not an array, the catch below skips the adapter
                    // entirely and the list stays empty.
                    JSONArray forecasts = response.getJSONArray("forecasts");

                    ArrayList<HashMap<String, String>> areasWithForecasts = new ArrayList<>();

                    for (int i = 0; i < forecasts.length(); i++) {

                        JSONObject forecastObject = forecasts.getJSONObject(i);

                        // Each forecast becomes a map with keys "label" and "text", kept in server
                        // order; the adapter receives the whole list once the loop ends.
                        HashMap<String, String> map = new HashMap<>();

                        String label = DataSingleton.safeGetJsonString(forecastObject, "label");

                        map.put("label", label);

                        map.put("text", DataSingleton.safeGetJsonString(forecastObject, "text"));

                        areasWithForecasts.add(map);

                    }


                    // A fresh adapter and layout manager are attached for each response, replacing
                    // any earlier ones.
                    MarineCrossingsAdapter adapter = new MarineCrossingsAdapter(MarineSeaCrossingsActivity.this, areasWithForecasts);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the date label and list keep what the layout
                // gave them.
                error.printStackTrace();
            }
        });

        jsonRequest.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(jsonRequest);

    }

    @Override
    protected String nameOfActivity() {
        return "Sea Crossings";
    }
}
