package net.belrilor.meteireann.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrilor.meteireann.R;
import net.belrilor.meteireann.utils.FormattingHelper;

/*
Class for generating the warnings card in the UI.

This class will generate different cards for severe and marine warnings
 */
public class WarningsAdapter extends RecyclerView.Adapter<WarningsAdapter.ViewHolder> {
    /**
     * Not read anywhere in this class.
     */
    boolean noResults = false;
    Activity activity;
    ArrayList<Integer> list;
    /**
     * Keyed by adapter position. getItemCount returns map.size() and binding looks up
     * map.get(position), so keys must run 0..n-1 with no gaps. Each entry holds string fields such
     * as "type", "description" and "level".
     */
    HashMap<Integer, HashMap<String, String>> map;

    //default constructor
    public WarningsAdapter(Activity activity, HashMap<Integer, HashMap<String, String>> map) {
        this.activity = activity;
        this.map = map;
    }

    //when the view holder is first inflated
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gives the regular content card. Any other value gives the header strip
        // layout.
        View v;

        //when the card is to contain header strip
        if (viewType != 0)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_warning_header_strip, parent, false);
            //when the card is to be a regular content card
        else
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_warning, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    //Helper function to decide whether to display certain info on the card or not
    private boolean fieldHasSomeText(String text) {
        // A literal "null" string counts as no text, the same as null or empty.
        if (text == null)
            return false;
        if (text.equals("") || text.equals("null"))
            return false;
        return true;
    }

    //when the card is bound or rebound with new data
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The entry and its "type" must be non-null, or this throws a NullPointerException.
        HashMap<String, String> hashMap = map.get(position);
        String type = hashMap.get("type");
        String warningType = hashMap.get("warningType");

        // "warning" fills the full card and "advisory" uses the advisory layout. Any other type is
        // a header strip: the type string itself is the heading and "color" picks the icon.
        if (type.equals("warning")) {
            //check the build version of the phone to prevent from crashing
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.textView.setText(Html.fromHtml(hashMap.get("description"), Html.FROM_HTML_MODE_COMPACT));
            } else {
                //deprecated
                holder.textView.setText(Html.fromHtml(hashMap.get("description")));
            }
            //make links in the text clickable
            holder.textView.setMovementMethod(LinkMovementMethod.getInstance());

            //get and set the text for when valid
            String validToFromText = "Valid from " + hashMap.get("validFrom");
            // validUntil is optional. With it the text reads "Valid from 10:00 until 18:00";
            // without it, just "Valid from 10:00".
            if(fieldHasSomeText(hashMap.get("validUntil")))
            validToFromText +=" until " + hashMap.get("validUntil");
            holder.validToFromTextView.setText(validToFromText);

            //get and set the warning issue time
            String issuedText = hashMap.get("issuedAt");
            if(fieldHasSomeText(issuedText)) {
                holder.issuedTextView.setText("Issued: " + issuedText);
            }else{
                holder.issuedTextView.getLayoutParams().height=0;
                hideTextView(holder.issuedTextView);

            }
            //get and set the warning update time
            String updatedText=hashMap.get("updatedAt");
            // Equal issued and updated times would repeat the same stamp, so the update line is
            // shown only when it differs.
            if(fieldHasSomeText(updatedText) && !updatedText.equals(issuedText)){
                holder.updatedTextView.setText("Updated: " + updatedText);
            }else{
                hideTextView(holder.updatedTextView);
            }

            //date/updated times dont appear in the layout for marine warnings
            //hide the layouts when marine card
            if("marine".equals(warningType)){
                hideTextView(holder.updatedTextView);
                hideTextView(holder.validToFromTextView);
            }

            //bind the status with the warning level
            holder.statusTextView.setText("STATUS " + hashMap.get("level") + " - " + hashMap.get("headline"));

            //set the view according to the warning level using a series of if-else statements
            if (hashMap.get("level").equals("Yellow") || hashMap.get("level").equals("yellow")) {
                holder.underlineView.setBackgroundColor(Color.YELLOW);
            } else if (hashMap.get("level").equals("Orange") || hashMap.get("level").equals("orange")) {
                holder.underlineView.setBackgroundColor(Color.parseColor("#FFA500"));
            } else if (hashMap.get("level").equals("Red") || hashMap.get("level").equals("red")) {
                holder.underlineView.setBackgroundColor(Color.RED);
            }
        } else if (type.equals("advisory")) {
            //when the type is advisory
            //will populate the view with the required content
            populateAdvisoryContent(holder, hashMap);
        } else {

            FormattingHelper.setGothamFont(activity, holder.textView);
            holder.textView.setText(hashMap.get("type"));

            String colour = hashMap.get("color");
            if (colour.equals("orange"))
                holder.view.setImageResource(R.drawable.warningorange);
            else if (colour.equals("yellow"))
                holder.view.setImageResource(R.drawable.warningyellow);
            else if (colour.equals("red"))
                holder.view.setImageResource(R.drawable.warningred);
            else if (colour.equals("advisory"))
                holder.view.setImageResource(R.drawable.weather_advisory);
        }
        // The hide helpers zero heights and margins and set GONE, and nothing here restores them.
        // A reused holder would keep those views hidden, so holders are never recycled.
        holder.setIsRecyclable(false);
    }

    //helper function to render advisory warnings
    public void populateAdvisoryContent(ViewHolder holder, HashMap<String, String> hashMap) {
        //set the title
        holder.statusTextView.setText(hashMap.get("headline"));

        //hide the redundant views that are not needed to display the description
        holder.underlineView.setVisibility(View.GONE);

        //replace any new lines which mean nothing for html formatting with break lines
        String textString = hashMap.get("description");
        // The description must be non-null. For example "a\nb" becomes "a<br>b" and renders as two
        // lines.
        textString = textString.replace("\n","<br>");

        //make sure the text string is displayed properly for every device
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.textView.setText(Html.fromHtml(textString, Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.textView.setText(Html.fromHtml(textString));
        }

        //make links in the text clickable
        holder.textView.setMovementMethod(LinkMovementMethod.getInstance());

        //hide the rest of the layout that is not needed for the advisory card
        holder.issuedTextView.setVisibility(View.GONE);
        holder.updatedTextView.setVisibility(View.GONE);
        holder.validToFromTextView.setVisibility(View.GONE);

    }

    //helper function to hide a certain textview
    private void hideTextView(TextView textView) {
        // This cast needs the TextView's parent to be a LinearLayout; any other parent throws
        // ClassCastException. Zeroing the height and margins as well as setting GONE leaves no gap
        // where the view was.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.height = 0;
        layoutParams.setMargins(0, 0, 0, 0);
        textView.setLayoutParams(layoutParams);
        textView.setVisibility(View.GONE);
    }

    //get the number of warnings in the list
    @Override
    public int getItemCount() {
        return map.size();
    }

    //get the view type of the card
    @Override
    public int getItemViewType(int position) {
        // Warnings and advisories share the content layout (0). Every other type gets the header
        // strip (1).
        if (map.get(position).get("type").equals("warning") || map.get(position).get("type").equals("advisory"))
            return 0;
        if (map.get(position).get("type").equals("warning"))
            return 1;
        if (map.get(position).get("type").equals("warning"))
            return 2;
        if (map.get(position).get("type").equals("warning"))
            return 3;
        return 1;
    }


    //class for storing the views within each card layout
    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView view;
        View underlineView;
        TextView textView, statusTextView, updatedTextView, headingTextView, textTextView, issuedTextView, validToFromTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            // Both layouts use this holder. A lookup whose id is absent from the inflated layout
            // yields null, so bind only views the chosen layout has.
            view = itemView.findViewById(R.id.view);
            underlineView = itemView.findViewById(R.id.underlineView);
            textView = itemView.findViewById(R.id.textView);
            statusTextView = itemView.findViewById(R.id.statusTextView);
            updatedTextView = itemView.findViewById(R.id.updatedTextView);
            headingTextView = itemView.findViewById(R.id.headingTextView);
            textTextView = itemView.findViewById(R.id.textTextView);
            issuedTextView = itemView.findViewById(R.id.issuedTextView);
            validToFromTextView = itemView.findViewById(R.id.validToFromTextView);
        }

    }

}
