/*
 * Builds a warnings screen that hosts a tabbed warnings fragment and titles it with today's date.
 * It also wires two controls: an info icon that hands a chart PDF address to whatever app views
 * URLs, and a button that opens the notifications screen. The address starts as a path on the web
 * base URL and can be replaced through setUrl, because the icon's listener reads the field when
 * tapped rather than when it is created. setDayText lets other code replace the title once
 * onCreate has set the layout.
 */
package net.belrilor.meteireann;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.belrilor.meteireann.fragments.TabbedWarningsFragment;
import net.belrilor.meteireann.utils.FormattingHelper;

public class TabbedWarningsActivity extends BaseActivity {
    /**
     * Read at tap time by the info icon's listener, so the latest value set before a tap is the
     * one opened.
     */
    String pdfUrl = "";

    RecyclerView recyclerView;

    TabbedWarningsFragment tabbedWarningsFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbed_warnings);
        setUpClickListeners();

        // Assigned after super.onCreate, so any value passed to setUrl before this point is
        // overwritten here.
        pdfUrl = getString(R.string.url_base_web) + "cms/assets/uploads/2020/08/Severe-Weather-Chart-for-APP-1.pdf";

        recyclerView = findViewById(R.id.recyclerView);

        // Both font calls need the views already inflated by setContentView above.
        FormattingHelper.setGothamFont(TabbedWarningsActivity.this, findViewById(R.id.screenTitle));
        FormattingHelper.setGothamFont(TabbedWarningsActivity.this, findViewById(R.id.myWarningsButton));

        ImageView infoImageView = findViewById(R.id.infoButton);
        infoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open the severe weather chart PDF
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl));
                startActivity(intent);
            }
        });

        Button myWarningsButton = findViewById(R.id.myWarningsButton);
        myWarningsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launch Activity
                startActivity( new Intent(TabbedWarningsActivity.this, MyNotificationsActivity.class));
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        // Finds the fragment declared in the layout by its id; the result is null if no fragment
        // has that id.
        tabbedWarningsFragment = (TabbedWarningsFragment) getSupportFragmentManager().findFragmentById(R.id.tabbedWarningsFragment);

        Date now = new Date();

        // The pattern gives a short weekday name followed by a two-digit day, a two-digit month
        // and a four-digit year, using the device's default locale and time zone.
        this.setDayText("WARNINGS - "+new SimpleDateFormat("EE dd/MM/yyyy").format(now.getTime()));

    }

    @Override
    protected String nameOfActivity() {
        return "Warnings";
    }
    /**
     * Looks up the title view on each call, so it works only after setContentView has run.
     */
    public void setDayText(String textLabel){
        TextView screenTitle = findViewById(R.id.screenTitle);
        screenTitle.setText(textLabel);
    }
    /**
     * Changes only the address that the info icon opens on its next tap.
     */
    public void setUrl(String url){
        pdfUrl = url;
    }
}
