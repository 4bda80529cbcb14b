/*
 * Shows each location search result as a button labelled with the row's "name" entry, where each
 * row is a string map with keys such as "LocationName", "lat", "lon", "province", "County" and
 * "id". Tapping a button copies that row's location into the shared DataSingleton, stores it as a
 * recent search in shared preferences, switches off the use-my-location flag in memory and in
 * preferences, and then hands control back through activity.returnToActivity(). As a MetCallback,
 * the adapter's metCallback opens MainActivity with a fade and finishes the current activity.
 */
package net.belrilor.meteireann.adapters;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrilor.meteireann.BaseActivity;
import net.belrilor.meteireann.Interfaces.MetCallback;
import net.belrilor.meteireann.MainActivity;
import net.belrilor.meteireann.R;
import net.belrilor.meteireann.VolleySingleton;
import net.belrilor.meteireann.utils.DataSingleton;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ViewHolder>
        implements MetCallback {

    ArrayList<HashMap<String,String>> list;
    BaseActivity activity;
    boolean noResults = false;

    RequestQueue mRequestQueue;


    /**
     * Keeps the caller's list reference, so the adapter reads whatever that list holds when rows
     * are counted and bound.
     */
    public SearchResultsAdapter(BaseActivity sa, ArrayList<HashMap<String,String>> l){
        list = l;
        activity = sa;
        mRequestQueue = VolleySingleton.getInstance(sa).getRequestQueue();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public Button theButton;
        public ViewHolder(View v, int viewType){
            super(v);

            theButton = v.findViewById(R.id.button);
        }
    }

    /**
     * Holds the one row bound to a button, so a tap acts on the row shown at bind time rather than
     * on a position looked up later.
     */
    public class ResultClickListener implements View.OnClickListener{
        HashMap<String,String> row;
        public ResultClickListener(HashMap<String,String> r){
            row = r;
        }
        @Override
        public void onClick(View v) {
            // If "lat" or "lon" is missing or not numeric, Double.valueOf throws, the remaining
            // steps are skipped and returnToActivity is not reached, although the name fields set
            // before that point keep their new values.
            try {
                DataSingleton.getDataSingleton().yOffsetToReturnTo = 0;
                DataSingleton dataSingleton = DataSingleton.getDataSingleton();
                dataSingleton.locationName = row.get("LocationName");
                dataSingleton.lat = Double.valueOf(row.get("lat"));
                dataSingleton.lon = Double.valueOf(row.get("lon"));
                // city gets the same "LocationName" value as locationName, not a separate key.
                dataSingleton.city = row.get("LocationName");
                dataSingleton.province = row.get("province");
                dataSingleton.county = row.get("County");
                // The coordinates are stored as the original strings from the row, not as the
                // parsed doubles.
                SharedPreferencesHelper.addRecentSearch(activity, row.get("id"),
                        row.get("LocationName"),
                        row.get("province"),
                        row.get("name"),
                        row.get("County"),
                        row.get("lat"),
                        row.get("lon"));
                SharedPreferencesHelper.getRecentSearches(activity);
                // The flag is set both in the singleton and in preferences, so the in-memory and
                // persisted values agree.
                DataSingleton.getDataSingleton().useMyLocation = false;
                SharedPreferencesHelper.saveUseMyLocationFlag(activity, false);


                Log.i("::::von result onclick", "hoot");
                Log.i("::::von------->", "" + DataSingleton.getDataSingleton().locationName + "`~" + DataSingleton.getDataSingleton().lat + "`~" + DataSingleton.getDataSingleton().lon + "`~");
                Log.i("::::von------->", "" + DataSingleton.getDataSingleton().city + "`~" + DataSingleton.getDataSingleton().province + "`~" + DataSingleton.getDataSingleton().county + "`~");

                // Runs last, so the returning screen sees the updated singleton and the saved
                // recent search.
                activity.returnToActivity();
            }catch(Exception ex){

            }
        }
    }

    @Override
    public SearchResultsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.adapter_search_results, parent, false);
        ViewHolder vh = new ViewHolder(v, 0);
        return vh;
    }


    @Override
    public void onBindViewHolder(SearchResultsAdapter.ViewHolder holder, final int position){
        holder.theButton.setText(list.get(position).get("name"));

        // A fresh listener is attached on every bind, replacing any listener left from a row
        // previously shown in this holder.
        holder.theButton.setOnClickListener(new ResultClickListener(list.get(position)));
    }


    @Override
    public int getItemCount(){
        return list.size();
    }

    @Override
    public void metCallback(String data) {
        // Clears useMyLocation before MainActivity starts, then finishes this activity so it is
        // removed from the back stack.
        Intent i = new Intent(activity, MainActivity.class);
        DataSingleton.getDataSingleton().useMyLocation = false;
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        activity.finish();
    }
}
