/*
 * Shows one day's warnings in a tab, taking the day from the fragment arguments and putting it
 * into three API requests. One request fetches that day's map as a base64 PNG and draws it. Two
 * more fetch the same warnings JSON: one paints the weather, marine and environmental summary
 * squares and underlines and flips the ViewFlipper to its next child. The other flattens the
 * weather, northern_ireland, marine, advisories and environmental sections into an index-keyed
 * list of string maps for the RecyclerView adapter. onCreateView sets every view field before any
 * request is queued, and each reply listener later writes only to its own views, whatever order
 * the replies arrive in.
 */
package net.belrilor.meteireann.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import net.belrilor.meteireann.R;
import net.belrilor.meteireann.VolleySingleton;
import net.belrilor.meteireann.adapters.Warnings2Adapter;
import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.FormattingHelper;
import net.belrilor.meteireann.warnings.Warning;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarningTabFragment extends Fragment {

    /**
     * Tab index taken from the "position" argument; it stays 0 when the arguments cannot be read.
     */
    int position;
    /**
     * Path segment placed in every request URL, read from the "day" argument; it is also compared
     * with "today" to decide whether the marine level is shared through DataSingleton.
     */
    String day;
    AppCompatImageView nationalSquareView;
    Activity activity;
    RecyclerView recyclerView;
    AppCompatImageView environmentalSquareView;
    View environmentalUnderlineView;
    View marineUnderlineView;
    View nationalUnderlineView;
    AppCompatImageView marineSquareView;
    ViewFlipper warningViewFlipper;
    TabbedWarningsFragment parentFragment;
    int loadCount = 0;
    final int LOAD_MAX = 1;



    /**
     * Fragments are recreated through a no-argument constructor, so per-tab values come in through
     * the arguments bundle rather than constructor parameters.
     */
    public WarningTabFragment() {
        position = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Captured once here; the summary request's queue lookup and the font helper calls below
        // use this reference.
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_warning_tab, container, false);

        AppCompatImageView imageView = view.findViewById(R.id.imageView);
        recyclerView = view.findViewById(R.id.recyclerView);
        warningViewFlipper = view.findViewById(R.id.warningViewFlipper);

        marineUnderlineView = view.findViewById(R.id.marineUnderlineView);
        marineSquareView = view.findViewById(R.id.marineSquareView);
        nationalUnderlineView = view.findViewById(R.id.nationalUnderlineView);
        nationalSquareView = view.findViewById(R.id.nationalSquareView);
        environmentalSquareView = view.findViewById(R.id.environmentalSquareView);
        environmentalUnderlineView = view.findViewById(R.id.environmentalUnderlineView);

        // Applies the helper's font to the three section labels and the advisory banner label of
        // this tab's layout.
        FormattingHelper.setGothamFont(activity, view.findViewById(R.id.nationalTextView));
        FormattingHelper.setGothamFont(activity, view.findViewById(R.id.marineTextView));
        FormattingHelper.setGothamFont(activity, view.findViewById(R.id.environmentalTextView));
        FormattingHelper.setGothamFont(activity, view.findViewById(R.id.advisoryBannerTextView));

        // The day must be known before any URL is built, so a null arguments bundle throws here
        // and the inflated layout is returned without any request being queued.
        try {
            day = getArguments().getString("day");
            position = getArguments().getInt("position");
        } catch (Exception ex) {
            Log.i(":::gg:", ex.getMessage());
            return view;
        }
        // The cast throws ClassCastException if this tab is nested in any other fragment type, and
        // yields null if it is not nested at all.
        parentFragment = (TabbedWarningsFragment) getParentFragment();

        // Both calls fetch the same warnings URL independently: the first fills the summary
        // squares and flips the loading view, the second builds the list, and neither waits for
        // the other.
        downloadWarningsShort();
        downloadWarnings();

        // Map request for the same day, for example ".../v3/warnings/map/today?..." when day is
        // "today".
        String url = getString(R.string.url_base_api) + "v3/warnings/map/" + day + "?src=android&version=20510&env=prod";
        MetJsonObjectRequest jsObjRequest = new MetJsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    // the map image arrives as a data URI; strip the prefix before decoding
                    String imageString = response.getString("imageData");
                    imageString = imageString.replace("data:image/png;base64,", "");
                    byte[] decodedString = Base64.decode(imageString, Base64.DEFAULT);
                    // BitmapFactory returns null for bytes it cannot decode, which leaves the
                    // image view empty.
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    imageView.setImageBitmap(decodedByte);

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

        // Caching is turned off so each time the tab is created the request goes to the network
        // rather than reusing a stored reply.
        jsObjRequest.setShouldCache(false);

        // Queued after the two warnings requests; the three replies are handled in whatever order
        // they arrive.
        VolleySingleton.getInstance(getContext()).getRequestQueue().add(jsObjRequest);
        return view;
    }

    /**
     * Fetches the day's warnings and uses only the three highest levels and the small-craft flag
     * to colour the squares and underlines that onCreateView stored in fields.
     */
    private void downloadWarningsShort()
    {
        String url = getString(R.string.url_base_api) + "v3/warnings/" + day + "?src=android&version=20510&env=prod";
        MetJsonObjectRequest jsObjRequest = new MetJsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.i("fff::", response.toString());
                    JSONObject warningsObject = response.getJSONObject("warnings");
                    // Defaults to false; a missing key throws inside the inner try and is ignored,
                    // and equals is case-sensitive, so only the exact string "true" sets it.
                    boolean smallCraftWarningsOnly = false;
                    try {
                        smallCraftWarningsOnly = warningsObject.getString("smallCraftWarningsOnly").equals("true");
                    } catch (Exception ex){}

                    String highestMarine = DataSingleton.safeGetJsonString(warningsObject, "highestMarine");
                    // Stores today's raw marine level for other screens, even when small craft
                    // changes the icon below.
                    if (day.equals("today")) DataSingleton.getDataSingleton().highestMarineWarningLevel = highestMarine;
                    // The small-craft flag takes precedence over the marine level: with the flag
                    // set, a "red" highestMarine still shows the small-craft icon with a yellow
                    // underline.
                    if (smallCraftWarningsOnly == true)
                    {
                        marineSquareView.setImageResource(R.drawable.small_craft);
                        marineUnderlineView.setBackgroundColor(Color.YELLOW);
                    }
                    else if (highestMarine.equals("yellow"))
                    {

                        marineSquareView.setImageResource(R.drawable.warningyellow);
                        marineUnderlineView.setBackgroundColor(Color.YELLOW);

                    } else if (highestMarine.equals("orange")) {
                        marineSquareView.setImageResource(R.drawable.warningorange);
                        // parseColor reads #RRGGBB with full alpha; Color has no orange constant,
                        // unlike yellow and red.
                        marineUnderlineView.setBackgroundColor(Color.parseColor("#FFA500"));

                    } else if (highestMarine.equals("red")) {
                        marineSquareView.setImageResource(R.drawable.warningred);
                        marineUnderlineView.setBackgroundColor(Color.RED);
                    }

                    // The national square is driven by the "highestWeather" key of the day's
                    // warnings.
                    String highestNational = DataSingleton.safeGetJsonString(warningsObject, "highestWeather");
                    // A level other than yellow, orange or red matches no branch, so the square
                    // and underline keep whatever the layout set.
                    if (highestNational.equals("yellow"))
                    {
                        nationalSquareView.setImageResource(R.drawable.warningyellow);
                        nationalUnderlineView.setBackgroundColor(Color.YELLOW);

                    } else if (highestNational.equals("orange")) {
                        nationalSquareView.setImageResource(R.drawable.warningorange);
                        nationalUnderlineView.setBackgroundColor(Color.parseColor("#FFA500"));

                    } else if (highestNational.equals("red")) {
                        nationalSquareView.setImageResource(R.drawable.warningred);
                        nationalUnderlineView.setBackgroundColor(Color.RED);
                    }

                    String highestEnvironmental = DataSingleton.safeGetJsonString(warningsObject, "highestEnvironmental");
                    if (highestEnvironmental.equals("yellow"))
                    {
                        environmentalSquareView.setImageResource(R.drawable.warningyellow);
                        environmentalUnderlineView.setBackgroundColor(Color.YELLOW);

                    } else if (highestEnvironmental.equals("orange")) {
                        environmentalSquareView.setImageResource(R.drawable.warningorange);
                        environmentalUnderlineView.setBackgroundColor(Color.parseColor("#FFA500"));
                    } else if (highestEnvironmental.equals("red")) {
                        environmentalSquareView.setImageResource(R.drawable.warningred);
                        environmentalUnderlineView.setBackgroundColor(Color.RED);
                    }

                    // Advances the flipper to its next child only after all three squares are set;
                    // a JSONException above skips this, so the flipper stays on its current child.
                    WarningTabFragment.this.warningViewFlipper.showNext();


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

        jsObjRequest.setShouldCache(false);

        VolleySingleton.getInstance(activity).getRequestQueue().add(jsObjRequest);
    }

    /**
     * Fetches the day's warnings and turns them into rows keyed 0, 1, 2 and so on, in display
     * order: header, weather banner and warnings, optional northern_ireland banner and warnings,
     * marine banner and warnings, optional advisories, then the environmental banner and warnings.
     */
    private void downloadWarnings()
    {
        String url = getString(R.string.url_base_api) + "v3/warnings/" + day + "?src=android&version=20510&env=prod";
        MetJsonObjectRequest jsObjRequest = new MetJsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // A reply that arrives after the fragment has left its activity has no list to
                // fill.
                if (getActivity() == null) return;

                // Keys are consecutive row positions starting at 0; every put below uses
                // adapterIndex and then advances it, so there are no gaps.
                HashMap<Integer, HashMap<String, String>> adapterItems = new HashMap<>();

                JSONObject warningsObject;
                try {
                    warningsObject = response.getJSONObject("warnings");

                    // Row 0 carries the day and the three highest levels for the header.
                    HashMap<String, String> headerItem = new HashMap<>();
                    headerItem.put("type", "header");
                    // Reads the day from the arguments again instead of the field; both come from
                    // the same bundle key.
                    headerItem.put("day", getArguments().getString("day"));

                    boolean smallCraftWarningsOnly = false;
                    try {
                       smallCraftWarningsOnly = warningsObject.getString("smallCraftWarningsOnly").equals("true");
                    } catch (Exception ex){}
                    // The header gets "smallCraft" in place of the marine level when the flag is
                    // set, mirroring the icon choice in downloadWarningsShort.
                    if (smallCraftWarningsOnly) {
                        headerItem.put("highestMarine", "smallCraft");
                    } else {
                        headerItem.put("highestMarine", DataSingleton.safeGetJsonString(warningsObject, "highestMarine"));
                    }

                    headerItem.put("highestWeather", DataSingleton.safeGetJsonString(warningsObject, "highestWeather"));
                    headerItem.put("highestEnvironmental", DataSingleton.safeGetJsonString(warningsObject, "highestEnvironmental"));
                    adapterItems.put(0, headerItem);

                    HashMap<String, String> nationalBannerItem = new HashMap<>();
                    nationalBannerItem.put("type", "banner");
                    // getString and getJSONArray throw when a key is missing. Unlike the header
                    // values, the weather and marine banner colours and the weather,
                    // northern_ireland, marine and environmental arrays are required. If any of
                    // them is absent, the outer catch drops the whole list.
                    nationalBannerItem.put("color", warningsObject.getString("highestWeather"));
                    nationalBannerItem.put("bannerText", "WEATHER");
                    adapterItems.put(1, nationalBannerItem);

                    JSONArray nationalWarningsArray = warningsObject.getJSONArray("weather");

                    // Worked example: with 2 weather and 1 northern_ireland warning, no marine
                    // warnings and no advisories, rows 2 and 3 are weather, 4 is the
                    // northern_ireland banner, 5 its warning, 6 the marine banner, 7 nowarnings, 8
                    // the environmental banner and 9 its placeholder or first warning.
                    int adapterIndex = 2;

                    // An empty section still gets a single "nowarnings" row so the banner above it
                    // is never followed directly by the next banner.
                    if (nationalWarningsArray.length() == 0)
                    { // no weather warnings
                        HashMap<String, String> noWarnings = new HashMap<String, String>();
                        noWarnings.put("type", "nowarnings");
                        adapterItems.put(adapterIndex, noWarnings);
                        adapterIndex++;
                    } else {
                        for (int i = 0; i < nationalWarningsArray.length(); i++) {
                            JSONObject warningObject = nationalWarningsArray.getJSONObject(i);
                            Warning jsonWarning = Warning.createFromJson(warningObject.toString());
                            HashMap<String, String> adapterItemData = jsonWarning.asHashMap();
                            adapterItems.put(adapterIndex, adapterItemData);
                            adapterIndex++;
                        }
                    }


                    JSONArray niWarningsArray = warningsObject.getJSONArray("northern_ireland");
                    // The northern_ireland banner appears only when that array has entries, and is
                    // marked to show a separator only when weather warnings sit above it.
                    if (niWarningsArray.length() > 0)
                    {
                        HashMap<String, String> niBannerItem = new HashMap<>();
                        niBannerItem.put("type", "ni-banner");
                        if (nationalWarningsArray.length() > 0)
                        {
                            niBannerItem.put("separator", "true");
                        } else {
                            niBannerItem.put("separator", "false");
                        }
                        adapterItems.put(adapterIndex, niBannerItem);
                        adapterIndex++;
                     }
                    for (int i = 0; i < niWarningsArray.length(); i++) {
                        JSONObject warningObject = niWarningsArray.getJSONObject(i);
                        Warning jsonWarning = Warning.createFromJson(warningObject.toString());
                        HashMap<String, String> adapterItemData = jsonWarning.asHashMap();
                        adapterItems.put(adapterIndex, adapterItemData);
                        adapterIndex++;
                    }

                    // Read before the marine banner is built, so a missing "marine" key aborts the
                    // list before the banner is added.
                    JSONArray marineWarningsArray = warningsObject.getJSONArray("marine");

                    HashMap<String, String> marineBannerItem = new HashMap<>();
                    marineBannerItem.put("type", "banner");
                    // The marine banner keeps the raw level even when the header shows small
                    // craft.
                    marineBannerItem.put("color", warningsObject.getString("highestMarine"));
                    marineBannerItem.put("bannerText", "MARINE");
                    adapterItems.put(adapterIndex, marineBannerItem);
                    adapterIndex++;

                    if (marineWarningsArray.length() == 0) {
                        HashMap<String, String> noWarnings = new HashMap<String, String>();
                        noWarnings.put("type", "nowarnings");
                        adapterItems.put(adapterIndex, noWarnings);
                        adapterIndex++;
                    } else {
                        // there are marine warnings.
                        for (int i = 0; i < marineWarningsArray.length(); i++) {
                            JSONObject warningObject = marineWarningsArray.getJSONObject(i);
                            Warning jsonWarning = Warning.createFromJson(warningObject.toString());
                            HashMap<String, String> adapterItemData = jsonWarning.asHashMap();
                            adapterItems.put(adapterIndex, adapterItemData);
                            adapterIndex++;
                        }
                    }
                    // ADVISORIES
                    try {
                        HashMap<String, String> advisoryBannerItem = new HashMap<>();
                        advisoryBannerItem.put("type", "banner");
                        advisoryBannerItem.put("color", "advisory");
                        advisoryBannerItem.put("bannerText", "ADVISORY");

                        JSONArray advisoriesArray = warningsObject.getJSONArray("advisories");
                        // The banner is built first but is added only when there is at least one
                        // advisory, so an empty array adds no rows at all.
                        if (advisoriesArray.length() > 0) {
                            adapterItems.put(adapterIndex, advisoryBannerItem);
                            adapterIndex++;
                            for (int i = 0; i < advisoriesArray.length(); i++) {
                                JSONObject advisoryObject = advisoriesArray.getJSONObject(i);
                                HashMap<String, String> advisoryItem = new HashMap<>();
                                advisoryItem.put("type", "advisory");
                                advisoryItem.put("warningOrAdvisory", "advisory");
                                // Each advisory field goes through safeGetJsonString, so its rows
                                // are built from whatever fields are present.
                                advisoryItem.put("headline", DataSingleton.safeGetJsonString(advisoryObject, "headline"));
                                advisoryItem.put("description", DataSingleton.safeGetJsonString(advisoryObject, "description"));
                                advisoryItem.put("onset", DataSingleton.safeGetJsonString(advisoryObject, "onset"));
                                advisoryItem.put("issuedAt", DataSingleton.safeGetJsonString(advisoryObject, "issuedAt"));
                                advisoryItem.put("validUntil", DataSingleton.safeGetJsonString(advisoryObject, "validUntil"));
                                advisoryItem.put("validFrom", DataSingleton.safeGetJsonString(advisoryObject, "validFrom"));
                                advisoryItem.put("warningSource", DataSingleton.safeGetJsonString(advisoryObject, "warningSource"));
                                adapterItems.put(adapterIndex, advisoryItem);
                                adapterIndex++;
                            }
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();

                    }
                    // END ADVISORIES

                    // ADD ENVIRONMENTAL BANNER
                    HashMap<String, String> envBannerItem = new HashMap<>();
                    envBannerItem.put("type", "banner");
                    // The environmental banner colour comes from safeGetJsonString, unlike the
                    // weather and marine banners, which use getString.
                    envBannerItem.put("color", DataSingleton.safeGetJsonString(warningsObject, "highestEnvironmental"));
                    envBannerItem.put("bannerText", "ENVIRONMENTAL");
                    adapterItems.put(adapterIndex, envBannerItem);
                    adapterIndex++;

                    JSONArray environmentalWarningsArray = warningsObject.getJSONArray("environmental");

                    // The environmental section is last, so adapterIndex is not advanced after its
                    // placeholder.
                    if (environmentalWarningsArray.length() == 0) {
                        HashMap<String, String> noWarnings = new HashMap<String, String>();
                        noWarnings.put("type", "nowarnings");
                        adapterItems.put(adapterIndex, noWarnings);
                    } else {
                        for (int i = 0; i < environmentalWarningsArray.length(); i++) {
                            JSONObject warningObject = environmentalWarningsArray.getJSONObject(i);
                            Warning jsonWarning = Warning.createFromJson(warningObject.toString());
                            HashMap<String, String> adapterItemData = jsonWarning.asHashMap();
                            adapterItems.put(adapterIndex, adapterItemData);
                            adapterIndex++;
                        }
                    }

                    // The adapter is attached only after the whole map is built; any JSONException
                    // above leaves the RecyclerView without an adapter.
                    Warnings2Adapter adapter = new Warnings2Adapter(WarningTabFragment.this.getActivity(), adapterItems);
                    // getActivity is not null here because the same callback returned early when
                    // it was.
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(WarningTabFragment.this.getActivity().getApplicationContext());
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

        jsObjRequest.setShouldCache(false);

        VolleySingleton.getInstance(getContext()).getRequestQueue().add(jsObjRequest);

    }

    /**
     * Fixed screen label "Warnings".
     */
    protected String nameOfActivity() {
        return "Warnings";
    }

}
