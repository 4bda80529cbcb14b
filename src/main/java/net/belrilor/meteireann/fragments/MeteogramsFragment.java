/*
 * Hosts a ten-page ViewPager2 whose pages are MeteogramDayFragment children, each made by the
 * inner adapter for today plus the page index. Swiping is turned off. The prev and next buttons
 * move one page and set the host activity's heading to that page's date, counted from the Date
 * captured when this fragment was created. onViewCreated takes the starting page from
 * MeteogramActivity.getSelectedDay, which replaces any day read from the arguments in onCreate or
 * onCreateView. setBottomText shows a message that then fades out.
 */
package net.belrilor.meteireann.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.belrilor.meteireann.MeteogramActivity;
import net.belrilor.meteireann.R;
import net.belrilor.meteireann.utils.FormattingHelper;

public class MeteogramsFragment extends Fragment{
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    ViewPager2 viewPager;
    Button prevButton;
    Button nextButton;
    MeteogramAdapter meteogramAdapter;
    /**
     * Set in onCreate. The cast throws ClassCastException if the host is not a MeteogramActivity.
     */
    MeteogramActivity activity;


    TextView bottomTextView;

    /**
     * Captured when the fragment instance is created. The button labels count days from it, while
     * the adapter uses a new Date for each page it builds.
     */
    Date today = new Date();
    private OnFragmentInteractionListener mListener;

    View warningLabel;
    View warningLine;
    View precipitationLayout;

    private String mParam1;
    private String mParam2;
    /**
     * Starting page index. Its final value comes from the activity in onViewCreated.
     */
    private int day = 0;
    public MeteogramsFragment(int day)
    {
        this.day = day;
    }

    public MeteogramsFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment; the parameters are not used.
     *
     * @return A new instance of fragment MeteogramsFragment.
     */
    public static MeteogramsFragment newInstance(String param1, String param2) {
        MeteogramsFragment fragment = new MeteogramsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        this.activity = (MeteogramActivity) getActivity();
        if (getArguments() != null) {
            // getInt returns 0 when the "day" key is absent.
            day = getArguments().getInt("day");
            Log.i(":::okokkoff", "oo"+ day);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {

            day = getArguments().getInt("day");
            Log.i(":::owaaay", "oo"+ day);
        }

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_meteograms, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {

        // Overrides the value from the constructor or the arguments.
        day = ((MeteogramActivity)getActivity()).getSelectedDay();

        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setUserInputEnabled(false); //disable swiping
        prevButton = view.findViewById(R.id.prevButton);
        nextButton = view.findViewById(R.id.nextButton);
        bottomTextView = view.findViewById(R.id.bottomTextView);

        warningLabel = view.findViewById(R.id.warningLabel);
        warningLine = view.findViewById(R.id.warningLine);
        precipitationLayout = view.findViewById(R.id.precipitationLayout);

        // Passing this fragment makes each page a child fragment, which MeteogramDayFragment
        // relies on when it casts getParentFragment to this class.
        meteogramAdapter = new MeteogramAdapter(this);
        viewPager.setAdapter(meteogramAdapter);

        // Only prev is hidden for the first page. Next keeps its visibility even when the start
        // page is the last one.
        if(day == 0) prevButton.setVisibility(View.INVISIBLE);
        viewPager.setCurrentItem(day);


        // The callback only calls super, so page changes have no extra effect here.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decremented before the label is built, so the label shows the new page's date.
                // For example, from page 3, pos becomes 2 and the label is today plus 2 days.
                int pos = viewPager.getCurrentItem();

                if(pos == 0)
                {
                    return;
                }
                viewPager.setCurrentItem(--pos);
                nextButton.setVisibility(View.VISIBLE);
                // One day is 1000L * 3600 * 24 = 86,400,000 ms. The long literal keeps the product
                // from overflowing int. Unlike the adapter's Calendar.add, this adds fixed 24-hour
                // steps, and the day name uses the default locale.
                activity.setDayText("WARNINGS - " + new SimpleDateFormat("EE dd/MM/yyyy").format(today.getTime() + 1000L * 3600 * 24 * pos));

                if(viewPager.getCurrentItem() == 0)
                {
                    prevButton.setVisibility(View.INVISIBLE);
                }

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = viewPager.getCurrentItem();

                // The next button stops at the last page, 9. Moving from 8 to 9 hides it with GONE,
                // which removes its space from the layout, while prev uses INVISIBLE, which keeps
                // its space.
                if(pos == 9)
                {
                    return;
                }

                prevButton.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(pos + 1);

                if(pos == 8)
                {
                    nextButton.setVisibility(View.GONE);
                }

                // Uses pos + 1, the page just selected. For example, from page 0 the label shows
                // today plus 1 day.
                activity.setDayText("WARNINGS - " + new SimpleDateFormat("EE dd/MM/yyyy").format(today.getTime() + 1000L * 3600 * 24 * (pos + 1)));
            }
        });


        FormattingHelper.setGothamFont(getActivity(), prevButton);
        FormattingHelper.setGothamFont(getActivity(), nextButton);
    }


    /**
     * Each call sets the text fully visible and fades it to transparent over 2400 ms. fillAfter
     * keeps it invisible after the fade until the next call starts a new animation.
     */
    public void setBottomText(String text)
    {
        bottomTextView.setText(text);
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(2400);
        anim.setFillAfter(true);
        bottomTextView.startAnimation(anim);
    }




    public class MeteogramAdapter extends FragmentStateAdapter
    {

        public MeteogramAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // A new day fragment is made for each position. Its arguments carry position, day (the
            // same value) and the date string.
            Fragment fragment = new MeteogramDayFragment();



            // Adds position calendar days to the current moment, e.g. position 2 gives the date
            // two days after today, formatted as yyyy-MM-dd.
            Date today = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(today);
            cal.add(Calendar.DATE, position);
            Date yourDate = cal.getTime();
            String dateString = new SimpleDateFormat("yyyy-MM-dd").format(yourDate);

            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putInt("day", position);

            Log.i("honk",  String.valueOf(position));



            args.putString("date", dateString.toString());
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getItemCount() {
            // Ten pages, indices 0 to 9. This matches the 8 and 9 checks in the next button
            // handler.
            return 10;
        }
    }


    /**
     * Callback for interactions with this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
