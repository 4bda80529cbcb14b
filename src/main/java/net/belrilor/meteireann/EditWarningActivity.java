/*
 * Edits or deletes one warning subscription, chosen by index, from the list held in DataSingleton.
 * onCreate fills three spinners with display keys from DataSingleton's type, area and level key
 * arrays. It then reads the chosen subscription's stored values and selects the spinner rows whose
 * mapped server values match. The key arrays and their maps (display key to server value) are
 * shared state that must stay consistent for both the preselection and the update. The update
 * button posts the whole subscription list with the edited entry in place, the search button posts
 * the list without this entry, and either request closes the screen on success, while cancel and
 * back close it without a request.
 */
package net.belrilor.meteireann;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditWarningActivity extends BaseActivity implements View.OnClickListener{

    Spinner areaSpinner, levelSpinner, typeSpinner;
    ImageView warningSquareImageView;
    String warningType, channel, level, region;
    boolean areaReady = false, levelReady = false, typeReady = false;
    /**
     * Index into DataSingleton.subscriptions of the entry being edited; the update and search
     * branches compare each list position against it.
     */
    int subscriptionId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_warning);

        setUpClickListeners();

        areaSpinner = findViewById(R.id.areaSpinner);
        levelSpinner = findViewById(R.id.levelSpinner);
        typeSpinner = findViewById(R.id.typeSpinner);

        findViewById(R.id.updateButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.searchButton).setOnClickListener(this);

        // Must be a valid index into DataSingleton.subscriptions, because the lookups below use it
        // directly.
        subscriptionId = getIntent().getIntExtra("subscriptionId", -1);

        warningSquareImageView = findViewById(R.id.warningImageView);

        // Each spinner shows display keys; the server value for a row is found by looking its key
        // up in the matching map.
        ArrayAdapter<String> typeSpinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, DataSingleton.getDataSingleton().typeKeyArray);
        typeSpinner.setAdapter(typeSpinnerArrayAdapter);

        ArrayAdapter<String> areaSpinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, DataSingleton.getDataSingleton().areaKeyArray);
        areaSpinner.setAdapter(areaSpinnerArrayAdapter);

        ArrayAdapter<String> levelSpinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, DataSingleton.getDataSingleton().levelKeyArray);
        levelSpinner.setAdapter(levelSpinnerArrayAdapter);

        // This listener is attached before the preselection below, so selecting the stored level
        // also shows the matching warning image.
        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Matching is case-insensitive on the visible row text. The checks run yellow,
                // then orange, then red, so if a label held more than one colour word the later
                // one wins; a label with none leaves the previous image.
                String string = ((TextView)view).getText().toString();
                if (string.toLowerCase().contains("yellow".toLowerCase())) {
                    warningSquareImageView.setImageResource(R.drawable.warningyellow);
                }
                if (string.toLowerCase().contains("orange".toLowerCase())) {
                    warningSquareImageView.setImageResource(R.drawable.warningorange);
                }
                if (string.toLowerCase().contains("red".toLowerCase())) {
                    warningSquareImageView.setImageResource(R.drawable.warningred);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each subscription is a map keyed by "channel", "level", "regions" and "warningType"; the
        // area value is stored under "regions".
        channel = DataSingleton.getDataSingleton().subscriptions.get(subscriptionId).get("channel");
        level = DataSingleton.getDataSingleton().subscriptions.get(subscriptionId).get("level");
        region = DataSingleton.getDataSingleton().subscriptions.get(subscriptionId).get("regions");
        warningType = DataSingleton.getDataSingleton().subscriptions.get(subscriptionId).get("warningType");
        Log.i("::gg", String.valueOf(subscriptionId));
        Log.i("gg", channel + " . " + level + " . " + region + " . " + warningType);

        // Each call maps a stored server value back to a display key, so the spinners open on the
        // subscription's current choices.
        goToSelectedIndexOnSpinnerByValue(typeSpinner, warningType, DataSingleton.getDataSingleton().typeKeyArray, DataSingleton.getDataSingleton().typeMap);
        goToSelectedIndexOnSpinnerByValue(levelSpinner, level, DataSingleton.getDataSingleton().levelKeyArray, DataSingleton.getDataSingleton().levelMap);
        goToSelectedIndexOnSpinnerByValue(areaSpinner, region, DataSingleton.getDataSingleton().areaKeyArray, DataSingleton.getDataSingleton().areaMap);


    }

    /**
     * Walks every key, looks up its server value in map, and selects that row when it equals val.
     * The loop does not stop at a match, so if several keys map to the same value the last one is
     * selected. If none matches, the spinner keeps its current row. Every key must be present in
     * map.
     */
    private void goToSelectedIndexOnSpinnerByValue(Spinner spinner, String val, ArrayList<String> keyArray, HashMap<String, String> map) {
        for(int i=0; i< keyArray.size(); i++){
            Log.i("::", keyArray.get(i));
            if(map.get(keyArray.get(i)).equals(val)){
                // indexOf returns the first position holding this key, which equals i unless the
                // same key also appears earlier.
                int index = keyArray.indexOf(keyArray.get(i));
                Log.i("::::::::", keyArray.get(i));
                spinner.setSelection(index);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Request body shared by both posting branches. It carries the stored token and a full
        // list, since each post sends the complete set of subscriptions rather than a single
        // change.
        JSONObject jsonObject = new JSONObject();

        if (v.getId() == R.id.updateButton) {
                try {
                    jsonObject.put("token", SharedPreferencesHelper.getToken(this));
                    JSONArray subscriptions = new JSONArray();
                    // Rebuilds the list in its original order, so the edited entry keeps its
                    // position.
                    for (int i = 0; i < DataSingleton.getDataSingleton().subscriptions.size(); i++){
                        if (i == subscriptionId) {
                            JSONObject subscription = new JSONObject();
                            // The channel is always written as "PushNotification", whatever
                            // channel was stored.
                            subscription.put("channel", "PushNotification");
                            // Spinner selections are mapped back to server values through the same
                            // maps used for the preselection.
                            subscription.put("regions", DataSingleton.getDataSingleton().areaMap.get(areaSpinner.getSelectedItem().toString()));
                            subscription.put("level", DataSingleton.getDataSingleton().levelMap.get(levelSpinner.getSelectedItem().toString()));
                            subscription.put("warningType", DataSingleton.getDataSingleton().typeMap.get(typeSpinner.getSelectedItem().toString()));
                            subscriptions.put(subscription);
                        } else {
                            JSONObject subscription = new JSONObject();
                            subscription.put("channel", "PushNotification");
                            // Every other entry is copied unchanged from its stored map.
                            subscription.put("regions", DataSingleton.getDataSingleton().subscriptions.get(i).get("regions"));
                            subscription.put("level", DataSingleton.getDataSingleton().subscriptions.get(i).get("level"));
                            subscription.put("warningType", DataSingleton.getDataSingleton().subscriptions.get(i).get("warningType"));
                            subscriptions.put(subscription);
                        }
                        // Putting the same array on each pass leaves a single "subscriptions" key.
                        // If the list were empty, the key would be absent.
                        jsonObject.put("subscriptions", subscriptions);
                    }
                    Log.i("::REQUEST::Update subs", subscriptions.toString());
                    MetJsonObjectRequest myRequest = new MetJsonObjectRequest(Request.Method.POST, getString(R.string.url_base_api) + "warnings/user/subscriptions?src=android&version=20510&env=prod", jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.i("::RESPONSE::Update subs", response.toString());
                                    // The screen closes only on a successful response; on error it
                                    // stays open and the stack trace is printed.
                                    finish();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();
                                }
                            });
                    myRequest.setShouldCache(false);
                    VolleySingleton.getInstance(this).getRequestQueue().add(myRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

        } else if (v.getId() == R.id.searchButton) {
                // Same body shape as the update, except the entry at subscriptionId is left out,
                // so posting it removes this subscription from the list.
                try {
                    jsonObject.put("token", SharedPreferencesHelper.getToken(this));
                    JSONArray subscriptions = new JSONArray();
                    for (int i = 0; i < DataSingleton.getDataSingleton().subscriptions.size(); i++){
                        if (i != subscriptionId) {
                            JSONObject subscription = new JSONObject();
                            subscription.put("channel", "PushNotification");
                            subscription.put("regions", DataSingleton.getDataSingleton().subscriptions.get(i).get("regions"));
                            subscription.put("level", DataSingleton.getDataSingleton().subscriptions.get(i).get("level"));
                            subscription.put("warningType", DataSingleton.getDataSingleton().subscriptions.get(i).get("warningType"));
                            subscriptions.put(subscription);
                        }
                        // This line runs even on the pass where the current entry is skipped, so
                        // with a single stored subscription the post carries an empty array.
                        jsonObject.put("subscriptions", subscriptions);
                    }
                    Log.i("::REQUEST::Update subs", subscriptions.toString());
                    MetJsonObjectRequest myRequest = new MetJsonObjectRequest(Request.Method.POST, getString(R.string.url_base_api) + "warnings/user/subscriptions?src=android&version=20510&env=prod", jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.i("::RESPONSE:Update subs0", response.toString());
                                    finish();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();
                                }
                            });
                    myRequest.setShouldCache(false);
                    VolleySingleton.getInstance(this).getRequestQueue().add(myRequest);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

        } else if (v.getId() == R.id.cancelButton) {
                // Closes without sending anything, leaving the stored list unchanged.
                finish();
        }

    }

    /**
     * Asks for confirmation in a dialog. On yes it posts the list without the entry at
     * subscriptionId, the same body as the search button, and closes on success; on no, nothing is
     * sent.
     */
    protected void showWarningsDialog(){



        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
        .setTitle("Push notifications")
        .setMessage("Do you want to enable push notifications?")
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("token", SharedPreferencesHelper.getToken(EditWarningActivity.this));
                    JSONArray subscriptions = new JSONArray();
                    for (int i = 0; i < DataSingleton.getDataSingleton().subscriptions.size(); i++){
                        if (i != subscriptionId) {
                            JSONObject subscription = new JSONObject();
                            subscription.put("channel", "PushNotification");
                            subscription.put("regions", DataSingleton.getDataSingleton().subscriptions.get(i).get("regions"));
                            subscription.put("level", DataSingleton.getDataSingleton().subscriptions.get(i).get("level"));
                            subscription.put("warningType", DataSingleton.getDataSingleton().subscriptions.get(i).get("warningType"));
                            subscriptions.put(subscription);
                        }
                        jsonObject.put("subscriptions", subscriptions);
                    }
                    Log.i("::REQUEST::Update subs", subscriptions.toString());
                    MetJsonObjectRequest myRequest = new MetJsonObjectRequest(Request.Method.POST, getString(R.string.url_base_api) + "warnings/user/subscriptions?src=android&version=20510&env=prod", jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.i("::RESPONSE::Update subs", response.toString());
                                    finish();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();
                                }
                            });
                    myRequest.setShouldCache(false);
                    VolleySingleton.getInstance(EditWarningActivity.this).getRequestQueue().add(myRequest);
                } catch (JSONException e) {

                }
            }
        })
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        })
        .show();
    }

    /**
     * Back behaves like cancel: the screen closes with no request.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    
}
