/*
 * Lets the user view their warning subscriptions and sets up push notifications for them. On
 * creation it checks the notification permission (Android 13+) or whether notifications are
 * enabled (older versions). Where needed it fetches an FCM token and offers a dialog that leads to
 * registering a generated email and password with the warnings API, then logging in through
 * SessionHelper. It also requests warning types and areas, builds the fixed warning levels, and
 * reloads the subscription list on every resume, storing all of them in DataSingleton. Four ready
 * flags shared by these callbacks decide when the progress spinner goes away, so whichever load
 * finishes last hides it.
 */
package net.belrilor.meteireann;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.belrilor.meteireann.Interfaces.MetCallback;
import net.belrilor.meteireann.adapters.MyWarningsAdapter;
import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.FormattingHelper;
import net.belrilor.meteireann.utils.NotificationsHelper;
import net.belrilor.meteireann.utils.SessionHelper;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;
import net.belrilor.meteireann.web.MetJsonArrayRequest;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements MetCallback and passes itself as the second argument to
 * SessionHelper.login; metCallback reacts to the "LOGIN" string.
 */
public class MyNotificationsActivity extends BaseActivity implements MetCallback
{

    ArrayList<Integer> list = new ArrayList();
    RecyclerView recyclerView;
    HashMap<Integer, HashMap<String, String>> map;

    /**
     * Each readiness flag is set by its own loader, and the spinner is hidden only once all four
     * are true. No code here resets them, so after the first full load each later subscription
     * reload hides the spinner on its own.
     */
    boolean areaReady = false;
    boolean levelReady = false;
    boolean typeReady = false;
    boolean areSubscriptionsLoaded = false;
    /**
     * Set true only by the "LOGIN" case of metCallback.
     */
    boolean isUserLoggedIn = false;

    boolean restartActivityOnPauseFlag = false;

