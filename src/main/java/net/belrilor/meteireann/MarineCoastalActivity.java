/*
 * Shows the coastal reports screen. onCreate picks a marine warning icon from the level held in
 * DataSingleton, then downloadCoastal fetches the coastal report feed and fills the list. The
 * small-craft flag in the response can later replace the icon chosen in onCreate, so
 * warningSquareImageView must be bound before the download starts. Each report becomes a
 * label/text map handed to MarineCoastalAdapter in feed order, and the issue time goes into the
 * header text.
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

import net.belrilor.meteireann.adapters.MarineCoastalAdapter;
import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.FormattingHelper;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarineCoastalActivity extends BaseActivity {


    RecyclerView recyclerView;
    AppCompatImageView warningSquareImageView;
    TextView reportTimeTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marine_coastal);
        setUpClickListeners();

        recyclerView = findViewById(R.id.recyclerView);

        FormattingHelper.setGothamFont(this, findViewById(R.id.marineHeadingTextView));
        FormattingHelper.setGothamFont(this, findViewById(R.id.coastalHeadingTextView));

        warningSquareImageView = findViewById(R.id.warningSquareImageView);


        // Only the lower-case and capitalised spellings match. Any other value, such as "RED" or
        // an empty level, falls to the last branch and hides the whole warning layout instead of
        // showing an icon.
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

        // The listener is attached whether or not the layout was hidden above. A tap opens
        // TabbedWarningsActivity with no extras.
        findViewById(R.id.marineWarningLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MarineCoastalActivity.this, TabbedWarningsActivity.class);
                MarineCoastalActivity.this.startActivity(myIntent);
            }
        });

        // Runs last so every view the callbacks touch is already bound. The response arrives later
        // on the main thread, where Volley delivers its callbacks.
        downloadCoastal();
    }

    @Override
    protected String nameOfActivity() {
        return "Coastal Reports";
    }


    private void downloadCoastal() {
        MetJsonObjectRequest jsObjRequest = new MetJsonObjectRequest
                (Request.Method.GET, getString(R.string.url_base_api) + "v2/seaarea/coastal?src=android&version=20510&env=prod", null, new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {

                        // The raw response goes to BaseActivity's checkForBCMMessage before any
                        // field is read here.
                        checkForBCMMessage(response);
                        try {
                            // A missing or non-true smallCraftWarningOnly leaves the icon from
                            // onCreate. The swap is only seen if onCreate did not hide the warning
                            // layout.
                            try {
                                if (response.getString("smallCraftWarningOnly").equals("true")) {
                                    warningSquareImageView.setImageResource(R.drawable.small_craft);
                                }
                            } catch (Exception ignore) {

                            }
                            // getString throws if reportTime is absent, which skips to the outer
                            // catch, so neither the header text nor the list is set.
                            String reportTime = response.getString("reportTime");

                            ((TextView) findViewById(R.id.reportTimeTextView)).setText("Issued at " + reportTime);

                            JSONArray reportsJsonArray = response.getJSONArray("reports");
                            ArrayList<HashMap<String, String>> coastalReports = new ArrayList<>();
                            HashMap<String, String> map;
                            // For example, a reports array of two objects yields two maps, each
                            // holding exactly the keys label and text, in array order.
                            for (int i = 0; i < reportsJsonArray.length(); i++) {
                                JSONObject jsonObject = reportsJsonArray.getJSONObject(i);
                                map = new HashMap<>();

                                map.put("label", DataSingleton.safeGetJsonString(jsonObject, "label"));
                                map.put("text", DataSingleton.safeGetJsonString(jsonObject, "text"));
                                coastalReports.add(map);
                            }

                            // The adapter and layout manager are set only once every report has
                            // parsed. On any JSONException the RecyclerView is left without an
                            // adapter.
                            MarineCoastalAdapter adapter = new MarineCoastalAdapter(MarineCoastalActivity.this, coastalReports);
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
                        // Network and HTTP failures are only logged, and the screen keeps its
                        // empty list.
                        error.printStackTrace();
                    }
                });

        // Disables Volley's response cache, so each visit fetches the reports afresh.
        jsObjRequest.setShouldCache(false);
        VolleySingleton.getInstance(this).

                getRequestQueue().

                add(jsObjRequest);
    }
}
