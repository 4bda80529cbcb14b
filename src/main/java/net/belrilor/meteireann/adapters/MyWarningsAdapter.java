/*
 * Lists the user's warning subscriptions, one row per map in subscriptions, each showing an area
 * name, a warning type and a level icon. Tapping a row opens the edit screen with that row's
 * position. Area and type codes from each map become display names through the reverse maps held
 * by DataSingleton.
 */
package net.belrilor.meteireann.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrilor.meteireann.EditWarningActivity;
import net.belrilor.meteireann.R;
import net.belrilor.meteireann.utils.DataSingleton;

public class MyWarningsAdapter extends RecyclerView.Adapter<MyWarningsAdapter.ViewHolder> {

    Activity activity;
    /**
     * Position n binds subscriptions.get(n). Each map needs regions and level keys, since both
     * values are dereferenced, and warningType is read for every region except EI8.
     */
    ArrayList<HashMap<String, String>> subscriptions;
    HashMap<Integer, HashMap<String, String>> map;
    ArrayList<Integer> list;

    public MyWarningsAdapter(Activity activity, ArrayList<Integer> list, ArrayList<HashMap<String, String>> subscriptions) {
        this.activity = activity;
        this.subscriptions = subscriptions;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_my_warnings, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Final copy for the click listener. The listener is replaced on each bind, so a recycled
        // row opens the subscription it now shows.
        final int finalPosition = position;
        HashMap<String, String> mapItem = subscriptions.get(finalPosition);

        holder.theLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(activity, EditWarningActivity.class);
                // The subscriptionId extra carries the row position rather than any value from the
                // map.
                intent.putExtra("subscriptionId", finalPosition);
                activity.startActivity(intent);
            }
        });

        holder.locationTextView.setText(DataSingleton.getDataSingleton().areaReverseMap.get(mapItem.get("regions")));
        // The EI8 region code shows the text "All Marine" and ignores warningType.
        if (mapItem.get("regions").equals("EI8")) {
            holder.typeTextView.setText("All Marine");
        } else {
            holder.typeTextView.setText(DataSingleton.getDataSingleton().typeReverseMap.get(mapItem.get("warningType")));
        }

        String level = mapItem.get("level");
        // Only lower-case or capitalised colour names match. Any other value, such as all
        // capitals, sets no image, so a recycled row keeps its previous icon.
        if (level.equals("orange") || level.equals("Orange")) {
            holder.warningLevelImageView.setImageResource(R.drawable.warningorange);
        } else if (level.equals("yellow") || level.equals("Yellow")) {
            holder.warningLevelImageView.setImageResource(R.drawable.warningyellow);
        } else if (level.equals("red") || level.equals("Red")) {
            holder.warningLevelImageView.setImageResource(R.drawable.warningred);
        }
    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout theLayout;
        TextView locationTextView, typeTextView;
        ImageView warningLevelImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.theLayout = itemView.findViewById(R.id.theLayout);
            this.locationTextView = itemView.findViewById(R.id.locationTextView);
            this.typeTextView = itemView.findViewById(R.id.typeTextView);
            this.warningLevelImageView = itemView.findViewById(R.id.warningLevelImageView);
        }
    }
}
