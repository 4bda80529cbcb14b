/*
 * Shows three days of weather warnings as a ViewPager2 of tab pages, with three buttons acting as
 * the tab strip. Once the view exists, the adapter builds one warning page per day, and the
 * buttons and page swipes both go through setSelectedDay to highlight a button and update the host
 * activity's header. A single request for the daily warnings then adds an icon to each button from
 * that day's highest level. The fragment must be hosted by a TabbedWarningsActivity, and all day
 * arithmetic is counted from the moment the fragment object was created.
 */
package net.belrilor.meteireann.fragments;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.belrilor.meteireann.R;
import net.belrilor.meteireann.TabbedWarningsActivity;
import net.belrilor.meteireann.VolleySingleton;
import net.belrilor.meteireann.utils.FormattingHelper;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the weather warnings for today, tomorrow and the day after in three tabs.
 */
public class TabbedWarningsFragment extends Fragment {
    /**
     * Only cleared in onDetach; onButtonPressed forwards to it when it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    WarningDayAdapter warningDayAdapter;
    ViewPager2 viewPager;
    TabbedWarningsActivity activity;

    Button button1;
    Button button2;
    Button button3;

    /**
     * Fixed when the fragment object is built, so labels, header text and the third-day key all
     * come from this instant even if the screen stays open past midnight.
     */
    Date today = new Date();

    public TabbedWarningsFragment() {
        // Required empty public constructor
    }
   
    public static TabbedWarningsFragment newInstance(String param1, String param2) {
        TabbedWarningsFragment fragment = new TabbedWarningsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails with ClassCastException under any other host; setDayText and setUrl below
        // depend on it.
        activity = (TabbedWarningsActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tabbed_warnings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The buttons must be found before the adapter is set, because createFragment writes to
        // these fields.
        viewPager = view.findViewById(R.id.viewPager);
        button1 = view.findViewById(R.id.tabButton1);
        button2 = view.findViewById(R.id.tabButton2);
        button3 = view.findViewById(R.id.tabButton3);



        getResources().getDrawable(R.drawable.green_warning);



        // Passing the fragment ties the tab pages to this fragment's lifecycle rather than the
        // activity's.
        warningDayAdapter = new WarningDayAdapter(this);
        viewPager.setAdapter(warningDayAdapter);


        // Keeps the highlighted button and the header text in step when the user swipes between
        // pages.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                                                  @Override
                                                  public void onPageSelected(int position) {
                                                      super.onPageSelected(position);

                                                      setSelectedDay(position);
                                                  }
                                              }
        );

        // Runs on every view creation, so each recreation fetches the warnings again.
        setWeatherIcons();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * A host would implement this to receive onButtonPressed's Uri.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }



    public class WarningDayAdapter extends FragmentStateAdapter {


