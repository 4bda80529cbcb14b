/*
 * Lists sea area forecasts in a RecyclerView, one row per map in list. Each row shows the area
 * name, then shows or hides each optional part by whether its key is present in the map. The
 * optional parts are two free texts, a small craft warning, wind, weather, swell and visibility.
 * Because rows are recycled, each bind sets the visibility of every optional part one way or the
 * other, so nothing hidden or shown for an earlier row carries over.
 */
package net.belrilor.meteireann.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrilor.meteireann.R;
import net.belrilor.meteireann.VolleySingleton;

public class MarineSeaAreaAdapter extends RecyclerView.Adapter<MarineSeaAreaAdapter.ViewHolder> {

    Activity activity;
    /**
     * Sets the row order and count; each map holds the texts for one sea area, keyed by the names
     * read in onBindViewHolder.
     */
    ArrayList<HashMap<String, String>> list;

    RequestQueue mRequestQueue;

    boolean noResults = false;

    public MarineSeaAreaAdapter(Activity activity, ArrayList<HashMap<String, String>> list) {
        this.activity = activity;
        this.list = list;

        mRequestQueue = VolleySingleton.getInstance(activity).getRequestQueue();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Passing false for attachToRoot lets RecyclerView add the row itself while the parent
        // still supplies layout parameters.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_marine, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        HashMap<String, String> item = list.get(position);
        // The heading is set on every bind; a missing name gives empty text.
        holder.headingTextView.setText(item.get("name"));

        // Only an absent key (null) hides a view. An empty string still shows an empty view. The
        // present branch shows the view again, as a recycled row may have hidden it.
        if (item.get("text") == null) {
            holder.textTextView.setVisibility(View.GONE);
        } else {
            holder.textTextView.setVisibility(View.VISIBLE);
            holder.textTextView.setText(item.get("text"));
        }

        if (item.get("text2") == null) {
            holder.text2TextView.setVisibility(View.GONE);
        } else {
            holder.text2TextView.setVisibility(View.VISIBLE);
            holder.text2TextView.setText(item.get("text2"));
        }

        // For the grouped parts, the whole layout is hidden or shown while the text goes into its
        // text view, so any other content in that layout follows the same visibility.
        if (item.get("smallCraftWarning") == null) {
            holder.smallCraftWarningLayout.setVisibility(View.GONE);
        } else {
            holder.smallCraftWarningLayout.setVisibility(View.VISIBLE);
            holder.smallCraftWarningTextView.setText(item.get("smallCraftWarning"));
        }

        // For example, a map with only name and wind shows the heading and the wind layout, and
        // hides both free texts and the other four layouts.
        if (item.get("wind") == null) {
            holder.windLayout.setVisibility(View.GONE);
        } else {
            holder.windLayout.setVisibility(View.VISIBLE);
            holder.windTextView.setText(item.get("wind"));
        }

        if (item.get("weather") == null) {
            holder.weatherLayout.setVisibility(View.GONE);
        } else {
            holder.weatherLayout.setVisibility(View.VISIBLE);
            holder.weatherTextView.setText(item.get("weather"));
        }

        if (item.get("swell") == null) {
            holder.swellLayout.setVisibility(View.GONE);
        } else {
            holder.swellLayout.setVisibility(View.VISIBLE);
            holder.swellTextView.setText(item.get("swell"));
        }

        if (item.get("visibility") == null) {
            holder.visibilityLayout.setVisibility(View.GONE);
        } else {
            holder.visibilityLayout.setVisibility(View.VISIBLE);
            holder.visibilityTextView.setText(item.get("visibility"));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView headingTextView, textTextView, text2TextView, windTextView, weatherTextView, visibilityTextView, smallCraftWarningTextView, swellTextView;
        TextView windsOvernightTextView, outlookTextView;
        LinearLayout windLayout, weatherLayout, visibilityLayout, smallCraftWarningLayout, swellLayout;

        /**
         * The looked-up fields are the ones that onBindViewHolder reads.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.headingTextView = itemView.findViewById(R.id.headingTextView);
            this.textTextView = itemView.findViewById(R.id.textTextView);
            this.text2TextView = itemView.findViewById(R.id.text2TextView);
            this.windTextView = itemView.findViewById(R.id.windTextView);
            this.weatherTextView = itemView.findViewById(R.id.weatherTextView);
            this.visibilityTextView = itemView.findViewById(R.id.visibilityTextView);
            this.smallCraftWarningTextView = itemView.findViewById(R.id.smallCraftWarningTextView);
            this.swellTextView = itemView.findViewById(R.id.swellTextView);
            this.windLayout = itemView.findViewById(R.id.windLayout);
            this.weatherLayout = itemView.findViewById(R.id.weatherLayout);
            this.visibilityLayout = itemView.findViewById(R.id.visibilityLayout);
            this.swellLayout = itemView.findViewById(R.id.swellLayout);
            this.smallCraftWarningLayout = itemView.findViewById(R.id.smallCraftWarningLayout);
        }
    }
}
