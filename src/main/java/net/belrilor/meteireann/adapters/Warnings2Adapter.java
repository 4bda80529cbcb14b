/*
 * Renders a weather warnings screen from a map of position to row, where each row's "type" entry
 * decides both the layout and how it is filled. getItemViewType maps the type to a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills warning, advisory,
 * banner and empty-state rows or calls populateHeader. For header rows, populateHeader colours one
 * icon per category by its highest level and fetches a map image over Volley, which it writes into
 * the holder when the response arrives. A single ViewHolder class looks up every view id used by
 * any of the layouts, so each bind branch must only touch views its own layout contains.
 */
package net.belrilor.meteireann.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrilor.meteireann.R;
import net.belrilor.meteireann.VolleySingleton;
import net.belrilor.meteireann.utils.FormattingHelper;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Warnings2Adapter extends RecyclerView.Adapter<Warnings2Adapter.ViewHolder> {

    /**
     * Keys must run 0 to size-1 with no gaps, because rows are fetched with map.get(position) and
     * the item count is map.size().
     */
    HashMap<Integer, HashMap<String,String>> map;
    ArrayList<Integer> list;
    Activity activity;
    boolean noResults = false;


    public Warnings2Adapter(Activity sa, HashMap<Integer, HashMap<String,String>> m){
        activity = sa;
        map = m;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        AppCompatImageView view;
        ImageView warningIconImageView;
        TextView headingTextView, textTextView, statusTextView, sourceTextView, issuedTextView,  updatedTextView, validToFromTextView;
        View separator, nationalUnderlineView, environmentalUnderlineView, marineUnderlineView;
        AppCompatImageView warningMapImageView, nationalSquareView, environmentalSquareView, marineSquareView;
        TextView nationalTextView, environmentalTextView, marineTextView, advisoryBannerTextView;



        public ViewHolder(View v){
            super(v);
            view = v.findViewById(R.id.view);
            warningIconImageView = v.findViewById(R.id.warningIconImageView);
            textView = v.findViewById(R.id.textView);
            statusTextView = v.findViewById(R.id.statusTextView);
            sourceTextView = v.findViewById(R.id.sourceTextView);
            updatedTextView = v.findViewById(R.id.updatedTextView);
            headingTextView = v.findViewById(R.id.headingTextView);
            textTextView = v.findViewById(R.id.textTextView);
            issuedTextView = v.findViewById(R.id.issuedTextView);
            validToFromTextView = v.findViewById(R.id.validToFromTextView);
            separator = v.findViewById(R.id.separator);
            warningMapImageView = v.findViewById(R.id.warningMapImageView);
            marineUnderlineView = v.findViewById(R.id.marineUnderlineView);
            marineSquareView= v.findViewById(R.id.marineSquareView);
            nationalUnderlineView = v.findViewById(R.id.nationalUnderlineView);
            nationalSquareView= v.findViewById(R.id.nationalSquareView);
            environmentalSquareView= v.findViewById(R.id.environmentalSquareView);
            environmentalUnderlineView = v.findViewById(R.id.environmentalUnderlineView);
            nationalTextView = v.findViewById(R.id.nationalTextView);
            marineTextView = v.findViewById(R.id.marineTextView);
            environmentalTextView = v.findViewById(R.id.environmentalTextView);
            advisoryBannerTextView = v.findViewById(R.id.advisoryBannerTextView);
        }
    }

    @Override
    public Warnings2Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v;
        // View types: -1 header, 0 warning or advisory, 2 Northern Ireland banner, 3 no warnings;
        // 1 is the fallback.
        if(viewType==-1) {
            v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.adapter_warning_header, parent, false);
        }else if(viewType==0) {
            v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.adapter_warning_2, parent, false);
        }else if(viewType==2) {
            v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.adapter_warning_ni_banner, parent, false);
        }else if(viewType==3) {
            v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.adapter_warning_none, parent, false);
        }else{
            // Type 1 covers any other "type" value, such as "banner", and uses the header strip
            // layout.
            v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.adapter_warning_header_strip, parent, false);
        }
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }



    /**
     * Treats null, the empty string and the literal text "null" as no value; for example "null"
     * gives false while " " gives true.
     */
    private boolean fieldHasSomeText(String field){
        if(field==null){
            return false;
        }
        if(field.equals("") || field.equals("null")){
            return false;
        }
        return true;
    }



    @Override
    public void onBindViewHolder(ViewHolder holder, final int position){
        // A row's "type" must be present, since equals is called on it for every row; warning rows
        // also need "warningType", "typeType", "level" and "isNi" where the branches below compare
        // them.
        final HashMap<String, String> w = map.get(position);
        String type = w.get("type");
        final String warningType = w.get("warningType");
        String typeType = w.get("typeType");
        String warningSource = w.get("warningSource");

        if(type.equals("header")){
            // An exception while filling the header, for example a missing highest level reaching
            // equals on null, is caught so the rest of the bind still runs.
            try{
                populateHeader(holder, w.get("day"), w.get("highestMarine"), w.get("highestWeather"), w.get("highestEnvironmental"));
            }catch(Exception ex){

            }
        }else if(type.equals("warning")){
            // The flag-taking Html.fromHtml overload exists only from API 24; older devices use
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.textView.setText(Html.fromHtml(w.get("description"), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.textView.setText(Html.fromHtml(w.get("description")));
            }
            // Without a movement method, links in the rendered HTML would show but not respond to
            // taps.
            holder.textView.setMovementMethod(LinkMovementMethod.getInstance());


            FormattingHelper.setGothamFont(activity, holder.statusTextView);

            // With validFrom "09:00" and validUntil "18:00" this gives "Valid from 09:00 until
            // 18:00"; if validUntil is "null" it stays "Valid from 09:00".
            String vf = "Valid from " + w.get("validFrom");
            String vu = w.get("validUntil");
            if (fieldHasSomeText(vu)) {
                vf += " until " + vu;
            }
            holder.validToFromTextView.setText(vf);

            String iss = w.get("issuedAt");
            if (fieldHasSomeText(iss)) {
                holder.issuedTextView.setText("Issued: " + iss);
            } else {
                // Collapses the height before hideTextView, which also zeroes the margins and sets
                // the view to GONE.
                holder.issuedTextView.getLayoutParams().height = 0;
                hideTextView(holder.issuedTextView);
            }

            String upd = w.get("updatedAt");
            // The update line appears only when it differs from the issue time; with both "10:00"
            // it is hidden.
            if (fieldHasSomeText(upd) && !upd.equals(iss)) {
                holder.updatedTextView.setText("Updated: " + upd);
            } else {
                hideTextView(holder.updatedTextView);
            }

            // Only environmental warnings drop the validity line; marine and Northern Ireland
            // warnings keep it.
            if (warningType.equals("marine")) {
            } else if (warningType.equals("environmental")) {
                hideTextView(holder.validToFromTextView);
            } else if (warningType.equals("northern-ireland")) {

            }

            // Small-craft rows show only the headline and the small craft icon, and their level is
            // not consulted.
            if (typeType.equals("small-craft")) {
                holder.statusTextView.setText(w.get("headline"));
                holder.warningIconImageView.setImageResource(R.drawable.small_craft);
            } else {
                if (warningType.equals("northern-ireland") || warningType.equals("environmental")) {
                    holder.statusTextView.setText(w.get("headline"));
                } else {
                    // With level "Orange" and headline "Wind" the status reads "STATUS Orange -
                    // Wind".
                    holder.statusTextView.setText("STATUS " + w.get("level") + " - " + w.get("headline"));
                }
                // Levels match in capitalised or lower-case form only; any other spelling leaves
                // the icon from the layout.
                if (w.get("level").equals("Yellow") || w.get("level").equals("yellow")) {
                    holder.warningIconImageView.setImageResource(R.drawable.warningyellow);
                } else if (w.get("level").equals("Orange") || w.get("level").equals("orange")) {
                    holder.warningIconImageView.setImageResource(R.drawable.warningorange);
                } else if (w.get("level").equals("Red") || w.get("level").equals("red")) {
                    holder.warningIconImageView.setImageResource(R.drawable.warningred);
                }
            }


            // The source line is shown only for national and Northern Ireland warnings and is
            // reset to empty before being filled.
            if (warningType.equals("national") || warningType.equals("northern-ireland")) {
                holder.sourceTextView.setVisibility(View.VISIBLE);
                holder.sourceTextView.setMovementMethod(LinkMovementMethod.getInstance());
                holder.sourceTextView.setText("");
                if (w.get("isNi").equals("true")) {
                    // The link target differs by branch: API 24 and later link the site root,
                    // while older versions link its warnings page.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        holder.sourceTextView.setText(Html.fromHtml("UK Met Office Weather Warning (<a href=\"https://www.metoffice.gov.uk\">www.metoffice.gov.uk</a>)", Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        holder.sourceTextView.setText(Html.fromHtml("UK Met Office Weather Warning (<a href=\"https://www.metoffice.gov.uk/uk-warnings\">www.metoffice.gov.uk</a>)"));
                    }
                } else {
                    holder.sourceTextView.setText("Met Éireann Weather Warning");
                }
                // A row with a "warningSource" shows it instead, rendered as HTML, with links made
                // tappable by the movement method set above.
                if (fieldHasSomeText(warningSource)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        holder.sourceTextView.setText(Html.fromHtml(warningSource, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        holder.sourceTextView.setText(Html.fromHtml(warningSource));
                    }
                }
            } else {
                // Other warning types hide the source line entirely.
                holder.sourceTextView.setVisibility(View.GONE);
            }
        }else if(type.equals("advisory")){
            populateAdvisoryContent(holder, w);

        }else if(type.equals("ni-banner")){
            holder.textView.setText("Northern Ireland warnings");
            // Ni-banner rows must carry a "separator" entry of "true" to show the divider; any
            // other value hides it.
            if(w.get("separator").equals("true")){
                holder.separator.setVisibility(View.VISIBLE);
            }else{
                holder.separator.setVisibility(View.GONE);
            }

        }else if(type.equals("banner")) {
            FormattingHelper.setGothamFont(activity, holder.textView);
            String text = w.get("bannerText");
            holder.textView.setText(text);
        }else if(type.equals("nowarnings")){
            holder.textView.setText("Currently no warnings in effect.");
        }
        // Keeps this holder out of the reuse pool, so views hidden or resized by one bind are
        // never handed to another row, and the late map image in populateHeader lands on this
        // row's view.
        holder.setIsRecyclable(false);
    }

    /**
     * Arguments arrive as marine, weather and environmental levels in that order, with the weather
     * level shown in the national slot. Each category sets its icon and underline colour, and a
     * value matching none of the cases leaves the layout defaults.
     */
    private void populateHeader(final ViewHolder holder, final String warningDay, String marine, String national, String environmental){
        FormattingHelper.setGothamFont(activity, holder.nationalTextView);
        FormattingHelper.setGothamFont(activity, holder.marineTextView);
        FormattingHelper.setGothamFont(activity, holder.environmentalTextView);
        FormattingHelper.setGothamFont(activity, holder.advisoryBannerTextView);

        // Only marine accepts "smallCraft", which uses the small craft icon with a yellow
        // underline.
        if(marine.equals("smallCraft")){
            holder.marineSquareView.setImageResource(R.drawable.small_craft);
            holder.marineUnderlineView.setBackgroundColor(Color.YELLOW);
        }else if(marine.equals("yellow")){
            holder.marineSquareView.setImageResource(R.drawable.warningyellow);
            holder.marineUnderlineView.setBackgroundColor(Color.YELLOW);
        }else if(marine.equals("orange")){
            holder.marineSquareView.setImageResource(R.drawable.warningorange);
            // The platform Color class has no orange constant, so orange is parsed from a hex
            // string.
            holder.marineUnderlineView.setBackgroundColor(Color.parseColor("#FFA500"));
        }else if(marine.equals("red")){
            holder.marineSquareView.setImageResource(R.drawable.warningred);
            holder.marineUnderlineView.setBackgroundColor(Color.RED);
        }

        if(national.equals("yellow")){
            holder.nationalSquareView.setImageResource(R.drawable.warningyellow);
            holder.nationalUnderlineView.setBackgroundColor(Color.YELLOW);
        }else if(national.equals("orange")){
            holder.nationalSquareView.setImageResource(R.drawable.warningorange);
            holder.nationalUnderlineView.setBackgroundColor(Color.parseColor("#FFA500"));
        }else if(national.equals("red")){
            holder.nationalSquareView.setImageResource(R.drawable.warningred);
            holder.nationalUnderlineView.setBackgroundColor(Color.RED);
        }

        if(environmental.equals("yellow")){
            holder.environmentalSquareView.setImageResource(R.drawable.warningyellow);
            holder.environmentalUnderlineView.setBackgroundColor(Color.YELLOW);
        }else if(environmental.equals("orange")){
            holder.environmentalSquareView.setImageResource(R.drawable.warningorange);
            holder.environmentalUnderlineView.setBackgroundColor(Color.parseColor("#FFA500"));
        }else if(environmental.equals("red")){
            holder.environmentalSquareView.setImageResource(R.drawable.warningred);
            holder.environmentalUnderlineView.setBackgroundColor(Color.RED);
        }

        // Requests the map for the header's day; the response's "imageData" field holds a PNG as a
        // base64 data URI.
        MetJsonObjectRequest jsonObjectRequest = new MetJsonObjectRequest(com.android.volley.Request.Method.GET, activity.getString(R.string.url_base_api) + "v3/warnings/map/" + warningDay + "?src=android&version=20510&env=prod", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try{
                            String image = response.getString("imageData");
                            // Strips the data URI prefix so only the base64 payload reaches the
                            // decoder.
                            image = image.replace("data:image/png;base64,", "");
                            byte[] encodeByte = Base64.decode(image, Base64.DEFAULT);
                            // BitmapFactory returns null if the bytes are not a readable image.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                            holder.warningMapImageView.setImageBitmap(bitmap);
                        } catch(JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // Disables Volley's response cache, so each header bind fetches the map again.
        jsonObjectRequest.setShouldCache(false);
        VolleySingleton.getInstance(activity).getRequestQueue().add(jsonObjectRequest);
    }



    /**
     * Fills advisory rows using the advisory icon and headline, and reads "formattedIssuedAt"
     * where warnings read "issuedAt".
     */
    public void populateAdvisoryContent(ViewHolder holder, HashMap<String, String> w) {
        holder.statusTextView.setText(w.get("headline"));
        FormattingHelper.setGothamFont(activity, holder.statusTextView);
        holder.warningIconImageView.setImageResource(R.drawable.weather_advisory);
        String text = w.get("description");
        // HTML rendering treats newlines as spaces, so each one becomes a <br> to keep the
        // description's line breaks.
        text = text.replace("\n", "<br>");

        //create spannable string from xml content so that html can be rendered correctly with hyperlinks
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.textView.setText(Html.fromHtml(text));
        }
        holder.textView.setMovementMethod(LinkMovementMethod.getInstance());


        // The update line is hidden up front and made visible again below only when an update time
        // is shown.
        holder.updatedTextView.setVisibility(View.GONE);
        holder.sourceTextView.setVisibility(View.GONE);

        String vf = "Valid from " + w.get("validFrom");
        String vu = w.get("validUntil");
        if (fieldHasSomeText(vu)) {
            vf += " until " + vu;
        }
        holder.validToFromTextView.setText(vf);

        String iss =w.get("formattedIssuedAt");
        if (fieldHasSomeText(iss)) {
            holder.issuedTextView.setText("Issued: " + iss);
        } else {
            holder.issuedTextView.getLayoutParams().height = 0;
            hideTextView(holder.issuedTextView);
        }

        String upd = w.get("updatedAt");
        if (fieldHasSomeText(upd) && !upd.equals(iss)) {
            holder.updatedTextView.setText("Updated: " + upd);
            holder.updatedTextView.setVisibility(View.VISIBLE);
        } else {
            hideTextView(holder.updatedTextView);
        }
    }
        /**
         * Hides a text view completely by zeroing its height and margins as well as setting GONE.
         * The cast needs the view's parent to be a LinearLayout, otherwise it throws
         * ClassCastException.
         */
        private void hideTextView(TextView v){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();
            params.height = 0;
            params.setMargins(0, 0, 0, 0);
            v.setLayoutParams(params);
            v.setVisibility(View.GONE);
        }


    @Override
    public int getItemCount(){
        return map.size();
    }

    @Override
    public int getItemViewType(int position){
        // Each call looks up the row's "type" again, so a row without one throws here before
        // binding.
        if(map.get(position).get("type").equals("header")){
            return -1;
        }else if(map.get(position).get("type").equals("warning") || map.get(position).get("type").equals("advisory")){
            return 0;
        }else if(map.get(position).get("type").equals("ni-banner")){
            return 2;
        }else if(map.get(position).get("type").equals("nowarnings")){
            return 3;
        }
        return 1;
    }
}
