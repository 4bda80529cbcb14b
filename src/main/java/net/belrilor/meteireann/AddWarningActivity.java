/*
 * Lets the user add one warning notification by choosing an area, a level and a type, then sends
 * the whole subscription list to the server. onCreate fills each spinner from the key lists in
 * DataSingleton, with a "Select ..." placeholder at position 0. It also sets listeners that lock
 * or refill the other spinners and swap the warning image. onResume fetches the user's current
 * subscriptions. On update, the subscriptions held in DataSingleton plus the new one go in one
 * POST, and the screen closes only after the server answers with success.
 */
package net.belrilor.meteireann;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.FormattingHelper;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;
import net.belrilor.meteireann.web.MetJsonArrayRequest;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddWarningActivity extends BaseActivity implements View.OnClickListener {

    Spinner areaSpinner;
    Spinner levelSpinner;
    Spinner typeSpinner;

    ImageView warningSquareImageView;

    /**
     * These local key lists and maps are filled only by downloadWarningAreas and
     * downloadWarningTypes; onClick looks values up in DataSingleton's maps instead.
     */
    ArrayList<String> areaKeyArray = new ArrayList<String>();
    ArrayList<String> levelKeyArray = new ArrayList<String>();
    ArrayList<String> typeKeyArray = new ArrayList<String>();

    HashMap<String, String> areaMap = new HashMap<String, String>();
    HashMap<String, String> levelMap = new HashMap<String, String>();
    HashMap<String, String> typeMap = new HashMap<String, String>();

    /**
     * areaReady and typeReady become true once their download callback has filled the matching
     * list and set the spinner adapter.
     */
    boolean areaReady = false;
    boolean levelReady = false;
    boolean typeReady = false;

    /**
     * Filled by downloadSubscriptions with one map per server entry, keyed channel, level, regions
     * and warningType.
     */
    ArrayList<HashMap<String, String>> subscriptions = new ArrayList<HashMap<String, String>>();
    JSONArray subscriptionsJson = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_warning);


        TextView titleTextView = findViewById(R.id.titleTextView);
        FormattingHelper.setGothamFont(this, titleTextView);

        areaSpinner = findViewById(R.id.areaSpinner);
        levelSpinner = findViewById(R.id.levelSpinner);
        typeSpinner = findViewById(R.id.typeSpinner);

        warningSquareImageView = findViewById(R.id.warningImageView);

        Button updateBtn = findViewById(R.id.updateButton);
        updateBtn.setOnClickListener(this);

        Button cancelBtn = findViewById(R.id.cancelButton);
        cancelBtn.setOnClickListener(this);

        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int i, long l) {

                TextView selectedText = (TextView) view;

                String selected = selectedText.getText().toString();

                // The match ignores case. Choosing this area selects level index 1, the first real
                // level after the "Select level" placeholder, and locks the level spinner. It also
                // replaces the type list with the single entry "All Marine", so no spinner is left
                // on a "Select" text that onClick would reject.
                if(selected.toLowerCase().equals("all sea areas")){
                    levelSpinner.setEnabled(false);
                    levelSpinner.setClickable(false);
                    levelSpinner.setSelection(1);

                    typeSpinner.setEnabled(false);

                    ArrayList<String> newList = new ArrayList<>();

                    newList.add(0, "All Marine");

                    ArrayAdapter newAdapter = new ArrayAdapter(AddWarningActivity.this, android.R.layout.simple_spinner_dropdown_item, newList);

                    typeSpinner.setAdapter(newAdapter);
                } else {
                    // Any other area undoes the sea-area lock: both spinners are enabled again and
                    // the full type list with its placeholder comes back.
                    levelSpinner.setEnabled(true);
                    typeSpinner.setEnabled(true);
                    levelSpinner.setClickable(true);

                    typeSpinner.setSelection(0);

                    setTypeSpinner(typeSpinner, DataSingleton.getDataSingleton().typeKeyArray);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int i, long l) {

                TextView selectedText = (TextView) view;

                String selected = selectedText.getText().toString();

                // The three checks are not exclusive, so the last colour that matches sets the
                // image. Text with none of these words, such as the placeholder, leaves the
                // current image in place.
                if (selected.toLowerCase().contains("yellow".toLowerCase())) {
                    warningSquareImageView.setImageResource(R.drawable.warningyellow);
                }
                if (selected.toLowerCase().contains("orange".toLowerCase())) {
                    warningSquareImageView.setImageResource(R.drawable.warningorange);
                }
                if (selected.toLowerCase().contains("red".toLowerCase())) {
                    warningSquareImageView.setImageResource(R.drawable.warningred);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // The singleton list is copied before the placeholder is inserted, so DataSingleton's
        // typeKeyArray keeps no "Select type" entry.
        ArrayList<String> typeArrayList = new ArrayList(DataSingleton.getDataSingleton().typeKeyArray);
        typeArrayList.add(0, "Select type");

        ArrayAdapter typeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, typeArrayList);
        typeSpinner.setAdapter(typeAdapter);

        // setTypeSpinner builds an equal adapter and sets it at once, replacing the one set just
        // above.
        setTypeSpinner(typeSpinner, DataSingleton.getDataSingleton().typeKeyArray);

        ArrayList<String> areaArrayList = new ArrayList(DataSingleton.getDataSingleton().areaKeyArray);
        // The placeholder at index 0 is what onClick's "Select" check detects when no area has
        // been chosen.
        areaArrayList.add(0, "Select area");

        ArrayAdapter areaAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, areaArrayList);
        areaSpinner.setAdapter(areaAdapter);


        ArrayList<String> levelArrayList = new ArrayList(DataSingleton.getDataSingleton().levelKeyArray);
        // The sea-area branch of the area listener selects index 1 because this placeholder sits
        // at index 0.
        levelArrayList.add(0, "Select level");

        ArrayAdapter levelAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, levelArrayList);
        levelSpinner.setAdapter(levelAdapter);

        setUpClickListeners();
    }

    /**
     * Builds a fresh list from DataSingleton's type keys with "Select type" at index 0 and sets it
     * as the given spinner's adapter.
     */
    private void setTypeSpinner(Spinner spinner, ArrayList<String> typeKeys){
        ArrayList<String> typeArrayList = new ArrayList(DataSingleton.getDataSingleton().typeKeyArray);
        typeArrayList.add(0, "Select type");

        ArrayAdapter typeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, typeArrayList);
        spinner.setAdapter(typeAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The subscription list is requested again each time the screen comes to the foreground.
        downloadSubscriptions();
    }

    private void downloadSubscriptions(){
        // The stored token is sent in the query string and the reply is read as a JSON array. Only
        // the first element of each entry's regions array is kept. An entry missing a field throws
        // before it is added, so it is skipped while the rest are still read.
        MetJsonArrayRequest jsArrayRequest = new MetJsonArrayRequest
                (
                        Request.Method.GET,
                        getString(R.string.url_base_api)+"warnings/user/subscriptions?token="+ SharedPreferencesHelper.getToken(this)+"&src=android&version=20510&env=prod",
                        null,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                checkForBCMMessage(response);

                                for (int i =0; i < response.length(); i++) {
                                    try {
                                        JSONObject sub = response.getJSONObject(i);
                                        HashMap<String, String> singleSub = new HashMap<String, String>();

                                        singleSub.put("channel", sub.getString("channel"));
                                        singleSub.put("level", sub.getString("level"));
                                        singleSub.put("regions", sub.getJSONArray("regions").getString(0));
                                        singleSub.put("warningType", sub.getString("warningType"));

                                        subscriptions.add(singleSub);
                                    } catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                            }
                        }
                );

        // Caching is off so each visit reads the server's current list.
        jsArrayRequest.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(jsArrayRequest);

    }

    /**
     * Each key of the response object becomes a spinner entry, and its string value is stored
     * under that key in areaMap. The key is added to the list before the value is read, so a key
     * whose value cannot be read as a string still shows in the spinner but has no map entry. This
     * adapter has no placeholder row.
     */
    private void downloadWarningAreas(){

        MetJsonObjectRequest areasRequest = new MetJsonObjectRequest
                (
                        Request.Method.GET,
                        getString(R.string.url_base_api)+"v2/warnings/regions?src=android&version=20510&env=prod",
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Iterator regIDs = response.keys();
                                while(regIDs.hasNext()){
                                    String regId = (String)regIDs.next();
                                    try {
                                        areaKeyArray.add(regId);
                                        areaMap.put(regId, response.getString(regId));
                                    } catch (JSONException e){

                                    }
                                }
                                areaReady = true;
                                ArrayAdapter areaAdapter = new ArrayAdapter(AddWarningActivity.this, android.R.layout.simple_spinner_dropdown_item, areaKeyArray);
                                areaSpinner.setAdapter(areaAdapter);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                            }
                        }
                );

        areasRequest.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(areasRequest);

    }

    /**
     * Works like downloadWarningAreas: each key of the response becomes a type entry in
     * typeKeyArray and typeMap, and the spinner gets an adapter without a placeholder.
     */
    private void downloadWarningTypes(){

        MetJsonObjectRequest typesRequest = new MetJsonObjectRequest
                (
                        Request.Method.GET,
                        getString(R.string.url_base_api)+"warnings/types?src=android&version=20510&env=prod",
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Iterator typeIDs = response.keys();
                                while(typeIDs.hasNext()){
                                    String typeId = (String)typeIDs.next();
                                    try {
                                        typeKeyArray.add(typeId);
                                        typeMap.put(typeId, response.getString(typeId));
                                    } catch (JSONException e){

                                    }
                                }
                                typeReady = true;
                                ArrayAdapter typeAdapter = new ArrayAdapter(AddWarningActivity.this, android.R.layout.simple_spinner_dropdown_item, typeKeyArray);

                                typeSpinner.setAdapter(typeAdapter);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                            }
                        }
                );

        typesRequest.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(typesRequest);

    }

    @Override
    protected String nameOfActivity(){
        return "";
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.updateButton) {

                // The displayed texts are read here only for validation; the values sent are
                // looked up by these same texts further down.
                String areaSel = areaSpinner.getSelectedItem().toString();
                String typeSel = typeSpinner.getSelectedItem().toString();
                String levelSel = levelSpinner.getSelectedItem().toString();

                // The check is case-sensitive and passes only when none of the three texts
                // contains "Select". For example, leaving the area on "Select area" shows the
                // toast and sends nothing.
                if(areaSel.contains("Select") || typeSel.contains("Select") || levelSel.contains("Select")){
                    Toast.makeText(AddWarningActivity.this, "Please select an area, type and level", Toast.LENGTH_LONG).show();
                } else {


                    // The body carries the token and the complete subscription list, not just the
                    // new entry.
                    JSONObject params = new JSONObject();
                    try {
                        params.put("token", SharedPreferencesHelper.getToken(this));

                        JSONArray subs = new JSONArray();


                        // Every subscription held in DataSingleton is rebuilt here, and its
                        // channel is always sent as "PushNotification" whatever was stored for it.
                        for (int i = 0; i < DataSingleton.getDataSingleton().subscriptions.size(); i++) {
                            JSONObject sub = new JSONObject();
                            sub.put("channel", "PushNotification");
                            sub.put("regions", DataSingleton.getDataSingleton().subscriptions.get(i).get("regions"));
                            sub.put("level", DataSingleton.getDataSingleton().subscriptions.get(i).get("level"));
                            sub.put("warningType", DataSingleton.getDataSingleton().subscriptions.get(i).get("warningType"));
                            subs.put(sub);
                        }

                        //New sub:

                        JSONObject newSub = new JSONObject();
                        newSub.put("channel", "PushNotification");

                        // areaMap and levelMap turn the shown spinner text into the value the
                        // server expects.
                        newSub.put("regions", DataSingleton.getDataSingleton().areaMap.get(areaSpinner.getSelectedItem().toString()));
                        newSub.put("level", DataSingleton.getDataSingleton().levelMap.get(levelSpinner.getSelectedItem().toString()));


                        // When the chosen area maps to EI8, warningType is sent as "All" and the
                        // type spinner is not read.
                        if (DataSingleton.getDataSingleton().areaMap.get(areaSpinner.getSelectedItem().toString()).equals("EI8")) {
                            newSub.put("warningType", "All");
                        } else {
                            newSub.put("warningType", DataSingleton.getDataSingleton().typeMap.get(typeSpinner.getSelectedItem().toString()));
                        }

                        // The new subscription goes last, after all the existing ones.
                        subs.put(newSub);

                        params.put("subscriptions", subs);


                        Log.i("::REQUEST::Update subs", subs.toString());

                        // The POST reuses the params object built above as its JSON body.
                        MetJsonObjectRequest stringRequest = new MetJsonObjectRequest(Request.Method.POST, getString(R.string.url_base_api) + "warnings/user/subscriptions?src=android&version=20510&env=prod", params, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The screen closes only after the server accepts the update. On
                                // error it stays open and tells the user.
                                finish();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                Toast.makeText(AddWarningActivity.this, "Your warning notification could not be saved. Please try again.", Toast.LENGTH_LONG).show();
                            }
                        });

                        // Caching is off for this POST, as it is for the GET requests.
                        stringRequest.setShouldCache(false);
                        // Add the request to the RequestQueue.
                        VolleySingleton.getInstance(this).getRequestQueue().add(stringRequest);


                    } catch (JSONException e) {
                        // If building the JSON fails, nothing is sent and the screen stays open
                        // without a message.
                        e.printStackTrace();
                    }
                }
        } else if (view.getId() == R.id.cancelButton) {
                // Cancel closes the screen without sending anything.
                this.finish();
        }

    }

    @Override
    public void onBackPressed(){
        // Back closes the screen the same way as Cancel, without saving the selection.
        this.finish();
    }
}
