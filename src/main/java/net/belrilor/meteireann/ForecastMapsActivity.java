/*
 * Shows animated forecast map layers on a GoogleMap, drawing one frame at a time chosen by a seek
 * bar. Each frame is either a semi-transparent tile overlay, whose tile URLs come from parallel
 * per-frame lists (src, server, modifiedTime), or, for the overview layer, a set of weather icon
 * markers. Volley requests fill those lists when the map becomes ready and when a layer button is
 * chosen; each response sets the seek bar range and moves to a start frame. A seek bar change
 * updates the day and time labels and redraws the map. While an overlay swap or a load is in
 * progress (the pending flag), the chosen frame waits in pendingIndex and is drawn when the old
 * overlay's delayed removal runs. Playback is a Timer that posts to a Handler, which advances the
 * seek bar; each tile request also starts a background task that preloads the next frames into
 * ImageLoader's caches.
 */
package net.belrilor.meteireann;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.belrilor.meteireann.mapping.buttons.MapButton;
import net.belrilor.meteireann.utils.CachingUrlTileProvider;
import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;
import net.belrilor.meteireann.web.MetJsonArrayRequest;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForecastMapsActivity extends BaseActivity implements
    OnMapReadyCallback, View.OnClickListener,
    SeekBar.OnSeekBarChangeListener {

  GoogleMap googleMap;

  ImageButton manualCloseImageButton;
  TextView manualMessageTextView;
  public TextView mapTypeTextView;
  TextView dayTextView;
  TextView timeTextView;
  public TextView legendTitleTextView;
  public TextView legendDescriptionTextView;

  AppCompatImageButton playButton;

  RelativeLayout manualLayout;

  AppCompatImageButton overviewImageButton;
  AppCompatImageButton radarImageButton;
  AppCompatImageButton rainfallImageButton;
  AppCompatImageButton windImageButton;
  AppCompatImageButton temperatureImageButton;
  AppCompatImageButton pressureImageButton;

  /**
   * One list per overview frame, each holding a weather code for every location, in the same order
   * as lats and lngs.
   */
  ArrayList<ArrayList<String>> icons = new ArrayList<ArrayList<String>>();
  /**
   * srcs, days, servers, modifiedTimes and times are parallel lists indexed by frame number;
   * servers and modifiedTimes are filled only by downloadLayerUrls.
   */
  public ArrayList<String> srcs = new ArrayList<>();
  ArrayList<String> days = new ArrayList<>();
  ArrayList<String> servers = new ArrayList<>();
  ArrayList<String> modifiedTimes = new ArrayList<>();
  ArrayList<String> times = new ArrayList<>();
  ArrayList<Double> lats = new ArrayList<>();
  ArrayList<Double> lngs = new ArrayList<>();

  public SeekBar seekBar;

  /**
   * 0 is overview, 1 radar, 2 rainfall, 3 wind, 4 temperature and 5 pressure, matching the
   * switches in setSelectedImage; starting at 1 makes onMapReady load the radar list first.
   */
  int selectedButtonIndex = 1;
  int iconWidth = 150;

  /**
   * Frame now shown; MetTileProvider copies it when built, and applyMarkers reads it.
   */
  public int index = 0;
  public String map = "radar";
  /**
   * True while an overlay swap or a list load is in progress; onProgressChanged then only records
   * the frame in pendingIndex instead of drawing it.
   */
  boolean pending = false;
  boolean isMapReady = false;
  /**
   * -1 means no frame is waiting to be drawn.
   */
  int pendingIndex = -1;
  LatLngBounds normalBounds = new LatLngBounds( new LatLng(51.12, -13.67), new LatLng(55.85, -3.07));
  /**
   * Max zoom per button index, applied in setSelectedImage; for example, temperature (4) allows
   * zoom 9.
   */
  int[] zoomMaxs = { 8, 8, 8, 8, 9, 6 };

  TimerTask mapRefreshTimerTask;
  /**
   * The playback handler ignores ticks until this reaches 1, so the first frame change comes one
   * period after play starts.
   */
  int playDelay = 0;

  int tilesRequested = 0;
  int tilesLoaded = 0;

  /**
   * While this map holds entries, the playback handler skips its tick; playStart replaces it with
   * an empty map.
   */
  Map<String,Long> pendingUrls = new HashMap<>();
  boolean skipFrame = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recent_rainfall);

    setUpClickListeners();
    
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Marker icons are scaled to a square of this size; for example, a 1080 px wide screen gives
    // (int)140.4 = 140 px.
    iconWidth = (int)(0.13 * metrics.widthPixels);

    manualLayout = findViewById(R.id.manualLayout);
    manualMessageTextView = findViewById(R.id.manualMessageTextView);

    overviewImageButton = findViewById(R.id.overviewImageButton);
    radarImageButton = findViewById(R.id.radarImageButton);
    rainfallImageButton = findViewById(R.id.rainfallImageButton);
    windImageButton = findViewById(R.id.windImageButton);
    temperatureImageButton = findViewById(R.id.temperatureImageButton);
    pressureImageButton = findViewById(R.id.pressureImageButton);

    mapTypeTextView = findViewById(R.id.mapTypeTextView);
    dayTextView = findViewById(R.id.dayTextView);
    timeTextView = findViewById(R.id.timeTextView);
    legendTitleTextView = findViewById(R.id.legendTitleTextView);
    legendDescriptionTextView = findViewById(R.id.legendDescriptionTextView);

    playButton = findViewById(R.id.playButton);
    playButton.setOnClickListener(this);

    seekBar=findViewById(R.id.seekBar);
    seekBar.setOnSeekBarChangeListener(this);

    overviewImageButton.setOnClickListener(this);
    radarImageButton.setOnClickListener(this);
    rainfallImageButton.setOnClickListener(this);
    windImageButton.setOnClickListener(this);
    temperatureImageButton.setOnClickListener(this);
    pressureImageButton.setOnClickListener(this);

    (findViewById(R.id.closeImageButton)).setOnClickListener(this);
    (findViewById(R.id.infoClickableLayout)).setOnClickListener(this);

    // The banner request runs on its own and does not depend on the map or the frame lists.
    checkForBannerMessage();

    // ImageLoader is a process-wide singleton, so it is initialised only the first time; the
    // preload task and onResume's cache clearing rely on it.
    if (!ImageLoader.getInstance().isInited()) {
      ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
      ImageLoader.getInstance().init(config);
    }

    // The stored description is parsed as HTML; when it is empty, the fixed radar text is shown
    // instead.
    String description = SharedPreferencesHelper.getContent(this, "Rainfall Radar");
    if (description.length() > 0) {
      legendDescriptionTextView.setText(Html.fromHtml(description));
    } else {
      legendDescriptionTextView.setText("Latest Rainfall Radar showing live rainfall and the last two hour's rainfall over Ireland, updated every 5 minutes.");
    }
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    // isMapReady gates the refresh timer task's call to refreshMap.
    isMapReady = true;
    // Starts at zoom 6.2; the camera target is then held inside normalBounds, and zoom is limited
    // to the range 6 to 11.
    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(53.1423, -7.6920), 6.2f));
    googleMap.setLatLngBoundsForCameraTarget(normalBounds);
    googleMap.setMaxZoomPreference(11.0f);
    googleMap.setMinZoomPreference(6.0f);

    // Returning true consumes every marker click, so the map does not open an info window or move
    // the camera.
    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
      @Override public boolean onMarkerClick(Marker marker) { return true; }
    });
    // The field is set before the download, because the response callbacks use it through
    // refreshMap and zoomOut.
    this.googleMap = googleMap;
    // Reloads the layer shown before the pause, radar on the first open.
    if (selectedButtonIndex == 0) { downloadOverview(); } else { downloadLayerUrls(map); }
  }

  TileOverlay tileOverlay;

  /**
   * Builds a tile provider for the current frame and adds it on top. The previous overlay stays on
   * the map for 400 ms before it is removed, so the old frame stays visible while the new tiles
   * load.
   */
  private synchronized void applyOverlay(GoogleMap googleMap, boolean isForward) {
    // Until delayedDeleteLayer's runnable clears it, later slider moves are queued rather than
    // drawn.
    pending = true;
    resetTileTrackers();
    // For server S and map "radar" this gives S + "/api/maps/radar/"; when no server is known for
    // the frame, S is "" and the prefix starts at "/api/maps/".
    String prediction_urls = getServerForFrame(index) + "/api/maps/" + map + "/";
    Log.i("oo:::-", prediction_urls);
    // modifiedTimes must hold an entry for index, so this is only reached after a layer list has
    // loaded.
    MetTileProvider tileprovider = new MetTileProvider(this, 256, 256, prediction_urls, modifiedTimes.get(index));
    TileOverlay overlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileprovider));
    // A transparency of 0.4 leaves tiles 60% opaque.
    overlay.setTransparency(0.4f);
    delayedDeleteLayer(400, tileOverlay, overlay);
    // Holds the newest overlay; the one it replaces was handed to delayedDeleteLayer above.
    tileOverlay = overlay;
  }

  /**
   * Posts the removal of overlay through a Handler on the calling thread's looper. When it runs,
   * it ends the pending state and draws any frame that was queued meanwhile.
   */
  public  void delayedDeleteLayer(int DELAY, final TileOverlay overlay, final TileOverlay overlay2){
    Runnable r = new Runnable() {
      @Override
      public void run() {
        if(overlay!=null) {
          overlay.remove();
        }
        pending = false;
        // A frame the slider chose during the swap is drawn now.
        if (pendingIndex != -1) {
          pendingIndex = -1;
          refreshMap(true);
        }
      }

    };

    Handler h = new Handler();
    h.postDelayed(r, DELAY);
  }


  /**
   * Clears everything on the map, including overlays and zoomOut's location marker, then adds one
   * marker per location for frame index. The icon is the drawable named "y" plus the weather code.
   * A location whose icon lookup or decode throws is skipped without a marker.
   */
  private void applyMarkers(GoogleMap googleMap) {
    if (googleMap != null) {
      googleMap.clear();
    }
    for (int i = 0; i < lats.size(); i++) {
      try {
        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(lats.get(i), lngs.get(i))).title("");
        Bitmap b = BitmapFactory.decodeResource(getResources(), DataSingleton.getResId("y" + icons.get(index).get(i), R.drawable.class));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(b, iconWidth, iconWidth, false)));
        markerOptions.anchor(0.5f, 0.5f);
        googleMap.addMarker(markerOptions);
      } catch (Exception e) { }
    }
    if (tileOverlay!=null) {
      tileOverlay.remove();
    }
  }

  @Override public void onResume() {
    super.onResume();
    // Set so that slider changes made before the reload finishes are queued in pendingIndex.
    pending = true;
    // A new Timer is needed on each resume because onPause cancels the previous one, and a
    // cancelled Timer cannot schedule again.
    mapRefreshTimer = new Timer();
    mapRefreshTimerTask = new TimerTask() {
      @Override public void run() {
        runOnUiThread(new Runnable() {
          public void run() {
            if (pending && isMapReady) {
              refreshMap(true);
            }
            pending = false;
          }
        });
      }
    };
    // On a return to a map that is already set up, jumps the slider to the last frame.
    if (googleMap != null && isMapReady) {
      seekBar.setProgress(srcs.size() - 1);
    }

    // Both caches are emptied on every resume, so tiles preloaded earlier are downloaded again.
    ImageLoader.getInstance().clearDiskCache();
    ImageLoader.getInstance().clearMemoryCache();

    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
    // onMapReady runs again after each resume. It re-centres the camera and reloads the shown
    // layer's list.
    mapFragment.getMapAsync(this);
  }

  private void downloadLayerUrls(final String layer_id) {
    // Fresh lists replace the old ones, so frames of the previous layer are not mixed into the new
    // one.
    srcs = new ArrayList<>();
    days = new ArrayList<>();
    times = new ArrayList<>();
    servers = new ArrayList<>();
    modifiedTimes = new ArrayList<>();

    // Each array element is one frame. "src" is required, and a missing one throws JSONException
    // and ends parsing; the other keys are read through safeGetJsonString.
    MetJsonArrayRequest request = new MetJsonArrayRequest(Request.Method.GET,
        getString(R.string.url_base_api) + "maps/" + layer_id + "/",
        null,
        new Response.Listener<JSONArray>() {
          @Override
          public void onResponse(JSONArray mData) {
            checkForBCMMessage(mData);
            try {
              for (int i = 0; i < mData.length(); i++) {
                JSONObject jsonObject = mData.getJSONObject(i);
                String src = jsonObject.getString("src");
                srcs.add(src);
                days.add(DataSingleton.safeGetJsonString(jsonObject, "dayName") + " " + DataSingleton.safeGetJsonString(jsonObject, "mapDate"));
                times.add(DataSingleton.safeGetJsonString(jsonObject, "mapTime"));
                servers.add(DataSingleton.safeGetJsonString(jsonObject, "server"));
                modifiedTimes.add(DataSingleton.safeGetJsonString(jsonObject, "modifiedTime"));
              }
              // Progress runs from 0 to n-1, one value per frame.
              seekBar.setMax((srcs.size() - 1));
              zoomOut();

              // Cleared before the slider moves, so onProgressChanged draws the start frame at
              // once instead of queuing it.
              pending = false;
              // With 24 frames, radar starts at frame 23; the other layers start at 0.
              int scroll_to_position = (selectedButtonIndex == 1 && srcs.size() > 0 ? srcs.size() - 1 : 0); // last frame for radar, first frame otherwise

              // The slider is already at this position, so setProgress would not report a change;
              // the handler is called directly instead.
              if (index == scroll_to_position) {
                onProgressChanged(seekBar, scroll_to_position, false);
              } else {
                if (selectedButtonIndex == 1) {
                  // Progress srcs.size() is one past the last frame; onProgressChanged maps that
                  // value to the last frame, for example 24 to 23.
                  seekBar.setProgress(srcs.size()); // force changed event
                } else {
                  seekBar.setProgress(scroll_to_position);
                }
              }
              if (!days.isEmpty()) {
                dayTextView.setText(days.get(scroll_to_position));
                timeTextView.setText(times.get(scroll_to_position));
              }

            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        },
        new Response.ErrorListener(){
          @Override
          public void onErrorResponse(VolleyError volleyError){
            volleyError.printStackTrace();
          }
        }
      );
      // Caching is off, so each load fetches the current frame list.
      request.setShouldCache(false);
      VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Loads the overview frames into icons, days, times, lats and lngs; servers and modifiedTimes
     * are left as they are.
     */
    private void downloadOverview() {
      icons = new ArrayList<>();
      srcs = new ArrayList<>();
      days = new ArrayList<>();
      times = new ArrayList<>();
      lngs = new ArrayList<>();
      lats = new ArrayList<>();

      // The response is an array of frames, each an array of locations with weather, lat, lng and
      // date fields. Positions come from frame 0 only, and each frame's day and time come from its
      // first location.
      MetJsonArrayRequest request = new MetJsonArrayRequest(Request.Method.GET,
          getString(R.string.url_base_api) + "maps/overview/",
          null,
          new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray mData) {
              try {
                checkForBCMMessage(mData);
                for (int i = 0; i < mData.length(); i++) {
                  JSONArray frameLocations = mData.getJSONArray(i);
                  ArrayList<String> sequence_icons = new ArrayList<String>();
                  for(int j=0;j<frameLocations.length();j++) {
                    JSONObject jsonObject = frameLocations.getJSONObject(j);
                    sequence_icons.add(jsonObject.getString("weather"));
                    if (i == 0) {
                      lats.add(Double.valueOf(jsonObject.getString("lat")));
                      lngs.add(Double.valueOf(jsonObject.getString("lng")));
                    }
                    if (j == 0) {
                      ForecastMapsActivity.this.days.add(DataSingleton.safeGetJsonString(jsonObject, "dayName") + " " + DataSingleton.safeGetJsonString(jsonObject, "appLocalDate"));
                      ForecastMapsActivity.this.times.add(DataSingleton.safeGetJsonString(jsonObject, "appLocalTime"));
                    }
                  }
                  icons.add(sequence_icons);
                }
                dayTextView.setText(days.get(0));
                timeTextView.setText(times.get(0));
                seekBar.setProgress(0);
                // The maximum equals the frame count, one above the last index; for 10 frames,
                // progress 10 shows frame 9.
                seekBar.setMax((days.size()));
                Log.i("SUM__days", String.valueOf(days.size()));
                Log.i("SUM__icons", String.valueOf(icons.size()));
                // Markers are drawn first, because applyMarkers clears the map; zoomOut then adds
                // the location marker so that it stays.
                refreshMap(true);

                zoomOut();
                pending = false;
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          },
          new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError){
              volleyError.printStackTrace();
            }
          }
        );
        request.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
      }


      /**
       * Playback timer; playStart replaces it and playStop cancels it.
       */
      Timer timer = new Timer();
      public boolean isTimerRunning = false;
      /**
       * Created with the activity on the main thread, so its messages run there. Each tick moves
       * one frame forward, and past the slider's maximum it stops playback and rewinds index to 0.
       */
      public Handler mHandler = new Handler() {
        @Override public void handleMessage(Message m) {
          if (playDelay < 1) {
            playDelay++;
            return;
          }
          if (pendingUrls.size() > 0) { return; }
          index++;
          // For overview, the maximum is the frame count, so the step past the last frame is
          // mapped back to it, and the last frame stays for one more tick.
          if (seekBar.getMax() >= index) {
            if (pendingUrls.size() == 0) {
              seekBar.setProgress(index);
            } else {
              skipFrame = true;
            }
          } else {
            playStop();
            index = 0;
          }
        }
      };

      @Override
      public void onPause()
      {
        super.onPause();
        // Stops the refresh timer; onResume makes a new one.
        mapRefreshTimer.cancel();
      }

      @Override
      protected void onDestroy() {
        super.onDestroy();
        // Playback is not restarted on resume, so its Timer is cancelled only here.
        timer.cancel();
      }

      @Override protected String nameOfActivity() {
        return "Forecast maps";
      }

      @Override
      public void onBackPressed() {
        // While the legend is open, back closes it and the icon list instead of leaving the
        // activity.
        if (findViewById(R.id.legendLayout).getVisibility()==View.VISIBLE) {
          findViewById(R.id.iconslist).setVisibility(View.GONE);
          findViewById(R.id.legendLayout).setVisibility(View.GONE);
        } else {
          super.onBackPressed();
        }
      }

      @Override
      public void onClick(View v) {
        // Every registered view is dispatched by its id to MapButton.buttonFor.
        MapButton.buttonFor(v.getId(), this).onClick();
      }

      Timer mapRefreshTimer = new Timer();

      /**
       * Keeps the screen on during playback and ticks every 2200 ms for wind and every 2000 ms for
       * the other layers. Ticks start at once, but the handler skips the first one.
       */
      public void playStart() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playDelay = 0;
        pendingUrls = new HashMap<String, Long>();
        playButton.setImageResource(R.drawable.pause);
        isTimerRunning = true;
        timer = new Timer();
        if (map.equals("wind")) {
          timer.scheduleAtFixedRate(new TimerTask() { public void run() { mHandler.obtainMessage(1).sendToTarget(); }}, 0, 2200);
        } else {
          timer.scheduleAtFixedRate(new TimerTask() { public void run() { mHandler.obtainMessage(1).sendToTarget(); }}, 0, 2000);
        }
      }

      /**
       * A cancelled Timer cannot be reused, so playStart always creates a new one; cancelling an
       * already cancelled timer has no effect.
       */
      public void playStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isTimerRunning = false;
        playButton.setImageResource(R.drawable.play);
        timer.cancel();
        timer.purge();
      }

      /**
       * Each provider is bound to one frame: frame copies index when the provider is built, so its
       * tiles stay on that frame after the slider moves.
       */
      public class MetTileProvider extends CachingUrlTileProvider {

        String url;
        String modifiedTime;
        int frame = index;

        public MetTileProvider(Context context, int i, int j, String prediction_urls, String modifiedTime) {
          // The sizes, 256 by 256 from applyOverlay, are passed on unchanged.
          super(context, i, j);
          this.url = prediction_urls;
          this.modifiedTime = modifiedTime;
        }

        /**
         * The returned URL is base + src + "/x/y/zoom/" + modifiedTime. For x=3, y=5, zoom=7 the
         * fragment is "/3/5/7/". src and modifiedTime are those of the frame that was current when
         * this provider was made.
         */
        @Override
        public String getTileUrl(int x, int y, int zoom) {
          String requestfragment = String.format("/%d/%d/%d/", x, y, zoom);
          String tile_url = url + srcs.get(frame) + requestfragment;

          // Preload the tiles of the following frames in the background
          MyTask task = new MyTask();
          task.execute(
              url,
              getServerForFrame(frame + 1) + "/api/maps/" + map + "/",
              getServerForFrame(frame + 2) + "/api/maps/" + map + "/",
              getServerForFrame(frame + 3) + "/api/maps/" + map + "/",
              getServerForFrame(frame + 4) + "/api/maps/" + map + "/",
              requestfragment,
              String.valueOf(frame),
              map
          );
          // Zoom levels outside 3 to 16 get null; the preload for them has already been started
          // above.
          if (!checkTileExists(x, y, zoom)) { return null; }
          return tile_url + modifiedTime;
        }

        private boolean checkTileExists(int x, int y, int zoom) {
          int minZoom = 3;
          int maxZoom = 16;
          if ((zoom < minZoom || zoom > maxZoom)) {
            return false;
          }
          return true;
        }
      }

      /**
       * params[0] to params[4] are base URLs for frames current to current+4, params[5] is the
       * tile fragment, params[6] the current frame and params[7] the layer id. Loads tiles
       * synchronously into ImageLoader's memory and disk caches.
       */
      class MyTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
          String url = params[0];
          int lookahead_max = 5;
          String requestfragment = params[5];
          int index_of_current = Integer.parseInt(params[6]);
          int number_of_images_remaining = srcs.size() - 1 - index_of_current;
          String target_map = params[7];

          // This is the smaller of 5 and the frames after the current one; with 24 frames and
          // current 20, lookahead is 3, so frames 20, 21 and 22 are loaded.
          int lookahead = (number_of_images_remaining > lookahead_max ? lookahead_max : number_of_images_remaining);
          DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
          builder.cacheInMemory(true).cacheOnDisk(true);
          DisplayImageOptions options = builder.build();

          for (int i = 0; i < lookahead; i++) {
            // Stops as soon as the user has switched layers since the task started.
            if (!target_map.equals(map)) { return ""; }
            int target_index = index_of_current + i;
            if (target_index > srcs.size()) { return ""; }
            String imageUri = params[i] + srcs.get(target_index) + requestfragment + modifiedTimes.get(target_index);
            ImageLoader.getInstance().loadImageSync(imageUri, options);
          }
          return "";
        }
      }

      public void resetTileTrackers() {
        tilesRequested = 0;
        tilesLoaded = 0;
      }

      /**
       * Changes layer button: ignores a repeat press, stops playback, clears the map, sets the
       * zoom cap, swaps the button icons and loads the frame list for the current map value.
       */
      public void setSelectedImage(int button_index) {
        if (button_index == selectedButtonIndex) { return; }

        playStop();

        if (googleMap != null) {
          googleMap.clear();
        }

        googleMap.setMaxZoomPreference(zoomMaxs[button_index]);

        // The new button is highlighted first; the old one is reset in the next switch, before
        // selectedButtonIndex changes.
        switch(button_index) {
          case 0: overviewImageButton.setImageResource(R.drawable.overview_selected); break;
          case 1: radarImageButton.setImageResource(R.drawable.rainfall_radar_selected); break;
          case 2: rainfallImageButton.setImageResource(R.drawable.rainfall_selected); break;
          case 3: windImageButton.setImageResource(R.drawable.wind_selected); break;
          case 4: temperatureImageButton.setImageResource(R.drawable.temp_selected); break;
          case 5: pressureImageButton.setImageResource(R.drawable.pressure_selected); break;
        }
        switch(selectedButtonIndex) {
          case 0: overviewImageButton.setImageResource(R.drawable.overview); break;
          case 1: radarImageButton.setImageResource(R.drawable.rainfall_radar); break;
          case 2: rainfallImageButton.setImageResource(R.drawable.rainfall); break;
          case 3: windImageButton.setImageResource(R.drawable.wind); break;
          case 4: temperatureImageButton.setImageResource(R.drawable.temp); break;
          case 5: pressureImageButton.setImageResource(R.drawable.pressure); break;
        }

        if (button_index == 0) {
          downloadOverview();
        } else {
          if (button_index > 0) {
            downloadLayerUrls(map);
          }
        }
        // Volley delivers responses later on the main thread, so the response code sees this new
        // value, for example when choosing the radar start frame.
        selectedButtonIndex = button_index;
        pending = true;
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, final int new_index, boolean fromUser) {
        // A progress equal to the frame count means the last frame. For 8 frames, 8 becomes 7.
        // With no frames that gives -1, and nothing is shown.
        int p = (new_index == days.size() ? new_index - 1 : new_index);
        // This rejects the -1 that an empty list yields and any progress beyond the known frames.
        if (p < 0 || p >= days.size()) { return; }
        // Locks the same monitor as applyOverlay.
        synchronized (this) {
          if (days.size() > p) {
            if (days.get(p) != null) {
              dayTextView.setText(days.get(p));
            }
          }
          if (times.size() > p) {
            if (times.get(p) != null) {
              timeTextView.setText(times.get(p));
            }
          }
        }
        index = p;
        // Only the latest queued frame is kept; delayedDeleteLayer's runnable draws it.
        if (pending) {
          index = p; // set anyway
          pendingIndex = p;
        } else {
          pendingIndex = -1;
          refreshMap(true);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) { }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) { }

      @Override
      public void returnToActivity() {
        Intent intent = new Intent(ForecastMapsActivity.this, ForecastMapsActivity.class);
        if (locationManager != null) {
          locationManager.removeUpdates(metLocationListener);
        }
        locationManager = null;
        metLocationListener = null;
        ForecastMapsActivity.this.startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        ForecastMapsActivity.this.finish();
      }

      /**
       * Overview frames become markers, and the five listed layer ids become tile overlays; any
       * other id draws nothing.
       */
      public void refreshMap(boolean is_forward) {
        if (map.equals("overview")) {
          applyMarkers(googleMap);
        } else {
          if (
              map.equals("radar")
                  || map.equals("wind")
                  || map.equals("temperature-app")
                  || map.equals("rainfall")
                  || map.equals("pressure-atl")
          ) {
            applyOverlay(googleMap, is_forward);
          }
        }
      }

      /**
       * Animates the camera to the location held in DataSingleton at zoom 7 and adds an azure
       * marker there.
       */
      private void zoomOut() {
        final Double lat = DataSingleton.getDataSingleton().lat;
        final Double lng = DataSingleton.getDataSingleton().lon;
        final float DEFAULT_ZOOM = 7.0f;
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat.doubleValue(), lng.doubleValue()), DEFAULT_ZOOM));
        googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
      }

      /**
       * Returns "" past the end of the list. An empty entry falls back to the base API URL with a
       * trailing "/api/" removed, so applyOverlay's "/api/maps/" is not doubled.
       */
      private String getServerForFrame(int index) {
        if (index >= servers.size()) { return ""; }
        if (servers.get(index).equals("")) { return getString(R.string.url_base_api).replaceAll("/api/$", ""); }
        return servers.get(index);
      }

      /**
       * Fetches warnings and, when warnings.map.exists is true, shows its HTML content with
       * clickable links on the given background colour.
       */
      private void checkForBannerMessage() {
        Log.i(":::+++", "upp!");
        MetJsonObjectRequest request = new MetJsonObjectRequest(
          Request.Method.GET,
          getString(R.string.url_base_api) + "v3/warnings?src=android&version=20510&env=prod",
          null,
          new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
              checkForBCMMessage(jsonObject);
              try {
                JSONObject warningsJsonObject = jsonObject.getJSONObject("warnings");
                if (warningsJsonObject.has("map") && warningsJsonObject.getJSONObject("map").getBoolean("exists")) {
                  // The value is discarded, but a missing updated_at still throws and leaves the
                  // banner hidden.
                  warningsJsonObject.getJSONObject("map").getString("updated_at");
                  String background_hex = warningsJsonObject.getJSONObject("map").getJSONObject("background").getString("hex");
                  manualLayout.setBackgroundColor(Color.parseColor(background_hex));
                  // Replaces each run of three backslashes with two.
                  String message = warningsJsonObject.getJSONObject("map").getString("content").replace("\\\\\\", "\\\\");
                  // The compact mode flag exists only from Android N; older versions use the
                  // one-argument form.
                  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    manualMessageTextView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
                  } else {
                    manualMessageTextView.setText(Html.fromHtml(message));
                  }
                  manualMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                  manualMessageTextView.setVisibility(View.VISIBLE);
                  findViewById(R.id.manualLayout).setVisibility(View.VISIBLE);
                }
              } catch(JSONException e) {
                e.printStackTrace();
              }
            }
          }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError){
              volleyError.printStackTrace();
            }
          });

        request.setShouldCache(false);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
      }

    }
