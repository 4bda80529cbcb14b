/*
 * Shows the farming forecast as a set of text sections. onCreate starts one uncached GET request.
 * When the JSON object arrives, each named field is copied into its own text view, and the blight
 * section is rendered as HTML with clickable links. Errors only print a stack trace and leave the
 * views unchanged.
 */
package net.belrilor.meteireann;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.FormattingHelper;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONObject;

public class FarmingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farming);
        // The request runs asynchronously, so starting it before setUpClickListeners does not
        // affect when the views are filled.
        downloadFarming();
        setUpClickListeners();

    }


    /**
     * Every section is filled from a single response object using safeGetJsonString, one call per
     * key: date, rain, temperature, sunshine, dryingConditions, spraying, fieldConditions and
     * blight.
     */
    private void downloadFarming(){
        MetJsonObjectRequest myRequest = new MetJsonObjectRequest(Request.Method.GET, getString(R.string.url_base_api) + "farming?src=android&version=20510&env=prod", null,
                                           new Response.Listener<JSONObject>() {
                                               @Override
                                               public void onResponse(JSONObject response) {

                                                   // The response goes through BaseActivity's message
                                                   // check before any field is shown.
                                                   checkForBCMMessage(response);

                                                   TextView dateTextView = findViewById(R.id.dateTextView);
                                                   dateTextView.setText(DataSingleton.safeGetJsonString(response, "date"));

                                                   TextView farmingTitleTextView = findViewById(R.id.farmingTitleTextView);
                                                   // Only the title gets the Gotham font, and it is
                                                   // styled when the data arrives rather than in
                                                   // onCreate.
                                                   FormattingHelper.setGothamFont(FarmingActivity.this, farmingTitleTextView);

                                                   TextView rainTextTextView = findViewById(R.id.rainTextTextView);
                                                   rainTextTextView.setText(DataSingleton.safeGetJsonString(response, "rain"));


                                                   TextView temperatureTextTextView = findViewById(R.id.temperatureTextTextView);
                                                   temperatureTextTextView.setText(DataSingleton.safeGetJsonString(response, "temperature"));


                                                   TextView sunshineTextTextView = findViewById(R.id.sunshineTextTextView);
                                                   sunshineTextTextView.setText(DataSingleton.safeGetJsonString(response, "sunshine"));


                                                   TextView dryingConditionsTextTextView = findViewById(R.id.dryingConditionsTextTextView);
                                                   dryingConditionsTextTextView.setText(DataSingleton.safeGetJsonString(response, "dryingConditions"));


                                                   TextView sprayingTextTextView = findViewById(R.id.sprayingTextTextView);
                                                   sprayingTextTextView.setText(DataSingleton.safeGetJsonString(response, "spraying"));


                                                   TextView fieldConditionsTextTextView = findViewById(R.id.fieldConditionsTextTextView);
                                                   fieldConditionsTextTextView.setText(DataSingleton.safeGetJsonString(response, "fieldConditions"));


                                                   TextView blightTextTextView = findViewById(R.id.blightTextTextView);
                                                   // The movement method makes links inside the HTML
                                                   // respond to taps; without it they would render but
                                                   // not open.
                                                   blightTextTextView.setMovementMethod(LinkMovementMethod.getInstance());
                                                   // Html.fromHtml turns the blight field's markup into
                                                   // styled text with link spans.
                                                   blightTextTextView.setText(Html.fromHtml(DataSingleton.safeGetJsonString(response, "blight")));

                                               }
                                           },
                                           new Response.ErrorListener() {
                                               @Override
                                               public void onErrorResponse(VolleyError error) {
                                                   error.printStackTrace();
                                               }
                                           });
        // Caching is off, so each visit fetches the current forecast.
        myRequest.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(myRequest);
    }


    /**
     * Returns the fixed label this screen reports to BaseActivity.
     */
    @Override
    protected String nameOfActivity() {
        return "Farming Forecast";
    }


}