    JSONArray subscriptionsJson = new JSONArray();

    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity is started. A grant with no stored token fetches an FCM token and registers. A
     * grant with a token already stored does nothing more. A denial closes the screen.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted)
                {
                    // A stored token equal to the literal string "null" is treated as no token,
                    // and only then is a new registration started.
                    if (SharedPreferencesHelper.getToken(MyNotificationsActivity.this).equals("null"))
                    {
                        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                // On token failure only a toast is shown; the activity stays open
                                // without registering.
                                if (!task.isSuccessful())
                                {
                                    Toast.makeText(MyNotificationsActivity.this, "Registration for push notifications service failed. Please try again later.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String fcmToken = task.getResult();
                                // The token is kept in DataSingleton before registration so it is
                                // available to code that reads it from there.
                                DataSingleton.getDataSingleton().fcmToken = fcmToken;
                                try
                                {
                                    registerForPushNotifications();
                                    notificationsProgress.setMessage("Registering for notifications");
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }});
                    }
                } else
                {
                    finish();
                }
            });

    @Override
    public void metCallback(String callback)
    {
        // Only "LOGIN" is handled; any other callback string is ignored.
        switch (callback)
        {
            case "LOGIN":
                Log.i(":::++","to callback");
                // Both the notifications progress and the layout's progress bar are cleared, since
                // either may be showing at this point.
                notificationsProgress.hide();

                findViewById(R.id.progressBar).setVisibility(View.GONE);
                toggleProgressSpinner(false);
                isUserLoggedIn = true;
            break;
        }
    }

    /**
     * Builds the credentials, stores them in DataSingleton, and POSTs them to the register
     * endpoint. A response carrying an "id" and the same email leads to SessionHelper.login. A
     * JSON error or a Volley error shows a toast and finishes the activity. The JSONException it
     * declares can come only from building the params.
     */
    private void registerForPushNotifications() throws JSONException {
        // Stored before sending because onResponse reads them back from DataSingleton to compare
        // the returned email and to log in.
        DataSingleton.getDataSingleton().userGeneratedEmail = NotificationsHelper.generateFakeEmailAddress(this);
        DataSingleton.getDataSingleton().userGeneratedPassword = NotificationsHelper.generateFakePassword();

        JSONObject params = new JSONObject();

        params.put("email", DataSingleton.getDataSingleton().userGeneratedEmail);
        params.put("password", DataSingleton.getDataSingleton().userGeneratedPassword);

        MetJsonObjectRequest registerNotificationsRequest = new MetJsonObjectRequest(Request.Method.POST,
                getString(R.string.url_base_api) + "warnings/user/register?src=android&version=20510&env=prod", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(":::++","to the register response");

                notificationsProgress.hide();

                checkForBCMMessage(response);
                try
                {
                    // The value is discarded; the call throws JSONException when "id" is absent,
                    // which sends a malformed reply to the catch branch below.
                    response.getString("id");
                    // If the returned email differs, nothing further happens: no login, no toast
                    // and no finish.
                    if (response.getString("email").equals(DataSingleton.getDataSingleton().userGeneratedEmail))
                    {
                          SessionHelper.login(MyNotificationsActivity.this, MyNotificationsActivity.this,
                                  DataSingleton.getDataSingleton().userGeneratedEmail, DataSingleton.getDataSingleton().userGeneratedPassword );
                    }
                } catch (JSONException e) {
                    Toast.makeText(MyNotificationsActivity.this, "Registration for notifications may not have been successful. Please try again.", Toast.LENGTH_LONG).show();
                    finish();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(":::New error", error.toString());
                error.printStackTrace();
                Toast.makeText(MyNotificationsActivity.this, "Registration for notifications was unsuccessful. Please try again.", Toast.LENGTH_LONG).show();
                finish();
            }
        })  ;

        // A timeout of 30000 ms with 0 retries means one attempt of up to 30 seconds, so the
        // registration POST is never sent twice by Volley.
        registerNotificationsRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is turned off so each registration reaches the server.
        registerNotificationsRequest.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(registerNotificationsRequest);

    }

    /**
     * Sets up the layout, then handles notification permission or enablement, then starts the
     * three reference-data loads and wires the search button. The subscription list itself is
     * loaded from onResume, which follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notifications);

        recyclerView = findViewById(R.id.recyclerView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) // Permissions only for 33+
        {
            restartActivityOnPauseFlag = false;

            // When the permission is already granted, no token fetch or dialog happens here.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
            {
                // When Android says a rationale should be shown, the token is fetched first and
                // the explanatory dialog is shown; its Yes button launches the permission request.
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS))
                {
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful())
                            {
                                Toast.makeText(MyNotificationsActivity.this, "Registration for push notifications service failed. Please try again later.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String fcmToken = task.getResult();
                            DataSingleton.getDataSingleton().fcmToken = fcmToken;
                            showWarningsDialog();
                        }});

                } else
                {
                    // You can directly ask for the permission.
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
        else
        {
            // With notifications off, the prompt is shown and the activity closes once it is
            // dismissed. The return skips the downloads and listeners below.
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled())
            {
                // The empty OK handler only lets the button dismiss the dialog, and the dismiss
                // listener then finishes the activity.
                new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle("Notifications disabled")
                        .setMessage("Please enable notifications for this app in your device settings.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setOnDismissListener(dialog -> finish())
                        .show();
                return;
            }
            else
            {
                // Notifications are enabled here; a token is fetched and the dialog shown only
                // when no token is stored.
                if (SharedPreferencesHelper.getToken(MyNotificationsActivity.this).equals("null"))
                {
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful())
                            {
                                Toast.makeText(MyNotificationsActivity.this, "Registration for push notifications service failed. Please try again later.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String fcmToken = task.getResult();
                            DataSingleton.getDataSingleton().fcmToken = fcmToken;
                            // Below Android 13 the dialog's Yes button registers directly, with no
                            // permission request.
                            showWarningsDialog();
                        }});
                }
            }
        }

        FormattingHelper.setGothamFont(this, findViewById(R.id.titleTextView));


        setUpClickListeners();

        // Types and areas load asynchronously in whatever order the server answers, while levels
        // are built synchronously.
        downloadWarningTypes();
        downloadWarningAreas();
        loadWarningLevels();


        findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The list is hidden and the progress bar shown while AddWarningActivity is open;
                // on return onResume reloads the subscriptions and makes the list visible again.
                MyNotificationsActivity.this.startActivity(new Intent(MyNotificationsActivity.this, AddWarningActivity.class));
                MyNotificationsActivity.this.recyclerView.setVisibility(View.GONE);
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }});


    }

    @Override
    protected String nameOfActivity()
    {
        return "About";
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Hidden until the fresh download completes, so stale rows are not shown while reloading,
        // for example after returning from AddWarningActivity.
        recyclerView.setVisibility(View.GONE);
        downloadSubscriptions();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Hiding on pause keeps the old list from showing when the activity resumes and reloads.
        recyclerView.setVisibility(View.GONE);
    }

    private void downloadSubscriptions()
    {
        Log.i("::RESPONSE::" + "Get Subs", getString(R.string.url_base_api) + "warnings/user/subscriptions");


        // The stored token goes in the query string and identifies whose subscriptions are
        // returned.
        MetJsonArrayRequest warningSubscriptionsRequest = new MetJsonArrayRequest(Request.Method.GET,
                getString(R.string.url_base_api) + "warnings/user/subscriptions?token=" + SharedPreferencesHelper.getToken(this) + "&src=android&version=20510&env=prod", null,   new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                checkForBCMMessage(response);

                // The subscriptions list is replaced, not appended to, so the adapter only ever
                // sees the latest response.
                DataSingleton.getDataSingleton().subscriptionsJson = response;
                DataSingleton.getDataSingleton().subscriptions = new ArrayList();

                map = new HashMap<>();

                for (int i = 0; i < response.length(); i++)
                {
                    try
                    {
                        // Each entry is flattened to four strings; a missing field or an empty
                        // "regions" array throws, and only that entry is skipped while the loop
                        // goes on. For example
                        // {"channel":"c","level":"Orange","regions":["r1","r2"],"warningType":"t"}
                        // becomes channel=c, level=Orange, regions=r1, warningType=t, keeping only
                        // the first region.
                        JSONObject subscriptionObj = response.getJSONObject(i);
                        HashMap subscriptionHashMap = new HashMap();
                        JSONArray regionsArray = subscriptionObj.getJSONArray("regions");

                        String regionName = regionsArray.getString(0);
                        subscriptionHashMap.put("channel", subscriptionObj.getString("channel"));
                        subscriptionHashMap.put("level", subscriptionObj.getString("level"));
                        subscriptionHashMap.put("regions", regionName);
                        subscriptionHashMap.put("warningType", subscriptionObj.getString("warningType"));
                        DataSingleton.getDataSingleton().subscriptions.add(subscriptionHashMap);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                // A new adapter is built on every load, with the list field and the freshly parsed
                // subscriptions.
                MyWarningsAdapter customAdapter = new MyWarningsAdapter(MyNotificationsActivity.this, list, DataSingleton.getDataSingleton().subscriptions);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                recyclerView.setLayoutManager(layoutManager);

                recyclerView.setAdapter(customAdapter);
                recyclerView.setVisibility(View.VISIBLE);
                // Marked loaded even if some entries were skipped above.
                areSubscriptionsLoaded = true;

                // The instruction text shows only while there are subscriptions, and hides again
                // once the last one is removed.
                if (response.length() > 0)
                {
                    findViewById(R.id.instructionTextView).setVisibility(View.VISIBLE);
                } else
                {
                    findViewById(R.id.instructionTextView).setVisibility(View.GONE);
                }

                // The spinner hides here only if types, areas and levels have already arrived;
                // otherwise the last of those callbacks hides it.
                if (areaReady && levelReady && typeReady && areSubscriptionsLoaded)
                {
                    toggleProgressSpinner(false);
                }
            }
        }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) { error.printStackTrace(); } });
        // Caching is off so each resume fetches the current subscriptions.
        warningSubscriptionsRequest.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(warningSubscriptionsRequest);
    }

    private void downloadWarningAreas()
    {
        MetJsonObjectRequest jsObjectRequest = new MetJsonObjectRequest
                (Request.Method.GET, getString(R.string.url_base_api) + "v2/warnings/regions?src=android&version=20510&env=prod", null, new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // The key and value lists are rebuilt on each response, while areaMap and
                        // areaReverseMap are added to and keep earlier entries.
                        DataSingleton.getDataSingleton().areaKeyArray = new ArrayList<String>();
                        DataSingleton.getDataSingleton().areaValueArray = new ArrayList<String>();

                        // Each key is paired with its string value: a response {"a":"North"} adds
                        // "a" to areaKeyArray, "North" to areaValueArray, a to North in areaMap
                        // and North to a in areaReverseMap.
                        Iterator<String> iter = response.keys();
                        while (iter.hasNext())
                        {
                            String key = iter.next();
                            try
                            {
                                DataSingleton.getDataSingleton().areaKeyArray.add(key);
                                DataSingleton.getDataSingleton().areaValueArray.add(response.getString(key));

                                DataSingleton.getDataSingleton().areaMap.put(key, response.getString(key));
                                // If two keys share the same name, the reverse map keeps whichever
                                // key is iterated last.
                                DataSingleton.getDataSingleton().areaReverseMap.put(response.getString(key), key);
                            }
                            catch (JSONException e) {   }
                        }

                        areaReady = true;
                        // As in the other callbacks, the last of the four loads hides the spinner.
                        if (areaReady && levelReady && typeReady && areSubscriptionsLoaded)
                        {
                            toggleProgressSpinner(false);
                        }
                    }
                }, new Response.ErrorListener()  {  @Override  public void onErrorResponse(VolleyError error) {error.printStackTrace();  }  });
        // Caching is off so the region list is fetched fresh each time.
        jsObjectRequest.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(jsObjectRequest);
    }

    private void downloadWarningTypes()
    {
        MetJsonObjectRequest meteireannRequest = new MetJsonObjectRequest
                (Request.Method.GET, getString(R.string.url_base_api) + "warnings/types?src=android&version=20510&env=prod", null, new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Filled the same way as the areas, giving index-matched key and value
                        // lists plus forward and reverse maps.
                        DataSingleton.getDataSingleton().typeKeyArray = new ArrayList<String>();
                        DataSingleton.getDataSingleton().typeValueArray = new ArrayList<String>();

                        Iterator<String> iter = response.keys();
                        while (iter.hasNext())
                        {
                            String key = iter.next();
                            try {

                                DataSingleton.getDataSingleton().typeKeyArray.add(key);
                                DataSingleton.getDataSingleton().typeValueArray.add(response.getString(key));

                                DataSingleton.getDataSingleton().typeMap.put(key, response.getString(key));
                                // As with areas, a name shared by two keys maps back to the later
                                // key.
                                DataSingleton.getDataSingleton().typeReverseMap.put(response.getString(key), key);
                            } catch (JSONException e) {   }
                        }

                        // Marks types ready, so the spinner check can pass once the other three
                        // loads are done.
                        typeReady = true;
                        if (areaReady && levelReady && typeReady && areSubscriptionsLoaded)
                        {
                            toggleProgressSpinner(false);
                        }
                    }
                }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) { error.printStackTrace(); } });
        meteireannRequest.setShouldCache(false);

        VolleySingleton.getInstance(this).getRequestQueue().add(meteireannRequest);
    }

    private void loadWarningLevels()
    {
        // The key lists and levelMap are recreated on each call, but levelReverseMap is only added
        // to.
        DataSingleton.getDataSingleton().levelKeyArray = new ArrayList<String>();
        DataSingleton.getDataSingleton().levelValueArray = new ArrayList<String>();
        DataSingleton.getDataSingleton().levelMap = new HashMap<String, String>();

        // Each block appends one label and one level, so index i matches across both lists: 0 is
        // "Yellow & Above" and "Yellow", 1 is Orange, 2 is Red.
        DataSingleton.getDataSingleton().levelKeyArray.add("Yellow & Above");
        DataSingleton.getDataSingleton().levelValueArray.add("Yellow");
        DataSingleton.getDataSingleton().levelMap.put("Yellow & Above", "Yellow");
        DataSingleton.getDataSingleton().levelReverseMap.put("Yellow", "Yellow & Above");

        DataSingleton.getDataSingleton().levelKeyArray.add("Orange & Above");
        DataSingleton.getDataSingleton().levelMap.put("Orange & Above", "Orange");
        DataSingleton.getDataSingleton().levelReverseMap.put("Orange","Orange & Above");
        DataSingleton.getDataSingleton().levelValueArray.add("Orange");

        DataSingleton.getDataSingleton().levelKeyArray.add("Red & Above");
        DataSingleton.getDataSingleton().levelMap.put("Red & Above", "Red");
        DataSingleton.getDataSingleton().levelReverseMap.put("Red", "Red & Above");
        DataSingleton.getDataSingleton().levelValueArray.add("Red");

        levelReady = true;
        // levelReady is left out of the check because it was set on the line above.
        if (areaReady && typeReady && areSubscriptionsLoaded)
        {
            toggleProgressSpinner(false);
        }
    }

    /**
     * Asks whether to enable push notifications. Yes starts the permission request on Android 13+
     * or registers directly on older versions, and No closes the activity.
     */
    protected void showWarningsDialog()
    {
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle("Push notifications")
                .setMessage("Do you want to enable push notifications?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        restartActivityOnPauseFlag = false;
                        // From Android 13 the runtime permission must be granted first, and the
                        // launcher's result callback continues the flow. Earlier versions go
                        // straight to registration.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        {
                            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                        }
                        else
                        {
                            try { registerForPushNotifications(); } catch (JSONException e) { e.printStackTrace(); }
                        }


                    }
                })

                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Declining closes the screen, so the user returns to the previous one.
                        finish();
                    }
                })
                .show();
    }


    /**
     * With true it only shows the progress bar. With false it hides the bar, shows the search
     * button and refreshes any adapter. Every call in this class passes false.
     */
    private void toggleProgressSpinner(boolean isProgressSpinVisible)
    {
        if (isProgressSpinVisible)
        {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            // The search button is shown only once loading is judged complete.
            findViewById(R.id.searchButton).setVisibility(View.VISIBLE);
            // Rows bound before the area and type names arrived are bound again with them.
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