        public WarningDayAdapter(Fragment fragment){
            super(fragment);


        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Each page learns its day only through the "day" and "position" arguments set below.
            Fragment fragment = new WarningTabFragment();
            Bundle args = new Bundle();



                // The third day is keyed by its lowercase weekday name
                Date thirdDayDate = new Date(today.getTime() + (1000 * 3600 * 24 * 2));
                // The weekday name is taken in English whatever the device's locale, because the
                // lowercased result must match a top-level key in the warnings response.
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                String dayname = simpleDateformat.format(thirdDayDate);

                // Positions 0 and 1 use fixed keys; position 2 uses the weekday name, e.g.
                // "wednesday" when today is a Monday.
                if (position == 0) {
                    args.putString("day", "today");
                } else if (position == 1) {
                    args.putString("day", "tomorrow");
                } else if (position == 2) {
                    args.putString("day", dayname.toLowerCase());
                }

                args.putInt("position", position);



            // This setup runs again for every page created; repeating it just reapplies the same
            // font, labels and listeners.
            FormattingHelper.setGothamFont(getActivity(), button1);
            FormattingHelper.setGothamFont(getActivity(), button2);
            FormattingHelper.setGothamFont(getActivity(), button3);


            // One day is 1000*3600*24 = 86,400,000 ms and two days 172,800,000 ms, both within int
            // range. The "EE" labels use the device locale, unlike the English key above.
            button1.setText(new SimpleDateFormat("EE").format(today.getTime()));
            button2.setText(new SimpleDateFormat("EE").format(today.getTime() + (1000 * 3600 * 24)));
            button3.setText(new SimpleDateFormat("EE").format(today.getTime() + (1000 * 3600 * 24 * 2)));

                // setCurrentItem moving to another page also fires onPageSelected, so
                // setSelectedDay and the header update can run twice for one click with the same
                // result.
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelectedDay(0);
                       viewPager.setCurrentItem(0);
                       activity.setDayText("WARNINGS - " + new SimpleDateFormat("EE dd/MM/yyyy").format(today.getTime()));
                    }
                });

                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelectedDay(1);
                       viewPager.setCurrentItem(1);
                        activity.setDayText("WARNINGS - " + new SimpleDateFormat("EE dd/MM/yyyy").format(today.getTime()+(1000*3600*24)));

                    }

                });

                button3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelectedDay(2);
                       viewPager.setCurrentItem(2);
                        activity.setDayText("WARNINGS - " + new SimpleDateFormat("EE dd/MM/yyyy").format(today.getTime()+(1000*3600*24*2)));
                    }

                });

            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getItemCount() {
            // Matches the three buttons and the positions 0 to 2 handled in createFragment.
            return 3;
        }
    }




    /**
     * Sets the header to "WARNINGS - " followed by the weekday abbreviation and dd/MM/yyyy date of
     * the chosen day, then highlights that day's button.
     */
    private void setSelectedDay(int tab){
        Button active = null;
        if(tab==0){
            active = button1;

            activity.setDayText("WARNINGS - " + new SimpleDateFormat("EE dd/MM/yyyy").format(today.getTime()));
        } else if (tab==1){
            active = button2;

            activity.setDayText("WARNINGS - " + new SimpleDateFormat("EE dd/MM/yyyy").format(today.getTime()+(1000*3600*24)));
        } else if (tab==2){
            active = button3;
            activity.setDayText("WARNINGS - " + new SimpleDateFormat("EE dd/MM/yyyy").format(today.getTime()+(1000*3600*24*2)));
        } else {
            // Any tab outside 0 to 2 returns before the colours change, so active is never null
            // below.
            return;
        }

        // Every button is reset to navy first, so exactly one button ends up blue.
        button1.setBackgroundColor(getResources().getColor(R.color.metNavy));
        button2.setBackgroundColor(getResources().getColor(R.color.metNavy));
        button3.setBackgroundColor(getResources().getColor(R.color.metNavy));

        active.setBackgroundColor(getResources().getColor(R.color.metBlue));




    }





    /**
     * Adds a warning icon to the right of the chosen day's button. Positions outside 0 to 2 do
     * nothing.
     */
    public void setButtonWarningLevel(int position, String irishLevel){
        Button active = null;
        if(position==0){
            active=button1;
        } else if (position == 1){
            active = button2;
        } else if (position == 2){
            active = button3;
        } else {
            return;
        }

        // Matching is exact and case-sensitive. A level that matches none of these strings leaves
        // the button's current icon as it is.
        if(irishLevel.equals("red")){
            Drawable warningIcon = ContextCompat.getDrawable(getContext(), R.drawable.warningred);
            // setCompoundDrawables uses the drawable's existing bounds, so they are set here to an
            // 80 by 80 pixel square.
            warningIcon.setBounds(0, 0, 80, 80);
            active.setCompoundDrawables(null, null, warningIcon, null);
        } else if(irishLevel.equals("orange")){
            Drawable warningIcon = ContextCompat.getDrawable(getContext(), R.drawable.warningorange);
            warningIcon.setBounds(0, 0, 80, 80);
            active.setCompoundDrawables(null, null, warningIcon, null);
        } else if(irishLevel.equals("yellow")){
            Drawable warningIcon = ContextCompat.getDrawable(getContext(), R.drawable.warningyellow);
            warningIcon.setBounds(0, 0, 80, 80);
            active.setCompoundDrawables(null, null, warningIcon, null);
        } else if(irishLevel.equals("small-craft")){
            Drawable warningIcon = ContextCompat.getDrawable(getContext(), R.drawable.small_craft);
            warningIcon.setBounds(0, 0, 80, 80);
            active.setCompoundDrawables(null, null, warningIcon, null);
        } else if(irishLevel.equals("advisory")){
            Drawable warningIcon = ContextCompat.getDrawable(getContext(), R.drawable.weather_advisory);
            warningIcon.setBounds(0, 0, 80, 80);
            active.setCompoundDrawables(null, null, warningIcon, null);
        }

    }




    /**
     * Sends one GET for the daily warnings and sets the three button icons from each day's
     * "highestOverall" value.
     */
    private void setWeatherIcons(){
        MetJsonObjectRequest dailyWarningsRequest = new MetJsonObjectRequest(Request.Method.GET, getString(R.string.url_base_api) + "v3/warnings/daily/", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply that arrives after the fragment has left its activity has no buttons to
                // set.
                if (!isAdded()) return;
                try {
                    // A missing "fsd" key is ignored so that the icons are still set.
                    activity.setUrl(response.getString("fsd"));
                } catch (JSONException e) {
                }

                // Days are read in order, so the first missing key ends the whole block. If
                // "tomorrow" is missing, for example, neither the second nor the third button gets
                // an icon.
                try {


                    setButtonWarningLevel(0, response.getJSONObject("today").getJSONObject("warnings").getString("highestOverall"));
                    setButtonWarningLevel(1, response.getJSONObject("tomorrow").getJSONObject("warnings").getString("highestOverall"));


                    // Builds the same English lowercase weekday key that createFragment gives the
                    // third page.
                    Date date = new Date(today.getTime() + (1000 * 3600 * 24 * 2));
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                    String dayname = simpleDateformat.format(date);

                    // This reads the same path before setButtonWarningLevel does, so a missing
                    // third-day key throws here.
                    Log.i(":::hound", response.getJSONObject(dayname.toLowerCase()).getJSONObject("warnings").getString("highestOverall"));
                    setButtonWarningLevel(2, response.getJSONObject(dayname.toLowerCase()).getJSONObject("warnings").getString("highestOverall"));



                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the buttons keep whatever icons they already have.
                error.printStackTrace();
            }
        });
        // Turning caching off means each fetch asks the server again rather than reusing a stored
        // reply.
        dailyWarningsRequest.setShouldCache(false);
        VolleySingleton.getInstance(getContext()).getRequestQueue().add(dailyWarningsRequest);
    }





}
