/*
 * Shows a notifications notice before the main screen. Pressing the continue button records
 * through SharedPreferencesHelper that the notice has been seen, starts MainActivity and finishes
 * this activity, so Back does not return to it.
 */
package net.belrilor.meteireann;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.belrilor.meteireann.utils.FormattingHelper;
import net.belrilor.meteireann.utils.SharedPreferencesHelper;

public class NotificationsInterstitialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_interstitial);

        FormattingHelper.setGothamFont(this, findViewById(R.id.continueButton));

        findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesHelper.saveNotificationsInterstitial(NotificationsInterstitialActivity.this);
                Intent mainIntent = new Intent(NotificationsInterstitialActivity.this,MainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        });
    }
}
