/*
 * Lists inland lake forecasts in a RecyclerView. The list field gives the display order as keys
 * into map, and the map entry for each key supplies the area, wind, weather, visibility, overnight
 * winds and outlook texts. The row count is the size of list, so map can hold entries that list
 * does not name, and those entries are not shown.
 */
package net.belrilor.meteireann.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrilor.meteireann.R;
import net.belrilor.meteireann.VolleySingleton;

public class MarineInlandLakesAdapter extends RecyclerView.Adapter<MarineInlandLakesAdapter.ViewHolder> {

    Activity activity;
    /**
     * Gives the row order: position n shows map.get(list.get(n)). Every key in list must exist in
     * map, or binding fails on a null item.
     */
    ArrayList<Integer> list;
    HashMap<Integer, HashMap<String, String>> map;

    RequestQueue mRequestQueue;

    boolean noResults = false;

    public MarineInlandLakesAdapter(Activity activity, ArrayList<Integer> list, HashMap<Integer, HashMap<String, String>> map) {
        this.activity = activity;
        this.list = list;
        this.map = map;

        mRequestQueue = VolleySingleton.getInstance(activity).getRequestQueue();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Passing false for attachToRoot lets RecyclerView add the row itself while the parent
        // still supplies layout parameters.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_marine_inland_lakes, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // A missing key inside the item returns null, which TextView.setText shows as empty text.
        HashMap<String, String> item = map.get(list.get(position));
        holder.headingTextView.setText(item.get("area"));
        holder.windTextView.setText(item.get("wind"));
        holder.weatherTextView.setText(item.get("weather"));
        holder.visibilityTextView.setText(item.get("visibility"));
        holder.windsOvernightTextView.setText(item.get("windsOvernight"));
        holder.outlookTextView.setText(item.get("outlook"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the six text views once per inflated row, so binding only has to set their text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView headingTextView, windTextView, weatherTextView, visibilityTextView, windsOvernightTextView, outlookTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.headingTextView = itemView.findViewById(R.id.headingTextView);
            this.windTextView = itemView.findViewById(R.id.windTextView);
            this.weatherTextView = itemView.findViewById(R.id.weatherTextView);
            this.visibilityTextView = itemView.findViewById(R.id.visibilityTextView);
            this.windsOvernightTextView = itemView.findViewById(R.id.windsOvernightTextView);
            this.outlookTextView = itemView.findViewById(R.id.outlookTextView);
        }
    }
}
