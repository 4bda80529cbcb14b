/*
 * Shows satellite imagery by fetching a list of image names from the web API, keeping them in srcs
 * and loading them into one image view with Picasso. The seek bar's maximum is set from the number
 * of images, and its listener methods are empty. The five buttons are only styled.
 */
package net.belrilor.meteireann;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.belrilor.meteireann.utils.FormattingHelper;
import net.belrilor.meteireann.web.MetJsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SatelliteActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    private ImageView imageView;
    public SeekBar seekBar;
    /**
     * Image file names in the order the API returned them.
     */
    private ArrayList<String> srcs = new ArrayList<>();

    Button irelandVisibleButton;
    Button irelandUkIrButton;
    Button irelandUkIrBwButton;
    Button irelandUkIrRadarButton;
    Button europeIrRadarButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_satellite);
        imageView = findViewById(R.id.satelliteImageView);
        seekBar = findViewById(R.id.seekBar);
        irelandVisibleButton = findViewById(R.id.irelandVisibleButton);
        irelandUkIrButton = findViewById(R.id.irelandUkIrButton);
        irelandUkIrBwButton = findViewById(R.id.irelandUkIrBwButton);
        irelandUkIrRadarButton = findViewById(R.id.irelandUkIrRadarButton);
        europeIrRadarButton = findViewById(R.id.europeIrRadarButton);
        FormattingHelper.setGothamFont(this, irelandVisibleButton);
        FormattingHelper.setGothamFont(this, irelandUkIrButton);
        FormattingHelper.setGothamFont(this, irelandUkIrBwButton);
        FormattingHelper.setGothamFont(this, irelandUkIrRadarButton);
        FormattingHelper.setGothamFont(this, europeIrRadarButton);
        downloadImages();
    }

    /**
     * Fetches the image list once when the screen is created; the response handler fills srcs and
     * sizes the seek bar.
     */
    private void downloadImages() {
        String url = getString(R.string.url_base_web) + "api/satellites/ireland/visible/";
        MetJsonArrayRequest req = new MetJsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        checkForBCMMessage(response);
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj = response.getJSONObject(i);
                                String src = obj.getString("src");
                                srcs.add(src);
                                // Every load targets the same view, and Picasso drops a view's
                                // earlier pending request when a new one starts, so the last image
                                // in the list is the one that stays.
                                Picasso.get().load(getString(R.string.url_base_web) + "images/satellite/" + src).into(imageView);
                            }
                            // With 12 images the bar runs from 0 to 11.
                            seekBar.setMax(srcs.size() - 1);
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

        // Volley stores no cached copy, so each fetch gets a fresh list from the network.
        req.setShouldCache(false);
        VolleySingleton.getInstance(SatelliteActivity.this).getRequestQueue().add(req);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
