/*
 * Hosts the meteogram screen: the day index from the launching intent's "day" extra (0 when
 * absent) is stored in a field and handed to a MeteogramsFragment placed in meteogramContainer. An
 * info panel with HTML help text is opened by the info button and hidden by the close button.
 * getSelectedDay exposes the stored day to callers.
 */
package net.belrilor.meteireann;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import net.belrilor.meteireann.fragments.MeteogramsFragment;
import net.belrilor.meteireann.utils.FormattingHelper;

public class MeteogramActivity extends BaseActivity {

    FragmentContainerView meteogramContainer;

    MeteogramsFragment meteogramsFragment;
    Button prevButton, nextButton;

    RecyclerView recyclerView;
    ImageView infoButton, closeButton;
    RelativeLayout infoPanel;
    TextView infoTextView;

    /**
     * Stays 0 until onCreate reads the intent extra, so getSelectedDay returns 0 if called
     * earlier.
     */
    int day = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meteogram);

        setUpClickListeners();

        meteogramContainer = findViewById(R.id.meteogramContainer);

        recyclerView = findViewById(R.id.recyclerView);

        infoButton = findViewById(R.id.infoButton);
        closeButton = findViewById(R.id.closeButton);
        infoPanel = findViewById(R.id.info_panel);
        infoTextView = findViewById(R.id.infoTextView);

        FormattingHelper.setGothamFont(this, findViewById(R.id.screenTitle));

        prevButton = findViewById(R.id.prevButton);
        nextButton = findViewById(R.id.nextButton);

        recyclerView = findViewById(R.id.recyclerView);

        Bundle bundle = new Bundle();
        day = getIntent().getIntExtra("day", 0);
        bundle.putInt("day", day);

        // The fragment receives the day through its arguments bundle, not through this activity's
        // field. setReorderingAllowed lets the manager optimise the transaction. On a re-creation
        // the manager restores the fragment itself.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .add(R.id.meteogramContainer, MeteogramsFragment.class, bundle)
                .commit();

        // LinkMovementMethod makes links in the help text respond to taps; without it they would
        // render but do nothing.
        infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The resource text is parsed by Html.fromHtml into styled text, which is what carries the
        // link spans the movement method acts on.
        infoTextView.setText(Html.fromHtml(getString(R.string.meteogram_info)));

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel only toggles visibility; its text is set once above and does not
                // change afterwards.
                infoPanel.setVisibility(View.VISIBLE);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoPanel.setVisibility(View.GONE);
            }
        });

    }

    public void setDayText(String text) {
    }

    /**
     * Returns the day read from the intent, the same value the fragment received in its arguments
     * bundle.
     */
    public int getSelectedDay() {
        return day;
    }

    @Override
    protected String nameOfActivity() {
        return "Meteogram";
    }

}
