/*
 * Binds a list of string maps to rows of the adapter_marine_simple layout, one row per map, with
 * the map's "label" value as the heading and its "text" value as the body. RecyclerView first
 * calls onCreateViewHolder, which inflates a row and keeps its two text views in a ViewHolder. It
 * then calls onBindViewHolder to fill those views for a position.
 */
package net.belrilor.meteireann.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrilor.meteireann.R;

/**
 * One row per entry of list, showing its "label" and its "text".
 */
public class MarineCrossingsAdapter extends RecyclerView.Adapter<MarineCrossingsAdapter.ViewHolder> {

    Activity activity;
    /**
     * Held by reference, not copied, so the row count follows any later change to the caller's
     * list.
     */
    ArrayList<HashMap<String, String>> list;

    public MarineCrossingsAdapter(Activity activity, ArrayList<HashMap<String, String>> list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the layout's size params apply.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_marine_simple, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        HashMap<String, String> item = list.get(position);
        holder.headingTextView.setText(item.get("label"));
        holder.textTextView.setText(item.get("text"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView headingTextView, textTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.headingTextView = itemView.findViewById(R.id.headingTextView);
            this.textTextView = itemView.findViewById(R.id.textTextView);
        }
    }
}
