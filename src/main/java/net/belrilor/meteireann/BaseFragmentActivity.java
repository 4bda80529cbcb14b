/*
 * Adds to FragmentActivity a helper that makes the menu button show or hide the blur overlay.
 * setupMenuListener needs a layout with menuButton and blurView already set, and so must be called
 * after setContentView. Each tap flips the overlay between VISIBLE and GONE.
 */
package net.belrilor.meteireann;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import eightbitlab.com.blurview.BlurView;

public class BaseFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    public void setupMenuListener(){
        final FragmentActivity me = this;

        findViewById(R.id.menuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BlurView view1 = me.findViewById(R.id.blurView);
                if(view1.getVisibility() == View.VISIBLE){
                    view1.setVisibility(View.GONE);
                } else {
                    view1.setVisibility(View.VISIBLE);
                }

            }
        });
    }
}
