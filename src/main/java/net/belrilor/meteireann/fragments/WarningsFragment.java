/*
 * Shows the warnings summary that is not tied to a day: a map image, three coloured squares with
 * underlines for the national, marine and environmental levels, and an advisories notice.
 * onCreateView inflates the layout, keeps the ViewFlipper, and queues two requests, one for the
 * summary and one for the map image. Each reply listener fills views when its reply arrives. The
 * summary listener stores the marine level in DataSingleton, finds its views through the host
 * activity rather than the fragment view, and then flips the ViewFlipper to its next child.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;


import net.belrilor.meteireann.R;
import net.belrilor.meteireann.VolleySingleton;
import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.FormattingHelper;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class WarningsFragment extends Fragment {



    /**
     * Host activity captured in onCreateView; the summary listener looks up its views through it.
     */
    Activity activity;


    ViewFlipper warningViewFlipper;

    /**
     * Counter used by rollCall, compared with LOAD_MAX.
     */
    int loadCount = 0;
    final int LOAD_MAX = 1;


    public WarningsFragment() {
    }

    /**
     * Synchronized so concurrent calls count correctly; with LOAD_MAX at 1 the first call moves
     * loadCount from 0 to 1 and flips the view, while a second call moves it to 2 and flips
     * nothing.
     */
    public synchronized void rollCall()
    {
        loadCount++;
        if (loadCount == LOAD_MAX)
        {
            warningViewFlipper.showNext();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Logs the arguments; a null bundle throws here and is ignored, since nothing else in this
        // fragment reads the arguments.
        try
        {
            Log.i("::hohi", getArguments().toString());
        }
        catch (Exception ex){}

        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_warnings, container, false);

        AppCompatImageView imageView = rootView.findViewById(R.id.imageView);
        warningViewFlipper = rootView.findViewById(R.id.warningViewFlipper);
        FormattingHelper.setGothamFont(activity, rootView.findViewById(R.id.nationalTextView));
        FormattingHelper.setGothamFont(activity, rootView.findViewById(R.id.marineTextView));
        FormattingHelper.setGothamFont(activity, rootView.findViewById(R.id.environmentalTextView));
        FormattingHelper.setGothamFont(activity, rootView.findViewById(R.id.advisoryBannerTextView));

        // The summary request is queued before the map request, but their replies are handled
        // independently in arrival order.
        downloadWarningsShort();


        // This map URL has no day segment, unlike the per-day tab's map URL.
        String url = getString(R.string.url_base_api) + "v3/warnings/map?src=android&version=20510&env=prod";
        MetJsonObjectRequest jsObjRequest = new MetJsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    // the map image arrives as a data URI; strip the prefix before decoding
                    String imageString = response.getString("imageData");
                    imageString = imageString.replace("data:image/png;base64,", "");
                    byte[] decodedString = Base64.decode(imageString, Base64.DEFAULT);
                    // An undecodable image gives a null bitmap, which leaves the image view empty.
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

        // Caching is off, so each view creation asks the network again.
        jsObjRequest.setShouldCache(false);

        VolleySingleton.getInstance(getContext()).getRequestQueue().add(jsObjRequest);

        return rootView;

    }


    private void downloadWarningsShort()
    {
        String url = getString(R.string.url_base_api) + "v3/warnings?src=android&version=20510&env=prod";
        MetJsonObjectRequest jsObjRequest = new MetJsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject warningsObject = response.getJSONObject("warnings");
                    boolean smallCraftWarningsOnly = false;
                    try {
                        // Only the exact string "true" sets the flag; a missing key is ignored and
                        // the flag stays false.
                        smallCraftWarningsOnly = warningsObject.getString("smallCraftWarningsOnly").equals("true");
                    } catch (Exception ex){}
                    String highestMarine = DataSingleton.safeGetJsonString(warningsObject, "highestMarine");
                    // Stored before the isAdded check, so other screens get the latest marine
                    // level even when this fragment is no longer attached.
                    DataSingleton.getDataSingleton().highestMarineWarningLevel = highestMarine;
                    // A reply that arrives after the fragment has left its activity has no views to
                    // set.
                    if (!isAdded()) return;
                    // findViewById on the activity searches its whole view hierarchy, which
                    // includes this fragment's layout once it is attached.
                    AppCompatImageView marineSquareView = activity.findViewById(R.id.marineSquareView);
                    // Small craft overrides the marine level, showing its own icon with a yellow
                    // underline.
                    if (smallCraftWarningsOnly == true)
                    {
                        marineSquareView.setImageResource(R.drawable.small_craft);
                        activity.findViewById(R.id.marineUnderlineView).setBackgroundColor(Color.YELLOW);
                    }
                    else if (highestMarine.equals("yellow"))
                    {

                        marineSquareView.setImageResource(R.drawable.warningyellow);
                        activity.findViewById(R.id.marineUnderlineView).setBackgroundColor(Color.YELLOW);

                    } else if (highestMarine.equals("orange")) {
                        marineSquareView.setImageResource(R.drawable.warningorange);
                        activity.findViewById(R.id.marineUnderlineView).setBackgroundColor(Color.parseColor("#FFA500"));

                    } else if (highestMarine.equals("red")) {
                        marineSquareView.setImageResource(R.drawable.warningred);
                        activity.findViewById(R.id.marineUnderlineView).setBackgroundColor(Color.RED);
                    }

                    // The national level here is read from the "highestNational" key; unmatched
                    // values leave the square and underline as the layout set them.
                    String highestNational = DataSingleton.safeGetJsonString(warningsObject, "highestNational");
                    AppCompatImageView nationalSquareView = activity.findViewById(R.id.nationalSquareView);
                    if (highestNational.equals("yellow"))
                    {

                        nationalSquareView.setImageResource(R.drawable.warningyellow);
                        activity.findViewById(R.id.nationalUnderlineView).setBackgroundColor(Color.YELLOW);

                    } else if (highestNational.equals("orange")) {
                        nationalSquareView.setImageResource(R.drawable.warningorange);
                        activity.findViewById(R.id.nationalUnderlineView).setBackgroundColor(Color.parseColor("#FFA500"));

                    } else if (highestNational.equals("red")) {
                        nationalSquareView.setImageResource(R.drawable.warningred);
                        activity.findViewById(R.id.nationalUnderlineView).setBackgroundColor(Color.RED);
                    }

                    String highestEnvironmental = DataSingleton.safeGetJsonString(warningsObject, "highestEnvironmental");
                    AppCompatImageView environmentalSquareView = activity.findViewById(R.id.environmentalSquareView);
                    if (highestEnvironmental.equals("yellow"))
                    {
                        environmentalSquareView.setImageResource(R.drawable.warningyellow);
                        activity.findViewById(R.id.environmentalUnderlineView).setBackgroundColor(Color.YELLOW);

                    } else if (highestEnvironmental.equals("orange")) {
                        environmentalSquareView.setImageResource(R.drawable.warningorange);
                        activity.findViewById(R.id.environmentalUnderlineView).setBackgroundColor(Color.parseColor("#FFA500"));
                    } else if (highestEnvironmental.equals("red")) {
                        environmentalSquareView.setImageResource(R.drawable.warningred);
                        activity.findViewById(R.id.environmentalUnderlineView).setBackgroundColor(Color.RED);
                    }

                    // The advisories notice is shown only when the flag is exactly "true" and the
                    // host activity's simple class name is "MainActivity"; this code never hides
                    // it again.
                    if (DataSingleton.safeGetJsonString(warningsObject, "advisoriesIssued").equals("true") && activity.getClass().getSimpleName().equals("MainActivity"))
                    {
                        activity.findViewById(R.id.advisoriesWrapperLayout).setVisibility(View.VISIBLE);
                    }

                    // Flips to the next child only when every step above succeeded; a
                    // JSONException leaves the flipper where it was.
                    warningViewFlipper.showNext();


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

}
