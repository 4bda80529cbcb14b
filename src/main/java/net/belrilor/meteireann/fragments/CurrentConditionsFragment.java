package net.belrilor.meteireann.fragments;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import net.belrilor.meteireann.BaseActivity;
import net.belrilor.meteireann.Interfaces.MetCallback;
import net.belrilor.meteireann.R;
import net.belrilor.meteireann.utils.DataSingleton;

/**
 * Fragment showing the current weather conditions for the selected county.
 */
public class CurrentConditionsFragment extends Fragment implements MetCallback {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    TextView temperatureTextView, weatherDescriptionTextView, rainTextView, humidityTextView,pressureTextView,windSpeedTextView;
    AppCompatImageView tempImageView, currentIconImageView, windImageView;
    ViewFlipper viewFlipper;
    TextView currentConditionsTimeTextView;
    /**
     * Refreshes through downloadData trigger the callback again. showNext wraps around, so without
     * this flag each refresh would flip away from the data view.
     */
    boolean flipViewFlipperOnce = false;
    private String mParam1;
    private String mParam2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_current_conditions, container, false);

        tempImageView = view.findViewById(R.id.tempImageView);
        currentIconImageView = view.findViewById(R.id.currentIconImageView);
        windImageView=view.findViewById(R.id.windImageView);

        weatherDescriptionTextView = view.findViewById(R.id.weatherDescriptionTextView);
        temperatureTextView = view.findViewById(R.id.temperatureTextView);
        windSpeedTextView = view.findViewById(R.id.windSpeedTextView);
        rainTextView = view.findViewById(R.id.rainTextView);
        pressureTextView = view.findViewById(R.id.pressureTextView);
        humidityTextView = view.findViewById(R.id.humidityTextView);
        viewFlipper = view.findViewById(R.id.currentConditionsViewFlipper);
        // A new view starts on the loading child, so the next callback flips it again.
        flipViewFlipperOnce = false;
        currentConditionsTimeTextView = view.findViewById(R.id.currentConditionsTimeTextView);
        TextView locationTextView=view.findViewById(R.id.locationTextView);

        // The county is read once, when the view is created. Later callbacks do not update it.
        locationTextView.setText(DataSingleton.getDataSingleton().county);

        // The host activity must be a BaseActivity or this cast throws. Results arrive later
        // through metCallback with "SHORT".
        DataSingleton.downloadShortWeather((BaseActivity)getActivity(), this);

        // Inflate the layout for this fragment
        return view;
    }

    public void downloadData(){
        DataSingleton.downloadShortWeather((BaseActivity)getActivity(), this);
    }



    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void metCallback(String call) {

        // Only "SHORT" is handled and other strings are ignored. A null call throws
        // NullPointerException in the switch.
        switch (call) {
            case "SHORT":

                //only flip to the next view of the flipper once, on the first callback
                if(flipViewFlipperOnce==false)
                {
                    viewFlipper.showNext();
                    flipViewFlipperOnce=true;
                }

                    // The drawable name is "y" plus the symbol, so symbol 3 looks up y3. A failed
                    // lookup is ignored and the previous icon stays.
                    try {
                        //set the current weather icon
                        currentIconImageView.setImageResource(DataSingleton.getResId("y" + DataSingleton.getDataSingleton().symbolCurrent, R.drawable.class));
                    } catch (Exception e) {
                    }
                    weatherDescriptionTextView.setText(DataSingleton.getDataSingleton().weatherDescriptionCurrent);
                    // setRotation takes degrees clockwise. A non-numeric direction hides the
                    // arrow until a later callback brings a numeric one.
                    try {
                        //set wind graphic direction by angle deviation from north
                        windImageView.setRotation(Float.valueOf(DataSingleton.getDataSingleton().windDirectionCurrent));
                        windImageView.setVisibility(View.VISIBLE);
                    } catch (java.lang.NumberFormatException e) {
                        windImageView.setVisibility(View.GONE);
                    }


                temperatureTextView.setText(DataSingleton.getDataSingleton().temperatureCurrent);
                //set appropriate temperature colour indicators
                try {
                    // Bands: below 0 blue; 0 up to 10 yellow with black text; 10 up to 20 orange;
                    // 20 up to 30 red; white text outside the yellow band. For example 9.5 gives
                    // yellow and 10 gives orange. At 30 or above the image is left unchanged.
                    // Non-numeric text hides the circle until a later numeric one.
                    double temperatureDouble = Double.valueOf(DataSingleton.getDataSingleton().temperatureCurrent);
                    tempImageView.setVisibility(View.VISIBLE);
                    temperatureTextView.setTextColor(Color.WHITE);
                    if (temperatureDouble < 0) {
                        tempImageView.setImageResource(R.drawable.blue_circle);
                    } else if (temperatureDouble < 10) {
                        tempImageView.setImageResource(R.drawable.yellow_circle);
                        temperatureTextView.setTextColor(Color.BLACK);
                    } else if (temperatureDouble < 20) {
                        tempImageView.setImageResource(R.drawable.orange_circle);
                    } else if (temperatureDouble < 30) {
                        tempImageView.setImageResource(R.drawable.red_circle);
                    }
                } catch (java.lang.NumberFormatException e) {
                    tempImageView.setVisibility(View.GONE);
                temperatureTextView.setTextColor(Color.BLACK);
                }


                windSpeedTextView.setText(DataSingleton.getDataSingleton().windSpeedCurrent);


                // rainfallCurrent must be non-null. "2.4" shows "Rain\n2.4mm". "N/A" is rewritten
                // below so no unit is appended to it.
                rainTextView.setText("Rain" + "\n" + DataSingleton.getDataSingleton().rainfallCurrent + "mm");
                if (DataSingleton.getDataSingleton().rainfallCurrent.equals("N/A")) {
                    rainTextView.setText("Rain" + "\n" + "N/A");
                }

                // The same pattern as rain: "N/A" drops the % sign, and humidityCurrent must be
                // non-null.
                humidityTextView.setText("Humidity" + "\n" + DataSingleton.getDataSingleton().humidityCurrent + "%");
                if (DataSingleton.getDataSingleton().humidityCurrent.equals("N/A")) {
                    humidityTextView.setText("Humidity" + "\n" + "N/A");
                }

                // The same pattern again: "N/A" drops " hPa", and pressureCurrent must be
                // non-null.
                pressureTextView.setText("Pressure" + "\n" + DataSingleton.getDataSingleton().pressureCurrent + " hPa");
                if (DataSingleton.getDataSingleton().pressureCurrent.equals("N/A")) {
                    pressureTextView.setText("Pressure" + "\n" + "N/A");
                }

                currentConditionsTimeTextView.setText(DataSingleton.getDataSingleton().lastConditionsUpdateTime);

                break;

        }

    }

    /**
     * Interface for communicating interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
